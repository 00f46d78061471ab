/*
 * Builds a dialog styled as loading_style from the load_dialog layout, showing the given text. The
 * static textview always points to the view from the most recent call.
 */
package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.bishe.R;

public class Loading_Dialog  {

	static TextView textview;
    public static Dialog getDialog(Context context,String text) {
    	Dialog dialog = new Dialog(context, R.style.loading_style);// 创建自定义样式dialog
		View view = View.inflate(context, R.layout.load_dialog, null);
		textview =(TextView)view.findViewById(R.id.text); 
		textview.setText(text);
		dialog.setContentView(view);// 设置布局
		return dialog;
    }
}
