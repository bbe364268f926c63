/*
 * Spawns a New Year balloon touch effect: each qualifying touch adds animated images to the
 * inherited animImages list, mixing balloons that rise along a swaying path with blurred dots that
 * fade in and out at random canvas spots. The balloon bitmaps and the dot bitmap live in static
 * fields shared by every instance. They are loaded when addCreateObjectRecord returns true and
 * recycled in onRelease when delCreateObjectRecord returns true. onTouch throttles both kinds
 * separately by elapsed touch time measured against duration.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class NyBalloonAnimPart extends AbsTouchAnimPart {

    /**
     * Asset paths are index-aligned with bmpBall; the constructor fills the bitmaps and onRelease
     * empties them.
     */
    private static String[] pathBall = new String[]{"touchanim/ny_balloon/01.webp", "touchanim/ny_balloon/02.webp", "touchanim/ny_balloon/03.webp",
            "touchanim/ny_balloon/04.webp"};
    private static Bitmap[] bmpBall = new Bitmap[pathBall.length];

    /**
     * Shared dot bitmap drawn by drawCircle rather than loaded from assets; addAnimImage1 adds
     * nothing while it is null.
     */
    private static Bitmap bmp;

    /**
     * Hex RGB strings parsed pairwise in addAnimImage1 to tint each dot.
     */
    private String[] colors = new String[]{"00F5FF", "FF6A6A", "FFD700", "FFB5C5", "FFE4C4", "FFFFFF"};

    public NyBalloonAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Static bitmaps are loaded only when the record call returns true; otherwise this
        // instance reuses whatever the shared fields already hold.
        if (addCreateObjectRecord(NyBalloonAnimPart.class)) {
            drawCircle();
            for (int i = 0; i < pathBall.length; i++) {
                bmpBall[i] = getImageFromAssets(pathBall[i]);
            }
        }
    }

    /**
     * Adds one balloon. minStartTime is relative to the part's startTime while endTime is
     * absolute, hence the startTime term when stretching endTime: startTime 1000, minStartTime 200
     * and duration 2000 give an image end of 2200 and raise endTime to at least 3200.
     */
    private void addAnimImage(float x, float y, long minStartTime) {
        if (bmpBall == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int index = random.nextInt(bmpBall.length);
        bitmaps.add(bmpBall[index]);
        animImage.setImages(bitmaps);

        long endAnimImageTime = minStartTime + duration;
        if (endTime < startTime + endAnimImageTime) {
            endTime = startTime + endAnimImageTime;
        }
        animImage.setStartTime(minStartTime);
        animImage.setEndTime(endAnimImageTime);
        animImage.setAlpha(255);
        // Width is 65 to 103 relative units, and the random offsets fx and fy scatter the balloon
        // up to 68 units either way from the touch point.
        int width = getIValueFromRelative(65) + getIValueFromRelative(random.nextInt(39));
        int height = Math.round(width / animImage.getWhScale());
        int fx = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(69)) : getIValueFromRelative(random.nextInt(69));
        int fy = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(69)) : getIValueFromRelative(random.nextInt(69));
        animImage.setX(x - width / 2 + fx);
        animImage.setY(y - height / 2 + fy);
        animImage.setShowWidth(width);
        final AnimImage finalAnimImage=animImage;
        // offsetX equals fx minus width/2, so the balloon keeps its scatter and centring while the
        // path below drives its horizontal position.
        final float offsetX = animImage.getX() - x;
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        // Two quadratic curves bending right then left form an S that rises 1000 units; only the x
        // of each sampled point is used, so the path supplies the sway.
        Path path = new Path();
        path.moveTo(x, y);
        path.quadTo(x + getIValueFromRelative(150), y - getIValueFromRelative(400), x, y - getIValueFromRelative(600));
        path.quadTo(x - getIValueFromRelative(150), y - getIValueFromRelative(800), x, y - getIValueFromRelative(1000));
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        // Animates distance along the path from 0 to its full length; getPosTan turns each
        // distance into a point.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                float[] pos = new float[2];
                pathMeasure.getPosTan(fraction, pos, null);
                finalAnimImage.setX(pos[0] + offsetX);
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimators.add(valueAnimator);
        // The climb comes from this separate animator, 1080 units over the same duration with the
        // same easing, so sway and rise stay in step.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(1080));
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        valueAnimators.add(animator);
        // Starts tilted 29 to 38 degrees left or right and straightens to 0 over the lifetime.
        float angle = random.nextInt(2) == 0 ? (-29 - random.nextInt(10)) : (29 + random.nextInt(10));
        animImage.setRotate(angle);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animImage, "rotate", angle, 0);
        objectAnimator.setDuration(duration);
        valueAnimators.add(objectAnimator);
        // Fixed alpha from 55 to 254 for the balloon's whole life, replacing the 255 set earlier.
        int alpha = 55+random.nextInt(200);
        animImage.setAlpha(alpha);

        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }
    /**
     * Adds one fading dot at a random canvas position; the touch coordinates only trigger the call
     * and are not used for placement.
     */
    private void addAnimImage1(float x, float y, long minStartTime) {
        if (bmp == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);

        long endAnimImageTime = minStartTime + duration;
        if (endTime < startTime + endAnimImageTime) {
            endTime = startTime + endAnimImageTime;
        }
        animImage.setStartTime(minStartTime);
        animImage.setEndTime(endAnimImageTime);
        int index = random.nextInt(colors.length);

        // Each two-character pair is a hex byte scaled to 0..1: "FF6A6A" gives red 1.0 and green
        // and blue 106/255, about 0.42.
        animImage.setRGB(Integer.valueOf(colors[index].substring(0, 2), 16) / 255f,
                Integer.valueOf(colors[index].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[index].substring(4, 6), 16) / 255f);
        // The dot's shown width is 39 to 77 relative units.
        int radiu = getIValueFromRelative(39) + getIValueFromRelative(random.nextInt(39));
        animImage.setShowWidth(radiu);
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        int canvasW=(int)(canvasWidth);
        int canvasH=(int)(canvasHeight);
        if(canvasW<20){
            canvasW=20;
        }
        if(canvasH<20){
            canvasH=20;
        }
        // keep the random bound positive on small canvases
        animImage.setX(random.nextInt(Math.max(canvasW-30, 1)));
        animImage.setY(random.nextInt(Math.max(canvasH-30, 1)));
        // Fades 0 to 255 and back to 0 across duration, so each dot blinks once.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 0);
        alphaAnim.setDuration(duration);
        valueAnimators.add(alphaAnim);

        int yy = random.nextInt(2) == 0 ? getIValueFromRelative(random.nextInt(100)) : -getIValueFromRelative(random.nextInt(100));
        // With a single value, ObjectAnimator reads the start from the y getter when it starts, so
        // the dot drifts up or down by up to 99 units.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY() - yy);
        animatorY.setDuration(duration);
        animatorY.setInterpolator(new LinearInterpolator());
        valueAnimators.add(animatorY);
        animImage.setAlpha(255);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }
    /**
     * Draws a blurred white filled circle of radius 15 into a 70x70 bitmap and stores it in the
     * static bmp field, replacing any earlier reference.
     */
    public void drawCircle() {
        bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);//通过Bitmap来实例化画布
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);//抗锯齿
        paint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(40, 40, 15, paint);//实心圆
    }

    @Override
    public int hashCode() {
        // A constant hash makes every instance of this class hash alike.
        return -732127864;
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when the record call returns true; bmp is nulled so
        // addAnimImage1 then returns early.
        if (delCreateObjectRecord(NyBalloonAnimPart.class)) {
            for(Bitmap bitmap:bmpBall){
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for(int i=0;i<bmpBall.length;i++){
                bmpBall[i]=null;
            }
            if(bmp!=null&&!bmp.isRecycled()){
                bmp.recycle();
                bmp=null;
            }
        }
    }

    /**
     * Time of the last three-balloon burst, kept apart from lastAddTime so dots and balloons have
     * their own intervals.
     */
    long lastBurstTime;
    @Override
    protected void onTouch(float x, float y, long addTime) {
        // The first touch seeds three balloons and one dot and starts both timers.
        if (isFirst) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, addTime - startTime);
            }
            addAnimImage1(x, y, addTime - startTime);
            isFirst = false;
            lastAddTime = addTime;
            lastBurstTime=addTime;
        }
        // With duration 3000, a dot is added once more than 60 ms have passed and a balloon burst
        // once more than 500 ms; Math.abs also triggers when time goes backwards.
        if (Math.abs(addTime - lastAddTime) > duration / 50) {
            addAnimImage1(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
        if (Math.abs(addTime - lastBurstTime) > duration / 6) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, addTime - startTime);
            }
            lastBurstTime = addTime;
        }
    }

}
