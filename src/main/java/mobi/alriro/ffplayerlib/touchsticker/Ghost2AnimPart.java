/*
 * Spawns drifting, fading ghost sprites around each touch point. onTouch throttles how often a
 * batch is added, and each batch calls addAnimImage twice; every call sets one AnimImage's timing,
 * size, centered position and its x, y and alpha animators. All instances share one static bitmap:
 * the constructor loads it when addCreateObjectRecord returns true, and onRelease recycles it when
 * delCreateObjectRecord returns true. Times passed to addAnimImage are relative to this part's
 * startTime, and the part's endTime is extended to cover the latest image.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class Ghost2AnimPart extends AbsTouchAnimPart {

	/**
	 * Shared by every instance. It is null until loaded and again after the last release, and
	 * while it is null addAnimImage adds nothing.
	 */
	private static Bitmap bitmap = null;

	public Ghost2AnimPart(Context context, long startTime) {
		super(context, startTime);
		// The bitmap is shared by all instances and loaded only for the first one
		if(addCreateObjectRecord(Ghost2AnimPart.class)) {
			bitmap = ImageViewRecycler.loadBitmap(context.getResources(), "touchanim/ghost2/01.png");
		}
	}

	private void addAnimImage(float x, float y, long cTime) {
		if (bitmap == null) {
			return;
		}

		AnimImage image = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		images.add(bitmap);
		image.setImages(images);

		// With a duration of 1000, the image starts 0 to 249 ms after cTime and lives 1500 to 2499
		// ms. The int cast happens before the division, so a duration below 4 makes nextInt throw.
		long startTime = cTime + random.nextInt((int)duration/4);
		long endTime = startTime + duration + random.nextInt((int)duration) + duration/2;
		// These times are relative to the part's start, so adding this.startTime puts them on the
		// absolute scale of this.endTime, which only ever grows.
		if (this.endTime < this.startTime + endTime){
			this.endTime = this.startTime + endTime;
		}
		long deltaTime = endTime - startTime;

		image.setStartTime(startTime);
		image.setEndTime(endTime);
		image.setRotate(15 - random.nextInt(30));
		image.setAlpha(255);
		// Width is relative 100 plus 200, and height follows the bitmap's aspect ratio.
		// Subtracting half of each centers the image on the touch.
		float size = getIValueFromRelative(100) + 200;
		int h = Math.round(size / image.getWhScale());
		image.setX(x - (int) size / 2);
		image.setY(y - h / 2);
		image.setShowWidth(size);

		List<ValueAnimator> anims = new ArrayList<>();
		// The angle is 0 to 89 degrees and each axis gets its own random sign, so the drift can
		// head into any of the four diagonal quadrants over the whole lifetime.
		int a = random.nextInt(90);
		int distance = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
		double deltaX = Math.round(Math.cos(Math.toRadians(a)) * distance * (random.nextInt(2) == 0 ? -1 : 1));
		double deltaY = Math.round(Math.sin(Math.toRadians(a)) * distance * (random.nextInt(2) == 0 ? -1 : 1));
		ObjectAnimator animX = ObjectAnimator.ofFloat(image, "x", new float[] { image.getX(), (float) (image.getX() + deltaX)});
		setAnim(animX, deltaTime);
		anims.add(animX);
		ObjectAnimator animY = ObjectAnimator.ofFloat(image, "y", new float[] { image.getY(), (float) (image.getY() + deltaY)});
		setAnim(animY, deltaTime);
		anims.add(animY);

		ObjectAnimator animAlpha = ObjectAnimator.ofInt(image, "alpha", new int[] { 220, 0 });
		setAnim(animAlpha, deltaTime);
		anims.add(animAlpha);

		image.setAnimators(anims);
		animImages.add(image);
	}

	/**
	 * Gives each motion and fade animator the image's lifetime, a decelerating curve and no
	 * repeat.
	 */
	private void setAnim(ObjectAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return 1032982119;
	}

	/**
	 * The shared bitmap is recycled and cleared only when delCreateObjectRecord returns true;
	 * otherwise it stays for the other instances.
	 */
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(Ghost2AnimPart.class)) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	@Override
	protected void onTouch(float x, float y, long cTime) {
		// Spawn a new batch at most once every quarter of the duration
		if (Math.abs(cTime - lastAddTime) > duration/4) {
			// Each batch adds two images, each with its own random timing and drift.
			for (int i = 0; i < 2; i++) {
				addAnimImage(x, y, cTime - startTime);
			}
			lastAddTime = cTime;
		}
	}
}
