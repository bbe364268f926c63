/*
 * Releases batches of eight two-frame sprites that fall straight down from above the top edge,
 * flip between the two bitmaps and fade near the end. onTouch adds a batch on the first touch and
 * then whenever more than half a duration has passed. addAnimImage needs every shared bitmap to be
 * valid. Loading and recycling of the static bitmaps follow the creation-record checks, as in the
 * sibling parts.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWSpiderFramePart extends AbsTouchAnimPart {

	private static String[] paths = new String[]{"frame/wh_spider/spider01.webp", "frame/wh_spider/spider02.webp"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	private boolean isFirst = true;

	private long lastAddTime;

	public HWSpiderFramePart(Context context, long duration) {
		super(context, duration);
		if (addCreateObjectRecord(HWSpiderFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
			}
		}
		paint = new Paint();
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (isFirst) {
			for (int i = 0; i < 8; i++)
				addAnimImage(time - startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// The batch interval here is half a duration: duration 2000 adds eight sprites every 1000
		// ms or more.
		if (Math.abs(time - lastAddTime) > duration / 2) {
			for (int i = 0; i < 8; i++)
				addAnimImage(time - startTime);
			lastAddTime = time;
		}
	}

	private void addAnimImage(long time) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		// Every bitmap goes into each sprite for frame flipping, so a single null or recycled
		// bitmap drops the whole sprite.
		for (int i = 0; i < bmps.length; i++) {
			if (bmps[i] == null || bmps[i].isRecycled()) {
				return;
			}
			bitmaps.add(bmps[i]);
		}
		animImage.setImages(bitmaps);

		// Adds a delay of up to half a duration. (int) duration / 2 must be positive for nextInt.
		long animTime = time + random.nextInt((int) duration / 2);
		animImage.setStartTime(animTime);
		animImage.setEndTime(animTime + duration);
		int time1 = (int) duration;
		List<ValueAnimator> animators = new ArrayList<>();

		// 0.8 times the bitmap width plus 0–59 design units.
		int scaleW = Math.round(bitmaps.get(0).getWidth() * 0.8f);
		float swRandom = 60f;
		int wRandom = (int) (getFWidthFromRelative(random.nextInt((int) swRandom)));

		float x1 = 1130;
		// x runs from -50 to 1079 design units, so sprites can hang past either side.
		x1 = random.nextInt((int) x1) - 50;
		// Starts 100–149 units above the top and ends 900–1199 units down, so some sprites leave
		// through the bottom.
		float y1 = -100 - random.nextInt(50);

		float endY = 900 + random.nextInt(300);
		float start = getFWidthFromRelative(x1);
		float y = getFHeightFromRelative(y1);
		// Because after equals start, the x animator keeps the sprite in its column.
		float after = getFWidthFromRelative(x1);
		float endY_rel = getFHeightFromRelative(endY);
		ObjectAnimator animX1 = ObjectAnimator.ofFloat(animImage, "x", start, after);
		setAnim(animX1, time1);
		animators.add(animX1);
		ObjectAnimator animY1 = ObjectAnimator.ofFloat(animImage, "y", y, endY_rel);
		setAnim(animY1, time1);
		animators.add(animY1);

		// Steps bmpIndex linearly every 180 ms and repeats for the sprite's life, giving the frame
		// flip.
		ObjectAnimator animIndex = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
		animIndex.setDuration(180);
		animIndex.setInterpolator(new LinearInterpolator());
		animIndex.setRepeatCount(ValueAnimator.INFINITE);
		animators.add(animIndex);

		animImage.setShowWidth(scaleW + wRandom);
		animImage.setX(start);
		animImage.setY(y);


		// Seven keyframes make six steps: fade in over the first sixth, full opacity until two
		// thirds, then 155 and finally 0 at the end.
		ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 155, 0);
		setAnim(animAlpha, time1);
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
	 * These helpers scale 1080-unit design values by the canvas size: width 720 and 540 units give
	 * 360 px.
	 */
	public float getFHeightFromRelative(float relative) {
		float h = canvasHeight * 1f;
		return h * (relative / 1080f);
	}

	public float getFWidthFromRelative(float relative) {
		float w = canvasWidth * 1f;
		return w * (relative / 1080f);
	}

	public float getIHeightFromRelative(float relative) {
		float h = canvasHeight * 1f;
		return h * (relative / 1080f);
	}

	public int getIWidthFromRelative(float relative) {
		float w = canvasWidth * 1f;
		float v = w * (relative / 1080f);
		return Math.round(v);
	}

	private Paint paint;

	@Override
	public int hashCode() {
		return 1065602188;
	}

	@Override
	public void onRelease() {
		// Recycles and then nulls the shared slots, so addAnimImage aborts every new sprite
		// afterwards.
		if (delCreateObjectRecord(HWSpiderFramePart.class)) {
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
