/*
 * Binds a list of IM conversations to rows that show the other party's name, avatar and
 * unread-message count. Each getView call reads the unread count from BmobIM right away. It also
 * starts an asynchronous Bmob query for the MyUser whose objectId equals the conversation id, and
 * fills in the name and avatar when that query returns. Rows are recycled through ViewHolder,
 * which also records the conversation a row currently shows so that late query results can be
 * matched to it.
 */
package com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.bean.MyUser;
import com.example.bishe.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.GetNameUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {


	/**
	 * Holds the caller's list itself, since the constructor assigns it without copying, so
	 * getCount and getItem read whatever the caller's list holds at the time.
	 */
	List<BmobIMConversation> conversationList = new ArrayList<BmobIMConversation>();
	Context context;
	ImageLoader imageload;
	DisplayImageOptions options;
	int numbercon = 0;

	public ConversationAdapter(List<BmobIMConversation> conversationList,Context context) {
		this.conversationList=conversationList;
		this.context=context;
		imageload = ImageLoader.getInstance();
		// Images are scaled exactly to the view, show a placeholder while loading and a fallback
		// drawable on failure, and are cached in memory and on disk.
		options=new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnFail(R.drawable.load_failed)
		.showImageOnLoading(R.drawable.rc_ic_picture)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return conversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		numbercon = 0;
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; its child views are looked up
		// once and kept in the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.chatreply_item, null);
			holder.imageview=(ImageView) convertView.findViewById(R.id.icon_head);
			holder.text=(TextView) convertView.findViewById(R.id.name);
			holder.number=(TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		BmobIMConversation con = conversationList.get(position);
		// The unread count is read synchronously on every bind, and is applied to the row at the
		// end of this method.
		long unredmessagenum = BmobIM.getInstance().getUnReadCount(con.getConversationId());
		con.getConversationIcon();
		String conversationId=con.getConversationId();
		BmobQuery<MyUser> query=new BmobQuery<MyUser>();
		// Looks up the user by objectId, using the conversation id as the key.
		query.addWhereEqualTo("objectId", conversationId);
		// Effectively-final copy so the anonymous callback can reach the row's views. The row
		// remembers its conversation, so a late result for a recycled row is dropped.
		ViewHolder rowHolder=holder;
		rowHolder.conversationId=conversationId;
		query.findObjects(context, new FindListener<MyUser>() {
			
			@Override
			public void onSuccess(List<MyUser> users) {
				// An empty result, or one for a conversation the row no longer shows, leaves the
				// row's current name and image as they were.
				if(users.size()!=0&&conversationId.equals(rowHolder.conversationId)){
					
					rowHolder.text.setText(GetNameUtils.getauthorname(users.get(0)));
					String iconUrl = GetNameUtils.getIconUrl(users.get(0));
					// An icon URL of "1" means the bundled default head image is used; any other
					// value is loaded through ImageLoader.
					if("1".equals(iconUrl)){
						rowHolder.imageview.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_head));
					}else{
						imageload.displayImage(iconUrl, rowHolder.imageview, options);
					}
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// On failure the row keeps whatever name and image it had and only a toast is
				// shown.
				ToastUtils.ShowToast(context, msg);
			}
		});
		
		// No unread messages leaves the badge text empty rather than "0"; for example, 3 unread
		// shows "3".
		if(unredmessagenum==0){
			holder.number.setText("");
		}else
		holder.number.setText(String.valueOf(unredmessagenum));
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView  text;
		TextView  number;
		String conversationId;
	}

}
