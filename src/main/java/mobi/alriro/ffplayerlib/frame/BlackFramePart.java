/*
 * Touch-triggered frame that, on the first touch, paints two dark #141414 border bitmaps sized to
 * the canvas: a blurred rounded stroke and a plain rectangle stroke. Each bitmap is wrapped in an
 * AnimImage added to the base class's animImages for drawing. The blurred one jitters up to 3 px
 * in x and y, and both carry an alpha animator that holds 255. Bitmaps are stored both in the
 * static array bmps and in the per-instance ownBmps, which onRelease recycles.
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
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class BlackFramePart extends AbsTouchAnimPart {
    /**
     * Makes onTouch build the border images only once per instance.
     */
    private boolean isFirst = true;
    int index = 0;
    private static String[] paths = {};
    /**
     * Two slots shared by all instances; each instance's addAnimImage overwrites them with its own
     * borders.
     */
    private static Bitmap[] bmps = new Bitmap[2];
    /**
     * Per-instance references, so onRelease recycles the bitmaps this instance made even after
     * another instance has overwritten bmps.
     */
    private Bitmap[] ownBmps = new Bitmap[2];


    private int linearWhite;
    public BlackFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(BlackFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i + 4] = getImageFromAssets(paths[i]);
            }
        }

    }
    private AnimImage animImage;
    /**
     * Receives the touch time relative to the part's start, which becomes each AnimImage's start
     * time.
     */
    private void addAnimImage(long startTime){
        if(bmps == null)return;

        int a = DisplayUtil.dpToPx(context,10);
        RectF rectF ;
        // A ratio of at least 1 (square or landscape) uses a 30dp stroke on the full canvas;
        // portrait uses 35dp and insets the rounded rect 10dp at top and bottom.
        if(canvasWidth/canvasHeight>=1.0f){
            linearWhite = DisplayUtil.dpToPx(context,30);
            rectF =  new RectF(0, 0, canvasWidth, canvasHeight);

        }else{
            linearWhite = DisplayUtil.dpToPx(context,35);
            rectF = new RectF(0, 1*a, canvasWidth, canvasHeight-1*a);
        }
        mPaint1.setColor(Color.parseColor("#141414"));
        mPaint1.setStyle(Paint.Style.STROKE);
        // The plain border uses half the stroke width, and an Android stroke straddles the rect
        // edge, so only half of it shows inside the bitmap: a 30dp stroke becomes 15dp, with 7.5dp
        // visible.
        mPaint1.setStrokeWidth(linearWhite/2);
        Bitmap plainBorder = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(plainBorder);
        canvas1.drawRect(new RectF(0, 0, canvasWidth, canvasHeight), mPaint1);

        Bitmap blurredBorder = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurredBorder);

        float radius = 15f;
        // A 15 px normal blur softens the rounded stroke, whose corner radius equals the stroke
        // width.
        mPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        mPaint.setColor(Color.parseColor("#141414"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(linearWhite);

        canvas.drawRoundRect(rectF, linearWhite, linearWhite, mPaint);
        bmps[0] = blurredBorder;
        bmps[1] = plainBorder;
        ownBmps[0] = blurredBorder;
        ownBmps[1] = plainBorder;

        // bmps has two slots, so index 0 yields the blurred border and index 1 the plain one.
        for (int i = 0; i < bmps.length; i++) {
            AnimImage image = new AnimImage(context);

            List<Bitmap> images = new ArrayList<>();
            images.add(bmps[i]);
            image.setImages(images);
            image.setBmpIndex(0);
            image.setStartTime(startTime);
            image.setEndTime(Long.MAX_VALUE);
            image.setAlpha(255);

            List<ValueAnimator> animators = new ArrayList<>();
            // Alpha animates from 255 to 255, keeping the image fully opaque while repeating every
            // 1800 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(image, "alpha", new int[]{255, 255});
            setAnim(objectAnimator, 1800);
            animators.add(objectAnimator);
            image.setAnimators(animators);
            if (i == 0) {
                image.setX(0);
                image.setY(0);
                // x and y swing between 0 and 3 px three times per base-class duration, making the
                // blurred border shake.
                ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(image, "x", new float[]{0, 3, 0, 3, 0, 3, 0});
                setAnim(objectAnimatorx, duration);
                animators.add(objectAnimatorx);
                ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(image, "y", new float[]{0, 3, 0, 3, 0, 3, 0});
                setAnim(objectAnimatory, duration);
                animators.add(objectAnimatory);
                image.setAnimators(animators);
                image.setShowWidth(canvasWidth);
            }else if (i == 1) {
                image.setX(0);
                image.setY(0);
                image.setShowWidth(canvasWidth);
            }
            animImages.add(image);
        }
    }

    /**
     * Shared animator setup: accelerate-decelerate easing, restarting from the first value and
     * repeating forever.
     */
    private void setAnim(ValueAnimator valueAnimator, long duration) {
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }
    private Paint mPaint = new Paint();
    private Paint mPaint1 = new Paint();


    @Override
    public int hashCode() {
        return 198569441;
    }

    @Override
    public void onDraw(Canvas canvas, long gameTime) {
        super.onDraw(canvas, gameTime);
    }

    @Override
    public void onRelease() {
        // Recycles this instance's own borders first; already recycled bitmaps are skipped by the
        // isRecycled check.
        for (Bitmap bmp : ownBmps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        // Recycles and nulls the shared slots only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(BlackFramePart.class)) {

            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    @Override
    public void onTouch(float ax, float ay, long gameTime) {
        if(isFirst){
            // Passes time relative to startTime to addAnimImage, while lastAddTime keeps the
            // absolute game time.
            addAnimImage(gameTime-startTime);
            isFirst = false;
            this.lastAddTime = gameTime;
        }
    }

    /**
     * Scales from a 1080-unit reference: h = 540 on a 1920 px canvas gives 960.
     */
    public float getFHeightFromRelative(float h) {
        return (h / 1080f) * canvasHeight;
    }

    public float getFWidthFromRelative(float w) {
        return (w / 1080f) * canvasWidth;
    }

    /**
     * Computes the same float as getFHeightFromRelative.
     */
    public float getIHeightFromRelative(float h) {
        return (h / 1080f) * canvasHeight;
    }

    /**
     * Rounds the scaled width: w = 100 on a 720 px canvas gives 66.67, returned as 67.
     */
    public int getIWidthFromRelative(float w) {
        return Math.round((w / 1080f) * canvasWidth);
    }

}
