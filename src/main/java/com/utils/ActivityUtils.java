/*
 * Static helpers for starting an activity, checking for a logged-in Bmob user, converting between
 * a category index and its type string, and sizing a ListView to the total height of its rows. The
 * two height methods take every row from the adapter, measure it, sum the heights plus divider
 * gaps, and write the total into the ListView's layout params.
 */
package com.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.bean.MyUser;
import com.example.bishe.R;

public class ActivityUtils {
    /**跳转到指定的activity页面*/
	public static void toActivity(Context mContext,Class<?> targetActivity){
	      Intent intent = new Intent();
	      intent.setClass(mContext,targetActivity);
	      mContext.startActivity(intent);
	    }
	/**初始化页面的时候判断是否登录*/
	/**如果已经登录则返回ture，如果没有登录则返回false*/
	 public static boolean isLogin(Context mContext) {
	    	boolean loggedIn;
	        // Logged in means Bmob returns a current user; null means logged out.
	        MyUser currentUser = BmobUser.getCurrentUser(mContext, MyUser.class);
	        if(currentUser==null){
	        	loggedIn=false;
	        }
	        else{
	        	loggedIn=true;
	        }
			return loggedIn;
	    }
	/***
	 * 把int转化为String
	 * */
	public static String toString(int position) {
		String type = null;
		// Switches on position+1, so position 0 gives "C++" and 2 gives "android"; anything
		// outside 0..7 returns null.
		switch (position+1) {
		case 1:
			type="C++";
			break;
		case 2:
			type="javaweb";
			break;
		case 3:
			type="android";
			break;
		case 4:
			type="C#";
			break;
		case 5:
			type="java";
			break;
		case 6:
			type="DataBase";
			break;
		case 7:
			type="php";
			break;
		case 8:
			type="C";
			break;
		default:
			break;
		}
		return type;
	}
	/***
	 * 把String转化为int
	 * */
	public static int getposition(String type) {
		// Reverses toString: "android" gives 2, and any unknown string gives 8. type must not be
		// null, because equals is called on it.
		int position;
		if (type.equals("C++")) {
			position=0;
		}else if (type.equals("javaweb")) {
			position=1;
		}else if (type.equals("android")) {
			position=2;
		}else if (type.equals("C#")) {
			position=3;
		}else if (type.equals("java")) {
			position=4;
		}else if (type.equals("DataBase")) {
			position=5;
		}else if (type.equals("php")) {
			position=6;
		}else if (type.equals("C")) {
			position=7;
		}else{
			position=8;
		}
		return position;
	}
	/**自适应listview的高度*/
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listadapter = listView.getAdapter();
		int num;
		int totalhieght = 0;
		// With no adapter, the height is left as it is.
		if (listadapter == null){
			return;
		}
		else {
			num = listadapter.getCount();
			for (int i = 0; i < num; i++) {
				View listitem = listadapter.getView(i, null, listView);
				// Measuring with 0,0 (unspecified) gives each row its natural size.
				listitem.measure(0,0);
				// Every row view must contain a reply_content TextView.
				TextView replyContent=(TextView) listitem.findViewById(R.id.reply_content);
				String replyText=replyContent.getText().toString();
				int width=listitem.getMeasuredWidth();
				float textWidth = replyContent.getPaint().measureText(replyContent.getText().toString()); 
				// jishu is how many full list widths the reply text spans, and yushu is the
				// remainder. For a 200 px list: 150 px text gives 0 and 150, so h; 400 px gives 2
				// and 0, so 2h; 450 px gives 2 and 50, so 3(h-5).
				int jishu= (int) (textWidth/listView.getMeasuredWidth());
				int yushu=(int) (textWidth%listView.getMeasuredWidth());
				if (jishu==0&&yushu!=0) {
					totalhieght+=listitem.getMeasuredHeight()*(1+jishu);
				}else if(jishu!=0&&yushu==0){
					totalhieght+=listitem.getMeasuredHeight()*jishu;
				}else{
					totalhieght+=(listitem.getMeasuredHeight()-5)*(1+jishu);
				}
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider height for each gap between rows, which is count-1 gaps.
			params.height = totalhieght + (listView.getDividerHeight() * (listadapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}
	/**
	 * Adds a fixed extra length to each measured row height, with no per-line text calculation.
	 */
	public static void setListViewHeightBasedOnChildren1(ListView listView,int length) {
		ListAdapter listadapter = listView.getAdapter();
		int num;
		int totalhieght = 0;
		if (listadapter == null){
			return;
		}
		else {
			num = listadapter.getCount();
			for (int i = 0; i < num; i++) {
				View listitem = listadapter.getView(i, null, listView);
				listitem.measure(0,0);
				totalhieght+=listitem.getMeasuredHeight()+length;
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalhieght + (listView.getDividerHeight() * (listadapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}
}
