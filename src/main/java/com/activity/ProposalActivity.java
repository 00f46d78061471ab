/*
 * Saves a feedback text for the logged-in user as a ProposalBean in Bmob. Anyone not logged in is
 * sent to the login screen, and this screen closes.
 */
package com.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.bean.MyUser;
import com.bean.ProposalBean;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.utils.ActivityUtils;
import com.utils.ToastUtils;

/**
 * 意见反馈界面
 */
public class ProposalActivity extends BaseActivity {
ImageButton button;//返回按钮
Button submit;//提交按钮
EditText text;//输入框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.opinion);
		text=(EditText) findViewById(R.id.content);
		submit=(Button) findViewById(R.id.submit);//提交
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login state is checked at each tap, not once in onCreate, so a login made
				// elsewhere takes effect without reopening the screen.
				MyUser user=BmobUser.getCurrentUser(ProposalActivity.this, MyUser.class);
				if(user==null){//没有登录
					ActivityUtils.toActivity(ProposalActivity.this, LoginActivity.class);
					finish();
				}else {
					String content=text.getText().toString();
					// getText().toString() is never null, so this rejects only an empty input.
					// Whitespace alone is accepted.
					if(content!=null&&!"".equals(content)){//内容不为空
						ProposalBean bean=new ProposalBean();
						bean.setUser(user);
						bean.setContent(content);
						bean.save(ProposalActivity.this, new SaveListener() {
							
							@Override
							public void onSuccess() {
								// The input is cleared after both success and failure, so a failed
								// submission has to be typed again.
								text.setText("");
								ToastUtils.ShowToast(ProposalActivity.this, "提交成功!");
							}
							
							@Override
							public void onFailure(int code, String info) {
								text.setText("");
								ToastUtils.ShowToast(ProposalActivity.this,info);
								
							}
						});
					}else {
						ToastUtils.ShowToast(ProposalActivity.this,"内容不能为空");
					}
				}
			}
		});
		button=(ImageButton) findViewById(R.id.back);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}
}
