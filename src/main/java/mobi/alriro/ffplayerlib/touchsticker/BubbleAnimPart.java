/*
 * Releases rising, fading bubbles around and above a touch point, three at a time, from one static
 * bitmap shared by all instances. onTouch sets the pace of bursts, and addAnimImage builds each
 * AnimImage with a random lifetime, place and size, appends it to animImages and extends this
 * part's endTime. The bitmap is loaded in the constructor and recycled in onRelease under the
 * create-object record.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BubbleAnimPart extends AbsTouchAnimPart {
    private static Bitmap bitmap;

    public BubbleAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(BubbleAnimPart.class)) {
            bitmap = getImageFromAssets("touchanim/bubble/01.webp");
        }
    }

    private void addAnimImage(float x, float y, long timeOffset) {
        if (bitmap == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> lstBmps = new ArrayList<>();
        lstBmps.add(bitmap);
        animImage.setImages(lstBmps);

        long startTime = timeOffset + random.nextInt((int) duration / 4);
        // Lifetime is 1.5 to 2.5 times duration. For example, duration 1000 gives 1500 to 2499 ms.
        long endTime = startTime + duration + random.nextInt((int) duration) + duration / 2;
        // Keeps the part's absolute endTime at the latest bubble end.
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // Bubbles appear in an area around and above the touch point
        float realX = x - getFValueFromRelative(100);
        float realY = y;

        float realX1 = x + getFValueFromRelative(100);
        float realY1 = y - getFValueFromRelative(300);

        // Clamps the spawn box to the canvas.
        if (realX < 0) {
            realX = 0;
        }
        if (realX1 > canvasWidth) {
            realX1 = canvasWidth;
        }
        if (realY1 < 0) {
            realY1 = 0;
        }
        if (realY > canvasHeight) {
            realY = canvasHeight;
        }

        int showW = getIValueFromRelative(100);
        showW += random.nextInt(getIValueFromRelative(50));
        int showH = Math.round(showW / animImage.getWhScale());
        // Picks a random point inside the box and centres the bubble on it. A span under 1 falls
        // back to a bound of 10, so nextInt never gets zero or less.
        realX = realX + random.nextInt((int) (realX1 - realX)<1?10:(int) (realX1 - realX)) - showW / 2;
        realY = realY1 + random.nextInt((int) (realY - realY1)<1?10:(int) (realY - realY1)) - showH / 2;
        animImage.setX(realX);
        animImage.setY(realY);
        animImage.setShowWidth(showW);

        List<ValueAnimator> animators = new ArrayList<>();
        // Over its lifetime the bubble shrinks by 25 relative units and rises 300 relative units,
        // both decelerating.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showW, showW - getIValueFromRelative(25)});
        setAnim(scaleAnim, endTime - startTime);
        animators.add(scaleAnim);
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() - getIValueFromRelative(300)});
        setAnim(moveAnim, endTime - startTime);
        animators.add(moveAnim);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        // The fade-out runs for what remains after the 600 ms fade-in, and both go into one
        // LinearPlayAnimator. Duration must be at least 400 so this length is not negative.
        setAnim(alphaAnim, endTime - startTime - 600);
        ObjectAnimator startAlphaAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
        setAnim(startAlphaAnim, 600);
        animators.add(new LinearPlayAnimator(startAlphaAnim, alphaAnim));

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long lvTime) {
        anim.setDuration(lvTime);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Constant, so every instance has the same hash.
        return -1378241396;
    }

    @Override
    public void onRelease() {
        // The shared bitmap is recycled and nulled only when delCreateObjectRecord returns true,
        // and addAnimImage then returns early on the null.
        if (delCreateObjectRecord(BubbleAnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    @Override
    protected void onTouch(float x, float y, long timeOffset) {
        if (isFirst) {
            long t = (timeOffset - startTime);
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, t);
            }
            isFirst = false;
            lastAddTime = timeOffset;
        }

        int factor = 4;
        // Bursts repeat once more than a quarter of duration has passed, for example every 250 ms
        // of held touch at duration 1000.
        if (Math.abs(timeOffset - lastAddTime) > duration / factor) {
            long t = (timeOffset - startTime);
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, t);
            }
            lastAddTime = timeOffset;
        }
    }
}
