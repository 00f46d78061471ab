// Stand-in for the Bmob push SDK (cn.bmob.push.BmobPush). There is no push server here. A pushed
// message reaches the app as the push SDK hands it: a broadcast with action
// "cn.bmob.push.action.MESSAGE" and the message text in the extra "msg".
package cn.bmob.push;

import android.content.Context;
import android.util.Log;

public class BmobPush {
	public static void startWork(Context context) {
		Log.i("BmobPush", "no push server: messages arrive only as cn.bmob.push.action.MESSAGE broadcasts");
	}
}
