/*
 * Draws every Part as a colored bar on a timeline, placed at its start and end times as fractions
 * of totalTime scaled by viewWidth. Five colors cycle by position and are remembered per part
 * hashCode. Parts whose end time is Long.MAX_VALUE stretch to the current playTime. setPlayTime
 * triggers a redraw, so open bars grow as playback advances; setTotalTime and setViewWidth do not.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Part;

public class ShowPartTimeView extends View{

    private List<Part> partList;
    private Paint paint;
    private long playTime;
    private long totalTime;
    private RectF rect;

    /**
     * Assigned by list position; the sixth part wraps back to the first color.
     */
    private int acolors[] = new int[]{Color.parseColor("#E2FFFC00"), Color.parseColor("#E200FFC6"),Color.parseColor("#E2D400FF"),Color.parseColor("#E2FF75BA"),Color.parseColor("#E200EDFF")};
    private int viewWidth;

    /**
     * Keyed by part hashCode so that a part keeps its first color even after the list changes.
     */
    private HashMap<Integer,Integer> colorMap;

    public ShowPartTimeView(Context context) {
        super(context);
        iniView();
    }

    public ShowPartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        partList = new ArrayList<Part>();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        colorMap = new HashMap<Integer, Integer>();
    }

    public void ClearPartList() {
        partList.clear();
    }

    public void addPart(Part p) {
        partList.add(p);
    }

    public void delPart(Part p) {
        // Removes only the first element that equals(p).
        partList.remove(p);
    }

    public int getPartListSize(){
        return partList.size();
    }

    public Part getSelectPart(){
        if(partList != null && partList.size() > 0){
            return partList.get(partList.size() - 1);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // partList is never null after construction. An empty list simply draws nothing because
        // the loop never runs.
        if (partList == null) {
            return;
        }

        int index = 0;
        for (Part part : partList) {
            if(index >= acolors.length){
                index = 0;
            }
            Integer temp = colorMap.get(part.hashCode());
            if(temp == null) {
                colorMap.put(part.hashCode(), acolors[index]);
                paint.setColor(acolors[index]);
            }else{
                paint.setColor(temp);
            }

            // Example: start 3000, totalTime 12000 and viewWidth 400 give 0.25 × 400 = 100 px.
            float fLeft = (float) (part.getStartTime() / (double) totalTime) * viewWidth;
            float fRight = 0f;
            // An end of Long.MAX_VALUE means the part is still open, so its right edge is placed
            // at playTime.
            if(part.getEndTime() == Long.MAX_VALUE){
                fRight = (float) (playTime / (double) totalTime) * viewWidth;
            }else{
                fRight = (float) (part.getEndTime() / (double) totalTime) * viewWidth;
            }

            // One RectF is reused for all parts, since each drawRect call draws immediately.
            rect.set(fLeft, 0, fRight, getHeight());
            canvas.drawRect(rect, paint);

            index++;
        }
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    /**
     * The only setter that calls invalidate, so playback updates drive redraws.
     */
    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        if (partList == null ) {
            return;
        }
        invalidate();
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
