// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): users in the
// local store; the signed-in user's objectId is kept in SharedPreferences until logOut.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Stores the user and signs it in; a taken username fails. */
	public void signUp(Context context, SaveListener listener) {
		try {
			if (findByName(BmobStore.get(context), username) != null) {
				listener.internalDone(new BmobException(202, "用户名 " + username + " 已被注册"));
				return;
			}
			insert(context);
			signIn(context, getObjectId());
			listener.internalDone(null, null);
		} catch (Exception e) {
			listener.internalDone(new BmobException(e));
		}
	}

	public void login(Context context, SaveListener listener) {
		try {
			BmobStore store = BmobStore.get(context);
			JSONObject row = findByName(store, username);
			if (row == null || !row.optString("password").equals(password)) {
				listener.internalDone(new BmobException(101, "用户名或密码不正确"));
				return;
			}
			fill(row, Collections.<String>emptySet(), store);
			signIn(context, getObjectId());
			listener.internalDone(null, null);
		} catch (Exception e) {
			listener.internalDone(new BmobException(e));
		}
	}

	/** The signed-in user, freshly loaded as cls, or null when nobody is signed in. */
	public static <T> T getCurrentUser(Context context, Class<T> cls) {
		String id = prefs(context).getString("currentUser", null);
		try {
			BmobStore store = BmobStore.get(context);
			JSONObject row = id == null ? null : store.row("_User", id);
			return row == null ? null : load(cls, row, Collections.<String>emptySet(), store);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static BmobUser getCurrentUser(Context context) {
		return getCurrentUser(context, BmobUser.class);
	}

	public static void logOut(Context context) {
		prefs(context).edit().remove("currentUser").apply();
	}

	/** Sets the password of the user whose username is the phone the code was sent to. */
	public static void resetPasswordBySMSCode(Context context, String code, String newPassword,
			ResetPasswordByCodeListener listener) {
		try {
			BmobStore store = BmobStore.get(context);
			String phone = BmobSMS.useCode(store, null, code);
			JSONObject row = phone == null ? null : findByName(store, phone);
			if (phone == null) {
				listener.internalDone(BmobSMS.wrongCode());
			} else if (row == null) {
				listener.internalDone(new BmobException(101, "手机号 " + phone + " 还没有注册"));
			} else {
				store.update("_User", row.getString("objectId"), now(), row.put("password", newPassword));
				listener.internalDone(null, null);
			}
		} catch (JSONException e) {
			listener.internalDone(new BmobException(e));
		}
	}

	private static JSONObject findByName(BmobStore store, String name) throws JSONException {
		for (JSONObject row : store.rows("_User")) {
			if (row.optString("username").equals(name)) {
				return row;
			}
		}
		return null;
	}

	private static void signIn(Context context, String objectId) {
		prefs(context).edit().putString("currentUser", objectId).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bmob_store", Context.MODE_PRIVATE);
	}
}
