/*
 * Pager adapter over a list the caller keeps. Pages are the list's own views, added to the
 * container when shown and removed when dropped.
 */
package com.zenvavik.cngrainnewsapp.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的适配器，直接使用调用者的页面列表，列表变化后调用 notifyDataSetChanged。
 */
public class MyPagerAdapter extends PagerAdapter {

	private final List<View> views;

	public MyPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = views.get(position);
		// A view still attached to another parent cannot be added again; detaching it first avoids
		// the IllegalStateException.
		if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
		((ViewGroup) container).addView(v);
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page rather than keep
		// the existing ones.
		return POSITION_NONE;
	}
}
