/*
 * Places rose sprites at touch points that fade in, stay opaque, then vanish without moving. The
 * bitmap is a static field shared by all instances. The constructor decodes it when
 * addCreateObjectRecord returns true, and onRelease recycles and clears it when
 * delCreateObjectRecord returns true. onTouch adds one rose on the first touch and at most one per
 * 100 time units after that. Each rose is built by addAnimImage, which chains two alpha animators
 * through a LinearPlayAnimator.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RoseAnimPart extends AbsTouchAnimPart{
    private static Bitmap bitmap;
    public RoseAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(RoseAnimPart.class)){//if create first time
            bitmap = getImageFromAssets("touchanim/rose/touch01.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            addAnimImage(x,y,time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // After the first block lastAddTime equals time, so the first touch yields only one rose.
        if (Math.abs(time - lastAddTime) >= 100) {
            addAnimImage(x,y,time - startTime);
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y,long time) {
        if(bitmap == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bitmap);
        image.setImages(bitmapList);

        final long startTime = time;
        // The lifetime is a fixed 1.5 times duration with no randomness; duration 1000 gives 1500.
        final long endTime = time + duration + duration/2;
        if(this.endTime < this.startTime+endTime){
            this.endTime = this.startTime + endTime;
        }
        image.setStartTime(startTime);
        image.setEndTime(endTime);
        int width = getIValueFromRelative(100);
        int newHeight = Math.round(width/image.getWhScale());
        image.setX(x - width/2);
        image.setY(y - newHeight/2);
        image.setShowWidth( width);

        List<ValueAnimator> arrayList = new ArrayList<ValueAnimator>();

        // Ten 255 keyframes hold the rose opaque, and it drops to 0 only over the last keyframe
        // interval. This stage gets the lifetime minus the 600 fade-in, for example 1500 - 600 =
        // 900.
        ObjectAnimator ta1 = ObjectAnimator.ofInt(image, "alpha", 255, 255,255,255,255,255,255,255,255,255,0);
        setAnim(ta1,endTime - startTime - 600);
        ObjectAnimator ta2 = ObjectAnimator.ofInt(image, "alpha", 0, 255);
        setAnim(ta2,600);

        // fade in first, then hold and fade out
        LinearPlayAnimator af =  new LinearPlayAnimator(ta2, ta1);
        arrayList.add(af);

        image.setAnimators(arrayList);
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator ta,long du) {
        ta.setDuration(du);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed constant, so every instance has the same hash code whatever its state.
        return 3506511;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(RoseAnimPart.class)){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            // With the field null, any later addAnimImage call returns early.
            bitmap = null;
        }
    }
}
