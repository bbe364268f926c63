/*
 * Sends emoji images floating up from the touch point, growing, swaying sideways, turning and
 * fading. Five bitmaps are loaded into static arrays shared by all instances when the base record
 * call returns true, and onRelease recycles them under the matching delete call. onTouch adds one
 * emoji through addStarAnim at the first touch and again whenever the gap since lastAddTime
 * reaches 60. Each emoji gets x, y, width, rotation and alpha animators, joins animImages and
 * pushes endTime out.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class EmojisAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{"touchanim/amojis/01.webp", "touchanim/amojis/02.webp", "touchanim/amojis/03.webp"
            , "touchanim/amojis/04.webp", "touchanim/amojis/05.webp"};
    private static Bitmap[] bmps = new Bitmap[5];
    private PointF lastPoint;

    public EmojisAnimPart(Context context, long start) {
        super(context, start);
        if (addCreateObjectRecord(EmojisAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return 3172656;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EmojisAnimPart.class)) {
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
            addStarAnim(x, y, t - startTime);
            isFirst = false;
            lastAddTime = t;
        }
        // This spacing is fixed at 60 instead of being scaled by duration, and it uses >=, so a
        // gap of exactly 60 adds an emoji.
        if (Math.abs(t - lastAddTime) >= 60) {
            addStarAnim(x, y, t - startTime);
            lastAddTime = t;
        }
    }

    private void addStarAnim(float x, float y, long animT) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        int n = random.nextInt(bmps.length);
        int sizeN = random.nextInt(4);
        List<Bitmap> list = new ArrayList<Bitmap>();
        list.add(bmps[n]);
        animImage.setImages(list);
        long start = animT + random.nextInt(100);
        // Start is delayed by under 100; the lifetime runs from duration to just under three times
        // duration.
        long end = start + duration + random.nextInt(2 * (int) (duration));
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long d = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        //220   180  170  160 150
        int size = getIValueFromRelative(220);
        // sizeN is 0 to 3 and picks 180, 160, 170 or 150 relative units.
        if (sizeN==0){
            size = getIValueFromRelative(180);
        } else if (sizeN==1){
            size = getIValueFromRelative(160);
        }else if (sizeN==2){
            size = getIValueFromRelative(170);
        }else if (sizeN==3){
            size = getIValueFromRelative(150);
        }
        int sizeH = Math.round(size / animImage.getWhScale());
        animImage.setShowWidth(size);
        List<ValueAnimator> arr = new ArrayList<ValueAnimator>();

        int upDistance = 900;
        int upDistance3 = getIValueFromRelative(upDistance);
        int offsetRange = getIValueFromRelative(20);
        // Offsets the centre down and right by under 20 relative units, then subtracts half the
        // size to centre the image.
        animImage.setX(x + random.nextInt(offsetRange) - size / 2);
        animImage.setY(y + random.nextInt(offsetRange) - sizeH / 2);
        // Sideways drift ends between 500 relative units to the left and just under 500 to the
        // right, while y always rises by 900.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() - getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(1000)));
        xAnim.setDuration(d);
        xAnim.setInterpolator(new LinearInterpolator());
        xAnim.setRepeatCount(0);
        arr.add(xAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - Math.round(upDistance3));
        yAnim.setDuration(d);
        yAnim.setInterpolator(new LinearInterpolator());
        yAnim.setRepeatCount(0);
        arr.add(yAnim);
        // Width keyframes start at a quarter of size using integer division: size 160 gives 40,
        // 106.7, 128 and 160, and DecelerateInterpolator makes the early growth the fastest.
        ObjectAnimator scaleObjectAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", size / 4, size * 2 / 3f, size * 4 / 5f, size);
        scaleObjectAnimator.setDuration(d);
        scaleObjectAnimator.setInterpolator(new DecelerateInterpolator());
        scaleObjectAnimator.setRepeatCount(0);
        arr.add(scaleObjectAnimator);
        ObjectAnimator rotateObjectAnimator;
        if (random.nextInt(2) == 0) {
            rotateObjectAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        } else {
            rotateObjectAnimator = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }
        // One turn takes 2d plus under 200, so within the lifetime d the emoji turns at most half
        // a circle; the direction is picked at random above.
        rotateObjectAnimator.setDuration(2 * d + random.nextInt(Math.round(200)));
        rotateObjectAnimator.setInterpolator(new LinearInterpolator());
        rotateObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        arr.add(rotateObjectAnimator);
        // Eight even keyframes flicker between 255 and 250 for the first four sevenths, then fade
        // through 240 and 200 to 0.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 255, 250, 255, 240, 200, 0);
        alphaObjectAnimator.setDuration(d);
        alphaObjectAnimator.setInterpolator(new LinearInterpolator());
        alphaObjectAnimator.setRepeatCount(0);
        arr.add(alphaObjectAnimator);
        animImage.setAnimators(arr);
        animImages.add(animImage);
    }
}
