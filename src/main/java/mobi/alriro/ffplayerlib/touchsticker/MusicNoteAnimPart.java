/*
 * Emits small music-note images that grow, spin and float upward from a touch point, fading in and
 * then out. onTouch adds two images per burst, with bursts spaced more than duration/10 apart.
 * addAnimImage picks one of five static bitmaps, places the image near the touch inside the
 * canvas, attaches linear scale, move, rotate and alpha animators through setAnim, appends it to
 * animImages and may extend endTime. The static bitmaps are loaded when addCreateObjectRecord
 * returns true, and recycled and cleared when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MusicNoteAnimPart extends AbsTouchAnimPart {

    private static Bitmap[] bmps = new Bitmap[5];

    private static String[] paths = new String[5];

    public MusicNoteAnimPart(Context context,long duration) {
        super(context,duration);
        // Builds touchanim/music_note/01.webp through 05.webp on every construction, before the
        // record check, so the names are ready whenever loading happens.
        for(int i = 0;i < paths.length;i++){
            paths[i] = "touchanim/music_note/"+"0"+(i+1)+".webp";
        }
        if(addCreateObjectRecord(MusicNoteAnimPart.class)){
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
        int index = random.nextInt(bmps.length);
        Bitmap bitmap = bmps[index] ;
        bitmapList.add(bitmap);
        animImage.setImages(bitmapList);
        // With duration 1000 the delay is 0..249 and the lifetime 1500..2499; a duration under 4
        // gives nextInt a zero bound, which makes it throw.
        long animStartTime = timeBias + random.nextInt((int) duration / 4);
        long animEndTime = animStartTime + duration + random.nextInt((int) (duration)) + (duration / 2);
        if(endTime < startTime + animEndTime){
            endTime = startTime + animEndTime ;
        }
        long time = animEndTime - animStartTime;
        animImage.setStartTime(animStartTime);
        animImage.setEndTime(animEndTime);

        animImage.setAlpha(255);
        int showWidth = getIValueFromRelative(10);
        int showHeight = Math.round(showWidth/animImage.getWhScale());


        // The spawn box is only getFValueFromRelative(10) on each side of the touch and is clipped
        // to the canvas; a collapsed side falls back to 10 so nextInt gets a positive bound.
        float left = x - getFValueFromRelative(10);
        float right = x + getFValueFromRelative(10);
        float top = y - getFValueFromRelative(10);
        float down = y + getFValueFromRelative(10);
        if(left<0)left = 0 ;
        if(right>canvasWidth)right = canvasWidth ;
        if(top<0)top = 0 ;
        if(down>canvasHeight)down = canvasHeight ;
        int _w = (int) (right - left) ;
        if (_w < 1) _w = 10 ;

        int _h = (int) (down - top) ;
        if (_h < 1) _h = 10 ;

        float numX = left + random.nextInt(_w);
        float numY = top + random.nextInt(_h);


        animImage.setX(numX - showWidth/2);
        animImage.setY(numY - showHeight / 2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        /* 图片大小变化动画xScale / yScale */
        float startScale = 1f ;
        // Both axes scale together from 1 to 5, keeping the note's proportions while it grows from
        // its small starting width.
        float endScale = 5f ;
        ObjectAnimator xScale_anim = ObjectAnimator.ofFloat(animImage,"xScale",startScale, endScale);
        setAnim(xScale_anim,time);
        animators.add(xScale_anim);

        ObjectAnimator yScale_anim = ObjectAnimator.ofFloat(animImage,"yScale",startScale , endScale);
        setAnim(yScale_anim,time);
        animators.add(yScale_anim);


        int extra = 25 ;
        // The angle is 25 plus less than getIValueFromRelative(130) degrees, and the distance is
        // getIValueFromRelative(80) plus less than getIValueFromRelative(40).
        int addAngle = random.nextInt(getIValueFromRelative(130)) + extra;
        int bias = getIValueFromRelative(80);
        int move = bias + random.nextInt(getIValueFromRelative(40));
        double endX = move * Math.cos(Math.toRadians(addAngle));
        double endY = move * Math.sin(Math.toRadians(addAngle));

        // notes always drift upwards
        int dsX = random.nextBoolean() ? -1 : 1 ;
        int dsY = -1 ;

        ObjectAnimator x_anim = ObjectAnimator.ofFloat(animImage,"x",animImage.getX() , animImage.getX()+ Math.round(endX * dsX));
        setAnim(x_anim,time);
        animators.add(x_anim);

        ObjectAnimator y_anim = ObjectAnimator.ofFloat(animImage,"y",animImage.getY() , animImage.getY()+ Math.round(endY * dsY));
        setAnim(y_anim,time);
        animators.add(y_anim);


        // Both variants turn the note the same way; the second starts tilted and turns 45 degrees
        // rather than 30.
        float sRotate,eRotate ;
        if (random.nextBoolean()){
            sRotate = 0f ;
            eRotate = 30f ;
        }else {
            sRotate = 15f ;
            eRotate = 60f ;
        }
        ObjectAnimator rotate_anim = ObjectAnimator.ofFloat(animImage,"rotate",sRotate , eRotate);
        setAnim(rotate_anim,time);
        animators.add(rotate_anim);

        // Six evenly spaced keyframes make five equal intervals: the note fades in over the first
        // fifth, stays opaque for three fifths and fades out over the last fifth.
        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(animImage,"alpha",10 , 255 ,255 ,255,255, 10);
        setAnim(alpha_anim,time);
        animators.add(alpha_anim);

        animImage.setAnimators(animators);

        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 652959847;
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are freed only when delCreateObjectRecord returns true; the slots
        // then stay null until a constructor reloads them.
        if(delCreateObjectRecord(MusicNoteAnimPart.class)){
            for(Bitmap b : bmps){
                if(b != null && !b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i = 0;i < bmps.length;i++){
                bmps[i] = null ;
            }
        }

    }

    @Override
    protected void onTouch(float x, float y,long timeBias) {
        // The first touch emits two notes; setting lastAddTime to this timeBias stops the check
        // below from firing in the same call.
        if(isFirst){
            int loop = 2 ;
            for(int i = 0 ; i < loop ; i++){
                addAnimImage(x,y,timeBias - startTime);
            }
            isFirst = false ;
            lastAddTime = timeBias ;
        }
        // Bursts come more often than in the mouth parts: with duration 1000, a new pair is added
        // once more than 100 has passed.
        if(Math.abs(timeBias - lastAddTime) > duration / 10){
            int loop = 2 ;
            for(int i = 0 ; i < loop ; i++){
                addAnimImage(x,y,timeBias - startTime);
            }
            lastAddTime = timeBias;
        }
    }


}
