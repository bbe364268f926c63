/*
 * Spawns drifting, shrinking, fading copies of one shared bitmap around the touch point as the
 * finger moves. onTouch decides when to add images. addAnimImage builds each AnimImage with its
 * own random timing, placement and ObjectAnimators, then appends it to the inherited animImages
 * list. The bitmap is static, so every instance shares it. It is loaded in the constructor and
 * recycled in onRelease only when the inherited create and delete record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class HaSymbolsAnimPart extends AbsTouchAnimPart {

    /**
     * Shared by all instances; null until the constructor's record check lets the load run, and
     * set back to null by onRelease.
     */
    private static Bitmap bmps;

    public HaSymbolsAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(HaSymbolsAnimPart.class)){
            bmps = getImageFromAssets("touchanim/literalsymbols/Ha.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds one image at once and starts the spacing clock. Later calls add a
        // batch of four only after more than a quarter of duration has passed. Math.abs makes a
        // jump backward in time trigger a batch as well.
        if(isFirst){
            for(int i=0;i<1;i++){
                addAnimImage(x,y,time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        if(Math.abs(time - lastAddTime) > duration / 4){
            for(int i=0;i<4;i++){
                addAnimImage(x,y,time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y,long time) {
        if (null == bmps) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmps);
        animImage.setImages(bitmaps);
        long startT = time;
        // Each image starts up to a quarter duration late and lives from 1.5 to just under 2.5
        // durations; with duration 1000, t is 1500 to 2499. endTime grows to cover the latest end,
        // turned back into absolute time by adding startTime.
        startT += random.nextInt((int) duration / 4);
        long endT = startT + duration + random.nextInt((int) duration) + duration / 2;
        if(endTime < startTime + endT){
            endTime = startTime + endT;
        }

        long t = endT - startT;
        animImage.setStartTime(startT);
        animImage.setEndTime(endT);
        animImage.setAlpha(255);
        int bw = getIValueFromRelative(180);
        int bh = Math.round(bw / animImage.getWhScale());
        float left = x - getFValueFromRelative(90 - 30);
        float right = x + getFValueFromRelative(90 - 30);
        float top = y - getFValueFromRelative(90 - 30);
        float bottom = y + getFValueFromRelative(90 - 30);
        // The spawn box is 60 relative units either side of the touch, clipped to the canvas. If
        // clipping leaves a side under one pixel, 10 is used so nextInt gets a positive bound.
        if (left < 0) left = 0;
        if (right > canvasWidth) right = canvasWidth;
        if (top < 0) top = 0;
        if (bottom > canvasHeight) bottom = canvasHeight;
        int px = (int) (right - left); if(px<1) px = 10;
        int py = (int) (bottom - top); if(py<1) py = 10;
        animImage.setRotate(random.nextInt(120) - 60);
        animImage.setShowWidth(random.nextInt(bw / 2));
        List<ValueAnimator> anims = new ArrayList<>();

        // Scale and showWidth shrink over one duration, while the movement and fade below run for
        // the whole lifetime t.
        ObjectAnimator sxa = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 0.7f);
        setAnim(sxa, duration);
        anims.add(sxa);
        ObjectAnimator sya = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 0.7f);
        setAnim(sya, duration);
        anims.add(sya);
        ObjectAnimator swa = ObjectAnimator.ofFloat(animImage, "showWidth", bw, getIValueFromRelative(80));
        setAnim(swa, duration);
        anims.add(swa);
        int angle = random.nextInt(getIValueFromRelative(180));
        int dis = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(60));
        double dx = Math.cos(Math.toRadians(angle)) * dis * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        double dy = Math.sin(Math.toRadians(angle)) * dis * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        // The start point is picked near the touch. xa and ya then move it by dx/dy, so it ends
        // one offset away from the picked spot.
        animImage.setX(left + random.nextInt(px) - bw /2);
        animImage.setY(top + random.nextInt(py) - bh /2);

        ObjectAnimator xa = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(dx));
        setAnim(xa, t);
        anims.add(xa);
        ObjectAnimator ya = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(dy));
        setAnim(ya, t);
        anims.add(ya);
        // Alpha steps through the listed values and ends almost transparent at endT.
        ObjectAnimator aa = ObjectAnimator.ofInt(animImage, "alpha", 255, 230, 210, 180, 10);
        setAnim(aa, t);
        anims.add(aa);

        animImage.setAnimators(anims);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed value, so all instances hash alike.
        return -1726088634;
    }

    @Override
    public void onRelease() {
        // Recycling waits for the record call because the bitmap is static and shared by all
        // instances.
        if (delCreateObjectRecord(HaSymbolsAnimPart.class)) {
            if (bmps != null && !bmps.isRecycled()) {
                bmps.recycle();
            }
            bmps = null;
        }
    }
}
