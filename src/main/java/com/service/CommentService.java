/*
 * Polls a Bmob backend for new comments on the logged-in user's posts and new replies addressed to
 * that user. When it finds any, it raises the app-wide message count, broadcasts "change", toasts
 * and vibrates, flags the items as handled on the server, and copies them into a local SQLite
 * table. onStart creates a Handler, and each message it receives runs one round. Each round
 * schedules the next message itself when it ends, so the loop continues only while rounds keep
 * finishing. The two item lists are filled by the query callbacks and emptied by savelocal.
 */
package com.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bean.CommentsBean;
import com.bean.MyUser;
import com.bean.Reply;
import com.myapplication.MyApplication;
import com.utils.DateBaseUtils1;
import com.utils.GetNameUtils;
import com.utils.ToastUtils;
import com.utils.VibratorUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentService extends Service {


	Context context;
	MyUser myuser;
	/**
	 * Count of comments plus replies found in the current round; queryComments resets it, and the
	 * two chained callbacks add to it.
	 */
	int sum=0;
	int i;
	/**
	 * Holds the round's comments until savelocal removes them one by one; the reply list works the
	 * same way.
	 */
	List<CommentsBean> commentlist=new ArrayList<CommentsBean>();	
	List<Reply> replylist = new ArrayList<Reply>();
	DateBaseUtils1 dbutils;
	SQLiteDatabase db;
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		context=this;
		// If no user is logged in here, the first message runs no query and nothing schedules
		// another, so polling never starts.
		myuser=BmobUser.getCurrentUser(context, MyUser.class);
		// Created in onStart, so handleMessage and every rescheduled round run on the thread that
		// called onStart.
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(myuser!=null){
					queryComments();
				}
				super.handleMessage(msg);
			}
		};
		// First round runs 5 s after start; later rounds are scheduled from the callbacks that end
		// a round.
		messageHandler.sendEmptyMessageDelayed(1, 5000);
	}
	static int messageNumber=0;

	Handler messageHandler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * The reply query starts only after the comment query succeeds, so sum covers both; an error
	 * in either query schedules the next round 5 s later.
	 */
	public void queryComments(){
		sum=0;
		BmobQuery<CommentsBean> query=new BmobQuery<CommentsBean>();
		String name=GetNameUtils.getauthorname(myuser);
		// At most 15 items per query, so a larger backlog is spread over several rounds.
		query.setLimit(15);
		// "1" selects comments not yet handled; updateComments changes them to "2" so later rounds
		// skip them.
		query.addWhereEqualTo("isreply", "1");
		query.addWhereEqualTo("author_name", name);
		// Leaves out comments the user wrote on their own posts.
		query.addWhereNotEqualTo("user", myuser);
		query.include("user");
		query.findObjects(context, new FindListener<CommentsBean>(){

			@Override
			public void onError(int code, String msg) {
				messageHandler.sendEmptyMessageDelayed(1, 5000);
			}

			@Override
			public void onSuccess(List<CommentsBean> comments) {
				commentlist.addAll(comments);
				sum+=comments.size();
				BmobQuery<Reply> query=new BmobQuery<Reply>();
				query.setLimit(15);
				query.addWhereEqualTo("toUser", myuser);
				query.addWhereNotEqualTo("user", myuser);
				// Value 1 selects unhandled replies; updatereply sets 2 once they are processed.
				query.addWhereEqualTo("isread", 1);
				// Loads the user and toUser pointers with each reply, because savelocal reads the
				// sender's name and icon.
				query.include("user,toUser");
				query.findObjects(context,new FindListener<Reply>() {
					
					@Override
					public void onSuccess(List<Reply> replies) {
						replylist.addAll(replies);
						sum+=replies.size();
						if (sum!=0) {
							// Adds this round's total to the shared counter before broadcasting
							// "change", so receivers see the new number.
							MyApplication.setMessageNumber(sum+MyApplication.getMessageNumber());
							sendBroadcast(new Intent("change"));
							Toast.makeText(context, "评论来了！", Toast.LENGTH_SHORT).show();
							VibratorUtil.Vibrate(context, 1000);
							// Both updates are issued before savelocal runs, because savelocal
							// removes every element from the two lists.
							updateComments(commentlist);
							updatereply(replylist);
							savelocal();
							// A round that found items waits 10 s before the next one, instead of
							// 5 s.
							messageHandler.sendEmptyMessageDelayed(1, 10000);
						}
						else{
							messageHandler.sendEmptyMessageDelayed(1, 5000);
						}
					}
					
					@Override
					public void onError(int code, String msg) {
						ToastUtils.ShowToast(context, msg);
						// The comments found are not marked yet, so the next round finds them again.
						commentlist.clear();
						messageHandler.sendEmptyMessageDelayed(1, 5000);
					}
				});
			}
		});
		
		
	}
	/**
	 * Sets isreply to "2" on each comment and saves it asynchronously; a failure only shows the
	 * error text.
	 */
	public void updateComments(List<CommentsBean> list){
		for (int i = 0; i < list.size(); i++) {
			CommentsBean bean=list.get(i);
			bean.setIsreply("2");
			bean.update(context, new UpdateListener() {
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onFailure(int code, String msg) {
					ToastUtils.ShowToast(context, msg);
				}
			});
		}
	}
	/**
	 * Sets isread to 2 on each reply and saves it asynchronously; a failure is only toasted.
	 */
	public void updatereply(List<Reply> list){
		for ( int i = 0;i<list.size();i++) {
			Reply bean=list.get(i);
			bean.setIsread(2);
			bean.update(context, new UpdateListener() {
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onFailure(int code, String msg) {
					ToastUtils.ShowToast(context, msg);
				}
			});
		}
	}
	/**把新评论和回复存入本地数据库，存完后清空列表*/
	public void savelocal(){
		// These locals hide the dbutils and db fields; they open the database "commentRecortd",
		// version 1.
		DateBaseUtils1 dbutils=new DateBaseUtils1(context, "commentRecortd", null, 1);
		SQLiteDatabase db=dbutils.getWritableDatabase();
		int i=0;
		// The i-- then i++ leave i at 0, so each pass reads and removes the head. For example, 3
		// comments take three passes, each at index 0.
		while(commentlist.size()>0){
			Toast.makeText(context,"执行次数"+String.valueOf(commentlist.size()), Toast.LENGTH_SHORT);
			CommentsBean bean=commentlist.get(i);
			Object[] bindArgs=new Object[9];
			bindArgs[0]=GetNameUtils.getauthorname(bean.getUser());
			bindArgs[1]=bean.getContent();
			bindArgs[2]=bean.getCreatedAt();
			// A missing icon URL is stored as an empty string.
			if(bean.getUser().getIcon_url()==null||"".equals(bean.getUser().getIcon_url())){
				bindArgs[3]="";
			}
			else{
				bindArgs[3]=bean.getUser().getIcon_url();
			}
			bindArgs[4]=bean.getAuthor_name();
			bindArgs[5]=bean.getTitle();
			bindArgs[6]="false";
			// The current user's objectId ties the row to the user who received it.
			bindArgs[7]=myuser.getObjectId();
			// The comment's objectId goes in the last column; for replies, getId() fills the same
			// position.
			bindArgs[8]=bean.getObjectId();
			Toast.makeText(context,"执行次数",Toast.LENGTH_SHORT);
			commentlist.remove(i);
			i--;
			// The leading null fills the first column, followed by the nine values in bindArgs order.
			db.execSQL("insert into comment2 values(null,?,?,?,?,?,?,?,?,?)",bindArgs);
			i++;
		}
		i=0;
		// Drains the replies the same way into the same comment2 table, taking the author from
		// getAuthor.
		while(replylist.size()>0){
			Reply reply=replylist.get(i);
			Object[] bindArgs=new Object[9];
			bindArgs[0]=GetNameUtils.getauthorname(reply.getUser());
			bindArgs[1]=reply.getContent();
			bindArgs[2]=reply.getCreatedAt();
			if(reply.getUser().getIcon_url()==null||"".equals(reply.getUser().getIcon_url())){
				bindArgs[3]="";
			}
			else{
				bindArgs[3]=reply.getUser().getIcon_url();
			}
			bindArgs[4]=reply.getAuthor();
			bindArgs[5]=reply.getTitle();
			bindArgs[6]="false";
			bindArgs[7]=myuser.getObjectId();
			bindArgs[8]=reply.getId();
			replylist.remove(i);
			i--;
			db.execSQL("insert into comment2 values(null,?,?,?,?,?,?,?,?,?)",bindArgs);
			i++;
		}
		// Closed only after both lists are empty.
		db.close();
		dbutils.close();
	}
}
