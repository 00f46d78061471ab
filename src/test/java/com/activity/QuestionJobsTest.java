/*
 * Drives the question features: publishing from MainActivity's popup, the detail page with
 * comments, floors and nested replies, and writing comments and replies in WritingActivity.
 * Fixtures are saved straight through TestSupport.save, and screens are reached as a user would,
 * through the questions tab and the intents each click queues. Stored results are read back with
 * All, which runs a BmobQuery and idles until its callback has filled the rows.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bean.CommentsBean;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.bean.Reply;
import com.example.bishe.R;
import com.example.bishe.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.imOnThisApp();
	}

	/** Publish from MainActivity's popup: signed out opens login, empty theme refused, questions with and without photo saved and listed. */
	@Test
	public void publishQuestion() throws Exception {
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		View pop = m.pw.getContentView();
		click(m.findViewById(R.id.publish));
		assertTrue(m.pw.isShowing());
		// Submitting while signed out starts LoginActivity instead of publishing.
		click(pop.findViewById(R.id.submit));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Signing up signs the user in; the same popup is then reused.
		TestSupport.signUp("13800000011", "secret", "Ann");
		click(pop.findViewById(R.id.submit));
		assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
		// The photo is taken and then removed, so this question is saved with an empty file URL.
		fill(pop, "No photo", "text one", 2);
		shoot(m);
		click(((GridView) pop.findViewById(R.id.mgridview)).getChildAt(0).findViewById(R.id.remove));
		click(pop.findViewById(R.id.submit));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertFalse(m.pw.isShowing());
		click(m.findViewById(R.id.publish));
		// Spinner indexes 4 and 2 give the categories "java" and "android" asserted below.
		fill(pop, "With photo", "text two", 4);
		shoot(m);
		// The gridview holds one entry for the shot taken.
		assertEquals(1, ((GridView) pop.findViewById(R.id.mgridview)).getAdapter().getCount());
		click(pop.findViewById(R.id.submit));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		ListView tab = questionsTab(Robolectric.setupActivity(MainActivity.class));
		assertEquals(2, tab.getAdapter().getCount());
		// The tab lists the newest question first, so the photo question is row 0.
		String[][] want = { { "With photo", "text two", "java" }, { "No photo", "text one", "android" } };
		for (int i = 0; i < 2; i++) {
			View row = tab.getAdapter().getView(i, null, tab);
			QuestionBean q = (QuestionBean) tab.getAdapter().getItem(i);
			assertEquals(want[i][0], text(row, R.id.title));
			assertEquals(want[i][2], text(row, R.id.style));
			assertEquals(want[i][1], q.getContent());
			assertEquals("Ann", q.getUser().getName());
			assertEquals(i == 1, q.getFile_url().isEmpty());
		}
		QuestionBean withPhoto = (QuestionBean) tab.getAdapter().getItem(0);
		// The stored URL must point at a non-empty file.
		assertTrue(new File(Uri.parse(withPhoto.getFile_url()).getPath()).length() > 0);
	}

	/** Question detail: header shows author and content with the emoji drawn as an image; comments (one with many '[') with floors and formatted replies, kept on a recycled row. */
	@Test
	public void questionDetail() {
		MyUser ann = TestSupport.signUp("13800000021", "secret", "Ann");
		MyUser cat = TestSupport.signUp("13800000022", "secret", "Cat");
		MyUser bob = TestSupport.signUp("13800000023", "secret", "Bob");
		QuestionBean q = question(ann, "看[微笑]这里");
		CommentsBean c1 = comment(q, cat, "first[大笑]");
		String odd = "[".repeat(50) + "x] ok[大笑]";
		comment(q, bob, odd);
		reply(c1, bob, cat, "1", "agree");
		reply(c1, ann, bob, "2", "thanks");
		CommitActivity d = openDetail();
		assertEquals("Ann", text(d.header, R.id.name123));
		TextView content = (TextView) d.header.findViewById(R.id.content);
		assertEquals("看[微笑]这里", content.getText().toString());
		Spanned sp = (Spanned) content.getText();
		ImageSpan[] img = sp.getSpans(0, sp.length(), ImageSpan.class);
		assertEquals(1, img.length);
		// Span from 1 to 5 covers the four-character emoji code that follows the first character.
		assertEquals(1, sp.getSpanStart(img[0]));
		assertEquals(5, sp.getSpanEnd(img[0]));
		ListView lv = d.mlistview;
		assertEquals(3, lv.getAdapter().getCount());
		// Row i + 1 holds comment i, as position 0 is the header. Its replies render as
		// "sender：text" when isreturn is "1" and as "sender 回复:recipient :text" when it is "2".
		String[][] want = { { "1楼", "Cat", "first[大笑]", "Bob：agree", "Ann 回复:Bob :thanks" }, { "2楼", "Bob", odd } };
		for (int i = 0; i < 2; i++) {
			View row = lv.getAdapter().getView(i + 1, null, lv);
			// Replies load asynchronously, so the looper runs before the inner list is read.
			TestSupport.idle();
			assertEquals(want[i][0], text(row, R.id.loushu));
			assertEquals(want[i][1], text(row, R.id.name));
			Spanned c = (Spanned) ((TextView) row.findViewById(R.id.commit_content)).getText();
			assertEquals(want[i][2], c.toString());
			// Exactly one image span even for the comment with 50 '[': only its trailing emoji
			// code is drawn.
			assertEquals(1, c.getSpans(0, c.length(), ImageSpan.class).length);
			ListView replies = (ListView) row.findViewById(R.id.second_listview);
			assertEquals(want[i].length - 3, replies.getAdapter().getCount());
			for (int j = 3; j < want[i].length; j++) {
				assertEquals(want[i][j], text(replies.getAdapter().getView(j - 3, null, replies), R.id.reply_content));
			}
		}
		View row = lv.getAdapter().getView(2, null, lv);
		TestSupport.idle();
		// The row of comment 2, which has no replies, is recycled for comment 1 and must then list
		// that comment's two replies.
		lv.getAdapter().getView(1, row, lv);
		assertEquals(2, ((ListView) row.findViewById(R.id.second_listview)).getAdapter().getCount());
	}

	/** Writing: empty comment refused; a comment gets floor count+1; replies to a comment and to a reply keep their recipients. */
	@Test
	public void writing() {
		MyUser ann = TestSupport.signUp("13800000031", "secret", "Ann");
		MyUser cat = TestSupport.signUp("13800000032", "secret", "Cat");
		TestSupport.signUp("13800000033", "secret", "Bob");
		QuestionBean q = question(ann, "how?");
		CommentsBean c1 = comment(q, ann, "mine");
		reply(c1, cat, ann, "1", "hm");
		CommitActivity d = openDetail();
		click(d.findViewById(R.id.pinglun));
		// Publishing empty content toasts and leaves the writer open.
		Activity w = write(nextStarted(), "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		type(w, "second floor");
		// Publishing finishes the writer.
		click(w.findViewById(R.id.publish_commit));
		assertTrue(w.isFinishing());
		// Position 1 is the first comment, after the header.
		View row = d.mlistview.getAdapter().getView(1, null, d.mlistview);
		click(row.findViewById(R.id.commit));
		write(nextStarted(), "to comment");
		ListView inner = (ListView) row.findViewById(R.id.second_listview);
		// Clicking a reply row opens a writer addressed to that reply's author, as its hint shows.
		click(inner.getAdapter().getView(0, null, inner));
		w = write(nextStarted(), "to reply");
		assertEquals("回复:Cat", ((TextView) w.findViewById(R.id.content1)).getHint().toString());

		// All is abstract, so an empty anonymous subclass is needed, and that subclass keeps T in
		// its generic superclass.
		CommentsBean mine = new All<CommentsBean>() {
		}.get().get(1);
		assertEquals("second floor", mine.getContent());
		// Floor 2 is the one existing comment plus one; the writer is the user who signed up last.
		assertEquals(2, mine.getLoushu());
		assertEquals("Bob", mine.getUser().getName());
		assertEquals("Ann", mine.getAuthor_name());

		// Replies to a comment get isreturn "1" and replies to a reply get "2"; both keep the
		// comment's objectId as id.
		String[][] want = { { "hm", "Cat", "Ann", "1", c1.getObjectId() },
				{ "to comment", "Bob", "Ann", "1", c1.getObjectId() },
				{ "to reply", "Bob", "Cat", "2", c1.getObjectId() } };
		List<Reply> replies = new All<Reply>() {
		}.get();
		assertEquals(want.length, replies.size());
		for (int i = 0; i < want.length; i++) {
			Reply r = replies.get(i);
			assertEquals(want[i][0], r.getContent());
			assertEquals(want[i][1], r.getUser().getName());
			assertEquals(want[i][2], r.getToUser().getName());
			assertEquals(want[i][3], r.getIsreturn());
			assertEquals(want[i][4], r.getId());
		}
	}

	/** Takes a photo from the popup's camera button; the camera's answer is a 400 × 600 JPEG. */
	private static void shoot(MainActivity m) throws Exception {
		click(m.pw.getContentView().findViewById(R.id.photo));
		ShadowActivity.IntentForResult cam = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		File shot = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(m).receiveResult(cam.intent, Activity.RESULT_OK, null);
		TestSupport.idle();
	}

	/**
	 * Queries every T, including the user and toUser pointers, and idles so onSuccess can store
	 * the rows. Any query error fails the test.
	 */
	abstract static class All<T> extends FindListener<T> {
		List<T> rows;

		List<T> get() {
			BmobQuery<T> query = new BmobQuery<T>();
			query.include("user,toUser");
			query.findObjects(RuntimeEnvironment.getApplication(), this);
			TestSupport.idle();
			return rows;
		}

		@Override
		public void onSuccess(List<T> list) {
			rows = list;
		}

		@Override
		public void onError(int code, String msg) {
			fail(msg);
		}
	}

	/**
	 * Opens the first question on the questions tab and returns its detail page once it has idled.
	 */
	private static CommitActivity openDetail() {
		ListView tab = questionsTab(Robolectric.setupActivity(MainActivity.class));
		tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
		TestSupport.idle();
		CommitActivity d = Robolectric.buildActivity(CommitActivity.class, nextStarted()).setup().get();
		TestSupport.idle();
		return d;
	}

	private static ListView questionsTab(MainActivity m) {
		click(m.findViewById(R.id.server));
		return (ListView) m.findViewById(R.id.content_view);
	}

	/**
	 * Builds the writer from the queued intent, types the text and publishes; the activity is
	 * returned so callers can check whether it finished.
	 */
	private static Activity write(Intent intent, String s) {
		Activity w = Robolectric.buildActivity(WritingActivity.class, intent).setup().get();
		type(w, s);
		click(w.findViewById(R.id.publish_commit));
		return w;
	}

	private static void type(Activity w, String s) {
		((TextView) w.findViewById(R.id.content1)).setText(s);
	}

	private static void fill(View pop, String theme, String content, int category) {
		((TextView) pop.findViewById(R.id.theme)).setText(theme);
		((TextView) pop.findViewById(R.id.content1)).setText(content);
		((Spinner) pop.findViewById(R.id.style)).setSelection(category);
		// Idling lets the spinner's selection listener run before submit.
		TestSupport.idle();
	}

	private static QuestionBean question(MyUser author, String content) {
		QuestionBean q = new QuestionBean();
		q.setTheme("Theme of " + author.getName());
		q.setContent(content);
		q.setUser(author);
		q.setFile_url("");
		return TestSupport.save(q);
	}

	private static CommentsBean comment(QuestionBean q, MyUser user, String content) {
		CommentsBean c = new CommentsBean();
		c.setTitle(q.getTheme());
		c.setUser(user);
		c.setContent(content);
		// The comment records the question author's name, which writing() reads back.
		c.setAuthor_name(q.getUser().getName());
		return TestSupport.save(c);
	}

	private static void reply(CommentsBean c, MyUser from, MyUser to, String isreturn, String content) {
		Reply r = new Reply();
		// The reply is linked to its comment through that comment's objectId.
		r.setId(c.getObjectId());
		r.setUser(from);
		r.setToUser(to);
		r.setIsreturn(isreturn);
		r.setContent(content);
		TestSupport.save(r);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void click(View v) {
		v.performClick();
		TestSupport.idle();
	}
}
