/*
 * A single-value seek bar: a thin rounded track filled up to a 0–1000 progress value, with a
 * circular thumb shown only while it is pressed. onDraw derives the track, the fill and a touch
 * rectangle from the view size and progress, and onTouchEvent relies on those from an earlier
 * draw. ACTION_DOWN inside the touch rectangle starts a drag and shows the thumb. MOVE updates
 * progress and reports it to ProgressTouchListener, and UP or CANCEL reports the final value and
 * hides the thumb. setProgress is ignored while a drag is active.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class ProgressSeekBar extends View {

	private RectF progressRect;
	private RectF fillRect;
	private RectF thumbRect;
	private Paint progressPaint;
	private Paint trackPaint;
	private RectF barRect;

	/**
	 * Thickness of the track in pixels.
	 */
	int strokeWidth;
	private int thumbSize;


	private float touchX;
	private int progress = 0;
	private int trackColor = Color.parseColor("#929294");
	private int progressColor = Color.parseColor("#fa251c");


	public ProgressSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = DisplayUtil.dip2px(context, 2.5f);
		thumbSize = DisplayUtil.dip2px(context, 18);


		trackPaint = new Paint();
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setAntiAlias(true);

		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setAntiAlias(true);


		progressRect = new RectF();
		fillRect = new RectF();
		thumbRect = new RectF();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Zero hides the thumb, and it is set to thumbSize while pressed. drawCircle halves it, so the
	 * visible radius is thumbSize / 2.
	 */
	int thumbRadius;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (barRect == null) {
			barRect = new RectF();
		}
		// The track is inset by half a thumb on each side, so the thumb at 0 or 1000 still fits
		// inside the view.
		barRect.set(thumbSize / 2f, (getHeight() - strokeWidth) / 2f,
				getWidth() - thumbSize + thumbSize / 2f, (getHeight() - strokeWidth) / 2f + strokeWidth);
		progressRect.set(barRect);
		progressRect.right = progressRect.left + barRect.width() * progress / 1000f;
		// Starts strokeWidth in from the left, so the rounded left end of progressRect still
		// shows. Drawn on top, it squares off the fill's right end. When less than two stroke
		// widths of track remain, it stretches to half a stroke short of the track end.
		fillRect.set(progressRect);
		fillRect.left += strokeWidth;
		if (barRect.width() - fillRect.width() < strokeWidth * 2) {
			fillRect.right = barRect.right - strokeWidth / 2;
		}
		float pos = progressRect.right;
		float centerY = progressRect.top + strokeWidth / 2f;
		// Keeps the thumb centre at least half a thumb away from either view edge.
		if(pos < thumbSize/2f) pos = thumbSize/2f;
		if(pos > getWidth()-thumbSize/2f) pos = getWidth()-thumbSize/2f;
		// The touch target is a square as wide as the view is tall, centred on the thumb position;
		// it is not sized by thumbSize.
		thumbRect.set(pos - getHeight() / 2f, centerY - getHeight() / 2f, getHeight() / 2f + pos, getHeight() / 2f + centerY);
		canvas.drawRoundRect(barRect, strokeWidth / 2f, strokeWidth / 2f, trackPaint);
		canvas.drawRoundRect(progressRect, strokeWidth / 2f, strokeWidth / 2f, progressPaint);
		canvas.drawRect(fillRect, progressPaint);
		if (thumbRadius >= strokeWidth) {
			canvas.drawCircle(pos, centerY, thumbRadius/2, progressPaint);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touching = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the touch target returns false, so the view does not receive the
			// rest of that gesture.
			if (thumbRect.contains(event.getX(), event.getY())) {
				touching = true;
				touchX = event.getX();
				int o = Math.round((touchX - barRect.left) * 1000 / barRect.width());
				if (o >= 0 && o <= 1000.f) {
					progress = o;
					if (listener != null) {
						listener.onStartTouch(o);
					}
				}
				thumbRadius = thumbSize;
				invalidate();
			} else {
				thumbRadius = 0;
				touching = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touching = true;
			touchX = event.getX();
			// Same per-mille conversion as on press. Positions beyond either end of the track are
			// ignored instead of clamped.
			int o = Math.round((touchX - barRect.left) * 1000 / barRect.width());
			if (o >= 0 && o <= 1000.f) {
				progress = o;
				if (listener != null) {
					listener.onChangeProgress(o);
				}
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
			if (listener != null) {
				listener.onStopTouch(progress);
			}
			// Hiding the thumb is posted, so it runs after the current event has been handled.
			handler.post(new Runnable() {
				@Override
				public void run() {
					thumbRadius = 0;
					invalidate();
				}
			});

		}

		return touching;
	}


	private ProgressTouchListener listener;
	private boolean touching;


	public void setListener(ProgressTouchListener listener) {
		this.listener = listener;
	}


	Handler handler = new Handler();

	/**
	 * Only applied, and only redrawn, when no drag is active.
	 */
	public void setProgress(int progress) {
		if (!touching) {
			this.progress = progress;
			invalidate();
		}
	}

	public interface ProgressTouchListener {
		void onStartTouch(int seek);

		void onChangeProgress(int seek);

		void onStopTouch(int seek);
	}

}
