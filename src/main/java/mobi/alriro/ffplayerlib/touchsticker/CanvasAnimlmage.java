package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A sprite without a bitmap: a white rectangle of width x height at (x, y), drawn with the
 * image's current alpha. LightningFramePart sizes it past the canvas to flash the whole frame.
 */
public class CanvasAnimlmage extends AnimImage {
    private int width;
    private int height;

    public CanvasAnimlmage(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAlpha(getAlpha());
        canvas.drawRect(getX(), getY(), getX() + width, getY() + height, paint);
    }
}
