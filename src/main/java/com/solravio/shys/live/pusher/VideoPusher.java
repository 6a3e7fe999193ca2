package com.solravio.shys.live.pusher;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.jutong.live.jni.PusherNative;

import java.util.List;

/**
 * Camera preview on the holder given; while pushing, every NV21 preview frame goes to the native
 * pusher. The camera is opened at once (prepare), re-attached when the surface is created and
 * released when it is destroyed. A camera that cannot be opened is reported as error -100.
 */
public class VideoPusher extends Pusher implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "VideoPusher";
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCameraId;
	private int mWidth, mHeight;
	private int mBitrate, mFps;

	public VideoPusher(SurfaceHolder holder, int width, int height, int bitrate, int fps,
			int cameraId, PusherNative mNative) {
		super(mNative);
		mHolder = holder;
		mWidth = width;
		mHeight = height;
		mBitrate = bitrate;
		mFps = fps;
		mCameraId = cameraId;
		mHolder.addCallback(this);
	}

	public void startPreview() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open(mCameraId);
			Camera.Parameters params = mCamera.getParameters();
			params.setPreviewFormat(android.graphics.ImageFormat.NV21);
			Camera.Size size = bestSize(params.getSupportedPreviewSizes());
			if (size != null) {
				params.setPreviewSize(size.width, size.height);
			}
			mCamera.setParameters(params);
			Camera.Size used = mCamera.getParameters().getPreviewSize();
			if (used != null) {
				mWidth = used.width;
				mHeight = used.height;
			}
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera " + mCameraId + " failed", e);
			stopPreview();
			if (mListener != null) {
				mListener.onErrorPusher(-100);
			}
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Front and back camera (ids 1 and 0) take turns. */
	public void switchCamera() {
		mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		stopPreview();
		startPreview();
		if (mPusherRuning) {
			mNative.setVideoOptions(mWidth, mHeight, mBitrate, mFps);
		}
	}

	/**
	 * The supported preview size nearest in area to the wanted one (taken landscape, as camera
	 * sizes are); null when the camera lists none.
	 */
	private Camera.Size bestSize(List<Camera.Size> sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		long want = (long) mWidth * mHeight;
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (best == null || Math.abs((long) s.width * s.height - want)
					< Math.abs((long) best.width * best.height - want)) {
				best = s;
			}
		}
		return best;
	}

	@Override
	public void startPusher() {
		startPreview();
		mNative.setVideoOptions(mWidth, mHeight, mBitrate, mFps);
		mPusherRuning = true;
	}

	@Override
	public void stopPusher() {
		mPusherRuning = false;
	}

	@Override
	public void release() {
		stopPusher();
		stopPreview();
		mHolder.removeCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mPusherRuning) {
			mNative.fireVideo(data);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			startPreview();
			return;
		}
		// the preview was started before the surface existed: attach it now
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "preview display", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}
}
