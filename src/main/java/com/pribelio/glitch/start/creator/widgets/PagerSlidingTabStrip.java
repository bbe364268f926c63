/*
 * Shows one icon tab per page of a ViewPager and keeps the strip in step with it. setViewPager
 * builds the tabs and registers pageListener, so every page change reaches select. select stores
 * currentPosition, clears that tab's dot and scrolls the tab toward the middle. dispatchDraw then
 * paints the indicator under the current tab and the pending dots on top of the tabs. The pager
 * must have its adapter before setViewPager. release detaches the strip and recycles the tab
 * bitmaps.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * A row of icon tabs over a ViewPager: one tab per page with the icon its adapter gives
 * (IconTabProvider), a line under the current page's tab, and red dots on tabs marked as new until
 * they are opened.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Positions still waiting to be opened; as a set, marking a position twice leaves a single
     * entry.
     */
    private final Set<Integer> dots = new HashSet<>();
    /**
     * Fixed tab width in pixels, used both to lay out the tabs and to work out the scroll offset
     * in select.
     */
    private final int tabWidth;
    private final int indicatorHeight;
    private final int dotRadius;
    private ViewPager pager;
    private int currentPosition;

    /**
     * Kept as one instance so the same listener can later be removed from the pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tabWidth = DisplayUtil.dpToPx(context, 52);
        indicatorHeight = DisplayUtil.dpToPx(context, 2);
        dotRadius = DisplayUtil.dpToPx(context, 3);
        indicatorPaint.setColor(Color.parseColor("#FFFF2D6F"));
        dotPaint.setColor(Color.RED);
    }

    /** Builds the tabs from the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager, whose page changes would otherwise keep moving this
        // strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        // Must run before removeAllViews, because it walks the current child tabs to recycle their
        // bitmaps.
        releaseIcons();
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int padding = DisplayUtil.dpToPx(getContext(), 10);
            tab.setPadding(padding, padding, padding, padding);
            // With an adapter that is not an IconTabProvider, the tabs stay blank but can still be
            // clicked.
            if (adapter instanceof IconTabProvider) {
                tab.setImageBitmap(((IconTabProvider) adapter).getPageIconResBitmap(i));
            }
            // Reads this.pager when the tab is clicked; the page change then reaches select
            // through pageListener.
            tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The page already showing fires no page change, so it is selected here to place the
        // indicator and clear its dot.
        select(pager.getCurrentItem());
    }

    /** Marks the tabs at these positions as new: each shows a red dot until it is opened. */
    public void setDotsPosition(int... positions) {
        // A position that is already current gets a dot too, and keeps it until that page is
        // selected again.
        for (int position : positions) {
            dots.add(position);
        }
        invalidate();
    }

    private void select(int position) {
        currentPosition = position;
        // Set.remove takes an Object, so the int is boxed and the entry is removed by value, not
        // by index.
        dots.remove(position);
        // Centres the tab. With a width of 600 and tabWidth 156, position 5 gives 780 - 222 = 558,
        // while position 1 gives a negative value that is clamped to 0.
        smoothScrollTo(Math.max(0, position * tabWidth - (getWidth() - tabWidth) / 2), 0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Tabs are drawn first, so the indicator and dots appear over them.
        super.dispatchDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // The index is capped at the last tab, so a currentPosition past the end still marks a
        // tab.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        canvas.drawRect(current.getLeft(), getHeight() - indicatorHeight, current.getRight(), getHeight(), indicatorPaint);
        for (int position : dots) {
            // Dots for positions without a tab stay in the set but are not drawn.
            if (position < tabsContainer.getChildCount()) {
                View tab = tabsContainer.getChildAt(position);
                // The dot's centre sits two radii in from the tab's right edge and two radii below
                // the top.
                canvas.drawCircle(tab.getRight() - 2 * dotRadius, 2 * dotRadius, dotRadius, dotPaint);
            }
        }
    }

    /** Stops following the pager and frees the tab icons. */
    public void release() {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager = null;
        }
        // The recycled bitmaps are those the adapter supplied, so the adapter must not draw them
        // anywhere else afterwards.
        releaseIcons();
        tabsContainer.removeAllViews();
    }

    private void releaseIcons() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ImageView tab = (ImageView) tabsContainer.getChildAt(i);
            Drawable drawable = tab.getDrawable();
            tab.setImageDrawable(null);
            // Only bitmap drawables that still hold a bitmap are recycled; other drawables are
            // simply detached.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
    }
}
