/*
 * Hosts a tabbed ViewPager of sticker pages and forwards item clicks from every page to one
 * listener. Construction inflates the layout and records a one-time flag in preferences. It then
 * loads the Giphy asset list and builds the pager adapter, so the view's context must be a
 * FragmentActivity whose support fragment manager owns the pages. The adapter is created before
 * any listener can be set, so setStickerOnClickListener both stores the listener and pushes it
 * into the existing adapter. dispose releases the tab strip and the adapter.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.giphy.GiphySelectGridFragment;
import com.pribelio.glitch.start.creator.widgets.adapters.StickerPagerAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class StickerSelectView extends FrameLayout {

    public static boolean isClick;
    private static final String SELECT_STICKER_KEY = "sticker_select_view_key";
    private static final int SELECT_STICKER_CODE = 16;

    Context mContext;
    ViewPager mPager;
    StickerPagerAdapter mStickerAdapter;

    private PagerSlidingTabStrip tab;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private View btnHide;
    private LinearLayout btnBack;

    public StickerSelectView(Context context) {
        super(context);

        iniView(context);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        iniView(context);

    }

    /**
     * Casts the view's context. Constructing this view with a context that is not a
     * FragmentActivity makes setStickerAdapter throw ClassCastException.
     */
    private FragmentActivity getMyContext() {
        return (FragmentActivity) getContext();
    }

    private void iniView(Context context) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_selector_sticker, this, true);

        mPager = (ViewPager) findViewById(R.id.pager);
        tab = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        btnBack = (LinearLayout) this.findViewById(R.id.sticker_back);
        // Show the tab dots only once, until the stored code is written
        int code = PreferencesUtil.getIntValue(getContext(), "Tag", SELECT_STICKER_KEY);
        // The stored value is compared with the fixed code. The dots are therefore set only on the
        // first inflation, and every later inflation finds the code and skips this block.
        if (code != SELECT_STICKER_CODE) {
            tab.setDotsPosition(3, 4, 5, 6, 7, 8);
            PreferencesUtil.setIntValue(getContext(), "Tag", SELECT_STICKER_KEY, SELECT_STICKER_CODE);
        }
        btnHide = findViewById(R.id.btn_sticker_hide);
        mContext = context;

        GiphyAssetsManager.getInstance(context).initListFromNative();

        setStickerAdapter();
    }


    private void setStickerAdapter() {

        // Clears any previous adapter's content before replacing it, so a repeated call does not
        // keep the old pages' data alive.
        if (mStickerAdapter != null) {
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }

        FragmentManager childFragmentManager = getMyContext().getSupportFragmentManager();

        mStickerAdapter = new StickerPagerAdapter(childFragmentManager, VideoApplication.context
        );
        // When called from the constructor, listener is still null, so taps do nothing until
        // setStickerOnClickListener supplies one.
        mStickerAdapter.setOnStickerItemClickListener(listener);

        mPager.setAdapter(mStickerAdapter);
        tab.setViewPager(mPager);

        if (SysConfig.isChina) {
            mPager.setCurrentItem(1);
        } else {
            mPager.setCurrentItem(2);
        }

    }

    public void addDataDiySticker() {
        mStickerAdapter.addDataDiySticker();
    }

    /**
     * Adds nothing itself. It only calls notifyDataSetChanged, so the pager rebuilds from whatever
     * data the adapter currently holds.
     */
    public void addDataGiphySticker() {
        mStickerAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the click listener before clearing the adapter, so pages stop reporting taps, then
     * drops the adapter reference.
     */
    public void dispose() {
        tab.release();

        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(null);
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
    }


    public void removeDataDiySticker(int pos) {
        if (mStickerAdapter != null) {
            // Routes the removal by the type of the page currently shown. The DIY page and the
            // Giphy page each have their own removal call, and a request made on any other page is
            // ignored.
            if (mStickerAdapter.getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
                mStickerAdapter.removeDataDiySticker(pos);
                mStickerAdapter.notifyDataSetChanged();
            } else if (mStickerAdapter.getCurrentFragment() instanceof GiphySelectGridFragment) {
                mStickerAdapter.removeDataDiphySticker(pos);
                mStickerAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The same listener is attached to both the hide button and the back row, so the caller
     * handles both as one close action.
     */
    public void setHideClickListener(View.OnClickListener hideListener) {
        btnHide.setOnClickListener(hideListener);
        btnBack.setOnClickListener(hideListener);
    }


    /**
     * The listener is stored for the next adapter built and applied at once if an adapter exists.
     * After dispose it is only stored.
     */
    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener
                                                  listener) {
        this.listener = listener;
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(listener);
        }
    }


}
