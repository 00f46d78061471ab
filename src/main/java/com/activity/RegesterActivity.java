/*
 * Registers an account from a phone number, an SMS code and a password. The "get" button checks
 * the number and the network, then requests a code. The register button checks the password
 * length, verifies the code with BmobSMS, and only on success calls Regester to sign up with the
 * phone number as username. The tick icon toggles whether registering is allowed, and the eye
 * button switches the password between hidden and shown. One loading dialog, dg, is shared across
 * the verify and sign-up steps.
 */
package com.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.bean.MyUser;
import com.example.bishe.R;
import com.myapplication.BaseActivity;
import com.myapplication.MyApplication;
import com.utils.Loading_Dialog;
import com.utils.NetUtils;
import com.utils.ToastUtils;

/**
 * 注册界面
 */
public class RegesterActivity extends BaseActivity implements View.OnClickListener {
	EditText testcode;
	EditText password;
	EditText tel;
	Button but, eys, regester_bt;// 按钮
	Dialog dg;// 对话框
	ImageView select_icon;// 勾选按钮
	ImageButton back;// 返回按钮
	TextView xieyi;
	/**
	 * Odd counts mean unticked and the register button disabled. Even counts mean ticked. For
	 * example, the first tap sets flag to 1 and disables the button, and the second sets it to 2
	 * and enables it again.
	 */
	int flag = 0;// 监听勾选按钮点击次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regester);
		init();
	}

	private void init() {// 初始化
		back = (ImageButton) findViewById(R.id.back);
		tel = (EditText) findViewById(R.id.tel);
		but = (Button) findViewById(R.id.get);
		testcode = (EditText) findViewById(R.id.testcode);
		password = (EditText) findViewById(R.id.password);
		eys = (Button) findViewById(R.id.eys);
		select_icon = (ImageView) findViewById(R.id.select_icon);
		xieyi = (TextView) findViewById(R.id.xieyi);
		regester_bt = (Button) findViewById(R.id.regester_bt);

		back.setOnClickListener(this);
		but.setOnClickListener(this);
		eys.setOnClickListener(this);
		select_icon.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		regester_bt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {// 按钮点击事件
		switch (v.getId()) {
		case R.id.back:// 返回按钮
			finish();
			break;
		case R.id.get:// 获取验证码按钮
			// The button is locked before the request to stop repeat taps. getTestCode unlocks it
			// on each failure path, but after a successful request it stays locked.
			but.setClickable(false);
			getTestCode();
			break;
		case R.id.eys:// 眼睛按钮
			setshow();
			break;
		case R.id.select_icon:// 勾选按钮
			select_icon();
			break;
		case R.id.regester_bt:// 注册按钮
			regester();
			break;
		}
	}

	public void select_icon() {// 勾选键判断
		flag++;
		if (flag % 2 == 1) {
			regester_bt.setEnabled(false);
			select_icon.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.normal_ico));
		} else {
			regester_bt.setEnabled(true);
			select_icon.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.selected_ico));
		}
	}

	public void getTestCode() {// 获取验证码
		// Only the length is checked. For example, "12345678901" passes while a 10-digit number is
		// rejected and the button is unlocked.
		if (tel.getText().toString().length() != 11) {
			ToastUtils.ShowToast(this, "手机格式不对");
			but.setClickable(true);
		} else {
			boolean bl = NetUtils.isNetWorkAvailable(this);
			if (!bl) {
				ToastUtils.ShowToast(this, "对不起,网路不可用");
				but.setClickable(true);
			} else {
				BmobSMS.requestSMSCode(this, tel.getText().toString(),
						"手机验证码", new RequestSMSCodeListener() {
							@Override
							public void done(Integer code, BmobException ex) {
								// A failed request shows its code and the exception, and the button
								// can be tapped again. A successful one stays silent.
								if (ex != null) {
									ToastUtils.ShowToast(RegesterActivity.this,
											code + "  " + ex.toString());
									but.setClickable(true);
								}

							}
						});
			}
		}
	}

	public void setshow() {// 密码显示或隐藏
		// The button's label stores the state. A label matching neither string leaves both the
		// label and the field unchanged.
		if (eys.getText().toString().equals("隐藏")) {
			eys.setText("显示");
			password.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else if (eys.getText().toString().equals("显示")) {
			eys.setText("隐藏");
			password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}

	}

	public void regester() {
		// Accepts 5 to 16 characters inclusive: 4 is rejected, 16 is accepted. The phone number
		// and code are left for the verification service to judge.
		if (password.getText().toString().length() >= 5&&password.getText().toString().length()<=16) {
		// Stored in the field because Regester, which runs later from the callback, dismisses the
		// same dialog.
		dg = Loading_Dialog.getDialog(this, "正在注册.....");
		dg.show();
		String phine = tel.getText().toString();
		String code = testcode.getText().toString();
		BmobSMS.verifySmsCode(this, phine, code, new VerifySMSCodeListener() {
			@Override
			public void done(BmobException ex) {
				if (ex == null) {
					// The account is created only after the SMS code has been verified. On
					// failure, the dialog closes and the service's message is shown.
					Regester();
				} else {
					dg.dismiss();
					Toast.makeText(RegesterActivity.this,
							ex.getLocalizedMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}else {
		ToastUtils.ShowToast(RegesterActivity.this,
				"密码格式不规范");
	}
	}

	public void Regester() {
		// 使用 regester() 中已显示的加载对话框
		MyUser user = new MyUser();
		// The phone number doubles as the username, so the same number cannot serve two accounts
		// if the service requires unique usernames.
		user.setUsername(tel.getText().toString());
		user.setPassword(password.getText().toString());
		user.signUp(this, new SaveListener() {
			@Override
			public void onSuccess() {
				dg.dismiss();
				MyApplication.exitapp();
				ToastUtils.ShowToast(RegesterActivity.this, "注册成功");
				// After a successful sign-up, MainActivity is started and the registration screen
				// finishes, so back does not return here.
				Intent it = new Intent(RegesterActivity.this, MainActivity.class);
				RegesterActivity.this.startActivity(it);
				RegesterActivity.this.finish();
						}
			@Override
			public void onFailure(int code, String error) {
				dg.dismiss();
				// The error code and message from the service are shown together, and the dialog
				// is already closed, so the form can be submitted again.
				ToastUtils.ShowToast(RegesterActivity.this, code + " " + error);
			}
		});
	}
}
