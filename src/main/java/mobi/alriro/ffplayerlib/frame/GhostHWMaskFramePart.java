/*
 * Sets up the HWMaskFramePart base for one frame style. iniData fixes the sizes, radii, shadow
 * colour and border looping. loadImages fills the static bitmaps and hands the tile and border to
 * the base fields. createFrameSticker builds the animated corner sticker, and does nothing until
 * loadImages has decoded all three frames. createSum counts loadImages calls minus onRelease
 * calls, so every instance shares one set of bitmaps: decoding happens when the count is zero, and
 * freeing happens when it falls back to zero.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * Ghost frame ("hw_10"): a tiled background, a looping border and a three-frame ghost in the
 * bottom-right corner. The bitmaps are static and shared, counted by createSum.
 */
public class GhostHWMaskFramePart extends HWMaskFramePart {

    private static Bitmap TileBitmap;
    private static Bitmap BorderBitmap;
    private static Bitmap bmp1;
    private static Bitmap bmp2;
    private static Bitmap bmp3;
    private static int createSum = 0;

    public GhostHWMaskFramePart() {
    }

    public GhostHWMaskFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void createFrameSticker() {
        // If any frame failed to decode, this is skipped and frameStickers keeps whatever it held
        // before.
        if (isExistBmp(bmp1) && isExistBmp(bmp2) && isExistBmp(bmp3)) {
            FrameSticker frameSticker = new FrameSticker();
            frameSticker
                    .setImageFrames(bmp1, bmp2, bmp3)
                    .setImageSize(getScreenValue(50), getScreenValue(56), bmp1.getWidth(), bmp1.getHeight())
                    .setFatherSize(frameWidth, frameHeight)
                    .setGravity(Gravity.RIGHT | Gravity.BOTTOM, getScreenValue(24), getScreenValue(10))
                    .build();
            // Clearing first keeps exactly one sticker, even when createFrameSticker runs more
            // than once.
            frameStickers.clear();
            frameStickers.add(frameSticker);
        }
    }

    @Override
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(25);
        // Half the stroke width is taken off the padding. For example, if getScreenValue returned
        // its input, this would be 25 - 10 / 2 = 20.
        shadowPadding = getScreenValue(25) - shadowStrokeWidth / 2;
        radius = getScreenValue(30);
        borderRadius = getScreenValue(20);
        borderPadding = getScreenValue(32);
        primitiveWidth = getScreenValue(16);
        primitiveHeight = getScreenValue(8);
        shadowColor = Color.parseColor("#6A7F8C");
        isLoopBorder = true;
        isClipBorder = true;
        // Unlike the other sizes, the loop speed is converted from dp and does not go through
        // getScreenValue.
        loopSpeed = DisplayUtil.dpToPx(AppContextHolder.appContext, 30);
    }

    @Override
    public void loadImages() {
        // Only the first live instance decodes; later ones reuse the static bitmaps.
        if (createSum == 0) {
            TileBitmap = zoomBitmap("frame/hw_10/bg.webp", getScreenValue(25));
            BorderBitmap = getImageFromAssets("frame/hw_10/02.webp");
            bmp1 = getImageFromAssets("frame/hw_10/gif/01.webp");
            bmp2 = getImageFromAssets("frame/hw_10/gif/02.webp");
            bmp3 = getImageFromAssets("frame/hw_10/gif/03.webp");
        }
        // The base fields are set only when decoding succeeded, so a missing asset leaves them
        // unchanged.
        if (isExistBmp(TileBitmap)) {
            tileBitmap = TileBitmap;
        }
        if (isExistBmp(BorderBitmap)) {
            borderBitmap = BorderBitmap;
        }
        // The count goes up even when decoding failed, so each instance needs a matching
        // onRelease.
        createSum++;
    }

    @Override
    public void onRelease() {
        // The last release frees the shared bitmaps, so the next instance loads them again.
        createSum--;
        if (createSum == 0) {
            releaseBitmaps(TileBitmap, BorderBitmap, bmp1, bmp2, bmp3);
            // Nulling the fields makes the isExistBmp checks fail until loadImages decodes the
            // bitmaps again.
            TileBitmap = null;
            BorderBitmap = null;
            bmp1 = null;
            bmp2 = null;
            bmp3 = null;
        }
    }
}
