/*
 * Spawns falling, spinning gold pieces across the canvas for a touch-driven frame effect. The
 * piece bitmaps are static and shared by all instances; they are loaded in the constructor and
 * recycled in onRelease, each time only when the create and delete record helpers return true.
 * onTouch decides when to add a batch of pieces, and addAnimImage builds each piece with its size,
 * column, fall, shrink and spin animators.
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

public class GoldFramePart extends AbsTouchAnimPart {

	private static String[] paths = new String[] { "frame/gold/gold_01.webp",
			"frame/gold/gold_02.webp", "frame/gold/gold_03.webp", "frame/gold/gold_04.webp" };
	private static Bitmap[] bmps = new Bitmap[paths.length];	
	private long lastAddTime;
	private boolean isFirst = true;
	/**
	 * Cycles through 0 to 3 to choose which quarter of the width the next piece starts in.
	 */
	private int flag = 0;
	
	public GoldFramePart(Context context, long duration) {
		super(context, duration);
		if (addCreateObjectRecord(GoldFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				Bitmap bmp = getImageFromAssets(paths[i]);
				bmps[i] = bmp;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long showTime) {
		// The first touch adds a single piece. After that, a batch of 10 is added whenever more
		// than an eighth of the duration has passed since the last batch.
		if(isFirst){
			addAnimImage(0, 0, showTime - startTime);
			isFirst = false;
			lastAddTime = showTime;
		}
		
		if (Math.abs(showTime - lastAddTime) > duration / 8) {			
			for (int i = 0; i < 10; i++) {
				addAnimImage(0, 0, showTime - startTime);
			}		
			lastAddTime = showTime;			
		}		
	}

	/**
	 * startTime here is relative to the part's start, as the callers pass showTime minus
	 * startTime. It shadows the field.
	 */
	private void addAnimImage(float x, float y, long startTime) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();		
		int index = random.nextInt(bmps.length);
		images.add(bmps[index]);
		animImage.setImages(images);
		// A random delay of 0 to 199 ms, so pieces in the same batch do not all start together.
		startTime = startTime + random.nextInt(200);
		long endTime = startTime + duration;
		long timeDiv = endTime - startTime;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		
		int w = (int) canvasWidth;
		// Keeps w/4 at 5 or more, because random.nextInt needs a positive bound.
		if(w < 20){
			w = 20;
		}
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int width = 0;
		
		int widthDiv = getIValueFromRelative(20f);
		// The base width depends on which bitmap was picked, plus a random extra of up to 20
		// relative units.
		if(index ==0){
			width = getIValueFromRelative(110f) + random.nextInt(widthDiv);
		}else if(index ==1){
			width = getIValueFromRelative(40f) + random.nextInt(widthDiv);
		}else if(index ==2){
			width = getIValueFromRelative(70f) + random.nextInt(widthDiv);
		}else if(index ==3){
			width = getIValueFromRelative(35f) + random.nextInt(widthDiv);
		}
		
		if(flag == 0){
			// Columns go in the order 0, w/2, w/4, 3w/4, each with a random offset inside a
			// quarter width, and subtracting width/2 centres the piece on that point. For example,
			// with w = 1080 and flag 0, the centre falls between 0 and 269.
			x = random.nextInt(w/4) - width/2;
			animImage.setX(x);
			flag = 1;
		}else if(flag == 1){
			x = w / 2 + random.nextInt(w/4) - width/2;
			animImage.setX(x);
			flag = 2;
		}else if(flag == 2){
			x = w/4 + random.nextInt(w/4) - width/2;
			animImage.setX(x);
			flag = 3;
		}else if(flag == 3){
			x = w*3/4 + random.nextInt(w/4) - width/2;
			animImage.setX(x);
			flag = 0;
		}
		
		// w
		animImage.setShowWidth(width);
		ObjectAnimator animatorWidth = ObjectAnimator.ofFloat(animImage, "showWidth", new float[] { width,width - getIValueFromRelative(20f) });
		setAnim(animatorWidth, timeDiv);
		animators.add(animatorWidth);

		// y
		ObjectAnimator animatorPosY = ObjectAnimator.ofFloat(animImage, "y",
				new float[] { (-getIValueFromRelative(300f)), (canvasHeight
						+ getIValueFromRelative(300f)) });
		setAnim(animatorPosY, timeDiv);
		animators.add(animatorPosY);

		// rotate
		ObjectAnimator animatorRotate;
		int iDir = random.nextInt(2);
		if (iDir == 0) {
			animatorRotate = ObjectAnimator.ofFloat(animImage, "rotate",
					new float[] { 0, 360 });
		} else {
			animatorRotate = ObjectAnimator.ofFloat(animImage, "rotate",
					new float[] { 360, 0 });
		}
		// Each spin takes about half the lifetime plus up to 199 ms, and repeats without end in a
		// random direction.
		animatorRotate.setDuration(timeDiv / 2 + random.nextInt(Math.round(200)));
		animatorRotate.setInterpolator(new LinearInterpolator());
		animatorRotate.setRepeatCount(ValueAnimator.INFINITE);
		animatorRotate.setRepeatMode(ValueAnimator.RESTART);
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
		if (delCreateObjectRecord(GoldFramePart.class)) {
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
		return 3178592;
	}
}
