/*
 * Emits one image per touch step that shrinks, flies off in a random direction and fades. Four
 * bitmaps are loaded into static arrays shared by all instances when the base record call returns
 * true, and onRelease recycles them under the matching delete call. Each instance cycles through
 * the four images in order via flag, so successive emissions use 0, 1, 2, 3, then 0 again.
 * addAnimImage sizes each image by its index, attaches width, position and alpha animators,
 * appends it to animImages and extends endTime.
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

public class EighteenAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{"touchanim/eighteen/01.png", "touchanim/eighteen/02.png"
            , "touchanim/eighteen/03.png", "touchanim/eighteen/04.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Per-instance index of the next bitmap to use, cycling 0 to 3.
     */
    private int flag = 0;

    public EighteenAnimPart(Context context, long start) {
        super(context, start);
        if (addCreateObjectRecord(EighteenAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return 1677195487;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EighteenAnimPart.class)) {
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
        if (isFirst) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, t - startTime);
            }
            isFirst = false;
            lastAddTime = t;
        }
        // One image per step, with later ones only after a gap above duration/10, e.g. 100 when
        // duration is 1000.
        if (Math.abs(t - lastAddTime) > duration / 10) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, t - startTime);
            }
            lastAddTime = t;
        }
    }

    private void addAnimImage(float x, float y, long animT) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        int n=0;
        if (flag==0){
            n=0;
            flag=1;
        } else if (flag==1){
            n=1;
            flag=2;
        } else if(flag==2){
            n=2;
            flag=3;
        } else if(flag==3){
            n=3;
            flag=0;
        }
        List<Bitmap> list = new ArrayList<Bitmap>();
        list.add(bmps[n]);
        animImage.setImages(list);
        // Start is delayed by under duration/16; the lifetime is 1.5 to just under 2.5 times
        // duration, since end adds duration, half of it and a random part below it.
        long start = animT + random.nextInt((int) duration / 16);
        long end = start + duration + random.nextInt((int) (duration)) + duration / 2;
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long animDuration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        // Each bitmap has its own base width: 81, 85, 51 and 95 relative units for indices 0 to 3.
        float n2 = n==0?81:n==1?85:n==2?51:95;
        int size = getIValueFromRelative (n2);
        int sizeH = Math.round(size / animImage.getWhScale());
        animImage.setX(x - size / 2);
        animImage.setY(y - sizeH / 2);
        animImage.setShowWidth(size);
        List<ValueAnimator> arr = new ArrayList<ValueAnimator>();

        // Width shrinks linearly from the chosen size down to 10 relative units over the lifetime,
        // while the x and y animators below move it.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", size, getIValueFromRelative(10));
        setAnim(scaleAnim, animDuration);
        arr.add(scaleAnim);

        int angleRandom = 90;
        int rangeDistance = 120;
        // The angle bound is in degrees, so the angle is 0
        // to 89 degrees, one quadrant, and xBit/yBit mirror it into any quadrant.
        double angle = random.nextInt(angleRandom);
        int range = random.nextInt(getIValueFromRelative(100));
        // Travel distance is 120 relative units plus a random part under 100 more; e.g. angle 60
        // and radio 200 give xDis 100 and yDis about 173.
        int radio = getIValueFromRelative(rangeDistance)+range;
        double xBit = random.nextInt(2) == 0 ? -1 : 1;
        double yBit = random.nextInt(2) == 0 ? -1 : 1;
        double xDis = radio * Math.cos(Math.toRadians(angle));
        double yDis = radio * Math.sin(Math.toRadians(angle));

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(xDis*xBit));
        setAnim(xAnim, animDuration);
        arr.add(xAnim);

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(yDis*yBit));
        setAnim(yAnim, animDuration);
        arr.add(yAnim);

        // Alpha starts at 220 rather than the 255 set above and falls linearly to 0.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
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
