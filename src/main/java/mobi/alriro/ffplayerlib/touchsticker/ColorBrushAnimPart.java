/*
 * Leaves a trail of shrinking, fading star sprites at every touch call, drawn from one shared
 * bitmap. The static bitmap array is loaded in the constructor under a create-record check and
 * recycled in onRelease under a delete-record check. onTouch calls addAnimImage directly with no
 * throttling, and each sprite pushes the part's endTime out to its own end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class ColorBrushAnimPart extends AbsTouchAnimPart {
	 private static String[] paths = {
		"touchanim/brush/img_frame_star01.webp"
		};
	private static Bitmap[] bmps = new Bitmap[1];
	public ColorBrushAnimPart(Context context, long startTime) {
		super(context, startTime);
		// Only the first instance to register loads the bitmaps; the array is locked while each
		// slot is written.
		if(addCreateObjectRecord(ColorBrushAnimPart.class)){
			for(int i=0;i<paths.length;i++){
				synchronized (bmps) {
					bmps[i]=ImageViewRecycler.loadBitmap(context.getResources(),paths[i]);
				}
			}
			// When there are more than two paths and the last bitmap loaded, each bitmap except
			// the last is replaced by a mutable ARGB_8888 copy. That copy has the first bitmap
			// drawn over it with a 100 radius blur, filling the centred half-size rectangle. For a
			// 200 by 200 canvas, sx is (200-100)/2 = 50 and ex is 150.
			if(paths.length>2&&bmps[paths.length-1]!=null){
				for(int i=0;i<paths.length-1;i++){
					Bitmap nbmp=bmps[i].copy(Bitmap.Config.ARGB_8888, true);
					if(nbmp!=null){
						Canvas canvas=new Canvas(nbmp);
						Paint paint=new Paint();
						paint.setMaskFilter(new BlurMaskFilter(100f,BlurMaskFilter.Blur.NORMAL));
						int sx,sy;
						int ex,ey;
						sx=(canvas.getWidth()-canvas.getWidth()/2)/2;
						sy=(canvas.getHeight()-canvas.getHeight()/2)/2;
						ex=sx+canvas.getWidth()/2;
						ey=sy+canvas.getHeight()/2;
						Rect src=new Rect(0, 0, bmps[0].getWidth(),bmps[2].getHeight());
						RectF dst=new RectF(sx, sy, ex, ey);
						canvas.drawBitmap(bmps[0], src, dst, paint);
						bmps[i]=nbmp;
					}
				}
			}
		}
	}	
	private void addAnimImage(float x,float y,long offsetTime){
		if(bmps==null)
			return;
		AnimImage animImage=new AnimImage(context);
		List<Bitmap> bmp=new ArrayList<Bitmap>();
		// The bound of 1 makes index always 0.
		int index=random.nextInt(1);
		bmp.add(bmps[index]);
		animImage.setImages(bmp);		
		long startTime;
		long endTime;
		// The start is staggered by under duration/30 after the touch offset. The end subtracts
		// -200 to -101, so the life is duration plus 101 to 200 ms.
		startTime=offsetTime+random.nextInt((int)duration/30);
		endTime=startTime+duration-(random.nextInt(100)-200);
		if(this.endTime<(this.startTime+endTime)){
			this.endTime=this.startTime+endTime;
		}
		long animTime=endTime-startTime;
		animImage.setStartTime(startTime);
		animImage.setEndTime(endTime);
		int size=getIValueFromRelative(100);
		int disVar=getIValueFromRelative(25);
		int wi;
		int hi;
		// Width is 10 relative units plus 0 to 99. The sprite is pushed 0 to 24 relative units
		// right and down, then centred on that point.
		wi=(index==0?getIValueFromRelative(10):getIValueFromRelative(43))+random.nextInt(size);
		hi=Math.round(wi/animImage.getWhScale());
		x=x+random.nextInt(disVar)-wi/2;
		y=y+random.nextInt(disVar)-hi/2;
			
		
		animImage.setX(x);
		animImage.setY(y);
		animImage.setShowWidth(wi);		
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();//属性动画
		//缩小消失
		
		ObjectAnimator objectAnimator;
		// Both scales fall from 1 to 0 over the full life, so the sprite shrinks to nothing as it
		// fades.
		objectAnimator=ObjectAnimator.ofFloat(animImage, "xScale", 1,0);
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);	
		
		objectAnimator=ObjectAnimator.ofFloat(animImage, "yScale", 1,0);
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);	
		//矢量渐变
		objectAnimator=ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY()-getIValueFromRelative(25)+random.nextInt(getIValueFromRelative(50)));
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);	
		objectAnimator=ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),animImage.getX()-getIValueFromRelative(25)+random.nextInt(getIValueFromRelative(50)));
		setAnim(objectAnimator, animTime);
		valueAnimators.add(objectAnimator);	
		//透明渐变
		objectAnimator=ObjectAnimator.ofInt(animImage, "alpha",255,250,240,0);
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
		return 0x59a973a;
	}	
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(ColorBrushAnimPart.class)){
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
	public void onTouch(float x, float y, long currTime) {		
		// Each touch event adds exactly one sprite. lastAddTime is updated but not checked, so the
		// trail density follows how often touches arrive.
		for(int i=0;i<1;i++){
			addAnimImage(x, y, currTime-startTime);
		}
		lastAddTime=currTime;
	}
}
