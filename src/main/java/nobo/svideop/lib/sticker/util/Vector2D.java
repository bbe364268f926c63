package nobo.svideop.lib.sticker.util;

import android.graphics.PointF;

/**
 * A 2D vector on the screen's axes.
 */
public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    public void subtract(Vector2D other) {
        x -= other.x;
        y -= other.y;
    }

    /** Signed angle in radians that turns other onto this vector (clockwise positive on screen). */
    public double angleBetween(Vector2D other) {
        return Math.atan2(y, x) - Math.atan2(other.y, other.x);
    }
}
