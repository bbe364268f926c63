/*
 * Draws the add-part icon as a 35 dp square beside a track row and reports whether a touch lands
 * on it. update sets the one rectangle used both as the drawable's bounds and as the hit area, so
 * draw and isClick reflect the last update call. Sizes are read from TracksConfig.context when the
 * object is created, so TracksConfig.init must already have run.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class AddPartButton {
    protected Context context = TracksConfig.context;
    protected int width = DisplayUtil.dip2px(context, 35.0F);
    protected int height = DisplayUtil.dip2px(context, 35.0F);
    private int leftPadding = DisplayUtil.dip2px(context, 6.0F);
    private Drawable drawable;
    private Rect drawPartRect = new Rect();
    private Paint paint = new Paint();

    public AddPartButton() {
        paint.setColor(Color.parseColor("#757575"));
        paint.setStyle(Paint.Style.FILL);
        drawable = context.getResources().getDrawable(R.mipmap.img_addvideo);
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    public int getWidth() {
        return width;
    }

    public boolean isClick(float x, float y) {
        return drawPartRect.contains((int) x, (int) y);
    }

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    /**
     * Places the square 6 dp right of x and centres it vertically in the row: with rowHeight 63 dp
     * and height 35 dp, top is y plus 14 dp.
     */
    public void update(float x, float rowHeight, float y) {
        int left = (int) (x + leftPadding);
        int top = (int) (y + (rowHeight - height) / 2f);
        drawPartRect.set(left, top, width + left, height + top);
        drawable.setBounds(drawPartRect);
    }
}
