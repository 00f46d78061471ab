/*
 * Builds the home page: inflates the layout, puts a Pic_LunBo carousel in as the list header, then
 * sets the list's adapter.
 */
package com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adapter.Fg_SY_ListViewAdapter;
import com.view.Pic_LunBo;
import com.view.XListView;
import com.example.bishe.R;

/** 首页：轮播图(列表头)加上专题网格和最新文章 */
public class Fragment_HomePage extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homepage, container, false);
		XListView xlistview = (XListView) view.findViewById(R.id.xlistview);
		xlistview.addHeaderView(new Pic_LunBo(getActivity()));
		// The adapter is given the list itself as well as the activity.
		xlistview.setAdapter(new Fg_SY_ListViewAdapter(getActivity(), xlistview));
		return view;
	}
}
