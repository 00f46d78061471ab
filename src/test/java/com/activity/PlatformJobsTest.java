/*
 * Tests two platform features through the app's own screens: the share board opened from an
 * article, and push notices that ShowNotifacation lists, NoticeInfor shows and a confirmed long
 * press deletes. A notice arrives as a broadcast carrying a JSON message. It outlives a single
 * activity, which is why listed() opens a fresh ShowNotifacation to count what remains.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.Article;
import com.example.bishe.R;
import com.example.bishe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** An article's share opens the board of platforms; the chosen one reports its failure. */
	@Test
	public void shareOpensBoardAndPlatformFails() {
		// An empty Article is enough to open the screen and its share button.
		Intent i = new Intent(app, NewActivity.class).putExtra("object", new Article());
		NewActivity a = Robolectric.buildActivity(NewActivity.class, i).setup().get();
		a.findViewById(R.id.share).performClick();
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Choosing item 2 first toasts the platform's name; the failure toast only appears after
		// the looper runs the share attempt.
		board.clickOnItem(2);
		assertEquals("QQ", ShadowToast.getTextOfLatestToast());
		TestSupport.idle();
		assertEquals("QQ 分享失败啦", ShadowToast.getTextOfLatestToast());
	}

	/** A pushed notice is listed, opens in NoticeInfor, survives a cancelled long press (which opens nothing) and is deleted by a confirmed one. */
	@Test
	public void pushedNoticeListedOpenedDeleted() {
		// The JSON fields content, name and time map to the three texts NoticeInfor shows.
		push("{\"content\":\"Exam moved\",\"name\":\"admin\",\"time\":\"2016-05-01 10:00\"}");
		ShowNotifacation s = Robolectric.buildActivity(ShowNotifacation.class).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.showlistview);
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.content);
		assertEquals("Exam moved", row.getText().toString());
		lv.performItemClick(row, 0, 0);
		NoticeInfor n = Robolectric.buildActivity(NoticeInfor.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("Exam moved", text(n, R.id.content));
		assertEquals("发布人:admin", text(n, R.id.name));
		assertEquals("时间:2016-05-01 10:00", text(n, R.id.time));
		// A real long press: the down event, a second of main-looper time past the long-press
		// timeout, then the up event. It must open the delete dialog and not the notice.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		TestSupport.idle();
		assertNull(shadowOf(s).getNextStartedActivity());
		// Cancelling the dialog keeps the notice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals(1, lv.getAdapter().getCount());
		// This time the long-press listener is called directly and the dialog confirmed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(0, lv.getAdapter().getCount());
		// A new list screen also shows nothing, so the deletion was stored and not just removed
		// from this adapter.
		assertEquals(0, listed());
	}

	private void push(String msg) {
		// Sends the broadcast the push receiver handles; idling delivers it before the caller
		// continues.
		app.sendBroadcast(new Intent("cn.bmob.push.action.MESSAGE").putExtra("msg", msg));
		TestSupport.idle();
	}

	private static int listed() {
		ShowNotifacation s = Robolectric.buildActivity(ShowNotifacation.class).setup().get();
		return ((ListView) s.findViewById(R.id.showlistview)).getAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
