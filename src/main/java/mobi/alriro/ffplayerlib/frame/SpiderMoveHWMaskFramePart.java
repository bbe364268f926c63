/*
 * Spider border that changes colour, on HWMaskFramePart. It adds no corner sticker. Instead,
 * onCreateBorderPrimitive supplies a two-frame primitive, and iniData switches on the looping and
 * shadowed border. loadImages fills shared statics on first use, and onRelease frees them when
 * createSum returns to zero, so loadImages must run before any primitive is created.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 蜘蛛变色
 */
public class SpiderMoveHWMaskFramePart  extends HWMaskFramePart {

    /**
     * The two frames of the border primitive, shared by all instances.
     */
    private static Bitmap borderBitmap1,borderBitmap2;
    private static Bitmap TileBitmap;
    private static int createSum =0;

    public SpiderMoveHWMaskFramePart() {
    }


    public SpiderMoveHWMaskFramePart(int id, long startTime, long endTime, float x, float y) {
        super(id, startTime, endTime, x, y);
    }

    @Override
    public void createFrameSticker() {
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(26);
        shadowPadding = getScreenValue(26) -shadowStrokeWidth/2;
        radius = getScreenValue(40);
        borderRadius = getScreenValue(12);
        borderPadding = getScreenValue(52);
        primitiveWidth = getScreenValue(16);
        primitiveHeight = getScreenValue(16);
        shadowColor = Color.parseColor("#000000");
        // Turns on the looping border and the shadow border, which the other spider frame leaves
        // off.
        isLoopBorder =true;
        isClipBorder =false;
        isShadowBorder =true;
        loopSpeed = DisplayUtil.scaleValue(AppContextHolder.appContext,30.0F);
        primitiveSpacing = getScreenValue(13);
    }

    @Override
    public void loadImages() {

        if(createSum ==0) {
            // The background tile is zoomed to 42 scaled units.
            TileBitmap = zoomBitmap("frame/hw_07/bg.webp", getScreenValue(42));
            borderBitmap1 = getImageFromAssets("frame/hw_07/01.webp");
            borderBitmap2 = getImageFromAssets("frame/hw_07/02.webp");
        }
        if (isExistBmp(TileBitmap)){
            tileBitmap = TileBitmap;
        }
        createSum++;
    }

    @Override
    public BorderPrimitive onCreateBorderPrimitive() {
        // Shown at primitiveWidth by primitiveHeight, 16 scaled units each. The source size is
        // read from borderBitmap1, so loadImages must have loaded it first.
        return new BorderPrimitive().setImageFrames(borderBitmap1,borderBitmap2).setImageSize(primitiveWidth,primitiveHeight,borderBitmap1.getWidth(),borderBitmap1.getHeight());
    }

    @Override
    public void onRelease() {
        createSum--;
        // The last release frees the frames and tile and clears the statics for the next load.
        if(createSum == 0) {
            releaseBitmaps(borderBitmap1,borderBitmap2,TileBitmap);
            borderBitmap1 = null;
            borderBitmap2 = null;
            TileBitmap = null;
        }
    }
}
