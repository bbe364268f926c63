/*
 * Shows a fading glass image at a touch point, adding at most one new image per duration. onTouch
 * adds one on the first touch and another only when more than duration has passed. addAnimImage
 * picks one of two shared bitmaps, centers it and fades its alpha linearly to zero. The bitmaps
 * are loaded through getImageFromAssets when addCreateObjectRecord returns true and recycled in
 * onRelease when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class GlassAnimPart extends AbsTouchAnimPart {

	private static String[] paths = {"touchanim/glass/01.webp", "touchanim/glass/02.webp"};
	private static Bitmap[] bmps = new Bitmap[2];

	public GlassAnimPart(Context context, long startTime) {
		super(context, startTime);
		// The bitmaps are shared by all instances and loaded only for the first one
		if(addCreateObjectRecord(GlassAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}

	private void addAnimImage(float x, float y, long cTime) {
		if (bmps == null) {
			return;
		}

		AnimImage image = new AnimImage(context);
		List<Bitmap> images = new ArrayList<>();
		int a = random.nextInt(bmps.length);
		images.add(bmps[a]);
		image.setImages(images);

		// The image starts at once and lives exactly duration, and the part's endTime is extended
		// to this image's absolute end.
		long startTime = cTime;
		long endTime = startTime + duration;
		if (this.endTime < this.startTime + endTime){
			this.endTime = this.startTime + endTime;
		}

		image.setStartTime(startTime);
		image.setEndTime(endTime);
		// The first bitmap is shown at relative width 480 and the second at 300, both centered on
		// the touch.
		int size = getIValueFromRelative(a==0? 480:300);
		int h = Math.round(size / image.getWhScale());
		image.setX(x - size / 2);
		image.setY(y - h / 2);
		image.setShowWidth(size);

		List<ValueAnimator> anims = new ArrayList<>();

		ObjectAnimator animAlpha = ObjectAnimator.ofInt(image, "alpha", new int[]{255, 250, 240 , 0});
		// The fade covers endTime minus cTime, which equals duration.
		setAnim(animAlpha, endTime - cTime);
		anims.add(animAlpha);

		image.setAnimators(anims);
		animImages.add(image);
	}


	private void setAnim(ObjectAnimator animator, long time) {
		animator.setDuration(time);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return -65500896;
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(GlassAnimPart.class)) {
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
		// Each image lasts duration, and the next needs a gap longer than duration, so a new glass
		// appears only after the previous one has faded out.
		if(isFirst){
			addAnimImage(x, y, cTime - startTime);
			isFirst = false;
			lastAddTime = cTime;
		}
		if (Math.abs(cTime - lastAddTime) > duration) {
			addAnimImage(x, y, cTime - startTime);
			lastAddTime = cTime;
		}
	}
}
