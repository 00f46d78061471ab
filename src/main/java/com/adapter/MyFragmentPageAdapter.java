/*
 * Feeds a ViewPager the fragments from the given list in list order; the page count is the list
 * size, and the context argument is not kept.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** 主界面 ViewPager 的四个标签页 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {
	/**
	 * Held by reference, so a caller's later changes to the list change what the pager sees.
	 */
	List<Fragment> list;

	public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> list,
			Context context) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
