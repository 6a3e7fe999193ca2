/*
 * Keeps the stream settings and one PusherNative, which the video and audio pushers built in
 * prepare both share. startPusher starts video capture, then audio, then opens the URL natively.
 * It then marks pushing and tells the listener. stopPusher does the same steps in the same order,
 * and only while pushing. startPusher and switchCamera do nothing before prepare.
 */
package com.solravio.shys.live;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.jutong.live.jni.PusherNative;
import com.solravio.shys.live.pusher.AudioPusher;
import com.solravio.shys.live.pusher.VideoPusher;

/**
 * Camera and microphone pushed live to an RTMP URL through one native pusher. prepare() starts the
 * camera preview; startPusher/stopPusher may be called again and again on the same preview.
 */
public class LivePusher {
	/**
	 * Passed to AudioPusher: 44100 Hz, one channel.
	 */
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNELS = 1;

	private int mWidth, mHeight, mBitrate, mFps, mCameraId;
	private PusherNative mNative;
	private VideoPusher videoPusher;
	private AudioPusher audioPusher;
	private LiveStateChangeListener mListener;
	private boolean mPushing;

	/**
	 * @param bitrate  video bit rate in bit/s
	 * @param cameraId 0 back, 1 front camera
	 */
	public LivePusher(Activity activity, int width, int height, int bitrate, int fps, int cameraId) {
		mWidth = width;
		mHeight = height;
		mBitrate = bitrate;
		mFps = fps;
		mCameraId = cameraId;
		mNative = new PusherNative();
	}

	public void setLiveStateChangeListener(LiveStateChangeListener listener) {
		mListener = listener;
		// A listener set before prepare is only stored, and prepare hands it on. After prepare, it
		// goes straight to both pushers, which are always created together.
		if (videoPusher != null) {
			videoPusher.setLiveStateChangeListener(listener);
			audioPusher.setLiveStateChangeListener(listener);
		}
	}

	public void prepare(SurfaceHolder holder) {
		videoPusher = new VideoPusher(holder, mWidth, mHeight, mBitrate, mFps, mCameraId, mNative);
		audioPusher = new AudioPusher(SAMPLE_RATE, CHANNELS, mNative);
		videoPusher.setLiveStateChangeListener(mListener);
		audioPusher.setLiveStateChangeListener(mListener);
		videoPusher.startPreview();
	}

	public void startPusher(String url) {
		if (videoPusher == null) {
			return;
		}
		videoPusher.startPusher();
		audioPusher.startPusher();
		mNative.startPusher(url);
		mPushing = true;
		if (mListener != null) {
			mListener.onStartPusher();
		}
	}

	public void stopPusher() {
		// Guards against a second stop, so onStopPusher fires once per started push and nothing
		// runs before prepare.
		if (!mPushing) {
			return;
		}
		mPushing = false;
		videoPusher.stopPusher();
		audioPusher.stopPusher();
		mNative.stopPusher();
		if (mListener != null) {
			mListener.onStopPusher();
		}
	}

	/**
	 * Ignored before prepare, because no camera is open yet.
	 */
	public void switchCamera() {
		if (videoPusher != null) {
			videoPusher.switchCamera();
		}
	}
}
