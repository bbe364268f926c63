/*
 * Draws the parent's add-part button at 20dp square only when the constructor flag is true;
 * otherwise draw does nothing.
 */
package com.pribelio.glitch.start.creator.tracks;

import android.graphics.Canvas;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.AddPartButton;

public class MyAddPartButton extends AddPartButton{
	
	boolean isShowAdd=false;
	public MyAddPartButton(boolean isShowAdd) {
		this.isShowAdd=isShowAdd;
		width = DisplayUtil.dpToPx(context, 20);
		height = DisplayUtil.dpToPx(context, 20);
	}

	@Override
	public void draw(Canvas canvas) {
		if (isShowAdd) {
			super.draw(canvas);
		}
	}
}
