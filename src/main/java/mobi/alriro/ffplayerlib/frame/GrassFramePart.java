/*
 * Shows one large grass image centred on the canvas and turning in place, as a touch-driven frame
 * effect. The bitmap is static and shared; it is loaded and recycled only when the create and
 * delete record helpers return true. onTouch adds an image on the first touch and again each time
 * more than one duration has passed, so the images replace one another over time.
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

public class GrassFramePart extends AbsTouchAnimPart {
	private static String path = "frame/grass/01.webp";
	private static Bitmap bmp;	
	private long lastAddTime;
	private boolean isFirst = true;
	
	public GrassFramePart(Context context, long duration) {
		super(context, duration);
		if (addCreateObjectRecord(GrassFramePart.class)) {				
			bmp = ImageViewRecycler.loadBitmap(context.getResources(), path);
		}
	}

	@Override
	public void onTouch(float x, float y, long showTime) {
		if(isFirst){
			addAnimImage(0, 0, showTime - startTime);
			isFirst = false;
			lastAddTime = showTime;
		}		
		
		if (Math.abs(showTime - lastAddTime) > duration) {			
			addAnimImage(0, 0, showTime - startTime);
			lastAddTime = showTime;			
		}		
	}

	/**
	 * startTime is relative to the part's start, because callers pass showTime minus startTime.
	 */
	private void addAnimImage(float x, float y, long startTime) {
		if (bmp == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();
		images.add(bmp);
		animImage.setImages(images);

		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);	
		
		// w
		int width = getIValueFromRelative(1280f);

		// x
		x = -(width - canvasWidth)/2;
		animImage.setX(x);
		
		// y
		y = -(width - canvasHeight)/2;
		animImage.setY(y);
		
		animImage.setShowWidth(width);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		
		// rotate
		ObjectAnimator	animatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[] { 0, 360 });		
		
		animatorRotate.setDuration(duration);
		animatorRotate.setInterpolator(new LinearInterpolator());
		// One repeat means the full turn plays twice, each run lasting one duration.
		animatorRotate.setRepeatCount(1);
		animators.add(animatorRotate);	

		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		
		animImages.add(animImage);
	}
	
	private void setAnim(ObjectAnimator oa, long duration) {
		oa.setDuration(duration);
		oa.setInterpolator(new LinearInterpolator());
		oa.setRepeatCount(0);
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GrassFramePart.class)) {
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
		}
	}
	
	@Override
	public int hashCode() {
		return 69063062;
	}
}
