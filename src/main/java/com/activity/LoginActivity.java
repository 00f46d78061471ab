/*
 * Lets a user sign in to the Bmob backend with a typed username and password, or through QQ or
 * Weibo authorization. Password login calls MyUser.login directly. QQ login runs qq_login on a
 * worker thread, and the result comes back through onActivityResult into BaseListener.
 * BaseListener fills openid, nickname and qq_icon, then Logining and QueryUser look for a Bmob
 * user named by the openid and either log it in or sign it up. The dialog field dg is shared along
 * that chain: onActivityResult shows it and the later error, cancel and finish callbacks dismiss
 * it. Weibo login only saves the access token and closes the screen.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.bean.MyUser;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.myapplication.MyApplication;
import com.view.MyEditText;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.utils.Log;
import com.utils.ActivityUtils;
import com.utils.Loading_Dialog;
import com.utils.ToastUtils;
import com.weibo.AccessTokenKeeper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	ImageButton back;
	MyEditText username, password;
	Button loginButton;
	TextView weibo_login, qq_login;
	TextView forgetPassword;
	TextView register;
	/**
	 * Set to true in QueryUser when exactly one user matches the openid. Nothing in this class
	 * sets it back to false, so it keeps that value for later QQ logins while this activity lives.
	 */
	boolean registered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		context = this;
		// init must follow setContentView, because findViewById only finds views once the layout
		// is inflated.
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		username = (MyEditText) findViewById(R.id.username);
		password = (MyEditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login_button);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		register = (TextView) findViewById(R.id.regester);
		qq_login = (TextView) findViewById(R.id.qq_login);
		weibo_login = (TextView) findViewById(R.id.weibo_login);
		back.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		register.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		weibo_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back:
			finish();
			break;
		// 登录
		case R.id.login_button:
			Login();
			break;
		// 忘记密码
		case R.id.forget_password:
			ActivityUtils.toActivity(context, Forget_Password.class);
			break;
		// 去注册
		case R.id.regester:
			ActivityUtils.toActivity(this, RegesterActivity.class);
			break;
		// QQ登录
		case R.id.qq_login:
			// The QQ login call is started off the UI thread. Its result does not come back here
			// but through onActivityResult.
			new Thread(new Runnable() {

				@Override
				public void run() {
					qq_login();
				}
			}).start();

			break;
		// 微博登录
		case R.id.weibo_login:
			new Thread(new Runnable() {
				public void run() {
					weiboLogin();
				}
			}).start();

			break;
		default:
			break;
		}
	}

	/**
	 * Shows a loading dialog and sends the raw field text to MyUser.login. Empty fields are sent
	 * unchanged, and whatever message the backend returns is shown as a toast. On success the
	 * dialog is dismissed and MainActivity is started.
	 */
	public void Login() {
		Dialog dg = Loading_Dialog.getDialog(context, "正在登录....");
		dg.show();
		String name = username.getText().toString();
		String pass = password.getText().toString();
		MyUser user = new MyUser();
		user.setUsername(name);
		user.setPassword(pass);
		user.login(this, new SaveListener() {

			@Override
			public void onSuccess() {
				ToastUtils.ShowToast(context, "登录成功");
				dg.dismiss();
				MyApplication.exitapp();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
			}

			@Override
			public void onFailure(int code, String msg) {
				ToastUtils.ShowToast(context, msg);
				dg.dismiss();
			}
		});
	}

	/** 微博登录 */
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	// 微博授权
	private AuthInfo mAuthInfo;

	/**
	 * The SsoHandler is kept in a field because the authorization result arrives later in
	 * onActivityResult, which passes it to authorizeCallBack. Only after this method has run is
	 * mSsoHandler non-null.
	 */
	public void weiboLogin() {
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mSsoHandler.authorizeClientSso(new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				Log.d("123456789", e.getMessage());
			}

			@Override
			public void onComplete(Bundle values) {
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				// With a valid session the token is stored through AccessTokenKeeper and the
				// screen closes. Otherwise the bundle's "code" value is shown, or an empty string
				// if that key is absent.
				if (mAccessToken.isSessionValid()) {
					AccessTokenKeeper.writeAccessToken(LoginActivity.this,
							mAccessToken);
					finish();
					ToastUtils.ShowToast(context, "调用成功");
				} else {
					String code = values.getString("code", "");
					ToastUtils.ShowToast(context, code);
				}

			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// qq回调
		if (requestCode == 11101 || requestCode == 10102) {
			dg = Loading_Dialog.getDialog(context, "正在登录.....");
			dg.show();
			Tencent.onActivityResultData(requestCode, resultCode, data,
					new BaseListener());
		}
		// Forwards every result to the Weibo SSO handler as well, but only once weiboLogin has
		// created one.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** QQ登录 */
	private Tencent mTencent;
	// 腾讯授权介质
	public QQAuth mQQAuth;
	public String mAppid = "YOUR_QQ_APP_ID";
	public String openid;
	public UserInfo userinfo;
	public QQToken qqToken;
	public Dialog dg;
	public String nickname;
	public String qq_icon;

	/**
	 * Creates the Tencent instance from the app id and starts login with the "all" scope only when
	 * the session is not already valid. BaseListener receives the outcome.
	 */
	public void qq_login() {
		// 获取appid实例
		mTencent = Tencent.createInstance(mAppid, LoginActivity.this);
		if (!mTencent.isSessionValid() && mTencent != null) {
			mTencent.login(LoginActivity.this, "all", new BaseListener());
		}
	}

	/**
	 * Handles the QQ login result in two stages. First it reads openid and the token from the
	 * login response. Then it requests the user profile with a nested listener, which stores
	 * nickname and icon and hands over to Logining.
	 */
	class BaseListener implements IUiListener {

		@Override
		public void onCancel() {
			dg.dismiss();
		}

		@Override
		public void onComplete(final Object result) {
			JSONObject response = (JSONObject) result;
			try {
				if (response.has("openid")) {
					openid = response.getString("openid");
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// Sets the token on mTencent only if access_token, expires_in and openid are all
			// non-empty. If a key is missing, getString throws, the exception is swallowed and the
			// token stays unset.
			initOpenidAndToken(response);
			if (null == mTencent) {
				mTencent = Tencent.createInstance(mAppid, LoginActivity.this);
			}
			qqToken = mTencent.getQQToken();
			if (null != qqToken) {
				userinfo = new UserInfo(getApplicationContext(), qqToken);
				userinfo.getUserInfo(new IUiListener() {
					@Override
					public void onError(UiError error) {
						ToastUtils.ShowToast(context, error.errorMessage);
						dg.dismiss();
					}

					/**
					 * 用户信息
					 */
					@Override
					public void onComplete(final Object result) {
						JSONObject info = (JSONObject) result;
						try {
							// If "nickname" is missing, the exception skips the icon line too, so
							// both fields keep their previous values.
							nickname = info.getString("nickname");
							qq_icon = info.getString("figureurl_qq_2");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Logs out of the Tencent session before the Bmob step. The next qq_login
						// then finds the session invalid and calls login again.
						mTencent.logout(LoginActivity.this);
						Logining();
					}

					@Override
					public void onCancel() {
						dg.dismiss();
					}
				});
			}

		}

		@Override
		public void onError(UiError error) {
			ToastUtils.ShowToast(context, error.errorMessage);
			dg.dismiss();
		}

		/**
		 * Catches every exception and ignores it, so a malformed response leaves mTencent
		 * unchanged instead of failing.
		 */
		public void initOpenidAndToken(JSONObject jsonObject) {
			try {
				String token = jsonObject.getString("access_token");
				String expires = jsonObject.getString("expires_in");
				String openId = jsonObject.getString("openid");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
						&& !TextUtils.isEmpty(openId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Queries Bmob users whose username equals the QQ openid. Exactly one match (or an earlier
	 * match that set registered) leads to a login with the openid as username. Otherwise a new
	 * user is signed up with that openid, the QQ nickname and the icon URL. For example, 0 results
	 * signs up, and 1 result logs in. The dialog is copied into a local first so the callbacks
	 * dismiss the one shown for this attempt.
	 */
	public void QueryUser() {
		// The dialog shown in onActivityResult, dismissed on every outcome below.
		final Dialog dialog = dg;
		BmobQuery<MyUser> query = new BmobQuery<MyUser>();
		query.addWhereEqualTo("username", openid);
		query.findObjects(this, new FindListener<MyUser>() {
			@Override
			public void onSuccess(List<MyUser> users) {
				if (users.size() == 1) {
					registered = true;
				}
				if (registered) {
					MyUser loginUser = new MyUser();
					loginUser.setUsername(openid);
					loginUser.setPassword("123456");
					loginUser.login(LoginActivity.this, new SaveListener() {

						@Override
						public void onSuccess() {
							dialog.dismiss();
							// The login path calls MyApplication.exitapp before opening
							// MainActivity. The sign-up path below instead calls finish after
							// starting it.
							MyApplication.exitapp();
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
						}

						@Override
						public void onFailure(int code, String msg) {
							dialog.dismiss();
							ToastUtils.ShowToast(context, msg);
						}
					});
				} else {
					MyUser newUser = new MyUser();
					newUser.setUsername(openid);
					newUser.setPassword("123456");
					newUser.setName(nickname);
					newUser.setIcon_url(qq_icon);
					newUser.signUp(context, new SaveListener() {

						@Override
						public void onSuccess() {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}

						@Override
						public void onFailure(int code, String msg) {
							dialog.dismiss();
							ToastUtils.ShowToast(context, msg);
						}
					});
				}
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtils.ShowToast(context, msg);
				dialog.dismiss();
			}

		});
	}

	/**
	 * A null openid means the login response carried no openid. The chain stops there and only the
	 * dialog is dismissed.
	 */
	public void Logining() {
		if (openid != null) {
			QueryUser();
		} else {
			dg.dismiss();
		}
	}
}
