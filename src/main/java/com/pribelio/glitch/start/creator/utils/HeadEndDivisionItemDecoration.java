/*
 * Spaces RecyclerView items along one axis like DivisionItemDecoration, but lets the caller choose
 * separate outer spacing for the first item (head) and the last item (end) instead of reusing the
 * gap.
 */
package com.pribelio.glitch.start.creator.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HeadEndDivisionItemDecoration extends RecyclerView.ItemDecoration {

    private int itemSpace;
    private int orientation;
    private int head, end;

    public HeadEndDivisionItemDecoration(int itemSpace, int orientation, int head, int end) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
        this.head = head;
        this.end = end;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (orientation == RecyclerView.HORIZONTAL) {
            // With itemSpace 16, head 32 and end 48 in a horizontal list, neighbours are 8+8=16
            // apart, the first item has 32 on its left and the last item has 48 on its right.
            outRect.left = outRect.right = itemSpace / 2;

            if (parent.getChildLayoutPosition(view) ==
                    parent.getAdapter().getItemCount() - 1) {
                outRect.right = end;
            }

            // A single item matches both checks, so it gets end on its trailing side and head on
            // its leading side.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = head;
            }

        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = outRect.top = itemSpace / 2;

            if (parent.getChildLayoutPosition(view) ==
                    parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = end;
            }

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = head;
            }
        }
    }
}
