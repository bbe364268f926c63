/*
 * Spawns rising, growing heart stickers along a touch path, each using one of four bitmaps picked
 * at random. The constructor loads the bitmaps into static arrays that every instance shares.
 * onTouch rate-limits spawning, and addAnimImage builds each AnimImage with its time window and
 * animators and appends it to animImages. Because the bitmaps are static, the recycling in
 * onRelease affects every instance of the class.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartBlueAnimPart extends AbsTouchAnimPart {
    private static String[] pathHeart = new String[]{"touchanim/vd_heart_blue/01.webp", "touchanim/vd_heart_blue/02.webp",
            "touchanim/vd_heart_blue/03.webp", "touchanim/vd_heart_blue/04.webp"};
    /**
     * One bitmap per entry of pathHeart, at the same index, shared by all instances.
     */
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    public VDHeartBlueAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Bitmaps load only when addCreateObjectRecord returns true; otherwise the static array
        // keeps whatever it already holds.
        if(!addCreateObjectRecord(VDHeartBlueAnimPart.class))return;
        for(int i =0;i<pathHeart.length;i++){
            bmpHeart[i] = getImageFromAssets(pathHeart[i]);
        }
    }


    /**
     * lastTime is relative to startTime, because onTouch passes time-startTime. The image shows
     * from lastTime to lastTime+duration.
     */
    private void addAnimImage(float tx,float ty,long lastTime){
        if(bmpHeart == null)return;
        AnimImage aImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int index = random.nextInt(bmpHeart.length);
        images.add(bmpHeart[index]);

        aImage.setImages(images);
        // endTime is absolute, so startTime is added back before the comparison. For example,
        // startTime 1000, time 1500 and duration 2000 give lastTime 500 and tmpEndTime 2500, which
        // raises endTime to at least 3500.
        long tmpEndTime = lastTime+duration;
        if(endTime<tmpEndTime+startTime){
            endTime = tmpEndTime+startTime;
        }
        aImage.setStartTime(lastTime);
        aImage.setEndTime(tmpEndTime);
        aImage.setAlpha(255);
        int width = 0;
        // The last bitmap is drawn at its own width. The others are drawn at 1.2 times their width
        // plus 0 to 19 extra relative units.
        if(index == bmpHeart.length-1){
            width = getIValueFromRelative(bmpHeart[index].getWidth()*1.0f);
        }else {
            width = getIValueFromRelative(bmpHeart[index].getWidth()*1.2f)+getIValueFromRelative(random.nextInt(20));
        }
        // Height comes from width through the image's width-to-height scale, so the aspect ratio
        // is kept.
        int height = Math.round(width/aImage.getWhScale());
        aImage.setShowWidth(width);
        // Horizontal jitter is -100 to 99 relative units. The vertical offset on the next line
        // only moves the image up, by 0 to 99.
        aImage.setX(tx-width/2+getIValueFromRelative(random.nextInt(200)-100));
        aImage.setY(ty-height/2-getIValueFromRelative(random.nextInt(100)));
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        //动画
        aImage.setRotate(random.nextInt(60)-30);
        // Nine keyframes make eight equal intervals, so alpha fades in over the first eighth,
        // holds, and fades out over the last eighth.
        ObjectAnimator obj = ObjectAnimator.ofInt(aImage, "alpha", 0,255,255,255,255,255,255,255,0);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);
        float y = aImage.getY();
        // The heart rises 200 to 349 relative units, with an accelerating interpolator so it
        // speeds up as it goes.
        float offy =getIValueFromRelative(random.nextInt(150)+200);
        obj = ObjectAnimator.ofFloat(aImage, "y", aImage.getY(),y-offy);
        obj.setInterpolator(new AccelerateInterpolator());
        obj.setDuration(duration);

        animators.add(obj);

        obj = ObjectAnimator.ofFloat(aImage, "xScale", 1f,1.3f);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);

        obj = ObjectAnimator.ofFloat(aImage, "yScale", 1f,1.3f);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);
        aImage.setAnimators(animators);
        animImages.add(aImage);

    }

    @Override
    protected void onTouch(float toch_x, float toch_y, long time) {
        // The first call spawns at once and sets lastAddTime to time, so the gap check below sees
        // 0 and does not spawn a second heart.
        if(isFirst){
            addAnimImage(toch_x,toch_y,time-startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Math.abs means a time more than 300 earlier than lastAddTime also spawns.
        if (Math.abs(time-lastAddTime)>300){
            addAnimImage(toch_x,toch_y,time-startTime);
            lastAddTime = time;
        }
    }


    @Override
    public int hashCode() {
        // Every instance returns this same constant, so all instances of the class hash equally.
        return 1977284214;
    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord returns true.
        if(!delCreateObjectRecord(VDHeartBlueAnimPart.class))return;
        for (Bitmap image : bmpHeart) {
            if (image != null && !image.isRecycled()){
                image.recycle();
            }
        }
        // Clears the entries so the static array holds no recycled bitmap.
        for(int i =0;i<bmpHeart.length;i++){
            bmpHeart[i] = null;
        }
    }
}
