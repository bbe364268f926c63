/*
 * Serves a ViewPager a list of fragments and a list of tab titles, matched by index. After
 * notifyDataSetChanged, the pager treats each page as removed once, so it rebuilds them instead of
 * keeping the attached fragments.
 */
package com.obmedex.proads.onlinemusic.widgets.adapter;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class OnlineMusicPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titleList;
    private ArrayList<Fragment> fragmentList;

    /**
     * Counts the POSITION_NONE answers still to give; it is reset to the page count on each
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;

    public OnlineMusicPagerAdapter(FragmentManager fm, ArrayList<String> title,
                                   ArrayList<Fragment> fragmentList) {
        super(fm);
        this.titleList = title;
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, report each page as changed once so all pages are rebuilt
        if (mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // This must be set before the super call, which makes the pager query getItemPosition for
        // each page. With 3 pages, the next 3 queries return POSITION_NONE.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }
}
