/*
 * Scatters falling, spinning gift sprites along a touch path. onTouch adds one image on the first
 * touch and then another whenever at least 60 ms have passed. addStarAnim picks a random bitmap
 * and size, then attaches animators that drift the image sideways, move it toward larger y, grow
 * it, spin it and fade it out. The bitmaps live in a static array that the constructor fills when
 * addCreateObjectRecord returns true and that onRelease recycles and clears when
 * delCreateObjectRecord returns true. Each image's end time, converted to the absolute scale,
 * extends the part's endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class GiftAnimPart extends AbsTouchAnimPart {

	private static String[] paths = {
			"touchanim/gift/301.png",
			"touchanim/gift/302.png",
			"touchanim/gift/303.png",
			"touchanim/gift/304.png",
			"touchanim/gift/305.png",
			"touchanim/gift/306.png",
			"touchanim/gift/307.png",
			"touchanim/gift/308.png",
			"touchanim/gift/301.png",
			"touchanim/gift/309.png"
	};

	/**
	 * Slots match paths by index. On release the slots are set to null, but the array itself is
	 * kept.
	 */
	private static Bitmap[] bmps = new Bitmap[10];

	private PointF lastPoint;

	public GiftAnimPart(Context context, long startTime) {
		super(context, startTime);
		// The bitmaps are shared by all instances and loaded only for the first one
		if(addCreateObjectRecord(GiftAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
			}
		}
	}

	private void addStarAnim(float x, float y, long cTime) {
		if (bmps == null) {
			return;
		}

		AnimImage image = new AnimImage(context);
		// a picks the bitmap and m picks one of four sizes.
		int a = random.nextInt(bmps.length);
		int m = random.nextInt(4);
		List<Bitmap> images = new ArrayList<>();
		images.add(bmps[a]);
		image.setImages(images);

		// The image starts 0 to 99 ms after cTime; with a duration of 1000 it lives 1000 to 2999
		// ms.
		long startTime = cTime + random.nextInt(100);
		long endTime = startTime + duration + random.nextInt((int)duration*2);
		if (this.endTime < this.startTime + endTime){
			this.endTime = this.startTime + endTime;
		}
		long deltaTime = endTime - startTime;

		image.setStartTime(startTime);
		image.setEndTime(endTime);
		image.setAlpha(255);
		// m from 0 to 3 selects relative 180, 160, 170 or 150 as the width.
		int size = getIValueFromRelative(220);
		if (m == 0) {
			size = getIValueFromRelative(180);
		} else if (m == 1) {
			size = getIValueFromRelative(160);
		} else if (m == 2) {
			size = getIValueFromRelative(170);
		} else if (m == 3) {
			size = getIValueFromRelative(150);
		}

		int h = Math.round(size / image.getWhScale());
		image.setX(x - size / 2);
		image.setY(y - h / 2);
		image.setShowWidth(size);

		List<ValueAnimator> anims = new ArrayList<>();
		// The sideways drift is up to relative 400 in a random direction and slows down. The
		// vertical move is a fixed relative 800 toward larger y at constant speed.
		int delayX = random.nextInt(getIValueFromRelative(400));
		int delayY = getIValueFromRelative(800);
		int direction = (random.nextInt(2) == 0 ? -1 : 1);
		double deltaX = Math.round(delayX) * direction;
		ObjectAnimator animX = ObjectAnimator.ofFloat(image, "x", new float[] { image.getX(), (float) (image.getX() + deltaX)});
		animX.setDuration(deltaTime);
		animX.setInterpolator(new DecelerateInterpolator());
		animX.setRepeatCount(0);
		anims.add(animX);

		double deltaY = Math.round(delayY);
		ObjectAnimator animY = ObjectAnimator.ofFloat(image, "y", new float[] { image.getY(), (float) (image.getY() + deltaY)});
		animY.setDuration(deltaTime);
		animY.setInterpolator(new LinearInterpolator());
		animY.setRepeatCount(0);
		anims.add(animY);

		// Width grows from a quarter of size to the full size over the lifetime; for a size of 160
		// the steps are 40, about 107, 128 and 160.
		ObjectAnimator animWidth = ObjectAnimator.ofFloat(image, "showWidth", new float[] { size/4, size*2/3.0f, size*4/5.0f, size });
		animWidth.setDuration(deltaTime);
		animWidth.setInterpolator(new DecelerateInterpolator());
		animWidth.setRepeatCount(0);
		anims.add(animWidth);

		ObjectAnimator animRotate;
		// The spin direction is a coin flip.
		if(random.nextInt(2) == 0) {
			animRotate = ObjectAnimator.ofFloat(image, "rotate", new float[] {0, 360});
		}else{
			animRotate = ObjectAnimator.ofFloat(image, "rotate", new float[] {360, 0});
		}
		// One turn takes twice the lifetime plus 0 to 199 ms, so an image turns less than half a
		// turn before it ends.
		animRotate.setDuration(deltaTime*2+random.nextInt(Math.round(200)));
		animRotate.setInterpolator(new LinearInterpolator());
		animRotate.setRepeatCount(Animation.INFINITE);
		animRotate.setRepeatMode(Animation.RESTART);
		anims.add(animRotate);

		// Alpha flickers slightly near full, then fades to 0 by the end of the lifetime.
		ObjectAnimator animAlpha = ObjectAnimator.ofInt(image, "alpha", new int[] { 255, 250, 255, 250, 255, 240 , 200, 0});
		animAlpha.setDuration(deltaTime);
		animAlpha.setInterpolator(new LinearInterpolator());
		animAlpha.setRepeatCount(0);
		anims.add(animAlpha);

		image.setAnimators(anims);
		animImages.add(image);
	}

	@Override
	public int hashCode() {
		return "gift".hashCode();
	}

	@Override
	public void onRelease() {
		// Recycles every loaded bitmap and nulls the slots only when delCreateObjectRecord returns
		// true.
		if(delCreateObjectRecord(GiftAnimPart.class)) {
			for (Bitmap bmp : bmps) {
				if (null != bmp && (!bmp.isRecycled())) {
					bmp.recycle();
				}
			}
			for(int i = 0; i < bmps.length; i++){
				bmps[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long cTime) {
		// On the first touch the image is spawned at once and lastAddTime is set, so the 60 ms
		// check below sees a gap of 0 and adds no second image in the same call.
		if(isFirst){
			addStarAnim(x, y, cTime - startTime);
			isFirst = false;
			lastAddTime = cTime;
		}
		// Later touches add one gift whenever at least 60 ms have passed since the last one, for
		// example at 60 and 120 ms after the first.
		if (Math.abs(cTime - lastAddTime) >= 60) {
			addStarAnim(x, y, cTime - startTime);
			lastAddTime = cTime;
		}
	}
}
