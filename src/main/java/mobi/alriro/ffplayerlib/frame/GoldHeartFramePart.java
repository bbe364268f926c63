/*
 * Rains gold hearts and small sparkle pieces down the canvas as a touch-driven frame effect. The
 * four bitmaps are static and shared; they are loaded and recycled only when the create and delete
 * record helpers return true. onTouch adds a batch of 7 large hearts and 14 small pieces on the
 * first touch, and again each time more than one duration has passed. addAnimImage gives every
 * image a random start, size and column, a fall animation and a fade-out.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GoldHeartFramePart extends AbsTouchAnimPart {

	private static String[] paths = new String[] { "frame/gold_heart/01.webp",
			"frame/gold_heart/010.webp", "frame/gold_heart/012.webp", "frame/gold_heart/013.webp" };
	private static Bitmap[] bmps = new Bitmap[paths.length];	
	private long lastAddTime;
	private boolean isFirst = true;
	private int flag = 0;
	
	public GoldHeartFramePart(Context context, long duration) {
		super(context, duration);
		if (addCreateObjectRecord(GoldHeartFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				Bitmap bmp = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
				bmps[i] = bmp;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long showTime) {
		if(isFirst){
			for (int i = 0; i < 7; i++) {
				addAnimImage(showTime - startTime, 0);
			}
			for(int i = 0;i < 14;i++){
				addAnimImage(showTime - startTime,1);
			}
			
			isFirst = false;
			lastAddTime = showTime;
		}
		
		if (Math.abs(showTime - lastAddTime) > duration) {			
			for(int i = 0;i < 7;i++){
				addAnimImage(showTime - startTime, 0);
			}
			for (int i = 0; i < 14; i++) {
				addAnimImage(showTime - startTime, 1);
			}	
			
			lastAddTime = showTime;			
		}		
	}

	/**
	 * startTime is relative to the part's start. flag 0 makes a large heart from bitmap 0; flag 1
	 * picks one of bitmaps 1 to 3 as a small piece.
	 */
	private void addAnimImage(long startTime,int flag) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();		
		int index = 0;
		if(flag == 1){
			// nextInt(length - 1) + 1 yields 1 to 3, so bitmap 0 is never used for small pieces.
			index =  random.nextInt(bmps.length - 1) + 1; 
		}
		
		images.add(bmps[index]);
		animImage.setImages(images);
		// Spreads starts over a whole duration, so a batch trickles in rather than landing at
		// once. The cast bound must be positive for nextInt.
		startTime = startTime + random.nextInt((int)duration);
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		
		int w = getIValueFromRelative(1080);
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int width = 0;
		float x = 0;
		
		int widthDiv = 0;
		if(flag == 1){
			widthDiv = getIValueFromRelative(10);
		}else{
			widthDiv = getIValueFromRelative(60);
		}
		
		// Hearts are 170 units plus up to 60; small pieces are 10 units plus up to 10.
		if(index == 0){
			width = getIValueFromRelative(170) + random.nextInt(widthDiv);
		}else{
			width = getIValueFromRelative(10) + random.nextInt(widthDiv);
		}
		// The centre is placed at a random point across a 1080-unit width.
		x = random.nextInt(w) - width / 2f;
		animImage.setX(x);
		
		// w
		animImage.setShowWidth(width);

		// y
		int y = 0;
		// Hearts start 300 units higher than small pieces, and both fall a distance of 750 units:
		// hearts from -300 to 450, small pieces from 0 to 750.
		if(flag == 1){
			y = 0;
		}else{
			y = getIValueFromRelative(300f);
		}
		ObjectAnimator animatorPosY = ObjectAnimator.ofFloat(animImage, "y", new float[] { -y, getIValueFromRelative(750) - y });
		setAnim(animatorPosY, duration);
		animators.add(animatorPosY);

		// Five full-alpha keyframes before 0 keep the image opaque for most of its life, with the
		// fade near the end.
		int []color = new int[]{255,255,255,255,255,0};
		ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(animImage, "alpha",color);
		animatorAlpha.setDuration(duration);
		animatorAlpha.setInterpolator(new DecelerateInterpolator());
		animatorAlpha.setRepeatCount(0);
		animators.add(animatorAlpha);
		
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
		if (delCreateObjectRecord(GoldHeartFramePart.class)) {
			for(Bitmap bmp : bmps){
				if(bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			for(int i=0; i<bmps.length;i++){
				bmps[i] = null;
			}
		}
	}
	
	@Override
	public int hashCode() {
		return -2055888649;
	}
}
