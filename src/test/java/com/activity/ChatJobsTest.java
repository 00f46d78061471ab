/*
 * End-to-end chat tests against a local ImServer. Each test signs users up, opens MainActivity,
 * which connects IM, and reaches ChatActivity either from a question author's avatar or from the
 * conversation list in ChatReply. Sent messages are checked in the sender's local database through
 * stored(), and received ones through unread counts and the open chat's list. Peer is a raw socket
 * client that can authenticate as any user id, so it can push messages to the app and read what
 * the server forwards. Setup and teardown pair up: the server starts before each test, and after
 * it IM is disconnected and waited for before the server stops.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.MyUser;
import com.bean.QuestionBean;
import com.example.bishe.R;
import com.example.bishe.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.bean.BmobIMSendStatus;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.core.protocol.RequestPacket;
import cn.bmob.newim.core.protocol.model.AuthEncoder;
import cn.bmob.newim.core.protocol.model.MessagePacket;
import cn.bmob.newim.db.BmobIMDBManager;
import imserver.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private ImServer server;

	@Before
	public void startServer() throws Exception {
		TestSupport.imOnThisApp();
		server = ImServer.start(18060);
	}

	@After
	public void stopServer() {
		// Waits until the client has left CONNECTED, so the server is not stopped under a live
		// connection.
		BmobIM.getInstance().disConnect();
		TestSupport.waitFor("disconnect", () -> status() != ConnectionStatus.CONNECTED);
		server.stop();
	}

	/** Chat: from a question's author avatar a conversation opens; texts are sent, the first with emoji, code brackets and a file name; logout from the Me tab disconnects; the author, signed in later, gets them offline with the unread count, pages history back and deletes the conversation. */
	@Test
	public void chat() {
		// The author signs up first and owns the question; the second user, signed up last, stays
		// signed in, so the chat opens from that user to the author.
		MyUser bob = TestSupport.signUp("13800000101", "secret", "Bob");
		question(bob);
		MyUser ann = TestSupport.signUp("13800000102", "secret", "Ann");
		ChatActivity c = openChat();
		assertEquals("Bob", text(c, R.id.title_name));
		// The text mixes a file-like name, code brackets, two emoji codes and 50 unmatched '['
		// characters to test how emoji parsing handles odd input.
		String hi = "hi.jpg int[] [微笑][微笑]" + "[".repeat(50);
		type(c, hi);
		click(c.findViewById(R.id.emotion));
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.emotion);
		// Tapping the first grid cell puts its emoji code in front of the typed text, as the next
		// assertion expects.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("[微笑]" + hi, text(c, R.id.content));
		// The first pass sends the text already in the box; later passes type m2 to m6. After each
		// send the loop waits until the list holds i messages, so their order is fixed.
		for (int i = 1; i <= 6; i++) {
			if (i > 1) {
				type(c, "m" + i);
			}
			click(c.findViewById(R.id.send));
			int n = i;
			TestSupport.waitFor("sent " + i, () -> c.IMlist.size() == n);
		}
		assertEquals("", text(c, R.id.content));
		List<BmobIMMessage> sent = stored(ann, bob.getObjectId());
		assertEquals(6, sent.size());
		assertEquals("[微笑]" + hi, sent.get(0).getContent());
		for (BmobIMMessage m : sent) {
			assertEquals(BmobIMSendStatus.SENDSUCCESS.getStatus(), m.getSendStatus());
		}
		// Three image spans: the tapped emoji plus the two typed codes; int[] and the unmatched
		// brackets produce none.
		assertEquals(3, spans(c.listview.getAdapter().getView(0, null, c.listview), R.id.chatlist_text_me));

		// A fresh MainActivity gives access to the Me tab, whose exit button signs out and
		// disconnects.
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		click(again.findViewById(R.id.me));
		click(again.findViewById(R.id.exit));
		TestSupport.waitFor("disconnect", () -> status() == ConnectionStatus.DISCONNECT);
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.username)).setText("13800000101");
		((TextView) login.findViewById(R.id.password)).setText("secret");
		click(login.findViewById(R.id.login_button));
		// The login queued MainActivity; building it from that intent connects IM as the author.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
		// All six messages were sent while the author was offline, so they arrive as unread after
		// the connect.
		TestSupport.waitFor("offline", () -> BmobIM.getInstance().getAllUnReadCount() == 6);
		click(m.findViewById(R.id.message));
		assertEquals("6", text(m, R.id.cishu1));
		click(m.findViewById(R.id.button2));
		ChatReply r = Robolectric.buildActivity(ChatReply.class, nextStarted()).setup().get();
		ListView list = r.mlistview;
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Idle lets the row finish loading the peer's name and count.
		TestSupport.idle();
		assertEquals("Ann", text(row, R.id.name));
		assertEquals("6", text(row, R.id.number));
		list.performItemClick(row, 0, 0);
		TestSupport.idle();
		ChatActivity b = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup().get();
		TestSupport.idle();
		assertEquals(6, b.IMlist.size());
		assertEquals("m2", b.IMlist.get(1).getContent());
		// A refresh grows the list from 6 to 8 entries, with the emoji message at position 1 and
		// m6 at 7; a second refresh adds nothing, so no older history remains.
		b.onRefresh();
		TestSupport.idle();
		assertEquals(8, b.IMlist.size());
		assertEquals(3, spans(b.listview.getAdapter().getView(1, null, b.listview), R.id.chatlist_text_others));
		assertEquals("m6", b.IMlist.get(7).getContent());
		b.onRefresh();
		TestSupport.idle();
		assertEquals(8, b.IMlist.size());
		// The chat has read the messages, so after a refresh the conversation row shows an empty
		// unread number.
		r.onRefresh();
		assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.number));

		// The long press must be consumed (true); confirming its dialog removes the row, every IM
		// conversation and the author's stored messages.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(0, list.getCount());
		assertTrue(BmobIM.getInstance().loadAllConversation().isEmpty());
		assertTrue(stored(bob, ann.getObjectId()).isEmpty());
	}

	/** Pushed messages and an image: the open chat shows the peer's pushed text (stored, read), not another sender's; a camera photo is uploaded, stored as "local&remote" and reaches the peer as its remote address. */
	@Test
	public void pushAndImage() throws Exception {
		MyUser ann = TestSupport.signUp("13800000201", "secret", "Ann");
		MyUser bob = TestSupport.signUp("13800000202", "secret", "Bob");
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		// The second user is signed in, so MainActivity connects as the receiver.
		TestSupport.waitFor("connect", () -> status() == ConnectionStatus.CONNECTED);
		// Peer opens its own socket as the first user, outside the app's IM client.
		Peer a = new Peer(ann.getObjectId());
		a.send(bob, "hello");
		TestSupport.waitFor("push", () -> BmobIM.getInstance().getUnReadCount(ann.getObjectId()) == 1);
		click(m.findViewById(R.id.message));
		click(m.findViewById(R.id.button2));
		ChatReply r = Robolectric.buildActivity(ChatReply.class, nextStarted()).setup().get();
		r.mlistview.performItemClick(r.mlistview.getAdapter().getView(0, null, r.mlistview), 0, 0);
		TestSupport.idle();
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup().get();
		TestSupport.idle();
		assertEquals(2, c.IMlist.size());
		assertEquals("hello", c.IMlist.get(1).getContent());
		// A message from another id must not enter the open chat; it only counts as unread for
		// that id.
		new Peer("cat01").send(bob, "other");
		TestSupport.waitFor("other", () -> BmobIM.getInstance().getUnReadCount("cat01") == 1);
		a.send(bob, "again");
		TestSupport.waitFor("shown", () -> c.IMlist.size() == 3);
		assertEquals("again", c.IMlist.get(2).getContent());
		// The open chat shows and reads the second push at once, leaving no unread messages for
		// that peer.
		assertEquals(0, BmobIM.getInstance().getUnReadCount(ann.getObjectId()));
		assertEquals(2, stored(bob, ann.getObjectId()).size());

		// The image becomes the third stored message, after the two pushed texts.
		File shot = photo(c);
		BmobIMMessage img = stored(bob, ann.getObjectId()).get(2);
		assertEquals(BmobIMSendStatus.SENDSUCCESS.getStatus(), img.getSendStatus());
		assertEquals("image", img.getMsgType());
		// Image content is "local&remote": the local part is the camera file and the remote part
		// is a file URI for the 800 × 1200 shot scaled down to a width of 400. The width is also
		// recorded in extra.
		String[] parts = img.getContent().split("&");
		assertEquals(shot.getAbsolutePath(), parts[0]);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Uri.parse(parts[1]).getPath(), o);
		assertEquals(400, o.outWidth);
		assertTrue(img.getExtra().contains("\"width\":400"));
		// Position 3, the image row after the three texts, must use adapter view type 4.
		assertEquals(4, c.adapter.getItemViewType(3));
		// The peer receives the remote part as the content, sent from the receiver's id.
		JSONObject got = a.receive();
		assertEquals(parts[1], got.getString("content"));
		assertEquals(bob.getObjectId(), got.getString("fromId"));
	}

	/** Send failures: blank text is neither stored nor sent; while disconnected a text and an uploaded photo are stored SENDFAILED and their failures are shown; a picked picture that cannot be copied is not sent; a photo whose upload failed still has its row. */
	@Test
	public void sendFailures() throws Exception {
		MyUser bob = TestSupport.signUp("13800000301", "secret", "Bob");
		question(bob);
		MyUser ann = TestSupport.signUp("13800000302", "secret", "Ann");
		ChatActivity c = openChat();
		// Whitespace-only text is neither stored nor added to the list.
		type(c, "  ");
		click(c.findViewById(R.id.send));
		assertTrue(stored(ann, bob.getObjectId()).isEmpty());
		assertTrue(c.IMlist.isEmpty());
		// Once disconnected, sends still store their rows, but those rows end with SENDFAILED
		// status.
		BmobIM.getInstance().disConnect();
		TestSupport.waitFor("disconnect", () -> status() == ConnectionStatus.DISCONNECT);
		type(c, "late");
		click(c.findViewById(R.id.send));
		TestSupport.waitFor("text failure shown", () -> "发送失败：please call connect first".equals(ShadowToast.getTextOfLatestToast()));
		photo(c);
		// The photo path shows a different toast from the text path, "132" followed by the same
		// error text.
		assertEquals("132please call connect first", ShadowToast.getTextOfLatestToast());
		List<BmobIMMessage> l = stored(ann, bob.getObjectId());
		assertEquals(2, l.size());
		assertEquals("late", l.get(0).getContent());
		// The failed image is still stored in the "local&remote" form.
		assertTrue(l.get(1).getContent().contains(".jpg&file://"));
		for (BmobIMMessage m : l) {
			assertEquals(BmobIMSendStatus.SENDFAILED.getStatus(), m.getSendStatus());
		}

		// The path is redirected under the files dir and picked.jpg is never written, so the
		// picked picture cannot be read: a toast appears and the stored count stays at 2.
		c.path = new File(c.getFilesDir(), "no_sd_card").getPath();
		Uri picked = Uri.parse("content://gallery.test/7");
		// A fake cursor answers the gallery URI with a DATA column that points at the file path.
		RoboCursor rows = new RoboCursor();
		rows.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		rows.setResults(new Object[][] {{new File(c.getFilesDir(), "picked.jpg").getPath()}});
		shadowOf(c.getContentResolver()).setCursor(picked, rows);
		click(c.findViewById(R.id.send));
		click(c.pop.getContentView().findViewById(R.id.photo));
		// Delivers a gallery result carrying the picked URI to the request the photo button
		// started.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		TestSupport.idle();
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, stored(ann, bob.getObjectId()).size());

		// Moving the bmob_files directory aside and putting a plain file at its name makes the
		// upload fail. The row must then end with UPLOADAILED status and still render.
		File files = new File(c.getFilesDir(), "bmob_files");
		files.renameTo(new File(files.getPath() + ".old"));
		files.createNewFile();
		photo(c);
		assertEquals(BmobIMSendStatus.UPLOADAILED.getStatus(), c.IMlist.get(c.IMlist.size() - 1).getSendStatus());
		assertNotNull(c.adapter.getView(c.IMlist.size() - 1, null, c.listview));
	}

	/**
	 * Opens the send popup, presses the camera button, writes an 800 × 1200 JPEG where the camera
	 * intent asked, and returns that result. The parent directory is created first because nothing
	 * else makes it. It then waits until the camera file is gone, which is how the test knows the
	 * send has finished.
	 */
	private static File photo(ChatActivity c) throws IOException {
		click(c.findViewById(R.id.send));
		click(c.pop.getContentView().findViewById(R.id.camer));
		ShadowActivity.IntentForResult cam = shadowOf(c).getNextStartedActivityForResult();
		File shot = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(c).receiveResult(cam.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor("image send done", () -> !shot.exists());
		return shot;
	}

	private static ConnectionStatus status() {
		return BmobIM.getInstance().getCurrentStatus();
	}

	/**
	 * Waits for the connection, opens the first question on the questions tab and then its detail
	 * page; the avatar in the detail header opens a chat with the question's author.
	 */
	private static ChatActivity openChat() {
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		TestSupport.waitFor("connect", () -> status() == ConnectionStatus.CONNECTED);
		click(m.findViewById(R.id.server));
		ListView tab = (ListView) m.findViewById(R.id.content_view);
		tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
		TestSupport.idle();
		CommitActivity d = Robolectric.buildActivity(CommitActivity.class, nextStarted()).setup().get();
		TestSupport.idle();
		click(d.header.findViewById(R.id.icon_head));
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup().get();
		TestSupport.idle();
		return c;
	}

	/**
	 * A bare protocol client: it asks the server's HTTP endpoint which socket address serves the
	 * uid, connects there, and authenticates with the app key and that uid.
	 */
	private static final class Peer {
		final Socket s;
		final DataInputStream in;

		Peer(String uid) throws Exception {
			String base = ImUtils.getBmobIMServer(RuntimeEnvironment.getApplication());
			try (InputStream r = new URL(base + "/getServer?key=" + uid).openStream()) {
				// The answer's "server" field is "host:port", split on ':'.
				String[] hp = new JSONObject(new String(r.readAllBytes(), "UTF-8")).getString("server").split(":");
				s = new Socket(hp[0], Integer.parseInt(hp[1]));
			}
			// A ten-second read timeout, so receive fails instead of hanging when nothing arrives.
			s.setSoTimeout(10000);
			in = new DataInputStream(s.getInputStream());
			write(CommandType.AUTH, new AuthEncoder(ImUtils.getBmobAppKey(RuntimeEnvironment.getApplication()), uid).toBytes());
		}

		void send(MyUser to, String text) throws IOException {
			BmobIMTextMessage msg = new BmobIMTextMessage();
			msg.setToId(to.getObjectId());
			msg.setContent(text);
			write(CommandType.SEND_MESSAGE, new MessagePacket(msg).toBytes());
		}

		/**
		 * Frames the body with a RequestPacket of sequence 1 and writes all its bytes at once.
		 */
		void write(CommandType type, byte[] body) throws IOException {
			s.getOutputStream().write(new RequestPacket((short) 1, type, body).toByteBufferList().getAllByteArray());
		}

		/**
		 * Reads frames until one is RECEIVE_MESSAGE. The leading length counts a 10-byte header
		 * (short, int type, int) plus the body, so a length of 42 means a 32-byte body. Frames of
		 * other types are read fully and dropped.
		 */
		JSONObject receive() throws Exception {
			while (true) {
				byte[] body = new byte[in.readInt() - 10];
				in.readShort();
				int type = in.readInt();
				in.readInt();
				in.readFully(body);
				if (type == CommandType.RECEIVE_MESSAGE.getValue()) {
					return new JSONObject(new String(body, "UTF-8"));
				}
			}
		}
	}

	/**
	 * Loads up to 100 messages from offset 0 of the owner's database. It relies on the callback
	 * having run before loadMoreMessages returns; otherwise out is empty and get(0) throws.
	 */
	private static List<BmobIMMessage> stored(MyUser owner, String conversationId) {
		List<List<BmobIMMessage>> out = new ArrayList<>();
		BmobIMDBManager.getInstance(owner.getObjectId()).loadMoreMessages(conversationId, 0, 100, (l, e) -> out.add(l));
		return out.get(0);
	}

	private static void question(MyUser author) {
		QuestionBean q = new QuestionBean();
		q.setTheme("Theme");
		q.setContent("how?");
		q.setUser(author);
		q.setFile_url("");
		TestSupport.save(q);
	}

	/**
	 * Counts the ImageSpans in a row's text, which is how many emoji codes were drawn as images.
	 */
	private static int spans(View row, int id) {
		Spanned s = (Spanned) ((TextView) row.findViewById(id)).getText();
		return s.getSpans(0, s.length(), ImageSpan.class).length;
	}

	private static void type(Activity a, String s) {
		((TextView) a.findViewById(R.id.content)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(View v) {
		v.performClick();
		TestSupport.idle();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
