package com.huawei.netopen.smarthome.videoview;

/**
 * Video display callback interface
 */
public interface VideoDisplayCallback {
	/**
	 * Reports the play result.
	 *
	 * @param res
	 *            Play result.
	 */
	void playHandle(int res);
}
