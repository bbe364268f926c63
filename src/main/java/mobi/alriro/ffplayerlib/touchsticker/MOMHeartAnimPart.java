/*
 * Spawns two kinds of heart sprites at touch points. Large hearts alternate between two images and
 * grow in scale as they appear. Small hearts are picked at random from five images and scattered
 * around the touch. The constructor builds the asset paths and loads both static bitmap arrays,
 * which all instances share, only when addCreateObjectRecord returns true. onTouch keeps a
 * separate throttle clock for each kind, and each spawn method appends an AnimImage to animImages
 * and extends the part's endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MOMHeartAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[2];
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static String[] paths2 = new String[5];
    private static Bitmap[] bmps2 = new Bitmap[paths2.length];

    public MOMHeartAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Paths are rebuilt on every construction, before the record check. paths gets 01 and 02,
        // and paths2 gets 04 through 08, since 4 + i runs from 4 to 8.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/mom_heart/0" + (i + 1) + ".webp";
        }

        for (int i = 0; i < paths2.length; i++) {
            paths2[i] = "touchanim/mom_heart/0" + (4 + i) + ".webp";
        }

        if (addCreateObjectRecord(MOMHeartAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {

                bmps[i] = getImageFromAssets(paths[i]);

            }

            for (int i = 0; i < paths2.length; i++) {
                bmps2[i] = getImageFromAssets(paths2[i]);
            }
        }
    }

    /**
     * Alternation state for addAnimImage: 0 means bmps[0] is used next, and 1 means bmps[1].
     */
    int index = 0;
    int index2 = 0;

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns two small hearts and one large heart and starts both throttle
        // clocks.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage1(x, y, (time - startTime));
            }
            addAnimImage(x, y, (time - startTime));

            isFirst = false;
            lastAddTime = time;
            lastAddTime2 = time;
        }

        // After that, each kind spawns again on its own clock once more than duration/8 has passed
        // since its last spawn.
        if (Math.abs(time - lastAddTime2) > duration / 8) {
            addAnimImage1(x, y, (time - startTime));
            lastAddTime2 = time;
        }

        if (Math.abs(time - lastAddTime) > duration / 8) {
            addAnimImage(x, y, (time - startTime));
            lastAddTime = time;
        }
    }

    private void addAnimImage(final float x, final float y, final long addTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<Bitmap>();
        // Each call flips index, so consecutive large hearts alternate between the two bitmaps.
        if (index == 0) {
            animBmps.add(bmps[0]);
            index = 1;
        } else if (index == 1) {
            animBmps.add(bmps[1]);
            index = 0;
        }
        animImage.setImages(animBmps);
        long showStartTime = addTime;
        // The show window is exactly duration long. endTime is raised to the relative end plus
        // startTime.
        long showEndtime = showStartTime + duration;
        if (this.endTime < showEndtime + startTime) {
            this.endTime = showEndtime + startTime;
        }
        animImage.setStartTime(showStartTime);
        animImage.setEndTime(showEndtime);

        animImage.setAlpha(255);

        // The width is a random 90 to 119 relative units, the height divides it by whScale, and
        // the image is centered on the touch point.
        int sw = random.nextInt(30) + 90;
        sw = getIValueFromRelative(sw);
        int sh = Math.round(sw / animImage.getWhScale());
        animImage.setX(x - sw / 2);
        animImage.setY(y - sh / 2);

        animImage.setShowWidth((float) sw);


        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        // Both axes grow from 30% to full size, accelerating, over the first quarter of the
        // window.
        ObjectAnimator oa = ObjectAnimator.ofFloat(animImage, "xScale", 0.3f, 1f);
        oa.setInterpolator(new AccelerateInterpolator());
        oa.setDuration(duration / 4);
        animators.add(oa);

        oa = ObjectAnimator.ofFloat(animImage, "yScale", 0.3f, 1f);
        oa.setInterpolator(new AccelerateInterpolator());
        oa.setDuration(duration / 4);
        animators.add(oa);

        // The three alpha phases last 300 ms, duration − 600 ms and 300 ms, which together equal
        // the show window. duration must be at least 600 ms, because setDuration rejects a
        // negative value.
        ObjectAnimator animUp = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        animUp.setInterpolator(new LinearInterpolator());
        animUp.setDuration(300);

        ObjectAnimator animCenter = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
        animCenter.setInterpolator(new LinearInterpolator());
        animCenter.setDuration(duration - 600);

        ObjectAnimator animDown = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        animDown.setInterpolator(new LinearInterpolator());
        animDown.setDuration(300);

        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(animUp, animCenter, animDown);
        animators.add(linearPlayAnimator);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    private void addAnimImage1(final float x, final float y, final long addTime) {
        if (bmps2 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<Bitmap>();
        int rand2 = random.nextInt(bmps2.length);
        animBmps.add(bmps2[rand2]);
        animImage.setImages(animBmps);

        long showStartTime = addTime;
        long showEndtime = showStartTime + duration;

        if (this.endTime < showEndtime + startTime) {
            this.endTime = showEndtime + startTime;
        }
        animImage.setStartTime(showStartTime);
        animImage.setEndTime(showEndtime);

        animImage.setAlpha(255);

        int ext = 30;
        // Small hearts are 30 to 39 relative units wide.
        int sw = getIValueFromRelative(ext) + getIValueFromRelative(random.nextInt(10));
        int sh = Math.round(sw / animImage.getWhScale());
        // nextInt(200) gives 0 to 199, and 100 is subtracted after each is converted, so each
        // offset falls in roughly [-100, 99] relative units. This scatters small hearts in a box
        // around the touch.
        float extx = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);
        float exty = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);
        animImage.setX(x - sw / 2 + extx);
        animImage.setY(y - sh / 2 + exty);

        animImage.setShowWidth((float) sw);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        ObjectAnimator animUp = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        animUp.setInterpolator(new LinearInterpolator());
        animUp.setDuration(300);

        // The small hearts use the same fade-in, hold and fade-out timing as the large hearts,
        // without the growth.
        ObjectAnimator animCenter = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
        animCenter.setInterpolator(new LinearInterpolator());
        animCenter.setDuration(duration - 600);

        ObjectAnimator animDown = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        animDown.setInterpolator(new LinearInterpolator());
        animDown.setDuration(300);

        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(animUp, animCenter, animDown);
        animators.add(linearPlayAnimator);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    @Override
    public int hashCode() {
        return 8162564;
    }

    @Override
    public void onRelease() {
        // Release runs only when delCreateObjectRecord returns true for this class, and it clears
        // bmps and bmps2.
        if (delCreateObjectRecord(MOMHeartAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmps2.length; i++) {
                if (bmps2[i] != null && !bmps2[i].isRecycled()) {
                    bmps2[i].recycle();
                }
                bmps2[i] = null;
            }
        }
    }


}
