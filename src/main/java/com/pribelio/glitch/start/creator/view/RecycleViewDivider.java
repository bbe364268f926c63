/*
 * A RecyclerView decoration that reserves a gap after each child and paints a divider into it.
 * Orientation 0 draws horizontal bands below children, 1 draws vertical bands to their right, and
 * 2 draws both. The drawable defaults to the theme's listDivider. The drawable-id constructor
 * replaces it and takes its intrinsic height as thickness. The colour constructor keeps the theme
 * drawable and adds a solid paint, so both can paint the same band. getItemOffsets and the draw
 * methods share mDividerHeight, so the bands fill the reserved gaps.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * A single attribute, read back at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Mode for both directions, accepted alongside 0 and 1.
     */
    public static final int VERTICALANDHORIZONTAL = 2;

    private Drawable mDivider;                  //分割线
    private int mOrientation;                   //方向(横向 or 竖向)

    private int mDividerHeight = 2;             //分割线高度，默认为2px
    private Paint mPaint;                       //绘制分割线的画笔

    public RecycleViewDivider(Context activity, int orientation) {
        if (orientation != 1 && orientation != 0 && orientation != VERTICALANDHORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;

        final TypedArray a = activity.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    //自定义分割线
    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        // Runs the base constructor first, so the orientation check and theme lookup still apply.
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    //自定义分割线
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved below each item for 0, right of it for 1, and both for 2.
        if (mOrientation == VERTICALANDHORIZONTAL) {
            outRect.set(0, 0, mDividerHeight, mDividerHeight);
        } else if (mOrientation == 1) {
            outRect.set(0, 0, mDividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Mode 2 draws vertical bands and then falls through to horizontal ones. Mode 1 returns
        // after vertical bands, and mode 0 draws only horizontal ones.
        if (mOrientation == VERTICALANDHORIZONTAL) {
            drawVertical(c, parent);
        } else if (mOrientation == 1) {
            drawVertical(c, parent);
            return;
        }
        drawHorizontal(c, parent);
    }

    //绘制横向 item 分割线
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Bands span the parent's padded width and start below the child's bottom margin. For
        // example, a child bottom of 100, a margin of 8 and a height of 2 give a band from y 108
        // to 110.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if(mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    //绘制竖向 item 分割线
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // Same as drawHorizontal turned sideways: full padded height, starting right of the
        // child's right margin.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if(mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
