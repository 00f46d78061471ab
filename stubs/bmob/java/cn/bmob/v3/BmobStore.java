// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): the local
// "cloud", one SQLite file; a table per class (objectId, createdAt, updatedAt, json of the fields).
package cn.bmob.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class BmobStore extends SQLiteOpenHelper {

	private static BmobStore store;
	private final Context app;

	private BmobStore(Context app) {
		super(app, "bmob_store.db", null, 1);
		this.app = app;
	}

	/** One store per application (a new application, as in a new test, opens it anew). */
	static synchronized BmobStore get(Context context) {
		Context app = context.getApplicationContext();
		if (store == null || store.app != app) {
			store = new BmobStore(app);
		}
		return store;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE _SmsCode (phone TEXT PRIMARY KEY, code TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private SQLiteDatabase table(String t) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (objectId TEXT PRIMARY KEY, createdAt TEXT, updatedAt TEXT, json TEXT)");
		return db;
	}

	/** The rows of t in the order they were saved, each as its fields plus objectId, createdAt, updatedAt. */
	List<JSONObject> rows(String t) throws JSONException {
		return read(t, null);
	}

	JSONObject row(String t, String objectId) throws JSONException {
		List<JSONObject> rows = read(t, objectId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private List<JSONObject> read(String t, String objectId) throws JSONException {
		String sql = "SELECT objectId, createdAt, updatedAt, json FROM " + t;
		Cursor c = objectId == null ? table(t).rawQuery(sql + " ORDER BY rowid", null)
				: table(t).rawQuery(sql + " WHERE objectId=?", new String[] { objectId });
		List<JSONObject> rows = new ArrayList<JSONObject>();
		while (c.moveToNext()) {
			rows.add(new JSONObject(c.getString(3)).put("objectId", c.getString(0))
					.put("createdAt", c.getString(1)).put("updatedAt", c.getString(2)));
		}
		c.close();
		return rows;
	}

	void insert(String t, String objectId, String createdAt, JSONObject json) {
		ContentValues v = new ContentValues();
		v.put("objectId", objectId);
		v.put("createdAt", createdAt);
		v.put("updatedAt", createdAt);
		v.put("json", json.toString());
		table(t).insertOrThrow(t, null, v);
	}

	void update(String t, String objectId, String updatedAt, JSONObject json) {
		ContentValues v = new ContentValues();
		v.put("updatedAt", updatedAt);
		v.put("json", json.toString());
		table(t).update(t, v, "objectId=?", new String[] { objectId });
	}
}
