/*
 * Draws a sticker's timeline: a background line from its start time to its end time, a dot for
 * each keyframe in locationList, and a highlight from the selected keyframe to the next one. Every
 * x position is time divided by totalTime, times viewWidth, plus half a thumb, so thumbs at the
 * ends stay inside the view. The setters only store values, so the caller sets width, times, list
 * and keyPos and then redraws. Sizes given in dp are converted to pixels in the constructor.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;

import nobo.svideop.lib.sysutillib.DisplayUtil;

//business:贴纸位置调整时间线指示器
public class StickerLocationControlView extends View {

    private List<StickerShowState> locationList;

    private long startTime;
    private long endTime;
    private long totalTime;

    private int viewWidth;

    private Paint bgLinePaint;

    private Paint topLinePaint;

    /**
     * In dp until the constructor converts it to pixels.
     */
    private int stickerWidth = 2;

    /**
     * The constructor overwrites this with half of thumbSize.
     */
    private int keyRadius = 4;

    private int keyColor = Color.parseColor("#ffcd00");
    private int keySelet = Color.parseColor("#ff3f80");
    private Paint keyPaint;

    /**
     * Index of the selected keyframe in locationList. -1 means none is selected, which also means
     * no highlight is drawn.
     */
    private int keyPos = -1;

    private int thumbSize = 12;
    private RectF sThumbRect;
    private RectF eThumbRect;

    public StickerLocationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converted first, because both paints use it as their stroke width.
        stickerWidth = DisplayUtil.dpToPx(context, stickerWidth);

        thumbSize = DisplayUtil.dpToPx(context, thumbSize);

        keyRadius = thumbSize / 2;

        bgLinePaint = new Paint();
        keyPaint = new Paint();
        topLinePaint = new Paint();

        bgLinePaint.setColor(Color.parseColor("#EFEFEF"));
        bgLinePaint.setStyle(Paint.Style.FILL);
        bgLinePaint.setStrokeWidth(stickerWidth);
        bgLinePaint.setStrokeCap(Paint.Cap.ROUND);

        topLinePaint.setColor(Color.parseColor("#FF3F80"));
        topLinePaint.setStrokeWidth(stickerWidth);
        topLinePaint.setStyle(Paint.Style.FILL);
        topLinePaint.setStrokeCap(Paint.Cap.ROUND);

        keyPaint.setStyle(Paint.Style.FILL);
        keyPaint.setColor(keyColor);

        sThumbRect = new RectF();
        eThumbRect = new RectF();
    }

    public int getThumbSize(){
        return thumbSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: startTime 1000, totalTime 10000, viewWidth 600 and thumbSize 24 give 60 + 12 =
        // 72.
        float startX = (float) (startTime / (double) totalTime) * viewWidth + thumbSize / 2.0f;
        float endX = (float) (endTime / (double) totalTime) * viewWidth + thumbSize / 2.0f;
        float y = thumbSize / 2;

        // The start and end thumb rects are centered on startX and endX and are one thumb tall.
        sThumbRect.set(startX - thumbSize / 2.0f, 0, startX + thumbSize / 2.0f, thumbSize);
        eThumbRect.set(endX - thumbSize / 2, 0, endX + thumbSize / 2.0f, thumbSize);

        canvas.drawLine(startX, y, endX, y, bgLinePaint);

        if(locationList != null && locationList.size() > 0){
            // -1 is the "not found" sentinel. tempEnd receives the selected keyframe's x and
            // tempStart the following keyframe's x.
            float tempStart = -1, tempEnd = -1;
            for (int i = 0; i < locationList.size(); i++){
                StickerShowState keyPos = locationList.get(i);
                float pos = (float) ((double) viewWidth * keyPos.startTime / totalTime + thumbSize / 2.0f);
                if(this.keyPos == i){
                    tempEnd = pos;
                }
                if(this.keyPos + 1 == i){
                    tempStart = pos;
                }
            }
            // With no keyframe after the selected one, the highlight runs to the end of the track.
            if(tempStart == -1){
                tempStart = endX;
            }
            if(tempEnd != -1){
                // Clamps the highlight's left edge to the track start.
                tempEnd = tempEnd < startX ? startX : tempEnd;
                // If the next keyframe lies past endX, the highlight stops at endX instead. If the
                // selected keyframe itself lies past endX, nothing is highlighted.
                if(tempEnd <= endX && tempStart <= endX)
                    canvas.drawLine(tempEnd, y, tempStart, y, topLinePaint);
                else if(tempEnd <= endX){
                    canvas.drawLine(tempEnd, y, endX, y, topLinePaint);
                }

            }

            for (int i = 0; i < locationList.size(); i ++){
                StickerShowState keyPos = locationList.get(i);
                float pos = (float) ((double) viewWidth * keyPos.startTime / totalTime + thumbSize / 2.0f);

                keyPaint.setColor(this.keyPos == i ? keySelet : keyColor);
                // Keyframes outside the visible range are hidden unless marked first, which is
                // always drawn.
                if(keyPos.first || (pos <= endX && pos >= startX))
                    canvas.drawCircle(pos, y, keyRadius, keyPaint);
            }
        }
    }

    public void setViewWidth(int width){
        this.viewWidth = width;
    }

    public void setStartTime(long startTime){
        this.startTime = startTime;
    }

    public void setEndTime(long endTime){
        this.endTime = endTime;
    }
    
    public void setKeyPos(int keyPos){
        this.keyPos = keyPos;
    }

    public void setTotalTime(long time){
        this.totalTime = time;
    }

    /**
     * Keeps the caller's list reference, so later changes to it appear on the next draw.
     */
    public void  setLocationList(List<StickerShowState> list){
        this.locationList = list;
    }
}
