/*
 * Spider frame on HWMaskFramePart. iniData sets screen-scaled padding, radius and primitive sizes
 * with an orange shadow. loadImages fills shared static bitmaps on first use and passes the tile
 * and border bitmaps to the inherited fields. createFrameSticker adds one fixed image at the
 * bottom-left. The static createSum counter ties asset loading and freeing to matched loadImages
 * and onRelease calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class SpiderHWMaskFramePart extends HWMaskFramePart {

    /**
     * Static bitmaps shared by all instances, assigned only when createSum is zero.
     */
    private static Bitmap BorderBitmap;
    private static Bitmap bmp1;
    private static Bitmap TileBitmap;


    public SpiderHWMaskFramePart() {
    }


    public SpiderHWMaskFramePart(int id, long startTime, long endTime, float x, float y) {
        super(id, startTime, endTime, x, y);
    }

    @Override
    public void createFrameSticker() {
        // One still image, 73x60 scaled units, placed 6 units from the left and 21 from the
        // bottom.
        FrameSticker frameSticker = new FrameSticker();
        int offset_x =getScreenValue(6);
        int offset_y =getScreenValue(21);
        frameSticker.setImage(bmp1,getScreenValue(73),getScreenValue(60))
                .setFatherSize(frameWidth,frameHeight).
                        setGravity(Gravity.LEFT| Gravity.BOTTOM,offset_x ,offset_y).build();
        frameStickers.add(frameSticker);
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(26);
        // Half the 10-unit stroke is taken off the 26-unit padding, leaving 21 units, which
        // centres the stroke on the background edge.
        shadowPadding = getScreenValue(26) -shadowStrokeWidth/2;
        radius = getScreenValue(41);
        borderRadius = getScreenValue(16);
        borderPadding = getScreenValue(45);
        primitiveWidth = getScreenValue(12);
        primitiveHeight = getScreenValue(12);
        shadowColor = Color.parseColor("#C27A15");
        isLoopBorder =false;
        isClipBorder =false;
        loopSpeed = DisplayUtil.scaleValue(AppContextHolder.appContext,30.0F);
        primitiveSpacing = getScreenValue(12);
    }

    @Override
    public void loadImages() {
        // The first live instance decodes the assets and later ones reuse them.
        if(createSum ==0) {
            TileBitmap = zoomBitmap("frame/hw_04/bg.webp", getScreenValue(25));
            bmp1 = getImageFromAssets("frame/hw_04/01.webp");
            BorderBitmap = getImageFromAssets("frame/hw_04/02.webp");
        }
        if (isExistBmp(TileBitmap)){
            tileBitmap = TileBitmap;
        }
        if (isExistBmp(BorderBitmap)){
            borderBitmap = BorderBitmap;
        }
        // Counted on every call, so each call needs one onRelease.
        createSum++;
    }

    protected static int createSum =0;
    @Override
    public void onRelease() {
        createSum--;
        // The last release frees all three bitmaps and clears the statics, so the next loadImages
        // call reloads them.
        if(createSum ==0) {
            releaseBitmaps(TileBitmap,BorderBitmap,bmp1);
            TileBitmap = null;
            bmp1 = null;
            BorderBitmap = null;
        }
    }
}
