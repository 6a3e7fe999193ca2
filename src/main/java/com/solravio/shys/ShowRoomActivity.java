/*
 * Shows the rooms of the category picked by Configure.yunType and Configure.yunPos as a list, and
 * opens a room's detail screen when a row is tapped. onCreate binds the views and calls setTitle,
 * which resolves the title and sub-type and then starts showVideoList. That method runs addData on
 * a worker thread and installs a VideoAdapter on the UI thread. A tap copies the room's url, id,
 * creator and image into fields; a logged-out user first goes through LoginActivity with request
 * code 1, and onActivityResult reuses those same fields.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.adapter.VideoAdapter;
import com.solravio.shys.config.Configure;
import com.solravio.shys.domain.VideoModel;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.TempData;
import com.solravio.shys.util.videoDataLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShowRoomActivity extends Activity implements videoDataLoader.OnCompletedListener {
	private List<VideoModel> videos = new ArrayList<VideoModel>();

	private ListView list_show;
	private TextView title;

	private LinearLayout find;
	private ImageView add;
	private VideoAdapter videoAdapter;

	private String mRoomUrl;
	private String mRoomId;
	private String mRoomImg;
	private String mRoomCrt;
	/**
	 * Static, so it keeps the last resolved sub-type across instances; it is also sent to
	 * FindActivity as "Typeson".
	 */
	private static String mThisSubType = null;
	private VideoModel mClickedRoom = null;
	private TextView hint_find;

	private ImageView person_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showroomlist);
		super.onCreate(savedInstanceState);

		list_show = (ListView) findViewById(R.id.list_show);
		title = (TextView) findViewById(R.id.title);
		add = (ImageView) findViewById(R.id.add);
		hint_find = (TextView) findViewById(R.id.hint_find);
		person_back = (ImageView) findViewById(R.id.person_back);
		find = (LinearLayout) findViewById(R.id.find);
		add.setOnClickListener(listener);
		find.setOnClickListener(listener);
		person_back.setOnClickListener(listener);
		// Must follow the findViewById calls, because setTitle writes to title and hint_find and
		// starts the background load.
		setTitle();
		find.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		list_show
				.setOnItemClickListener(new ShowRoomActivity.ItemClickListener());
	}

	/**
	 * Each array element is one string; stripping two characters from each end and splitting on
	 * the quoted comma gives the fields, e.g. ["5","A",...] becomes 5","A",... and then
	 * {"5","A",...}. Fields 0 to 10 are read, so a shorter item, or a non-numeric id, status or
	 * type, throws on the worker thread. Rows are appended, never cleared.
	 */
	private void addData(String subType) {
		JSONArray aJsonArray = MyUntil.getRltJsonArr(12, "20", new String[] {
				"1", "500", "-1", "2", subType, "", "", "" });
		if (aJsonArray != null) {
			for (int i = 0; i < aJsonArray.length(); i++) {
				String aItem = (String) aJsonArray.opt(i);
				aItem = aItem.substring(2, aItem.length() - 2);
				String aListItem[] = aItem.split("\",\"");
				VideoModel aVideo = new VideoModel();
				aVideo.setId(Integer.parseInt(aListItem[0]));

				aVideo.setImgurl(aListItem[5]);

				int roomSt = Integer.parseInt(aListItem[7]);
				// Status 0 gets the stopped label; any other value gets the in-progress label.
				if (roomSt == 0) {
					aVideo.setStatue("已停止");
				} else {
					aVideo.setStatue("正在进行");
				}
				aVideo.setTime(aListItem[9]);

				// the room type code decides which category table names it
				int roomType = Integer.parseInt(aListItem[8]);
				// Codes up to 68 are uncategorised. The bands are 69–79 sport, 80–88 teach, 89–98
				// variety, 99–107 music, 108–117 dance, and 118 or more finance. For example, 85
				// falls in teach: getIdxOfArray looks up "85" in teach_subStyle, and the index it
				// returns picks the name from teach_type.
				if (roomType > 68) {
					if (roomType < 80) {
						aVideo.setType(TempData.sport_type[ContactService
								.getIdxOfArray(aListItem[8],
										TempData.sport_subStyle)]);
					} else if (roomType < 89) {
						aVideo.setType(TempData.teach_type[ContactService
								.getIdxOfArray(aListItem[8],
										TempData.teach_subStyle)]);
					} else if (roomType < 99) {
						aVideo.setType(TempData.variety_type[ContactService
								.getIdxOfArray(aListItem[8],
										TempData.vatiety_subStyle)]);
					} else if (roomType < 108) {
						aVideo.setType(TempData.music_type[ContactService
								.getIdxOfArray(aListItem[8],
										TempData.music_subStyle)]);
					} else if (roomType < 118) {
						aVideo.setType(TempData.dance_type[ContactService
								.getIdxOfArray(aListItem[8],
										TempData.dance_subStyle)]);
					} else {
						aVideo.setType(TempData.finance_type[ContactService
								.getIdxOfArray(aListItem[8],
										TempData.finance_subStyle)]);
					}
				} else
					aVideo.setType("无分类");
				aVideo.setPrice(aListItem[4]);
				aVideo.setTrends(aListItem[2]);
				aVideo.setVideoname(aListItem[1]);
				aVideo.setVurl(aListItem[6]);
				aVideo.setUnit("人");
				aVideo.setCrtid(aListItem[10]);
				videos.add(aVideo);
			}
		}
	}

	/**
	 * The fetch stays off the UI thread; the adapter is created and set inside runOnUiThread,
	 * because views may only be touched there.
	 */
	private void showVideoList(final String subType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				addData(subType);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						videoAdapter = new VideoAdapter(R.layout.item_showlist,
								ShowRoomActivity.this, videos);
						list_show.setAdapter(videoAdapter);
						// An empty result still installs an empty adapter and then shows a toast.
						if (videos.size() == 0) {
							Toast.makeText(ShowRoomActivity.this, "老师们正在养精蓄锐~", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * yunType picks the category table pair and yunPos the row; the title and the sub-type come
	 * from the same index of parallel arrays. Any other yunType leaves the title empty and the
	 * static sub-type as the previous instance left it.
	 */
	private void setTitle() {
		String titleText = "";

		switch (Configure.yunType) {
		case 0:
			titleText = TempData.sport_type[Configure.yunPos].toString();
			mThisSubType = TempData.sport_subStyle[Configure.yunPos]
					.toString();

			break;
		case 1:
			titleText = TempData.teach_type[Configure.yunPos].toString();
			mThisSubType = TempData.teach_subStyle[Configure.yunPos]
					.toString();
			break;
		case 2:
			titleText = TempData.variety_type[Configure.yunPos].toString();
			mThisSubType = TempData.vatiety_subStyle[Configure.yunPos]
					.toString();
			break;
		case 3:
			titleText = TempData.music_type[Configure.yunPos].toString();
			mThisSubType = TempData.music_subStyle[Configure.yunPos]
					.toString();
			break;
		case 4:
			titleText = TempData.dance_type[Configure.yunPos].toString();
			mThisSubType = TempData.dance_subStyle[Configure.yunPos]
					.toString();
			break;
		case 5:
			titleText = TempData.finance_type[Configure.yunPos].toString();
			mThisSubType = TempData.finance_subStyle[Configure.yunPos]
					.toString();
			break;
		default:
			break;
		}
		title.setText(titleText);

		// Every call starts a new fetch, so each onCreate reloads the list.
		showVideoList(mThisSubType);
		hint_find.setText("  示例" + titleText + "搜索");

	}

	/**
	 * Depends on ItemClickListener having filled the room fields first.
	 */
	private void ShowRoomDetailInfo() {
		Intent mIntent = new Intent(this, RoomDetail.class);
		mIntent.putExtra("rurl", mRoomUrl);
		mIntent.putExtra("roomid", mRoomId);
		mIntent.putExtra("roomimg", mRoomImg);
		mIntent.putExtra("crtid", mRoomCrt);
		startActivity(mIntent);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.out_righttoleft);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ((requestCode == 1) // 请求码
				&& (resultCode == Activity.RESULT_OK)) {
			// An Intent never equals a String, so only the null check decides here.
			if (intent != null && !"".equals(intent)) {
				ShowRoomDetailInfo();
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, // The
														// AdapterView
														// where
														// the
														// click
														// happened
				View view, // The view within the AdapterView that
							// was clicked
				int position, // The position of the view in the
							// adapter
				long id // The row id of the item that was clicked
		) {
			// The position matches videos because the adapter was built over this same list.
			mClickedRoom = videos.get(position);
			mRoomUrl = mClickedRoom.getVurl();
			mRoomId = String.valueOf(mClickedRoom.getId());
			mRoomCrt = mClickedRoom.getCrtid();
			mRoomImg = mClickedRoom.getImgurl();
			// Without a login, the detail screen opens only after LoginActivity returns RESULT_OK
			// to onActivityResult.
			if(!Configure.pIsLogin)
			{
				Intent loginIntent = new Intent(ShowRoomActivity.this,LoginActivity.class);
				ShowRoomActivity.this.startActivityForResult(loginIntent, 1);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}else
			{
				ShowRoomDetailInfo();
			}
		}
	};

	@Override
	public void onCompletedSucceed(List<VideoModel> videoList) {
	}

	@Override
	public void onCompletedFailed(String error) {
		// A failure shows the same toast as an empty list.
		Toast.makeText(this, "老师们正在养精蓄锐~", Toast.LENGTH_LONG).show();
	}

	@Override
	public void getCount(int count) {
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find:
				Intent intent = new Intent(ShowRoomActivity.this,
						FindActivity.class);
				intent.putExtra("Typeson", mThisSubType);
				startActivity(intent);
				break;
			case R.id.person_back:
				Intent intent_back = new Intent(ShowRoomActivity.this,
						MainActivity.class);
				ShowRoomActivity.this.startActivity(intent_back);
				ShowRoomActivity.this.finish();
				ShowRoomActivity.this.overridePendingTransition(
						R.anim.enter_lefttoright, R.anim.out_lefttoright);
				// Set after startActivity and finish, for MainActivity to read.
				MainActivity.INDEX = 3;
				break;
			}

		}
	};

}
