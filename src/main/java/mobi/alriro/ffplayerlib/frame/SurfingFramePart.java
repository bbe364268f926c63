/*
 * Builds a surfing border overlay. Nine asset images are loaded once into slots 4 to 12 of a
 * static bitmap array, and each build fills slots 0 to 3 with solid strips drawn to the canvas
 * size. onTouch calls addAnimImage every time. A new set of thirteen layers, each lasting 10000 ms
 * of relative play time, is built on the first call and again whenever relative time reaches 1000
 * ms before the latest set ends, a threshold set by the index counter.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * surfing
 */

public class SurfingFramePart extends AbsTouchAnimPart {
	private static String[] paths = {
			"frame/surfing/surfing_0.webp",
			"frame/surfing/surfing_1.webp",
			"frame/surfing/surfing_2.webp",
			"frame/surfing/surfing_3.webp",
			"frame/surfing/surfing_4.webp",
			"frame/surfing/surfing_5.webp",
			"frame/surfing/surfing_6.webp",
			"frame/surfing/surfing_7.webp",
			"frame/surfing/surfing_8.webp",

	};

	// slots 0-3 hold the border bitmaps drawn at runtime, the rest the asset images
	private static Bitmap[] bmps = new Bitmap[paths.length + 4];
	/**
	 * Checked only for null, to tell whether a set exists; the loop in addAnimImage declares a
	 * local of the same name, so this instance is never added to animImages.
	 */
	private  AnimImage animImage;
	private boolean isFirst = true;

	public SurfingFramePart(Context context, long duration) {
		super(context, duration);
		if (addCreateObjectRecord(SurfingFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i + 4] = getImageFromAssets(paths[i]);
			}
		}
		// Strip thickness in pixels (15 dp), used for border sizes and for offsets of the top and
		// bottom decorations.
		linearWhite = DisplayUtil.dip2px(context, 15);
	}

	private void addAnimImage(long timePlay,boolean force) {
		if (bmps == null)
			return;
		// Builds when no set exists yet or when the caller forces it; otherwise the call does
		// nothing.
		if (animImage==null || force) {
			index++;
			animImage = new AnimImage(context);
			Log.e("TAG"," AnimImage 开始绘画");

			Context context = this.context;
			// The vertical strip is linearWhite by canvas height and the horizontal one is canvas
			// width by linearWhite; slots 0 and 2 share the first, and slots 1 and 3 share the
			// second.
			Bitmap verticalBmp  = Bitmap.createBitmap(linearWhite,(int)canvasHeight,Bitmap.Config.ARGB_8888);
			Canvas canvas1 = new Canvas(verticalBmp);
			canvas1.drawColor(0xFF9ADFFA);

			Bitmap horizontalBmp  = Bitmap.createBitmap((int)canvasWidth,linearWhite,Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(horizontalBmp);
			canvas2.drawColor(0xFF9ADFFA);

			bmps[0]=verticalBmp;
			bmps[1]=horizontalBmp;
			bmps[2]=verticalBmp;
			bmps[3]=horizontalBmp;

			for (int i = 0; i < bmps.length; i++) {
				AnimImage animImage = new AnimImage(context);
				List<Bitmap> bmpList = new ArrayList<Bitmap>();
				bmpList.add(bmps[i]);

				animImage.setImages(bmpList);
				animImage.setBmpIndex(0);
				animImage.setShowWidth(canvasWidth / 10f);
				animImage.setStartTime(timePlay);
				// All layers of a set share a 10000 ms window from timePlay, matching the 10000 ms
				// step in the onTouch threshold.
				animImage.setEndTime(timePlay + 10000);
				animImage.setAlpha(255);

				List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();
				// Animates alpha from 255 to 255, so opacity stays full for the whole 1800 ms run.
				ObjectAnimator anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
				setAnim(anim, 3600/2);
				animatorList.add(anim);
				animImage.setAnimators(animatorList);


				// Slots 0 to 3 frame the canvas on the left, top, right and bottom edges.
				if(i==0){
					animImage.setX(0);
					animImage.setY(0);
					animImage.setShowWidth(linearWhite);
				}else if(i==1){
					animImage.setX(0);
					animImage.setY(0);
					animImage.setShowWidth(canvasWidth);
				}else if(i==2){
					animImage.setX(canvasWidth - linearWhite);
					animImage.setY(0);
					animImage.setShowWidth(linearWhite);
				}else if(i==3){
					animImage.setX(0);
					animImage.setY(canvasHeight - linearWhite);
					animImage.setShowWidth(canvasWidth);
				}else if(i==4){
					animImage.setX(0);
					animImage.setY(canvasHeight - DisplayUtil.dip2px(context,46f));
					animImage.setShowWidth(DisplayUtil.dip2px(context,45f));
				}else if(i==5){
					animImage.setX(0);
					animImage.setY(0);
					animImage.setShowWidth(DisplayUtil.dip2px(context,55));
				}else if(i==6){
					animImage.setX(canvasWidth*0.222f);
					animImage.setY(linearWhite/2);
					// The canvasWidth*0.262f terms cancel, so the width is 113 dp up to float
					// rounding; slots 7, 8, 10, 11 and 12 follow the same pattern with their own
					// dp values.
					animImage.setShowWidth(canvasWidth*0.262f+DisplayUtil.dip2px(context,113f)-canvasWidth*0.262f);
				}else if(i==7){
					animImage.setX(canvasWidth*0.394f);
					animImage.setY(linearWhite*0.3f);
					animImage.setShowWidth(canvasWidth*0.394f+DisplayUtil.dip2px(context,21)-canvasWidth*0.394f);
				}else if(i==8){
					animImage.setX(canvasWidth*0.75f);
					animImage.setY(linearWhite*0.66f);
					animImage.setShowWidth(canvasWidth*0.688f+DisplayUtil.dip2px(context,18)-canvasWidth*0.688f);
				}else if(i==9){
					animImage.setX(canvasWidth - DisplayUtil.dip2px(context,58));
					animImage.setY(canvasHeight - DisplayUtil.dip2px(context,52));
					// Works out to 58 dp, so this image reaches the right edge.
					animImage.setShowWidth(canvasWidth-(canvasWidth - DisplayUtil.dip2px(context,58)));
				}else if(i==10){
					animImage.setX(canvasWidth*0.55f);
					animImage.setY(canvasHeight - DisplayUtil.dip2px(context,18)-linearWhite/2);
					animImage.setShowWidth(canvasWidth*0.65f+DisplayUtil.dip2px(context,20)-canvasWidth*0.65f);
				}else if(i==11){
					animImage.setX(canvasWidth*0.45f);
					animImage.setY(canvasHeight - DisplayUtil.dip2px(context,21.12f)-linearWhite*0.6f);
					animImage.setShowWidth(canvasWidth*0.569f+DisplayUtil.dip2px(context,23)-canvasWidth*0.569f);
				}else if(i==12){
					animImage.setX(canvasWidth*0.51f);
					animImage.setY(canvasHeight - DisplayUtil.dip2px(context,7.8f)-linearWhite*0.66f);
					animImage.setShowWidth(canvasWidth*0.51f+DisplayUtil.dip2px(context,14)-canvasWidth*0.51f);
				}

				animImages.add(animImage);
			}
		}

	}

	private void setAnim(ValueAnimator anim, long duation) {
		anim.setDuration(duation);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setRepeatCount(0);
	}

	int index=0;

	private int linearWhite;

	/**
	 * Scales a value measured against a 1080-unit reference to the canvas width; for example, 540
	 * on a 720 px canvas gives 360.
	 */
	public float getFWidthFromRelative(float relative) {

		return canvasWidth * (relative / 1080f);
	}

	public float getFHeightFromRelative(float relative) {
		return canvasHeight * (relative / 1080f);
	}

	/**
	 * Returns the same float as getFHeightFromRelative, with no rounding, unlike
	 * getIWidthFromRelative.
	 */
	public float getIHeightFromRelative(float relative) {
		return getFHeightFromRelative(relative);
	}

	public int getIWidthFromRelative(float relative) {
		return Math.round(getFWidthFromRelative(relative));
	}

	@Override
	public int hashCode() {
		return -735631244;
	}

	@Override
	public void onRelease() {
		// Recycles every live slot, including the drawn strips, but only when
		// delCreateObjectRecord reports true.
		if (delCreateObjectRecord(SurfingFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long timePlay) {

		Log.e("TAG", " (time - startTime)>=duration="+timePlay+" startTime="+startTime+" duration="+duration+" index="+index);
		// Forces a rebuild once relative time reaches 10000*index - 1000. Example: a first call at
		// 0 builds set 1; the next build comes at 9000, then at 19000. If the first call comes at
		// 25000, the next two calls rebuild again until index reaches 3.
		addAnimImage((timePlay - startTime), ((timePlay - startTime) >= (10000 * (index)-1000)));

	}
}
