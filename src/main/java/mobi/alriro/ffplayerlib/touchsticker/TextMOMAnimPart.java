/*
 * Emits text sprites from a touch point that shrink, slide outward in a random direction and fade
 * near the end. The six bitmaps are static, loaded in the constructor when addCreateObjectRecord
 * returns true and recycled in onRelease when delCreateObjectRecord returns true. Each batch in
 * onTouch adds one image through addAnimImage, which takes the next bitmap in a fixed rotation and
 * extends the part's endTime to cover it.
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

public class TextMOMAnimPart extends AbsTouchAnimPart {
    private static String[] paths = {
            "touchanim/textmom/01.png","touchanim/textmom/02.png",
            "touchanim/textmom/03.png","touchanim/textmom/04.png",
            "touchanim/textmom/05.png","touchanim/textmom/06.png" };
    private static Bitmap[] bmps = new Bitmap[6];

    public TextMOMAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(TextMOMAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(),
                        paths[i]);
            }
        }
    }

    // Cycles through the images in order
    private int flag = 0;
    /**
     * flag belongs to each instance and steps 0 to 5, then wraps, so successive images use bitmaps
     * 0, 1, ..., 5 in order; index is the flag value before the step.
     */
    private void addAnimImage(float x, float y, long startTime) {
        if(bmps == null) return;

        AnimImage img = new AnimImage(context);
        int index = 0;
        if(flag == 0){
            flag = 1;
            index = 0;
        }else if(flag == 1){
            flag = 2;
            index = 1;
        }else if(flag == 2){
            flag = 3;
            index = 2;
        }else if(flag == 3){
            flag = 4;
            index = 3;
        }else if(flag == 4){
            flag = 5;
            index = 4;
        }else if(flag == 5){
            flag = 0;
            index = 5;
        }

        List<Bitmap> bmps = new ArrayList<>();
        // Qualified with the class name because the local list shadows the static bmps array.
        bmps.add(TextMOMAnimPart.bmps[index]);
        img.setImages(bmps);

        // With duration 1000 the start offset is 0..61 and showDuration is 1500..2499; the start
        // spread is much tighter than the spread of the end.
        long startTimei = startTime + random.nextInt((int) duration / 16);
        long endTimei = startTimei+duration +random.nextInt((int) duration)+ duration/2;
        if (this.endTime < this.startTime + endTimei) {
            this.endTime = this.startTime + endTimei;
        }
        long showDuration = endTimei - startTimei;

        img.setStartTime(startTimei);
        img.setEndTime(endTimei);
        img.setAlpha(255);
        int width = 0;
        // Each bitmap has its own base width in relative units, converted to pixels below; the
        // default of 0 is never kept, because index is always 0 to 5.
        switch (index){
            case 0:
                width = 81;
                break;
            case 1:
                width = 85;
                break;
            case 2:
                width = 51;
                break;
            case 3:
                width = 95;
                break;
            case 4:
                width = 95;
                break;
            case 5:
                width = 95;
                break;
        }
        width = getIValueFromRelative(width);
        int height = Math.round((float) width / img.getWhScale());
        img.setX(x - width / 2);
        img.setY(y - height / 2);
        img.setShowWidth(width);

        List<ValueAnimator> animatorList = new ArrayList<>();

        ObjectAnimator anim0 = ObjectAnimator.ofFloat(img, "showWidth", width,getIValueFromRelative(10));
        setAnim(anim0, showDuration);
        animatorList.add(anim0);

        // The direction uses an angle of 0 to 89 degrees with independent random signs on x and y,
        // covering all four quadrants; with angle 60 and length 200 the move is about 100 on x and
        // 173 on y.
        int rand = random.nextInt(90);
        int length = getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(img, "x", img.getX(), img.getX() + Math.round(length * Math.cos(Math.toRadians(rand)) * (random.nextInt(2) == 0 ? -1 : 1)));
        setAnim(anim1, showDuration);
        animatorList.add(anim1);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() + Math.round(length * Math.sin(Math.toRadians(rand)) * (random.nextInt(2) == 0 ? -1 : 1)));
        setAnim(anim2, showDuration);
        animatorList.add(anim2);

        // Four keyframes split the time into three equal parts, so the image stays opaque for two
        // thirds and fades to 0 in the last third.
        ObjectAnimator anim3 = ObjectAnimator.ofInt(img, "alpha", 255, 255, 255, 0);
        setAnim(anim3, showDuration);
        animatorList.add(anim3);

        img.setAnimators(animatorList);

        animImages.add(img);
    }
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 1677195487;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TextMOMAnimPart.class)) {

            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds one image and sets lastAddTime; later touches add one more only
        // when more than duration/10 has passed since the last one.
        if (isFirst) {
            for (int i = 0; i < 1;i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration/10) {
            for (int i = 0; i < 1;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }
}
