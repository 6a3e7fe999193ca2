/*
 * Stand-in for com.jutong.live.jni.PusherNative, the native RTMP live pusher (JNI over an H.264 /
 * AAC encoder and librtmp). Nothing is encoded or sent anywhere: it keeps the options it is set,
 * the URL it was started with and counts the video and audio frames fed while pushing, so tests can
 * observe them, and logs its start and stop (tag PusherNative). The newest instance is PusherNative.last.
 */
package com.jutong.live.jni;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class PusherNative {
	public static volatile PusherNative last;

	private volatile String url;
	private volatile boolean pushing;
	private final AtomicInteger videoFrames = new AtomicInteger();
	private final AtomicInteger audioFrames = new AtomicInteger();
	private volatile String videoOptions = "";
	private volatile String audioOptions = "";

	public PusherNative() {
		last = this;
	}

	public void setVideoOptions(int width, int height, int bitrate, int fps) {
		videoOptions = width + "x" + height + "," + bitrate + "," + fps;
	}

	public void setAudioOptions(int sampleRate, int channels) {
		audioOptions = sampleRate + "," + channels;
	}

	public void startPusher(String url) {
		this.url = url;
		pushing = true;
		Log.i("PusherNative", "streams to " + url);
	}

	public void stopPusher() {
		pushing = false;
		Log.i("PusherNative", "stops");
	}

	/** One NV21 preview frame. */
	public void fireVideo(byte[] data) {
		if (pushing && data != null && data.length > 0) {
			videoFrames.incrementAndGet();
		}
	}

	/** len bytes of 16-bit PCM. */
	public void fireAudio(byte[] data, int len) {
		if (pushing && data != null && len > 0) {
			audioFrames.incrementAndGet();
		}
	}

	public String getUrl() { return url; }
	public boolean isPushing() { return pushing; }
	public int getVideoFrames() { return videoFrames.get(); }
	public int getAudioFrames() { return audioFrames.get(); }
	/** "WIDTHxHEIGHT,bitrate,fps" as last set. */
	public String getVideoOptions() { return videoOptions; }
	/** "sampleRate,channels" as last set. */
	public String getAudioOptions() { return audioOptions; }
}
