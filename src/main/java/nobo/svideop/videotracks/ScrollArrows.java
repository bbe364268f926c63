/*
 * Draws a pair of small arrow bitmaps stacked vertically and centred horizontally on centerX, with
 * one shared paint whose alpha fades both. Callers set the horizontal centre with setCenterX and
 * the vertical anchor with setArrowY before draw. Both bitmaps are decoded once in the constructor
 * from the resources of TracksConfig.context, so TracksConfig.init must run first.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import lib.image.bitmap.util.ImageViewRecycler;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class ScrollArrows {
    private Context context = TracksConfig.context;
    private Bitmap downArrowBitmap;
    private Bitmap upArrowBitmap;
    private float arrowWidth = DisplayUtil.dip2px(context, 9.8f);
    private float arrowHeight = DisplayUtil.dip2px(context, 5.8f);
    private float downArrowY;
    private float upArrowY;
    private float auxX;
    private RectF rect = new RectF();
    private Paint paint = new Paint();
    private float centerX;

    public ScrollArrows() {
        downArrowBitmap = ImageViewRecycler.decodeResource(context.getResources(), R.mipmap.img_move_arrow_d);
        upArrowBitmap = ImageViewRecycler.decodeResource(context.getResources(), R.mipmap.img_move_arrow_u);
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void draw(Canvas canvas) {
        float centerX = getCenterX();
        // Both arrows use the same 9.8 by 5.8 dp destination rectangle, so each bitmap is scaled
        // to that size.
        float left = centerX - arrowWidth / 2f;
        rect.set(left, downArrowY, left + arrowWidth, downArrowY + arrowHeight);
        canvas.drawBitmap(downArrowBitmap, new Rect(0, 0, upArrowBitmap.getWidth(), upArrowBitmap.getHeight()), rect, paint);
        rect.set(left, upArrowY, left + arrowWidth, upArrowY + arrowHeight);
        canvas.drawBitmap(upArrowBitmap, new Rect(0, 0, upArrowBitmap.getWidth(), upArrowBitmap.getHeight()), rect, paint);
    }

    public float getAuxX() {
        return auxX;
    }

    public void setAuxX(float auxX) {
        this.auxX = auxX;
    }

    public void setArrowY(float y) {
        // The down arrow sits 5 dp above y and the up arrow 57 dp below it: at density 2 and y of
        // 100, they start at 90 and 204.
        downArrowY = y - DisplayUtil.dip2px(context, 5.0F);
        upArrowY = downArrowY + DisplayUtil.dip2px(context, 57.0F);
    }
}
