/*
 * Shows a splash screen, then opens MainActivity, trying an automatic login first when a network
 * is available. onCreate stores the connection state in the shared Configure.netWorkState. When
 * offline it goes straight to getRemoteDataThread; otherwise loginApp tries the saved credentials
 * and calls getRemoteDataThread whatever the outcome. getRemoteDataThread fills missing cache
 * entries off the UI thread and then switches screens after a short delay.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.solravio.shys.config.ConfigCache;
import com.solravio.shys.config.Configure;
import com.solravio.shys.config.jdshysApp;
import com.solravio.shys.domain.signModal;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.ImageMD5;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.NetworkStateService;

public class SplashActivity extends Activity {
	/** 启动页停留时间（毫秒） */
	private static final int SPLASH_DISPLAY_LENGHT = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		getNetWorkState();
		
		// With neither wifi nor mobile up, getNetWorkState leaves the wifi State name here, for
		// example DISCONNECTED, so the login attempt is skipped.
		if (Configure.netWorkState.equals("NONE")
				|| Configure.netWorkState.equals("DISCONNECTED")) {
			this.getRemoteDataThread();
		}
		else
		{
			//判断是否已经登陆了
			this.loginApp();
		}
		
		// Started on every launch after the routing decision; the Intent is kept in the static
		// jdshysApp.srvNetWrkInt.
		jdshysApp.srvNetWrkInt = new Intent(SplashActivity.this,
				NetworkStateService.class);
		startService(jdshysApp.srvNetWrkInt);
	}
	
	private void loginApp() {
		SharedPreferences preference = getSharedPreferences("login_info", MODE_PRIVATE);
		String phoneNum = preference.getString("phoneNum", "");
		String phonePwd = preference.getString("uPwd", "");
		final signModal signInfo = new signModal();
		// Without both a saved number and a saved password, navigation proceeds with the Configure
		// login fields untouched.
		if(phoneNum.equals("")||phonePwd.equals(""))
		{
			this.getRemoteDataThread();
		}else
		{
			
			new Thread(new Runnable() {
				public void run() {
					StringBuilder sbRltU = new StringBuilder();
					// A blocking request, so it runs on this worker thread; the password is
					// MD5-hashed first, and sbRltU receives a second output that becomes
					// Configure.pUid.
					final String gettxt = ContactService
							.UserLoginRequest(phoneNum, ImageMD5
									.getMD5(phonePwd), sbRltU);
					signInfo.setRlt(gettxt);
					signInfo.setCostrEx(sbRltU.toString());
					
					runOnUiThread(new Runnable() {

						public void run() {
							// Success is assumed when "1000" occurs after the first character; for
							// a reply ["1000","42"], stripping gives 1000,42 and tmp[1] is "42".
							if (gettxt.indexOf("1000") > 0) {
								Configure.pIsLogin = true;
								String[] tmp = gettxt.replace("[", "")
										.replace("]", "").replace("\"", "").split(",");
								Configure.pUserId = tmp[1];
								Configure.pUid = sbRltU.toString();
							}
							// Reached on success and failure alike, so a failed login still leads
							// to MainActivity, only without login state.
							getRemoteDataThread();
						}
					});
				};
			}).start();
		}
	}
	
	private void getNetWorkState() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 没有移动网络的设备（如仅 wifi 的平板）取不到 3g 的 NetworkInfo
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();// 3g
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();// wifi
		// Wifi's state name is the default; the checks below override it, wifi last, so with both
		// up the value is "WIFI".
		Configure.netWorkState = wifi.toString();
		if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			Configure.netWorkState = "MOBILE";
		}
		if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			Configure.netWorkState = "WIFI";
		}
	}

	private void getRemoteDataThread() {
		new Thread(new Runnable() {
			public void run() {
				getRemoteData();
				runOnUiThread(new Runnable() {
					public void run() {
						// Created inside runOnUiThread so the Handler binds to the main looper; a
						// plain new Handler() on the worker thread, which has no looper, would
						// throw.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// 根据延迟过的handler来增加跳转
								Intent intent = new Intent(SplashActivity.this,
										MainActivity.class);
								SplashActivity.this.startActivity(intent);
								SplashActivity.this.finish();
								SplashActivity.this.overridePendingTransition(
										R.anim.enter_righttoleft,
										R.anim.out_righttoleft);
							}
						}, SPLASH_DISPLAY_LENGHT);
					}
				});
			}

		}).start();
	}

	/**
	 * For each of four cache keys, an entry is written from MyUntil.getRltJsonStr only when
	 * getUrlCache returns null, so existing entries are kept.
	 */
	private void getRemoteData() {
		String cacheConfigString = ConfigCache.getUrlCache(Configure.ADV_FILE, this);
		if(cacheConfigString ==null)
		{
			ConfigCache.setUrlCache(MyUntil.getRltJsonStr(5, "23", new String[] { "1" }), Configure.ADV_FILE, this);
		}
		
		 cacheConfigString = ConfigCache.getUrlCache(Configure.HOT_FILE, this);
		 if(cacheConfigString ==null)
		 {
			 ConfigCache.setUrlCache(MyUntil.getRltJsonStr(5, "24", new String[] { "1" }), Configure.HOT_FILE, this);
		 }
		 
		 cacheConfigString = ConfigCache.getUrlCache(Configure.INDEX_FILE, this);
			if(cacheConfigString ==null)
			{
				ConfigCache.setUrlCache(MyUntil.getRltJsonStr(8, "46", new String[] {"1","50" }), Configure.INDEX_FILE, this);
			}
			
			cacheConfigString = ConfigCache.getUrlCache(Configure.NEWS_FILE, this);
			if(cacheConfigString ==null)
			{
				ConfigCache.setUrlCache(MyUntil.getRltJsonStr(6, "21", new String[] {"1","20","0","4","0" }), Configure.NEWS_FILE, this);
			}
	}

}
