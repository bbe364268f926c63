/*
 * Scatters twinkling stars and small shrinking circles around a touch point, each from a
 * one-element static bitmap array shared by all instances. onTouch calls addAnimImage for stars,
 * throttled by time, and addAnimImage1 for circles on every call, so circles far outnumber stars
 * during a drag. Both methods build an AnimImage with random size, offset and drift, add it to
 * animImages and extend this part's endTime. The constructor loads both arrays and onRelease
 * recycles them, each gated by the create-object record.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDClustersStarAnimPart extends AbsTouchAnimPart {
    /**
     * Star bitmaps, used by addAnimImage. With one entry, nextInt always picks index 0.
     */
    private static Bitmap[] bmpstar = new Bitmap[1];
    private static String[] pathStar = {
            "touchanim/cd_custar/01.webp",
    };
    /**
     * Circle bitmaps, used by addAnimImage1.
     */
    private static Bitmap[] bmpcir = new Bitmap[1];
    private static String[] pathCir = {
            "touchanim/cd_custar/02.webp",
    };

    public CDClustersStarAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(CDClustersStarAnimPart.class)) {
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
            for (int i = 0; i < pathCir.length; i++) {
                bmpcir[i] = getImageFromAssets(pathCir[i]);
            }
        }

    }

    private void addAnimImage(float x, float y, long timeOffset) {
        if (bmpstar == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> lstBmps = new ArrayList<>();
        int i = random.nextInt(bmpstar.length);
        lstBmps.add(bmpstar[i]);
        animImage.setImages(lstBmps);


        // Stars live 1.5 times duration from the touch, in time relative to this part's startTime.
        // For example, duration 1000 at offset 200 ends at 1700.
        long endTime = timeOffset + duration + duration / 2;

        // Keeps the part's absolute endTime at the latest star end.
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }

        animImage.setStartTime(timeOffset);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        int lvWidth;

        switch (i) {
            case 0:
                // Width is 65 relative units, then either minus a relative value of 0..19 or plus
                // one of 0..59, chosen on a coin flip. The random number itself goes through
                // getIValueFromRelative.
                lvWidth = getIValueFromRelative(65) + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(20)) : getIValueFromRelative(random.nextInt(60)));
                break;
            default:
                lvWidth = 0;
                break;
        }

        int showW = lvWidth;
        int showH = Math.round(showW / animImage.getWhScale());

        // The star lands within a relative 0..98 either way of the touch on each axis.
        float offsetX = (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(99)) : getIValueFromRelative(random.nextInt(99)));
        float offsetY = (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(99)) : getIValueFromRelative(random.nextInt(99)));

        float realX = x - (showW / 2) + offsetX;
        float realY = y - (showH / 2) + offsetY;
        animImage.setX(realX);
        animImage.setY(realY);
        animImage.setShowWidth(showW);

        List<ValueAnimator> animators = new ArrayList<>();
        // Drift of up to 35 relative units each way runs linearly over duration, while alpha fades
        // over duration / 1.2, for example 833 ms for duration 1000.
        float moveByX = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(36)) : getIValueFromRelative(random.nextInt(36));
        float moveByY = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(36)) : getIValueFromRelative(random.nextInt(36));
        long lvDuration = (long) (duration / 1.2f);
        ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(animImage, "x", new float[]{realX, realX + moveByX});
        moveXAnim.setDuration(duration);
        moveXAnim.setInterpolator(new LinearInterpolator());
        animators.add(moveXAnim);
        ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(animImage, "y", new float[]{realY, realY + moveByY});
        moveYAnim.setDuration(duration);
        moveYAnim.setInterpolator(new LinearInterpolator());
        animators.add(moveYAnim);

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        alphaAnim.setDuration(lvDuration);
        animators.add(alphaAnim);

        // Rotation swings through 0, 2 and -2 in 200 ms, reverses, and repeats with no end, giving
        // a wobble.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, 2, -2});
        rotateAnim.setDuration(200);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(rotateAnim);

        // Width and height scales pulse from 1 to 1.2 and back on the same 200 ms beat as the
        // rotation, also repeating with no end.
        ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1, 1.2f, 1});
        xScaleAnim.setDuration(200);
        xScaleAnim.setInterpolator(new DecelerateInterpolator());
        xScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        xScaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(xScaleAnim);

        ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1, 1.2f, 1});
        yScaleAnim.setDuration(200);
        yScaleAnim.setInterpolator(new DecelerateInterpolator());
        yScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        yScaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(yScaleAnim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addAnimImage1(float x, float y, long timeOffset) {
        if (bmpcir == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> lstBmps = new ArrayList<>();
        int i = random.nextInt(bmpcir.length);
        lstBmps.add(bmpcir[i]);
        animImage.setImages(lstBmps);

        // Circles live exactly duration from the touch.
        long endTime = timeOffset + duration;

        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }

        animImage.setStartTime(timeOffset);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        int lvWidth;

        switch (i) {
            case 0:
                // Width is 25 relative units minus 10 or plus 15, so roughly 15 or 40 relative
                // units.
                lvWidth = getIValueFromRelative(25) + (random.nextInt(2) == 0 ? -getIValueFromRelative(10) : getIValueFromRelative(15));
                break;
            default:
                lvWidth = 0;
                break;
        }

        int showW = lvWidth;
        int showH = Math.round(showW / animImage.getWhScale());
        // Circles land within a relative 0..38 either way of the touch, closer than stars.
        float offsetX = (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(39)) : getIValueFromRelative(random.nextInt(39)));
        float offsetY = (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(39)) : getIValueFromRelative(random.nextInt(39)));

        float realX = x - (showW / 2) + offsetX;
        float realY = y - (showH / 2) + offsetY;
        animImage.setX(realX);
        animImage.setY(realY);
        animImage.setShowWidth(showW);

        List<ValueAnimator> animators = new ArrayList<>();
        // Circles drift further than stars, up to 65 relative units per axis, but finish in
        // duration / 1.2 while alpha fades over the full duration.
        float moveByX = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(66)) : getIValueFromRelative(random.nextInt(66));
        float moveByY = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(66)) : getIValueFromRelative(random.nextInt(66));
        long lvDuration = (long) (duration / 1.2f);
        ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(animImage, "x", new float[]{realX, realX + moveByX});
        moveXAnim.setDuration(lvDuration);
        moveXAnim.setInterpolator(new LinearInterpolator());
        animators.add(moveXAnim);
        ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(animImage, "y", new float[]{realY, realY + moveByY});
        moveYAnim.setDuration(lvDuration);
        moveYAnim.setInterpolator(new LinearInterpolator());
        animators.add(moveYAnim);

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        alphaAnim.setDuration(duration);
        animators.add(alphaAnim);
        // Scale shrinks to half and grows back each duration, repeating with no end. X uses a
        // linear curve and y a decelerating one, so the two axes stretch apart mid-cycle.
        ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1, 0.5f});
        xScaleAnim.setDuration(duration);
        xScaleAnim.setInterpolator(new LinearInterpolator());
        xScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        xScaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(xScaleAnim);
        ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1, 0.5f});
        yScaleAnim.setDuration(duration);
        yScaleAnim.setInterpolator(new DecelerateInterpolator());
        yScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        yScaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(yScaleAnim);
        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    @Override
    public int hashCode() {
        // Constant, so every instance has the same hash.
        return -938141584;
    }

    @Override
    public void onRelease() {
        // Both shared arrays are recycled and cleared only when delCreateObjectRecord returns
        // true.
        if (delCreateObjectRecord(CDClustersStarAnimPart.class)) {
            for (Bitmap bmp : bmpstar) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }
            for (Bitmap bmp : bmpcir) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmpcir.length; i++) {
                bmpcir[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long timeOffset) {
        if (isFirst) {
            addAnimImage(x, y, timeOffset - startTime);
            isFirst = false;
            lastAddTime = timeOffset;
        }

        int factor = 60;
        // A star is added once more than duration / 60 has passed since the last, for example more
        // than 16 ms at duration 1000.
        if (Math.abs(timeOffset - lastAddTime) > duration / factor) {
            addAnimImage(x, y, timeOffset - startTime);
            lastAddTime = timeOffset;
        }
        // A circle is added on every touch event, with no throttle.
        addAnimImage1(x, y, timeOffset - startTime);
    }
}
