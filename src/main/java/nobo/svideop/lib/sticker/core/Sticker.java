package nobo.svideop.lib.sticker.core;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something drawn on a StickerCanvasView, in its own coordinates from (0,0) to its size.
 */
public abstract class Sticker {

    /** True for a sticker that belongs to a free-form collage. */
    protected boolean isFreePuzzleBitmap;

    public boolean getIsFreePuzzleBitmap() {
        return isFreePuzzleBitmap;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker transformed by matrix. */
    public abstract void drawInCanvas(Canvas canvas, Matrix matrix);
}
