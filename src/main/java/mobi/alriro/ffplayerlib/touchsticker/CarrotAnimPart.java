/*
 * Scatters carrot sprites around each touch. Each flies off in a random direction while its width
 * eases toward a common size and it fades out. Seventeen bitmaps are shared statically, loaded in
 * the constructor and recycled in onRelease under the create-record checks. onTouch sends bursts
 * of four through addAnimImage, which also extends the part's endTime to the latest sprite end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CarrotAnimPart extends AbsTouchAnimPart {
	private static String[] paths = new String[17];
	private static Bitmap[] bmps = new Bitmap[17];
	public CarrotAnimPart(Context context, long startTime) {
		super(context, startTime);
		// Names 1 to 9 get a leading zero, such as 01.webp, while 10 to 17 use two digits as they
		// are.
		for(int i=0;i<9;i++){
			paths[i]="touchanim/carrot/"+"0"+(i+1)+".webp";
		}
		for(int i=9;i<17;i++){
			paths[i]="touchanim/carrot/"+(i+1)+".webp";
		}
		if(addCreateObjectRecord(CarrotAnimPart.class)){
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
		startTime=offsetTime+random.nextInt((int)duration/4);
		// Life runs from 1.5 to 2.5 times duration. With duration 1000 it is 1500 to 2499 ms,
		// starting 0 to 249 ms after the touch.
		endTime=startTime+duration+random.nextInt((int)duration)+duration/2;
		if(this.endTime<(this.startTime+endTime)){
			this.endTime=this.startTime+endTime;
		}
		long animTime=endTime-startTime;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		animImage.setAlpha(255);
		int wi;
		int hi;
		// Images 0 to 9 start 100 relative units wide, 13 and 15 start at 50, and the rest start
		// at 80.
		if(index<10){
			wi=getIValueFromRelative(100);
		}else if(index==13||index==15){
			wi=getIValueFromRelative(50);
		}else
			wi=getIValueFromRelative(80);
		hi=Math.round(wi/animImage.getWhScale());
		
		// Spawn points fall in a box 60 relative units either side of the touch, clipped to the
		// canvas; a collapsed side falls back to a 10 pixel spread.
		float leftx=x-getFValueFromRelative(60);
		float lefty=y-getFValueFromRelative(60);
		float rightx=x+getFValueFromRelative(60);
		float righty=y+getFValueFromRelative(60);
		
		if(leftx<0)
			leftx=0;
		if(lefty<0)
			lefty=0;
		if(rightx>canvasWidth)
			rightx=canvasWidth;
		if(righty>canvasHeight){
			righty=canvasHeight;
		}
		int disVarw=(int)(rightx-leftx);
		if(disVarw<1)
			disVarw=10;
		int disVarh=(int)(righty-lefty);
		if(disVarh<1)
			disVarh=10;
		x=leftx+random.nextInt(disVarw)-wi/2;;
		y=lefty+random.nextInt(disVarh)-hi/2;
			
		
		animImage.setX(x);
		animImage.setY(y);
		animImage.setShowWidth(wi);		
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();//属性动画
		//扩大萎缩
		ObjectAnimator objectAnimator;
		// Every carrot ends 80 relative units wide, so the large ones shrink and the 50 unit ones
		// grow.
		objectAnimator=ObjectAnimator.ofFloat(animImage, "showWidth", wi,getIValueFromRelative(80));
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);
		//水平运动
		int disVar=random.nextInt(getIValueFromRelative(180));
		int disVar2=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(60));
		
		objectAnimator=ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),animImage.getX()+
				Math.round(Math.cos(Math.toRadians(disVar))*disVar2*(random.nextInt(2)==0?(-1.0):(1.0))));
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);
		//垂直运动
		objectAnimator=ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY()+Math.round(Math.sin(Math.toRadians(disVar))*disVar2*(random.nextInt(2)==0?(-1.0):(1.0))));
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);
		//透明渐变
		objectAnimator=ObjectAnimator.ofInt(animImage, "alpha",255,240,230,220,10);
		setAnim(objectAnimator, animTime);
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
		return 0x26eb6067;
	}	
	
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(CarrotAnimPart.class)){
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
		// The first touch adds four carrots at once. After that, four more follow each time more
		// than duration/4 has passed since lastAddTime.
		if(isFirst){
			for(int i=0;i<4;i++){
				addAnimImage(x, y, currTime-startTime);
			}			
			isFirst=false;
			lastAddTime=currTime;
		}
		if(Math.abs(currTime-lastAddTime)>duration/4)
		{
			for(int i=0;i<4;i++){
				addAnimImage(x, y, currTime-startTime);
			}
			lastAddTime=currTime;
		}
	}
}
