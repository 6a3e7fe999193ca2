/*
 * Shows a camera preview and streams it to an RTMP address through a LivePusher, inside a host
 * that must be a LiveActivity. onAttach hands the activity a Handler backed by this fragment.
 * onCreateView wires three buttons, then builds and prepares the pusher on the SurfaceView's
 * holder and may start pushing. Pusher errors go through mLiveHandler, and a FORM_CLOSE message or
 * the close button finishes the activity.
 */
package com.solravio.shys.fragment;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solravio.shys.R;
import com.solravio.shys.live.LiveActivity;
import com.solravio.shys.live.LivePusher;
import com.solravio.shys.live.LiveStateChangeListener;

import org.eclipse.jdt.annotation.Nullable;

public class LiveFragment extends Fragment implements View.OnClickListener,
		SurfaceHolder.Callback, LiveStateChangeListener, Handler.Callback {

	private LiveActivity mActivity;
	private Button swtBtn, clsBtn, capBtn;
	private Camera camera;
	/**
	 * Static so the static startLive can reach it without an instance. It stays null until
	 * onCreateView runs, and each new view replaces it.
	 */
	public static LivePusher livePusher; // 推流对象

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Handler mHandler;

	private View btmPnl;

	public LiveFragment() {
	}

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.live_fragment, container, false);

		swtBtn = (Button) view.findViewById(R.id.button_sw);
		clsBtn = (Button) view.findViewById(R.id.button_close);
		capBtn = (Button) view.findViewById(R.id.pub_cap_button);
		swtBtn.setOnClickListener(this);
		clsBtn.setOnClickListener(this);
		capBtn.setOnClickListener(this);

		btmPnl = view.findViewById(R.id.relativeLayout1);

		mSurfaceView = (SurfaceView) view.findViewById(R.id.cameraView);

		capBtn.setBackgroundResource(R.drawable.buttom);

		// Width, height and bitrate come from LiveActivity's static settings, so those must be
		// set before this view is created.
		livePusher = new LivePusher(getActivity(), LiveActivity.intWdt,
				LiveActivity.intHgt, LiveActivity.bitrate, 25, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Registering this fragment routes pusher errors to onErrorPusher; its start and stop
		// callbacks do nothing.
		livePusher.setLiveStateChangeListener(this);
		mSurfaceHolder = mSurfaceView.getHolder();

		mSurfaceHolder.addCallback(this);

		// The pusher is prepared on the holder before the startLive call below, so this method
		// starts only a prepared pusher.
		livePusher.prepare(mSurfaceHolder);

		// Pushing starts at once only when the activity state is 0. Otherwise startLive is
		// left for another caller.
		if (LiveActivity.mCurState == 0) {
			startLive();
		}

		return view;
	}

	/**
	 * The cast means this fragment can attach only to a LiveActivity; any other host throws
	 * ClassCastException here.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = (LiveActivity) activity;
		// onAttach runs before onCreateView, so the handler the activity gets is made here.
		mHandler = new Handler(this);
		mActivity.setHandler(mHandler);

	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public static void startLive() {
		String upUrl = "rtmp://" + LiveActivity.mUrl + ":"
				+ LiveActivity.mRoomPort + "/live/stream"
				+ LiveActivity.mStreamId;
		livePusher.startPusher(upUrl);
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * The code is posted to mLiveHandler instead of stopping here, so stopPusher runs on the
	 * looper of the thread that built this fragment, not on the reporting thread.
	 */
	public void onErrorPusher(int code) {
		mLiveHandler.sendEmptyMessage(code);
	}

	public void onStartPusher() {

	}

	public void onStopPusher() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_sw:
			livePusher.switchCamera(); 
			break;
		case R.id.pub_cap_button:
			mActivity.showStudentsList(v); 
			 
			break;
		case R.id.button_close:
			mActivity.finish();
			 
			break;
		}
	}

	/**
	 * Only FORM_CLOSE is acted on. Returning false lets the Handler's own handleMessage run as
	 * well.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LiveActivity.FORM_CLOSE:
			mActivity.finish();
			break;
		}
		return false;
	}
	
	
	public Handler mLiveHandler = new Handler() {

		// 处理接收到的消息
		public void handleMessage(Message msg) {

			// Each of codes -100 to -104 stops the pusher; any other code is ignored and pushing
			// goes on.
			switch (msg.what) {
			case -100:
				livePusher.stopPusher();
				break;
			case -101:
				livePusher.stopPusher();
				break;
			case -102:
				livePusher.stopPusher();
				break;
			case -103:
				livePusher.stopPusher();
				break;
			case -104:
				livePusher.stopPusher();
				break;

			}

		}

	};
}
