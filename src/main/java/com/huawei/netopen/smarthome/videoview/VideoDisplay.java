/*
 * Plays a camera stream on an Android surface. The view loads the native decoder libraries,
 * fetches TURN credentials from the cloud when it has none, connects an RTSP proxy client, and
 * waits for a stream descriptor before asking RtspService to connect the stream. It then starts
 * native playback against a local RTSP URL. Native code decodes frames into the shared frameBitmap
 * and runs RenderTask, which scales that bitmap onto the surface. surfaceCreated and
 * surfaceDestroyed drive startDisplay and stopDisplay, and the stopped and playing flags tell the
 * worker threads to give up.
 */
package com.huawei.netopen.smarthome.videoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.BitmapUtil;
import com.huawei.netopen.common.util.EncryptHandler;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.NetworkUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.smarthome.rtspproxy.RtspDescriptorRecieverImpl;
import com.huawei.netopen.smarthome.rtspproxy.RtspService;
import com.huawei.netopen.smarthome.rtspproxy.audio.RtpAudioFactory;
import com.huawei.netopen.smarthome.rtspproxy.audio.RtpAudioSession;
import com.huawei.netopen.smarthome.rtspproxy.client.RtspClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Video display
 */
@SuppressLint("ViewConstructor")
public class VideoDisplay extends SurfaceView implements SurfaceHolder.Callback {
	private final static String logTag = VideoDisplay.class.getName();
	private String serialNumber;
	private RtspClient rtspClient;
	private String deviceId;

	public static final String CURRENT_PLAY_TIME = "currentTime";

	public static final String TOTAL_PLAY_TIME = "totalTime";

	private Context context;

	/**
	 * Set only by surfaceChanged and used by RenderTask to fit each frame, so they stay 0 until
	 * the surface reports its size.
	 */
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	private SurfaceHolder surfaceHolder;

	private String url;

	/**
	 * Guards completed, which connectRtsp sets to false and setCompleted sets back to true on each
	 * exit path of connection and playback setup.
	 */
	private Object lock = new Object();
	private Boolean completed = true;

	/**
	 * The native player writes decoded frames into this bitmap and RenderTask draws them. It is
	 * recreated at 384x288 in startDisplay if stopDisplay recycled it.
	 */
	private Bitmap frameBitmap;

	private Matrix drawMatrix;

	private VideoDisplayCallback callback;

	private DefinitionType definitionType = DefinitionType.HD;

	/**
	 * startDisplay uses getAndSet on this flag so repeat calls do nothing until stopDisplay clears
	 * it. RenderTask paints black while it is false.
	 */
	private AtomicBoolean playing = new AtomicBoolean(false);

	private AtomicBoolean twoWayRadioActive = new AtomicBoolean(false);

	private RtpAudioSession audioSession;

	public enum DefinitionType {
		HD, SD
	}

	private boolean useRelay = true;

	/**
	 * SHA-256 of account + password + realm, computed in getAuthenHashValueFromCloud. While this
	 * or account is empty, startDisplay fetches credentials instead of connecting.
	 */
	private String hashValue = "";

	private String account = "";

	private String password = "";

	private String realm = "";

	/**
	 * Volatile because the descriptor polling thread reads it. A non-null value also tells
	 * stopDisplay that an RTSP connection must be closed.
	 */
	private volatile RtspDescriptorRecieverImpl descriptorReceiver;

	static {
		// Runs before any native method of this class can be called. It loads the NEON builds of
		// both libraries when NativeTester reports support, otherwise the plain builds.
		NativeTester nativeTester = new NativeTester();
		boolean isNeon = nativeTester.isNeon();
		if (isNeon) {
			System.loadLibrary("ffmpeg_neon");
			System.loadLibrary("rtspclient_neon");
		} else {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("rtspclient");
		}
	}

	public VideoDisplay(Context context, VideoDisplayCallback callback, String deviceId, String sn) {
		super(context);
		this.context = context;
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		this.callback = callback;
		drawMatrix = new Matrix();
		frameBitmap = Bitmap.createBitmap(384, 288, Bitmap.Config.ARGB_8888);
		rtspClient = new RtspClient();
		this.serialNumber = sn;
		this.deviceId = deviceId;
	}

	public void setSn(String sn) {
		this.serialNumber = sn;
	}

	public void setDefinitionType(DefinitionType type) {
		this.definitionType = type;
	}

	/**
	 * audioSession is created only by PlayTask after a successful initialWithUrl, so this must
	 * follow playback setup. It always returns true.
	 */
	public boolean startTwoWayRadio() {
		twoWayRadioActive.set(true);
		audioSession.start();
		return true;
	}

	public void stopTwoWayRadio() {
		twoWayRadioActive.set(false);
		audioSession.stop();
	}

	private native int initialWithUrl(String urlStr);

	private native void videoPlayer(Bitmap outPut, Runnable finishCallback);

	private native void record(String recordPath);

	private native void play(Bitmap outPut, Runnable finishCallback);

	private native void setAudioMuteFlag(int mute);

	private native void stop();

	private native void destory();

	/**
	 * Paints the surface black only on the first stop. Teardown then clears playing, destroys
	 * audio and the native player, recycles the frame, and disconnects.
	 */
	public void stopDisplay() {

		if (!stopped) {
			Canvas canvas = surfaceHolder.lockCanvas(null);
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}

		playing.set(false);
		if (audioSession != null) {
			audioSession.destroy();
			audioSession = null;
		}
		// The native player is torn down before frameBitmap is recycled, because native playback
		// writes into that bitmap.
		destory();

		BitmapUtil.recycleBitmap(frameBitmap);
		frameBitmap = null;

		// Only a started connection is closed. Clearing descriptorReceiver also ends the polling
		// loop in connectRtsp.
		if (null != descriptorReceiver) {
			rtspClient.disconnect(1);
			descriptorReceiver = null;
			Logger.error(logTag, " rtspClient.disconnect finish");
		}

		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			Logger.info(logTag, "free bitmap");
			frameBitmap.recycle();
			frameBitmap = null;
		}
		stopped = true;
	}

	/**
	 * A network state of 0 reports ERR_NET_CLOSED (1). Otherwise cached credentials are reused, or
	 * fetched first.
	 */
	public void startDisplay() {
		if (!playing.getAndSet(true)) {
			stopped = false;
			if (frameBitmap == null || frameBitmap.isRecycled()) {
				frameBitmap = Bitmap.createBitmap(384, 288, Bitmap.Config.ARGB_8888);
			}
			// start new playing
			if (NetworkUtils.getNetworkState(context) == 0) {
				notifyPlayResult(VideoPlayErrCode.ERR_NET_CLOSED);
			} else {
				if (!account.isEmpty() && !hashValue.isEmpty()) {
					Logger.info(logTag, "hash value exist!");
					this.connectRtsp();
				} else {
					Logger.error(logTag, "have no hash value,get from cloud!");
					getAuthenHashValueFromCloud();
				}
			}
		}
	}

	/**
	 * A true muteFlag passes 0 to the native flag and false passes 1.
	 */
	public void setMuteFlag(boolean muteFlag) {
		if (muteFlag) {
			setAudioMuteFlag(0);
		} else {
			setAudioMuteFlag(1);
		}
	}

	public void startRecord(String videoSavePath) {
		if (videoSavePath != null) {
			record(videoSavePath);
		}
	}

	public void stopRecord() {
		stop();
	}

	public Bitmap capture() {
		if (frameBitmap == null) {
			return null;
		}
		// Returns a mutable copy, so the caller's bitmap outlives the recycling of frameBitmap in
		// stopDisplay.
		return frameBitmap.copy(frameBitmap.getConfig(), true);
	}

	private String getUrl() {
		return url;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		Logger.error(logTag, "surfaceChanged");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.error(logTag, "surfaceCreated");
		// Resets stopped, which surfaceDestroyed or stopDisplay set, before playback starts again.
		stopped = false;

		startDisplay();
	}

	private volatile boolean stopped = false;

	/**
	 * connect to stream server
	 */
	private void connectRtsp() {
		synchronized (lock) {
			completed = false;
		}
		// A fresh receiver per connection. The proxy client fills in its descriptor while the
		// second task polls it.
		descriptorReceiver = new RtspDescriptorRecieverImpl(callback);

		ThreadUtils.execute(new Runnable() {
			public void run() {
				String server = resolveHost(MobileSDKInitalCache.getInstance().getNetopenServer());
				// The server name is resolved to an address first, and the name itself is kept if
				// resolution fails. PlayTask is given to the client along with the relay flag, the
				// fixed port and the credentials.
				rtspClient.connectRtspServerProxy(0, useRelay, server, 3478, account, hashValue, descriptorReceiver,
						new PlayTask(), serialNumber);
			}
		});
		ThreadUtils.execute(new Runnable() {
			// wait for the descriptor, then ask the service to connect the stream
			public void run() {

				// Polls every 100 ms until the descriptor is non-empty, the receiver is cleared,
				// or stopped is set.
				while (true) {
					RtspDescriptorRecieverImpl current = descriptorReceiver;
					if (null != current && !stopped) {
						if (current.getDescriptor() == null || "".equals(current.getDescriptor())) {
							try {
								Logger.error(logTag, "841:" + current.getConnectID());
								TimeUnit.MILLISECONDS.sleep(100);
							} catch (InterruptedException e) {
								Logger.error(logTag, "", e);
							}
						} else {

							break;
						}
					} else {
						break;
					}
				}

				// Read again because stopDisplay may have cleared the field while the loop ran.
				RtspDescriptorRecieverImpl receiver = descriptorReceiver;
				if (null == receiver) {
					Logger.debug(logTag, "descriptorReciever is null");
					return;
				}

				if (stopped) {
					setCompleted();
				}else{
					String deceiptor = receiver.getDescriptor();
					Logger.error(logTag, "852:" + deceiptor);
					// A descriptor starting with "-1" is reported as -1 and no stream connection
					// is requested.
					if (deceiptor.startsWith("-1")) {
						if (null != callback) {
							callback.playHandle(-1);
						}
						return;
					}
					Logger.debug("RTSP", "descriptor" + deceiptor);
					RtspService.getInstance().ontConnectRtspServer(receiver.getDescriptor(), deviceId, new Callback() {
						
						@Override
						public void handle(Object response) {
							
						}

						@Override
						public void exception(ActionException exception) {
							// Only error code "-1" is acted on: the display is stopped and -1
							// (ERR_CAM_IN_USE) is reported. Other codes are ignored.
							String errorMsg = exception.getErrorCode();
							if ("-1".equals(errorMsg)) {
								setCompleted();
								stopDisplay();
								notifyPlayResult(Integer.parseInt(errorMsg));
							}
						}
					});
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
	 * )
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Setting stopped before stopDisplay makes worker threads abandon setup, and it also makes
		// stopDisplay skip the black fill.
		stopped = true;
		stopDisplay();
	}

	/**
	 * Set the completed flag.
	 */
	public void setCompleted() {
		synchronized (lock) {
			completed = true;
		}
	}

	/**
	 * Starts playback once the RTSP proxy is connected.
	 */
	private final class PlayTask implements Runnable {

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Moves setup off the caller's thread. The 100 ms sleep below delays initialWithUrl.
			ThreadUtils.execute(new Runnable() {

				@SuppressLint("NewApi")
				public void run() {
					if (stopped) {
						setCompleted();
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

						Logger.error("RTSP", "InterruptedException");
					}

					int nResolution = 0;
					if (definitionType == DefinitionType.SD) {
						nResolution = 1;
					} else if (definitionType == DefinitionType.HD) {
						nResolution = 0;
					}
					int res = initialWithUrl("rtsp://127.0.0.1:" + rtspClient.getRtspPort() + "/camera/" + nResolution
							+ "/" + serialNumber);

					// Any non-zero result from initialWithUrl is reported as -1.
					if (res != 0) {
						Logger.debug("SUr", "initialWithUrl failed.");
						setCompleted();
						if (null != callback) {
							callback.playHandle(-1);
						}
						return;
					}
					if (null != callback) {
						// Success is reported here and again by RenderTask on the first drawn
						// frame.
						callback.playHandle(0);
					}

					int backChannelPort = rtspClient.getBackChannelPort();
					String backChannelDesc = rtspClient.getBackChannelDesc();

					Logger.debug("SUr", "initialWithUrl backChannelDesc length:" + backChannelDesc.length());
					// PCMA is chosen when the back channel description contains it in any letter
					// case, otherwise PCMU.
					if (audioSession == null) {
						if (backChannelDesc.toUpperCase(Locale.US).contains("PCMA")) {
							audioSession = RtpAudioFactory.createAudioSession(RtpAudioFactory.PCMA);
						} else {
							audioSession = RtpAudioFactory.createAudioSession(RtpAudioFactory.PCMU);
						}
					}
					try {
						Logger.debug(logTag, "audioSession.init...");
						// Binds the talk-back session to the proxy's back channel port on the
						// loopback address. Any failure reports -1.
						audioSession.init(InetAddress.getByName("127.0.0.1"), backChannelPort);
					} catch (UnknownHostException e) {
						Logger.error(logTag, e.getMessage(), e);
						setCompleted();
						notifyPlayResult(-1);
						return;
					} catch (IOException e) {
						Logger.error(logTag, e.getMessage(), e);
						setCompleted();
						notifyPlayResult(-1);
						return;
					}

					setCompleted();

					playing.set(true);
					// RenderTask is handed to the native player, which runs it to draw frameBitmap
					// onto the surface.
					play(frameBitmap, new RenderTask());

				}
			});
		}
	}

	/**
	 * render video data to window
	 */
	private final class RenderTask implements Runnable {

		/**
		 * Limits the first-frame playHandle(0) to once for each RenderTask instance.
		 */
		private boolean oneFrame = true;

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			if (frameBitmap != null) {
				Canvas canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas();
					if (canvas != null) {
						if (playing.get()) {
							Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setStyle(Paint.Style.FILL);
							int width = frameBitmap.getWidth();
							int height = frameBitmap.getHeight();
							// Scales to fit while keeping aspect ratio and centres the frame. With
							// a 384x288 frame on a 1080x1920 surface, 1920*384 > 1080*288, so the
							// scale is 1080/384 = 2.8125, the drawn height is 810 and the y offset
							// is 555. On a 1920x1080 surface the scale is 3.75, the width is 1440
							// and the x offset is 240.
							drawMatrix.reset();

							// 译码得到的图片不需要处理了
							if (surfaceHeight * width > surfaceWidth * height) {
								// Screen is taller
								drawMatrix.postScale((float) surfaceWidth / width, (float) surfaceWidth / width);
								drawMatrix.postTranslate(0, (float) (surfaceHeight - (float) surfaceWidth * height
										/ width) / 2);
							} else {
								// Screen is wider
								drawMatrix.postScale((float) surfaceHeight / height, (float) surfaceHeight / height);
								drawMatrix.postTranslate((float) (surfaceWidth - (float) surfaceHeight * width
										/ height) / 2, 0);
							}

							// Notify play finished if this is the first played
							// frame
							if (oneFrame) {
								if (null != callback) {
									callback.playHandle(0);
								}
								oneFrame = false;
							}
							canvas.drawBitmap(frameBitmap, drawMatrix, paint);
						} else {
							// After stopDisplay clears playing, frames draw as black.
							canvas.drawColor(Color.BLACK);
						}
					}

				} finally {
					if (canvas != null) {
						// Posting in finally releases the canvas lock even if drawing throws.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	private void notifyPlayResult(int result) {
		if (null != callback) {
			callback.playHandle(result);
		}
	}

	/**
	 * Fetches account, password and realm, derives hashValue, then connects. A null response does
	 * nothing. On failure the error code string is parsed as an int and reported.
	 */
	private void getAuthenHashValueFromCloud() {
		RtspService.getInstance().getTurnServerAuthenValue(deviceId, new Callback() {
			
			@Override
			public void handle(Object response) {
				JSONObject responseMessage = (JSONObject) response;
				if (null != responseMessage) {
					account = JsonUtil.getParameter(responseMessage, "account");
					password = JsonUtil.getParameter(responseMessage, "password");
					realm = JsonUtil.getParameter(responseMessage, "realm");
					hashValue = EncryptHandler.encrypt(account + password + realm, "SHA-256");
					connectRtsp();
				}
			}

			@Override
			public void exception(ActionException exception) {
				String errorMsg = exception.getErrorCode();
				notifyPlayResult(Integer.parseInt(errorMsg));
			}
		});
	}

	/**
	 * Returns a surface-sized bitmap with the frame drawn unscaled at the top-left corner.
	 */
	private Bitmap getCurrentBitmap() {
		Bitmap bmp = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
		// 通过创建画布并绑定到创建的空白位图，操作这个bmp就是操作原始的图像。
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(frameBitmap, 0, 0, null);
		return bmp;
	}

	/**
	 * Returns the resolved IP address text. On lookup failure it logs and returns the input
	 * unchanged.
	 */
	private static String resolveHost(String dest) {
		InetAddress addr;
		try {
			addr = InetAddress.getByName(dest);
			dest = addr.getHostAddress();
		} catch (UnknownHostException e) {
			Logger.error(logTag, e.getMessage(), e);
		}
		return dest;
	}

}
