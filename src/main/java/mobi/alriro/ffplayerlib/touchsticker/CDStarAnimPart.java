/*
 * Spawns a star sprite, picked at random from five shared bitmaps, at the touch point; it flickers
 * in brightness and turns to one side while it lives. The constructor fills the static path and
 * bitmap arrays. onTouch throttles the spawning, and addAnimImage builds each sprite and widens
 * the part's endTime to cover it. onRelease recycles the shared bitmaps.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDStarAnimPart extends AbsTouchAnimPart {
	private static String[] paths = new String[5];
	private static Bitmap[] bmps = new Bitmap[5];
	public CDStarAnimPart(Context context, long startTime) {
		super(context, startTime);
		for(int i=0;i<paths.length;i++){
			paths[i]="touchanim/cd_star/"+"0"+(i+1)+".webp";
		}
		// Bitmaps load only when addCreateObjectRecord returns true; otherwise this instance uses
		// whatever the static array already holds.
		if(addCreateObjectRecord(CDStarAnimPart.class)){
			for(int i=0;i<paths.length;i++){
				bmps[i]=getImageFromAssets(paths[i]);
			}
		}
	}
	private void addAnimImage(float x,float y,long offsetTime){
		if(bmps==null)
			return;
		AnimImage animImage=new AnimImage(context);
		List<Bitmap> bmp=new ArrayList<Bitmap>();
		int index=random.nextInt(bmps.length);
		bmp.add(bmps[index]);
		animImage.setImages(bmp);		
		long startTime;
		long endTime;
		startTime=offsetTime;
		// Each star lives 1.5 times duration past its offset. With duration 1000 and offset 200 it
		// ends at 1700, and the part's endTime grows to startTime+1700 if it was smaller.
		endTime=startTime+duration+duration/2;
		if(this.endTime<(this.startTime+endTime)){
			this.endTime=this.startTime+endTime;
		}
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(250);
		int wi;
		int hi;
		// Width is 95 plus 0 to 38 relative units, height follows the image ratio, and the
		// position is shifted so the star is centred on the touch.
		wi=getIValueFromRelative(95)+getIValueFromRelative(random.nextInt(39));
		hi=Math.round(wi/animImage.getWhScale());
		x=x-wi/2;
		y=y-hi/2;
		
		animImage.setX(x);
		animImage.setY(y);
		animImage.setShowWidth(wi);		
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();//属性动画
		//亮度渐变从亮->暗->亮
		ObjectAnimator objectAnimator=ObjectAnimator.ofInt(animImage, "brightness",56,39,45,53,40,50,41,49,39,56,39);
		objectAnimator.setDuration(this.duration/2);
		objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		valueAnimators.add(objectAnimator);
		//旋转拖尾
		if(random.nextInt(2)==0)
			objectAnimator=ObjectAnimator.ofFloat(animImage, "rotate", 0,-60-random.nextInt(50));
		else
			objectAnimator=ObjectAnimator.ofFloat(animImage, "rotate", 0,60+random.nextInt(50));
		objectAnimator.setDuration(this.duration);
		valueAnimators.add(objectAnimator);
		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}
	private void setAnim(ObjectAnimator objectAnimator,long duration){
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
	}
	@Override
	public int hashCode() {
		return 0xd8ccf517;
	}	
	
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(CDStarAnimPart.class)){
			for(Bitmap bitmap:bmps){
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			for(int i=0;i<bmps.length;i++)
				bmps[i]=null;
		}
	}	


	@Override
	protected void onTouch(float x, float y, long currTime) {
		// The first touch spawns at once and seeds lastAddTime. After that a star is added only
		// when more than duration/10 has passed, for example more than 100 ms when duration is
		// 1000.
		if(isFirst){
			addAnimImage(x, y, currTime-startTime);
			isFirst=false;
			lastAddTime=currTime;
		}
		if(Math.abs(currTime-lastAddTime)>duration/10){
			addAnimImage(x, y, currTime-startTime);
			lastAddTime=currTime;
		}
	}
}
