/*
 * Stand-in for org.videolan.vlc.MediaLibrary of the VLC for Android player (its media library
 * scanner). Only what the app calls: getInstance() and stop(); it scans nothing, and only counts
 * stop() calls so tests can see them.
 */
package org.videolan.vlc;

public class MediaLibrary {
	private static final MediaLibrary instance = new MediaLibrary();
	private int stops;

	public static MediaLibrary getInstance() {
		return instance;
	}

	public synchronized void stop() {
		stops++;
	}

	public synchronized int getStopCount() {
		return stops;
	}
}
