/*
 * Spawns flower sprites at touch points that fade in, hold and fade out. The constructor loads six
 * images into a static array that all instances share, when addCreateObjectRecord returns true.
 * onTouch spawns a flower on the first touch and then at most every 100 ms. addAnimImage appends
 * an AnimImage with a random image and a window of 1.5 × duration to animImages, extending endTime
 * to cover it. onRelease recycles the shared bitmaps when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class MotherFlowerAnimPart extends AbsTouchAnimPart {
    private static String[] paths = {
            "touchanim/motherflower/01.webp",
            "touchanim/motherflower/02.webp",
            "touchanim/motherflower/03.webp",
            "touchanim/motherflower/06.webp",
            "touchanim/motherflower/04.png",
            "touchanim/motherflower/05.png"
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];


    public MotherFlowerAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(MotherFlowerAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            addAnimImage(x, y, (time - startTime), 0);
            isFirst = false;
            lastAddTime = time;
        }

        // A later touch adds another flower only once at least 100 ms separate it from the last
        // spawn, in either direction.
        if (Math.abs(time - lastAddTime) >= 100) {
            addAnimImage(x, y, (time - startTime), 0);
            lastAddTime = time;
        }

    }

    private void addAnimImage(final float x, final float y, final long addTime, int addIndex) {
        if (bmps == null) {
            return;
        }
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<Bitmap>();
        int index = random.nextInt(bmps.length);
        animBmps.add(bmps[index]);
        animImage.setImages(animBmps);

        long showStartTime = addTime;
        long showEndtime = showStartTime + duration + duration / 2;
        if (endTime < showEndtime + startTime) {
            endTime = showEndtime + startTime;
        }
        animImage.setStartTime(showStartTime);
        animImage.setEndTime(showEndtime);

        // The width comes from the chosen bitmap's own pixel width converted to relative units, so
        // the images keep their native sizes relative to each other.
        int ext = animBmps.get(0).getWidth();
        int sw = getIValueFromRelative(ext);
        int sh = Math.round(sw / animImage.getWhScale());
        float sx = 0;
        float sy = 0;
        // With addIndex 0, the flower is centered on the touch. Any other value shifts each axis
        // by a coin flip between 1 pixel and −130 to −149 relative units.
        if (addIndex == 0) {
            animImage.setX(x - sw / 2);
            animImage.setY(y - sh / 2);
        } else {
            sx = random.nextBoolean() ? 1 : getIValueFromRelative(random.nextInt(20) + 130) * -1;
            sy = random.nextBoolean() ? 1 : getIValueFromRelative(random.nextInt(20) + 130) * -1;
            animImage.setX(x - sw / 2 + sx);
            animImage.setY(y - sh / 2 + sy);
        }

        animImage.setShowWidth((float) sw);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // Ten equal segments hold the image opaque, and the last one fades it to 0. For example, a
        // duration of 2000 gives a 3000 ms window and 2400 ms here.
        ObjectAnimator oa = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        setAnim(oa, showEndtime - showStartTime - 600);

        ObjectAnimator oa2 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(oa2, 600);

        // oa2 (fade-in) is passed before oa, and their 600 ms and window − 600 ms durations add up
        // to the show window.
        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(oa2, oa);
        animators.add(linearPlayAnimator);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator obj, long duration) {
        obj.setDuration(duration);
        obj.setInterpolator(new DecelerateInterpolator());
        obj.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 3506511;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(MotherFlowerAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    Log.i("MyData", " mother flower onRelease ");
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            Log.i("MyData", " mother flower onRelease ");
        }
    }
}
