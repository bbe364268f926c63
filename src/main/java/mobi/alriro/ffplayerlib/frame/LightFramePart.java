/*
 * Draws an animated overlay that stretches over the whole canvas, cycling through bitmaps listed
 * under the frame/light asset folder. A static bitmap list and a static instance counter are
 * shared by all instances. The constructor loads the list when the counter is 0, each release
 * decrements it, and reaching 0 recycles and clears the list. draw picks a bitmap from the elapsed
 * time, crops it to the frame's proportions and scales it onto the canvas.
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

public class LightFramePart extends FramePart {

    private static List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Counts constructed instances that have not been released, including copies, so each copy
     * needs its own release call before the shared bitmaps are freed.
     */
    private static int createSum = 0;

    public LightFramePart(){
        this(0, 0, 0, 0,0);
    }
    public LightFramePart(int phoneWidth, long startTime, long endTime,
                          float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if(createSum == 0){
            loadBitmapList();
        }
        createSum++;
    }

    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            // Frame order follows the order of the asset listing; an IOException leaves the list
            // empty or partly filled.
            String[] list = AppContextHolder.context.getAssets().list("frame/light");
            for (String tempStr : list) {
                bitmapList.add(getImageFromAssets("frame/light/" + tempStr));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FramePart copy() {
        return new LightFramePart( phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new LightFramePart( phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (bitmapList == null) {
            return;
        }
        if (startTime > time || time > endTime) return;
        // cycle through four frames, 300 ms each
        int index = (int) ((time - startTime) / 300) % 4;
        if(index < bitmapList.size()) {
            frameBmp = bitmapList.get(index);
        }
        if (null == frameBmp || frameBmp.isRecycled()) return;
        // Converts frame size into bitmap pixels; a 1080 px bitmap with phoneWidth 720 gives
        // wScale 1.5, so a frameWidth of 600 becomes 900 and the crop runs from 90 to 990,
        // centred.
        float wScale = (float) frameBmp.getWidth() / phoneWidth;
        float frameWidth = this.frameWidth * wScale;
        float frameHeight = this.frameHeight * wScale;
        int left = 0;
        int right = frameBmp.getWidth();
        if (frameBmp.getWidth() > frameWidth) {
            left = (frameBmp.getWidth() - (int) frameWidth) / 2;
            right = left + (int) frameWidth;
        }
        int bottom = frameBmp.getHeight();
        // Height is cropped from the top only, keeping rows 0 to frameHeight.
        if (frameBmp.getHeight() > frameHeight) {
            bottom = (int) frameHeight;
        }
        Rect src = new Rect(left, 0, right, bottom);
        RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(frameBmp, src, dst, mPaint);
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        if(createSum == 0) {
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

    @Override
    public int hashCode(){
        // Fixed constant, so every instance hashes equally.
        return 102970646;
    }
}
