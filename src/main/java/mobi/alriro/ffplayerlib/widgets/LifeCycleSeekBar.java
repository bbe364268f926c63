/*
 * A trim-range seek bar that draws a strip of frame bitmaps and, on one 0–1000 scale, two handles
 * that bound a selected range plus a playback marker. onDraw recomputes every rectangle from the
 * view size and the three progress values, including the widened hit rectangles. onTouchEvent
 * depends on those hit rectangles and on barRect, so touches are only meaningful after a first
 * draw. ACTION_DOWN picks the grabbed element and records it in touchThumb. Later MOVE and UP
 * events update that element and report it to LifeCycleListener, while setPlayProgress lets
 * playback move the marker when no drag is active.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class LifeCycleSeekBar extends View {

	private RectF barRect;

	private Paint bitmapPaint;
	private Paint barPaint;
	private Paint selectedPaint;
	private Paint inactivePaint;
	private Bitmap startThumbBitmap;
	private Bitmap endThumbBitmap;
	private Bitmap playThumbBitmap;
	private List<Bitmap> bitmaps;

	private RectF progressRect;
	private RectF startThumbRect;
	private RectF endThumbRect;
	private RectF playThumbRect;
	private RectF startHitRect;
	private RectF endHitRect;
	private RectF playHitRect;
	private int trackHeight;
	private int thumbWidth;
	private int thumbHeight;
	private int playHeight;
	/**
	 * 按钮有效点击范围，左右各扩展
	 */
	private int expandMargin;
	private int barInset;

	private float touchX;

	/**
	 * Both values are per-mille positions along the bar, and touch handling keeps startProgress
	 * strictly below endProgress.
	 */
	private int startProgress = 0;
	private int endProgress = 1000;
	/**
	 * 表示当前播放到了 生命周期的哪个位置
	 *
	 */
	private int playProgress = -1;
	/**
	 * 1 means start handle, 2 means end handle and 3 means play marker. Only ACTION_DOWN on a hit
	 * rectangle changes it, and it keeps its value after release, so getTouchThumbID reports the
	 * last grabbed element.
	 */
	private int touchThumb = 1;

	private RectF leftRect;
	private RectF rightRect;
	private Paint dimPaint;
	private Paint progressPaint;
	private int highlightColor = Color.parseColor("#ffcd00");

	public LifeCycleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackHeight = DisplayUtil.dip2px(context, 36);
		thumbWidth = DisplayUtil.dip2px(context, 10);
		thumbHeight = DisplayUtil.dip2px(context, 36);
		barInset = DisplayUtil.dip2px(context, 10);
		playHeight = DisplayUtil.dip2px(context, 48);
		expandMargin = DisplayUtil.dip2px(context, 10);


		barPaint = new Paint();
		barPaint.setColor(highlightColor);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setAntiAlias(true);

		selectedPaint = new Paint();
		// Transparent, so the selected range leaves the frame bitmaps fully visible; progressPaint
		// below is this same object.
		selectedPaint.setColor(Color.TRANSPARENT);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setAntiAlias(true);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);


		inactivePaint = new Paint();
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(Color.parseColor("#dde2e7"));

		selectedPaint.setAntiAlias(true);
		// These are aliases, not copies: changing selectedPaint or inactivePaint changes what
		// onDraw uses for the range and the dimmed sides.
		progressPaint = selectedPaint;
		dimPaint = inactivePaint;


		progressRect = new RectF();
		startThumbRect = new RectF();
		endThumbRect = new RectF();
		playThumbRect = new RectF();

		startHitRect = new RectF();
		endHitRect = new RectF();
		playHitRect = new RectF();
		leftRect = new RectF();
		rightRect = new RectF();
	}


	/**
	 * Returns 0 until the first onDraw has created barRect.
	 */
	public int getBarHeight() {
		return barRect != null ? (int) barRect.height() : 0;
	}

	public int getBarWidth() {
		return barRect != null ? (int) barRect.width() : 0;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//当未传入图片时，Bitmap暂时使用矩形代替
		if (barRect == null) {
			barRect = new RectF();
		}
		// Follows the view's size. The bar is inset by barInset/2 on each side. For example, a
		// width of 300 with barInset 30 gives a bar from 15 to 285.
		barRect.set(barInset / 2f, (getHeight() - trackHeight) / 2f,
				getWidth() - barInset + barInset / 2f, (getHeight() - trackHeight) / 2f + trackHeight);
		progressRect.set(barRect);
		// The right edge is computed before the left edge is overwritten, because both are
		// measured from the bar's left. With a bar at 15, a width of 270, start 200 and end 800,
		// this gives right = 15 + 216 = 231 and left = 15 + 54 = 69.
		progressRect.right = progressRect.left + barRect.width() * endProgress / 1000f;
		progressRect.left = progressRect.left +barRect.width() * startProgress / 1000f;

		// These cover the unselected parts of the bar on each side of the range; they are later
		// painted with dimPaint.
		leftRect.set(barRect.left, progressRect.top, progressRect.left, progressRect.bottom);
		rightRect.set(progressRect.right, progressRect.top,barRect.right,progressRect.bottom);

		//处理播放箭头位置
		float playPos = barRect.left + barRect.width() * playProgress / 1000f;
		float playTop = (getHeight() - playHeight) / 2f;
		playThumbRect.set(playPos - barInset / 2f, playTop, playPos + barInset / 2f, playTop + playHeight);
		//处理thumb位置
		float startPos = progressRect.left;
		float centerY = progressRect.top + progressRect.height() / 2f;
		float endPos = progressRect.right;

		// Both handles sit inside the selected range, one flush with each edge, so they never
		// overhang the selection.
		startThumbRect.set(startPos, centerY - thumbHeight / 2f, startPos + thumbWidth, centerY + thumbHeight / 2f);
		endThumbRect.set(endPos - thumbWidth, centerY - thumbHeight / 2f, endPos, centerY + thumbHeight / 2f);

		// Hit areas are widened only horizontally, by expandMargin on each side, which makes thin
		// handles easier to grab.
		startHitRect.set(startThumbRect);
		startHitRect.left -= expandMargin;
		startHitRect.right += expandMargin;

		endHitRect.set(endThumbRect);
		endHitRect.left -= expandMargin;
		endHitRect.right += expandMargin;

		playHitRect.set(playThumbRect);
		playHitRect.left -= expandMargin;
		playHitRect.right += expandMargin;


		// The bar colour is drawn first so it shows through any slot whose bitmap is null or
		// recycled.
		canvas.drawRect(barRect, barPaint);
		if(bitmaps != null) {
			int index = 0;
			for (Bitmap bitmap : bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					// Each bitmap is stretched into an equal integer-width slot, and the index
					// still advances past skipped bitmaps so slots stay in place. For example, a
					// width of 270 with 4 bitmaps gives slots of 67 px, covering 268 px.
					int widthPerBitmap = (int)(barRect.width() / bitmaps.size());
					RectF dst = new RectF(widthPerBitmap * index + barRect.left, barRect.top,barRect.left + widthPerBitmap * (index + 1), barRect.bottom);
					canvas.drawBitmap(bitmap, src, dst, barPaint);
				}
				index ++;
			}
		}

		// The transparent fill leaves the frames visible, and the grey sides mark what falls
		// outside the selection.
		canvas.drawRect(progressRect, progressPaint);
		canvas.drawRect(leftRect, dimPaint);
		canvas.drawRect(rightRect,dimPaint);

		Bitmap startThumb = startThumbBitmap;
		Bitmap endThumb = endThumbBitmap;
		// If any one of the three thumb bitmaps is missing, all three thumbs are drawn as plain
		// rectangles in the highlight colour.
		if (startThumb == null || endThumb == null || playThumbBitmap == null) {
			canvas.drawRect(startThumbRect, barPaint);
			canvas.drawRect(endThumbRect, barPaint);
			canvas.drawRect(playThumbRect, barPaint);
			return;
		}

		canvas.drawBitmap(startThumb,
				new Rect(0, 0, startThumb.getWidth(), startThumb.getHeight()),
				startThumbRect, bitmapPaint);
		canvas.drawBitmap(endThumb,
				new Rect(0, 0, endThumb.getWidth(), endThumb.getHeight()),
				endThumbRect, bitmapPaint);
		canvas.drawBitmap(playThumbBitmap,
				new Rect(0, 0, playThumbBitmap.getWidth(), playThumbBitmap.getHeight()),
				playThumbRect,null);

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The return value decides whether this view keeps receiving the gesture. It is true on
		// ACTION_DOWN only when one of the hit rectangles was touched.
		touching = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The play marker is tested first, so it wins wherever its hit rectangle overlaps a
			// handle's. A press on the marker fires no listener callback.
			if (playHitRect.contains(event.getX(), event.getY())) {
				touching = true;
				touchX = event.getX();
				// Converts x to the 0–1000 scale. With the bar at 15 and a width of 270, x = 150
				// gives round(135 × 1000 / 270) = 500.
				int o = Math.round((touchX - barRect.left) * 1000 / barRect.width());
				touchThumb = 3;
				if (o >= 0 && o <= 1000.f) {
					playProgress = o;
				}
			} else if (startHitRect.contains(event.getX(), event.getY())) {
				touching = true;
				touchX = event.getX();
				int o = Math.round((touchX - barRect.left) * 1000 / barRect.width());
				// Out-of-range positions are dropped, not clamped, so the handle stays at its last
				// valid value.
				if (o >= 0 && o < endProgress) {
					startProgress = o;
					if (listener != null) {
						listener.onLeftTouchDown(o);
					}
				}
				touchThumb = 1;
			} else if (endHitRect.contains(event.getX(), event.getY())) {
				touching = true;
				touchX = event.getX();
				int o = Math.round((touchX - barRect.left) * 1000 / barRect.width());

				if (o > startProgress && o <= 1000.f) {
					endProgress = o;
					if (listener != null) {
						listener.onRightTouchDown(o);
					}
				}
				touchThumb = 2;
			} else {
				touching = false;
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves go to whichever element the last ACTION_DOWN selected, even if the finger has
			// since left its hit rectangle.
			touching = true;
			touchX = event.getX();
			int o = Math.round((touchX - barRect.left) * 1000 / barRect.width());


			if (touchThumb == 1) {
				if (o >= 0 && o < endProgress) {
					startProgress = o;
					if (listener != null) {
						listener.onLeftMove(o);
					}
				}
			} else if (touchThumb == 2) {
				if (o > startProgress && o <= 1000.f) {
					endProgress = o;
					if (listener != null) {
						listener.onRightMove(o);
					}
				}
			} else if (touchThumb == 3) {
				if (o >= 0 && o <= 1000.f) {
					playProgress = o;
					if (listener != null) {
						listener.onPlayMove(o);
					}
				}
			}

			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Reports the final value of the last grabbed element. No redraw is requested here.
			touching = false;
			if (touchThumb == 1) {
				if (listener != null) {
					listener.onLeftRelease(startProgress);
				}
			} else if (touchThumb == 2) {
				if (listener != null) {
					listener.onRightRelease(endProgress);
				}
			} else if (touchThumb == 3) {
				if (listener != null) {
					listener.onPlayRelease(playProgress);
				}
			}
		}

		return touching;
	}

	private LifeCycleListener listener;
	private boolean touching;

	public void setBitmapList(final List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
		// The redraw is posted through handler, so it runs on the looper thread the Handler was
		// bound to when this view was built.
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}


	public void setListener(LifeCycleListener listener) {
		this.listener = listener;
	}

	private Handler handler = new Handler();

	/**
	 * Ignored while a drag is in progress, so playback updates don't fight the user's finger; a
	 * redraw is requested either way.
	 */
	public void setPlayProgress(int playProgress) {
		if (!touching) {
			this.playProgress = playProgress;
		}
		invalidate();
	}

	public int getTouchThumbID() {
		return touchThumb;
	}

	public interface LifeCycleListener {
		void onLeftTouchDown(int left);

		void onRightTouchDown(int right);

		void onLeftMove(int left);

		void onRightMove(int right);

		void onLeftRelease(int left);

		void onRightRelease(int right);

		void onPlayMove(int progress);

		void onPlayRelease(int progress);
	}

	/**
	 * Same 0–1000 scale as the touch handling; the new value shows on the next onDraw.
	 */
	public int geteProgress() {
		return endProgress;
	}

	public void seteProgress(int endProgress) {
		this.endProgress = endProgress;
	}

	public int getsProgress() {
		return startProgress;
	}

	public void setsProgress(int startProgress) {
		this.startProgress = startProgress;
	}
}
