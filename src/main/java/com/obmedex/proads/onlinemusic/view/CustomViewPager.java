/*
 * Extends ViewPager so swipe paging can be switched off through the public enabled flag, and so
 * that a MyRelativeLayout child under the finger is reported as scrollable, which keeps the pager
 * from taking over drags that start on it.
 */
package com.obmedex.proads.onlinemusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义ViewPager
 */
public class CustomViewPager extends ViewPager {
    /**
     * When false, both touch methods return false, so the pager never pages by swipe.
     */
    public boolean enabled;    //是否允许左右滑动

    public CustomViewPager(Context context) {
        super(context);
        this.enabled = true;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true makes ViewPager leave the drag to that child instead of starting a page
        // swipe.
        if(v!=this&&v instanceof MyRelativeLayout){
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) {
            // With no children there is nothing to page, so the event is left to other views.
            if (this.getCurrentItem() == 0 && this.getChildCount() == 0){
                return false;
            }else {
                try {
                    return super.onInterceptTouchEvent(event);
                } catch (Exception e){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.enabled) {
            if (this.getCurrentItem() == 0&&this.getChildCount()==0){
                return false;
            }else {
                return super.onTouchEvent(event);
            }
        }
        return false;
    }
}
