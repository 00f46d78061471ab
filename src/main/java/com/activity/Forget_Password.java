/*
 * Resets a forgotten password with a code sent by SMS. Tapping the get-code button calls
 * getTestCode, which requests a code for the entered number. Tapping the confirm button calls
 * allright, which checks the new password and submits it with the code to
 * BmobUser.resetPasswordBySMSCode. Failures are reported by toast, and a successful reset closes
 * the screen.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;

import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.view.MyEditText;
import com.utils.Loading_Dialog;
import com.utils.NetUtils;
import com.utils.ToastUtils;

public class Forget_Password extends BaseActivity implements View.OnClickListener {

	MyEditText password, next_password, tel, testcode;
	Button mbut, getcode;
	ImageButton back;
	/**
	 * Kept for the callbacks, which run after onCreate has set it.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		context = Forget_Password.this;
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		tel = (MyEditText) findViewById(R.id.tel);
		testcode = (MyEditText) findViewById(R.id.testcode);
		getcode = (Button) findViewById(R.id.get);
		password = (MyEditText) findViewById(R.id.password);
		next_password = (MyEditText) findViewById(R.id.password1);
		mbut = (Button) findViewById(R.id.allright);
		back.setOnClickListener(this);
		getcode.setOnClickListener(this);
		mbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get:
			getTestCode();
			break;
		case R.id.allright:
			allright();
			break;
		default:
			break;
		}

	}

	/**
	 * 通过短信，进行验证
	 */
	public void getTestCode() {
		// 判断手机格式是否正确
		if (tel.getText().toString().length() != 11) {
			// Only the length is checked, so any 11-character input passes.
			ToastUtils.ShowToast(Forget_Password.this, "手机格式不对");

		} else {
			// 判断网络是否连接

			boolean bl = NetUtils.isNetWorkAvailable(Forget_Password.this);

			// A missing network is reported before any request is made.
			if (!bl) {
				ToastUtils.ShowToast(Forget_Password.this, "对不起,网络不可用");
			} else {
				// Requests a code for the number using the SMS template named "手机验证码"; a
				// successful request shows nothing.
				BmobSMS.requestSMSCode(Forget_Password.this, tel.getText()
						.toString(), "手机验证码", new RequestSMSCodeListener() {

					@Override
					public void done(Integer code, BmobException e) {
						if (e != null) {
							ToastUtils.ShowToast(Forget_Password.this, code
									+ "  " + "获取短信验证码失败");

						}
					}
				});

			}

		}

	}

	/**
	 * 重置密码
	 */
	public void allright() {
		String p = password.getText().toString();
		String p1 = next_password.getText().toString();
		// 密码长度须为6到17位
		if (p.length() > 5 && p.length() <= 17) {

			// Both fields are cleared on a mismatch, so the user retypes both.
			if (!p.equals(p1)) {
				ToastUtils.ShowToast(Forget_Password.this, "前后密码不一致");
				password.setText(null);
				next_password.setText(null);
			} else {
				// A loading dialog is shown until the reset answers and is dismissed in both
				// outcomes.
				final Dialog dg = Loading_Dialog.getDialog(
						Forget_Password.this, "正在修改....");
				dg.show();

				// Only the typed code and the new password are sent; the phone number is not
				// passed to this call.
				BmobUser.resetPasswordBySMSCode(context, testcode.getText()
						.toString(), p, new ResetPasswordByCodeListener() {

					@Override
					public void done(BmobException ex) {
						// 如果没有异常
						if (ex == null) {
							dg.dismiss();
							ToastUtils.ShowToast(context, "密码修改成功");
							finish();
						} else {
							dg.dismiss();
							ToastUtils.ShowToast(context, ex.getMessage());
						}
					}
				});
			}
		} else {
			ToastUtils.ShowToast(Forget_Password.this, "密码不符合规范");

		}

	}
}
