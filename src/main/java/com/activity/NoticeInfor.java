/*
 * Shows a NoticeBean passed under the key "object", with its content, its time after a time label
 * and its publisher after a publisher label. The back button closes the screen.
 */
package com.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bean.NoticeBean;
import com.example.bishe.R;
import com.myapplication.BaseActivity;

/**
 * 公告详情界面
 */
public class NoticeInfor extends BaseActivity {
	ImageButton button;
	TextView name;
	TextView  time;
	TextView content;
	NoticeBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.noticeinfor);
		// Precondition: the intent must carry a NoticeBean under "object". Otherwise bean is null
		// and the next lines throw.
		bean=(NoticeBean) getIntent().getSerializableExtra("object");
		button=(ImageButton) findViewById(R.id.back);
		content=(TextView) findViewById(R.id.content); 
		content.setText(bean.getContent());
		time=(TextView) findViewById(R.id.time);
		time.setText("时间:"+bean.getTime());
		name=(TextView) findViewById(R.id.name);
		name.setText("发布人:"+bean.getName()); 
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}
}
