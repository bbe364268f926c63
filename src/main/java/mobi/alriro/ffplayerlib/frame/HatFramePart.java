/*
 * Draws a full-canvas frame overlay that alternates every 400 ms between the first two bitmaps
 * listed in the asset folder frame/hat. It draws only while the time lies within the part's start
 * and end. Each bitmap is cropped around its centre to the frame's proportions and stretched over
 * the canvas. The bitmap list is static and shared, guarded by the createSum count described
 * below.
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

public class HatFramePart extends FramePart {
    /**
     * Raised only by the five-argument constructor and lowered by the release of each instance it
     * made. Bitmaps load at 0
     * → 1 and are recycled on the return to 0.
     */
    private static int createSum = 0;
    /**
     * Shared by all instances; loadBitmapList replaces it with a new list.
     */
    private static List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * True only for instances that raised createSum, so the no-argument instance never lowers it.
     */
    private boolean counted = false;

    public HatFramePart() {
        super(0, 0L, 0L, 0.0F, 0.0F);
    }

    public HatFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;
        counted = true;
    }

    private void loadBitmapList() {
        bitmapList = new ArrayList<Bitmap>();
        try {
            // Files are used in the order that list returns them. On IOException, the list keeps
            // whatever was added before the failure.
            String[] listName = AppContextHolder.context.getAssets().list("frame/hat");
            for (String name : listName) {
                bitmapList.add(getImageFromAssets("frame/hat/" + name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, long timeMs) {
        if (bitmapList == null) {
            return;
        }
        if (startTime > timeMs || timeMs > endTime) {
            return;
        }
        // 1250 ms into the part gives 1250/400 = 3, and 3 % 2 = 1, so the second bitmap shows.
        // With fewer than two bitmaps, frameBmp keeps its earlier value.
        int index = (int) ((timeMs - startTime) / 400) % 2;
        if (index < bitmapList.size()) {
            frameBmp = bitmapList.get(index);
        }
        if (frameBmp != null && !frameBmp.isRecycled()) {
            // baseline is bitmap pixels per phone pixel. A 1080-wide bitmap with phoneWidth 720
            // gives 1.5, so frameWidth 600 needs 900 bitmap pixels, and the crop runs from 90 to
            // 990.
            float baseline = (float) frameBmp.getWidth() / phoneWidth;
            float size = frameWidth * baseline;
            float size2 = frameHeight * baseline;
            int left = 0;
            int left2 = -1;
            // When the frame is at least as wide as the bitmap, the whole width is used uncropped.
            if (frameBmp.getWidth() > size) {
                left = (frameBmp.getWidth() - (int) size) / 2;
                left2 = (int) size + left;
            } else {
                left = 0;
                left2 = frameBmp.getWidth();
            }
            int top = 0;
            int top2 = -1;
            // Height is cropped the same way, centred vertically.
            if (frameBmp.getHeight() > size2) {
                top = (frameBmp.getHeight() - (int) size2) / 2;
                top2 = (int) size2 + top;
            } else {
                top = 0;
                top2 = frameBmp.getHeight();
            }
            Rect src = new Rect(left, top, left2, top2);
            RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

            canvas.drawBitmap(frameBmp, src, dst, mPaint);
        }
    }

    @Override
    public FramePart copy(long start, long end) {
        // Copies go through the counting constructor, so each one must be released for the bitmaps
        // to be recycled.
        return new HatFramePart(phoneWidth, start, end, frameWidth, frameHeight);
    }
    @Override
    public FramePart copy() {
        return new HatFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return -573332795;
    }

    @Override
    public void release() {
        super.release();
        if (!counted) {
            return;
        }
        createSum--;
        // The last counted release recycles and clears the bitmaps. The next counted construction
        // sees 0 and loads them again.
        if (createSum == 0) {
            if (bitmapList != null) {
                for (Bitmap bitmap : bitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }
}
