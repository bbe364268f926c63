/*
 * Spawns falling flower and leaf sprites for a touch-driven animated frame. Each onTouch call can
 * add a batch of AnimImage objects to the inherited animImages list, and each sprite carries its
 * own start and end times plus move, fade and rotation animators. Big and small flowers drop
 * straight down by a fixed relative distance while turning, and leaves glide along a random
 * quadratic curve. The four bitmaps sit in static arrays shared by all instances; they are loaded
 * in the constructor and recycled in onRelease, each step gated by the inherited create-record
 * calls. Per-instance counters rotate which horizontal quarter each new sprite lands in.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * touch动态祝福边框部件
 * 花
 */
public class MoMFlowerFramePart extends AbsTouchAnimPart {
    //飘散的花
    private static String[] flowerPaths = {
            "frame/mom_flower/01.png",
            "frame/mom_flower/03.png",
    };
    //飘散的叶子
    private static String[] leafPaths = {
            "frame/mom_flower/02.png",
            "frame/mom_flower/04.png",
    };
    /**
     * Static, so every instance shares these arrays. Entries are filled only when
     * addCreateObjectRecord in the constructor returns true, and onRelease nulls them again.
     */
    private static Bitmap[] flowerBmps = new Bitmap[flowerPaths.length];
    private static Bitmap[] leafBmps = new Bitmap[leafPaths.length];

    /**
     * Each counter steps 0→1→2→3→0, once per sprite of its kind. This places successive sprites in
     * the first, third, second and fourth quarter of the width, so a batch spreads across the
     * frame.
     */
    private int flowerFlag = 0;
    private int flowerFlag2 = 0;
    private int leafFlag = 0;
    /**
     * Time of the last batch added in onTouch. A new batch is added once lastT moves more than
     * duration/4 away from it.
     */
    private long lastAddTime;
    private boolean isFirst = true;

    public MoMFlowerFramePart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are loaded only when addCreateObjectRecord for this class returns true.
        // Otherwise the instance draws with whatever the static arrays already hold.
        if (addCreateObjectRecord(MoMFlowerFramePart.class)) {
            for (int i = 0; i < flowerPaths.length; i++) {
                flowerBmps[i] = getImageFromAssets(flowerPaths[i]);
            }
            for (int i = 0; i < leafPaths.length; i++) {
                leafBmps[i] = getImageFromAssets(leafPaths[i]);
            }
        }
    }

    //添加一个飘动的大花
    private void addFlowerAnimImage(float touchX, float touchY, long lastT) {
        if (flowerBmps == null) {
            return;
        }
        // Builds one big flower. It gets a random start delay, a fixed lifetime of dur, a
        // quarter-based x, a downward move, a fade in/hold/out sequence and a partial turn, all
        // driven by the superclass through the animators list.
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        int bmpIndex = 0;
        // Index 0 is the big flower; addFlowerAnimImage2 uses index 1.
        bmps.add(flowerBmps[bmpIndex]);
        animImage.setImages(bmps);
        int dur = (int) duration;
        // The sprite starts 0 to dur/4 − 1 ms after lastT and lives exactly dur ms. nextInt needs
        // a positive bound, so duration must be at least 4. Example: duration 4000 and lastT 10000
        // give a start in 10000..10999 and an end 4000 ms later.
        long startTime = lastT + random.nextInt(dur / 4);//随机
        long endTime = startTime + dur;//随机
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        // Width and height are floored at 20 so the w/4 and h/2 bounds passed to nextInt stay
        // positive even when the canvas size is zero or tiny.
        int w = (int) canvasWidth > 20 ? (int) canvasWidth : 20;
        int h = (int) canvasHeight > 20 ? (int) canvasHeight : 20;
        int showWidth = getIValueFromRelative(120 + random.nextInt(20));
        animImage.setShowWidth(showWidth);

        // Example with w = 1000: flag 0 puts the centre in 0..249, flag 1 in 500..749, flag 2 in
        // 250..499 and flag 3 in 750..999. Subtracting showWidth/2 centres the sprite on that x.
        if (flowerFlag == 0) {
            animImage.setX(random.nextInt(w / 4) - showWidth / 2);
            flowerFlag = 1;
        } else if (flowerFlag == 1) {
            animImage.setX(w / 2 + random.nextInt(w / 4) - showWidth / 2);
            flowerFlag = 2;
        } else if (flowerFlag == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - showWidth / 2);
            flowerFlag = 3;
        } else if (flowerFlag == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(w / 4) - showWidth / 2);
            flowerFlag = 0;
        }
        // The start y is somewhere in the upper half, raised by a relative 200 so the flower can
        // begin above the top edge.
        animImage.setY(random.nextInt(h / 2) - getFValueFromRelative(200));

        List<ValueAnimator> anims = new ArrayList<>();
        //移动
        ObjectAnimator objectAnimatorMove = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + getFValueFromRelative(700));
        setAnim(objectAnimatorMove, dur);
        anims.add(objectAnimatorMove);
        //透明度
        int AlphaMax = random.nextInt(176) + 80;               //透明度的最大值
        // AlphaMax is 80..255. Alpha fades in over 300 ms, holds for dur − 900 ms, then fades out
        // over 600 ms, for a total of exactly dur. Because the hold length must not be negative,
        // duration has to be at least 900 ms.
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, AlphaMax);
        setAnim(objectAnimatorAlpha, 300);
        ObjectAnimator objectAnimatorAlpha2 = ObjectAnimator.ofInt(animImage, "alpha", AlphaMax, AlphaMax);
        setAnim(objectAnimatorAlpha2, dur - 900);
        ObjectAnimator objectAnimatorAlpha3 = ObjectAnimator.ofInt(animImage, "alpha", AlphaMax, 0);
        setAnim(objectAnimatorAlpha3, 600);
        anims.add(new LinearPlayAnimator(objectAnimatorAlpha, objectAnimatorAlpha2, objectAnimatorAlpha3));
        //旋转
        int rotates = 240 + random.nextInt(90);//旋转角度
        int flatRotates = random.nextInt(2) == 0 ? -1 : 1;
        // Rotation runs from ±240 to ±240..±329 degrees, so the flower turns 0 to 89 degrees in
        // the direction picked by flatRotates. Example: flatRotates −1 and rotates 300 turn it
        // from −240 to −300.
        ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", flatRotates * 240, rotates * flatRotates);
        setAnim(objectAnimatorRotate, dur);
        anims.add(objectAnimatorRotate);

        // The sprite starts fully transparent, so it stays hidden until the fade-in animator
        // raises alpha.
        animImage.setAlpha(0);
        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    //添加一个飘动的小花
    private void addFlowerAnimImage2(float touchX, float touchY, long lastT) {
        if (flowerBmps == null) {
            return;
        }
        // Uses the same recipe as addFlowerAnimImage, with four differences: it draws
        // flowerBmps[1], takes a relative width of 60..79 instead of 120..139, keeps its own
        // quarter counter flowerFlag2, and lifts its start y by half its width rather than by a
        // relative 200.
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        int bmpIndex = 1;
        bmps.add(flowerBmps[bmpIndex]);
        animImage.setImages(bmps);
        int dur = (int) duration;
        long startTime = lastT + random.nextInt(dur / 4);//随机
        long endTime = startTime + dur;//随机
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        int w = (int) canvasWidth > 20 ? (int) canvasWidth : 20;
        int h = (int) canvasHeight > 20 ? (int) canvasHeight : 20;
        int showWidth = getIValueFromRelative(60 + random.nextInt(20));
        animImage.setShowWidth(showWidth);

        if (flowerFlag2 == 0) {
            animImage.setX(random.nextInt(w / 4) - showWidth / 2);
            flowerFlag2 = 1;
        } else if (flowerFlag2 == 1) {
            animImage.setX(w / 2 + random.nextInt(w / 4) - showWidth / 2);
            flowerFlag2 = 2;
        } else if (flowerFlag2 == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - showWidth / 2);
            flowerFlag2 = 3;
        } else if (flowerFlag2 == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(w / 4) - showWidth / 2);
            flowerFlag2 = 0;
        }
        // The lift of showWidth/2 lets the small flower start partly above the top edge.
        animImage.setY(random.nextInt(h / 2) - showWidth / 2);

        List<ValueAnimator> anims = new ArrayList<>();
        //移动
        ObjectAnimator objectAnimatorMove = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + getFValueFromRelative(700));
        setAnim(objectAnimatorMove, dur);
        anims.add(objectAnimatorMove);
        //透明度
        int AlphaMax = random.nextInt(176) + 80;               //透明度的最大值
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, AlphaMax);
        setAnim(objectAnimatorAlpha, 300);
        ObjectAnimator objectAnimatorAlpha2 = ObjectAnimator.ofInt(animImage, "alpha", AlphaMax, AlphaMax);
        setAnim(objectAnimatorAlpha2, dur - 900);
        ObjectAnimator objectAnimatorAlpha3 = ObjectAnimator.ofInt(animImage, "alpha", AlphaMax, 0);
        setAnim(objectAnimatorAlpha3, 600);
        anims.add(new LinearPlayAnimator(objectAnimatorAlpha, objectAnimatorAlpha2, objectAnimatorAlpha3));
        //旋转
        int rotates = 240 + random.nextInt(90);      //旋转角度
        int flatRotates = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", flatRotates * 240, rotates * flatRotates);
        setAnim(objectAnimatorRotate, dur);
        anims.add(objectAnimatorRotate);

        animImage.setAlpha(0);
        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    //添加一个飘动的叶子
    private void addLeafAnimImage(float touchX, float touchY, long lastT) {
        if (leafBmps == null) {
            return;
        }
        // Builds one leaf. It follows a curved path instead of a straight drop and fades to full
        // opacity rather than to a random maximum.
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        // Either leaf bitmap is picked at random each time.
        int leafIndex = random.nextInt(leafBmps.length);
        bmps.add(leafBmps[leafIndex]);//随机选取
        animImage.setImages(bmps);
        int dur = (int) duration;
        long startTime = lastT + random.nextInt(dur / 4);//随机
        long endTime = startTime + dur;//随机
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        int w = (int) canvasWidth > 20 ? (int) canvasWidth : 20;
        int showWidth = getIValueFromRelative(40 + random.nextInt(20));
        animImage.setShowWidth(showWidth);

        float x = 0;
        // Uses the same quarter rotation as the flowers. x is kept in a local because the path
        // below is built from it.
        if (leafFlag == 0) {
            x = random.nextInt(w / 4) - showWidth / 2;
            leafFlag = 1;
        } else if (leafFlag == 1) {
            x = w / 2 + random.nextInt(w / 4) - showWidth / 2;
            leafFlag = 2;
        } else if (leafFlag == 2) {
            x = w / 4 + random.nextInt(w / 4) - showWidth / 2;
            leafFlag = 3;
        } else if (leafFlag == 3) {
            x = w * 3 / 4 + random.nextInt(w / 4) - showWidth / 2;
            leafFlag = 0;
        }


        float y = random.nextInt((int) (canvasHeight / 2)) - showWidth;

        // w1 decides whether the leaf drifts left (−1) or right (+1). It signs both the sideways
        // end offset and the bend of the curve.
        int w1 = random.nextInt(2) == 0 ? -1 : 1;              //偏移方向
        //确定好终点位置
        float x1 = x + getIValueFromRelative(random.nextInt(200) + 200) * w1;
        // The end point lies 200..399 relative units sideways and 360..559 relative units below
        // the start.
        float y1 = y + getIValueFromRelative(360) + getIValueFromRelative(random.nextInt(200));

        //路径的中间点
        float offset = getIValueFromRelative(60 + random.nextInt(60)) * w1;
        // The control point is the segment midpoint shifted by offset: left and down for w1 = 1,
        // right and up for w1 = −1. Example in pixels: start (0,0), end (300,400) and offset 80
        // give control (70,280).
        float midX = x + ((x1 - x) / 2) - offset;
        float midY = y + ((y1 - y) / 2) + offset;
        Path path = new Path();
        path.moveTo(x, y);
        path.quadTo(midX, midY, x1, y1);

        List<ValueAnimator> anims = new ArrayList<>();
        //移动
        PathMeasure pathMeasure = new PathMeasure();
        // With forceClosed false only the open curve is measured, so getLength is the arc length
        // from start to end.
        pathMeasure.setPath(path, false);
        // The animator runs over distance along the curve rather than over x and y. With the
        // linear interpolator, the leaf therefore moves along the curve at a steady speed.
        ValueAnimator pathAnimatorMove = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(pathAnimatorMove, dur);
        pathAnimatorMove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Reused buffer for the point from getPosTan, so no array is allocated on each frame.
            float[] pos = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float num = (float) animation.getAnimatedValue();
                // The tangent isn't needed, so null is passed for it.
                pathMeasure.getPosTan(num, pos, null);
                animImage.setX(pos[0]);
                animImage.setY(pos[1]);
            }
        });
        anims.add(pathAnimatorMove);
        // Places the leaf at the curve start before the first update fires.
        animImage.setX(x);
        animImage.setY(y);
        //透明度
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        // Leaf alpha fades in to 255 over 300 ms, holds for dur − 600 ms, then fades out over 300
        // ms, for a total of dur.
        setAnim(objectAnimatorAlpha, 300);
        ObjectAnimator objectAnimatorAlpha2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
        setAnim(objectAnimatorAlpha2, dur - 600);
        ObjectAnimator objectAnimatorAlpha3 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        setAnim(objectAnimatorAlpha3, 300);
        anims.add(new LinearPlayAnimator(objectAnimatorAlpha, objectAnimatorAlpha2, objectAnimatorAlpha3));
        //旋转
        int rotates = random.nextInt(90);              //起始角度
        int addRotates = random.nextInt(140);          //旋转角度
        int flatRotates = random.nextInt(2) == 0 ? -1 : 1;
        // The start angle is ±0..89 degrees, and the leaf turns a further 0..139 degrees in the
        // same sign.
        ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", flatRotates * rotates, flatRotates * (addRotates + rotates));
        setAnim(objectAnimatorRotate, dur);
        anims.add(objectAnimatorRotate);

        animImage.setAlpha(0);
        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    /**
     * Shared animator setup: the given length, linear timing and a single run with no repeats.
     */
    private void setAnim(ValueAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, whatever its state.
        return -570753029;
    }

    /**
     * 不用时释放资源
     */
    @Override
    public void onRelease() {
        // Recycles and nulls the shared bitmaps only when delCreateObjectRecord for this class
        // returns true. The arrays themselves stay, so a later constructor can refill them.
        if (delCreateObjectRecord(MoMFlowerFramePart.class)) {
            for (Bitmap bmp : flowerBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Entries are cleared after recycling, so the arrays hold no recycled bitmaps.
            for (int i = 0; i < flowerBmps.length; i++) {
                flowerBmps[i] = null;
            }
            for (Bitmap bmp : leafBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < leafBmps.length; i++) {
                leafBmps[i] = null;
            }
        }
    }

    /**
     * 当画面被touch时回调这个方法
     */
    @Override
    public void onTouch(float x, float y, long lastT) {
        // The touch position is ignored: every sprite gets 0, 0 and a time relative to startTime.
        // The first call adds 3 leaves, 2 small flowers and 1 big flower.
        if (isFirst) {  //第一次就显示，并且大量显示
            for (int i = 0; i < 3; i++) {
                addLeafAnimImage(0, 0, lastT - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage2(0, 0, lastT - startTime);
            }
            for (int i = 0; i < 1; i++) {
                addFlowerAnimImage(0, 0, lastT - startTime);
            }
            isFirst = false;
            // Setting lastAddTime here keeps the interval check below from adding a second batch
            // in the same call.
            lastAddTime = lastT;
        }
        // Because of Math.abs, a jump of more than duration/4 in either direction triggers a
        // batch, including lastT moving backwards. Example: with duration 4000, 3 leaves, 2 small
        // flowers and 2 big flowers are added once lastT is more than 1000 past the last batch.
        if (Math.abs(lastT - lastAddTime) > duration / 4) {
            for (int i = 0; i < 3; i++) {
                addLeafAnimImage(0, 0, lastT - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage2(0, 0, lastT - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addFlowerAnimImage(0, 0, lastT - startTime);
            }
            lastAddTime = lastT;
        }
    }
}
