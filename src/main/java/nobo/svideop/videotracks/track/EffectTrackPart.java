/*
 * Draws a timeline block for an effect part (a filter, touch animation or frame) in a colour
 * picked at random per instance, and lets its start and end be dragged. setPart looks up a display
 * name for the part in the shared resource manager and picks an icon and icon size by part type.
 * When the track is not small, draw paints that icon and name over the block drawn by
 * StickerTrackPart2. The change methods clamp the new time so the part keeps at least minDuration,
 * then write it to the part according to its type. For touch animations they also add touch points
 * when the range grows.
 */
package nobo.svideop.videotracks.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Random;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import com.pribelio.glitch.start.creator.resources.TouchAnimRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.R;
import nobo.svideop.videotracks.TracksConfig;

public class EffectTrackPart extends StickerTrackPart2 {

    private static String[] COLORS = {"#70c6ff","#fd62ff","#ffe57d","#ff93a2","#4cfcd5"};
    private static Random RANDOM = new Random();
    private Paint textPaint;
    private String labelText;
    /**
     * Picked once as the object is built, so each effect block keeps the same colour.
     */
    private int colorIndex = RANDOM.nextInt(COLORS.length);
    private Context context2 = TracksConfig.context;
    private Rect iconRect;
    private Drawable icon;
    private int iconWidth;
    private int iconHeight;
    private RectF clipRect;

    public EffectTrackPart(){
        super();
        int color = Color.parseColor(COLORS[colorIndex]);
        bodyPaint.setColor(color);
        plusPaint.setColor(color);
        // Inserting CC after the hash turns the six-digit colour into an eight-digit ARGB one with
        // alpha CC, so #70c6ff becomes #CC70c6ff.
        smallLinePaint.setColor(Color.parseColor(COLORS[colorIndex].replace("#","#CC")));
        textPaint = new Paint();
        textPaint.setTypeface(TracksConfig.textTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DisplayUtil.dipToPx(context2, 12.0f));

        iconRect = new Rect();
        clipRect = new RectF();
    }

    @Override
    public void changeStartTime(long time){
        Part p = part;
        long end = part.getEndTime();
        // Keeps the start at least minDuration before the end; end 10000, minDuration 1000 and a
        // requested 9500 give 9000.
        if(end - time < minDuration)
            time = end - minDuration;
        if(p instanceof FilterPart){
            FilterPart fp = (FilterPart)p;
            fp.setStartTime(time);
        }else if(p instanceof AbsTouchAnimPart){
            AbsTouchAnimPart ap = (AbsTouchAnimPart)p;
            long startTime = ap.getStartTime();
	        ap.setStartTime(time);
	        // fill touch points every 20 ms over the newly covered range
	        if (time < startTime) {
	            // Points begin at the new start and stop once past the old one; moving from 5000
	            // to 4950 touches 4950, 4970 and 4990, and a later start adds none.
	            for (; time <= startTime; time += 20) {
	                ap.touch(0,0,time);
	            }
	        }
        }else if(p instanceof FramePart){
            FramePart fp = (FramePart)p;
            fp.setStartTime(time);
        }
    }

    @Override
    public void changeEndTime(long time){
        Part p = part;
        long base = part.getStartTime();
        // Keeps the end at least minDuration after the start; start 2000, minDuration 1000 and a
        // requested 2500 give 3000.
        if(base + minDuration > time)
            time = base + minDuration;
        if(p instanceof FilterPart){
            FilterPart fp = (FilterPart)p;
            fp.setEndTime(time);
        } else if(p instanceof AbsTouchAnimPart){
            AbsTouchAnimPart ap = (AbsTouchAnimPart)p;
            long endTime = ap.getEndTime();
            ap.setEndTime(time);
            // fill touch points every 20 ms over the newly covered range
            if(endTime<time) {
                // Points run from the old end up to the new one; 8000 to 8050 touches 8000, 8020
                // and 8040.
                for(; endTime <= time; endTime += 20){
                    ap.touch(0,0,endTime);
                }
            }
        }else if(p instanceof FramePart){
            FramePart fp = (FramePart)p;
            fp.setEndTime(time);
        }
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        if(!isSmall){
            int saveCount = canvas.save();
            // Clipping 3 dp short of the right edge keeps icon and label inside the block, and
            // restoreToCount removes the clip for later drawing.
            clipRect.set(location.left,location.top,location.right-DisplayUtil.dipToPx(context2, 3.0f),location.bottom);
            canvas.clipRect(clipRect);
            float dx = 0;
            if(isSelect){
                // When selected, icon and label are shifted by clipOffset.
                dx = clipOffset;
            }
            float l = location.left+DisplayUtil.dipToPx(context2, 8.0f)+dx;
            // The icon sits 8 dp from the left edge, centred vertically in the block.
            float t = location.top + (location.height()-iconHeight)/2;
            iconRect.set((int)l,(int)t,(int)l+iconWidth,(int)t+iconHeight);
            if(icon!=null){
                icon.setBounds(iconRect);
                icon.draw(canvas);
            }
            if(labelText!=null){
                Rect re = new Rect();
                textPaint.getTextBounds(labelText, 0, labelText.length(), re);
                float x = location.left-re.left+DisplayUtil.dipToPx(context2,22.0f) + dx;
                // re.top is measured from the baseline and is negative for text above it, so
                // subtracting it turns a centred top edge into a baseline; top 100, height 40 and
                // bounds from -13 to 3 give 100 + 12 + 13 = 125, plus 2 dp.
                float y = location.top + (location.height()-re.height())/2 - re.top + DisplayUtil.dipToPx(context2,2.0f);
                canvas.drawText(labelText, x, y, textPaint);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setPart(Part p){
        super.setPart(p);
        WBManager manager = TracksConfig.resourceManager;
        if(p instanceof FilterPart){
            FilterPart filterPart = (FilterPart)p;
            // Scans the resource manager for a filter resource with the same GPU filter type; the
            // first match names the label, and with no match labelText keeps its earlier value.
            for(int i=0; i<manager.getCount(); i++){
                WBRes res = manager.getRes(i);
                if(res instanceof FilterRes){
                    FilterRes filterRes = (FilterRes) manager.getRes(i);
                    if(filterRes.getGpuFilterType() == filterPart.getFilterType()){
                        labelText = filterRes.getName();
                        break;
                    }
                }
            }
            icon = context2.getResources().getDrawable(R.mipmap.img_effect_edittop);
            iconWidth = DisplayUtil.dipToPx(context2, 8);
            iconHeight = DisplayUtil.dipToPx(context2, 12);
        } else if(p instanceof AbsTouchAnimPart){
            for(int i=0; i<manager.getCount(); i++){
                WBRes res = manager.getRes(i);
                if(res instanceof TouchAnimRes){
                    TouchAnimRes touchRes = (TouchAnimRes) manager.getRes(i);
                    // Only the exact class matches, so an instance of a subclass of the resource's
                    // class gets no name.
                    if(p.getClass() == touchRes.getaClass()){
                        labelText = touchRes.getName();
                        break;
                    }
                }
            }
            // Touch animations and frames share this icon at 11 by 13 dp, while filters use
            // another at 8 by 12 dp; a part of any other type leaves icon null, and draw then
            // skips it.
            icon = context2.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = DisplayUtil.dipToPx(context2, 11);
            iconHeight = DisplayUtil.dipToPx(context2, 13);
        } else if(p instanceof FramePart){
            for(int i=0; i<manager.getCount(); i++){
                WBRes res = manager.getRes(i);
                if(res instanceof FrameRes){
                    FramePart framePart = (FramePart)p;
                    FrameRes frameRes = (FrameRes) manager.getRes(i);
                    String path = framePart.getPath();
                    // A resource matches when its frame path contains the part's path as a
                    // substring; a null part path matches nothing.
                    if(path!=null && frameRes.getFramePath().contains(path)){
                        labelText = frameRes.getName();
                        break;
                    }
                }
            }
            icon = context2.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = DisplayUtil.dipToPx(context2, 11);
            iconHeight = DisplayUtil.dipToPx(context2, 13);
        }
    }
}
