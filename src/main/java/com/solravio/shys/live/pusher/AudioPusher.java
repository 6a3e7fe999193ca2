package com.solravio.shys.live.pusher;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.jutong.live.jni.PusherNative;

/**
 * Microphone PCM (16 bit) read on its own thread while pushing and handed to the native pusher.
 * Without a usable microphone the push goes on without sound (logged, not reported).
 */
public class AudioPusher extends Pusher {
	private static final String TAG = "AudioPusher";
	private int mSampleRate;
	private int mChannels;
	private AudioRecord mRecord;
	private Thread mThread;
	// read by the reader thread, so volatile (the base class flag is not)
	private volatile boolean mReading;

	public AudioPusher(int sampleRate, int channels, PusherNative mNative) {
		super(mNative);
		mSampleRate = sampleRate;
		mChannels = channels;
	}

	@Override
	public synchronized void startPusher() {
		if (mPusherRuning) {
			return;
		}
		int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int size = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0) {
			size = 2048 * mChannels;
		}
		final byte[] buffer = new byte[size];
		try {
			mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, size);
			if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioRecord not initialized");
			}
			mRecord.startRecording();
		} catch (Exception e) {
			Log.w(TAG, "no microphone, pushing without sound", e);
			releaseRecord();
			return;
		}
		mNative.setAudioOptions(mSampleRate, mChannels);
		mPusherRuning = true;
		mReading = true;
		final AudioRecord record = mRecord;
		// a buffer's worth of time, to pace a source that does not block (e.g. a test double)
		final long bufferMs = Math.max(1, buffer.length * 1000L / (mSampleRate * mChannels * 2));
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mReading) {
					long start = System.nanoTime();
					int len = record.read(buffer, 0, buffer.length);
					if (len > 0 && mReading) {
						mNative.fireAudio(buffer, len);
					}
					long left = bufferMs - (System.nanoTime() - start) / 1000000;
					if (len <= 0 || left > 0) {
						try {
							Thread.sleep(len <= 0 ? 20 : left);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		}, "AudioPusher");
		mThread.start();
	}

	@Override
	public synchronized void stopPusher() {
		mPusherRuning = false;
		mReading = false;
		if (mThread != null) {
			mThread.interrupt();
			try {
				mThread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mThread = null;
		}
		releaseRecord();
	}

	@Override
	public void release() {
		stopPusher();
	}

	private void releaseRecord() {
		if (mRecord != null) {
			try {
				mRecord.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			mRecord.release();
			mRecord = null;
		}
	}
}
