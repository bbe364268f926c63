/*
 * Sets up a hardware mask frame with a tiled background, a shadowed and clipped looping border,
 * and one corner sticker. iniData sets the sizes and colours. loadImages decodes three static
 * bitmaps while createSum is zero and copies each usable one into the inherited fields.
 * createFrameSticker then places the sticker bitmap. onRelease decrements createSum and frees the
 * shared bitmaps when it reaches zero, so loads and releases must pair.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class BatHWMaskFramePart extends HWMaskFramePart {

    private static Bitmap TileBitmap, BorderBitmap, StickerBitmap;
    /**
     * Protected, so subclasses see and change this same count.
     */
    protected static int createSum = 0;

    public BatHWMaskFramePart(int type, long start, long end, float w, float h) {
        super(type, start, end, w, h);
    }

    public BatHWMaskFramePart() {
    }

    @Override
    public void createFrameSticker() {
        FrameSticker frameSticker = new FrameSticker();

        // The sticker is 54 × 40 screen units, anchored bottom-left with an offset of 26 screen
        // units on both axes.
        float screenOffset = getScreenValue(26);
        float offset = getScreenValue(26);

        frameSticker.setImage(StickerBitmap, getScreenValue(54), getScreenValue(40))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.LEFT | Gravity.BOTTOM, (int)screenOffset ,(int)offset )
                .build();
        // Clearing first means repeated calls leave exactly one sticker.
        frameStickers.clear();
        frameStickers.add(frameSticker);
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(25);
        // Takes off half the stroke width. For example, if getScreenValue gives 25 and 10, the
        // padding is 20.
        shadowPadding = getScreenValue(25)-shadowStrokeWidth/2;
        radius = getScreenValue(30);
        borderRadius =getScreenValue(25);
        borderPadding = getScreenValue(37);
        primitiveWidth = getScreenValue(18);
        primitiveHeight= getScreenValue(10);
        shadowColor = Color.parseColor("#98681B");
        isLoopBorder = true;
        isClipBorder = true;
        loopSpeed = DisplayUtil.dpToPx(AppContextHolder.appContext,30);
    }

    @Override
    public void loadImages() {
        if(createSum==0){
            // The tile image is scaled through zoomBitmap to 25 screen units.
            TileBitmap = zoomBitmap("frame/hw_02/bg.webp",getScreenValue(25));
            BorderBitmap = getImageFromAssets("frame/hw_02/01.webp");
            StickerBitmap = getImageFromAssets("frame/hw_02/02.webp");
        }
        // Only bitmaps accepted by isExistBmp are assigned; otherwise the inherited field keeps
        // its previous value.
        if(isExistBmp(TileBitmap)){
            tileBitmap = TileBitmap;
        }
        if(isExistBmp(BorderBitmap)){
            borderBitmap = BorderBitmap;
        }
        if(isExistBmp(StickerBitmap)){
            stickerBitmap = StickerBitmap;
        }
        createSum++;
    }

    @Override
    public void onRelease() {
        createSum--;
        if(createSum==0){
            releaseBitmaps(TileBitmap, BorderBitmap,StickerBitmap);
            TileBitmap = null;
            BorderBitmap = null;
            StickerBitmap = null;
        }

    }
}
