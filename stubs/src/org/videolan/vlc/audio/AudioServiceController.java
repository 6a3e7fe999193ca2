/*
 * Stand-in for org.videolan.vlc.audio.AudioServiceController of the VLC for Android player (the
 * client of its playback service). Only what the app calls: getInstance(), bindAudioService,
 * unbindAudioService and load(url, noVideo). Nothing plays: it records the contexts bound and the
 * last URL it was handed, so tests can check the player received it, and logs it (tag VLC).
 */
package org.videolan.vlc.audio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioServiceController {
	private static final AudioServiceController instance = new AudioServiceController();
	private final List<Context> bound = new ArrayList<Context>();
	private String lastUrl;
	private boolean lastNoVideo;

	public static AudioServiceController getInstance() {
		return instance;
	}

	public synchronized void bindAudioService(Context context) {
		if (!bound.contains(context)) {
			bound.add(context);
		}
	}

	public synchronized void unbindAudioService(Context context) {
		bound.remove(context);
	}

	public synchronized void load(String url, boolean noVideo) {
		lastUrl = url;
		lastNoVideo = noVideo;
		Log.i("VLC", "plays " + url);
	}

	public synchronized String getLastUrl() {
		return lastUrl;
	}

	public synchronized boolean isLastNoVideo() {
		return lastNoVideo;
	}

	public synchronized boolean isBound(Context context) {
		return bound.contains(context);
	}
}
