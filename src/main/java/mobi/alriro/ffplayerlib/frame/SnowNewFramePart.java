/*
 * Drifting glowing-particle effect on AbsTouchAnimPart. The first onTouch call, and any later one
 * whose timestamp differs from the last batch by more than duration/8, spawns five particles into
 * animImages. Each particle starts at a random point on the canvas. It drifts diagonally
 * down-left, shrinks to a third and brightens or dims. The single shared bitmap is loaded and
 * recycled under the same creation-record gating as the other touch parts.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 新的雪花的效果
 */
public class SnowNewFramePart extends AbsTouchAnimPart{

    public SnowNewFramePart(Context context, long duration) {
        super(context, duration);
        // The one static bitmap is loaded only when the creation record permits.
        if(addCreateObjectRecord(SnowNewFramePart.class)) {
            bmps =  getImageFromAssets("frame/snow/_s_fire.png");
        }
    }

    private static Bitmap bmps;

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash code.
        return -921589117;
    }

    @Override
    public void onRelease() {

        // Returns early while the record says the shared bitmap is still in use.
        if(!delCreateObjectRecord(SnowNewFramePart.class)){
            return;
        }

        if(bmps!=null&&!bmps.isRecycled()) {
            bmps.recycle();
        }
        bmps = null;
    }

    private long lastAddTime;
    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long addTime) {
        if(isFirst){
            for (int i = 0; i < 5; i++) {
                addAnimImage(0,0,addTime - startTime);
            }
            isFirst =false;
            lastAddTime =addTime;
        }
        // Example: with duration 4000 ms, another batch of five follows once timestamps drift more
        // than 500 ms from lastAddTime.
        if(Math.abs(addTime -lastAddTime)>duration/8){
            for (int i = 0; i < 5; i++) {
                addAnimImage(0,0,addTime - startTime);
            }
            lastAddTime =addTime;
        }
    }

    private void addAnimImage(float x,float y,long addTime){
        if(bmps ==null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmps);
        animImage.setImages(bmpList);
        //设置时间
        addTime+=random.nextInt(200);
        // nextInt(100) - 200 lies in -200..-101, so each particle lives duration + 101..200 ms.
        // For example, duration 3000 and a draw of 50 give a life of 3150 ms.
        long endTime = addTime + duration-(random.nextInt(100)-200);
        long aDuration = endTime-addTime;
        animImage.setStartTime(addTime);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        animImage.setBrightness(50);

        // The shown width is 55 relative units plus a random 0 to 24.
        int imageWidth = getIValueFromRelative(55);

        int showWidth = imageWidth+random.nextInt(getIValueFromRelative(25));

        // The image is placed at the canvas's far corner before the x and y animators drive its
        // position.
        animImage.setX(canvasWidth);
        animImage.setShowWidth(showWidth);

        animImage.setY(canvasHeight);
        List<ValueAnimator> animList= new ArrayList<>();

        int startY = random.nextInt((int) canvasHeight);
        int startX = random.nextInt((int)canvasWidth);

        try {
            // Moves 150 units down and, below, 150 units left at the same linear rate, giving a
            // 45-degree diagonal drift.
            ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y",
                    startY, startY+getIValueFromRelative(150));
            setAnim(anim, aDuration);
            animList.add(anim);

            anim = ObjectAnimator.ofFloat(animImage, "x",
                    startX,  startX-getIValueFromRelative(150));
            setAnim(anim, aDuration);
            animList.add(anim);


            // The keyframes drop the scale to one third within the first third of the life and
            // hold it there. xScale and yScale use the same keyframes, so the aspect ratio stays
            // fixed.
            anim = ObjectAnimator.ofFloat(animImage, "xScale", 1, 0.3333f, 0.3333f, 0.3333f);
            anim.setDuration(aDuration);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatCount(0);
            animList.add(anim);

            anim = ObjectAnimator.ofFloat(animImage, "yScale", 1, 0.3333f, 0.3333f, 0.3333f);
            anim.setDuration(aDuration);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatCount(0);
            animList.add(anim);

            // Target brightness is 120 in two of three draws and 60 otherwise.
            int[] bg = {120, 120, 60};
            int n = random.nextInt(bg.length);
            // Starts at 50, matching setBrightness above.
            anim = ObjectAnimator.ofInt(animImage, "brightness", 50, bg[n], bg[n], bg[n]);
            setAnim(anim, aDuration);
            // Replaces the linear interpolator that setAnim just set.
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatCount(0);
            animList.add(anim);

            animImage.setAnimators(animList);
            animImages.add(animImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }
}
