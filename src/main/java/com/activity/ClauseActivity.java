/*
 * Shows the cause layout and closes when its back view is tapped.
 */
package com.activity;

import android.os.Bundle;
import android.view.View;

import com.example.bishe.R;
import com.myapplication.BaseActivity;

/** 帮助：使用条款(布局显示 tiaokuan、yueding_text) */
public class ClauseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cause);
		// finish returns the user to the previous screen.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
