/*
 * Lists the chat conversations stored by BmobIM and lets the user reopen or delete them. A tap
 * looks up the conversation's user on the server, starts a private conversation and opens
 * ChatActivity. A long press asks before deleting, and a swipe reloads the list. Leaving through
 * the back button or the Back key sends a "change" broadcast with "info" set to 10 before
 * finishing. The refresh, click and delete handlers all index into conversationList by the
 * ListView position.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.adapter.ConversationAdapter;
import com.bean.MyUser;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatReply extends BaseActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Replaced once by QueryConversation, then only changed in place (clear, addAll, remove), so
	 * it stays the same object that initView handed to the adapter.
	 */
	List<BmobIMConversation> conversationList=new ArrayList<BmobIMConversation>();
	ConversationAdapter adapter;
	ListView mlistview;
	ImageButton imagebutton;
	Context context;
	ImageLoader imageLoader;
	SwipeRefreshLayout swiperefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.reply_comment);
		context=this;
		// QueryConversation must run before initView, otherwise the adapter would be built on the
		// empty list created with the field.
		QueryConversation();
		initView();
		imageLoader=ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		imagebutton=(ImageButton)findViewById(R.id.back);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setAction("change");
				intent.putExtra("info", 10);
				sendBroadcast(intent);
				finish();
			}
		});
		swiperefresh=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		swiperefresh.setOnRefreshListener(this);
		
		mlistview=(ListView)findViewById(R.id.mlistview);
		
		mlistview.setOnItemLongClickListener(this);
		
		mlistview.setOnItemClickListener(this);
		
		adapter=new ConversationAdapter(conversationList, context);
		mlistview.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// Clearing and refilling instead of reassigning keeps the adapter's list object;
		// setRefreshing(false) then stops the spinner.
		conversationList.clear();
		conversationList.addAll(BmobIM.getInstance().loadAllConversation());
		adapter.notifyDataSetChanged();
		swiperefresh.setRefreshing(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The conversation id is used as the other user's objectId, so this lookup only finds a
		// user when the two match.
		String objectId =conversationList.get(position).getConversationId();
		
		BmobQuery<MyUser> query=new BmobQuery<MyUser>();
		query.addWhereEqualTo("objectId", objectId);
		// The query runs asynchronously; onSuccess or onError is called later, after this method
		// has returned.
		query.findObjects(context, new FindListener<MyUser>() {
			
			@Override
			public void onSuccess(List<MyUser> users) {
				// the other user may no longer exist
				final MyUser otherUser=users.isEmpty()?null:users.get(0);
				MyUser u=BmobUser.getCurrentUser(context,MyUser.class);
				// Nothing happens when no user is found or when the found user is the current
				// user.
				if(otherUser==null||otherUser.getObjectId().equals(u.getObjectId())){
					return;
				}
				BmobIMUserInfo info=new BmobIMUserInfo(otherUser.getObjectId(),
						otherUser.getUsername(), otherUser.getIcon_url());
				BmobIM.getInstance().startPrivateConversation(info, 
						new ConversationListener() {
					
					@Override
					public void done(BmobIMConversation c, BmobException e) {
						// Only a successful start opens ChatActivity, passing the conversation as
						// "c" and the user as "user". An error is shown as a toast.
						if(e==null){
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putSerializable("c", c);
							bundle.putSerializable("user", otherUser);
							intent.putExtras(bundle);
							intent.setClass(ChatReply.this, ChatActivity.class);
							startActivity(intent);
						}else{
							ToastUtils.ShowToast(context, e.getMessage());
						}
						
					}
				});
			}
			
			@Override
			public void onError(int code, String msg) {
				ToastUtils.ShowToast(context, msg);
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {	
		AlertDialog.Builder alertbuild=new AlertDialog.Builder(context);
		alertbuild.setTitle("是否删除当前会话");
		final AlertDialog.Builder orderBuild=alertbuild;
		alertbuild.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// position is final so that this callback, which runs after the dialog is
				// answered, deletes the long-pressed item; the item is removed from the IM store
				// and from the list at the same index.
				BmobIM.getInstance().deleteConversation(conversationList.get(position));
				conversationList.remove(position);
				adapter.notifyDataSetChanged();
				orderBuild.create().dismiss();
			}
		});
		alertbuild.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				orderBuild.create().dismiss();				
			}
		});
		alertbuild.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	public void QueryConversation(){
		conversationList=BmobIM.getInstance().loadAllConversation();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same as the back button: broadcast, then finish; the event still goes on to
		// super.onKeyDown.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.setAction("change");
			intent.putExtra("info", 10);
			sendBroadcast(intent);
			finish();	
		}
		return super.onKeyDown(keyCode, event);
	}
}
