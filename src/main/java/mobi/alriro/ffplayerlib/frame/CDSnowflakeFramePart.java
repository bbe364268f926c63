/*
 * Builds a snowfall overlay of drifting, spinning and fading flakes plus soft glowing dots, all as
 * AnimImage entries in the inherited animImages list. The flake bitmaps are static and loaded from
 * assets once per recorded class creation, and the dot bitmap is drawn in code by drawCircle.
 * onTouch spawns an initial burst on its first call and then a small batch each time more than
 * duration/100 has passed. The three spawn methods take times relative to the part's startTime.
 * onRelease frees the shared bitmaps only when delCreateObjectRecord reports this was the last
 * record.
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
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CDSnowflakeFramePart extends AbsTouchAnimPart {
    /**
     * Asset list for the flake bitmaps; addAnimImage gives index 0 a large size and index 2 a
     * small size, so reordering entries changes which image gets which size.
     */
    private static String[] paths = {"frame/cd_snowflake/01.png", "frame/cd_snowflake/02.webp", "frame/cd_snowflake/03.webp", "frame/cd_snowflake/04.webp", "frame/cd_snowflake/05.webp", "frame/cd_snowflake/06.webp", "frame/cd_snowflake/07.webp", "frame/cd_snowflake/08.webp",};
    /**
     * Shared by all instances; filled by the constructor and emptied by onRelease. A null slot
     * makes addAnimImage skip that spawn.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap bmp;
    /**
     * Set to true so the first onTouch call spawns the initial burst; after that only the timed
     * refill runs.
     */
    private boolean isFirst = true;

    public CDSnowflakeFramePart(Context context, long duration) {
        super(context, duration);
        // Runs on every construction and replaces the static dot bitmap that addAnimImage1 and
        // addAnimImage2 share.
        drawCircle();
        // Asset decoding only happens when addCreateObjectRecord returns true, so instances
        // created later reuse the bitmaps already held in bmps.
        if (addCreateObjectRecord(CDSnowflakeFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Spawns one flake that fades out, spins, sways sideways and sinks over exactly duration ms,
     * starting up to 299 ms after time. The x and y arguments are not used.
     */
    private void addAnimImage(int x, int y, long time) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        bitmapList.add(bmps[index]);
        animImage.setImages(bitmapList);

        //动画开始时间
        long startTime = time + random.nextInt(300);
        animImage.setStartTime(startTime);
        //动画结束时间
        long endTime = startTime + duration;
        animImage.setEndTime(endTime);
        animImage.setAlpha(200);

        //图片显示比例
        int showWidth;
        // Size in relative units by image: index 0 gets 150 to 209, index 2 gets 35 to 49, and any
        // other index gets 50 to 89.
        if (index==0){
            showWidth= getIValueFromRelative(150)+getIValueFromRelative(random.nextInt(60));
        }else if (index==2){
            showWidth= getIValueFromRelative(35)+getIValueFromRelative(random.nextInt(15));
        }else {
            showWidth= getIValueFromRelative(50)+getIValueFromRelative(random.nextInt(40));
        }
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setShowWidth(showWidth);
        animImage.setY(random.nextInt((int) canvasHeight));
        // The initial tilt is a random value from -29 to 29 degrees; the rotate animator below
        // then spins from 0 to plus or minus 50 to 99.
        animImage.setRotate(random.nextInt(2)==0?-random.nextInt(30):random.nextInt(30));
        List<ValueAnimator> animatorList = new ArrayList<>();//动画集合
        int xPosition = random.nextInt((int) canvasWidth);
        int yPosition = random.nextInt((int) canvasHeight);
        // Opacity starts at a random 100 to 169 and falls linearly to 0, so the flake is gone by
        // its end time.
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{random.nextInt(70)+100, 0});
        animator.setDuration(duration);
        animatorList.add(animator);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(animImage, "rotate",
                0,random.nextInt(2)==0?-50-random.nextInt(50):random.nextInt(50)+50);
        animator1.setDuration(duration);
        animatorList.add(animator1);

        // scaleDirection is only ever 0 or 1. With 0 the flake shrinks to 0.3, with 1 it grows to 1.3. For
        // these two values the null check below always passes.
        int scaleDirection = random.nextInt(2);
        ObjectAnimator animator7=null;
        ObjectAnimator animator8 = null;
        switch (scaleDirection) {
            case 0:
                animator7 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1f, 0.3f});
                animator8 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1f, 0.3f});
                break;
            case 1:
                animator7 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1f, 1.3f});
                animator8 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1f, 1.3f});
                break;
        }

        switch (scaleDirection) {
            case 0:
            case 1:
                // Sway amplitude is 10 to 24 relative units to either side.
                int pos_x = random.nextInt(2)==0?-getIValueFromRelative(10)-getIValueFromRelative(random.nextInt(15)):getIValueFromRelative(10)+getIValueFromRelative(random.nextInt(15));
                // Given only an end value, ObjectAnimator reads the start x from the object when
                // the animator starts. CycleInterpolator(1) follows one sine period, so x swings
                // out by pos_x, back, to the opposite side and back again, ending where it began.
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(animImage, "x",
                        animImage.getX() +pos_x);
                animator3.setDuration(duration);
                animator3.setInterpolator(new CycleInterpolator(1));
                animatorList.add(animator3);

                ObjectAnimator animator4 = ObjectAnimator.ofFloat(animImage, "y",
                        animImage.getY() + getIValueFromRelative(random.nextInt(200) + 100));
                animator4.setDuration(duration);
                animatorList.add(animator4);


                break;
        }
        if (animator7!=null&&animator8!=null){
            animator7.setDuration(duration);
            animator8.setDuration(duration);
            animatorList.add(animator7);
            animatorList.add(animator8);
        }



        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Spawns a short-lived glowing dot that lasts duration/4 ms. The start time is scaled by 1.5
     * and jittered by up to duration/60 ms; nextInt needs a positive bound, so duration must be at
     * least 60. Example: duration 6000 gives 0 to 99 ms jitter and a 1500 ms life.
     */
    private void addAnimImage1(int x, int y, long time) {
        if (bmp == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(bmp);
        animImage.setImages(bitmapList);


        //动画开始时间
        long startTime = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        animImage.setStartTime(startTime);
        //动画结束时间
        long endTime = startTime + duration / 4;
        animImage.setEndTime(endTime);
        //图片显示比例
        int showWidth = getIValueFromRelative(40)+random.nextInt(50);
        animImage.setShowWidth(showWidth);

        int xPosition = random.nextInt((int) canvasWidth);
        int yPosition = random.nextInt((int) canvasHeight);
        animImage.setX(xPosition);
        animImage.setY(yPosition);
        List<ValueAnimator> animatorList = new ArrayList<>();//动画集合
        ObjectAnimator alphaAnimator;
        DecelerateInterpolator decelerateInterpolator;
        // Half of the dots pulse: width grows and opacity drops to 50 over duration/5. The others
        // drift up to 49 relative units sideways and 100 down while staying at 150 opacity, then
        // fade to 0 over duration/4.
        if (random.nextInt(2) == 0) {
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(animImage, "showWidth",
                    showWidth + getIValueFromRelative(random.nextInt(50)), showWidth + getIValueFromRelative(random.nextInt(100) + 50));
            animator4.setDuration(duration / 5);
            animatorList.add(animator4);
            alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{random.nextInt(50)+100, 50});
            alphaAnimator.setDuration(duration / 5);
            decelerateInterpolator = new DecelerateInterpolator();
        } else {
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(animImage, "x", xPosition,
                    xPosition + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)) : getIValueFromRelative(random.nextInt(50))));
            animator3.setDuration(duration / 4);
            animatorList.add(animator3);

            ObjectAnimator animator4 = ObjectAnimator.ofFloat(animImage, "y", yPosition,
                    yPosition + getIValueFromRelative(100));
            animator4.setDuration(duration / 4);
            animatorList.add(animator4);
            alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{150, 150, 0});
            alphaAnimator.setDuration(duration / 4);
            decelerateInterpolator = new DecelerateInterpolator();
        }
        // Both branches finish by easing the alpha change with a decelerating curve.
        alphaAnimator.setInterpolator(decelerateInterpolator);
        animatorList.add(alphaAnimator);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Spawns a dot in the top half of the canvas that falls to the bottom edge over the full
     * duration while fading from 180 to 0. Its start time uses the same 1.5 scaling and jitter as
     * addAnimImage1.
     */
    private void addAnimImage2(int x, int y, long time) {
        if (bmp == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(bmp);
        animImage.setImages(bitmapList);


        //动画开始时间
        long startTime = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        animImage.setStartTime(startTime);
        //动画结束时间
        long endTime = startTime + duration;
        animImage.setEndTime(endTime);

        int showWidth = CDSnowflakeFramePart.this.getIValueFromRelative(30)+random.nextInt(20);
        animImage.setShowWidth(showWidth);

        int xPosition = random.nextInt((int) canvasWidth);
        // Dividing by 2 keeps the starting y in the upper half of the canvas, so every dot has
        // some distance left to fall.
        int yPosition = random.nextInt((int) canvasHeight) / 2;
        animImage.setX(xPosition);
        animImage.setY(yPosition);
        List<ValueAnimator> animatorList = new ArrayList<>();//动画集合
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{180, 0});
        alphaAnimator.setDuration(duration);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        animatorList.add(alphaAnimator);

        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", yPosition,
                canvasHeight);
        animator.setDuration(duration);
        animatorList.add(animator);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }


    private void setAnim(ObjectAnimator animator, long time) {
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Draws a white circle of radius 15 at (40, 40) with a 3 px blur into a 70 by 70 ARGB bitmap.
     * The blurred edge spans about 22 to 58 on each axis, so it stays inside the bitmap.
     */
    public void drawCircle() {
        bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(3.0f, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
        canvas.drawCircle(40, 40, 15, paint);
    }

    @Override
    public int hashCode() {

        // Every instance returns the same constant hash.
        return -191392241;
    }

    @Override
    public void onRelease() {
        // Bitmaps are only recycled when delCreateObjectRecord returns true; other live instances
        // keep using them until then. Nulling the slots makes the spawn methods return early
        // instead of adding recycled images.
        if (delCreateObjectRecord(CDSnowflakeFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }

        }
    }

    /**
     * Time of the last spawn batch, compared in onTouch against duration/100.
     */
    private long lastAddTime;

    @Override
    protected void onTouch(float p_x, float p_y, long time) {
        if (isFirst) {
            // The first call creates 8 flakes, 8 falling dots and 10 pulsing dots.
            for (int j = 0; j < 8; j++) {
                addAnimImage(0, 0, time - startTime);
                addAnimImage2(0, 0, time - startTime);
            }
            for (int k = 0; k < 10; k++) {
                addAnimImage1(0,0,time-startTime);
            }
            isFirst = false;
            // Recording the time here means the refill check below cannot also fire on the first
            // call, because the difference is 0.
            lastAddTime = time;
        }
        // With duration 5000 a refill batch of one flake, one falling dot and three pulsing dots
        // is added whenever more than 50 ms has passed.
        if (Math.abs(time - lastAddTime) > duration / 100) {
            addAnimImage(0, 0, time - this.startTime);
            addAnimImage2(0, 0, time - this.startTime);
            for (int k = 0; k < 3; k++) {
                addAnimImage1(0,0,time-startTime);
            }
            lastAddTime = time;
        }
    }


}
