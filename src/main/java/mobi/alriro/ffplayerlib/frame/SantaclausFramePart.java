/*
 * Builds a falling-Santa effect: batches of fifteen images drop from above the canvas to below it,
 * each shrinking slightly as it falls. Six static bitmaps are shared by all instances. They are
 * loaded when addCreateObjectRecord reports a new record and recycled when delCreateObjectRecord
 * reports the last release. onTouch adds the first batch on its first call, then another whenever
 * more than a quarter of duration has passed since the last batch. Each batch leads with bitmap 0
 * and fills the rest with random picks from the others, while flag spreads the images across four
 * horizontal bands.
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

public class SantaclausFramePart extends AbsTouchAnimPart {

	private static Bitmap bmps[] = new Bitmap[6];

	/**
	 * 素材的地址
	 * */
	private static String[] paths = {
		"frame/santaclaus/01.png",
		"frame/santaclaus/02.png",
		"frame/santaclaus/03.png",
		"frame/santaclaus/04.png",
		"frame/santaclaus/05.png",
		"frame/santaclaus/06.png",
	};

	/**
	 * Cycles 0, 1, 2, 3 and wraps, choosing which quarter band the next image's x falls in; it
	 * carries over across batches.
	 */
	private int flag = 0;
	/**
	 * When true, the next image uses bitmap 0 and clears the flag, so each batch gets one lead
	 * image.
	 */
	private boolean isAdd = true;
	private boolean isFirst = true;
	/**
	 * Declared here, this field hides the lastAddTime that other AbsTouchAnimPart subclasses use,
	 * so batch timing reads and writes this copy.
	 */
	private long lastAddTime;

	public SantaclausFramePart(Context context, long duration) {
		super(context,duration);

		if(addCreateObjectRecord(SantaclausFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(),paths[i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long currentSampleTime) {
		if(bmps == null)
			return;

			AnimImage animImage = new AnimImage(context);
			List<Bitmap> images = new ArrayList<>();
			// nextInt(bmps.length - 1) + 1 yields 1 to 5, so bitmap 0 appears only through isAdd.
			int index = random.nextInt(bmps.length - 1) + 1;
			if(isAdd) {
				isAdd = false;
				index = 0;
			}
			images.add(bmps[index]);
			animImage.setImages(images);
			
			// The start is staggered by up to a quarter of duration. duration must be at least 4
			// so the nextInt bound stays positive.
			long stime = currentSampleTime + random.nextInt((int) duration / 4);
			long etime = stime + duration;
			if(index != 0)
				etime -= random.nextInt(100) - 200;
			long lifetime = etime - stime;
			animImage.setStartTime(stime);
			animImage.setEndTime(etime);
			
			int canvasW = (int) canvasWidth;
			// A floor of 20 keeps canvasW / 4 at least 5, so the nextInt bounds below stay positive.
			if(canvasW < 20) {
				canvasW = 20;
			}
			int extraWidthBound = getIValueFromRelative(20);
			// Random extra width below extraWidthBound, plus a bonus per index: the lead image gets the largest
			// bonus, and indices 4 and 5 get middling ones.
			int w = random.nextInt(extraWidthBound);
			if(index == 0) {
				w += getIValueFromRelative(200);
			}else if(index == 4) {
				w += getIValueFromRelative(75);
			}else if(index == 5) {
				w += getIValueFromRelative(50);
			}else {
				w += getIValueFromRelative(25);
			}
			
			// The bands come in this order: x offset 0, half, a quarter, then three quarters of
			// canvasW. A random shift under canvasW / 4 is added, and half the width is subtracted
			// to center the image. For example, canvasW 800, flag 1, rw 50 and w 100 give 400 + 50
			// - 50 = 400.
			if(flag == 0) {
				int rw = random.nextInt(canvasW / 4);
				float ax = rw - w / 2;
				animImage.setX(ax);
				flag = 1;
			}else if(flag == 1) {
				int rw = random.nextInt(canvasW / 4);
				float ax = canvasW / 2 + rw - w / 2;
				animImage.setX(ax);
				flag = 2;
			}else if(flag == 2) {
				int rw = random.nextInt(canvasW / 4);
				float ax = canvasW / 4 + rw - w / 2;
				animImage.setX(ax);
				flag = 3;
			}else if(flag == 3) {
				int rw = random.nextInt(canvasW / 4);
				float ax = canvasW * 3 / 4 + rw - w / 2;
				animImage.setX(ax);
				flag = 0;
			}
			
			animImage.setShowWidth(w);
			
			List<ValueAnimator> animators = new ArrayList<>();
			// While falling, the width shrinks by 20 relative units over its lifetime.
			ObjectAnimator hAnim = ObjectAnimator.ofFloat(animImage, "showWidth", w,w - getIValueFromRelative(20));
			setAnim(hAnim, lifetime);
			animators.add(hAnim);
			// y runs linearly from 240 relative units above the top to 300 below the bottom over
			// the image's lifetime.
			hAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(240), canvasHeight + getIValueFromRelative(300));
			setAnim(hAnim, lifetime);
			animators.add(hAnim);
			
			animImage.setAlpha(255);
			
			animImage.setAnimators(animators);
			
			animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		// A repeat count of 0 plays each animation once, so each image falls a single time.
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return 824950665;
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(SantaclausFramePart.class)) {
			// Runs only after the last record is removed, so instances still alive keep their
			// bitmaps.
			for(Bitmap b : bmps) {
				if(b != null && !b.isRecycled())
					b.recycle();
			}
			for(int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long currentSampleTime) {
		
		if(isFirst) {
			// On the first call, fifteen images are added with times relative to startTime.
			// Setting lastAddTime here keeps the check below from firing in the same call.
			for(int i=0;i<15;i++) {
				addAnimImage(0, 0, currentSampleTime - startTime);
			}
			isFirst = false;
			lastAddTime = currentSampleTime;
		}
		
		// Because of Math.abs, seeking backwards by more than a quarter of duration also triggers
		// a new batch.
		if(Math.abs(currentSampleTime - lastAddTime) > duration / 4) {
			isAdd = true;
			for(int i=0;i<15;i++) {
				addAnimImage(0, 0, currentSampleTime - startTime);
			}
			lastAddTime = currentSampleTime;
		}
	}

}
