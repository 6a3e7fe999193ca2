/*
 * Robolectric tests that drive the app's room screens through their real activities: the category
 * grid, room lists, room detail and entry by key, the create-room form, key lists and the
 * certification form. Each test logs in through LoginActivity, builds activities, clicks views,
 * and waits on background requests with waitFor, waitForToast or settle, which idle the main
 * looper so posted results run. Shared static state steers the screens: Configure.yunType and
 * yunPos pick the list ShowRoomActivity loads, MainActivity.INDEX picks the home page, and
 * Album.path is the file the fake media provider reports. setUp runs before every test, and list
 * rows are read as the texts of their views joined by '|'.
 */
package com.solravio.shys;

import static com.solravio.shys.TestSupport.main;
import static com.solravio.shys.TestSupport.next;
import static com.solravio.shys.TestSupport.picture;
import static com.solravio.shys.TestSupport.waitFor;
import static com.solravio.shys.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solravio.shys.config.Configure;
import com.solravio.shys.live.LiveActivity;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rooms: the rooms tab, room lists and detail, entering with a key, creating rooms, keys, certification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomsTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
		// Configure.yunCertKey is a static field, so without this reset a value left by one test
		// would carry into the next.
		Configure.yunCertKey = "";
		// a phone has a device id, and the user lets the app read it (MyUntil.getUniqueKey)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The shadow TelephonyManager holds the id that the app's getDeviceId call returns; the
		// digits are only a fixed value.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
	}

	// ------------------------------------------------------------ helpers

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The login activity's result is dropped, and later screens see the user only after it
	 * finishes. Calling this again with another phone switches users within a test, as
	 * enterRoomAsCreatorOrWithKey and certificationStatesAndChecks do.
	 */
	private static void logIn(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.log_phone, phone);
		type(login, R.id.log_password, pwd);
		login.findViewById(R.id.log_btn).performClick();
		waitFor("login", login::isFinishing);
	}

	/** The texts a list row shows, joined by '|'. */
	private static String row(ListView list, int i) {
		StringBuilder sb = new StringBuilder();
		// Passing null as convertView makes the adapter inflate a fresh row, so the texts come
		// from the data at position i and not from a reused view.
		texts(list.getAdapter().getView(i, null, list), sb);
		// texts puts a '|' before every text, so the first character is dropped: TextViews "A" and
		// "B" give "|A|B", returned as "A|B". A row with no TextView leaves the builder empty, and
		// substring(1) then throws.
		return sb.substring(1);
	}

	/**
	 * Walks the tree depth-first in child order, so texts come in layout order. TextView is tested
	 * first, so its subclasses such as EditText and Button count as text, and views of neither
	 * kind, such as ImageView, add nothing.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append('|').append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static int image(View page, int id) {
		// Reads the resource id the Robolectric shadow recorded for the drawable, so tests compare
		// it with R.drawable ids. It fails if the ImageView has no drawable.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static ListView loaded(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// A set adapter is the only sign the load has finished, and an empty result counts too:
		// emptyCategoryShowsResting reads a count of 0 here.
		waitFor("list of " + a.getLocalClassName(), () -> list.getAdapter() != null);
		return list;
	}

	private static ShowRoomActivity showRooms(int yunType, int yunPos) {
		// ShowRoomActivity reads both statics during setup, so they must be set before the
		// activity is built. For example, (0, 1) is the empty category and (0, 0) lists the room
		// the key tests enter.
		Configure.yunType = yunType;
		Configure.yunPos = yunPos;
		return Robolectric.buildActivity(ShowRoomActivity.class).setup().get();
	}

	/** Taps row i of the room list (logged in) and opens the detail, text loaded. */
	private static RoomDetail openDetail(ShowRoomActivity show, int i) {
		// The user must already be logged in. Otherwise the tap starts LoginActivity for a result
		// instead of the detail, as roomDetailOpensAfterLogin shows.
		loaded(show, R.id.list_show).performItemClick(null, i, i);
		RoomDetail d = next(show);
		// The title is filled only once the detail request has answered, so waiting on it keeps
		// later reads of other fields from seeing blanks.
		waitFor("room detail", () -> !text(d, R.id.title_name).isEmpty());
		return d;
	}

	/** Lets the app's requests answer for a second, running what they post to the main thread. */
	private static void settle() throws InterruptedException {
		// 20 rounds of 50 ms give about one second of real time. Idling the main looper after each
		// sleep runs whatever the request threads have posted meanwhile. It is used where no view
		// change marks the end.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static AlertDialog dialog() {
		// This is the newest AlertDialog shown anywhere in the test, possibly one left from an
		// earlier step, so callers that need a particular dialog check its title first.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click runs the work the button's handler posts before the next
		// assertion looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Play, then the key typed into the key dialog and confirmed. */
	private static void playWithKey(RoomDetail d, String key) {
		// For a user who is not the creator, play opens the key dialog, whose custom view is the
		// EditText filled below.
		d.findViewById(R.id.play).performClick();
		((EditText) shadowOf(dialog()).getView()).setText(key);
		ok(dialog());
	}

	/** The LiveActivity the activity starts: its sMark extra. */
	private static String liveMark(Activity a) {
		// A one-element array lets the lambda store the intent it polls. Each poll takes an intent
		// off the shadow's queue, so the loop stops at the first one started.
		Intent[] i = new Intent[1];
		waitFor("LiveActivity", () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(LiveActivity.class.getName(), i[0].getComponent().getClassName());
		// The detail tests read "1" here when the creator plays and "0" when a key let another
		// user in.
		return i[0].getStringExtra("sMark");
	}

	/** Picks fee choice i once procedure 31's three choices have arrived. */
	private static void pickFee(AddYunRoomActivity add, int i) {
		// The click is repeated inside the wait because, until the choices arrive, the dialog
		// shows another number of items. Each retry opens a new dialog, and dialog() reads the
		// newest.
		waitFor("fee choices", () -> {
			add.findViewById(R.id.sel_rm_fee_type).performClick();
			return shadowOf(dialog()).getItems().length == 3;
		});
		shadowOf(dialog()).clickOnItem(i);
	}

	private static void expectToast(Activity a, int click, String toast) {
		// Resetting first keeps a toast with the same text, left from an earlier step, from
		// satisfying the wait.
		ShadowToast.reset();
		a.findViewById(click).performClick();
		waitForToast(toast);
	}

	/** Taps the picture field until the certification form, once its state has loaded, starts the album pick. */
	private static void awaitFormOpen(Activity_Certification cert) {
		// Until the page's state has loaded, a tap on the picture field starts no album pick. peek
		// leaves the queued request in place for pickPicture to take later.
		waitFor("form open", () -> {
			cert.findViewById(R.id.liscenernum).performClick();
			IntentForResult r = shadowOf(cert).peekNextStartedActivityForResult();
			return r != null && r.intent.getAction() != null; // the album pick, not the start of this page
		});
	}

	/** Answers the album pick the activity starts with a real picture behind a MediaStore Uri. */
	private static void pickPicture(Activity a, int click) throws Exception {
		// Uses a generated picture file with a solid colour, so the app has a real image to
		// decode.
		pickPicture(a, click, picture(a, "album.jpg", 480, 640, 0xff336699));
	}

	private static void pickPicture(Activity a, int click, File picture) throws Exception {
		a.findViewById(click).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The click must have started an album pick, or there is nothing for the result below to
		// answer.
		assertEquals(Intent.ACTION_PICK, req.intent.getAction());
		// The path is set before the provider is registered, and the provider reads it on every
		// query.
		Album.path = picture.getPath();
		// The provider is registered under the "media" authority that MediaStore Uris use, so the
		// app's query on the returned Uri reaches Album.
		Robolectric.setupContentProvider(Album.class, "media");
		// The row id 7 is never read, because Album.query returns its single row whatever the Uri.
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// The result is delivered as the answer to the same request intent, as the activity would
		// receive it from the album app.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The media store as the album app leaves it: the picked image's file path in _data. */
	public static class Album extends ContentProvider {
		/**
		 * Static and shared by every query; pickPicture sets it before each pick.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each query returns one row with only the DATA column, ignoring projection, selection
			// and order.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Each Uri reports a JPEG type. insert, delete and update below change nothing and
			// report null or zero rows.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void roomsTabOpensCategoryList() {
		MainActivity main = main(3);
		// the channels page has views of the same ids: look inside the rooms page
		View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":3").getView();
		GridView sport = (GridView) page.findViewById(R.id.grid_sport);
		GridView teach = (GridView) page.findViewById(R.id.grid_teach);
		// Opening the sport category shows its grid, swaps in the pushed-down and big icons, and
		// colours its title.
		page.findViewById(R.id.into_sport).performClick();
		assertEquals(View.VISIBLE, sport.getVisibility());
		assertEquals(R.drawable.pushdown, image(page, R.id.icon_sport));
		assertEquals(R.drawable.sport_big2, image(page, R.id.sport_big));
		assertEquals(main.getResources().getColor(R.color.title), ((TextView) page.findViewById(R.id.title_sport)).getCurrentTextColor());
		// Opening teach closes sport and puts sport's title back to black, so only one category is
		// open at a time.
		page.findViewById(R.id.into_teach).performClick();
		assertEquals(View.GONE, sport.getVisibility());
		assertEquals(View.VISIBLE, teach.getVisibility());
		assertEquals(Color.BLACK, ((TextView) page.findViewById(R.id.title_sport)).getCurrentTextColor());
		// A second tap on an open category closes it, and its icons return to the resting ones.
		page.findViewById(R.id.into_teach).performClick();
		assertEquals(View.GONE, teach.getVisibility());
		assertEquals(R.drawable.rightpush, image(page, R.id.icon_teach));
		assertEquals(R.drawable.teach_big, image(page, R.id.teach_big));

		page.findViewById(R.id.into_sport).performClick();
		// The sport grid has 11 entries. The first leads to a list holding one room.
		assertEquals(11, sport.getAdapter().getCount());
		sport.performItemClick(null, 0, 0);
		ShowRoomActivity show = next(main);
		ListView list = loaded(show, R.id.list_show);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("周末足球训练营|比赛|已停止|0|2025-02-01 19:00|50|人", row(list, 0));
		// A list that has rooms shows no toast, unlike the empty category below.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCategoryShowsResting() {
		// Category 0, position 1 has no rooms, so the page shows the resting toast and an empty
		// list.
		ShowRoomActivity show = showRooms(0, 1);
		waitForToast("老师们正在养精蓄锐~");
		assertEquals(0, loaded(show, R.id.list_show).getAdapter().getCount());
	}

	@Test
	public void roomDetailOpensAfterLogin() {
		ShowRoomActivity show = showRooms(1, 0);
		loaded(show, R.id.list_show).performItemClick(null, 0, 0);
		// Not logged in, the tap starts LoginActivity for a result instead of the detail.
		IntentForResult req = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		type(login, R.id.log_phone, "13800000002");
		type(login, R.id.log_password, "buyer02");
		login.findViewById(R.id.log_btn).performClick();
		waitFor("login", login::isFinishing);
		// The login's result code and intent are handed back to the list page, which then opens
		// the detail.
		shadowOf(show).receiveResult(req.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		RoomDetail d = next(show);
		waitFor("detail", () -> text(d, R.id.name).equals("创建者:张明"));
		assertEquals("开播时间:2025-02-10 19:00", text(d, R.id.time));
		assertEquals("高考数学冲刺", text(d, R.id.title_name));
		assertEquals("0人", text(d, R.id.num));
		assertEquals("  函数与导数专题", text(d, R.id.movice_contentname));
		ImageView cover = (ImageView) d.findViewById(R.id.room_img), avatar = (ImageView) d.findViewById(R.id.avator);
		// both images are set at once; the avatar replaces the layout's ic_avatar
		waitFor("images", () -> cover.getDrawable() instanceof BitmapDrawable);
		// The cover and the avatar are told apart by bitmap width: 320 for the cover and 100 for
		// the avatar.
		assertEquals(320, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		assertTrue(image(d.getWindow().getDecorView(), R.id.avator) != R.drawable.ic_avatar);
		assertEquals(100, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void roomPageLeftOrRoomGone() throws Exception {
		logIn("13800000001", "teach01");
		// add on the rooms page, and the home screen left before the check answers
		MainActivity.INDEX = 3;
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(R.id.add).performClick();
		// The home page goes through pause, stop and destroy before settle lets the check's answer
		// run, so the answer reaches a destroyed activity. The test passes if nothing throws.
		home.pause().stop().destroy();
		settle();
		// the detail of a room that is no more
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), RoomDetail.class).putExtra("roomid", "399")
				.putExtra("rurl", "app.media.example:1935:8080").putExtra("crtid", "201");
		RoomDetail d = Robolectric.buildActivity(RoomDetail.class, gone).setup().get();
		settle();
		// Room 399 has no data on the server, so the title stays empty and nothing throws.
		assertEquals("", text(d, R.id.title_name));
	}

	@Test
	public void enterRoomAsCreatorOrWithKey() {
		logIn("13800000001", "teach01");
		RoomDetail d = openDetail(showRooms(0, 0), 0);
		assertEquals("点击播放按钮可立即开始直播", text(d, R.id.st_val));
		// The creator's play starts LiveActivity at once, with no key dialog.
		d.findViewById(R.id.play).performClick();
		assertEquals("1", liveMark(d));

		logIn("13800000002", "buyer02");
		d = openDetail(showRooms(0, 0), 0);
		assertEquals("点击播放按钮可立即开始观看直播", text(d, R.id.st_val));
		playWithKey(d, "111111");
		// A wrong key shows a toast and starts nothing.
		waitForToast("输入密钥不正确!");
		assertNull(shadowOf(d).getNextStartedActivity());
		playWithKey(d, "530127");
		assertEquals("0", liveMark(d));
		d.findViewById(R.id.play).performClick();
		// After a successful entry, the key dialog opens already filled with the key that worked.
		assertEquals("530127", ((EditText) shadowOf(dialog()).getView()).getText().toString());
	}

	@Test
	public void createRoom() throws Exception {
		logIn("13800000001", "teach01");
		MainActivity main = main(3);
		main.findViewById(R.id.add).performClick();
		AddYunRoomActivity add = next(main);
		// The phone field is filled in from the logged-in user.
		assertEquals("13800000001", text(add, R.id.et_rm_user_tel));
		type(add, R.id.et_rm_user_name, "张明");
		type(add, R.id.et_rm_user_addr, "学院路1号");
		type(add, R.id.et_rm_room_name, "高考语文冲刺");
		type(add, R.id.et_rm_user_idcard, "110101198005120011");
		type(add, R.id.et_rm_detail, "作文专题");
		pickFee(add, 1);
		assertEquals("100人 50元/月", text(add, R.id.sel_rm_fee_type));
		add.findViewById(R.id.sel_room_type).performClick();
		shadowOf(dialog()).clickOnItem(0);
		add.findViewById(R.id.sel_room_style).performClick();
		shadowOf(dialog()).clickOnItem(2);
		pickPicture(add, R.id.up_headimg);
		assertTrue(((ImageView) add.findViewById(R.id.img_banner)).getDrawable() instanceof BitmapDrawable);
		// another type: the sport style picked before is none of its styles
		add.findViewById(R.id.sel_room_type).performClick();
		shadowOf(dialog()).clickOnItem(1);
		// Changing the type leaves a style that does not belong to it, so submitting reports type
		// and style as empty until a style of the new type is chosen.
		expectToast(add, R.id.finish, "分类与类型不能为空");
		add.findViewById(R.id.sel_room_style).performClick();
		shadowOf(dialog()).clickOnItem(3);
		assertEquals("高考", text(add, R.id.sel_room_style));

		add.findViewById(R.id.finish).performClick();
		waitFor("room password", () -> dialog() != null && "你的房间密码为:".equals(shadowOf(dialog()).getTitle().toString()));
		// Success shows the room password, six digits, in a dialog, and confirming it finishes the
		// form.
		assertTrue(shadowOf(dialog()).getMessage().toString().matches("\\d{6}"));
		ok(dialog());
		assertTrue(add.isFinishing());

		ListView list = loaded(showRooms(1, 3), R.id.list_show);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0), row(list, 0).startsWith("高考语文冲刺|高考|已停止|0|"));
		list = loaded(Robolectric.buildActivity(RoomListActivity.class).setup().get(), R.id.room_list);
		// The creator now has five rooms, one more than the four myRoomsAndKeys sees, with the new
		// room listed first.
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("高考语文冲刺|高考|"));
	}

	@Test
	public void createRoomChecksFieldsInOrder() throws Exception {
		logIn("13800000001", "teach01");
		AddYunRoomActivity add = Robolectric.buildActivity(AddYunRoomActivity.class).setup().get();
		// The phone field starts filled from the login, so it is cleared to make its own toast
		// reachable after the name's.
		type(add, R.id.et_rm_user_tel, "");
		expectToast(add, R.id.finish, "姓名不能为空");
		type(add, R.id.et_rm_user_name, "张明");
		expectToast(add, R.id.finish, "手机号能不为空");
		type(add, R.id.et_rm_user_tel, "13800000001");
		expectToast(add, R.id.finish, "地址不能为空");
		type(add, R.id.et_rm_user_addr, "学院路1号");
		expectToast(add, R.id.finish, "房间名不能为空");
		type(add, R.id.et_rm_room_name, "房间");
		expectToast(add, R.id.finish, "请选择房间人数");
		pickFee(add, 0);
		expectToast(add, R.id.finish, "分类与类型不能为空");
		// Opening the style picker before a type is chosen asks for a type first.
		expectToast(add, R.id.sel_room_style, "请选择房间分类");
		add.findViewById(R.id.sel_room_type).performClick();
		shadowOf(dialog()).clickOnItem(5);
		add.findViewById(R.id.sel_room_style).performClick();
		shadowOf(dialog()).clickOnItem(0);
		expectToast(add, R.id.finish, "身份证不能为空");
		type(add, R.id.et_rm_user_idcard, "110101198005120011");
		expectToast(add, R.id.finish, "详情不能为空");
		type(add, R.id.et_rm_detail, "详情");
		expectToast(add, R.id.finish, "请选择要上传的图片");
	}

	@Test
	public void undecodablePictureIsNoPicture() throws Exception {
		logIn("13800000002", "buyer02");
		AddYunRoomActivity add = Robolectric.buildActivity(AddYunRoomActivity.class).setup().get();
		File bad = new File(add.getCacheDir(), "bad.jpg");
		Files.write(bad.toPath(), "no picture".getBytes());
		// The file holds a few text bytes that cannot be decoded as an image.
		pickPicture(add, R.id.up_headimg, bad);
		// The banner still gets a BitmapDrawable, but its bitmap is null.
		assertNull(((BitmapDrawable) ((ImageView) add.findViewById(R.id.img_banner)).getDrawable()).getBitmap());
		Activity_Certification cert = Robolectric.buildActivity(Activity_Certification.class).setup().get();
		type(cert, R.id.username, "李华");
		awaitFormOpen(cert);
		pickPicture(cert, R.id.liscenernum, bad);
		// The certification form treats the same undecodable pick as no picture at all.
		expectToast(cert, R.id.finish, "请选择要上传的图片");
	}

	@Test
	public void createNeedsLoginAndCertification() {
		MainActivity main = main(3);
		main.findViewById(R.id.add).performClick();
		// With no user logged in, add on each of the three pages starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		RoomListActivity rooms = Robolectric.buildActivity(RoomListActivity.class).setup().get();
		rooms.findViewById(R.id.add).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(rooms).getNextStartedActivity().getComponent().getClassName());
		Intent keysOf301 = new Intent(RuntimeEnvironment.getApplication(), KeyActivity.class).putExtra("room_id", "301");
		KeyActivity keys = Robolectric.buildActivity(KeyActivity.class, keysOf301).setup().get();
		keys.findViewById(R.id.add).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(keys).getNextStartedActivity().getComponent().getClassName());

		logIn("13800000002", "buyer02");
		// Logged in but not certified, each page shows the same toast instead of opening the form.
		expectToast(main, R.id.add, "请先认证再创建房间");
		expectToast(rooms, R.id.add, "请先认证再创建房间");
		expectToast(keys, R.id.add, "请先认证再创建房间");
		// The login intent read above was taken off the queue, so null here means nothing new was
		// started after login.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void myRoomsAndKeys() {
		logIn("13800000001", "teach01");
		MainActivity main = main(4);
		main.findViewById(R.id.roomlist).performClick();
		RoomListActivity rooms = next(main);
		ListView list = loaded(rooms, R.id.room_list);
		// The creator's list holds four rooms, and the fourth is the room whose keys are read
		// below.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(row(list, 3).startsWith("周末足球训练营|比赛|"));
		list.performItemClick(null, 3, 3);
		KeyActivity keys = next(rooms);
		ListView keyList = loaded(keys, R.id.bill_list_show);
		// The first row is the public key and the rest are unique keys.
		assertEquals("公有密钥:|530127", row(keyList, 0));
		assertEquals("唯一密钥:|3A9F5C0E7B2D4F61A8C3E5D7B9F1A2C4", row(keyList, 1));

		ListAdapter shown = keyList.getAdapter();
		keys.findViewById(R.id.add).performClick();
		waitFor("confirm", () -> dialog() != null && "是否创建唯一密钥?".equals(shadowOf(dialog()).getTitle().toString()));
		ok(dialog());
		waitForToast("密钥生成成功！");
		// The reload sets a new adapter, so waiting for a different one marks the new list as
		// loaded.
		waitFor("new key listed", () -> keyList.getAdapter() != shown);
		assertEquals(2, shown.getCount()); // the reload built its own list, leaving the shown one
		assertEquals(3, keyList.getAdapter().getCount());
		assertEquals("公有密钥:|530127", row(keyList, 0));
		int last = keyList.getAdapter().getCount() - 1;
		String made = row(keyList, last);
		// A new unique key is 32 uppercase hex characters.
		assertTrue(made, made.matches("唯一密钥:\\|[0-9A-F]{32}"));
		String key = made.substring(made.indexOf('|') + 1);

		// The long-click listener is called directly with a null view, then its dialog is
		// confirmed to copy the key.
		keyList.getOnItemLongClickListener().onItemLongClick(keyList, null, last, last);
		ok(dialog());
		ClipboardManager cb = (ClipboardManager) keys.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(key, cb.getPrimaryClip().getItemAt(0).getText().toString());

		rooms.findViewById(R.id.add).performClick();
		// Add on the room list asks for a room id and makes a unique key for that room.
		waitFor("room id dialog", () -> "请输入需要生成唯一密钥的房间ID:".equals(shadowOf(dialog()).getTitle().toString()));
		((EditText) shadowOf(dialog()).getView()).setText("302");
		ShadowToast.reset();
		ok(dialog());
		waitForToast("密钥生成成功！");
		Intent keysOf302 = new Intent(rooms, KeyActivity.class).putExtra("room_id", "302");
		ListView keys302 = loaded(Robolectric.buildActivity(KeyActivity.class, keysOf302).setup().get(), R.id.bill_list_show);
		// The count of three for room 302 includes the key just made for it.
		assertEquals(3, keys302.getAdapter().getCount());

		// the key made here lets another user into room 301
		logIn("13800000003", "user03");
		RoomDetail d = openDetail(showRooms(0, 0), 0);
		playWithKey(d, key);
		// Entering with a unique key gives the same "0" mark as entering with the public key.
		assertEquals("0", liveMark(d));
	}

	@Test
	public void roomTypesNamedBySubStyle() {
		// rooms at the edges of each category's sub-style range, besides the seed's 69, 80, 99, 118
		String[] styles = { "79", "88", "89", "98", "107", "108", "117", "124" };
		// Each request uses procedure "10" with thirteen parameters, the first being the
		// sub-style. Rooms are named "房" plus that number so their rows can be matched below.
		for (String s : styles) {
			ContactService.SendUserRequest("10", MyUntil.getPostParams(new String[] { s, "201", "张明", "13800000001",
					"学院路1号", "110101198005120011", "房" + s, "房" + s, "1", "0", "r301.jpg", "201", "详情" }));
		}
		logIn("13800000001", "teach01");
		ListView list = loaded(Robolectric.buildActivity(RoomListActivity.class).setup().get(), R.id.room_list);
		// A TreeMap orders rooms by name, so toString gives a fixed string whatever order the list
		// shows.
		Map<String, String> types = new TreeMap<String, String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String[] f = row(list, i).split("\\|");
			types.put(f[0], f[1]);
		}
		// The expected map pins the type label each sub-style gets: 房89 shows 明星, while its
		// neighbours 88 and 98 show 其他.
		assertEquals("{周末足球训练营=比赛, 房107=其他, 房108=比赛, 房117=其他, 房124=其他, 房79=其他, 房88=其他, 房89=明星, "
				+ "房98=其他, 钢琴考级辅导=比赛, 银行理财沙龙=银行, 高考数学冲刺=公开}", types.toString());
	}

	@Test
	public void certificationSubmitsAndReadsPending() throws Exception {
		logIn("13800000002", "buyer02");
		MainActivity main = main(4);
		main.findViewById(R.id.certification).performClick();
		Activity_Certification cert = next(main);
		type(cert, R.id.username, "李华");
		awaitFormOpen(cert);
		pickPicture(cert, R.id.liscenernum);
		cert.findViewById(R.id.finish).performClick();
		// A successful submission shows this toast and closes the form.
		waitForToast("提交成功，等待审核");
		assertTrue(cert.isFinishing());

		Activity_Certification again = Robolectric.buildActivity(Activity_Certification.class).setup().get();
		// Reopened, the form shows the pending state: the name it sent, locked, with no submit
		// button and the stored photo loaded.
		waitFor("state", () -> text(again, R.id.txt_status).equals("申请已提交，正在审核中"));
		assertEquals("李华", text(again, R.id.username));
		assertEquals(false, again.findViewById(R.id.username).isEnabled());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.finish).getVisibility());
		waitFor("stored photo", () -> ((ImageView) again.findViewById(R.id.img_idcard)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void certificationStatesAndChecks() {
		logIn("13800000001", "teach01");
		Activity_Certification cert = Robolectric.buildActivity(Activity_Certification.class).setup().get();
		// For a certified user the form is locked, and tapping the picture field starts nothing.
		waitFor("passed", () -> text(cert, R.id.txt_status).equals("审核已经通过，现在您可以创建云间了 "));
		assertEquals(false, cert.findViewById(R.id.username).isEnabled());
		assertEquals(View.INVISIBLE, cert.findViewById(R.id.finish).getVisibility());
		cert.findViewById(R.id.liscenernum).performClick();
		assertNull(shadowOf(cert).getNextStartedActivity());

		logIn("13800000003", "user03");
		Activity_Certification refused = Robolectric.buildActivity(Activity_Certification.class).setup().get();
		// After a refusal the form keeps the old name but allows a new submission and a new
		// picture.
		waitFor("refused", () -> text(refused, R.id.txt_status).equals("报歉，您的审核未通过，您可以重新申请"));
		assertEquals("王强", text(refused, R.id.username));
		assertEquals(View.VISIBLE, refused.findViewById(R.id.finish).getVisibility());
		refused.findViewById(R.id.liscenernum).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(refused).getNextStartedActivity().getAction());
		// the stored photo again, under a name of spaces that the server refuses
		type(refused, R.id.username, "  ");
		waitFor("stored photo", () -> ((ImageView) refused.findViewById(R.id.img_idcard)).getDrawable() instanceof BitmapDrawable);
		expectToast(refused, R.id.finish, "上传失败");
		// After the failed upload, the loading bar is hidden again.
		assertEquals(View.GONE, refused.findViewById(R.id.loadingBar).getVisibility());

		logIn("13800000002", "buyer02");
		Activity_Certification fresh = Robolectric.buildActivity(Activity_Certification.class).setup().get();
		// With nothing filled in, the name is checked first and the picture second.
		expectToast(fresh, R.id.finish, "真实姓名不能为空");
		type(fresh, R.id.username, "李华");
		expectToast(fresh, R.id.finish, "请选择要上传的图片");
	}
}
