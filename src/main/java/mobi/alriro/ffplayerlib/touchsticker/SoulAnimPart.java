/*
 * Spawns a glowing, bobbing touch effect: each qualifying touch adds three stacked AnimImage
 * layers made from one shared bitmap and placed in animImages. onTouch decides when to spawn, and
 * addAnimImage, addAnimImage1 and addAnimImage2 each build one layer with its own delay, size,
 * alpha and brightness. Each layer widens this part's endTime so the whole effect outlasts its
 * last layer. The static bitmap is shared by every instance: it is loaded when
 * addCreateObjectRecord returns true in the constructor and recycled when delCreateObjectRecord
 * returns true in onRelease.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SoulAnimPart extends AbsTouchAnimPart {

	/**
	 * Static, so every instance draws from the same bitmap; each add method returns without adding
	 * a layer while it is null.
	 */
	private static Bitmap bitmap;
	/**
	 * With one entry, random.nextInt(colors.length) is always 0, and "FFFFFF" parses to 255 per
	 * channel, so every channel becomes 255/255f = 1.0.
	 */
	private String[] colors = new String[] {
			"FFFFFF",
	};
	
	public SoulAnimPart(Context context,long startTime) {
		super(context,startTime);
		// The asset is decoded only when the record call returns true; otherwise this instance
		// relies on the bitmap already held in the static field.
		if(addCreateObjectRecord(SoulAnimPart.class)){
			bitmap = getImageFromAssets("touchanim/soul/01.webp");
		}
	}
	
	
	/**
	 * Builds the front layer, which starts with no delay, at full alpha and at the widest size.
	 * startTime is relative to this part's startTime, because onTouch passes touchTime -
	 * startTime.
	 */
	private void addAnimImage(float touchX, float touchY,long startTime){
		if(bitmap == null){
			return;
		}
		
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		bitmaps.add(bitmap);
		
		animImage.setImages(bitmaps);
		int cindex = random.nextInt(colors.length);
		// Each pair of hex digits is read in base 16 and divided by 255f to give a 0..1 colour
		// factor.
		animImage.setRGB(
				Integer.valueOf(colors[cindex].substring(0,2),16)/255f, 
				Integer.valueOf(colors[cindex].substring(2,4),16)/255f, 
				Integer.valueOf(colors[cindex].substring(4,6),16)/255f
		);
		
		long endTime = startTime+duration;
		// endTime is relative here, so adding this.startTime makes it absolute before comparing;
		// for example, this.startTime 1000, a relative start of 200 and duration 1500 give a
		// relative end of 1700, so this.endTime is raised to at least 2700.
		if(this.endTime<(this.startTime+endTime)){
			this.endTime = this.startTime+endTime;
		}
		long totaltime =  endTime - startTime;
		
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(255);
		
		int showWidth = getIValueFromRelative(300);
		// Height follows the bitmap's aspect factor; with width 300 and getWhScale 1.5 the height
		// is 200, so the layer's top-left is (touchX-150, touchY-100) and the image is centred on
		// the touch.
		int imgHeight = Math.round(showWidth/animImage.getWhScale());
		animImage.setX(touchX-showWidth/2);
		animImage.setY(touchY-imgHeight/2);
		animImage.setShowWidth(showWidth);
		

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		// With a single value, the start value is read from the target's showWidth getter when the
		// animator starts.
		ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth);
		sizeAnim.setRepeatCount(ValueAnimator.INFINITE);
		sizeAnim.setRepeatMode(ValueAnimator.REVERSE);
		sizeAnim.setInterpolator( new DecelerateInterpolator());
		// setAnim sets the repeat count back to 0, so this animator plays once over totaltime,
		// whatever repeat settings came before.
		setAnim(sizeAnim,totaltime);
		animators.add(sizeAnim);
		
		// The y keyframes cycle start, endY and their midpoint four times; with getY 500 and a 40
		// lift, the path is 500, 460, 480, 500, ..., ending at 480.
		float endY = animImage.getY() - getIValueFromRelative(40);
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2
		);
		yAnim.setRepeatCount(ValueAnimator.INFINITE);
		yAnim.setRepeatMode(ValueAnimator.REVERSE);
		yAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(yAnim,totaltime);
		animators.add(yAnim);
		
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",
				255
		);
		alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
		alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
		alphaAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(alphaAnim,totaltime);
		animators.add(alphaAnim);
		
		

		// Brightness is the only animator here that does not go through setAnim, so it keeps the
		// infinite reverse repeat set below.
		ObjectAnimator brightAnim = ObjectAnimator.ofInt(animImage, "brightness",
				150
		);
		brightAnim.setRepeatCount(ValueAnimator.INFINITE);
		brightAnim.setRepeatMode(ValueAnimator.REVERSE);
		brightAnim.setInterpolator( new DecelerateInterpolator());
		brightAnim.setDuration(totaltime);
		animators.add(brightAnim);
		
		
		animImage.setAnimators(animators);
		
		animImages.add(animImage);
	
	}

	
	/**
	 * Middle layer: delayed 190 ms, slightly narrower and dimmer (alpha 165 animating toward 185,
	 * brightness toward 120), and with a random lift height.
	 */
	private void addAnimImage1(float touchX, float touchY,long startTime){
		if(bitmap == null){
			return;
		}
		
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		bitmaps.add(bitmap);
		
		animImage.setImages(bitmaps);
		int cindex = random.nextInt(colors.length);
		animImage.setRGB(
				Integer.valueOf(colors[cindex].substring(0,2),16)/255f, 
				Integer.valueOf(colors[cindex].substring(2,4),16)/255f, 
				Integer.valueOf(colors[cindex].substring(4,6),16)/255f
		);
		startTime = startTime + 190;
		long endTime = startTime+duration;
		// The end is converted to absolute time in the same way as in addAnimImage; the 190 ms
		// delay is already included in endTime.
		if(this.endTime<(this.startTime+endTime)){
			this.endTime = this.startTime+endTime;
		}
		long totaltime =  endTime - startTime;
		
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(165);
		
		int showWidth = getIValueFromRelative(280);
		int imgHeight = Math.round(showWidth/animImage.getWhScale());
		animImage.setX(touchX-showWidth/2);
		animImage.setY(touchY-imgHeight/2);
		animImage.setShowWidth(showWidth);
		

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth);
		sizeAnim.setRepeatCount(ValueAnimator.INFINITE);
		sizeAnim.setRepeatMode(ValueAnimator.REVERSE);
		sizeAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(sizeAnim,totaltime);
		animators.add(sizeAnim);
		
		// The lift falls between getIValueFromRelative(30) and about 2 relative units; with 30 and
		// 28 the result is getY-30 to getY-3. random.nextInt needs getIValueFromRelative(28) to be
		// positive.
		float endY = animImage.getY() - getIValueFromRelative(30) + 
				random.nextInt(getIValueFromRelative(28));
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2
		);
		yAnim.setRepeatCount(ValueAnimator.INFINITE);
		yAnim.setRepeatMode(ValueAnimator.REVERSE);
		yAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(yAnim,totaltime);
		animators.add(yAnim);
		
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",
				185
		);
		alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
		alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
		alphaAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(alphaAnim,totaltime);
		animators.add(alphaAnim);
		
		

		ObjectAnimator brightAnim = ObjectAnimator.ofInt(animImage, "brightness",
				120
		);
		brightAnim.setRepeatCount(ValueAnimator.INFINITE);
		brightAnim.setRepeatMode(ValueAnimator.REVERSE);
		brightAnim.setInterpolator( new DecelerateInterpolator());
		brightAnim.setDuration(totaltime);
		animators.add(brightAnim);
		
		
		animImage.setAnimators(animators);
		
		animImages.add(animImage);
	
	}

	
	/**
	 * Back layer: delayed 360 ms, the narrowest of the three (250 relative), with alpha held at
	 * 165 and brightness animating toward 70.
	 */
	private void addAnimImage2(float touchX, float touchY,long startTime){
		if(bitmap == null){
			return;
		}
		
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		bitmaps.add(bitmap);
		
		animImage.setImages(bitmaps);
		int cindex = random.nextInt(colors.length);
		animImage.setRGB(
				Integer.valueOf(colors[cindex].substring(0,2),16)/255f, 
				Integer.valueOf(colors[cindex].substring(2,4),16)/255f, 
				Integer.valueOf(colors[cindex].substring(4,6),16)/255f
		);
		// A 360 ms offset, against 190 and 0 for the other layers, makes the three layers appear
		// one after another.
		startTime = startTime + 360;
		long endTime = startTime+duration;
		if(this.endTime<(this.startTime+endTime)){
			this.endTime = this.startTime+endTime;
		}
		long totaltime =  endTime - startTime;
		
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(165);
		
		int showWidth = getIValueFromRelative(250);
		int imgHeight = Math.round(showWidth/animImage.getWhScale());
		animImage.setX(touchX-showWidth/2);
		animImage.setY(touchY-imgHeight/2);
		animImage.setShowWidth(showWidth);
		

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth);
		sizeAnim.setRepeatCount(ValueAnimator.INFINITE);
		sizeAnim.setRepeatMode(ValueAnimator.REVERSE);
		sizeAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(sizeAnim,totaltime);
		animators.add(sizeAnim);
		
		float endY = animImage.getY() - getIValueFromRelative(30) + 
				random.nextInt(getIValueFromRelative(28));
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2,
				animImage.getY(),
				endY,
				(animImage.getY()+endY)/2
		);
		yAnim.setRepeatCount(ValueAnimator.INFINITE);
		yAnim.setRepeatMode(ValueAnimator.REVERSE);
		yAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(yAnim,totaltime);
		animators.add(yAnim);
		
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",
				165
		);
		alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
		alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
		alphaAnim.setInterpolator( new DecelerateInterpolator());
		setAnim(alphaAnim,totaltime);
		animators.add(alphaAnim);
		
		

		ObjectAnimator brightAnim = ObjectAnimator.ofInt(animImage, "brightness",
				70
		);
		brightAnim.setRepeatCount(ValueAnimator.INFINITE);
		brightAnim.setRepeatMode(ValueAnimator.REVERSE);
		brightAnim.setInterpolator( new DecelerateInterpolator());
		brightAnim.setDuration(totaltime);
		animators.add(brightAnim);
		
		
		animImage.setAnimators(animators);
		
		animImages.add(animImage);
	
	}
	
	/**
	 * Gives an animator the layer's full lifetime and a decelerating ease, and makes it play
	 * exactly once.
	 */
	private void setAnim(ObjectAnimator obj1,long totaltime){
		obj1.setDuration(totaltime);
		obj1.setInterpolator(new DecelerateInterpolator());
		obj1.setRepeatCount(0);
	}


	@Override
	public int hashCode() {
		// A constant, so every instance of this class has the same hash code.
		return 345912535;
	}


	@Override
	public void onRelease() {
		// The shared bitmap is recycled and cleared only when the record call returns true;
		// otherwise the other instances keep using it.
		if(delCreateObjectRecord(SoulAnimPart.class)){
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
		}
	}


	@Override
	protected void onTouch(float touchX, float touchY, long touchTime) {
		if(isFirst){
			addAnimImage(touchX, touchY, touchTime-startTime);
			addAnimImage1(touchX, touchY, touchTime-startTime);
			addAnimImage2(touchX, touchY, touchTime-startTime);
			
			isFirst = false;
			lastAddTime = touchTime;
		}

		if(Math.abs(touchTime-lastAddTime)>duration/100){
			addAnimImage(touchX, touchY, touchTime-startTime);
			addAnimImage1(touchX, touchY, touchTime-startTime);
			addAnimImage2(touchX, touchY, touchTime-startTime);
			lastAddTime = touchTime;
		}
	}
	
}
