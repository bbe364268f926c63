/*
 * Spawns short-lived sprite animations of flowers, leaves, eggs and dots while the screen is
 * touched. The sprite bitmaps are loaded from assets into static arrays shared by every instance.
 * onTouch adds one batch on the first touch, then another only when more than a quarter of the
 * part's duration has passed since the last batch. Each add method builds an AnimImage from one
 * random bitmap, with a start and end time, a size, a position and a list of animators, and
 * appends it to the inherited animImages list. The constructor loads the bitmaps and onRelease
 * recycles them, each gated by the base class's create/delete record calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * Touch-anim effect part: flowers (花), leaves (叶), eggs (蛋) and dots that
 * trigger while the user touches the screen.
 */
public class EasterFlowerFramePart extends AbsTouchAnimPart {

    /**
     * Asset paths per sprite kind; each array's length sets the size of the matching bitmap array
     * allocated in the static block.
     */
    private static String[] flowerPaths = new String[]{"frame/easter_flower/01.png", "frame/easter_flower/02.webp",
            "frame/easter_flower/03.webp", "frame/easter_flower/04.webp"};

    private static String[] leafPaths = new String[]{"frame/easter_flower/09.webp", "frame/easter_flower/10.webp"};

    private static String[] eggPaths = new String[]{"frame/easter_flower/07.webp", "frame/easter_flower/08.webp"};

    private static String[] dotPaths = new String[]{"frame/easter_flower/05.webp", "frame/easter_flower/06.webp"};

    /**
     * Static, so one set of bitmaps serves every instance; the constructor fills the slots and
     * onRelease recycles and nulls them, each only when the record call returns true.
     */
    private static Bitmap[] flowerBmps;
    private static Bitmap[] leafBmps;
    private static Bitmap[] eggBmps;
    private static Bitmap[] dotBmps;

    /**
     * Absolute time of the last spawned batch, compared against the current touch time to throttle
     * spawning.
     */
    private long lastAddTime;

    /**
     * Per-kind counters that step 0, 1, 2, 3 and back to 0, one step per added sprite, choosing
     * which quarter-column of the canvas the next sprite starts in.
     */
    private int eggFlag = 0;
    private int flowerFlag = 0;
    private int dotFlag = 0;
    private int leafFlag = 0;

    /**
     * Set on construction so the first onTouch call spawns a batch at once, whatever lastAddTime
     * holds.
     */
    private boolean isFirst = true;

    static {
        // Arrays are allocated once when the class loads, with every slot null until an instance
        // loads the images.
        eggBmps = new Bitmap[eggPaths.length];
        flowerBmps = new Bitmap[flowerPaths.length];
        leafBmps = new Bitmap[leafPaths.length];
        dotBmps = new Bitmap[dotPaths.length];
    }

    public EasterFlowerFramePart(Context context, long duration) {
        super(context, duration);
        // Images are decoded only when addCreateObjectRecord returns true; otherwise the instance
        // reuses whatever the static arrays already hold.
        if (addCreateObjectRecord(EasterFlowerFramePart.class)) {
            //load egg image
            for (int i = 0; i < eggPaths.length; i++) {
                eggBmps[i] = getImageFromAssets(eggPaths[i]);
            }
            //load flower image
            for (int i = 0; i < flowerPaths.length; i++) {
                flowerBmps[i] = getImageFromAssets(flowerPaths[i]);
            }
            //load leaf image
            for (int i = 0; i < leafPaths.length; i++) {
                leafBmps[i] = getImageFromAssets(leafPaths[i]);
            }
            //load dot image
            for (int i = 0; i < dotPaths.length; i++) {
                dotBmps[i] = getImageFromAssets(dotPaths[i]);
            }
        }
    }

    /**
     * Add a dot animation starting shortly after the given begin time.
     */
    private void addDotAnimImage(float x, float y, long beginTime){
        if (dotBmps == null) {
            return;
        }

        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmpList = new ArrayList<>();
        // One bitmap is picked at random per sprite, so the image list always has a single entry.
        int index = random.nextInt(dotBmps.length);
        bmpList.add(dotBmps[index]);

        animImage.setImages(bmpList);

        long duration = this.duration;

        // The start is delayed by 0 to duration/4 - 1 ms, which staggers sprites of one batch;
        // nextInt throws on a bound of zero, so duration must be at least 4.
        long startTime = beginTime + random.nextInt((int)duration / 4);
        long elapseTime = duration;
        long endTime = startTime + elapseTime;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // Width is clamped to at least 20 so that w / 4 is at least 5 and stays a valid nextInt
        // bound.
        int w = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;

        // 显示的宽度
        int sWidth = random.nextInt(10) + 10;
        // The raw size of 10 to 19 relative units is converted to pixels before positioning uses
        // it.
        sWidth = getIValueFromRelative(sWidth);
        animImage.setShowWidth(sWidth);
        // Order visits quarter 1, 3, 2, 4: with w = 1080, x starts in [0,270), then [540,810),
        // [270,540), [810,1080), each shifted left by half the width to center the sprite.
        if(dotFlag == 0){
            float x1 = random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            dotFlag = 1;
        } else if(dotFlag == 1){
            float x1 = w / 2 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            dotFlag = 2;
        } else if(dotFlag == 2){
            float x1 = w / 4 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            dotFlag = 3;
        } else if(dotFlag == 3){
            float x1 = w * 3 / 4 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            dotFlag = 0;
        }

        // Start height is random in the upper half, raised by one sprite width; the bound needs
        // canvasHeight of at least 2.
        float y1 = random.nextInt((int)(canvasHeight / 2)) - sWidth;
        List<ValueAnimator> animatorList = new ArrayList<>();

        // The shown width shrinks by up to 20 relative units over the dot's life, never below zero.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(animImage,"showWidth", sWidth, Math.max(0, sWidth-getIValueFromRelative(20)));
        setAnim(translateAnimator, elapseTime);
        animatorList.add(translateAnimator);

        // The dot falls 460 relative units plus a random 0 to 299 more over its whole life.
        ObjectAnimator translateAnimator1 = ObjectAnimator.ofFloat(animImage,"y", y1, y1 + getIValueFromRelative(460) + getIValueFromRelative(random.nextInt(300)));
        setAnim(translateAnimator1, elapseTime);
        animatorList.add(translateAnimator1);


        // Fade-in, hold and fade-out last 300, elapseTime - 600 and 300 ms, which sum to
        // elapseTime; a duration under 600 makes the hold negative, and setDuration rejects
        // negative values.
        ObjectAnimator an1 = ObjectAnimator.ofInt(animImage,"alpha", 0, 255);
        setAnim(an1,300);

        ObjectAnimator ann1 = ObjectAnimator.ofInt(animImage,"alpha", 255,255);
        setAnim(ann1,elapseTime-300-300);

        ObjectAnimator an2 = ObjectAnimator.ofInt(animImage,"alpha", 255,0);
        setAnim(an2,300);
        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(an1,ann1,an2);

        animatorList.add(linearPlayAnimator);

        // Start angle is 0 to 179 degrees and turns a further 0 to 139, both mirrored by a random
        // sign.
        int ro = random.nextInt(180);
        int ro1 = random.nextInt(140);
        int sign = (random.nextInt(2) == 0 ? -1 : 1);
        ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(animImage,"rotate", ro * sign, (ro + ro1) * sign);
        setAnim(rotateAnimator1, elapseTime);
        animatorList.add(rotateAnimator1);

        // Starts fully transparent so nothing shows before the fade-in animator runs.
        animImage.setAlpha(0);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }
    /**
     * Add an egg animation starting shortly after the given begin time.
     */
    private void addEggAnimImage(final float x, float y, long beginTime){
        if (eggBmps == null) {
            return;
        }

        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmpList = new ArrayList<>();
        int index = random.nextInt(eggBmps.length);
        bmpList.add(eggBmps[index]);

        animImage.setImages(bmpList);

        // elapseTime works out to duration, as in the other kinds apart from the flower.
        long startTime = beginTime + random.nextInt((int)duration/ 4);
        long endTime = startTime + duration;
        long elapseTime = endTime - startTime;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;

        // 显示的宽度
        int sWidth = random.nextInt(20) + 60;
        // Eggs are drawn at 60 to 79 relative units, far larger than dots.
        sWidth = getIValueFromRelative(sWidth);
        animImage.setShowWidth(sWidth);
        if(eggFlag == 0){
            float x1 = random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            eggFlag = 1;
        } else if(eggFlag == 1){
            float x1 = w / 2 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            eggFlag = 2;
        } else if(eggFlag == 2){
            float x1 = w / 4 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            eggFlag = 3;
        } else if(eggFlag == 3){
            float x1 = w * 3 / 4 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            eggFlag = 0;
        }

        float y1 = random.nextInt((int)(canvasHeight / 2)) - sWidth;
        List<ValueAnimator> animatorList = new ArrayList<>();


        // The egg falls 660 to 859 relative units over its life, farther than dots or leaves.
        ObjectAnimator translateAnimator1 = ObjectAnimator.ofFloat(animImage,"y", y1, y1 + getIValueFromRelative(random.nextInt(200) + 660));
        setAnim(translateAnimator1, elapseTime);
        animatorList.add(translateAnimator1);


        ObjectAnimator an1 = ObjectAnimator.ofInt(animImage,"alpha", 0, 255);
        setAnim(an1,300);

        ObjectAnimator ann1 = ObjectAnimator.ofInt(animImage,"alpha", 255,255);
        setAnim(ann1,elapseTime-300-300);

        ObjectAnimator an2 = ObjectAnimator.ofInt(animImage,"alpha", 255,0);
        setAnim(an2,300);
        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(an1,ann1,an2);

        animatorList.add(linearPlayAnimator);

        // Eggs tilt only slightly at first, 0 to 19 degrees, then turn up to 89 more.
        int ro = random.nextInt(20);
        int ro1 = random.nextInt(90);
        int sign = (random.nextInt(2) == 0 ? -1 : 1);
        ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(animImage,"rotate", ro * sign, (ro + ro1) * sign);
        setAnim(rotateAnimator1, elapseTime);
        animatorList.add(rotateAnimator1);

        animImage.setAlpha(0);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Add a flower animation starting shortly after the given begin time.
     */
    private void addFlowerAnimImage(float x, float y, long beginTime) {

        if (flowerBmps == null) {
            return;
        }

        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmpList = new ArrayList<>();
        int index = random.nextInt(flowerBmps.length);
        bmpList.add(flowerBmps[index]);

        animImage.setImages(bmpList);

        //Animation initialization: start time, end time
        long startTime = beginTime + random.nextInt((int)duration / 4);
        // Flower lifetime is fixed at 2500 ms whatever duration is, unlike the other kinds.
        long fps = 2500;
        long endTime = startTime + fps;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;
        // Height is clamped like width so h / 4 is a valid nextInt bound.
        int h = (int) canvasHeight < 20 ? 20 : (int) canvasHeight;

        // 显示的宽度
        int sWidth = random.nextInt(80) + 80;
        // Flowers are the largest sprites, 80 to 159 relative units.
        sWidth = getIValueFromRelative(sWidth);

        animImage.setShowWidth(sWidth);
        if(flowerFlag == 0){
            float x1 = random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            flowerFlag = 1;
        } else if(flowerFlag == 1){
            float x1 = w / 2 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            flowerFlag = 2;
        } else if(flowerFlag == 2){
            float x1 = w / 4 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            flowerFlag = 3;
        } else if(flowerFlag == 3){
            float x1 = w * 3 / 4 + random.nextInt(w / 4) - sWidth / 2;
            animImage.setX(x1);
            flowerFlag = 0;
        }

        // The vertical quarter-row is drawn at random each time, while the column follows
        // flowerFlag's cycle; the flower stays in place and only scales, fades and turns.
        int pos = random.nextInt(4);
        if(pos == 0){
            float y1 = random.nextInt(h / 4) - sWidth / 2;
            animImage.setY(y1);
        } else if(pos == 1){
            float y1 = h / 2 + random.nextInt(h / 4) - sWidth / 2;
            animImage.setY(y1);
        } else if(pos == 2){
            float y1 = h / 4 + random.nextInt(h / 4) - sWidth / 2;
            animImage.setY(y1);
        } else if(pos == 3){
            float y1 = h * 3 / 4 + random.nextInt(h / 4) - sWidth / 2;
            animImage.setY(y1);
        }

        List<ValueAnimator> animatorList = new ArrayList<>();


        // Scaling runs over duration, not the 2500 ms lifetime, with a decelerating curve, so the
        // flower grows fast and settles at full size.
        ObjectAnimator scaleAnimatorx = ObjectAnimator.ofFloat(animImage,"xScale", 0.1f, 1.0f);
        scaleAnimatorx.setDuration(duration);
        scaleAnimatorx.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorx.setRepeatCount(0);
        animatorList.add(scaleAnimatorx);


        ObjectAnimator scaleAnimatory = ObjectAnimator.ofFloat(animImage,"yScale", 0.1f, 1.0f);
        scaleAnimatory.setDuration(duration);
        scaleAnimatory.setInterpolator(new DecelerateInterpolator());
        scaleAnimatory.setRepeatCount(0);
        animatorList.add(scaleAnimatory);

        // Alpha pieces of 300, 1600 and 600 ms sum to the 2500 ms lifetime, with a longer fade-out
        // than the other kinds.
        ObjectAnimator an1 = ObjectAnimator.ofInt(animImage,"alpha", 0, 255);
        setAnim(an1,300);

        ObjectAnimator ann1 = ObjectAnimator.ofInt(animImage,"alpha", 255,255);
        setAnim(ann1,1600);

        ObjectAnimator an2 = ObjectAnimator.ofInt(animImage,"alpha", 255,0);
        setAnim(an2,600);
        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(an1,ann1,an2);

        animatorList.add(linearPlayAnimator);

        int ro1 = random.nextInt(90);
        int sign = (random.nextInt(2) == 0 ? -1 : 1);
        // Rotation starts at 240 degrees and turns up to 89 more across the lifetime, in a
        // randomly chosen direction.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage,"rotate", 60 * 4 * sign , (60 * 4 + ro1) * sign);
        setAnim(rotateAnimator, fps);
        animatorList.add(rotateAnimator);

        animImage.setAlpha(0);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }
    /**
     * Add a leaf animation starting shortly after the given begin time.
     */
    private void addLeafAnimImage(final float x, float y, long beginTime){
        if (leafBmps == null) {
            return;
        }

        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmpList = new ArrayList<>();
        int index = random.nextInt(leafBmps.length);
        bmpList.add(leafBmps[index]);

        animImage.setImages(bmpList);

        long startTime = beginTime + random.nextInt((int)duration / 4);
        long elapseTime = duration;
        long endTime = startTime + elapseTime;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;

        // 显示的宽度
        int sWidth = random.nextInt(20) + 60;
        sWidth = getIValueFromRelative(sWidth);
        animImage.setShowWidth(sWidth);
        // The else branch gives x1 a value on every path, as Java requires before x1 is read; the
        // flag here only holds 0 to 3.
        float x1;
        if(leafFlag == 0){
            x1 = random.nextInt(w / 4) - sWidth / 2;
            leafFlag = 1;
        } else if(leafFlag == 1){
            x1 = w / 2 + random.nextInt(w / 4) - sWidth / 2;
            leafFlag = 2;
        } else if(leafFlag == 2){
            x1 = w / 4 + random.nextInt(w / 4) - sWidth / 2;
            leafFlag = 3;
        } else if(leafFlag == 3){
            x1 = w * 3 / 4 + random.nextInt(w / 4) - sWidth / 2;
            leafFlag = 0;
        } else {
            x1 = 0.0f;
        }

        float y1 = random.nextInt((int)(canvasHeight / 2)) - sWidth;
        List<ValueAnimator> animatorList = new ArrayList<>();

        // curved fall path from the start point, bent sideways by the offset
        Path path = new Path();
        int sign = (random.nextInt(2) == 0 ? -1 : 1);

        // Example with conversion left as identity and sign = 1: start (100,50), end (400,450) for
        // shifts 300 and 400, offset 80, so the midpoint (250,250) gives control point (170,330)
        // and the curve bows down and left.
        float x1_ = x1 + getIValueFromRelative(random.nextInt(200) + 200) * sign;
        float y1_ = y1 + getIValueFromRelative(360)+ getIValueFromRelative(random.nextInt(200));
        float offset = getIValueFromRelative(random.nextInt(60) + 60) * sign;
        float px1 = x1_ + (x1 - x1_) / 2 - offset;
        float py1 = y1_ + (y1 - y1_) / 2 + offset;
        path.moveTo(x1, y1);
        path.quadTo(px1, py1, x1_, y1_);
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        // Animates distance along the curve from 0 to its full length, so with the linear
        // interpolator the leaf moves at constant speed along the path.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(animator1, elapseTime);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float[] pointF = new float[2];
                // Only the position is read; the tangent is not requested, so the leaf's angle
                // comes from the separate rotate animator.
                pathMeasure.getPosTan(value, pointF,null);
                animImage.setX(pointF[0]);
                animImage.setY(pointF[1]);
            }
        });

        animatorList.add(animator1);

        // Sets the starting point directly so the sprite has a position before the first path
        // update runs.
        animImage.setX(x1);
        animImage.setY(y1);

        ObjectAnimator an1 = ObjectAnimator.ofInt(animImage,"alpha", 0, 255);
        setAnim(an1,300);

        ObjectAnimator ann1 = ObjectAnimator.ofInt(animImage,"alpha", 255,255);
        setAnim(ann1,elapseTime-300-300);

        ObjectAnimator an2 = ObjectAnimator.ofInt(animImage,"alpha", 255,0);
        setAnim(an2,300);
        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(an1,ann1,an2);

        animatorList.add(linearPlayAnimator);

        int ro = random.nextInt(90);
        int ro1 = random.nextInt(140);
        // The rotation direction is drawn again, independent of which way the path bends.
        sign = (random.nextInt(2) == 0 ? -1 : 1);
        ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(animImage,"rotate", ro * sign, (ro + ro1) * sign);
        setAnim(rotateAnimator1, elapseTime);
        animatorList.add(rotateAnimator1);

        animImage.setAlpha(0);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);

    }
    /**
     * Shared setup: runs once, with no repeat, at constant rate for the given length.
     */
    private void setAnim(ValueAnimator v,long duration){
        v.setDuration(duration);
        v.setInterpolator(new LinearInterpolator());
        v.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Returns a fixed value, so every instance of this class has the same hash code.
        return -570753029;
    }

    @Override
    public void onRelease() {
        // Recycles each bitmap that is non-null and not yet recycled, then nulls every slot, and
        // only when delCreateObjectRecord returns true; the static arrays stay allocated for later
        // instances.
        if (delCreateObjectRecord(EasterFlowerFramePart.class)) {
            for (Bitmap bmp: eggBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Nulling the slots keeps later code from drawing a recycled bitmap.
            for (int i = 0; i < eggBmps.length; i++) {
                eggBmps[i] = null;
            }
            for (Bitmap bmp: flowerBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < flowerBmps.length; i++) {
                flowerBmps[i] = null;
            }
            for (Bitmap bmp: leafBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < leafBmps.length; i++) {
                leafBmps[i] = null;
            }
            for (Bitmap bmp: dotBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < dotBmps.length; i++) {
                dotBmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {
        // The first touch spawns 4 dots, 3 leaves, 1 egg and 1 flower at once.
        if (isFirst) {
            for (int i = 0; i < 4; i++) {
                // Begin times are passed relative to the inherited startTime, on the same timeline
                // as each sprite's start and end times.
                addDotAnimImage(0.0f, 0.0f, currentTime - startTime);
            }
            for (int i = 0; i < 3; i++) {
                addLeafAnimImage(0.0f, 0.0f, currentTime - startTime);
            }
            addEggAnimImage(0.0f, 0.0f, currentTime - startTime);
            for (int i = 0; i < 1; i++) {
                addFlowerAnimImage(0.0f, 0.0f, currentTime - startTime);
            }

            isFirst = false;
            // Setting lastAddTime here makes the check below see zero elapsed time, so the same
            // call does not spawn a second batch.
            lastAddTime = currentTime;
        }
        // With duration 2000, a held touch adds a batch only when more than 500 ms separate it
        // from the last one; abs also lets a jump back in time of that size trigger a batch.
        if (Math.abs(currentTime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 4; i++) {
                addDotAnimImage(0.0f, 0.0f, currentTime - startTime);
            }
            for (int i = 0; i < 3; i++) {
                addLeafAnimImage(0.0f, 0.0f, currentTime - startTime);
            }
            addEggAnimImage(0.0f, 0.0f, currentTime - startTime);
            // Later batches add two flowers, one more than the first batch.
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage(0.0f, 0.0f, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

}
