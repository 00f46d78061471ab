/*
 * Exercises three IM media pieces under Robolectric: the voice recorder singleton with its change
 * listener, the notification manager that folds incoming message events into one notification, and
 * reading a received audio message back from a per-user message database. The recording test needs
 * a connected IM user, because the recorder builds its folder from that user's id. It gets one by
 * connecting through a short-lived local ImServer, using the helper from ImConnectionJobsTest. The
 * other two tests need no server.
 */
package cn.bmob.newim.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.activity.MainActivity;
import com.example.bishe.R;
import com.example.bishe.TestSupport;

import imserver.ImServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMAudioMessage;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.OnRecordChangeListener;
import cn.bmob.newim.notification.BmobNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ImMediaJobsTest {
	/**
	 * Robolectric's application; JUnit creates a new test instance per method, so each test reads
	 * the current one.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Voice recording: an .amr under the user's and conversation's folder, volume and seconds reported; cancel deletes it. */
	@Test
	public void recordingReportsVolumeAndTime() {
		// The server only has to live until connect succeeds; recording itself needs no server,
		// only the user id "rec" that the connection leaves behind.
		ImServer server = ImServer.start(18060);
		try {
			// connect returns null on success, which is why a null result is asserted.
			assertNull(ImConnectionJobsTest.connect("rec"));
		} finally {
			server.stop();
		}
		// The anonymous listener can only capture effectively final locals, so results go into
		// lists and a one-element array instead of plain variables.
		final List<Integer> volumes = new ArrayList<>(), seconds = new ArrayList<>();
		final String[] path = new String[1];
		BmobRecordManager rm = BmobRecordManager.getInstance(app);
		rm.setOnRecordChangeListener(new OnRecordChangeListener() {
			@Override
			public void onVolumnChanged(int volume) {
				volumes.add(volume);
			}

			@Override
			public void onTimeChanged(int recordTime, String localPath) {
				seconds.add(recordTime);
				path[0] = localPath;
			}
		});
		rm.startRecording("peer");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rm.getMediaRecorder()).getState());
		// Polls until second 1 is reported; at that point the first two time reports must be 0 and
		// 1, and volume must already have been reported more than ten times.
		TestSupport.waitFor("a second recorded", () -> seconds.contains(1));
		assertEquals(Arrays.asList(0, 1), seconds.subList(0, 2));
		assertTrue(volumes.size() > 10);
		File voice = new File(path[0]);
		// Expected folder: BMOB_VOICE_DIR, then md5Hex of the user id, then the conversation id
		// passed to startRecording.
		assertEquals(new File(BmobIM.BMOB_VOICE_DIR, ImUtils.md5Hex("rec") + "/peer"), voice.getParentFile());
		assertTrue(voice.getName().endsWith(".amr") && voice.exists());
		// stopRecording returns the recorded length in seconds, so it cannot be below the second
		// already reported.
		assertTrue(rm.stopRecording() >= 1);
		assertFalse(rm.isRecording());
		rm.startRecording("peer");
		// The path is read before cancelling, because the check is that cancel deletes this exact
		// file.
		File cancelled = new File(rm.recordFilePath);
		rm.cancelRecording();
		assertFalse(cancelled.exists() || rm.isRecording());
	}

	/**
	 * Builds an incoming text event whose sender info carries the same uid, the display name and
	 * an empty avatar; the conversation argument is left null.
	 */
	private static MessageEvent event(String uid, String name, String text) {
		BmobIMMessage m = new BmobIMTextMessage();
		m.setFromId(uid);
		m.setContent(text);
		return new MessageEvent(m, null, new BmobIMUserInfo(uid, name, ""));
	}

	private static void assertShown(ShadowNotificationManager nm, String title, String text) {
		// Reads notification id 0 each time, so each new event is expected to replace the shown
		// notification rather than add one.
		Notification n = nm.getNotification(0);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Message notification: one sender's name and message, then their count; two senders give the app's name and the totals. */
	@Test
	public void notificationShowsMessages() {
		BmobNotificationManager bnm = BmobNotificationManager.getInstance();
		ShadowNotificationManager nm = shadowOf((NotificationManager) bnm.getSystemService(Context.NOTIFICATION_SERVICE));
		Intent open = new Intent(app, MainActivity.class);
		bnm.showNotification(event("tom", "Tom", "hi"), open);
		assertShown(nm, "Tom", "hi");
		// Same sender again: the title stays the name and the text becomes a count of 2 messages.
		bnm.showNotification(event("tom", "Tom", "again"), open);
		assertShown(nm, "Tom", "Tom发来了2条消息");
		// A second sender switches the title to the app name; the text counts 2 contacts and 3
		// messages in total.
		bnm.showNotification(event("ann", "Ann", "yo"), open);
		assertShown(nm, app.getString(R.string.app_name), "你有2个联系人发来了3条消息");
		bnm.cancelNotification();
		assertEquals(0, nm.size());
	}

	/** A received voice message read back from the DB: its duration rounded from extra's metaData, its content as the remote url. */
	@Test
	public void audioMessageFromDbReadsDurationFromExtra() throws Exception {
		// Opens the database belonging to user id "audio".
		BmobIMDBManager db = BmobIMDBManager.getInstance("audio");
		// The extra field is a JSON string whose metaData holds a fractional duration of 2.6.
		BmobIMMessage in = new BmobIMMessage(new JSONObject().put("fromId", "peer").put("msgType", "sound")
				.put("content", "http://h/v.amr").put("createTime", 5).put("extra", "{\"metaData\":{\"duration\":2.6}}"));
		in.setConversationId("peer");
		// The message is looked up again below by conversation id "peer" and createTime 5.
		db.insertOrUpdateMessage(in);
		BmobIMAudioMessage a = BmobIMAudioMessage.buildFromDB(false, db.getMessage("peer", 5));
		// A duration of 2.6 must come back as exactly 3.0, so it is rounded rather than truncated.
		assertEquals(3.0, a.getDuration(), 0);
		assertEquals("http://h/v.amr", a.getRemoteUrl());
	}
}
