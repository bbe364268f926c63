/*
 * Configures a looping image border for a hardware mask frame that draws its border from two
 * alternating bitmaps. iniData sets the screen-scaled sizes and loop speed, and loadImages fills
 * two class-wide bitmaps. onCreateBorderPrimitive then joins those bitmaps into one
 * BorderPrimitive. The bitmaps are static and shared by all instances through createSum, so each
 * loadImages call must be paired with one onRelease call.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.util.Log;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class AntMoveHWMaskFramePart extends HWMaskFramePart{

    private static Bitmap borderBitmap1;
    private static Bitmap borderBitmap2;
    /**
     * Counts the loadImages calls not yet matched by onRelease. A load made at zero decodes the
     * bitmaps, and a release that brings the count back to zero frees them.
     */
    private static int createSum;

    public AntMoveHWMaskFramePart(int type, long start, long end, float w, float h) {
        super(type, start, end, w, h);
    }

    public AntMoveHWMaskFramePart() {
    }

    @Override
    public void createFrameSticker() {
    }

    @Override
    public void iniData() {
        borderRadius = getScreenValue(6);
        borderPadding = getScreenValue(26);
        primitiveWidth = getScreenValue(30);
        primitiveHeight = getScreenValue(20);
        isLoopBorder = true;
        isClipBorder = false;
        isShadowBorder = false;
        loopSpeed = DisplayUtil.dpToPx(AppContextHolder.appContext,30);
        primitiveSpacing = getScreenValue(1);
    }

    @Override
    public void loadImages() {
        Log.e("TAG", " ASFDFSADFSDA4="+createSum);
        if(createSum == 0){
            borderBitmap1 = getImageFromAssets("frame/hw_08/01.webp");
            borderBitmap2 = getImageFromAssets("frame/hw_08/02.webp");
        }

        createSum++;
    }

    @Override
    public BorderPrimitive onCreateBorderPrimitive() {
        // Returns null when either shared bitmap is absent or fails isExistBmp, for example after
        // the last release has cleared them.
        if(isExistBmp(borderBitmap1) && isExistBmp(borderBitmap2)){
            // The display size is the primitive size, and the source size is read from the first
            // bitmap alone.
            return new BorderPrimitive()
                    .setImageFrames(borderBitmap1, borderBitmap2)
                    .setImageSize(primitiveWidth,primitiveHeight,borderBitmap1.getWidth(),borderBitmap1.getHeight());
        }else{
            return null;
        }
    }

    @Override
    public void onRelease() {
        createSum--;
        Log.e("TAG", " ASFDFSADFSDA4 onRelease="+createSum);
        if(createSum == 0){
            releaseBitmaps(borderBitmap1, borderBitmap2);
            borderBitmap1 = null;
            borderBitmap2 = null;
        }
    }
}
