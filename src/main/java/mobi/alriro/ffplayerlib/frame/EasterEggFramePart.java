/*
 * Each accepted touch adds eight egg AnimImages, one per eighth of the canvas width. Each egg gets
 * a random bitmap from five static ones, a random start within the first third of a duration, and
 * a life of one duration. Fall and bounce, tilt, and fade animators drive each egg. The static
 * bitmaps are shared by all instances, loaded when addCreateObjectRecord returns true and recycled
 * when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * Easter frame: painted eggs drop from above the top edge, bounce on the bottom edge, rest and
 * fade. Eight eggs start every duration, one in each eighth of the width.
 */
public class EasterEggFramePart extends AbsTouchAnimPart {

    private static String[] paths = {"frame/easter_egg/01.webp", "frame/easter_egg/02.webp",
            "frame/easter_egg/03.webp", "frame/easter_egg/04.webp", "frame/easter_egg/05.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public EasterEggFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(EasterEggFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The gap must exceed a full duration, strictly, before a new batch of eggs is added.
        if (isFirst || Math.abs(time - lastAddTime) > duration) {
            for (int i = 0; i < 8; i++) {
                addAnimImage(i, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
    }

    private void addAnimImage(int slot, long time) {
        Bitmap bmp = bmps[random.nextInt(bmps.length)];
        // The width must be at least 8 so that canvasWidth / 8, used as a random bound, is
        // positive.
        if (bmp == null || canvasWidth < 8) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        // The random bound needs a duration of at least 3 ms. With a duration of 3000, each egg
        // starts 0 to 999 ms after the touch.
        long start = time + random.nextInt((int) duration / 3);
        animImage.setStartTime(start);
        animImage.setEndTime(start + duration);
        int w = getIValueFromRelative(90 + random.nextInt(50));
        float h = w / animImage.getWhScale();
        animImage.setShowWidth(w);
        // For example, with a canvas 800 wide, slot 3 gives 300 plus 0 to 99, minus a quarter of
        // the egg's width, so neighbouring eggs can overlap.
        animImage.setX(canvasWidth / 8 * slot + random.nextInt((int) canvasWidth / 8) - w / 4f);
        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();
        // Falls and bounces in the first 60% of its life, then lies still.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", -h, canvasHeight - h);
        anim.setDuration(duration * 3 / 5);
        anim.setInterpolator(new BounceInterpolator());
        animators.add(anim);
        // Both the start and end tilt are random in -30 to 29 degrees, so an egg may turn either
        // way or barely at all.
        anim = ObjectAnimator.ofFloat(animImage, "rotate", random.nextInt(60) - 30, random.nextInt(60) - 30);
        anim.setDuration(duration * 3 / 5);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);
        // Five evenly spaced keyframes make four equal intervals, so the egg is opaque for three
        // quarters of its life and fades over the last quarter.
        anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 0);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    @Override
    public int hashCode() {
        return "easter_egg".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EasterEggFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }
}
