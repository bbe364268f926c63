/*
 * Scatters batches of eight single-bitmap sprites around an oval that rings the canvas, each
 * pulsing in opacity, over a dark radial vignette painted every frame. onTouch decides when a
 * batch is due by comparing the touch time with the last batch time. addAnimImage builds each
 * sprite and appends it to the inherited animImages list. onDraw paints the vignette before the
 * base class draws the sprites. The bitmaps are static and shared by every instance: they are
 * loaded only when addCreateObjectRecord reports true and recycled only when delCreateObjectRecord
 * reports true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWPumpkinFramePart extends AbsTouchAnimPart {

	/**
	 * Static, so every instance reads the same bitmap slots that the constructor fills and
	 * onRelease empties.
	 */
	private static String[] paths = new String[]{"frame/rose/01.webp", "frame/rose/01.webp", "frame/rose/01.webp"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	private boolean isFirst = true;

	private long lastAddTime;

	public HWPumpkinFramePart(Context context, long duration) {
		super(context, duration);
		// The assets are loaded only when the creation record returns true; otherwise the instance
		// relies on bitmaps that are already in the shared array.
		if (addCreateObjectRecord(HWPumpkinFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
			}
		}
		// One paint is reused; onDraw swaps in a fresh shader on every frame.
		mShaderPaint = new Paint();
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// On the first touch, time equals lastAddTime right after this block, so the interval
		// check below cannot add a second batch on the same call.
		if (isFirst) {
			for (int i = 0; i < 8; i++)
				addAnimImage(time - startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// A new batch is due once more than one duration has passed. abs also triggers it when
		// time jumps backwards: duration 3000, last 5000, time 1000 gives 4000 > 3000.
		if (Math.abs(time - lastAddTime) > duration) {
			for (int i = 0; i < 8; i++)
				addAnimImage(time - startTime);
			lastAddTime = time;
		}
	}

	/**
	 * Persists across calls, so successive sprites take quarters 0, 1, 2, 3, 0, … of the oval.
	 */
	int type = 0;

	private void addAnimImage(long time) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		// A pick that lands on a null or recycled bitmap drops this sprite, so a batch can hold
		// fewer than eight.
		int index = random.nextInt(bmps.length);
		if (bmps[index] == null || bmps[index].isRecycled()) {
			return;
		}
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);

		// Adds a delay of up to half a duration. (int) duration / 2 must be positive, or nextInt
		// throws.
		long animTime = time + random.nextInt((int) duration / 2);
		animImage.setStartTime(animTime);
		animImage.setEndTime(animTime + duration);
		int time1 = (int) duration;
		List<ValueAnimator> animators = new ArrayList<>();

		// Width is 1.2 times the bitmap plus up to 60 design units (60/1080 of the canvas width).
		int scaleW = Math.round(bitmaps.get(0).getWidth() * 1.2f);

		int wRandom = random.nextInt(getIWidthFromRelative(60));
		// position on an arc around the frame, one quarter of it per image in turn
		Path path = new Path();
		float offset = getFWidthFromRelative(random.nextInt(100));
		// The oval is inset by a random 0–99 design units. Its left edge also takes a fixed 50
		// pixels off, which is not scaled.
		path.addArc(new RectF(offset-50, 0, getFWidthFromRelative(1030)-offset, getFHeightFromRelative(1030)-offset), 0, 360);
		path.close();
		float pos[] = new float[2];
		PathMeasure pathMeasure = new PathMeasure();
		pathMeasure.setPath(path, true);
		float quarter = pathMeasure.getLength() / 4;
		// Picks a random distance inside the current quarter: a length of 4000 and type 2 give
		// 2000 to 2999.
		pathMeasure.getPosTan( type*quarter+random.nextInt((int)quarter), pos, null);
		if (type == 3) {
			type = 0;
		} else {
			type++;
		}

		animImage.setShowWidth(scaleW + wRandom);
		animImage.setX(pos[0]);
		animImage.setY(pos[1]);

		// Eight keyframes make seven equal steps over one duration. The animation repeats without
		// end, so the sprite keeps pulsing until its end time.
		ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 90, 90, 255, 90, 90, 255, 0);
		animAlpha.setDuration(time1);
		animAlpha.setInterpolator(new LinearInterpolator());
		animAlpha.setRepeatCount(ValueAnimator.INFINITE);
		animators.add(animAlpha);



		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}


	private void setAnim(ValueAnimator animator, long time) {
		animator.setDuration(time);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}

	/**
	 * Maps 1080-unit design values to canvas pixels: height 1920 and relative 540 give 960.
	 */
	public float getFHeightFromRelative(float relative) {
		return canvasHeight * (relative / 1080f);
	}

	public float getFWidthFromRelative(float relative) {
		return canvasWidth * (relative / 1080f);
	}

	public float getIHeightFromRelative(float relative) {
		return canvasHeight * (relative / 1080f);
	}

	public int getIWidthFromRelative(float relative) {
		return Math.round(canvasWidth * (relative / 1080f));
	}

	@Override
	public int hashCode() {
		return -1628778585;
	}

	private Paint mShaderPaint;
	@Override
	public void onDraw(Canvas canvas, long time) {
		// The gradient radius is two thirds of the canvas height, centred on the canvas.
		float r = canvas.getHeight() * (0.6666666666666666667f);
		float startX = canvas.getWidth() * (0.5f);
		float startY = canvas.getHeight() * (0.5f);
		// Transparent at the centre, black at the radius. CLAMP keeps everything beyond the radius
		// black.
		RadialGradient radialGradient = new RadialGradient(startX, startY, r, new
				int[] {0x00000000,0xFF000000}, new float[] {0f, 1f}, Shader.TileMode.CLAMP);
		Matrix mMatrix = new Matrix();
		// The translation is applied first, then the scale, so the centre stays at W/2 and the
		// horizontal radius becomes W/2. For 1080×1920, r = 1280: 540 → 540+740 = 1280 →
		// 1280×0.421875 = 540.
		mMatrix.setScale(canvas.getWidth() * (1f)/(r*2),(1));
		mMatrix.preTranslate((r*2 - canvas.getWidth())/(2),0);
		radialGradient.setLocalMatrix(mMatrix);
		mShaderPaint.setShader(radialGradient);
		// The vignette goes down first so the sprites drawn by super.onDraw sit on top of it.
		canvas.drawRect(0, 0 , canvas.getWidth(), canvas.getHeight(), mShaderPaint);
		super.onDraw(canvas, time);
	}

	@Override
	public void onRelease() {
		// After recycling, the slots are nulled so any later addAnimImage skips them instead of
		// drawing recycled bitmaps.
		if (delCreateObjectRecord(HWPumpkinFramePart.class)) {
			for (Bitmap bitmap : bmps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

}
