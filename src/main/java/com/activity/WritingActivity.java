/*
 * Activity where the signed-in user writes a reply and saves it through Bmob. The launching intent
 * can carry up to four targets: a question, a comment, an existing Reply, or a CommentRecord item.
 * publish() checks each target in turn, and each one present starts its own save behind a loading
 * dialog. A save that succeeds shows a toast and closes the screen. An emoji picker fills a grid
 * from FileUtils.getEmojiFile, and tapping a cell inserts that emoji's text, drawn as its image,
 * at the cursor; the fields data_list, nameemotion and resid are shared by the picker, its adapter
 * and the click handler.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.bean.CommentRecord;
import com.bean.CommentsBean;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.bean.Reply;
import com.brodcast.MessageBrodcast;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.utils.FileUtils;
import com.utils.Loading_Dialog;
import com.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WritingActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {
	
	EditText text;
	Button publish;
	boolean f=false;
	ImageButton back;
	QuestionBean qb;
	CommentsBean cb;
	CommentRecord reply_item;
	Context context;
	ImageButton emotion;
	List<HashMap> data_list;
	HashMap<String,String> map;
	List<String> emotion_list;
	String nameemotion;
	Bitmap emotion_bp;
	int resid;
	Reply re;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writing);
		context=this;
		init();
	}

	private void init() {
		// The extras bundle is read without a null check, so the launching intent must carry
		// extras. Each key may be absent, which leaves its field null, and publish() uses those
		// nulls to choose which save paths run.
		re=(Reply)getIntent().getExtras().get("reply");
		qb=(QuestionBean)getIntent().getExtras().get("qb");
		cb=(CommentsBean)getIntent().getExtras().get("CommentsBean");
		reply_item=(CommentRecord)getIntent().getExtras().get("item");
		emotion=(ImageButton)findViewById(R.id.imageview4);
		emotion.setOnClickListener(this);
		back=(ImageButton)findViewById(R.id.back);
		publish=(Button)findViewById(R.id.publish_commit);
		text=(EditText)findViewById(R.id.content1);
		back.setOnClickListener(this);
		publish.setOnClickListener(this);
		if(re!=null)
		{
			// The hint names the recipient, or shows the recipient's object id when the name is
			// null or empty.
			if(re.getToUser().getName()!=null&&!"".equals(re.getToUser().getName()))
			text.setHint("回复:"+re.getToUser().getName());
			else
				text.setHint("回复:"+re.getToUser().getObjectId());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.publish_commit:
			publish();
			break;
		case R.id.imageview4:
			showEmotion();
			break;
		}
	}

	/**
	 * The four blocks are separate ifs, not else-ifs, so when several extras are set, more than
	 * one save can start from one tap. A failed empty-content check returns from the whole method,
	 * which also skips the blocks after it.
	 */
	private void publish() {
		if(qb!=null)
		{
			if("".equals(text.getText().toString())||text.getText().toString()==null)
			{
				ToastUtils.ShowToast(context, "内容不能为空");
				return; 
			}
		final MyUser user=BmobUser.getCurrentUser(this,MyUser.class);
		final Dialog dg=Loading_Dialog.getDialog(context, "正在上传，请稍等...");
		dg.show();
		BmobQuery<CommentsBean> query=new BmobQuery<CommentsBean>();
		query.addWhereEqualTo("title", qb.getTheme().toString());
		query.setLimit(50);
		// The number of comments that share this question's title sets the floor number of the new
		// comment: with 4 existing comments, the new one gets loushu 5.
		query.count(context, CommentsBean.class, new CountListener() {
			
			
			public void onFailure(int code, String msg) {
				dg.dismiss();
				ToastUtils.ShowToast(context, msg);
			}
			
			@Override
			public void onSuccess(int count) {
				final CommentsBean bean=new CommentsBean();
				bean.setContent(text.getText().toString());
				bean.setUser(user);
				bean.setTitle(qb.getTheme());
				bean.setLoushu(count+1);			
				bean.setQuestion(qb);
				bean.setIsreply("1");
				// The author name falls back to the question owner's object id when the owner's
				// name is null or empty.
				if(qb.getUser().getName()!=null&&!"".equals(qb.getUser().getName()))
  				bean.setAuthor_name(qb.getUser().getName());
  			else
  				bean.setAuthor_name(qb.getUser().getObjectId());
				
				bean.save(context, new SaveListener() {
					
				
					public void onSuccess() {
						
						dg.dismiss();
						ToastUtils.ShowToast(context, "回复成功");
						finish();
					}
					
				
					public void onFailure(int code, String msg) {
						
						dg.dismiss();
						ToastUtils.ShowToast(context ,"回复失败");
					}
				});
			}
		});
		
		}
		if(cb!=null)
		{
			if("".equals(text.getText().toString())||text.getText().toString()==null)
			{
				ToastUtils.ShowToast(context, "内容不能为空");
				return; 
			}
			final Dialog dg=Loading_Dialog.getDialog(context, "正在上传，请稍等...");
			MyUser user=BmobUser.getCurrentUser(this, MyUser.class);
			
 			// This local Reply hides the field re. It points at comment cb through cb's object id,
 			// uses cb's content as its title, and copies cb's floor number.
 			Reply re=new Reply();
 			re.setContent(text.getText().toString());
 			re.setId(cb.getObjectId());
 			re.setTitle(cb.getContent());
 			re.setCengshu(cb.getLoushu());
 			re.setUser(user);
 			
 			// The author is the comment owner's name, or their object id when the name is null or
 			// empty.
 			if(cb.getUser().getName()!=null&&!"".equals(cb.getUser().getName()))
 				re.setAuthor(cb.getUser().getName());
 			else
 				re.setAuthor(cb.getUser().getObjectId());
 			
 			re.setIsreturn("1");
 			re.setToUser(cb.getUser());
 			re.setIsread(1);
 			re.save(context, new SaveListener() {
				
			
				public void onSuccess() {
					dg.dismiss();
					ToastUtils.ShowToast(context, "回复成功");
					finish();
				}
				
			
				public void onFailure(int code, String msg) {
					dg.dismiss();
					ToastUtils.ShowToast(context, "回复失败");
				}
			});
			
		}
		
		// The field re, taken from the "reply" extra, is updated in place with the typed text and
		// saved again. Unlike the other paths, a failure here also closes the screen.
		if(re!=null)
		{
			final Dialog dg=Loading_Dialog.getDialog(context, "正在上传，请稍等...");
			re.setContent(text.getText().toString());
			re.save(context, new SaveListener() {
				
				
				public void onSuccess() {
					dg.dismiss();
					ToastUtils.ShowToast(context,"回复成功");
					finish();
				}
				
				
				public void onFailure(int code, String msg) {
					dg.dismiss();
					ToastUtils.ShowToast(context, msg);
					finish();
				}
			});
		}
		
		if(reply_item!=null)
		{
			if("".equals(text.getText().toString())||text.getText().toString()==null)
			{
				ToastUtils.ShowToast(context, "内容不能为空");
				return; 
			}
			final Dialog dg=Loading_Dialog.getDialog(context, "正在上传，请稍等...");
			final MyUser user=BmobUser.getCurrentUser(this, MyUser.class);
			dg.show();
			final Reply re=new Reply();
 			re.setContent(text.getText().toString());
 			re.setId(reply_item.getObjectid());
 			re.setTitle(reply_item.getContent());
 			// Replies to a CommentRecord always get floor 1 and isreturn "2", while the other new
 			// replies get "1".
 			re.setCengshu(1);
 			re.setUser(user);
 			
 			if(reply_item.getName()!=null&&!"".equals(reply_item.getName()))
 				re.setAuthor(reply_item.getName());
 			else
 				re.setAuthor(reply_item.getName());
 			
 			re.setIsreturn("2");
 			// look the recipient up by name first, then fall back to the object id
 			BmobQuery<MyUser> query=new BmobQuery<MyUser>();
 			query.addWhereEqualTo("name", reply_item.getName());
 			query.findObjects(context, new FindListener<MyUser>() {
				
				

				 
				public void onSuccess(List<MyUser> users) {
					// When no user has that name, the same string is tried as an objectId, and the
					// first user found becomes the recipient.
					if(users.size()==0)
					{
						BmobQuery<MyUser> query=new BmobQuery<MyUser>();
						query.addWhereEqualTo("objectId", reply_item.getName());
						query.findObjects(context, new FindListener<MyUser>() {
							
							 
							public void onSuccess(List<MyUser> users) {
							
								re.setToUser(users.get(0));
								re.setIsread(1);
								re.save(context, new SaveListener() {
									
									 
									public void onSuccess() {
										dg.dismiss();
										// After a successful save, the MessageBrodcast counter
										// drops by one, and the typed text goes back to the caller
										// as the "result" extra with RESULT_OK.
										MessageBrodcast.setLast_number(MessageBrodcast.getLast_number()-1);
										Intent intent=new Intent();
										intent.putExtra("result", text.getText().toString());
										setResult(RESULT_OK, intent);
										finish();
									}
									
									 
									public void onFailure(int code, String msg) {
										dg.dismiss();
										ToastUtils.ShowToast(context, msg);
									}
								});
							}
							
							 
							// A failed objectId lookup leaves the loading dialog open and shows
							// nothing.
							public void onError(int code, String msg) {
							
							
							}
						});
					}
					else
					{
						re.setToUser(users.get(0));
						re.setIsread(1);
						re.save(context, new SaveListener() {
							
							 
							public void onSuccess() {
								dg.dismiss();
								MessageBrodcast.setLast_number(MessageBrodcast.getLast_number()-1);
								Intent intent=new Intent();
								intent.putExtra("result", text.getText().toString());
								setResult(RESULT_OK, intent);
								finish();
							}
							
							 
							public void onFailure(int code, String msg) {
								dg.dismiss();
								ToastUtils.ShowToast(context, msg);
							}
						});
					}
					
				
				}
				
				 
				public void onError(int code, String msg) {
					// A failed name lookup shows the error but leaves the loading dialog open.
					ToastUtils.ShowToast(context, msg);
				}
			});
			
		}
	}

	private void showEmotion() {
		// Each call rebuilds data_list, so the adapter and onItemClick always read the list of the
		// dialog opened most recently.
		data_list=new ArrayList<HashMap>();
		map=new HashMap<String,String>();
		emotion_list=new ArrayList<String>();
		Dialog dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v=View.inflate(context, R.layout.emotion_dialog, null);
		GridView gb=(GridView)v.findViewById(R.id.emotion);
	
		
		gb.setOnItemClickListener(this);
		  emotion_list=FileUtils.getEmojiFile(context);
		  // each entry is "<file>.png,<text>"
	        for (int n = 0; n < emotion_list.size(); n++)
	        {
	            map = new HashMap<String,String>();
	            String[] pic=emotion_list.get(n).split(",");
	            String []ss=pic[0].split(".png");
	            map.put("drawname", ss[0]);
	            map.put("name", pic[1]);
	            data_list.add(map);
	        }
		gb.setAdapter(new mGridViewAdapter());
		dialog.setContentView(v);
		dialog.show();
	}

	
	/**
	 * Serves data_list to the grid. Each cell is a new ImageView showing the drawable whose name
	 * is stored under "drawname", and convertView is never reused.
	 */
	class mGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			nameemotion = (String) data_list.get(position).get("drawname");
			// resolve the drawable id from its resource name
			Class  drawable=R.drawable.class;
			try {
				// Finds the static int field of R.drawable whose name matches the emoji. If no
				// field matches, the exception is only printed, and resid keeps the value from the
				// last successful lookup.
				Field field =  drawable.getDeclaredField(nameemotion);
				resid= field.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeResource(
					getResources(),resid); 
			ImageView im=new ImageView(context);
			im.setImageBitmap(bitmap);
			return im;
		
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Repeats the adapter's lookup for the tapped cell, then inserts that emoji's text
				// together with its bitmap.
				nameemotion = (String) data_list.get(position).get("drawname");
				Class  drawable=R.drawable.class;
				 
				try {
					Field field =  drawable.getDeclaredField(nameemotion);
					resid= field.getInt(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				emotion_bp = BitmapFactory.decodeResource(
						getResources(),resid);
				 insetImage((String) data_list.get(position).get("name"), emotion_bp);
			
		
	}
	
	public void insetImage(String image_name,Bitmap bm)
    {   
               
               Editable eb=text.getEditableText();
               // The emoji goes in at the start of the current selection, which is the cursor
               // position when nothing is selected.
               int qqPosition =text.getSelectionStart();
              
               SpannableString ss = new SpannableString(image_name);
               Drawable dr=new BitmapDrawable(bm);
               
             ImageSpan  span = new ImageSpan(dr,ImageSpan.ALIGN_BASELINE);
             // The span covers the whole emoji text. The text is drawn as the image but stays in
             // the Editable, so publish() sends the text, not the picture.
             ss.setSpan(span,0,ss.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
             // The bounds are set after the span is built, but the span draws with the drawable's
             // bounds at draw time, so each emoji appears as a 35 by 35 pixel image.
             dr.setBounds(0, 0, 35, 35);
             eb.insert(qqPosition,ss);
            
           
      }
	
}
