/*
 * Draws one static asset image as a square, centred on the canvas, fading in and out at the edges
 * of the part's time range. The bitmap is static and shared: a full constructor loads it when it
 * is absent or recycled, `createSum` counts instances, and the release that brings the count to
 * zero recycles it. `setEndTime` stretches the stored end by 300.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class MOMFramePart extends FramePart {

    /**
     * Counts toward `createSum` but never loads the bitmap.
     */
    public MOMFramePart() {
        super(0, 0, 0, 0, 0);
        createSum++;
    }

    protected String imgPath = "frame/mom/mom.png";
    protected Context context;
    private static Bitmap bitmap;
    /**
     * Incremented by each constructor and decremented by each `release`; reaching zero frees the
     * shared bitmap.
     */
    private static int createSum = 0;

    public MOMFramePart(int phoneWidth, Context context, long startTime, long endTime, float addStickerOpWidth, float addStickerOpHeight) {
        super(phoneWidth, startTime, endTime, addStickerOpWidth, addStickerOpHeight);
        this.context = context;
        // Only an instance that finds no loaded image loads it, and later ones reuse it.
        if(bitmap == null || bitmap.isRecycled()) {
            loadBitmap();
        }
        createSum++;
    }

    private void loadBitmap()  {
        bitmap = getImageFromAssets(imgPath);
    }

    @Override
    public FramePart copy() {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }
    private int alpha = 0;
    @Override
    public void draw(Canvas canvas, long currentTime) {
        if (startTime <= currentTime && currentTime <= endTime) {
        } else {
            return;
        }
        long elapsed = (currentTime - startTime);
        long remaining = (endTime - currentTime);
        // fade in over the first 255 ms and out over the last 255 ms
        if(elapsed > 255 && remaining > 255){
            alpha = 255;
        }else if(elapsed <= 255){
            alpha = (int) elapsed;
        }else{
            alpha = (int) remaining;
        }
        if(this.bitmap == null || bitmap.isRecycled()){
            return;
        }
        float scaleW;
        // Both sides become the shorter canvas side, giving a centred square.
        if(canvas.getWidth() < canvas.getHeight()) {
            scaleW = canvas.getWidth();
        }else{
            scaleW = canvas.getHeight();
        }
        float scaleH;
        if(canvas.getWidth() < canvas.getHeight()) {
            scaleH = canvas.getWidth();
        }else{
            scaleH = canvas.getHeight();
        }
        float left = (canvas.getWidth() - scaleW) / 2;
        float top = (canvas.getHeight() - scaleH ) / 2;

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(left, top, left + scaleW, top + scaleH);
        mPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, rect, rectF, mPaint);
    }

    @Override
    public int hashCode() {
        return imgPath.hashCode();
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        // Only the last live instance recycles the shared bitmap; the next full constructor
        // reloads it.
        if(createSum == 0){
            if(this.bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    @Override
    public void setEndTime(long endTime) {
        // The stored end is 300 later than requested, so the part stays on screen, fading out,
        // past the given end.
        this.endTime = endTime + 300;
    }
}
