/*
 * Releases bursts of animated ghosts that rise away from each touch point. onTouch allows one
 * batch per quarter duration, and each batch calls addAnimImage six times. Every image picks one
 * of two static frame sets, cycles through its frames on a repeating index animator, and drifts
 * away while fading. The frame sets are loaded by a constructor when addCreateObjectRecord returns
 * true and recycled in onRelease when delCreateObjectRecord returns true. Image times are relative
 * to the part's startTime, and the part's endTime is extended to cover the last image.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class GhostAnimPart extends AbsTouchAnimPart {

	/**
	 * Holds two frame sequences, of four and three frames, indexed the same way as bmps.
	 */
	private static String[][] paths = {{ 
		 "touchanim/ghost/1.png",
		 "touchanim/ghost/2.png",
		 "touchanim/ghost/3.png", 
		 "touchanim/ghost/4.png"
		},{
         "touchanim/ghost/01.png",
         "touchanim/ghost/02.png",
         "touchanim/ghost/03.png"		
		}
	};

	private static Bitmap[][] bmps = new Bitmap[2][];

	public GhostAnimPart(Context context, long startTime) {
		super(context, startTime);
		// The bitmaps are shared by all instances and loaded only for the first one
		if(addCreateObjectRecord(GhostAnimPart.class)) {
			// The array is rebuilt here because onRelease sets bmps to null.
			bmps = new Bitmap[2][];
			bmps[0] = new Bitmap[4];
			bmps[1] = new Bitmap[3];
			for (int i = 0; i < 4; i++) {
				bmps[0][i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[0][i]);
			}

			for (int i = 0; i < 3; i++) {
				bmps[1][i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[1][i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long cTime) {
		if (bmps == null) {
			return;
		}

		// Chooses which frame set this ghost animates, each with equal chance.
		int m = random.nextInt(2);
		AnimImage image = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		if (m == 0) {
			for (Bitmap bmp:bmps[0]){
				images.add(bmp);
			};
		} else {
			for (Bitmap bmp:bmps[1]){
				images.add(bmp);
			}
		}
		image.setImages(images);

		// With a duration of 1000, the image starts 0 to 249 ms after cTime and lasts 1500 to 2499
		// ms. A duration below 4 makes nextInt throw.
		long startTime = cTime + random.nextInt((int)duration/4);
		long endTime = startTime + duration + random.nextInt((int)duration) + duration/2;
		// Converts the relative end time to the absolute scale of this.endTime and only ever
		// extends it.
		if (this.endTime < this.startTime + endTime){
			this.endTime = this.startTime + endTime;
		}
		long deltaTime = endTime - startTime;

		image.setStartTime(startTime);
		image.setEndTime(endTime);
		image.setRotate(15 - random.nextInt(30));
		image.setAlpha(255);
		// Width is relative 100, and height comes from the aspect ratio. Both are halved and
		// subtracted so the image is centered on the touch.
		float size = getIValueFromRelative(100);
		int h = Math.round(size / image.getWhScale());
		image.setX(x - (int) size / 2);
		image.setY(y - h / 2);
		image.setShowWidth(size);

		List<ValueAnimator> anims = new ArrayList<>();
		// The horizontal side is random, but the vertical offset is always negated. Every ghost
		// therefore moves toward smaller y while spreading left or right at 0 to 89 degrees from
		// horizontal.
		int a = random.nextInt(90);
		int distance = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
		double deltaX = Math.round(Math.cos(Math.toRadians(a)) * distance * (random.nextInt(2) == 0 ? -1 : 1));
		double deltaY = Math.round(Math.sin(Math.toRadians(a)) * distance * -1);
		ObjectAnimator animX = ObjectAnimator.ofFloat(image, "x", new float[] { image.getX(), (float) (image.getX() + deltaX)});
		setAnim(animX, deltaTime);
		anims.add(animX);
		ObjectAnimator animY = ObjectAnimator.ofFloat(image, "y", new float[] { image.getY(), (float) (image.getY() + deltaY)});
		setAnim(animY, deltaTime);
		anims.add(animY);

		ObjectAnimator animAlpha = ObjectAnimator.ofInt(image, "alpha", new int[] { 220, 0 });
		setAnim(animAlpha, deltaTime);
		anims.add(animAlpha);

		// The frame index runs from 0 up to the frame count every 1500 ms and restarts
		// indefinitely, independent of the image's lifetime.
		ObjectAnimator animBmp = ObjectAnimator.ofInt(image, "bmpIndex", new int[] { 0, images.size() });
		animBmp.setDuration(1500);
		animBmp.setInterpolator(new LinearInterpolator());
		animBmp.setRepeatCount(Animation.INFINITE);
		animBmp.setRepeatMode(Animation.RESTART);
		anims.add(animBmp);

		image.setAnimators(anims);
		image.setAnimators(anims);
		animImages.add(image);
	}

	private void setAnim(ObjectAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return -1776801485;
	}

	@Override
	public void onRelease() {
		// Recycles both frame sets and drops the array only when delCreateObjectRecord returns
		// true. Until a constructor reloads them, addAnimImage returns early.
		if (delCreateObjectRecord(GhostAnimPart.class)) {
			for (Bitmap bmp : bmps[0]) {
				if (null != bmp && (!bmp.isRecycled())) {
					bmp.recycle();
				}
			}
			for (Bitmap bmp : bmps[1]) {
				if (null != bmp && (!bmp.isRecycled())) {
					bmp.recycle();
				}
			}
			bmps = null;
		}
	}

	@Override
	protected void onTouch(float x, float y, long cTime) {
		// Spawn a new batch at most once every quarter of the duration
		if (Math.abs(cTime - lastAddTime) > duration/4) {
			// Each batch adds six ghosts, each with its own random frame set, timing and drift.
			for (int i = 0; i < 6; i++) {
				addAnimImage(x, y, cTime - startTime);
			}
			lastAddTime = cTime;
		}
	}
}
