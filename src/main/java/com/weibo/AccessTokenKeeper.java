/*
 * Stores the token string of a Weibo OAuth2 token in a private SharedPreferences file.
 */
package com.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** 把微博授权的 token 保存在 SharedPreferences 中 */
public class AccessTokenKeeper {

	/**
	 * Only the token string is written. commit writes synchronously, so the value is on disk when
	 * this returns.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit()
				.putString("access_token", token.getToken()).commit();
	}
}
