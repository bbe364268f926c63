/*
 * Configures a masked frame with a tiled background, a shadow outline and five fixed stickers
 * placed at the top, right and bottom edges. The bitmaps are static and reference-counted through
 * createSum. loadImages loads them only when the count is zero and then increments it, and
 * onRelease frees them when the count drops back to zero. createFrameSticker reads StickerBitmaps,
 * so it depends on loadImages having run first. Every size and offset passes through
 * getScreenValue.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class PumpkinHWMaskFramePart extends HWMaskFramePart {
    protected static int createSum = 0;
    protected static Bitmap TileBitmap;
    protected static Bitmap[] StickerBitmaps;

    public PumpkinHWMaskFramePart() {
        super();
    }

    public PumpkinHWMaskFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void loadImages() {
        // The first instance loads the shared bitmaps; later instances only raise the count.
        if (createSum == 0) {
            TileBitmap = zoomBitmap("frame/hw_05/bg.jpg", getScreenValue(25));
            // The array order is index 0 = 01, 1 = 02, 2 = 04, 3 = 03, 4 = 05, and
            // createFrameSticker picks stickers by these indices.
            StickerBitmaps = new Bitmap[]{
                    getImageFromAssets("frame/hw_05/01.webp"),
                    getImageFromAssets("frame/hw_05/02.webp"),
                    getImageFromAssets("frame/hw_05/04.webp"),
                    getImageFromAssets("frame/hw_05/03.webp"),
                    getImageFromAssets("frame/hw_05/05.webp"),
            };
        }
        // The instance tileBitmap is assigned only when the shared tile exists, so a failed load
        // leaves the inherited value untouched.
        if (isExistBmp(TileBitmap)) {
            tileBitmap = TileBitmap;
        }
        createSum++;
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(28);
        // Half the stroke width is taken off the padding; with raw values 28 and 10, shadowPadding
        // is 28 - 5 = 23 before scaling.
        shadowPadding = getScreenValue(28) - shadowStrokeWidth / 2;
        radius = getScreenValue(0);

        borderRadius = getScreenValue(0);
        borderPadding = getScreenValue(0);
        primitiveWidth = getScreenValue(0);
        primitiveHeight = getScreenValue(0);

        shadowColor = Color.parseColor("#B87F2C");

        isLoopBorder = false;
        isClipBorder = false;
        loopSpeed = DisplayUtil.dip2px(AppContextHolder.appContext, 30);
        primitiveSpacing = getScreenValue(12);
    }

    @Override
    public void createFrameSticker() {
        frameStickers.clear();
        // Arguments after the gravity are width, height, x offset and y offset in unscaled units,
        // with -1 shifting the sticker one unit against its edge.
        frameStickers.add(getSticker(StickerBitmaps[0], Gravity.TOP | Gravity.CENTER_HORIZONTAL, 70, 36, -1, 4));
        frameStickers.add(getSticker(StickerBitmaps[1], Gravity.CENTER_VERTICAL | Gravity.RIGHT, 60, 107, 3, -1));
        frameStickers.add(getSticker(StickerBitmaps[2], Gravity.BOTTOM | Gravity.LEFT, 75, 54, 24, 10));
        frameStickers.add(getSticker(StickerBitmaps[3], Gravity.BOTTOM | Gravity.LEFT, 33, 163, 8, 8));
        frameStickers.add(getSticker(StickerBitmaps[4], Gravity.BOTTOM | Gravity.RIGHT, 77, 57, 11, 8));
    }

    /**
     * Scales the size and offsets, then builds the sticker against the frame's width and height so
     * the gravity resolves inside the frame.
     */
    private FrameSticker getSticker(Bitmap bit, int gravity, int w, int h, int offsetX, int offsetY) {
        FrameSticker frameSticker = new FrameSticker();
        int offX = getScreenValue(offsetX);
        int offY = getScreenValue(offsetY);
        frameSticker.setImage(bit, getScreenValue(w), getScreenValue(h))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(gravity, offX, offY)
                .build();
        return frameSticker;
    }

    @Override
    public void createBorderPrimitives() {

    }

    @Override
    public void onRelease() {
        // The decrement comes first, so only the call that brings the count to zero releases the
        // shared bitmaps and nulls them for the next load.
        if (--createSum == 0) {
            releaseBitmaps(TileBitmap);
            TileBitmap = null;
            releaseBitmaps(StickerBitmaps);
            StickerBitmaps = null;
        }
    }
}
