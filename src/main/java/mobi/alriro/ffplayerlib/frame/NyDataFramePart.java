/*
 * Draws four images hanging on coloured strings that bob up and down, plus small flakes that fall
 * and spin. On the first touch, onTouch adds one hanging image per bmpData entry and five flakes.
 * After that it adds five more flakes whenever more than a tenth of the duration has passed.
 * onDraw lets the base class paint the images, then draws a vertical line from the top edge down
 * to each hanging image. The bitmaps are static and shared by all instances. They are loaded and
 * recycled only when the create/delete record calls return true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 *  新年元素
 */
public class NyDataFramePart extends AbsTouchAnimPart {

    /**
     * Hanging images; addAnimImage uses the loop index directly, so entry i always gets the
     * layout, bob and colour for index i.
     */
    private static String[] pathData = {"frame/ny_date/01.webp","frame/ny_date/02.webp", "frame/ny_date/03.webp", "frame/ny_date/04.webp"};
    /**
     * Flake images, picked at random for each falling sprite.
     */
    private static String[] pathFl = {"frame/ny_date/001.webp","frame/ny_date/002.webp", "frame/ny_date/003.webp", "frame/ny_date/004.webp","frame/ny_date/005.webp"};
    private static Bitmap[] bmpData = new Bitmap[4];
    private static Bitmap[] bmpFl = new Bitmap[5];
    /**
     * One Paint reused for every string; onDraw replaces its colour and alpha per image, so the
     * white set here is always overwritten before a draw.
     */
    private Paint paint;
    /**
     * String thickness in canvas units, 10 units on the 1080-wide reference; recomputed on every
     * touch so it follows the current canvasWidth.
     */
    private int penWidth;

    public NyDataFramePart(Context text, long durationInMs) {
        super(text, durationInMs);

        if (addCreateObjectRecord(NyDataFramePart.class)) {
            for (int i = 0; i < pathData.length; i++) {
                bmpData[i] = getImageFromAssets(pathData[i]);
            }
            for (int i = 0; i < pathFl.length; i++) {
                bmpFl[i] = getImageFromAssets(pathFl[i]);
            }
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    private void addAnimImage(int cw, int ch, long time, int which){
        if(bmpData==null){
            return;
        }
        NyDataAnimImage animImage = new NyDataAnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // which must be a valid bmpData index (0 to 3), since it indexes the array before any
        // other check.
        int index = which;
        if(bmpData[index]==null||bmpData[index].isRecycled()){
            return;
        }
        images.add(bmpData[index]);
        animImage.setIndexs(which);
        animImage.setImages(images);
        animImage.setStartTime(time);
        // An end time of Long.MAX_VALUE keeps the hanging images on screen for the rest of
        // playback.
        animImage.setEndTime(Long.MAX_VALUE);

        // Derived from the bitmap's pixel width, doubled when useDoubleWidth is set, enlarged by
        // 1.3 and scaled to the canvas. A 60 px bitmap without doubling becomes 78, which is 39 on
        // a 540-wide canvas.
        int showWidth = bmpData[index].getWidth();
        if (AppContextHolder.useDoubleWidth){
            showWidth = showWidth * 2;
        }
        showWidth = (int) (showWidth * 1.3f);
        float x = getIWidthFromRelative(270 * which);
        showWidth = getIWidthFromRelative(showWidth);
        animImage.setShowWidth(showWidth);
        // Places the four images around the centre at 540 reference units. With showWidth 78 on a
        // 1080 canvas they sit at 306, 462, 588 and 696.
        if (index == 0){
            x = getIWidthFromRelative(540) - showWidth * 3;
            animImage.setX(x);
        }else if (index == 1){
            x = getIWidthFromRelative(540) - showWidth;
            animImage.setX(x);
        }else if (index == 2){
            x = getIWidthFromRelative(540) + showWidth - getIWidthFromRelative(30);
            animImage.setX(x);
        }else if (index == 3){
            x = getIWidthFromRelative(540) + showWidth * 2;
            animImage.setX(x);
        }else {
            animImage.setX(x);
        }
        animImage.setAlpha(255);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator oa;
        // Images 0 and 2 start at the top and drop, while 1 and 3 start low and rise, so
        // neighbours bob in opposite phase. REVERSE with INFINITE repeat keeps them moving for as
        // long as they live.
        if (index == 0){
            oa = ObjectAnimator.ofFloat(animImage, "y", 0, getIValueFromRelative(106f), 0);
            oa.setDuration(duration);
            oa.setInterpolator(new LinearInterpolator());
            oa.setRepeatMode(ValueAnimator.REVERSE);
            oa.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(oa);
        }else if(index == 1||index ==3){
            oa = ObjectAnimator.ofFloat(animImage, "y",getIValueFromRelative(106f), 0, getIValueFromRelative(106f));
            oa.setDuration(duration);
            oa.setInterpolator(new LinearInterpolator());
            oa.setRepeatMode(ValueAnimator.REVERSE);
            oa.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(oa);
        }else if (index == 2){
            oa = ObjectAnimator.ofFloat(animImage, "y", 0,getIValueFromRelative(76f),0);
            oa.setDuration(duration);
            oa.setInterpolator(new LinearInterpolator());
            oa.setRepeatMode(ValueAnimator.REVERSE);
            oa.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(oa);
        }
        // Fades the image in once over one duration; the default interpolator is used because none
        // is set.
        oa = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        oa.setDuration(duration);
        animators.add(oa);
        animImage.setAnimators(animators);

        animImages.add(animImage);

        // Per-image horizontal nudges that onDraw adds to the string's x, so each string meets its
        // image at a fitting point.
        if (index == 0){
            animImage.setxOffset(getIWidthFromRelative(8f));
        }else if (index == 1){
            animImage.setxOffset(getIWidthFromRelative(5f));
        }else if (index == 2){
            animImage.setxOffset(-getIWidthFromRelative(15f));
        }else if (index == 3){
            animImage.setxOffset(getIWidthFromRelative(1f));
        }
        animImage.setyoffset(getIWidthFromRelative(1f));
    }

    /**
     * Spawns one flake with a random bitmap, a start delayed by up to 300 ms and a width of 19 to
     * 34 reference units. Its x is random across the width and centred on the flake.
     */
    private void addAnimImage1(int cw, int ch, long time){
        if(bmpFl==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmpFl.length);
        if(bmpFl[index]==null||bmpFl[index].isRecycled()){
            return;
        }
        images.add(bmpFl[index]);
        animImage.setImages(images);
        long st = time + random.nextInt(300);
        animImage.setStartTime(st);
        animImage.setEndTime(st + duration);
        int canvasWidth = getIValueFromRelative(1080);
        int showWidth = getIValueFromRelative(19) + getIValueFromRelative(random.nextInt(16));
        animImage.setShowWidth(showWidth);
        animImage.setX(random.nextInt(canvasWidth) - showWidth / 2f);
        List<ValueAnimator> animators = new ArrayList<>();
        // Falls from one flake-width above the top edge down to canvasHeight, so it enters and
        // leaves the frame fully.
        ObjectAnimator oa = ObjectAnimator.ofFloat(animImage, "y", -showWidth, canvasHeight);
        oa.setDuration(duration);
        animators.add(oa);
        // The alpha run lasts two thirds of the fall. Opacity holds through its first two keyframe
        // intervals and drops to 0 in the last, so the flake vanishes before reaching the bottom.
        oa = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,0);
        oa.setDuration((long) (duration/1.5));
        animators.add(oa);
        // Two full turns, slowing toward the end because of the decelerate curve.
        oa = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360, 720);
        oa.setDuration(duration);
        oa.setInterpolator(new DecelerateInterpolator());
        animators.add(oa);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Maps a 1080-wide reference value onto the actual canvasWidth with rounding; on a 720-wide
     * canvas, 270 becomes 180.
     */
    public int getIWidthFromRelative(float relativeWidth){
        return Math.round(canvasWidth*(relativeWidth/1080));
    }

    @Override
    public int hashCode() {
        return 120524363;
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        penWidth = getIWidthFromRelative(10);
        if(isFirst){
            for (int i=0;i<bmpData.length;i++){
                addAnimImage(0, 0, currentTime - startTime, i);
            }
            for (int i=0;i<5;i++){
                addAnimImage1(0, 0, currentTime - startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }

        // Example: with duration 3000, a new batch of five flakes is added once more than 300 ms
        // have passed since the last one.
        if (Math.abs(currentTime-lastAddTime)> duration/10){
            for (int i=0;i<5;i++){
                addAnimImage1(0, 0, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
     }

    @Override
    public void onDraw(Canvas canvas, long time){
        // The base class draws the images first, so the strings drawn below appear on top of them.
        super.onDraw(canvas, time);
        // Converts canvasWidth-based coordinates into the pixel size of the canvas being drawn on;
        // both the x and the y of each line are multiplied by it.
        float scale = canvas.getWidth() / canvasWidth;
        float width = penWidth *scale;
        paint.setStrokeWidth(width);
        for (AnimImage image : animImages){
            if (image instanceof NyDataAnimImage){
                NyDataAnimImage animImage = (NyDataAnimImage) image;
                // Centres the string under the image, less half the stroke so the stroke's middle
                // is on that centre, plus the per-image nudge.
                float x = animImage.getX() + animImage.getShowWidth()/2f - width/2f + animImage.getxOffset();
                float y = animImage.getY() + animImage.getyoffset();
                if (animImage.getIndexs() == 0){
                    // Sets only the colour here; the alpha of 0 is replaced on the next step by
                    // the image's alpha, so each string fades in with its image.
                    paint.setARGB(0, 242, 10, 83);
                }else if (animImage.getIndexs() == 1){
                    paint.setARGB(0, 0, 207, 187);
                }else if (animImage.getIndexs() == 2){
                    paint.setARGB(0, 0, 161, 228);
                }else if (animImage.getIndexs() == 3){
                    paint.setARGB(0, 255, 177, 30);
                }else {
                    paint.setARGB(0, 0, 0, 0);
                }
                paint.setAlpha(image.getAlpha());
                // Runs from the top edge to the image's current y plus its y nudge, so the string
                // follows the bobbing.
                canvas.drawLine(x * scale, 0, x * scale, y * scale, paint);
            }
        }
    }

    /**
     * AnimImage extended with the slot index that picks the string colour, and the nudges onDraw
     * applies to the string's end.
     */
    class NyDataAnimImage extends AnimImage{

        private float indexs;
        private float xOffset;
        private float yoffset;

        public NyDataAnimImage(Context context) {
            super(context);
        }

        public float getIndexs() {
            return indexs;
        }

        public float getxOffset() {
            return xOffset;
        }

        public float getyoffset() {
            return yoffset;
        }

        public void setIndexs(float indexs) {
            this.indexs = indexs;
        }

        public void setxOffset(float xOffset) {
            this.xOffset = xOffset;
        }

        public void setyoffset(float yoffset) {
            this.yoffset = yoffset;
        }
    }

    @Override
    public void onRelease() {
        // Frees both shared bitmap sets only when the delete-record call returns true. Nulling the
        // entries makes later spawn attempts return early.
        if (delCreateObjectRecord(NyDataFramePart.class)) {
            for (Bitmap bitmap : bmpData) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i< bmpData.length;i++){
                bmpData[i]= null;
            }
            for (Bitmap bitmap : bmpFl) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i< bmpFl.length;i++){
                bmpFl[i]= null;
            }
        }
    }

}
