/*
 * Draws a horizontal time ruler for the tracks: tick labels, dots and short lines at multiples of
 * a chosen interval, plus pill-shaped badges for the playback time and the total duration. update
 * picks the interval from the zoom scale, setProxy supplies the time-to-pixel mapping and
 * setVisibleRange limits drawing to the times on screen. draw does nothing until a proxy is set.
 * The ruler marks the chosen level and then every coarser one, so zoomed-out views still show
 * labels.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TimeRuler {
    protected TimeMapper proxy;
    protected float height;
    protected float lineHeight;
    protected Context context = TracksConfig.context;
    protected Paint paint;
    private Paint paintMask;
    private Paint timePaint;
    private Paint rectPaint;
    private float lineWidth;
    private float dotSize;
    /**
     * The formatters treat a millisecond count as a clock time. The whole-hour offset leaves
     * minutes and seconds unchanged, and formatter3 uses GMT so its hour field counts elapsed
     * hours below 24. formatter1 shows only the seconds within the minute, so 75000 ms gives 15.
     */
    private SimpleDateFormat formatter1;
    private SimpleDateFormat formatter2;
    private SimpleDateFormat formatter3;
    private int timeLevelIndex;// 0(1s) 右侧循环递增
    private float trackWidth;
    private long visibleSTime;
    private long visibleETime;
    private long timeInterval = 10000;// 变化等级
    /**
     * Candidate tick intervals in milliseconds, in ascending order; timeLevelIndex indexes this
     * array and timeInterval holds the chosen entry.
     */
    private long[] timeLevels = new long[]{1000, 5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000};
    protected long duration;
    private float pxTimeScale;

    public TimeRuler() {
        height = DisplayUtil.dip2px(context, 24.0F);
        lineHeight = DisplayUtil.dip2px(context, 5.0F);
        lineWidth = DisplayUtil.dip2px(context, 2.0F);
        dotSize = DisplayUtil.dip2px(context, 1.0F);
        paint = new Paint();
        paint.setColor(Color.parseColor("#7B7B7B"));
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(DisplayUtil.dip2px(context, 12.0F));
        paint.setTypeface(TracksConfig.titleTypeface);
        paintMask = new Paint();
        paintMask.setColor(Color.parseColor("#f4f4f4"));
        paintMask.setStyle(Paint.Style.FILL);
        timePaint = new Paint();
        timePaint.setColor(Color.parseColor("#4E4E4E"));
        timePaint.setTextSize(DisplayUtil.dip2px(context, 12.0F));
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTypeface(TracksConfig.titleTypeface);
        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#414141"));
        rectPaint.setStyle(Paint.Style.FILL);
        formatter1 = new SimpleDateFormat("ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter3 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private void drawTextTime(Canvas canvas, String text, double centerX) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        // Text and its background mask are centred vertically in the ruler height; the mask covers
        // whatever was drawn earlier at that spot, so later, coarser labels hide finer marks.
        float rectTop = (height - r.height()) / 2f;
        float rectLeft = (float) (centerX - r.width() / 2f);
        canvas.drawRect(new RectF(rectLeft, rectTop, r.width() + rectLeft, r.height() + rectTop), paintMask);
        // Subtracting r.top, which is negative above the baseline, turns the centred box top into
        // a baseline.
        canvas.drawText(text, (float) (centerX - r.width() / 2f), (height - r.height()) / 2f - r.top, paint);
    }

    private void drawPlayTime(Canvas canvas, String text, float centerX) {
        // Badges are wider when the duration reaches an hour, because those times format as
        // H:mm:ss.
        float rectWidth = DisplayUtil.dip2px(context, duration < 3600000 ? 44.0F : 60.0F);
        float rectHeight = DisplayUtil.dip2px(context, 14.0F);
        float rectLeft = centerX - rectWidth / 2f;
        float rectTop = (height - rectHeight) / 2f;
        // The corner radius far exceeds the 14 dp height, so the ends come out fully rounded.
        float r = DisplayUtil.dip2px(context, 84.0F);
        canvas.drawRoundRect(new RectF(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight), r, r, rectPaint);
        Rect r2 = new Rect();
        timePaint.getTextBounds(text, 0, text.length(), r2);
        float textTop = (height - r2.height()) / 2f;
        canvas.drawText(text, centerX - r2.width() / 2f - r2.left, textTop - r2.top, timePaint);
    }

    public void draw(Canvas canvas) {
        if(proxy == null) return;
        // When the whole duration spans 4 or fewer intervals, every tick gets a label: 30000 ms at
        // a 10000 ms interval labels 0s, 10s and 20s. Ticks stop before duration, so the end
        // itself is never labelled.
        int step = (int) (duration / timeInterval);
        if (step <= 4) {
            for (long t = 0; t < duration; t += timeInterval) {
                if (visibleSTime <= t && t <= visibleETime) {
                    double x = proxy.time2pix(t);
                    if (t == 0) {
                        drawTextTime(canvas, "0s", x);
                    } else {
                        String text;
                        // Below level 4 the label is seconds plus "s", levels 4 to 7 use mm:ss
                        // (H:mm:ss from one hour on), and level 8 uses H:mm:ss.
                        if (timeLevelIndex >= 8) {
                            text = formatter3.format(t);
                        } else if (timeLevelIndex < 4) {
                            text = formatter1.format(t) + "s";
                        } else {
                            text = (t >= 3600000 ? formatter3 : formatter2).format(t);
                        }
                        drawTextTime(canvas, text, x);
                    }
                }
            }
        } else {
            // With many ticks, the chosen level is marked by labels only at level 8 or 7, and by a
            // centred dot at any other level.
            for (long t = 0; t < duration; t += timeInterval) {
                if (visibleSTime <= t && t <= visibleETime) {
                    double x = proxy.time2pix(t);
                    if (timeLevelIndex == 8) {
                        if (t == 0) {
                            drawTextTime(canvas, "0s", x);
                        } else {
                            drawTextTime(canvas, formatter3.format(t), x);
                        }
                    } else if (timeLevelIndex == 7) {
                        if (t == 0) {
                            continue;
                        }
                        drawTextTime(canvas, formatter2.format(t), x);
                    } else {
                        canvas.drawPoint((float) x, height / 2f, paint);
                    }
                }
            }
            // Each coarser level is then drawn over the finer marks: levels 1 and 3 as short
            // vertical lines, level 2 as seconds labels, levels 4 to 7 as mm:ss and level 8 as
            // H:mm:ss. Once a level-2 label is drawn, lines of later levels are suppressed.
            if (timeLevelIndex < 8) {
                boolean isDrawLine = true;
                float lineTop = (height - lineHeight) / 2f;
                // This loop variable shadows the field, so the label choices below follow the
                // coarser level being drawn, not the chosen one.
                for (int timeLevelIndex = this.timeLevelIndex + 1; timeLevelIndex < timeLevels.length; timeLevelIndex++) {
                    long interval = timeLevels[timeLevelIndex];
                    for (long t = 0; t < duration; t += interval) {
                        if (visibleSTime <= t && t <= visibleETime) {
                            double x = proxy.time2pix(t);
                            if (t == 0) {
                                drawTextTime(canvas, "0s", x);
                            } else {
                                String text;
                                if (timeLevelIndex >= 8) {
                                    text = formatter3.format(t);
                                } else if (timeLevelIndex < 4) {
                                    if (timeLevelIndex == 2) {
                                        text = formatter1.format(t) + "s";
                                        drawTextTime(canvas, text, x);
                                        isDrawLine = false;
                                        continue;
                                    }
                                    if (isDrawLine) {
                                        canvas.drawLine((float) x, lineTop, (float) x, lineTop + lineHeight, paint);
                                    }
                                    continue;
                                } else {
                                    text = formatter2.format(t);
                                }
                                drawTextTime(canvas, text, x);
                            }
                        }
                    }
                }
            }
        }
    }

    public void drawPlayTime(Canvas canvas, long time) {
        SimpleDateFormat formatter;
        // Both badges use one format, chosen from duration, so the current time and the total have
        // the same shape.
        if (duration < 3600000) {
            formatter = formatter2;
        } else {
            formatter = formatter3;
        }
        String timeStr = formatter.format(time);
        // The current time is centred on the canvas with a light badge and dark text; the total
        // sits 30 dp from the right edge with a dark badge and light text. The shared paints are
        // recoloured before each badge.
        float x = canvas.getWidth() / 2f;
        rectPaint.setColor(Color.parseColor("#ffffffff"));
        timePaint.setColor(Color.parseColor("#4e4e4e"));
        drawPlayTime(canvas, timeStr, x);
        timeStr = formatter.format(duration);
        x = canvas.getWidth() - DisplayUtil.dip2px(context, 30.0F);
        rectPaint.setColor(Color.parseColor("#414141"));
        timePaint.setColor(Color.parseColor("#DBDBDB"));
        drawPlayTime(canvas, timeStr, x);
    }

    public float getHeight() {
        return height;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        paintMask.setAlpha(alpha);
        timePaint.setAlpha(alpha);
        rectPaint.setAlpha(alpha);
    }

    public void setProxy(TimeMapper proxy) {
        this.proxy = proxy;
    }

    public void setVisibleRange(float startX, float endX) {
        if (proxy != null) {
            // Padding the range by one interval on both sides keeps ticks just beyond the edges
            // drawn, so labels partly on screen still appear.
            visibleSTime = proxy.pix2time(startX) - timeInterval;
            visibleETime = proxy.pix2time(endX) + timeInterval;
        }
    }

    public void update(float pxTimeScale, float trackWidth, long duration) {
        this.pxTimeScale = pxTimeScale;
        this.trackWidth = trackWidth;
        this.duration = duration;
        // Divides 20 dp by pxTimeScale, rounds to whole seconds and picks the first level at least
        // that large: if 20 dp is 60 px and pxTimeScale is 10, x is 6, interval 6000 ms, and the
        // loop stops at 10000 ms, level 2. A quotient below 0.5 rounds to 0 and selects level 0.
        float x = DisplayUtil.dip2px(context, 20.0F) / pxTimeScale;
        long interval = Math.round(x) * 1000;
        int timeLevelIndex = 0;
        while (timeLevelIndex < timeLevels.length && interval > timeLevels[timeLevelIndex]) {
            timeLevelIndex++;
        }
        // keep the current level when the interval exceeds every level
        if (timeLevelIndex >= timeLevels.length) {
            return;
        }
        timeInterval = timeLevels[timeLevelIndex];
        this.timeLevelIndex = timeLevelIndex;
    }

    /**
     * Converts between ruler pixels and milliseconds; the owner supplies it through setProxy.
     */
    public interface TimeMapper {
        long pix2time(double pix);

        double time2pix(double time);
    }
}
