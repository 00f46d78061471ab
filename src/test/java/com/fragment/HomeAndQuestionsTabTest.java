/*
 * Robolectric tests that drive MainActivity's home and questions tabs. Each test saves beans with
 * TestSupport, sometimes rewrites their rows in bmob_store.db with SQL, then calls main to build
 * MainActivity and click a tab. It then works the screen with clicks, synthetic drags and
 * main-looper time, and checks list titles, started intents and stored rows. main must run first,
 * because titles(int), text and pick read the activity it keeps in m. started and next pop the
 * application's queue of started activities, so each call belongs right after the click that
 * started that screen.
 */
package com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.BasicknowledgeActivity;
import com.activity.CommitActivity;
import com.activity.LoginActivity;
import com.activity.MainActivity;
import com.activity.NewActivity;
import com.activity.WebActivity;
import com.adapter.MyFragmentPageAdapter;
import com.bean.Article;
import com.bean.LunBoPic;
import com.bean.MyUser;
import com.bean.QuestionBean;
import com.example.bishe.R;
import com.example.bishe.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobUser;

@RunWith(RobolectricTestRunner.class)
public class HomeAndQuestionsTabTest {
	/**
	 * Set by main; null until main has run in the current test.
	 */
	MainActivity m;

	@Before
	public void setUp() throws Exception {
		// The IM SDK keeps singletons across tests in one JVM, so each test's fresh application is
		// handed to them before MainActivity starts.
		TestSupport.imOnThisApp();
	}

	MainActivity main(int tab) {
		m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first idle runs the callbacks of the loads the tabs start on creation; the second
		// lets the clicked tab's page and its queries finish.
		TestSupport.idle();
		m.findViewById(tab).performClick();
		TestSupport.idle();
		return m;
	}

	static Intent started(Class<?> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the next start, not this one.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T next(Class<T> cls) {
		// The activity is built from the very intent the app sent, so its extras reach onCreate,
		// and setup takes it through create, start and resume.
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	static <T> T set(T b, String k, Object v) throws Exception {
		// getDeclaredField looks only at fields declared on b's own runtime class, not inherited
		// ones. Returning b lets calls nest, as the article test does.
		java.lang.reflect.Field f = b.getClass().getDeclaredField(k);
		f.setAccessible(true);
		f.set(b, v);
		return b;
	}

	static QuestionBean question(String theme, int position, String time) {
		QuestionBean q = new QuestionBean();
		q.setTheme(theme);
		q.setPosition(position);
		TestSupport.save(q);
		// save stamps the current time, so a given time is written straight into the createdAt
		// column afterwards; null keeps the saved time.
		if (time != null) {
			TestSupport.sql("bmob_store.db", "UPDATE QuestionBean SET createdAt=? WHERE objectId=?", time, q.getObjectId());
		}
		return q;
	}

	static List<String> titles(ListView lv) {
		List<String> t = new ArrayList<String>();
		// Asking the adapter for a new view per position also covers rows scrolled off screen,
		// which getChildAt would miss.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			t.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText().toString());
		}
		return t;
	}

	List<String> titles(int id) {
		return titles((ListView) m.findViewById(id));
	}

	static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// First y is DOWN, last is UP, any between are MOVE, all at x = 10 and 1 ms apart. For
			// example, drag(v, 0, 300, 600) gives DOWN at 0, MOVE at 300 and UP at 600, a downward
			// pull. A single y sends only a DOWN.
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, a, 10, ys[i], 0));
		}
		TestSupport.idle();
	}

	String text(int id) {
		return MeAndAlertsTest.text(m, id);
	}

	/** The four tabs: each radio button shows its fragment, and paging checks the button. */
	@Test
	public void fourTabsShow() {
		main(R.id.shouye);
		ViewPager vp = (ViewPager) m.findViewById(R.id.viewpager);
		MyFragmentPageAdapter tabs = (MyFragmentPageAdapter) vp.getAdapter();
		// Each pair holds a tab button and a view that must be showing on the page it selects. The
		// order server, message, me, shouye matches pages 1, 2, 3, 0, hence (i + 1) % 4.
		int[][] clicks = { { R.id.server, R.id.refresh_view }, { R.id.message, R.id.button1 },
				{ R.id.me, R.id.mylistview }, { R.id.shouye, R.id.xlistview } };
		for (int i = 0; i < clicks.length; i++) {
			m.findViewById(clicks[i][0]).performClick();
			// One second of looper time runs the pager's smooth scroll, and computeScroll applies
			// the scroller's end position to scrollX.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			vp.computeScroll();
			View page = tabs.getItem((i + 1) % 4).getView();
			// The page being shown is the one whose left edge sits at the pager's scroll offset.
			assertEquals(vp.getScrollX(), page.getLeft());
			assertTrue(page.findViewById(clicks[i][1]).isShown());
		}
		// Paging in the other direction: moving the pager to item 2 must check the message button.
		vp.setCurrentItem(2);
		assertTrue(((android.widget.RadioButton) m.findViewById(R.id.message)).isChecked());
	}

	/** Home carousel: one page per LunBoPic row (five at most), auto-advancing every 3 s while shown; a tap opens that page's URL in WebActivity. */
	@Test
	public void carouselOpensWebActivity() throws Exception {
		// Six rows are saved but only five pages appear. The saved url fields hold drawable
		// references, while the URLs opened below are the fixed ones each page position opens.
		for (int i = 0; i < 6; i++) {
			TestSupport.save(set(new LunBoPic(), "url", "drawable://" + (i == 1 ? R.drawable.load_failed : R.drawable.loading)));
		}
		main(R.id.shouye);
		ViewPager pager = (ViewPager) m.findViewById(R.id.pic_car_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		tapPage(pager);
		assertEquals("http://www.cnsoftbei.com/", next(WebActivity.class).getIntent().getStringExtra("url"));
		// Four seconds at one advance every 3 s moves the carousel one page, from 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		tapPage(pager);
		WebActivity web = next(WebActivity.class);
		assertEquals("http://www.wicwuzhen.cn/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// Nine more seconds, 13 s in total, give advances at 6, 9 and 12 s, so page 1 becomes page
		// 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(4, pager.getCurrentItem());
		m.findViewById(R.id.me).performClick();
		ViewPager tabs = (ViewPager) m.findViewById(R.id.viewpager);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tabs.computeScroll();
		tabs.computeScroll();
		// With the Me tab showing, the carousel is hidden, so four more seconds must leave it on
		// page 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(4, pager.getCurrentItem());
	}

	static void tapPage(ViewPager pager) {
		// computeScroll brings scrollX up to date first. Only the child whose left edge equals
		// scrollX, the page on screen, gets the click.
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
	}

	/** Topic grid: a tap opens BasicknowledgeActivity titled with the topic, loading that topic's URL. */
	@Test
	public void topicOpensItsPage() {
		main(R.id.shouye);
		GridView grid = (GridView) m.findViewById(R.id.gridview);
		// The grid's third cell is the one titled Java基础.
		grid.getChildAt(2).performClick();
		BasicknowledgeActivity b = next(BasicknowledgeActivity.class);
		assertEquals("Java基础", ((TextView) b.findViewById(R.id.title)).getText().toString());
		assertEquals("http://learn.example/?cate=34", shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadedUrl());
		// A key other than back leaves the page open, and only back finishes it.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(b.isFinishing());
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	/** Newest articles: ten newest first, "change" pages on and wraps, a pull past the header refreshes; a failed load shows "change" again and closes the header. */
	@Test
	public void newestArticlesPageAndRefresh() throws Exception {
		// Twelve articles t0 to t11 are saved in that order, so newest first the first page of ten
		// is t11 down to t2.
		for (int i = 0; i < 12; i++) {
			TestSupport.save(set(new Article(), "title", "t" + i));
		}
		main(R.id.shouye);
		assertEquals("[t11, t10, t9, t8, t7, t6, t5, t4, t3, t2]", titles(R.id.question).toString());
		m.findViewById(R.id.change).performClick();
		TestSupport.idle();
		assertEquals("[t1, t0]", titles(R.id.question).toString());
		// A second "change" runs past the last page and wraps to the first ten.
		m.findViewById(R.id.change).performClick();
		TestSupport.idle();
		assertEquals(10, titles(R.id.question).size());
		assertEquals(View.VISIBLE, m.findViewById(R.id.change).getVisibility());
		TestSupport.save(set(new Article(), "title", "t12"));
		View x = m.findViewById(R.id.xlistview);
		// A pull down past the header reloads from page 0, which picks up t12, saved after the
		// first load.
		drag(x, 0, 300, 600);
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("t12", titles(R.id.question).get(0));
		// After the refresh there are 13 articles. Page two therefore holds the remaining three,
		// t2, t1 and t0.
		m.findViewById(R.id.change).performClick();
		TestSupport.idle();
		assertEquals("[t2, t1, t0]", titles(R.id.question).toString());
		// Emptying every row's json makes the next load fail, which must bring the "change" button
		// back and hide the waiting view.
		TestSupport.sql("bmob_store.db", "UPDATE Article SET json=''");
		m.findViewById(R.id.change).performClick();
		TestSupport.idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.change).getVisibility());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.waite).getVisibility());
		drag(x, 0, 300, 600);
		// A header content height of 0 means the pull header closed again after the failed
		// refresh.
		assertEquals(0, m.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
	}

	/** Article detail: tapping a newest-article row opens NewActivity showing that article. */
	@Test
	public void articleOpensDetail() throws Exception {
		// Each set returns its bean, so the four fields are set in one nested expression.
		Article a = set(set(set(set(new Article(), "title", "T"), "from", "F"), "time", "2020-01-02"), "content", "C");
		TestSupport.save(a);
		main(R.id.shouye);
		((ListView) m.findViewById(R.id.question)).getChildAt(0).performClick();
		NewActivity n = next(NewActivity.class);
		assertEquals("T F 2020-01-02 C", MeAndAlertsTest.text(n, R.id.title) + " " + MeAndAlertsTest.text(n, R.id.from) + " "
				+ MeAndAlertsTest.text(n, R.id.time) + " " + MeAndAlertsTest.text(n, R.id.content));
	}

	/** Questions tab: rows show theme, views and category; opening one raises its views, signed out it asks to log in. */
	@Test
	public void questionsListAndOpen() throws Exception {
		MyUser u = TestSupport.signUp("13800000001", "secret", "Ann");
		QuestionBean q = new QuestionBean();
		q.setTheme("Q1");
		q.setPosition(2);
		// With 4 reads the row shows 阅读(4). Position 2 is the category shown as "android".
		q.setCishu(4);
		q.setUser(u);
		TestSupport.save(q);
		main(R.id.server);
		ListView lv = (ListView) m.findViewById(R.id.content_view);
		View row = lv.getChildAt(0);
		assertEquals("阅读(4)", ((TextView) row.findViewById(R.id.cishu)).getText().toString());
		assertEquals("android", ((TextView) row.findViewById(R.id.style)).getText().toString());
		assertEquals("Q1", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Opening as the signed-in user sends the question with its read count raised from 4 to 5.
		lv.performItemClick(row, 0, 0);
		TestSupport.idle();
		QuestionBean opened = (QuestionBean) started(CommitActivity.class).getSerializableExtra("question");
		assertEquals(5, opened.getCishu());
		assertEquals("Ann", opened.getUser().getName());
		// After logout the tap starts LoginActivity. The stored count reads 6, so this second open
		// still raised it.
		BmobUser.logOut(m);
		lv.performItemClick(row, 0, 0);
		TestSupport.idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals(6, new JSONObject(TestSupport.sql("bmob_store.db", "SELECT json FROM QuestionBean WHERE objectId=?", q.getObjectId())).getInt("cishu"));
	}

	void pick(int header, String label) {
		// The header click opens the questions fragment's popup. Its list is then searched for the
		// row whose text equals label. When no row matches, nothing is clicked and the header-text
		// assertion fails.
		m.findViewById(header).performClick();
		TestSupport.idle();
		Fragment_Server f = (Fragment_Server) ((MyFragmentPageAdapter) ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter()).getItem(1);
		ListView pl = (ListView) f.pop.getContentView().findViewById(R.id.pop_listview);
		for (int i = 0; i < pl.getChildCount(); i++) {
			if (((TextView) pl.getChildAt(i)).getText().toString().equals(label)) {
				pl.performItemClick(pl.getChildAt(i), i, i);
			}
		}
		TestSupport.idle();
		assertEquals(label, text(header));
	}

	/** Questions tab filters: category picks one category, "全部" all; time order ascending and descending by createdAt. */
	@Test
	public void questionsCategoryAndOrder() {
		// The dates are rewritten so that the first-saved question is the newer one. Newest first,
		// the default order lists it first, whatever the save order.
		question("older saved first", 4, "2020-05-01 10:00:00");
		question("newer saved second", 2, "2019-05-01 10:00:00");
		main(R.id.server);
		assertEquals("[older saved first, newer saved second]", titles(R.id.content_view).toString());
		pick(R.id.text3, "时间升序");
		assertEquals("[newer saved second, older saved first]", titles(R.id.content_view).toString());
		pick(R.id.text3, "时间降序");
		assertEquals("[older saved first, newer saved second]", titles(R.id.content_view).toString());
		// Only the question saved with position 2 belongs to the android category.
		pick(R.id.text2, "android");
		assertEquals("[newer saved second]", titles(R.id.content_view).toString());
		pick(R.id.text2, "全部");
		assertEquals(2, titles(R.id.content_view).size());
	}

	/** Questions tab search: the keyword matched in the theme replaces the list. */
	@Test
	public void questionsKeywordSearch() {
		question("Java 线程", 4, null);
		question("安卓布局", 2, null);
		main(R.id.server);
		((EditText) m.findViewById(R.id.content)).setText("线程");
		// The search keeps only themes that contain the typed keyword, so "安卓布局" drops out.
		m.findViewById(R.id.seacher).performClick();
		TestSupport.idle();
		assertEquals("[Java 线程]", titles(R.id.content_view).toString());
	}

	/** Questions tab pulls: down past the head reloads page 0, up at the bottom appends the next page, none at the end. */
	@Test
	public void questionsPullRefreshAndLoadMore() {
		// Eleven questions with a page size of ten leave one row for a second page.
		for (int i = 0; i < 11; i++) {
			question("q" + i, 0, null);
		}
		main(R.id.server);
		View layout = m.findViewById(R.id.refresh_view);
		ListView lv = (ListView) m.findViewById(R.id.content_view);
		assertEquals(10, lv.getCount());
		// An upward drag with the list at its top must not load more, so the count stays at 10.
		drag(layout, 600, 300, 0);
		assertEquals(10, lv.getCount());
		// Scrolling to the last row makes the next upward pull load page two, which holds only q0,
		// the oldest.
		lv.setSelection(9);
		TestSupport.idle();
		drag(layout, 600, 300, 0);
		assertEquals("q0", titles(lv).get(10));
		// A second of looper time lets the pull layout finish its previous state before the next
		// drag is read. That pull finds no further rows, so the count stays at 11.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(layout, 600, 300, 0);
		assertEquals(11, lv.getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		question("q11", 0, null);
		lv.setSelection(0);
		TestSupport.idle();
		// A downward pull at the top reloads page 0 and replaces the list, so q11 leads and the
		// count falls back to 10.
		drag(layout, 0, 300, 600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("q11", titles(lv).get(0));
		assertEquals(10, lv.getCount());
		lv.setSelection(9);
		TestSupport.idle();
		drag(layout, 600, 300, 0);
		// Twelve rows now: page 0 holds q11 to q2, and loading more appends q1 and q0.
		assertEquals("[q1, q0]", titles(lv).subList(10, 12).toString());
	}
}
