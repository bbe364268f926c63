/*
 * Drops bursts of falling heart images that fade out at the end of their fall. On its first call,
 * onTouch adds seven large images and fourteen small ones, and it repeats that burst whenever more
 * than one duration has passed since the last burst. A large image always uses the first bitmap,
 * while a small one picks randomly among the other three. Each image gets a random delay, x
 * position, width and tilt. The static bitmaps are loaded by the first instance and recycled in
 * onRelease when the creation record reports the last one.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PurpleHeartFramePart extends AbsTouchAnimPart {
	private static String[] paths = {
			"frame/purple_heart/03.webp",
			"frame/purple_heart/031.png",
			"frame/purple_heart/032.webp",
			"frame/purple_heart/033.webp",
	};
	private static Bitmap[] bmps = new Bitmap[4];
	private int flag = 0;
	private long lastAddTime;

	public PurpleHeartFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(PurpleHeartFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	private void addAnimImage(long time, int type) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> imgs = new ArrayList<Bitmap>();
		int randIndex = 0;
		if (type == 1) {
			// nextInt(length - 1) + 1 gives an index from 1 to 3, so small hearts never use the
			// first bitmap.
			randIndex = random.nextInt(bmps.length - 1) + 1;
		}
		imgs.add(bmps[randIndex]);
		animImage.setImages(imgs);

		// The start is delayed randomly within one duration, which spreads a burst over time; the
		// cast to int must stay positive for nextInt.
		long start = time + random.nextInt((int) duration);
		long end = start + duration;
		animImage.setStartTime(start);
		animImage.setEndTime(end);

		int cWidth = getIValueFromRelative(1080);
		int range;
		if (type == 1) {
			range = getIValueFromRelative(10);
		} else {
			range = getIValueFromRelative(60);
		}
		// Large images are 150 plus 0 to 59 units wide and small ones 10 plus 0 to 9 units, all
		// scaled relative to 1080.
		int baseWidth = getIValueFromRelative(randIndex == 0 ? 150 : 10);
		int offset = random.nextInt(range);
		// The centre x falls anywhere across the full 1080-unit width, and subtracting w / 2
		// centres the image on that point.
		float x = random.nextInt(cWidth);
		float w = baseWidth + offset;
		animImage.setX(x - w / 2.0F);
		animImage.setShowWidth(w);

		List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
		animImage.setRotate(random.nextInt(30));
		int startY;
		if (type == 1) {
			startY = 0;
		} else {
			startY = getIValueFromRelative(300);
		}
		// Large images fall from 300 units above the top to 450 units down, and small ones from 0
		// to 750.
		ObjectAnimator singleAnim2 = ObjectAnimator.ofFloat(animImage, "y", -startY, getIValueFromRelative(750) - startY);
		setAnim(singleAnim2, duration);
		animatorList.add(singleAnim2);

		// Six evenly spaced keyframes keep alpha at 255 through the first four fifths of the
		// interpolated fraction, then fade it to 0 in the last fifth.
		ObjectAnimator singleAnim4 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
		singleAnim4.setDuration(duration);
		singleAnim4.setInterpolator(new DecelerateInterpolator());
		singleAnim4.setRepeatCount(0);
		animatorList.add(singleAnim4);

		animImage.setAlpha(255);
		animImage.setAnimators(animatorList);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator shakeAnim, long d) {
		shakeAnim.setDuration(d);
		shakeAnim.setInterpolator(new LinearInterpolator());
		shakeAnim.setRepeatCount(0);
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(PurpleHeartFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	private boolean isFirst = true;

	@Override
	public void onTouch(float moveX, float moveY, long moveTime) {
		if (isFirst) {
			for (int i = 0; i < 7; i++) {
				addAnimImage(moveTime - startTime, 0);
			}
			for (int i = 0; i < 14; i++) {
				addAnimImage(moveTime - startTime, 1);
			}
			isFirst = false;
			lastAddTime = moveTime;
		}

		// After the first burst, a full burst of 21 images is added each time more than one
		// duration separates this touch from the last burst.
		if (Math.abs(moveTime - lastAddTime) > (duration)) {
			for (int i = 0; i < 7; i++) {
				addAnimImage(moveTime - startTime, 0);
			}
			for (int i = 0; i < 14; i++) {
				addAnimImage(moveTime - startTime, 1);
			}
			lastAddTime = moveTime;
		}
	}

	@Override
	public int hashCode() {
		return -2055888649;
	}
}
