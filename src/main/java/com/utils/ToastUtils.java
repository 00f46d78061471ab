/*
 * Shows the given text as a short-duration toast in the given context.
 */
package com.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void ShowToast(Context c,String ToastCommand)
    {
    /* 显示的文本何种信息 */
    CharSequence charSequence = ToastCommand;
    /* 消息显示时间进行设置 */
    int duration = Toast.LENGTH_SHORT;
    /* 方法makeText进行初始化动作 */
    Toast toast = Toast.makeText(c, charSequence, duration);
    /* 最后，别忘了将Toast进行显示 */
    toast.show();
    }
}
