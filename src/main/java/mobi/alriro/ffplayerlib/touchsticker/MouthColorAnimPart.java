/*
 * Spawns bursts of randomly chosen colored mouth images near a touch point; each image starts
 * large, shrinks, drifts away and fades. onTouch calls addAnimImage four at a time. Each call
 * picks one of the six static bitmaps, scatters the image inside a small box around the touch
 * clipped to the canvas, attaches linear animators from setAnim, appends it to animImages and may
 * extend endTime. The static bmps array is shared by all instances: it is filled when
 * addCreateObjectRecord returns true, and recycled and cleared when delCreateObjectRecord returns
 * true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MouthColorAnimPart extends AbsTouchAnimPart {

    private static Bitmap[] bmps = new Bitmap[6];

    private static String[] paths = {"touchanim/mouth_color/201.webp", "touchanim/mouth_color/202.webp",
            "touchanim/mouth_color/203.webp", "touchanim/mouth_color/204.webp",
            "touchanim/mouth_color/205.webp", "touchanim/mouth_color/206.webp",};

    public MouthColorAnimPart(Context context,long duration) {
        super(context,duration);
        if(addCreateObjectRecord(MouthColorAnimPart.class)){
            for(int i = 0 ; i < paths.length ; i++){
                bmps[i] = getImageFromAssets(paths[i]) ;
            }
        }
    }

    private void addAnimImage(float x,float y,long timeBias) {
        if(bmps == null){
            return ;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        // Each image carries a single bitmap, chosen uniformly from the loaded slots.
        int index = random.nextInt(bmps.length);
        Bitmap bitmap = bmps[index] ;
        bitmapList.add(bitmap);
        animImage.setImages(bitmapList);
        // With duration 1000 the delay is 0..249 and the lifetime 1500..2499; endTime is stretched
        // to cover the latest end, offset by startTime because animEndTime is relative to it.
        long animStartTime = timeBias + random.nextInt((int) duration / 4);
        long animEndTime = animStartTime + duration + random.nextInt((int) (duration)) + (duration / 2);
        if(endTime < startTime + animEndTime){
            endTime = startTime + animEndTime ;
        }
        long time = animEndTime - animStartTime;
        animImage.setStartTime(animStartTime);
        animImage.setEndTime(animEndTime);

        animImage.setAlpha(255);
        int showWidth = getIValueFromRelative(180);
        int showHeight = Math.round(showWidth/animImage.getWhScale());


        // The spawn point is random within a square of half-side getFValueFromRelative(60) around
        // the touch, clipped to the canvas. Example with a relative value of 60 and x = 20: left
        // becomes 0 and right 80, so _w = 80 and numX falls in 0..79.
        float left = x - getFValueFromRelative(60);
        float right = x + getFValueFromRelative(60);
        float top = y - getFValueFromRelative(60);
        float down = y + getFValueFromRelative(60);
        if(left<0)left = 0 ;
        if(right>canvasWidth)right = canvasWidth ;
        if(top<0)top = 0 ;
        if(down>canvasHeight)down = canvasHeight ;
        int _w = (int) (right - left) ;
        // nextInt needs a positive bound; if the touch lies outside the canvas the clipped width
        // collapses, and 10 is used instead.
        if (_w < 1) _w = 10 ;

        int _h = (int) (down - top) ;
        if (_h < 1) _h = 10 ;

        float numX = left + random.nextInt(_w);
        float numY = top + random.nextInt(_h);


        animImage.setX(numX - showWidth/2);
        animImage.setY(numY - showHeight / 2);
        animImage.setShowWidth(showWidth);

        // The first animator shrinks the width from getIValueFromRelative(180) to
        // getIValueFromRelative(80) over the lifetime.
        List<ValueAnimator> animators = new ArrayList<>();
        /* 图片大小变化动画 */
        ObjectAnimator showWidth_anim = ObjectAnimator.ofFloat(animImage,"showWidth",showWidth , getIValueFromRelative(80));
        setAnim(showWidth_anim,time);
        animators.add(showWidth_anim);


        // The angle in degrees is drawn below getIValueFromRelative(180), and the distance is
        // getIValueFromRelative(120) plus less than getIValueFromRelative(60). Random signs then
        // flip each axis.
        int addAngle = random.nextInt(getIValueFromRelative(180));
        int bias = getIValueFromRelative(120);
        int move = bias + random.nextInt(getIValueFromRelative(60));
        double endX = move * Math.cos(Math.toRadians(addAngle));
        double endY = move * Math.sin(Math.toRadians(addAngle));

        int dsX = random.nextInt(2) == 0 ? -1 : 1 ;
        int dsY = random.nextInt(2) == 0 ? -1 : 1 ;

        ObjectAnimator x_anim = ObjectAnimator.ofFloat(animImage,"x",animImage.getX() , animImage.getX()+ Math.round(endX * dsX));
        setAnim(x_anim,time);
        animators.add(x_anim);

        ObjectAnimator y_anim = ObjectAnimator.ofFloat(animImage,"y",animImage.getY() , animImage.getY()+ Math.round(endY * dsY));
        setAnim(y_anim,time);
        animators.add(y_anim);



        // The keyframes are evenly spaced, so alpha eases through 240, 230 and 220 during the
        // first three quarters and then drops to 10 in the last quarter.
        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(animImage,"alpha",255 , 240,230,220 , 10);
        setAnim(alpha_anim,time);
        animators.add(alpha_anim);

        animImage.setAnimators(animators);

        animImages.add(animImage);

    }

    /**
     * Linear timing makes movement, shrink and fade advance at a constant rate, once.
     */
    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 71537856;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(MouthColorAnimPart.class)){
            for(Bitmap b : bmps){
                if(b != null && !b.isRecycled()){
                    b.recycle();
                }
            }
            // Nulling the static slots lets the bitmaps be collected; they are loaded again only
            // through the constructor.
            for(int i = 0;i < bmps.length;i++){
                bmps[i] = null ;
            }
        }

    }

    @Override
    protected void onTouch(float x, float y,long timeBias) {
        // The first touch emits four images. Setting lastAddTime to this timeBias stops a second
        // burst in the same call, and later bursts wait for more than duration/4.
        if(isFirst){
            int loop = 4 ;
            for(int i = 0 ; i < loop ; i++){
                addAnimImage(x,y,timeBias - startTime);
            }
            isFirst = false ;
            lastAddTime = timeBias ;

        }
        if(Math.abs(timeBias - lastAddTime) > duration / 4){
            int loop = 4 ;
            for(int i = 0 ; i < loop ; i++){
                addAnimImage(x,y,timeBias - startTime);
            }
            lastAddTime = timeBias;
        }
    }


}
