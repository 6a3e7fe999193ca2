package com.solravio.shys.live;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Plays a stream URL with MediaPlayer on this surface. initPlayer(url) then start() prepares it
 * and plays when ready; listener callbacks come on the main thread.
 */
public class PlayerView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener {

	public interface OnChangeListener {
		/** buffered share of the stream, in percent */
		void onBufferChanged(float buffer);
		void onLoadComplet();
		void onError();
		void onEnd();
	}

	private static final String TAG = "PlayerView";
	private MediaPlayer mPlayer;
	private String mUrl;
	private boolean mPrepared;
	private int mNetWorkCache;
	private int mVideoWidth, mVideoHeight;
	private OnChangeListener mListener;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public PlayerView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Network cache in ms wanted before playing. MediaPlayer buffers by itself, so it is only
	 * kept.
	 */
	public void setNetWorkCache(int ms) {
		mNetWorkCache = ms;
	}

	/** The URL last given to initPlayer. */
	public String getUrl() {
		return mUrl;
	}

	public void initPlayer(String url) {
		releasePlayer();
		mUrl = url;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		try {
			mPlayer.setDataSource(url);
			SurfaceHolder holder = getHolder();
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				mPlayer.setDisplay(holder);
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + url, e);
			fail();
		}
	}

	/** Prepares the stream; it plays once prepared. */
	public void start() {
		if (mPlayer == null) {
			return;
		}
		try {
			mPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			Log.e(TAG, "prepare " + mUrl, e);
			fail();
		}
	}

	/** Resumes after pause. */
	public void play() {
		if (mPrepared) {
			mPlayer.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	public void stop() {
		releasePlayer();
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	/** Position in ms, 0 before the stream is ready. */
	public long getTime() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	/** Length in ms; 0 (or less) for a live stream or before it is ready. */
	public long getLength() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public boolean canSeekable() {
		return getLength() > 0;
	}

	public void setTime(long ms) {
		if (canSeekable()) {
			mPlayer.seekTo((int) ms);
		}
	}

	/**
	 * Fits the view into the screen keeping the video's aspect ratio (fills its parent while the
	 * video size is unknown). The screen size is read anew, so it suits a rotation too.
	 */
	public void changeSurfaceSize() {
		int sw = getResources().getDisplayMetrics().widthPixels;
		int sh = getResources().getDisplayMetrics().heightPixels;
		int w = ViewGroup.LayoutParams.MATCH_PARENT, h = ViewGroup.LayoutParams.MATCH_PARENT;
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			if ((long) sw * mVideoHeight > (long) sh * mVideoWidth) {
				w = sh * mVideoWidth / mVideoHeight;
				h = sh;
			} else {
				w = sw;
				h = sw * mVideoHeight / mVideoWidth;
			}
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = w;
			lp.height = h;
			setLayoutParams(lp);
		}
	}

	/** Sets the surface's buffer size, e.g. 1x1 to blank it after stop. */
	public void zeroSurfaceFrameSize(int width, int height) {
		getHolder().setFixedSize(width, height);
	}

	private void releasePlayer() {
		mPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void fail() {
		releasePlayer();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onError();
				}
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != mPlayer) {
			return;
		}
		mPrepared = true;
		mp.start();
		if (mListener != null) {
			mListener.onLoadComplet();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mListener != null) {
			mListener.onBufferChanged(percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) {
			mListener.onEnd();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "error " + what + "," + extra + " on " + mUrl);
		fail();
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		changeSurfaceSize();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
