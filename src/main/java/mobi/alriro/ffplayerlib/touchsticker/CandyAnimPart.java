/*
 * Rains bursts of candy sprites from a band that starts at the touch height and spans the canvas
 * width. Each sprite falls past the bottom edge, drifts left, fades in and spins. Four bitmaps are
 * shared statically by all instances. They load in the constructor and are recycled in onRelease,
 * each step gated by the create-record helpers. onTouch throttles the bursts, and addAnimImage
 * builds each sprite and extends the part's endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class CandyAnimPart extends AbsTouchAnimPart {
	 private static String[] paths = {
			"touchanim/candy/01.png",
			"touchanim/candy/02.png",
			"touchanim/candy/03.png",
			"touchanim/candy/04.png"};
	private static Bitmap[] bmps = new Bitmap[4];
	public CandyAnimPart(Context context, long startTime) {
		super(context, startTime);
		// Loading happens only when addCreateObjectRecord returns true, so later instances reuse
		// the already filled static array.
		if(addCreateObjectRecord(CandyAnimPart.class)){
			for(int i=0;i<paths.length;i++){
				bmps[i]=ImageViewRecycler.loadBitmap(context.getResources(),paths[i]);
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
		long startTime,endTime;
		// Start is staggered by 0 up to duration/4 past the touch offset. For index 0 the life is
		// exactly duration. Other images subtract a value from -200 to -101, which adds 101 to 200
		// ms.
		startTime=offsetTime+random.nextInt((int)duration/4);
		endTime=startTime+duration;
		if(index!=0)
			endTime-=(random.nextInt(100)-200);
		if(this.endTime<(this.startTime+endTime)){
			this.endTime=this.startTime+endTime;
		}
		long animTime=endTime-startTime;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);	
		// The spawn band runs across the full canvas width and from the touch y down 200 relative
		// units, clipped at the bottom edge.
		float leftx=0;
		float lefty=y;
		float rightx=canvasWidth;
		float righty=y+getFValueFromRelative(200);
		
		if(leftx<0)
			leftx=0;
		if(lefty<0)
			lefty=0;
		if(rightx>canvasWidth)
			rightx=canvasWidth;
		if(righty>canvasHeight){
			righty=canvasHeight;
		}
		int wi=0;
		int hi=0;
		int rr=getIValueFromRelative(20);
		// Base width differs per image (120, 150, 90 or 110 relative units) plus up to rr; the
		// height keeps the image's aspect ratio.
		if(index==0){
			wi=getIValueFromRelative(120)+random.nextInt(rr);
		}else if(index==1){
			wi=getIValueFromRelative(150)+random.nextInt(rr);
		}else if(index==2){
			wi=getIValueFromRelative(90)+random.nextInt(rr);
		}else if(index==3){
			wi=getIValueFromRelative(110)+random.nextInt(rr);
		}
		hi=Math.round(wi/animImage.getWhScale());
		int disVarw=(int)(rightx-leftx);
		// random.nextInt needs a positive bound, so a collapsed band falls back to a 10 pixel
		// spread.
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
		//垂直摔落运动
	
		ObjectAnimator objectAnimator;
		// Falls a full canvas height plus up to 300 relative units over the sprite's life, which
		// carries it past the bottom edge.
		objectAnimator=ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY()+canvasHeight+random.nextInt(getIValueFromRelative(300)));
		
       
		
		
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);
		//水平摔落运动
		objectAnimator=ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),animImage.getX()-getIValueFromRelative(200)+random.nextInt(getIValueFromRelative(200)));
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);
		//透明度
		objectAnimator=ObjectAnimator.ofInt(animImage, "alpha",0,255);
		setAnim(objectAnimator, 200);
		valueAnimators.add(objectAnimator);
		//彩虹转
		if(random.nextInt(2)==0)
			objectAnimator=ObjectAnimator.ofFloat(animImage, "rotate",0,360);
		else
			objectAnimator=ObjectAnimator.ofFloat(animImage, "rotate",360,0);
		// One full turn takes half the life plus up to 199 ms, and it repeats until the sprite
		// ends.
		objectAnimator.setDuration(animTime/2+random.nextInt(Math.round(200)));
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		objectAnimator.setRepeatMode(ObjectAnimator.RESTART);	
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
		return 0xa6546109;
	}	
	
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(CandyAnimPart.class)){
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
		// Only when more than duration/4 has passed since the last burst are ten candies added
		// together.
		if(Math.abs(currTime-lastAddTime)>duration/4)
		{
			for(int i=0;i<10;i++){
				addAnimImage(x, y, currTime-startTime);
			}
			lastAddTime=currTime;
		}
	}
}
