// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): logging.
package com.bmob.utils;

import android.util.Log;

public class BmobLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
