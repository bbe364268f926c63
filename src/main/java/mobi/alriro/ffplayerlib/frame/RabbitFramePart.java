/*
 * Draws the first bitmap from an asset folder while the time is between startTime and endTime. A
 * centred crop with the frame's aspect ratio is cut from that bitmap and stretched over the whole
 * canvas. The bitmap list is static and counted by createSum, and it is loaded from whichever
 * folder the first counted instance names. Both copy methods pass the same path, so copies share
 * the list and add to the count, and release recycles everything when the count reaches zero.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * 描述:兔爷
 */

public class RabbitFramePart extends FramePart {
    private static List<Bitmap> bitmapList = new ArrayList<>();
    private static int createSum = 0;

    private String framePath;

    public RabbitFramePart(int phoneWidth, long sTime, long eTime, float frameWidth, float frameHeight, String path) {
        super(phoneWidth, sTime, eTime, frameWidth, frameHeight);
        this.framePath = path;
        // With a null path, nothing is loaded or counted; release checks framePath for null so the
        // count stays balanced.
        if (path == null) {
            return;
        }

        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;

    }

    private void loadBitmapList() {
        // The list is replaced rather than appended to, so a reload after a full release starts
        // empty.
        bitmapList = new ArrayList<>();
        String[] paths = null;
        try {
            // Each asset name in the folder is loaded with the folder prefix; an IOException stops
            // the loop and keeps whatever was added so far.
            paths = AppContextHolder.appContext.getAssets().list(framePath);
            for (String framePath : paths) {
                bitmapList.add(getImageFromAssets(this.framePath + "/" + framePath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FramePart copy() {
        return new RabbitFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight, framePath);
    }

    @Override
    public FramePart copy(long sTime, long eTime) {
        return new RabbitFramePart(phoneWidth, sTime, eTime, frameWidth, frameHeight, framePath);
    }

    @Override
    public void release() {
        super.release();
        // Only counted instances decrement, and the last one recycles every bitmap and empties the
        // list, which stays non-null.
        if (framePath != null && --createSum == 0) {
            if (null != bitmapList) {
                for (Bitmap bmp : bitmapList) {
                    if (null != bmp && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (null == bitmapList) {
            return;
        }

        // Both range ends are inclusive; outside them nothing is drawn.
        boolean isOutOfRange = startTime > time || time > endTime;
        if (isOutOfRange) {
            return;
        }

        frameBmp = bitmapList.get(0);

        if (frameBmp != null && !frameBmp.isRecycled()) {
            Rect rect;
            RectF rectF;
            // The frame size is converted into bitmap pixels. For example, a 1080-wide bitmap with
            // phoneWidth 360 gives a ratio of 3, so a 360 by 240 frame becomes 1080 by 720; on a
            // 1920-high bitmap the crop then runs from top 600 to bottom 1320 at full width.
            float pixelPerDP = (float) frameBmp.getWidth() / phoneWidth; //权重，每个dp对应多少个像素
            float w = frameWidth * pixelPerDP;
            float h = frameHeight * pixelPerDP;

            int left = 0, right, top = 0, bottom;

            if (frameBmp.getWidth() > w) {
                left = (frameBmp.getWidth() - (int) w) / 2;
                right = left + (int) w;
            } else {
                right = frameBmp.getWidth();
            }

            if (frameBmp.getHeight() > h) {
                top = (frameBmp.getHeight() - (int) h) / 2;
                bottom = top + (int) h;
            } else {
                bottom = frameBmp.getHeight();
            }
            rect = new Rect(left, top, right, bottom);
            // The destination is the whole canvas, so the crop is scaled to fill it.
            rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, rect, rectF, mPaint);
        }
    }

    @Override
    public int hashCode() {
        return -125964314;
    }
}
