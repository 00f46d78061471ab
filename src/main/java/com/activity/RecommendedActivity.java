/*
 * Shows the community layout with a back view that finishes the activity.
 */
package com.activity;

import android.os.Bundle;
import android.view.View;

import com.example.bishe.R;
import com.myapplication.BaseActivity;

/** 推荐：带标题和返回按钮的界面 */
public class RecommendedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
