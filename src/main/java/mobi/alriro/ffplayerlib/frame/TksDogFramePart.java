/*
 * Builds a frame of dog images that rise into rows, one row of eight per time layer, and then bob
 * in place until the end. onTouch turns elapsed touch time into a layer index using layerTime.
 * Each time that index changes, onTouch calls addAnimImage eight times, once per column, and
 * addAnimImage reads layerIndex to place and time the row. The single bitmap lives in a static
 * array shared by all instances; the constructor loads it and onRelease recycles it, each only
 * when the base class's record call returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksDogFramePart extends AbsTouchAnimPart {
	private static String[] paths = new String[] {
			"frame/tks_dog/01.webp",
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Cumulative layer boundaries in ms after startTime; layer i covers elapsed time up to
	 * layerTime[i].
	 */
	private int[] layerTime = {600,1100,1500,1900,2300,2500};
	/**
	 * -1 means no layer has been entered yet, so the first touch always changes it.
	 */
	private int layerIndex = -1;

	public TksDogFramePart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(TksDogFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	/**
	 * Needs layerIndex to be 0 or more; onTouch sets it before calling.
	 */
	private void addAnimImage(int x, int y, long current_time, int index){
		if(bmps == null){
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmpList = new ArrayList<Bitmap>();
		if(bmps[0] != null && !bmps[0].isRecycled()){
			bmpList.add(bmps[0]);
		}else{
			return;
		}
		animImage.setImages(bmpList);
		// Dogs in one row start up to 199 ms apart.
		animImage.setStartTime(current_time + random.nextInt(200));
		// The image never expires, so every row stays for the rest of the frame.
		animImage.setEndTime(Long.MAX_VALUE);
		int r = getIValueFromRelative(230);
		float s = r/2;
		float h = random.nextInt(20)+20;
		// Six layers split the 1080 base height into bands of 180.
		float f = 1080f/layerTime.length;
		// Columns step leftwards 154.28572 apart from the right edge, offset by half the image
		// width; index 0 sits at 1080 - s and index 7 at about -s.
		float x1= getFValueFromRelative(1080 - 154.28572f * index - s);
		float h1= getFValueFromRelative(h);
		// Each layer sits one band higher than the last: layer 0 at 1080 - r, layer 2 at 1080 -
		// 360 - r.
		float y1= getFValueFromRelative(1080 - f * layerIndex-r);
		animImage.setShowWidth(r);
		animImage.setX(x1);
		animImage.setY(y1 - r);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		
		// Rise time is the layer's own span: 600 ms for layer 0, and 1500 - 1100 = 400 ms for
		// layer 2.
		long d;
		if(layerIndex > 0){
			d = layerTime[layerIndex] - layerTime[layerIndex-1];
		}else{
			d = layerTime[layerIndex];
		}

        // Slides up from r below the rest position to it, slowing near the end.
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y",y1 + r, y1);
		objectAnimatorY.setDuration(d);
		objectAnimatorY.setInterpolator(new DecelerateInterpolator());
		objectAnimatorY.setRepeatCount(0);

		// After the rise, bobs down by h1 and back every 400 ms, reversing without end.
		ObjectAnimator objectAnimatorY1 = ObjectAnimator.ofFloat(animImage, "y", y1, y1+h1, y1);
		objectAnimatorY1.setStartDelay(d);
		objectAnimatorY1.setDuration(400);
		objectAnimatorY1.setInterpolator(new LinearInterpolator());
		objectAnimatorY1.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimatorY1.setRepeatMode(ValueAnimator.REVERSE);
		animators.add(objectAnimatorY);
		animators.add(objectAnimatorY1);


        // Fades in over 400 ms from the alpha of 0 set below.
        ObjectAnimator objectAnimatorAlpah = ObjectAnimator.ofInt(animImage, "alpha",0, 255);
		setAnim(objectAnimatorAlpah,400);

		animators.add(objectAnimatorAlpah);
		animImage.setAlpha(0);
		animImage.setAnimators(animators);
		// new images go to the front of the list
		List<AnimImage> animImages2 = new ArrayList<>(animImages);
		// Copying first keeps the older images in their existing order behind the new one.
		animImages.clear();
		animImages.add(animImage);
		animImages.addAll(animImages2);
	}

	@Override
	protected void onTouch(float x, float y, long current_time) {
		// Finds the first boundary at or above the elapsed time; for n = 1200 that is index 2.
		// Past 2500 nothing matches and layerIndex stays unchanged, so no more rows are added.
		long n = current_time - startTime;
		int flag = 0;
		for (int i = 0; i < layerTime.length; i++) {
			if(n > layerTime[i]){
				continue;
			}else {
				// Only a change of layer sets the flag, so each layer spawns one row however many
				// touches fall inside it.
				if(layerIndex != i){
					layerIndex = i;
					flag = 1;
				}
				break;
			}
		}
		if(flag == 1){
			for (int i = 0; i < 8; i++) {
				addAnimImage(0,0,current_time - startTime, i);
			}
			
		}
	}

    private void setAnim(ObjectAnimator objectAnimator, long duration){
    	objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
    }
    
   	public float getFHeightFromRelative(float f) {
   		float h = canvasHeight;
   		float size = f/1080f;
   		return (h * size);
   	}
   	public float getFWidthFromRelative(float f) {
   		float w = canvasWidth;
   		float size = f/1080f;
   		return (w * size);
   	}
   	public float getIHeightFromRelative(float f){
   		float h = canvasHeight;
		float size = f/1080f;
		return (h * size);
	}
	public int getIWidthFromRelative(float f) {
		float w = canvasWidth;
		float size = f/1080f;
		return  Math.round(w * size);
	}
	/**
	 * Every instance returns the same fixed hash.
	 */
	@Override
	public int hashCode() {
		return -2073943040;
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(TksDogFramePart.class)){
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
