/*
 * Lists up to 20 questions posted by the current user. Tapping a question increments its cishu
 * count on the server. If that update succeeds, CommitActivity opens with the question when a user
 * is still logged in, and LoginActivity opens otherwise. Without a logged-in user, the screen
 * redirects to login at once.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.adapter.SyAdapter;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.utils.ActivityUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyProblem extends BaseActivity {
	ImageButton back;
	ListView mlistview;
	List<QuestionBean> list=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myproblem);
		initView();
		queryQuestion();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		back=(ImageButton) findViewById(R.id.back);
		mlistview=(ListView) findViewById(R.id.mlistview);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// list mirrors the adapter's results, so a row position indexes the same question.
				final QuestionBean question = list.get(position);
				// The count is raised locally before the update and lowered again in onFailure, so
				// a failed update leaves the local value as it was.
				question.setCishu(question.getCishu()+1);
				question.update(MyProblem.this,new UpdateListener() {
					
					@Override
					public void onSuccess() {
						if (BmobUser.getCurrentUser(MyProblem.this, MyUser.class) != null) {
							Intent intent=new Intent();
							Bundle b=new Bundle();
							b.putSerializable("question", question);
							intent.putExtras(b);
							intent.setClass(MyProblem.this, CommitActivity.class);
							startActivity(intent);
						} else {
							Intent intent=new Intent();
							intent.setClass(MyProblem.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
					
					@Override
					public void onFailure(int code, String msg) {
						question.setCishu(question.getCishu()-1);
						ToastUtils.ShowToast(MyProblem.this, msg);
					}
				});
				
			}
		});
	}
	public void queryQuestion() {
		MyUser user=BmobUser.getCurrentUser(this,MyUser.class);
		if (user==null) {
			// 弹回登录界面，记得关闭当前页面
			ActivityUtils.toActivity(this,LoginActivity.class);
			finish();
		}else {
			BmobQuery<QuestionBean> query=new BmobQuery<QuestionBean>();
			// Caps results at 20 and includes the user pointer so each question arrives with its
			// author filled in.
			query.setLimit(20);
			query.addWhereEqualTo("user",user);
			query.include("user");
			query.findObjects(this,new FindListener<QuestionBean>() {
				@Override
				public void onSuccess(List<QuestionBean> results) {
					// Replaces the list contents rather than appending, keeping row positions
					// aligned with the new adapter.
					list.clear();
					list.addAll(results);
					SyAdapter adapter=new SyAdapter(MyProblem.this, results);
					mlistview.setAdapter(adapter);
				}
				@Override
				public void onError(int code, String msg) {
					ToastUtils.ShowToast(MyProblem.this, msg);
				}
				
			});
			 
		}
	}
	
}
