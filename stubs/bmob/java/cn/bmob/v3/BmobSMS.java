// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): there is no
// SMS gateway here, so a requested code is written to the log (tag "BmobSMS") in place of sending.
package cn.bmob.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

public class BmobSMS {

	private static final Random RANDOM = new Random();

	/** A new 6-digit code for the phone, replacing its earlier one; done gets the SMS id. */
	public static void requestSMSCode(Context context, String phone, String template,
			RequestSMSCodeListener listener) {
		String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
		ContentValues v = new ContentValues();
		v.put("phone", phone);
		v.put("code", code);
		long smsId = BmobStore.get(context).getWritableDatabase()
				.insertWithOnConflict("_SmsCode", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		Log.i("BmobSMS", template + ": phone=" + phone + " code=" + code);
		listener.internalDone((int) smsId, null);
	}

	public static void verifySmsCode(Context context, String phone, String code, VerifySMSCodeListener listener) {
		listener.internalDone(useCode(BmobStore.get(context), phone, code) == null ? wrongCode() : null);
	}

	/** Uses up the code (sent to phone, or to any phone when null): its phone, or null if no such code. */
	static String useCode(BmobStore store, String phone, String code) {
		SQLiteDatabase db = store.getWritableDatabase();
		Cursor c = phone == null ? db.rawQuery("SELECT phone FROM _SmsCode WHERE code=?", new String[] { code })
				: db.rawQuery("SELECT phone FROM _SmsCode WHERE code=? AND phone=?", new String[] { code, phone });
		String found = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (found != null) {
			db.delete("_SmsCode", "phone=?", new String[] { found });
		}
		return found;
	}

	static BmobException wrongCode() {
		return new BmobException(207, "验证码错误或已失效");
	}
}
