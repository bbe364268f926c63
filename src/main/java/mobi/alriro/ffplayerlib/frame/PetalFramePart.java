/*
 * Spawns falling petal stickers in response to touches on a video canvas. When
 * addCreateObjectRecord returns true, the constructor fills a static bitmap array, shared by every
 * instance, from thirteen asset images; onRelease recycles and clears that array when
 * delCreateObjectRecord returns true. A touch that qualifies calls addAnimImage twice. Each call
 * picks a bitmap, a random time window and one of thirteen curved fall paths, builds path,
 * rotation and alpha animators, and appends the resulting AnimImage to the inherited animImages
 * list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PetalFramePart extends AbsTouchAnimPart {
	private static String[] paths = new String[] { "frame/petal/petal_1.png",
			"frame/petal/petal_2.png", "frame/petal/petal_3.png",
			"frame/petal/petal_4.png", "frame/petal/petal_5.png",
			"frame/petal/petal_6.png", "frame/petal/petal_7.png",
			"frame/petal/petal_8.png", "frame/petal/petal_9.png",
			"frame/petal/petal_10.png", "frame/petal/petal_11.png",
			"frame/petal/petal_12.png", "frame/petal/petal_13.png" };
	/**
	 * Static, so every instance shares these bitmaps; slots stay null until loaded, and onRelease
	 * nulls them again.
	 */
	private static Bitmap[] bmps = new Bitmap[13];
	private boolean isFirst = true;

	public PetalFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(PetalFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}

	}

	@Override
	public void onTouch(float x, float y, final long time) {
		// The first touch always emits two petals and starts the throttle clock; because
		// lastAddTime then equals time, the check below adds nothing more in that same call.
		if (isFirst) {
			for (int i = 0; i < 2; i++)
				addAnimImage(time - startTime);
			isFirst = false;
			lastAddTime = time;
		}

		// Later touches add two more petals only when more than duration / 30 has passed since the
		// last batch; for example, a duration of 3000 needs a gap above 100.
		if (Math.abs(lastAddTime - time) > duration / 30) {
			for (int i = 0; i < 2; i++)
				addAnimImage(time - startTime);
			lastAddTime = time;
		}
	}

	/**
	 * Index of the bitmap chosen last, used to steer the next pick away from it.
	 */
	int lastIndex = -1;

	/**
	 * The time argument is relative to startTime, since onTouch passes time - startTime.
	 */
	private void addAnimImage(final long time) {
		if (bmps == null)
			return;
		final AnimImage animImage = new AnimImage(context);
		List<Bitmap> frames = new ArrayList<Bitmap>();

		int index = random.nextInt(bmps.length);
		// A repeat of the previous bitmap gets exactly one redraw, which makes the same petal
		// twice in a row less likely but still possible.
		if (index == lastIndex) {
			index = random.nextInt(bmps.length);
		}
		lastIndex = index;
		// A bitmap cleared or recycled by onRelease makes this call add nothing.
		if (bmps[index] == null || bmps[index].isRecycled())
			return;
		frames.add(bmps[index]);
		animImage.setImages(frames);

		// The cast happens before the halving, so the delay falls in [0, (int) duration / 2); the
		// petal's window then lasts one full duration from that delayed start.
		final long offsetTime = random.nextInt((int) duration / 2);
		animImage.setStartTime(time + offsetTime);
		animImage.setEndTime(time + offsetTime + duration);

		int aDuration = (int) duration;
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// Base width is 40 units of a 1080-wide reference, rounded: on a 720-wide canvas, 720 * 40
		// / 1080 = 26.67 gives 27, and extraSize adds 0 to 29, so petals are 27 to 56 wide.
		final int showSize = getIWidthFromRelative(40);
		final int extraSize = random.nextInt(30);

		final float x1,y1;
		PathMeasure pathMeasure;
		Path path = new Path();
		// pick one of the falling paths at random
		switch (random.nextInt(bmps.length)){
			case 0:
				float lx = canvasWidth*0.1f;
				float ly = random.nextInt((int) (canvasHeight*0.55));
				float lx1 = 0;
				float ly1 = canvasHeight;

				x1= lx;
				y1 = ly;
				path.moveTo(lx,ly);
				// For example, from (0.1w, ly) to (0, h) the control point is the midpoint moved
				// 100 px left and 100 px down.
				path.quadTo(lx1+(lx-lx1)/2f-100,ly1+(ly-ly1)/2f+100,lx1,ly1);
				break;
			case 1:
				float rx = canvasWidth*(0.8f);
				float ry = getFHeightFromRelative(random.nextInt(120));
				float rx1 = canvasWidth;
				float ry1 = canvasHeight/2f;
				x1= rx;
				y1 = ry;
				path.moveTo(rx,ry);
				path.quadTo(rx1+(rx-rx1)/2f-50,ry1+(ry-ry1)/2f+50f,rx1,ry1);
				break;
			case 2:
				float rlx = canvasWidth*0.7f;
				float rly = random.nextInt((int) (canvasHeight*0.55));
				float rlx1 = getIWidthFromRelative(200)+rlx;
				float rly1 = canvasHeight;

				x1= rlx;
				y1 = rly;
				path.moveTo(rlx,rly);
				path.quadTo(rlx1+(rlx-rlx1)/2f-150,rly1+(rly-rly1)/2f+150,rlx1,rly1);
				break;
			case 3:
				float rlx2 = canvasWidth*0.6f+getIWidthFromRelative(random.nextInt(120));
				float rly2 = random.nextInt((int) (canvasHeight*0.55));
				float rlx3 = canvasWidth*0.6f-getIWidthFromRelative(150);
				float rly3 = canvasHeight;

				x1= rlx2;
				y1 = rly2;
				path.moveTo(rlx2,rly2);
				path.quadTo(rlx3+(rlx2-rlx3)/2f+150,rly3+(rly2-rly3)/2f-150,rlx3,rly3);
				break;
			case 4:
				float rlx4 = canvasWidth*0.8f;
				float rly4 = canvasHeight*0.3f+random.nextInt((int) (canvasHeight*0.4));
				float rlx5 = canvasWidth*0.68f;
				float rly5 = canvasHeight;
				x1= rlx4;
				y1 = rly4;
				path.moveTo(rlx4,rly4);
				path.quadTo(rlx5+(rlx4-rlx5)/2f-150,120+rly5-(rly4-rly5)/2f+150,rlx5,rly5);
				break;
			case 5:
				float rlx6 = canvasWidth/2f;
				float rly6 = random.nextInt((int) (canvasHeight*0.55));
				float rlx7 = canvasWidth;
				float rly7 = canvasHeight;

				x1= rlx6;
				y1 = rly6;
				path.moveTo(rlx6,rly6);
				path.quadTo(rlx7+(rlx6-rlx7)/2f-150,rly7+(rly6-rly7)/2f+150,rlx7,rly7);
				break;
			case 6:
				float rlx8 = canvasWidth*0.34f;
				float rly8 = random.nextInt((int) (canvasHeight*0.55));
				float rlx9 = 0;
				float rly9 = canvasHeight;
				x1= rlx8;
				y1 = rly8;
				path.moveTo(rlx8,rly8);
				// Here the control point is fixed at x = 0.34w, 300 reference units above the
				// bottom, instead of being derived from the midpoint.
				path.quadTo(canvasWidth*0.34f,canvasHeight-getFHeightFromRelative(300),rlx9,rly9);
				break;
			case 7:
				float rlx10 = canvasWidth/2f;
				float rly10 = 0;
				float rlx11 = canvasWidth/2f;
				float rly11 = canvasHeight*0.4f;
				float rlx12 = canvasWidth/2f;
				float rly12 = canvasHeight;
				x1= rlx10;
				y1 = rly10;
				// Falls straight down from the top centre as two joined curves, bending 100 px
				// left on the way to 0.4h, then 100 px right on the way to the bottom, which gives
				// a sway.
				path.moveTo(rlx10,rly10);
				path.quadTo(rlx11+(rlx10-rlx11)/2f-100,rly11+(rly10-rly11)/2f,rlx11,rly11);
				path.quadTo(rlx12+(rlx11-rlx12)/2f+100,rly12+(rly11-rly12)/2f,rlx12,rly12);
				break;
			case 8:
				float rlx13 = canvasWidth*0.3f;
				float rly13 = random.nextInt((int) (canvasHeight*0.55));
				float rlx14 = canvasWidth*0.5f;
				float rly14 = canvasHeight;

				x1= rlx13;
				y1 = rly13;
				path.moveTo(rlx13,rly13);
				path.quadTo(rlx14+(rlx13-rlx14)/2f-150,rly14+(rly13-rly14)/2f+150,rlx14,rly14);
				break;
			case 9:
				float rlx15 = canvasWidth*0.35f;
				float rly15 = random.nextInt((int) (canvasHeight*0.55));
				float rlx16 = canvasWidth*0.2f;
				float rly16 = canvasHeight;

				x1= rlx15;
				y1 = rly15;
				path.moveTo(rlx15,rly15);
				path.quadTo(rlx16+(rlx15-rlx16)/2f+150,120+rly16+(rly15-rly16)/2f-150,rlx16,rly16);
				break;
			case 10:
				float rlx17 = canvasWidth*0.2f;
				float rly17 = random.nextInt((int) (canvasHeight*0.55));
				float rlx18 = canvasWidth*0.4f;
				float rly18 = canvasHeight;

				x1= rlx17;
				y1 = rly17;
				path.moveTo(rlx17,rly17);
				path.quadTo(rlx18+(rlx17-rlx18)/2f-30,rly18+(rly17-rly18)/2f+30,rlx18,rly18);
				break;
			case 11:
				float rlx19 = canvasWidth*0.6f;
				float rly19 = random.nextInt((int) (canvasHeight*0.55));
				float rlx20 = canvasWidth*0.2f;
				float rly20 = canvasHeight;
				x1= rlx19;
				y1 = rly19;
				path.moveTo(rlx19,rly19);
				path.quadTo(rlx20+(rlx19-rlx20)/2f-150,rly20+(rly19-rly20)/2f+150,rlx20,rly20);
				break;
			case 12:
				float rlx21 = canvasWidth*0.7f;
				float rly21 = random.nextInt((int) (canvasHeight*0.55));
				float rlx22 = canvasWidth*0.8f;
				float rly22 = canvasHeight;

				x1= rlx21;
				y1 = rly21;
				path.moveTo(rlx21,rly21);
				path.quadTo(rlx22+(rlx21-rlx22)/2f+50,rly22+(rly21-rly22)/2f-50,rlx22,rly22);
				break;
			default:
				x1= 0;
				y1=0;
				break;
		}

		pathMeasure = new PathMeasure();
		// forceClosed false measures only the drawn curve, without a closing segment back to the
		// start.
		pathMeasure.setPath(path, false);
		final PathMeasure pathMeasure1 = pathMeasure;

		// The animator runs over distance along the path, and the listener turns each distance
		// into an x, y position through getPosTan, ignoring the tangent.
		final ValueAnimator pathAnimator = ValueAnimator.ofFloat(0,pathMeasure1.getLength());
		setAnim(pathAnimator, aDuration);
		pathAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						float length = (float) animator.getAnimatedValue();
						float[] pos = new float[2];
						pathMeasure1.getPosTan(length, pos, null);
						animImage.setX(pos[0]);
						animImage.setY(pos[1]);
					}
				});
		animators.add(pathAnimator);

		animImage.setShowWidth(showSize+extraSize);
		// Places the petal at the path start, so it is already in position before the first
		// update.
		animImage.setX(x1);
		animImage.setY(y1);
		// Eleven keyframes give ten equal steps: fade in over the first tenth, hold full opacity,
		// fade out over the last tenth.
		ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha",
				new int[] { 0, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0 });
		setAnim(alpha, aDuration);
		// Set after setAnim so that the linear interpolator replaces the accelerate-decelerate one
		// and the fades stay evenly paced.
		alpha.setInterpolator(new LinearInterpolator());

		// Spins from 0 to a random angle below 720 degrees over the same duration.
		ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate",
				new float[] { 0, random.nextInt(720) });
		setAnim(rotate, aDuration);
		animators.add(rotate);
		animators.add(alpha);

		animImage.setAlpha(255);
		animImage.setAnimators(animators);

		animImages.add(animImage);

	}

	/**
	 * Shared settings: each animator plays once for the given duration on an ease-in-out curve.
	 */
	private void setAnim(ValueAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setRepeatCount(0);
	}



	/**
	 * Scales a value from the 1080 reference to the canvas height; for example, 300 on a 1920-high
	 * canvas gives 533.3.
	 */
	public float getFHeightFromRelative(float height) {
		return canvasHeight * (height / 1080f);
	}
	public float getFWidthFromRelative(float width) {
		return canvasWidth * (width / 1080f);
	}
	private long lastAddTime;

	public float getIHeightFromRelative(float height) {
		return canvasHeight * (height / 1080f);
	}

	public int getIWidthFromRelative(float width) {
		// Same scaling as the float width version, but rounded to an int.
		return Math.round(canvasWidth * (width / 1080f));
	}

	/**
	 * Every instance returns the same constant, so all instances hash alike.
	 */
	@Override
	public int hashCode() {
		return 1024530614;
	}

	@Override
	public void onRelease() {
		// The shared bitmaps are freed only when delCreateObjectRecord returns true; nulling the
		// slots afterwards makes addAnimImage skip them.
		if (delCreateObjectRecord(PetalFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && bmp.isRecycled() == false)
					bmp.recycle();
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}
}
