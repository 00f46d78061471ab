/*
 * Shows one question with its comments and their replies, and lets the user add a comment, answer
 * a reply or open a chat with the question's author. onCreate runs init, which binds the screen's
 * views and the image loader, then inithead, which fills a header view from the "question" extra
 * and calls queryDate. queryDate loads the comments whose title matches the question's theme into
 * the shared list and installs a fresh CommitAdapter. Each comment row queries its own replies and
 * shows them through a secondAdapter. Question, comment and reply text all go through getimage,
 * which swaps bracketed emoji tokens for images; for a reply it also colors the leading user name,
 * whose length changtoFormatString leaves in the static length_name just before.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bean.CommentsBean;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.bean.Reply;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.view.CommentListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.ActivityUtils;
import com.utils.DateUtil;
import com.utils.FileUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommitActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {
	/**
	 * Comments of the question, replaced wholesale by each successful queryDate and read by
	 * position in CommitAdapter.
	 */
	List<CommentsBean> list = new ArrayList<CommentsBean>();
	CommentListView mlistview;
	TextView theme, name, time, content;
	ImageView icon_head, image, pinglun;
	View header;
	ImageLoader imageloader;
	QuestionBean qb;
	ImageButton back;
	secondAdapter adapter;
	List<Reply> rlist;
	SwipeRefreshLayout swipe_refresh;
	Handler handler;
	/**
	 * Static so that the static getimage can reach resources and the emoji file; it holds the most
	 * recently created instance.
	 */
	static Context context;
	/**
	 * Length of the name at the start of the last string built by changtoFormatString; getimage
	 * colors that many leading characters of a reply.
	 */
	static int length_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commit_head);
		context = CommitActivity.this;
		// init must come first, because inithead uses the image loader and the list view that init
		// assigns.
		init();
		inithead();
	}

	private void inithead() {
		header = View.inflate(context, R.layout.header, null);
		// The question must arrive as a serializable "question" extra; without extras this line
		// throws.
		qb = (QuestionBean) getIntent().getExtras().get("question");
		theme = (TextView) header.findViewById(R.id.title);
		icon_head = (ImageView) header.findViewById(R.id.icon_head);
		icon_head.setOnClickListener(this);
		name = (TextView) header.findViewById(R.id.name123);
		time = (TextView) header.findViewById(R.id.time);
		content = (TextView) header.findViewById(R.id.content);
		image = (ImageView) header.findViewById(R.id.image);
		MyUser user = qb.getUser();
		theme.setText(qb.getTheme());
		if (user.getIcon_url() != null && !"".equals(user.getIcon_url())) {
			imageloader.displayImage(user.getIcon_url(), icon_head);
		} else {
			icon_head.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.user_head));
		}
		// The object id is used only when the name is null; the comment and reply rows below also
		// treat an empty name as missing.
		if (user.getName() == null) {
			name.setText(user.getObjectId());
		} else {

			name.setText(user.getName());

		}
		Date date = DateUtil.strToDate(qb.getCreatedAt());
		time.setText(DateUtil.getDateSub(DateUtil.DateToStr(date)));
		// 对内容进行解析
		getimage(qb.getContent().toString(), content, 0, 0);

		// The attached picture stays hidden unless the question has a non-empty file URL.
		if (qb.getFile_url() != null && !"".equals(qb.getFile_url())) {
			image.setVisibility(View.VISIBLE);
			imageloader.displayImage(qb.getFile_url(), image);
		}
		// The header is added before queryDate sets an adapter; older ListView versions reject
		// addHeaderView once an adapter is set.
		mlistview.addHeaderView(header);
		icon_head.setOnClickListener(this);
		queryDate();

	}

	private void init() {
		pinglun = (ImageView) findViewById(R.id.pinglun);
		pinglun.setOnClickListener(this);
		imageloader = ImageLoader.getInstance();
		back = (ImageButton) findViewById(R.id.back);
		swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mlistview = (CommentListView) findViewById(R.id.mlistview);
		swipe_refresh.setOnRefreshListener(this);
		back.setOnClickListener(this);
		// Takes color resource ids and cycles the refresh spinner through these four colors.
		swipe_refresh.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_dark);
		// Only stops the refresh spinner. queryDate posts to it once a pull-to-refresh load
		// succeeds or fails.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				swipe_refresh.setRefreshing(false);
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onRefresh() {
		// 获取数据。。。。。。。。。。。。。。。。。。。。。。。。。
		queryDate();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Tapping the author's avatar starts a private chat through CreateIM.
		case R.id.icon_head:
			CreateIM();
			break;
		// Opens WritingActivity with the question under "qb" to write a new comment.
		case R.id.pinglun:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(CommitActivity.this, WritingActivity.class);
			bundle.putSerializable("qb", qb);
			intent.putExtras(bundle);
			startActivity(intent);
		default:
			break;
		}

	}

	/**
	 * Adapter for the comments. A comment's replies are queried once per adapter, on its row's
	 * first getView, and kept in loaded for later binds.
	 */
	class CommitAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Keyed by comment object. Each queryDate creates a new adapter with an empty cache, so
		 * after a refresh the replies are queried again.
		 */
		Map<CommentsBean, List<Reply>> loaded = new HashMap<CommentsBean, List<Reply>>();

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
			ViewHolder viewholder = null;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.commit_item, null);
				viewholder = new ViewHolder();
				viewholder.loushu = (TextView) convertView
						.findViewById(R.id.loushu);
				viewholder.icon_head = (ImageView) convertView
						.findViewById(R.id.icon_head);
				viewholder.name = (TextView) convertView.findViewById(R.id.name);
				viewholder.time = (TextView) convertView.findViewById(R.id.time);
				viewholder.commit = (ImageView) convertView
						.findViewById(R.id.commit);
				viewholder.commit_content = (TextView) convertView
						.findViewById(R.id.commit_content);
				viewholder.listview = (ListView) convertView
						.findViewById(R.id.second_listview);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final CommentsBean bean = list.get(position);
			// The comment button carries its row position, so the single adapter-wide onClick
			// knows which comment is being answered.
			viewholder.commit.setOnClickListener(this);
			viewholder.commit.setTag(position);
			if (bean.getUser().getIcon_url() != null
					&& !"".equals(bean.getUser().getIcon_url())) {
				ImageLoader.getInstance().displayImage(
						bean.getUser().getIcon_url(), viewholder.icon_head);
			} else {
				// Without an icon URL the bundled default head image is decoded; the header's
				// content view is used here only to reach the resources.
				viewholder.icon_head.setImageBitmap(BitmapFactory
						.decodeResource(content.getResources(),
								R.drawable.user_head));
			}
			if (bean.getUser().getName() != null
					&& !"".equals(bean.getUser().getName())) {
				viewholder.name.setText(bean.getUser().getName());
			} else {
				viewholder.name.setText(bean.getUser().getObjectId());
			}

			// 将字符串类型的时间格式化
			String time = bean.getCreatedAt();
			Date date = DateUtil.strToDate(time);
			viewholder.time.setText(DateUtil.getDateSub(DateUtil
					.DateToStr(date)));
			getimage(bean.getContent(), viewholder.commit_content, 0, 0);
			// Floor label counts from one: position 0 shows as 1楼.
			viewholder.loushu.setText(position + 1 + "楼");

			final ViewHolder holder = viewholder;
			// The tag names the comment the row shows now, so a late answer for a recycled row is
			// not drawn into it.
			holder.listview.setTag(bean);
			// A cached answer is bound at once, and the nested list's height is recomputed so that
			// all replies show inside the outer row.
			if (loaded.containsKey(bean)) {
				holder.listview.setAdapter(new secondAdapter(loaded.get(bean), bean));
				ActivityUtils.setListViewHeightBasedOnChildren(holder.listview);
				return convertView;
			}
			// Clears any replies that a recycled row still shows from its previous comment until
			// this comment's query answers.
			holder.listview.setAdapter(null);
			BmobQuery<Reply> query = new BmobQuery<Reply>();
			// Loads the replier and addressee users with each reply, at most 10 replies whose "id"
			// field holds this comment's object id.
			query.include("toUser,user");
			query.setLimit(10);
			query.addWhereEqualTo("id", list.get(position).getObjectId());
			query.findObjects(context, new FindListener<Reply>() {

				@Override
				public void onSuccess(List<Reply> replies) {
					// Cached before the tag check, so a result that arrives after the row was
					// recycled is still reused when the comment is shown again.
					loaded.put(bean, replies);
					if (holder.listview.getTag() != bean) {
						return;
					}
					// 创建适配器进行填充
					rlist = new ArrayList<Reply>();
					adapter = new secondAdapter(replies, bean);
					holder.listview.setAdapter(adapter);
					ActivityUtils.setListViewHeightBasedOnChildren(holder.listview);

				}

				@Override
				public void onError(int errorCode, String message) {
					// A failed load only shows a toast; nothing is cached, so the next bind of
					// this comment queries again.
					ToastUtils.ShowToast(context, message);
				}
			});

			return convertView;
		}

		// 对listview重点监听
		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView; it is unboxed here and used as an
			// index into list.
			int position = (int) v.getTag();
			ToastUtils.ShowToast(context, String.valueOf(position));
			CommentsBean bean = list.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(CommitActivity.this, WritingActivity.class);
			// WritingActivity receives the tapped comment under the "CommentsBean" key.
			bundle.putSerializable("CommentsBean", bean);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * Shows the replies of one comment. Each row is tagged with a ready Reply that WritingActivity
	 * receives when the row is tapped, so the answer is addressed to that row's replier.
	 */
	class secondAdapter extends BaseAdapter implements View.OnClickListener {
		List<Reply> Replylist;
		CommentsBean bean;

		public secondAdapter(List<Reply> replies, CommentsBean bean) {
			this.Replylist = replies;
			this.bean = bean;
		}

		@Override
		public int getCount() {
			return Replylist.size();
		}

		@Override
		public Object getItem(int position) {
			return Replylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(context, R.layout.reply_item, null);
			changtoFormatString(Replylist.get(position));
			TextView tx = (TextView) view.findViewById(R.id.reply_content);
			// changtoFormatString sets length_name right before getimage reads it, so the colored
			// prefix matches this reply's name.
			getimage(changtoFormatString(Replylist.get(position)), tx, 1,
					length_name);
			view.setOnClickListener(this);
			// Template for an answer to this reply. The sender is the logged-in user and the
			// addressee is this row's replier, and it carries the comment's author, floor, content
			// and object id; isreturn "2" makes changtoFormatString show it in the 回复 form that
			// names the addressee.
			Reply re = new Reply();
			re.setUser(BmobUser.getCurrentUser(context, MyUser.class));
			re.setIsread(1);
			if (bean.getUser().getName() != null
					&& !"".equals(bean.getUser().getName())) {
				re.setAuthor(bean.getUser().getName());
			} else {
				re.setAuthor(bean.getUser().getObjectId());

			}
			re.setIsreturn("2");
			re.setCengshu(bean.getLoushu());
			re.setTitle(bean.getContent());
			re.setId(bean.getObjectId());
			re.setToUser(Replylist.get(position).getUser());
			view.setTag(re);
			return view;
		}

		@Override
		public void onClick(View v) {
			// The tag is the Reply built in getView for this row.
			Reply re = (Reply) v.getTag();

			// 进行编辑
			Intent intent = new Intent();
			intent.setClass(context, WritingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("reply", re);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	class viewholder2 {
		TextView reply_text;
	}

	class ViewHolder {
		TextView loushu, name, time, commit_content;
		ImageView icon_head, commit;
		ListView listview;

	}

	/**
	 * 将内容中的表情文字替换为图片，回复时给开头的用户名着色
	 * 
	 * @param content
	 * @param text
	 * @param replyFlag
	 * @param length
	 */
	public static void getimage(String content, TextView text, int replyFlag,
			int length) {
		// Cleared first because the text is built by appending pieces; a recycled row would
		// otherwise keep its old text.
		text.setText("");
		int flag = 0;
		int i = 0;
		// Large enough, since there cannot be more '[' than characters.
		int[] position = new int[content.length()];
		int resid = 0;
		// Matches a '[' followed by one or more characters other than ']', then a ']', for example
		// "[smile]".
		Pattern p = Pattern.compile("\\[[^\\]]+\\]");
		Matcher matcher = p.matcher(content);
		List<String> list = new ArrayList<String>();
		// 读取表情所对应的属性
		List<String> emojiList = FileUtils.getEmojiFile(context);
		// 记录content中每个"["的位置
		for (int index = 0; index < content.length(); index++) {
			// Collects the offset of every '['. Each regex match starts at one of them, and the
			// loop below moves i to that one, since a token may hold more than one '['.
			if (String.valueOf(content.charAt(index)).equals("[")) {
				position[i] = index;
				i++;
			}
		}

		// 替换表情,对表表情前面和后面前的字符串进行更换生成，并进行拼接
		i = 0;
		// A token is replaced only if some emojiList line of the form "a.png,[smile]" has it as
		// its second field; the part before ".png" names an R.drawable field, which is read by
		// reflection.
		while (matcher.find()) {
			while (position[i] < matcher.start()) {
				i++;
			}
			// group是存储和表情相配的字符
			String imgNo = matcher.group();
			// A token with no matching line leaves flag unchanged, so its text is later appended
			// as plain text together with the following segment.
			for (int n = 0; n < emojiList.size(); n++) {
				// 对emojiList中的字符进行分类
				String[] pic = emojiList.get(n).split(",");
				// 将表情对象和图片的获得
				String ss[] = pic[0].split(".png");
				// 如果从表情的总数中找到该表情的信息在进行下一步的表情合成
				if (pic[1].equals(imgNo)) {
					Class cls = R.drawable.class;
					try {
						resid = cls.getDeclaredField(ss[0]).getInt(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bitmap bitmap = BitmapFactory.decodeResource(
							context.getResources(), resid);
					// The image span covers the whole token text, so the token's characters are
					// drawn as the image.
					ImageSpan span = new ImageSpan(context, bitmap);
					// 将表情信息显示在TextView上
					SpannableString spannable = new SpannableString(imgNo);
					// 将整个span显示在spannable中
					spannable.setSpan(span, 0, spannable.length(),
							android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// 获得该表情前的文字
					String textBefore = content.substring(flag, position[i]);
					// 对是否回复进行改变颜色或者不变颜色
					if (replyFlag != 0) {
						// Only the first segment of a reply is colored. Its first length_name
						// characters, the name, get reply_color, and replyFlag is then cleared.
						SpannableString sp = new SpannableString(textBefore);
						// 改变颜色
						sp.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.reply_color)), 0,
								length_name,
								android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						text.append(sp);
						replyFlag = 0;
					} else {
						// 未改变颜色
						text.append(textBefore);

					}
					// 显示表情,并且将flag的数值置为表情后面字符的首字母
					text.append(spannable);
					// The next plain segment starts right after the token. For "hi[smile]ok", the
					// '[' at offset 2 gives textBefore "hi", flag becomes 2 + 7 = 9, and the tail
					// "ok" is appended after the loop.
					flag = position[i] + spannable.length();
				}

			}

			// Moves past the '[' used by this match, so the next match is compared from the next
			// offset.
			i++;

		}
		// 如果为回复，前面的颜色改变后面的颜色不变
		if (replyFlag != 0) {
			// replyFlag is still set here only when no emoji was replaced; the tail then holds the
			// whole text, and the name is colored here.
			SpannableString sp = new SpannableString(content.subSequence(flag,
					content.length()));
			// 改变颜色
			sp.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.reply_color)), 0, length_name,
					android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			text.append(sp);
		} else {
			// 未改变颜色
			text.append(content.subSequence(flag, content.length()));

		}

	}

	/**
	 * Reloads the comments whose "title" field equals the question's theme, with their authors.
	 * Each success installs a new CommitAdapter, which also drops the reply cache.
	 */
	public void queryDate() {

		BmobQuery<CommentsBean> query = new BmobQuery<CommentsBean>();
		query.include("user");
		query.addWhereEqualTo("title", qb.getTheme().toString());
		query.findObjects(context, new FindListener<CommentsBean>() {

			@Override
			public void onSuccess(List<CommentsBean> comments) {

				list.clear();
				list.addAll(comments);
				CommitAdapter adapter = new CommitAdapter();
				mlistview.setAdapter(adapter);
				// The spinner is stopped only if a pull-to-refresh started it; loads started from
				// inithead or onRestart send no message.
				if (swipe_refresh.isRefreshing()) {
					handler.sendEmptyMessage(0);
				}

			}

			@Override
			public void onError(int errorCode, String message) {
				ToastUtils.ShowToast(context, message);
				// Sent even when no refresh is running; the handler then only calls
				// setRefreshing(false).
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void onRestart() {
		// Reloads when the user comes back, for example from WritingActivity after posting, so new
		// comments show.
		queryDate();
		super.onRestart();
	}

	/***
	 * 将回复转换为显示用的文字，并记录用户名的长度
	 * 
	 * @return
	 */

	@SuppressWarnings("rawtypes")
	public String changtoFormatString(Reply reply) {
		// Builds "name：content" when isreturn is "1", otherwise "name 回复:toName :content", using
		// object ids in place of empty names. For example, "Li" answering "Wang" with "ok" gives
		// "Li 回复:Wang :ok" and length_name 2.
		StringBuffer formatted = new StringBuffer();
		if (reply.getUser().getName() != null
				&& !"".equals(reply.getUser().getName())) {
			formatted.append(reply.getUser().getName());
		} else {
			formatted.append(reply.getUser().getObjectId());
		}
		// Measured before anything else is appended, so it is exactly the length of the name.
		length_name = formatted.length();
		if (reply.getIsreturn().equals("1")) {
			formatted.append("：");
			formatted.append(reply.getContent());
		} else {
			if (reply.getToUser().getName() != null
					&& !"".equals(reply.getToUser().getName())) {
				formatted.append(" 回复:" + reply.getToUser().getName() + " :");
			} else {
				formatted.append("回复：" + reply.getToUser().getObjectId() + " :");
			}
			formatted.append(reply.getContent());
		}

		return new String(formatted);

	}

	/**
	 * 创建会话列表
	 */
	public void CreateIM() {
		// No chat is opened when the question's author is the logged-in user.
		MyUser currentUser = BmobUser.getCurrentUser(context, MyUser.class);
		if (qb != null && qb.getUser().getObjectId().equals(currentUser.getObjectId())) {
			return;
		}
		// The chat peer's display name is taken from the header's name view, which shows either
		// the name or the object id.
		BmobIMUserInfo info = new BmobIMUserInfo(qb.getUser().getObjectId(),
				name.getText().toString(), qb.getUser().getIcon_url());
		BmobIM.getInstance().startPrivateConversation(info,
				new ConversationListener() {
					@Override
					public void done(BmobIMConversation conversation, BmobException e) {
						if (e == null) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// ChatActivity receives the conversation under "c" and the question's
							// author under "user".
							bundle.putSerializable("c", conversation);
							bundle.putSerializable("user", qb.getUser());
							intent.putExtras(bundle);
							intent.setClass(CommitActivity.this,
									ChatActivity.class);
							startActivity(intent);
						} else {
							// On failure the error code and message are shown.
							Toast.makeText(
									context,
									String.valueOf(e.getErrorCode()) + "  "
											+ e.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

}
