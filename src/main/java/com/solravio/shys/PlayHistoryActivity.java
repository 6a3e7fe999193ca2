/*
 * Lists the user's play history and starts playback of a chosen entry. onCreate starts a worker
 * thread that fetches the signed list, turns each quoted item into a VideoModel in videos, and
 * then binds a VideoAdapter on the UI thread. The page title comes from the Tag extra. A click
 * checks login and price before handing the URL and name to MyUntil.jumpActivityThread. The audio
 * service is bound in onResume and unbound in onPause, where the media library is also stopped.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.adapter.VideoAdapter;
import com.solravio.shys.config.Configure;
import com.solravio.shys.domain.VideoModel;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.TempData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.videolan.vlc.MediaLibrary;
import org.videolan.vlc.audio.AudioServiceController;
import org.videolan.vlc.util.WeakHandler;

public class PlayHistoryActivity extends Activity {
	private ImageView person_back;
	private String roomUrl="";
	private String roomName="";
	private String roomId="";
	private String roomPrice="";
	private TextView	title;
	private ListView	list_memory;
	private VideoAdapter videoAdapter;
	private List<VideoModel> videos = new ArrayList<VideoModel>();
	  private static final int ACTIVITY_SHOW_INFOLAYOUT	= 2;
	   protected static final String ACTION_SHOW_PROGRESSBAR = "org.videolan.vlc.gui.ShowProgressBar";
	    protected static final String ACTION_HIDE_PROGRESSBAR = "org.videolan.vlc.gui.HideProgressBar";
	    protected static final String ACTION_SHOW_TEXTINFO = "org.videolan.vlc.gui.ShowTextInfo";
	    public static final String ACTION_SHOW_PLAYER = "org.videolan.vlc.gui.ShowPlayer";
	private Handler mHandler = new PlayHistoryActivityHandler(this);
	
	/**
	 * This handler ignores every message it receives. The activity uses it only to remove pending
	 * ACTIVITY_SHOW_INFOLAYOUT messages.
	 */
	private static class PlayHistoryActivityHandler extends WeakHandler<PlayHistoryActivity> {
        public PlayHistoryActivityHandler(PlayHistoryActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playhistorylist);
		super.onCreate(savedInstanceState);
		list_memory	= (ListView)findViewById(R.id.list_show);
		title =  (TextView)findViewById(R.id.title);
		person_back = (ImageView)findViewById(R.id.person_back);
		person_back.setOnClickListener(listener);
		showVideoList(Configure.pUserId);
		list_memory.setOnItemClickListener(new ItemClickListener());
		setTitle();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.person_back:
				intent = new Intent(PlayHistoryActivity.this,MainActivity.class);
				startActivity(intent);
				PlayHistoryActivity.this.finish();
				PlayHistoryActivity.this .overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
				// Sets the same static MainActivity.INDEX value as the back path in
				// PersonInfoActivity.
				MainActivity.INDEX = 4;
				break;
			}
		}
	};
	
	private void addData(final String uid) {
		// The request sends the fixed values 1 and 50 before the user id.
		final String[] srcValue= {"1","50",uid};
		JSONArray	aJsonArray=	MyUntil.getSignRltJsonArr(8, "27",srcValue);
		if(aJsonArray!=null){
			int	length=aJsonArray.length();
			for (int i = 0; i < length; i++) {
				String	aItem=(String)aJsonArray.opt(i);
				// Fields by position: 0 id, 1 name, 2 price, 4 image, 5 room type, 6 URL, 7 time,
				// 8 sub style. split without a limit drops trailing empty strings, so an item
				// whose last fields are empty yields fewer than nine values.
				String	aListItem[]=aItem.substring(2,aItem.length()-2).split("\",\"");
				VideoModel aVideo=new VideoModel();
				aVideo.setId(Integer.parseInt(aListItem[0]));
				aVideo.setImgurl(aListItem[4]);
				aVideo.setStatue("");
				aVideo.setVurl(aListItem[6]);
				aVideo.setTime(aListItem[7]);
				// the room type range selects the category table for the sub style
				int  roomType=Integer.parseInt(aListItem[5]);
				// Bounds: up to 6 gives 无分类. 7–17 is sport, 18–26 teach, 27–36 variety, 37–45
				// music, 46–55 dance, 56–62 finance, 127–131 tv and 132 or more film.
				if(roomType>6){
					if(roomType<18){
						// Item 8 is looked up in the sub-style table, and the returned index picks
						// the label at the same position in the matching type table. Each pair of
						// tables must therefore stay in the same order. For example, room type 20
						// is not below 18 but is below 27, so the teach tables are used.
						aVideo.setType(TempData.sport_type[ContactService.getIdxOfArray(aListItem[8], TempData.sport_subStyle)]);	
					}else if(roomType<27){
						aVideo.setType(TempData.teach_type[ContactService.getIdxOfArray(aListItem[8], TempData.teach_subStyle)]);
					}else if(roomType<37){
						aVideo.setType(TempData.variety_type[ContactService.getIdxOfArray(aListItem[8], TempData.vatiety_subStyle)]);
					}else if(roomType<46){
						aVideo.setType(TempData.music_type[ContactService.getIdxOfArray(aListItem[8], TempData.music_subStyle)]);
					}else if(roomType<56){
						aVideo.setType(TempData.dance_type[ContactService.getIdxOfArray(aListItem[8], TempData.dance_subStyle)]);
					}else if(roomType<63){
						aVideo.setType(TempData.finance_type[ContactService.getIdxOfArray(aListItem[8], TempData.finance_subStyle)]);
					}else if(roomType<132){
						aVideo.setType(TempData.tv_type[ContactService.getIdxOfArray(aListItem[8], TempData.tv_subStyle)]);
					}else {
						aVideo.setType(TempData.film_type[ContactService.getIdxOfArray(aListItem[8], TempData.film_subStyle)]);
					}	
	        	}else{
	        		// Room types of 6 or less skip the lookup entirely.
	        		aVideo.setType("无分类");
	        	}
				aVideo.setPrice(aListItem[2]);
				aVideo.setVideoname(aListItem[1]);
				aVideo.setUnit("元");
				// Entries are appended to videos, which is filled once, from onCreate.
				videos.add(aVideo);
			}
	    }
	}
	
	private void showVideoList(final String uid) {
		new Thread(new Runnable() {	
			@Override
			public void run() {
				addData(uid);	
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// The adapter is built only after addData has returned, so it sees the
						// finished list. When the request gives null, it shows an empty list.
						videoAdapter = new VideoAdapter(R.layout.item_showlist,
								PlayHistoryActivity.this, videos);
						list_memory.setAdapter(videoAdapter);
					}
				});
		    }
		}).start();
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public  void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {         	
        	// Traced: a user who is not logged in gets a toast. A logged-in user with price "0"
        	// sets isjump and plays below only if the URL is non-empty. Any other price plays at
        	// once, without that URL check.
        	boolean	isjump=false;
			VideoModel aVideo = videos.get(position);
			String aUrl = aVideo.getVurl();
			String aName = aVideo.getVideoname();
			String aPrice = aVideo.getPrice();
			String aId = aVideo.getId() + "";
			// The room fields keep the last clicked entry whatever the login state.
			roomUrl = aUrl;
			roomName = aName;
			roomId = aId;
			roomPrice = aPrice;
			
			if (!Configure.pIsLogin) {
				isjump=false;
				Toast.makeText(getApplicationContext(), "请先登录!", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (aPrice.equals("0")) {
					isjump=true;
				}else{
					MyUntil.jumpActivityThread(aUrl, aName, PlayHistoryActivity.this);
				}
			}
			if (!TextUtils.isEmpty(aUrl) && isjump) {
				MyUntil.jumpActivityThread(aUrl, aName, PlayHistoryActivity.this);
			}

        	
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
	    // Paired with the unbind in onPause, so the service stays bound only while the activity is
	    // in the foreground.
	    AudioServiceController.getInstance().bindAudioService(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is caught and ignored.
        try {
            unregisterReceiver(messageReceiver);
        } catch (IllegalArgumentException e) {
        }
    }
    
	
	 private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            // Actions are compared ignoring case. The two progress bar actions turn
	            // keep-screen-on on and off, and ACTION_SHOW_PLAYER has no branch.
	            if (action.equalsIgnoreCase(ACTION_SHOW_PROGRESSBAR)) 
	                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	            else if (action.equalsIgnoreCase(ACTION_HIDE_PROGRESSBAR)) {
	                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            } else if (action.equalsIgnoreCase(ACTION_SHOW_TEXTINFO)) {
	                String info = intent.getStringExtra("info");
	                int max = intent.getIntExtra("max", 0);
	                int progress = intent.getIntExtra("progress", 100);
	                // Only a null info extra has any effect: it removes pending info-layout
	                // messages from mHandler.
	                if (info == null)
	                    mHandler.removeMessages(ACTIVITY_SHOW_INFOLAYOUT);
	            }
	        }
	    };

    @Override
	protected void onPause() {
		super.onPause();
		// Stops the shared MediaLibrary instance as the activity leaves the foreground.
		MediaLibrary.getInstance().stop();
        AudioServiceController.getInstance().unbindAudioService(this);
	}
	
    private void	setTitle(){
    	Bundle bundle=getIntent().getExtras();
		// The title text is the Tag string from the launching intent's extras.
		String	pageTitle=bundle.getString("Tag");
		title.setText(pageTitle);
    }
    
}
