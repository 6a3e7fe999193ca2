/*
 * Shows a paged grid of on-demand videos for the category given by the intent extras "Type" and
 * "Tilte". setTitle resolves the title and the static sub-type. initGridView starts a worker that
 * fetches one JSONArray and records its length in allCount, then hands that array and the page map
 * to videoDataLoader on the UI thread. Loader results arrive in onCompletedSucceed, which appends
 * to videos and keeps a null footer placeholder at the end while more pages remain. loadMoreData,
 * triggered by scrolling to the end or by footer clicks, asks for the next page from the same
 * cached array. The audio service is bound in onResume and unbound in onPause, and a broadcast
 * receiver toggles keep-screen-on until onDestroy.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.adapter.PageShowAdapter;
import com.solravio.shys.config.Configure;
import com.solravio.shys.domain.VideoModel;
import com.solravio.shys.util.CheckPlayAsyncTask;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.TempData;
import com.solravio.shys.util.videoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.videolan.vlc.MediaLibrary;
import org.videolan.vlc.audio.AudioServiceController;
import org.videolan.vlc.util.WeakHandler;

/**
 * 节目清单 点播节目滚动显示
 * 
 * 
 */
public class ShowVideoActivity extends Activity implements videoDataLoader.OnCompletedListener,
		View.OnClickListener {
	private int Type = 0;
	private GridView gridVideo;
	private String roomUrl = "";
	private String roomName = "";
	private String roomId = "";
	private String roomPrice = "";
	/**
	 * While more pages remain, the list ends in a null entry that the adapter shows as the footer.
	 */
	private List<VideoModel> videos = new ArrayList<VideoModel>();
	/**
	 * Used only to drop pending ACTIVITY_SHOW_INFOLAYOUT messages; its handleMessage does nothing.
	 */
	private Handler mHandler = new ShowVideoActivityHandler(this);
	private TextView title;
	private LinearLayout find;
	private PageShowAdapter adapter;
	private TextView hint_find;
	public static final String ACTION_SHOW_PLAYER = "org.videolan.vlc.gui.ShowPlayer";
	protected static final String ACTION_SHOW_TEXTINFO = "org.videolan.vlc.gui.ShowTextInfo";
	protected static final String ACTION_SHOW_PROGRESSBAR = "org.videolan.vlc.gui.ShowProgressBar";
	protected static final String ACTION_HIDE_PROGRESSBAR = "org.videolan.vlc.gui.HideProgressBar";
	private static final int ACTIVITY_SHOW_INFOLAYOUT = 2;
	private ImageView person_back;
	/**
	 * Starts at 1 and is raised once per loadMoreData call before the map is updated.
	 */
	private int curPage = 1;
	/**
	 * Once true, scrolling to the end no longer requests pages.
	 */
	private boolean isLoadFinished;
	public static int PAGE_SIZE = 20;
	/**
	 * Static and zero until the worker finishes; it is compared with the loaded count to detect
	 * the last page.
	 */
	private static int allCount = 0;
	private HashMap<String, String> loaderMap = new HashMap<String, String>();
	private videoDataLoader loader;
	/**
	 * Written by the worker thread, then read on the UI thread for every page request.
	 */
	private JSONArray aJsonArray = null;
	private static String mThisSubType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showvideolist);
		gridVideo = (GridView) findViewById(R.id.could);
		title = (TextView) findViewById(R.id.title);
		hint_find = (TextView) findViewById(R.id.hint_find);
		find = (LinearLayout) findViewById(R.id.find);
		person_back = (ImageView) findViewById(R.id.person_back);
		person_back.setOnClickListener(listener);
		find.setOnClickListener(listener);
		// Must run before initGridView, which passes mThisSubType to the fetch.
		setTitle();
		find.setVisibility(View.VISIBLE);
		gridVideo
				.setOnItemClickListener(new ShowVideoActivity.ItemClickListener());
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHOW_PROGRESSBAR);
		filter.addAction(ACTION_HIDE_PROGRESSBAR);
		filter.addAction(ACTION_SHOW_TEXTINFO);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(messageReceiver, filter);
		initGridView();
	}

	private void initGridView() {

		// The worker posts its loader call through runOnUiThread, so it runs after onCreate
		// returns, by which time loader and loaderMap below are set.
		showVideoList(mThisSubType, "1");
		adapter = new PageShowAdapter(R.layout.item_tvshow, this, videos);
		adapter.setOnFooterViewClickListener(this);

		gridVideo.setAdapter(adapter);
		loaderMap.put("page", curPage + "");
		loaderMap.put("page_size", PAGE_SIZE + "");
		loader = new videoDataLoader(this);
		loader.setOnCompletedListerner(this);
		gridVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoadFinished
						&& adapter.getFooterView().getStatus() != 2)
					loadMoreData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void showVideoList(final String subType, final String gIdx) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The whole array is fetched once; later pages reuse it instead of fetching again.
				aJsonArray = MyUntil.getRltJsonArr(7, "20", new String[] {
						gIdx, "20", "-1", "1", subType, "", "",
						"" });
				if (aJsonArray != null) {
					allCount = aJsonArray.length();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loader.startLoading(loaderMap, aJsonArray);
					}
				});
			}
		}).start();
	}

	/**
	 * Does nothing until loader exists. The footer is switched to status 2 before the request so
	 * repeated triggers are ignored.
	 */
	private void loadMoreData() {
		if (loader != null) {
			curPage++;
			loaderMap.put("page", curPage + "");
			if (adapter != null) {
				adapter.setFooterViewStatus(2);
			}
			loader.startLoading(loaderMap, aJsonArray);
		}
	}

	/**
	 * The intent must carry extras, or getExtras returns null and this throws. Types 0 to 7 pick
	 * the table pair; any other type leaves the title empty and the static sub-type from the
	 * previous instance. Here the *_subType arrays are used, not *_subStyle.
	 */
	private void setTitle() {
		Bundle bundle = getIntent().getExtras();
		Type = bundle.getInt("Type");
		int positon = bundle.getInt("Tilte");
		String tilte = "";
		switch (Type) {
		case 0:
			tilte = TempData.sport_type[positon].toString();
			mThisSubType = TempData.sport_subType[positon].toString();
			break;
		case 1:
			tilte = TempData.teach_type[positon].toString();
			mThisSubType = TempData.teach_subType[positon].toString();
			break;
		case 2:
			tilte = TempData.variety_type[positon].toString();
			mThisSubType = TempData.vatiety_subType[positon].toString();
			break;
		case 3:
			tilte = TempData.music_type[positon].toString();
			mThisSubType = TempData.music_subType[positon].toString();
			break;
		case 4:
			tilte = TempData.dance_type[positon].toString();
			mThisSubType = TempData.dance_subType[positon].toString();
			break;
		case 5:
			tilte = TempData.finance_type[positon].toString();
			mThisSubType = TempData.finance_subType[positon].toString();
			break;
		case 6:
			tilte = TempData.tv_type[positon].toString();
			mThisSubType = TempData.tv_subType[positon].toString();
			break;
		case 7:
			tilte = TempData.film_type[positon].toString();
			mThisSubType = TempData.film_subType[positon].toString();
			break;
		default:
			break;
		}
		title.setText(tilte);
		hint_find.setText("  示例" + tilte + "搜索");
	}

	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// The show-progress action keeps the screen on and the hide action clears that flag;
			// text info with a null "info" only cancels queued info-layout messages.
			if (action.equalsIgnoreCase(ACTION_SHOW_PROGRESSBAR))
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else if (action.equalsIgnoreCase(ACTION_HIDE_PROGRESSBAR))
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else if (action.equalsIgnoreCase(ACTION_SHOW_TEXTINFO)){
				String info = intent.getStringExtra("info");
				int max = intent.getIntExtra("max", 0);
				int progress = intent.getIntExtra("progress", 100);
				if(info==null){
					mHandler.removeMessages(ACTIVITY_SHOW_INFOLAYOUT);
				}
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Binding in onResume and unbinding in onPause holds the audio service only while the
		// screen is in front.
		AudioServiceController.getInstance().bindAudioService(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that case is ignored.
		try {
			unregisterReceiver(messageReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MediaLibrary.getInstance().stop();
		AudioServiceController.getInstance().unbindAudioService(this);
	}

	private static class ShowVideoActivityHandler extends
			WeakHandler<ShowVideoActivity> {
		public ShowVideoActivityHandler(ShowVideoActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Example with allCount 45 and PAGE_SIZE 20: page 1 adds 20 plus a null footer (size 21); page
	 * 2 removes the null, adds 20 and a null (size 41); page 3 removes the null and gets 5, which
	 * is fewer than 20, so loading finishes at 45. If allCount were 40, page 2 would finish
	 * through the exact-total check.
	 */
	@Override
	public void onCompletedSucceed(List<VideoModel> videoList) {
		// drop the footer placeholder before appending the new page
		if (adapter.isFooterViewEnable()) {
			// Removes by object, which takes out the first null, the footer placeholder.
			videos.remove(videos.get(videos.size() - 1));
		}
		if (videoList.size() < PAGE_SIZE
				|| (videos.size() + videoList.size()) == allCount) {
			isLoadFinished = true;
			videos.addAll(videoList);
			adapter.setFootreViewEnable(false);
			adapter.notifyDataSetChanged();
		} else {
			videos.addAll(videoList);
			videos.add(null);
			adapter.setFootreViewEnable(true);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCompletedFailed(String error) {
		// Shown for any loader failure; the list is left unchanged.
		Toast.makeText(this, "暂时没有视频哦~", Toast.LENGTH_LONG).show();
	}

	@Override
	public void getCount(int count) {
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find:
				Intent intent = new Intent(ShowVideoActivity.this,
						FindActivity.class);
				intent.putExtra("Typeson", mThisSubType);
				startActivity(intent);
				break;
			case R.id.person_back:
				Intent intent_back = new Intent(ShowVideoActivity.this,
						MainActivity.class);
				ShowVideoActivity.this.startActivity(intent_back);
				ShowVideoActivity.this.finish();
				ShowVideoActivity.this.overridePendingTransition(
						R.anim.enter_lefttoright, R.anim.out_lefttoright);
				MainActivity.INDEX = 2;
				break;
			}

		}
	};

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, // The
														// AdapterView
														// where
														// the
														// click
														// happened
				View arg1, // The view within the AdapterView that
							// was clicked
				int arg2, // The position of the view in the
							// adapter
				long arg3 // The row id of the item that was clicked
		) {
			// A logged-out user only gets a toast. A price of exactly "0.00" jumps straight to
			// playback; any other string, even "0", goes to CheckPlayAsyncTask, and isjump stays
			// false so this listener does not jump itself.
			boolean isjump = false;
			VideoModel aHot = videos.get(arg2);
			String aUrl = aHot.getVurl();
			String aName = aHot.getVideoname();
			String aPrice = aHot.getPrice();
			String aId = aHot.getId() + "";
			// Kept in fields so the same values are passed to CheckPlayAsyncTask.
			roomUrl = aUrl;
			roomName = aName;
			roomId = aId;
			roomPrice = aPrice;
			if (!Configure.pIsLogin) {
				isjump = false;
				Toast.makeText(getApplicationContext(), "请先登录!", Toast.LENGTH_SHORT).show();
			} else {
				if (aPrice.equals("0.00")) {
					isjump = true;
				} else {
					CheckPlayAsyncTask asyncTask = new CheckPlayAsyncTask(
							ShowVideoActivity.this);
					asyncTask.execute(new String[] { roomId, roomPrice,
							roomUrl, roomName });
				}
			}
			// A free item with an empty url does nothing.
			if (!TextUtils.isEmpty(aUrl) && isjump) {
				MyUntil.jumpActivityThread(aUrl, aName, ShowVideoActivity.this);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The footer area loads only when its status is 1, while the footer button loads whatever
		// the status.
		case R.id.foot_view_layout:
			if (adapter != null
					&& adapter.getFooterView().getStatus() == 1)
				loadMoreData();
			break;
		case R.id.footview_button:
			loadMoreData();
			break;
		}
	}
}
