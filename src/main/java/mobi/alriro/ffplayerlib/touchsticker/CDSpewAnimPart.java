/*
 * Sprays particles out of a touch along curved paths and draws an emitter bitmap at the touch
 * position that playback has reached. onTouch records the point and, throttled by lastAddTime,
 * calls addAnimImage, which picks one of fourteen shared bitmaps and moves it along a quadratic
 * path with a PathMeasure while it fades, scales and spins. onDraw lets the base class draw the
 * sprites, then finds the latest TouchData sample not later than the current time and draws bmptmp
 * there; during the last two seconds before endTime it scrubs showAlphaa to fade that image.
 * onRelease recycles the shared bitmaps.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento.TouchData;

import java.util.ArrayList;
import java.util.List;

public class CDSpewAnimPart extends AbsTouchAnimPart{

    /**
     * Static and shared by all instances; loading and recycling are gated by the create and delete
     * record calls.
     */
    private static String[] paths = new String[14];
    private static Bitmap[] bmps = new Bitmap[14];
    /**
     * Emitter image, reloaded by every constructor; if it is null the constructor returns before
     * setting paths, bmps or showAlphaa.
     */
    private static Bitmap bmptmp;
    /**
     * Used only to draw bmptmp; its alpha is written by the showAlphaa listener and by onDraw.
     */
    private Paint paint = new Paint();

    /**
     * Latest touch coordinates, written by onTouch.
     */
    private float touchx;
    private float touchy;
    public CDSpewAnimPart(Context context, long time) {
        super(context,time);
        bmptmp = getImageFromAssets("touchanim/cd_spew/01.webp");
        if(bmptmp == null){
            return;
        }

        for (int i = 0; i < paths.length; i++) {
            // Names run from 1.webp to 14.webp with no zero padding, unlike the emitter's 01.webp.
            paths[i] = "touchanim/cd_spew/" + (i + 1) + ".webp";
        }
        if(addCreateObjectRecord(CDSpewAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);

                // This assignment replaces whatever loadBitmap returned, so bmps ends up holding
                // the getImageFromAssets results.
                bmps[i] = getImageFromAssets(paths[i]);

            }
        }
        // Never started; onDraw scrubs it with setCurrentPlayTime. Alpha falls linearly from 255
        // to 0 over 500 ms, so play time 200 gives 153, and any play time past 500 stays at 0.
        showAlphaa =  ValueAnimator.ofInt(255,0);
        showAlphaa.setDuration(500);
        showAlphaa.setInterpolator(new LinearInterpolator());
        showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (int)animation.getAnimatedValue();

                paint.setAlpha(value);
            }
        });
    }

    ValueAnimator showAlphaa;

    /**
     * Builds one spray particle that lives exactly duration from starttime, which is relative to
     * startTime, and extends endTime the same way the other parts do.
     */
    private void addAnimImage(float x, float y, long starttime) {
        if (bmps == null) {
            return;
        }

        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);

        animImage.setImages(images);
        long endtime = starttime + duration;
        if(this.endTime < endtime + this.startTime){
            this.endTime = endtime + this.startTime;
        }

        animImage.setStartTime(starttime);
        animImage.setEndTime(endtime);

        animImage.setAlpha(255);

        int wShow;
        // Indices 1 to 3 get a fixed small width of 20 relative units; all others get 55 or 80 (70
        // minus 15, or 70 plus 10).
        if (index == 1 || index == 2 || index == 3) {
            wShow = getIValueFromRelative(20f);

        } else {
            wShow = getIValueFromRelative(70f) + (random.nextInt(2) == 0 ? -getIValueFromRelative(15f) : getIValueFromRelative(10f));

        }
        int hShow = Math.round(wShow/animImage.getWhScale());
        animImage.setX(x-wShow/2);
        animImage.setY(y-hShow/2);
        // Initial tilt is a random -29 to 29 degrees.
        animImage.setRotate(random.nextInt(2) == 0 ? -random.nextInt(30) : random.nextInt(30));

        animImage.setShowWidth(wShow);

        List<ValueAnimator> animatorList = new ArrayList<>();


        float tmpx0 = x;
        float tmpy0 = y;

        float tmpx = x;
        float tmpy = y;

        // Four spread profiles. The control point goes up and left by a base plus a random amount,
        // for example 200 to 499 units in case 0 or 400 to 799 in case 2. The endpoint's x goes
        // left or right, and tmpy0 = y - (tmpx0 - x) puts it on a 45° line through the touch: x +
        // 300 lands at y - 300, above the touch, because canvas y grows downward.
        int type = random.nextInt(4);
        switch (type){
            case 0:
                //移动
                tmpx = x-getIValueFromRelative(200f);
                tmpx = tmpx  - getIValueFromRelative(random.nextInt(300));
                tmpy = y-getIValueFromRelative(200f);
                tmpy = tmpy - getIValueFromRelative(random.nextInt(300));
                tmpx0 = x + (random.nextInt(2)==0 ? -getIValueFromRelative(300f) - getIValueFromRelative(random.nextInt(300)): getIValueFromRelative(300f) + getIValueFromRelative(random.nextInt(300)));

                tmpy0 = y-(tmpx0-x);

                break;
            case 1:
                //移动
                tmpx = x-getIValueFromRelative(300f);
                tmpx = tmpx  - getIValueFromRelative(random.nextInt(300));
                tmpy = y-getIValueFromRelative(300f);
                tmpy = tmpy - getIValueFromRelative(random.nextInt(300));
                tmpx0 = x + (random.nextInt(2)==0 ? -getIValueFromRelative(400f) - getIValueFromRelative(random.nextInt(300)): getIValueFromRelative(400f) + getIValueFromRelative(random.nextInt(300)));

                tmpy0 = y-(tmpx0-x);

                break;
            case 2:
                //移动
                tmpx = x-getIValueFromRelative(400f);
                tmpx = tmpx  - getIValueFromRelative(random.nextInt(400));
                tmpy = y-getIValueFromRelative(400f);
                tmpy = tmpy - getIValueFromRelative(random.nextInt(400));
                tmpx0 = x + (random.nextInt(2)==0 ? -getIValueFromRelative(500f) - getIValueFromRelative(random.nextInt(300)): getIValueFromRelative(500f) + getIValueFromRelative(random.nextInt(300)));

                tmpy0 = y-(tmpx0-x);

                break;
            case 3:
                //移动
                tmpx = x-getIValueFromRelative(200f);
                tmpx = tmpx  - getIValueFromRelative(random.nextInt(200));
                tmpy = y-getIValueFromRelative(200f);
                tmpy = tmpy - getIValueFromRelative(random.nextInt(200));
                tmpx0 = x + (random.nextInt(2)==0 ? -getIValueFromRelative(200f) - getIValueFromRelative(random.nextInt(200)): getIValueFromRelative(200f) + getIValueFromRelative(random.nextInt(200)));

                tmpy0 = y-(tmpx0-x);

                break;
        }

        // The path starts up and left of the touch by amounts scaled from bmptmp's pixel size,
        // near where onDraw places the emitter.
        Path path = new Path();
        path.moveTo(x-getIValueFromRelative(bmptmp.getWidth()/1.5f),y-getIValueFromRelative(bmptmp.getHeight()));
        path.quadTo(tmpx,tmpy, tmpx0, tmpy0);
        final PathMeasure pathMeasure = new PathMeasure();
        //第二个参数是是否让路径闭合
        pathMeasure.setPath(path, false);
        // Animates the distance along the curve from 0 to its full length; getPosTan turns each
        // distance into a point, and the tangent is not needed, so it is passed as null. The point
        // sets x and y directly, so the sprite's top-left follows the curve.
        ValueAnimator va = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //获取当前点坐标封装到mCurrentPosition
                float value = (Float) animation.getAnimatedValue();
                float[] mCurrentPosition = new float[2];
                pathMeasure.getPosTan(value, mCurrentPosition, null);
                animImage.setX(mCurrentPosition[0]);
                animImage.setY(mCurrentPosition[1]);

            }
        });
        va.setDuration(duration);
        animatorList.add(va);

        // Keyframes 255, 255, 0 over duration/2 keep the sprite opaque until duration/4 and fully
        // faded at duration/2; with duration 2000 it is gone at 1000 ms while it keeps moving
        // until 2000.
        long time = (long)(duration/2.0f);

        //消失
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage, "alpha", 255,255, 0);
        objectAnimator.setDuration(time);
        animatorList.add(objectAnimator);

        //缩放
        ObjectAnimator scaleA = ObjectAnimator.ofFloat(animImage,"xScale",0.5f, 1f, 1.2f, 0.8f);
        scaleA.setDuration(duration);
        animatorList.add(scaleA);

        scaleA = ObjectAnimator.ofFloat(animImage,"yScale",0.5f, 1f, 1.2f, 0.8f);
        scaleA.setDuration(duration);
        animatorList.add(scaleA);

        // Spins from 0 to as much as 259 degrees in a random direction over the particle's life.
        final ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0f,random.nextInt(2)==0?-random.nextInt(260): random.nextInt(260));
        rotate.setDuration(duration);
        animatorList.add(rotate);





        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }


    /**
     * Sets the duration, a linear interpolator and no repeats on the given animator.
     */
    private void setAnim(ValueAnimator o,long time){
        o.setDuration(time);
        o.setInterpolator(new LinearInterpolator());
        o.setRepeatCount(0);
    }

    /**
     * Returns a fixed value, so every instance of this class has the same hash code.
     */
    @Override
    public int hashCode() {
        return 1001789844;
    }


    @Override
    protected void onTouch(float x,float y, long time){
        touchx = x;
        touchy = y;
        if(isFirst){
            addAnimImage(x,y,time-startTime);

            isFirst = false;
            lastAddTime = time;
        }
        if(Math.abs(time - lastAddTime) > duration/100){
            addAnimImage(x,y,time-startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onDraw(Canvas canvas, long time){
        super.onDraw(canvas,time);
        if(bmptmp == null || paint == null){
            return;
        }

        Matrix mat = new Matrix();

        long curpos = startTime;

        TouchData td = null;

        // Keeps the last sample before the first one whose t.time is later than time; curpos
        // equals startTime, so both sides of the comparison are offsets from the same origin.
        for(TouchData t:touchDataList){
            if(t.time - startTime > time - curpos){
                break;
            }

            td = t;
        }
        if(td != null) {
            // ss scales bmptmp to 200 relative units wide. The translation is in canvasWidth
            // coordinates, and the final ss2 scale, applied after it, maps both size and position
            // onto the real canvas width.
            float ss = (float)getIValueFromRelative(200f) / bmptmp.getWidth();
            float ss2 = (float)canvas.getWidth()/canvasWidth;
            mat.postScale(ss,ss);
            mat.postTranslate(td.x - getIValueFromRelative(bmptmp.getWidth() / 1.2f), td.y - getIValueFromRelative(bmptmp.getHeight()/1.2f));
            mat.postScale(ss2,ss2);
            // g is the time left until endTime. Below 2000 the play time is 2000 - g, so the
            // emitter fades during the first 500 ms of the last two seconds and stays invisible
            // after that.
            long g = this.endTime-time;
            if(g < 2000){
                if(showAlphaa != null){
                    showAlphaa.setCurrentPlayTime(2000-g);
                }
            }else{
                paint.setAlpha(255);
            }


            canvas.drawBitmap(bmptmp,mat,paint);
        }

    }


    @Override
    public void onRelease() {
        // Recycling is gated because the bitmaps are static; bmptmp is recycled here but not set
        // to null.
        if(delCreateObjectRecord(CDSpewAnimPart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            if (bmptmp != null && !bmptmp.isRecycled()) {
                bmptmp.recycle();
            }
        }
    }



}
