package com.solravio.shys.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The application (named in the manifest). Keeps its context for code without one, and the
 * Intent that started NetworkStateService.
 */
public class jdshysApp extends Application {
	private static Context context;
	public static Intent srvNetWrkInt;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
