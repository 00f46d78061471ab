/*
 * Robolectric tests for the Me tab and the screens it opens (my questions, profile, feedback,
 * help), for logout, and for comment and reply alerts. The alerts come from CommentService and
 * ReplyCommentActivity. main builds MainActivity and keeps its controller in mc, so resume and the
 * logout test can drive its lifecycle. Results are read from the views, toasts, started intents,
 * the JSON rows in bmob_store.db and the app's commentRecortd database. alerts() seeds the fields
 * bob, q, comment and reply, which the two alert tests share. The message count lives statically
 * on MyApplication, so setUp resets it before each test.
 */
package com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ClauseActivity;
import com.activity.CommitActivity;
import com.activity.LoginActivity;
import com.activity.MainActivity;
import com.activity.MyProblem;
import com.activity.Personaldata;
import com.activity.ProposalActivity;
import com.activity.ReplyCommentActivity;
import com.activity.WritingActivity;
import com.bean.CommentsBean;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.bean.Reply;
import com.example.bishe.R;
import com.example.bishe.TestSupport;
import com.myapplication.MyApplication;
import com.service.CommentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import cn.bmob.v3.BmobUser;

@RunWith(RobolectricTestRunner.class)
public class MeAndAlertsTest {
	/**
	 * Kept so that later steps can pause, stop, restart and resume the same MainActivity.
	 */
	ActivityController<MainActivity> mc;
	MainActivity m;

	@Before
	public void setUp() throws Exception {
		TestSupport.imOnThisApp();
		// The static count survives from one test to the next, so it starts at 0 here.
		MyApplication.setMessageNumber(0);
	}

	MainActivity main(int tab) {
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		m = mc.get();
		TestSupport.idle();
		m.findViewById(tab).performClick();
		TestSupport.idle();
		return m;
	}

	void resume() {
		// The tests expect the Me tab to show a changed user or avatar only after this pause and
		// resume cycle.
		mc.pause().resume();
		TestSupport.idle();
	}

	String count() {
		// The badge is the cishu text next to button1 on the message tab; it reads empty when
		// there are no alerts.
		return ((TextView) ((View) m.findViewById(R.id.button1).getParent()).findViewById(R.id.cishu)).getText().toString();
	}

	<T extends Activity> T open(int button, Class<T> cls) {
		// Clicks the button, then builds the screen from the intent that click started, through
		// started.
		m.findViewById(button).performClick();
		return Robolectric.buildActivity(cls, HomeAndQuestionsTabTest.started(cls)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String row(String table, String id) {
		// The table name is joined into the SQL, so callers pass only fixed names. The result is
		// that row's JSON text, or null when no row has this objectId.
		return TestSupport.sql("bmob_store.db", "SELECT json FROM " + table + " WHERE objectId=?", id);
	}

	/** Me tab signed out: login button instead of name, no logout; the button (and only it) opens login. */
	@Test
	public void meSignedOut() {
		main(R.id.me);
		assertEquals(View.VISIBLE, m.findViewById(R.id.please_login).getVisibility());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.musername).getVisibility());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.exit).getVisibility());
		// Signed out, help starts nothing at all.
		m.findViewById(R.id.help).performClick();
		assertNull(shadowOf(m).getNextStartedActivity());
		m.findViewById(R.id.please_login).performClick();
		HomeAndQuestionsTabTest.started(LoginActivity.class);
	}

	/** Me list on a short screen: a downward drag mid-list scrolls it without stretching a row. */
	@Test
	public void meListStretchesOnlyAtTop() {
		// A screen 280dp tall makes the Me list scroll, so a drag can land in the middle of it.
		RuntimeEnvironment.setQualifiers("w470dp-h280dp");
		main(R.id.me);
		ListView lv = (ListView) m.findViewById(R.id.mylistview);
		lv.setSelection(2);
		TestSupport.idle();
		// Starting with row 2 on top, a 50 px drag down scrolls back one row. No row may gain top
		// padding, which would show a stretch away from the top.
		HomeAndQuestionsTabTest.drag(lv, 100, 110, 120, 130, 140, 150);
		assertEquals(1, lv.getFirstVisiblePosition());
		for (int i = 0; i < lv.getChildCount(); i++) {
			assertEquals(0, lv.getChildAt(i).getPaddingTop());
		}
	}

	/** Me tab signed in: the name (objectId when none) and the default head when no avatar, logout shown. */
	@Test
	public void meSignedIn() {
		// A null name makes the Me tab show the user's objectId instead.
		MyUser u = TestSupport.signUp("13800000001", "secret", null);
		main(R.id.me);
		assertEquals(u.getObjectId(), text(m, R.id.musername));
		// Signing up a second user makes Ann the current user; the tab only shows her after
		// resume.
		TestSupport.signUp("13800000002", "secret", "Ann");
		resume();
		assertEquals("Ann", text(m, R.id.musername));
		assertEquals(View.INVISIBLE, m.findViewById(R.id.please_login).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.exit).getVisibility());
		Bitmap head = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.userheader)).getDrawable()).getBitmap();
		// A bitmap made from the user_head resource is the default head, shown when there is no
		// avatar.
		assertEquals(R.drawable.user_head, shadowOf(head).getCreatedFromResId());
	}

	/** My questions: MyProblem lists only the signed-in user's questions. */
	@Test
	public void myQuestions() {
		MyUser bob = TestSupport.signUp("13800000002", "secret", "Bob");
		ask(bob, "Bob's");
		MyUser ann = TestSupport.signUp("13800000001", "secret", "Ann");
		ask(ann, "Ann 1");
		ask(ann, "Ann 2");
		main(R.id.me);
		// Bob's question is left out, because only questions whose user is the signed-in Ann are
		// listed.
		ListView lv = (ListView) open(R.id.myproblem, MyProblem.class).findViewById(R.id.mlistview);
		assertEquals("[Ann 1, Ann 2]", HomeAndQuestionsTabTest.titles(lv).toString());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		TestSupport.idle();
		assertEquals("Ann", text(HomeAndQuestionsTabTest.next(CommitActivity.class), R.id.name123));
	}

	static QuestionBean ask(MyUser u, String theme) {
		QuestionBean q = new QuestionBean();
		q.setTheme(theme);
		q.setUser(u);
		q.setContent(theme);
		return TestSupport.save(q);
	}

	/** Profile: empty name refused; a camera photo (shrunk) and a name are saved, and the Me tab shows them. */
	@Test
	public void profileSave() throws Exception {
		MyUser u = TestSupport.signUp("13800000001", "secret", "Ann");
		main(R.id.me);
		Personaldata p = open(R.id.personalInfo, Personaldata.class);
		// An empty name is refused with a toast and nothing is saved.
		p.findViewById(R.id.complete).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.name1)).setText("Ann B");
		p.findViewById(R.id.complete).performClick();
		TestSupport.idle();
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Ann B", new JSONObject(row("_User", u.getObjectId())).getString("name"));
		assertTrue(new JSONObject(row("_User", u.getObjectId())).optString("icon_url").isEmpty());
		p.findViewById(R.id.icon).performClick();
		// The icon tap starts the camera for a result. The photo path comes from its EXTRA_OUTPUT
		// uri, a 1200×900 JPEG is written there, and RESULT_OK is delivered back.
		ShadowActivity.IntentForResult cam = shadowOf(p).getNextStartedActivityForResult();
		File shot = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(p).receiveResult(cam.intent, Activity.RESULT_OK, null);
		Bitmap icon = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.icon)).getDrawable()).getBitmap();
		// The loaded photo is scaled so that neither side passes 300 px.
		assertTrue(icon.getWidth() <= 300 && icon.getHeight() <= 300);
		((EditText) p.findViewById(R.id.name1)).setText("Annie");
		p.findViewById(R.id.complete).performClick();
		TestSupport.idle();
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = new JSONObject(row("_User", u.getObjectId()));
		assertEquals("Annie", saved.getString("name"));
		// The saved icon_url points to a local file that is not empty.
		assertTrue(new File(Uri.parse(saved.getString("icon_url")).getPath()).length() > 0);
		resume();
		assertEquals("Annie", text(m, R.id.musername));
		ImageView head = (ImageView) m.findViewById(R.id.userheader);
		// The Me tab's avatar arrives asynchronously, so this polls until it is a bitmap not made
		// from a resource, that is, not the default head.
		TestSupport.waitFor("the avatar", () -> head.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromResId() <= 0);
	}

	/** Feedback: empty text refused; a text is saved with its author and the box cleared. */
	@Test
	public void feedback() throws Exception {
		MyUser u = TestSupport.signUp("13800000001", "secret", "Ann");
		main(R.id.me);
		ProposalActivity p = open(R.id.opinion, ProposalActivity.class);
		p.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.content)).setText("More Java please");
		p.findViewById(R.id.submit).performClick();
		TestSupport.idle();
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		// After a successful submit the box is empty again, and exactly one ProposalBean row
		// exists.
		assertEquals("", text(p, R.id.content));
		assertEquals("1", TestSupport.sql("bmob_store.db", "SELECT count(*) FROM ProposalBean"));
		JSONObject saved = new JSONObject(TestSupport.sql("bmob_store.db", "SELECT json FROM ProposalBean"));
		assertEquals("More Java please", saved.getString("content"));
		// The user field stores the author's objectId.
		assertEquals(u.getObjectId(), saved.getString("user"));
	}

	/** Help: 帮助 opens ClauseActivity. */
	@Test
	public void help() {
		TestSupport.signUp("13800000001", "secret", "Ann");
		main(R.id.me);
		open(R.id.help, ClauseActivity.class);
	}

	/** Logout: signs out, zeroes the alert count, closes the app's screens (each once, none already destroyed), the header and account buttons turn back to login. */
	@Test
	public void logout() {
		TestSupport.signUp("13800000001", "secret", "Ann");
		MyApplication.setMessageNumber(3);
		main(R.id.me);
		// A ClauseActivity runs its whole lifecycle through destroy, and MainActivity is stopped
		// and started again. The screen list must then hold only MainActivity, once.
		Robolectric.buildActivity(ClauseActivity.class).setup().pause().stop().destroy();
		mc.pause().stop().restart().start().resume();
		assertEquals(Arrays.asList(m), MyApplication.listActivity);
		// Logout signs the user out, zeroes the count, finishes the listed screens and turns the
		// Me tab back to its signed-out state.
		m.findViewById(R.id.exit).performClick();
		assertNull(BmobUser.getCurrentUser(m));
		assertEquals(0, MyApplication.getMessageNumber());
		assertTrue(m.isFinishing());
		assertEquals(View.VISIBLE, m.findViewById(R.id.please_login).getVisibility());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.musername).getVisibility());
		// Once signed out, both profile and the login button lead to LoginActivity.
		m.findViewById(R.id.personalInfo).performClick();
		HomeAndQuestionsTabTest.started(LoginActivity.class);
		m.findViewById(R.id.please_login).performClick();
		HomeAndQuestionsTabTest.started(LoginActivity.class);
		// Logout also stops CommentService.
		assertEquals(CommentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Set by alerts() and read afterwards by the two alert tests.
	 */
	MyUser bob;
	QuestionBean q;
	CommentsBean comment;
	Reply reply;

	void alerts() {
		bob = TestSupport.signUp("13800000002", "secret", "Bob");
		// Ann signs up last, so she is the current user that the alerts are counted for.
		MyUser ann = TestSupport.signUp("13800000001", "secret", "Ann");
		q = ask(ann, "Q");
		// Of these rows, only Bob's comment naming Ann and Bob's reply to Ann are alerts for her.
		// Ann's own comment, the comment naming Carl and Ann's reply to Bob are not, which gives
		// the expected count of 2.
		comment = comment(bob, "Ann", "nice", q);
		comment(ann, "Ann", "mine", q);
		comment(bob, "Carl", "other", q);
		reply = reply(bob, ann, "thanks");
		reply(ann, bob, "to Bob");
		main(R.id.message);
		Intent service;
		// Started services are drained until CommentService's intent turns up, since MainActivity
		// may start other services first.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!CommentService.class.getName().equals(service.getComponent().getClassName()));
		// Robolectric does not run a started service by itself, so it is built from that intent
		// and given one start command.
		Robolectric.buildService(CommentService.class, service).create().startCommand(0, 1);
		// Five seconds of looper time let the service finish its first check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	static CommentsBean comment(MyUser from, String author, String text, QuestionBean q) {
		CommentsBean c = new CommentsBean();
		c.setUser(from);
		c.setAuthor_name(author);
		c.setContent(text);
		c.setTitle(q.getTheme());
		c.setQuestion(q);
		// An isreply of "1" marks the comment as not yet reported; the service changes it to "2".
		c.setIsreply("1");
		return TestSupport.save(c);
	}

	static Reply reply(MyUser from, MyUser to, String text) {
		Reply r = new Reply();
		r.setUser(from);
		r.setToUser(to);
		r.setContent(text);
		r.setAuthor(to.getName());
		r.setTitle("nice");
		// An isread of 1 marks the reply as not yet reported; the service changes it to 2.
		r.setIsread(1);
		return TestSupport.save(r);
	}

	/** CommentService (built from the intent MainActivity starts): finds the new comment and reply, marks them reported, stores them locally, counts them once; the shown Message tab shows the count. */
	@Test
	public void commentServiceFindsAlerts() throws Exception {
		alerts();
		assertTrue(ShadowToast.showedToast("评论来了！"));
		assertEquals(2, MyApplication.getMessageNumber());
		// Both alerts are marked as reported in the store, and both are copied into the local
		// comment2 table.
		assertEquals("2", new JSONObject(row("CommentsBean", comment.getObjectId())).getString("isreply"));
		assertEquals(2, new JSONObject(row("Reply", reply.getObjectId())).getInt("isread"));
		assertEquals("2", TestSupport.sql("commentRecortd", "SELECT count(*) FROM comment2"));
		// Ten more seconds of checks must not count the same two alerts again; the badge shows 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, MyApplication.getMessageNumber());
		assertEquals("2", count());
		// A row whose JSON cannot be parsed stays for one check and is then removed. A later
		// comment still raises the count to 3, so the service kept working after meeting it.
		TestSupport.sql("bmob_store.db", "INSERT INTO CommentsBean (objectId, json) VALUES ('bad', 'not json')");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestSupport.sql("bmob_store.db", "DELETE FROM CommentsBean WHERE objectId='bad'");
		comment(bob, "Ann", "again", q);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(3, MyApplication.getMessageNumber());
	}

	/** ReplyCommentActivity: lists the alerts newest first, unread then read, deletes by long press, replies to one. */
	@Test
	public void replyCommentScreen() throws Exception {
		alerts();
		m.findViewById(R.id.message).performClick();
		TestSupport.idle();
		// Opening the alerts screen sets the count to 0.
		m.findViewById(R.id.button1).performClick();
		ActivityController<ReplyCommentActivity> rc = Robolectric.buildActivity(ReplyCommentActivity.class,
				HomeAndQuestionsTabTest.started(ReplyCommentActivity.class)).setup();
		ListView lv = (ListView) rc.get().findViewById(R.id.mlistview);
		// Newest first, Bob's reply "thanks" is row 0 and Bob's comment is row 1, still marked
		// unread.
		assertEquals("thanks", ((TextView) lv.getChildAt(0).findViewById(R.id.other_comment)).getText().toString());
		assertEquals("Bob", ((TextView) lv.getChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals("未读", ((TextView) lv.getChildAt(1).findViewById(R.id.isread)).getText().toString());
		assertEquals(0, MyApplication.getMessageNumber());
		// Opening the screen again, now from an empty intent, shows that comment as read.
		rc = Robolectric.buildActivity(ReplyCommentActivity.class, new Intent()).setup();
		lv = (ListView) rc.get().findViewById(R.id.mlistview);
		assertEquals("已读", ((TextView) lv.getChildAt(1).findViewById(R.id.isread)).getText().toString());
		// An extra local row with the same content but a different object checks that deleting
		// removes only the chosen alert.
		TestSupport.sql("commentRecortd", "INSERT INTO comment2 (content, object) VALUES ('nice', 'someone else')");
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(1, lv.getCount());
		// After the delete the remaining rows are the "thanks" alert and the extra row.
		assertEquals("1", TestSupport.sql("commentRecortd", "SELECT count(*) FROM comment2 WHERE content<>'nice'"));
		assertEquals("someone else", TestSupport.sql("commentRecortd", "SELECT object FROM comment2 WHERE content='nice'"));
		// The reply button starts WritingActivity for a result, and that activity is built from
		// the same intent.
		lv.getChildAt(0).findViewById(R.id.reply).performClick();
		ShadowActivity.IntentForResult w = shadowOf(rc.get()).getNextStartedActivityForResult();
		WritingActivity wa = Robolectric.buildActivity(WritingActivity.class, w.intent).setup().get();
		((EditText) wa.findViewById(R.id.content1)).setText("welcome");
		wa.findViewById(R.id.publish_commit).performClick();
		TestSupport.idle();
		assertTrue(wa.isFinishing());
		// The new Reply is addressed to Bob, the author of the alert being answered.
		JSONObject sent = new JSONObject(TestSupport.sql("bmob_store.db", "SELECT json FROM Reply WHERE json LIKE '%welcome%'"));
		assertEquals(bob.getObjectId(), sent.getString("toUser"));
		// As on a device, the result is delivered while the screen is stopped, and the screen is
		// then brought back. The answered row then shows the reply text.
		rc.pause().stop();
		shadowOf(rc.get()).receiveResult(w.intent, shadowOf(wa).getResultCode(), shadowOf(wa).getResultIntent());
		rc.restart().start().resume();
		assertEquals("我的回复:welcome", ((TextView) lv.getChildAt(0).findViewById(R.id.commite_content)).getText().toString());
		// Back closes the screen, and the badge reads empty because the count is 0.
		rc.get().findViewById(R.id.back).performClick();
		TestSupport.idle();
		assertEquals("", count());
	}
}
