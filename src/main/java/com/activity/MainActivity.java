/*
 * Main tabbed screen. A ViewPager of four fragments is kept in step with four radio buttons in
 * both directions: page changes check a button, and button clicks move the pager. The publish
 * button opens a MyPopWindow. When the camera returns, the photo in temp.jpg is compressed, saved
 * back and shown in the popup's grid, along with draft text restored from the "question"
 * preferences. The flag field then makes onWindowFocusChanged reopen the popup. On creation the
 * screen also starts the service from MyApplication and connects BmobIM for the current user.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.v3.exception.BmobException;

import com.adapter.MyFragmentPageAdapter;
import com.adapter.PhotoAdapter;
import com.bean.MyUser;
import com.example.bishe.R;
import com.fragment.Fragment_HomePage;
import com.fragment.Fragment_Me;
import com.fragment.Fragment_Message;
import com.fragment.Fragment_Server;
import com.myapplication.MyApplication;
import com.view.MyPopWindow;
import com.utils.CompressUtils;
import com.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	ViewPager vp;
	/**
	 * Holds at most one bitmap, because it is cleared before each add in onActivityResult.
	 */
	List<Bitmap> mlist = new ArrayList<Bitmap>();
	RadioButton homepage;
	RadioButton server;
	RadioButton message;
	RadioButton me;
	TextView publish;
	Context context;
	GridView gb;
	ImageView ph;
	ImageView remove;
	PhotoAdapter adapter;
	public RelativeLayout rl;
	MyPopWindow pw;
	private Uri imageUri;
	/**
	 * Set in onActivityResult when the popup is not showing, and consumed and reset in
	 * onWindowFocusChanged.
	 */
	boolean flag = false;// 标记
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;
		initView();
		initList();
		// imageUri and file both point at temp.jpg under the SD card path. This is the same file
		// onActivityResult reads back and overwrites.
		String path = MyPopWindow.getSDCardPath();
		file = new File(path + "/temp.jpg");
		imageUri = Uri.fromFile(file);
		vp.setOnPageChangeListener(this);
		// initList must have run before this line, so the adapter receives all four fragments.
		vp.setAdapter(new MyFragmentPageAdapter(
				getSupportFragmentManager(), list, context));
		startService(MyApplication.getIntent());
		connect();
	}

	private void initView() {
		rl = (RelativeLayout) findViewById(R.id.parent);
		homepage = (RadioButton) findViewById(R.id.shouye);
		server = (RadioButton) findViewById(R.id.server);
		message = (RadioButton) findViewById(R.id.message);
		me = (RadioButton) findViewById(R.id.me);
		publish = (TextView) findViewById(R.id.publish);
		vp = (ViewPager) findViewById(R.id.viewpager);
		homepage.setOnClickListener(this);
		server.setOnClickListener(this);
		message.setOnClickListener(this);
		me.setOnClickListener(this);
		publish.setOnClickListener(this);
		// 获取状态栏高度
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			topHeight = getResources().getDimensionPixelSize(resourceId);
		}
		pw = new MyPopWindow(this, topHeight);
	}

	List<Fragment> list = new ArrayList<Fragment>();

	public void initList() {
		Fragment fg = new Fragment_HomePage();
		list.add(fg);
		Fragment fg1 = new Fragment_Server();
		list.add(fg1);
		Fragment fg2 = new Fragment_Message();
		list.add(fg2);
		Fragment fg3 = new Fragment_Me();
		list.add(fg3);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 to 3 follow the order in which initList adds the fragments.
		switch (position) {
		case 0:
			homepage.setChecked(true);
			break;
		case 1:
			server.setChecked(true);
			break;
		case 2:
			message.setChecked(true);
			break;
		case 3:
			me.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouye:
			vp.setCurrentItem(0);
			break;
		case R.id.server:
			vp.setCurrentItem(1);
			break;
		case R.id.message:
			vp.setCurrentItem(2);
			break;
		case R.id.me:
			vp.setCurrentItem(3);
			break;
		case R.id.publish:
			pw.showAtLocation(rl, Gravity.CENTER, 0, 0);
			break;
		// This id belongs to the delete icon inside the grid's first item, which is wired up in
		// the layout listener in onActivityResult. Clicking it empties the photo list and detaches
		// the grid adapter.
		case R.id.remove:
			mlist.clear();
			adapter.notifyDataSetChanged();
			gb.setAdapter(null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with null data is handled as a photo written to the imageUri
		// file. A non-null data intent is only logged.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				if (imageUri != null) {
					try {
						InputStream in = getContentResolver()
								.openInputStream(imageUri);
						BitmapFactory.decodeStream(in);
						in.close();
						// A null bitmap from compression ends handling with a toast. Otherwise the
						// compressed bitmap is written back over the same file path.
						Bitmap bt = CompressUtils
								.compressBySize(file.getAbsolutePath(), 200,
										300);
						if (bt == null) {
							ToastUtils.ShowToast(context, "拍照失败");
							return;
						}
						try {
							CompressUtils.saveFile(bt, file.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
						mlist.clear();
						mlist.add(bt);
						adapter = new PhotoAdapter(this, mlist);
						// Restores the draft into the popup: theme and content default to null and
						// the spinner index defaults to 0 when nothing was saved.
						SharedPreferences sh = getSharedPreferences(
								"question", Context.MODE_PRIVATE);
						pw.getTheme().setText(sh.getString("theme", null));
						pw.getContent().setText(
								sh.getString("content", null));
						pw.getSp().setSelection(sh.getInt("spinner", 0));
						gb = pw.getGd();
						gb.setAdapter(adapter);
						// Waits until the grid has laid out its first child, wires that child's
						// remove icon to this activity and then unregisters itself. While no child
						// exists yet, the listener stays registered and tries again on the next
						// layout pass.
						gb.getViewTreeObserver()
								.addOnGlobalLayoutListener(
										new ViewTreeObserver.OnGlobalLayoutListener() {

											@Override
											public void onGlobalLayout() {
												View v = gb.getChildAt(0);
												if (v != null) {
													ImageView iv = (ImageView) v
															.findViewById(R.id.remove);
													iv.setOnClickListener(MainActivity.this);
													gb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
												}
											}
										});
						Log.d("789456123", "-123123");
						// flag is true only if the popup is not currently showing, so that it is
						// reopened once the window regains focus.
						if (pw.isShowing()) {
							flag = false;
						} else {
							flag = true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.d("789456123", "不为空");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	int topHeight = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 拍照返回后，窗口获得焦点时重新显示发布弹窗
		if (flag && !pw.isShowing()) {
			pw.showAtLocation(rl, Gravity.CENTER, 0, 0);
			flag = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		MyApplication.setActivity(this);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from MyApplication's activity list when it is destroyed.
		MyApplication.listActivity.remove(this);
		super.onDestroy();
	}

	/**
	 * Connects BmobIM only when a user is logged in, using that user's objectId. A connection
	 * error is shown as a toast.
	 */
	public void connect() {
		MyUser u = MyUser.getCurrentUser(context, MyUser.class);
		if (u != null) {
			BmobIM.connect(u.getObjectId(), new ConnectListener() {

				@Override
				public void done(String uid, BmobException e) {
					if (e != null) {
						ToastUtils.ShowToast(context, e.getMessage());
					}
				}
			});
		}
	}
}
