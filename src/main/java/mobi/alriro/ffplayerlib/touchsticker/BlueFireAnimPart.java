/*
 * Emits rising, spinning blue flame sprites from touch points. The static bitmap array is shared
 * by every instance: the constructor decodes both assets when addCreateObjectRecord returns true,
 * and onRelease recycles them when delCreateObjectRecord returns true. Only the first bitmap is
 * drawn here. Each onTouch with a new time adds two flames through addFireAnim, each with a random
 * start delay, lifetime, angle and distance, and pushes endTime past the flame's end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BlueFireAnimPart extends AbsTouchAnimPart {


    private static String paths[] = {"touchanim/fire/tex_fire_flame_blue.webp","touchanim/fire/tex_fullscreen_fog.webp"};
    private static Bitmap bmps[] = new Bitmap[paths.length];

    public BlueFireAnimPart(Context context, long startTime) {
        super(context,startTime);

        if (addCreateObjectRecord(BlueFireAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // Each slot is written while holding the lock on the shared array.
                synchronized (bmps) {
                    bmps[i] = this.getImageFromAssets(paths[i]);
                }
            }
        }
    }

    private void addFireAnim(float x, float y,long inputTime) {

        if (bmps == null) {
            return;
        }

        AnimImage item = new AnimImage(context);
        List<Bitmap> bmpsList = new ArrayList<>();
        bmpsList.add(bmps[0]);
        item.setImages(bmpsList);
        // random start delay, then a randomly extended lifetime
        inputTime += random.nextInt(100);
        // The lifetime is duration plus a random extra below twice duration. The cast applies
        // before the multiply, and nextInt needs a positive bound, so duration must be at least 1;
        // e.g. duration 500 gives a life of 500 to 1499.
        final long outputTime = inputTime + duration + random.nextInt((int) duration * 2);

        if (endTime < outputTime + startTime) {
            endTime = outputTime + startTime;
        }

        final long animerTime = outputTime - inputTime;
        item.setStartTime(inputTime);
        item.setEndTime(outputTime);
        item.setAlpha(255);
        int w = getIValueFromRelative(100);
        int h = Math.round(w / item.getWhScale());
        item.setX(x - w / 2);
        item.setY(y - h / 2);
        item.setShowWidth(w);

        List<ValueAnimator> animers = new ArrayList<>();

        // The flight angle is 80 to 89 degrees from horizontal, and the distance runs from minDis
        // to 2*minDis-1. For example, angle 80 with dis 600 moves x about 104 to a random side and
        // y about 591 upward.
        final int angle = random.nextInt(10) + 80;
        final int minDis = getIValueFromRelative(500);
        final int dis = minDis + random.nextInt(minDis);
        ObjectAnimator anim = ObjectAnimator.ofFloat(item, "x", item.getX(), item.getX() + Math.round(dis * Math.cos(Math.toRadians(angle)) * (random.nextInt(2) == 0 ? -1 : 1)));
        anim.setDuration(animerTime);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "y", item.getY(), item.getY() - Math.round(dis * Math.sin(Math.toRadians(angle))));
        anim.setDuration(animerTime);
        // The accelerating y motion makes the flame rise slowly at first and faster near the end.
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setRepeatCount(0);
        animers.add(anim);
        // The width settles from w-10 to w during the first quarter of the life.
        anim = ObjectAnimator.ofFloat(item, "showWidth", w - 10, w);
        anim.setDuration(animerTime / 4);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "alpha", 250, 0);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "rotate", 0f, random.nextInt(600) + 360f);
        anim.setDuration(animerTime);
        anim.setInterpolator(new DecelerateInterpolator());
        // repeatCount 1 plays the spin twice, and each pass lasts animerTime.
        anim.setRepeatCount(1);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "brightness", 90, random.nextInt(2) == 0 ? 0 : 20);
        anim.setDuration(animerTime);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        animers.add(anim);

        item.setAnimators(animers);
        animImages.add(item);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -1396965484;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BlueFireAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long inputTime) {
        // Any change of at least 1 in touch time, in either direction, adds two flames and becomes
        // the new reference time.
        if (Math.abs(inputTime - lastAddTime) >= 1) {
            for (int i = 0; i < 2; i++)
                addFireAnim(x, y, inputTime - startTime);
            lastAddTime = inputTime;
        }

    }


}
