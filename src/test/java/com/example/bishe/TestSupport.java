package com.example.bishe;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.bean.MyUser;
import com.koushikdutta.async.AsyncServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

/** Fixtures the job tests share: data saved through the Bmob stand-in, and waiting on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs what is posted to the main looper (the stand-in's callbacks, listeners). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until cond holds; fails after 10 s of real time (other threads work meanwhile).
	 * Each round also posts an empty task to AndroidAsync's server: its selector loop can use up a
	 * wake-up that comes just before its selectNow, and then leaves a posted task (a connect, a request)
	 * waiting for the next event, up to its 30 s timeout. A later post wakes it again.
	 */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.nanoTime() + 10_000_000_000L;
		idle();
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			AsyncServer.getDefault().post(() -> { });
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Signs a user up (and so in); the username is the phone, as RegesterActivity does. */
	public static MyUser signUp(String phone, String password, String name) {
		MyUser u = new MyUser();
		u.setUsername(phone);
		u.setPassword(password);
		u.setName(name);
		u.signUp(RuntimeEnvironment.getApplication(), failOnError());
		idle();
		return u;
	}

	/** Saves a bean, so it has its objectId and createdAt. */
	public static <T extends BmobObject> T save(T bean) {
		bean.save(RuntimeEnvironment.getApplication(), failOnError());
		idle();
		return bean;
	}

	/** Points the IM SDK's once-only singletons at this test's application (they outlive each test's app in the JVM). */
	public static void imOnThisApp() throws Exception {
		BmobIM.appContext = RuntimeEnvironment.getApplication();
		java.lang.reflect.Field f = BmobIMClient.class.getDeclaredField("context");
		f.setAccessible(true);
		f.set(BmobIMClient.getInstance(), BmobIM.appContext);
	}

	/** Runs SQL on the Bmob stand-in's store file (or another app database); returns row 1, column 1. */
	public static String sql(String db, String sql, String... args) {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(db).getPath(), null, 0);
		Cursor c = d.rawQuery(sql, args);
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		d.close();
		return r;
	}

	private static SaveListener failOnError() {
		return new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		};
	}
}
