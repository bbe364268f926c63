/*
 * Spaces RecyclerView items evenly along one axis: each item gets half the gap on both sides so
 * neighbours add up to the full gap, and the first and last items get the full gap at the outer
 * edges.
 */
package com.pribelio.glitch.start.creator.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DivisionItemDecoration extends RecyclerView.ItemDecoration {

    private int itemSpace;
    private int orientation;

    public DivisionItemDecoration(int itemSpace, int orientation) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // For itemSpace 20, inner items get 10 on each side, giving 20 between neighbours, and the
        // ends get 20; an odd value like 15 gives 7 per side, so inner gaps are 14. Any other
        // orientation leaves the offsets as super set them.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = outRect.right = itemSpace / 2;

            // A single item is both first and last, so both checks below apply to it.
            if (parent.getChildLayoutPosition(view) ==
                    parent.getAdapter().getItemCount() - 1) {
                outRect.right = itemSpace;
            }

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = itemSpace;
            }

        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = outRect.top = itemSpace / 2;

            if (parent.getChildLayoutPosition(view) ==
                    parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = itemSpace;
            }

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = itemSpace;
            }
        }
    }
}
