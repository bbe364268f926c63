/*
 * RecyclerView that, on every intercepted touch event, checks whether the touch lies over the play
 * controller band of the lowest-position laid-out item whose controller is visible, and turns
 * scrolling off on its MyLinearLayoutManager while it does. The hit test and the setScrollEnabled
 * call run before the normal intercept logic, which still decides the return value.
 */
package com.obmedex.proads.onlinemusic.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obmedex.proads.onlinemusic.R;
import com.obmedex.proads.onlinemusic.resources.MyLinearLayoutManager;
import com.obmedex.proads.onlinemusic.view.MyRelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    /**
     * Result of the latest hit test; it is reset to false at the start of every intercepted event.
     */
    private boolean isLook = false;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Disables list scrolling while the touch is on the first visible play controller
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        isLook = false;
        Adapter adapter = getAdapter();
        if (adapter != null) {
            int childCount = adapter.getItemCount();
            // Walks every adapter position, but findViewByPosition returns null for rows not
            // currently laid out, so only on-screen rows are tested.
            for (int i = 0; i < childCount; i++) {
                View childAt = getLayoutManager().findViewByPosition(i);
                if (childAt != null) {
                    RelativeLayout controllerLayout = (MyRelativeLayout) childAt.findViewById(R.id.view_play_music_controller_layout);
                    if (controllerLayout != null && controllerLayout.getVisibility() == VISIBLE) {
                        RectF rectF = new RectF();
                        int left = childAt.getLeft();
                        int top = childAt.getTop();
                        int controllerTop = controllerLayout.getTop();
                        int controllerHeight = controllerLayout.getHeight();
                        // The band spans the item's full width and the controller's height, offset
                        // by the controller's top inside the item: item top 300, controller top
                        // 120 and height 80 give y 420 to 500, so a touch at y 450 disables
                        // scrolling.
                        rectF.set(left, top + controllerTop, childAt.getRight(), top + controllerTop + controllerHeight);
                        isLook = rectF.contains(e.getX(), e.getY());
                        // Only the first visible controller found is tested; later rows are
                        // ignored.
                        break;
                    }
                }
            }
        }
        ((MyLinearLayoutManager) getLayoutManager()).setScrollEnabled(!isLook);
        return super.onInterceptTouchEvent(e);
    }
}
