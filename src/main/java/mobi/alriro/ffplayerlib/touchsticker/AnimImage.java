package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * One sprite of a touch or frame effect. Its start and end times are relative to the part's
 * start. Its animators are seeked by hand to the image time on each draw and write its
 * properties through ObjectAnimator ("x", "y", "showWidth", "rotate", "xScale", "yScale",
 * "alpha", "bmpIndex", "brightness"). Position and width are in the part's canvasWidth space.
 */
public class AnimImage {
    private List<Bitmap> images = new ArrayList<>();
    private List<ValueAnimator> animators = new ArrayList<>();
    private long startTime;
    private long endTime;
    private int bmpIndex;
    private int alpha = 255;
    private float x, y;
    private float showWidth;
    private float rotate;
    private float xScale = 1f, yScale = 1f;
    /** Scale pivot in bitmap pixels; -1 means the bitmap's centre. */
    private int xScaleCenter = -1, yScaleCenter = -1;
    private float red = 1f, green = 1f, blue = 1f;
    private int brightness;
    private final Matrix matrix = new Matrix();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public AnimImage(Context context) {
    }

    /**
     * Seeks every animator to imageTime (time since this image's start; an animator waits out its
     * start delay), then draws the current bitmap. Null or recycled bitmaps are skipped, since a
     * part's shared bitmaps can be released while it is still listed.
     */
    public void draw(Canvas canvas, long imageTime) {
        for (ValueAnimator animator : animators) {
            if (imageTime >= animator.getStartDelay()) {
                animator.setCurrentPlayTime(imageTime - animator.getStartDelay());
            }
        }
        onDraw(canvas);
    }

    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled() || showWidth <= 0) {
            return;
        }
        float scale = showWidth / bitmap.getWidth();
        float px = xScaleCenter < 0 ? bitmap.getWidth() / 2f : xScaleCenter;
        float py = yScaleCenter < 0 ? bitmap.getHeight() / 2f : yScaleCenter;
        matrix.setScale(xScale, yScale, px, py);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotate, showWidth / 2f, showWidth / getWhScale() / 2f);
        matrix.postTranslate(x, y);
        paint.setAlpha(alpha);
        if (red != 1f || green != 1f || blue != 1f || brightness != 0) {
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                    red, 0, 0, 0, brightness,
                    0, green, 0, 0, brightness,
                    0, 0, blue, 0, brightness,
                    0, 0, 0, 1, 0});
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        } else {
            paint.setColorFilter(null);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /** The bitmap at bmpIndex, wrapped round the list (animators may run the index to the size). */
    private Bitmap getBitmap() {
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images.get(Math.abs(bmpIndex) % images.size());
    }

    public void setImages(List<Bitmap> images) {
        this.images = images;
    }

    public void setAnimators(List<ValueAnimator> animators) {
        this.animators = animators == null ? new ArrayList<ValueAnimator>() : animators;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Width over height of the current bitmap; 1 without one. */
    public float getWhScale() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled() || bitmap.getHeight() == 0) {
            return 1f;
        }
        return bitmap.getWidth() / (float) bitmap.getHeight();
    }

    public int getImageWidth() {
        Bitmap bitmap = getBitmap();
        return bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getWidth();
    }

    public int getImageHeight() {
        Bitmap bitmap = getBitmap();
        return bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getHeight();
    }

    public void setBmpIndex(int bmpIndex) {
        this.bmpIndex = bmpIndex;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(float showWidth) {
        this.showWidth = showWidth;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    public void setxScaleCenter(int xScaleCenter) {
        this.xScaleCenter = xScaleCenter;
    }

    public void setyScaleCenter(int yScaleCenter) {
        this.yScaleCenter = yScaleCenter;
    }

    /** Channel multipliers, 0..1 each. */
    public void setRGB(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getBrightness() {
        return brightness;
    }

    /** Added to each colour channel, 0..255. */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}
