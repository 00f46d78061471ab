package com.myapplication;

import android.app.Activity;

/**
 * Registers each started activity, until it is destroyed, so MyApplication.exitapp can finish them all.
 */
public class BaseActivity extends Activity {
    	@Override
		protected void onStart() {
    		MyApplication.setActivity(this);
			super.onStart();
		}
    	@Override
		protected void onDestroy() {
    		MyApplication.listActivity.remove(this);
			super.onDestroy();
		}
}
