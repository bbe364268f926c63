/*
 * Supplies the sticker picker's pager with one page per sticker menu entry. Page 0 is a Giphy
 * grid, page 1 is the DIY sticker grid, and every later page is a sticker grid for the group
 * resource at that position. The menu manager sets both the page count and the tab icons, so pages
 * and tabs share positions. Each built page gets the stored click listener and is kept in a list.
 * setPrimaryItem records the page on screen so the add and remove helpers can reach it, and
 * clearAll detaches the built pages and frees their bitmaps.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import com.obmedex.proads.giphy.mementos.GiphyType;
import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.giphy.GiphySelectGridFragment;
import com.pribelio.glitch.start.creator.resources.DiyStickerAssetsManager;
import com.pribelio.glitch.start.creator.resources.StickerGroupRes;
import com.pribelio.glitch.start.creator.resources.StickerMenuManager;
import com.pribelio.glitch.start.creator.resources.VideoStickerManager;
import com.pribelio.glitch.start.creator.type.StickerTypeEnum;
import com.pribelio.glitch.start.creator.widgets.DiyStickerSelectGridFragment;
import com.pribelio.glitch.start.creator.widgets.PagerSlidingTabStrip;
import com.pribelio.glitch.start.creator.widgets.StickerSelectGridFragment;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class StickerPagerAdapter extends  FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    protected Context mContext;
    private StickerMenuManager menuManager;
    private List<Fragment> fragmentList;

    public StickerPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.mContext = context;
        // The menu is fetched with the application context, while the page asset managers below
        // use the context given to this constructor.
        menuManager = StickerMenuManager.getInstance(VideoApplication.context);
        fragmentList = new ArrayList<>();
    }
    /**
     * Holds the page built most recently; setOnStickerItemClickListener updates only this one, and
     * pages built later pick up the listener here in getItem.
     */
    Fragment fr;
    StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position it has no page for yet, and the new
        // page gets the current listener, which may still be null.
        if (position == 0){
            GiphyAssetsManager giphyAssetsManager = new GiphyAssetsManager(mContext, GiphyType.GIPHY);
            fr = new GiphySelectGridFragment();
            ((GiphySelectGridFragment)fr).initData(GiphyAssetsManager.getInstance(mContext));
            ((GiphySelectGridFragment)fr).setOnTemplateIconItemClickListener(listener);
        }else if (position == 1) {
            DiyStickerAssetsManager diyStickrAssetsManager = new DiyStickerAssetsManager(mContext, StickerTypeEnum.DIY);
            fr = new DiyStickerSelectGridFragment();
            ((DiyStickerSelectGridFragment)fr).initData(diyStickrAssetsManager);
            ((DiyStickerSelectGridFragment)fr).setOnTemplateIconItemClickListener(listener);

        } else {
            // For position 3, the menu entry at index 3 is cast to a group resource and its
            // sticker manager feeds the new grid; an entry of another type here throws
            // ClassCastException.
            VideoStickerManager videoStickerManager = ((StickerGroupRes) menuManager.getRes(position)).getStickerManager();
            fr = new StickerSelectGridFragment();
            ((StickerSelectGridFragment)fr).initData(videoStickerManager);
            ((StickerSelectGridFragment)fr).setOnTemplateIconItemClickListener(listener);

        }
        Log.i("getItem", "getItem: "+position);
        // Every built page is tracked so clearAll can remove it and release its bitmaps.
        fragmentList.add(fr);
        return fr;
    }
    /**
     * Acts only when the DIY page is the one on screen; on any other page, or before any page is
     * shown, the call does nothing.
     */
    public void addDataDiySticker(){
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment)
            ((DiyStickerSelectGridFragment)getCurrentFragment()).addDataDiySticker();
    }
    /**
     * Follows the same pattern for the Giphy page, passing the position on to that grid's own
     * removal.
     */
    public void removeDataDiphySticker(int position){
        if (getCurrentFragment() instanceof GiphySelectGridFragment)
            ((GiphySelectGridFragment)getCurrentFragment()).removeDataGiphySticker(position);
    }
    public void removeDataDiySticker(int position){
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment)
            ((DiyStickerSelectGridFragment)getCurrentFragment()).removeDataDiySticker(position);
    }
    @Override
    public int getItemPosition(Object object){
        // Pages are always recreated.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return menuManager.getCount();
    }

    public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (fr!=null){
            // The first matching instanceof check decides which setter is used.
            if (fr instanceof DiyStickerSelectGridFragment)
                ((DiyStickerSelectGridFragment)fr).setOnTemplateIconItemClickListener(listener);
            else    if (fr instanceof StickerSelectGridFragment)
                ((StickerSelectGridFragment)fr).setOnTemplateIconItemClickListener(listener);
            else     if (fr instanceof GiphySelectGridFragment)
                ((GiphySelectGridFragment)fr).setOnTemplateIconItemClickListener(listener);

        }
    }
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    Fragment currentFragment;
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // The pager calls this whenever the shown page changes, so getCurrentFragment returns null
        // until a first page has been set.
        currentFragment = (Fragment) object;
            /* remember the fragment shown as primary item */
        super.setPrimaryItem(container, position, object);
    }
    /**
     * Call only once no more pages will be built. The list is null afterwards, and getItem adds to
     * it. The pages leave the fragment manager, so a later pager on it builds its own pages instead
     * of finding these by their tags.
     */
    public void clearAll() {
        if (fragmentList!=null){
            for (Fragment fragment:fragmentList){
                // commitNowAllowingStateLoss runs the removal at once and does not throw if the
                // host state was already saved, so each page's bitmaps are freed only after it has
                // left the manager.
                fragment.getFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                if (fragment instanceof DiyStickerSelectGridFragment)
                    ((DiyStickerSelectGridFragment)fragment).clearBitmapMemory();
                else if (fragment instanceof StickerSelectGridFragment)
                    ((StickerSelectGridFragment)fragment).clearBitmapMemory();
                else if (fragment instanceof GiphySelectGridFragment)
                    ((GiphySelectGridFragment)fragment).clearBitmapMemory();


            }
        }
        fragmentList =null;
    }

    @Override
    public Bitmap getPageIconResBitmap(int position) {
        // Uses the same menu positions as getCount, so tab i shows the icon of page i.
        return menuManager.getRes(position).getIconBitmap();
    }
}
