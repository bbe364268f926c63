/*
 * Showers confetti strips over the canvas after a touch. Each piece picks one of three
 * sprite-sheet animations and one of five tint colours, then falls downward while drifting
 * sideways, spinning and cycling its frames. The three frame lists are static: they are cut from
 * sheets in the constructor when addCreateObjectRecord returns true, and recycled and cleared in
 * onRelease when delCreateObjectRecord returns true. onTouch adds ten pieces per batch through
 * addAnimImage, which also extends endTime to cover each piece.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TickerTapeAnimPart extends AbsTouchAnimPart {
    private static List<Bitmap> bmps1;
    private static List<Bitmap> bmps2;
    private static List<Bitmap> bmps3;
    /**
     * Tint colours are six-digit hex RGB strings, split into byte pairs in addAnimImage.
     */
    private String[] colors = { "006ffe", "ffee03", "4bfc27", "f63937", "fb2bbb" };

    public TickerTapeAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(TickerTapeAnimPart.class)) {
            // Each sheet is cut into 4 rows of 6 frames, 24 frames per list; the bmpIndex
            // animation relies on all three lists having that same size.
            bmps1 = loadBmpMaps("touchanim/ticker_tape/img_01.webp",4,6);
            bmps2 = loadBmpMaps("touchanim/ticker_tape/img_02.webp",4,6);
            bmps3 = loadBmpMaps("touchanim/ticker_tape/img_03.webp",4,6);
        }
    }


    private void addAnimImage(float x, float y, long startTime) {
        if(bmps1 == null || bmps2 == null || bmps3 == null)return;

        AnimImage img = new AnimImage(context);
        int index = random.nextInt(3);
        if(index == 0){
            img.setImages(bmps1);
        }else if(index == 1){
            img.setImages(bmps2);
        }else if(index == 2){
            img.setImages(bmps3);
        }
        int indexColor = random.nextInt(colors.length);
        // Each hex pair becomes a fraction from 0 to 1; for "ffee03" that is 1.0, 238/255 (about
        // 0.933) and 3/255 (about 0.012).
        img.setRGB(Integer.valueOf(colors[indexColor].substring(0, 2), 16) / 255f, Integer.valueOf(colors[indexColor].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[indexColor].substring(4, 6), 16) / 255f);

        long startTimei = startTime + random.nextInt((int) duration / 4);
        long endTimei = startTimei+duration;
        // Shape 0 lives exactly duration; the other two get 101 to 200 extra, because nextInt(100)
        // - 200 is negative and is subtracted.
        if(index != 0){
            endTimei-=random.nextInt(100)-200;
        }
        if (this.endTime < this.startTime + endTimei) {
            this.endTime = this.startTime + endTimei;
        }
        long showDuration = endTimei - startTimei;

        img.setStartTime(startTimei);
        img.setEndTime(endTimei);
        // The spawn band spans the whole canvas width, and runs from the touch y down to relative
        // 200 below it, capped at canvasHeight.
        float startX = canvasWidth;
        float endX = 0;
        float startY = y + getFValueFromRelative(200f);
        if(startX > canvasWidth) startX=canvasWidth;
        // y is clamped after startY is computed, so a touch at y -50 with relative 200 equal to
        // 200 gives startY 150 and a band of 150 starting at 0.
        if(y < 0) y=0;
        if(startY > canvasHeight) startY=canvasHeight;
        int range = getIValueFromRelative(20);
        int width = 0;
        if(index == 0){
            width = getIValueFromRelative(80) + random.nextInt(range);
        }else if(index == 1){
            width = getIValueFromRelative(120) + random.nextInt(range);
        }else if(index == 2){
            width = getIValueFromRelative(60) + random.nextInt(range);
        }
        int height = Math.round((float) width / img.getWhScale());
        int canvasRange = (int)(startX - endX);
        // nextInt needs a positive bound, so an empty or inverted range falls back to 10.
        if(canvasRange<1) canvasRange = 10;
        int canvasHeightRange = (int)(startY - y);
        if(canvasHeightRange<1) canvasHeightRange = 10;
        img.setX((random.nextInt(canvasRange) + endX - width / 2) );
        img.setY(y +random.nextInt(canvasHeightRange)- height / 2);
        img.setShowWidth(width);

        List<ValueAnimator> animatorList = new ArrayList<>();
        // The fall covers a full canvas height plus 0 to 299 over showDuration.
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(img, "y", img.getY(),  img.getY() + canvasHeight +random.nextInt(300));
        setAnim(anim4, showDuration);
        animatorList.add(anim4);

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(img, "x", img.getX(),  img.getX() -100+random.nextInt(200));
        setAnim(anim1, showDuration);
        animatorList.add(anim1);

        // Fades in over a fixed 200 and then stays opaque.
        ObjectAnimator anim2 = ObjectAnimator.ofInt(img, "alpha", 0, 255);
        setAnim(anim2, 200);
        animatorList.add(anim2);

        ObjectAnimator anim5;
        if(random.nextInt(2) == 0)
            anim5 = ObjectAnimator.ofFloat(img, "rotate", 0, 360);
        else
            anim5 = ObjectAnimator.ofFloat(img, "rotate", 360, 0);
        // Rotation repeats without end with a period of half of showDuration plus 0 to 199, so a
        // piece makes at most about two turns in its life.
        anim5.setDuration(showDuration/2+ random.nextInt(Math.round(200)));
        anim5.setInterpolator(new LinearInterpolator());
        anim5.setRepeatCount(ValueAnimator.INFINITE);
        anim5.setRepeatMode(ValueAnimator.RESTART);
        animatorList.add(anim5);

        // The frame index sweeps 0 to 23 every 1500 and restarts, looping the sprite animation
        // independently of the piece's lifetime.
        ObjectAnimator anim6 =  ObjectAnimator.ofInt(img,"bmpIndex",0,bmps1.size()-1);
        anim6.setDuration(1500);
        anim6.setInterpolator(new LinearInterpolator());
        anim6.setRepeatCount(ValueAnimator.INFINITE);
        anim6.setRepeatMode(ValueAnimator.RESTART);
        animatorList.add(anim6);

        img.setAnimators(animatorList);

        animImages.add(img);
    }
    // Splits a sprite sheet into x rows and y columns of frames
    private List<Bitmap> loadBmpMaps(String path,int x,int y){
        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap b = getImageFromAssets(path);
        // x is the row count and y the column count, so frame width divides by y; integer division
        // drops any leftover pixels at the right and bottom edges.
        int bw = b.getWidth()/y;
        int bh = b.getHeight()/x;
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                bitmaps.add(Bitmap.createBitmap(b,j*bw,i*bh,bw,bh));
            }
        }
        b.recycle();
        return bitmaps;
    }
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -873960694;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TickerTapeAnimPart.class)) {
            for (Bitmap b : bmps1) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            bmps1.clear();
            for (Bitmap b : bmps2) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            bmps2.clear();
            for (Bitmap b : bmps3) {
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
            bmps3.clear();
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns ten pieces; later touches spawn ten more only when more than
        // duration/4 has passed since the last batch.
        if (isFirst) {
            for (int i = 0; i < 10;i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration/4) {
            for (int i = 0; i < 10;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }
}
