/*
 * Shows a grid of eight fixed programming topics, each drawn as a label with an icon above it.
 * Clicking a cell opens BasicknowledgeActivity with the cell's shown text passed as "title". The
 * itemname and pic arrays are parallel and indexed by position. getCount uses itemname's length,
 * so pic needs at least as many entries.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activity.BasicknowledgeActivity;
import com.example.bishe.R;

public class Fy_GridViewAdapter extends BaseAdapter implements
		View.OnClickListener {
	Context context;
	String[] itemname = { "C语言基础", "C++基础", "Java基础", "C#基础", "JavaWeb基础",
			"Android基础", "php基础", "DateBase基础" };
	int[] pic = { R.drawable.c96, R.drawable.ccc96, R.drawable.javapic,
			R.drawable.cc, R.drawable.web, R.drawable.android96,
			R.drawable.php, R.drawable.database };
	Drawable drawable;

	public Fy_GridViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return itemname.length;
	}

	@Override
	public Object getItem(int position) {
		return itemname[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.gridview_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// setCompoundDrawables draws a drawable only within its bounds, so they are set to its
		// intrinsic minimum size first; without them the icon would not appear.
		drawable = context.getResources().getDrawable(pic[position]);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		holder.text.setCompoundDrawables(null, drawable, null, null);
		holder.text.setText(itemname[position]);

		// One listener serves every cell; onClick works out the topic from the cell's text, not
		// from its position.
		convertView.setOnClickListener(this);
		return convertView;
	}

	class Holder {
		TextView text;
	}

	@Override
	public void onClick(View v) {
		TextView text = (TextView) v.findViewById(R.id.item);

		String item = text.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("title", item);
		intent.setClass(context, BasicknowledgeActivity.class);
		context.startActivity(intent);
	}
}
