/*
 * Lists the notices stored in the message table of the local "SaveMessage" database. Tapping one
 * opens it in NoticeInfor, and a long press deletes it after confirmation. onCreate fills the
 * shared list once through getDateFromDB, the adapter shows each notice's time and content, and
 * both item handlers look up the NoticeBean by its list position. The back button just finishes.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.NoticeBean;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.utils.DateBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowNotifacation extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	ListView mlistview;
	MyAdapter adapter;
	ImageButton imagebutton;
	/**
	 * Beans in ListView order; both the click and long-click handlers index it by adapter
	 * position.
	 */
	List<NoticeBean> list;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shownotifacation);
		context = this;
		list = new ArrayList<NoticeBean>();
		mlistview = (ListView) findViewById(R.id.showlistview);
		imagebutton = (ImageButton) findViewById(R.id.back);
		imagebutton.setOnClickListener(this);
		adapter = new MyAdapter();
		mlistview.setAdapter(adapter);
		getDateFromDB(this);
		mlistview.setOnItemClickListener(this);
		mlistview.setOnItemLongClickListener(this);
		mlistview.setOnItemClickListener(this);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Queries every row of message with no filter or ordering, so rows appear in whatever order
	 * SQLite returns them. Each row becomes a NoticeBean holding content, name and time; the
	 * adapter is notified once after the loop.
	 */
	private void getDateFromDB(Context context) {
		DateBaseUtils utils = new DateBaseUtils(context, "SaveMessage", null, 1);
		SQLiteDatabase db = utils.getReadableDatabase();
		Cursor cr = db.query("message", null, null, null, null, null, null);
		while (cr.moveToNext()) {
			NoticeBean bean = new NoticeBean();
			cr.getInt(cr.getColumnIndex("_id"));
			String content = cr.getString(cr.getColumnIndex("content"));
			String name = cr.getString(cr.getColumnIndex("name"));
			String time = cr.getString(cr.getColumnIndex("time"));
			bean.setContent(content);
			bean.setName(name);
			bean.setTime(time);
			list.add(bean);
		}
		adapter.notifyDataSetChanged();
		cr.close();
		db.close();
		utils.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				// Only content and time are bound; the bean's name is carried in the list but not
				// shown in the row.
				convertView = View.inflate(context, R.layout.noticeitem, null);
				viewholder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewholder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final NoticeBean bean = list.get(position);
			viewholder.time.setText(bean.getTime());
			viewholder.content.setText(bean.getContent());
			return convertView;
		}
	}

	class ViewHolder {
		TextView time, content;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, NoticeInfor.class);
		Bundle bundle = new Bundle();
		// The selected NoticeBean is passed whole as a Serializable under key "object".
		bundle.putSerializable("object", list.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage("是否删除该条记录");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// NoticeBean keeps no _id, so the delete below finds the row by its time, content
				// and name instead.
				NoticeBean bean = list.get(position);
				DateBaseUtils utils = new DateBaseUtils(context,
						"SaveMessage", null, 1);
				// Opened writable because this handler deletes, unlike the readable handle used
				// for loading.
				SQLiteDatabase db = utils.getWritableDatabase();
				// One row with this notice's time, content and name is deleted, as only this bean
				// leaves the list.
				db.delete("message", "_id=(select min(_id) from message where time=? and content=? and name=?)",
						new String[] { bean.getTime(), bean.getContent(), bean.getName() });
				db.close();
				utils.close();
				// Removes by object rather than by index, then notifies the adapter so the row
				// disappears.
				list.remove(bean);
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

		// Returning true consumes the long press, so onItemClick does not also open NoticeInfor
		// for the same touch.
		return true;
	}
}
