/*
 * Slides black letterbox bars in from the top and bottom edges on the first touch. addUpAnimImage
 * paints one black bitmap, as wide as the canvas and an eighth of its height. It then wraps that
 * bitmap in two AnimImages whose y animators run over duration and whose end time is unbounded, so
 * the bars stay in place. onRelease recycles the bitmap when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class MovieSenseFramePart extends AbsTouchAnimPart {

	/**
	 * Static and shared by every instance; both slots end up holding the same bitmap.
	 */
	private static Bitmap[] bmps = new Bitmap[2];

	public MovieSenseFramePart(Context mContext, long duration) {
		super(mContext, duration);

	}

	private void addUpAnimImage(long startTime) {

		int color = Color.parseColor("#000000");

		int w =(int)canvasWidth;
		// The height is truncated before dividing, so a 1080 canvas gives 135-pixel bars.
		int h =(int)canvasHeight/8;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(color);

		bmps[0]=bmp;
		bmps[1]=bmp;

		for (int i = 0; i < bmps.length; i++) {

			List<Bitmap> list=new ArrayList<>();

			list.add(bmp);
			AnimImage animImage=new AnimImage(context);			//顶,底
			animImage.setImages(list);

			animImage.setBmpIndex(0);
			animImage.setStartTime(startTime);
			// Long.MAX_VALUE keeps the bars on screen after they finish sliding.
			animImage.setEndTime(Long.MAX_VALUE);

			animImage.setAlpha(255);

			animImage.setShowWidth(canvasWidth);

			List<ValueAnimator> animators = new ArrayList<>();
			ObjectAnimator tranAnimator =null;
			if (i==0){
				animImage.setY(-canvasHeight);
				animImage.setX(0);
				// The top bar moves from -height/8 to 0; on a 1080 canvas that is -135 to 0.
				tranAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{-(int)(canvasHeight/8f), 0f});
				setAnim(tranAnimator,duration);
				animators.add(tranAnimator);
				animImage.setAnimators(animators);
			}else if (i==1){
				animImage.setX(0);
				animImage.setY(canvasHeight);
				// The bottom bar moves from canvasHeight up to 7/8 of it; on a 1080 canvas that is
				// 1080 to 945.
				tranAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{(int)canvasHeight , (int)(7f*canvasHeight/8f)});
				setAnim(tranAnimator,duration);
				animators.add(tranAnimator);
				animImage.setAnimators(animators);
			}
			animImages.add(animImage);
		}
	}

	private void setAnim(ValueAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);

	}

	@Override
	public int hashCode() {
		return -1127955934;
	}

	@Override
	public void onRelease() {
		if(!delCreateObjectRecord(MovieSenseFramePart.class)){
			return;
		}
		if(bmps!=null){
			// Both slots hold the same bitmap, so the second pass finds it already recycled and
			// skips it.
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
		// Bars are added once per instance: isFirst is cleared right after, and later touches do
		// nothing.
		if (isFirst){
			addUpAnimImage(absTime-startTime);
			isFirst=false;
			lastAddTime = absTime;
		}

	}

}
