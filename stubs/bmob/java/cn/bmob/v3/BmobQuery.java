// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): a query over
// one class's table in the local store: conditions, then order, skip and limit.
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

	/** Conditions as { key, "=" | "!=" | "contains", value }. */
	private final List<Object[]> where = new ArrayList<Object[]>();
	private final Set<String> include = new HashSet<String>();
	private String order;
	private int limit;
	private int skip;

	/** A BmobObject value matches by its objectId. */
	public void addWhereEqualTo(String key, Object value) {
		where.add(new Object[] { key, "=", value });
	}

	public void addWhereNotEqualTo(String key, Object value) {
		where.add(new Object[] { key, "!=", value });
	}

	public void addWhereContains(String key, String value) {
		where.add(new Object[] { key, "contains", value });
	}

	/** Pointer fields (comma separated) returned whole. */
	public void include(String keys) {
		include.addAll(Arrays.asList(keys.split(",")));
	}

	/** A field name; a leading "-" sorts descending. */
	public void order(String order) {
		this.order = order;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	/** The class queried is the listener's type argument. */
	@SuppressWarnings("unchecked")
	public void findObjects(Context context, FindListener<T> listener) {
		try {
			Class<T> cls = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
					.getActualTypeArguments()[0];
			BmobStore store = BmobStore.get(context);
			List<JSONObject> rows = match(store, cls);
			if (order != null) {
				sort(rows);
			}
			List<T> result = new ArrayList<T>();
			for (int i = skip; i < rows.size() && (limit <= 0 || i < skip + limit); i++) {
				result.add(BmobObject.load(cls, rows.get(i), include, store));
			}
			listener.internalDone(result, null);
		} catch (Exception e) {
			listener.internalDone(new BmobException(e));
		}
	}

	/** Counts every match (skip and limit aside). */
	public void count(Context context, Class<T> cls, CountListener listener) {
		try {
			listener.internalDone(match(BmobStore.get(context), cls).size(), null);
		} catch (JSONException e) {
			listener.internalDone(new BmobException(e));
		}
	}

	private List<JSONObject> match(BmobStore store, Class<T> cls) throws JSONException {
		List<JSONObject> rows = store.rows(BmobObject.table(cls));
		for (Iterator<JSONObject> it = rows.iterator(); it.hasNext();) {
			JSONObject row = it.next();
			for (Object[] w : where) {
				Object have = row.opt((String) w[0]);
				Object want = w[2] instanceof BmobObject ? ((BmobObject) w[2]).getObjectId() : w[2];
				boolean ok = "contains".equals(w[1]) ? have != null && have.toString().contains((String) want)
						: (compare(have, want) == 0) == "=".equals(w[1]);
				if (!ok) {
					it.remove();
					break;
				}
			}
		}
		return rows;
	}

	/** Sorts by the order key; equal values keep the order they were saved in, reversed with "-". */
	private void sort(List<JSONObject> rows) {
		final int sign = order.startsWith("-") ? -1 : 1;
		final String key = sign < 0 ? order.substring(1) : order;
		final Map<JSONObject, Integer> saved = new IdentityHashMap<JSONObject, Integer>();
		for (JSONObject row : rows) {
			saved.put(row, saved.size());
		}
		rows.sort((a, b) -> {
			Object va = a.opt(key);
			int c = compare(va, b.opt(key));
			if (c == 0 && va != null) {
				c = saved.get(a).compareTo(saved.get(b));
			}
			return sign * c;
		});
	}

	/** Numbers by value, anything else (strings, dates as "yyyy-MM-dd HH:mm:ss") by its text; null first. */
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}
}
