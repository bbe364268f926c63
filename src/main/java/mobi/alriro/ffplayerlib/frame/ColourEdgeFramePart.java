/*
 * On the first touch after the canvas has a size, three horizontal and three vertical gradient
 * bitmaps are built, one of each for every colour order. Four AnimImages are then placed on the
 * edges: the top and bottom ones share the horizontal list, and the left and right ones share the
 * vertical list. Each AnimImage steps its bmpIndex through the list with an endless animator, so
 * all four edges change colour together. The bitmaps are owned per instance and recycled in
 * onRelease.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * A border frame of four colour strips along the edges. Each strip is a gradient through the
 * rainbow, and the strips step through three colour orders, one each third of the duration.
 * The strips are drawn for the canvas size on the first touch.
 */
public class ColourEdgeFramePart extends AbsTouchAnimPart {

    /**
     * Each row is one colour order: the same four colours, each row shifted by one from the row
     * before. The number of rows sets how many strips are built and how many index steps each
     * duration holds.
     */
    private static final int[][] COLOURS = {
            {0xFFFF3B30, 0xFFFFCC00, 0xFF34C759, 0xFF007AFF},
            {0xFFFFCC00, 0xFF34C759, 0xFF007AFF, 0xFFAF52DE},
            {0xFF34C759, 0xFF007AFF, 0xFFAF52DE, 0xFFFF3B30}};

    /** Per colour order, the horizontal strip and the vertical strip. */
    private final List<Bitmap> horizontal = new ArrayList<>();
    private final List<Bitmap> vertical = new ArrayList<>();

    public ColourEdgeFramePart(Context context, long startTime) {
        super(context, startTime);
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // If the canvas has no size yet, isFirst stays true and the next touch tries again.
        if (isFirst && canvasWidth >= 1 && canvasHeight >= 1) {
            // Math.max keeps the strip thickness at least 1 pixel, since createBitmap needs a
            // positive width and height.
            int edge = Math.max(1, getIValueFromRelative(24));
            for (int[] colours : COLOURS) {
                horizontal.add(createStrip((int) canvasWidth, edge, colours));
                vertical.add(createStrip(edge, (int) canvasHeight, colours));
            }
            addAnimImage(horizontal, 0, 0, canvasWidth, time - startTime);
            addAnimImage(horizontal, 0, canvasHeight - edge, canvasWidth, time - startTime);
            addAnimImage(vertical, 0, 0, edge, time - startTime);
            addAnimImage(vertical, canvasWidth - edge, 0, edge, time - startTime);
            isFirst = false;
        }
    }

    private Bitmap createStrip(int width, int height, int[] colours) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The gradient runs from corner to corner of the bitmap. On a long thin strip that is
        // close to along its length: for a 720 by 24 horizontal strip, the colours change almost
        // only along x.
        paint.setShader(new LinearGradient(0, 0, width, height, colours, null, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawPaint(paint);
        return bitmap;
    }

    private void addAnimImage(List<Bitmap> strips, float x, float y, float showWidth, long time) {
        AnimImage animImage = new AnimImage(context);
        animImage.setImages(strips);
        animImage.setStartTime(time);
        // A long-max end time keeps the edges drawn for as long as the part lasts, not for a
        // single duration.
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(showWidth);
        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();
        // The animator covers 0 to 3 over one duration and repeats forever. With a duration of
        // 3000, each colour order is shown for about 1000 ms.
        ObjectAnimator anim = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, strips.size());
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    @Override
    public int hashCode() {
        return "colour_edge".hashCode();
    }

    @Override
    public void onRelease() {
        // The strips belong to this part alone.
        for (Bitmap bitmap : horizontal) {
            bitmap.recycle();
        }
        for (Bitmap bitmap : vertical) {
            bitmap.recycle();
        }
        horizontal.clear();
        vertical.clear();
    }
}
