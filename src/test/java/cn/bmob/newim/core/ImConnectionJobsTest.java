/*
 * Robolectric tests that drive the IM client against a local ImServer on port 18060. Each test
 * connects a user through the blocking connect helper, then checks the effects: offline message
 * delivery, heartbeat alarms and HeartBeatService, reconnects through ReConnectService, status
 * listener sequences, connect errors, and how DataReceiveHandler joins and splits frames. The
 * client is a shared singleton, so tearDown disconnects it and waits before stopping the server.
 * Incoming messages reach the events list through EventBus subscriber methods registered in setUp.
 */
package cn.bmob.newim.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activity.MainActivity;
import com.bean.MyUser;
import com.example.bishe.TestSupport;
import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.ByteBufferList;

import imserver.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.protocol.RequestPacket;
import cn.bmob.newim.core.receiver.DataReceiveHandler;
import cn.bmob.newim.core.service.HeartBeatService;
import cn.bmob.newim.core.service.ReConnectService;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ImConnectionJobsTest {
	private ImServer server;
	/**
	 * Holds whole OfflineMessageEvent objects but only the content strings of MessageEvents, so
	 * tests compare it to either kind.
	 */
	private final List<Object> events = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// The server starts before the subscriber registers and before any test connects, so the
		// first connect always finds it listening.
		server = ImServer.start(18060);
		EventBus.getDefault().register(this);
	}

	@After
	public void stopServer() {
		// Disconnecting and waiting for the status to leave CONNECTED before stopping the server
		// means no test begins with a live connection from the one before.
		EventBus.getDefault().unregister(this);
		BmobIM.getInstance().disConnect();
		TestSupport.waitFor("disconnect", () -> client().getCurrentConnectStatus() != ConnectionStatus.CONNECTED);
		server.stop();
	}

	/**
	 * EventBus discovers this method by its onEventMainThread name and runs it on the main thread,
	 * which TestSupport's waits drain.
	 */
	public void onEventMainThread(OfflineMessageEvent e) {
		events.add(e);
	}

	public void onEventMainThread(MessageEvent e) {
		events.add(e.getMessage().getContent());
	}

	static BmobException connect(String uid) {
		// A one-element array is a holder the anonymous listener can write to. The "ok" marker
		// tells success apart from null, which means not called yet.
		final Object[] r = new Object[1];
		BmobIM.connect(uid, new ConnectListener() {
			@Override
			public void done(String u, BmobException e) {
				r[0] = e == null ? "ok" : e;
			}
		});
		TestSupport.waitFor("connect " + uid, () -> r[0] != null);
		// Returns null on success and the listener's exception on failure, so
		// assertNull(connect(x)) asserts a successful connect.
		return r[0] instanceof BmobException ? (BmobException) r[0] : null;
	}

	private static BmobIMClient client() {
		return BmobIMClient.getInstance();
	}

	/**
	 * Returns the Robolectric shadow of the given context's AlarmManager, so tests can read and
	 * fire scheduled alarms.
	 */
	private static ShadowAlarmManager alarms(Context c) {
		return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
	}

	/** Connect on MainActivity start: offline messages come stored, as one OfflineMessageEvent; the main screen created again and a new connect keep the one socket and fetch nothing again. */
	@Test
	public void connectOnMainStartDeliversOfflineMessagesOnce() {
		// The signed-up user is the one MainActivity is expected to connect as later. Meanwhile
		// the shared client connects as "peer" to send to it.
		MyUser a = TestSupport.signUp("13800000001", "pw", "A");
		assertNull(connect("peer"));
		BmobIMMessage m = new BmobIMTextMessage();
		m.setToId(a.getObjectId());
		m.setContent("hi");
		final Object[] sent = new Object[1];
		client().sendMessage(m, new MessageListener() {
			@Override
			public void done(BmobException e) {
				sent[0] = e == null ? "ok" : e;
			}
		});
		TestSupport.waitFor("sent", () -> sent[0] != null);
		assertEquals("ok", sent[0]);
		// The peer disconnects before MainActivity starts, so the message waits on the server as
		// offline.
		BmobIM.getInstance().disConnect();
		TestSupport.waitFor("peer signed out", () -> client().getCurrentConnectStatus() == ConnectionStatus.DISCONNECT);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Creating MainActivity must connect on its own, as nothing else in this test connects
		// user A after this point.
		TestSupport.waitFor("offline messages", () -> !events.isEmpty());
		OfflineMessageEvent e = (OfflineMessageEvent) events.get(0);
		assertEquals(1, e.getTotalNumber());
		BmobIMMessage got = e.getEventMap().get("peer").get(0).getMessage();
		assertEquals("hi", got.getContent());
		// The message must be stored as one unread entry for the peer in A's own database, besides
		// being delivered as an event.
		assertEquals(1, BmobIMDBManager.getInstance(a.getObjectId()).getUnReadCount("peer"));
		// The saved "version" must equal the message's create time, the mark the test expects the
		// client to fetch offline messages after.
		assertEquals(got.getCreateTime(), PreferenceHelper.getInstance(a.getObjectId()).getLong("version"));
		// The socket from the first connect is captured, so later steps can show that no new
		// connection was opened.
		AsyncNetworkSocket first = client().socket;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(connect(a.getObjectId()));
		// A second MainActivity and an explicit connect for the same user must reuse this socket.
		// events still holds one entry, so nothing is fetched again.
		assertSame(first, client().socket);
		assertEquals(1, events.size());
	}

	private static long handshakeReplies() {
		// Counts log lines under the BmobIM tag that start with "handshakeReply success"; each
		// server answer to a handshake adds one.
		return ShadowLog.getLogsForTag("BmobIM").stream().filter(l -> l.msg.startsWith("handshakeReply success")).count();
	}

	/** Heartbeat: the repeating alarm starts HeartBeatService, whose handshake the server answers. */
	@Test
	public void heartbeatAlarmSendsHandshake() {
		assertNull(connect("hb"));
		// The first reply comes from the handshake sent right after authentication, before any
		// alarm fires.
		TestSupport.waitFor("the handshake after auth", () -> handshakeReplies() == 1);
		ShadowAlarmManager am = alarms(BmobIMClient.getContext());
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		// The heartbeat alarm repeats every 60 000 ms.
		assertEquals(60_000, alarm.interval);
		// The started-services list is cleared so the next started service can only come from
		// firing the alarm.
		shadowOf(app).clearStartedServices();
		am.fireAlarm(alarm);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(HeartBeatService.class.getName(), service.getComponent().getClassName());
		// Robolectric records a started service but does not run it, so the test creates it and
		// delivers the command itself.
		Robolectric.buildService(HeartBeatService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor("the heartbeat's reply", () -> handshakeReplies() == 2);
	}

	/** Reconnect after a network change: ConnectChangeReceiver's RECONNECT alarm starts ReConnectService, which connects again. */
	@Test
	public void networkChangeReconnectsThroughReConnectService() {
		assertNull(connect("net"));
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The network goes down before the socket closes, so the drop happens while no network is
		// available.
		cm.setActiveNetworkInfo(null);
		AsyncNetworkSocket dropped = client().socket;
		dropped.close();
		cm.setActiveNetworkInfo(up);
		// Bringing the network back and broadcasting the change lets the client's receiver
		// schedule the reconnect alarm.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
		ShadowAlarmManager am = alarms(app);
		cm.setActiveNetworkInfo(null);
		shadowOf(app).clearStartedServices();
		am.fireAlarm(am.peekNextScheduledAlarm());
		TestSupport.idle();
		assertNull(shadowOf(app).getNextStartedService());
		cm.setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
		// With the network up and a fresh broadcast, firing the next alarm must start
		// ReConnectService.
		am.fireAlarm(am.peekNextScheduledAlarm());
		TestSupport.idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ReConnectService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ReConnectService.class, service).create().startCommand(0, 1);
		// Success means the dropped socket was replaced by an open one with the status CONNECTED
		// again.
		TestSupport.waitFor("a new socket", () -> client().socket != dropped && client().socket.isOpen()
				&& client().getCurrentConnectStatus() == ConnectionStatus.CONNECTED);
	}

	/** Disconnect and the status listener: a new user's connect resets (DISCONNECT), CONNECTING, CONNECTED, then DISCONNECT with no automatic reconnect; two reconnects in a row make one connection; a new connect turns it on again. */
	@Test
	public void disconnectStaysDisconnected() {
		final List<ConnectionStatus> seen = new ArrayList<>();
		// The listener records every status change, in order, for the two sequence asserts.
		BmobIM.getInstance().setOnConnectStatusChangeListener(new ConnectStatusChangeListener() {
			@Override
			public void onChange(ConnectionStatus s) {
				seen.add(s);
			}
		});
		assertNull(connect("bye"));
		BmobIM.getInstance().disConnect();
		ShadowAlarmManager am = alarms(BmobIMClient.getContext());
		// After disConnect no repeating alarm may remain. One-shot alarms, with interval 0, are
		// allowed.
		TestSupport.waitFor("heartbeat cancelled", () -> am.getScheduledAlarms().stream().noneMatch(a -> a.interval > 0));
		TestSupport.idle();
		// Expected order: a reset to DISCONNECT when the new user connects, then CONNECTING,
		// CONNECTED, and DISCONNECT from disConnect.
		assertEquals(Arrays.asList(ConnectionStatus.DISCONNECT, ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED, ConnectionStatus.DISCONNECT), seen);
		assertEquals(ConnectionStatus.DISCONNECT, client().getCurrentConnectStatus());
		seen.clear();
		// Two reconnects in a row: the expected list has two DISCONNECTs but only one CONNECTING
		// and one CONNECTED, so a single connection results.
		client().reConnect(null);
		client().reConnect(null);
		TestSupport.waitFor("one reconnect", () -> client().getCurrentConnectStatus() == ConnectionStatus.CONNECTED);
		TestSupport.idle();
		assertEquals(Arrays.asList(ConnectionStatus.DISCONNECT, ConnectionStatus.DISCONNECT, ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), seen);
		// A normal connect re-enables automatic reconnection, so closing the socket below must
		// lead to a new open socket.
		assertNull(connect("bye"));
		AsyncNetworkSocket dropped = client().socket;
		dropped.close();
		TestSupport.waitFor("a reconnect", () -> client().socket != dropped && client().socket.isOpen()
				&& client().getCurrentConnectStatus() == ConnectionStatus.CONNECTED);
	}

	/** A user id with reserved characters reaches /getServer whole; a failed connect reaches the listener as a connect error, and the same user's next connect goes ahead. */
	@Test
	public void failedConnectsReachTheListener() {
		// "&" is reserved in a query string. The first connect succeeds only if the id reaches
		// /getServer unchanged, as this test's description states.
		assertNull(connect("&"));
		BmobIM.getInstance().disConnect();
		TestSupport.waitFor("disconnect", () -> client().getCurrentConnectStatus() == ConnectionStatus.DISCONNECT);
		// With the server stopped, the connect must fail and report ERROR_SDK_CONNECT_ERROR
		// through the listener rather than hang.
		server.stop();
		BmobException e = connect("&");
		assertEquals(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), e.getErrorCode());
		// Restarting on the same port, the same user must connect again; the failed attempt must
		// not block later connects.
		server = ImServer.start(18060);
		assertNull(connect("&"));
	}

	private static byte[] frame(int id, String content, long time) {
		// Builds a text message from "peer" with the given content and create time, then packs it
		// as one RECEIVE_MESSAGE packet. The id is cast to short, and 30000 to 30003 fit below its
		// 32767 maximum.
		String json = "{\"fromId\":\"peer\",\"msgType\":\"txt\",\"content\":\"" + content + "\",\"createTime\":" + time + "}";
		return new RequestPacket((short) id, CommandType.RECEIVE_MESSAGE, json.getBytes()).toByteBufferList().getAllByteArray();
	}

	/** The frame reader: two frames in one read, a frame split in its length and in its body, all delivered in order, the sender kept in the new user's store after a switch of user; a cleared store opens again. */
	@Test
	public void frameReaderJoinsAndSplitsReads() {
		assertNull(connect("frames0"));
		// The frame goes to "frames0" while that user is connected, leaving it one unread message.
		new DataReceiveHandler(app, client().socket).onDataAvailable(null, new ByteBufferList(frame(30000, "zero", 0)));
		TestSupport.idle();
		// The event from that frame is cleared, so the later assert sees only the three frames for
		// "frames".
		events.clear();
		assertNull(connect("frames"));
		byte[] one = frame(30001, "one", 1), two = frame(30002, "two", 2), three = frame(30003, "three", 3);
		byte[] reads = new byte[one.length + two.length + three.length];
		System.arraycopy(one, 0, reads, 0, one.length);
		System.arraycopy(two, 0, reads, one.length, two.length);
		System.arraycopy(three, 0, reads, one.length + two.length, three.length);
		DataReceiveHandler handler = new DataReceiveHandler(app, client().socket);
		// The first read ends two bytes into frame three, after frames one and two whole. The
		// second read is the next 8 bytes, and the third is the rest.
		int split = one.length + two.length + 2;
		for (int[] r : new int[][] {{0, split}, {split, split + 8}, {split + 8, reads.length}}) {
			handler.onDataAvailable(null, new ByteBufferList(Arrays.copyOfRange(reads, r[0], r[1])));
		}
		TestSupport.idle();
		// All three contents must arrive in send order, whatever the read boundaries.
		assertEquals(Arrays.asList("one", "two", "three"), events);
		assertEquals(3, BmobIMDBManager.getInstance("frames").getUnReadCount("peer"));
		// The sender's user info must be stored in the store of the new user, "frames", after the
		// switch of user.
		assertNotNull(BmobIMDBManager.getInstance("frames").getUserInfo("peer"));
		// After clear on the "frames0" store, getInstance must still open it and report the one
		// unread message delivered at the start.
		BmobIMDBManager.getInstance("frames0").clear();
		assertEquals(1, BmobIMDBManager.getInstance("frames0").getUnReadCount("peer"));
	}
}
