/*
 * Builds a frame effect: while the user is touching, heart images pop up one by one at evenly
 * spaced slots around a rectangle inset from the canvas edges, and the rectangle itself is drawn
 * as a gradient border. onTouch drives everything. The first touch places an image, and then a
 * ValueAnimator, seeked to the elapsed time, shortens the gap between additions. addAnimImage
 * builds the border path and paint lazily on its first call and marks slots in usedIndexes so no
 * slot is reused. onDraw draws the border before the parent draws the images.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VDHeartFramePart extends AbsTouchAnimPart {
    /**
     * Static, so all instances share the same nine asset names and decoded bitmaps.
     */
    private static String[] paths = new String[9];
    private static Bitmap[] bmps = new Bitmap[9];
    private PathMeasure pathMeasure;
    /**
     * 添加特效的间隔时间
     */
    private int addOffsetTime;
    private long lastAddTime;
    private boolean isFirst;
    /**
     * Count of images placed. onTouch stops adding once it reaches maxRose, so the slot search in
     * addAnimImage always has a free index left.
     */
    private int rose;
    private int maxRose;
    /**
     * Starts as a spacing in relative units. On the first add it is replaced by the pixel spacing
     * that divides the perimeter evenly.
     */
    private float distance;
    /**
     * Slot indexes already taken on the perimeter, each at most once.
     */
    ArrayList<Integer> usedIndexes;
    private ValueAnimator valueAnimator;
    private int pathMeasureLength;
    private RectF rect;
    private Paint paint;

    RectF drawRect;

    public VDHeartFramePart(Context context, long duration) {
        super(context, duration);
        isFirst = true;
        rose = 0;
        maxRose = 10;
        pathMeasureLength = 0;
        distance = 180;
        usedIndexes = new ArrayList<>();

        drawRect = new RectF();

        // Produces the names 01.webp to 09.webp.
        for (int a = 0; a < paths.length; a++) {
            paths[a] = "frame/vd_heart/0" + (a + 1) + ".webp";
        }
        // Decodes the shared bitmaps only when addCreateObjectRecord returns true; otherwise the
        // arrays already filled are reused.
        if (addCreateObjectRecord(VDHeartFramePart.class)) {
            for (int j = 0; j < paths.length; j++) {
                bmps[j] = getImageFromAssets(paths[j]);
            }
        }

        // Gap between additions goes linearly from 300 to 60 ms over the first second of touching.
        // onTouch seeks it, so at 500 ms elapsed the gap is 180 ms, and past 1000 ms it stays 60.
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

        paint = new Paint();
        paint.setStrokeWidth(DisplayUtil.dip2px(context, 4));
        // 描边效果
        paint.setStyle(Paint.Style.STROKE);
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
        float width;
        // The first five images get a random width of 50 to 199 relative units. The others get 1.2
        // times their bitmap width plus up to 19 units.
        if(index<5){
            width = random.nextInt(getIValueFromRelative(150)) + getIValueFromRelative(50);
        }else{
            width = getIValueFromRelative(bmps[index].getWidth()*1.2f) + random.nextInt(getIValueFromRelative(20));
        }
        int showHeight = Math.round(width / animImage.getWhScale());
        // Built on the first add from the canvas size at that moment, then reused for every later
        // image.
        if(pathMeasure == null){
            Path path = new Path();
            float margin = getIValueFromRelative(120);
            RectF rectF = new RectF(margin, margin, getFWidthFromRelative(1080) - margin, getFHeightFromRelative(1080) - margin);
            path.addRect(rectF, Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path,true);
            // Example: if the inset rectangle were 840 by 840 px (perimeter 3360) and 180 relative
            // units were 180 px, maxRose = round(18.67) = 19 and distance becomes 3360 / 19 ≈
            // 176.8.
            maxRose = Math.round(pathMeasure.getLength() / getIValueFromRelative(distance));
            distance = pathMeasure.getLength() / maxRose;

            margin = getIValueFromRelative(120);
            rect = new RectF(margin, margin, getFWidthFromRelative(1080) - margin, getFHeightFromRelative(1080) - margin);
            float w = getFWidthFromRelative(1080);
            float h = getFHeightFromRelative(1080);
            LinearGradient linearGradient = new LinearGradient(0, 0, w, h, new int[]{Color.parseColor("#dac46f"), Color.parseColor("#bb9432")}, new float[]{0, 1}, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }

        float[] pos;
        pos = new float[2];
        int pointIndex = 0;
        boolean success;
        // Retries random slots until it finds one not in usedIndexes.
        do {
            success = true;
            pointIndex = random.nextInt(maxRose);

            if(usedIndexes.contains(pointIndex)){
                success = false;
            }
        } while (!success);

        usedIndexes.add(pointIndex);

        // Centre point of the slot, at arc length distance × index along the clockwise rectangle.
        pathMeasure.getPosTan(distance * pointIndex, pos, null);

        animImage.setShowWidth(width);
        // Jitters each image by −50 to 49 relative units on each axis, so the slots don't look
        // rigid.
        float xoff = getIValueFromRelative(random.nextInt(100) - 50);
        float yoff = getIValueFromRelative(random.nextInt(100) - 50);
        animImage.setX(pos[0] - width / 2 + xoff);
        animImage.setY(pos[1] - showHeight / 2f + yoff);

        // Grows the image from 20% to full size over 500 ms. The end time of Long.MAX_VALUE keeps
        // it on screen from then on.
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

    /**
     * Maps a value on a 1080 scale to canvas pixels; with a canvasHeight of 720, 120 gives 80.
     */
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
        // Every instance returns the same constant, so all of them hash alike.
        return -961040472;
    }

    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        // rect is in canvasWidth pixels. Scaling by the real canvas width (for example 1080 / 540
        // = 2) puts the border at output resolution, and the same factor is used for height.
        if (rect != null) {
            float w = canvas.getWidth();
            float scale = w / canvasWidth;
            drawRect.set(rect.left * scale,rect.top * scale, rect.right * scale, rect.bottom * scale);
            canvas.drawRect(drawRect, paint);
        }

        super.onDraw(canvas, currentTime);
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(VDHeartFramePart . class)) {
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
        // The first touch places one image at once and starts the timing for the gaps.
        if (isFirst) {
            addAnimImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }

        // Seeks the interval animator to the elapsed time; its listener updates addOffsetTime.
        valueAnimator.setCurrentPlayTime(currentTime - startTime);

        // Math.abs makes a backward jump in time also count as elapsed. lastAddTime is reset even
        // when the frame is full.
        if (Math.abs(currentTime - lastAddTime) > addOffsetTime) {
            if (rose < maxRose) {
                addAnimImage(currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

}
