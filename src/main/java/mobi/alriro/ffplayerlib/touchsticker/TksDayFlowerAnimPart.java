/*
 * Spawns flower-petal sticker images around each touch point: every touch queues two images from
 * the first bitmap set and one from the second. Each image is a one-frame AnimImage with a random
 * size, offset and rotation that fades in and then fades out. The bitmaps sit in static arrays
 * shared by all instances; they are loaded in the constructor and recycled in onRelease, each step
 * guarded by the base-class object record. Every spawn also pushes the part's overall endTime out
 * so that it covers the newest image's lifetime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayFlowerAnimPart extends AbsTouchAnimPart {
    /**
     * Assets for the main images; the entry at index 3 is picked less often and drawn smaller in
     * addAnimImage.
     */
    private static String[] paths1 = new String[]{
            "touchanim/tks_day_flower/01.webp",
            "touchanim/tks_day_flower/02.webp",
            "touchanim/tks_day_flower/04.webp",
            "touchanim/tks_day_flower/05.webp"
    };

    /**
     * Assets for the smaller images that addAnimImage1 places farther from the touch.
     */
    private static String[] paths2 = new String[]{
            "touchanim/tks_day_flower/06.webp",
            "touchanim/tks_day_flower/07.webp"
    };

    /**
     * Static, so one loaded set serves every instance; filled in the constructor and cleared in
     * onRelease.
     */
    private static Bitmap[] bmps1 = new Bitmap[paths1.length];
    private static Bitmap[] bmps2 = new Bitmap[paths2.length];

    public TksDayFlowerAnimPart(Context context, long startTime) {
        super(context, startTime);

        // Loading happens only when addCreateObjectRecord reports true; otherwise the static
        // bitmaps already in the arrays are used as they are.
        if (addCreateObjectRecord(TksDayFlowerAnimPart.class)) {

            for (int i = 0; i < paths1.length; i++) {
                bmps1[i] = getImageFromAssets(paths1[i]);
            }
            for (int i = 0; i < paths2.length; i++) {
                bmps2[i] = getImageFromAssets(paths2[i]);
            }
        }

    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so all instances of this class hash alike.
        return 0xCD14527F;
    }

    @Override
    public void onRelease() {

        // Each slot is recycled and then nulled only when delCreateObjectRecord reports true;
        // while it reports false the shared bitmaps stay usable.
        if (delCreateObjectRecord(TksDayFlowerAnimPart.class)) {

            for (Bitmap bitmap : bmps1) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
            }

            for (Bitmap bitmap : bmps2) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps2.length; i++) {
                bmps2[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // On the first touch one image of each kind is added. Because lastAddTime is set to time
        // here, the block below also runs, so that touch yields three main images and two
        // secondary ones.
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            addAnimImage1(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // Math.abs never returns a negative value, so this block runs on every touch, adding two
        // main images and one secondary image each time.
        if (Math.abs(time - lastAddTime) >= 0) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }

            addAnimImage1(x, y, time - startTime);

            lastAddTime = time;
        }
    }


    private void addAnimImage(float x, float y, long startTime) {
        if (bmps1 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> frames = new ArrayList<>();
        // Index 3 is redrawn once when it is first chosen, which lowers its chance from 1 in 4 to
        // 1 in 16.
        int sindex = random.nextInt(bmps1.length);
        if (sindex == 3) {
            sindex = random.nextInt(bmps1.length);
        }
        frames.add(bmps1[sindex]);
        animImage.setImages(frames);

        // Times here are relative to the part's startTime, and the image lives one and a half
        // durations; for example, 1500 ms if duration is 1000.
        long endTime = startTime + duration + duration / 2;

        // this.endTime is absolute, so the relative end is shifted by this.startTime before it
        // extends the part's end.
        if (this.endTime < endTime + this.startTime) {
            this.endTime = endTime + this.startTime;
        }

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        //调节大小
        int width = 0;

        // Indices 0 to 2 get a width of about 100 to 129 relative units, and index 3 gets about 40
        // to 59.
        if (sindex <3) {
            width = getIValueFromRelative(100) + getIValueFromRelative(random.nextInt(30));
        } else if(sindex == 3) {
            width = getIValueFromRelative(40) + getIValueFromRelative( random.nextInt(20));
        } else {
            width = getIValueFromRelative(50);
        }

        int w1 = width;
        // Height follows the image's width-to-height ratio and is used only to centre the image
        // vertically on the touch.
        int h1 = Math.round((float) (w1) / animImage.getWhScale());

        // Centres the image on the touch, then shifts each axis by up to 49 relative units in a
        // random direction.
        animImage.setX(x - w1 / 2 + (random.nextInt(2) == 0 ? (-getIValueFromRelative(random.nextInt(50))) : getIValueFromRelative(random.nextInt(50))));
        animImage.setY(y - h1 / 2 + (random.nextInt(2) == 0 ? (-getIValueFromRelative(random.nextInt(50))) : getIValueFromRelative(random.nextInt(50))));

        animImage.setShowWidth(w1);

        ObjectAnimator oAnim;
        List<ValueAnimator> anims = new ArrayList<>();

        //旋转
        oAnim = ObjectAnimator.ofFloat(animImage, "rotate", random.nextInt(2) == 0 ? random.nextInt(100) : -random.nextInt(100));
        // A zero duration applies the random angle of -99 to 99 at once instead of rotating over
        // time.
        setAnim(oAnim, 0);
        anims.add(oAnim);

        // A t of 0 or 1, a 2 in 5 chance, selects the dimmed variant with a stepped fade;
        // otherwise the image stays opaque until the last keyframe.
        int t = random.nextInt(5);


        //执行结束动画
        if (t == 0 || t == 1) {
            // Zero duration sets the brightness immediately.
            oAnim = ObjectAnimator.ofInt(animImage, "brightness", 45);
            oAnim.setDuration(0);
            anims.add(oAnim);
            oAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 230, 230, 200, 150, 150, 130, 130, 130, 0);
        } else {
            oAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        }
        // The 600 ms fade-in plus this fade-out together span the image's lifetime; with duration
        // 1000 the fade-out lasts 1500 - 600 = 900 ms.
        setAnim(oAnim, endTime - startTime - 600);



        //出现动画
        ObjectAnimator oFadAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(oFadAnim, 600);

        //先播放出现动画，再播放结束动画
        anims.add(new LinearPlayAnimator(oFadAnim, oAnim));


        animImage.setAnimators(anims);

        animImages.add(animImage);
    }


    /**
     * Adds one image from bmps2 with a width of about 40 to 50 relative units.
     */
    private void addAnimImage1(float x, float y, long startTime) {
        if (bmps2 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> frames = new ArrayList<>();
        int sindex = random.nextInt(bmps2.length);
        frames.add(bmps2[sindex]);
        animImage.setImages(frames);

        // Same lifetime as the main images, and it extends the part's endTime in the same way.
        long endTime = startTime + duration + duration / 2;

        if (this.endTime < endTime + this.startTime) {
            this.endTime = endTime + this.startTime;
        }

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        //调节大小
        int width = getIValueFromRelative(40) + random.nextInt(getIValueFromRelative(10));

        int w1 = width;
        int h1 = Math.round((float) (w1) / animImage.getWhScale());

        // Each axis is pushed 75 to 94 relative units away from the touch in a random direction,
        // so these images land off one of the four diagonals rather than on the touch point.
        animImage.setX(x - w1 / 2 + (random.nextInt(2) == 0 ? (-getIValueFromRelative(75) - (getIValueFromRelative(random.nextInt(20)))) : getIValueFromRelative(75) + (getIValueFromRelative(random.nextInt(20)))));
        animImage.setY(y - h1 / 2 + (random.nextInt(2) == 0 ? (-getIValueFromRelative(75) - (getIValueFromRelative(random.nextInt(20)))) : getIValueFromRelative(75) + (getIValueFromRelative(random.nextInt(20)))));

        animImage.setShowWidth(w1);

        ObjectAnimator oAnim;
        List<ValueAnimator> anims = new ArrayList<>();

        //旋转
        oAnim = ObjectAnimator.ofFloat(animImage, "rotate", random.nextInt(2) == 0 ? random.nextInt(100) : -random.nextInt(100));
        setAnim(oAnim, 0);
        anims.add(oAnim);

        // Stays fully opaque through the first ten keyframes and drops to 0 only on the last step.
        oAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        setAnim(oAnim, endTime - startTime - 600);



        //出现动画
        ObjectAnimator oFadAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(oFadAnim, 600);

        //先播放出现动画，再播放结束动画
        anims.add(new LinearPlayAnimator(oFadAnim,oAnim));


        animImage.setAnimators(anims);

        animImages.add(animImage);
    }

    /**
     * Applies the shared timing used by the other animators: the given duration, linear
     * interpolation and no repeats.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }
}
