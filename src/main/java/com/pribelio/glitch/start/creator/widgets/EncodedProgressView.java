/*
 * Draws a white stroke along the rectangular border of the view, covering a share of the perimeter
 * equal to progress out of 1000. onSizeChanged builds the rectangle, inset by half the stroke
 * width, once, on the first size change. Each onDraw measures that outline and draws the segment
 * from its start point up to value times its length. The listener fires once when progress reaches
 * exactly the maximum, and is armed again when progress drops below it.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class EncodedProgressView extends View{

	private Paint progressPaint;
	private int strokeWidth;
	/**
	 * progress divided by max: 0 means empty, 1 means the whole border.
	 */
	private float value;
	private int max = 1000;
	private Path path;
	private Path mDestPath;
	private float length;
	private PathMeasure pathMeasure;
	/**
	 * True only until the first onSizeChanged; later size or stroke-width changes leave the
	 * outline as it was built then.
	 */
	private boolean isCreate = true;
	private AnimationEndlistener animationEndlistener;
	private int progress;
	/**
	 * Keeps onAnimationEnd from firing on every redraw made while progress is full.
	 */
	private boolean isEndNotified;
	
	public EncodedProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = DisplayUtil.dip2px(context,3.0f);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(Color.WHITE);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.SQUARE);
		progressPaint.setStrokeWidth(strokeWidth);
		path = new Path();
		mDestPath = new Path();
	}


	 public void setOnAnimationEndListener(AnimationEndlistener animationEndlistener) {
	this.animationEndlistener = animationEndlistener;
	 }
	
	/**
	 * 更新进度
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		this.value = ((float)progress / (float)max);
		// invalidate must run on the UI thread, so calls from other threads use postInvalidate
		// instead.
		if(Looper.myLooper() == Looper.getMainLooper()){
			invalidate();
		}else{
			postInvalidate();
		}
		Log.d("zzzz","value:"+value);
	}

	public int getProgress() {
		return progress;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		progressPaint.setStrokeWidth(strokeWidth);
		if(Looper.myLooper() == Looper.getMainLooper()){
			invalidate();
		}else{
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		pathMeasure = new PathMeasure(path, true);
		length = pathMeasure.getLength();
		Log.d("zzzz","length:"+length);
		changeProgress(canvas);
	}

	private void changeProgress(Canvas canvas) {

		// For example, a 100×50 view with a 6px stroke has an outline of (94+44)×2 = 276, so
		// progress 250 gives a value of 0.25 and a segment ending at 69. PathMeasure clamps stop
		// to the length.
		float stop = value * length;
		float start = 0;
			mDestPath.reset();
			mDestPath.moveTo(strokeWidth / 2, strokeWidth / 2);
			mDestPath.lineTo(strokeWidth / 2, strokeWidth / 2);	
		pathMeasure.getSegment(start, stop, mDestPath, true);
		canvas.drawPath(mDestPath, progressPaint);
		// Fires once each time full progress is reached.
		if (value == 1) {
		if (animationEndlistener != null && !isEndNotified) {
			isEndNotified = true;
			animationEndlistener.onAnimationEnd();
		}
		} else {
			isEndNotified = false;
		}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (isCreate) {
			path.reset();
			path.moveTo(strokeWidth / 2f, strokeWidth / 2f);
			path.lineTo(w - strokeWidth / 2f, strokeWidth / 2f);
			path.lineTo(w - strokeWidth / 2f, h - strokeWidth / 2f);
			path.lineTo(strokeWidth / 2f, h - strokeWidth / 2f);
			path.lineTo(strokeWidth / 2f, strokeWidth / 2f);
			path.close();
		}
		isCreate = false;
	}
	public interface AnimationEndlistener{
		void onAnimationEnd();
	}
}
