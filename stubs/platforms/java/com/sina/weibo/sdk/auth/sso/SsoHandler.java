// Stand-in for the Weibo SDK's client sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler). No Weibo
// client is installed here: authorizeClientSso reports that through onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("no Weibo client is installed"));
	}

	// No Weibo client was started, so no result of its is ever due.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
