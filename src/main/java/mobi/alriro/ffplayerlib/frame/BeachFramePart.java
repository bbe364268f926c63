/*
 * Draws a fixed beach frame. Four cream strips border the canvas, and seven decorative bitmaps sit
 * at set positions. Each set of AnimImages lives 10 s, and onTouch builds a new set one second
 * before the current one ends, using index to count the sets built. The asset bitmaps are static
 * and are loaded and recycled according to the results of addCreateObjectRecord and
 * delCreateObjectRecord. The strip bitmaps are redrawn for every set.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class BeachFramePart extends AbsTouchAnimPart {
    private final static String[] paths = new String[]{"frame/beach/beach_1.webp",
            "frame/beach/beach_2.webp",
            "frame/beach/beach_3.webp", "frame/beach/beach_4.webp",
            "frame/beach/beach_5.webp", "frame/beach/beach_6.webp",
            "frame/beach/beach_7.webp"};

    // the first four slots hold the generated border strips
    private final static Bitmap[] bmps = new Bitmap[paths.length + 4];
    private AnimImage animImage;
    private boolean isFirst = true;
    /**
     * Counts the sets built. Set n covers times (n − 1) × 10000 to n × 10000 ms.
     */
    int index = 0;
    /**
     * Strip thickness: 15 dp converted to pixels.
     */
    private int linearWhite;

    public BeachFramePart(Context c, long s) {
        super(c, s);
        linearWhite = DisplayUtil.dpToPx(c, 15);
        if (addCreateObjectRecord(BeachFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // The assets fill slots 4 to 10, in path order.
                bmps[i + 4] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(long t, boolean isAdd) {
        if (bmps == null) return;
        // A set is built when none exists yet or when the caller asks for a new one.
        if (animImage == null || isAdd) {
            index++;
            animImage = new AnimImage(context);
            // The vertical strip is linearWhite wide and as tall as the canvas. The horizontal
            // strip below is as wide as the canvas and linearWhite tall.
            Bitmap bmp0 = Bitmap.createBitmap(linearWhite, (int) canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas0 = new Canvas(bmp0);
            canvas0.drawColor(0xFFFFF9DB);

            Bitmap bmp1 = Bitmap.createBitmap((int) canvasWidth, linearWhite, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bmp1);
            canvas1.drawColor(0xFFFFF9DB);

            // Slots 0 and 2 share one bitmap object, and slots 1 and 3 share the other.
            bmps[0] = bmp0;
            bmps[1] = bmp1;
            bmps[2] = bmp0;
            bmps[3] = bmp1;

            for (int i = 0; i < bmps.length; i++) {
                AnimImage animImage = new AnimImage(context);
                List<Bitmap> list = new ArrayList<>();
                list.add(bmps[i]);
                animImage.setImages(list);
                animImage.setBmpIndex(0);

                // A default width; every slot's branch below overrides it.
                animImage.setShowWidth(canvasWidth / 10);
                animImage.setStartTime(t);
                long time = 10000;
                animImage.setEndTime(t + time);
                animImage.setAlpha(255);

                List<ValueAnimator> animators = new ArrayList<>();
                // Alpha runs from 255 to 255, so each image stays fully opaque while still having
                // an animator.
                ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 255});
                setAnim(animator, 1800);

                animators.add(animator);
                animImage.setAnimators(animators);
                if (i == 0) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(linearWhite);
                } else if (i == 1) {
                    animImage.setX(0);

                    animImage.setY(0);

                    animImage.setShowWidth(canvasWidth);
                } else if (i == 2) {
                    animImage.setX(canvasWidth - linearWhite);

                    animImage.setY(0);
                    animImage.setShowWidth(linearWhite);
                } else if (i == 3) {
                    animImage.setX(0);

                    animImage.setY(canvasHeight - linearWhite);

                    animImage.setShowWidth(canvasWidth);
                } else if (i == 4) {
                    // This slot is rotated 180 degrees and placed at 85% of the width.
                    animImage.setX(canvasWidth * 0.85f);
                    animImage.setRotate(180);

                    animImage.setY(linearWhite * 0.3f + DisplayUtil.dpToPx(context, 11));
                    // The canvas terms cancel, leaving a width of 17 dp. The same happens for
                    // slots 6 to 10, giving 53, 23, 64, 14 and 22 dp.
                    animImage.setShowWidth(canvasWidth * 0.60f - (canvasWidth * 0.60f - DisplayUtil.dpToPx(context, 17)));
                } else if (i == 5) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(DisplayUtil.dpToPx(context, 64));
                } else if (i == 6) {
                    animImage.setX(canvasWidth - DisplayUtil.dpToPx(context, 53));
                    animImage.setY(canvasHeight - DisplayUtil.dpToPx(context, 63));
                    animImage.setShowWidth(canvasWidth - (canvasWidth - DisplayUtil.dpToPx(this.context, 53)));
                } else if (i == 7) {
                    animImage.setX(canvasWidth * 0.35f);
                    animImage.setY(canvasHeight - DisplayUtil.dpToPx(context, 28) - linearWhite / 2);
                    animImage.setShowWidth(canvasWidth * 0.431f - (canvasWidth * 0.431f - DisplayUtil.dpToPx(this.context, 23)));
                } else if (i == 8) {
                    animImage.setX(canvasWidth * 0.62f);
                    animImage.setY(canvasHeight - DisplayUtil.dpToPx(context, 20) - linearWhite * 0.3f);
                    animImage.setShowWidth(canvasWidth * 0.62f + DisplayUtil.dpToPx(this.context, 64) - canvasWidth * 0.62f);
                } else if (i == 9) {
                    animImage.setX(linearWhite * 0.3f);
                    animImage.setY((float) (canvasHeight * 0.53));
                    animImage.setShowWidth(linearWhite * 0.3f + DisplayUtil.dpToPx(this.context, 14) - linearWhite * 0.3f);
                } else if (i == 10) {
                    animImage.setX(canvasWidth * 0.45f);
                    animImage.setY(linearWhite / 2);
                    animImage.setShowWidth(canvasWidth * 0.379f + DisplayUtil.dpToPx(this.context, 22) - canvasWidth * 0.379f);
                }
                animImages.add(animImage);
            }
        }

    }

    private void setAnim(ValueAnimator animator, long sTime) {
        animator.setDuration(sTime);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * These helpers scale 1080-based units to the canvas. For example, a canvasWidth of 720 turns
     * 540 into 360. Only getIWidthFromRelative rounds to an int.
     */
    public float getFHeightFromRelative(float h) {
        return canvasHeight * (h / 1080f);
    }

    public float getFWidthFromRelative(float w) {
        return canvasWidth * (w / 1080f);
    }

    public float getIHeightFromRelative(float h) {
        return canvasHeight * (h / 1080f);
    }

    public int getIWidthFromRelative(float w) {
        return Math.round(canvasWidth * (w / 1080f));
    }

    @Override
    public int hashCode() {
        return -1453036291;
    }

    @Override
    public void onRelease() {

        // Shared strip bitmaps appear twice in bmps, and the isRecycled check skips the second
        // recycle.
        if (delCreateObjectRecord(BeachFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long t) {
        // At time 0, index is 0, so 0 >= −1000 and set 1 is built. The next set is built once time
        // reaches 9000, the one after at 19000. In between, nothing is rebuilt.
        long time = t - startTime;
        // build the next set of images one second before the current set ends
        addAnimImage(time, time >= index * 10000 - 1000);

    }
}
