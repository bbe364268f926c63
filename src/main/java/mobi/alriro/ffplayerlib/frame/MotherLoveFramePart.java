/*
 * Spawns rising images in bursts of ten as touch events arrive, all drawn from a set of bitmaps
 * held in a static array shared by every instance. The constructor fills that array only when
 * addCreateObjectRecord returns true, and onRelease recycles it only when delCreateObjectRecord
 * returns true. onTouch adds a first burst and then a new burst whenever more than half the
 * duration has passed since the previous one. Each image gets a random start offset and an x
 * position that rotates through four quarter-width bands. It then moves linearly upward while its
 * alpha rises from zero.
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

public class MotherLoveFramePart extends AbsTouchAnimPart{

	private static String[] paths = new String[]{
			"frame/motherlove/01.png",
			"frame/motherlove/02.png",
			"frame/motherlove/03.webp",
			"frame/motherlove/04.webp",
			"frame/motherlove/05.webp",
			"frame/motherlove/06.webp",
			"frame/motherlove/07.webp",
			"frame/motherlove/08.webp",
			"frame/motherlove/09.webp",
			"frame/motherlove/10.png",
			"frame/motherlove/11.webp",
			"frame/motherlove/12.webp",
			"frame/motherlove/13.webp",
			"frame/motherlove/14.png",
			"frame/motherlove/15.webp"

	};

	/**
	 * Static, so it is filled by one constructor and cleared by one onRelease for all instances. A
	 * slot can therefore be null or recycled when addAnimImage reads it.
	 */
	private static Bitmap[] bmps = new Bitmap[paths.length];
	private boolean isFirst=true;

	/**
	 * Rotates 0→1→2→3→0 and picks the quarter band for the next image's x. The band order is
	 * first, third, second, fourth.
	 */
	private int flag;
	private long lastAddTime;

	public MotherLoveFramePart(Context mContext, long duration) {
		super(mContext, duration);

		// Bitmaps are loaded only when addCreateObjectRecord returns true; otherwise this instance
		// uses whatever the static array already holds.
		if(addCreateObjectRecord(MotherLoveFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(mContext.getResources(), paths[i]);
			}
		}
	}

	/**
	 * way 0 picks any of the 15 images, and any other value picks index 6, 7 or 8. The image is
	 * skipped silently if its bitmap is null or recycled.
	 */
	private void addAnimImage(long startTime, int way) {
		if(bmps==null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps=new ArrayList<Bitmap>();

		int index;
		if (way==0){
			index = random.nextInt(paths.length);
		}else{
			index = 6 + random.nextInt(3);
		}
		if(bmps[index]==null || (bmps[index]!=null && bmps[index].isRecycled())){
			return ;
		}
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);

		// The random offset is in [0, duration/2), so duration must be at least 2 or nextInt gets
		// a zero bound. With duration 4000, the start shifts by up to 1999 ms.
		startTime = startTime+ random.nextInt((int)duration/2);
		animImage.setStartTime(startTime);
		animImage.setEndTime(startTime+duration);
		int w = getIValueFromRelative(1080);	//放大到1080的尺寸
		// The drawn width is 80% of the bitmap width. Subtracting showWidth/2 below centres the
		// image on the chosen x.
		int showWidth= Math.round(bitmaps.get(0).getWidth()*0.8f);

		if (flag==0){
			animImage.setX(random.nextInt(w/4)-showWidth/2);
			flag=1;
		}else if (flag==1){
			// If w is 1080 and showWidth is 200, this band gives x in [440, 710): 540 plus [0,
			// 270) minus 100.
			animImage.setX(w/2+random.nextInt(w/4)-showWidth/2);
			flag=2;
		}else if (flag==2){
			animImage.setX(w/4+random.nextInt(w/4)-showWidth/2);
			flag=3;
		}else if (flag==3){
			animImage.setX(3*w/4+random.nextInt(w/4)-showWidth/2);
			flag=0;
		}

		animImage.setShowWidth(showWidth);

		List<ValueAnimator> list=new ArrayList<>();

		// Moves linearly from 600 to -300 in relative units, so the image travels upward past the
		// top over its lifetime.
		ObjectAnimator move = ObjectAnimator.ofFloat(animImage, "y", new float[]{getIValueFromRelative(600),-getIValueFromRelative(300)});
		setAnim(move, duration);
		list.add(move);

		// Six keyframes, so alpha reaches 255 within the first fifth of the duration and then
		// holds there.
		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha",new int[]{0,255,255,255,255,255});
		alpha.setDuration(duration);
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setRepeatCount(0);
		list.add(alpha);

		// Starts at 0 so the image is invisible until the alpha animator runs.
		animImage.setAlpha(0);
		animImage.setAnimators(list);

		animImages.add(animImage);

	}

	private void setAnim(ObjectAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);

	}

	@Override
	public int hashCode() {
		// Returns a constant, so every instance of this class has the same hash code.
		return -597678949;
	}

	@Override
	public void onRelease() {
		// Recycling happens only when delCreateObjectRecord returns true. Slots are nulled
		// afterwards so addAnimImage's null check skips them.
		if(!delCreateObjectRecord(MotherLoveFramePart.class)){
			return;
		}
		if(bmps!=null){
			for (Bitmap bitmap : bmps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i]=null;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long absTime) {
		// The first touch adds ten images at once and sets lastAddTime as the base for later
		// bursts.
		if (isFirst){
			for (int i = 0; i < 10; i++) {
				addAnimImage(absTime - startTime, 0);
			}
			isFirst=false;
			lastAddTime = absTime;
		}

		// The absolute value means a backward jump in time also triggers a burst. With duration
		// 4000, touches at 0 and 2001 produce two bursts, but a touch at 2000 produces none.
		if (Math.abs(absTime-lastAddTime) > duration/2){
			for (int i = 0; i < 10; i++) {
				addAnimImage(absTime - startTime, 0);
			}
			lastAddTime = absTime;
		}
	}

}
