/*
 * Spawns a star at each touch that drifts upward at a steep random angle, grows, spins and fades.
 * onTouch calls addStarAnim, which picks one of the shared static bitmaps, randomises timing,
 * size, path and spin, and adds the resulting AnimImage to animImages, extending this part's
 * endTime. The bitmaps are loaded in the constructor and recycled in onRelease, each gated by the
 * class-level record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class StarAnimPart extends AbsTouchAnimPart {
	

	/**
	 * The second asset is listed twice, so indexes 1 and 2 load the same image but get different
	 * widths in addStarAnim.
	 */
	private static String[] paths = new String[] {
		"touchanim/star/01.webp","touchanim/star/02.webp",
		"touchanim/star/02.webp","touchanim/star/03.webp",
		"touchanim/star/04.webp",
		
	};
	
	/**
	 * Has one slot per entry in paths and is shared by all instances; onRelease nulls the slots
	 * but keeps the array.
	 */
	private static Bitmap[] bmps = new Bitmap[paths.length];

	private PointF lastPoint;
	public StarAnimPart(Context context,long startTime) {
		super(context,startTime);
		if( addCreateObjectRecord(StarAnimPart.class)){
			for(int i=0;i<paths.length;i++){
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
	}
	
	private void addStarAnim(float touchX, float touchY,long startTime){
		if(bmps ==null){
			return;
		}
		
		AnimImage animImage = new AnimImage(context);
		// The index selects both the bitmap and the width below: index 0 is 110, 1 is 100, 2 is 60
		// and 3 is 50, while index 4 keeps the default of 100.
		int index = random.nextInt(bmps.length);
		
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		
		bitmaps.add(bmps[index]);
		
		animImage.setImages(bitmaps);

		// The start is delayed 0 to 99 ms, and the lifetime ranges from duration to just under
		// three times duration; with duration 1000 a star lives 1000 to 2999 ms.
		startTime = startTime + random.nextInt(100);
		long endTime = startTime+this.duration + random.nextInt((int) this.duration*2);
		if(this.endTime<(this.startTime+endTime)){
			this.endTime = this.startTime+endTime;
		}
		long totaltime =  endTime - startTime;
		
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(255);
		
		int showWidth = getIValueFromRelative(100);
		if(index == 0){
			showWidth = getIValueFromRelative(110);
		}else if(index == 1){
			showWidth = getIValueFromRelative(100);
		}else if(index == 2){
			showWidth = getIValueFromRelative(60);
		}else if(index == 3){
			showWidth = getIValueFromRelative(50);
		}
		int imgHeight = Math.round(showWidth/animImage.getWhScale());
		animImage.setX(touchX-showWidth/2);
		animImage.setY(touchY-imgHeight/2);
		animImage.setShowWidth(showWidth);
		

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		
		
		// The angle is 80 to 89 degrees, so the motion is mostly upward with a small sideways
		// drift. mark picks whether that drift goes left or right.
		float angle = 80+random.nextInt(10);
		float range = getIValueFromRelative(500)+random.nextInt(getIValueFromRelative(100));
		
		double cos = Math.cos(Math.toRadians(angle));
		double sin = Math.sin(Math.toRadians(angle));
		
		int mark = 1;
		if(random.nextInt(2)==0){
			mark = -1;
		}
		
		// With angle 80 and range 550, x moves by round(0.1736*550) = 96 pixels in the chosen
		// direction, and y rises by round(0.9848*550) = 542 pixels.
		ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x",
				animImage.getX(),
				animImage.getX() + Math.round(cos * range*mark));
		
		xAnim.setDuration(totaltime);
		xAnim.setInterpolator(new LinearInterpolator());
		xAnim.setRepeatCount(0);
		
		animators.add(xAnim);
		
		
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
				animImage.getY(),
				animImage.getY() - Math.round(sin * range)
		);
		
		yAnim.setDuration(totaltime);
		yAnim.setInterpolator(new LinearInterpolator());
		yAnim.setRepeatCount(0);
		
		animators.add(yAnim);
		
		

		ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(animImage, "showWidth",
				showWidth/2,
				showWidth
		);
		sizeAnim.setDuration(totaltime);
		sizeAnim.setInterpolator(new LinearInterpolator());
		sizeAnim.setRepeatCount(0);
		animators.add(sizeAnim);
		
		
		ObjectAnimator rotAnim = null;
		if(random.nextInt(2)==0){
			rotAnim = ObjectAnimator.ofFloat(animImage, "rotate",
					0,
					360
			);
		}else{
			rotAnim = ObjectAnimator.ofFloat(animImage, "rotate",
					360,
					0
			);
		}
		
		// One turn lasts totaltime-200 plus 0 to 199 ms and restarts without end, so a 1500 ms
		// star spins once every 1300 to 1499 ms in a random direction.
		rotAnim.setDuration(totaltime-200+random.nextInt(Math.round(200)));
		rotAnim.setInterpolator(new LinearInterpolator());
		rotAnim.setRepeatCount(ValueAnimator.INFINITE);
		rotAnim.setRepeatMode(ValueAnimator.RESTART);
		
		animators.add(rotAnim);
		
		
		// Equally spaced keyframes keep the star nearly opaque for two thirds of its life, then
		// fade it to 0 in the last third.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",
				255,250,240,0
		);
		alphaAnim.setDuration(totaltime);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setRepeatCount(0);
		
		animators.add(alphaAnim);
		
		
		animImage.setAnimators(animators);
		
		animImages.add(animImage);
	
	}

	@Override
	public int hashCode() {
		return 3540562;
	}

	@Override
	public void onRelease() {
		// Each non-null bitmap that is not yet recycled is recycled, then every slot is cleared,
		// but only when the record call returns true.
		if(delCreateObjectRecord(StarAnimPart.class)){
			for(Bitmap bmp:bmps){
				if(bmp!=null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			for(int i=0;i<bmps.length;i++){
				bmps[i] = null;
			}
		}
	}

	@Override
	protected void onTouch(float touchX, float touchY, long touchTime) {
		if(isFirst){
			addStarAnim(touchX, touchY, touchTime-startTime);
			
			isFirst = false;
			lastAddTime = touchTime;
		}
		
		// touchTime is a long, so this skips only a repeat at the exact same time as the last add;
		// that includes the first touch, which has just added its star.
		if(Math.abs(touchTime-lastAddTime)<1){
			return;
		}
		
		addStarAnim(touchX, touchY, touchTime-startTime);
		lastAddTime = touchTime;
	}
	
}
