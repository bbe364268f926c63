/*
 * A RecyclerView that reports taps on the position held by a MoveBean and can damp horizontal
 * fling speed. Tap detection runs only while a MoveBean is set and drawing. Every event still goes
 * to the normal RecyclerView handling, so scrolling is unaffected.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pribelio.glitch.start.creator.widgets.MusicTimeControllerTabStrip;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView{
	
	private OnRecyclerViewClikListener listener;
	private MusicTimeControllerTabStrip.MoveBean moveBean;
	// 按下的位置，用来处理是不是点击事件
	private float touchX = 0;
	private float touchY = 0;
	//减速大小
	private double scale=1;

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (moveBean != null && moveBean.isDraw()) {
			// The down point is stored so the up event can measure how far the finger moved.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				this.touchX = e.getX();
				this.touchY = e.getY();
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				float xl = Math.abs((e.getX() - this.touchX));
				float y = Math.abs((e.getY() - this.touchY));
				// A tap is an up event within 20 px of the down point on both axes; e.g. a 5 px x
				// and 12 px y move counts, while a 25 px x move does not.
				if (xl >= 20 || y >= 20) {
				} else {
					// The listener is called directly here, so one must be set whenever a drawing
					// MoveBean is set.
					listener.onClik(moveBean.getPos());
				}
			}
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		// Only horizontal velocity is scaled; with scale 0.5 a 4000 px/s fling becomes 2000, and
		// vertical velocity passes unchanged.
		return super.fling((int)(velocityX*scale), velocityY);
	}

	public float getTouchX() {
		return touchX;
	}

	public float getTouchY() {
		return touchY;
	}

	public void setListener(OnRecyclerViewClikListener listener) {
		this.listener = listener;
	}

	public void setMoveBean(MusicTimeControllerTabStrip.MoveBean moveBean) {
		this.moveBean = moveBean;
	}

	public void setTouchX(float touchX) {
		this.touchX = touchX;
	}

	public void setTouchY(float touchY) {
		this.touchY = touchY;
	}

	public interface OnRecyclerViewClikListener {
		public void onClik(int mSelectIndex);
	}
	
	/**
	 * 惯性速度缩放比例
	 */
	public void setflingScale(double scale){
		this.scale=scale;
	}
}
