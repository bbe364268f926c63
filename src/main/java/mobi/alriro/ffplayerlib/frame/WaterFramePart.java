/*
 * Draws one overlay image from the frame/water asset folder over the whole canvas, but only
 * between startTime and endTime. The decoded bitmaps sit in a static list that all instances
 * share. A static counter loads that list when the first instance is built and recycles it when
 * release brings the count back to zero. draw crops the first bitmap to the frame's proportions
 * before stretching it over the canvas.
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

public class WaterFramePart extends FramePart {

    /**
     * Shared by every instance; release clears it rather than nulling it, so draw's null check
     * does not catch the emptied state.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();
    private String framePath = "frame/water";
    /**
     * Live-instance count: each constructor raises it and each release lowers it.
     */
    private static int createSum = 0;

    public WaterFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public WaterFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if(createSum == 0) loadBitmapList();
        createSum++;
    }

    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            //get the file names from the assets frame/water directory
            String gifFileNames[] = AppContextHolder.context.getAssets().list(framePath);
            for (String fileName : gifFileNames) {
                bitmapList.add(getImageFromAssets(framePath + "/" + fileName));
            }

        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public FramePart copy() {
        return new WaterFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long start, long end) {
        return new WaterFramePart(phoneWidth, start, end, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long timer) {
        if(bitmapList == null) return;
        // Both ends of the window are inclusive; any other time draws nothing.
        if(startTime > timer || timer > endTime)return;

        // Only the first asset is drawn, however many the folder holds.
        frameBmp = bitmapList.get(0);
        if (frameBmp == null || frameBmp.isRecycled()) return;

        //防止擦到的不按比例缩放形成位置错乱
        float bitmapScale = (float) frameBmp.getWidth() / (float) phoneWidth;
        float frameV_Width = frameWidth * bitmapScale;
        float frameV_Height = frameHeight * bitmapScale;

        // Crops a centred window of frameWidth x frameHeight scaled by bitmap width / phoneWidth.
        // For example, a 1080x1920 bitmap with phoneWidth 540 and a 400x300 frame gives scale 2, a
        // window of 800x600 and src (140, 660, 940, 1260). A bitmap dimension no larger than the
        // window keeps its full extent.
        int left = 0, right = frameBmp.getWidth();
        int top = 0, bottom = frameBmp.getHeight();
        if(frameBmp.getWidth() > frameV_Width) {
            left = (frameBmp.getWidth() - (int)frameV_Width)/2;
            right = left + (int)frameV_Width;
        }
        if(frameBmp.getHeight() > frameV_Height) {
            top = (frameBmp.getHeight() - (int)frameV_Height)/2;
            bottom = top + (int)frameV_Height;
        }

        Rect src     = new Rect(left, top, right, bottom);
        RectF dst     = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(frameBmp, src, dst, mPaint);
    }

    @Override
    public void release() {
        super.release();
        // Each copy() raises the count, so every instance needs its own release before the shared
        // bitmaps are recycled.
        createSum--;
        if(createSum == 0) {
            if(bitmapList != null) {
                for (Bitmap b : bitmapList) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }

    @Override
    public int hashCode() {
        return -1117719607;
    }
}
