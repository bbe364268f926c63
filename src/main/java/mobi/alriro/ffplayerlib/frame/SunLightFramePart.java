/*
 * Builds a sunlight overlay from five asset images that sit in a static array shared by every
 * instance. Loading and recycling of that array are gated by addCreateObjectRecord and
 * delCreateObjectRecord. The first onTouch call adds one batch of AnimImage layers. After that,
 * each time more than 5500 ms of play time have passed since the last batch, it alternates between
 * the two batch builders. Each batch appends one layer per bitmap to animImages, and alpha
 * keyframe animators fade groups of layers in and out at staggered points of a 5500 ms cycle.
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

/**
 * 阳光
 */

public class SunLightFramePart extends AbsTouchAnimPart {
	/**
	 * Asset paths read in the constructor; their order is the bitmap index that both batch
	 * builders branch on.
	 */
	private static String[] paths = {
			"frame/sun_light/sun_light_01.webp",
			"frame/sun_light/sun_light_02.webp",
			"frame/sun_light/sun_light_03.webp",
			"frame/sun_light/sun_light_04.png",
			"frame/sun_light/sun_light_05.webp",
	};

	/**
	 * Static, so all instances draw the same bitmaps; slots are filled only when
	 * addCreateObjectRecord reports true.
	 */
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public SunLightFramePart(Context context, long duration) {
		super(context, duration);
		if (addCreateObjectRecord(SunLightFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	/**
	 * Adds one layer per bitmap, each starting at timePlay (play time relative to startTime); x
	 * and y are not read. Layers 1 and 2 sit in opposite corners and fade early, while layers 0
	 * and 3 sit near the centre at 1.8x scale and fade late.
	 */
	private void addAnimImage(float x, float y, long timePlay) {
		if (bmps == null)
			return;
		for (int i = 0; i < bmps.length; i++) {
			AnimImage animImage = new AnimImage(context);
			List<Bitmap> bmpList = new ArrayList<Bitmap>();
			bmpList.add(bmps[i]);

			animImage.setImages(bmpList);
			// The size comes from the bitmap size times 1.5, passed through getIValueFromRelative;
			// dw is also the drawn width, and dw and dh place the layer.
			int dw = getIValueFromRelative(bmps[i].getWidth() * 1.5f);
			int dh = getIValueFromRelative(bmps[i].getHeight() * 1.5f);

			animImage.setShowWidth(dw);

			List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
			if(i==0){
				animImage.setStartTime(timePlay);
				// Long.MAX_VALUE means the layer never ends by time, so each added batch stays in
				// animImages.
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2 - dw / 2);
				animImage.setY(canvasHeight / 2 + dh / 4);
				animImage.setXScale(1.8f);
				animImage.setYScale(1.8f);
				// Twenty keyframes spread linearly over 5500 ms give about 289 ms per step: alpha
				// stays 0 for about 3184 ms, holds 160 from about 4053 to 4632 ms, and is 0 again
				// at about 5211 ms.
				ObjectAnimator anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
				setAnim(anim, 5500);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}else if(i==1){
				animImage.setStartTime(timePlay);
				animImage.setEndTime(Long.MAX_VALUE);
				// A negative x of a third of the width pushes this layer partly past the left
				// edge.
				animImage.setX(-dw / 3);
				animImage.setY(0);
				// Reaches 200 between about 868 and 1158 ms and is back to 0 at about 2026 ms, so
				// the corner layers fade before the centre ones appear.
				ObjectAnimator anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				setAnim(anim, 5500);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}else if(i==2){
				animImage.setStartTime(timePlay);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth - dw);
				animImage.setY(canvasHeight - dh);
				ObjectAnimator anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				setAnim(anim, 5500);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}else if(i==3){
				animImage.setStartTime(timePlay);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2 - dw / 2);
				animImage.setY(canvasHeight / 2 - dh / 2);
				animImage.setXScale(1.8f);
				animImage.setYScale(1.8f);
				ObjectAnimator anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
				setAnim(anim, 5500);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}
			animImages.add(animImage);
		}
	}


	/**
	 * isFirst marks the first onTouch call; isChange picks which builder the next refresh uses.
	 */
	private boolean isFirst=true;
	private boolean isChange=true;
	/**
	 * Alternate batch with the same alpha curves but a different layout. Layers 0 and 1 are
	 * centred, the second lower by a quarter of its height. Layer 4 hangs half past the right edge
	 * at the top, and layer 3 sits partly past the left edge at 1.8x scale. Layer 2 takes none of
	 * the branches.
	 */
	private void addAnimImage1(float x, float y, long timePlay) {
		if (bmps == null)
			return;
		for (int i = 0; i < bmps.length; i++) {
			AnimImage animImage = new AnimImage(context);
			List<Bitmap> bmpList = new ArrayList<Bitmap>();
			bmpList.add(bmps[i]);

			animImage.setImages(bmpList);
			int dw = getIValueFromRelative(bmps[i].getWidth() * 1.5f);
			int dh = getIValueFromRelative(bmps[i].getHeight() * 1.5f);

			animImage.setShowWidth(dw);

			List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();

			ObjectAnimator anim ;
			if(i==0){
				animImage.setStartTime(timePlay);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2 - dw / 2);
				animImage.setY(canvasHeight / 2 - dh / 2);
				animImage.setXScale(1.8f);
				animImage.setYScale(1.8f);
				anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
				anim.setDuration(5500);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(0);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}else if(i==1){
				animImage.setStartTime(timePlay);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth / 2 - dw / 2);
				animImage.setY(canvasHeight / 2 + dh / 4);
				anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 60, 80, 160, 160, 160, 60, 0, 0);
				anim.setDuration(5500);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(0);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}else if(i==4){
				animImage.setStartTime(timePlay);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setX(canvasWidth -dw / 2);
				animImage.setY(0);
				anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				anim.setDuration(5500);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(0);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}else if(i==3){
				animImage.setX(-dw / 3);
				animImage.setY(0);
				animImage.setStartTime(timePlay);
				animImage.setEndTime(Long.MAX_VALUE);
				animImage.setXScale(1.8f);
				animImage.setYScale(1.8f);
				anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 80, 120, 200, 200, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				anim.setDuration(5500);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(0);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);
			}


			animImages.add(animImage);
		}
	}

	/**
	 * Animator setup used by addAnimImage: linear interpolation and a single run of the given
	 * length.
	 */
	private void setAnim(ObjectAnimator anim, long duation) {
		anim.setDuration(duation);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		// Constant hash, so every instance of this class hashes the same.
		return -1691214890;
	}

	@Override
	public void onRelease() {
		// Recycling happens only when delCreateObjectRecord reports true; the slots are then
		// nulled so the constructor can load them again.
		if (delCreateObjectRecord(SunLightFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
			}
			for (int i = 0; i < bmps.length; i++)
				bmps[i] = null;
		}
	}

	/**
	 * Play-time gap in ms before the next batch is added; every branch sets it to 5500, the
	 * animator length.
	 */
	private long durationTime;
	/**
	 * Touch position is ignored. Batch start times are relative to startTime, while lastAddTime
	 * stores the absolute timePlay.
	 */
	@Override
	public void onTouch(float xRelative, float yRelative, long timePlay) {
		if(isFirst){
			addAnimImage(0, 0, (timePlay - startTime));
			isFirst=false;
			lastAddTime = timePlay ;
			durationTime=5500;
			isChange=true;
		}

		// Math.abs also counts a jump back of more than 5500 ms. Example: a first call at 1000
		// runs addAnimImage, a call at 6501 runs addAnimImage1, and one at 12002 runs addAnimImage
		// again.
		if (Math.abs(timePlay - lastAddTime) > durationTime) {
			if (isChange) {
				isChange=false;
				durationTime=5500;
				addAnimImage1(0, 0, (timePlay - startTime));
			} else {
				isChange=true;
				durationTime=5500;
				addAnimImage(0, 0, (timePlay - startTime));
			}
			lastAddTime = timePlay ;
		}
	}
}
