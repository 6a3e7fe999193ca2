/*
 * Robolectric tests walk the browsing screens against the stub back end: the news tab, channel and
 * video grids, paged video lists, the pay check before playback, search, play history and web
 * pages. Playback is observed through AudioServiceController's last URL rather than a real player.
 * Web pages are observed through the shadow WebView's last loaded URL. Pages of the home pager are
 * found by the tag FragmentPagerAdapter gives its fragments. Row views are built from the adapter
 * rather than taken from the screen. All counts, titles and prices asserted come from the stub's
 * seed data.
 */
package com.solravio.shys;

import static com.solravio.shys.TestSupport.main;
import static com.solravio.shys.TestSupport.next;
import static com.solravio.shys.TestSupport.waitFor;
import static com.solravio.shys.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravio.shys.config.Configure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.audio.AudioServiceController;

/** Issue 5: news, channels, video lists, the pay check, search, play history and web pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * The order matters: the channels page has the first six grids and the video page has all
	 * eight. The count arrays below are indexed in this order.
	 */
	static final int[] GRIDS = { R.id.grid_sport, R.id.grid_teach, R.id.grid_variety, R.id.grid_music,
			R.id.grid_dance, R.id.grid_finance, R.id.grid_tv, R.id.grid_film };

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	/** The view of the home screen's page i. */
	static View page(MainActivity m, int i) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page the
		// pager has not created has no fragment, and this call then fails.
		return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + i).getView();
	}

	static void tap(AdapterView<?> list, int pos) {
		list.performItemClick(null, pos, pos);
	}

	static View row(AdapterView<?> list, int pos) {
		// No convertView is passed, so each call builds a fresh row from the adapter's current
		// data.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Rows the list shows (what it was last told, not what its data holds). */
	static int count(AdapterView<?> list) {
		return list.getCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static <T extends View> T view(android.app.Activity a, int id) {
		return a.findViewById(id);
	}

	static void login(String id) {
		Configure.pIsLogin = true;
		Configure.pUserId = id;
	}

	static String played() {
		// The controller records the last URL it was handed, so the tests can check playback
		// without playing anything.
		return AudioServiceController.getInstance().getLastUrl();
	}

	static void waitPlayed(String url) {
		waitFor("player gets " + url, () -> url.equals(played()));
	}

	/** Video tab, grid cell: the ShowVideoActivity it opens, once its list has loaded (or failed). */
	static ShowVideoActivity videos(int grid, int pos) {
		MainActivity m = main(2);
		tap((AdapterView<?>) page(m, 2).findViewById(grid), pos);
		ShowVideoActivity s = next(m);
		AdapterView<?> g = view(s, R.id.could);
		// A toast also ends the wait, so a sub-type with no videos returns too.
		waitFor("video list", () -> count(g) > 0 || ShadowToast.getTextOfLatestToast() != null);
		return s;
	}

	/** Search opened from the given screen's search box, once its rows are shown. */
	static FindActivity search(android.app.Activity from, View box, int rows) {
		box.performClick();
		FindActivity f = next(from);
		// The count must match exactly. All videos give 31 rows; search opened from the sport list
		// gives 23.
		waitFor(rows + " search rows", () -> count(view(f, R.id.list_item)) == rows);
		return f;
	}

	static FindActivity searchAll() {
		MainActivity m = main(2);
		return search(m, page(m, 2).findViewById(R.id.find), 31);
	}

	static void type(FindActivity f, String s) {
		((EditText) view(f, R.id.edit_find)).setText(s);
		// setText triggers the filter, and idling the main looper runs what it posted, so the
		// count is current on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String url(WebViewActivity w) {
		return shadowOf((WebView) view(w, R.id.web_show)).getLastLoadedUrl();
	}

	/** The page finishes loading (Robolectric's WebView runs no client callbacks), then back is tapped. */
	static MainActivity back(WebViewActivity w) {
		WebView wv = view(w, R.id.web_show);
		// After the page finishes loading, person_back is expected to return to MainActivity and
		// finish the web page.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, wv.getUrl());
		view(w, R.id.person_back).performClick();
		MainActivity m = next(w);
		assertTrue(w.isFinishing());
		return m;
	}

	static int pageShown(MainActivity m) {
		return ((ViewPager) view(m, R.id.main_pager)).getCurrentItem();
	}

	@Test
	public void newsTabListsByTypeAndOpensDetail() {
		MainActivity m = main(0);
		View news = page(m, 0);
		AdapterView<?> terrace = news.findViewById(R.id.terrace_list);
		// The first page shows 20 news items plus a footer row, 21 in all. The footer loads the
		// rest: all 22 items, with no footer, so row 21 is the oldest item.
		waitFor("terrace news", () -> count(terrace) == 21);
		assertEquals("平台公告第22期", text(row(terrace, 0), R.id.name));
		row(terrace, 20).findViewById(R.id.footview_button).performClick();
		waitFor("second page", () -> count(terrace) == 22);
		assertEquals("平台公告第1期", text(row(terrace, 21), R.id.name));
		assertEquals(View.VISIBLE, terrace.getVisibility());

		news.findViewById(R.id.match).performClick();
		AdapterView<?> match = news.findViewById(R.id.match_list);
		waitFor("match news", () -> count(match) == 3);
		// Switching to the match tab hides the terrace list, leaving it INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, terrace.getVisibility());
		tap(match, 0);
		WebViewActivity w = next(m);
		assertEquals("赛事详情", text(w.getWindow().getDecorView(), R.id.title));
		assertEquals("http://app.videoapp.example/newsinfo.aspx?id=33", url(w));

		MainActivity again = back(w);
		// Going back shows page 0 again, and its terrace list reloads to the same 21 rows.
		assertEquals(0, pageShown(again));
		AdapterView<?> terrace2 = page(again, 0).findViewById(R.id.terrace_list);
		waitFor("terrace news again", () -> count(terrace2) == 21);
	}

	/** A tab tapped while the terrace's first page loads: that page still goes to the terrace list. */
	@Test
	public void newsTabTappedWhileTerraceLoads() {
		View news = page(main(0), 0);
		// Match is tapped before the terrace's first page arrives. The terrace list must still get
		// its 21 rows, and the match list no more than its own 3.
		news.findViewById(R.id.match).performClick();
		AdapterView<?> terrace = news.findViewById(R.id.terrace_list), match = news.findViewById(R.id.match_list);
		waitFor("terrace news", () -> count(terrace) == 21);
		assertTrue(count(match) <= 3);
	}

	@Test
	public void newsTabLabelColoured() {
		MainActivity m = main(0);
		View news = page(m, 0);
		int black = m.getColor(R.color.black), blue = m.getColor(R.color.blue);
		news.findViewById(R.id.match).performClick();
		// The selected tab's label is blue and the other two are black.
		assertEquals(black, ((TextView) news.findViewById(R.id.text_terrace)).getCurrentTextColor());
		assertEquals(blue, ((TextView) news.findViewById(R.id.text_match)).getCurrentTextColor());
		assertEquals(black, ((TextView) news.findViewById(R.id.text_lesson)).getCurrentTextColor());
		news.findViewById(R.id.lesson).performClick();
		assertEquals(black, ((TextView) news.findViewById(R.id.text_match)).getCurrentTextColor());
		assertEquals(blue, ((TextView) news.findViewById(R.id.text_lesson)).getCurrentTextColor());
	}

	@Test
	public void channelsPageShowsSixGrids() {
		View ch = page(main(1), 1);
		int[] counts = { 11, 9, 10, 9, 10, 7 };
		for (int i = 0; i < counts.length; i++) {
			// The channel grids hold 11, 9, 10, 9, 10 and 7 cells, and sport cell 8 must show the
			// skate drawable.
			assertEquals(counts[i], count((AdapterView<?>) ch.findViewById(GRIDS[i])));
		}
		View cell = row((AdapterView<?>) ch.findViewById(R.id.grid_sport), 8);
		assertEquals("冰上运动", text(cell, R.id.type));
		ImageView img = cell.findViewById(R.id.img);
		assertEquals(R.drawable.skate, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void videoTabOpensCategoryList() {
		MainActivity m = main(2);
		View v = page(m, 2);
		// The video page has the same six counts, plus 5 each for tv and film.
		int[] counts = { 11, 9, 10, 9, 10, 7, 5, 5 };
		for (int i = 0; i < counts.length; i++) {
			assertEquals(counts[i], count((AdapterView<?>) v.findViewById(GRIDS[i])));
		}
		ShowVideoActivity s = videos(R.id.grid_teach, 0);
		assertEquals("公开", text(s.getWindow().getDecorView(), R.id.title));
		assertEquals("  示例公开搜索", text(s.getWindow().getDecorView(), R.id.hint_find));
		AdapterView<?> g = view(s, R.id.could);
		assertEquals(3, count(g));
		View first = row(g, 0), member = row(g, 2);
		assertEquals("公开课：化学实验", text(first, R.id.name));
		assertEquals("8.00", text(first, R.id.price));
		// The member label is GONE on ordinary rows and VISIBLE with "会员" on member rows.
		assertEquals(View.GONE, first.findViewById(R.id.icon).getVisibility());
		assertEquals("名师公开课：函数入门", text(member, R.id.name));
		assertEquals("12.00", text(member, R.id.price));
		assertEquals("会员", text(member, R.id.icon));
		assertEquals(View.VISIBLE, member.findViewById(R.id.icon).getVisibility());
	}

	/** Paging: twenty rows and a footer, the footer brings the rest; a sub-type with no videos says so. */
	@Test
	public void videoListPagesAndEmptySubType() {
		ShowVideoActivity s = videos(R.id.grid_sport, 0);
		AdapterView<?> g = view(s, R.id.could);
		// 20 videos plus the footer. The footer brings the remaining 3 for 23 rows in all, the
		// last of them free at "0.00".
		assertEquals(21, count(g));
		assertEquals("篮球联赛第11场", text(row(g, 0), R.id.name));
		row(g, 20).findViewById(R.id.footview_button).performClick();
		waitFor("second page", () -> count(g) == 23);
		assertEquals("足球联赛第1轮", text(row(g, 22), R.id.name));
		assertEquals("0.00", text(row(g, 22), R.id.price));

		videos(R.id.grid_sport, 1);
		waitForToast("暂时没有视频哦~");
	}

	@Test
	public void playVideoFromList() {
		ShowVideoActivity s = videos(R.id.grid_sport, 0);
		AdapterView<?> g = view(s, R.id.could);
		tap(g, 11);
		// Logged out, any tap only shows the login toast.
		waitForToast("请先登录!");

		login("202");
		tap(g, 11); // 足球联赛第12轮, free: straight to the player, rtmp made http
		assertEquals("http://app.media.example:1935/vod112", played());
		// A free video plays without a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap(g, 0); // 篮球联赛第11场, 5 yuan
		AlertDialog d = dialog();
		assertEquals("该视频价格为5元", shadowOf(d).getMessage().toString());
		// A priced video first asks to confirm its price; the positive button plays it.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitPlayed("http://app.media.example:8080/vod/vod123.mp4");
	}

	/** The pay check's branches, through search rows: bought, member video for a VIP, cancel, payment page, off the shelf. */
	@Test
	public void payCheckBranches() {
		login("202");
		FindActivity f = searchAll();
		AdapterView<?> list = view(f, R.id.list_item);
		// Each search narrows the list so that the wanted video is row 0.
		type(f, "篮球联赛第1场"); // bought by 202 in the seed
		tap(list, 0);
		waitPlayed("http://app.media.example:8080/vod/vod113.mp4");
		type(f, "函数入门"); // member video, 202 is VIP
		tap(list, 0);
		waitPlayed("http://app.media.example:8080/vod/vod131.mp4");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		login("203"); // no balance
		type(f, "理财入门");
		tap(list, 0);
		AlertDialog d = dialog();
		// 203 has no balance. The negative button cancels without playing, and
		// ShadowAlertDialog.reset makes dialog() wait for a new dialog instead of returning this
		// one.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		type(f, "篮球联赛第2场");
		tap(list, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WebViewActivity w = next(f);
		// Confirming opens the payment page (Type 7) with an order id, and neither of 203's videos
		// is played.
		assertEquals(7, w.getIntent().getIntExtra("Type", 0));
		assertEquals("http://app.videoapp.example/taobao.aspx?oid=" + w.getIntent().getStringExtra("showNewsId"), url(w));
		assertEquals("您在支付5元", text(w.getWindow().getDecorView(), R.id.title));
		assertNotEquals("http://app.media.example:8080/vod/vod114.mp4", played());
		assertNotEquals("http://app.media.example:8080/vod/vod138.mp4", played());
		assertEquals(0, pageShown(back(w)));

		type(f, "化学实验");
		tap(list, 0);
		// This video is refused as off the shelf, with only a toast.
		waitForToast("Sorry~该视频已下架");
	}

	/** The search rows are fetched in the background but reach the list's data on the UI thread. */
	@Test
	public void searchRowsChangeOnUiThread() {
		// The paused executor holds AsyncTask background work, so the background part and the
		// UI-thread part can be run separately.
		PausedExecutorService bg = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(bg);
		FindActivity f = Robolectric.buildActivity(FindActivity.class, new Intent().putExtra("TYPE", "2")).setup().get();
		AdapterView<?> list = view(f, R.id.list_item);
		bg.runAll(); // the background part only: the UI thread has not run since
		// The adapter's data must still be empty after the background part runs. The 31 rows reach
		// it only when the main looper runs.
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31, count(list));
	}

	@Test
	public void searchListsFiltersAndClears() {
		ShowVideoActivity s = videos(R.id.grid_sport, 0);
		FindActivity f = search(s, view(s, R.id.find), 23);
		AdapterView<?> list = view(f, R.id.list_item);
		type(f, "篮球");
		// "篮球" keeps 11 of the 23 sport rows. The delete button restores all 23 and then hides
		// itself.
		assertEquals(11, count(list));
		assertEquals("篮球联赛第11场", text(row(list, 0), R.id.name));
		view(f, R.id.del).performClick();
		assertEquals(23, count(list));
		assertEquals(View.GONE, view(f, R.id.del).getVisibility());

		assertEquals(31, count(view(searchAll(), R.id.list_item)));

		MainActivity m = main(3);
		tap((AdapterView<?>) page(m, 3).findViewById(R.id.grid_sport), 0);
		ShowRoomActivity r = next(m);
		FindActivity rf = search(r, view(r, R.id.find), 1);
		AdapterView<?> rooms = view(rf, R.id.list_item);
		assertEquals("周末足球训练营", text(row(rooms, 0), R.id.name));
		login("202");
		tap(rooms, 0); // URL 0: nothing happens, not even the pay check
		// Nothing is awaited here, so the test waits one second of wall-clock time before checking
		// that neither playback nor a toast happened.
		long end = System.currentTimeMillis() + 1000;
		waitFor("a second", () -> System.currentTimeMillis() > end);
		assertNotEquals("0", played());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playHistoryShowsPlayedVideos() {
		login("202");
		ShowVideoActivity film = videos(R.id.grid_film, 0);
		tap((AdapterView<?>) view(film, R.id.could), 0); // 电影：山海之间, member video: 202 is VIP
		waitPlayed("http://app.media.example:8080/vod/vod137.mp4");

		MainActivity m = main(4);
		page(m, 4).findViewById(R.id.play_history).performClick();
		PlayHistoryActivity h = next(m);
		assertEquals("播放记录", text(h.getWindow().getDecorView(), R.id.title));
		AdapterView<?> list = view(h, R.id.list_show);
		// The list has four rows: the video just played comes first, followed by 202's earlier
		// history from the seed.
		waitFor("history", () -> count(list) == 4);
		String[][] rows = { { "电影：山海之间", "大陆" }, { "足球联赛第1轮", "比赛" }, { "公开课：古诗词赏析", "公开" },
				{ "篮球联赛第1场", "比赛" } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], text(row(list, i), R.id.item_name));
			assertEquals(rows[i][1], text(row(list, i), R.id.item_type));
		}
		tap(list, 2);
		// Row 2 plays straight away, at the http form of its rtmp address.
		assertEquals("http://app.media.example:1935/vod132", played());
	}

	/** A page's file input: the file the user picks reaches the page. */
	@Test
	public void webPageGetsPickedFile() {
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("Type", 5).putExtra("showNewsId", "22")).setup().get();
		Uri[] got = new Uri[1];
		// The activity answers openFileChooser by starting a picker. The result fed back must
		// reach the page's callback unchanged.
		shadowOf((WebView) view(w, R.id.web_show)).getWebChromeClient().openFileChooser(u -> got[0] = u, "", "");
		Uri pick = Uri.parse("content://media/external/images/media/1");
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pick));
		assertEquals(pick, got[0]);
	}

	@Test
	public void vipPaymentPageTitledByPlanAndBackToMe() {
		login("202");
		MainActivity m = main(4);
		page(m, 4).findViewById(R.id.vip).performClick();
		Activity_Vip vip = next(m);
		view(vip, R.id.vip_one_btn).performClick();
		// The first VIP plan opens the payment page with a new order id, titled by the plan.
		WebViewActivity w = next(vip);
		String order = w.getIntent().getStringExtra("showNewsId");
		assertEquals("http://app.videoapp.example/taobao.aspx?oid=" + order, url(w));
		assertEquals("月费会员", text(w.getWindow().getDecorView(), R.id.title));
		// Back from this page returns to home page 4, not page 0.
		assertEquals(4, pageShown(back(w)));
	}
}
