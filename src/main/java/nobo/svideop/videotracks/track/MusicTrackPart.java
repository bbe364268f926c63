/*
 * Draws a timeline block for a music part in a fixed colour, with an icon and the music's name,
 * and lets its ends be dragged. Both change methods act only when the part is the library's music
 * part. They clamp the time so the part keeps at least minDuration, then pass the new range to
 * fillParts. The library class has the same simple name as this class, so it is written fully
 * qualified.
 */
package nobo.svideop.videotracks.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.ffplayerlib.core.Part;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.R;
import nobo.svideop.videotracks.TracksConfig;

public class MusicTrackPart extends StickerTrackPart2 {

    protected Context context3 = TracksConfig.context;
	private Paint textPaint;
	private Drawable icon;
	private Rect iconRect;
	private String musicName;
	private RectF clipRect;
	private int iconWidth;
	private int iconHeight;

	public MusicTrackPart(){
	    super();
        bodyPaint.setColor(Color.parseColor("#FFCF9D"));
        plusPaint.setColor(Color.parseColor("#FFCF9D"));
        smallLinePaint.setColor(Color.parseColor("#CCFFCF9D"));
        textPaint = new Paint();
        textPaint.setTypeface(TracksConfig.textTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DisplayUtil.dipToPx(context3, 12.0f));
        // Loaded once here, so draw and setAlpha use it without a null check.
        icon = context3.getResources().getDrawable(R.mipmap.img_music_edittop);
        iconRect = new Rect();
        clipRect = new RectF();
        iconWidth = DisplayUtil.dipToPx(context3, 11);
        iconHeight = DisplayUtil.dipToPx(context3, 12);
    }

	@Override
	public void changeStartTime(long time){
	    Part p = part;
	    if(p instanceof mobi.alriro.ffplayerlib.core.MusicTrackPart){
            mobi.alriro.ffplayerlib.core.MusicTrackPart mp = (mobi.alriro.ffplayerlib.core.MusicTrackPart)p;
            // Holds the part's end time; the start is kept at least minDuration before it, so end
            // 60000, minDuration 1000 and a requested 59500 give 59000.
            long duration = mp.getEndTime();
            if(duration - time < minDuration)
                time = duration - minDuration;
            // fillParts gets the whole new range with the end unchanged.
            mp.fillParts(time, mp.getEndTime());
        }
    }

    @Override
    public void changeEndTime(long time){
        Part p = part;
        if(p instanceof mobi.alriro.ffplayerlib.core.MusicTrackPart){
            mobi.alriro.ffplayerlib.core.MusicTrackPart mp = (mobi.alriro.ffplayerlib.core.MusicTrackPart)p;
            long base = mp.getStartTime();
            // An end closer than minDuration to the start is pushed out to start plus minDuration,
            // and fillParts then gets the unchanged start and the new end.
            if(base + minDuration > time)
                time = base + minDuration;
            mp.fillParts(mp.getStartTime(),time);
        }
    }

	@Override
	public void draw(Canvas canvas){
        super.draw(canvas);
        if(!isSmall){
            int saveCount = canvas.save();
            // Clipping 3 dp short of the right edge keeps icon and name inside the block;
            // restoreToCount removes the clip afterwards.
            clipRect.set(location.left,location.top,location.right-DisplayUtil.dipToPx(context3, 3.0f),location.bottom);
            canvas.clipRect(clipRect);
            float dx = 0;
            if(isSelect){
                dx = clipOffset;
            }
            float l = location.left+DisplayUtil.dipToPx(context3, 8.0f)+dx;
            float t = location.top + (location.height()-iconHeight)/2;
            iconRect.set((int)l,(int)t,(int)l+iconWidth,(int)t+iconHeight);
            icon.setBounds(iconRect);
            icon.draw(canvas);
            if(musicName!=null){
                Rect re = new Rect();
                textPaint.getTextBounds(musicName, 0, musicName.length(), re);
                float x = location.left-re.left+DisplayUtil.dipToPx(context3,22.0f) + dx;
                // Centres the name using its bounds: subtracting re.top, which is negative above
                // the baseline, turns the centred top edge into a baseline, then 2 dp lower.
                float y = location.top + (location.height()-re.height())/2 - re.top + DisplayUtil.dipToPx(context3,2.0f);
                canvas.drawText(musicName, x, y, textPaint);
            }
            canvas.restoreToCount(saveCount);
        }
	}

	@Override
	public void setAlpha(int alpha){
	    super.setAlpha(alpha);
	    // The name and icon fade together with the block.
	    textPaint.setAlpha(alpha);
	    icon.setAlpha(alpha);
    }

	@Override
	public void setPart(Part p){
	    super.setPart(p);
        if(p instanceof mobi.alriro.ffplayerlib.core.MusicTrackPart){
            mobi.alriro.ffplayerlib.core.MusicTrackPart mp = (mobi.alriro.ffplayerlib.core.MusicTrackPart)p;
            // Without a music resource, musicName keeps its earlier value, and while it is null no
            // name is drawn.
            if(mp.getMusicRes()!=null){
                musicName = mp.getMusicRes().getMusicName();
            }
	    }
    }
}
