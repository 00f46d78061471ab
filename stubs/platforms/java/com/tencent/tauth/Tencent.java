// Stand-in for the QQ sign-in SDK's entry point (com.tencent.tauth.Tencent). There is no QQ app
// or QQ sign-in server here: no session ever becomes valid and no login is ever completed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private static final String NOT_AVAILABLE = "QQ sign-in is not available";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	// The QQ sign-in screen can't be started, so nothing comes back to the listener.
	public void login(Activity activity, String scope, IUiListener listener) {
		Log.w("Tencent", NOT_AVAILABLE);
	}

	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		listener.onError(new UiError(NOT_AVAILABLE));
	}

	// No session, so no token.
	public QQToken getQQToken() {
		return null;
	}

	public void logout(Context context) {
	}

	// A token can't be checked without the QQ server: no session is made from it.
	public void setAccessToken(String token, String expires) {
	}

	public void setOpenId(String openId) {
	}
}
