/*
 * Scatters gold hearts and tiny stars around a touch point; each piece keeps full opacity, then
 * fades out. onTouch keeps two timers, so stars come six at a time at a fast rate and hearts one
 * at a time at a slower rate. Each piece is an AnimImage with one alpha animator, appended to
 * animImages while endTime is stretched to cover it. Bitmaps live in static arrays shared by all
 * instances, loaded by the constructor and freed by onRelease.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDGoldLoveAnimPart extends AbsTouchAnimPart {

	/**
	 * Every constructor fills this with 01.webp and 02.webp; bmps holds the matching bitmaps at
	 * the same indexes.
	 */
	private static String[] paths=new String[2];
	private static String[] pathStar ={"touchanim/vd_gold_love/03.png","touchanim/vd_gold_love/04.png","touchanim/vd_gold_love/05.png","touchanim/vd_gold_love/06.png"};
	private static Bitmap[] bmps=new Bitmap[2];
	private static Bitmap[] bmpstar=new Bitmap[4];

	public VDGoldLoveAnimPart(Context context, long time) {
		super(context, time);
		for (int i = 0; i < paths.length; i++) {
			paths[i]="touchanim/vd_gold_love/0"+(i+1)+".webp";
		}
		// Images load only when addCreateObjectRecord returns true; other instances reuse the
		// static bitmaps.
		if(addCreateObjectRecord(VDGoldLoveAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
			for (int i = 0; i < pathStar.length; i++) {
				bmpstar[i] = getImageFromAssets(pathStar[i]);
			}
		}
	}

	/**
	 * Adds one heart near the touch point with a fixed random tilt.
	 */
	private void addAnimImage(float x, float y, long time) {

		if(bmps == null) return;

		AnimImage animImage = new AnimImage(context);

		List<Bitmap>imgs = new ArrayList<Bitmap>();
		int idx = random.nextInt(bmps.length);
		imgs.add(bmps[idx]);
		animImage.setImages(imgs);

		// Lifetime is 1.5 × duration; with duration 2000 and time 0 the heart ends at 3000, and
		// endTime becomes at least startTime + 3000.
		long timeLength = time + duration + duration/2;
		if(endTime < timeLength + startTime){
			endTime = timeLength + startTime;
		}
		animImage.setStartTime(time);
		animImage.setEndTime(timeLength);
		animImage.setAlpha(255);

		// Width is 50 relative units plus 0..99 more; each offset is getIValueFromRelative of
		// 0..159 minus that of 80, so a draw of 80 gives no offset.
		int w = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(100));
		int h = Math.round(w / animImage.getWhScale());

		float xx = getIValueFromRelative(random.nextInt(160)) - getIValueFromRelative(80);
		float yy = getIValueFromRelative(random.nextInt(160)) - getIValueFromRelative(80);

		animImage.setX(x - w/2+xx);
		animImage.setY(y - h/2+yy);
		animImage.setShowWidth(w);

		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
		// With AccelerateInterpolator the fraction t becomes t², and alpha stays 255 until t²
		// reaches 0.75, so the fade begins near 87% of duration.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage,"alpha",255,255,255,255,0);
		alphaAnim.setDuration(duration);
		alphaAnim.setInterpolator(new AccelerateInterpolator());
		anims.add(alphaAnim);
		int rotateStep = 60;
		// Set once to -30..29 degrees; no animator changes it.
		int rotate = random.nextInt(rotateStep) - 30;
		animImage.setRotate(rotate);
		animImage.setAnimators(anims);
		animImages.add(animImage);
	}
	/**
	 * Adds one star from 5..9 relative units wide, scattered wider than the hearts, with the same
	 * lifetime and fade.
	 */
	private void addAnimImage1(float x, float y, long time) {

		if(bmpstar == null) return;

		AnimImage animImage = new AnimImage(context);

		List<Bitmap>imgs = new ArrayList<Bitmap>();
		int idx = random.nextInt(bmpstar.length);
		imgs.add(bmpstar[idx]);
		animImage.setImages(imgs);

		long timeLength = time + duration + duration/2;
		if(endTime < timeLength + startTime){
			endTime = timeLength + startTime;
		}
		animImage.setStartTime(time);
		animImage.setEndTime(timeLength);
		animImage.setAlpha(255);

		int w = getIValueFromRelative(5) + getIValueFromRelative(random.nextInt(5));
		int h = Math.round(w / animImage.getWhScale());
		float xx = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);
		float yy = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);

		animImage.setX(x - w/2+xx);
		animImage.setY(y - h/2+yy);
		animImage.setShowWidth(w);

		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage,"alpha",255,255,255,255,0);
		alphaAnim.setDuration(duration);
		alphaAnim.setInterpolator(new AccelerateInterpolator());
		anims.add(alphaAnim);
		animImage.setAnimators(anims);
		animImages.add(animImage);
	}

	@Override
	public int hashCode() {
		return 900020868;
	}

	@Override
	public void onRelease() {
		// Frees and clears the shared bitmaps only when delCreateObjectRecord returns true.
		if(delCreateObjectRecord(VDGoldLoveAnimPart.class)) {
			for (Bitmap b : bmps
					) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			for (Bitmap b : bmpstar
					) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
			for (int i = 0; i < bmpstar.length; i++) {
				bmpstar[i] = null;
			}
		}
	}

	/**
	 * Star timer, kept apart from lastAddTime so stars and hearts spawn at different rates.
	 */
	long lastAddTime1;
	@Override
	protected void onTouch(float x, float y, long currTime) {

		// The first call adds one heart and one star and starts both timers at currTime, so
		// neither check below fires in the same call.
		if(isFirst){
			addAnimImage(x, y, currTime - startTime);
			addAnimImage1(x,y,currTime - startTime);
			isFirst = false;
			lastAddTime = currTime;
			lastAddTime1 = currTime;
		}
		// Six stars come whenever more than duration/50 ms has passed, e.g. every 41 ms or more
		// for duration 2000; hearts below need more than duration/5, 401 ms.
		if(Math.abs(currTime - lastAddTime1) > (duration / 50)){
			for(int i = 0;i<6;i++)
			{
				addAnimImage1(x,y,currTime - startTime);
			}
			lastAddTime1 = currTime;
		}
		if(Math.abs(currTime - lastAddTime) > (duration / 5)){
			addAnimImage(x, y, currTime - startTime);
			lastAddTime = currTime;
		}
	}
}
