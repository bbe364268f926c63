package com.obmedex.proads.onlinemusic.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the online music tabs; like the page pager, it leaves drags on a row's trim
 * control to the control.
 */
public class MyViewPager extends CustomViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
