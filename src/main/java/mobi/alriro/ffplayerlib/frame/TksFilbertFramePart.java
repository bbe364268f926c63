/*
 * Fills the frame with three kinds of pictures that fall the full canvas height while swaying,
 * turning and fading. The first touch spawns six of them. After that, each touch that comes more
 * than a tenth of the duration after the last batch spawns two more. Each spawn is an AnimImage
 * with a random picture, size, x, tilt and sway, appended to the inherited animImages list. The
 * bitmaps sit in a static array shared by all instances, loaded and recycled under the base
 * class's record calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksFilbertFramePart extends AbsTouchAnimPart {
	private static String[] paths = new String[] {
			"frame/tks_filbert/01.webp","frame/tks_filbert/02.webp","frame/tks_filbert/03.webp"
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public TksFilbertFramePart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(TksFilbertFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	private void addAnimImage(int x, int y, long current_time){
		if(bmps == null){
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmpList = new ArrayList<Bitmap>();
		// A missing or recycled picture skips this spawn entirely.
		int i = random.nextInt(bmps.length);
		if(bmps[i] != null && !bmps[i].isRecycled()){
			bmpList.add(bmps[i]);
		}else{
			return;
		}
		animImage.setImages(bmpList);
		// The start is jittered by 0–299 ms, and the image lives exactly one duration, matching
		// its animators.
		long start = current_time + random.nextInt(300);
		animImage.setStartTime(start);
		animImage.setEndTime(start + duration);
		int r = getIValueFromRelative(1080);
		// Width is a relative 55 plus a random relative 0–9.
		float t1 = getIValueFromRelative(55);
		float s = getIValueFromRelative(random.nextInt(10));
		float height = t1 + s;
		animImage.setShowWidth(height);
		// x is a random spot across the relative 1080 width, shifted left by half the image.
		float startX = random.nextInt(r) - height/2f;
		animImage.setX(startX);

		//动画参数
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		float angle = 0;
		// Half the pictures tilt by -30 to -69 degrees and the rest by 0 to 9.
		if(random.nextInt(2)==0){
			angle -= 30+random.nextInt(40);
		}else{
			angle = random.nextInt(10);
		}
		animImage.setRotate(angle);
		// Falls from 100 above the top to the canvas height over the full duration.
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y", -100f, canvasHeight);
		objectAnimatorY.setDuration(duration);
		animators.add(objectAnimatorY);

		// Under the decelerating curve the fraction reaches 0.8 at about 55% of the time, so the
		// fade to 0 starts there rather than at 80%.
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
		objectAnimatorAlpha.setDuration(duration);
		objectAnimatorAlpha.setInterpolator(new DecelerateInterpolator());
		objectAnimatorAlpha.setRepeatCount(0);
		animators.add(objectAnimatorAlpha);
        
		ObjectAnimator objectAnimatorX = null;
		// A single target makes the animator start from the current x; with CycleInterpolator(3)
		// the fraction is sin(6πt), so x swings three times to either side of startX by up to a
		// relative 79 and ends back at it.
		if(random.nextInt(2)==0){
			objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x", startX + -getIValueFromRelative(random.nextInt(80)));
		}else{
			objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x", startX + getIValueFromRelative(random.nextInt(80)));
		}
		objectAnimatorX.setDuration(duration);
		objectAnimatorX.setInterpolator(new CycleInterpolator(3));
		animators.add(objectAnimatorX);

		ObjectAnimator objectAnimatorRotate = null;
		// Turns from the current tilt to a target of plus or minus (relative 50 + relative 0–299).
		if(random.nextInt(2)==0){
			objectAnimatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(300)));
		}else{
			objectAnimatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(300)));
		}
		objectAnimatorRotate.setDuration(duration);
		animators.add(objectAnimatorRotate);
		
		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	/**
	 * Per-instance flag, so the opening burst of six happens once per instance.
	 */
	private boolean isFirst = true;
	private long lastAddTime;
	@Override
	protected void onTouch(float x, float y, long current_time) {
		if (isFirst){
			for(int i = 0; i < 6; i++){
				addAnimImage(0, 0, current_time - startTime);
			}
			isFirst = false;
			lastAddTime = current_time;
		}
		long curTime = current_time;

		// For a duration of 3000, a batch of two is added once more than 300 ms have passed since
		// the last batch.
		if ((Math.abs(curTime - lastAddTime) > (duration/10))) {
			for(int i = 0; i < 2; i++){
				addAnimImage(0, 0, current_time - startTime);
			}
			lastAddTime = current_time;
		}

	}

    private void setAnim(ObjectAnimator objectAnimator, long duration){
    	objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
    }

	/**
	 * Every instance returns the same fixed hash.
	 */
	@Override
	public int hashCode() {
		return -1578214866;
	}

	@Override
	public void onRelease() {
		// Recycles each loaded bitmap that is not already recycled, then clears the shared slots,
		// only when delCreateObjectRecord returns true.
		if(delCreateObjectRecord(TksFilbertFramePart.class)){
			for(Bitmap bmp:bmps){
				if(bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}
}
