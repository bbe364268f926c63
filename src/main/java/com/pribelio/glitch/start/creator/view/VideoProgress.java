/*
 * Draws a thin horizontal progress bar whose filled length is position thousandths of the view
 * width, with a round thumb bitmap at the end of the fill. position is set either from outside
 * through setPosition or, when isCanMove is true, from the touch x during a drag. onControlDown,
 * onControlMove and onControlUP report the drag to the listener. The thumb shows only between
 * ACTION_DOWN and ACTION_UP.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 调节进度条
 */
public class VideoProgress extends View {
    private Paint paint;
    private int height = 0;
    private Bitmap drawable;
    private boolean isCanMove = false;
    private boolean isShowBitmap = false;
    // 直线的高度
    private int linearHeight = 2;
    /**
     * Progress in thousandths of the width, 0 to 1000 for a touch inside the view; it is not
     * clamped, so a drag past either edge gives a value below 0 or above 1000.
     */
    private int position = 0;
    private int white = 0;
    private OnControlListener listener;

    public VideoProgress(Context context) {
        super(context);
        initView();
    }

    public VideoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The thumb bitmap is decoded once here and drawn while isShowBitmap is true.
        drawable = getBitmap(IdController.getIntmipmap("img_settings_round"));
        linearHeight = DisplayUtil.dip2px(getContext(), 1.5f);
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
    }

    /**
     * 按资源id解码Bitmap，不做密度缩放
     */
    public Bitmap getBitmap(int bitMapResId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        // The stream is opened only so that value gets filled with the resource's density; it is
        // closed at once.
        InputStream is = getResources().openRawResource(bitMapResId, value);
        try {
            is.close();
        } catch (IOException ignored) {
        }
        int density = value.density;
        options.inTargetDensity = density;  //目标密度取资源自身的密度
        // With inScaled false and the target density set to the resource's own density, the bitmap
        // keeps its pixel size instead of being scaled to the screen.
        options.inScaled = false;           //关闭缩放
        return BitmapFactory.decodeResource(getResources(), bitMapResId, options); //以资源id作为参数
    }

    public int getPosition() {
        return position;
    }

    public boolean isCanMove() {
        return isCanMove;
    }

    public void setCanMove(boolean canMove) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Converts position to pixels: a width of 500 with position 400 gives 200.
        int w = (int) (white / 1000.0 * position);

        // The fill sits just above the vertical center and is linearHeight tall.
        canvas.drawRect(0, height / 2 - linearHeight, w, height / 2, paint);

        if (isShowBitmap) {
            // The thumb is centered horizontally on the end of the fill and vertically on the
            // line.
            canvas.drawBitmap(drawable, w - (drawable.getWidth() / 2), height / 2 - drawable.getHeight() / 2 - linearHeight / 2, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        white = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While isCanMove is false, touches go to the default View handling and position changes
        // only through setPosition.
        if (!isCanMove) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isShowBitmap = true;
                if (listener != null) {
                    listener.onControlDown();
                }
                // Consuming DOWN is what lets the following MOVE and UP events reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Inverse of the onDraw conversion: x 250 on a width of 500 gives 250 / 0.5 = 500.
                position = (int) (event.getX() / (white * 1.0 / 1000));
                invalidate();
                if (listener != null) {
                    listener.onControlMove(position);
                }
                break;
            case MotionEvent.ACTION_UP:
                isShowBitmap = false;
                position = (int) (event.getX() / (white * 1.0 / 1000));
                invalidate();
                if (listener != null) {
                    listener.onControlUP(position);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setListener(OnControlListener listener) {
        this.listener = listener;
    }

    /**
     * Sets progress on the same 0 to 1000 scale without notifying the listener.
     */
    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public interface OnControlListener {
        void onControlDown();

        void onControlUP(int position);

        void onControlMove(int position);
    }
}
