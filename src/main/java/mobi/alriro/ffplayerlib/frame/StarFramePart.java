/*
 * Draws an animated border over the whole canvas by cycling through star bitmaps loaded from the
 * frame/star assets folder. The bitmap list and an instance counter are static, so every instance
 * shares the same images, including each one made by copy. The first constructor call loads the
 * images, and the release that brings the counter back to zero recycles and clears them.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class StarFramePart extends FramePart{

    /**
     * Shared by all instances and filled in the order the asset listing returns.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Counts instances constructed but not yet released; loading happens when it is 0 and
     * recycling when release returns it to 0.
     */
    private static int createSum = 0;

    public StarFramePart() {
        this(0,0,0,0,0);
    }

    private void loadBitmapList(){
        bitmapList = new ArrayList<>();
        try {
            String[] list = AppContextHolder.context.getAssets().list("frame/star");
            for (String name:list) {
                Bitmap bitmap = getImageFromAssets("frame/star/" + name);
                bitmapList.add(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public StarFramePart(int phoneWidth,long startTime, long endTime,float frameWidth,float frameHeight) {
        super(phoneWidth,startTime, endTime,frameWidth,frameHeight);
        if (createSum == 0){
            loadBitmapList();
        }
        // Every copy also passes through here, so each copy must be released for the counter to
        // reach zero again.
        createSum++;
    }


    public FramePart copy(){

        return new StarFramePart(phoneWidth, startTime,endTime,frameWidth,frameHeight);
    }

    public FramePart copy(long startTime, long endTime){
        return new StarFramePart(phoneWidth, startTime,endTime,frameWidth,frameHeight);
    }


    @Override
    public void draw(Canvas canvas, long time) {
        if (bitmapList == null) {
            return;
        }
        if (startTime > time || time > endTime){
            return;
        }
        // cycle through 6 frames, 150 ms each
        int index = 0;
        // Example: 1000 ms after startTime gives 1000 / 150 = 6, and 6 % 6 = 0, back to the first
        // image; an index past the list end keeps the previous frameBmp.
        index = (int) ((time - startTime) / 150) % 6;
        if (index<bitmapList.size()){
            frameBmp = bitmapList.get(index);
        }



        if (frameBmp == null || frameBmp.isRecycled() ){
            return;
        }

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // Center-crops the bitmap to frameWidth by frameHeight when it is larger. For example,
        // width 1200 and frameWidth 1080 give left 60 and right 1140; a smaller bitmap is used
        // whole. The source is then stretched over the whole canvas.
        if (frameBmp.getWidth() > frameWidth){
            left = (int) (frameBmp.getWidth() - frameWidth) / 2;
            right = left + (int)frameWidth;

        }else {
            left = 0;
            right = frameBmp.getWidth();
        }

        if (frameBmp.getHeight() > frameHeight){
            top = (int) (frameBmp.getHeight() - frameHeight) / 2;
            bottom = top + (int)frameHeight;
        }else {
            top = 0;
            bottom = frameBmp.getHeight();
        }

        Rect src = new Rect(left,top,right,bottom);
        RectF dstf = new RectF(0,0,canvas.getWidth(),canvas.getHeight());

        canvas.drawBitmap(frameBmp,src,dstf,mPaint);

    }

    @Override
    public int hashCode() {
        // A fixed value, so all instances hash alike.
        return 109757538;
    }

    @Override
    public void release() {
        super.release();
        createSum --;
        if (createSum == 0 && bitmapList!=null){
            for (Bitmap bitmap:bitmapList) {
                if (bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }

    }
}
