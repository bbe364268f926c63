/*
 * Drops sprites from above the top edge to the bottom of the canvas with a bounce, while each one
 * drifts sideways, spins, scales and fades out. onTouch adds two sprites on the first call and
 * then two more whenever the elapsed time exceeds a fraction of the duration. addAnimImage
 * randomises each sprite and attaches its animators. The four static bitmaps are shared by every
 * instance, loaded and recycled under the same creation-record checks as the other parts.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWPumpkinPart extends AbsTouchAnimPart {

	private static String[] paths = new String[]{"frame/hw_pumpkin/1.webp", "frame/hw_pumpkin/2.webp", "frame/hw_pumpkin/3.webp", "frame/hw_pumpkin/4.webp",};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	private boolean isFirst = true;

	private long lastAddTime;

	public HWPumpkinPart(Context context, long duration) {
		super(context, duration);
		if (addCreateObjectRecord(HWPumpkinPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long time) {
		if (isFirst) {
			// Two sprites are added at once on the first touch. lastAddTime is set to this time,
			// so the check below waits a full interval.
			for (int i = 0; i < 2; i++)
				addAnimImage(0, 0, time - startTime);
			isFirst = false;
			lastAddTime = time;
		}

        // Sets the spawn interval to duration/40 on portrait canvases and duration/24 on landscape
        // ones: duration 4000 spawns a pair every 100 ms or 166 ms.
        int TIMES = 40;
        if(canvasWidth > canvasHeight){
            TIMES = 24;
        }

        if (Math.abs(time - lastAddTime) > duration/ TIMES) {
            for (int i = 0; i < (2);i++)
                addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
	}

	private void addAnimImage(int x, int y, long time) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		int index = random.nextInt(bmps.length);
		if (bmps[index] == null || bmps[index].isRecycled()) {
			return;
		}
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);

		// Each sprite starts 0–999 ms after the touch offset but ends one full duration after its
		// own start.
		long animTime = time + random.nextInt(1000);
		animImage.setStartTime(animTime);
		animImage.setEndTime(animTime + duration);
		// The full design width in pixels. It must be positive for nextInt below.
		int value1080 = getIValueFromRelative(1080);

		int showWidth = getIValueFromRelative(90) + getIValueFromRelative(random.nextInt(20));
		float startX = (float) random.nextInt(value1080);
		//宽高为90
		animImage.setShowWidth(showWidth);
		// Shifts the left edge by half the width so the sprite is centred on the random x.
		startX -= (float) showWidth / 2;

		animImage.setX(startX);
		List<ValueAnimator> animators = new ArrayList<>();
		float before = 0f;
		if (random.nextInt(2) == 0) {
			// Starts with a tilt of up to 99 degrees either way.
			before = -random.nextInt(100);
		} else {
			before = random.nextInt(100);
		}
		animImage.setRotate(before);

		float v = 300;
		float thickness = 250;
		float afterX = 0f;
		if (random.nextInt(2) == 0) {
			afterX = -getIValueFromRelative(v) - getIValueFromRelative(random.nextInt((int) thickness));
		} else {
			afterX = getIValueFromRelative(v) + getIValueFromRelative(random.nextInt((int) thickness));
		}
		// The offset is 300–549 design units in a random direction and is subtracted from the
		// start: startX 500 with an offset of +400 ends at 100.
		afterX = startX - afterX;
		// Five keyframes make four equal steps: the sprite holds x for the first quarter, slides
		// during the second, then holds.
		ObjectAnimator moveX = ObjectAnimator.ofFloat(animImage, "x", startX, startX, afterX, afterX, afterX);
		// duration - duration/2 rounds up: 3001 gives 1501. All animators cover about half the
		// sprite's life.
		moveX.setDuration(duration-duration/2);
		animators.add(moveX);


		// The y range starts 100 unscaled pixels above the top and ends with the sprite's bottom
		// 10 design units below the canvas edge, where the bounce happens.
		ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", -100, canvasHeight - showWidth + getIValueFromRelative(10));
		animY.setDuration(duration-duration/2);
		animY.setInterpolator(new BounceInterpolator());
		animators.add(animY);

		// Alpha reaches 0 at the midpoint of this animator and stays there for the rest of it.
		ObjectAnimator animAlpha = ObjectAnimator.ofInt(animImage, "alpha", 255, 200, 0, 0, 0);
		animAlpha.setDuration(duration-duration/2);
		animators.add(animAlpha);

		float afterRotate;
		// The final spin is 300–459 degrees either way, reached at the midpoint and then held.
		if (random.nextInt(2) == 0) {
			afterRotate = random.nextInt(160) + 300;
		} else {
			afterRotate = -(300 + random.nextInt(160));
		}
		ObjectAnimator animRotate = ObjectAnimator.ofFloat(animImage, "rotate", before, before, afterRotate, afterRotate, afterRotate);
		animRotate.setDuration(duration-duration/2);
		animators.add(animRotate);
		// Grows to 1.2 or shrinks to 0.8 by the midpoint and holds that scale.
		float sacle = 1.2f;
		if (random.nextInt(2) == 0)
			sacle = 0.8f;

		ObjectAnimator animScaleX = ObjectAnimator.ofFloat(animImage, "xScale", 1, sacle, sacle);
		ObjectAnimator animScaleY = ObjectAnimator.ofFloat(animImage, "yScale", 1, sacle, sacle);
		animScaleX.setDuration(duration-duration/2);
		animScaleY.setDuration(duration-duration/2);
		animators.add(animScaleX);
		animators.add(animScaleY);

		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}


	private void setAnim(ObjectAnimator animator, long time) {
		animator.setDuration(time);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return 1216613100;
	}

	@Override
	public void onRelease() {
		// Recycles and nulls the shared bitmaps only when the creation record says so; later
		// sprites then hit the null check and are skipped.
		if (delCreateObjectRecord(HWPumpkinPart.class)) {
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
