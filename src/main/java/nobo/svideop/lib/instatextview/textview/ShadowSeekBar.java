/*
 * Draws a horizontal ruler with a draggable handle that snaps to one of ten positions, and shows a
 * preview bitmap above the handle for the current position. A touch move picks the nearest
 * position, posts the change to the listener and calls scrollBy, which animates the handle there
 * by stepping handleMove on the Handler until the easing ends. handleMove holds the handle's x in
 * bar coordinates, nowPosition holds the chosen index from 0 to 9, and isScrollBy blocks new snaps
 * while an animation runs. loadImage must fill promptBitmaps before the view draws, and
 * releaseImage recycles them.
 */
package nobo.svideop.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.growth.android.lib.zoom.easing.DefaultEasing;
import net.growth.android.lib.zoom.easing.Easing;

import nobo.svideop.lib.instatextview.R;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import lib.image.bitmap.util.ImageViewRecycler;

public class ShadowSeekBar extends View {

	/**
	 * Runs the listener callbacks and every animation frame; it is bound to the constructing
	 * thread's Looper, so the view must be built on a thread that has one.
	 */
	private Handler mHandler = new Handler();
	private Easing mEasing = new DefaultEasing();


	private RectF handleRect;
	private PointF pointStart;
	private PointF pointEnd;
	/**
	 * True while scrollBy animates; a touch move that lands on a new position during this time is
	 * ignored.
	 */
	private boolean isScrollBy;

	private boolean isTouch;

	private Paint paint;
	private Paint handlePaint;

	private RectF promptRect;

	/**
	 * 37 ticks give 36 gaps and every fourth tick is tall, so ticks 0, 4, ..., 36 make ten tall
	 * marks that line up with the ten snap positions spaced a ninth of the bar apart.
	 */
	private int lineSum = 37;
	private int handleWidth = 3;
	private int handleHeight = 30;
	/**
	 * Reused as the loop index in onTouchEvent; after a move that hits no snap zone it is left at
	 * 10.
	 */
	private int position = 0;
	private int nowPosition = 0;
	/**
	 * Touch x minus half a prompt width, which puts the touch in the same coordinates as the
	 * translated drawing.
	 */
	private int slideOffset;
	/**
	 * Handle centre x in pixels from the bar's left end; panBy changes it in steps, and scrollBy
	 * or setNowPosition set it exactly.
	 */
	private int handleMove = 0;

	/**
	 * Ten preview images indexed by position; null until loadImage runs and again after
	 * releaseImage.
	 */
	private Bitmap[] promptBitmaps;
	private onShadowSeekBarListener listener;

	private int tickMarkHeight = 15;
	private int microTickMarkHeight = 8;
	private int tickMarkWidth = 1;
	private int barWidth = 2;

	private int barMaxHeight = 30;
	private int promptWidth = 30;
	private int promptHeight = 23;

	private int barMarginTop = 30;



	public ShadowSeekBar(Context context) {
		this(context, null);
	}

	public ShadowSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowSeekBar(final Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniView();
	}

	/**
	 * Bar length in pixels: the view width minus one prompt width, leaving half a prompt on each
	 * side so the preview at either end stays inside the view.
	 */
	private int getBarWidth(){
		return getWidth() - promptWidth;
	}
	private void iniView() {

		// The field defaults above are dp values, and each is replaced here by its pixel value.
		handleWidth = DisplayUtil.dip2px(getContext(), handleWidth);
		handleHeight = DisplayUtil.dip2px(getContext(), handleHeight);
		tickMarkHeight = DisplayUtil.dip2px(getContext(), tickMarkHeight);
		microTickMarkHeight = DisplayUtil.dip2px(getContext(), microTickMarkHeight);
		tickMarkWidth = DisplayUtil.dip2px(getContext(), tickMarkWidth);
		barWidth = DisplayUtil.dip2px(getContext(), barWidth);
		barMaxHeight = DisplayUtil.dip2px(getContext(), barMaxHeight);
		promptWidth = DisplayUtil.dip2px(getContext(), promptWidth);
		promptHeight = DisplayUtil.dip2px(getContext(), promptHeight);
		barMarginTop = DisplayUtil.dip2px(getContext(), barMarginTop);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getContext().getResources().getColor(
				R.color.edit_shadow_seekbar_color));

		handlePaint = new Paint();
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(getContext().getResources().getColor(
				R.color.edit_shadow_seekbar_thumb_color));


		pointStart = new PointF();
		pointEnd = new PointF();
		handleRect = new RectF();
		promptRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Shifts the origin right by half a prompt so that x = 0 is the bar's left end;
		// onTouchEvent subtracts the same amount from the touch x.
		canvas.translate(promptWidth / 2.0f, 0);
		
		pointStart.x = 0;
		pointStart.y = barMarginTop + barMaxHeight / 2f;

		pointEnd.x = getBarWidth();
		pointEnd.y = barMarginTop + barMaxHeight / 2f;

		paint.setStrokeWidth(barWidth);
		canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y,
				paint);
		paint.setStrokeWidth(tickMarkWidth);

		for (int i = 0; i < lineSum; i++) {
			// Example: a 720 px bar gives a divider of 720 / 36 = 20 px, so the tall ticks fall
			// every 80 px at 0, 80, ..., 720; both tick kinds are centred vertically within
			// barMaxHeight.
			float divider = (float) getBarWidth() / (float) (lineSum - 1);
			float maxX = divider * i;

			if (i % 4 == 0) {
				pointStart.y = barMarginTop + (barMaxHeight - tickMarkHeight)
						/ 2f;
				pointEnd.y = pointStart.y + tickMarkHeight;
			} else {
				pointStart.y = barMarginTop + (barMaxHeight - microTickMarkHeight)
						/ 2f;
				pointEnd.y = pointStart.y + microTickMarkHeight;
			}

			pointStart.x = maxX;
			pointEnd.x = maxX;
			canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x,
					pointEnd.y, paint);
		}

		// The handle is centred on handleMove and hangs down from barMarginTop, and the prompt
		// rectangle sits above it at the top of the view.
		handleRect.set(handleMove - handleWidth / 2.0f, barMarginTop,
				handleMove + handleWidth / 2.0f, barMarginTop + handleHeight);

		canvas.drawRoundRect(handleRect, handleWidth / 2.0f,
				handleWidth / 2.0f, handlePaint);

		promptRect.set(handleMove - promptWidth / 2.0f, 0f, handleMove
				 + promptWidth / 2.0f, promptHeight);
		// Only the entries are checked, so promptBitmaps must already exist here; a missing or
		// recycled entry just leaves the preview out.
		if(promptBitmaps[nowPosition] != null && promptBitmaps[nowPosition].isRecycled() == false){
			canvas.drawBitmap(promptBitmaps[nowPosition], new Rect(0, 0, promptBitmaps[nowPosition].getWidth(), promptBitmaps[nowPosition].getHeight()), promptRect, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for ACTION_DOWN makes the view receive the MOVE and UP events that
		// follow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isTouch = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouch = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			slideOffset = Math.round(event.getX() - promptWidth / 2.0f);

			float select = -1f;
			// Finds the position whose centre lies strictly within half a step of the touch.
			// Example: a 900 px bar gives steps of 100; slideOffset 240 is 40 from 200, under 50,
			// so position is 2. At 250, neither 200 nor 300 is closer than 50, so select stays -1
			// and position ends at 10.
			for (position = 0; position < 10; position++) {
				select = getBarWidth() / 9f * position;
				if (Math.abs(slideOffset - select) < getBarWidth() / 9f / 2.0f) {
					break;
				} else {
					select = -1f;
				}
			}

			// Skips moves that fall between zones, moves that arrive during an animation, and
			// moves that stay on the current position.
			if (!isScrollBy && select != -1.0f) {
				if (position != nowPosition) {
					nowPosition = position;
					final int changedPosition = position;
					// The listener is called on a later Handler turn, not inside the touch
					// dispatch.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (listener != null) {
								listener.onChanged(changedPosition);
							}
							
						}
					});

					// Animates from the current handle x to the zone centre over 80 ms and ends
					// exactly on the rounded centre.
					scrollBy(select-handleMove, 0f, 80f, Math.round(select));


				}
			}
		}
		// After ACTION_UP this returns false; after a DOWN, other actions keep returning true.
		return isTouch;
	}

	/**
	 * Loads text/shadows/01.png to 10.png into indexes 0 to 9, so the image at index n is the
	 * preview for position n.
	 */
	public void loadImage() {
		promptBitmaps = new Bitmap[10];
		promptBitmaps[0] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "01" + ".png");
		promptBitmaps[1] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "02" + ".png");
		promptBitmaps[2] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "03" + ".png");
		promptBitmaps[3] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "04" + ".png");
		promptBitmaps[4] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "05" + ".png");
		promptBitmaps[5] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "06" + ".png");
		promptBitmaps[6] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "07" + ".png");
		promptBitmaps[7] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "08" + ".png");
		promptBitmaps[8] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "09" + ".png");
		promptBitmaps[9] = ImageViewRecycler.loadBitmap(getResources(), "text/shadows/" + "10" + ".png");
	}
	/**
	 * Recycles each loaded image and drops the array; loadImage must run again before the next
	 * draw.
	 */
	public void releaseImage(){
		if( promptBitmaps != null){
			for(Bitmap bmp : promptBitmaps){
				if( bmp != null && bmp.isRecycled() == false){
					bmp.recycle();
				}
			}
		}
		promptBitmaps = null;
	}
	/**
	 * handleMove is an int, so += truncates each fractional step; dy is ignored.
	 */
	private void panBy(final double dx, final double dy) {
		handleMove += dx;
		invalidate();
	}

	/**
	 * Each frame eases from 0 toward dx over durationMs and applies only the difference from the
	 * previous frame, so the frames add up; eased values of 30, 70 and 100 would move the handle
	 * by 30, 40 and 30. At the end, handleMove is set to positionT, which removes the truncation
	 * from panBy, and isScrollBy is cleared.
	 */
	protected void scrollBy(final float dx, final float dy,
			final double durationMs, final int positionT) {
		long startTime = System.currentTimeMillis();
		isScrollBy = true;
		mHandler.post(new Runnable() {
			double old_x = 0, old_y = 0;

			public void run() {
				long currentTime = System.currentTimeMillis();
				// Clamped so that the last frame uses exactly durationMs and ends the loop.
				double ms = Math.min(durationMs, currentTime - startTime);
				double x = mEasing.ease(ms, 0, dx, durationMs);
				double y = mEasing.ease(ms, 0, dy, durationMs);
				panBy(x - old_x, y - old_y);
				old_x = x;
				old_y = y;
				if (ms < durationMs) {
					mHandler.post(this);
				} else {
					isScrollBy = false;
					handleMove = positionT;
					invalidate();
				}

			}
		});
	}

	public void setListener(onShadowSeekBarListener listener) {
		this.listener = listener;
	}

	public interface onShadowSeekBarListener {
		void onChanged(int position);
	}

	/**
	 * Places the handle at once, with no animation and no listener call; the x depends on the
	 * current width, e.g. a 900 px bar and position 3 give 300.
	 */
	public void setNowPosition(int nowPosition) {
		this.nowPosition = nowPosition;

		handleMove = Math.round(getBarWidth() / 9f * nowPosition);

		invalidate();
	}

}
