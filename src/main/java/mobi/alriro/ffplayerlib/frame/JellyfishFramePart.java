/*
 * Spawns underwater sprites into the inherited animImages list in response to touches: a two-frame
 * jellyfish, a single bubble and a two-frame seaweed. onTouch adds one of each on its first call,
 * then again whenever more than duration/6 ms have passed since the last batch. Each sprite gets a
 * 10 s show window starting at the touch offset from startTime, plus ObjectAnimators that drive
 * its frame index, position and alpha. The three static bitmap arrays are shared by all instances.
 * They are loaded in the constructor and recycled in onRelease, each step gated by the inherited
 * create and delete record calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class JellyfishFramePart extends AbsTouchAnimPart {

    /**
     * Static, so every instance draws from the same loaded bitmaps; the constructor fills these
     * slots and onRelease recycles and nulls them.
     */
    private static Bitmap[] jellufishBmpList = new Bitmap[2];
    private static Bitmap[] seaweedBmpList = new Bitmap[2];
    private static Bitmap[] bubbleBmpList = new Bitmap[1];

    public JellyfishFramePart(Context context, long startTime) {
        super(context, startTime);
        // Assets are loaded only when addCreateObjectRecord returns true; otherwise the static
        // arrays keep whatever an earlier instance loaded.
        if(this.addCreateObjectRecord(JellyfishFramePart.class)) {

            jellufishBmpList[0] = getImageFromAssets("frame/jellyfish/jellyfish_1.png");
            jellufishBmpList[1] = getImageFromAssets("frame/jellyfish/jellyfish_2.png");

            seaweedBmpList[0] = getImageFromAssets("frame/jellyfish/seaweed_1.png");
            seaweedBmpList[1] = getImageFromAssets("frame/jellyfish/seaweed_2.png");

            bubbleBmpList[0] = getImageFromAssets("frame/jellyfish/air_bubbles.png");
        }
    }


    /**
     * Builds one jellyfish sprite whose start time is addtime, an offset in ms from startTime, and
     * whose end is 10,000 ms later; the movement path is chosen at random below.
     */
    private void addAnimImage(long addtime){
        AnimImage image=new AnimImage(context);
        List<Bitmap> list=new ArrayList<>();
        list.add(jellufishBmpList[0]);
        list.add(jellufishBmpList[1]);

        image.setImages(list);

        // random.nextInt throws for a bound of 0 or less, so canvasWidth must truncate to at least
        // 1 before any sprite is added.
        float x=random.nextInt((int)canvasWidth);
        float y=100f;
        image.setX(x);
        image.setY(y);
        image.setBmpIndex(0);

        long showDuration=10*1000;
        // Scales 40 units of a 1080-wide reference, then adds 0 to 29 px of jitter; at canvasWidth
        // 720 that is round(26.67)=27, so 27 to 56 px.
        image.setShowWidth(getIWidthFromRelative(40)+random.nextInt(30));
        image.setStartTime(addtime);
        image.setEndTime(addtime + showDuration);

        image.setAlpha(255);



        List<ValueAnimator> animators=new ArrayList<>();
        // Six keyframes spread over one looping second, about 200 ms apart; index 1 is reached
        // only around the second and third keyframes, so the second bitmap shows briefly and the
        // first for the rest.
        ObjectAnimator frameAnimator=ObjectAnimator.ofInt(image, "bmpIndex", 0,1,1,0,0,0);
        frameAnimator.setRepeatMode(ValueAnimator.RESTART);
        frameAnimator.setDuration((long)1 * 1000);
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setInterpolator(new LinearInterpolator());
        animators.add(frameAnimator);


        // pick a movement path different from the previous one
        int a = 0;
        // lastIndex starts at -1, so the first draw is always accepted; afterwards the loop
        // retries until it gets one of the other four paths.
        do {
            a = random.nextInt(5);
        } while (a == lastIndex);
        ObjectAnimator objectAnimator1 = null;
        ObjectAnimator objectAnimator2 = null;

        lastIndex = a;
        // Each branch sets a fixed rotation and two 8 s linear drifts: x from a fixed offset to a
        // target jittered by 0 to 99 reference units, and y from a random point in the lower half
        // up to 0. Branch 1 ends y at canvasHeight-200 instead, and branch 4 moves right to left
        // starting at canvasWidth.
        if (a == 0) {
            image.setRotate(10);
            // At canvasWidth 1080 this runs x from 50 to 540 plus 0 to 99.
            objectAnimator1 = ObjectAnimator.ofFloat(image, "x", getFWidthFromRelative(50),
                    canvasWidth / 2 + getFWidthFromRelative(random.nextInt(100)));
            setAnim(objectAnimator1, 8000);
            objectAnimator2 = ObjectAnimator.ofFloat(image, "y", getRandom(canvasHeight / 2, canvasHeight), 0);
            setAnim(objectAnimator2, 8000);

        } else if (a == 1) {
            image.setRotate(60);
            objectAnimator1 = ObjectAnimator.ofFloat(image, "x", getFWidthFromRelative(200), canvasWidth +
                    getFWidthFromRelative(random.nextInt(100)));
            setAnim(objectAnimator1, 8000);
            objectAnimator2 = ObjectAnimator.ofFloat(image, "y", getRandom(canvasHeight / 2, canvasHeight),
                    canvasHeight-200);
            setAnim(objectAnimator2, 8000);

        } else if (a == 2) {
            image.setRotate(15);
            objectAnimator1 = ObjectAnimator.ofFloat(image, "x", getFWidthFromRelative(300),
                    canvasWidth - getFWidthFromRelative(200) + getFWidthFromRelative(random.nextInt(100)));
            setAnim(objectAnimator1, 8000);
            objectAnimator2 = ObjectAnimator.ofFloat(image, "y", getRandom(canvasHeight / 2, canvasHeight), 0);
            setAnim(objectAnimator2, 8000);

        } else if (a == 3) {
            image.setRotate(15);
            objectAnimator1 = ObjectAnimator.ofFloat(image, "x", getFWidthFromRelative(400), canvasWidth +
                    getFWidthFromRelative(random.nextInt(100)));
            setAnim(objectAnimator1, 8000);
            objectAnimator2 = ObjectAnimator.ofFloat(image, "y", getRandom(canvasHeight / 2, canvasHeight), 0);
            setAnim(objectAnimator2, 8000);

        } else if (a == 4) {
            image.setRotate(290);
            objectAnimator1 = ObjectAnimator.ofFloat(image, "x", canvasWidth, getFWidthFromRelative(random.nextInt(100)) + 0);
            setAnim(objectAnimator1, 8000);
            objectAnimator2 = ObjectAnimator.ofFloat(image, "y", getRandom(canvasHeight / 2, canvasHeight), 0);
            setAnim(objectAnimator2, 8000);
        }

        // a is always 0 to 4, so one branch has set both animators before they are added.
        animators.add(objectAnimator1);
        animators.add(objectAnimator2);
        // Ten alpha keyframes over 8000 ms are about 889 ms apart, so the sprite fades in over the
        // first step, stays opaque and fades out over the last.
        ObjectAnimator oa=ObjectAnimator.ofInt(image, "alpha",0,255,255,255,255,255,255,255,255,0);
        setAnim(oa, 8000);
        animators.add(oa);


        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Bubble sprite with one bitmap and no frame animator; it only rises, over 4000 ms, inside the
     * same 10 s show window.
     */
    private void addDubbleImage(long addtime){
        AnimImage image=new AnimImage(context);
        List<Bitmap> list=new ArrayList<>();
        list.add(bubbleBmpList[0]);

        image.setImages(list);

        float x=random.nextInt((int)canvasWidth);
        float y=100f;
        image.setX(x);
        image.setY(y);
        image.setBmpIndex(0);

        long showDuration=10*1000;
        // 10 reference units plus 0 to 14 px, so bubbles stay much smaller than the jellyfish.
        image.setShowWidth(getIWidthFromRelative(10)+random.nextInt(15));
        image.setStartTime(addtime);
        image.setEndTime(addtime + showDuration);

        image.setAlpha(255);



        List<ValueAnimator> animators=new ArrayList<>();
        // Ends at minus the bitmap's own pixel height so the image has moved fully past the top
        // edge.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(image, "y",
                        getRandom(canvasHeight / 2, canvasHeight), -bubbleBmpList[0].getHeight());
        setAnim(objectAnimator2, 4000);

        animators.add(objectAnimator2);

        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Seaweed sprite built like the jellyfish, but it has no x movement, so it only rises from the
     * lower half to 0 over 8 s with the same fade.
     */
    private void addSeaweedImage(long addtime){
        AnimImage image=new AnimImage(context);
        List<Bitmap> list=new ArrayList<>();
        list.add(seaweedBmpList[0]);
        list.add(seaweedBmpList[1]);

        image.setImages(list);

        float x=random.nextInt((int)canvasWidth);
        float y=100f;
        image.setX(x);
        image.setY(y);
        image.setBmpIndex(0);

        long showDuration=10*1000;
        image.setShowWidth(getIWidthFromRelative(40)+random.nextInt(30));
        image.setStartTime(addtime);
        image.setEndTime(addtime + showDuration);

        image.setAlpha(255);



        List<ValueAnimator> animators=new ArrayList<>();
        // Index 1 appears only around the second of six keyframes, so the second seaweed bitmap
        // flickers in briefly once per second.
        ObjectAnimator frameAnimator=ObjectAnimator.ofInt(image, "bmpIndex", 0,1,0,0,0,0);
        frameAnimator.setRepeatMode(ValueAnimator.RESTART);
        frameAnimator.setDuration((long)1 * 1000);
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setInterpolator(new LinearInterpolator());
        animators.add(frameAnimator);


        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(image, "y",
                        getRandom(canvasHeight / 2, canvasHeight), 0);
        setAnim(objectAnimator2, 8000);

        animators.add(objectAnimator2);


        ObjectAnimator oa=ObjectAnimator.ofInt(image, "alpha",0,255,255,255,255,255,255,255,255,0);
        setAnim(oa, 8000);
        animators.add(oa);

        image.setAnimators(animators);

        animImages.add(image);
    }

    /**
     * Makes the animator run once over the given ms with linear timing, replacing any interpolator
     * set earlier.
     */
    private void setAnim(ObjectAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);

    }

    /**
     * Per-instance memory of the last jellyfish path; -1 matches no path so the first choice is
     * unrestricted.
     */
    int lastIndex = -1;
    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // The first touch adds a batch and resets lastAddTime, so the interval check below fails
        // on that same call and no second batch is added.
        if(isFirst){
                addAnimImage(currentTime - startTime);
                addDubbleImage(currentTime - startTime);
                addSeaweedImage(currentTime - startTime);
            isFirst=false;
            lastAddTime=currentTime;
        }
        // At duration 6000 a new batch needs more than 1000 ms since the last one; Math.abs makes
        // a backward jump of that size also trigger a batch.
        if(Math.abs(currentTime-lastAddTime)>duration/6){
            addAnimImage(currentTime-startTime);
            addDubbleImage(currentTime-startTime);
            addSeaweedImage(currentTime-startTime);

            lastAddTime=currentTime;

        }

    }

    public float getIHeightFromRelative(float value){
        return canvasHeight*(value/1080f);
    }
    /**
     * Same scaling against width, rounded to the nearest int for pixel sizes.
     */
    public int getIWidthFromRelative(float value){
        return Math.round(canvasWidth*(value/1080f));
    }

    public float getFHeightFromRelative(float value){
        return canvasHeight*(value/1080f);
    }
    public float getFWidthFromRelative(float value){
        return canvasWidth*(value/1080f);
    }

    /**
     * Returns an int from min up to max inclusive, because Math.random is below 1 and the cast
     * truncates; for min 960 and max 1920 the span is 961 and the result is 960 to 1920.
     */
    public int getRandom(float min, float max){
        return (int) (min + ((max - min + 1) * Math.random()));
    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared bitmaps only when delCreateObjectRecord returns true;
        // otherwise they are left loaded.
        if(this.delCreateObjectRecord(JellyfishFramePart.class)) {

            for (Bitmap bitmap : bubbleBmpList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bubbleBmpList.length; i++) {
                bubbleBmpList[i] = null;
            }

            for (Bitmap bitmap : seaweedBmpList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < seaweedBmpList.length; i++) {
                seaweedBmpList[i] = null;
            }


            for (Bitmap bitmap : jellufishBmpList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < jellufishBmpList.length; i++) {
                jellufishBmpList[i] = null;
            }
        }
    }

    @Override
    public int hashCode(){
        return 1638956170;
    }
}
