/*
 * Draws a static rainbow overlay on a video canvas between startTime and endTime, using the first
 * bitmap found under the frame/bigbow asset folder. The bitmaps live in a static list that all
 * instances share. A static counter loads them on the first construction and recycles them when
 * release brings the count back to zero, so every constructor call, each copy included, must be
 * matched by one release. draw center-crops the bitmap to the frame size, scaled into bitmap
 * pixels, and stretches the crop over the canvas.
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

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class RainbowBIgFramePart extends FramePart {

    /**
     * Shared by every instance; loadBitmapList replaces it with a new list, and the last release
     * empties it rather than nulling it.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();

    private String framePath = "frame/bigbow";
    /**
     * Number of live instances: each construction adds one and each release removes one.
     */
    private static int createSum = 0;

    public RainbowBIgFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public RainbowBIgFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;
    }

    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            // Bitmaps are added in the order AssetManager.list returns the names. An IOException
            // keeps whatever was already added and only prints the trace.
            String imgs[] = AppContextHolder.appContext.getAssets().list(framePath);
            for (String img : imgs) {
                bitmapList.add(getImageFromAssets(framePath + "/" + img));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FramePart copy() {
        // Each copy goes through the constructor, so it raises createSum and needs its own
        // release.
        return new RainbowBIgFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new RainbowBIgFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (bitmapList == null)
            return;
        long currentTime = time;
        // Nothing is drawn outside the inclusive window [startTime, endTime].
        if (startTime > currentTime || currentTime > endTime) {
            return;
        }
        frameBmp = bitmapList.get(0);

        if (frameBmp == null || frameBmp.isRecycled()) {
            return;
        }

        // useRate converts phone-width units to bitmap pixels. For example, a 1080 px bitmap and
        // phoneWidth 540 give 2, so a 400 x 300 frame becomes 800 x 600.
        float useRate = (float) frameBmp.getWidth() / phoneWidth;
        float displayFrameWidth = frameWidth * useRate;
        float displayFrameHeight = frameHeight * useRate;

        int left = 0;
        int right = frameBmp.getWidth();
        int top = 0;
        int bottom = frameBmp.getHeight();
        // Center crop: with that 1080 px width and 800 display width, left = (1080 - 800) / 2 =
        // 140 and right = 940. A bitmap no larger than the display size keeps its full extent on
        // that axis.
        if (frameBmp.getWidth() > displayFrameWidth) {
            left = (frameBmp.getWidth() - (int) displayFrameWidth) / 2;
            right = left + (int) displayFrameWidth;
        }
        if (frameBmp.getHeight() > displayFrameHeight) {
            top = (frameBmp.getHeight() - (int) displayFrameHeight) / 2;
            bottom = top + (int) displayFrameHeight;
        }

        Rect srcRect = new Rect(left, top, right, bottom);
        // The destination starts 50 dp left of and 55 dp above the canvas origin, so part of the
        // crop falls off the top-left edge while its bottom-right corner meets the canvas corner.
        RectF dstRectF = new RectF(-DisplayUtil.dipToPx(AppContextHolder.appContext, 50), -DisplayUtil.dipToPx(AppContextHolder.appContext, 55), canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(frameBmp, srcRect, dstRectF, mPaint);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so hash-based collections tell parts apart
        // only by class.
        return -456998282;
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        // Only the last release recycles the shared bitmaps; earlier releases leave them for the
        // remaining instances.
        if (createSum == 0) {
            if (bitmapList != null) {
                for (Bitmap bmp : bitmapList) {
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }
}
