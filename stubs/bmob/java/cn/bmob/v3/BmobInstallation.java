// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): this device's
// row in the store (its objectId kept in SharedPreferences).
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import com.bmob.utils.BmobLog;

import org.json.JSONObject;

public class BmobInstallation extends BmobObject {

	private transient Context context;

	public static BmobInstallation getCurrentInstallation(Context context) {
		BmobInstallation installation = new BmobInstallation();
		installation.context = context;
		installation.setObjectId(prefs(context).getString("installation", null));
		return installation;
	}

	public void save() {
		try {
			BmobStore store = BmobStore.get(context);
			JSONObject row = getObjectId() == null ? null : store.row("BmobInstallation", getObjectId());
			if (row == null) {
				insert(context);
				prefs(context).edit().putString("installation", getObjectId()).apply();
			} else {
				write(store, row);
			}
		} catch (Exception e) {
			BmobLog.i("BmobInstallation", e.toString());
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("bmob_store", Context.MODE_PRIVATE);
	}
}
