/*
 * Maps the device's active connection to one of three strings in the shared Configure.netWorkState
 * field and refreshes it while the service lives. The broadcast receiver is registered in onCreate
 * and unregistered in onDestroy, so the two calls stay paired. readState is the only place the
 * mapping is done.
 */
package com.solravio.shys.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.solravio.shys.config.Configure;

/**
 * Keeps Configure.netWorkState ("WIFI", "MOBILE" or "NONE") current while it runs: read when
 * created and started, and on every connectivity change.
 */
public class NetworkStateService extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			readState();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered before the first read, so a change that arrives right after
		// the read is still caught.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		readState();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		readState();
		// START_STICKY asks the system to recreate the service if it is killed. The intent may
		// then be null, which is harmless because it is never read.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}

	private void readState() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan == null ? null : conMan.getActiveNetworkInfo();
		// A missing ConnectivityManager, no active network and a network that is not yet connected
		// all count as "NONE". Any connected network that is not Wi-Fi falls into "MOBILE".
		if (info == null || !info.isConnected()) {
			Configure.netWorkState = "NONE";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			Configure.netWorkState = "WIFI";
		} else {
			Configure.netWorkState = "MOBILE";
		}
	}
}
