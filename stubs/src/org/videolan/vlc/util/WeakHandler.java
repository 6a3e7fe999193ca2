/*
 * Stand-in for org.videolan.vlc.util.WeakHandler of the VLC for Android player: a Handler that
 * holds its owner only through a weak reference, so queued messages do not keep it alive.
 */
package org.videolan.vlc.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
