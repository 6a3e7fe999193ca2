/*
 * Base for live stream pushers: subclasses implement start, stop and release over the PusherNative
 * given at construction, and may report state through the listener set here.
 */
package com.solravio.shys.live.pusher;

import com.solravio.shys.live.LiveStateChangeListener;
import com.jutong.live.jni.PusherNative;

public abstract class Pusher {
	protected LiveStateChangeListener mListener;
	protected boolean mPusherRuning;
	protected PusherNative mNative;
	
	public Pusher(PusherNative mNative) {
		this.mNative = mNative;
	}
	
	public void setLiveStateChangeListener(LiveStateChangeListener listener){
		mListener = listener;
	}
	
	public abstract void startPusher();
	public abstract void stopPusher();
	public abstract void release();

}
