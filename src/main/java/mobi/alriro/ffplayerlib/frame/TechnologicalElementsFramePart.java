/*
 * Spawns short-lived particles from sixteen asset images while the user touches. At most one
 * particle is added per 90 ms of touch time. Each particle that passes the throttle is an
 * AnimImage with a random picture, size, start point and direction, appended to the inherited
 * animImages list. Its animators move, fade, spin and pulse it over 1800 ms. The decoded bitmaps
 * sit in a static array shared by every instance: the constructor loads them and onRelease
 * recycles them, each only when the base class's record call returns true.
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

public class TechnologicalElementsFramePart extends AbsTouchAnimPart {
	private static String[] paths = new String[] {
			"frame/technological/technological_elements_0.webp",
			"frame/technological/technological_elements_1.webp",
			"frame/technological/technological_elements_2.webp",
			"frame/technological/technological_elements_3.webp",
			"frame/technological/technological_elements_4.webp",
			"frame/technological/technological_elements_5.webp",
			"frame/technological/technological_elements_6.webp",
			"frame/technological/technological_elements_7.webp",
			"frame/technological/technological_elements_8.webp",
			"frame/technological/technological_elements_9.webp",
			"frame/technological/technological_elements_10.webp",
			"frame/technological/technological_elements_11.webp",
			"frame/technological/technological_elements_12.webp",
			"frame/technological/technological_elements_13.webp",
			"frame/technological/technological_elements_14.webp",
			"frame/technological/technological_elements_15.webp"

	};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Straight-line travel, in pixels, of each particle from its start point; getEndX and getEndY
	 * use it.
	 */
	int distance = 200;

	public TechnologicalElementsFramePart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(TechnologicalElementsFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	/**
	 * Moves start by distance times the angle's sine, so 0 degrees keeps x and 90 degrees adds
	 * 200.
	 */
	private float getEndX(int start,int angle){
	    return (float) (distance*(Math.sin(angle*Math.PI/180))+start);
	}
	/**
	 * Ends at half the start y minus distance times the angle's cosine; for starty 800 and angle 0
	 * the end is 400 - 200 = 200, and for angle 90 it is 400.
	 */
	private float getEndY(int start,int angle){
	    return (float) (start/2 - (distance*(Math.cos(angle*Math.PI/180))));
	}
	
	
	@Override
	public void onTouch(float x, float y, long current_time) {
		// The gap is absolute, so a time that jumps backwards by more than 90 ms also spawns a
		// particle.
		if(Math.abs(current_time - lastTime) > 90) {
			// Passes time relative to startTime, which is the frame the particle's own start and
			// end times use.
			addAnimImage(current_time - startTime);
			lastTime = current_time;
		}
	}

	/**
	 * Touch time of the last spawned particle; it starts at 0.
	 */
	private long lastTime;

	private void addAnimImage(long startTime){
		int i = random.nextInt(bmps.length);
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmpList = new ArrayList<Bitmap>();
		bmpList.add(bmps[i]);
		animImage.setImages(bmpList);
		animImage.setX(random.nextInt((int)canvasWidth));
		animImage.setY(100);
		animImage.setBmpIndex(0);
		// Base width is one fifteenth of the shorter canvas side, then scaled per picture; on a
		// 1080 x 1920 canvas r is 72, picture 1 gets 18, and picture 14 gets about 75.6 because it
		// divides by less than one.
		float r = (canvasWidth > canvasHeight? canvasHeight: canvasWidth)/15;
		// per-image size correction
		switch (i) {
		case 0:
			break;
		case 1:
			r = r/4f;
			break;
		case 2:
			r = r/3f;
			break;
		case 3:
			break;
		case 4:
			r = r/1.739f;
			break;
		case 5:
			r = r/2.35f;
			break;
		case 6:
			r = r/1.739f;
			break;
		case 7:
			r = r/2.105f;
			break;
		case 8:
			r = r/1.6f;
			break;
		case 9:
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			r = r/1.081f;
			break;
		case 13:
			r = r/1.819f;
			break;
		case 14:
			r = r/0.952f;
			break;
		case 15:
			break;
		default:
			break;
		}
		
		animImage.setShowWidth(r);
		animImage.setStartTime(startTime);
		// Lifetime matches the 1800 ms of the travel, fade and spin animators.
		animImage.setEndTime(startTime + 1800);
		
		animImage.setAlpha(255);
		//动画参数
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		// The x and y animators begin the path from these random coordinates, not from the x and y
		// set above.
		int startx = random.nextInt((int)canvasWidth);
		int starty = random.nextInt((int)canvasHeight);
		int angle = random.nextInt(360);
		
		ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(animImage, "x", startx,getEndX(startx,angle));
		setAnim(objectAnimatorx,1800);
		ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(animImage, "y", starty,getEndY(starty,angle));
		setAnim(objectAnimatory,1800);
		// Ten keyframes 200 ms apart over 1800 ms: hidden for the first 200 ms, faded in by 400
		// ms, opaque until 1400 ms, faded out by 1600 ms, then hidden to the end.
		ObjectAnimator objectAnimatorAlpah = ObjectAnimator.ofInt(animImage, "alpha",0,0, 255,255,255,255,255,255,0,0);
		setAnim(objectAnimatorAlpah,1800);
		// Spins from 0–179 degrees to a target of 180–540 degrees.
		ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", random.nextInt(180),getRandom(180,540));
		setAnim(objectAnimatorRotate,1800);
		// Pulses the height between 10% and full scale once a second, reversing without end; only
		// the image's end time bounds it.
		ObjectAnimator objectAnimatorWidth = ObjectAnimator.ofFloat(animImage, "yScale", 0.1f,1);
        objectAnimatorWidth.setDuration(1000);
        objectAnimatorWidth.setInterpolator(new LinearInterpolator());
        objectAnimatorWidth.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorWidth.setRepeatMode(ValueAnimator.REVERSE);
		animators.add(objectAnimatorWidth);
		animators.add(objectAnimatorx);
		animators.add(objectAnimatory);
		animators.add(objectAnimatorAlpah);
		animators.add(objectAnimatorRotate);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

    private void setAnim(ObjectAnimator objectAnimator, long duration){
    	objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
    }
	/**
	 * Scales a length given against a 1080 base to the canvas height; 540 on a 1920-high canvas
	 * gives 960.
	 */
	public float getFHeightFromRelative(float f) {
		float h = canvasHeight;
		float size = f/1080f;
		return h * size;
	}
	public float getFWidthFromRelative(float f) {
		float w = canvasWidth;
		float size = f/1080f;
		return w * size;
	}
	/**
	 * Same conversion as the float height version, returning the unrounded value.
	 */
	public float getIHeightFromRelative(float f) {
		float h = canvasHeight;
		float size = f/1080f;
	
		return h * size;
	}
	/**
	 * Width version rounded to the nearest int; 100 on a 720-wide canvas is 66.67, which rounds to
	 * 67.
	 */
	public int getIWidthFromRelative(float f) {
		float w = canvasWidth;
		float size = f/1080f;
		return  Math.round(w * size);
	}
    /**
     * Truncating Math.random() * (m - n + 1) + n gives an int from n to m inclusive for whole n
     * and m; for 180 and 540 the product spans [0, 361), so the result is 180..540.
     */
    public int getRandom(float n,float m){
        return (int)(Math.random()*(m-n+1)+n);
    }
	/**
	 * Every instance returns the same fixed hash.
	 */
	@Override
	public int hashCode() {
		return -1601863668;
	}

	@Override
	public void onRelease() {
		// Nulling each slot after recycling leaves no recycled bitmap reachable through the shared
		// array.
		if(delCreateObjectRecord(TechnologicalElementsFramePart.class)){
			for (int i = 0; i < bmps.length; i++) {
				if(bmps[i] != null){
					bmps[i].recycle();
				}
				bmps[i] = null;
			}
		}
	}
}
