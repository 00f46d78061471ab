/*
 * Binds Article items to list rows and opens NewActivity when a row is tapped. Each row view
 * carries the article it currently shows as its tag. The one click listener, this adapter, reads
 * that tag and passes the article in a Bundle under "object".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activity.NewActivity;
import com.bean.Article;
import com.example.bishe.R;

import java.util.List;

/** 首页最新文章列表：标题、来源、时间，点击打开 NewActivity */
public class NewsAdapter extends BaseAdapter implements View.OnClickListener {
	List<Article> list;
	Context context;

	public NewsAdapter(List<Article> list, Context context) {
		this.list = list;
		this.context = context;
	}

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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.new_item, null);
			// The listener is set only when a row is inflated; recycled rows keep it.
			convertView.setOnClickListener(this);
		}
		Article article = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(article.getTitle());
		((TextView) convertView.findViewById(R.id.from)).setText(article.getFrom());
		((TextView) convertView.findViewById(R.id.time)).setText(article.getTime());
		// The tag is reset on every bind, so a recycled row opens the article it now shows, not
		// the one it showed first.
		convertView.setTag(article);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, NewActivity.class);
		Bundle b = new Bundle();
		// The cast relies on getView having set an Article as the tag.
		b.putSerializable("object", (Article) v.getTag());
		intent.putExtras(b);
		context.startActivity(intent);
	}
}
