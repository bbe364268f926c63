/*
 * Spawns flying images on touch. When addCreateObjectRecord returns true, the constructor loads
 * eight asset images into a static list shared by all instances, each wrapped in an EnhanceBitmap
 * with its own start and end zoom. Each touch that passes the timing test in onTouch picks two
 * random entries and calls addAnimImage. addAnimImage builds an AnimImage whose x, y and width
 * animate over 1800 ms, so it flies outward from near the centre along a random angle while
 * growing. onRelease frees the shared list when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PassThroughFramePart extends AbsTouchAnimPart {
    /**
     * This list is shared by every instance: the constructor fills it and onRelease empties it.
     * onTouch needs it non-empty, because nextInt(0) throws.
     */
    private  static  List<EnhanceBitmap> bmps = new ArrayList<>();
    private static String[] paths = new String[]{
            "frame/passthrough/pass_through_0.webp",
            "frame/passthrough/pass_through_1.webp",
            "frame/passthrough/pass_through_2.webp",
            "frame/passthrough/pass_through_3.webp",
            "frame/passthrough/pass_through_4.webp",
            "frame/passthrough/pass_through_5.webp",
            "frame/passthrough/pass_through_6.webp",
            "frame/passthrough/pass_through_7.webp",
    };

    private boolean isFirst = true;

    public PassThroughFramePart(Context context, long duration) {
        super(context, duration);

        // The list is filled only when addCreateObjectRecord returns true; otherwise the
        // constructor leaves whatever the list already holds.
        if(addCreateObjectRecord(PassThroughFramePart.class)) {

            EnhanceBitmap enhanceBitmap1 = new EnhanceBitmap();

                enhanceBitmap1.setBitmap(getImageFromAssets(paths[0]));
            enhanceBitmap1.setEndZoom(1f);
            enhanceBitmap1.setStartZoom(0.1f);
            bmps.add(enhanceBitmap1);
            EnhanceBitmap enhanceBitmap2 = new EnhanceBitmap();

            enhanceBitmap2.setBitmap(getImageFromAssets(paths[1]));
            enhanceBitmap2.setEndZoom(1f);
            enhanceBitmap2.setStartZoom(0.1f);
            bmps.add(enhanceBitmap2);
            EnhanceBitmap enhanceBitmap3 = new EnhanceBitmap();

            enhanceBitmap3.setBitmap(getImageFromAssets(paths[2]));
            enhanceBitmap3.setEndZoom(1f);
            enhanceBitmap3.setStartZoom(0.1f);
            bmps.add(enhanceBitmap3);
            EnhanceBitmap enhanceBitmap4 = new EnhanceBitmap();

            enhanceBitmap4.setBitmap(getImageFromAssets(paths[3]));
            enhanceBitmap4.setEndZoom(1f);
            enhanceBitmap4.setStartZoom(0.1f);
            bmps.add(enhanceBitmap4);
            EnhanceBitmap enhanceBitmap5 = new EnhanceBitmap();

            enhanceBitmap5.setBitmap(getImageFromAssets(paths[4]));
            enhanceBitmap5.setEndZoom(1f);
            enhanceBitmap5.setStartZoom(0.1f);
            bmps.add(enhanceBitmap5);
            EnhanceBitmap enhanceBitmap6 = new EnhanceBitmap();

            enhanceBitmap6.setBitmap(getImageFromAssets(paths[5]));
            enhanceBitmap6.setEndZoom(1.2f);
            enhanceBitmap6.setStartZoom(0.1f);
            bmps.add(enhanceBitmap6);
            EnhanceBitmap enhanceBitmap7 = new EnhanceBitmap();

            enhanceBitmap7.setBitmap(getImageFromAssets(paths[6]));
            enhanceBitmap7.setEndZoom(1.1f);
            enhanceBitmap7.setStartZoom(0.1f);
            bmps.add(enhanceBitmap7);
            EnhanceBitmap enhanceBitmap8 = new EnhanceBitmap();

            enhanceBitmap8.setBitmap(getImageFromAssets(paths[7]));
            enhanceBitmap8.setEndZoom(1.3f);
            // A start zoom of 0 makes this image begin at zero width.
            enhanceBitmap8.setStartZoom(0.0f);
            bmps.add(enhanceBitmap8);


        }
    }

    /**
     * Geometry is written into the shared EnhanceBitmap, but every animator copies its start and
     * end values when it is created. A later call that picks the same entry therefore does not
     * move images already added.
     */
    private void addAnimImage(long startTime,int index){
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        list.add(bmps.get(index).getBitmap());
        animImage.setImages(list);
        animImage.setX(random.nextInt((int)canvasWidth));
        animImage.setY(100);
        animImage.setBmpIndex(0);
        animImage.setShowWidth(canvasWidth/10f);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime+10000L);
        animImage.setAlpha(0xff);
        // The angle is measured clockwise from straight up: x uses sin and y subtracts cos because
        // screen y grows downward.
        bmps.get(index).setAngle(random.nextInt(360));
        float d = canvasWidth>canvasHeight?canvasWidth:canvasHeight;
        // end point lies this far from the centre along the chosen angle
        float endDistance = d + canvasWidth/10f*6f;
        // The start point sits canvasWidth/8 from the centre. On a 1080x1920 canvas at angle 90,
        // the start is (135 + 540, 960) = (675, 960) and the end is (2568 + 540, 960) = (3108,
        // 960), a move straight to the right.
        bmps.get(index).setStartX((float) (canvasWidth/8f*Math.sin(Math.PI*bmps.get(index).getAngle()/180)+canvasWidth/2f));
        bmps.get(index).setStartY((float) (canvasHeight/2f-(canvasWidth/8f)*Math.cos(Math.PI*bmps.get(index).getAngle()/180)));

        bmps.get(index).setEndX((float) (endDistance*Math.sin(Math.PI*bmps.get(index).getAngle()/180)+canvasWidth/2f));
        bmps.get(index).setEndY((float) (canvasHeight/2f-endDistance*Math.cos(Math.PI*bmps.get(index).getAngle()/180)));

        List<ValueAnimator> avList1 = new ArrayList<>();
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", bmps.get(index).getStartY(), bmps.get(index).getEndY());
        setAnim(yAnim, 1800);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", bmps.get(index).getStartX(), bmps.get(index).getEndX());
        setAnim(xAnim, 1800);
        // The base width is canvasWidth/10, which is 108 on a 1080-wide canvas. With zooms 0.1 and
        // 1 the image grows from 10.8 to 108, while the last entry grows from 0 to 140.4.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth",animImage.getShowWidth()*bmps.get(index).getStartZoom(), animImage.getShowWidth()*bmps.get(index).getEndZoom());
        setAnim(widthAnim, 1800);
        avList1.add(yAnim);
        avList1.add(xAnim);
        avList1.add(widthAnim);
        animImage.setRotate(bmps.get(index).getAngle());
        animImage.setAnimators(avList1);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator av,long time){
        av.setDuration(time);
        av.setInterpolator(new LinearInterpolator());
        av.setRepeatCount(0);

    }
    /**
     * These helpers scale a size given against a 1080 reference to the canvas; for example, 540 on
     * a 720-wide canvas gives 360. getIWidthFromRelative also rounds to the nearest int.
     */
    public  float getFHeightFromRelative(float relativeHeight) {
        return canvasHeight * (relativeHeight / 1080f);
    }

    public   float getFWidthFromRelative(float relativeWidth) {
        return canvasWidth * (relativeWidth / 1080f);
    }
    public  float getIHeightFromRelative(float relativeHeight) {
        return canvasHeight * (relativeHeight / 1080f);
    }

    public   int getIWidthFromRelative(float relativeWidth) {
        return Math.round(canvasWidth * (relativeWidth / 1080f));
    }



    /**
     * Returns a rotated copy made with filtering. The input is recycled only when createBitmap
     * returned a different object, since for an unchanged result it can hand back the source
     * itself.
     */
    public static Bitmap rotaingImageView( int angle , Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (resizedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        return resizedBitmap;
    }
    /**
     * Returns an int from min to max inclusive for whole-number bounds. With 2 and 5, 2 + r*4 lies
     * in [2, 6) and truncates to 2 through 5.
     */
    public int getRandom(float min, float max) {
        return (int) (min + Math.random() * (max - min + 1));

    }
    @Override
    public int hashCode() {
        return -1601863668;
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true. The entries are then
        // removed from the list.
        if(delCreateObjectRecord(PassThroughFramePart.class)) {

            // Each bitmap is recycled and its reference dropped. clear then empties the list, so
            // the next constructor whose addCreateObjectRecord returns true loads fresh bitmaps.
            for (int i = 0; i < bmps.size(); i++) {
                if (bmps.get(i).getBitmap() != null) {
                    bmps.get(i).getBitmap().recycle();
                }
                bmps.get(i).setBitmap(null);
            }
            bmps.clear();
        }


    }

    @Override
    public void onTouch(float x, float y,long touchTime) {

        Log.e("TAG"," random.nextInt(bmps.size()="+random.nextInt(bmps.size()));
         // Images are added only when this touch is more than 2 from the previous one. lastAddTime
         // is updated on every touch, so the gap is measured from the last touch, not the last
         // spawn.
         if(Math.abs(touchTime - lastAddTime)>2) {
                // touchTime minus startTime places the images relative to the part's start, and
                // the two picks are independent, so both may choose the same entry.
                addAnimImage(touchTime - startTime, random.nextInt(bmps.size()));
                addAnimImage(touchTime - startTime, random.nextInt(bmps.size()));
        }
            lastAddTime = touchTime;
       }

    /**
     * Per-asset holder for the bitmap, its zoom range, and the angle and start and end points that
     * addAnimImage last computed for it; the zooms default to 1.
     */
    public static class EnhanceBitmap{
        private  Bitmap bitmap;
        private  float startX,startY,endX,endY;
        private  int angle = 0;
        private  float startZoom = 1,endZoom = 1;

        public float getStartZoom() {
            return startZoom;
        }

        public float getEndZoom() {
            return endZoom;
        }

        public void setStartZoom(float startZoom) {
            this.startZoom = startZoom;
        }

        public void setEndZoom(float endZoom) {
            this.endZoom = endZoom;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }

        public int getAngle() {
            return angle;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }
    }
}
