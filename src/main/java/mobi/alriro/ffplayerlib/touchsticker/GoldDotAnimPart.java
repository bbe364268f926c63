/*
 * Spawns bursts of small tinted dot sprites around a touch point that drift, swell and fade. The
 * static bitmap is shared by all instances; it is loaded in the constructor only when
 * addCreateObjectRecord returns true and recycled in onRelease only when delCreateObjectRecord
 * returns true. onTouch calls addAnimImage ten times per burst. Each call builds one AnimImage
 * with its own random timing, size, offset and property animators, appends it to animImages and
 * stretches this.endTime to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class GoldDotAnimPart extends AbsTouchAnimPart {
    /**
     * Static, so every instance draws the same bitmap; addAnimImage adds nothing while it is null.
     */
    private static Bitmap bmp;
    /**
     * Each entry is six hex digits, read in pairs as red, green and blue.
     */
    private String[] colors = {"FEE253"};

    public GoldDotAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GoldDotAnimPart.class)) {
            bmp = getImageFromAssets("touchanim/colorstar/03.webp");
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmp == null) {
            return;
        }
        //创建动画
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmappics = new ArrayList<>();
        bitmappics.add(bmp);
        animImage.setImages(bitmappics);
        // With "FEE253" the pairs give 254/255, 226/255 and 83/255 for the three channels.
        int i = random.nextInt(colors.length);
        animImage.setRGB(Integer.valueOf(colors[i].substring(0, 2), 16) / 255f, Integer.valueOf(colors[i].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[i].substring(4, 6), 16) / 255f);
        //设置开始结束时间
        long starttime = time + random.nextInt((int) duration / 40);
        // Times are relative to this part's startTime. The start is delayed by 0 to duration/40 -
        // 1. Because random.nextInt(100) - 200 lies in -200..-101, the life is duration plus 101
        // to 200. With duration 2000, a start of 10 ends between 2111 and 2210. The bound needs
        // duration of at least 40, because nextInt rejects a zero bound.
        long endTime = starttime + duration - (random.nextInt(100) - 200);
        // this.endTime is absolute, so the relative end is shifted by startTime before the
        // comparison.
        if (this.endTime < startTime + endTime) {
            this.endTime = startTime + endTime;
        }
        long dur = endTime - starttime;
        animImage.setStartTime(starttime);
        animImage.setEndTime(endTime);
        int imgWidth;
        int width;
        imgWidth = getIValueFromRelative(20f);
        // Dot width is one to two times the 5-unit relative size; height is used only to recenter
        // the dot.
        width = getIValueFromRelative(5) + random.nextInt(getIValueFromRelative(5));
        int height = Math.round(width / animImage.getWhScale());
        // The random offset of up to imgWidth puts the dot right of and below the touch point
        // rather than around it.
        animImage.setX(x + random.nextInt(imgWidth) - width / 2);
        animImage.setY(y + random.nextInt(imgWidth) - height / 2);
        animImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<>();
        //设置宽度动画
        ObjectAnimator whAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, width + random.nextInt(imgWidth));
        // Width grows by up to imgWidth over the whole life.
        setAnim(whAnim, dur);
        animators.add(whAnim);
        //设置y动画
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),
                animImage.getY() - getIValueFromRelative(50f) + random.nextInt(getIValueFromRelative(100f)));
        // The end position lies up to 50 relative units above or below the start.
        setAnim(yAnim, dur);
        animators.add(yAnim);
        //设置x动画
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),
                animImage.getX() - getIValueFromRelative(50f) + random.nextInt(getIValueFromRelative(100f)));
        setAnim(xAnim, dur);
        animators.add(xAnim);

        //设置透明度动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        // The keyframes are evenly spaced, so the dot stays almost opaque for two thirds of its
        // life and then fades to 0.
        setAnim(alphaAnim, dur);
        animators.add(alphaAnim);

        ObjectAnimator hAnim;
        // Brightness rises from 70 to 80 or 90 with equal odds, slowing toward the end.
        hAnim = ObjectAnimator.ofInt(animImage, "brightness", 70, random.nextInt(2) == 0 ? 80 : 90);
        hAnim.setDuration(dur);
        hAnim.setInterpolator(new DecelerateInterpolator());
        hAnim.setRepeatCount(0);
        animators.add(hAnim);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            // The first touch spawns a burst at once. lastAddTime is then set, so the check below
            // sees no gap and does not spawn a second burst on the same call.
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Later touches spawn another burst of ten only after more than duration/40 has passed.
        if (Math.abs(time - lastAddTime) > duration / 40) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmap is recycled and cleared only when delCreateObjectRecord returns true;
        // otherwise it is left loaded.
        if (delCreateObjectRecord(GoldDotAnimPart.class)) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return -139027091;
    }
}
