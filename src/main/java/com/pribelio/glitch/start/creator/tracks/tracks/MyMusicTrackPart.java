/*
 * Draws a music clip on the timeline as a bar coloured through the inherited paints, with a music
 * icon and the track name clipped inside it. Time edits go to the part's fillParts with a clamped
 * minimum length.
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
import mobi.alriro.ffplayerlib.core.MusicTrackPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;

public class MyMusicTrackPart extends MyTouchTrackPartHolder {
    private Drawable musicIcon;
    private String musicName;

    private Paint textPaint;
    private Rect iconRect;
    private int iconWidth;
    private RectF clipRect;
    protected Context context;
    private int iconHeight;

    public MyMusicTrackPart() {
        context = TracksConfig.context;

        // These paints are created by the parent class; this class only recolours them.
        paint.setColor(Color.parseColor("#a34a28"));
        thumbLinePaint.setColor(Color.parseColor("#a34a28"));
        smallPaint.setColor(Color.parseColor("#CCFFCF9D"));

        textPaint = new Paint();
        textPaint.setTypeface(TracksConfig.textTypeface);
        textPaint.setColor(Color.parseColor("#EEEEEE"));
        textPaint.setTextSize(DisplayUtil.dpToPx(context, 12));

        musicIcon = context.getResources().getDrawable(IdController.getIntmipmap("img_music_edittop"));
        iconRect = new Rect();
        clipRect = new RectF();
        iconWidth = DisplayUtil.dpToPx(context, 11);
        iconHeight = DisplayUtil.dpToPx(context, 12);
        // trackHeight is fixed at 30dp; setTopMobile and setBottomMoblie derive the other edge
        // from it.
        trackHeight = DisplayUtil.dpToPx(context, 30);
    }

    @Override
    public float getTopValue() {
        return super.getTopValue();
    }

    @Override
    public void changeEndTime(long mills) {
        // Parts that are not music parts are ignored.
        if (part instanceof MusicTrackPart) {
            MusicTrackPart musicTrackPart = (MusicTrackPart) part;
            long start = musicTrackPart.getStartTime();

            // The clamp keeps the music at least minTotalTime long before the range is refilled
            // from the unchanged start.
            if (mills - start < minTotalTime) {
                mills = start + minTotalTime;
            }
            musicTrackPart.fillParts(musicTrackPart.getStartTime(),mills);

        }
    }

    @Override
    public void changeStartTime(long mills) {
        if (part instanceof MusicTrackPart) {
            MusicTrackPart musicTrackPart = (MusicTrackPart) part;
            long end = musicTrackPart.getEndTime();
            if (end - mills < minTotalTime) {
                mills = end - minTotalTime;
            }
            // The new start is used with the current end, so only the left edge moves.
            musicTrackPart.fillParts(mills,musicTrackPart.getEndTime());
        }
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isSmall) {

            int save_c = canvas.save();
            // The clip ends 3dp before the right edge, so the icon and name never draw past the
            // bar.
            clipRect.set(location.left, location.top, location.right - DisplayUtil.dpToPx(context, 3), location.bottom);
            canvas.clipRect(clipRect);

            float icon_magin = 0;
            // The icon and name are shifted only while the part is selected.
            if (isSelect) {
                icon_magin = iconLeftMagin;
            }
            int left = (int) (location.left + DisplayUtil.dpToPx(context, 8) + icon_magin);
            int top = (int) (location.top + (location.height() - iconHeight) / 2);
            iconRect.set(left, top, left + iconWidth, top + iconHeight);
            musicIcon.setBounds(iconRect);
            musicIcon.draw(canvas);

            if (musicName != null) {
                Rect name_rect = new Rect();
                textPaint.getTextBounds(musicName, 0, musicName.length(), name_rect);

                // The name starts 22dp past the left edge, which clears the 11dp icon placed 8dp
                // in. name_y centres the text bounds vertically, subtracting name_rect.top to
                // convert to a baseline, then moves it 2dp down.
                float name_x = location.left - name_rect.left + DisplayUtil.dpToPx(context, 22) + icon_magin;
                float name_y = location.top + (location.height() - name_rect.height()) / 2 - name_rect.top + DisplayUtil.dpToPx(context, 2);
                canvas.drawText(musicName, name_x, name_y, textPaint);
            }
            // Restoring to the saved count removes the clip before later parts draw.
            canvas.restoreToCount(save_c);
        }
    }


    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);

        textPaint.setAlpha(alpha);
        musicIcon.setAlpha(alpha);
    }

    @Override
    public void setSmall(boolean small) {
        // The argument is ignored, so music parts always stay full size.
        super.setSmall(false);
    }


    @Override
    public void setPart(Part part) {
        super.setPart(part);

        if (part instanceof MusicTrackPart) {
            MusicTrackPart musicTrackPart = (MusicTrackPart) part;
            if(musicTrackPart.getMusicRes()!=null){
                musicName = musicTrackPart.getMusicRes().getMusicName();
            }

        }
    }
}
