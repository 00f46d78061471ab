/*
 * Runs a one-to-one chat screen on the Bmob IM client. It pages message history into a shared list
 * and shows it through a ListView adapter that picks one of five row layouts per message. It sends
 * text, emoji-bearing text and images. The conversation and peer arrive as intent extras and are
 * resolved in initView, which must run before QueryRecod because the query and every later send
 * use conversation and adapter. Incoming messages reach onEventMainThread through EventBus and are
 * appended after a duplicate check. Camera or gallery pictures come back through onActivityResult,
 * are written as a temporary file under the SD-card path, sent, then deleted.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMImageMessage;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMMessageType;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

import com.bean.MyUser;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.view.MyPopWindow;
import com.view.ProcessImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.utils.CompressUtils;
import com.utils.FileUtils;
import com.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener
{
	ListView listview;
	EditText text;
	TextView name;
	ImageButton back;
	List<String> emotion_list;
	Bitmap emotion_bp;
	ImageView image_press;
	Button send;
	ConversationAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
	 * the newest one. It is the Context used for toasts, dialogs, inflation and resources.
	 */
	static Context context;
	/**
	 * Rows for the emoji grid, rebuilt by showEmotion. Each map holds drawname, the drawable field
	 * name, and name, the token typed into the message.
	 */
	List<HashMap> data_list;
	HashMap<String, String> map;
	MyUser user;
	String username;
	int i = 1;
	File file;
	Uri imageUri;
	/**
	 * Absolute path of the file the camera is told to write; set in takeCameraOnly and read back
	 * when request code 1 returns.
	 */
	static String photoPath;
	PopupWindow pop;
	View popwindoswView;
	Button paizhao, pohto, cancel;
	static String PIC = ".jpg";
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on the literals 1 and 2,
	 * so these values must stay 1 and 2.
	 */
	private static int CACMER = 1;
	private static int Album = 2;
	ImageLoader im;
	/**
	 * SD-card directory from MyPopWindow where camera shots and gallery copies are written.
	 */
	String path;
	String nameemotion;
	/**
	 * Shared by both emoji lookups; when a reflection lookup fails it keeps the value from the
	 * last one that worked.
	 */
	int resid;
	/**
	 * Filled by an ImageLoader callback, so rows drawn before loading finishes show no peer avatar
	 * until the list is redrawn.
	 */
	Bitmap othersicon;
	DisplayImageOptions options;
	Bitmap usericon;
	/**
	 * Set by getView for the row being built and read only within that same call.
	 */
	int type;
	String othersurl;
	/**
	 * Paging cursor: the first message of the latest page, handed to queryMessages on
	 * pull-to-refresh; null until a page arrives.
	 */
	BmobIMMessage bmobimmessage = null;
	PopupWindow showimage;
	MyUser touser;
	/**
	 * Backing list of ConversationAdapter: loaded history, time markers, sent and received
	 * messages in display order. Every change to it is followed by notifyDataSetChanged.
	 */
	List<BmobIMMessage> IMlist = new ArrayList<BmobIMMessage>();
	BmobIMConversation conversation;
	SwipeRefreshLayout swipe;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_chat);
		context = this;
		path = MyPopWindow.getSDCardPath();
		// The current user must be read before any row is drawn or event arrives, since
		// getItemViewType and onEventMainThread compare ids with it.
		user = BmobUser.getCurrentUser(context, MyUser.class);
		// Events are delivered to the onEventMainThread methods until onDestroy unregisters this
		// activity.
		EventBus.getDefault().register(this);
		initView();
		getIcon();
		// The cursor is still null here, so this asks for a page with no starting message; the
		// response sets bmobimmessage for later pages.
		QueryRecod(bmobimmessage);
		super.onCreate(savedInstanceState);
	}

	private void initView()
	{
		// Wraps the conversation passed under extra "c" so it can send and query through the
		// shared IM client instance.
		conversation = BmobIMConversation.obtain(BmobIMClient.getInstance(), (BmobIMConversation) getIntent()
				.getExtras().getSerializable("c"));

		im = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.load_failed)
				.showImageOnLoading(R.drawable.rc_ic_picture).cacheOnDisk(true).cacheInMemory(true).build();
		// The peer; an empty or missing name falls back to its objectId for the title bar.
		touser = (MyUser) getIntent().getExtras().get("user");
		if (touser.getName() != null && !"".equals(touser.getName()))
		{
			username = touser.getName();
		}
		else
		{
			username = touser.getObjectId();
		}
		if (touser.getIcon_url() != null && !"".equals(touser.getIcon_url()))
			othersurl = touser.getIcon_url();
		else
			othersurl = "";
		// The picture-source menu is inflated once and reused by every popup Send creates; its
		// three buttons route back to onClick.
		popwindoswView = View.inflate(this, R.layout.pop_view, null);
		paizhao = (Button) popwindoswView.findViewById(R.id.camer);
		pohto = (Button) popwindoswView.findViewById(R.id.photo);
		cancel = (Button) popwindoswView.findViewById(R.id.cancel);
		paizhao.setOnClickListener(this);
		pohto.setOnClickListener(this);
		cancel.setOnClickListener(this);

		text = (EditText) findViewById(R.id.content);
		name = (TextView) findViewById(R.id.title_name);
		name.setText(username);
		image_press = (ImageView) findViewById(R.id.emotion);
		send = (Button) findViewById(R.id.send);
		back = (ImageButton) findViewById(R.id.back);
		listview = (ListView) findViewById(R.id.mlistview);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe.setOnRefreshListener(this);
		image_press.setOnClickListener(this);
		send.setOnClickListener(this);
		back.setOnClickListener(this);
		text.addTextChangedListener(this);
		adapter = new ConversationAdapter();
		listview.setAdapter(adapter);
		// With no URL, or when loading fails, the bundled user_head image is used instead.
		if (othersurl != null && !"".equals(othersurl))
		{
			ImageLoader.getInstance().loadImage(othersurl, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String uri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason)
				{
					othersicon = BitmapFactory.decodeResource(getResources(), R.drawable.user_head);
				}

				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage)
				{
					othersicon = loadedImage;
				}

				@Override
				public void onLoadingCancelled(String uri, View view)
				{
				}
			});
		}
		else
		{
			othersicon = BitmapFactory.decodeResource(getResources(), R.drawable.user_head);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			this.finish();
			break;
		case R.id.emotion:
			showEmotion();
			break;
		case R.id.send:
			Send();
			break;
		// These three ids live in the popup view, so they can only be clicked once Send has
		// created and shown pop.
		case R.id.camer:
			takeCameraOnly();
			pop.dismiss();
			break;
		case R.id.photo:
			doPickPhotoFromGallery();
			pop.dismiss();
			break;
		case R.id.cancel:
			pop.dismiss();
			break;

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// The three watcher callbacks keep the button label in step with the field: empty shows
		// "添加", anything else "发送". Send chooses what to do from that label.
		if (s.toString().length() == 0)
			send.setText("添加");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (s.toString().length() == 0)
			send.setText("添加");
		else
		{
			send.setText("发送");
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (text.getText().toString().length() == 0)
			send.setText("添加");
		else
		{
			send.setText("发送");
		}
	}

	public void Send()
	{
		// The "添加" label means the field is empty: instead of sending, a bottom popup offers
		// camera, gallery or cancel.
		if (send.getText().toString().equals("添加"))
		{
			// A new PopupWindow is built on each tap; it is focusable so it takes touches and the
			// back key.
			pop = new PopupWindow(this);
			pop.setContentView(popwindoswView);
			pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setFocusable(true);
			pop.setAnimationStyle(R.style.mypopwindow_anim_style);
			// Black with alpha 0xb0, 176 of 255, giving a translucent backdrop.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			pop.setBackgroundDrawable(dw);
			pop.showAtLocation((View) findViewById(R.id.parent), Gravity.BOTTOM, 0, 0);
		}
		else
		{
			sendText();
		}
	}

	public void sendText()
	{
		BmobIMTextMessage msg = new BmobIMTextMessage();
		msg.setContent(text.getText().toString());
		// The conversation id is set to the peer's objectId before each send.
		conversation.setConversationId(touser.getObjectId());
		conversation.sendMessage(msg, new MessageSendListener()
		{

			@Override
			public void onStart(BmobIMMessage msg)
			{
				super.onStart(msg);
				// Clearing the field in onStart fires the text watcher, which switches the label
				// back to the add state.
				text.setText("");
			}

			@Override
			public void done(BmobIMMessage msg, BmobException e)
			{
				// A non-null message is added even when e is set, so a failed send still shows as
				// a row while the toast reports the error.
				if (msg != null)
					IMlist.add(msg);
				adapter.notifyDataSetChanged();
				listview.setSelection(IMlist.size() - 1);
				if (e != null)
					ToastUtils.ShowToast(context, "发送失败：" + e.getMessage());
			}
		});
	}

	/**
	 * Loads the current user's avatar into usericon the same way initView fills othersicon; the
	 * callback assigns it later, so until then usericon is null.
	 */
	public void getIcon()
	{
		if (user.getIcon_url() != null && !"".equals(user.getIcon_url()))
		{
			ImageLoader.getInstance().loadImage(user.getIcon_url(), new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String uri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason)
				{
				
					usericon = BitmapFactory.decodeResource(getResources(), R.drawable.user_head);
				}

				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage)
				{
					usericon = loadedImage;
				}

				@Override
				public void onLoadingCancelled(String uri, View view)
				{
				}

			});
		}
		else
		{
			usericon = BitmapFactory.decodeResource(getResources(), R.drawable.user_head);
		}
	}

	public void QueryRecod(BmobIMMessage m)
	{
		// Asks for up to 5 messages starting from cursor m.
		conversation.queryMessages(m, 5, new MessagesQueryListener()
		{
			@Override
			public void done(List<BmobIMMessage> list, BmobException e)
			{
				if (e == null)
				{
					if (list != null && list.size() > 0)
					{
						// Clearing first makes this a full reload: the list becomes this page plus
						// one time marker.
						IMlist.clear();
						IMlist.addAll(0, list);
						// The first element is kept as the cursor so onRefresh can request the
						// next page from it.
						bmobimmessage = list.get(0);
						// The marker has no sender id, so getItemViewType gives it type 3 and
						// getView draws it with the time layout.
						BmobIMMessage timemessage = new BmobIMMessage();
						// hh is a 12-hour field with no AM/PM marker, so 15:04:05 shows as
						// 03:04:05.
						SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm:ss");
						String date = sDateFormat.format(new java.util.Date());
						timemessage.setContent("最近刷新 " + date);
						IMlist.add(0, timemessage);
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					ToastUtils.ShowToast(context, e.toString());
				}
			}
		});
	}

	@Override
	public void onRefresh()
	{

		// Same query as QueryRecod but from the saved cursor and without clearing: the page and a
		// new marker are prepended. Example: after the first load IMlist holds 6 rows, marker plus
		// 5; a refresh returning 5 more gives 12, with markers at 0 and 6.
		conversation.queryMessages(bmobimmessage, 5, new MessagesQueryListener()
		{
			@Override
			public void done(List<BmobIMMessage> list, BmobException e)
			{
				if (e == null)
				{
					if (list != null && list.size() > 0)
					{
						IMlist.addAll(0, list);
						bmobimmessage = list.get(0);
						BmobIMMessage timemessage = new BmobIMMessage();
						SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm:ss");
						String date = sDateFormat.format(new java.util.Date());
						timemessage.setContent("最近刷新 " + date);
						IMlist.add(0, timemessage);
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					ToastUtils.ShowToast(context, e.toString());
				}
			}
		});
		// The spinner is stopped as soon as the query is issued; the list changes later, when done
		// runs.
		swipe.setRefreshing(false);
	}

	/**
	 * 接收消息
	 * 
	 * @param event
	 */
	public void onEventMainThread(MessageEvent event)
	{
		int foundIndex=-1;
		BmobIMMessage msg =event.getMessage();
		String time = String.valueOf(msg.getCreateTime());
		// Only non-transient messages sent to the current user by this chat's peer are shown;
		// anything else is logged and dropped.
		if (conversation != null&&event!=null&&msg.getToId().equals(user.getObjectId())&&!msg.isTransient()&&msg.getFromId().equals(touser.getObjectId())){
			// Example: if row 3 has the same createTime as the incoming message, foundIndex
			// becomes 3 and nothing is added. Rows whose createTime is 0 never count as a match.
			int count =adapter.getCount();
			for (int n=0;n<count;n++){// 查找是否已有相同创建时间的消息
				BmobIMMessage existing = (BmobIMMessage) adapter.getItem(n);
				if(0!=existing.getCreateTime()&&time.equals(String.valueOf(existing.getCreateTime()))){
					foundIndex=n;
					break;
				}
			}
			if(foundIndex==-1){
				IMlist.add(msg);
				adapter.notifyDataSetChanged();
				listview.setSelection(adapter.getCount()-1);
				// The receive status is updated only for messages actually added to the list.
				conversation.updateReceiveStatus(msg);}
		}
		else{
			Log.d("456","不是当前对象");}

	}

	/**
	 * 离线消息
	 * 
	 * @param event
	 */
	public void onEventMainThread(OfflineMessageEvent event)
	{
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);// 取消监听
		super.onDestroy();
	}

	public void showEmotion()
	{
		data_list = new ArrayList<HashMap>();
		map = new HashMap<String, String>();
		emotion_list = new ArrayList<String>();
		// A new dialog is built on each call; grid taps go to this activity's onItemClick, which
		// reads data_list by position.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = View.inflate(context, R.layout.emotion_dialog, null);
		GridView gb = (GridView) v.findViewById(R.id.emotion);
		gb.setOnItemClickListener(this);
		// Each entry is split at its comma: the text before ".png" becomes drawname and the second
		// part the token, e.g. "smile.png,[smile]" gives drawname "smile" and name "[smile]".
		emotion_list = FileUtils.getEmojiFile(context);
		for (int n = 0; n < emotion_list.size(); n++)
		{
			map = new HashMap<String, String>();
			String[] pic = emotion_list.get(n).split(",");
			String ss[] = pic[0].split(".png");
			map.put("drawname", ss[0]);
			map.put("name", pic[1]);
			data_list.add(map);
		}
		gb.setAdapter(new mGridViewAdapter());
		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * Emoji grid adapter over data_list; each cell is a new ImageView decoded from the drawable
	 * whose field name equals drawname.
	 */
	class mGridViewAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return data_list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data_list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			nameemotion = (String) data_list.get(position).get("drawname");
			try
			{// 反射获取id
				Field field = R.drawable.class.getDeclaredField(nameemotion);
				resid = field.getInt(null);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			// If the lookup above failed, resid still holds the previous value, so the cell shows
			// that earlier image.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
			ImageView im = new ImageView(context);
			im.setImageBitmap(bitmap);
			return im;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		nameemotion = (String) data_list.get(position).get("drawname");
		try
		{// 反射获取id
			Field field = R.drawable.class.getDeclaredField(nameemotion);
			resid = field.getInt(null);

		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		emotion_bp = BitmapFactory.decodeResource(getResources(), resid);
		// The token text, not the bitmap, is what goes into the message; the span only changes how
		// it looks in the field, and getimage turns the token back into an image when shown.
		insetImage((String) data_list.get(position).get("name"), emotion_bp);
	}

	public void insetImage(String imageName, Bitmap image)
	{
		Editable eb = text.getEditableText();
		// Inserts at the selection start; any selected text is not replaced.
		int qqPosition = text.getSelectionStart();
		SpannableString ss = new SpannableString(imageName);
		Drawable drawable = new BitmapDrawable(image);
		ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Bounds are set after setSpan, but the span holds this same drawable, so the 35x35 size
		// still applies when it is drawn.
		drawable.setBounds(0, 0, 35, 35);
		eb.insert(qqPosition, ss);
	}

	/**
	 * Adapter over IMlist; it is also the click listener for image rows, whose tag holds the local
	 * path or URL to open full screen.
	 */
	public class ConversationAdapter extends BaseAdapter implements android.view.View.OnClickListener
	{

		public ConversationAdapter()
		{

		}

		@Override
		public int getCount()
		{
			return IMlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return IMlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// Each call inflates a new view for the row's type; the holders just group that view's
			// children for this call.
			TextViewHolder hodler = new TextViewHolder();
			ImageHoadler ih = null;
			type = getItemViewType(position);
			if (type == 1)
			{
				convertView = View.inflate(context, R.layout.connvert_item, null);
				hodler.text = (TextView) convertView.findViewById(R.id.chatlist_text_me);
				hodler.imageView = (ImageView) convertView.findViewById(R.id.chatlist_image_me);
			}
			else if (type == 2)
			{
				convertView = View.inflate(context, R.layout.connvert_item2, null);
				hodler.text = (TextView) convertView.findViewById(R.id.chatlist_text_others);
				hodler.imageView = (ImageView) convertView.findViewById(R.id.others);
			}
			else if (type == 3)
			{
				convertView = View.inflate(context, R.layout.time, null);
				hodler.text = (TextView) convertView.findViewById(R.id.time);
			}
			else if (type == 4)
			{
				ih = new ImageHoadler();
				convertView = View.inflate(context, R.layout.chat_image_item_right, null);
				ih.imageView = (ImageView) convertView.findViewById(R.id.chatlist_image_me);
				ih.publish_ImageView = (ProcessImageView) convertView.findViewById(R.id.publish_image);
				ih.ispublish = (ImageView) convertView.findViewById(R.id.issuccess);
			}
			else
			{
				ih = new ImageHoadler();
				convertView = View.inflate(context, R.layout.chat_image_item_left, null);
				ih.imageView = (ImageView) convertView.findViewById(R.id.chatlist_image_me);
				ih.publish_ImageView = (ProcessImageView) convertView.findViewById(R.id.publish_image);
				ih.ispublish = (ImageView) convertView.findViewById(R.id.issuccess);
			}
			// Types 1 to 3 fill hodler.text, while image rows, types 4 and 5, leave it null, which
			// is what the two branches below test.
			BmobIMMessage bm = IMlist.get(position);
			if (hodler.text != null)
			{
				// Content goes through getimage so emoji tokens render as images; time markers
				// take the same path.
				getimage(bm.getContent(), hodler.text, 0,0);
				if (type == 1)
					hodler.imageView.setImageBitmap(usericon);
				else if (type == 2)
					hodler.imageView.setImageBitmap(othersicon);
			}
			if (hodler.text == null)
			{
				if (type == 4)
					ih.imageView.setImageBitmap(usericon);
				else if (type == 5)
					ih.imageView.setImageBitmap(othersicon);
				if (type == 4)
				{
					String url = IMlist.get(position).getContent();
					// Own image content comes in two forms: a plain local path, or a local path
					// and a remote address joined by '&'. For content "p&u", file p is shown if it
					// still exists, otherwise u is loaded.
					boolean hasRemoteUrl = url.contains("&");
					if (hasRemoteUrl == true)
					{
						String sumurl[] = url.split("&");
						File fp = new File(sumurl[0]);
						if (fp.exists())
						{
							ih.publish_ImageView.setImageBitmap(BitmapFactory.decodeFile(sumurl[0]));
							// The tag is what the row's onClick opens in the full-screen viewer.
							convertView.setTag(sumurl[0]);
						}
						else
						{
							im.displayImage(sumurl[1], ih.publish_ImageView, options);
							convertView.setTag(sumurl[1]);
						}
					}
					else
					{
						File fp = new File(IMlist.get(position).getContent());
						if (fp.exists())
						{
							ih.publish_ImageView.setImageBitmap(BitmapFactory.decodeFile(IMlist.get(position).getContent()));
							// The ispublish mark is shown only in the plain-path case when the
							// file is present.
							ih.ispublish.setVisibility(View.VISIBLE);
							convertView.setTag(IMlist.get(position).getContent());
						}
						else
						{
							// The file is gone, e.g. deleted after a failed send: the row shows the
							// failure image.
							ih.publish_ImageView.setImageResource(R.drawable.load_failed);
							convertView.setTag(IMlist.get(position).getContent());
						}
					}
					convertView.setOnClickListener(this);
				}
				else
				{

					// Peer images are loaded by ImageLoader straight from the content string,
					// which also becomes the tag.
					im.displayImage(IMlist.get(position).getContent(), ih.publish_ImageView, options);
					convertView.setTag(IMlist.get(position).getContent());
					convertView.setOnClickListener(this);
				}

			}
			return convertView;
		}

		/**
		 * Type 3 is a locally built time marker, which has no sender id. Types 4 and 5 are image
		 * messages, recognised by their message type, from this user and the peer. Types 1 and 2
		 * are text from this user and the peer.
		 */
		@Override
		public int getItemViewType(int position)
		{
			BmobIMMessage ms = IMlist.get(position);
			String userid = ms.getFromId();
			if (userid == null)
				return 3;
			else
			{
				if (user.getObjectId().equals(userid))
				{
					if (BmobIMMessageType.IMAGE.getType().equals(ms.getMsgType()))
						return 4;
					else
						return 1;
				}
				else
				{
					if (BmobIMMessageType.IMAGE.getType().equals(ms.getMsgType()))
						return 5;
					else
						return 2;
				}
			}

		}

		@Override
		public void onClick(View v)
		{
			// Uses the tag set in getView: a string containing "http" is loaded through
			// ImageLoader, anything else is decoded as a file path.
			String url = (String) v.getTag();
			Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
			// showimage stays non-null while the viewer is open, which onKeyDown checks to close
			// it on back.
			showimage = new PopupWindow(context);
			View contentview = View.inflate(context, R.layout.pop_showimage, null);
			ImageView image = (ImageView) contentview.findViewById(R.id.showimage);
			if (url.contains("http"))
				im.displayImage(url, image, options);
			else
				image.setImageBitmap(BitmapFactory.decodeFile(url));
			showimage.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			ColorDrawable color = new ColorDrawable(context.getResources().getColor(R.color.text_black));
			showimage.setBackgroundDrawable(color);
			showimage.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			showimage.setContentView(contentview);
			showimage.setAnimationStyle(R.style.PopupAnimation);
			showimage.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
			showimage.showAtLocation((View) findViewById(R.id.parent), Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * Children of an image row: avatar, picture and status mark.
	 */
	class ImageHoadler
	{
		ImageView imageView;
		ProcessImageView publish_ImageView;
		ImageView ispublish;
	}

	/**
	 * Children of a text or time row; imageView stays null for the time layout.
	 */
	class TextViewHolder
	{
		TextView text;
		ImageView imageView;

	}

	/**
	 * Renders s into the TextView, replacing each bracketed token found in the emoji table with
	 * its image. Example: in "hi[smile]yo" the token "[smile]" is matched at 2; if it is in the
	 * table, "hi" is appended, then the image span, and flag becomes 2+7=9, so the tail "yo"
	 * follows.
	 */
	public void getimage(String s, TextView text, int replyFlag,int length)
	{
		// Rendering appends pieces, so the view is emptied first.
		text.setText("");
		String imgNo = "";
		int flag = 0;
		int i = 0;
		// One slot per '[' in s; s cannot hold more of them than it has characters.
		int position[] = new int[s.length()];
		int resourceId = 0;
		Pattern p = Pattern.compile("\\[[^\\]]+\\]");
		Matcher matcher = p.matcher(s);
		Bitmap bitmap;
		List<String> list = new ArrayList<String>();
		// The emoji table is read again on every call.
		List<String> emojiList = FileUtils.getEmojiFile(context);
		// Records the index of each '[' so a match start can be mapped to one of them.
		for (int n = 0; n < s.length(); n++)
		{
			if (String.valueOf(s.charAt(n)).equals("["))
			{
				position[i] = n;
				i++;
			}
		}
		i=0;
		// Tokens missing from the table are not appended alone; they stay in s and go out inside
		// the next textBefore or the tail. Example: "a[x]b[smile]" with only [smile] known gives
		// position {1,5}; the first match adds nothing, the second appends "a[x]b" then the image,
		// and flag becomes 12, the string length.
		while (matcher.find())
		{
			// A token may hold more than one '[': i moves to the one this match starts at.
			while (position[i] < matcher.start())
				i++;
			imgNo = matcher.group();
			for (int n = 0; n < emojiList.size(); n++)
			{
				String pic[] = emojiList.get(n).split(",");
				String ss[] = pic[0].split(".png");
				if (pic[1].equals(imgNo))
				{ // 反射得到的resourceId
					try
					{
						Field field = R.drawable.class.getDeclaredField(ss[0]);
						resourceId = field.getInt(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
					ImageSpan span = new ImageSpan(context, bitmap);
					SpannableString spannable = new SpannableString(imgNo);
					spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					String textBefore=s.substring(flag, position[i]);
					// replyFlag gives reply_color treatment to the first plain segment only and is
					// then cleared; every call in this class passes 0.
					if (replyFlag != 0)
					{
						SpannableString sp = new SpannableString(textBefore);
						sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_color)), 0, 0,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						text.append(sp);
						replyFlag=0;
					}
					else
						text.append(textBefore);
					text.append(spannable);
					// flag marks where the next plain segment starts, just past this token.
					flag = position[i] + spannable.length();
					
				}
			}
		// Steps past the '[' this match began at.
		i++;
		}
		// Appends what follows the last rendered token, or all of s when none was rendered.
		if (replyFlag != 0)
		{
			SpannableString sp = new SpannableString(s.subSequence(flag, s.length()));
			sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_color)), 0, 0,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			text.append(sp);
		}
		else
			text.append(s.subSequence(flag, s.length()));
	}

	// 拍照
	private void takeCameraOnly()
	{
		// A random UUID name keeps each shot in its own file under path.
		file = new File(path, UUID.randomUUID().toString() + PIC);
		imageUri = Uri.fromFile(file);
		// Stored because the camera returns only a result code; onActivityResult finds the picture
		// through this path.
		photoPath = file.getAbsolutePath();
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", false);
		// EXTRA_OUTPUT makes the camera write the full picture to imageUri instead of returning it
		// in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CACMER);
	}

	// 进入到相册
	private void doPickPhotoFromGallery()
	{
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// The pick comes back as request code 2 and is handled by dealphoto.
		intent.setAction(Intent.ACTION_PICK);
		// 取得相片后返回本画面
		startActivityForResult(intent, Album);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, so nothing is sent.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 1:
				// The bitmap from CompressUtils is written back over the camera file, then that
				// same path is sent; if saving throws, the file as the camera left it is sent.
				Bitmap mp = CompressUtils.compressBySize(photoPath, 400, 600);
				try
				{
					CompressUtils.saveFile(mp, photoPath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				sendLocalImageMessage(photoPath);
				break;
			case 2:
				dealphoto(data);
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void sendLocalImageMessage(String path)
	{
		// The file is held so it can be deleted once the send ends, whether it succeeds or not.
		final File f = new File(path);
		BmobIMImageMessage image = new BmobIMImageMessage(path);
		image.setContent(path);
		conversation.sendMessage(image, new MessageSendListener()
		{

			@Override
			public void onProgress(int value)
			{
				super.onProgress(value);
			}

			@Override
			public void onStart(BmobIMMessage msg)
			{
				// The row appears at once from onStart; done only redraws it.
				IMlist.add(msg);
				adapter.notifyDataSetChanged();
				listview.setSelection(IMlist.size() - 1);
			}

			@Override
			public void done(BmobIMMessage msg, BmobException e)
			{
				if (e == null)
				{
					adapter.notifyDataSetChanged();
					listview.setSelection(IMlist.size() - 1);
					if (f.exists())
					{
						// Before deletion the bitmap is put in ImageLoader's memory cache, keyed
						// by the file's absolute path.
						im.getMemoryCache().put(f.getAbsolutePath(), BitmapFactory.decodeFile(f.getAbsolutePath()));
						f.delete();
					}
				}
				else
				{
					if (f.exists())
					{
						// The temporary file is removed on failure as well.
						f.delete();
					}
					ToastUtils.ShowToast(context, "132" + e.getMessage());
				}
			}
		});
	}

	public void dealphoto(Intent data)
	{
		String tempfile = null;
		Uri uri = data.getData();
		// Resolves the picked Uri to a file path through the MediaStore DATA column; if the query
		// gives no cursor, nothing happens.
		Cursor cu = getContentResolver().query(uri, null, null, null, null);
		if (cu != null)
		{
			int actual_image_column_index = cu.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cu.moveToFirst();
			String img_path = cu.getString(actual_image_column_index);
			cu.close();
			try
			{
				// A half-size copy is written under path and sent, so the deletion after sending
				// removes only the copy, never the gallery original. If the picture cannot be
				// decoded, compress on the null bitmap throws, tempfile stays null and the toast
				// below is shown.
				tempfile = saveFile1(compressBySize(img_path));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The picked image could not be decoded or its copy not written: nothing is sent.
			if (tempfile == null)
			{
				ToastUtils.ShowToast(context, "图片读取失败");
				return;
			}
			sendLocalImageMessage(tempfile);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes the full-screen image viewer; only with no viewer open does it
			// reach default handling, which finishes the activity.
			if (showimage != null)
			{
				showimage.dismiss();
				showimage = null;
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public Bitmap compressBySize(String pathName)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		// inSampleSize 2 halves each side: a 4000x3000 image decodes as 2000x1500, a quarter of
		// the pixels.
		opts.inSampleSize = 2;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, opts);
	}

	public String saveFile1(Bitmap bm)
	{
		BufferedOutputStream bos = null;
		File tempfile = null;
		String s = UUID.randomUUID() + PIC;
		try
		{
			// Each call writes a new UUID-named file under path.
			tempfile = new File(path, UUID.randomUUID().toString() + PIC);
			bos = new BufferedOutputStream(new FileOutputStream(tempfile));
			// JPEG at quality 100; the stream is flushed and closed below before the path is
			// returned.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// The file could not be opened: there is no copy to return.
			return null;
		}
		if (bm.isRecycled())
		{
			bm.recycle();
		}
		try
		{
			bos.flush();
			bos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return tempfile.getAbsolutePath();
	}
}
