/*
 * Shows the "me" page list. Its adapter is not set here but read back from MyListView, and
 * onResume asks it to redraw.
 */
package com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.view.MyListView;
import com.example.bishe.R;

/** 我的：MyListView 自己装上 Fg_Me_ListViewAdapter */
public class Fragment_Me extends Fragment {
	MyListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		// Kept as a field so onResume, which runs after onCreateView, can reach it.
		listview = (MyListView) view.findViewById(R.id.mylistview);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 重新绑定头部，显示修改后的昵称和头像
		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
	}
}
