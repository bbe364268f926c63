/*
 * Sprays small star images from each touch point that drift, spin and fade out. Eleven bitmaps
 * load from assets into static arrays shared by all instances, and onRelease recycles them; each
 * of these steps runs only when its base record call returns true. onTouch emits bursts of ten
 * through addAnimImage. addAnimImage builds an AnimImage with x, y, alpha and rotation animators,
 * appends it to animImages and pushes endTime past the new star's end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ColoursStarAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{"touchanim/colourstar/stars1.webp", "touchanim/colourstar/stars2.webp", "touchanim/colourstar/stars3.webp"
            , "touchanim/colourstar/stars4.webp", "touchanim/colourstar/stars5.webp", "touchanim/colourstar/stars6.webp", "touchanim/colourstar/stars7.webp"
            , "touchanim/colourstar/stars8.webp", "touchanim/colourstar/stars9.webp", "touchanim/colourstar/stars10.webp", "touchanim/colourstar/stars11.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColoursStarAnimPart(Context context, long start) {
        super(context, start);
        if (addCreateObjectRecord(ColoursStarAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    @Override
    public int hashCode() {
        return 278673341;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(ColoursStarAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(final float x, final float y, long t) {
        // The first touch sets lastAddTime to t, so the gap check below sees zero and does not add
        // a second burst.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, t - startTime);
            }
            isFirst = false;
            lastAddTime = t;
        }
        // Later bursts need a gap above duration/40, e.g. 50 when duration is 2000; the absolute
        // value also counts a t earlier than lastAddTime.
        if (Math.abs(t - lastAddTime) > duration / 40) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, t - startTime);
            }
            lastAddTime = t;
        }
    }

    private void addAnimImage(float x, float y, long animT) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        int n = random.nextInt(10);
        list.add(bmps[n]);
        animImage.setImages(list);
        animImage.setAlpha(255);
        long start = animT + random.nextInt((int) duration / 40);
        // With r from 0 to 99, subtracting r - 200 adds 101 to 200, so the lifetime is duration
        // plus that amount.
        long end = start + duration - (random.nextInt(100) - 200);
        // endTime is absolute while start and end are relative to startTime: startTime 1000 and
        // end 2500 raise endTime to 3500 if it was lower.
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long d = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(getIWidthFromRelative(30) + random.nextInt(20));

        List<ValueAnimator> arr = new ArrayList<ValueAnimator>();
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(150) + random.nextInt(getIValueFromRelative(200)));
        setAnim(yAnim, d);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() - getIValueFromRelative(150) + random.nextInt(getIValueFromRelative(200)));
        setAnim(xAnim, d);
        // Six even keyframes keep the star opaque for four fifths of d, then fade it to zero in
        // the last fifth.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
        setAnim(alphaObjectAnimator, d);
        // Given one value, ObjectAnimator reads the start rotation from the target and turns to a
        // random angle from 0 to 719.
        ObjectAnimator rotateObjectAnimator  = ObjectAnimator.ofFloat(animImage, "rotate", random.nextInt(720));
        setAnim(rotateObjectAnimator, d);

        arr.add(yAnim);
        arr.add(xAnim);
        arr.add(alphaObjectAnimator);
        arr.add(rotateObjectAnimator);
        animImage.setAnimators(arr);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator yAnim, long d) {
        yAnim.setDuration(d);
        yAnim.setInterpolator(new LinearInterpolator());
        yAnim.setRepeatCount(0);
    }
    /**
     * Scales n from a 1080-wide reference to the canvas: canvasWidth 720 and n 30 give 20.
     */
    public int getIWidthFromRelative(float n) {
        return Math.round(canvasWidth * (n / 1080));
    }
}
