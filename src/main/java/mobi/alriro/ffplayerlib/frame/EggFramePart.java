/*
 * Spawns batches of falling sprite images on touch. The first touch queues six large images from
 * the first six assets and twelve small ones from the last three. Any later touch more than half
 * the duration from the previous batch queues the same mix again. Bitmaps live in a static array
 * shared by all instances; they are loaded in the constructor and recycled in onRelease only when
 * the base-class record calls return true. Each sprite gets a random start delay, width and
 * quarter-width column, a linear fall and a late fade, and is appended to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class EggFramePart extends AbsTouchAnimPart {
    /**
     * Set until the first touch, which always queues a batch and seeds lastAddTime so the distance
     * check below starts from that touch.
     */
    private boolean isFirst=true;

    private static String[] paths = new String[]{
            "frame/egg/01.webp",
            "frame/egg/02.webp",
            "frame/egg/03.webp",
            "frame/egg/04.webp",
            "frame/egg/05.webp",
            "frame/egg/06.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp",
    };

    private static Bitmap[] bmps = new Bitmap[9];
    /**
     * Time of the last queued batch; each touch time is compared with it.
     */
    private long lastAddTime;

    public EggFramePart(Context context, long duration) {
        super(context, duration);

            if (addCreateObjectRecord(EggFramePart.class)) {
                for (int i = 0; i < paths.length; i++) {
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
    }

    @Override
    public int hashCode() {
        return -597678949;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EggFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            // Entries are cleared after recycling so no recycled bitmap stays reachable through
            // the shared array.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    @Override
    public void onTouch(float x, float y, long time) {
        if(isFirst){
            for(int i=0;i<6;i++) {
                addAnimImage(time - startTime,0);
            }
            for(int i=0;i<12;i++) {
                addAnimImage(time - startTime,1);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // Math.abs also triggers a batch when time moves backwards, as after seeking. Example:
        // duration 2000, lastAddTime 1000 and a touch at 2100 give t = 1100 > 1000, so another 18
        // sprites are queued. On the first touch t is 0, so no second batch follows.
        long t=time-lastAddTime;
        if(Math.abs(t)>(duration/2)){
            for(int i=0;i<6;i++) {
                addAnimImage(time - startTime,0);
            }
            for(int i=0;i<12;i++) {
                addAnimImage(time - startTime,1);
            }
            lastAddTime=time;
        }
    }

    /**
     * Cycles 0, 1, 2, 3, 0 across calls and picks the column: first, third, second, then fourth
     * quarter of viewWidth, so consecutive sprites alternate sides.
     */
    private int flag = 0;

    private void addAnimImage(long timeOff, int kind) {
        if (bmps == null) {
            return;
        }
        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmpTemp = new ArrayList<>();
        int index = 0;
        if (kind == 0) {
            // Kind 0 draws from indices 0 to 5, kind 1 from indices 6 to 8.
            index = random.nextInt(6);
        } else {
            index = 6 + random.nextInt(3);
        }
        bmpTemp.add(bmps[index]);
        animImage.setImages(bmpTemp);
        // The cast applies to duration before the halving. A duration below 2 makes the bound 0,
        // and nextInt then throws IllegalArgumentException.
        long ofs = random.nextInt((int) duration / 2);
        long stime = timeOff + ofs;
        animImage.setStartTime(stime);
        animImage.setEndTime(stime + duration);


        int viewWidth = getIValueFromRelative(1080);
        int w1 = 0, w2 = 0;
        // Kind 0 width is rel(100) plus up to rel(20) more; kind 1 width is rel(10) plus up to
        // rel(10) more.
        if (kind == 0) {
            w2 = getIValueFromRelative(100);
            w1 = random.nextInt(getIValueFromRelative(20));
        } else {
            w2 = getIValueFromRelative(10);
            w1 = random.nextInt(getIValueFromRelative(10));
        }
        int w = w1 + w2;

        if (flag == 0) {
            // Subtracting w / 2 centres the sprite on the random point. For example, with
            // viewWidth 1080 the point lies in [0, 270), so x can go negative at the left edge.
            animImage.setX(random.nextInt(viewWidth / 4) - w / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX((viewWidth / 2) + random.nextInt(viewWidth / 4) - w / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX((viewWidth / 4) + random.nextInt(viewWidth / 4) - w / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX((viewWidth * 3 / 4) + random.nextInt(viewWidth / 4) - w / 2);
            flag = 0;
        }
        animImage.setShowWidth(w);
        List<ValueAnimator> anims = new ArrayList<>();
        // Falls linearly from -rel(300), above the top, to rel(600) over the whole duration.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(300), getIValueFromRelative(600));
        setAnim(animator, duration);

        anims.add(animator);
        // Six keyframes put the drop to 0 in the last segment, from fraction 0.8 to 1. The
        // decelerate curve reaches 0.8 at about 55% of the duration, so the fade spans roughly the
        // last 45%.
        ObjectAnimator viewAlpha =
                ObjectAnimator.ofInt(animImage, "alpha",
                        255, 255, 255,
                        255, 255, 0);
        viewAlpha.setDuration(duration);
        viewAlpha.setInterpolator(new DecelerateInterpolator());
        viewAlpha.setRepeatCount(0);
        anims.add(viewAlpha);

        animImage.setAlpha(255);
        animImage.setAnimators(anims);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

}
