/*
 * Plays a live FLV stream inside LiveActivity and drives a control overlay over it. onAttach
 * creates the Handler and hands it to the activity. onCreateView binds the views and registers a
 * touch listener, after which the static initPlayViewWithOnTeacher or startPlayer can begin
 * playback using connection fields read from LiveActivity. PlayerView callbacks come back through
 * this class. A load-complete callback posts a message that shows the overlay, which starts a
 * progress refresh loop on the handler and schedules its own hiding after five seconds. Views and
 * the handler live in static fields, so the static methods act on whichever instance last set
 * them.
 */
package com.solravio.shys.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.R;
import com.solravio.shys.live.LiveActivity;
import com.solravio.shys.live.PlayerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

public class PlayFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Handler.Callback, PlayerView.OnChangeListener {
	public static ImageButton btnClose;

	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvLength;
	private SeekBar sbVideo;
	public ImageButton ibPlay;
	private ImageButton ibGrid;
	private ImageButton ibSize;
	/**
	 * rlOverlayTitle and rlTitle below are both looked up from R.id.rl_title, so they refer to the
	 * same view.
	 */
	private static View rlOverlayTitle;
	private static View rlLoading;
	private static TextView tvBuffer;
	public static View llOverlay;
	private View rlTitle;
	public static PlayerView mPlayerView;
	/**
	 * These message codes are handled in handleMessage. Every delayed or repeated step of the
	 * overlay runs through them.
	 */
	private final static int PLAY_PROGRESS = 0;
	private final static int PLAY_LOADCOMPLET = 1;
	private final static int PLAY_HIDEOVERLAY = 2;
	private static Handler mHandler;
	private LiveActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_fragment, container, false);
		btnClose =(ImageButton) view.findViewById(R.id.btn_close);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvLength = (TextView) view.findViewById(R.id.tv_length);
		sbVideo = (SeekBar) view.findViewById(R.id.sb_video);
		ibGrid = (ImageButton)view.findViewById(R.id.ib_grid);
		ibPlay = (ImageButton) view.findViewById(R.id.ib_play);
		ibSize = (ImageButton) view.findViewById(R.id.ib_size);
		rlOverlayTitle = view.findViewById(R.id.rl_title);
		rlLoading = view.findViewById(R.id.rl_loading);
		tvBuffer = (TextView) view.findViewById(R.id.tv_buffer);
		llOverlay = view.findViewById(R.id.ll_overlay);
		rlTitle = view.findViewById(R.id.rl_title);

		mPlayerView = (PlayerView) view.findViewById(R.id.pv_video);
		btnClose.setOnClickListener(this);
		sbVideo.setOnSeekBarChangeListener(this);
		ibGrid.setOnClickListener(this);
		ibPlay.setOnClickListener(this);
		ibSize.setOnClickListener(this);

		tvTitle.setText(LiveActivity.mRoomName);
		// The cache value is set before the listener is attached and before any initPlayer call,
		// so it is in place when a stream starts.
		mPlayerView.setNetWorkCache(1500);
		mPlayerView.setOnChangeListener(this);

		((LiveActivity) getActivity()).registerMyTouchListener(mTouchListener);

		return view;
	}

	/*
	 * 界面触摸事件
	 */
	private LiveActivity.MyTouchListener mTouchListener = new LiveActivity.MyTouchListener() {

		// The overlay is toggled on a finger lift only while LiveActivity.mCurState equals 1.
		// Other actions and states are ignored.
		@Override
		public void onTouchEvent(MotionEvent event) {
			// 全屏状态下抬起手指时切换控制层的显示
			if (LiveActivity.mCurState == 1
					&& event.getAction() == MotionEvent.ACTION_UP) {
				if (llOverlay.getVisibility() != View.VISIBLE) {
					showOverlay();
				} else {
					hideOverlay();
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = (LiveActivity) activity;
		// onAttach runs on the main thread before onCreateView, so this handler posts to the main
		// looper and the activity gets this fragment's handler, not null or an earlier room's.
		mHandler = new Handler(this);
		mActivity.setHandler(mHandler);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view's touch listener, progress loop, pending hide and stream end with it, so none
		// of them reaches the views of a room entered next.
		mActivity.unRegisterMyTouchListener(mTouchListener);
		mHandler.removeCallbacksAndMessages(null);
		mPlayerView.stop();
	}

	/*
	 * 自定义函数，收到消息后播放直播或提示信息
	 */
	public static void initPlayViewWithOnTeacher(String reply) {
		// reply must be comma-separated with at least two fields, or this throws. A second field of
		// "0" starts playback: "a,0" plays, while "a,1" shows the offline message.
		if (reply.split(",")[1].equals("0")) {
			startPlayer();
		} else {
			tvBuffer.setText("老师不在线，请稍候");
		}
	}

	/**
	 * 开始直播..
	 */
	public static void startPlayer() {
		

		mPlayerView.initPlayer("http://" + LiveActivity.mUrl + ":"
				+ LiveActivity.mPlayPort + "/live/stream"
				+ LiveActivity.mStreamId + ".flv");
		mPlayerView.start();

		// The loading view stays up until onLoadComplet's message hides it. hideOverlay also stops
		// any running progress loop.
		showLoading();
		hideOverlay();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The surface is resized to the new orientation before the framework's own handling runs.
		mPlayerView.changeSurfaceSize();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBufferChanged(float buffer) {
	}

	public static void showLoading() {
		rlLoading.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		rlLoading.setVisibility(View.GONE);
	}

	@Override
	public void onLoadComplet() {

		// Posting to the handler defers the view changes to the looper the handler was created on,
		// instead of changing views from whatever thread PlayerView calls back on.
		mHandler.sendEmptyMessage(PLAY_LOADCOMPLET);
	}

	@Override
	public void onError() {
		// The toast uses the activity as its context and is shown before the activity finishes.
		Toast.makeText(mActivity, "Player Error Occur！", Toast.LENGTH_SHORT)
				.show();
		mActivity.finish();
	}

	@Override
	public void onEnd() {
		mActivity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_play:
			// The button's background shows the action the next tap will perform: after pausing it
			// shows the play icon.
			if (mPlayerView.isPlaying()) {
				mPlayerView.pause();
				ibPlay.setBackgroundResource(R.drawable.ic_play);
			} else {
				mPlayerView.play();
				ibPlay.setBackgroundResource(R.drawable.ic_pause);
			}
			break;
		case R.id.ib_grid:
			mActivity.showStudentsList(v);
			break;
		case R.id.btn_close:
			mActivity.finish();
			break;
		}
	}

	public static void showOverlay() {
		rlOverlayTitle.setVisibility(View.VISIBLE);
		llOverlay.setVisibility(View.VISIBLE);

		// Each PLAY_PROGRESS message reschedules itself in handleMessage, so one send starts a
		// refresh loop.
		mHandler.sendEmptyMessage(PLAY_PROGRESS);
		// Removing the pending hide before rescheduling restarts the five-second timer. A show at
		// 0 s followed by another at 3 s hides the overlay at 8 s.
		mHandler.removeMessages(PLAY_HIDEOVERLAY);
		mHandler.sendEmptyMessageDelayed(PLAY_HIDEOVERLAY, 5000);
	}

	public static void hideOverlay() {
		
		rlOverlayTitle.setVisibility(View.GONE);
		llOverlay.setVisibility(View.GONE);

		// The loop stops because its next tick is removed before it can reschedule itself. A
		// pending PLAY_HIDEOVERLAY is left in place and only hides the overlay again.
		mHandler.removeMessages(PLAY_PROGRESS);
	}

	/**
	 * 设置进度条移动并返回当前时间
	 */
	private int setOverlayProgress() {
		// Returns 0 when no player view exists. Otherwise it returns the player's current time in
		// milliseconds.
		int time = 0;
		if (mPlayerView != null) {
			time = (int) mPlayerView.getTime();
			int length = (int) mPlayerView.getLength();

			if (mPlayerView.canSeekable() && length > 0) {

			}

			// The bar's maximum is reset to the stream length on every tick, so progress and max
			// stay in the same millisecond unit.
			sbVideo.setMax(length);
			sbVideo.setProgress(time);

			// Negative time or length values leave the previous text in place.
			if (time >= 0)
				tvTime.setText(millisToString(time, false));
			if (length >= 0)
				tvLength.setText(millisToString(length, false));
		}

		return time;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The fromUser check skips the setProgress calls made by setOverlayProgress itself, so
		// only a user drag seeks the player.
		if (fromUser && mPlayerView.canSeekable()) {
			mPlayerView.setTime(progress);
			setOverlayProgress();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PLAY_PROGRESS:
			setOverlayProgress();
			// With a 20 ms delay, the bar and time labels refresh about fifty times a second while
			// the overlay is visible.
			mHandler.sendEmptyMessageDelayed(PLAY_PROGRESS, 20);
			break;
		case PLAY_HIDEOVERLAY:
			hideOverlay();
			break;
		case PLAY_LOADCOMPLET:
			showOverlay();
			hideLoading();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/**
	 * 将时间(毫秒)转换成：??h??min??s
	 * 
	 * @param millis
	 * @return 格式化后的String
	 */
	private String millisToString(long millis, boolean text) {
		// The sign is recorded first and the magnitude is split into parts, so the sign is
		// prepended only once to the output.
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);
		// For example, 3725042 ms gives msec 42, then sec 5, min 2 and hours 1, so the non-text
		// form is "1:02:05:042".
		int msec = (int) millis % 1000;

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		// Using Locale.US fixes the digit characters regardless of the device locale.
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		DecimalFormat mMsecFormatter = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		mMsecFormatter.applyPattern("000");

		String time;
		if (text) {
			// At this point millis holds the whole hours, so this branch is taken only for
			// durations of at least one hour.
			if (millis > 0)
				time = (negative ? "-" : "") + hours + "h"
						+ format.format(min) + "min";
			else if (min > 0)
				time = (negative ? "-" : "") + min + "min";
			else
				time = (negative ? "-" : "") + sec + "s";
		} else {
			// Below one hour the hour field is omitted. For example, 65042 ms becomes "1:05:042".
			if (millis > 0)
				time = (negative ? "-" : "") + hours + ":"
						+ format.format(min) + ":" + format.format(sec) + ":"
						+ mMsecFormatter.format(msec);
			else
				time = (negative ? "-" : "") + min + ":" + format.format(sec)
						+ ":" + mMsecFormatter.format(msec);
		}

		return time;
	}
}
