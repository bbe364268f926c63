/*
 * A FrameLayout whose isCanTouch flag decides interception. When true, default FrameLayout
 * interception lets children receive events. When false, every touch is taken from the children
 * and routed to this layout's own onTouchEvent.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptionEventFragment extends FrameLayout {

    private boolean isCanTouch=true;

    public InterceptionEventFragment(Context context) {
        super(context);
    }

    public InterceptionEventFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptionEventFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptionEventFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(isCanTouch)
        {
            return super.onInterceptTouchEvent(ev);
        }
        // swallow all touch events while touching is disabled
        return true;
    }

    public boolean isCanTouch() {
        return isCanTouch;
    }

    /**
     * Read on each interception check, so a change applies from the next touch event.
     */
    public void setCanTouch(boolean canTouch) {
        isCanTouch = canTouch;
    }
}
