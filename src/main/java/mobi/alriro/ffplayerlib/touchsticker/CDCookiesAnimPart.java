/*
 * Throws cookie pictures outward from a touch point, each a random one of nine static bitmaps
 * shared by all instances. onTouch paces spawns, and addAnimImage builds each AnimImage with a
 * random size, offset and flight, adds it to animImages and stretches this part's endTime. The
 * constructor loads the bitmaps and onRelease recycles them, both gated by the create-object
 * record.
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

public class CDCookiesAnimPart extends AbsTouchAnimPart {
    private static Bitmap[] bmps = new Bitmap[9];
    /**
     * Filled in the constructor as 01 to 09. The single "0" prefix gives two digits only for up to
     * nine entries.
     */
    private static String[] paths = new String[9];

    public CDCookiesAnimPart(Context context, long startTime) {
        super(context, startTime);

        // The names are rebuilt on every construction, to the same values, before the
        // first-instance check uses them.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/cd_cookies/0" + (i + 1) + ".webp";
        }

        if (addCreateObjectRecord(CDCookiesAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

    }

    private void addAnimImage(float x, float y, long timeOffset) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> lstBmps = new ArrayList<>();
        int i = random.nextInt(bmps.length);
        lstBmps.add(bmps[i]);
        animImage.setImages(lstBmps);

        // Each cookie lives 1.5 times duration, relative to this part's startTime.
        long endTime = timeOffset + duration + duration / 2;

        // Keeps the part's absolute endTime at the latest cookie end.
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }


        animImage.setStartTime(timeOffset);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        int lvWidth;

        // Width is 109 relative units plus or minus 15 on a coin flip.
        lvWidth = getIValueFromRelative(109) + (random.nextInt(2) == 0 ? -getIValueFromRelative(15) : getIValueFromRelative(15));


        int showW = lvWidth;
        int showH = Math.round(showW / animImage.getWhScale());

        // The start point lands within a relative 0..49 either way of the touch on each axis.
        float offsetX = (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)) : getIValueFromRelative(random.nextInt(50)));
        float offsetY = (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)) : getIValueFromRelative(random.nextInt(50)));

        float realX = x - (showW / 2) + offsetX;
        float realY = y - (showH / 2) + offsetY;
        animImage.setX(realX);
        animImage.setY(realY);
        animImage.setShowWidth(showW);

        List<ValueAnimator> animators = new ArrayList<>();
        // Each axis moves at least 50 and up to 149 relative units, with the sign chosen per axis.
        // The accelerating curve makes the cookie speed up as it goes.
        float moveByX = random.nextInt(2) == 0 ? -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(100)) : getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(100));
        float moveByY = random.nextInt(2) == 0 ? -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(100)) : getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(100));
        ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(animImage, "x", new float[]{realX, realX + moveByX});
        moveXAnim.setDuration(duration);
        moveXAnim.setInterpolator(new AccelerateInterpolator());
        animators.add(moveXAnim);
        ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(animImage, "y", new float[]{realY, realY + moveByY});
        moveYAnim.setDuration(duration);
        moveYAnim.setInterpolator(new AccelerateInterpolator());
        animators.add(moveYAnim);

        // Alpha fades out over duration, so it reaches zero half a duration before the cookie's
        // 1.5 × duration end.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        alphaAnim.setDuration(duration);
        animators.add(alphaAnim);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator anim, long lvTime) {
        anim.setDuration(lvTime);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Constant, so every instance has the same hash.
        return -20147534;
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled and cleared only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(CDCookiesAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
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

        int factor = 20;
        // Cookies spawn once more than duration / 20 has passed since the last, for example more
        // than 50 ms at duration 1000.
        if (Math.abs(timeOffset - lastAddTime) > duration / factor) {
            addAnimImage(x, y, timeOffset - startTime);
            lastAddTime = timeOffset;
        }
    }
}
