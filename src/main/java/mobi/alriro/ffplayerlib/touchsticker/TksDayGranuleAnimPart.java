/*
 * Emits coloured particles from the touch point. A new single-bitmap AnimImage is added on the
 * first touch, and after that whenever more than duration/18 has passed since the last one. Each
 * particle gets a random colour tint and a slightly jittered start; over its lifetime it shrinks,
 * fades and travels in a straight line in a random direction. The bitmap lives in a static array
 * shared by instances, loaded and recycled under the base-class object record, and each particle
 * extends the part's endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class TksDayGranuleAnimPart extends AbsTouchAnimPart {
    /**
     * The constructor fills the paths; with one slot, this array holds the single 01.png asset.
     */
    private static String[] paths = new String[1];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * Tint palette as six-digit RRGGBB hex strings; one is picked at random for each particle.
     */
    private String[] colors = {
            "FEE253",
            "4ef9d8",
            "4ef990",
            "aaf94e",
            "eaf94e",
            "9c84ee",
            "f9884e",
            "f94e65",
            "f94ea1",
            "f94eef",
            "b94ef9",
            "644ef9",
            "4e9cf9",
            "4ed8f9",
    };

    public TksDayGranuleAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/tks_day_granule/0" + (i + 1) + ".png";
        }
        // Paths are rewritten on every construction, but bitmaps load only when
        // addCreateObjectRecord reports true.
        if (addCreateObjectRecord(TksDayGranuleAnimPart.class)) {

            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }

    }

    @Override
    public int hashCode() {
        return 0x58F4A9BA;
    }

    @Override
    public void onRelease() {

        // Recycles and nulls the shared bitmap only when delCreateObjectRecord reports true.
        if (delCreateObjectRecord(TksDayGranuleAnimPart.class)) {

            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Throttles spawning: with duration 1800, a new particle needs more than 100 ms since the
        // last one.
        if (Math.abs(time - lastAddTime) > duration / 18) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long startTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            frames.add(bmps[i]);
        }
        animImage.setImages(frames);
        int index = random.nextInt(colors.length);

        // Parses each two-digit hex pair into 0 to 255; for example, FEE253 gives 254, 226 and 83,
        // which are then scaled to 0..1.
        int r = Integer.valueOf(colors[index].substring(0, 2), 16);
        int g = Integer.valueOf(colors[index].substring(2, 4), 16);
        int b = Integer.valueOf(colors[index].substring(4, 6), 16);

        animImage.setRGB(r / 255.0f, g / 255.0f, b / 255.0f);

        // Start is jittered by up to duration/30, spreading out particle starts.
        long start = startTime + random.nextInt((int) (duration / 30));
        // random.nextInt(100) - 200 is -200 to -101, so subtracting it makes the lifetime duration
        // plus 101 to 200.
        long end = start + duration - (random.nextInt(100) - 200);

        if (this.endTime < end + this.startTime) {
            this.endTime = end + this.startTime;
        }

        long ldt = end - start;

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        animImage.setAlpha(225);

        int w = getIValueFromRelative(150);
        int h = Math.round(((float) w) / animImage.getWhScale());

        //设置初始的x、y坐标
        animImage.setX(x);
        animImage.setY(y);


        animImage.setShowWidth(w);

        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator oAnim;

        // Shrinks from 150 to 10 relative units over the full lifetime.
        oAnim = ObjectAnimator.ofFloat(animImage, "showWidth", w, getIValueFromRelative(10));
        setAnim(oAnim, ldt);
        anims.add(oAnim);


        // Direction is an angle of 0 to 89 degrees and a distance of 120 relative units plus up to
        // a further 100; the random signs below mirror it into any of the four quadrants.
        int d = random.nextInt(90);
        int l = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));

        double xl = l * Math.cos(Math.toRadians(d));
        double yl = l * Math.sin(Math.toRadians(d));
        double cosSign = random.nextInt(2) == 0 ? -1 : 1;
        double sinSign = random.nextInt(2) == 0 ? -1 : 1;

        // Moves linearly from the touch point to the offset end point; for example, d=0 with l=200
        // moves 200 along x only.
        oAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(xl * cosSign));
        anims.add(oAnim);
        setAnim(oAnim, ldt);

        oAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(yl * sinSign));
        anims.add(oAnim);
        setAnim(oAnim, ldt);

        // Fades from 220 to 0 over the same span as the movement.
        oAnim = ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        anims.add(oAnim);
        setAnim(oAnim, ldt);

        animImage.setAnimators(anims);

        animImages.add(animImage);
    }


    /**
     * Gives each animator its duration, a linear interpolator and no repeats.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }
}
