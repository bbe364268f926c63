/*
 * Releases egg images at each touch point that grow, drift sideways, rise and fade. The
 * constructor fills the fourteen asset paths every time it runs, but loads the static bitmaps only
 * when the base record call returns true; onRelease recycles and clears them under the matching
 * delete call. onTouch emits bursts of four through addAnimImage, which places each egg at random
 * near the touch, attaches scale, position and alpha animators, and extends endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class EasterEggAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[14];
    private static Bitmap[] bmps = new Bitmap[14];

    public EasterEggAnimPart(Context context, long start) {
        super(context, start);

        // The first nine names get a leading zero: i = 0 gives 01.webp, and i = 9 in the next loop
        // gives 10.webp.
        for (int i = 0; i < 9; i++) {
            paths[i] = "touchanim/easter_egg/0" + (i + 1) + ".webp";
        }
        for (int i = 9; i < paths.length; i++) {
            paths[i] = "touchanim/easter_egg/" + (i + 1) + ".webp";
        }
        if (addCreateObjectRecord(EasterEggAnimPart.class)) {

            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return 1511070943;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EasterEggAnimPart.class)) {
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
        // Bursts of four, with later bursts only after a gap above duration/4; setting lastAddTime
        // here stops a double burst on the first touch.
        if (isFirst) {
            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, t - startTime);
            }
            isFirst = false;
            lastAddTime = t;
        }
        if (Math.abs(t - lastAddTime) > duration / 4) {
            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, t - startTime);
            }
            lastAddTime = t;
        }
    }

    private void addAnimImage(float x, float y, long animT) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        int n = random.nextInt(bmps.length);
        list.add(bmps[n]);
        animImage.setImages(list);
        long start = animT + random.nextInt((int) duration / 4);
        // Lifetime is 1.5 times duration plus a random amount below duration, so from 1.5 to just
        // under 2.5 times duration.
        long end = start + duration + random.nextInt((int) (duration)) + duration / 2;
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long animDuration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int size = getIValueFromRelative(60 + random.nextInt(20));
        int sizeH = Math.round(size / animImage.getWhScale());
        // A box 60 relative units to each side of the touch, clamped to the canvas, bounds where
        // the egg centre may land.
        float tempX = x - getFValueFromRelative(60);
        float tempX1 = x + getFValueFromRelative(60);
        float tempY = y - getFValueFromRelative(60);
        float tempY1 = y + getFValueFromRelative(60);
        if (tempX < 0) {
            tempX = 0;
        }
        if (tempX1 > canvasWidth) {
            tempX1 = canvasWidth;
        }
        if (tempY < 0) {
            tempY = 0;
        }
        if (tempY1 > canvasHeight) {
            tempY1 = canvasHeight;
        }
        // A box with zero or negative width, as when the touch lies outside the canvas, falls back
        // to 10 so nextInt gets a positive bound.
        int randX = (int) (tempX1 - tempX);
        if (randX < 1) {
            randX = 10;
        }
        int randY = (int) (tempY1 - tempY);
        if (randY < 1) {
            randY = 10;
        }
        // Subtracting half the width and height centres the image on the random point; e.g. x 10
        // with a 40-unit margin clamps tempX to 0 and gives tempX1 50, so the centre falls in 0 to
        // 49.
        animImage.setX(tempX + random.nextInt(randX) - size / 2);
        animImage.setY(tempY + random.nextInt(randY) - sizeH / 2);
        animImage.setShowWidth(size);
        List<ValueAnimator> arr = new ArrayList<ValueAnimator>();
        // goRange 50 to 219 sets the sideways drift, taken left or right by scaleBit; upRange 230
        // to 379 sets how far the egg rises.
        int goRange = 50 + random.nextInt(170);
        int upRange = 230 + random.nextInt(150);
        int scaleBit;
        scaleBit = random.nextInt(2) == 0 ? -1 : 1;

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{0.4f, 1.0f});
        setAnim(scaleXAnim, animDuration);
        arr.add(scaleXAnim);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{0.4f, 1.0f});
        setAnim(scaleYAnim, animDuration);
        arr.add(scaleYAnim);

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round((getIValueFromRelative(goRange) * scaleBit)));
        setAnim(xAnim, animDuration);
        arr.add(xAnim);

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round((-getIValueFromRelative(upRange))));
        setAnim(yAnim, animDuration);
        arr.add(yAnim);

        // Five even keyframes: alpha eases from 255 to 220 over three quarters of the lifetime,
        // then drops to 10 in the last quarter.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 240, 230, 220, 10);
        setAnim(alphaObjectAnimator, animDuration);
        arr.add(alphaObjectAnimator);
        animImage.setAnimators(arr);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator yAnim, long d) {
        yAnim.setDuration(d);
        yAnim.setInterpolator(new LinearInterpolator());
        yAnim.setRepeatCount(0);
    }
}
