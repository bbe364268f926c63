/*
 * Spawns turkey images that fall in a straight line from above the top edge to below the bottom
 * edge, shrinking slightly, for as long as onTouch keeps being called with advancing times. The
 * three bitmaps are static and shared. They are loaded when addCreateObjectRecord reports true and
 * recycled when delCreateObjectRecord reports true. onTouch throttles spawning to one image per
 * duration/20. addAnimImage uses the flag field to spread successive images across six horizontal
 * slots.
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

public class TurkeyFramePart extends AbsTouchAnimPart {
	private static String[] paths = new String[]{
			"frame/turkey/img_turkey_01.png",
			"frame/turkey/img_turkey_02.png",
			"frame/turkey/img_turkey_03.png",
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	private long lastAddTime;
	private boolean isFirst = true;
	public TurkeyFramePart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(TurkeyFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
			}
		}
	}




	@Override
	public int hashCode() {
		return -862431570;
	}

	@Override
	public void onRelease() {

		if(delCreateObjectRecord(TurkeyFramePart.class)) {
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

	/**
	 * Selects which of the six slots the next image uses; it cycles through 0 to 5 and wraps.
	 */
	private int flag = 0;
	private void addAnimImage(float rawX, float rawY, long time){
		if (bmps == null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmapList = new ArrayList<>();
		int i = random.nextInt(bmps.length);
		bitmapList.add(bmps[i]);
		animImage.setImages(bitmapList);
		// A random delay of 0 to 149 ms staggers the images. endTime minus time is always
		// duration, so dt equals duration.
		time = time + random.nextInt(150);
		long endTime = duration + time;
		long dt = endTime - time;
		animImage.setStartTime(time);
		animImage.setEndTime(endTime);
		List<ValueAnimator> animators = new ArrayList<>();
		int width = (int) canvasWidth;
		// The clamp keeps width/6 at 3 or more, so random.nextInt gets a positive bound on tiny or
		// unset canvases.
		if (width < 20){
			width = 20;
		}
		int randInt = getIValueFromRelative(20);
		int rand = getIValueFromRelative(119);
		// The third bitmap gets a larger base width: rel(129) instead of rel(119).
		if (i == 2){
			rand = getIValueFromRelative(129);
		}
		float mShowWidth = rand + random.nextInt(randInt) ;
		int showHeight = Math.round(mShowWidth / animImage.getWhScale());
		// Cycle the start position through six horizontal slots
		float x = 0;
		// Slots are visited in the order 0, 3, 1, 4, 2, 5 sixths of the width, alternating between
		// the left and right halves. On a 1080-wide canvas, flag 1 puts the center between 540 and
		// 719; subtracting half the width centers the image there.
		if (flag == 0){
			x = random.nextInt(width/6) - mShowWidth/2;
			flag = 1;
		}else if (flag == 1){
			x = random.nextInt(width/6) + width/2 - mShowWidth/2;
			flag = 2;
		}else if (flag == 2){
			x = random.nextInt(width/6) + width/6 - mShowWidth/2;
			flag = 3;
		}else if (flag == 3){
			x = random.nextInt(width/6) + 2*width/3 - mShowWidth/2;
			flag = 4;
		}else if (flag == 4){
			x = random.nextInt(width/6) + width/3 - mShowWidth/2;
			flag = 5;
		}else if (flag == 5){
			x = random.nextInt(width/6) + 5*width/6 - mShowWidth/2;
			flag = 0;
		}
		animImage.setX(x);
		animImage.setShowWidth(mShowWidth);
		ObjectAnimator anim;
		// Narrows by rel(20) over the whole fall.
		anim = ObjectAnimator.ofFloat(animImage,"showWidth",new float[]{mShowWidth, mShowWidth - getIValueFromRelative(20)});
		setAnim(anim,dt);
		animators.add(anim);

		// Starts rel(160) above the canvas and ends rel(300) below it, so the image is off-frame
		// by endTime.
		anim = ObjectAnimator.ofFloat(animImage,"y",new float[]{-getIValueFromRelative(160), canvasHeight + getIValueFromRelative(300)});
		setAnim(anim,dt);
		animators.add(anim);

		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator anim,long duration){
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public void onTouch(float rawX, float rawY, long time) {
		if(isFirst) {
			// rawX and rawY are ignored. The time passed down is relative to startTime, while
			// lastAddTime keeps the absolute time.
			addAnimImage(0, 0, time - startTime);
			isFirst = false;
			lastAddTime = time;
		}

		// On the first call lastAddTime was just set to time, so another image is added only once
		// more than duration/20 has passed.
		if(Math.abs(time - lastAddTime) > duration / 20)
		{
			addAnimImage(0, 0, time - startTime);
			lastAddTime = time;
		}

	}
}
