/*
 * Spawns feather sprites along a touch path: each qualifying touch adds one AnimImage that drifts
 * sideways, rises and fades, with a random size, tilt and timing. The bitmaps are static, so every
 * instance shares one set. The constructor fills that set only when addCreateObjectRecord returns
 * true, and onRelease empties it only when delCreateObjectRecord returns true. onTouch limits how
 * often addAnimImage runs. addAnimImage pushes each sprite's end into the inherited endTime and
 * appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class FeatherAnimPart extends AbsTouchAnimPart {
    /**
     * Order matters: addAnimImage picks a display width from the index into this list, so
     * reordering entries changes sprite sizes.
     */
    private static String[] paths = new String[]{
            "touchanim/feather/01.png",
            "touchanim/feather/02.png",
            "touchanim/feather/03.png",
            "touchanim/feather/04.png",
            "touchanim/feather/05.png",
            "touchanim/feather/06.png",
            "touchanim/feather/07.png",
            "touchanim/feather/08.png",
            "touchanim/feather/09.png"
    };
    /**
     * Shared by all instances and indexed in step with paths; entries stay null until the
     * constructor loads them and are nulled again in onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * A fixed constant, so every instance has the same hash code.
     */
    @Override
    public int hashCode() {
        return 1131166535;
    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord reports true; otherwise the shared
        // bitmaps stay loaded for other instances. The entries are nulled after recycling so later
        // code does not keep recycled bitmaps in the array.
        if(delCreateObjectRecord(FeatherAnimPart.class)) {
            for (Bitmap bp : bmps) {
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    public FeatherAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Loading runs only when addCreateObjectRecord reports true. When it does not, this
        // instance reuses the bitmaps already in the static array.
        if(addCreateObjectRecord(FeatherAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // The first touch always spawns a sprite and starts the throttle clock, even though less
        // than the interval has passed.
        if(isFirst){
            addAnimImage(x,y,currentTime-startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        // Spawns at most one sprite per duration/16 ms, with a strict comparison; for example,
        // duration 1600 means more than 100 ms must pass.
        if(Math.abs(currentTime -lastAddTime)>duration/16){
            addAnimImage(x,y,currentTime-startTime);
            lastAddTime = currentTime;
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bmps ==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);
        animImage.setImages(images);
        // Start is jittered by 0 to duration/16-1 ms; random.nextInt needs duration/16 to be at
        // least 1, or it throws.
        long st = time +random.nextInt((int) duration /16);
        long et = st+ duration;
        if(index != 0){
            // nextInt(100)-200 lies in -200..-101, so subtracting it lengthens every sprite except
            // index 0 by 101 to 200 ms.
            et -= (random.nextInt(100)-200);
        }
        // Times here are relative to startTime, so the absolute end is et+startTime; endTime only
        // ever grows to cover the latest sprite.
        if(endTime < et+ startTime){
            endTime = et+ startTime;
        }

        long playTime = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);

        int imgW = 78;
        // Relative widths by index: 1, 3 and 8 use 48, 2 and 7 use 60, all others keep 78, before
        // scaling to the canvas.
        switch (index){
            case 1:
            case 3:
            case 8:
                imgW = 48;
                break;
            case 2:
            case 7:
                imgW = 60;
                break;
        }
        imgW = getIValueFromRelative(imgW);
        int imgH = Math.round(imgW/animImage.getWhScale());

        int dis = getIValueFromRelative(50);
        // The random offset is 0 to dis-1 in the positive direction only, then the sprite is
        // centred on that point by subtracting half its size.
        animImage.setX(x+random.nextInt(dis)-imgW/2);
        animImage.setY(y+random.nextInt(dis)-imgH/2);
        animImage.setShowWidth(imgW);

        List<ValueAnimator> animators = new ArrayList<>();

        // Horizontal drift ends between 100 relative units left and just under 100 right of the
        // start, chosen once per sprite.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),
                animImage.getX()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
        setAnim(objectAnimator, playTime);
        animators.add(objectAnimator);

        // Rises a fixed 300 relative units over the sprite's lifetime.
        objectAnimator = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),
                animImage.getY()-getIValueFromRelative(300));
        setAnim(objectAnimator, playTime);
        animators.add(objectAnimator);

        // Stays nearly opaque for two-thirds of the time, then fades to 0 in the final third
        // across the four evenly spaced keyframes.
        objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",255,
                250,240,0);
        setAnim(objectAnimator, playTime);
        animators.add(objectAnimator);

        int ro = 0;
        // Tilt is either 30..59 or 210..239 degrees, chosen with equal odds. The animator holds it
        // constant, and its repeat count of 1 makes it play its span twice.
        if(random.nextInt(2)==0){
            ro = random.nextInt(30)+30;
        }else{
            ro = random.nextInt(30)+210;
        }
        objectAnimator = ObjectAnimator.ofFloat(animImage,"rotate",ro,ro);
        objectAnimator.setDuration(playTime);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(1);
        animators.add(objectAnimator);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }
    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }
}
