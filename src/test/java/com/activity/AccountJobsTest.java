/*
 * Drives registration, login and password reset through their views. Results are observed through
 * Robolectric toasts, logs, finishing state and the queue of started activity intents. SMS codes
 * are not delivered; smsCode reads them from the latest log entry under the BmobSMS tag, so it
 * must run right after the click that requested the code. click always idles the main looper
 * afterwards, so posted callbacks have run before anything is asserted.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.bean.MyUser;
import com.example.bishe.R;
import com.example.bishe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.BmobUser;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Register: a 10-digit phone, no network and a 4-character password are refused; code, verify, sign up, MainActivity signed in. */
	@Test
	public void register() {
		Activity a = Robolectric.setupActivity(RegesterActivity.class);
		// Ten digits, one fewer than the number used next, is refused before any code is
		// requested: nothing is logged under BmobSMS and the button stays clickable.
		type(a, R.id.tel, "1380000000");
		click(a, R.id.get);
		assertEquals("手机格式不对", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("BmobSMS").isEmpty());
		assertTrue(a.findViewById(R.id.get).isClickable());
		type(a, R.id.tel, "13800000001");
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored; a null active network is what makes
		// the activity report that no network is available.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.get);
		assertEquals("对不起,网路不可用", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.get).isClickable());
		// Restores the saved network so that the next click really requests a code.
		shadowOf(cm).setActiveNetworkInfo(net);
		click(a, R.id.get);
		type(a, R.id.testcode, smsCode("13800000001"));
		// Four characters are refused and five accepted, which is the password length boundary
		// checked here.
		type(a, R.id.password, "abcd");
		click(a, R.id.regester_bt);
		assertEquals("密码格式不规范", ShadowToast.getTextOfLatestToast());
		// After the refused attempt nobody may be signed in.
		assertNull(current());
		type(a, R.id.password, "abcde");
		click(a, R.id.regester_bt);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A successful registration starts MainActivity and finishes the registration screen.
		assertTrue(a.isFinishing());
		assertEquals("13800000001", current().getUsername());
	}

	/** Login: a wrong password shows the failure and stays; the right one signs in and opens MainActivity. */
	@Test
	public void login() {
		TestSupport.signUp("13800000002", "right1", "Ann");
		// signUp leaves the new user signed in, so logging out is needed for the login screen to
		// start from a signed-out state.
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		logIn(a, "13800000002", "wrong1");
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		// Each nextStarted call removes one intent from the queue, so a null here proves the
		// failed login started nothing.
		assertNull(nextStarted());
		assertFalse(a.isFinishing());
		assertNull(current());
		logIn(a, "13800000002", "right1");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Ann", current().getName());
	}

	/** Forgot password (from the login screen): mismatched passwords refused; code and new password twice, then login works. */
	@Test
	public void forgotPassword() {
		TestSupport.signUp("13800000003", "old111", "Bob");
		BmobUser.logOut(RuntimeEnvironment.getApplication());
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.forget_password);
		// Forget_Password is built from the intent the login screen queued, so it gets the same
		// extras it would get in the app.
		Activity a = Robolectric.buildActivity(Forget_Password.class, nextStarted()).setup().get();
		type(a, R.id.tel, "13800000003");
		click(a, R.id.get);
		type(a, R.id.testcode, smsCode("13800000003"));
		type(a, R.id.password, "new222");
		type(a, R.id.password1, "new223");
		click(a, R.id.allright);
		assertEquals("前后密码不一致", ShadowToast.getTextOfLatestToast());
		// A mismatch also clears the first password field.
		assertEquals("", text(a, R.id.password));
		type(a, R.id.password, "new222");
		type(a, R.id.password1, "new222");
		click(a, R.id.allright);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// The old password must now fail; the same login activity is reused, since it did not
		// finish.
		logIn(login, "13800000003", "old111");
		assertNull(current());
		logIn(login, "13800000003", "new222");
		assertEquals("Bob", current().getName());
	}

	private static void logIn(Activity login, String phone, String pwd) {
		type(login, R.id.username, phone);
		type(login, R.id.password, pwd);
		click(login, R.id.login_button);
	}

	/**
	 * Takes the newest BmobSMS log entry, checks that it names the phone, and returns the six
	 * digits after "code=". For example, a message containing "phone=13800000003" and
	 * "code=482913" yields "482913". Any mismatch fails with the whole message as the assertion
	 * text.
	 */
	private static String smsCode(String phone) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BmobSMS");
		String msg = logs.get(logs.size() - 1).msg;
		assertTrue(msg, msg.contains("phone=" + phone));
		Matcher m = Pattern.compile("code=(\\d{6})").matcher(msg);
		assertTrue(msg, m.find());
		return m.group(1);
	}

	private static MyUser current() {
		return BmobUser.getCurrentUser(RuntimeEnvironment.getApplication(), MyUser.class);
	}

	private static Intent nextStarted() {
		// The application's shadow records activities started from any activity, which is why one
		// queue serves every screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the caller asserts.
		TestSupport.idle();
	}
}
