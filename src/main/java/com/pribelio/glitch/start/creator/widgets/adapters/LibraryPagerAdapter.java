/*
 * Pages a ViewPager over a list of views supplied through updateData; each page object is the view
 * itself, so isViewFromObject is an identity check. Page titles come from two string resources set
 * in the constructor, so titles exist only for positions 0 and 1, while the page count follows the
 * supplied list.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.view.ViewGroup;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

public class LibraryPagerAdapter extends PagerAdapter {

	private List<android.view.View> viewList = new ArrayList<>();
	private List<String> stringList = new ArrayList<>();

	public LibraryPagerAdapter(){
		// Title order matters: index 0 is the "music_my_movie" string and index 1 is
		// "music_my_music".
		stringList.add(VideoApplication.context.getString(IdController.getIntstring("music_my_movie")));
		stringList.add(VideoApplication.context.getString(IdController.getIntstring("music_my_music")));
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(android.view.View view, Object object) {
		return view == object;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return stringList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	public void updateData(List<android.view.View> viewList) {
		// Keeps the caller's list rather than a copy, then asks the pager to rebuild its pages.
		this.viewList = viewList;
		notifyDataSetChanged();
	}
}
