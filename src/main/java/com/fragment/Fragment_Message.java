/*
 * refresh reads the comment count from MyApplication and the chat unread count from BmobIM, asking
 * BmobIM only when logged in, and shows an empty label for zero. It runs from onResume, when the
 * page becomes visible and whenever the "change" broadcast arrives. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so each view instance has exactly one
 * registration. onClick sends the user to LoginActivity before either login-gated screen.
 */
package com.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;

import com.activity.ChatReply;
import com.activity.LoginActivity;
import com.activity.ReplyCommentActivity;
import com.activity.ShowNotifacation;
import com.example.bishe.R;
import com.myapplication.MyApplication;
import com.utils.ActivityUtils;

/**
 * 消息：评论提醒、私信、公告三行，前两行显示未读数目(0 时不显示)，需要登录。
 * 显示时和收到 "change" 广播时刷新数目。
 */
public class Fragment_Message extends Fragment implements View.OnClickListener {
	TextView commentNumber, chatNumber;
	/**
	 * Created once per fragment but registered again each time a view is created.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		view.findViewById(R.id.button1).setOnClickListener(this);
		view.findViewById(R.id.button2).setOnClickListener(this);
		view.findViewById(R.id.button3).setOnClickListener(this);
		commentNumber = (TextView) view.findViewById(R.id.cishu);
		chatNumber = (TextView) view.findViewById(R.id.cishu1);
		// Registered on the activity for the "change" action; it must be paired with the
		// unregister in onDestroyView, or a recreated view would register it twice.
		getActivity().registerReceiver(receiver, new IntentFilter("change"));
		return view;
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made by this view's onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can call this before onCreateView; the null check skips refresh until the
		// labels exist.
		if (isVisibleToUser && commentNumber != null) {
			refresh();
		}
	}

	void refresh() {
		int comments = MyApplication.getMessageNumber();
		// A count of 3 shows "3"; a count of 0 shows an empty label.
		commentNumber.setText(comments == 0 ? "" : String.valueOf(comments));
		// When not logged in the count is forced to 0 without asking BmobIM, so the label is
		// blank.
		long chats = ActivityUtils.isLogin(getActivity()) ? BmobIM.getInstance().getAllUnReadCount() : 0;
		chatNumber.setText(chats == 0 ? "" : String.valueOf(chats));
	}

	@Override
	public void onClick(View v) {
		// The notice row opens without a login check; the other two rows require login and
		// otherwise open LoginActivity.
		if (v.getId() == R.id.button3) {
			ActivityUtils.toActivity(getActivity(), ShowNotifacation.class);
		} else if (!ActivityUtils.isLogin(getActivity())) {
			ActivityUtils.toActivity(getActivity(), LoginActivity.class);
		} else if (v.getId() == R.id.button1) {
			ActivityUtils.toActivity(getActivity(), ReplyCommentActivity.class);
		} else {
			// Only the three rows use this listener, so this branch handles button2.
			ActivityUtils.toActivity(getActivity(), ChatReply.class);
		}
	}
}
