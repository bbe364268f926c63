/*
 * Builds a rose frame effect: while the user is touching, a single rose image is placed at a
 * random unused slot among evenly spaced points on a rectangle inset from the canvas edges. The
 * roses keep accumulating until every slot holds one. onTouch seeks a ValueAnimator to the elapsed
 * time, which shortens the gap between additions from 300 to 60 ms. addAnimImage builds the path
 * on its first call and records the slots it uses in usedIndexes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class VDRoseFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{"frame/rose/01.webp"};
    /**
     * A static single bitmap, shared by all instances.
     */
    private static Bitmap[] bmps = new Bitmap[1];
    private PathMeasure pathMeasure;
    /**
     * 添加特效的间隔时间
     */
    private int addOffsetTime;
    private long lastAddTime;
    private boolean isFirst;
    /**
     * Number of roses placed. onTouch stops adding once it equals maxRose, so the slot search can
     * always end.
     */
    private int rose;
    private int maxRose;
    /**
     * Spacing in relative units until the first add turns it into the pixel spacing that evenly
     * divides the perimeter.
     */
    private float distance;
    ArrayList<Integer> usedIndexes;
    private ValueAnimator valueAnimator;
    private int pathMeasureLength;

    public VDRoseFramePart(Context context, long duration) {
        super(context, duration);
        isFirst = true;
        rose = 0;
        maxRose = 10;
        pathMeasureLength = 0;
        distance = 130;
        usedIndexes = new ArrayList<>();

        // The rose is decoded only when addCreateObjectRecord returns true.
        if (addCreateObjectRecord(VDRoseFramePart. class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

        // Interval between additions, moving linearly from 300 to 60 ms over one second of
        // touching and holding 60 after that.
        valueAnimator = ValueAnimator.ofInt(300, 60);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int values = (int) animation.getAnimatedValue();
                addOffsetTime = values;
            }
        });
    }

    private void addAnimImage(long currentTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        list.add(bmps[index]);
        animImage.setImages(list);
        animImage.setStartTime(currentTime);
        animImage.setEndTime(Long.MAX_VALUE);
        List<ValueAnimator> list2 = new ArrayList<>();
        // Random width of 100 to 209 relative units.
        final float width = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(110));
        int showHeight = Math.round(width / animImage.getWhScale());

        // The perimeter path is built once from the canvas size at the first add.
        if(pathMeasure == null){
            Path path = new Path();
            float margin = getIValueFromRelative(80);
            RectF rectF = new RectF(margin, margin, getFWidthFromRelative(1080) - margin, getFHeightFromRelative(1080) - margin);
            path.addRect(rectF, Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path,true);
            // Example: an 880 by 880 px rectangle has a perimeter of 3520. If 130 relative units
            // were 130 px, maxRose = round(27.08) = 27 and distance becomes ≈130.4.
            maxRose = Math.round(pathMeasure.getLength() / getIValueFromRelative(distance));
            distance = pathMeasure.getLength() / maxRose;
        }

        float[] pos;

        pos = new float[2];
        int pointIndex ;
        boolean success;
        // Draws random slots until one not in usedIndexes comes up.
        do {
            success = true;
            pointIndex = random.nextInt(maxRose);

            if(usedIndexes.contains(pointIndex)){
                success = false;
            }
        } while (!success);

        usedIndexes.add(pointIndex);


        // Slot centre at arc length distance × index along the clockwise rectangle.
        pathMeasure.getPosTan(distance * pointIndex, pos, null);

        animImage.setShowWidth(width);
        // Centres the rose on the slot without jitter.
        animImage.setX(pos[0] - width / 2);
        animImage.setY(pos[1] - showHeight / 2f);

        // Scales in from 20% over 500 ms. The unbounded end time keeps each rose on screen from
        // then on.
        ObjectAnimator xScale = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f,1);
        xScale.setDuration(500);
        list2.add(xScale);

        xScale = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f,1);
        xScale.setDuration(500);
        list2.add(xScale);

        animImage.setAlpha(255);

        animImage.setAnimators(list2);
        animImages.add(animImage);
        rose++;
    }

    //设置动画标准属性
    private void setAnim(ObjectAnimator animator, long durTime) {
        animator.setDuration(durTime);
        animator.setInterpolator(new LinearInterpolator());
    }

    public float getFHeightFromRelative(float relativeValue) {
        return canvasHeight * (relativeValue / 1080);
    }

    public float getFWidthFromRelative(float relativeValue) {
        return canvasWidth * (relativeValue / 1080);
    }

    public int getIWidthFromRelative(float relativeValue) {
        return Math.round(canvasWidth * (relativeValue / 1080));
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return -968746397;
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmap only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(VDRoseFramePart. class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled())
                    bmp.recycle();
            }
            for (int i = 0; i < bmps.length; i++)
                bmps[i] = null;
        }
    }

    @Override
    protected void onTouch(float pointX, float pointY, long currentTime) {
        // The first touch places one rose at once.
        if (isFirst) {
            addAnimImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }

        // Seeking drives addOffsetTime through the update listener.
        valueAnimator.setCurrentPlayTime(currentTime - startTime);

        // Math.abs treats a backward time jump as elapsed too. Once the frame is full, only
        // lastAddTime keeps updating.
        if (Math.abs(currentTime - lastAddTime) > addOffsetTime) {
            if (rose < maxRose) {
                addAnimImage(currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

}
