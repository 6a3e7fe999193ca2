/*
 * Searches a list of playable rooms for the category given in the "Typeson" extra. An AsyncTask
 * fetches the rows and stores each one twice: in mData, which backs the SimpleAdapter, and in four
 * parallel lists that keep the full set. Each edit posts eChanged, which refills mData with the
 * rows whose name contains the typed text. Clearing the text restores every row. Tapping a row
 * checks login and then starts CheckPlayAsyncTask. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, toggles keep-screen-on. The audio service is bound in onResume
 * and unbound in onPause.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.CheckPlayAsyncTask;
import com.solravio.shys.util.MyUntil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.videolan.vlc.MediaLibrary;
import org.videolan.vlc.audio.AudioServiceController;
import org.videolan.vlc.util.WeakHandler;

public class FindActivity extends Activity {
	private ImageView person_back;
	private EditText edit_find;
	private ListView list_item;
	private TextView del;
	/**
	 * Created on the UI thread, so eChanged posted here also runs on the UI thread, after the
	 * current text event completes.
	 */
	private Handler myhandler = new Handler();
	/**
	 * The adapter holds this exact list, so filtering clears and refills it in place. Assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	// 临时列表
	private ArrayList<String> mListName = new ArrayList<String>();
	/**
	 * Index i of all four lists describes the same row. Only getmData appends to them, and it adds
	 * to all four together.
	 */
	private ArrayList<String> mListPrice = new ArrayList<String>();
	private ArrayList<String> mListId = new ArrayList<String>();
	private ArrayList<String> mListUrls = new ArrayList<String>();
	// 数据适配器
	private SimpleAdapter adapter = null;
	private String typeson = "";
	private String roomId = "";
	private String roomName = "";
	private String roomUrl = "";

	/**
	 * Its handleMessage does nothing. It is used only to remove pending ACTIVITY_SHOW_INFOLAYOUT
	 * messages.
	 */
	private Handler mThisHandler = new FindActivityHandler(this);

	private static final int ACTIVITY_SHOW_INFOLAYOUT = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_find);
		person_back = (ImageView) findViewById(R.id.person_back);
		edit_find = (EditText) findViewById(R.id.edit_find);
		del = (TextView) findViewById(R.id.del);
		list_item = (ListView) findViewById(R.id.list_item);
		person_back.setOnClickListener(listener);
		del.setOnClickListener(listener);
		edit_find.requestFocus();
		// Throws if the intent has no extras, because getExtras() then returns null.
		typeson = (String) this.getIntent().getExtras().get("Typeson");
		setAdapter();
		edit_find.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					del.setVisibility(View.GONE);
					restoreOriginalList();
				} else {
					del.setVisibility(View.VISIBLE);
					myhandler.post(eChanged);
				}
			}
		});
		list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Boolean isjump = false;
				Map<String, Object> aHot = mData.get(position);
				roomId = (String) aHot.get("Id");
				roomName = (String) aHot.get("Name");
				String roomPrice = (String) aHot.get("Price");
				roomUrl = (String) aHot.get("Urls");
				// A Urls value of "0" marks a row with nothing to play, so the tap does nothing.
				if (roomUrl.equals("0")) {
					isjump = false;
				} else {
					if (!Configure.pIsLogin) {
						Toast.makeText(getApplicationContext(), "请先登录!",
								Toast.LENGTH_SHORT).show();
					} else {
						CheckPlayAsyncTask asyncTask = new CheckPlayAsyncTask(
								FindActivity.this);
						// Argument order is id, price, url, name.
						asyncTask.execute(roomId, roomPrice, roomUrl, roomName);
					}
				}
				if (!TextUtils.isEmpty(roomUrl) && isjump) {
					MyUntil.jumpActivityThread(roomUrl, roomName,
							FindActivity.this);
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHOW_PROGRESSBAR);
		filter.addAction(ACTION_HIDE_PROGRESSBAR);
		filter.addAction(ACTION_SHOW_TEXTINFO);
		registerReceiver(messageReceiver, filter);
	}

	private void setAdapter() {
		getmDataAsyTask asyTask = new getmDataAsyTask();
		// The task's result arrives through onPostExecute, which is posted to the UI thread after
		// this method returns, so adapter is already assigned when it is used.
		asyTask.execute();
		adapter = new SimpleAdapter(this, mData, R.layout.item_find, new String[] {
				"Name", "Id", "Urls", "Price" }, new int[] {
				R.id.name});
		list_item.setAdapter(adapter);
	}

	private class getmDataAsyTask extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			return MyUntil.getSignRltJsonArr(4, "43", new String[] {"2",
				typeson});
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// The rows go into mData and the parallel lists here on the UI thread, where typing
			// filters them and the list reads mData.
			getmData(mData, result);
			adapter.notifyDataSetChanged();
		}
	};

	private void getmData(ArrayList<Map<String, Object>> mData, JSONArray aJsonArray) {
		// Field order is Id, Name, Urls, Price. For example, ["12","Hall","u","5"] gives Id 12,
		// Name Hall, Urls u and Price 5. Rows without exactly four fields are skipped in every
		// list, which keeps the lists aligned.
		String temp_str = "";
		if (aJsonArray != null) {
			for (int i = 0; i < aJsonArray.length(); i++) {
				temp_str = (String) aJsonArray.opt(i);
				String[] arr_str = temp_str.substring(2, temp_str.length() - 2)
						.split("\",\"");
				Map<String, Object> map = new HashMap<String, Object>();
				if (arr_str.length == 4) {
					map.put("Id", arr_str[0]);
					map.put("Name", arr_str[1]);
					map.put("Urls", arr_str[2]);
					map.put("Price", arr_str[3]);
					mListName.add(arr_str[1]);
					mListPrice.add(arr_str[3]);
					mListId.add(arr_str[0]);
					mListUrls.add(arr_str[2]);

					mData.add(map);
				}
			}
		}
	}

	/**
	 * 管理系统初始状况的Map列表
	 */
	private void restoreOriginalList() {
		// Rebuilds every row from the parallel lists into the same mData instance the adapter
		// holds.
		mData.clear();
		int length = mListName.size();

		for (int i = 0; i < length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", mListName.get(i));
			map.put("Id", mListId.get(i));
			map.put("Price", mListPrice.get(i));
			map.put("Urls", mListUrls.get(i));
			mData.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 管理输入关键字后的Map列表
	 */
	private void getmDataSub(ArrayList<Map<String, Object>> mDataSubs,
			String data) {
		// The match is a case-sensitive substring test on the name. An empty string matches every
		// row.
		int length = mListName.size();

		for (int i = 0; i < length; i++) {
			if (mListName.get(i).contains(data)
					|| mListName.get(i).contains(data)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Name", mListName.get(i));
				map.put("Id", mListId.get(i));
				map.put("Price", mListPrice.get(i));
				map.put("Urls", mListUrls.get(i));
				mDataSubs.add(map);
			}
		}
	}

	/**
	 * EditText内容变化后按关键字过滤列表
	 */
	Runnable eChanged = new Runnable() {
		@Override
		public void run() {
			String data = edit_find.getText().toString();
			mData.clear();
			getmDataSub(mData, data);
			// When nothing has loaded, mData is already empty, so there is nothing to refresh.
			if (mListName.size() > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.person_back:
				Intent intent = new Intent(FindActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.out_righttoleft);
				// The screen is finished after opening MainActivity, so going back does not return
				// here.
				FindActivity.this.finish();
				break;
			case R.id.del:
				// Emptying the text fires afterTextChanged with length 0, which hides this button
				// and restores the full list.
				edit_find.setText("");
				break;
			default:
				break;
			}
		}
	};

	protected void onResume() {
		super.onResume();

		// Paired with the unbind in onPause, so the service is held only while the screen is in
		// front.
		AudioServiceController.getInstance().bindAudioService(this);
	}

	private static class FindActivityHandler extends
			WeakHandler<FindActivity> {

		public FindActivityHandler(FindActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {

		}
	}

	protected static final String ACTION_SHOW_PROGRESSBAR = "org.videolan.vlc.gui.ShowProgressBar";
	protected static final String ACTION_HIDE_PROGRESSBAR = "org.videolan.vlc.gui.HideProgressBar";
	protected static final String ACTION_SHOW_TEXTINFO = "org.videolan.vlc.gui.ShowTextInfo";
	public static final String ACTION_SHOW_PLAYER = "org.videolan.vlc.gui.ShowPlayer";

	/**
	 * The show and hide actions add and clear FLAG_KEEP_SCREEN_ON. A text-info broadcast with no
	 * "info" extra only cancels pending info-layout messages.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equalsIgnoreCase(ACTION_SHOW_PROGRESSBAR)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else if (action.equalsIgnoreCase(ACTION_HIDE_PROGRESSBAR)) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else if (action.equalsIgnoreCase(ACTION_SHOW_TEXTINFO)) {
				String info = intent.getStringExtra("info");
				int max = intent.getIntExtra("max", 0);
				int progress = intent.getIntExtra("progress", 100);
				if (info == null) {
					mThisHandler.removeMessages(ACTIVITY_SHOW_INFOLAYOUT);
				}
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();

		try {
			unregisterReceiver(messageReceiver);
		} catch (IllegalArgumentException e) {
			// Ignored: the receiver was not registered.
		}
	}

	protected void onPause() {
		super.onPause();

		// Stops the media library whenever the screen leaves the foreground.
		MediaLibrary.getInstance().stop();
		AudioServiceController.getInstance().unbindAudioService(this);
	}

}
