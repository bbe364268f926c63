/*
 * Spawns two kinds of upward-drifting particles on touch. One kind uses the single loaded image,
 * tinted from a pink palette. The other uses a white circle bitmap drawn at construction, tinted
 * white or off-white. Both bitmaps are static and shared: they are created only when
 * addCreateObjectRecord returns true and recycled in onRelease only when delCreateObjectRecord
 * returns true. Each call to onTouch adds one of each kind while isFirst is set, or when the gap
 * since the previous call exceeds duration/8.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class MothersDayFramePart extends AbsTouchAnimPart{

	private static String[] paths = new String[]{
			"frame/mothersday/01.png"
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Shared 80x80 bitmap with a centred circle, created by drawCircle and used by addAnimImage2.
	 */
	private static Bitmap bmp1;
	private boolean isFirst=true;
	/**
	 * RRGGBB hex strings without '#'. Each pair is parsed in base 16 and divided by 255 to give a
	 * 0–1 channel for setRGB.
	 */
	private String[] colors={"e493b4","ffa3c8","7e5165","bf7a96"};
	private String[] colors1={"FFFFFF","F8F8FF"};
	public MothersDayFramePart(Context mContext, long duration) {
		super(mContext, duration);

		if(addCreateObjectRecord(MothersDayFramePart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = ImageViewRecycler.loadBitmap(mContext.getResources(), paths[i]);
			}
			drawCircle();
		}
	}

	private void addAnimImage(float x, float y, long startTime) {
		if(bmps==null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps=new ArrayList<Bitmap>();

		int index = random.nextInt(bmps.length);
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);

		// The start time is scaled by 4, so a touch 250 ms into the part starts its particle at
		// 1000.
		startTime = startTime*4;
		animImage.setStartTime(startTime);
		animImage.setEndTime(startTime+duration);

		int i = random.nextInt(colors.length);
		// For "e493b4" the channels are 228/255≈0.894, 147/255≈0.576 and 180/255≈0.706.
		animImage.setRGB(Integer.valueOf(colors[i].substring(0,2),16)/255.0f,
				Integer.valueOf(colors[i].substring(2,4),16)/255.0f,
				Integer.valueOf(colors[i].substring(4,6),16)/255.0f);

		// Width is 10 to 54 inclusive.
		animImage.setShowWidth(random.nextInt(45)+10);

		List<ValueAnimator> list=new ArrayList<>();

		int w = (int) canvasWidth;
		// Clamping to 31 keeps the bound w-30 at least 1, because nextInt throws on a zero or
		// negative bound.
		if(w<31)
			w=31;
		int h = (int) canvasHeight;
		if(h<31)
			h=31;

		animImage.setX(random.nextInt(w-30));
		animImage.setY(random.nextInt(h-30));

		int rangeHeight = getIValueFromRelative(2000);
		int randomHeight = random.nextInt(rangeHeight);
		// The travel distance always equals rangeHeight. With range 2000 and randomHeight 500, y
		// goes from 500 to -1500.
		ObjectAnimator move = ObjectAnimator.ofFloat(animImage, "y", new float[]{randomHeight,-(rangeHeight-randomHeight)});
		setAnim(move, duration);
		list.add(move);

		// Fades in over 500 ms with the default interpolator, then holds at 255.
		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha",new int[]{0,255,255,255});
		alpha.setDuration(500);
		list.add(alpha);

		animImage.setAlpha(255);
		animImage.setAnimators(list);

		animImages.add(animImage);

	}

	private void addAnimImage2(float x, float y, long startTime) {
		if(bmp1==null) return;
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps=new ArrayList<Bitmap>();

		bitmaps.add(bmp1);
		animImage.setImages(bitmaps);

		// The start time is scaled by 1.5 and jittered by less than duration/60, so duration must
		// be at least 60. With startTime 400 and duration 6000, the start is 600 plus 0–99.
		startTime = (long) (startTime*1.5) + random.nextInt((int) (duration/60));
		long endTime = startTime + duration;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);

		int i = random.nextInt(colors1.length);
		animImage.setRGB(Integer.valueOf(colors1[i].substring(0,2),16)/255.0f,
				Integer.valueOf(colors1[i].substring(2,4),16)/255.0f,
				Integer.valueOf(colors1[i].substring(4,6),16)/255.0f);

		int size = 10+random.nextInt(30);
		animImage.setShowWidth(size);

		List<ValueAnimator> list=new ArrayList<>();

		int w = (int) canvasWidth;
		if(w<31)
			w=31;
		int h = (int) canvasHeight;
		if(h<31)
			h=31;

		int offset = 30;
		animImage.setX(random.nextInt(w - offset));
		animImage.setY(random.nextInt(h - offset));

		int rangeHeight = getIValueFromRelative(2000);
		int randomHeight = random.nextInt(rangeHeight);
		ObjectAnimator move = ObjectAnimator.ofFloat(animImage, "y", new float[]{randomHeight,-(rangeHeight-randomHeight)});
		setAnim(move, duration);
		list.add(move);

		// Alpha falls linearly from 60 to 30 over the particle's whole lifetime, keeping these
		// circles faint.
		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha",new int[]{60,30});
		setAnim(alpha, endTime-startTime);
		list.add(alpha);

		animImage.setAlpha(20);
		animImage.setAnimators(list);

		animImages.add(animImage);

	}

	private void setAnim(ObjectAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);

	}

	public void drawCircle(){
		// Only a radius-15 circle at the centre is painted; the rest of the 80x80 bitmap stays
		// transparent.
		bmp1 = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp1);

		//创建一个画笔
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		//抗锯齿
		mPaint.setAntiAlias(true);

		//创建一个圆
		canvas.drawCircle(40, 40, 15, mPaint);

	}

	@Override
	public int hashCode() {
		return -1890096244;
	}

	@Override
	public void onRelease() {
		if(!delCreateObjectRecord(MothersDayFramePart.class)){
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
		// bmp1 is set to null only in the branch where it was not already recycled.
		if(bmp1!=null){
			if(!bmp1.isRecycled()){
				bmp1.recycle();
				bmp1=null;
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long absTime) {
		if (isFirst){
			addAnimImage(x, y, absTime - startTime);
			addAnimImage2(x, y, absTime - startTime);
		}

		// lastAddTime is updated on every call, so this measures the gap between consecutive
		// touches. With duration 8000, touches must be more than 1000 ms apart.
		if (Math.abs(absTime-lastAddTime) > duration/8){
			addAnimImage(x, y, absTime - startTime);
			addAnimImage2(x, y, absTime - startTime);
		}
		lastAddTime = absTime;
	}

}
