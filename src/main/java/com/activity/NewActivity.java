/*
 * Shows one Article that the launching intent carries under the key "object", filling the title,
 * source, time and content views from it. Tapping the share icon opens a share board that offers
 * four platforms. Picking a platform runs MyShareBoardlistener, which builds a second ShareAction
 * for that platform from the article's title, content and an image loaded from its url.
 * MyShareListener reports each outcome as a toast. onActivityResult passes results on to
 * UMShareAPI so that platform flows which return to this activity can complete.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.Article;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 新闻界面展示
 */
public class NewActivity extends BaseActivity implements View.OnClickListener {
	TextView title;
	TextView from;
	TextView time;
	TextView content;
	Article bean;
	ImageButton back;
	ImageView share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newslayout);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// The caller must put an Article under "object". If the intent has no extras, getExtras()
		// yields null and this line throws before any view is filled.
		bean = (Article) getIntent().getExtras().getSerializable("object");
		title = (TextView) findViewById(R.id.title);
		from = (TextView) findViewById(R.id.from);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		title.setText(bean.getTitle());
		from.setText(bean.getFrom());
		time.setText(bean.getTime());
		content.setText(bean.getContent());
		share = (ImageView) findViewById(R.id.share);
		back = (ImageButton) findViewById(R.id.back);
		share.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			sharefun();
			break;
		}
	}
 
	private void sharefun() {
		// The order of this array is the order in which the platforms appear on the board.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
				SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.SINA,
				SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE
		};
		// This ShareAction only opens the board. The click callback receives the chosen platform
		// and performs the share itself with the article's own fields.
		new ShareAction(this).setDisplayList(displaylist)
				.setShareboardclickCallback(new MyShareBoardlistener())
				.setListenerList(new MyShareListener())
				.withText("来自友盟分享版")
				.open();
		Config.isloadUrl = true;
	}

	class MyShareBoardlistener implements ShareBoardlistener {
		@Override
		public void onclick(SnsPlatform platform, SHARE_MEDIA media) {
			// The toast shows the platform's enum name before sharing starts.
			Toast.makeText(NewActivity.this, media.toString(), Toast.LENGTH_SHORT).show();
			// The article's url is used as the image source for the shared media.
			UMImage umImage = new UMImage(NewActivity.this,bean.getUrl());
			new ShareAction(NewActivity.this).setPlatform(media)//传入平台
					.setCallback( new MyShareListener())//回调监听器
					.withTitle(bean.getTitle())//标题
					.withText(bean.getContent())//内容
					.withMedia(umImage)//图片
					.share();
		}
	}

	class MyShareListener implements UMShareListener {
		/**
		 * 分享成功的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(NewActivity.this, platform + "分享成功 ",
					Toast.LENGTH_SHORT).show();
		}
		/**
		 * 分享失败的回调
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(NewActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT)
					.show();
		}
		/**
		 * 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(NewActivity.this, platform + "分享取消 ", Toast.LENGTH_SHORT)
					.show();
		}
	}

    /**
     * Without this forwarding, the share library never sees results that a platform app returns to
     * this activity.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
