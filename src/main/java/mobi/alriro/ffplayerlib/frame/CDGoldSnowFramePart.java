/*
 * Draws a gold snow frame effect from static bitmaps that every instance of the class shares,
 * loading them in the constructor and recycling them in onRelease. onTouch is driven with the
 * current time and spawns three kinds of AnimImage into animImages on separate clocks: twinkling
 * stars, small falling circles and larger swaying flakes. Each spawner picks a random bitmap,
 * position, size and start time relative to startTime, then attaches ObjectAnimators for alpha,
 * position, brightness or rotation. The touch coordinates are ignored; spawning depends only on
 * elapsed time.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CDGoldSnowFramePart extends AbsTouchAnimPart {
    private static String[] paths = {"frame/cd_goldsnow/01.webp", "frame/cd_goldsnow/02.webp",
            "frame/cd_goldsnow/05.webp", "frame/cd_goldsnow/06.webp"};

    private static String[] pathStar = {"frame/cd_goldsnow/03.webp", "frame/cd_goldsnow/04.webp"};

    private static String[] pathCircle = {"frame/cd_goldsnow/07.webp"};

    /**
     * Static, so all instances share one set of decoded bitmaps; a slot can be null or recycled
     * after onRelease, which every spawner checks before use.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private static Bitmap[] bmpStar = new Bitmap[pathStar.length];
    private static Bitmap[] bmpCircle = new Bitmap[pathCircle.length];

    /**
     * Makes the first onTouch seed an initial batch and set both timers.
     */
    private boolean isFirst = true;
    private long lastAddTime;
    private long lastBurstTime;

    public CDGoldSnowFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(CDGoldSnowFramePart.class)) {
            // Assets are decoded only when addCreateObjectRecord returns true for this class;
            // otherwise this instance reuses the bitmaps already in the static arrays.
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpStar[i] = getImageFromAssets(pathStar[i]);
            }
            for (int i = 0; i < pathCircle.length; i++) {
                bmpCircle[i] = getImageFromAssets(pathCircle[i]);
            }
        }
    }

    private void addAnimImage(int x, int y, long delayTime) {
        if (bmpStar == null) return;
        AnimImage light = new AnimImage(context);

        List<Bitmap> list = new ArrayList<>();


        int select = random.nextInt(bmpStar.length);
        if (bmpStar[select] == null || bmpStar[select].isRecycled()) return;
        list.add(bmpStar[select]);
        light.setImages(list);
        // Staggers stars by 0 to 299 after the elapsed time, so a batch does not all appear at
        // once.
        long st = delayTime + random.nextInt(300);

        light.setStartTime(st);
        light.setEndTime(st + duration);
        light.setAlpha(200);
        // Width is 40 plus a random 0 to 79, both scaled by getIValueFromRelative.
        light.setShowWidth(getIValueFromRelative(40) + getIValueFromRelative(random.nextInt(80)));
        // Canvas sizes are clamped to at least 20 before they become random bounds, since nextInt
        // rejects a bound of zero or less.
        int width = (int) canvasWidth;
        if (width < 20) {
            width = 20;
        }
        int height = (int) canvasHeight;
        if (height < 20) {
            height = 20;
        }
        light.setX(random.nextInt(width - 30));
        // Stars stay out of the top quarter: y runs from canvasHeight/4 up to about height minus
        // 30.
        float minY = canvasHeight / 4;
        light.setY(minY + random.nextInt((int) (height - 30 - minY)));
        List<ValueAnimator> animatorList = new ArrayList<>();
        int offset = random.nextInt(10);
        // A random offset of 0 to 9 shifts the whole brightness curve so stars flicker at
        // different levels; each pass takes duration/15 and repeats forever in reverse, so the
        // star twinkles until it is removed.
        ObjectAnimator a0 = ObjectAnimator.ofInt(
                light, "brightness", new int[]{
                        35 + offset, 90 + offset, 60 + offset, 75 + offset, 69 + offset,
                        39 + offset, 69 + offset, 75 + offset, 69 + offset, 90 + offset,
                        60 + offset, 75 + offset, 90 + offset
                });
        a0.setDuration(duration / 15);
        a0.setRepeatCount(ValueAnimator.INFINITE);
        a0.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(a0);

        // Fades from a random alpha of 116 to 175 down to 0 over the star's whole lifetime.
        ObjectAnimator animator = ObjectAnimator.ofInt(light, "alpha", new int[]{116 + random.nextInt(60), 0});
        animator.setDuration(duration);
        animatorList.add(animator);
        light.setAnimators(animatorList);
        animImages.add(light);
    }


    private void addAnimImage1(int x, int y, long delayTime) {
        if (bmpCircle == null) return;
        AnimImage light = new AnimImage(context);


        List<Bitmap> list = new ArrayList<>();

        int select = random.nextInt(bmpCircle.length);
        if (bmpCircle[select] == null || bmpCircle[select].isRecycled()) return;
        list.add(bmpCircle[select]);
        light.setImages(list);

        // Start time scales the elapsed time by 1.5 and adds a jitter below duration/60; with
        // duration 6000 that jitter is 0 to 99.
        long st = (long) (delayTime * 1.5) + random.nextInt((int) (duration / 60));
        long et = st + duration;
        light.setStartTime(st);
        light.setEndTime(et);

        light.setShowWidth(getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(20)));

        int ox = random.nextInt((int) canvasWidth);
        // Circles start in the upper half of the canvas and fall in a straight line to the bottom
        // edge while they fade out.
        int oy = random.nextInt((int) canvasHeight) / 2;
        light.setX(ox);
        light.setY(oy);

        List<ValueAnimator> animatorList = new ArrayList<>();

        ObjectAnimator animator = ObjectAnimator.ofInt(light, "alpha", new int[]{116 + random.nextInt(60), 0});
        animator.setDuration(duration);
        animatorList.add(animator);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(light, "y", new float[]{oy, canvasHeight});
        animator1.setDuration(duration);
        animator1.setInterpolator(new LinearInterpolator());
        animatorList.add(animator1);


        light.setAnimators(animatorList);
        animImages.add(light);
    }

    private void addAnimImage2(int x, int y, long delayTime) {
        if (bmps == null) return;
        AnimImage light = new AnimImage(context);


        List<Bitmap> list = new ArrayList<>();


        int select = random.nextInt(bmps.length);
        if (bmps[select] == null || bmps[select].isRecycled()) return;
        list.add(bmps[select]);
        light.setImages(list);
        long st = (long) (delayTime * 1.5) + random.nextInt((int) (duration / 60));
        long et = st + duration;
        light.setStartTime(st);
        light.setEndTime(et);
        // Bitmaps at index 0 and 3 are drawn larger, 90 plus 0 to 59, than the other two, 39 plus
        // 0 to 59.
        if (select == 0 || select == 3) {
            light.setShowWidth(getIValueFromRelative(90) + getIValueFromRelative(random.nextInt(60)));
        } else {
            light.setShowWidth(getIValueFromRelative(39) + getIValueFromRelative(random.nextInt(60)));
        }

        int ox = random.nextInt((int) canvasWidth);
        int oy = random.nextInt((int) canvasHeight) / 2;
        light.setX(ox);
        light.setY(oy);

        List<ValueAnimator> animatorList = new ArrayList<>();

        ObjectAnimator animator = ObjectAnimator.ofInt(light, "alpha", new int[]{118 + random.nextInt(60), 0});
        // Flakes fade out in a quarter of their lifetime, much faster than they fall.
        animator.setDuration(duration / 4);
        animatorList.add(animator);

        // Picks a sway direction and a size of 10 to 24 relative units.
        int addx = random.nextInt(2);
        if (addx == 0) {
            addx = -getIValueFromRelative(10) - getIValueFromRelative(random.nextInt(15));
        } else {
            addx = getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(15));
        }
        // With a single value the animator starts from the current x; CycleInterpolator(1) runs
        // one sine cycle, so the flake swings by addx, through its start to the other side, and
        // back.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(light, "x", new float[]{light.getX() + addx});
        animator2.setDuration(duration);
        animator2.setInterpolator(new CycleInterpolator(1));
        animatorList.add(animator2);

        // Flakes stop 200 relative units above the bottom edge rather than at it.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(light, "y", new float[]{oy, canvasHeight - getIValueFromRelative(200)});
        animator1.setDuration(duration);
        animator1.setInterpolator(new LinearInterpolator());
        animatorList.add(animator1);


        // Turns the flake by 60 to 109 degrees, clockwise or anticlockwise at random.
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(light, "rotate", new float[]{0, (random.nextInt(2) == 0) ? (-60 - random.nextInt(50)) : (60 + random.nextInt(50))});
        animator4.setDuration(duration);
        animatorList.add(animator4);

        light.setAnimators(animatorList);
        animImages.add(light);
    }

    @Override
    public int hashCode() {
        // Every instance returns this same fixed hash.
        return -1292737060;
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and their slots cleared only when delCreateObjectRecord returns
        // true, because other instances may still be drawing them.
        if (delCreateObjectRecord(CDGoldSnowFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            for (Bitmap bmp : bmpStar) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmpStar.length; i++) {
                bmpStar[i] = null;
            }

            for (Bitmap bmp : bmpCircle) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmpCircle.length; i++) {
                bmpCircle[i] = null;
            }

        }

    }

    @Override
    protected void onTouch(float x, float y, long nowTime) {
        // The first call seeds one star, one flake and eight circles, then starts both timers from
        // nowTime.
        if (isFirst) {
            addAnimImage(0, 0, nowTime - startTime);
            addAnimImage2(0, 0, nowTime - startTime);
            for (int i = 0; i < 8; i++) {
                addAnimImage1(0, 0, nowTime - startTime);
            }
            isFirst = false;
            lastAddTime = nowTime;
            lastBurstTime = nowTime;
        }
        // Math.abs also lets the timers fire when time moves backward, as after a seek. With
        // duration 5000, a new star appears once more than 500 has passed.
        if (Math.abs(nowTime - lastAddTime) > duration / 10) {
            addAnimImage(0, 0, nowTime - startTime);
            lastAddTime = nowTime;
        }
        // With duration 5000, a circle and a flake are added once more than 50 has passed since
        // the last pair.
        if (Math.abs(nowTime - lastBurstTime) > duration / 100) {
            addAnimImage1(0, 0, nowTime - startTime);
            addAnimImage2(0, 0, nowTime - startTime);
            lastBurstTime = nowTime;
        }
    }


}
