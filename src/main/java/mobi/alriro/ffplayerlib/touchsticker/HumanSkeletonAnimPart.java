/*
 * Spawns single skeleton images near the touch point that swell, wander, flicker and fade. One
 * static bitmap is shared by all instances. It is loaded when the constructor's record check
 * passes and recycled in onRelease when the delete record call returns true. onTouch paces the
 * additions by a quarter duration. addAnimImage gives each AnimImage a randomized start, lifetime
 * and offset, plus alpha, brightness, scale and position animators, and appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class HumanSkeletonAnimPart extends AbsTouchAnimPart {


    /**
     * Shared by all instances, so only the record-gated constructor and onRelease change it.
     */
    private static Bitmap bitmap;

    public HumanSkeletonAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(HumanSkeletonAnimPart.class)) {
            bitmap = getImageFromAssets("touchanim/human_skeleton/01.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch and each later gap of more than a quarter duration add a single image.
        if (isFirst) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (null == bitmap) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bitmap);
        animImage.setImages(bitmaps);
        long startT = time;
        startT += random.nextInt((int) duration / 4);
        // Lifetime t is 1.5 to just under 2.5 durations; with duration 400, that is 600 to 999.
        // endTime stretches to the latest end in absolute time.
        long endT = startT + duration + random.nextInt((int) duration) + duration / 2;
        if(endTime < startTime + endT){
            endTime = startTime + endT;
        }
        long t = endT - startT;
        animImage.setStartTime(startT);
        animImage.setEndTime(endT);
        animImage.setAlpha(255);
        int bw = getIValueFromRelative(55);
        int bh = Math.round(bw / animImage.getWhScale());
        // Shifts the start up to 119 raw pixels either way on each axis, without scaling through
        // getIValueFromRelative as the width is.
        animImage.setX(x - bw / 2 + (random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120)));
        animImage.setY(y - bh / 2 + (random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120)));
        animImage.setShowWidth(bw);
        List<ValueAnimator> anims = new ArrayList<>();

        // Alpha and brightness step through uneven lists over t, which gives a flicker before both
        // reach 0.
        ObjectAnimator aa = ObjectAnimator.ofInt(animImage, "alpha", 230, 210, 150, 170, 150, 180, 160, 130, 100, 50, 10, 0);
        setAnim(aa, t);
        anims.add(aa);

        ObjectAnimator ba = ObjectAnimator.ofInt(animImage, "brightness", 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 10, 0);
        // This animator skips setAnim, so its interpolator and repeat count stay at
        // ObjectAnimator's defaults.
        ba.setDuration(t);
        anims.add(ba);

        // Scale grows from 2 to 5 over one duration, which is shorter than t, so full size is
        // reached well before the fade ends.
        ObjectAnimator sxa = ObjectAnimator.ofFloat(animImage, "xScale", 2.0f, 5.0f);
        sxa.setInterpolator(new DecelerateInterpolator());
        setAnim(sxa, duration);
        anims.add(sxa);

        ObjectAnimator sya = ObjectAnimator.ofFloat(animImage, "yScale", 2.0f, 5.0f);
        sya.setInterpolator(new DecelerateInterpolator());
        setAnim(sya, duration);
        anims.add(sya);

        int angle = random.nextInt(getIValueFromRelative(180));
        // dis is 50 relative units plus either a gain under 50 or a loss under 60. It can come out
        // slightly negative, which simply reverses the direction.
        int dis = getIValueFromRelative(50) + (random.nextInt(2) == 0 ? -random.nextInt(getIValueFromRelative(60)) : random.nextInt(getIValueFromRelative(50)));
        double dx = Math.cos(Math.toRadians(angle)) * dis * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        double dy = Math.sin(Math.toRadians(angle)) * dis * (random.nextInt(2) == 0 ? -1.0 : 1.0);

        // x passes through fractions of dx and y through multiples of dy, so the image wanders out
        // and partly back instead of moving in a line. With dx 60, the x keyframes are +0, +60,
        // +20, +40 and +10.
        ObjectAnimator xa = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(dx), animImage.getX() + Math.round(dx / 3), animImage.getX() + Math.round(dx / 1.5), animImage.getX() + Math.round(dx / 6));
        xa.setInterpolator(new LinearInterpolator());
        setAnim(xa, t);
        anims.add(xa);
        ObjectAnimator ya = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(dy), animImage.getY() + Math.round(dy * 2), animImage.getY() + Math.round(dy * 2), animImage.getY() + Math.round(dy / 1.6), animImage.getY() + Math.round(dy / 6));
        ya.setInterpolator(new LinearInterpolator());
        setAnim(ya, t);
        anims.add(ya);


        animImage.setAnimators(anims);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -1067618182;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HumanSkeletonAnimPart.class)) {
            // Recycles the shared bitmap only when the delete record call returns true.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
