/*
 * Builds an animated border overlay from fourteen asset bitmaps, placed as stickers around the
 * frame edges. The bitmaps are static and reference counted: loadImages decodes them only while
 * createSum is zero and then increments it, and onRelease decrements it and frees and nulls them
 * at zero. iniData switches off the inherited border flags and creates the shared Random.
 * createFrameSticker reads that Random and the bitmaps, so iniData and loadImages must both run
 * first. Each sticker comes from one of three factory helpers and may get ObjectAnimators that
 * drive its properties by name.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WitchHWMaskFramePart extends HWMaskFramePart {
    /**
     * Counts loadImages calls not yet matched by onRelease; the first call loads the static
     * bitmaps and the matching last release frees them.
     */
    protected static int createSum = 0;
    private static Bitmap mBmp1, mBmp2;
    private static Bitmap zBmp;
    private static Bitmap wBmp;
    private static Bitmap sBmp;
    private static Bitmap fBmp1, fBmp2;
    private static Bitmap nBmp1, nBmp2;
    private static Bitmap bBmp1, bBmp2, bBmp3;
    private static Bitmap uBmp;
    private static Bitmap cBmp;
    /**
     * Shared across instances and replaced each time iniData runs.
     */
    private static Random random;

    public WitchHWMaskFramePart() {
    }

    public WitchHWMaskFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * Builds a single-image sticker that swings endlessly about its top-centre pivot (half the
     * bitmap width, y 0). The amplitude is a random 5 to 14 degrees each side and each sweep lasts
     * a random 600 to 899 ms, so the three zBmp stickers move out of step. Size and offsets pass
     * through getScreenValue first.
     */
    private FrameSticker getSpiderSticker(int grivity, int pic_width, int pic_height, int adj_x, int adj_y, Bitmap bitmap) {
        FrameSticker fs = new FrameSticker();
        int xAdjPx = getScreenValue(adj_x);
        int yAdjPx = getScreenValue(adj_y);
        fs.setImage(bitmap, getScreenValue(pic_width), getScreenValue(pic_height))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(grivity, xAdjPx, yAdjPx)
                .setRotateCent(bitmap.getWidth() / 2, 0)
                .build();
        List<ValueAnimator> animators = new ArrayList<>();
        int swingAngle = random.nextInt(10) + 5;
        // ObjectAnimator finds the setter for "rotate" by name, so renaming setRotate on the
        // sticker silently stops the animation.
        ObjectAnimator rotate_anim = ObjectAnimator.ofInt(fs, "rotate", -swingAngle, swingAngle);
        rotate_anim.setDuration(600 + random.nextInt(300));
        rotate_anim.setInterpolator(new LinearInterpolator());
        rotate_anim.setRepeatCount(ValueAnimator.INFINITE);
        rotate_anim.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(rotate_anim);

        fs.setAnimators(animators);
        return fs;
    }

    /**
     * Builds a sticker that cycles through the given bitmaps, waiting frameTime between frames, at
     * a fixed rotation. At least one bitmap is required, because the first one's pixel width and
     * height are passed to setImageSize.
     */
    private FrameSticker getSticker(int grivity, int pic_width, int pic_height, int adj_x, int adj_y, int frameTime, int rotate, Bitmap... bitmaps) {
        FrameSticker fs = new FrameSticker();
        int xAdjPx = getScreenValue(adj_x);
        int yAdjPx = getScreenValue(adj_y);
        fs.setImageFrames(bitmaps)
                .setImageSize(getScreenValue(pic_width), getScreenValue(pic_height),
                        bitmaps[0].getWidth(), bitmaps[0].getHeight())
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(grivity, xAdjPx, yAdjPx)
                .setFrameWaitTime(frameTime)
                .setRotate(rotate)
                .build();
        return fs;
    }

    /**
     * Single-bitmap sticker with no animators; callers attach animations afterwards where needed.
     */
    private FrameSticker getSticker(int grivity, int pic_width, int pic_height, int adj_x, int adj_y, Bitmap bitmap) {
        FrameSticker fs = new FrameSticker();
        int xAdjPx = getScreenValue(adj_x);
        int yAdjPx = getScreenValue(adj_y);
        fs.setImage(bitmap, getScreenValue(pic_width), getScreenValue(pic_height))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(grivity, xAdjPx, yAdjPx)
                .build();
        return fs;
    }

    @Override
    public void iniData() {
        // Switches off the four border flags inherited from the parent, and createBorderPrimitives
        // adds nothing, so the stickers make up the whole overlay.
        isLoopBorder = false;
        isClipBorder = false;
        isScalePadding = false;
        isShadowBorder = false;
        // createFrameSticker reads this Random, so this must run before it.
        random = new Random();
    }

    @Override
    public void loadImages() {
        // Only the first live instance decodes the images; later ones reuse the static bitmaps.
        if (createSum == 0) {
            bBmp1 = getImageFromAssets("frame/hw_09/b1.webp");
            bBmp2 = getImageFromAssets("frame/hw_09/b2.webp");
            bBmp3 = getImageFromAssets("frame/hw_09/b3.webp");
            cBmp = getImageFromAssets("frame/hw_09/c1.webp");
            fBmp1 = getImageFromAssets("frame/hw_09/f1.webp");
            fBmp2 = getImageFromAssets("frame/hw_09/f2.webp");
            mBmp1 = getImageFromAssets("frame/hw_09/m1.webp");
            mBmp2 = getImageFromAssets("frame/hw_09/m2.webp");
            nBmp1 = getImageFromAssets("frame/hw_09/n1.webp");
            nBmp2 = getImageFromAssets("frame/hw_09/n2.webp");
            sBmp = getImageFromAssets("frame/hw_09/s1.webp");
            uBmp = getImageFromAssets("frame/hw_09/u1.webp");
            wBmp = getImageFromAssets("frame/hw_09/w1.webp");
            zBmp = getImageFromAssets("frame/hw_09/z1.webp");
        }
        createSum++;
    }

    @Override
    public void createBorderPrimitives() {
    }

    @Override
    public void createFrameSticker() {
        // Clearing first lets the list be rebuilt without duplicate stickers.
        frameStickers.clear();
        FrameSticker uSticker;
        // A 1920x1080 frame (ratio about 1.78) gets 10; a square 1080x1080 frame (ratio 1) gets
        // 37.
        int pic_y = frameWidth / frameHeight >= 1.7222222f ? 10 : 37;
        uSticker = getSticker(Gravity.TOP | Gravity.LEFT, 70, 58, 13, pic_y, uBmp);
        List<ValueAnimator> animators = new ArrayList<>();
        // Entry effect: xAdj slides from -50 to the resting 13 while the scale below grows from
        // 0.8 to 1 about the bitmap centre, both over 800 ms and played once.
        ObjectAnimator anim = ObjectAnimator.ofInt(uSticker, "xAdj", getScreenValue(-50), getScreenValue(13));
        anim.setDuration(800);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        animators.add(anim);
        uSticker.setScaleCent(uBmp.getWidth() / 2, uBmp.getHeight() / 2);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(uSticker, "scale", 0.8f, 1f);
        anim2.setDuration(800);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setRepeatCount(0);
        animators.add(anim2);
        // Starts once the entry ends (800 ms delay), then bobs between pic_y and pic_y + 10
        // forever, reversing every 500 ms.
        ObjectAnimator anim1 = ObjectAnimator.ofInt(uSticker, "yAdj", getScreenValue(pic_y), getScreenValue(pic_y + 10));
        anim1.setDuration(500);
        anim1.setStartDelay(800);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(anim1);
        uSticker.setAnimators(animators);
        frameStickers.add(uSticker);

        // Three stickers on the top-right, all drawing zBmp at different sizes and offsets.
        FrameSticker spiderSticker = getSpiderSticker(Gravity.TOP | Gravity.RIGHT,
                23, 47, 197, -9, zBmp);
        frameStickers.add(spiderSticker);
        spiderSticker = getSpiderSticker(Gravity.TOP | Gravity.RIGHT,
                20, 41, 152, -15, zBmp);
        frameStickers.add(spiderSticker);
        spiderSticker = getSpiderSticker(Gravity.TOP | Gravity.RIGHT,
                24, 50, 115, -9, zBmp);
        frameStickers.add(spiderSticker);


        FrameSticker wSticker = getSticker(Gravity.TOP | Gravity.RIGHT,
                116, 77, -10, -2, wBmp);
        animators = new ArrayList<>();
        // Pulses between 1x and 1.1x every 600 ms, anchored at the top-centre pivot set below.
        anim = ObjectAnimator.ofFloat(wSticker, "scale", 1, 1.1f);
        anim.setDuration(600);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(anim);
        wSticker.setAnimators(animators);
        wSticker.setScaleCent(wBmp.getWidth() / 2, 0);
        frameStickers.add(wSticker);

        FrameSticker sSticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT,
                98, 198, -1, -1, sBmp);
        frameStickers.add(sSticker);


        FrameSticker mSticker;
        // Alternates mBmp1 and mBmp2 every 300 ms, tilted -20 degrees.
        mSticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT,
                57, 53, 8, 160, 300, -20, mBmp1, mBmp2);
        frameStickers.add(mSticker);


        FrameSticker fSticker;
        fSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT, 92, 138, 17, 16, fBmp1);
        animators = new ArrayList<>();
        // Rocks between -3 and 3 degrees about the bottom centre of fBmp1, so it sways from its
        // base.
        ObjectAnimator rotate_anim = ObjectAnimator.ofInt(fSticker, "rotate", -3, 3);
        rotate_anim.setDuration(800);
        rotate_anim.setInterpolator(new LinearInterpolator());
        rotate_anim.setRepeatCount(ValueAnimator.INFINITE);
        rotate_anim.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(rotate_anim);
        fSticker.setAnimators(animators);
        fSticker.setRotateCent(fBmp1.getWidth() / 2, fBmp1.getHeight());
        frameStickers.add(fSticker);
        fSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                84, 22, 18, 3, fBmp2);
        frameStickers.add(fSticker);


        FrameSticker nSticker;
        // Six two-frame stickers from nBmp1 and nBmp2, each waiting a random 100 to 599 ms per
        // frame so they flicker out of step.
        nSticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT,
                49, 47, -10, 0, random.nextInt(500) + 100, 8, nBmp1, nBmp2);
        frameStickers.add(nSticker);

        nSticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT,
                50, 49, 77, 2, random.nextInt(500) + 100, 12, nBmp1, nBmp2);
        frameStickers.add(nSticker);

        nSticker = getSticker(Gravity.BOTTOM | Gravity.RIGHT,
                33, 31, 117, 6, random.nextInt(500) + 100, -12, nBmp1, nBmp2);
        frameStickers.add(nSticker);

        nSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                38, 35, 118, 3, random.nextInt(500) + 100, 6, nBmp1, nBmp2);
        frameStickers.add(nSticker);

        nSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                35, 32, 107, 28, random.nextInt(500) + 100, 10, nBmp1, nBmp2);
        frameStickers.add(nSticker);

        nSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                43, 39, 74, 2, random.nextInt(500) + 100, -15, nBmp1, nBmp2);
        frameStickers.add(nSticker);

        FrameSticker bSticker;
        // Five three-frame stickers with a random 100 to 199 ms wait per frame and no rotation.
        bSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                42, 33, -1, 93, random.nextInt(100) + 100, 0, bBmp1, bBmp2, bBmp3);
        frameStickers.add(bSticker);

        bSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                34, 19, 17, 139, random.nextInt(100) + 100, 0, bBmp1, bBmp2, bBmp3);
        frameStickers.add(bSticker);

        bSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                55, 26, 10, 187, random.nextInt(100) + 100, 0, bBmp1, bBmp2, bBmp3);
        frameStickers.add(bSticker);

        bSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                35, 27, 74, 140, random.nextInt(100) + 100, 0, bBmp1, bBmp2, bBmp3);
        frameStickers.add(bSticker);

        bSticker = getSticker(Gravity.BOTTOM | Gravity.LEFT,
                41, 26, 86, 113, random.nextInt(100) + 100, 0, bBmp1, bBmp2, bBmp3);
        frameStickers.add(bSticker);


        // Tiles cBmp along the bottom in steps of 64, with num + 1 copies so the last one covers
        // any remainder. For example, frameWidth 720 with getScreenValue(64) = 128 gives num 5 and
        // six tiles at raw offsets 0 to 320.
        int num = (int) (frameWidth / getScreenValue(64));
        for (int i = 0; i < num + 1; i++) {
            frameStickers.add(getSticker(Gravity.BOTTOM | Gravity.LEFT,
                    84, 22, i * 64, -1, cBmp));
        }


    }

    @Override
    public void onRelease() {

        // Pre-decrement: only the call that brings the count to zero frees the shared bitmaps.
        if (--createSum == 0) {
            releaseBitmaps(bBmp1, bBmp2, bBmp3, cBmp, fBmp1, fBmp2, mBmp1, mBmp2, nBmp1, nBmp2, sBmp, uBmp, wBmp, zBmp);
            // Nulling the fields means a later loadImages, seeing createSum at 0, decodes fresh
            // bitmaps instead of reusing released ones.
            bBmp1 = null;
            bBmp2 = null;
            bBmp3 = null;

            cBmp = null;

            fBmp1 = null;
            fBmp2 = null;

            mBmp1 = null;
            mBmp2 = null;

            nBmp1 = null;
            nBmp2 = null;

            sBmp = null;

            uBmp = null;
            zBmp = null;
            wBmp = null;
        }

    }
}
