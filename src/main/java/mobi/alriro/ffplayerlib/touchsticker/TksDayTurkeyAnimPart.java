/*
 * Spawns touch-driven sticker sprites: each batch is one large two-frame sprite centred on the
 * touch point that wobbles and pulses, plus six small tinted particles that fly upward along
 * random curves while fading. onTouch adds a batch on the first touch, then again whenever enough
 * time has passed since lastAddTime. Each batch builds an AnimImage with its own list of animators
 * and appends it to animImages, and endTime is pushed out to cover it. All instances share the
 * static bitmap arrays, which the constructor loads and onRelease frees.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class TksDayTurkeyAnimPart extends AbsTouchAnimPart {

	/**
	 * Frame images for the main sprite; bmps holds their bitmaps at the same indexes and is
	 * static, so every instance draws from one shared set.
	 */
	private static String[] paths={"touchanim/tks_day_turkey/01.png","touchanim/tks_day_turkey/02.png"};
	/**
	 * Particle images; addAnimImage1 picks one of bmps1 at random, so adding paths here widens the
	 * choice with no other change.
	 */
	private static String[] paths1={"touchanim/tks_day_turkey/001.png"};
	private static Bitmap[] bmps=new Bitmap[paths.length];
	private static Bitmap[] bmps1=new Bitmap[paths1.length];
	/**
	 * Tint choices as six hex digits RRGGBB; addAnimImage1 slices each into three two-digit pairs,
	 * so every entry must be exactly six hex characters.
	 */
	private String[] colors={"EEDD82"};

	public TksDayTurkeyAnimPart(Context context, long time) {
		super(context, time);
		// Bitmaps are loaded only when addCreateObjectRecord returns true; otherwise this instance
		// reuses what the static arrays already hold.
		if(addCreateObjectRecord(TksDayTurkeyAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
			}
			for (int i = 0; i < paths1.length; i++) {
				bmps1[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths1[i]);
			}
		}
	}

	/**
	 * Adds the main sprite centred on the touch point; time is milliseconds since startTime, as
	 * onTouch passes it.
	 */
	private void addAnimImage(float x, float y, long time) {
		if(bmps == null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap>imgs = new ArrayList<Bitmap>();
		for(int i = 0; i < bmps.length; i++)
		{
			imgs.add(bmps[i]);
		}
		animImage.setImages(imgs);
		// nextInt(100) - 200 lies in -200..-101, so the sprite lives for duration plus 101..200
		// ms; e.g. time 0, duration 3000 and nextInt 50 give 0 + 3000 + 150 = 3150.
		long timeLength = time + duration - (random.nextInt(100) - 200);
		// endTime is absolute while timeLength is relative, hence adding startTime; endTime only
		// grows, so the part lasts until its latest sprite ends.
		if(endTime < timeLength + startTime){
			endTime = timeLength + startTime;
		}
		long animTime = timeLength - time;
		animImage.setStartTime(time);
		animImage.setEndTime(timeLength);

		animImage.setAlpha(225);

		int w = getIValueFromRelative(200);
		// Height follows the image aspect ratio, so halving w and h centres the sprite on the
		// touch point.
		int h = Math.round(w / animImage.getWhScale());
		animImage.setX(x - w/2);
		animImage.setY(y - h/2);
		animImage.setShowWidth(w);

		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

		// Ten keyframes, four at 0 and six at 1: the first frame shows early, then the sprite
		// switches to the second frame for the rest of animTime.
		ObjectAnimator oa_bmpIndex = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 0, 0, 0, 1, 1, 1, 1, 1, 1);
		oa_bmpIndex.setDuration(animTime);
		anims.add(oa_bmpIndex);

		// getIValueFromRelative(5) must be positive or Random.nextInt throws; the wobble amplitude
		// arg is at least 2 degrees.
		int arg = random.nextInt(getIValueFromRelative(5)) + 2;
		// Rocks between +arg and -arg with a few fixed offsets, all within 2000 ms whatever
		// animTime is.
		ObjectAnimator oa_rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, arg, 0, -arg, 5, arg, 0, -arg, 3, arg, -5, -arg, -3, arg, 0, -arg, 0, arg,
				0, -arg, 0, arg, 0, -arg, 0, arg, 0, -arg, 0, arg, 0, -arg, 0, arg, 0, -arg, 0, arg,
				0, -arg, 0, arg, 0, -arg, 0, arg, 0, -arg, 0, arg, 0, -arg, 0, -arg, 0, arg, 0, -arg,
				0, arg, 0, -arg, 0, arg, 0, -arg, 0, arg, 0, -arg);
		oa_rotate.setDuration(2000);
		anims.add(oa_rotate);

		ObjectAnimator oa_scaleX = ObjectAnimator.ofFloat(animImage, "xScale", 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f);
		ObjectAnimator oa_scaleY = ObjectAnimator.ofFloat(animImage, "yScale", 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1f, 1.1f);
		oa_scaleX.setDuration(2000);
		oa_scaleY.setDuration(2000);
		anims.add(oa_scaleX);
		anims.add(oa_scaleY);


		// A second pair on the same properties stays at 1 apart from one 1.5 keyframe at index 9
		// of 19, a single swell near the middle of animTime.
		ObjectAnimator oa_scaleX2 = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.0f, 1.0f, 1f, 1.0f, 1f, 1f, 1f, 1.0f, 1.5f, 1f, 1f, 1.0f, 1f, 1f, 1f, 1f, 1f, 1f);
		ObjectAnimator oa_scaleY2 = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.0f, 1.0f, 1f, 1.0f, 1f, 1f, 1f, 1.0f, 1.5f, 1f, 1f, 1.0f, 1f, 1f, 1f, 1f, 1f, 1f);
		oa_scaleX2.setDuration(animTime);
		oa_scaleY2.setDuration(animTime);
		anims.add(oa_scaleX2);
		anims.add(oa_scaleY2);


		animImage.setAnimators(anims);
		animImages.add(animImage);
	}

	/**
	 * Adds one small tinted particle that rises along a random quadratic curve while fading,
	 * spinning and growing.
	 */
	private void addAnimImage1(float x, float y, long time) {
		if(bmps1 == null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap>imgs = new ArrayList<Bitmap>();
		int idx = random.nextInt(bmps1.length);
		imgs.add(bmps1[idx]);
		animImage.setImages(imgs);

		int cid = random.nextInt(colors.length);
		// Each channel becomes a 0..1 fraction; for EEDD82 that is 238/255 ≈ 0.93, 221/255 ≈ 0.87
		// and 130/255 ≈ 0.51.
		animImage.setRGB(Integer.valueOf(colors[cid].substring(0,2),16)/255f,Integer.valueOf(colors[cid].substring(2,4),16)/255f,Integer.valueOf(colors[cid].substring(4,6),16)/255f);

		long timeLength = time + duration;
		if(endTime < timeLength + startTime){
			endTime = timeLength + startTime;
		}
		// The particle starts 2000 ms after time and ends at time + duration, so it has a visible
		// window only when duration exceeds 2000.
		animImage.setStartTime(time + 2000);
		animImage.setEndTime(timeLength);

		animImage.setAlpha(20);

		int w = getIValueFromRelative(50);
		int h = Math.round(w / animImage.getWhScale());
		animImage.setX(x - w/2);
		animImage.setY(y - h/2);
		animImage.setShowWidth(w);

		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
		// r picks one of three variants; each path starts 50 units above the image's top-left
		// corner, and variants 1 and 2 also shift it sideways by 5..9 or 7..13 units and up by
		// 0..9 more.
		int r = random.nextInt(3);
		Path path = new Path();
		// Control point within 99 units either side and 30..229 above the touch; end point within
		// 119 either side and 60..359 above, so every curve rises.
		float cx1 = x + (random.nextInt(2)==0?random.nextInt(100):-random.nextInt(100));
		float cy1 =  y - 30 -random.nextInt(200);
		float cx2 = x - (random.nextInt(2)==0?random.nextInt(120):-random.nextInt(120));
		float cy2 = y -60 -random.nextInt(300);
		ObjectAnimator alphaanim = null;
		ObjectAnimator rotateAnim = null;
		ObjectAnimator scalexAnim = null;
		ObjectAnimator scaleyAnim = null;
		if(r == 0){
			path.moveTo(1f * (int)(x - w/2), 1f * ((int)(y - h/2) - 50));
			path.quadTo(cx1,cy1,cx2,cy2);
			// Alpha holds at 20 then drops to 0 over the 2000 ms flight; the variants differ only
			// in start jitter and rotation range.
			alphaanim = ObjectAnimator.ofInt(animImage,"alpha",20,20,10,0);
			rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 150, 260);
			scalexAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.5f, 3.2f, 3.2f);
			scaleyAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.5f, 3.2f, 3.2f);
		}else if(r == 1){
			int temp = random.nextInt(2) == 0?(5+random.nextInt(5)):(-5-random.nextInt(5));
			path.moveTo(1f * ((int)(x - w/2)+temp), 1f * ((int)(y - h/2) - 50-random.nextInt(10)));
			path.quadTo(cx1,cy1,cx2,cy2);
			alphaanim = ObjectAnimator.ofInt(animImage,"alpha",20,20,10,0);
			rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 300, 100);
			scalexAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.5f, 3.2f, 3.2f);
			scaleyAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.5f, 3.2f, 3.2f);
		}else if(r == 2){
			int temp = random.nextInt(2)==0?(7+random.nextInt(7)):(-7-random.nextInt(7));
			path.moveTo(1f * ((int)(x - w/2)+temp), 1f * ((int)(y - h/2) - 50-random.nextInt(10)));
			path.quadTo(cx1,cy1,cx2,cy2);
			alphaanim = ObjectAnimator.ofInt(animImage,"alpha",20,20,10,0);
			rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 260);
			scalexAnim = ObjectAnimator.ofFloat(animImage, "xScale", 1.5f, 3.2f, 3.2f);
			scaleyAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1.5f, 3.2f, 3.2f);
		}

		if(alphaanim != null){
			alphaanim.setDuration(2000);
			alphaanim.setInterpolator(new LinearInterpolator());
			anims.add(alphaanim);
		}
		if(rotateAnim != null){
			rotateAnim.setDuration(2000);
			rotateAnim.setInterpolator(new LinearInterpolator());
			anims.add(rotateAnim);
		}
		if(scalexAnim != null && scaleyAnim != null){
			scalexAnim.setDuration(2000);
			scaleyAnim.setDuration(2000);
			scalexAnim.setInterpolator(new LinearInterpolator());
			scaleyAnim.setInterpolator(new LinearInterpolator());
			anims.add(scalexAnim);
			anims.add(scaleyAnim);
		}

		// PathMeasure supplies the curve's arc length, so position can advance at even speed along
		// it.
		final PathMeasure pathMeasure = new PathMeasure();
		pathMeasure.setPath(path,false);
		final float length = pathMeasure.getLength();

		// Each frame maps the animated distance 0..length to a point on the curve and moves the
		// image there, replacing the x and y set above.
		ValueAnimator animator = ValueAnimator.ofFloat(0, length);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				float[] pos = new float[2];
				pathMeasure.getPosTan(value,pos,null);
				animImage.setX(pos[0]);
				animImage.setY(pos[1]);
			}
		});
		animator.setDuration(2000);
		anims.add(animator);

		animImage.setAnimators(anims);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator a, long t){
		a.setDuration(t);
		a.setInterpolator(new LinearInterpolator());
		a.setRepeatCount(0);
	}

	/**
	 * Returns a constant, so every instance hashes the same.
	 */
	@Override
	public int hashCode() {
		return -1274270766;
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(TksDayTurkeyAnimPart.class)) {
			for (Bitmap b : bmps
					) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}

			for (Bitmap b : bmps1
					) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			for (int i = 0; i < bmps1.length; i++) {
				bmps1[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long currTime) {
		// The first touch adds one sprite and six particles at once; lastAddTime then equals
		// currTime, so the check below adds nothing more in the same call while duration is
		// non-negative.
		if(isFirst){
			addAnimImage(x,y,currTime - startTime);
			for(int i = 0;i<6;i++)
				addAnimImage1(x,y,currTime - startTime);
			isFirst = false;
			lastAddTime = currTime;
		}
		// While the touch continues, another batch comes whenever more than duration/15 ms has
		// passed; with duration 3000 that is every 201 ms or more.
		if(Math.abs(currTime - lastAddTime) > (duration / 15)){
			addAnimImage(x,y,currTime - startTime);
			for(int i = 0;i<6;i++)
				addAnimImage1(x,y,currTime - startTime);
			lastAddTime = currTime;
		}
	}
}
