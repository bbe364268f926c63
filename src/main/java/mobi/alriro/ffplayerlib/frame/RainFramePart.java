/*
 * Animates a rain overlay by switching among bitmaps loaded from the frame/rain assets every 80
 * ms, cycling through the first four. The bitmap list is static and counted by createSum: the
 * first construction loads it, every construction increments the count, and release recycles and
 * clears it when the count reaches zero. The drawing step crops a centred region with the frame's
 * aspect ratio and stretches it over the canvas.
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
 * 下雨
 */

public class RainFramePart extends FramePart {
    private static List<Bitmap> rainBitmapList = new ArrayList<>();

    private static int createSum = 0;

    public RainFramePart() {
        // Even this all-zero constructor counts toward createSum and can trigger the load.
        this(0, 0, 0, 0, 0);
    }

    public RainFramePart(int phoneWidth, long sTime, long eTime, float frameWidth, float frameHeight) {
        super(phoneWidth, sTime, eTime, frameWidth, frameHeight);

        if (createSum == 0) {
            loadRainBitmapList();
        }

        createSum++;
    }

    private void loadRainBitmapList() {
        rainBitmapList = new ArrayList<>();
        String[] list = null;
        try {
            list = AppContextHolder.appContext.getAssets().list("frame/rain");
            for (String s : list) {
                rainBitmapList.add(getImageFromAssets("frame/rain/" + s));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FramePart copy() {
        return new RainFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long sTime, long eTime) {
        return new RainFramePart(phoneWidth, sTime, eTime, frameWidth, frameHeight);
    }

    @Override
    public void release() {
        super.release();
        // Every instance was counted in its constructor, so every release decrements the count.
        if (--createSum == 0) {
            if (null != rainBitmapList) {
                for (Bitmap bitmap : rainBitmapList) {
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                rainBitmapList.clear();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (null == rainBitmapList) {
            return;
        }

        boolean isOutOfRange = startTime > time || time > endTime;
        if (isOutOfRange) {
            return;
        }

        // Elapsed time picks the frame: for example, 500 ms gives 500 / 80 = 6 and 6 % 4 = 2, so
        // the frame changes every 80 ms and wraps after four.
        int index = (int) ((time - startTime) / 80) % 4;

        // When the folder holds fewer than four bitmaps, an index beyond the list leaves frameBmp
        // at its previous value.
        if (index < rainBitmapList.size()) {
            frameBmp = rainBitmapList.get(index);
        }

        if (frameBmp != null && !frameBmp.isRecycled()) {
            Rect rect;
            RectF rectF;

            // The frame size is scaled into bitmap pixels so a centred crop of the frame's aspect
            // ratio can be cut from the bitmap.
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
            // The crop is stretched over the full canvas size, whatever its aspect ratio.
            rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, rect, rectF, mPaint);
        }
    }

    @Override
    public int hashCode() {
        return -242102868;
    }
}
