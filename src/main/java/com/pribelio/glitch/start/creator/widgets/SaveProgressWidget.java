/*
 * Draws a spinning arc whose sweep shows progress out of 1000. onDraw rotates the canvas by
 * canvasAngle and then draws the arc. start spawns a thread that every 20 ms posts a 2° turn and
 * an invalidate to the handler until stop clears isRun. setProgress does not redraw by itself, so
 * a new value appears on the next spin frame.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class SaveProgressWidget extends View {
    private float canvasAngle;
    private boolean isRun;
    private Paint paint;
    /**
     * The handler is bound to the looper of the thread that builds the view, so posted turns run
     * on that thread.
     */
    private Handler handler = new Handler();
    private int progress;
    private int strokeWidth;

    public SaveProgressWidget(Context context) {
        super(context);
        iniView();
    }
    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        paint = new Paint();
        strokeWidth = DisplayUtil.dpToPx(getContext(), 3);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFF3290FF);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(canvasAngle, getWidth() / 2, getHeight() / 2);
        // For example, progress 250 gives (250 / 1000) × 360 = 90 degrees.
        int angle = Math.round((progress / 1000f) * 360);
        // The oval is inset by the stroke width so the 3dp stroke is not clipped at the view's
        // edges.
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth), 0, angle, false, paint);
    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    public void start(){
        isRun = true;
        new Thread(){
            @Override
            public void run() {
                while (isRun){
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The angle is changed on the handler's thread rather than the worker thread,
                    // next to the invalidate that reads it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            canvasAngle += 2;
                            // The angle wraps back to 0 once it passes 360.
                            if (canvasAngle > 360)canvasAngle = 0;
                            invalidate();
                        }
                    });
                }
            }
        }.start();
    }

    public void stop(){
        this.isRun = false;
    }
}
