/*
 * Spawns bursts of one shared mouth image at a touch point, each copy tilted, flung outward in a
 * random direction and faded out. onTouch calls addAnimImage six at a time. Each call builds an
 * AnimImage with random timing, attaches animators set up by setAnim, appends it to animImages and
 * may extend endTime. The static bitmap is loaded when addCreateObjectRecord returns true and
 * recycled when delCreateObjectRecord returns true, so constructors and onRelease calls have to
 * pair up.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MouthAnimPart extends AbsTouchAnimPart {

    private static Bitmap bitmap ;

    public MouthAnimPart(Context context,long duration) {
        super(context,duration);
        if(addCreateObjectRecord(MouthAnimPart.class)){
            bitmap = getImageFromAssets("touchanim/mouth/mouth.webp") ;
        }
    }

    private void addAnimImage(float x,float y,long timeBias) {
        if(bitmap == null){
            return ;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        bmps.add(bitmap);
        animImage.setImages(bmps);
        // The delay is 0 to duration/4-1 and the lifetime is 1.5*duration plus up to duration-1;
        // with duration 1000 that is a delay of 0..249 and a lifetime of 1500..2499. A duration
        // below 4 gives nextInt a zero bound, which makes it throw.
        long animStartTime = timeBias + random.nextInt((int) duration / 4);
        long animEndTime = animStartTime + duration + random.nextInt((int) (duration)) + (duration / 2);
        // animEndTime is measured from startTime while endTime is not, hence the offset; endTime
        // only grows, so the part lasts until its latest image ends.
        if(endTime < startTime + animEndTime){
            endTime = startTime + animEndTime ;
        }
        long time = animEndTime - animStartTime;
        animImage.setStartTime(animStartTime);
        animImage.setEndTime(animEndTime);

        // Tilt of -14 to 15 degrees.
        int rotation = 15 - random.nextInt(30);
        animImage.setRotate(rotation);
        animImage.setAlpha(255);
        int showWidth = getIValueFromRelative(100);
        // Height follows the image's aspect through getWhScale, and the position is shifted by
        // half the size so the image is centered on the touch.
        int showHeight = Math.round(showWidth/animImage.getWhScale());
        animImage.setX(x - showWidth/2);
        animImage.setY(y - showHeight/2);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();

        // With 0..89 degrees the cosine and sine stay non-negative, and the random signs below
        // mirror the offset into any quadrant. The distance is getIValueFromRelative(120) plus
        // less than getIValueFromRelative(100).
        int addAngle = random.nextInt(90);
        int bias = getIValueFromRelative(120);
        int move = bias + random.nextInt(getIValueFromRelative(100));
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

        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(animImage,"alpha",220 , 0);
        setAnim(alpha_anim,time);
        animators.add(alpha_anim);

        animImage.setAnimators(animators);

        animImages.add(animImage);

    }

    /**
     * Every animator spans the full lifetime, slows down toward its end and runs once.
     */
    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 104086727;
    }


    @Override
    public void onRelease() {
        // Afterwards the null field makes addAnimImage return early until a constructor reloads
        // the image.
        if(delCreateObjectRecord(MouthAnimPart.class)){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = null ;
        }

    }

    @Override
    protected void onTouch(float x, float y,long timeBias) {
        // The first touch always emits six images; setting lastAddTime to this timeBias keeps the
        // check below from adding another burst in the same call.
        if(isFirst){
            int loop = 6 ;
            for(int i = 0 ; i < loop ; i++){
                addAnimImage(x,y,timeBias - startTime);
            }
            isFirst = false ;
            lastAddTime = timeBias ;

        }
        // Later bursts need more than duration/4 since the last one, e.g. more than 250 with
        // duration 1000.
        if(Math.abs(timeBias - lastAddTime) > duration / 4){
            int loop = 6 ;
            for(int i = 0 ; i < loop ; i++){
                addAnimImage(x,y,timeBias - startTime);
            }
            lastAddTime = timeBias;
        }
    }


}
