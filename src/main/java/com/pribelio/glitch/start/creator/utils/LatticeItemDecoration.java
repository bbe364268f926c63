/*
 * Sets grid spacing for a RecyclerView with linearNumber columns: every cell gets half the gap on
 * each side, while the first column and the first row get the full gap on their outer edge.
 */
package com.pribelio.glitch.start.creator.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LatticeItemDecoration extends RecyclerView.ItemDecoration {

    private int itemSpace;
    private int linearNumber;

    /**
     * linearNumber must be positive, since getItemOffsets takes the position modulo it and a zero
     * throws ArithmeticException.
     */
    public LatticeItemDecoration(int itemSpace,int linearNumber) {
        this.itemSpace = itemSpace;
        this.linearNumber = linearNumber;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int margin =  itemSpace / 2;
        outRect.right = margin;
        outRect.left = margin;
        outRect.top = margin;
        outRect.bottom = margin;
        if (parent.getChildLayoutPosition(view) % linearNumber == 0) {
            outRect.left = itemSpace;
        }
        if (parent.getChildLayoutPosition(view) % linearNumber == 4) {
            outRect.right = itemSpace;
        }
        // With linearNumber 5, positions 0 to 4 form the first row and get the full gap on top.
        if (parent.getChildLayoutPosition(view) < linearNumber) {
            outRect.top = itemSpace;
        }
    }
}
