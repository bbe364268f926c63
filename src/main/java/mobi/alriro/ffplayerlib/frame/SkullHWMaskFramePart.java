/*
 * Skull frame built on HWMaskFramePart. iniData fills the inherited layout and shadow fields with
 * screen-scaled sizes. loadImages fills class-wide static bitmaps from assets and passes two of
 * them to the inherited borderBitmap and tileBitmap fields. createFrameSticker then adds one
 * three-frame sticker anchored bottom-left. The static createSum counter lets every instance share
 * one set of bitmaps, so each loadImages call must be matched by one onRelease call.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 骷髅头边框
 */
public class SkullHWMaskFramePart extends HWMaskFramePart {

    /**
     * Static, so all instances share one decoded copy; these are assigned only while createSum is
     * zero.
     */
    private static Bitmap BorderBitmap;
    private static Bitmap TileBitmap;
    private static Bitmap bmp1;
    private static Bitmap bmp2;
    private static Bitmap bmp3;

    public SkullHWMaskFramePart() {
    }


    public SkullHWMaskFramePart(int id, long startTime, long endTime, float x, float y) {
        super(id, startTime, endTime, x, y);
    }

    @Override
    public void createFrameSticker() {
        // A sticker is added only when the shared frames passed isExistBmp, so the bmp1.getWidth
        // call below is never reached after a failed load.
        if(isExistBmp(bmp1) && isExistBmp(bmp2) && isExistBmp(bmp2)) {
            FrameSticker frameSticker = new FrameSticker();
            // Distances from the left and bottom edges, in screen-scaled units, used by
            // setGravity.
            int offset_x =getScreenValue(27);
            int offset_y =getScreenValue(8);
            // setImageSize gets the shown size (45x52 scaled) plus the source pixel size, which is
            // read from bmp1 alone for all three frames.
            frameSticker
                    .setImageFrames(bmp1,bmp2,bmp3)
                    .setImageSize(getScreenValue(45),getScreenValue(52),bmp1.getWidth(),bmp1.getHeight())
                    .setFatherSize(frameWidth,frameHeight)
                    .setGravity(Gravity.LEFT| Gravity.BOTTOM,offset_x ,offset_y)
                    .build();
            frameStickers.add(frameSticker);
        }
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(22);
        // Centres the shadow stroke on the background edge: with a stroke of 10 scaled units, the
        // padding is 22 - 5 = 17 scaled units.
        shadowPadding = getScreenValue(22) -shadowStrokeWidth/2;
        radius = getScreenValue(22);
        borderRadius = getScreenValue(8);
        borderPadding = getScreenValue(28);
        primitiveWidth = getScreenValue(12);
        primitiveHeight = getScreenValue(12);
        shadowColor = Color.parseColor("#827356");
        isLoopBorder =false;
        isClipBorder =false;
        loopSpeed = DisplayUtil.scaleValue(AppContextHolder.appContext,30.0F);
        primitiveSpacing = getScreenValue(12);
    }

    @Override
    public void loadImages() {
        // Only the first live instance decodes the assets; later instances reuse the statics.
        if(createSum ==0) {
            TileBitmap = zoomBitmap("frame/hw_03/bg.jpg", getScreenValue(25));
            BorderBitmap = getImageFromAssets("frame/hw_03/02.png");
            bmp1 = getImageFromAssets("frame/hw_03/gif/01.webp");
            bmp2 = getImageFromAssets("frame/hw_03/gif/02.webp");
            bmp3 = getImageFromAssets("frame/hw_03/gif/03.webp");
        }
        if (isExistBmp(BorderBitmap)){
            borderBitmap = BorderBitmap;
        }
        if (isExistBmp(TileBitmap)){
            tileBitmap = TileBitmap;
        }
        // The count goes up even when loading failed, which keeps it matched with onRelease.
        createSum++;
    }

    /**
     * Number of loadImages calls not yet matched by onRelease.
     */
    private static int createSum = 0;
    @Override
    public void onRelease() {
        createSum--;
        // When the last user releases, the shared bitmaps are freed and the count is back at zero,
        // so the next loadImages call decodes them again.
        if (createSum == 0) {
            releaseBitmaps(TileBitmap,BorderBitmap,bmp1,bmp2,bmp3);
            TileBitmap = null;
            bmp1 = null;
            bmp2 = null;
            bmp3 = null;
        }
    }
}
