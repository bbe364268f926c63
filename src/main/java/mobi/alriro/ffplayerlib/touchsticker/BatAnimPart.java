/*
 * Spawns animated bat sprites around touch points for a touch-sticker effect. The constructor
 * builds four asset paths in a static array and, when addCreateObjectRecord returns true, decodes
 * them into static bitmaps that every instance shares. onRelease recycles those bitmaps when
 * delCreateObjectRecord returns true. Each accepted touch in onTouch calls four builder methods.
 * Each builder creates an AnimImage with its own start delay, jitter, scale range and frame
 * sequence, attaches ObjectAnimators lasting duration, appends the item to animImages and pushes
 * endTime out to cover it. Touch times reach the builders relative to startTime.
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

public class BatAnimPart extends AbsTouchAnimPart {

   /**
    * Static, so every instance shares the same paths and bitmaps, and each constructor call
    * rewrites the same four strings.
    */
   private static String paths[] =new String[4] ;
   private static Bitmap bmps[] = new Bitmap[paths.length];

    public BatAnimPart(Context context, long startTime) {
        super(context,startTime);

        for (int i = 0; i < paths.length; i++) {
            // Builds touchanim/bat/01.webp through 04.webp for i = 0..3; the bmpIndex keyframes
            // below index into these four frames, so their values must stay within 0..3.
            paths[i]="touchanim/bat/"+"0"+(i+1)+".webp";
        }

        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance uses whatever the shared array already holds.
        if (addCreateObjectRecord(BatAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = this.getImageFromAssets(paths[i]);
            }
        }


    }

    /**
     * Builds the undelayed bat: it starts at inputTime, which is relative to startTime, and is
     * centred on the touch. It grows from quarter scale to full size while flickering between
     * frames, and drifts by a random offset in the last quarter of its life.
     */
    private void addAnimImage(float x, float y,long inputTime) {

        if (bmps == null) return;

        AnimImage item = new AnimImage(context);
       // A fresh list holding references to the shared bitmaps, so each AnimImage gets its own
       // list of the same bitmap objects.
       final List<Bitmap> bmpsList = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bmpsList.add(bmps[i]);
        }
        item.setImages(bmpsList);
        final long outputTime = duration + inputTime;

        // outputTime is relative to startTime, so startTime is added back before comparing with
        // endTime, and endTime only grows; e.g. startTime 1000, inputTime 200 and duration 800
        // give outputTime 1000, so endTime becomes at least 2000.
        if (endTime < outputTime + startTime) {
            endTime = outputTime + startTime;
        }

        // Equals duration, because outputTime was built as duration + inputTime; every animator on
        // this item runs that long.
        final long animerTime = outputTime - inputTime;
        item.setStartTime(inputTime);
        item.setEndTime(outputTime);
        item.setAlpha(255);
        final int w = getIValueFromRelative(250);
        // Height follows the width-to-height ratio from getWhScale; e.g. w 250 with a ratio of
        // 1.25 gives h 200.
        final  int h = Math.round(w/item.getWhScale());
        // Subtracting w/2 and h/2 puts the touch point at the centre of the w-by-h image.
        item.setX(x - w/2);
        item.setY(y - h/2 );
        item.setShowWidth(w);

        List<ValueAnimator> animers = new ArrayList<>();
        ObjectAnimator anim = ObjectAnimator.ofFloat(item, "showWidth", w);
        anim.setInterpolator(new DecelerateInterpolator());
        setAnim(anim, animerTime);
        animers.add(anim);
        // Frame indices into the four bitmaps, spread evenly over animerTime: the 23 keyframes
        // alternate mostly between frames 1 and 2 and visit frame 3 once.
        anim = ObjectAnimator.ofInt(item, "bmpIndex", 0,1, 2, 1, 2, 1, 2, 1,1, 2, 1, 2, 1, 2, 1,2,3,2,1,2,1,2,1);
        setAnim(anim, animerTime);
        animers.add(anim);
        // Alpha rises from 100 to 255 and holds at 150 through the middle third of the life.
        anim = ObjectAnimator.ofInt(item, "alpha", 100,150,150,255);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "xScale", 0.25f,1f);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "yScale",0.25f,1f);
        setAnim(anim, animerTime);
        animers.add(anim);
        int offsetX=0;
        int offsetY=0;
        // Drift target: x goes under 300 relative units left or under 200 right, y under 200 up or
        // under 300 down. Random.nextInt needs a positive bound, so each getIValueFromRelative
        // result here must be at least 1.
        if (random.nextInt(2)==0)
            offsetX=-random.nextInt(this.getIValueFromRelative(300));
        else
            offsetX=random.nextInt(this.getIValueFromRelative(200));
        if (random.nextInt(2)==0)
            offsetY=-random.nextInt(this.getIValueFromRelative(200));
        else
            offsetY=random.nextInt(this.getIValueFromRelative(300));


        // Five evenly spaced keyframes, with the first four equal. Under the linear interpolator
        // the bat holds its place for the first 75% of animerTime, then moves by offsetX in the
        // final quarter; e.g. duration 800 gives a hold of 600 and a move of 200.
        anim = ObjectAnimator.ofFloat(item, "x", item.getX(),item.getX(),item.getX(),item.getX(),item.getX()+offsetX);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "y", item.getY(),item.getY(),item.getY(),item.getY(),item.getY()+offsetY);
        setAnim(anim, animerTime);
        animers.add(anim);

        item.setAnimators(animers);
        animImages.add(item);
    }


    /**
     * Second bat: starts 150 after the touch, with a random placement jitter of under 30 left or
     * 50 right and under 20 up or 18 down. It grows from 3.3% scale, runs a 27-keyframe frame
     * sequence ending on frame 0, and its alpha curve pulses twice.
     */
    private void addAnimImage1(float x, float y,long inputTime) {

        if (bmps == null) return;

        AnimImage item = new AnimImage(context);
        final List<Bitmap> bmpsList = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bmpsList.add(bmps[i]);
        }
        item.setImages(bmpsList);
        // The delay shifts both the start and the end, so the lifetime stays duration; endTime is
        // extended from the shifted outputTime.
        inputTime+=150;
        final long outputTime = duration + inputTime;

        if (endTime < outputTime + startTime) {
            endTime = outputTime + startTime;
        }

        final long animerTime = outputTime - inputTime;
        item.setStartTime(inputTime);
        item.setEndTime(outputTime);
        item.setAlpha(255);
        final int w = getIValueFromRelative(250);
        final  int h = Math.round(w/item.getWhScale());
        item.setX(x - w/2+(random.nextInt(2)==0?-random.nextInt(this.getIValueFromRelative(30)):random.nextInt(this.getIValueFromRelative(50))));
        item.setY(y - h/2+(random.nextInt(2)==0?-random.nextInt(this.getIValueFromRelative(20)):random.nextInt(this.getIValueFromRelative(18))));
        item.setShowWidth(w);

        List<ValueAnimator> animers = new ArrayList<>();
        ObjectAnimator anim = ObjectAnimator.ofFloat(item, "showWidth", w);
        anim.setInterpolator(new DecelerateInterpolator());
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "bmpIndex", 3,1, 2, 1, 2, 1, 2, 1,2, 1, 2, 3, 2, 1, 2, 1,2,1,2,1,2,3,2,1,2,1,0);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "alpha", 100,150,150,255,100,150,150,255);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "xScale", 0.033f,1f);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "yScale",0.033f,1f);
        setAnim(anim, animerTime);
        animers.add(anim);
        int offsetX=0;
        int offsetY=0;
        if (random.nextInt(2)==0)
            offsetX=-random.nextInt(this.getIValueFromRelative(300));
        else
            offsetX=random.nextInt(this.getIValueFromRelative(100));
        if (random.nextInt(2)==0)
            offsetY=-random.nextInt(this.getIValueFromRelative(150));
        else
            offsetY=random.nextInt(this.getIValueFromRelative(100));


        anim = ObjectAnimator.ofFloat(item, "x", item.getX(),item.getX(),item.getX(),item.getX(),item.getX()+offsetX);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "y", item.getY(),item.getY(),item.getY(),item.getY(),item.getY()+offsetY);
        setAnim(anim, animerTime);
        animers.add(anim);

        item.setAnimators(animers);
        animImages.add(item);
    }



    /**
     * Third bat: starts 50 after the touch and jitters under 60 left or 10 right and under 25 up
     * or 39 down. It scales only from 0.22 to 0.7, so it stays smaller than the other three.
     */
    private void addAnimImage2(float x, float y,long inputTime) {

        if (bmps == null) return;

        AnimImage item = new AnimImage(context);
        final List<Bitmap> bmpsList = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bmpsList.add(bmps[i]);
        }
        item.setImages(bmpsList);
        inputTime+=50;
        final long outputTime = duration + inputTime;

        if (endTime < outputTime + startTime) {
            endTime = outputTime + startTime;
        }

        final long animerTime = outputTime - inputTime;
        item.setStartTime(inputTime);
        item.setEndTime(outputTime);
        item.setAlpha(255);
        final int w = getIValueFromRelative(250);
        final  int h = Math.round(w/item.getWhScale());
        item.setX(x - w/2+(random.nextInt(2)==0?-random.nextInt(this.getIValueFromRelative(60)):random.nextInt(this.getIValueFromRelative(10))));
        item.setY(y - h/2+(random.nextInt(2)==0?-random.nextInt(this.getIValueFromRelative(25)):random.nextInt(this.getIValueFromRelative(39))));
        item.setShowWidth(w);

        List<ValueAnimator> animers = new ArrayList<>();
        ObjectAnimator anim = ObjectAnimator.ofFloat(item, "showWidth", w);
        anim.setInterpolator(new DecelerateInterpolator());
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "bmpIndex", 0,1, 2, 3, 2, 1, 2, 1,2, 3, 1, 2, 3, 2, 3,1,2,3,2,3);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "alpha", 100,150,150,200,255);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "xScale", 0.22f,0.7f);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "yScale",0.22f,0.7f);
        setAnim(anim, animerTime);
        animers.add(anim);
        int offsetX=0;
        int offsetY=0;
        if (random.nextInt(2)==0)
            offsetX=-random.nextInt(this.getIValueFromRelative(50));
        else
            offsetX=random.nextInt(this.getIValueFromRelative(300));
        if (random.nextInt(2)==0)
            offsetY=-random.nextInt(this.getIValueFromRelative(270));
        else
            offsetY=random.nextInt(this.getIValueFromRelative(100));


        anim = ObjectAnimator.ofFloat(item, "x", item.getX(),item.getX(),item.getX(),item.getX(),item.getX()+offsetX);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "y", item.getY(),item.getY(),item.getY(),item.getY(),item.getY()+offsetY);
        setAnim(anim, animerTime);
        animers.add(anim);

        item.setAnimators(animers);
        animImages.add(item);
    }



    /**
     * Fourth bat: starts 100 after the touch, jitters under 5 left or 33 right and under 33 up or
     * 5 down, and scales from 0.3 to 1. It drifts under 220 left or 80 right, and under 220 up or
     * 60 down.
     */
    private void addAnimImage3(float x, float y,long inputTime) {

        if (bmps == null) return;

        AnimImage item = new AnimImage(context);
        final List<Bitmap> bmpsList = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bmpsList.add(bmps[i]);
        }
        item.setImages(bmpsList);
        inputTime+=100;
        final long outputTime = duration + inputTime;

        if (endTime < outputTime + startTime) {
            endTime = outputTime + startTime;
        }

        final long animerTime = outputTime - inputTime;
        item.setStartTime(inputTime);
        item.setEndTime(outputTime);
        item.setAlpha(255);
        final int w = getIValueFromRelative(250);
        final  int h = Math.round(w/item.getWhScale());
        item.setX(x - w/2+(random.nextInt(2)==0?-random.nextInt(this.getIValueFromRelative(5)):random.nextInt(this.getIValueFromRelative(33))));
        item.setY(y - h/2+(random.nextInt(2)==0?-random.nextInt(this.getIValueFromRelative(33)):random.nextInt(this.getIValueFromRelative(5))));
        item.setShowWidth(w);

        List<ValueAnimator> animers = new ArrayList<>();
        ObjectAnimator anim = ObjectAnimator.ofFloat(item, "showWidth", w);
        anim.setInterpolator(new DecelerateInterpolator());
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "bmpIndex", 0,1, 2, 1, 2, 3, 2, 1,2, 1, 2, 3, 2, 1, 2,3,2);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofInt(item, "alpha", 100,150,150,255);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "xScale", 0.3f,1f);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "yScale",0.3f,1f);
        setAnim(anim, animerTime);
        animers.add(anim);
        int offsetX=0;
        int offsetY=0;
        if (random.nextInt(2)==0)
            offsetX=-random.nextInt(this.getIValueFromRelative(220));
        else
            offsetX=random.nextInt(this.getIValueFromRelative(80));
        if (random.nextInt(2)==0)
            offsetY=-random.nextInt(this.getIValueFromRelative(220));
        else
            offsetY=random.nextInt(this.getIValueFromRelative(60));


        anim = ObjectAnimator.ofFloat(item, "x", item.getX(),item.getX(),item.getX(),item.getX(),item.getX()+offsetX);
        setAnim(anim, animerTime);
        animers.add(anim);
        anim = ObjectAnimator.ofFloat(item, "y", item.getY(),item.getY(),item.getY(),item.getY(),item.getY()+offsetY);
        setAnim(anim, animerTime);
        animers.add(anim);

        item.setAnimators(animers);
        animImages.add(item);
    }




    /**
     * Gives an animator the shared lifetime, a linear interpolator and a single run. Because it
     * sets the interpolator itself, any interpolator set on anim before this call is replaced.
     */
    private void setAnim(ObjectAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -164049735;
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and the static slots cleared only when delCreateObjectRecord
        // returns true, because other instances share them; clearing the slots drops the
        // references to the recycled bitmaps.
        if (delCreateObjectRecord(BatAnimPart.class)){
            for (Bitmap b : bmps) {
                if (b!=null&&!b.isRecycled())
                    b.recycle();
            }
            for (int i = 0; i<bmps.length;i++){
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long inputTime) {


        // The first touch adds a burst of four bats at once. Setting lastAddTime here makes the
        // gap check below see zero, so for a non-negative duration the same call does not add a
        // second burst.
        if (isFirst) {
            addAnimImage(x, y, inputTime - startTime);
            addAnimImage1(x, y, inputTime - startTime);
            addAnimImage2(x, y, inputTime - startTime);
            addAnimImage3(x, y, inputTime - startTime);
            isFirst = false;
            lastAddTime = inputTime;
        }


        // Later touches add a burst only once more than duration/20 has passed since the last one;
        // e.g. duration 1000 needs a gap of 51 or more. Math.abs lets a time that goes backwards
        // also trigger a burst.
        if (Math.abs(inputTime - lastAddTime) > duration / 20) {
            addAnimImage(x, y, inputTime - startTime);
            addAnimImage1(x, y, inputTime - startTime);
            addAnimImage2(x, y, inputTime - startTime);
            addAnimImage3(x, y, inputTime - startTime);
            lastAddTime = inputTime;
        }

    }


}
