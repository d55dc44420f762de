package com.huawei.netopen.smarthome.securitymonitoring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.videoview.NativeTester;

/**
 * Playback video view, used for recording playback
 * 
 */
public class PlaybackVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = PlaybackVideoView.class.getName();

	/*
	 * Video state
	 */
	public static final int PLAY_STOP = -1;
	public static final int PLAY_WAIT = 0;
	public static final int PLAYING = 1;
	public static final int PLAY_OVER = 2;
	public static final int PLAY_PAUSE = 3;

	public static final String CURRENT_PLAY_TIME = "currentTime";
	public static final String TOTAL_PLAY_TIME = "totalTime";

	/**
	 * Total number of initialPlayer attempts: the first call plus up to two retries, since
	 * try_time starts at 1.
	 */
	private static final int RETRY_TIMES = 3;

	/*
	 * Whether is playing
	 */
	private boolean isPlaying;
	private int width = 0;
	private int height = 0;
	/*
	 * When the surface is destroyed, this flag set to true
	 */
	private boolean finishFlag = false;
	private long videoCurrentTime = 0;
	private long videoTotalTime = 0;

	private SurfaceHolder surfaceHolder;
	private Bitmap bitmap;
	private Handler msgHandler;
	private Matrix matrix;

	private String url;

	private AudioTrack mAudioTrack;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public PlaybackVideoView(Context context, Handler processHandler,
			String url) {
		super(context);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		msgHandler = processHandler;
		matrix = new Matrix();
		// Default frame buffer until setBitmapSize replaces it. The native player draws each frame
		// into this bitmap.
		bitmap = Bitmap.createBitmap(384, 288, Bitmap.Config.ARGB_8888);
		setUrl(url);
		initAudioSession();

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Scaling uses the whole display size, not the size of this view.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		this.width = width;
		this.height = height;

	}

	/**
	 * Decode thread
	 */
	class MyThread extends Thread {
		@Override
		@SuppressLint("NewApi")
		public void run() {
			int returnCode = initialPlayer(url);
			int try_time = 1;

			while (returnCode < 0 && try_time < RETRY_TIMES) {
				Logger.debug(TAG, "initialWithUrl, returnCode error:"
						+ returnCode + ", try_time = " + try_time);
				returnCode = initialPlayer(url);
				try_time++;
			}

			if (returnCode >= 0) {

				// isPlaying may have been cleared while initialization ran. Then play-over is
				// reported instead of starting playback.
				if ( null != bitmap && isPlaying) {
					videoPlayer(bitmap, new PlayVideoRunnable());
				} else {
					Logger.debug("bitmap ", " null!");
					sendPlayOverMessage();
				}

			} else {
				if (myThread == this) {
					myThread = null;
				}
				sendPlayOverMessage();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		Logger.debug(TAG, "holder=" + holder + "; format:" + format);
		Logger.debug(TAG, "width=" + width + "; height:" + height);

	}

	private MyThread myThread;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceCreated");
		finishFlag = false;
		if (mAudioTrack == null) {
			initAudioSession();
		}
		myThread = new MyThread();
		// Set before start() so the new thread sees true when it checks isPlaying.
		isPlaying = true;
		myThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isPlaying = false;
		myThread = null;
		// The native player is stopped only by stopPlay(). This method releases only the audio
		// track; the flag makes later native callbacks return early.
		finishFlag = true;
		
		destroy();
	}

	/**
	 * Player status callback
	 * 
	 */
	private class PlayVideoRunnable implements Runnable {
		@Override
		public void run() {
			// Runs for each decoded frame. Every callback checks finishFlag first so nothing
			// touches the surface or audio after release.
			if (finishFlag) {
				Logger.debug(TAG, "Video was released!");
				return;
			}

			if (bitmap == null || surfaceHolder == null) {
				Logger.debug(TAG, "play over,bitmap is null,cloase thread!");
				return;
			}

			Canvas cavas = surfaceHolder.lockCanvas(null);
			if (cavas != null) {
				
				
				if (!isPlaying) {//点击stopplay
					cavas.drawColor(Color.BLACK);
					surfaceHolder.unlockCanvasAndPost(cavas);
					return;
				}

				// show bitmap
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				int mWidth = bitmap.getWidth();
				int mHeight = bitmap.getHeight();
				matrix.reset();

				// scale
				if (height * mWidth > width * mHeight) {

					matrix.postScale(((float) width) / mWidth,
							((float) width) / mWidth);
					matrix.postTranslate(0,
							(height - (float) width * mHeight / mWidth) / 2);
				} else {

					matrix.postScale(((float) height) / mHeight,
							((float) height) / mHeight);
					matrix.postTranslate((width - (float) height * mWidth
							/ mHeight) / 2, 0);
				}

				cavas.drawBitmap(bitmap, matrix, paint);

			} else {
				// This way, the anomalies have been shutdown will drop out
				Logger.debug(TAG, "play over?! cavas is null!");
			}

			// Once unlock, refreshes the playbackVideoView
			if (cavas != null) {

				surfaceHolder.unlockCanvasAndPost(cavas);

			}
		}

		/**
		 * Audio processing callback function
		 */
		public void audioReady(short[] pcmData) {
			Logger.debug(TAG, "Audio:");

			if (finishFlag) {
				Logger.debug(TAG, "Video was released!");
				return;
			}

			playAudioback(pcmData);
			Logger.debug(TAG, "Audio go on:");
		}
		
		
		public void noiseSuppress(short[] pcmData)
		{
			Logger.debug(TAG, "noiseSuppress()");
		}

		/**
		 * Timed out callback function
		 */
		public void processTimeout() {

			if (finishFlag) {
				Logger.debug(TAG, "Video was released!");
				return;
			}

			sendPlayOverMessage();

			// A Toast needs a Looper, so off the main thread it is posted to the main looper.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showLong(getContext(), R.string.playback_over);
					}
				});

			} else {

				ToastUtil.showLong(getContext(), R.string.playback_over);

			}
		}

		/**
		 * Screenshots of the playback thread prompts the current video playing progress
		 * currentTime: current playing time
		 * totalTime: total time
		 */
		public void getCurrentTime(long currentTime, long totalTime) {

			// Total time is recorded even after release or stop.
			videoTotalTime = totalTime;
			if (finishFlag) {
				Logger.debug(TAG, "Video was released!");
				return;
			}

			if (!isPlaying) {
				Logger.debug(TAG, "videoTotalTime=" + videoTotalTime
						+ ",videoCurrentTime=" + videoCurrentTime);
				Logger.debug(TAG, " play over!");
				return;
			}

			if (msgHandler == null) {
				return;
			}

			// update every 900ms
			if (Math.abs(currentTime - videoCurrentTime) < 900) {
				return;
			}

			videoCurrentTime = currentTime;

			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putLong(CURRENT_PLAY_TIME, currentTime);
			bundle.putLong(TOTAL_PLAY_TIME, totalTime);

			msg.setData(bundle);
			msg.what = PLAYING;
			msgHandler.sendMessage(msg);
		}
	}

	// INIT AUDIO
	private void initAudioSession() {
		// 11025 Hz mono 16-bit PCM, with a buffer twice the minimum. Playback starts at once, so
		// PCM is heard as soon as it is written.
		int sampleRateInHz = 11025;
		int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

		int audiobuffersize = AudioTrack.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
				channelConfig, audioFormat, audiobuffersize * 2,
				AudioTrack.MODE_STREAM);
		// start plying
		mAudioTrack.play();
	}

	// PLAY AUDIO
	private void playAudioback(short[] pcmdata) {
		if (mAudioTrack != null) {
			mAudioTrack.write(pcmdata, 0, pcmdata.length);
		}
	}

	/**
	 * Play video
	 */
	public void play() {

		// Three cases: no thread, so start one; paused, so only set the flag and let the running
		// thread draw again; already playing, so do nothing.
		finishFlag = false;
		if (myThread == null) {

			Logger.debug(TAG, "Thread has close,reOpen!");
			myThread = new MyThread();
			isPlaying = true;
			myThread.start();

			return;
		}

		if (!isPlaying) {

			Logger.debug(TAG, "play has stop, start play!");
			isPlaying = true;

			return;
		}
	}

	/**
	 * Stop playback
	 */
	public void stopPlay() {
		Logger.debug(TAG, "stop play is call");
		
		// Set before destoryPlayer() so callbacks arriving during teardown return early. The
		// bitmap is recycled afterwards; a later play() reports play-over unless setBitmapSize()
		// runs first.
		finishFlag = true;
		destoryPlayer();
		Logger.debug(TAG,"destoryPlayer called");
		isPlaying = false;
		myThread = null;
		
		if (bitmap != null && !bitmap.isRecycled()) {
			Logger.debug(TAG, "free bitmap");
			bitmap.recycle();
			bitmap = null;
		}
		
		
	}

	private void destroy() {
		if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	/**
	 * Set the image size
	 * 
	 * @param width
	 * @param height
	 */
	public void setBitmapSize(int width, int height) {
		// A zero size keeps the previous bitmap. Bitmap.createBitmap throws on a zero dimension.
		if (width == 0 || height == 0) {
			Logger.error(TAG, "error:width == 0 || height == 0");
		} else {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * Send playback completed notification about stop play operation
	 */
	private void sendPlayOverMessage() {
		Message msg = Message.obtain();
		// Also clears isPlaying, so the frame callback then paints black. Needs the non-null
		// handler given to the constructor.
		isPlaying = false;
		msg.what = PLAY_OVER;
		msgHandler.sendMessage(msg);
	}

	static {
		// Choose the NEON or plain ffmpeg and rtspclient builds. Creating the tester first runs
		// its own static library load.
		NativeTester nativeTester = new NativeTester();
		if (nativeTester.isNeon()) {
			Logger.debug(TAG, "loadLibrary neon");
			System.loadLibrary("ffmpeg_neon");
			System.loadLibrary("rtspclient_neon");
		} else {
			Logger.debug(TAG, "loadLibrary ffmpeg");
			System.loadLibrary("ffmpeg");
			System.loadLibrary("rtspclient");
		}
	}

	/**
	 * Call the native method to obtain the file name of the recording
	 * 
	 * @return
	 */
	public native String getFileName();

	/**
	 * Initialize the player
	 * 
	 * @param url
	 *            Video URL
	 * 
	 * @return a negative value on failure
	 */
	public native int initialPlayer(String url);

	/**
	 * Video player
	 * 
	 * @param bitmap
	 *            Bitmap used to receive the video pictures
	 * @param runnable
	 *            Callbacks, you need to achieve the player Runnable interface, you can respond to the video player
	 *            code
	 */
	public native void videoPlayer(Bitmap bitmap, Runnable runnable);

	/**
	 * Set the player playback rate
	 */
	public native void setPlayRate(int speed, long beginTime);

	/**
	 * Set the player playback position
	 * 
	 * @param position
	 *            Player position
	 */
	public native void setPlayTime(long position);

	/**
	 * Set the player playback pause operations
	 * 
	 * @param isPause
	 *            Pause label
	 */
	public native void setPlayPause(boolean isPause);

	/**
	 * Stop the player
	 */
	public native void destoryPlayer();
}
