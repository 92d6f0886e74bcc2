package com.elrovo.express.device;

import android.hardware.Camera;

/**
 * Callbacks for the outcome of camera setup. Both are expected on the UI thread.
 */
public interface OnCameraEventListener {
	/**
	 * 该方法相机初始化失败时回调，需要在UI线程上触发。
	 *
	 */
	public void onCameraInitializedFailed();
	
	/**
	 * 该方法相机初始化成功时回调，需要在UI线程上触发。
	 * @param camera	相机实例。
	 * @param id	相机ID。
	 */
	public void onCameraInitialized(Camera camera, int id);
}
