// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): base of the
// stored beans. Their own fields (up to this class) are the stored keys; a field holding a
// BmobObject is stored as a pointer (its objectId).
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {

	private String objectId;
	private String createdAt;
	private String updatedAt;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getCreatedAt() {
		return createdAt;
	}

	public void save(Context context, SaveListener listener) {
		try {
			insert(context);
			listener.internalDone(null, null);
		} catch (Exception e) {
			listener.internalDone(new BmobException(e));
		}
	}

	/** Writes the fields that are set (not null) over the stored row. */
	public void update(Context context, UpdateListener listener) {
		try {
			BmobStore store = BmobStore.get(context);
			JSONObject row = objectId == null ? null : store.row(table(getClass()), objectId);
			if (row == null) {
				listener.internalDone(new BmobException(101, "更新失败：找不到这个对象"));
				return;
			}
			write(store, row);
			listener.internalDone(null, null);
		} catch (Exception e) {
			listener.internalDone(new BmobException(e));
		}
	}

	void insert(Context context) throws Exception {
		objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		createdAt = updatedAt = now();
		BmobStore.get(context).insert(table(getClass()), objectId, createdAt, toJson(new JSONObject()));
	}

	void write(BmobStore store, JSONObject row) throws Exception {
		updatedAt = now();
		store.update(table(getClass()), objectId, updatedAt, toJson(row));
	}

	private JSONObject toJson(JSONObject json) throws Exception {
		for (Field f : fields(getClass())) {
			Object v = f.get(this);
			if (v instanceof BmobObject) {
				v = ((BmobObject) v).objectId;
			}
			if (v != null) {
				json.put(f.getName(), v);
			}
		}
		return json;
	}

	/**
	 * Sets this object from a stored row. A pointer field gets an object carrying only its
	 * objectId, or, when its name is in include, the whole object from its own table.
	 */
	void fill(JSONObject row, Set<String> include, BmobStore store) throws Exception {
		objectId = row.getString("objectId");
		createdAt = row.getString("createdAt");
		updatedAt = row.getString("updatedAt");
		for (Field f : fields(getClass())) {
			String k = f.getName();
			Class<?> t = f.getType();
			// the password is kept, never handed out
			if (!row.has(k) || k.equals("password")) {
				continue;
			}
			if (BmobObject.class.isAssignableFrom(t)) {
				BmobObject p = (BmobObject) t.getDeclaredConstructor().newInstance();
				JSONObject target = include.contains(k) ? store.row(table(t), row.getString(k)) : null;
				if (target != null) {
					p.fill(target, Collections.<String>emptySet(), store);
				} else {
					p.objectId = row.getString(k);
				}
				f.set(this, p);
			} else if (t == int.class || t == Integer.class) {
				f.set(this, row.getInt(k));
			} else {
				f.set(this, row.getString(k));
			}
		}
	}

	static <T> T load(Class<T> cls, JSONObject row, Set<String> include, BmobStore store) throws Exception {
		T o = cls.getDeclaredConstructor().newInstance();
		((BmobObject) o).fill(row, include, store);
		return o;
	}

	/** All users share one table, whatever subclass of BmobUser the app uses. */
	static String table(Class<?> c) {
		return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (; c != BmobObject.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}
}
