/*
 * Spawns a burst of sugar sprites at a touch point: larger pieces that drift, spin and fade, and
 * small pieces that flicker in brightness at fixed diagonal offsets. The constructor fills the
 * shared static bitmap arrays when addCreateObjectRecord returns true, and onRelease recycles them
 * when delCreateObjectRecord returns true, so all instances draw from one set. onTouch calls the
 * two builders in batches. Each builder creates an AnimImage with its own time window and animator
 * list, appends it to animImages and pushes the inherited endTime out so the part lasts until its
 * last image ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class SugarAnimPart extends AbsTouchAnimPart {
    /**
     * Paths and bitmaps are static and shared by every instance; paths1 and bmps1 hold seven large
     * pieces, paths2 and bmps2 four small ones.
     */
    private static String[] paths1 = new String[7];
    private static String[] paths2 = new String[4];
    private static Bitmap[] bmps1 = new Bitmap[7];
    private static Bitmap[] bmps2 = new Bitmap[4];

    public SugarAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths1.length; i++) {
            // Builds names 01.png to 07.png, while the loop below uses 001.png to 004.png, so the
            // two sets never share a file name.
            paths1[i] = "touchanim/sugar/0" + (i + 1) + ".png";
        }
        for (int i = 0; i < paths2.length; i++) {
            paths2[i] = "touchanim/sugar/00" + (i + 1) + ".png";
        }

        // Bitmaps are shared between instances and loaded only once
        if (addCreateObjectRecord(SugarAnimPart.class)) {
            for (int i = 0; i < paths1.length; i++) {
                bmps1[i] = ImageViewRecycler.loadBitmap(context.getResources(),
                        paths1[i]);
            }
            for (int i = 0; i < paths2.length; i++) {
                bmps2[i] = ImageViewRecycler.loadBitmap(context.getResources(),
                        paths2[i]);
            }
        }
    }


    private void addAnimImage(float x, float y, long startTime) {
        if(bmps1 == null) return;
        // Initial jitter in raw pixels: nextInt(55) gives 0 to 54, applied with a random sign on
        // each axis.
        int min = 55;
        AnimImage img = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        int index = random.nextInt(bmps1.length);
        bmps.add(bmps1[index]);
        img.setImages(bmps);

        // With duration 1000 the start offset is 0 to 249 and the end is start + 1000 + 0..999 +
        // 500, so showDuration runs from 1500 to 2499. nextInt needs a positive bound, so duration
        // must be at least 4 here.
        long startTimei = startTime + random.nextInt((int) duration / 4);
        long endTimei = startTimei+duration +random.nextInt((int) duration)+ duration/2;
        // The startTime argument is relative to the part start, so this.startTime is added back
        // before comparing with the part's endTime.
        if (this.endTime < this.startTime + endTimei) {
            this.endTime = this.startTime + endTimei;
        }
        long showDuration = endTimei - startTimei;

        img.setStartTime(startTimei);
        img.setEndTime(endTimei);
        img.setAlpha(255);
        int width = getIValueFromRelative(130) + random.nextInt(getIValueFromRelative(40));
        int height = Math.round((float) width / img.getWhScale());
        img.setX(x - width / 2 + ((random.nextInt(2) == 0) ? -random
                .nextInt(min) : random.nextInt(min)));
        img.setY(y - height / 2 + ((random.nextInt(2) == 0) ? -random
                .nextInt(min) : random.nextInt(min)));
        img.setShowWidth(width);

        List<ValueAnimator> animatorList = new ArrayList<>();
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(img, "showWidth", width, width);
        anim0.setInterpolator(new DecelerateInterpolator());
        setAnim(anim0, showDuration);
        animatorList.add(anim0);

        ObjectAnimator anim1;
        if (random.nextBoolean())
            anim1 = ObjectAnimator.ofFloat(img, "rotate", 0, 180);
        else
            anim1 = ObjectAnimator.ofFloat(img, "rotate", 0, -180);
        setAnim(anim1, showDuration);
        animatorList.add(anim1);

        ObjectAnimator anim2 = ObjectAnimator.ofInt(img, "alpha", 255, 60);
        setAnim(anim2, showDuration);
        animatorList.add(anim2);

        // Scaling runs over duration, not showDuration, which is at least duration + duration/2,
        // so pieces reach half size early and keep it while they still rotate and fade.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(img, "xScale", 1.0f, 0.5f);
        setAnim(anim3, duration);
        animatorList.add(anim3);

        ObjectAnimator anim4 = ObjectAnimator.ofFloat(img, "yScale", 1.0f, 0.5f);
        setAnim(anim4, duration);
        animatorList.add(anim4);

        // The drift target is taken from the touch point again with a fresh offset of up to
        // relative 60, independent of the starting jitter, so a piece may move inward or outward.
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(img, "x", img.getX(),
                x - width / 2 + ((random.nextInt(2) == 0) ? random
                        .nextInt(getIValueFromRelative(60))
                        : -random.nextInt(getIValueFromRelative(60))));
        anim5.setInterpolator(new DecelerateInterpolator());
        setAnim(anim5, showDuration);
        animatorList.add(anim5);

        ObjectAnimator anim6 = ObjectAnimator.ofFloat(img, "y", img.getY(),
                y - height / 2 + ((random.nextInt(2) == 0) ? random
                        .nextInt(getIValueFromRelative(60))
                        : -random.nextInt(getIValueFromRelative(60))));
        anim6.setInterpolator(new DecelerateInterpolator());
        setAnim(anim6, showDuration);
        animatorList.add(anim6);
        img.setAnimators(animatorList);

        animImages.add(img);
    }

    /**
     * Builds a small piece placed exactly 95 raw pixels off the touch point on each axis, at one
     * of four diagonal corners, whose brightness pulses over its life.
     */
    private void addAnimImage1(float x, float y, long startTime) {
        if(bmps2 == null) return;
        AnimImage img = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        int index = random.nextInt(bmps2.length);
        bmps.add(bmps2[index]);
        img.setImages(bmps);

        long startTimei = startTime + random.nextInt((int) (duration / 30));
        // nextInt(100) - 200 lies in -200..-101, so subtracting it lengthens the life by 101 to
        // 200 beyond duration; the start offset stays below duration/30.
        long endTimei = startTimei + duration - (random.nextInt(100) - 200);
        if (this.endTime < this.startTime + endTimei) {
            this.endTime = this.startTime + endTimei;
        }
        long showDuration = endTimei - startTimei;

        img.setStartTime(startTimei);
        img.setEndTime(endTimei);
        img.setAlpha(255);
        int width = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(10));
        int height = Math.round((float) width / img.getWhScale());
        img.setX(x - width / 2 + ((random.nextInt(2) == 0) ? -95 : 95));
        img.setY(y - height / 2 + ((random.nextInt(2) == 0) ? -95 : 95));
        img.setShowWidth(width);

        List<ValueAnimator> animatorList = new ArrayList<>();
        // With a single value, ObjectAnimator reads the start from the current showWidth, which
        // was just set to width, so the size stays put.
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(img, "showWidth", width);
        anim0.setInterpolator(new DecelerateInterpolator());
        setAnim(anim0, showDuration);
        animatorList.add(anim0);

        // Nine keyframes alternate 80 and 50, giving four full pulses spread evenly over
        // showDuration; setAnim is not applied, so this animator keeps its default interpolator.
        ObjectAnimator anim2 = ObjectAnimator.ofInt(img, "brightness", 80, 50, 80, 50, 80, 50, 80, 50, 80);
        anim2.setDuration(showDuration);
        animatorList.add(anim2);
        img.setAnimators(animatorList);
        animImages.add(img);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed constant makes every instance of this class hash alike.
        return 728331482;
    }

    @Override
    public void onRelease() {
        // Slots are nulled after recycling so the static arrays keep no recycled bitmaps; the
        // arrays themselves stay allocated for the next load.
        if (delCreateObjectRecord(SugarAnimPart.class)) {

            for (Bitmap b : bmps1) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
            }
            for (Bitmap b : bmps2) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            for (int i = 0; i < bmps2.length; i++) {
                bmps2[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds two of each piece and sets lastAddTime, so the check below does not
        // fire in the same call. After that a new batch of four comes only once more than
        // duration/10 has passed, for example after more than 100 with duration 1000.
        if (isFirst) {
            for (int i = 0; i < 2;i++) {
                // Times are passed relative to startTime, the base the builders use for each image
                // window.
                addAnimImage(x, y, time - startTime);
                addAnimImage1(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration/10) {
            for (int i = 0; i < 2;i++) {
                addAnimImage(x, y, time - startTime);
                addAnimImage1(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }
}
