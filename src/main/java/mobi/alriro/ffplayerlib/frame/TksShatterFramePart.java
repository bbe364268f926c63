/*
 * Spawns shatter fragments and glowing dots on touch. Three asset images and a blurred circle
 * drawn at runtime share one static array, and each spawn picks a random slot and gets an
 * animation set that depends on that slot. Slot 0 flies sideways and bounces to the bottom within
 * half its lifetime, slot 3 (the circle) drifts down while fading in and out, and slots 1 and 2
 * fall, sway and spin. The constructor fills the array only when addCreateObjectRecord returns
 * true, and onRelease recycles it only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksShatterFramePart extends AbsTouchAnimPart {
    private long lastAddTime;
    private static String[] paths = {
            "frame/tks_shatter/01.webp",
            "frame/tks_shatter/02.webp",
            "frame/tks_shatter/03.webp",
    };
    /**
     * One extra slot beyond the asset paths holds the drawn circle, at index paths.length (3).
     */
    private static Bitmap[] bmps = new Bitmap[paths.length + 1];
    private static Bitmap bmp;


    public TksShatterFramePart(Context context, long startTime) {
        super(context, startTime);
        drawCircle();
        if (addCreateObjectRecord(TksShatterFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            // The circle goes into the last slot, so random picks can return it like any asset.
            bmps[paths.length] = bmp;
        }
    }

    private void addAnimImage(int index_x, int index_y, long deltaTime) {
        if (bmps == null) {
            return;
        }
        // Spawning stops once the shared circle has been released, even when the picked slot is an
        // asset.
        if (bmp == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

        int randomImageIndex = random.nextInt(bmps.length);
        if (bmps[randomImageIndex] == null || bmps[randomImageIndex].isRecycled()) {
            return;
        }
        images.add(bmps[randomImageIndex]);
        animImage.setImages(images);

        // The random start delay here is 0 to 999, and each resulting start time is logged.
        deltaTime = deltaTime + random.nextInt(1000);
        Log.i("gogo", String.valueOf(deltaTime));
        animImage.setStartTime(deltaTime);
        animImage.setEndTime(deltaTime + duration);

        //设置缩放与平移
        int DWidth = getIValueFromRelative(1080);
        float showWidth = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(10));
        animImage.setShowWidth(showWidth);
        float scrollLeft = random.nextInt(DWidth) - showWidth / 2;
        animImage.setX(scrollLeft);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // The starting tilt is -99 to 99. Slot 0 also uses it as the first keyframe of its
        // rotation.
        float forwardAngle = random.nextInt(2) == 0 ? -random.nextInt(100) : random.nextInt(100);
        animImage.setRotate(forwardAngle);
        ObjectAnimator anim = null;
        // Slot 0: every animator runs for duration - duration/2, the larger half (1001 gives 501),
        // even though the image lives for the full duration.
        if (randomImageIndex == 0) {

            //位移
            float scrollLeftX = (scrollLeft - (random.nextInt(2) == 0 ? (
                    -getIValueFromRelative(300) - getIValueFromRelative(random.nextInt(250))//当移动距离存在随机数
            ) : (
                    getIValueFromRelative(300) + getIValueFromRelative(random.nextInt(250))//当移动距离存在随机数
            )));
            // Five keyframes sit at quarters of the run: x holds, shifts by 300 to 549 relative
            // units in a random direction between the quarter and half marks, then holds.
            anim = ObjectAnimator.ofFloat(animImage, "x", scrollLeft, scrollLeft, scrollLeftX, scrollLeftX, scrollLeftX);
            anim.setDuration(duration - duration / 2);
            animators.add(anim);

            //跳跃动画
            anim = ObjectAnimator.ofFloat(animImage, "y", -100, ((canvasHeight - showWidth) + getIValueFromRelative(10)));
            anim.setDuration(duration - duration / 2);
            anim.setInterpolator(new BounceInterpolator());
            animators.add(anim);

            //渐隐
            anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 200, 0, 0, 0);
            anim.setDuration(duration - duration / 2);
            animators.add(anim);

            //旋转
            float forwardVaationAngle = (random.nextInt(2) == 0 ? 0 + random.nextInt(160) + 300 : -300 - random.nextInt(160));
            anim = ObjectAnimator.ofFloat(animImage, "rotate", forwardAngle, forwardAngle, forwardVaationAngle, forwardVaationAngle, forwardVaationAngle);
            anim.setDuration(duration - duration / 2);
            animators.add(anim);

            //缩放
            float vationScale = (random.nextInt(2) == 0 ? 0.8f : 1.2f);
            // Both axes scale to the same random 0.8 or 1.2. xScale is added here, and the yScale
            // animator is added by the shared add after the branch.
            ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1f, vationScale, vationScale);
            anim = ObjectAnimator.ofFloat(animImage, "yScale", 1f, vationScale, vationScale);
            xScaleAnim.setDuration(duration - duration / 2);
            anim.setDuration(duration - duration / 2);
            animators.add(xScaleAnim);
        } else if (randomImageIndex == 3) {
            // The circle starts at a random y of 0 to 67 instead of above the canvas and falls at
            // constant speed.
            anim = ObjectAnimator.ofFloat(animImage, "y", random.nextInt(68), canvasHeight);
            anim.setDuration(duration);
            anim.setInterpolator(new LinearInterpolator());
            animators.add(anim);

            // Fades in to 200, peaks at 255 and fades out to 0; the shared add after the branch
            // adds this animator.
            anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 200, 200, 255, 200, 0);
            anim.setDuration(duration);
        } else {
            //下落动画
            anim = ObjectAnimator.ofFloat(animImage, "y", -100, canvasHeight);
            anim.setDuration(duration);
            animators.add(anim);

            anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
            anim.setDuration(duration);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setRepeatCount(0);
            animators.add(anim);

            //摇摆动画
            anim = ObjectAnimator.ofFloat(animImage, "x", (scrollLeft + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(80)) : getIValueFromRelative(random.nextInt(80)))));
            anim.setDuration(duration);
            // Three sine cycles of sideways sway around the starting x.
            anim.setInterpolator(new CycleInterpolator(3));
            animators.add(anim);

            //旋转
            anim = ObjectAnimator.ofFloat(animImage, "rotate", (random.nextInt(2) == 0 ? -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(300))));
            anim.setDuration(duration);
        }
        // Adds the last animator each branch built: yScale, the circle's alpha, or rotate.
        animators.add(anim);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Like the leaves circle, but with a 1-pixel normal blur on the edge.
     */
    public void drawCircle() {
        bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        canvas.drawCircle(40, 40, 15, paint);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code.
        return -933053949;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TksShatterFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }

    }

    private boolean isFirst = true;

    @Override
    protected void onTouch(float x, float y, long deltaTime) {
        //在头添加一组
        if (isFirst) {
            // The first touch queues eight spawns, and some may be skipped by the early returns in
            // addAnimImage.
            for (int i = 0; i < 8; i++) {
                addAnimImage(0, 0, deltaTime - startTime);
            }
            isFirst = false;
            lastAddTime = deltaTime;
        }

        // Example: with a duration of 3500, three more spawns are queued once touches are more
        // than 100 apart. The first call never reaches this because lastAddTime was just set.
        if (Math.abs(deltaTime - lastAddTime) > duration / 35) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(0, 0, deltaTime - startTime);
            }
            lastAddTime = deltaTime;
        }

    }
}
