package nobo.svideop.lib.sticker.core;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker placed on a canvas: its transform and the size it is hit-tested with.
 */
public class StickerItem {

    private final Sticker sticker;
    private final Matrix matrix = new Matrix();
    private int width;
    private int height;

    /** The transform is base, then box, then lang. */
    public StickerItem(Sticker sticker, Matrix base, Matrix box, Matrix lang) {
        this.sticker = sticker;
        matrix.set(base);
        matrix.postConcat(box);
        matrix.postConcat(lang);
        width = sticker.getWidth();
        height = sticker.getHeight();
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** The size the sticker is hit-tested and framed with, before the transform. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The item's bounds on the canvas. */
    public RectF getBounds() {
        RectF rect = new RectF(0, 0, width, height);
        matrix.mapRect(rect);
        return rect;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }
}
