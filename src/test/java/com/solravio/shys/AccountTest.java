/*
 * Robolectric tests drive the account screens against a stub back end. Each test types into views,
 * clicks, and waits for an activity to finish or a toast to appear. It then checks the Configure
 * login globals, the "login_info" preferences or the values the profile list shows. Two ways of
 * being logged in are used: logInAs sets the globals directly without any request, while logIn
 * goes through LoginActivity and the server. Account ids, phones and passwords such as
 * 201/"teach01" and 202/"buyer02" come from the stub's seed data.
 */
package com.solravio.shys;

import static com.solravio.shys.TestSupport.main;
import static com.solravio.shys.TestSupport.next;
import static com.solravio.shys.TestSupport.picture;
import static com.solravio.shys.TestSupport.waitFor;
import static com.solravio.shys.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solravio.shys.config.ConfigCache;
import com.solravio.shys.config.Configure;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

/** Accounts: register, log in, auto-login, the me page, profile fields, passwords, head image. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Every test starts from freshServer, because several tests change stored data (passwords,
		// profile fields, head image) that other tests read.
		TestSupport.freshServer();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only screens that read Configure see this login. Nothing is sent to the server and no
	 * preferences are written.
	 */
	private static void logInAs(String userId) {
		Configure.pIsLogin = true;
		Configure.pUserId = userId;
	}

	/**
	 * The click starts an asynchronous login, so callers wait on isFinishing or on a toast before
	 * asserting.
	 */
	private static LoginActivity logIn(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.log_phone, phone);
		type(login, R.id.log_password, pwd);
		login.findViewById(R.id.log_btn).performClick();
		return login;
	}

	/**
	 * Registering finishes LoginActivity by itself, logs in, and stores the new phone under
	 * "phoneNum".
	 */
	@Test
	public void registerMakesAccountAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnreg).performClick();
		type(login, R.id.reg_code, "13900000011");
		type(login, R.id.reg_password, "pw11");
		login.findViewById(R.id.reg_btn).performClick();
		waitFor("login after register", login::isFinishing);
		assertTrue(Configure.pIsLogin);
		assertEquals("13900000011",
				login.getSharedPreferences("login_info", 0).getString("phoneNum", ""));
	}

	/**
	 * An empty phone is refused with a toast before any request. A wrong password is refused by
	 * the server and leaves pIsLogin false.
	 */
	@Test
	public void registerAndLoginRefuseBadInput() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnreg).performClick();
		type(login, R.id.reg_password, "pw11");
		login.findViewById(R.id.reg_btn).performClick();
		waitForToast("手机号码不能为空");

		logIn("13800000002", "wrong");
		waitForToast("登录失败");
		assertEquals(false, Configure.pIsLogin);
	}

	/**
	 * The user id "202" comes from the server's reply for this phone. The test also expects the
	 * plain password under "uPwd", next to the phone.
	 */
	@Test
	public void loginSavesAccount() {
		LoginActivity login = logIn("13800000002", "buyer02");
		waitFor("login", login::isFinishing);
		assertEquals("202", Configure.pUserId);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		SharedPreferences pref = login.getSharedPreferences("login_info", 0);
		assertEquals("13800000002", pref.getString("phoneNum", ""));
		assertEquals("buyer02", pref.getString("uPwd", ""));
	}

	@Test
	public void startLogsInWithSavedAccount() {
		// commit() writes synchronously, so the saved account is in place before SplashActivity
		// reads it to log in on its own.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_info", 0).edit()
				.putString("phoneNum", "13800000001").putString("uPwd", "teach01").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash moves on by starting another activity, so the first started activity marks
		// that its auto-login has completed.
		waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(Configure.pIsLogin);
		assertEquals("201", Configure.pUserId);
	}

	@Test
	public void mePageShowsUser() {
		logInAs("202");
		MainActivity main = main(4);
		// The me summary loads asynchronously, so the name is awaited first. The phone, balance
		// and VIP badge are then read without waiting.
		waitFor("me summary", () -> text(main, R.id.me_name).equals("小李"));
		assertEquals("13800000002", text(main, R.id.phone));
		assertEquals("495.00", text(main, R.id.my_money));
		assertEquals(View.VISIBLE, main.findViewById(R.id.vip_pic).getVisibility());
	}

	private static PersonInfoActivity openInfo() {
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// The test treats the list's adapter being set as the sign that the profile has been
		// fetched.
		waitFor("profile list", () -> ((ListView) info.findViewById(R.id.user_info)).getAdapter() != null);
		return info;
	}

	@SuppressWarnings("unchecked")
	private static String row(PersonInfoActivity info, int i) {
		ListView list = (ListView) info.findViewById(R.id.user_info);
		// Each item is a map whose "info" entry holds the value shown. Positions used here: 0
		// nickname, 4 sex, 5 birthday, 9 province, 10 city.
		return ((Map<String, Object>) list.getAdapter().getItem(i)).get("info").toString();
	}

	/** Opens the editor of profile row i, as tapping it does. */
	private static Activity_updateMeInfo edit(PersonInfoActivity info, int i) {
		ListView list = (ListView) info.findViewById(R.id.user_info);
		list.performItemClick(null, i, i);
		return next(info);
	}

	private static PersonInfoActivity saved(Activity_updateMeInfo edit) {
		edit.findViewById(R.id.btn_me_save).performClick();
		waitFor("saved", edit::isFinishing);
		// Saving finishes the editor and opens a new PersonInfoActivity. That is why callers pass
		// the result to openInfoAfter to wait for its list again.
		return next(edit);
	}

	private static void pick(Activity_updateMeInfo edit, int which) {
		edit.findViewById(R.id.me_info_sel).performClick();
		// me_info_sel opens a list dialog, and which is the position of the item clicked in it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	@Test
	public void personalInfoSavesFields() {
		logInAs("202");
		// "prvs.html" in the assets is a comma-separated province list. Picking item 2 must
		// therefore store provinces[2].
		String[] provinces = ConfigCache.getFromAssets("prvs.html", RuntimeEnvironment.getApplication()).split(",");
		PersonInfoActivity info = openInfo();
		assertEquals(provinces[0], row(info, 9));
		assertEquals("女", row(info, 4));

		Activity_updateMeInfo edit = edit(info, 4);
		type(edit, R.id.me_info_value, "男");
		info = openInfoAfter(saved(edit));
		assertEquals("男", row(info, 4));

		edit = edit(info, 9);
		pick(edit, 2);
		info = openInfoAfter(saved(edit));
		assertEquals(provinces[2], row(info, 9));

		edit = edit(info, 10);
		pick(edit, 1);
		info = openInfoAfter(saved(edit));
		// The expected city is the second '|'-separated part of the third comma-separated entry of
		// "city.html". This pairs with province index 2 picked above and city list item 1.
		String city = ConfigCache.getFromAssets("city.html", RuntimeEnvironment.getApplication()).split(",")[2]
				.split("\\|")[1];
		assertEquals(city, row(info, 10));

		edit = edit(info, 5);
		type(edit, R.id.me_info_value, "1999/02/03");
		info = openInfoAfter(saved(edit));
		assertEquals("1999/02/03", row(info, 5));
	}

	private static PersonInfoActivity openInfoAfter(PersonInfoActivity info) {
		waitFor("profile list", () -> ((ListView) info.findViewById(R.id.user_info)).getAdapter() != null);
		return info;
	}

	@Test
	public void personalInfoOpensLoggedOut() {
		// Logged out, the adapter is still set, but with zero rows.
		assertEquals(0, ((ListView) openInfo().findViewById(R.id.user_info)).getCount());
	}

	/** Profiles as another server may keep them: no province, a city that is no number, a comma. */
	@Test
	public void personalInfoShowsOddStoredFields() throws Exception {
		// The seed file is copied and two users, 204 and 205, are appended in the stub's
		// '|'-separated format. The two %s fields are "" and "" for 204, and "0" and "x" for 205.
		// These are the values rows 9 and 10 then show as "暂无". The address holds a comma, so row
		// 6 proves the reply is not split on it.
		File data = File.createTempFile("seed", ".txt");
		String user = "user|20%d|1380000000%d|X|X|0.00||-|||u202.png|小周|周一|a@mail.example|0|2000/01/01|西路1号, 2楼|本科|大学|%s|%s|\n";
		Files.write(data.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/backend-data.txt")), StandardCharsets.UTF_8)
				+ String.format(user, 4, 4, "", "") + String.format(user, 5, 5, "0", "x")).getBytes(StandardCharsets.UTF_8));
		// The property is set only around reset() and cleared in finally, so it cannot outlive
		// this test even if reset throws.
		System.setProperty("stubserver.data", data.getPath());
		try {
			BackendServer.reset();
		} finally {
			System.clearProperty("stubserver.data");
		}
		logInAs("204");
		PersonInfoActivity info = openInfo();
		assertEquals("西路1号, 2楼", row(info, 6));
		assertEquals("本科", row(info, 7));
		assertEquals("暂无", row(info, 9));
		logInAs("205");
		assertEquals("暂无", row(openInfo(), 10));
	}

	@Test
	public void personalInfoRefusesBadValues() {
		logInAs("202");
		PersonInfoActivity info = openInfo();
		Activity_updateMeInfo edit = edit(info, 0);
		// A single space counts as an empty nickname. Each refused save leaves the test on the
		// same info activity, which opens the next editor.
		type(edit, R.id.me_info_value, " ");
		edit.findViewById(R.id.btn_me_save).performClick();
		waitForToast("昵称不能为空");

		edit = edit(info, 4);
		type(edit, R.id.me_info_value, "x");
		edit.findViewById(R.id.btn_me_save).performClick();
		waitForToast("请填写正确的性别");

		edit = edit(info, 5);
		// Dashes are refused; only the slash form "1999/02/03" is accepted, as the save test
		// shows.
		type(edit, R.id.me_info_value, "1999-02-03");
		edit.findViewById(R.id.btn_me_save).performClick();
		waitForToast("生日不能为空,格式为:年/月/日");

		// nothing picked from the province or city list
		edit(info, 10).findViewById(R.id.btn_me_save).performClick();
		waitForToast("所在地市不能为空");
		edit(info, 9).findViewById(R.id.btn_me_save).performClick();
		waitForToast("所在省份不能为空");
	}

	private static UpdatePasswordInfo changePassword(String tag, String old, String pwd, String again) {
		// iTag picks the password to change: "1" is the pay password, whose seed value for 201 is
		// "111111", and "0" is the login password.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePasswordInfo.class).putExtra("iTag", tag);
		UpdatePasswordInfo upd = Robolectric.buildActivity(UpdatePasswordInfo.class, intent).setup().get();
		type(upd, R.id.oldpassword, old);
		type(upd, R.id.newpassword, pwd);
		type(upd, R.id.ensurepssword, again);
		upd.findViewById(R.id.finish).performClick();
		return upd;
	}

	@Test
	public void eachPasswordRowChangesItsOwnPassword() {
		logInAs("201");
		changePassword("1", "111111", "654321", "654321");
		waitForToast("密码修改成功");
		// the login password is untouched, and the pay password now is the new one
		LoginActivity login = logIn("13800000001", "teach01");
		waitFor("login", login::isFinishing);
		// Changing the pay password from "654321" proves the first change was stored.
		changePassword("1", "654321", "777777", "777777");
		waitForToast("密码修改成功");

		changePassword("0", "teach01", "teach09", "teach09");
		waitForToast("密码修改成功");
		login = logIn("13800000001", "teach09");
		waitFor("login with new password", login::isFinishing);
	}

	@Test
	public void passwordChangeRefusesMismatchAndWrongOld() {
		logInAs("201");
		changePassword("0", "teach01", "a1", "a2");
		waitForToast("输入的两次密码不相同");
		// The two new passwords match here, so the refusal comes from the wrong old password.
		changePassword("0", "nope", "a1", "a1");
		waitForToast("密码修改失败");
	}

	@Test
	public void headImageUploadsPickedPicture() throws Exception {
		logInAs("202");
		MainActivity main = main(4);
		waitFor("me summary", () -> text(main, R.id.me_name).equals("小李"));
		main.findViewById(R.id.me_avatar).performClick();
		IconActivity icon = next(main);

		// The upload flow is traced step by step. The popup's select-photo button fires
		// ACTION_PICK, whose result is fed a 40x40 picture. IconActivity then asks for a crop into
		// its own EXTRA_OUTPUT file, and "upto" uploads that file.
		icon.findViewById(R.id.chose).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_select_photo).performClick();
		IntentForResult pickReq = shadowOf(icon).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickReq.intent.getAction());

		File picture = picture(icon, "picked.jpg", 40, 40, 0xff3366cc);
		shadowOf(icon).receiveResult(pickReq.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult cropReq = shadowOf(icon).getNextStartedActivityForResult();
		// the crop writes its own file, not over the picked picture
		Uri cropped = cropReq.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotEquals(Uri.fromFile(picture), cropped);
		// No crop activity runs, so the test creates its output itself. Files.copy without
		// REPLACE_EXISTING throws if the file already exists, so this also proves the crop target
		// is new.
		new File(cropped.getPath()).getParentFile().mkdirs();
		Files.copy(picture.toPath(), new File(cropped.getPath()).toPath());
		shadowOf(icon).receiveResult(cropReq.intent, Activity.RESULT_OK, new Intent());

		icon.findViewById(R.id.upto).performClick();
		waitFor("upload", icon::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(icon).getResultCode());

		// A new MainActivity fetches the me summary again. The avatar's hdUrl must be the media
		// host followed by fourteen digits, 202000000 and ".jpg".
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("me summary", () -> text(again, R.id.me_name).equals("小李"));
		again.findViewById(R.id.me_avatar).performClick();
		String hdUrl = shadowOf(again).getNextStartedActivity().getStringExtra("hdUrl");
		assertTrue(hdUrl, hdUrl.matches("http://app\\.media\\.example:12343/\\d{14}202000000\\.jpg"));
	}
}
