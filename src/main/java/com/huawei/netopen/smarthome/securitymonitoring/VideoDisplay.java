/*
 * Shows live camera or recorded video on a SurfaceView by having native decoders fill a shared
 * Bitmap, which is then drawn scaled to fit the surface. The first constructor sets up camera
 * mode. Surface callbacks start playback, startPlaying picks a local (Wi-Fi gateway) or P2P route,
 * and RtspClient opens a proxy. Native initialialWithUrl then reads the proxy's local RTSP port,
 * and an RTP audio session carries the talk-back channel. The second constructor plays a given
 * stream URL through MyThread and videoPlayer, with audio on an AudioTrack and position updates
 * sent to msgHandler. bitmap, width, height, matrix and the playing and ifBreak flags are shared
 * by the worker threads and draw runnables.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.huawei.netopen.smarthome.rtspproxy.audio.RtpAudioFactory;
import com.huawei.netopen.smarthome.rtspproxy.audio.RtpAudioSession;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.videoview.NativeTester;
import com.huawei.smarthome.rtspproxy.RtspDescriptorRecieverImpl;
import com.huawei.smarthome.rtspproxy.client.RtspClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds two mostly separate modes: camera mode (sfh, myHandler, playing, rtspClient) and
 * stream-URL mode (surfaceHolder, msgHandler, isPlaying, mAudioTrack); the draw and aspect-fit
 * code is repeated in each.
 */
public class VideoDisplay extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = VideoDisplay.class.getName();

    /**
     * Sample rate in Hz for the mono 16-bit AudioTrack built by initAudioSession.
     */
    private static final int AUDIO_SAMPLE_RATE = 8000;

    /**
     * Status codes; of these, PLAYING and PLAY_OVER are sent as Message.what to msgHandler in
     * stream-URL mode.
     */
    public static final int PLAY_WAIT = 0;

    public static final int PLAYING = 1;

    public static final int PLAY_OVER = 2;

    public static final int PLAY_PAUSE = 3;

    public static final int PLAY_STOP = -1;

    public static final String VIDEO = "videoPlayer";

    public static final String LIVE = "livePlayer";

    /**
     * Bundle keys under which getCurrentTime posts position and duration with each PLAYING
     * message.
     */
    public static final String CURRENT_PLAY_TIME = "currentTime";

    public static final String TOTAL_PLAY_TIME = "totalTime";

    private RequestQueue mRequestQueue;

    /**
     * Application context, set only by the camera-mode constructor; startPlaying and playNear pass
     * it to NetworkUtils.
     */
    private Context context;

    /**
     * Holder for camera mode; it stays null in stream-URL mode, so surfaceChanged then skips the
     * redraw.
     */
    private SurfaceHolder sfh;

    /**
     * Frame buffer handed to native play or videoPlayer and drawn by the runnables; stopDisplay
     * recycles it, startPlaying recreates it at 384x288, and setBitmapSize replaces it.
     */
    private Bitmap bitmap;

    /**
     * Surface size used for aspect fitting; surfaceChanged updates it, and the stream-URL
     * constructor seeds it with the display size.
     */
    private int width = 0;

    private int height = 0;

    /**
     * One matrix reused by every draw, so each draw resets it before scaling and translating.
     */
    private Matrix matrix;

    /**
     * Receives PLAY_SUCCEED or PLAY_DEFEATED after native init, and the delayed messages from
     * sendMsg.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler;

    private RtspClient rtspClient;

    private RtspDescriptorRecieverImpl descriptorReciever;

    /**
     * Lock taken around the resets of startedCompleted and the writes to
     * MainActivity.cameraCloseFlag.
     */
    private Object notiyObject = new Object();

    /**
     * False while a camera connection attempt is in flight, set back to true by setCompleted;
     * stopDisplay only logs it.
     */
    private Boolean startedCompleted = true;

    /**
     * Set by clickToDisplay so repeat clicks don't start a second connection; the draw runnables
     * show the frame only while it is true and paint black otherwise.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);

    private AtomicBoolean audioSessionRuning = new AtomicBoolean(false);

    private RtpAudioSession audioSession;

    /**
     * Passed to connectRtspServerProxy on both routes.
     */
    private boolean twoWayTalkFlag = true;

    /**
     * Re-entry guard so nested or repeated stopDisplay calls return at once while a stop is
     * running.
     */
    private boolean hasCallStop = false;

    /**
     * Stored mute state, reapplied to native code after each init; while true, audioReady drops
     * incoming samples.
     */
    private boolean muteFlag = false;

    /**
     * Set when the surface goes away or playback stops; pending connection callbacks then abandon
     * the start, stopDisplay skips drawing, and audio playback stops.
     */
    private boolean ifBreak = false;

    /**
     * "smooth" selects camera source 1; "high", null or any other value selects source 0.
     */
    private String definitionType;

    private String sn;

    private CameraVedioFragment_new cameraVedioFragment_new;

    /**
     * 45 s timeout, zero retries, backoff multiplier 1.0.
     */
    RetryPolicy retryPolicy;

    // Load the NEON-optimized native libraries when the CPU supports them
    static {
        NativeTester nativeTester = new NativeTester();
        if (nativeTester.isNeon()) {
            System.loadLibrary("ffmpeg_neon");
            System.loadLibrary("rtspclient_neon");
        } else {
            // Either branch loads the two libraries that the native methods below bind to.
            System.loadLibrary("ffmpeg");
            System.loadLibrary("rtspclient");
        }
    }

    /**
     * The fragment must already be attached, since its activity supplies both the view context and
     * the application context.
     */
    public VideoDisplay(CameraVedioFragment_new cameraVedioFragment_new, String sn,
                        String definition, BaseHandler<BaseHandler.BaseHandlerCallBack> processHandler) {
        super(cameraVedioFragment_new.getActivity());
        this.context = cameraVedioFragment_new.getActivity().getApplicationContext();

        this.cameraVedioFragment_new = cameraVedioFragment_new;
        mRequestQueue = HttpClient.getInstance().getRequestQueue();
        retryPolicy = new DefaultRetryPolicy(45000, 0, 1.0f);
        this.sn = sn;
        definitionType = definition;
        myHandler = processHandler;
        sfh = getHolder();
        // Once registered, surfaceCreated, surfaceChanged and surfaceDestroyed drive start, redraw
        // and stop.
        sfh.addCallback(this);
        matrix = new Matrix();
        rtspClient = new RtspClient();
        // Default frame size until setBitmapSize supplies the stream's dimensions.
        bitmap = Bitmap.createBitmap(384, 288, Config.ARGB_8888);
        Logger.error(TAG, "SUr begin");
    }

    private String url;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> msgHandler;

    /**
     * Stream-URL mode: sfh, rtspClient and context stay null here, so stopDisplay returns at once
     * and playback is controlled through play() and stopPlay().
     */
    public VideoDisplay(Context context, BaseHandler<BaseHandler.BaseHandlerCallBack> processHandler, String streamUrl,
                        String playType) {
        super(context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        msgHandler = processHandler;
        matrix = new Matrix();
        bitmap = Bitmap.createBitmap(384, 288, Config.ARGB_8888);
        Logger.error(TAG, "225:" + streamUrl);
        setUrl(streamUrl);
        // The AudioTrack is opened and started now, so audioReady can write to it as soon as
        // frames arrive.
        initAudioSession();

        // Display size stands in until surfaceChanged reports the real surface size.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Native entry points; camera mode treats any nonzero initialWithUrl result as failure, while
     * MyThread treats only negative results as failure.
     */
    public native int initialWithUrl(String uri);

    public native void record(String fileName);

    public native void stop();

    /**
     * Receives the shared bitmap and a runnable whose run() draws that bitmap onto the surface.
     */
    public native void play(Bitmap bitmap, Runnable playVideo);

    public native void preDestory();

    public native void destory();

    public native void videoPlayer(Bitmap bitmap, Runnable playVideo);

    /**
     * Takes 0 to mute and 1 to unmute, as mapped by setMuteFlag.
     */
    public native void setAudioMuteFlag(int index);

    private SurfaceHolder surfaceHolder;

    /**
     * Maps true to native index 0 and false to 1; the camera start path calls it again after init
     * so the stored choice applies to the new native session.
     */
    public void setMuteFlag(boolean muteFlag) {
        this.muteFlag = muteFlag;
        if (this.muteFlag) {
            setAudioMuteFlag(0);
        } else {
            setAudioMuteFlag(1);
        }
    }

    public void setCameraSn(String cameraSn) {
        this.sn = cameraSn;
    }

    /**
     * Records the new size, and in camera mode redraws the last frame so its fit matches the new
     * surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info(TAG, "surfaceChanged");
        this.width = width;
        this.height = height;
        if (sfh != null) {
            freshVideoCanvas();
        }
    }

    /**
     * Remote route: marks a start as in progress and clears the camera-closed flag. It then, on a
     * worker thread, connects the proxy in mode 0 to the configured server. When the proxy calls
     * back, a second worker initialises the decoder, sets up talk-back audio and starts native
     * play.
     */
    private void playOverP2P() {
        Logger.error(TAG, "start playOverP2P");
        synchronized (notiyObject) {
            startedCompleted = false;
            MainActivity.cameraCloseFlag = false;
        }
        if (descriptorReciever == null) {
            descriptorReciever = new RtspDescriptorRecieverImpl(myHandler);
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The host comes from shared preferences; getIP returns the literal address, or
                // the unresolved name if lookup fails.
                String serverHostname = BaseSharedPreferences.getString("SERVERIP");
                String serverIp = getIP(serverHostname);
                // Mode 0 here versus 1 in playNear selects the route; the callback runnable runs
                // once the proxy is ready, and sn names the camera.
                rtspClient.connectRtspServerProxy(0, twoWayTalkFlag, serverIp, 3478, descriptorReciever, new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtils.execute(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                Logger.debug(TAG, "begin run");
                                // The surface was destroyed or a stop was requested while
                                // connecting, so the start is marked complete and dropped.
                                if (ifBreak) {
                                    setCompleted();
                                    return;
                                }
                                try {
                                    // Short pause before native init; an interruption is only
                                    // logged, and init goes ahead.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Logger.error("RTSP", "InterruptedException");
                                }
                                int sourceIndex = 0;
                                if ("smooth".equals(definitionType)) {
                                    sourceIndex = 1;
                                } else if ("high".equals(definitionType)) {
                                    sourceIndex = 0;
                                }
                                Logger.info(TAG,
                                        "initialWithUrl :rtsp://127.0.0.1:" + rtspClient.getRtspPort() + "/camera/" + sourceIndex + "/" + sn);
                                int initFlag = initialWithUrl(
                                        "rtsp://127.0.0.1:" + rtspClient.getRtspPort() + "/camera/" + sourceIndex + "/" + sn);

                                // Any non-zero result reports PLAY_DEFEATED to myHandler;
                                // PLAY_SUCCEED below signals a successful init.
                                if (initFlag != 0) {
                                    Logger.debug("SUr", "initialWithUrl failed.");
                                    setCompleted();
                                    if (myHandler != null) {
                                        Message msg = myHandler.obtainMessage();
                                        msg.what = CameraVedioFragment_new.PLAY_DEFEATED;
                                        myHandler.sendMessage(msg);
                                    }
                                    return;
                                }
                                // Reapplies the stored mute choice to the newly initialised native
                                // session.
                                setMuteFlag(muteFlag);

                                if (myHandler != null) {
                                    Message msg = myHandler.obtainMessage();
                                    msg.what = CameraVedioFragment_new.PLAY_SUCCEED;
                                    myHandler.sendMessage(msg);
                                }
                                Logger.debug(TAG, "init finish");
                                // The proxy reports the local port and description for the
                                // talk-back channel once it is connected.
                                int backChannelPort = rtspClient.getBackChannelPort();
                                String backChannelDesc = rtspClient.getBackChannelDesc();
                                Logger.debug("SUr", "initialWithUrl backChannelDesc length:" + backChannelDesc.length());
                                // The audio session is created once and reused on later starts. A
                                // back-channel description naming PCMA in any case selects PCMA;
                                // any other description selects PCMU.
                                if (audioSession == null) {
                                    if (backChannelDesc.toUpperCase(Locale.US).contains("PCMA")) {
                                        audioSession = RtpAudioFactory.createAudioSession(RtpAudioFactory.PCMA);
                                    } else {
                                        audioSession = RtpAudioFactory.createAudioSession(RtpAudioFactory.PCMU);
                                    }
                                }
                                try {
                                    Logger.debug(TAG, "audioSession.init...");
                                    // Binds the audio session to the back channel on loopback; on
                                    // either failure the method returns before play, so no frames
                                    // are drawn and startedCompleted stays false.
                                    audioSession.init(InetAddress.getByName("127.0.0.1"), backChannelPort);
                                } catch (UnknownHostException e) {
                                    Logger.error(TAG, e.getMessage(), e);
                                    return;
                                } catch (IOException e) {
                                    Logger.error(TAG, e.getMessage(), e);
                                    return;
                                }
                                // The start is marked complete before the bitmap and
                                // FarPlayRunnable are handed to native play.
                                setCompleted();
                                play(bitmap, new FarPlayRunnable());
                                setCompleted();
                            }
                        });
                    }
                }, sn);

            }
        });
    }

    /**
     * Redraws the current frame off the UI thread with the remote route's draw runnable, no matter
     * which route is active.
     */
    private void freshVideoCanvas() {
        ThreadUtils.execute(new FarPlayRunnable());
    }

    /**
     * Local route: same sequence as playOverP2P, but it connects in mode 1 to the Wi-Fi host
     * address, draws with NearPlayRunnable, and does not call setCompleted again after play.
     */
    private void playNear() {
        synchronized (notiyObject) {
            MainActivity.cameraCloseFlag = false;
            startedCompleted = false;

        }
        if (descriptorReciever == null) {
            descriptorReciever = new RtspDescriptorRecieverImpl(myHandler);
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The Wi-Fi host address reported by NetworkUtils is used as the proxy target on
                // this route.
                String gatewayIp = NetworkUtils.getWifiHost(context);
                Logger.debug(TAG, "playNear gatewayIp: " + gatewayIp);
                rtspClient.connectRtspServerProxy(1, twoWayTalkFlag, gatewayIp, 3478, descriptorReciever, new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtils.execute(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                Logger.debug(TAG, "begin run");
                                if (ifBreak) {
                                    setCompleted();
                                    return;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Logger.error("RTSP", "InterruptedException");
                                }
                                int sourceIndex = 0;
                                if ("smooth".equals(definitionType)) {
                                    sourceIndex = 1;
                                } else if ("high".equals(definitionType)) {
                                    sourceIndex = 0;
                                }
                                Logger.debug(TAG, "rtsp://127.0.0.1:" + rtspClient.getRtspPort() + "/camera/" + sourceIndex + "/" + sn);
                                int initFlag = initialWithUrl("rtsp://127.0.0.1:" + rtspClient.getRtspPort() + "/camera/" + sourceIndex + "/" + sn);
                                if (initFlag != 0) {
                                    Logger.debug("SUr", "initialWithUrl failed.");
                                    setCompleted();
                                    if (myHandler != null) {
                                        Message msg = myHandler.obtainMessage();
                                        msg.what = CameraVedioFragment_new.PLAY_DEFEATED;
                                        myHandler.sendMessage(msg);
                                    }
                                    return;
                                }
                                setMuteFlag(muteFlag);
                                if (myHandler != null) {
                                    Message msg = myHandler.obtainMessage();
                                    msg.what = CameraVedioFragment_new.PLAY_SUCCEED;
                                    myHandler.sendMessage(msg);
                                }
                                Logger.debug(TAG, "init finish");
                                int backChannelPort = rtspClient.getBackChannelPort();
                                String backChannelDesc = rtspClient.getBackChannelDesc();
                                Logger.debug("SUr", "initialWithUrl backChannelDesc:" + backChannelDesc);
                                if (audioSession == null) {
                                    if (backChannelDesc.toUpperCase(Locale.US).contains("PCMA")) {
                                        audioSession = RtpAudioFactory.createAudioSession(RtpAudioFactory.PCMA);
                                    } else {
                                        audioSession = RtpAudioFactory.createAudioSession(RtpAudioFactory.PCMU);
                                    }
                                }
                                try {
                                    Logger.debug(TAG, "audioSession.init...");
                                    audioSession.init(InetAddress.getByName("127.0.0.1"), backChannelPort);
                                } catch (UnknownHostException e) {
                                    Logger.error(TAG, e.getMessage(), e);
                                    return;
                                } catch (IOException e) {
                                    Logger.error(TAG, e.getMessage(), e);
                                    return;

                                }
                                setCompleted();
                                play(bitmap, new NearPlayRunnable());
                            }
                        });
                    }
                }, sn);

            }
        });

    }

    /**
     * Clears the stop flag, and in camera mode starts playback only when the fragment reports
     * isDisplay(); stream-URL mode never starts here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info(TAG, "surfaceCreated");
        ifBreak = false;
        if (cameraVedioFragment_new != null && cameraVedioFragment_new.isDisplay()) {
            clickToDisplay();
        }
    }

    /**
     * ifBreak is set before stopping so that stopDisplay skips locking the canvas of a surface
     * being torn down and pending connect callbacks abort.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.error(TAG, "============surfaceDestroyed is call");
        ifBreak = true;
        stopDisplay();
    }

    /**
     * Locks on this rather than on notiyObject.
     */
    public synchronized void setCompleted() {
        startedCompleted = true;
    }

    /**
     * Teardown order: proxy preStop and native preDestory first, then a black frame, then audio
     * session, proxy disconnect, native destory, bitmap recycle and finally cameraCloseFlag. It
     * returns early if a stop is already running or in stream-URL mode, where rtspClient is null.
     */
    public void stopDisplay() {
        if (hasCallStop || rtspClient == null) {
            return;
        }
        hasCallStop = true;
        rtspClient.preStop();
        preDestory();
        Logger.info("rtsp--stop", startedCompleted.toString());
        // The surface is painted black only when it is not being destroyed, since locking it then
        // is not possible.
        if (!ifBreak) {
            Canvas canvas = sfh.lockCanvas(null);
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                sfh.unlockCanvasAndPost(canvas);
            }
        }
        // Clearing playing makes the draw runnables paint black and lets clickToDisplay start
        // again.
        playing.set(false);
        if (audioSession != null) {
            audioSession.destroy();
            audioSession = null;
        }
        // A non-null receiver marks an earlier connection; clearing it makes the next start build
        // a fresh one.
        if (descriptorReciever != null) {
            rtspClient.disconnect(1);
            descriptorReciever = null;
            Logger.error(TAG, " rtspClient.disconnect finish");
        }
        destory();
        // After recycling, saveBitmap returns null until startPlaying recreates the buffer.
        BitmapUtil.recycleBitmap(bitmap);
        // Left true so late connection callbacks abort; startPlaying and surfaceCreated clear it.
        ifBreak = true;
        hasCallStop = false;
        synchronized (notiyObject) {
            MainActivity.cameraCloseFlag = true;
        }

    }

    /**
     * getAndSet lets only the first call start while playing is false; later calls are ignored
     * until stopDisplay or a no-network result clears it.
     */
    public void clickToDisplay() {
        Logger.debug(TAG, "clickToDisplay");
        if (!playing.getAndSet(true)) {
            startPlaying();
        }
    }

    /**
     * Unlike clickToDisplay, starts even when playing is already true.
     */
    public void restartPlaying() {
        Logger.debug(TAG, "restartPlaying");
        playing.getAndSet(true);
        startPlaying();
    }

    /**
     * Network state 1 with Util.isConectCurtenFamilyOnt(context) true picks playNear; state 0
     * shows an error and clears playing; every other case picks playOverP2P.
     */
    protected void startPlaying() {
        ifBreak = false;
        // stopDisplay recycles the buffer, so a restart after a stop needs a new one.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(384, 288, Config.ARGB_8888);
        }
        int netWorkType = NetworkUtils.getNetworkState(context);
        // 1: Wi-Fi, 0: no network
        if (1 == netWorkType && Util.isConectCurtenFamilyOnt(context)) {
            playNear();
        } else if (netWorkType == 0) {
            ToastUtil.show(BaseApplication.getInstance(), R.string.network_err);
            playing.set(false);
        } else {
            playOverP2P();
        }
    }

    /**
     * A zero dimension keeps the current bitmap and reports PLAY_DEFEATED, the same code as a
     * failed init.
     */
    public void setBitmapSize(int width, int height) {
        Logger.debug("Sur", "setsize");
        if ((width == 0) || (height == 0)) {
            if (myHandler != null) {
                Logger.error(TAG, "here is err 1150");
                Message msg = myHandler.obtainMessage();
                msg.what = CameraVedioFragment_new.PLAY_DEFEATED;
                myHandler.sendMessage(msg);
            }
        } else {
            // play receives whichever bitmap is current when it is called, so sizes must be set
            // before starting.
            bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        }
    }

    /**
     * Returns a mutable copy the caller can keep after the shared buffer is recycled, or null if
     * it already is.
     */
    public Bitmap saveBitmap() {
        Bitmap bit;
        if (!bitmap.isRecycled()) {
            bit = bitmap.copy(bitmap.getConfig(), true);
        } else {
            bit = null;
        }
        return bit;
    }

    /**
     * Draws the frame unscaled at the top-left of a surface-sized bitmap, leaving the rest
     * transparent; width and height must both be positive, as Bitmap.createBitmap rejects zero.
     */
    public Bitmap getCurrentBitmap() {
        Bitmap bit = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas can = new Canvas(bit);
        if (bitmap != null) {
            can.drawBitmap(bitmap, 0, 0, null);
        }
        return bit;
    }

    /**
     * Always returns true; the flag is set even when no audio session exists yet, in which case
     * nothing starts.
     */
    public boolean startTwoWayRadio() {
        audioSessionRuning.set(true);
        if (audioSession != null) {
            audioSession.start();
        }
        return true;
    }

    public void stopTwoWayRadio() {
        audioSessionRuning.set(false);
        if (audioSession != null) {
            audioSession.stop();
        }
    }

    /**
     * Returns the numeric address text when resolution succeeds, or hostName unchanged when it
     * fails.
     */
    public String getIP(String hostName) {
        String ip = hostName;
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(hostName);
        } catch (UnknownHostException e) {
            Logger.error(TAG, "", e);
            return ip;
        }
        ip = inetAddress.getHostAddress();
        return ip;

    }

    public void setBreak(boolean ifBreak) {
        this.ifBreak = ifBreak;
    }

    /**
     * Stream-URL worker: a negative init result is only logged and sends no message; a missing
     * bitmap or a stop sends PLAY_OVER; otherwise it hands off to videoPlayer.
     */
    class MyThread implements Runnable {

        @SuppressLint("NewApi")
        @Override
        public void run() {

            // 调用jni层的initialWithUrl()方法,作用初始化
            int returnCode = initialWithUrl(getUrl());
            if (returnCode < 0) {
                Logger.info("initialWithUrl", " returnCode error:" + returnCode);
            } else if (bitmap == null || !isPlaying) {
                Logger.error("bitmap ", " null!");
                sendPlayOverMessage();
            } else {
                videoPlayer(bitmap, new PlayVideoRunnable());
            }
        }
    }

    // jni层会回调这个类的方法
    private class PlayVideoRunnable implements Runnable {
        // method to post video data
        @Override
        public void run() {
            // Without a bitmap nothing is drawn and the surface keeps its last frame.
            if (bitmap != null) {
                Canvas canvas = null;
                try {
                    canvas = surfaceHolder.lockCanvas(null);
                    if (canvas == null) {
                        Logger.info(TAG, "play over?! cavas is null!");
                        return;
                    }
                    if (isPlaying) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setStyle(Style.FILL);
                        int mWidth = bitmap.getWidth();
                        int mHeight = bitmap.getHeight();

                        matrix.reset();

                        // Fits the frame inside the surface and centres it: a 1080x1920 surface
                        // with a 384x288 frame compares 737280 > 311040, so scale is 2.8125,
                        // scaled height 810 and yLift (1920-810)/2 = 555.
                        if ((height * mWidth) > (width * mHeight)) {
                            float scale = (float) width / mWidth;
                            matrix.postScale(scale, scale);
                            float yLift = (height - (((float) width * mHeight) / mWidth)) / 2;
                            matrix.postTranslate(0, yLift);
                        } else {
                            // Example: a 1920x1080 surface with a 384x288 frame gives scale 3.75,
                            // scaled width 1440 and xLift 240.
                            float scale = (float) height / mHeight;
                            matrix.postScale(scale, scale);
                            float xLift = (width - (((float) height * mWidth) / mHeight)) / 2;
                            matrix.postTranslate(xLift, 0);
                        }
                        canvas.drawBitmap(bitmap, matrix, paint);
                    } else {
                        canvas.drawColor(Color.BLACK);
                    }
                } finally {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);

                    }
                }
            } else {
                Logger.info(TAG, "play over,bitmap is null,cloase thread!");
            }
        }

        // method to post audio data
        public void audioReady(short[] data) {
            // Samples go straight to the AudioTrack, with no mute check in this mode.
            Logger.debug(TAG, "Audio:");
            playback(data);
            Logger.debug(TAG, "Audio go on:");
        }

        // method to get current time
        public void getCurrentTime(long currentTime, long totalTime) {
            videoCurrentTime = currentTime;
            videoTotalTime = totalTime;
            // Keep playing only while at least 0.5s remains
            if (isPlaying && ((videoTotalTime - videoCurrentTime) >= 500)) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putLong(CURRENT_PLAY_TIME, currentTime);
                bundle.putLong(TOTAL_PLAY_TIME, totalTime);
                message.setData(bundle);
                // 事件码PLAYING 1
                message.what = PLAYING;
                msgHandler.sendMessage(message);
            } else {
                // 事件码2
                Logger.debug(TAG, " play over!");
                sendPlayOverMessage();
            }
            if (msgHandler == null) {
                Logger.debug(TAG, "proHandler is null");
            }
        }
    }

    /**
     * Camera draw runnable for the local route; it checks playing rather than isPlaying and draws
     * through sfh.
     */
    private class NearPlayRunnable implements Runnable {
        private boolean waiting = true;

        @Override
        public void run() {

            if (bitmap != null) {
                Canvas canvas = null;
                try {
                    canvas = sfh.lockCanvas(null);
                    if (canvas != null) {
                        if (playing.get()) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Style.FILL);
                            int mWidth = bitmap.getWidth();
                            int mHeight = bitmap.getHeight();

                            matrix.reset();

                            if ((height * mWidth) > (width * mHeight)) {
                                float scale = (float) width / mWidth;
                                matrix.postScale(scale, scale);
                                float yLift = (height - (((float) width * mHeight) / mWidth)) / 2;
                                matrix.postTranslate(0, yLift);
                            } else {
                                float scale = (float) height / mHeight;
                                matrix.postScale(scale, scale);
                                float xLift = (width - (((float) height * mWidth) / mHeight)) / 2;
                                matrix.postTranslate(xLift, 0);
                            }
                            // Black first so the bars outside the scaled frame don't keep stale
                            // pixels.
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(bitmap, matrix, paint);
                        } else {
                            canvas.drawColor(Color.BLACK);
                        }
                    }
                } finally {
                    if (canvas != null) {
                        sfh.unlockCanvasAndPost(canvas);
                    }
                }
            }
            return;
        }

        public void audioReady(short[] data) {
            // Samples are dropped when there is no session, a stop is under way, or audio is
            // muted.
            if (audioSession != null && !ifBreak && !muteFlag) {
                audioSession.playback(data);
            }
        }
    }

    /**
     * Camera draw runnable for the remote route, also used by freshVideoCanvas to redraw after a
     * resize.
     */
    private class FarPlayRunnable implements Runnable {
        private boolean waiting = true;

        @Override
        public void run() {
            if (bitmap != null) {
                Canvas canvas = null;
                try {
                    canvas = sfh.lockCanvas(null);
                    if (canvas != null) {
                        if (playing.get()) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Style.FILL);
                            int mWidth = bitmap.getWidth();
                            int mHeight = bitmap.getHeight();

                            matrix.reset();

                            if ((height * mWidth) > (width * mHeight)) {
                                float scale = (float) width / mWidth;
                                matrix.postScale(scale, scale);
                                float yLift = (height - (((float) width * mHeight) / mWidth)) / 2;
                                matrix.postTranslate(0, yLift);
                            } else {
                                float scale = (float) height / mHeight;
                                matrix.postScale(scale, scale);
                                float xLift = (width - (((float) height * mWidth) / mHeight)) / 2;
                                matrix.postTranslate(xLift, 0);
                            }

                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(bitmap, matrix, paint);
                        } else {
                            canvas.drawColor(Color.BLACK);
                        }
                    }
                } finally {
                    if (canvas != null) {
                        sfh.unlockCanvasAndPost(canvas);
                    }
                }
            } else {
                Logger.debug("FarPlayRunnable", "****play no call back bitmap");
            }
        }

        public void audioReady(short[] data) {
            if (audioSession != null && !ifBreak && !muteFlag) {
                audioSession.playback(data);
            }
        }

        public void noiseSuppress(short[] datas) {
        }
    }

    /**
     * Stream-URL playing flag: play() sets it, stopPlay and sendPlayOverMessage clear it, and
     * while it is false frames are painted black.
     */
    private boolean isPlaying;

    private AudioTrack mAudioTrack;

    /**
     * Last position and duration reported by native code through getCurrentTime.
     */
    private long videoCurrentTime = 0L;

    private long videoTotalTime = 0L;

    private void initAudioSession() {
        // Mono 16-bit PCM at 8 kHz, with the buffer set to twice the minimum size.
        int bufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, 2 * bufferSize, AudioTrack.MODE_STREAM);
        // Started at once, so written samples play as soon as they are queued.
        mAudioTrack.play();
    }

    private void playback(short[] pcminfo) {

        // In MODE_STREAM, write blocks until the samples are queued.
        mAudioTrack.write(pcminfo, 0, pcminfo.length);

    }

    // 定义自己的myThread
    private MyThread myThread;

    /**
     * If no worker is running, it rebuilds an AudioTrack that stopPlay released (release leaves it
     * STATE_UNINITIALIZED) and submits a fresh MyThread; otherwise it only sets isPlaying back to
     * true.
     */
    public void play() {
        if (myThread == null) {
            Logger.debug(TAG, "Thread has close,reOpen!");
            if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                initAudioSession();
            }
            myThread = new MyThread();
            // 把模式变为可用
            isPlaying = true;
            // Each start creates its own single-thread executor.
            Future<?> myThreadFt = Executors.newSingleThreadExecutor().submit(myThread);

            if (null == myThreadFt) {
                Logger.debug(TAG, "myThreadFt is null");
            }
        } else {
            if (!isPlaying) {
                Logger.debug(TAG, "play has stop, start play!");
                isPlaying = true;
            }
        }
    }

    /**
     * Clearing myThread makes the next play() start a new worker rather than just resuming.
     */
    public void stopPlay() {
        isPlaying = false;
        myThread = null;
        destory();
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
    }

    private void sendPlayOverMessage() {
        Message msg = Message.obtain();
        // isPlaying is cleared before PLAY_OVER is posted, so any later frames paint black.
        isPlaying = false;
        msg.what = PLAY_OVER;
        msgHandler.sendMessage(msg);

    }

    /**
     * Posts msg to myHandler on a worker thread after about 2 s; an interruption is logged and the
     * message is sent early.
     */
    public void sendMsg(final Message msg) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "InterruptedException");
                }
                myHandler.sendMessage(msg);
            }
        });
    }

    public void setDefinitionType(String definition) {
        Logger.debug(TAG, "setDefinitionType: " + definition);
        // The new value takes effect only at the next start, when the RTSP URL is built again.
        definitionType = definition;
        if (sfh != null) {
            Canvas canvas = sfh.lockCanvas(null);
            if (canvas != null) {
                Logger.debug(TAG, "canvas clear");
                canvas.drawColor(Color.BLACK);
                Paint paint = new Paint();
                // After the black fill, CLEAR wipes the surface to transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                sfh.unlockCanvasAndPost(canvas);
            }
        }

    }

}
