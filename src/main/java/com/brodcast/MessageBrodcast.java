package com.brodcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.utils.DateBaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push messages (action "cn.bmob.push.action.MESSAGE", text in "msg"). Each is a notice
 * {"content","name","time"} stored in the "message" table that ShowNotifacation lists.
 */
public class MessageBrodcast extends BroadcastReceiver {
	// Count of unread comment alerts, lowered and cleared by the screens that read them.
	private static int last_number = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject notice = new JSONObject(intent.getStringExtra("msg"));
			ContentValues values = new ContentValues();
			values.put("content", notice.getString("content"));
			values.put("name", notice.getString("name"));
			values.put("time", notice.getString("time"));
			DateBaseUtils utils = new DateBaseUtils(context, "SaveMessage", null, 1);
			SQLiteDatabase db = utils.getWritableDatabase();
			db.insert("message", null, values);
			db.close();
			utils.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static int getLast_number() {
		return last_number;
	}

	public static void setLast_number(int last_number) {
		MessageBrodcast.last_number = last_number;
	}
}
