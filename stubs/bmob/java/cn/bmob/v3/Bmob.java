// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): opens the local store.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

	public static void initialize(Context context, String appId) {
		BmobStore.get(context).getWritableDatabase();
	}
}
