/*
 * Robolectric tests that drive the app's money screens, mostly reached from the me page, against
 * the test server set up by TestSupport.freshServer before each test. Each test sets the static
 * login fields in Configure before an activity reads them. It then opens screens through
 * TestSupport.main and next, types into EditTexts and clicks views, and waits with waitFor or
 * waitForToast for the server's answer to reach the UI. Native graphics mode is needed so the
 * saved QR image has real pixels for ZXing to decode.
 */
package com.solravio.shys;

import static com.solravio.shys.TestSupport.main;
import static com.solravio.shys.TestSupport.next;
import static com.solravio.shys.TestSupport.waitFor;
import static com.solravio.shys.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solravio.shys.config.ConfigCache;
import com.solravio.shys.config.Configure;
import com.solravio.shys.util.NetworkStateService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Money and extras from the me page: recharge, bills, VIP, bank cards, withdrawal, QR code, network state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyTest {

	@Before
	public void setUp() {
		// Tests rely on the server's starting data, e.g. user 202 holds one bank card and, from
		// the withdrawal test, a balance of 495.00 (394.50 + 100.50).
		TestSupport.freshServer();
	}

	/** The me page of a logged-in user, its summary loaded. */
	private static MainActivity me(String uid) {
		// The login fields must be set before main(4) builds the activity, which reads them while
		// creating the me page.
		Configure.pIsLogin = true;
		Configure.pUserId = uid;
		MainActivity main = main(4);
		// The phone field is filled only once the summary has arrived, so an empty field means the
		// page is not ready for taps yet.
		waitFor("me summary", () -> !text(main, R.id.phone).isEmpty());
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static ListView filled(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		// The count must match exactly: a list with fewer or more rows never satisfies the wait.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** The payment page of the order just made (its Type is checked through the title it gives). */
	private static void assertPayPage(WebViewActivity pay, String money, String title) {
		assertEquals(money, pay.getIntent().getStringExtra("Money"));
		assertEquals(title, text(pay, R.id.title));
		// The page's URL must end with the order id carried in the intent, which ties the loaded
		// page to the order just created; the URL is the failure message.
		String url = shadowOf((WebView) pay.findViewById(R.id.web_show)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("oid=" + pay.getIntent().getStringExtra("showNewsId")));
	}

	@Test
	public void rechargeOpensPaymentPage() {
		MainActivity main = me("202");
		tap(main, R.id.me_crash);
		MyCashActivity cash = next(main);
		type(cash, R.id.rmtMny, "50");
		tap(cash, R.id.finish);
		assertPayPage(next(cash), "50", "您在支付50元");
	}

	@Test
	public void rechargeRefusesEmptyAndBadAmounts() {
		MyCashActivity cash = Robolectric.buildActivity(MyCashActivity.class).setup().get();
		// Both a blank and a lone dot count as empty. The toast is checked at once without
		// waiting, so the refusal is shown on the tap itself, and the reset keeps an older toast
		// from passing the check.
		for (String amount : new String[] { " ", "." }) {
			ShadowToast.reset();
			type(cash, R.id.rmtMny, amount);
			tap(cash, R.id.finish);
			assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
		}
		// Unlike the two blank amounts, the zero amount reaches the server, so a user id is needed
		// and the answer comes back asynchronously.
		Configure.pUserId = "202";
		type(cash, R.id.rmtMny, "0");
		tap(cash, R.id.finish);
		waitForToast("我很努力了，但不幸还是。。。");
	}

	@Test
	public void billsListNewestFirstAndMarkSpending() {
		MainActivity main = me("202");
		tap(main, R.id.me_accounthistory);
		MyBillActivity bills = next(main);
		assertEquals("我的账单", text(bills, R.id.title));
		ListView list = filled(bills, R.id.bill_list, 2);
		// getView with a null convertView builds a fresh row for each position; position 0 is the
		// newest entry.
		View top = list.getAdapter().getView(0, null, list), old = list.getAdapter().getView(1, null, list);
		assertEquals("2025-03-02 20:30:00 -5.00 购买视频《篮球联赛第1场》", text(top, R.id.txtbillDate) + " "
				+ text(top, R.id.txtbillTime) + " " + text(top, R.id.txtbillMny) + " " + text(top, R.id.txtbillMsg));
		// The spending row shows the mark; the recharge row below hides it.
		assertEquals(View.VISIBLE, top.findViewById(R.id.tabbillImg).getVisibility());
		assertEquals("500.00 充值", text(old, R.id.txtbillMny) + " " + text(old, R.id.txtbillMsg));
		assertEquals(View.GONE, old.findViewById(R.id.tabbillImg).getVisibility());
		tap(bills, R.id.person_back);
		MainActivity back = next(bills);
		// Leaving the bills returns to the main screen on its me page, index 4.
		assertEquals(4, ((ViewPager) back.findViewById(R.id.main_pager)).getCurrentItem());
	}

	@Test
	public void vipShowsPlansAndOrdersOne() {
		MainActivity main = me("202");
		tap(main, R.id.vip);
		Activity_Vip vip = next(main);
		waitFor("plans", () -> text(vip, R.id.vip_two_btn).equals("季费会员 80元"));
		assertEquals("年费会员 280元", text(vip, R.id.vip_for_btn));
		assertEquals("VIP到期时间:2030-12-31", text(vip, R.id.viptime));
		tap(vip, R.id.vip_two_btn);
		assertPayPage(next(vip), "2", "季费会员");

		// User 203 has no VIP, so the same screen shows the not-a-member text instead of an expiry
		// date.
		Configure.pUserId = "203";
		Activity_Vip plain = Robolectric.buildActivity(Activity_Vip.class).setup().get();
		waitFor("not VIP", () -> text(plain, R.id.viptime).equals("您当前还不是VIP会员"));
	}

	@Test
	public void addedBankCardShowsInList() {
		MainActivity main = me("202");
		tap(main, R.id.mybackcard);
		// The controller is kept instead of using next, so the list screen can be paused and
		// resumed later to reload its cards.
		ActivityController<BackCardActivity> ctl = Robolectric
				.buildActivity(BackCardActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		BackCardActivity cards = ctl.get();
		filled(cards, R.id.backcard, 1);
		tap(cards, R.id.add);
		AddBackActivity add = next(cards);
		tap(add, R.id.selectback);
		// Item 3 of the bank chooser is the bank that the new row shows as 建设银行.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		type(add, R.id.bank_code, "6217000011112222");
		type(add, R.id.bank_name, "李华");
		tap(add, R.id.finish);
		waitFor("saved", add::isFinishing);
		// Resuming reloads the list, which should then hold the old card at 0 and the new one at
		// 1.
		ctl.pause().resume();
		ListView list = filled(cards, R.id.backcard, 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("建设银行 6217000011112222 李华",
				text(row, R.id.card_type) + " " + text(row, R.id.card_num) + " " + text(row, R.id.card_name));
	}

	@Test
	public void cardFormRefusesEmptyAndSpacedValues() {
		Configure.pUserId = "202";
		// Id "0" with empty fields opens the form for a new card. Each fix below clears one
		// refusal and exposes the next: card number, holder name, bank, a spaced number, a spaced
		// name, and finally the duplicate card.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBackActivity.class).putExtra("id", "0")
				.putExtra("name", "").putExtra("type", "").putExtra("num", "");
		AddBackActivity add = Robolectric.buildActivity(AddBackActivity.class, intent).setup().get();
		tap(add, R.id.finish);
		waitForToast("卡号不能为空");
		type(add, R.id.bank_code, "6222 0202");
		tap(add, R.id.finish);
		waitForToast("开户名不能为空");
		type(add, R.id.bank_name, "李 华");
		tap(add, R.id.finish);
		waitForToast("开户银行不能为空");
		tap(add, R.id.selectback);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(add, R.id.finish);
		waitForToast("请填写正确的卡号");
		type(add, R.id.bank_code, "6222020200112233445");
		tap(add, R.id.finish);
		waitForToast("请填写正确的开户名");
		type(add, R.id.bank_name, "李华");
		tap(add, R.id.finish); // the user has this card already
		waitForToast("嗯，出错了！");
		tap(add, R.id.person_back);
		assertEquals("我的银行卡", text(next(add), R.id.title));
	}

	@Test
	public void withdrawWithNewPayPasswordLowersBalance() {
		MainActivity main = me("202");
		tap(main, R.id.paypassword);
		UpdatePasswordInfo upd = next(main);
		type(upd, R.id.oldpassword, "222222");
		type(upd, R.id.newpassword, "135790");
		type(upd, R.id.ensurepssword, "135790");
		tap(upd, R.id.finish);
		waitForToast("密码修改成功");
		tap(main, R.id.invite);
		BackCardActivity cards = next(main);
		// The first card's row opens the withdrawal screen; a null view is enough for the item
		// click.
		filled(cards, R.id.backcard, 1).performItemClick(null, 0, 0);
		InviteActivity inv = next(cards);
		type(inv, R.id.inv_mny, "100.50");
		type(inv, R.id.inv_pwd, "135790");
		tap(inv, R.id.inv);
		MainActivity back = next(inv);
		// 495.00 less 100.50 leaves 394.50 on the me page.
		waitFor("lower balance", () -> text(back, R.id.my_money).equals("394.50"));
	}

	@Test
	public void withdrawShowsEachRefusal() {
		Configure.pUserId = "202";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class).putExtra("id", "401");
		InviteActivity inv = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		// Each row gives an amount, a pay password and the toast expected. Both fields are retyped
		// each round, so no case depends on the one before.
		String[][] cases = { { "600", "222222", "余额不足" }, { "5", "222222", "小于最小提现金额" },
				{ "6000", "222222", "大于最大提现金额" }, { "100", "000000", "系统设置错误" },
				{ "1 0", "222222", "请填写提现金额" }, { "100", "22 2222", "请输入支付密码" } };
		for (String[] c : cases) {
			type(inv, R.id.inv_mny, c[0]);
			type(inv, R.id.inv_pwd, c[1]);
			tap(inv, R.id.inv);
			waitForToast(c[2]);
		}
	}

	@Test
	public void qrCodeImageDecodesToUserLink() throws Exception {
		MainActivity main = me("202");
		tap(main, R.id.pcode);
		MyCodeActivity code = next(main);
		waitFor("QR image", () -> ((ImageView) code.findViewById(R.id.my_pcode)).getDrawable() != null);
		File file = null;
		// The image is saved with a "qr_" prefix in external or internal files. A directory counts
		// only if it holds exactly one match, and a later match replaces an earlier one. With no
		// match, file stays null and the decode below fails.
		for (File dir : new File[] { code.getExternalFilesDir(null), code.getFilesDir() }) {
			File[] qr = dir == null ? null : dir.listFiles((d, n) -> n.startsWith("qr_"));
			file = qr != null && qr.length == 1 ? qr[0] : file;
		}
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		assertEquals(600, bmp.getWidth());
		assertEquals(600, bmp.getHeight());
		// 600 × 600 = 360000 ARGB ints, read row by row with stride 600, which is the layout
		// RGBLuminanceSource expects.
		int[] px = new int[600 * 600];
		bmp.getPixels(px, 0, 600, 0, 0, 600, 600);
		String link = new MultiFormatReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(600, 600, px)))).getText();
		assertEquals("http://wx.shop.example/login.aspx?id=202", link);
		Bitmap logo = BitmapFactory.decodeResource(code.getResources(), R.drawable.ic_logo);
		// The centre pixel (300, 300) equals the logo's centre, showing the logo is drawn over the
		// middle of the code.
		assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), bmp.getPixel(300, 300));
	}

	private static void network(Application app, NetworkInfo info) {
		// Changing the shadow's active network alone notifies nobody. The broadcast tells
		// listeners, and idling the main looper runs their receivers before the test reads
		// Configure.netWorkState. A null info means no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NetworkInfo connected(int type) {
		// The arguments are detailed state, network type, subtype 0, available, and plain state,
		// so the network looks fully connected.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void networkServiceFollowsConnectivityChanges() {
		Application app = RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent started = shadowOf(splash).getNextStartedService();
		// The splash screen asks for the network service; the test builds and starts that same
		// intent itself, so the broadcasts below reach a running service.
		assertEquals(NetworkStateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NetworkStateService.class, started).create().startCommand(0, 1);
		// a cache file ten minutes old: stale on WIFI (5 min), fresh on MOBILE (60 min) and offline
		ConfigCache.setUrlCache("cached", "t", app);
		new File(app.getFilesDir(), "t").setLastModified(System.currentTimeMillis() - 600000);

		network(app, connected(ConnectivityManager.TYPE_WIFI));
		assertEquals("WIFI", Configure.netWorkState);
		assertNull(ConfigCache.getUrlCache("t", app));
		network(app, connected(ConnectivityManager.TYPE_MOBILE));
		assertEquals("MOBILE", Configure.netWorkState);
		assertEquals("cached", ConfigCache.getUrlCache("t", app));
		network(app, null);
		assertEquals("NONE", Configure.netWorkState);
	}
}
