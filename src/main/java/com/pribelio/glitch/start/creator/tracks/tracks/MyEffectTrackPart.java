/*
 * Shows one effect clip (a filter, a touch animation or a frame) as a coloured bar on an editing
 * timeline and turns edge drags into new start and end times on the underlying part. The bar's
 * geometry lives in `location`. Most setters and post methods change it while holding this
 * object's lock, and update() then rebuilds the thumb and touch rectangles from it through
 * updateDrawData(). draw() paints the bar, and also two handle drawables when the part is
 * selected. setPart looks up a display name and an icon for the part in the shared resource
 * manager.
 */
package com.pribelio.glitch.start.creator.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pribelio.glitch.start.creator.application.IdController;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import com.pribelio.glitch.start.creator.resources.TouchAnimRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;
import nobo.svideop.videotracks.track.TrackPart;

public class MyEffectTrackPart extends TrackPart {
    private Paint paint;
    private Paint thumbBarPaint;
    private Paint textPaint;
    private RectF leftThumbRect;
    private RectF rightThumbRect;
    protected RectF partTouchRect;
    protected float thumbWidth;
    protected Context context;
    /**
     * The three thumb bar sizes hold dp counts until the constructor converts them to pixels in
     * place, so after construction they are pixels.
     */
    private int thumbBarHeigth = 49;
    private int thumbBarWidth = 20;
    private int thumbBarRound = 2;
    private Drawable thumbLeft;
    private Drawable thumbRight;
    private RectF location;
    private RectF rect;
    /**
     * The shortest duration a part may have, in milliseconds; both time setters clamp to it.
     */
    private long minTotalTime = 500;
    /**
     * This starts as a dp count and is replaced by its pixel value in the constructor.
     */
    private float dip1 = 2.0f;
    private Rect iconRect;
    private Drawable icon;
    private int iconWidth;
    private int iconHeight;
    /**
     * The pixel shift for content inside the bar, set by setVisibleRange when the bar starts left
     * of the visible range.
     */
    protected float iconLeftMagin;
    private String name;
    private static String[] colors = {"#B270c6ff", "#B2fd62ff", "#B2ffe57d","#B2ff93a2","#B24cfcd5"};

    public MyEffectTrackPart(int index) {

        // An index past the palette wraps around, so index 7 with five colours picks colors[2].
        if (index >= colors.length) {
            index = index % colors.length;
        }
        context = TracksConfig.context;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.parseColor(colors[index]));

        thumbBarPaint = new Paint();
        thumbBarPaint.setStyle(Paint.Style.FILL);
        thumbBarPaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setTypeface(TracksConfig.textTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DisplayUtil.dpToPx(context, 12));

        dip1 = DisplayUtil.dpToPx(context, dip1);


        rect = new RectF();
        leftThumbRect = new RectF();
        rightThumbRect = new RectF();
        partTouchRect = new RectF();
        location = new RectF();

        iconRect = new Rect();

        thumbBarHeigth = DisplayUtil.dpToPx(context, thumbBarHeigth);
        thumbBarWidth = DisplayUtil.dpToPx(context, thumbBarWidth);
        thumbBarRound = DisplayUtil.dpToPx(context, thumbBarRound);
        // updateDrawData uses thumbWidth as the width of both thumb rectangles.
        thumbWidth = thumbBarWidth;

        thumbLeft = context.getResources().getDrawable(IdController.getIntmipmap("img_effect_select_left"));
        thumbRight = context.getResources().getDrawable(IdController.getIntmipmap("img_effect_select_right"));
    }

    private void updateDrawData() {
        float top = location.top;
        float bottom = location.bottom;

        float magin = DisplayUtil.dpToPx(context, 1);
        float thumb_top_magin = DisplayUtil.dpToPx(context, 1);
        // The right edge of the left thumb ends up magin + leftPadding inside location.left, and
        // the right thumb starts the same distance inside location.right, so both thumbs overlap
        // the ends of the bar.
        float left = location.left - thumbWidth + (magin + leftPadding);
        float right = location.right - (magin + leftPadding);

        leftThumbRect.set(left,top - thumb_top_magin,left + thumbWidth, bottom + thumb_top_magin);
        rightThumbRect.set(right, top- thumb_top_magin, right + thumbWidth, bottom + thumb_top_magin);

        float m = DisplayUtil.dpToPx(context, 7);

        // The touch area is the bar grown by 7dp on every side.
        partTouchRect.set(location.left - m, location.top - m, location.right + m, location.bottom + m);
    }

    @Override
    public void changeEndTime(long mills) {

        long start = part.getStartTime();
        // The new end is clamped so the part lasts at least minTotalTime; with start 1000 and
        // mills 1200 the end becomes 1500.
        if (mills - start < minTotalTime) {
            mills = start + minTotalTime;
        }
        // The setter is chosen by part type, and any other part type is left unchanged.
        if(part instanceof FilterPart){
            ((FilterPart)part).setEndTime(mills);
        }else if(part instanceof AbsTouchAnimPart){
            AbsTouchAnimPart touchAnimPart = (AbsTouchAnimPart)part;
            long old_end = touchAnimPart.getEndTime();
            touchAnimPart.setEndTime(mills);
            // Touch points are added only when the end moves later; shortening keeps the existing
            // points.
            if(mills > old_end){
                // fill the added time with touch points every 20 ms
                for(long m = old_end; m <= mills; m+= 20){
                    // Each point is at (0,0), and both ends are included: extending from 3000 to
                    // 3100 adds six touches.
                    touchAnimPart.touch(0, 0,m);
                }
            }
        }else if(part instanceof FramePart){
            ((FramePart) part).setEndTime(mills);
        }

    }

    @Override
    public void changeStartTime(long mills) {
        long end = part.getEndTime();

        // The start is clamped so the part lasts at least minTotalTime; with end 5000 and mills
        // 4800 the start becomes 4500.
        if (end - mills < minTotalTime) {
            mills = end - minTotalTime;
        }
        if(part instanceof FilterPart){
            ((FilterPart)part).setStartTime(mills);
        }else if(part instanceof AbsTouchAnimPart){
            AbsTouchAnimPart touchAnimPart = (AbsTouchAnimPart)part;

            long old_start = touchAnimPart.getStartTime();
            touchAnimPart.setStartTime(mills);
            // Points are filled only when the start moves earlier, from the new start up to the
            // old one.
            if(old_start > mills){
                // fill the added time with touch points every 20 ms
                for(long m = mills; m <= old_start; m+= 20){
                    touchAnimPart.touch(0, 0,m);
                }
            }
        }else if(part instanceof FramePart){
            ((FramePart)part).setStartTime(mills);
        }
    }

    @Override
    public boolean contains(TrackPart trackPart) {
        // This part's span is widened by its paddings before the overlap test against the other
        // part's left and right values.
        double tl = location.left - leftPadding;
        double tr = location.right + rightPadding;

        double t2_l = trackPart.getLeftValue();
        double t2_r = trackPart.getRightValue();

        // The parts overlap if either edge of the other falls inside this span, or if the other
        // encloses it. Span 100..200 against 150..300 matches on the left edge; span 100..200
        // against 50..250 matches on the third clause. The row layout uses this result to decide
        // which line a part may share.
        if ((tl <= t2_l && t2_l <= tr) || (tl <= t2_r && t2_r <= tr) || (t2_l <= tl && tr <= t2_r)) {
            return true;
        } else {
            return false;
        }

    }

    public boolean contains(float v, float bottom) {
        // `rect` is set only in draw, so this tests against the bounds last painted.
        return rect.contains(v, bottom);
    }

    @Override
    public void draw(Canvas canvas) {

        if(isSelect){
            // A selected bar is drawn fully opaque, 2px wider on the left, with its handles.
            paint.setAlpha(255);
            rect.set(location.left - 2,location.top,location.right,location.bottom);
            canvas.drawRect(rect,paint);

            // Half of the amount by which the handle is taller than the bar, so the handles stick
            // out equally above and below.
            float thumb_top_magin = (thumbBarHeigth - (location.bottom - location.top))/2;
            float left = location.left;
            float right = location.right;

            // These writes replace the rectangles from updateDrawData. selectLeftThumb and
            // selectRightThumb test whichever was written last, and here the handles sit entirely
            // outside the bar.
            leftThumbRect.set(left - thumbBarWidth, location.top - thumb_top_magin, left, location.bottom + thumb_top_magin);
            rightThumbRect.set(right, location.top - thumb_top_magin, right + thumbBarWidth, location.bottom + thumb_top_magin);
            thumbLeft.setBounds((int) leftThumbRect.left, (int) leftThumbRect.top,
                    (int) leftThumbRect.right, (int) leftThumbRect.bottom);
            thumbLeft.draw(canvas);

            thumbRight.setBounds((int) rightThumbRect.left, (int) rightThumbRect.top,
                    (int) rightThumbRect.right, (int) rightThumbRect.bottom);

            thumbRight.draw(canvas);
        }else{
            // An unselected bar is drawn with alpha 178 and no handles.
            paint.setAlpha(178);
            rect.set(location.left,location.top,location.right,location.bottom);
            canvas.drawRect(rect,paint);
        }
    }

    public void postEffectXScroll(float distanceX) {

        synchronized (this) {

            // Both edges move by -distanceX, so a positive distance shifts the bar left without
            // changing its width. The thumb rectangles stay as they were until the next update().
            location.left -= distanceX;

            location.right -= distanceX;

        }


    }

    public void postMove(float distanceX) {
        synchronized (this) {

        }
     }

    public void release() {

    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return leftThumbRect.contains(x, y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightThumbRect.contains(x, y);
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        return location.contains(x, y);
    }

    @Override
    public void postLocationData(float left, float top, float right, float bottom) {
        synchronized (this) {
            // The four values are added to the current edges as deltas, not assigned.
            location.left += left;
            location.right += right;
            location.top += top;
            location.bottom += bottom;
        }
    }

    @Override
    public void setLocation(float left, float right) {
        synchronized (this) {
            location.left = left;
            location.right = right;
        }
    }

    public void setLocationData(float left, float top, float right, float bottom) {
        synchronized (this) {
            location.left = left;
            location.right = right;
            location.top = top;
            location.bottom = bottom;
        }
    }

    @Override
    public float getLeftValue() {
        return location.left;
    }

    @Override
    public float getRightValue() {
        return location.right;
    }

    @Override
    public float getTopValue() {
        return location.top;
    }

    @Override
    public float getBottomValue() {
        return location.bottom;
    }

    @Override
    public void postLeftThumb(float distance) {
        synchronized (this) {
            // The move is applied only if left stays strictly less than right. A drag that would
            // cross is dropped entirely, not clamped.
            if (location.left + distance < location.right) {
                location.left += distance;
                updateDrawData();
            }
        }

    }

    @Override
    public void postRightThumb(float distance) {
        // Same rule for the right edge: it must stay strictly greater than left, or the drag is
        // ignored.
        if (location.right + distance > location.left) {
            location.right += distance;
            updateDrawData();
        }
    }

    @Override
    public void postCenterMobile(float dx, float dy) {

    }

    @Override
    public void postBottomMobile(float dy) {
        super.postBottomMobile(dy);
        // The thumb and touch rectangles are rebuilt after the base class moves the bar.
        updateDrawData();
    }

    @Override
    public void postTopMobile(float dy) {
        super.postTopMobile(dy);
        updateDrawData();
    }

    @Override
    public void setBottomMoblie(float bottom) {
        location.bottom = bottom;
        // The top is derived from trackHeight so the bar keeps its height.
        location.top = location.bottom - trackHeight;
    }

    @Override
    public void setTopMobile(float top) {
        location.top = top;
        // The bottom follows the new top at trackHeight. The row layout calls this with the line's
        // centred y and then calls update().
        location.bottom = location.top + trackHeight;
    }
    @Override
    public void setVisibleRange(float s, float e) {
        super.setVisibleRange(s, e);
        float start = getLeftValue();
        iconLeftMagin = 0;
        // With s = 100 and the bar starting at 40, iconLeftMagin becomes 60; otherwise it stays 0.
        if (start < visibleStart) {
            iconLeftMagin = s - start;
        }
    }

    @Override
    public void movePart(float x, float y) {

    }

    @Override
    public void setPart(Part part) {
        super.setPart(part);
        WBManager resourceManager = TracksConfig.resourceManager;
        if (part instanceof FilterPart) {
            FilterPart f = (FilterPart) part;
            // The scan stops at the first filter resource whose GPU filter type matches. If none
            // matches, name keeps its previous value.
            for (int i = 0; i < resourceManager.getCount(); i++) {
                if (resourceManager.getRes(i) instanceof FilterRes) {
                    FilterRes filterRes = (FilterRes) resourceManager.getRes(i);
                    if (filterRes.getGpuFilterType() == f.getFilterType()) {
                        name = filterRes.getName();
                        break;
                    }
                }
            }
            icon = context.getResources().getDrawable(IdController.getIntmipmap("img_effect_edittop"));
            iconWidth = DisplayUtil.dpToPx(context, 8);
            iconHeight = DisplayUtil.dpToPx(context, 12);
        } else if (part instanceof AbsTouchAnimPart) {
            for (int i = 0; i < resourceManager.getCount(); i++) {
                if (resourceManager.getRes(i) instanceof TouchAnimRes) {
                    TouchAnimRes animRes = (TouchAnimRes) resourceManager.getRes(i);
                    // The classes must match exactly, so a subclass of the registered class finds
                    // no name.
                    if (part.getClass() == animRes.getaClass()) {
                        name = animRes.getName();
                        break;
                    }
                }
            }
            icon = context.getResources().getDrawable(IdController.getIntmipmap("img_effect_frame_edittop"));
            iconWidth = DisplayUtil.dpToPx(context, 11);
            iconHeight = DisplayUtil.dpToPx(context, 13);
        }else if (part instanceof FramePart){
            for (int i = 0; i < resourceManager.getCount(); i++) {
                if (resourceManager.getRes(i) instanceof FrameRes) {
                    FramePart f = (FramePart) part;
                    FrameRes frameRes = (FrameRes)resourceManager.getRes(i);
                    // A frame matches when the resource's frame path contains the part's path as a
                    // substring.
                    if (f.getPath()!=null && frameRes.getFramePath().contains(f.getPath())) {
                        name = frameRes.getName();
                        break;
                    }
                }
            }
            icon = context.getResources().getDrawable(IdController.getIntmipmap("img_effect_frame_edittop"));
            iconWidth = DisplayUtil.dpToPx(context, 11);
            iconHeight = DisplayUtil.dpToPx(context, 13);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setSmall(boolean small) {
        // The argument is ignored, so this part never enters small mode.
        super.setSmall(false);

    }

    @Override
    public void update() {
        super.update();
        // The thumb and touch rectangles are recomputed from the location the base update leaves.
        updateDrawData();
    }
}
