/*
 * Fills the frame with candy images placed at evenly spaced, non-repeating points along a
 * rectangle inset from the canvas edges; each one pops in from a small scale. A small star is
 * added with each candy and nudged toward the canvas interior. onTouch seeks valueAnimator to the
 * elapsed time to get the gap between additions, then adds one candy and one star per gap until
 * every slot on the rectangle is taken. The bitmaps are static and shared, loaded or recycled when
 * addCreateObjectRecord or delCreateObjectRecord report true. Images never expire, because their
 * end time is Long.MAX_VALUE.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class VDCandyFramePart extends AbsTouchAnimPart {
	/**
	 * Filled in the constructor with "frame/vd_candy/01.webp" through "08.webp"; each new instance
	 * rewrites the same values.
	 */
	private static String[] paths = new String[8];
	private static String[] pathStar = {"frame/vd_candy/09.webp"};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	private static Bitmap[] bmpStar = new Bitmap[pathStar.length];
	private PathMeasure pathMeasure;
	private float pathMeasureLength = 0;
	private long lastAddTime;
	private boolean isFirst = true;
	private ValueAnimator valueAnimator;
	/**
	 * The current minimum gap in milliseconds between additions, written by valueAnimator's
	 * listener.
	 */
	private int addOffsetTime;

	/**
	 * The count of candies placed; usedPositions grows in step with it.
	 */
	private int rose = 0;
	/**
	 * The number of slots on the path. It holds 10 until the first addAnimImage builds the path
	 * and replaces it.
	 */
	private int maxRose = 10;
	/**
	 * Starts as a spacing in relative units. Once the path is built, it is overwritten with the
	 * exact pixel spacing.
	 */
	private float distance = 130;
	public VDCandyFramePart(Context context, long startTime) {
		super(context, startTime);
		for (int i = 0; i < paths.length; i++) {
			paths[i] = "frame/vd_candy/0" + (i+1) + ".webp";
		}
		if(addCreateObjectRecord(VDCandyFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
			for (int i = 0; i < pathStar.length; i++) {
				bmpStar[i] = getImageFromAssets(pathStar[i]);
			}
		}

		// Never started; onTouch seeks it instead. The gap therefore falls linearly from 300 to 60
		// ms over the first 1000 ms after startTime, then stays at 60.
		valueAnimator = ValueAnimator.ofInt(300, 60);
		valueAnimator.setDuration(1000);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int currentValue = (int) valueAnimator.getAnimatedValue();
				addOffsetTime = currentValue;
			}
		});
	}

	/**
	 * Scales a value from a 1080 reference to this canvas; for canvasHeight 1920, 540 becomes 960.
	 */
	public float getFHeightFromRelative(float value) {
		return canvasHeight * (value / 1080);
	}

	public float getFWidthFromRelative(float value) {
		return canvasWidth * (value / 1080);
	}
	public int getIWidthFromRelative(float value) {
		return Math.round(canvasWidth * (value / 1080));
	}



	@Override
	public int hashCode() {
		return -1471579543;
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDCandyFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (Bitmap bmp : bmpStar) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
			for (int i = 0; i < bmpStar.length; i++) {
				bmpStar[i] = null;
			}
		}
	}

	private void addAnimImage(long time) {

		if (bmps == null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmapList = new ArrayList<>();
		int i = random.nextInt(bmps.length);
		// Returns before touching rose or usedPositions, so a missing bitmap leaves its slot free.
		if(bmps[i] == null || bmps[i].isRecycled())
		{
			return;
		}
		bitmapList.add(bmps[i]);
		animImage.setImages(bitmapList);
		animImage.setStartTime(time);
		animImage.setEndTime(Long.MAX_VALUE);
		animImage.setRotate(random.nextInt(180) - 90);
		List<ValueAnimator> animators = new ArrayList<>();
		// The base width is the bitmap's pixel width times 1.2, converted through
		// getIValueFromRelative, plus up to rel(20) of random extra.
		float mShowWidth = random.nextInt(getIValueFromRelative(20)) + getIValueFromRelative(bmps[i].getWidth() * 1.2f);
		int showHeight = Math.round(mShowWidth / animImage.getWhScale());

		// The path is built once, on the first candy, from the canvas size at that moment.
		// addAnimImage2 relies on it.
		if(pathMeasure == null){
			// Rectangular path inset from the frame edges; candies are placed at evenly spaced points on it
			Path path = new Path();
			float blank = getIValueFromRelative(80);
			path.addRect(new RectF(blank, blank, getFWidthFromRelative(1080) - blank, getFHeightFromRelative(1080) - blank), Path.Direction.CW);
			path.close();
			pathMeasure = new PathMeasure();
			pathMeasure.setPath(path, true);
			pathMeasureLength = pathMeasure.getLength();

			// The count of slots is rounded to a whole number, then the spacing is recomputed to
			// divide the perimeter exactly. For example, a 3680-pixel perimeter with rel(130)
			// equal to 130 gives 28 slots about 131.4 apart.
			maxRose = Math.round(pathMeasureLength / getIValueFromRelative(distance));
			distance = pathMeasureLength / maxRose;
		}
		float[] position = new float[2];
		int indexDis;
		// onTouch calls this only while rose is below maxRose, and each success adds one index, so
		// a free index exists and the loop ends. It may take many tries as the slots fill.
		do {
			indexDis = random.nextInt(maxRose);
		}while (usedPositions.contains(indexDis));
		usedPositions.add(indexDis);
		pathMeasure.getPosTan(distance * indexDis, position, null);

		animImage.setShowWidth(mShowWidth);
		// Jitters the position by up to about rel(10) each way; the image is then centered on the
		// path point.
		float getX = getIValueFromRelative(random.nextInt(20)-10);
		float getY = getIValueFromRelative(random.nextInt(20)-10);
		animImage.setX(position[0] - mShowWidth/2 + getX);
		animImage.setY(position[1] - showHeight/2.0f + getY);


		ValueAnimator anim;
		// Pop-in from 20% to full size over 500 ms.
		anim = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{0.2f, 1f});
		anim.setDuration(500);
		animators.add(anim);
		anim = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{0.2f, 1f});
		anim.setDuration(500);
		animators.add(anim);


		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
		rose++;
	}

	/**
	 * Reads pathMeasure and pathMeasureLength, which addAnimImage sets, so it must run after a
	 * candy has been added.
	 */
	private void addAnimImage2(long time) {
		if (bmps == null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmapList = new ArrayList<>();
		int i = random.nextInt(bmpStar.length);
		if(bmpStar[i] == null || bmpStar[i].isRecycled())
		{
			return;
		}
		bitmapList.add(bmpStar[i]);
		animImage.setImages(bitmapList);
		animImage.setStartTime(time);
		animImage.setEndTime(Long.MAX_VALUE);
		animImage.setRotate(random.nextInt(60) - 30);
		List<ValueAnimator> animators = new ArrayList<>();
		float mShowWidth = random.nextInt(getIValueFromRelative(15)) + getIValueFromRelative(15);
		int showHeight = Math.round(mShowWidth / animImage.getWhScale());

		float[] position = new float[2];
		// Star anchors are multiples of rel(60) along the same path. With a 3680 perimeter and
		// rel(60) equal to 60 there are 61 choices, from 0 to 3600.
		int index = Math.round(pathMeasureLength / getIValueFromRelative(60));
		pathMeasure.getPosTan(getIValueFromRelative(60) * random.nextInt(index), position, null);

		animImage.setShowWidth(mShowWidth);
		// A point past the 540 reference line moves back by 0 to 99 rel; any other point moves
		// forward by 120 to 219 rel. The same rule applies to y, and both coordinates then shift
		// back by rel(50), pulling stars inward from the path.
		float getX = position[0] > getFWidthFromRelative(540) ? -getIValueFromRelative(random.nextInt(100)) : getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100));
		float getY = position[1] > getFHeightFromRelative(540) ? -getIValueFromRelative(random.nextInt(100)) : getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100));
		animImage.setX(position[0] - mShowWidth / 2 + getX - getIValueFromRelative(50));
		animImage.setY(position[1] - showHeight / 2.0f + getY - getIValueFromRelative(50));

		ValueAnimator anim;
		anim = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{0.6f, 1f});
		anim.setDuration(500);
		animators.add(anim);
		anim = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{0.6f, 1f});
		anim.setDuration(500);
		animators.add(anim);
		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	ArrayList<Integer> usedPositions = new ArrayList<>();

	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
	}

	@Override
	protected void onTouch(float rawX, float rawY, long time) {
		if (isFirst) {
			addAnimImage(time - startTime);
			addAnimImage2(time - startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// Seeking first refreshes addOffsetTime for this time before the gap comparison.
		valueAnimator.setCurrentPlayTime(time-startTime);
		if (Math.abs(time - lastAddTime) > addOffsetTime) {
			// A star is added alongside each candy while slots remain; stars are not counted in
			// rose.
			if(rose < maxRose) {
				addAnimImage(time - startTime);
				addAnimImage2(time - startTime);
			}
			lastAddTime = time;
		}

	}
}
