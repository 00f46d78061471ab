/*
 * Shows the current user's newest 15 comment records from the local comment2 table, and lets the
 * user reply to one or delete one. queryLocalhdb appends rows to the shared list, which MyAdapter
 * renders, and pull-to-refresh clears the list and reloads it. Tapping a row's reply view stores
 * its position in replyPosition and opens WritingActivity for a result. onActivityResult keeps the
 * returned text, and onRestart writes it into that row if it is still on screen. Long press asks
 * for confirmation and then deletes the matching database row and the list entry together.
 */
package com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.bean.CommentRecord;
import com.bean.MyUser;
import com.brodcast.MessageBrodcast;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.myapplication.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.DateBaseUtils1;
import com.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReplyCommentActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	ImageButton back;
	Context context;
	SwipeRefreshLayout swipe_refresh;
	ListView mlistview;
	/**
	 * Holds the rows in the order the ListView shows them, so list positions are adapter
	 * positions; queryLocalhdb only appends, so any reload must clear it first.
	 */
	List<CommentRecord> list = new ArrayList<CommentRecord>();
	MyAdapter adapter;
	int commentsum = 0;
	int numberQuestion, sum;
	MyUser user;
	ImageLoader im;
	/**
	 * Adapter position of the row whose reply view was tapped; set in MyAdapter.onClick and read
	 * back in onRestart after WritingActivity returns.
	 */
	int replyPosition;
	Dialog dg;
	Button deletebut;
	/**
	 * Reply text returned by WritingActivity; stays null until a result with RESULT_OK arrives,
	 * and onRestart writes nothing while it is null.
	 */
	String text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_comment);
		context = this;
		im = ImageLoader.getInstance();
		initView();
	}

	private void initView() {
		// Opening this screen resets the app's pending message count to zero.
		MyApplication.setMessageNumber(0);
		// Fetched before queryLocalhdb runs, because the query filters on this user's objectId.
		user = BmobUser.getCurrentUser(context, MyUser.class);
		back = (ImageButton) findViewById(R.id.back);
		swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mlistview = (ListView) findViewById(R.id.mlistview);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_dark);
		back.setOnClickListener(this);
		adapter = new MyAdapter();
		mlistview.setAdapter(adapter);
		// The adapter is attached before loading, so the notifyDataSetChanged at the end of
		// queryLocalhdb redraws the list.
		queryLocalhdb(adapter);
		mlistview.setOnItemLongClickListener(this);
	}

	@Override
	public void onRefresh() {
		// Without this clear, the reload would append the same 15 rows again after the existing
		// ones.
		list.clear();
		queryLocalhdb(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Resets both message counters, closes the screen and broadcasts action "change" with
			// info=1 so any registered receiver can update its count.
			MyApplication.setMessageNumber(0);
			MessageBrodcast.setLast_number(0);
			finish();
			Intent intent = new Intent();
			intent.putExtra("info", 1);
			intent.setAction("change");
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	class ViewHolder {
		ImageView icon_head;
		TextView name, timel, other_comment, theme;
		TextView commite_content, reply, isread;
	}

	class MyAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.reply_comment_item, null);
				viewholder.icon_head = (ImageView) convertView
						.findViewById(R.id.icon_head);
				viewholder.name = (TextView) convertView.findViewById(R.id.name);
				viewholder.timel = (TextView) convertView
						.findViewById(R.id.time);
				viewholder.reply = (TextView) convertView
						.findViewById(R.id.reply);
				viewholder.other_comment = (TextView) convertView
						.findViewById(R.id.other_comment);
				viewholder.theme = (TextView) convertView
						.findViewById(R.id.theme);
				viewholder.commite_content = (TextView) convertView
						.findViewById(R.id.commite_content);
				viewholder.isread = (TextView) convertView
						.findViewById(R.id.isread);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The listener and tag are set on every bind, not only on inflate, because a recycled
			// row still carries the position tag of the row it showed before; onClick reads this
			// tag.
			viewholder.reply.setOnClickListener(this);
			viewholder.reply.setTag(position);
			CommentRecord bean = list.get(position);
			// Only the exact string "false" shows 未读; null or any other value shows 已读.
			// queryLocalhdb marks rows read only after copying them, so a row loaded as "false"
			// keeps showing 未读 until the next reload.
			if ("false".equals(bean.getIsread())) {
				viewholder.isread.setText("未读");
			} else {
				viewholder.isread.setText("已读");
			}
			// A null or empty url falls back to the bundled user_head image; setting it each time
			// replaces whatever image a recycled row still holds.
			if (bean.getUrl() != null && !"".equals(bean.getUrl())) {
				im.displayImage(bean.getUrl(), viewholder.icon_head);
			} else {
				viewholder.icon_head.setImageBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.user_head));
			}
			viewholder.name.setText(bean.getName());
			viewholder.other_comment.setText(bean.getContent());
			viewholder.theme.setText(bean.getAuthorname() + ":"
					+ bean.getTitle());
			// The stored time string is parsed to a Date and turned back into a string with
			// DateUtil, then getDateSub gives the text shown.
			String time = bean.getTime();
			if (time != null) {
				Date date = DateUtil.strToDate(time);
				viewholder.timel.setText(DateUtil.getDateSub(DateUtil.DateToStr(date)));
			} else {
				Date date = DateUtil.strToDate(bean.getTime());
				viewholder.timel.setText(DateUtil.getDateSub(DateUtil.DateToStr(date)));
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// 记住被回复的条目位置，返回后在该条目上显示回复内容
			replyPosition = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.setClass(ReplyCommentActivity.this, WritingActivity.class);
			Bundle bundle = new Bundle();
			// Sends the whole CommentRecord under key "item". Request code 1 is the value
			// onActivityResult checks for.
			bundle.putSerializable("item", list.get(replyPosition));
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}

	}

	/**
	 * Opens the "commentRecortd" database and reads at most 15 comment2 rows for the current user,
	 * newest _id first. It appends each row as a CommentRecord, marks those rows read, notifies
	 * the adapter and closes the database.
	 */
	public void queryLocalhdb(MyAdapter adapter) {
		DateBaseUtils1 dbutils = new DateBaseUtils1(context, "commentRecortd",
				null, 1);
		SQLiteDatabase db = dbutils.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from comment2  where object=?"
				+ " order by _id desc limit 15 offset 0 ",
				new String[] { String.valueOf(user.getObjectId()) });
		while (cursor.moveToNext()) {
			CommentRecord recode = new CommentRecord();

			String name = cursor.getString(cursor.getColumnIndex("name"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String authorname = cursor.getString(cursor
					.getColumnIndex("authorname"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String isread = cursor.getString(cursor.getColumnIndex("isread"));
			String objectid = cursor
					.getString(cursor.getColumnIndex("objectid"));
			recode.setAuthorname(authorname);
			recode.setName(name);
			recode.setContent(content);
			recode.setTime(time);
			recode.setIsread(isread);
			recode.setUrl(url);
			recode.setTitle(title);
			recode.setObjectid(objectid);
			list.add(recode);

		}
		cursor.close();
		// Marks read only the rows loaded here: the current user's newest 15.
		db.execSQL("update comment2 set isread='true' where _id in (select _id from comment2 where object=?"
				+ " order by _id desc limit 15)", new String[] { String.valueOf(user.getObjectId()) });
		adapter.notifyDataSetChanged();
		db.close();
		dbutils.close();
		// Only a pull-to-refresh turns the spinner on, so the first load from initView skips this.
		if (swipe_refresh.isRefreshing()) {
			swipe_refresh.setRefreshing(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reply text is kept until onRestart shows it.
		if (RESULT_OK == resultCode && requestCode == 1) {
			// The reply text comes back in the result Intent's extras under "result".
			text = (String) data.getExtras().get("result");
		}
	}

	/**
	 * Confirms with a dialog before deleting. On 确定 it removes the database row first, then the
	 * list entry at the same position, so the list and the table stay in step.
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage("是否删除此条记录");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DateBaseUtils1 dbutils = new DateBaseUtils1(context,
						"commentRecortd", null, 1);
				SQLiteDatabase db = dbutils.getReadableDatabase();

				// One of the current user's rows with this entry's text and time is deleted, as only
				// this entry leaves the list.
				db.execSQL("delete from comment2 where _id=(select max(_id) from comment2 where object=? and content=? and time=?)",
						new String[] { String.valueOf(user.getObjectId()), list.get(position).getContent(), list.get(position).getTime() });
				db.close();
				dbutils.close();
				// Removes by index because position is an int; the adapter is notified next so the
				// row disappears.
				list.remove(position);
				adapter.notifyDataSetChanged();
				alert.show().dismiss();
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.show().dismiss();
			}
		});
		alert.show().show();
		// Returns false, so the long press is not reported as consumed.
		return false;
	}
	@Override
	protected void onRestart() {
		mlistview.getFirstVisiblePosition();
		mlistview.getLastVisiblePosition();
		// getChildAt indexes visible children only, so the adapter position is shifted by the
		// first visible one; with replyPosition=7 and first visible 5 this is child 2. A row
		// scrolled out of view gives null and is skipped.
		View child = mlistview.getChildAt(
				replyPosition - mlistview.getFirstVisiblePosition());
		// A null text means no reply came back, so the row is left unchanged.
		if (child != null && text != null) {
			TextView content = (TextView) child.findViewById(
					R.id.commite_content);
			// The reply is written only to the on-screen TextView; neither list nor the database
			// is updated.
			content.setText("我的回复:" + text);
		}
		super.onRestart();
	}
}
