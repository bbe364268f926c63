/*
 * Draws a static small rainbow overlay onto the right two-thirds of the canvas while the sample
 * time lies in [startTime, endTime], using the first bitmap under frame/smallbow. The bitmaps sit
 * in a static list shared by all instances. createSum counts constructions: the first one loads
 * the list, and the release that brings the count back to zero recycles and clears it. So each
 * construction, copies included, needs one matching release.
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

public class RainbowSmallFramePart extends FramePart {

    /**
     * Emptied rather than nulled on the final release, and rebuilt from scratch by loadBitmapList.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();

    private String framePath = "frame/smallbow";
    private static int createSum = 0;

    public RainbowSmallFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public RainbowSmallFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        // Only the first live instance loads from assets; later ones share what it loaded.
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;
    }

    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            // Names come back in AssetManager order; on an IOException the list keeps any bitmaps
            // already added.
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
        return new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // Keeps the size and frame settings but takes the new time window; like copy(), it counts
        // as a new instance.
        return new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if(bitmapList==null)
            return;
        long currentTime=time;
        if (startTime > currentTime || currentTime > endTime) {
            return;
        }
        // Only the first bitmap in the folder is drawn.
        frameBmp = bitmapList.get(0);

        if(frameBmp==null||frameBmp.isRecycled()){
            return;
        }

        float useRate = (float) frameBmp.getWidth() / phoneWidth ;
        // The extra factor of 2 doubles the crop window. A 1080 px bitmap with phoneWidth 540 and
        // frameWidth 200 gives 200 * 2 * 2 = 800, so left = (1080 - 800) / 2 = 140 and right =
        // 940.
        float displayFrameWidth = frameWidth * useRate * 2;
        float displayFrameHeight = frameHeight * useRate * 2;

        int left = 0;
        int right = frameBmp.getWidth();
        int top = 0;
        int bottom = frameBmp.getHeight();
        if(frameBmp.getWidth() > displayFrameWidth) {
            left = (frameBmp.getWidth() - (int) displayFrameWidth) / 2;
            right = left + (int) displayFrameWidth;
        }
        if(frameBmp.getHeight() > displayFrameHeight) {
            top = (frameBmp.getHeight() - (int)displayFrameHeight) / 2;
            bottom = top + (int) displayFrameHeight;
        }

        Rect srcRect = new Rect(left, top, right, bottom);

        // The destination spans from a third of the canvas width to its right edge, and from the
        // top down to half the bitmap height above the bottom. For example, a 900 x 1600 canvas
        // and a 400 px tall bitmap give 300..900 by 0..1400.
        RectF dstRectF = new RectF(canvas.getWidth()/3, 0 , canvas.getWidth(), canvas.getHeight() - frameBmp.getHeight()/2);
        canvas.drawBitmap(frameBmp, srcRect, dstRectF, mPaint);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so hashing separates parts only by class.
        return 1032701167;
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        // Bitmaps are recycled only once no instance remains to draw them.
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
