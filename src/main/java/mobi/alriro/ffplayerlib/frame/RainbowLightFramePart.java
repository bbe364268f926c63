/*
 * Builds a single rainbow-light sweep: one shared bitmap, shown at the full canvas width, drifts
 * diagonally across the canvas while fading out, repeating with a period of duration. The bitmap
 * is static. It is loaded when addCreateObjectRecord reports a new record and recycled when
 * delCreateObjectRecord reports the last one released. Only the first onTouch call adds the image.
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

public class RainbowLightFramePart extends AbsTouchAnimPart {

	/**
	 * Shared by all instances; it is null after the last release, and then addAnimImage adds
	 * nothing.
	 */
	private static Bitmap bmps;

	private boolean isFirst = true;
	
	public RainbowLightFramePart(Context context, long duration) {
		super(context,duration);

		if(addCreateObjectRecord(RainbowLightFramePart.class)) {
			bmps = getImageFromAssets("frame/rainbow_light/img_frame_rainbow1.webp");
		}
	}

	private void addAnimImage(float x, float y, long currentSampleTime) {
		if(bmps == null)
			return;

			AnimImage animImage = new AnimImage(context);
			List<Bitmap> images = new ArrayList<>();
			images.add(bmps);
			animImage.setImages(images);
			
			animImage.setStartTime(currentSampleTime);
			animImage.setEndTime(Long.MAX_VALUE);
			animImage.setX(0);
			animImage.setY(0);
			
			// The shown width is the full canvas width; the scale set below then sizes it for the
			// canvas shape.
			animImage.setShowWidth(canvasWidth);
			
			List<ValueAnimator> animators = new ArrayList<>();
			
			
			ObjectAnimator hAnim = null;
			// When canvasWidth / canvasHeight exceeds 1, the image is halved and travels from
			// -canvasWidth to canvasWidth across and from -canvasHeight to half the height down.
			// Otherwise it keeps full scale and runs from a quarter off-canvas to the far edge;
			// for example, canvasHeight 1280 gives y from -320 to 1280.
			if(canvasWidth / canvasHeight > 1) {
				animImage.setXScale(0.5f);
				animImage.setYScale(0.5f);
				hAnim = ObjectAnimator.ofFloat(animImage, "x", -canvasWidth, canvasWidth);
				setAnim(hAnim, duration);
				animators.add(hAnim);

				hAnim = ObjectAnimator.ofFloat(animImage, "y", -canvasHeight,canvasHeight - canvasHeight / 2);
				setAnim(hAnim, duration);
				animators.add(hAnim);
			}else {
				animImage.setXScale(1);
				animImage.setYScale(1);
				hAnim = ObjectAnimator.ofFloat(animImage, "x", -canvasWidth / 4, canvasWidth);
				setAnim(hAnim, duration);
				animators.add(hAnim);

				hAnim = ObjectAnimator.ofFloat(animImage, "y", -canvasHeight / 4, canvasHeight);
				setAnim(hAnim, duration);
				animators.add(hAnim);
			}


			
			// Alpha starts at 80, holds at 120, then tails off to 0 by the end of each cycle, so
			// the sweep fades as it nears its end position.
			ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 80,120,120,80,40,20,10,0);
			setAnim(alphaAnim, duration);
			animators.add(alphaAnim);
			
			animImage.setAnimators(animators);
			
			animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatMode(ObjectAnimator.INFINITE);
		anim.setRepeatCount(ObjectAnimator.INFINITE);
	}

	@Override
	public int hashCode() {
		return -749484608;
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(RainbowLightFramePart.class)) {
			if(bmps != null && !bmps.isRecycled())
				bmps.recycle();
			bmps = null;
		}
	}

	@Override
	public void onTouch(float x, float y, long currentSampleTime) {
		
		if(isFirst) {
			// Offsetting by startTime makes the image's start time relative to this part, while
			// lastAddTime records the absolute sample time.
			addAnimImage(0, 0, currentSampleTime - startTime);
			isFirst = false;
			lastAddTime = currentSampleTime;
		}
	}

}
