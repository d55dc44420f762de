package com.huawei.smarthome.rtspproxy.client;

import android.graphics.Bitmap;

/**
 * Rtsp Ffmpeg
 *
 */
public class RtspFfmpeg {
	/**
	 * loadLibrary
	 */
	static {
		// Every method here is native and binds by package, class and method name. A missing
		// ffmpeg library fails class initialization with UnsatisfiedLinkError.
		System.loadLibrary("ffmpeg");
	}

	/**
	 * 初始化RTSP代理
	 *
	 * @param desc 描述符
	 * @return 错误码
	 */
	public native int initialWithUrl(String desc);

	/**
	 * 播放
	 *
	 * @param viewSurface 表面视图
	 * @param fenishCallback 播放完成回调
	 */
	public native void play(Bitmap viewSurface,Runnable fenishCallback);

	/**
	 * videoPlayer
	 *
	 * @param viewSurface 播放表面
	 * @param fenishCallback 完成回调
	 */
	public native void videoPlayer(Bitmap viewSurface,Runnable fenishCallback);

	/**
	 * 停止
	 */
    public native void stop();

    /**
     * 销毁
     */
    public native void destory();

	/**
	 * 回放速度
	 *
	 * @param speed 速度
	 * @param beginTime 开始时间
	 */
	public native void setPlayRate(int speed,long beginTime);

	/**
	 * 回放时间
	 *
	 *@param seekTime 查找时间
	 */
	public native void setPlayTime(long seekTime);
	
	/**
	 * 暂停回播
	 *
	 * @param isPlayPause 是否暂停
	 */
	public native void setPlayPause(boolean isPlayPause);
	
	/**
	 * 设置音频的静音标志
	 * 
	 * @param mute 1：静音，0：不静音
	 */
	public native void setAudioMuteFlag(int mute);
	
	/**
	 * 录像  null停止录像
	 * @param recordPath 录像路径
	 */
	public native void record(String recordPath);

	public native String getFileName();
}
