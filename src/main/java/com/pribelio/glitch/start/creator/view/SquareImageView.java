/*
 * An image view built on IgnoreRecycleImageView that measures with the width spec for both
 * dimensions, so its height follows the width the parent allows.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.util.AttributeSet;

import nobo.svideop.lib.view.image.IgnoreRecycleImageView;

public class SquareImageView extends IgnoreRecycleImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure the height with the width spec to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
