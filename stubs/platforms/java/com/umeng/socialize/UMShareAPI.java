// Stand-in for the Umeng share SDK's result relay (com.umeng.socialize.UMShareAPI). No platform
// screen is ever started here, so no activity result is due to it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
