package com.activity;

import android.os.Bundle;

import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.utils.ActivityUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen. After 2000 ms it opens MainActivity and finishes. The timer task runs off the
 * main thread; the timer is cancelled when the screen is destroyed.
 */
public class HomePageActivity extends BaseActivity {
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.homepage);
		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				ActivityUtils.toActivity(HomePageActivity.this,
						MainActivity.class);
				finish();
			}
		};
		timer.schedule(task, 2000);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	
}
