/*
 * Shows an image that can clip its drawing to a rounded rectangle covering the whole view.
 * Clipping is off by default and the corner radius starts at 0.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

	private Path mRevealPath;// 裁剪路径
	private float mRadius;// 半径
	private boolean mClipOutlines = false;// 是否需要裁剪圆角边界以外内容

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mRevealPath = new Path();
		mClipOutlines = false;
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		// Without clipping, the view draws normally; any error thrown while drawing is printed
		// instead of propagated.
		if (!mClipOutlines) {
			try {
				super.draw(canvas);
			} catch (Throwable e){
				e.printStackTrace();
			}

			return;
		}
		// The save and restore pair keeps the clip from affecting later drawing on the same
		// canvas.
		int restoreCount = canvas.save();
		mRevealPath.reset();
		int w = getWidth();
		int h = getHeight();
		// For example, a 100x100 view with radius 50 clips to a circle, and radius 0 gives a plain
		// rectangle.
		mRevealPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius,
				Path.Direction.CW);

		try {
			canvas.clipPath(mRevealPath, Region.Op.INTERSECT);
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			super.draw(canvas);
		} catch (Throwable e){
			e.printStackTrace();
		}

		canvas.restoreToCount(restoreCount);
	}

	/**
	 * Neither setter invalidates the view, so a change shows on the next draw.
	 */
	public void setClipOutLines(boolean clipOultLines) {
		mClipOutlines = clipOultLines;
	}

	public void setClipRadius(float radius) {
		mRadius = radius;
	}
	
}
