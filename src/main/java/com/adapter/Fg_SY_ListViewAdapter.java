package com.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.activity.CommitActivity;
import com.bean.Article;
import com.bean.QuestionBean;
import com.example.bishe.R;
import com.view.XListView;
import com.utils.ActivityUtils;
import com.utils.Loading_Dialog;
import com.utils.ToastUtils;

import java.util.List;

/**
 * Two-row home list: row 0 is the topic grid, row 1 is the newest articles with a "change" button
 * that pages through them. Also serves as the pull-to-refresh listener of the outer XListView.
 */
public class Fg_SY_ListViewAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener ,View.OnClickListener{
	Context context;
	View v;
	XListView xlistview;
	GridView mgridview;
	ListView mlistview;
	SyAdapter adapter;
	ProgressBar bar;
	/**
	 * Next page index used by "change". It is 1 after a page-0 load, advances after each "change"
	 * load and resets to 0 when a page returns fewer than 10 items, so paging wraps back to the start.
	 */
	public int n = 0;
	Dialog dg;
	List<QuestionBean> list;

	public Fg_SY_ListViewAdapter(Context context, XListView xlistview) {
		this.context = context;
		this.xlistview = xlistview;
		this.xlistview.setXListViewListener(this);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = null;
		if (position == 0) {
			v = View.inflate(context, R.layout.first_item, null);
			mgridview = (GridView) v.findViewById(R.id.gridview);
			mgridview.setAdapter(new Fy_GridViewAdapter(context));
		}
		if (position == 1) {
			v = View.inflate(context, R.layout.second_item, null);
			mlistview = (ListView) v.findViewById(R.id.question);
			TextView change=(TextView) v.findViewById(R.id.change);
		    ProgressBar bar=(ProgressBar) v.findViewById(R.id.waite);
			change.setOnClickListener(this);
		    // Every bind of row 1 reloads page 0 from the network.
		    queryNew(mlistview, 0, false, null);
		}

		return v;

	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QuestionBean question = list.get(position);
		question.setCishu(question.getCishu() + 1);
		// The incremented read count is saved in the background. A failure only shows a toast and
		// does not stop the detail screen from opening.
		question.update(context, new UpdateListener() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure(int code, String msg) {
				ToastUtils.ShowToast(context, msg);
			}

		});
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("question", question);
		intent.putExtras(b);
		intent.setClass(context, CommitActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onRefresh() {
		Toast.makeText(context, "刷新成功", Toast.LENGTH_SHORT).show();
		// refresh=true makes either callback stop the refresh indicator.
		queryNew(mlistview, 0, true, null);

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * page is the page index, 10 items per page: page=2 skips 20 and returns items 21–30. changeButton
	 * is the "change" button to show again, and is null for loads it did not trigger.
	 */
	public void queryNew(final ListView listview, int page, final boolean refresh,
			final View changeButton) {
		if (dg == null) {
			dg = Loading_Dialog.getDialog(context, "");
		}
		BmobQuery<Article> query = new BmobQuery<Article>();
		// A leading minus sorts descending, newest first.
		query.order("-createdAt");
		query.setLimit(10);
		query.setSkip(page * 10);
		query.findObjects(context, new FindListener<Article>() {

			@Override
			public void onSuccess(List<Article> articles) {
				listview.setAdapter(new NewsAdapter(articles, context));
				// The nested list's height is set through the helper using the row height
				// dimension.
				int height = (int) (context.getResources().getDimension(
						R.dimen.height123));
				ActivityUtils.setListViewHeightBasedOnChildren1(listview, height);
				if (refresh) {
					xlistview.stopRefresh();
				}
				if (changeButton != null) {
					// Fewer than 10 items means the last page was reached, so the next "change"
					// starts over at page 0.
					if (articles.size() < 10) {
						n = 0;
						changeButton.setVisibility(View.VISIBLE);
						bar.setVisibility(View.INVISIBLE);
						dg.dismiss();
					} else {
						changeButton.setVisibility(View.VISIBLE);
						bar.setVisibility(View.INVISIBLE);
						n = n + 1;
						dg.dismiss();
					}
				} else {
					// After any page-0 load (initial load or refresh) the first "change" fetches
					// page 1.
					n = 1;
					if(dg.isShowing()){
					dg.dismiss();}
				}

			}

			@Override
			public void onError(int code, String msg) {
				ToastUtils.ShowToast(context, msg);
				if (refresh) {
					xlistview.stopRefresh();
				}
				if (changeButton != null) {
					changeButton.setVisibility(View.VISIBLE);
					bar.setVisibility(View.INVISIBLE);
				}
				if(dg.isShowing()){
				dg.dismiss();}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The button stays hidden and its sibling progress bar stays visible until the callback.
		// `bar` is assigned here because the callback reads it whenever changeButton is non-null.
		v.setVisibility(View.INVISIBLE);
		bar=(ProgressBar) ((View)v.getParent()).findViewById(R.id.waite);
		bar.setVisibility(View.VISIBLE);
		Loading_Dialog.getDialog(context, "正在加载....");
		queryNew(mlistview, n, false, v);
	}

}
