/*
 * Draws an animated frame of up to five bird images at the canvas corners, switching between two
 * image sets every 400 ms while the game time lies within the part's start and end times. Both
 * sets are static lists shared by every instance. They are loaded from the asset folders
 * frame/bird and frame/birdsecond when an instance is built while the static instance counter is
 * zero. release recycles them when that counter drops back to zero, so every instance, copies
 * included, must be released exactly once.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class BirdFramePart extends FramePart{
    /**
     * Live-instance count shared by all instances: the constructor increments it and release
     * decrements it, and only the moves from zero and back to zero load or free the shared
     * bitmaps.
     */
    private static int createSum;
    private static List<Bitmap> birdBitmapList = new ArrayList<>();
    private static List<Bitmap>  birdSecondBitmapList = new ArrayList<>();

    public BirdFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        // Only an instance built while no other is alive loads the assets; later ones reuse the
        // static lists, and after all are released the next construction reloads them.
        if(createSum==0){
            loadBirdBitmapList();
            loadBirdSecoedBitmapList();
        }
        createSum++;
    }

    /**
     * Adds one bitmap per file in the order AssetManager.list returns them, and that order decides
     * which corner drawInBitmap gives each image; on IOException the list keeps whatever was added
     * before the failure.
     */
    private void loadBirdBitmapList(){
        birdBitmapList = new ArrayList<>();
        try{
            String[] strings = AppContextHolder.context.getAssets().list("frame/bird");
            for (String s : strings) {
                Bitmap bmp = getImageFromAssets("frame/bird/"+s);
                birdBitmapList.add(bmp);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loading as loadBirdBitmapList, for the second set drawn on odd 400 ms steps.
     */
    private void loadBirdSecoedBitmapList(){
        birdSecondBitmapList = new ArrayList<>();
        try{
            String[] strings = AppContextHolder.context.getAssets().list("frame/birdsecond");
            for (String s : strings) {
                Bitmap bmp = getImageFromAssets("frame/birdsecond/" + s);
                birdSecondBitmapList.add(bmp);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FramePart copy() {
        // Copies go through the constructor, so each one raises createSum and needs its own
        // release.
        return new BirdFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new BirdFramePart(phoneWidth,startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long gameTime) {
        if (birdBitmapList == null) return;
        // Both bounds are inclusive, so a frame is drawn at exactly startTime and at exactly
        // endTime.
        if (startTime > gameTime || gameTime > endTime) return;
        final int SPACE = 400;
        // Elapsed time in 400 ms steps, taken mod 2 to pick the set: 900 ms gives 2 then 0, the
        // first set; 1300 ms gives 3 then 1, the second set.
        int a = (int) ((gameTime - startTime) / SPACE);
        a %= 2;
        // Passes when either list has more entries than the step index; drawInBitmap then iterates
        // only the chosen list, so an empty chosen list draws nothing.
        if(a < birdBitmapList.size() || a < birdSecondBitmapList.size()){
            drawInBitmap(canvas, a == 0 ? birdBitmapList : birdSecondBitmapList);
        }
    }


    /**
     * Places images by list index: 0 top-left, 1 top-right, 2 bottom-right, 3 stacked above image
     * 2, 4 bottom-left; any entry past index 4 is skipped.
     */
    public void drawInBitmap(Canvas canvas, List<Bitmap> bitmapList){
        int X = 0;
        int Y = 0;
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap currentBmp = bitmapList.get(i);
            if(i == 0){
                canvas.drawBitmap(currentBmp, DisplayUtil.dpToPx(AppContextHolder.context,10 ),
                        DisplayUtil.dpToPx(AppContextHolder.context, 20), null);
            } else if (i == 1) {
                // X keeps image 1's width, and image 2 is right-aligned using that width rather
                // than its own.
                X = currentBmp.getWidth();
                canvas.drawBitmap(currentBmp,canvas.getWidth() - X - DisplayUtil.dpToPx(AppContextHolder.context,5),
                        DisplayUtil.dpToPx(AppContextHolder.context,25), null);
            } else if (i == 2) {
                // Y keeps image 2's height so image 3 can sit above it: image 3's bottom lands at
                // height - Y - 15dp, which is 5dp above image 2's top at height - Y - 10dp.
                Y = currentBmp.getHeight();
                canvas.drawBitmap(currentBmp,canvas.getWidth() - X - DisplayUtil.dpToPx(AppContextHolder.context,5),
                        canvas.getHeight() -Y - DisplayUtil.dpToPx(AppContextHolder.context,10), null);
            } else if (i == 3) {
                int bmpWidth = currentBmp.getWidth();
                int bmpHeight = currentBmp.getHeight();
                canvas.drawBitmap(currentBmp,canvas.getWidth() - bmpWidth - DisplayUtil.dpToPx(AppContextHolder.context,5),
                        canvas.getHeight() -bmpHeight - Y- DisplayUtil.dpToPx(AppContextHolder.context,15), null);
            } else if (i == 4) {
                int bmpHeight = currentBmp.getHeight();
                canvas.drawBitmap(currentBmp, DisplayUtil.dpToPx(AppContextHolder.context, 10),
                        canvas.getHeight() - bmpHeight - DisplayUtil.dpToPx(AppContextHolder.context, 5), null);
            }
        }
    }

    @Override
    public int hashCode() {
        // Constant hash, so every instance hashes equally.
        return -132485593;
    }

    @Override
    public void release() {
        super.release();
        // The last release recycles and clears both lists; they stay non-null but empty, so the
        // size check in draw stops all drawing until an instance reloads them.
        if(--createSum==0){
            if(birdBitmapList!=null){
                for (Bitmap bitmap : birdBitmapList) {
                    if(bitmap!=null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
                birdBitmapList.clear();
            }
            if(birdSecondBitmapList!=null){
                for (Bitmap bitmap : birdSecondBitmapList) {
                    if(bitmap!=null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
                birdSecondBitmapList.clear();
            }
        }
    }
}
