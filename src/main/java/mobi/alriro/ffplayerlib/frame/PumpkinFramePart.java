/*
 * Spawns rising pumpkin images that flip between two shared bitmaps as touch events arrive over
 * time. onTouch adds one image on its first call and another whenever more than duration/16 has
 * passed since the last add. addAnimImage gives each image a randomized start, a width, and an x
 * position that rotates through the four quarters of the canvas. It also attaches animators that
 * shrink the width, move the image from the canvas bottom to above the top, and step the bitmap
 * index. The static bitmaps are loaded by the first instance and recycled in onRelease when the
 * creation record reports the last one.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 描述:南瓜
 */

public class PumpkinFramePart extends AbsTouchAnimPart {
	private static String[] paths = {
			"frame/pumpkin/pumpkin_01.png",
			"frame/pumpkin/pumpkin_02.png",
	};
	private static Bitmap[] bmps = new Bitmap[2];
	private int flag = 0;

	public PumpkinFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(PumpkinFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
			}
		}
	}

	private void addAnimImage(float moveX, float moveY, long moveTime) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> imgs = new ArrayList<Bitmap>();
		for (int i = 0; i < bmps.length; i++) {
			imgs.add(bmps[i]);
		}
		animImage.setImages(imgs);

		// Each image starts 0 to 199 ms after the touch time and lives for exactly duration.
		long start = moveTime + random.nextInt(200);
		long end = start + duration;

		long d = end - start;
		animImage.setStartTime(start);
		animImage.setEndTime(end);

		int cWidth = (int) canvasWidth;
		// Clamping to 20 keeps cWidth / 4 at least 5, because Random.nextInt requires a positive
		// bound.
		if (cWidth < 20) {
			cWidth = 20;
		}
		int max = getIValueFromRelative(20);
		// Width is a 150-unit base plus a random extra below 20 units, both scaled by
		// getIValueFromRelative.
		int w = random.nextInt(max) + getIValueFromRelative(150);
		// flag cycles 0, 1, 2, 3, 0, placing images in the first, third, second and then fourth
		// quarter; subtracting w / 2 centres each image on its random point. On a 1080-wide
		// canvas, flag 1 gives 540 plus 0 to 269, minus w / 2.
		if (flag == 0) {
			animImage.setX(random.nextInt(cWidth / 4) - w / 2);
			flag = 1;
		} else if (flag == 1) {
			animImage.setX(cWidth / 2 + random.nextInt(cWidth / 4) - w / 2);
			flag = 2;
		} else if (flag == 2) {
			animImage.setX(cWidth / 4 + random.nextInt(cWidth / 4) - w / 2);
			flag = 3;
		} else if (flag == 3) {
			animImage.setX(cWidth * 3 / 4 + random.nextInt(cWidth / 4) - w / 2);
			flag = 0;
		}
		animImage.setShowWidth(w);

		List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();

		// The width shrinks by 20 scaled units over the lifetime, while the y animator below
		// carries the image from canvasHeight to 300 units above the top.
		ObjectAnimator singleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", w, w - getIValueFromRelative(20));
		setAnim(singleAnim, d);
		animatorList.add(singleAnim);

		ObjectAnimator singleAnim2 = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, -getIValueFromRelative(300));
		setAnim(singleAnim2, d);
		animatorList.add(singleAnim2);

		// This animator is separate from setAnim: it steps the integer index from 0 toward 2 every
		// 200 ms and restarts without end for as long as the image lives.
		ObjectAnimator singleAnim3 = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
		singleAnim3.setDuration(200);
		singleAnim3.setInterpolator(new LinearInterpolator());
		singleAnim3.setRepeatCount(ObjectAnimator.INFINITE);
		singleAnim3.setRepeatMode(ObjectAnimator.RESTART);
		animatorList.add(singleAnim3);

		animImage.setAlpha(255);
		animImage.setAnimators(animatorList);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator shakeAnim, long d) {
		shakeAnim.setDuration(d);
		shakeAnim.setInterpolator(new LinearInterpolator());
		shakeAnim.setRepeatCount(0);
	}

	private boolean isFirst = true;
	private long lastAddTime;

	@Override
	public void onTouch(float moveX, float moveY, long moveTime) {
		if (isFirst) {
			// Times handed to addAnimImage are relative to this part's startTime, while
			// lastAddTime keeps the raw touch time.
			addAnimImage(0, 0, moveTime - startTime);
			isFirst = false;
			lastAddTime = moveTime;
		}

		// With a duration of 3200, a new image is added whenever more than 200 ms has passed; abs
		// also handles time running backwards.
		if (Math.abs(moveTime - lastAddTime) > (duration / 16)) {
			addAnimImage(0, 0, moveTime - startTime);
			lastAddTime = moveTime;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(PumpkinFramePart.class)) {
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

	@Override
	public int hashCode() {
		return -225085592;
	}
}
