/*
 * Spawns twinkling star sprites on touch: each touch adds AnimImage entries to the inherited
 * animImages list in groups of three, each driven by ObjectAnimators on showWidth, brightness and
 * alpha. Each group holds a tinted image picked from three asset bitmaps, a blurred white glow and
 * a sharp white dot. The bitmaps are static and shared across instances. The constructor loads
 * them only when addCreateObjectRecord accepts the class, and onRelease recycles them only when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class StarryFramePart extends AbsTouchAnimPart {

    /**
     * Loaded into bmps by index, so paths must not be longer than bmps.
     */
    private static String[] paths = {
            "frame/starry/01.webp",
            "frame/starry/02.webp",
            "frame/starry/03.webp",
    };
    private static Bitmap[] bmps = new Bitmap[3];
    /**
     * Tints for addAnimImage written as RRGGBB hex with no leading #.
     */
    private String[] colors = {
            "FF76D8",
            "FF00EC",
            "00EEFF",
            "2800FF",
            "8600FF",
            "FFFF00",
            "FFFACD",
            "FA8072",
            "FDF5E6",
            "FFE4E1",
    };
    private boolean isFirst = true;

    public StarryFramePart(Context context, long duration) {
        super(context, duration);

        // If addCreateObjectRecord returns false, the constructor stops here and this instance
        // draws with the static bitmaps as they stand.
        if (!addCreateObjectRecord(StarryFramePart.class))
            return;

        for (int i = 0; i < paths.length; i++) {
            bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
        }
        drawCircle();
    }

    /**
     * Circle sprites shared by all instances: bmp is the blurred glow used by addAnimImage1, bmp1
     * the sharp dot used by addAnimImage2.
     */
    private static Bitmap bmp, bmp1;
    /**
     * Each call creates two new 80x80 bitmaps, each holding a white circle of radius 15 centered
     * at (40, 40). Only the first is blurred, by radius 10, which fits inside the 25 px margin.
     */
    public void drawCircle() {
        // 圆点
        bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true); //设置抗锯齿倾向
        BlurMaskFilter blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blur);
        canvas.drawCircle(40, 40, 15, paint);


        bmp1 = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bmp1);
        Paint paint1 = new Paint();
        paint1.setColor(Color.WHITE);
        paint1.setAntiAlias(true); //设置抗锯齿倾向
        canvas.drawCircle(40, 40, 15, paint1);
    }

    /**
     * Adds one tinted star from a random bmps entry, placed at a random point on the canvas.
     */
    private void addAnimImage(float x, float y, long currentPosition) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList();
        int imagesPosition = this.random.nextInt(bmps.length);
        images.add(bmps[imagesPosition]);
        animImage.setImages(images);


        // The offset from startTime is scaled by 4, so 500 ms gives a start of 2000; the sprite
        // lasts duration, so showTime equals duration.
        currentPosition = currentPosition * 4;

        long startTime = currentPosition;
        long endTime = startTime + this.duration;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        long showTime = endTime - startTime;

        int colorPosition = this.random.nextInt(colors.length);
        float channelMax = 255f;
        // Each hex pair becomes a 0..1 channel, e.g. FF76D8 gives 255/255 = 1.0, 118/255 ≈ 0.46
        // and 216/255 ≈ 0.85.
        animImage.setRGB(Integer.valueOf(colors[colorPosition].substring(0, 2), 16) / channelMax,
                Integer.valueOf(colors[colorPosition].substring(2, 4), 16) / channelMax,
                Integer.valueOf(colors[colorPosition].substring(4, 6), 16) / channelMax);
        float imageWidth = 0;

        imageWidth = this.random.nextInt(30) + 50;
        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> mValueAnimatorList = new ArrayList<>();

        int w = (int) this.canvasWidth;
        // Clamping to 31 keeps the nextInt bound w - 30 at least 1, as nextInt requires; X falls
        // in 0..w-31, so a 20 px canvas always gives X 0.
        w = w < 31 ? 31 : w;

        int h = (int) this.canvasHeight;
        h = h < 31 ? 31 : h;

        animImage.setX(this.random.nextInt(w - 30));
        animImage.setY(this.random.nextInt(h - 30));
        ObjectAnimator oa;

        // With one value, ObjectAnimator reads the start from the showWidth getter and animates
        // toward imageWidth.
        oa = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{imageWidth});
        setAnim(oa, showTime);
        // Overrides the repeat count of 0 left by setAnim with an endless back-and-forth loop.
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimatorList.add(oa);


        // Keyframes are spread evenly over showTime: up from 0, flickering between 70 and 100,
        // back to 0, then replayed in reverse.
        oa = ObjectAnimator.ofInt(animImage, "brightness", new int[]{0, 40, 85, 79, 100, 70, 85, 79, 85, 79, 85, 79, 100, 70, 85, 79, 0});
        oa.setDuration(showTime);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimatorList.add(oa);

        // Fades in from 0 to full, dips to 220 twice and fades back out each cycle.
        oa = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255, 220, 255, 220, 0});
        setAnim(oa, showTime);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimatorList.add(oa);

        animImage.setAlpha(255);

        animImage.setAnimators(mValueAnimatorList);
        animImages.add(animImage);
    }

    private String[] colors1 = {
            "FFFFFF",
            "F8F8FF",
    };

    // 放大
    private void addAnimImage1(float x, float y, long currentPosition) {
        // Adds a blurred white glow from bmp that grows once from width 0.
        if (bmp == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList();
        images.add(bmp);
        animImage.setImages(images);

        // Start is the offset times 1.5 plus a jitter below duration / 60. For example, 1000 ms
        // with duration 6000 gives 1500 plus 0..99. Duration must be at least 60, since nextInt
        // rejects a bound of 0.
        currentPosition = (long) (currentPosition * 1.5) + this.random.nextInt((int) (this.duration / 60));
        long startTime = currentPosition;
        long endTime = startTime + this.duration;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        long showTime = endTime - startTime;

        int colorPosition = this.random.nextInt(colors1.length);
        float channelMax = 255f;
        animImage.setRGB(Integer.valueOf(colors1[colorPosition].substring(0, 2), 16) / channelMax,
                Integer.valueOf(colors1[colorPosition].substring(2, 4), 16) / channelMax,
                Integer.valueOf(colors1[colorPosition].substring(4, 6), 16) / channelMax);
        float imageWidth = 0;

        imageWidth = this.random.nextInt(100) + 100;
        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> mValueAnimatorList = new ArrayList<>();

        int w = (int) this.canvasWidth;
        w = w < 31 ? 31 : w;

        int h = (int) this.canvasHeight;
        h = h < 31 ? 31 : h;

        animImage.setX(this.random.nextInt(w - 30));
        animImage.setY(this.random.nextInt(h - 30));
        ObjectAnimator oa;

        // Grows from 0 to imageWidth once, since setAnim leaves the repeat count at 0.
        oa = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{0, imageWidth});
        setAnim(oa, showTime);
        mValueAnimatorList.add(oa);


        oa = ObjectAnimator.ofInt(animImage, "brightness", new int[]{85, 70});
        oa.setDuration(showTime);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        // This later call wins, so brightness falls from 85 to 70 just once.
        oa.setRepeatCount(0);
        mValueAnimatorList.add(oa);

        // Alpha swings between 50 and 20 without end, keeping the glow faint.
        oa = ObjectAnimator.ofInt(animImage, "alpha", new int[]{50, 20});
        setAnim(oa, showTime);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimatorList.add(oa);

        animImage.setAlpha(20);

        animImage.setAnimators(mValueAnimatorList);
        animImages.add(animImage);
    }

    /**
     * Same as addAnimImage1 but with the sharp dot bmp1 and an alpha swing between 60 and 30.
     */
    private void addAnimImage2(float x, float y, long currentPosition) {
        if (bmp1 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList();
        images.add(bmp1);
        animImage.setImages(images);

        currentPosition = (long) (currentPosition * 1.5) + this.random.nextInt((int) (this.duration / 60));
        long startTime = currentPosition;
        long endTime = startTime + this.duration;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        long showTime = endTime - startTime;

        int colorPosition = this.random.nextInt(colors1.length);
        float channelMax = 255f;
        animImage.setRGB(Integer.valueOf(colors1[colorPosition].substring(0, 2), 16) / channelMax,
                Integer.valueOf(colors1[colorPosition].substring(2, 4), 16) / channelMax,
                Integer.valueOf(colors1[colorPosition].substring(4, 6), 16) / channelMax);
        float imageWidth = 0;

        imageWidth = this.random.nextInt(100) + 100;
        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> mValueAnimatorList = new ArrayList<>();

        int w = (int) this.canvasWidth;
        w = w < 31 ? 31 : w;

        int h = (int) this.canvasHeight;
        h = h < 31 ? 31 : h;

        animImage.setX(this.random.nextInt(w - 30));
        animImage.setY(this.random.nextInt(h - 30));
        ObjectAnimator oa;

        oa = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{0, imageWidth});
        setAnim(oa, showTime);
        mValueAnimatorList.add(oa);


        oa = ObjectAnimator.ofInt(animImage, "brightness", new int[]{85, 70});
        oa.setDuration(showTime);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(0);
        mValueAnimatorList.add(oa);

        oa = ObjectAnimator.ofInt(animImage, "alpha", new int[]{60, 30});
        setAnim(oa, showTime);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimatorList.add(oa);

        animImage.setAlpha(20);

        animImage.setAnimators(mValueAnimatorList);
        animImages.add(animImage);
    }

    /**
     * Applies showTime and linear timing and leaves the animator playing once; the repeat mode
     * matters only if a caller raises the count afterward.
     */
    private void setAnim(ObjectAnimator oa, long showTime) {
        oa.setDuration(showTime);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed value, so all instances hash alike.
        return -892483559;
    }

    @Override
    protected void onTouch(float x, float y, long currentPosition) {
        if (isFirst) {
            addAnimImage(x, y, currentPosition - startTime);
            addAnimImage1(x, y, currentPosition - startTime);
            addAnimImage2(x, y, currentPosition - startTime);
        }
        // lastAddTime moves on every touch, so this trio is added only when the gap since the
        // previous touch exceeds duration / 8 (500 ms for a 4000 ms duration).
        if (Math.abs(currentPosition - lastAddTime) > this.duration / 8) {
            addAnimImage(x, y, currentPosition - startTime);
            addAnimImage1(x, y, currentPosition - startTime);
            addAnimImage2(x, y, currentPosition - startTime);
        }
        lastAddTime = currentPosition;
    }

    @Override
    public void onRelease() {
        // Inside this loop, the variable bmp hides the static field of the same name.
        if (delCreateObjectRecord(StarryFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Clears each slot so bmps no longer holds recycled bitmaps.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            if (bmp1 != null && !bmp1.isRecycled()) {
                bmp1.recycle();
                bmp1 = null;
            }
        }
    }
}
