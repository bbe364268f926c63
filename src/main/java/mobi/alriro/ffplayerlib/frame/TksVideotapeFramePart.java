/*
 * Draws a camcorder-style overlay on every frame: a battery image near the bottom-left, a REC
 * image near the top-right with a red dot beside it that pulses, white L-shaped corner brackets,
 * and a counter of time since startTime centered near the bottom. The two bitmaps are static and
 * shared by all instances. They are loaded in the constructor when addCreateObjectRecord reports
 * true, and recycled in onRelease when delCreateObjectRecord reports true. The pulse animator is
 * never started; onDraw seeks it to the frame time, so the dot's alpha follows the video clock.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class TksVideotapeFramePart extends AbsTouchAnimPart {
	/**
	 * Shared across instances. It is null until loaded and again after release, and onDraw skips
	 * the image while it is null.
	 */
	private static Bitmap bmpBattery;
	private static Bitmap bmpREC;
	private Paint mPaint = new Paint();
	private Paint paintBattery = new Paint();
	private Paint paintREC = new Paint();
	private Paint paintCircle = new Paint();
	private static String paths[] = {
			"frame/tks_videotape/01.webp",
			"frame/tks_videotape/02.webp",
			"frame/tks_videotape/03.webp",
	};

	public TksVideotapeFramePart(Context context, long startTime) {
		super(context, startTime);

		if(addCreateObjectRecord(TksVideotapeFramePart.class)) {
			bmpBattery = getImageFromAssets(paths[0]);
			bmpREC = getImageFromAssets(paths[1]);
		}
		int halfDuration = 1000;
		// Over one 1000 ms cycle the alpha rises from 0 to 255 by 500 ms and falls back to 0.
		// REVERSE on this symmetric range repeats the same shape, so the dot blinks once per
		// second.
		showAlphaa = ValueAnimator.ofInt(0, 255, 0);
		showAlphaa.setDuration(halfDuration);
		showAlphaa.setInterpolator(new LinearInterpolator());
		showAlphaa.setRepeatCount(ValueAnimator.INFINITE);
		showAlphaa.setRepeatMode(ValueAnimator.REVERSE);
		showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int currentValue = (Integer) valueAnimator.getAnimatedValue();
				paintCircle.setAlpha(currentValue);
			}
		});
	}
	ValueAnimator showAlphaa;

	@Override
	public int hashCode() {
		// Constant for the class, so all instances of this part hash alike.
		return 258452799;
	}

	@Override
	protected void onTouch(float rawX, float rawY, long time) {

	}

	@Override
	public void onDraw(Canvas canvas, long time) {

		if (bmpBattery != null) {
			// The battery box is rel(100) by rel(40), with its top-left rel(75) from the left edge
			// and rel(115) above the bottom edge. The whole bitmap is scaled into that box.
			float x = getIValueFromRelative(75);
			float y = canvas.getHeight() - getIValueFromRelative(115);
			paintBattery.setAntiAlias(true);
			Rect srcRect = new Rect(0,0, bmpBattery.getWidth(), bmpBattery.getHeight());
			RectF dest = new RectF(x, y, getIValueFromRelative(100) + x, getIValueFromRelative(40) + y);
			canvas.drawBitmap(bmpBattery, srcRect, dest, paintBattery);
		}
		if (bmpREC != null) {
			// The REC box is rel(80) by rel(35) and starts rel(175) in from the right edge. Height
			// minus height cancels, so y is simply rel(65) from the top.
			float x = canvas.getWidth() - getIValueFromRelative(50) - getIValueFromRelative(75 + 50);
			float y = canvas.getHeight() - canvas.getHeight()  + getIValueFromRelative(65);
			paintREC.setAntiAlias(true);

			Rect srcRect = new Rect(0, 0, bmpREC.getWidth(), bmpREC.getHeight());
			RectF dest = new RectF(x, y, getIValueFromRelative(80) + x, getIValueFromRelative(35) + y);
			canvas.drawBitmap(bmpREC, srcRect , dest, paintREC);
		}

		// The dot has radius rel(17) and its center sits about rel(68) from the right edge, at the
		// REC box's top plus rel(17). Since the REC box ends rel(95) from the right, the dot lands
		// just to its right.
		float cx = canvas.getWidth() - getIValueFromRelative(50) - getIValueFromRelative(18 * 2 - 1) + getIValueFromRelative(18 - 1);
		float cy = canvas.getHeight() - canvas.getHeight()  + getIValueFromRelative(65) + getIValueFromRelative(18 - 1);
		paintCircle.setAntiAlias(true);
		paintCircle.setColor(Color.RED);
		// Seeking before drawing makes the listener set paintCircle's alpha for this exact frame
		// time.
		showAlphaa.setCurrentPlayTime(time);
		canvas.drawCircle(cx, cy, getIValueFromRelative(17), paintCircle);

		Paint paint = new Paint();
		float outLeftX = 0, outRightX = 0, inLeftX = 0, inRightX = 0;
		float outTopY = 0, outBottomY = 0, inTopY = 0, inBottomY = 0;
		// This is integer division, so the result is 0 only when width is less than height.
		// Portrait canvases take this branch, with arms reaching rel(120) and rel(121) inward.
		// Square and landscape canvases use the longer rel(220) and rel(221) arms.
		if (canvas.getWidth() / canvas.getHeight() < 1) {
			outLeftX = getIValueFromRelative(35);
			outRightX = canvas.getWidth() - getIValueFromRelative(35);
			inLeftX = getIValueFromRelative(110 + 10);
			inRightX = canvas.getWidth() - getIValueFromRelative(110 + 10);
			outTopY = canvas.getHeight() - canvas.getHeight() + getIValueFromRelative(35 + 8);
			inTopY = canvas.getHeight() - canvas.getHeight() + getIValueFromRelative(110 + 11);
			outBottomY = canvas.getHeight() - getIValueFromRelative(35 + 8);
			inBottomY = canvas.getHeight() - getIValueFromRelative(110 + 11);
		} else {
			outLeftX = getIValueFromRelative(35);
			outRightX = canvas.getWidth() - getIValueFromRelative(35);
			inLeftX = getIValueFromRelative(110 + 110);
			inRightX = canvas.getWidth() - getIValueFromRelative(110 + 110);
			outTopY = canvas.getHeight() - canvas.getHeight() + getIValueFromRelative(35 + 8);
			inTopY = canvas.getHeight() - canvas.getHeight() + getIValueFromRelative(110 + 111);
			outBottomY = canvas.getHeight() - getIValueFromRelative(35 + 8);
			inBottomY = canvas.getHeight() - getIValueFromRelative(110 + 111);
		}
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(getIValueFromRelative(5));
		// Eight segments, two per corner, both starting at the corner point: a horizontal one from
		// the out X to the in X, and a vertical one from the out Y to the in Y, forming an L.
		canvas.drawLines(new float[]{outLeftX,outTopY,inLeftX,outTopY,outLeftX, outTopY, outLeftX,inTopY,
				outRightX,outTopY,inRightX,outTopY,outRightX, outTopY, outRightX,inTopY,
				outLeftX,outBottomY,inLeftX,outBottomY,outLeftX, outBottomY, outLeftX,inBottomY,
				outRightX,outBottomY,inRightX,outBottomY,outRightX, outBottomY, outRightX,inBottomY}, paint);

		long elapsedTime = time - startTime;
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setTextSize(getIValueFromRelative(40));
		paint1.setColor(Color.WHITE);
		// Splits the elapsed milliseconds. For example, 3,725,430 ms gives seconds 3725 % 60 = 5,
		// minutes 62 % 60 = 2, hours 1 and hundredths 372543 % 100 = 43, so the text reads
		// "01:02:05:43". Hours are not wrapped, so past 99 they print with more digits.
		int secs = (int) (elapsedTime / 1000) % 60;
		int minutes = (int) ((elapsedTime / 1000) / 60) % 60;
		int hours = (int) (((elapsedTime / 1000) / 60) / 60);
		int hundredths = (int) (elapsedTime / 10) % 100;
		String text = String.format("%02d:%02d:%02d:%02d", hours, minutes, secs, hundredths);
		float textLen = paint1.measureText(text);
		canvas.drawText(text,
				canvas.getWidth() / 2 - textLen / 2,
				canvas.getHeight() - getIValueFromRelative(53),
				paint1);

		// Runs after the overlay, so anything the base class draws lands on top of it.
		super.onDraw(canvas,time);
	}

	@Override
	public void onRelease() {
		// Only when delCreateObjectRecord reports true are the shared bitmaps recycled and nulled;
		// otherwise this instance leaves them untouched.
		if(delCreateObjectRecord(TksVideotapeFramePart.class)) {
			if (bmpBattery != null && !bmpBattery.isRecycled()) {
				bmpBattery.recycle();
				bmpBattery = null;
			}
			if (bmpREC != null && !bmpREC.isRecycled()) {
				bmpREC.recycle();
				bmpREC = null;
			}
		}
	}
}
