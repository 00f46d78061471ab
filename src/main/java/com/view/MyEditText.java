/*
 * EditText subclass that adds only the constructor used for layout inflation.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 登录、找回密码界面的输入框 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
