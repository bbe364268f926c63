/*
 * Draws a 28dp square icon that shows one of two drawables depending on an open/closed audio flag,
 * and tests whether a touch point falls inside it. The flag is only changed from outside through
 * setOpenAudio. update places the hit rectangle and both drawables' bounds, so it must run before
 * draw or isClick. Until then the rectangle is empty and isClick returns false.
 */
package com.pribelio.glitch.start.creator.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;

public class CloseAudioButton {
	protected Context context = TracksConfig.context;
	protected int width = DisplayUtil.dpToPx(context, 28);
	protected int height = DisplayUtil.dpToPx(context, 28);
	protected Drawable audioOpen;
	protected Drawable audioClose;
	private Rect drawPartRect = new Rect();
	private Paint paint = new Paint();
	private int rightPadding = DisplayUtil.dpToPx(context, 0);
	/**
	 * Starts true, so the open drawable is shown until setOpenAudio(false) is called.
	 */
	private boolean isOpenAudio = true;
	
	public CloseAudioButton() {
		paint.setColor(Color.parseColor("#ffffdb75"));
		paint.setStyle(Paint.Style.FILL);
		audioOpen = context.getResources().getDrawable(IdController.getIntmipmap("img_top_mute"));
		audioClose = context.getResources().getDrawable(IdController.getIntmipmap("img_top_mute_pressed"));
	}

	public void draw(Canvas canvas) {
		if (isOpenAudio) {
			audioOpen.draw(canvas);
		}else {
			audioClose.draw(canvas);
		}
	}

	public int getWidth() {
		return width;
	}

	public boolean isClick(float x, float y) {
		return drawPartRect.contains((int) x, (int) y);
	}
	
	public boolean isOpenAudio() {
		return isOpenAudio;
	}
	
	/**
	 * Both drawables get the same alpha, so toggling the icon while faded keeps the fade.
	 */
	public void setAlpha(int alpha){
		audioOpen.setAlpha(alpha);
		audioClose.setAlpha(alpha);
	}
	
	public void setOpenAudio(boolean isOpenAudio) {
		this.isOpenAudio = isOpenAudio;
	}

	/**
	 * The button is right-aligned to maxWidth and vertically centred in a band of height maxHeight
	 * that starts at bottomY. Example: width 84px, maxWidth 0, maxHeight 150, bottomY 200 gives
	 * left -84 and top (150-84)/2+200 = 233.
	 */
	public void update(float maxWidth, float maxHeight, float bottomY) {
		int drawPartRectLeft = (int) (maxWidth - width - rightPadding);
		int drawPartRectTop = (int) ((maxHeight - height)/2+bottomY);
		drawPartRect.set(drawPartRectLeft, drawPartRectTop, drawPartRectLeft + width, drawPartRectTop + height);
		audioOpen.setBounds(drawPartRect);
		audioClose.setBounds(drawPartRect);
	}
}
