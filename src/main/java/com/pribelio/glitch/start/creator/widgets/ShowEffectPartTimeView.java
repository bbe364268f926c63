/*
 * Draws each Part as a translucent bar across a horizontal timeline. A bar's left and right edges
 * are its start and end times divided by totalTime and scaled by viewWidth. The last part in the
 * list counts as selected and gets a left and a right handle drawable at its edges. Callers must
 * set viewWidth, totalTime and playTime, then trigger a redraw, because none of the setters
 * invalidate. partList and partRectFList are parallel lists that addPart, delPart and
 * ClearPartList keep aligned by index.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.glitch.start.creator.application.IdController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Part;

public class ShowEffectPartTimeView  extends View{

    private List<Part> partList;
    private Paint paint;
    private Drawable drawableLeft;
    private Drawable drawableRight;
    private long playTime;
    private long totalTime;
    private Rect rect;
    /**
     * Colors are given out by list position and cycle every five parts.
     */
    private int acolors[] = new int[]{Color.parseColor("#E2FFFC00"), Color.parseColor("#E200FFC6"), Color.parseColor("#E2D400FF"), Color.parseColor("#E2FF75BA"), Color.parseColor("#E200EDFF")};
    /**
     * Maps a part's hashCode to its first assigned color, so the part keeps that color on later
     * redraws. ClearPartList does not empty this map.
     */
    private HashMap<Integer,Integer> colorMap;
    /**
     * Holds one RectF per part at the same index as partList; onDraw fills in each one on every
     * pass.
     */
    private List<RectF> partRectFList;
    /**
     * Set only through setViewWidth, not from layout. While it is 0, every bar collapses to x = 0.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int selectPos = 0;//选择位置

    public ShowEffectPartTimeView(Context context) {
        super(context);
        initView();
    }

    public ShowEffectPartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShowEffectPartTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ShowEffectPartTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new Rect();
        colorMap = new HashMap<Integer, Integer>();
        partList = new ArrayList<Part>();
        partRectFList = new ArrayList<RectF>();
        drawableLeft = getResources().getDrawable(IdController.getIntmipmap("img_choice_left"));
        drawableRight = getResources().getDrawable(IdController.getIntmipmap("img_choice_right"));
    }

    public void ClearPartList() {
        partList.clear();
        partRectFList.clear();
    }

    /**
     * Adds a matching RectF so that index i in both lists refers to the same part.
     */
    public void addPart(Part p) {
        partList.add(p);
        partRectFList.add(new RectF());
    }

    /**
     * Matches by reference, not equals(), and removes the same index from both lists.
     */
    public void delPart(Part p) {
        for (int i = 0; i < partList.size(); i++) {
            if(p == partList.get(i)){
                partList.remove(i);
                partRectFList.remove(i);
            }
        }
    }

    public int getPartListSize(){
        if(partList == null){
            return 0;
        }
        return partList.size();
    }

    /**
     * Matches onDraw, which also treats the last-added part as the selected one.
     */
    public Part getSelectPart(){
        if(partList != null && partList.size() > 0){
            return partList.get(partList.size() - 1);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (partList == null || partList.size() <= 0) {
            return;
        }
        // Recomputed on each draw, so the handles always follow the newest part.
        selectPos = partList.size() - 1;

        int index = 0;
        for (int i = 0; i < partList.size(); i++) {
            // Example: the sixth part (i = 5) wraps back to index 0 and gets the first color on
            // its first draw.
            if(index >= acolors.length){
                index = 0;
            }
            Part part = partList.get(i);

            // A color stored earlier is reused, so deleting a part does not recolor the parts
            // after it.
            Integer temp = colorMap.get(part.hashCode());
            if(temp == null) {
                colorMap.put(part.hashCode(), acolors[index]);
                paint.setColor(acolors[index]);
            }else{
                paint.setColor(temp);
            }

            // Example: start 2000, totalTime 10000 and viewWidth 500 give 0.2 × 500 = 100 px.
            // totalTime must be set before drawing.
            float fLeft = (float) (part.getStartTime() / (double) totalTime) * viewWidth;
            float fRight = 0f;
            // An end time of Long.MAX_VALUE marks an open part, whose right edge follows playTime.
            if(part.getEndTime() == Long.MAX_VALUE){
                fRight = (float) (playTime / (double) totalTime) * viewWidth;
            }else{
                fRight = (float) (part.getEndTime() / (double) totalTime) * viewWidth;
            }

            // Bar height comes from getHeight(), while the handles use viewHeight from
            // onSizeChanged.
            partRectFList.get(i).set(fLeft, 0, fRight, getHeight());
            canvas.drawRect(partRectFList.get(i), paint);

            if(selectPos == i){
                // The handle keeps its drawable's aspect ratio at the view's height. Example: a
                // 20×40 drawable in an 80 px tall view is 40 px wide. It is placed just outside
                // fLeft.
                float dWidth = viewHeight * (drawableLeft.getMinimumWidth() / (float)drawableLeft.getMinimumHeight());
                drawableLeft.setBounds((int)(fLeft - dWidth), 0, (int)fLeft, viewHeight);
                drawableLeft.draw(canvas);
                dWidth = viewHeight * (drawableRight.getMinimumWidth() / (float)drawableRight.getMinimumHeight());
                // The right handle starts at fRight and extends outward.
                drawableRight.setBounds((int)fRight, 0, (int)(fRight+dWidth), viewHeight);
                drawableRight.draw(canvas);
            }

            index++;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height is taken from layout here, whereas width comes only from setViewWidth.
        viewHeight = h;
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }
    public void setViewHeight(int height) {}

    /**
     * Only stores the value. A later invalidate is needed before an open part's bar grows.
     */
    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
