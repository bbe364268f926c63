/*
 * Configures a bone-style HWMaskFramePart from frame/hw_06 art. The border is a row of small
 * images, each swinging back and forth by a random angle along the border length, plus six fixed
 * stickers at the top center and the corners. iniData sets sizes through getScreenValue, and
 * loadImages fills three static bitmaps, tracked by createSum. createBorderPrimitives reads
 * borderBitmap, so it needs loadImages to have run first; createFrameSticker uses bmp1 and bmp2.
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

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class BoneHWMaskFramePart extends HWMaskFramePart {

    public BoneHWMaskFramePart() {
    }

    public BoneHWMaskFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    //资源
    private static Bitmap BorderBitmap;
    /**
     * Used by four stickers; bmp2 is used by the two bottom-right stickers.
     */
    private static Bitmap bmp1;
    private static Bitmap bmp2;
    protected static int createSum;

    @Override
    public void iniData() {
        // Zero corner radius, 27-unit padding and 34x12 primitives; zero spacing makes
        // neighbouring primitives touch.
        borderRadius = getScreenValue(0);
        borderPadding = getScreenValue(27);
        primitiveWidth = getScreenValue(34);
        primitiveHeight = getScreenValue(12);
        isLoopBorder = false;
        isClipBorder = false;
        // Loop speed is 30dp in pixels, set even though isLoopBorder is false.
        loopSpeed = DisplayUtil.dpToPx(AppContextHolder.context, 30f);

        primitiveSpacing = 0;
    }

    @Override
    public void loadImages() {
        // Only an instance created while createSum is zero decodes the three images.
        if (createSum == 0) {
            BorderBitmap = getImageFromAssets("frame/hw_06/03.webp");
            bmp1 = getImageFromAssets("frame/hw_06/02.webp");
            bmp2 = getImageFromAssets("frame/hw_06/01.webp");
        }
        // borderBitmap is assigned only when isExistBmp accepts the static bitmap; otherwise it
        // keeps its prior value.
        if(isExistBmp(BorderBitmap)) borderBitmap = BorderBitmap;
        createSum++;
    }

    @Override
    public void createBorderPrimitives() {
        //边框参数
        float perWidth = primitiveWidth + primitiveSpacing;
        // Starts at one step and adds one step while within borderLength + 10, giving
        // floor((borderLength+10)/perWidth) primitives: a border length of 1000 with a step of 34
        // gives 29.
        float i = perWidth;
        float index2 = 0;
        Random random = new Random();

        while (i <= borderLength + 10) {
            BorderPrimitive borderPrimitive = new BorderPrimitive()
                    .setImage(borderBitmap, primitiveWidth, primitiveHeight)
                    .setRotateCentPx(Math.round(borderBitmap.getWidth() * 0.43f), Math.round(borderBitmap.getHeight() * 0.44f));

            List<ValueAnimator> animators = new ArrayList<>();
            // nextInt(15) gives 0 to 14, so the swing amplitude is 5 to 19 degrees.
            int a = random.nextInt(15) + 5;
            ObjectAnimator animator;
            // Even and odd primitives start swinging in opposite directions; with 800 ms linear
            // reversing animators, one full back-and-forth takes 1600 ms.
            if (index2 % 2 == 0) {
                animator = ObjectAnimator.ofInt(borderPrimitive, "rotate", -a, a);
            } else {
                animator = ObjectAnimator.ofInt(borderPrimitive, "rotate", a, -a);
            }
            animator.setDuration(800);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(animator);
            borderPrimitive.setAnimators(animators);
            borderPrimitives.add(borderPrimitive);
            i += perWidth;
            index2++;
        }
    }

    @Override
    public void createFrameSticker() {
        // Shared inset for the three bmp1 corner stickers.
        int margin = getScreenValue(11);
        FrameSticker leftTopSticker = new FrameSticker();
        // Top-center sticker: -1 is passed as its horizontal offset, and it sits 9 units down.
        leftTopSticker
                .setImage(bmp1, getScreenValue(44), getScreenValue(48))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, -1, getScreenValue(9))
                .build();
        frameStickers.add(leftTopSticker);

        FrameSticker leftTopSticker2 = new FrameSticker();
        leftTopSticker2
                .setImage(bmp1, getScreenValue(35), getScreenValue(38))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.RIGHT | Gravity.TOP, margin, margin)
                .setRotate(45)
                .build();
        frameStickers.add(leftTopSticker2);

        FrameSticker rightTopSticker1 = new FrameSticker();
        rightTopSticker1
                .setImage(bmp1, getScreenValue(35), getScreenValue(38))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.LEFT | Gravity.BOTTOM, margin, margin)
                .setRotate(225)
                .build();
        frameStickers.add(rightTopSticker1);

        FrameSticker rightTopSticker2 = new FrameSticker();
        rightTopSticker2
                .setImage(bmp1, getScreenValue(35), getScreenValue(38))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.LEFT | Gravity.TOP, margin, margin)
                .setRotate(-45)
                .build();
        frameStickers.add(rightTopSticker2);

        FrameSticker rightTopSticker3 = new FrameSticker();
        rightTopSticker3
                .setImage(bmp2, getScreenValue(67), getScreenValue(30))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.RIGHT | Gravity.BOTTOM, getScreenValue(3), getScreenValue(23))
                .build();
        frameStickers.add(rightTopSticker3);

        FrameSticker rightTopSticker4 = new FrameSticker();
        rightTopSticker4
                .setImage(bmp2, getScreenValue(40), getScreenValue(18))
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.RIGHT | Gravity.BOTTOM, getScreenValue(53), getScreenValue(10))
                .setRotate(15)
                .build();
        frameStickers.add(rightTopSticker4);

    }

    @Override
    public void onRelease() {
        // The last release drops the static BorderBitmap reference; the next loadImages with
        // createSum at zero reloads all three images.
        if (--createSum == 0) {
            isExistBmp(BorderBitmap);
            BorderBitmap = null;
        }
    }
}
