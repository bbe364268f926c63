/*
 * Spawns rising, fading balloon images around touch points. onTouch adds them in threes, and
 * addAnimImage gives each one a random image, start delay, lifetime, position and size, along with
 * width, y and alpha animators, and extends the part's endTime to cover it. The nine bitmaps sit
 * in a static array shared by all instances, loaded and recycled only when the base class's create
 * and delete record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BalloonAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "touchanim/balloon/img_01.webp",
            "touchanim/balloon/img_02.webp",
            "touchanim/balloon/img_03.webp",
            "touchanim/balloon/img_04.webp",
            "touchanim/balloon/img_05.webp",
            "touchanim/balloon/img_06.webp",
            "touchanim/balloon/img_07.webp",
            "touchanim/balloon/img_08.webp",
            "touchanim/balloon/img_09.webp",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BalloonAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(BalloonAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }


    /**
     * Fade-in length; the fade-out gets the rest of the image's lifetime.
     */
    private static final int SHOW_ANIM_DURATION = 900;
    private static final int HIDE_ANIM_DURATION = 900;

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }
        AnimImage imageObj = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmps[random.nextInt(bmps.length)]);
        imageObj.setImages(bmpList);
        // The delay is up to a quarter of duration and the lifetime is duration + up to duration +
        // duration/3, e.g. duration 2000 gives 0–499 and 2666–4665; duration must be at least 4,
        // because nextInt rejects a bound of 0.
        long animImageStart = time + random.nextInt((int) duration / 4);
        long animImageEnd = animImageStart + duration + random.nextInt((int) duration) + duration / 3;
        // Image times are relative to startTime, so endTime grows until the part outlasts its
        // latest image.
        if (endTime < startTime + animImageEnd) {
            endTime = startTime + animImageEnd;
        }
        long realDuration = animImageEnd - animImageStart;
        imageObj.setStartTime(animImageStart);
        imageObj.setEndTime(animImageEnd);
        //get random pos
        float minX = x - getFValueFromRelative(100);
        float maxX = x + getFValueFromRelative(100);
        float minY = y - getFValueFromRelative(300);
        float maxY = y;
        if (minX < 0) {
            minX = 0;
        }
        if (maxX > canvasWidth) {
            maxX = canvasWidth;
        }
        if (minY < 0) {
            minY = 0;
        }
        if (maxY > canvasHeight) {
            maxY = canvasHeight;
        }
        int imageWidth = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(60));
        int imageHeight = Math.round(imageWidth / imageObj.getWhScale());
        int cutW = (int) (maxX - minX);
        int cutH = (int) (maxY - minY);
        // Clamping can squeeze the box to zero, and nextInt rejects a bound below 1, so 10 is used
        // instead.
        if (cutW < 1) {
            cutW = 10;
        }
        if (cutH < 1) {
            cutH = 10;
        }
        imageObj.setX(minX + random.nextInt(cutW) - imageWidth / 2);
        imageObj.setY(minY + random.nextInt(cutH) - imageHeight / 2);

        //create show anim
        {
            float startW = imageWidth;
            imageObj.setShowWidth(startW);
            // Over the whole lifetime the width shrinks by 20 units and y falls by 300, moving the
            // image up the screen.
            float endW = imageWidth - getIValueFromRelative(20);
            List<ValueAnimator> animList = new ArrayList<>();
            ObjectAnimator createWidthAnim = ObjectAnimator.ofFloat(imageObj, "showWidth", new float[]{startW, endW});
            setAnim(createWidthAnim, realDuration);
            animList.add(createWidthAnim);

            ObjectAnimator fallAnim = ObjectAnimator.ofFloat(imageObj, "y", new float[]{imageObj.getY(), imageObj.getY() - getIValueFromRelative(300)});
            setAnim(fallAnim, realDuration);
            animList.add(fallAnim);

            // Fade-out is given the lifetime minus the 900 fade-in, and LinearPlayAnimator holds
            // both alpha animators as one list entry.
            ObjectAnimator hideAnim = ObjectAnimator.ofInt(imageObj, "alpha", new int[]{255, 0});
            setAnim(hideAnim, realDuration - HIDE_ANIM_DURATION);
            ObjectAnimator showAnim = ObjectAnimator.ofInt(imageObj, "alpha", new int[]{0, 255});
            setAnim(showAnim, SHOW_ANIM_DURATION);
            LinearPlayAnimator wrapper = new LinearPlayAnimator(showAnim, hideAnim);
            animList.add(wrapper);

            imageObj.setAnimators(animList);
        }
        animImages.add(imageObj);
    }


    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Constant, so every instance has the same hash code.
        return -338856913;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(BalloonAnimPart.class)){
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds three images and sets lastAddTime to time, so the second check
        // cannot fire on it; later touches more than duration/4 after the last burst add three
        // more, e.g. 500 with duration 2000.
        if (isFirst) {
            for (int i = 0; i < 3; ++i) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 3; ++i) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }
}
