/*
 * Shows a pageable list of questions fetched from Bmob, filtered by the category shown in tv2 and
 * sorted by the order shown in tv3. The two header labels hold the query state: tapping one opens
 * a shared popup list, and picking an entry rewrites that label and reloads page 0. Pull-down
 * reloads the first ten rows, pull-up appends the next ten using the page counter yeshu, and the
 * search box replaces the list with up to twenty questions whose theme contains the keyword.
 * Tapping a row raises its view count on the server, then opens CommitActivity for a logged-in
 * user or LoginActivity otherwise.
 */
package com.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.activity.CommitActivity;
import com.activity.LoginActivity;
import com.adapter.SyAdapter;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.example.bishe.R;
import com.view.PullToRefreshLayout;
import com.view.PullableListView;
import com.utils.ActivityUtils;
import com.utils.Loading_Dialog;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Server extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	ImageView seacher;//搜索问题的按钮
	EditText text;
	PullableListView pulllistview;
	PullToRefreshLayout refreshLayout;
	TextView tv2,tv3;
	LinearLayout parent;
	PopupWindow pop;
	SyAdapter adapter;
	/**
	 * Backing list shared by the adapter and every query callback; it is changed in place and
	 * followed by notifyDataSetChanged, so the adapter keeps the same instance.
	 */
	List<QuestionBean> list;
	View mview;
	/**
	 * Records which header label opened the popup, because the popup's item callback only receives
	 * the popup row and must know whether to update the category or the sort label.
	 */
	int clickbuttonID;
	/**
	 * Index of the last page loaded by pull-up; the skip is yeshu*10, and each refresh resets it
	 * to 0.
	 */
	int yeshu=0;//分页查询下拉刷新与增加
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview=inflater.inflate(R.layout.fragment_server, container,false);		
		initView();
		return mview;
	}
	
	private void initView() {
		refreshLayout=(PullToRefreshLayout)mview.findViewById(R.id.refresh_view);
		pulllistview=(PullableListView)mview.findViewById(R.id.content_view);
		refreshLayout.setOnRefreshListener(new MyListener());
		// One popup instance is created here and reconfigured on every showpopwindow call.
		pop=new PopupWindow(getActivity());
		parent=(LinearLayout)mview.findViewById(R.id.parent);
		text=(EditText)mview.findViewById(R.id.content);
		seacher=(ImageView)mview.findViewById(R.id.seacher);
		tv2=(TextView)mview.findViewById(R.id.text2);
		tv3=(TextView)mview.findViewById(R.id.text3);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		seacher.setOnClickListener(this);
		list=new ArrayList<QuestionBean>();
		adapter=new SyAdapter(getActivity(),list);
		pulllistview.setAdapter(adapter);
		// Initial load of page 0 with refresh false, which appends to the still-empty list using
		// the labels' starting texts as filters.
		queryQuesttion(false,0);
	    pulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final QuestionBean question=list.get(position);
				// The count is raised locally before the update so the saved object carries the
				// new value; onFailure subtracts it back so the local copy matches the server
				// again.
				question.setCishu(question.getCishu()+1);
				question.update(getActivity(), new UpdateListener() {
					
					@Override
					public void onSuccess() {
						// Navigation happens only after the count is saved, so a failed update
						// shows a toast and opens neither screen.
						if(BmobUser.getCurrentUser(getActivity(), MyUser.class)!=null)
						{
							Intent intent=new Intent();
							Bundle b=new Bundle();
							b.putSerializable("question", question);
							intent.putExtras(b);
							intent.setClass(getActivity(), CommitActivity.class);
							getActivity().startActivity(intent);	
						}
						else
						{	
							Intent intent=new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							getActivity().startActivity(intent);
						}
					}
					
					@Override
					public void onFailure(int code, String msg) {
						question.setCishu(question.getCishu()-1);
						ToastUtils.ShowToast(getActivity(), msg);
					}
				});		
				
			}
		});
	
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher:
			seacher();
			break;
		case R.id.text2:
			clickbuttonID=R.id.text2;
			showpopwindow(v);
			break;
		case R.id.text3:
			clickbuttonID=R.id.text3;
			showpopwindow(v);
			break;
		default:
			break;
		}
		
	}
	public void showpopwindow(View v)
	{
		
		// These strings are later passed to ActivityUtils.getposition or compared with the
		// ascending-order text, so they must match what those checks expect.
		ArrayList<String> list=new ArrayList<String>();
		switch (v.getId()) {
		case R.id.text2:
			list.add("全部");
			list.add("C++");
			list.add("javaweb");
			list.add("android");
			list.add("C#");
			list.add("java");
			list.add("DataBase");
			list.add("php");	
			list.add("C");	
			break;
		case R.id.text3:
			list.add("时间升序");
			list.add("时间降序");
			break;
		default:
			break;
		}
		   pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		   pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		   View childview=View.inflate(getActivity(), R.layout.pop_view1, null);
		   ListView childListView=(ListView) childview.findViewById(R.id.pop_listview);
		   ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),R.layout.pop_item,R.id.tv,list);
		   childListView.setAdapter(adapter);
		   ColorDrawable color=new ColorDrawable(getActivity().getResources().getColor(R.color.white));
		   // Focusable plus outside-touchable with a background drawable lets a tap outside the
		   // popup dismiss it.
		   pop.setFocusable(true);
		   pop.setTouchable(true);
		   pop.setOutsideTouchable(true);
		   pop.setBackgroundDrawable(color);
		   pop.setContentView(childview); //加载view
		   pop.showAsDropDown(v, 0, 0);
               // Each call builds a new ListView, so the fragment is attached as its item listener
               // every time.
               childListView.setOnItemClickListener(this);
		   
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The label comes from the tapped row's TextView, so it is exactly one of the strings
		// built in showpopwindow.
		TextView tv=(TextView)view.findViewById(R.id.tv);
		String label=tv.getText().toString();
		// Both branches reload page 0 with refresh true, so the list is replaced rather than
		// appended under the new filter or order.
		switch (clickbuttonID) {
		case R.id.text2:
			tv2.setText(label);
			queryQuesttion(true,0);
			break;
		case R.id.text3:
			tv3.setText(label);
			queryQuesttion(true,0);
			break;
		default:
			break;
		}
		pop.dismiss();
		
	}
	/**
	 * Builds a ten-row query from the current label texts and skips 10*page rows; for example page
	 * 2 skips 20 and fetches rows 21 to 30.
	 */
	public void queryQuesttion(final boolean refresh,int page)
	{	
		String text2=tv2.getText().toString();
	    String text3=tv3.getText().toString();
		BmobQuery<QuestionBean> query=new BmobQuery<QuestionBean>();	
		query.include("user");//获取关联表中的内容
		// When getposition maps the category label to 8, no position condition is added and every
		// category is returned; any other value filters on the position field.
		int positon=ActivityUtils.getposition(text2);
		 if(positon==8)//查询所有
		 {
			 
		 }
		 else//部分查询
		 {
			 query.addWhereEqualTo("position", positon);
		 }
		query.setLimit(10);
		// Any label other than the ascending text, including the starting one, sorts newest first.
		if(!"时间升序".equals(text3))
		{
			query.order("-createdAt");
		}
		else
		{
			query.order("createdAt");
		}
		query.setSkip(10*page);
		query.findObjects(getActivity(), new FindListener<QuestionBean>() {
			
			@Override
			public void onSuccess(List<QuestionBean> results) {
				// Clearing happens in the callback, so the old rows stay visible until the new
				// page arrives, and a failed query leaves them in place.
				if(refresh)
				{
					list.clear();
					yeshu=0;
				}
				list.addAll(results);
				adapter.notifyDataSetChanged();
				
			}
			
			// A failed query leaves the list unchanged and shows the error.
			@Override
			public void onError(int code, String msg) {
				ToastUtils.ShowToast(getActivity(), msg);
			}
		});
		
	}
	/**
	 * Search ignores both labels and paging: it fetches at most twenty questions whose theme
	 * contains the typed text, with no order set, and replaces the list; the loading dialog is
	 * dismissed on success and on error.
	 */
	public void seacher()//搜索功能
	{
		final Dialog dg=Loading_Dialog.getDialog(getActivity(),"正在加载....");
		dg.show();
		String keyword=text.getText().toString();
		BmobQuery<QuestionBean> bmobquery=new BmobQuery<QuestionBean>();
		bmobquery.include("user");
		bmobquery.addWhereContains("theme", keyword);
		bmobquery.setLimit(20);
		bmobquery.findObjects(getActivity(), new FindListener<QuestionBean>() {
			
			@Override
			public void onSuccess(List<QuestionBean> results) {
				dg.dismiss();
				list.clear();
				list.addAll(results);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int code, String msg) {
				dg.dismiss();
				ToastUtils.ShowToast(getActivity(), msg);
			}
		});
		
		
	}
	
	/**
	 * Handles both pull gestures with the same filter and sort rules as queryQuesttion; the two
	 * differ only in skip and in how results are merged.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			
			String text2=tv2.getText().toString();
		    String text3=tv3.getText().toString();
			Loading_Dialog.getDialog(getActivity(),"正在加载.....");
			BmobQuery<QuestionBean> query=new BmobQuery<QuestionBean>();	
			query.include("user");//获取关联表中的内容
			int positon=ActivityUtils.getposition(text2);
			 if(positon==8)//查询所有
			 {
				 
			 }
			 else//部分查询
			 {
				 query.addWhereEqualTo("position", positon);
			 }
			query.setLimit(10);
			if(!"时间升序".equals(text3))
			{
				query.order("-createdAt");
			}
			else
			{
				query.order("createdAt");
			}
			// Pull-down always restarts at the first page, and onSuccess resets yeshu so the next
			// pull-up fetches page 1.
			query.setSkip(0);
			query.findObjects(getActivity(), new FindListener<QuestionBean>() {
				
				@Override
				public void onSuccess(List<QuestionBean> results) {
	                  list.clear();
	                  yeshu=0;
	                  list.addAll(results);
	                  adapter.notifyDataSetChanged();
					pullToRefreshLayout.refreshFinish(0);
				}
				
				@Override
				public void onError(int code, String msg) {
					pullToRefreshLayout.refreshFinish(1);
				}
			});
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// yeshu is raised before the request so the skip targets the next page; from 0, the
			// first pull-up sets it to 1 and skips 10, fetching rows 11 to 20.
			yeshu++;
			String text2=tv2.getText().toString();
		    String text3=tv3.getText().toString();
			Loading_Dialog.getDialog(getActivity(),"正在加载.....");
			BmobQuery<QuestionBean> query=new BmobQuery<QuestionBean>();	
			query.include("user");//获取关联表中的内容
			int positon=ActivityUtils.getposition(text2);
			 if(positon==8)//查询所有
			 {
				 
			 }
			 else//部分查询
			 {
				 query.addWhereEqualTo("position", positon);
			 }
			query.setLimit(10);
			if(!"时间升序".equals(text3))
			{
				query.order("-createdAt");
			}
			else
			{
				query.order("createdAt");
			}
			query.setSkip(yeshu*10);
			query.findObjects(getActivity(), new FindListener<QuestionBean>() {
				
				@Override
				public void onSuccess(List<QuestionBean> results) {
					// An empty page means no further rows, so yeshu is stepped back and the next
					// pull-up asks for the same page instead of moving past it.
					if(results.size()==0)
					{
						yeshu--;
						pullToRefreshLayout.loadmoreFinish(0);
					}
					else
					{
						list.addAll(results);
						adapter.notifyDataSetChanged();
						pullToRefreshLayout.loadmoreFinish(0);
					}
	                  
				}
				
				@Override
				public void onError(int code, String msg) {
					// On error the counter is rolled back the same way, so a retry requests the
					// page that failed.
					yeshu--;
					ToastUtils.ShowToast(getActivity(), msg);
					pullToRefreshLayout.loadmoreFinish(1);
				}
			});
		}
    }
}
