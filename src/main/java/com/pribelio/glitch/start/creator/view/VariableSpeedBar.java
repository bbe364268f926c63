/*
 * Draws a horizontal playback-speed ruler of 21 ticks with a draggable indicator and reports the
 * chosen speed. onSizeChanged fixes the ruler center. onDraw places tick i at centerWhite +
 * spacing*(i-10) and draws the indicator shifted by deviation. onTouchEvent updates deviation
 * while dragging, snaps it to a tick on release, derives selectIndex from it and turns that index
 * into a speed for the listener. setSpeed runs the same mapping in reverse and sets selectIndex
 * and deviation together, so the highlighted label and the indicator agree.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 变速调节条
 */
public class VariableSpeedBar extends View {
    // 指示器颜色
    private int indicatorColor = 0xff4a90e2;
    // 指示器宽度
    private int indicatorWhite = 3;
    // 指示器高度
    private int indicatorHeight = 60;
    // 刻度颜色
    private int scaleColor = 0xff666666;
    // 刻度宽度
    private int scaleWhite = 3;
    // 刻度高度
    private int scaleHeight = 20;
    // 关键刻度颜色
    private int scaleKeyColor = 0xffffffff;
    // 关键刻度宽度
    private int scaleKeyWhite = 3;
    // 关键刻度高度
    private int scaleKeyHeight = 40;
    // 关键刻度数字间隔
    private int textSpacing = 60;
    // 刻度间的间隔
    private int spacing = 30;
    // 偏移量
    private int deviation = 0;
    // 关键刻度字体大小
    private int textSize = 18;
    // 关键刻度字体颜色
    private int textColor = 0xff666666;
    // 选择字体颜色
    private int textSelectColor = 0xffffffff;
    // 指示器所在刻度的索引
    private int selectIndex = 10;
    // 刻度的中心位置
    private int centerWhite;
    /**
     * Vertical center of the view in pixels, set in onSizeChanged; ticks and the indicator are
     * drawn symmetric about it.
     */
    private int centerHeight;
    // 宽高
    private int white;
    private int height;
    /**
     * Shared paint; onDraw resets its color, stroke width and text size before each kind of
     * drawing, so the order of those setters matters.
     */
    private Paint paint;
    private float downX = 0;
    /**
     * Reused by onDraw for the indicator bounds, so no rectangle is allocated per frame.
     */
    private RectF indicatorRectf;
    /**
     * Receives the speed computed on ACTION_UP; while it is null, no speed is computed.
     */
    private OnVaribleSpeedListenter listenter;
    public VariableSpeedBar(Context context) {
        super(context);
        initView(null);
    }

    public VariableSpeedBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public VariableSpeedBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public VariableSpeedBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Measures the pixel width of text at the paint's current text size, so it must be called
     * after setTextSize; onDraw subtracts half of it to center each label on its tick.
     */
    private int getTextWhite(String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * Replaces the pixel defaults of the size fields with dp and sp conversions, so those field
     * initializers are overwritten here, while colors and selectIndex keep their declared values.
     * With spacing at 10 dp, the ruler spans 100 dp to each side of center.
     */
    private void initView(AttributeSet attrs) {
        indicatorWhite = DisplayUtil.dip2px(getContext(), 3);
        indicatorHeight = DisplayUtil.dip2px(getContext(), 30);
        scaleWhite = DisplayUtil.dip2px(getContext(), 1);
        scaleHeight = DisplayUtil.dip2px(getContext(), 5);
        scaleKeyWhite = DisplayUtil.dip2px(getContext(), 1);
        scaleKeyHeight = DisplayUtil.dip2px(getContext(), 8);
        textSize = DisplayUtil.sp2px(getContext(), 8);
        spacing = DisplayUtil.dip2px(getContext(), 10);
        textSpacing = DisplayUtil.dip2px(getContext(), 20);

        paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setStyle(Paint.Style.FILL);

        indicatorRectf = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // width1 places tick i at width1 + spacing*(i+1), which equals centerWhite +
        // spacing*(i-10). With spacing 30 and centerWhite 500, tick 0 is at 200, tick 10 at 500
        // and tick 20 at 800.
        for (int i = 0; i < 21; i++) {
            int width = spacing * 22;
            int width1 = centerWhite - width / 2;
            // Every fifth tick is a key tick: taller, with a speed label drawn textSpacing above
            // the center line; the others are short plain ticks.
            if (i == 0 || i == 5 || i == 10 || i == 15 || i == 20) {
                paint.setColor(scaleKeyColor);
                paint.setStrokeWidth(scaleKeyWhite);
                float sx = width1 + spacing * (i + 1);
                float sy = centerHeight - scaleKeyHeight;
                float ex = width1 + spacing * (i + 1);
                float ey = centerHeight + scaleKeyHeight;
                canvas.drawLine(sx, sy, ex, ey, paint);

                paint.setTextSize(textSize);
                // Labels default to textColor and switch to textSelectColor only for the tick
                // matching selectIndex, so the label under the snapped indicator stands out.
                paint.setColor(textColor);
                String text;
                if (i == 0) {
                    if (selectIndex == 0) {
                        paint.setColor(textSelectColor);
                    }
                    text = "1/4x";
                    canvas.drawText(text, (width1 + spacing * (i + 1)) - getTextWhite(text) / 2, centerHeight - textSpacing, paint);
                } else if (i == 5) {
                    if (selectIndex == 5) {
                        paint.setColor(textSelectColor);
                    }
                    text = "1/2x";
                    canvas.drawText(text, (width1 + spacing * (i + 1)) - getTextWhite(text) / 2, centerHeight - textSpacing, paint);
                } else if (i == 10) {
                    if (selectIndex == 10) {
                        paint.setColor(textSelectColor);
                    }
                    text = "1x";
                    canvas.drawText(text, (width1 + spacing * (i + 1)) - getTextWhite(text) / 2, centerHeight - textSpacing, paint);
                } else if (i == 15) {
                    if (selectIndex == 15) {
                        paint.setColor(textSelectColor);
                    }
                    text = "2x";
                    canvas.drawText(text, (width1 + spacing * (i + 1)) - getTextWhite(text) / 2, centerHeight - textSpacing, paint);
                } else if (i == 20) {
                    if (selectIndex == 20) {
                        paint.setColor(textSelectColor);
                    }
                    text = "4x";
                    canvas.drawText(text, (width1 + spacing * (i + 1)) - getTextWhite(text) / 2, centerHeight - textSpacing, paint);
                }
            } else {
                paint.setColor(scaleColor);
                paint.setStrokeWidth(scaleWhite);
                float sx = width1 + spacing * (i + 1);
                float sy = centerHeight - scaleHeight;
                float ex = width1 + spacing * (i + 1);
                float ey = centerHeight + scaleHeight;
                canvas.drawLine(sx, sy, ex, ey, paint);
            }
        }

        // The indicator is a rounded bar indicatorWhite wide and indicatorHeight tall, centered on
        // centerWhite + deviation, so deviation 0 sits on the 1x tick.
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(indicatorWhite);

        indicatorRectf.set(centerWhite - indicatorWhite / 2.0F + deviation,
                centerHeight - indicatorHeight / 2.0F,
                centerWhite + indicatorWhite / 2.0F + deviation,
                centerHeight + indicatorHeight / 2.0F);
        // The corner radius equals the bar width, which fully rounds the ends.
        canvas.drawRoundRect(indicatorRectf, indicatorWhite, indicatorWhite, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        white = w;
        height = h;
        // centerWhite is half the width minus half a dp; tick 10 and the undragged indicator are
        // drawn there.
        centerWhite = w / 2 - DisplayUtil.dip2px(getContext(), 0.5f);
        centerHeight = height / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The method returns true for every action, including DOWN, which keeps the view
            // receiving the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is the finger's distance from half the screen width, in pixels,
                // clamped to ten spacings either way; with spacing 30, a finger 350 px right of
                // that point gives 300.
                deviation = (int) (event.getX() - DisplayUtil.getScreenWidth(getContext()) / 2);
                if (deviation > spacing * 10 || deviation < -spacing * 10) {
                    if (deviation < spacing * 10) {
                        if (deviation <= -spacing * 10) {
                            deviation = -spacing * 10;
                        }
                    } else {
                        deviation = spacing * 10;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps a positive offset to the nearest tick: with spacing 30, 44 gives 30 and 46
                // gives 60. Java's remainder keeps the dividend's sign, so a negative offset is
                // snapped by its own branch, e.g. -50 gives -60.
                if (deviation % spacing != 0) {
                    if (deviation % spacing > spacing / 2) {
                        deviation = (deviation / spacing + 1) * spacing;
                    } else if (deviation % spacing < -spacing / 2) {
                        deviation = (deviation / spacing - 1) * spacing;
                    } else {
                        // Remainders within half a spacing round toward zero, since Java integer
                        // division truncates: with spacing 30, -40 leaves -10 and becomes -30, and
                        // 45 leaves exactly 15, which is not over 15, so it becomes 30.
                        deviation = deviation / spacing * spacing;
                    }
                }

                // Since deviation never exceeds spacing*10, this equals 10 + deviation/spacing:
                // with spacing 30, deviation -60 gives 20 - 360/30 = 8, and deviation 300 gives
                // 20.
                selectIndex = 20 - (Math.abs(deviation - (spacing * 10)) / spacing);
                invalidate();

                if (listenter != null) {
                    float speed;
                    // Four linear segments, each five ticks wide, double the speed from one
                    // segment to the next: index 3 gives 0.25 + 0.15 = 0.4, index 8 gives 0.8,
                    // index 12 gives 1.4 and index 17 gives 2.8.
                    if (selectIndex <= 5) {
                        speed = 0.25f + 0.05f * selectIndex;
                    } else if (selectIndex <= 10) {
                        speed = 0.5f + 0.1f * (selectIndex - 5);
                    } else if (selectIndex <= 15) {
                        speed = 1f + 0.2f * (selectIndex - 10);
                    } else if (selectIndex <= 20) {
                        speed = 2f + 0.4f * (selectIndex - 15);
                    } else {
                        // Only reached when selectIndex exceeds 20, in which case the listener is
                        // skipped.
                        return true;
                    }
                    listenter.onVaribleSpeed(speed);
                }
                break;
        }

        return true;
    }

    public void setListenter(OnVaribleSpeedListenter listenter) {
        this.listenter = listenter;
    }

    /**
     * Picks the first tick whose speed is at least the given value, so a speed between ticks
     * rounds up: 0.55 selects index 6 (0.6) with deviation -4 spacings. Values at or below 0.25,
     * including zero and negatives, select index 0, and values above 4.0 leave the state unchanged
     * but still redraw.
     */
    public void setSpeed(float speed) {
        if (speed <= 0.25) {
            selectIndex = 0;
            deviation = -spacing * 10;
        } else if (speed <= 0.3f) {
            selectIndex = 1;
            deviation = -spacing * 9;
        } else if (speed <= 0.35f) {
            selectIndex = 2;
            deviation = -spacing * 8;
        } else if (speed <= 0.4f) {
            selectIndex = 3;
            deviation = -spacing * 7;
        } else if (speed <= 0.45f) {
            selectIndex = 4;
            deviation = -spacing * 6;
        } else if (speed <= 0.5f) {
            selectIndex = 5;
            deviation = -spacing * 5;
        } else if (speed <= 0.6f) {
            selectIndex = 6;
            deviation = -spacing * 4;
        } else if (speed <= 0.7f) {
            selectIndex = 7;
            deviation = -spacing * 3;
        } else if (speed <= 0.8f) {
            selectIndex = 8;
            deviation = -spacing * 2;
        } else if (speed <= 0.9f) {
            selectIndex = 9;
            deviation = -spacing * 1;
        } else if (speed <= 1.0f) {
            selectIndex = 10;
            deviation = -spacing * 0;
        } else if (speed <= 1.2f) {
            selectIndex = 11;
            deviation = spacing * 1;
        } else if (speed <= 1.4f) {
            selectIndex = 12;
            deviation = spacing * 2;
        } else if (speed <= 1.6f) {
            selectIndex = 13;
            deviation = spacing * 3;
        } else if (speed <= 1.8f) {
            selectIndex = 14;
            deviation = spacing * 4;
        } else if (speed <= 2.0f) {
            selectIndex = 15;
            deviation = spacing * 5;
        } else if (speed <= 2.4f) {
            selectIndex = 16;
            deviation = spacing * 6;
        } else if (speed <= 2.8f) {
            selectIndex = 17;
            deviation = spacing * 7;
        } else if (speed <= 3.2f) {
            selectIndex = 18;
            deviation = spacing * 8;
        } else if (speed <= 3.6f) {
            selectIndex = 19;
            deviation = spacing * 9;
        } else if (speed <= 4.0f) {
            selectIndex = 20;
            deviation = spacing * 10;
        }
        invalidate();
    }

    /**
     * Callback that receives the speed multiplier, from 0.25 to 4.0, when a drag ends.
     */
    public interface OnVaribleSpeedListenter {
        void onVaribleSpeed(float speed);
    }
}
