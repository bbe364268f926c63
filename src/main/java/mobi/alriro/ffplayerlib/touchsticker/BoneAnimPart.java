/*
 * Spawns bone stickers at touch points, each a randomly chosen one of two static bitmaps shared by
 * all instances. onTouch decides when to spawn, and addAnimImage picks the bitmap, timing and
 * size, adds an AnimImage to animImages and pushes this part's endTime later if needed. The
 * constructor loads the bitmaps and onRelease recycles them, each gated by the create-object
 * record.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BoneAnimPart extends AbsTouchAnimPart {
    private static Bitmap[] bmps = new Bitmap[2];
    private static String[] paths = {
            "touchanim/bone/01.webp",
            "touchanim/bone/02.webp",
    };

    public BoneAnimPart(Context context, long startTime) {
        super(context, startTime);
        // The bitmaps are shared by all instances and only loaded for the first one
        if (addCreateObjectRecord(BoneAnimPart.class)) {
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

        // Times are relative to this part's startTime. The start is delayed by up to a quarter of
        // duration, which must be at least 4 so nextInt gets a positive bound.
        long startTime = timeOffset + random.nextInt((int) duration / 4);
        // The second bitmap lives 101 to 200 ms longer, since -(r - 200) with r in 0..99 is 200 -
        // r. For example, duration 1000, start 100 and r 50 give end 1250.
        long endTime = startTime + duration + (i != 0 ? -(random.nextInt(100) - 200) : 0);
        // Keeps the part's absolute endTime at the latest end of any spawned image.
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        getFValueFromRelative(200);

        int baseW = 0;

        int maxRandomW = getIValueFromRelative(20);
        int lvWidth;
        switch (i) {
            case 0:
                int minW = getIValueFromRelative(300);
                // Width is 300 or 350 relative units, by bitmap, plus a random extra below 20
                // relative units.
                lvWidth = minW + random.nextInt(maxRandomW);
                baseW = lvWidth;
                break;
            case 1:
                minW = getIValueFromRelative(350);
                lvWidth = minW + random.nextInt(maxRandomW);
                baseW = lvWidth;
                break;
        }
        int showW = baseW;
        // Height keeps the bitmap's aspect, and the position centres the image on the touch.
        int showH = Math.round(showW / animImage.getWhScale());
        float realX = x - (showW / 2);
        float realY = y - (showH / 2);
        animImage.setX(realX);
        animImage.setY(realY);
        animImage.setShowWidth(showW);

        List<ValueAnimator> animators = new ArrayList<>();
        // Width grows by 100 relative units over the whole lifetime while alpha fades in over 200
        // ms.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showW, showW + getIValueFromRelative(100)});
        setAnim(widthAnim, endTime - startTime);
        animators.add(widthAnim);
        ObjectAnimator showImageAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
        setAnim(showImageAnim, 200);
        animators.add(showImageAnim);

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
        return -705619800;
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled and cleared only when delCreateObjectRecord returns true, so
        // other instances keep them until then.
        if (delCreateObjectRecord(BoneAnimPart.class)) {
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

        // After the first spawn, a new bone appears only once more than duration has passed since
        // the last one.
        if (Math.abs(timeOffset - lastAddTime) > duration) {
            addAnimImage(x, y, timeOffset - startTime);
            lastAddTime = timeOffset;
        }
    }
}
