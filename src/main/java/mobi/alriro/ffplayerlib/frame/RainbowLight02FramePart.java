/*
 * Builds a looping rainbow-light frame effect from five shared bitmaps, each placed as its own
 * AnimImage whose alpha pulses up and down. The bitmaps are static. The constructor loads them
 * only when addCreateObjectRecord reports this class as newly recorded, and onRelease recycles and
 * nulls them only when delCreateObjectRecord reports the last record gone. The first onTouch call
 * adds all five images once, timed relative to startTime; later touches add nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class RainbowLight02FramePart extends AbsTouchAnimPart {

	/**
	 * Slot i holds the bitmap loaded from paths[i], so both arrays must keep the same length.
	 */
	private static Bitmap bmps[] = new Bitmap[5];

	/**
	 * 素材的地址
	 * */
	private static String[] paths = {
		"frame/rainbow_light02/img_frame_rainbow_01.webp",
		"frame/rainbow_light02/img_frame_rainbow_02.webp",
		"frame/rainbow_light02/img_frame_rainbow_03.webp",
		"frame/rainbow_light02/img_frame_rainbow_04.webp",
		"frame/rainbow_light02/img_frame_rainbow_05.webp"
	};

	/**
	 * Guards onTouch so the five images are added a single time per instance.
	 */
	private boolean isFirst = true;
	
	public RainbowLight02FramePart(Context context, long duration) {
		super(context,duration);

		if(addCreateObjectRecord(RainbowLight02FramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long currentSampleTime) {
		if(bmps == null)
			return;
		for(int j=0;j<bmps.length;j++) {
			AnimImage animImage = new AnimImage(context);
			List<Bitmap> images = new ArrayList<>();
			images.add(bmps[j]);
			animImage.setImages(images);
			
			// Bitmap dimensions are doubled before getIValueFromRelative converts them, and w
			// becomes each image's shown width.
			int w = getIValueFromRelative(bmps[j].getWidth() * 2);
			int h = getIValueFromRelative(bmps[j].getHeight() * 2);
			animImage.setShowWidth(w);
			
			List<ValueAnimator> animators = new ArrayList<>();
			// The index decides placement. Image 0 is centered horizontally with its top a quarter
			// height below the middle. Image 1 sits at the top, pushed a third of its width off
			// the left edge. Image 2 goes in the bottom-right corner, image 3 is centered, and
			// image 4 stays at AnimImage's default position. For example, canvasWidth 720 and w
			// 300 put images 0 and 3 at x = 360 - 150 = 210.
			if(j == 0) {
				animImage.setStartTime(currentSampleTime);
				// Long.MAX_VALUE keeps each image active with no end time.
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2 - w / 2);
				animImage.setY(canvasHeight / 2 + h / 4);
				animImage.setXScale(2);
				animImage.setYScale(2);
			}else if(j == 1){
				animImage.setStartTime(currentSampleTime);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(-w / 3);
				animImage.setY(0);
			}else if(j == 2){
				animImage.setStartTime(currentSampleTime);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth - w);
				animImage.setY(canvasHeight - h);
			}else if(j == 3){
				animImage.setStartTime(currentSampleTime);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2 - w / 2);
				animImage.setY(canvasHeight / 2 - h / 2);
				animImage.setXScale(2);
				animImage.setYScale(2);
			}else if(j == 4){
				animImage.setStartTime(currentSampleTime);
				animImage.setEndTime(Long.MAX_VALUE);
			}
			
			// Alpha keyframes rise from 0 to 200, hold, and fall back to 0 over each 5000 ms
			// cycle, evenly spaced because the interpolator is linear.
			ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0,80,120,200,200,120,80,0,0);
			setAnim(alphaAnim, 5000);
			animators.add(alphaAnim);
			
			animImage.setAnimators(animators);
			
			animImages.add(animImage);
		}

	}

	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatMode(ObjectAnimator.INFINITE);
		// A repeat count of INFINITE restarts the animation each time it finishes.
		anim.setRepeatCount(ObjectAnimator.INFINITE);
	}

	@Override
	public int hashCode() {
		// Every instance returns the same constant, so hashing distinguishes parts only by class.
		return 833628670;
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(RainbowLight02FramePart.class)) {
			for(Bitmap b : bmps) {
				if(b != null && !b.isRecycled())
					b.recycle();
			}
			// Slots are nulled after recycling so no recycled bitmap stays reachable through the
			// shared array.
			for(int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long currentSampleTime) {
		
		if(isFirst) {
			// The time passed on is relative to startTime, while lastAddTime keeps the absolute
			// sample time. The touch position plays no part in placement.
			addAnimImage(0, 0, currentSampleTime - startTime);
			isFirst = false;
			lastAddTime = currentSampleTime;
		}
	}

}
