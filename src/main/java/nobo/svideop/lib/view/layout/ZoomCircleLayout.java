/*
 * RelativeLayout that, when clipOutLines is on, draws itself and its children only inside a circle
 * of clipRadius around the set center; otherwise it draws normally. setClipRadius triggers a
 * redraw from any thread, while setCenter and setClipOutLines don't invalidate, so their effect
 * shows on the next draw.
 */
package nobo.svideop.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆形缩放布局
 */
public class ZoomCircleLayout extends RelativeLayout {

    private float centerX;
    private float centerY;
    private float clipRadius;
    private boolean clipOutLines;
    private Path clipPath;


    public ZoomCircleLayout(Context context) {
        this(context, null);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClip();
    }

    private void initClip() {
        clipPath = new Path();
        clipOutLines = false;
        // Clears the ViewGroup default that skips drawing the view's own content.
        setWillNotDraw(false);
    }

    public void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipOutLines) {
            super.draw(canvas);
            return;
        }

        // The save and restore keep the circular clip from affecting anything drawn on this canvas
        // afterward.
        final int save = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);

        try {
            // If clipping throws, the stack trace is printed and the content is drawn unclipped.
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
    }

    public void setClipRadius(float clipRadius) {
        this.clipRadius = clipRadius;
        // invalidate must be called on the main thread; from other threads, postInvalidate queues
        // the redraw instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

}
