/*
 * Shows one camera's live video and wraps it with controls for play and stop, mute, stream
 * quality, snapshot, recording, pan moves, two-way talk and a full-screen mode. Its setup starts
 * in onCreateView: the device serial, name, brand and type are read from the host activity's
 * intent, and the per-camera mute and quality choices are read from preferences. Then showCameras
 * builds a VideoDisplay that is given playingStatusHandler. Status messages from that handler, and
 * the once-a-second ticks of the recording timer, all arrive in callBack on the main thread, which
 * updates the loading spinner, traffic text, timer and error dialogs. Most controls are gated by
 * isPlaying, which is true only when ifDisplay and finishedLoading are both set; pan commands are
 * gated by ptzFlag until the server answers.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceInfoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展视摄像头个人图像画面Fragment
 *
 */


public class CameraVedioFragment_new extends Fragment implements BaseHandler.BaseHandlerCallBack {
    /**
     * Message code handled in callBack; msg.obj carries an Integer error code, and some codes
     * start a retry path instead of an immediate dialog.
     */
    public static final int PLAY_DEFEATED = 1;

    /**
     * Message code the recording timer posts each second; msg.obj holds the elapsed seconds, which
     * callBack shows through setTime.
     */
    public static final int RECORDING = 0;


    /**
     * Message code that marks the stream as loaded: callBack sets finishedLoading and hides the
     * spinner.
     */
    public static final int PLAY_SUCCEED = 100;


    /**
     * Message code whose data Bundle carries "up" and "down" long values that callBack passes to
     * setTraffic.
     */
    public static final int UPDATE_TRAFFIC = 4;

    /**
     * Quality value kept in definitionType, saved under "definitionType-" plus the serial, and
     * passed to VideoDisplay.setDefinitionType.
     */
    public static final String VIDEO_DEFINITIONTYPE_SMOOTH = "smooth";

    /**
     * Default quality, used whenever no saved value exists for the camera.
     */
    public static final String VIDEO_DEFINITIONTYPE_HIGH = "high";

    /**
     * Message code the recording timer posts instead of RECORDING once FileUtil reports too little
     * disk space; callBack then stops playback and recording.
     */
    public static final int INADEQUATE_STORAGE_SIZE = 999;

    /**
     * Broadcast action that CameraOperatorBroadcastReceiver reacts to by saving any recording and
     * stopping playback.
     */
    public static final String STOP_DISPLAY = "stopDisplay";

    private static final String TAG = CameraVedioFragment_new.class.getName();
    public VideoDisplay monitorView;
    public ImageView controlLeft;
    public ImageView controlTop;
    public ImageView controlBottom;
    public ImageView controlRight;
    public ImageView controlCenter;
    public ImageView panelClose;
    private ImageView moveTop;
    private ImageView moveBottom;
    private ImageView moveLeft;
    private ImageView moveRight;
    public ImageView landScreenImg;
    public ImageView diplayStatusImg;
    /**
     * Elapsed recording seconds; reset by recordTime and incremented only by the timer loop on its
     * worker thread.
     */
    private int record = 0;
    /**
     * One-shot marker set by freshBottomBanner; the next animation end in showOrHideBottomBanner
     * clears it instead of toggling cameracontrolmenu.
     */
    private boolean isControlBottomBanner;
    private ImageView ivCameraTalk;
    public ImageView ivCameraStart;
    private ImageView ivCameraAutoRecord;
    public ImageView ivCameraCapture;
    public ImageView ivCameraRecord;
    private ImageView ivCameraControlBut;
    /**
     * True while landscape full-screen mode is active; landScreenImgClick is the only shown method
     * that flips it.
     */
    boolean isFullScreen;
    /**
     * Local playback mute choice, saved per camera by setDisplayerState and restored after each
     * two-way talk ends unless it is set.
     */
    boolean isMuted;
    private Context mContext;
    private String cameraDeviceSn;
    private String deviceName;
    private String typeName;
    private String brandName;
    private RelativeLayout wrapper;
    /**
     * True from the moment playback is requested until it is stopped; it does not mean frames have
     * arrived yet.
     */
    private boolean ifDisplay;
    private View topDefault;
    private View cameracontrolmenu;
    private View playTypeView;
    private PopupWindow playTypeWindow;
    private LinearLayout cameraLayout;
    private LinearLayout bottomBanner;
    private LinearLayout controlPanelInWindow;
    private TextView tvDefinitionType;
    private ImageView ivPlayIcon;
    private ImageView ivMuteIcon;
    private FrameLayout frameLayout;
    private TextView trafficUpTxt;
    private TextView trafficDownTxt;
    private TextView topCenterTitle;
    private ImageView topLeftBtn;
    private ImageView topRightFirstBtn;
    private ImageView windowCaptureImg;
    private ImageView windowRecordImg;
    private ImageView windowTwoWayTalkImg;
    /**
     * Tracks whether freshBottomBanner last showed or hid the bottom banner; callers set it to
     * true first to force the hide branch.
     */
    private boolean isBottomBannerVisible = false;
    /**
     * Becomes true when PLAY_SUCCEED arrives and false whenever a new stream is requested;
     * combined with ifDisplay in isPlaying.
     */
    private Boolean finishedLoading = false;
    /**
     * True between a successful startRecord and endRecord; the timer loop exits as soon as it
     * turns false.
     */
    private boolean recording = false;
    private TextView highStatus;
    private TextView smoothStatus;
    /**
     * Built once on the first recordTime call and submitted again for every later recording.
     */
    private Runnable timingThread;
    /**
     * Incremented by each recordTime call; a timer loop keeps running only while the value it read
     * at start is still current.
     */
    private volatile int recordGeneration = 0;
    private LinearLayout videoRecordTime;
    private TextView videoRecordTimeTxt;
    /**
     * Created in initView with this fragment as its callback, and handed both to VideoDisplay and
     * to the timer and retry threads.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> playingStatusHandler = null;
    /**
     * Path of the current or last .flv recording; endRecord adds it to the media store if the file
     * exists.
     */
    private String recordPath;
    private FindDeviceInfo tempDev;
    private ProgressBar loadingImg;
    /**
     * When true, finishPage sets RESULT_OK on the host activity before finishing it.
     */
    private boolean ifRefreshParentPage;
    private RelativeLayout cameraControlPannel;
    private RelativeLayout twoWayTalkPanel;
    private ImageView twoWayTalkPanelCancel;
    private ImageView twoWayTalkImg;
    private TextView twoWayTalkShowTxt;
    private RelativeLayout cameraRecordingPanel;
    private String definitionType;
    private TextView displayStatusTxt;
    private GestureDetector gestureDetector;
    /**
     * Set when a pan or patrol command goes out so that further commands are ignored;
     * sendCommand's response clears it unless patrolling is on.
     */
    private boolean ptzFlag;
    /**
     * True while automatic patrol runs; it keeps ptzFlag set so pan commands are blocked until
     * patrol stops.
     */
    private boolean isPiloting = false;
    private View globalRootview = null;
    /**
     * 0 means this fragment owns the page and shows its own title bar and full-screen button; any
     * other value hides both.
     */
    private int fragmentType = 0;
    private File sdcardFileDir = null;
    private OnFragmentSendListener onFragmentSendListener = null;
    /**
     * Read from ipCamera.supportedMove in getCameraOptions; fling gestures send pan commands only
     * when it is true.
     */
    private boolean supportMoveFlag = false;
    /**
     * Read from ipCamera.supportedAudioTalk; gates the full-screen talk button, but not the bottom
     * talk panel.
     */
    private boolean supportTwoWayFlag = false;
    private boolean cameraOfflineFlag = false;//摄像头在线状态 ，摄像头在线显示? , 点击为可播放状态            摄像头离线显示摄像头离线文字
    private boolean finishFlag = false;//切换tab页面,finish
    /**
     * The arrow view currently blinking while a PTZ command waits for its response; clearAnimation
     * hides it.
     */
    private View blinkingView;
    /**
     * Lets initCamera start playback automatically only on its first call; onPause and
     * STOP_DISPLAY also clear it.
     */
    private boolean firstInFlag = true;
    /**
     * Ensures the P2P-ready receiver and its 10-second wait are set up at most once per fragment.
     */
    private boolean firstRetryP2p = false;

    /**
     * Registered only on the first P2P retry, and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = null;
    private BroadcastReceiver cameraOperateReceiver = null;
    /**
     * Set by P2pReadyBroadcastReceiver; the 10-second wait in callBack reports failure only if it
     * is still false.
     */
    private boolean p2pReadyFlag = false;

    private AppBasicDialog appBasicDialogTmp;//防止重复打开对话框


    /**
     * 展示单个摄像头，destory广播
     */
    private class CameraOperatorBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles a STOP_DISPLAY broadcast with a live monitor view. It ends any recording so the
         * file is saved, stops playback, and reloads the host web page unless setFinishFlag was
         * called.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && STOP_DISPLAY.equals(intent.getAction()) && monitorView != null) {
                //停止显示 如果正在录像需要保存录像
                firstInFlag = false;
                endRecord();
                // closeCamera acts only when isPlaying is true, so forcing finishedLoading here
                // also stops a stream that is still loading; the flag is cleared again below.
                finishedLoading = true;
                closeCamera();
                if (!finishFlag) {
                    if (getActivity() != null && getActivity() instanceof WebViewActivity) {
                        ((WebViewActivity) getActivity()).reloadWebview();
                    }
                    if (getActivity() != null && getActivity() instanceof SmartDeviceInfoActivity) {
                        ((SmartDeviceInfoActivity) getActivity()).reloadWebview();
                    }

                    if (finishedLoading) {
                        finishedLoading = false;

                    }
                }
            }
        }
    }

    private class P2pReadyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("P2pReadyBroadcastReceiver", "P2P_READY receive broadcast");
            // The receiver is registered only after a failed play with a P2P error code; a
            // "p2p_success" broadcast marks readiness and asks the view to restart playing.
            if (intent != null && "p2p_success".equals(intent.getAction()) && monitorView != null) {
                p2pReadyFlag = true;
                monitorView.restartPlaying();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set before initData and initView, and initData must run before initView,
        // because the view setup reads the serial, name, mute state and quality it loads.
        View rootView = inflater.inflate(R.layout.camera_vedio_fragment_new,
                container, false);
        globalRootview = rootView;
        mContext = getActivity();
        initData();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the context early; onCreateView sets it again from getActivity.
        mContext = activity;
    }

    /**
     * Called when the host switches tabs; afterwards onPause and the STOP_DISPLAY receiver no
     * longer reload the host web page.
     */
    public void setFinishFlag() {
        finishFlag = true;
    }
    private void initData() {
        // Copies the serial, name, type and brand from the host intent extras into fields and into
        // tempDev; without extras cameraDeviceSn stays null until initCamera or initCameraData
        // sets it.
        if (getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                cameraDeviceSn = mBundle.getString("sn");
                deviceName = mBundle.getString("name");
                typeName = mBundle.getString("typeName");
                brandName = mBundle.getString("brand");
                tempDev = new FindDeviceInfo();
                tempDev.setName(deviceName);
                tempDev.setSn(cameraDeviceSn);
                tempDev.setBrand(brandName);
                tempDev.setTypeName(typeName);

            }
        }
        sdcardFileDir = Environment.getExternalStorageDirectory();
        // Mute and quality are stored per camera, with the serial appended to the key, so each
        // camera remembers its own choice.
        isMuted = BaseSharedPreferences.getBoolean("videoDisplayState", "isMute-" + cameraDeviceSn);
        definitionType = BaseSharedPreferences.getString("videoDisplayState", "definitionType-" + cameraDeviceSn);
        if (StringUtils.isEmpty(definitionType)) {
            definitionType = VIDEO_DEFINITIONTYPE_HIGH;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
    private void initView(View rootView) {
        // Builds the whole control surface. Every listener reads the shared flags (ifDisplay,
        // finishedLoading, recording, isFullScreen), so the checks each one performs decide which
        // actions are allowed in each state.
        ifDisplay = false;

        topDefault = rootView.findViewById(R.id.top_security_monitor);
        cameracontrolmenu = rootView.findViewById(R.id.camera_control_menu);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(deviceName);

        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);

        topRightFirstBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightfirstbutton);
        topRightFirstBtn.setImageResource(R.drawable.camer_storage);
        topRightFirstBtn.setVisibility(View.VISIBLE);
        // Opens the local storage browser, but not while a recording runs, since that would leave
        // the page.
        topRightFirstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying() && recording) {
                    leaveTips();
                } else {
                    Intent intent;
                    // The storage activity class depends on Util.isScWoVersion; both receive the
                    // serial as "sn".
                    if (Util.isScWoVersion(mContext)) {
                        intent = new Intent(getActivity(), CameraMemoryActivity.class);
                    } else {
                        intent = new Intent(getActivity(), CameraMemoryBelarusActivity.class);
                    }
                    intent.putExtra("sn", cameraDeviceSn);
                    startActivity(intent);
                }
            }
        });
        controlPanelInWindow = (LinearLayout) rootView.findViewById(R.id.control_panel_in_window);
        windowCaptureImg = (ImageView) rootView.findViewById(R.id.window_capture_img);
        windowRecordImg = (ImageView) rootView.findViewById(R.id.window_record_img);
        windowTwoWayTalkImg = (ImageView) rootView.findViewById(R.id.window_two_way_talk_img);
        // Press-to-talk button shown in full-screen mode. Pressing it mutes playback and opens the
        // talk channel; releasing it closes the channel and unmutes only if the user had not
        // chosen mute.
        windowTwoWayTalkImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (supportTwoWayFlag) {
                    if (!isPlaying()) {
                        Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            windowTwoWayTalkImg.setImageResource(R.drawable.camera_talk_start);

                            monitorView.setMuteFlag(true);
                            monitorView.startTwoWayRadio();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!isMuted) {
                                monitorView.setMuteFlag(false);
                            }
                            windowTwoWayTalkImg.setImageResource(R.drawable.camera_talk);



                            monitorView.stopTwoWayRadio();
                        }
                        // Returning true after a handled event keeps the touch stream, so the
                        // matching ACTION_UP arrives here; false lets the event fall through when
                        // talk is unsupported or playback is not running.
                        return true;
                    }
                }
                return false;
            }
        });

        cameraLayout = (LinearLayout) rootView.findViewById(R.id.ScrollLayoutTest);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.camera_frame);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.play_area_bottom_banner);
        landScreenImg = (ImageView) rootView.findViewById(R.id.land_screen_img);
        trafficUpTxt = (TextView) rootView.findViewById(R.id.traffic_up_tv);
        trafficDownTxt = (TextView) rootView.findViewById(R.id.traffic_down_tv);
        // setTraffic writes text only while the traffic views are shown, so this call sets nothing
        // until they become visible.
        setTraffic(0, 0);
        tvDefinitionType = (TextView) rootView.findViewById(R.id.play_type_text);
        diplayStatusImg = (ImageView) rootView.findViewById(R.id.display_status);
        displayStatusTxt = (TextView) rootView.findViewById(R.id.display_status_txt);
        loadingImg = (ProgressBar) rootView.findViewById(R.id.loading_icon);
        ivPlayIcon = (ImageView) rootView.findViewById(R.id.play_icon);
        ivMuteIcon = (ImageView) rootView.findViewById(R.id.mute_icon);

        if (isMuted) {
            ivMuteIcon.setImageResource(R.drawable.mute);
        } else {
            ivMuteIcon.setImageResource(R.drawable.unmute);
        }

        tvDefinitionType = (TextView) rootView.findViewById(R.id.play_type_text);
        // High quality shows the R.string.more label; any other stored value shows the smooth
        // label.
        if (VIDEO_DEFINITIONTYPE_HIGH.equals(definitionType)) {
            tvDefinitionType.setText(R.string.more);
        } else {
            tvDefinitionType.setText(R.string.smooth);
        }
        initArticulationPopupWindow();
        finishedLoading = false;
        loadingImg.setVisibility(View.GONE);
        ifDisplay = false;
        diplayStatusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int networkSate = NetworkUtils.getNetworkState(BaseApplication.getInstance());
                // A network state of 0 blocks playback with a toast; otherwise playback starts
                // through showConfDlg, which may ask about data use first.
                if (networkSate == 0) {
                    ToastUtil.show(BaseApplication.getInstance(), R.string.network_err);
                } else {
                    if (!ifDisplay)//未显示时开始播放
                    {
                        showConfDlg();
                    }
                }
            }
        });
        ivPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play/stop icon has three paths: recording is running (ask first, then save
                // and stop), playing (stop), or stopped (start directly without the data-use
                // dialog).
                if (isPlaying() && recording) {
                    DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The host web page reloads only outside full-screen mode when
                            // recording is stopped this way.
                            if (!isFullScreen && getActivity() != null && getActivity() instanceof WebViewActivity) {
                                ((WebViewActivity) getActivity()).reloadWebview();
                            }
                            if (!isFullScreen && getActivity() != null && getActivity() instanceof SmartDeviceInfoActivity) {
                                ((SmartDeviceInfoActivity) getActivity()).reloadWebview();
                            }

                            showSaveAnime();
                            endRecord();
                            dialog.dismiss();
                            // The UI switches to the stopped state at once, while stopDisplay runs
                            // on the main thread 100 ms later; exceptions from it are logged, not
                            // thrown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (monitorView != null) {
                                            monitorView.stopDisplay();
                                        }
                                    } catch (Exception e) {
                                        Logger.error(TAG, "", e);
                                    }
                                }
                            }, 100);
                            ifDisplay = false;
                            diplayStatusImg.setImageResource(R.drawable.video_start_staus);
                            diplayStatusImg.setVisibility(View.VISIBLE);
                            loadingImg.setVisibility(View.GONE);
                            ivPlayIcon.setImageResource(R.drawable.play);

                            //停止显示 流量信息不显示
                            showOrHideTraffic(true);
                        }
                    };
                    checkVideaStop(R.string.leave_video, postiveBtnListener);


                } else {
                    if (ifDisplay) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (monitorView != null) {
                                        monitorView.stopDisplay();
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }, 100);
                        ifDisplay = false;
                        diplayStatusImg.setImageResource(R.drawable.video_start_staus);
                        diplayStatusImg.setVisibility(View.VISIBLE);
                        loadingImg.setVisibility(View.GONE);
                        ivPlayIcon.setImageResource(R.drawable.play);
                        //停止显示 流量信息不显示
                        showOrHideTraffic(true);
                    } else {

                        // A start from this icon happens only while MainActivity.cameraCloseFlag
                        // is true; otherwise the tap does nothing.
                        if (MainActivity.cameraCloseFlag) {
                            if (monitorView != null) {
                                monitorView.clickToDisplay();
                            }
                            ifDisplay = true;
                            ivPlayIcon.setImageResource(R.drawable.stop);
                            diplayStatusImg.setVisibility(View.GONE);
                            finishedLoading = false;
                            loadingImg.setVisibility(View.VISIBLE);
                            // Setting the flag to true first makes freshBottomBanner take its hide
                            // branch, so the banner slides out when playback starts.
                            isBottomBannerVisible = true;
                            freshBottomBanner();
                            //开始显示，流量信息显示
                            showOrHideTraffic(false);

                        }
                    }
                }
            }
        });

        videoRecordTime = (LinearLayout) rootView.findViewById(R.id.video_record_time1);
        videoRecordTimeTxt = (TextView) rootView.findViewById(R.id.video_record_time_txt1);

        // Must exist before showCameras, which gives it to VideoDisplay; callBack receives its
        // messages.
        playingStatusHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

        // A tap on the video toggles the bottom banner, unless the camera was reported offline.
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cameraOfflineFlag) {
                    freshBottomBanner();
                }
            }
        });
        GestureDetector.OnGestureListener onGestureListener = new MyCestureListener();
        gestureDetector = new GestureDetector(getActivity(), onGestureListener);
        cameraLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In portrait the touch is not consumed, so the click listener above still toggles
                // the banner; in full screen the gesture detector turns flings into pan commands.
                if (!isFullScreen) {
                    return false;
                } else {
                    return gestureDetector.onTouchEvent(event);
                }
            }
        });
        // Toggles mute both on the view and in the icon, then saves the choice for this camera.
        ivMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMuted) {
                    isMuted = false;
                    monitorView.setMuteFlag(false);
                    ivMuteIcon.setImageResource(R.drawable.unmute);
                } else {
                    isMuted = true;
                    monitorView.setMuteFlag(true);
                    ivMuteIcon.setImageResource(R.drawable.mute);
                }
                setDisplayerState();
            }
        });
        tvDefinitionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                } else {
                    // Changing quality restarts the stream, so it is refused while recording.
                    if (displayAndRecording()) {
                        Toast.makeText(getActivity(), mContext.getString(R.string.failed_change_definition), Toast.LENGTH_LONG).show();
                    } else {
                        // The popup opens next to the label and is moved about 90 dp upward.
                        playTypeWindow.showAsDropDown(tvDefinitionType, -5, Util.dip2px(mContext, -90));
                    }
                }
            }
        });

        landScreenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving or entering full screen during a recording first asks for confirmation,
                // then saves the recording and toggles the mode.
                if (!recording) {
                    landScreenImgClick();
                } else {
                    DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Here the host page reloads only when the switch goes from full
                            // screen back to normal.
                            if (isFullScreen && getActivity() != null && getActivity() instanceof WebViewActivity) {
                                ((WebViewActivity) getActivity()).reloadWebview();
                            }
                            if (isFullScreen && getActivity() != null && getActivity() instanceof SmartDeviceInfoActivity) {
                                ((SmartDeviceInfoActivity) getActivity()).reloadWebview();
                            }

                            showSaveAnime();
                            endRecord();
                            dialog.dismiss();
                            landScreenImgClick();
                        }
                    };
                    checkVideaStop(R.string.leave_video, postiveBtnListener);
                }
            }
        });

        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation order: block during recording, leave full screen if active,
                // otherwise close the page.
                if (isPlaying() && recording) {
                    leaveTips();
                } else if (isFullScreen) {
                    landScreenImgClick();
                } else {
                    finishPage();
                }
            }
        });

        initControlPanel(rootView);
        ivCameraStart = (ImageView) rootView.findViewById(R.id.camera_start_img);
        ivCameraTalk = (ImageView) rootView.findViewById(R.id.camera_talk_img);
        ivCameraCapture = (ImageView) rootView.findViewById(R.id.camera_capture_img);
        ivCameraRecord = (ImageView) rootView.findViewById(R.id.camera_record_img);
        ivCameraControlBut = (ImageView) rootView.findViewById(R.id.camera_control_panel_img);
        ivCameraAutoRecord = (ImageView) rootView.findViewById(R.id.camera_auto_record_img);

        ivCameraAutoRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying() && recording) {
                    leaveTips();
                } else {
                    Intent intent;
                    // The settings activity class depends on Util.isBelarusVersion; the serial is
                    // passed in a Bundle as "sn".
                    if (Util.isBelarusVersion(mContext)) {
                        intent = new Intent(
                                getActivity(),
                                AutoRecordingSettingBelarusActivity.class);
                    } else {
                        intent = new Intent(
                                getActivity(),
                                AutoRecordingSettingActivity.class);
                    }
                    Bundle extraBundle = new Bundle();
                    extraBundle.putString("sn", cameraDeviceSn);
                    intent.putExtras(extraBundle);
                    startActivity(intent);
                }
            }
        });
        ivCameraStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only a running stream; unlike the play icon, it keeps the traffic views
                // visible and resets them to zero.
                if (ifDisplay && isPlaying()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (monitorView != null) {
                                    monitorView.stopDisplay();
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }, 100);
                    ifDisplay = false;
                    diplayStatusImg.setImageResource(R.drawable.video_start_staus);
                    diplayStatusImg.setVisibility(View.VISIBLE);
                    loadingImg.setVisibility(View.GONE);
                    ivPlayIcon.setImageResource(R.drawable.play);
                    //停止显示，流量清零
                    setTraffic(0, 0);
                }
            }
        });

        initRecordingPanel();

        ivCameraRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs a started and fully loaded stream, then passes two disk checks:
                // space near the protected limit asks the user first, and space below the limit
                // refuses with a notice.
                if (!isDisplay()) {
                    ToastUtil.show(mContext, R.string.camera_display_start);
                } else if (!finishedLoading) {
                    ToastUtil.show(mContext, R.string.camera_not_prep);
                } else {
                    if (recording) {//正在录像
                        showSaveAnime();
                        endRecord();
                    } else {
                        // The near-limit check comes before the hard-limit check, so the hard
                        // refusal is reached only when the near-limit check is false.
                        if (FileUtil.isSoonToProtectSpace(mContext, sdcardFileDir)) {
                            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
                            builder.setMessage(mContext.getString(R.string.yes_no_insufficient_disk_space));
                            builder.setTitle(mContext.getString(R.string.notice));
                            builder.setNegativeButton(mContext.getString(R.string.cancel_recording),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setPositiveButton(mContext.getString(R.string.start_recording),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            startRecord();
                                        }
                                    });
                            builder.create().show();
                        } else if (FileUtil.isInsufficientDiskSpace(mContext, sdcardFileDir)) {
                            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
                            builder.setMessage(mContext.getString(R.string.can_not_insufficient_disk_space));
                            builder.setTitle(mContext.getString(R.string.notice));
                            builder.setPositiveButton(mContext.getString(R.string.dialog_known),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } else {
                            startRecord();
                        }
                    }
                }
            }
        });

        ivCameraControlBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraControlPannel.getVisibility() == View.VISIBLE) {
                    Logger.debug("cameraControlPannel", "Visible");
                } else {
                    showOrHideBottomBanner(cameraControlPannel, R.anim.push_bottom_in, View.VISIBLE);
                }
            }
        });

        // Saves the current frame as a PNG named by epoch milliseconds, in a per-date folder under
        // the camera's storage path; the shrink animation and toast appear even when no bitmap was
        // returned.
        ivCameraCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                } else {
                    Bitmap bitmap = monitorView.saveBitmap();
                    // The storage path comes from FileUtil.getCameraPath with the per-camera
                    // "storagePath-" preference, and Util.getDateStr is added as a subfolder.
                    String picDirPath = FileUtil.getCameraPath(mContext, cameraDeviceSn,
                            BaseSharedPreferences.getString("videoDisplayState", "storagePath-" + cameraDeviceSn)) + File.separator + Util.getDateStr();
                    File picDir = new File(picDirPath);
                    if (!picDir.exists()) {
                        Logger.debug(TAG, "picDir.mkdirs()=" + picDir.mkdirs());
                    }
                    if (bitmap != null) {
                        savePic(picDirPath + File.separator + new Date().getTime()
                                + ".png", bitmap);
                    }
                    showSaveAnime();
                    ToastUtil.show(mContext, R.string.file_loaction_tip);
                }
            }
        });

        // The full-screen capture and record buttons click the portrait buttons, so both share the
        // same checks and state.
        windowCaptureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivCameraCapture.performClick();
            }
        });

        windowRecordImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivCameraRecord.performClick();
            }
        });

        initTwoWayTalkPanel();
        ivCameraTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panel buttons only open their panel; each panel's own close button hides it.
                if (twoWayTalkPanel.getVisibility() == View.VISIBLE) {
                    Logger.debug("twoWayTalkPanel", "Visible");
                } else {
                    showOrHideBottomBanner(twoWayTalkPanel, R.anim.push_bottom_in, View.VISIBLE);
                }
            }
        });

        // fragmentType is read when the view is built; a later setFragmentType can only hide the
        // title bar.
        if (fragmentType == 0) {
            topDefault.setVisibility(View.VISIBLE);
            landScreenImg.setVisibility(View.VISIBLE);
        } else {
            topDefault.setVisibility(View.GONE);
            landScreenImg.setVisibility(View.GONE);
        }

        // The video view is created here only when the intent supplied a serial; initCameraData
        // builds it otherwise.
        if (cameraDeviceSn != null) {
            showCameras();
        }
    }

    /**
     * Formats speeds above 1000 as thousands with one truncated decimal, and smaller values as
     * whole bytes. For example, up = 2345 gives 2345 / 1000 = 2 and (345) / 100 = 3, so "2.3" with
     * the KB unit; 1999 gives "1.9"; 1000 stays "1000" with the B unit.
     */
    private void setTraffic(long up, long down) {
        //流量显示
        String unit_KB = mContext.getString(R.string.flow_speed_KB) + mContext.getString(R.string.speed_unit_S);
        String unit_B = mContext.getString(R.string.flow_speed_B) + mContext.getString(R.string.speed_unit_S);
        String trafficSB = "0" + unit_B;
        String trafficDB = "0" + unit_B;
        String upLoadTraffic;
        if (up > 1000) {
            upLoadTraffic = (up / 1000) + "." + (((up % 1000) / 100)) + unit_KB;
        } else {
            upLoadTraffic = up + unit_B;
        }
        String downLoadTraffic;
        if (down > 1000) {
            downLoadTraffic = (down / 1000) + "." + ((down % 1000) / 100) + unit_KB;
        } else {
            downLoadTraffic = down + unit_B;
        }
        // Text is updated only while the download view is shown, so values that arrive while the
        // views are hidden are dropped.
        if (trafficDownTxt.isShown()) {
            trafficUpTxt.setText(mContext.getString(R.string.ont_upload_flow) + " " + upLoadTraffic);
            trafficDownTxt.setText(mContext.getString(R.string.ont_download_flow) + " " + downLoadTraffic);
        }
    }

    /**
     * true hides both traffic lines; false shows them and resets them to zero so earlier values do
     * not reappear.
     */
    private void showOrHideTraffic(boolean hideFlag) {
        if (hideFlag) {
            trafficUpTxt.setVisibility(View.GONE);
            trafficDownTxt.setVisibility(View.GONE);
        } else {

            trafficUpTxt.setVisibility(View.VISIBLE);
            trafficDownTxt.setVisibility(View.VISIBLE);
            setTraffic(0, 0);
        }
    }

    private void showWarmingDialog() {
        Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
    }

    /**
     * Only the full-screen record button changes image; the portrait button is left as it is.
     */
    private void changeRecordButImg(int resId) {
        if (isFullScreen) {
            windowRecordImg.setImageResource(resId);
        }
    }

    /**
     * Before playing, asks the user about data use unless the "IS_ALWAYS_UP_DOWN" preference is
     * "always" or NetworkUtils reports state 1. "Always" stores that preference and plays, "once"
     * plays, and cancel only closes the dialog.
     */
    private void showConfDlg() {
        boolean isShowDlg = true;
        if (BaseSharedPreferences.getString("IS_ALWAYS_UP_DOWN").equals("always") || NetworkUtils.getNetworkState(mContext) == 1) {
            isShowDlg = false;
        }
        if (isShowDlg) {
            final AppBasicDialog spDialog = new AppBasicDialog(mContext, R.style.appBasicDialog);

            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_flow_tip, null);
            spDialog.addContentView(view, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) view.findViewById(R.id.dialog_content)).setText(mContext.getResources().getString(R.string.vedio_file_tip_msg));
            ((Button) view.findViewById(R.id.always_btn)).setText(R.string.always_watch);
            ((Button) view.findViewById(R.id.once_btn)).setText(R.string.once_watch);
            ((Button) view.findViewById(R.id.cancel_btn)).setText(R.string.dialog_Cancle);

            ((Button) view.findViewById(R.id.always_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSharedPreferences.setString("IS_ALWAYS_UP_DOWN", "always");
                    spDialog.dismiss();
                    displayDedio();
                }
            });

            ((Button) view.findViewById(R.id.once_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spDialog.dismiss();
                    displayDedio();
                }
            });

            ((Button) view.findViewById(R.id.cancel_btn)).setOnClickListener(new CancelClick(spDialog));
            spDialog.show();

        } else {
            displayDedio();
        }
    }

    /**
     * Requests the stream and enters the loading state: ifDisplay becomes true, finishedLoading
     * false and the spinner shows until PLAY_SUCCEED arrives in callBack. The banner is hidden and
     * the traffic lines are reset and shown.
     */
    private void displayDedio() {
        if (monitorView != null) {
            monitorView.clickToDisplay();
        }
        ifDisplay = true;
        diplayStatusImg.setImageResource(R.drawable.status_pause);
        ivPlayIcon.setImageResource(R.drawable.stop);
        diplayStatusImg.setVisibility(View.GONE);
        finishedLoading = false;
        loadingImg.setVisibility(View.VISIBLE);
        isBottomBannerVisible = true;
        freshBottomBanner();
        //开始显示，流量信息显示
        showOrHideTraffic(false);
    }

    /**
     * True only when playback was requested and a recording is running; loading is not required.
     */
    public boolean displayAndRecording() {
        return isDisplay() && recording;
    }


    /**
     * Reads views through globalRootview, so it must run after onCreateView has stored the root.
     * Its press-to-talk works like the full-screen button, but skips the supportTwoWayFlag check
     * and also swaps the hint text.
     */
    private void initTwoWayTalkPanel() {
        twoWayTalkPanel = (RelativeLayout) globalRootview.findViewById(R.id.camera_twoway_talk_panel);
        twoWayTalkPanelCancel = (ImageView) globalRootview.findViewById(R.id.camera_twoway_talk_cancel);
        twoWayTalkImg = (ImageView) globalRootview.findViewById(R.id.camera_on_talk_img);
        twoWayTalkShowTxt = (TextView) globalRootview.findViewById(R.id.camera_on_talk_show_txt);
        twoWayTalkPanelCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideBottomBanner(twoWayTalkPanel, R.anim.push_bottom_out, View.INVISIBLE);
            }
        });

        twoWayTalkImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        twoWayTalkImg.setImageResource(R.drawable.camera_on_talk_touch);
                        twoWayTalkShowTxt.setText(mContext.getString(R.string.stop_two_way));
                        monitorView.setMuteFlag(true);
                        Log.i(TAG, "two way radio started");
                        monitorView.startTwoWayRadio();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!isMuted) {
                            monitorView.setMuteFlag(false);
                        }
                        twoWayTalkImg.setImageResource(R.drawable.camera_on_talk);
                        twoWayTalkShowTxt.setText(mContext.getString(R.string.start_two_way));
                        monitorView.stopTwoWayRadio();
                    }
                    return true;
                }
                // false is returned only when playback is not running, after the toast.
                return false;
            }
        });
    }

    /**
     * The panel is only located here; endRecord hides it through showOrHideBottomBanner.
     */
    private void initRecordingPanel() {
        cameraRecordingPanel = (RelativeLayout) globalRootview.findViewById(R.id.camera_recording_panel);
    }


    /**
     * Does nothing unless a recording runs, so onPause, finishPage and the receivers can call it
     * unconditionally. Clearing recording also ends the timer loop on its next check.
     */
    public void endRecord() {
        if (recording) {
            videoRecordTime.setVisibility(View.GONE);
            setTime(0);
            changeRecordButImg(R.drawable.camera_record);
            recording = false;
            monitorView.stop();
            showOrHideBottomBanner(cameraRecordingPanel, R.anim.push_bottom_out, View.INVISIBLE);
            ToastUtil.show(mContext, R.string.file_loaction_tip);
            // Registers the finished file with the media store through Util.insertMedia, but only
            // if recordPath is set and the file exists.
            if (!StringUtils.isEmpty(recordPath)) {
                File file = new File(recordPath);
                if (file.exists()) {
                    //更新相册数据库
                    Util.insertMedia(file, BaseApplication.getInstance());
                }
            }
        }
    }

    /**
     * Entry point for the host page: plays the shrink animation of the current frame, then ends
     * the recording.
     */
    public void WebviewEndRecord() {
        showSaveAnime();
        endRecord();
    }


    /**
     * 初始化清晰度选择弹窗
     */
    private void initArticulationPopupWindow() {

        // Builds the quality popup once; its two entries call highClick and smoothClick, which
        // also dismiss it when the quality actually changes.
        playTypeView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_play_type, null);
        highStatus = (TextView) playTypeView.findViewById(R.id.high_status);
        smoothStatus = (TextView) playTypeView.findViewById(R.id.smooth_status);
        highStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highClick();
            }
        });
        smoothStatus.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                smoothClick();
            }
        });
        playTypeWindow = new PopupWindow(playTypeView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popupwindow可点击
        playTypeWindow.setFocusable(true);
        playTypeWindow.setOutsideTouchable(false);
        playTypeWindow.update();
        // 设置popupwindow的背景

        playTypeWindow.setBackgroundDrawable(new PaintDrawable());
    }


    /**
     * Wires the pan panel. Each arrow swaps to a pressed image on ACTION_DOWN and back on
     * ACTION_UP, but only ACTION_DOWN sends a command. In these calls the vertical step travels as
     * X and the horizontal step as Y: up "0.1"/"0", down "-0.1"/"0", left "0"/"-1", right "0"/"1".
     */
    public void initControlPanel(View rootView) {
        cameraControlPannel = (RelativeLayout) rootView.findViewById(R.id.camera_control_pannel);
        cameraControlPannel.setClickable(true);
        panelClose = (ImageView) rootView.findViewById(R.id.camera_panel_close);
        controlLeft = (ImageView) rootView.findViewById(R.id.control_left);
        controlTop = (ImageView) rootView.findViewById(R.id.control_top);
        controlBottom = (ImageView) rootView.findViewById(R.id.control_bottom);
        controlRight = (ImageView) rootView.findViewById(R.id.control_right);
        controlCenter = (ImageView) rootView.findViewById(R.id.control_center);
        moveTop = (ImageView) rootView.findViewById(R.id.move_top);
        moveBottom = (ImageView) rootView.findViewById(R.id.move_bottom);
        moveLeft = (ImageView) rootView.findViewById(R.id.move_left);
        moveRight = (ImageView) rootView.findViewById(R.id.move_right);

        controlLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        controlLeft.setImageResource(R.drawable.control_left_default);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        controlLeft.setImageResource(R.drawable.control_left);
                    }
                    // Each arrow passes its own blink view, so the matching arrow flashes until
                    // the server responds.
                    handlePTZAction(v, event, "0", "-1", moveLeft);
                    return true;
                }
            }
        });
        controlTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        controlTop.setImageResource(R.drawable.control_top_default);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        controlTop.setImageResource(R.drawable.control_top);
                    }
                    handlePTZAction(v, event, "0.1", "0", moveTop);
                    return true;
                }
            }
        });
        controlBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        controlBottom.setImageResource(R.drawable.control_bottom_default);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        controlBottom.setImageResource(R.drawable.control_bottom);
                    }
                    handlePTZAction(v, event, "-0.1", "0", moveBottom);
                    return true;
                }
            }
        });
        controlRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        controlRight.setImageResource(R.drawable.control_right_default);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        controlRight.setImageResource(R.drawable.control_right);
                    }
                    handlePTZAction(v, event, "0", "1", moveRight);
                    return true;
                }
            }
        });
        // Toggles automatic patrol: it updates isPiloting and the icon first, then sends START or
        // STOP through the helpers below.
        controlCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying()) {
                    Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
                } else {
                    if (isPiloting) {
                        isPiloting = false;
                        controlCenter.setImageResource(R.drawable.control_center);
                        stopPiloting();
                    } else {
                        isPiloting = true;
                        controlCenter.setImageResource(R.drawable.control_center_stop);
                        startPiloting();

                    }
                }
            }
        });
        panelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideBottomBanner(cameraControlPannel, R.anim.push_bottom_out, View.INVISIBLE);
            }
        });
    }

    /**
     * Sends the stop command without checking ptzFlag; isPiloting is already false, so its
     * response clears ptzFlag and pan commands work again.
     */
    protected void stopPiloting() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("TYPE", "PTZ");
            jso.put("ACTION", "STOP");
            sendCommand(jso.toString(), cameraDeviceSn);
        } catch (org.json.JSONException e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Sends the patrol command only if no other PTZ command is pending. Because isPiloting is
     * true, the response does not clear ptzFlag, so pan commands stay blocked while patrol runs.
     */
    protected void startPiloting() {
        try {
            if (!ptzFlag) {
                ptzFlag = true;
                blinkingView = moveRight;
                startBlinking(moveRight);
                JSONObject jso = new JSONObject();
                jso.put("TYPE", "PTZ");
                jso.put("ACTION", "PILOT");
                sendCommand(jso.toString(), cameraDeviceSn);
            }
        } catch (org.json.JSONException e) {
            Logger.error(TAG, "", e);
        }

    }

    /**
     * A null event means a call from code (fling or moveCamera) and is handled like a press. For
     * example, pressing left sends {"TYPE":"PTZ","ACTION":"PAN","X":"0","Y":"-1"} and starts the
     * left arrow blinking.
     */
    protected void handlePTZAction(View v, MotionEvent event, String x, String y, ImageView iv) {
        try {
            if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
                // A second press before the previous response arrives is ignored, because ptzFlag
                // stays set until sendCommand's listener clears it.
                if (!ptzFlag) {
                    ptzFlag = true;
                    JSONObject jso = new JSONObject();
                    jso.put("TYPE", "PTZ");
                    startBlinking(iv);
                    jso.put("ACTION", "PAN");
                    jso.put("X", x);
                    jso.put("Y", y);
                    sendCommand(jso.toString(), cameraDeviceSn);
                }
            }

        } catch (org.json.JSONException e) {
            Logger.error(TAG, "", e);
        }

    }

    private void showCameras() {
        // Builds a new VideoDisplay on every call and first removes the old views, so the view
        // keeps at most one monitor.
        cameraLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParamsCamreaView =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout outerLayout = new LinearLayout(getActivity());
        outerLayout.setLayoutParams(layoutParamsCamreaView);
        outerLayout.setOrientation(LinearLayout.VERTICAL);

        // The RelativeLayout wrapper centers the monitor and is also the parent to which
        // showSaveAnime adds its overlay, aligned to the monitor's id.
        wrapper = new RelativeLayout(getActivity());
        wrapper.setLayoutParams(layoutParamsCamreaView);
        wrapper.setBackgroundColor(Color.TRANSPARENT);


        monitorView = new VideoDisplay(this, cameraDeviceSn, definitionType, playingStatusHandler);

        RelativeLayout.LayoutParams centerFullContentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerFullContentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        centerFullContentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        monitorView.setLayoutParams(centerFullContentLayoutParams);
        monitorView.requestFocus();
        wrapper.addView(monitorView);

        outerLayout.addView(wrapper);
        cameraLayout.addView(outerLayout);
        // The saved mute choice is applied to the new view right after creation.
        monitorView.setMuteFlag(isMuted);
    }

    /**
     * Writes the bitmap as PNG to filePath, creating the file if needed. PNG is lossless, so the
     * quality argument has no effect; IO errors are logged, and the stream is closed in the
     * finally block.
     */
    private void savePic(String filePath, Bitmap bitmap) {
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                Logger.debug(TAG, "file.createNewFile()=" + file.createNewFile());
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            Logger.debug(TAG, "bitmap saved");
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "", e);
        } catch (IOException e) {
            Logger.error(TAG, "save Pic has ioexception ", e);
        } finally {
            FileUtil.closeIoStream(out);
        }
    }

    private void showSaveAnime() {
        // getCurrentBitmap must return a frame here, because its width and height size the
        // overlay.
        Bitmap bitmap = monitorView.getCurrentBitmap();
        final ImageView mask = new ImageView(mContext);
        mask.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams centerFullContentLayoutParams = new RelativeLayout.LayoutParams(
                bitmap.getWidth(), bitmap.getHeight());
        centerFullContentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        centerFullContentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        centerFullContentLayoutParams.addRule(RelativeLayout.ALIGN_TOP, monitorView.getId());
        centerFullContentLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, monitorView.getId());
        centerFullContentLayoutParams.width = bitmap.getWidth();
        centerFullContentLayoutParams.height = bitmap.getHeight();
        mask.setLayoutParams(centerFullContentLayoutParams);
        wrapper.addView(mask);

        // Shrinks the overlay from full size to 10% over 300 ms, pivoting at its top-right corner
        // (pivot x 1.0, y 0.0 of itself); the end listener removes it from the wrapper.
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1, 0.1f, 1, 0.1f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        shrinkAnimation.setDuration(300);
        shrinkAnimation.setInterpolator(new LinearInterpolator());
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wrapper.removeView(mask);
            }
        });
        mask.startAnimation(shrinkAnimation);
    }

    /**
     * Switches to smooth only when it differs from the current value and no recording runs. The
     * view then restarts 100 ms later with the new quality, and traffic resets to zero. The choice
     * is saved even if nothing changed.
     */
    private void smoothClick() {
        if (!isPlaying()) {
            Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
        } else {
            if (!VIDEO_DEFINITIONTYPE_SMOOTH.equals(definitionType) && !recording) {
                finishedLoading = false;
                loadingImg.setVisibility(View.VISIBLE);
                tvDefinitionType.setText(mContext.getString(R.string.smooth));
                definitionType = VIDEO_DEFINITIONTYPE_SMOOTH;
                if (playTypeWindow != null && playTypeWindow.isShowing()) {
                    playTypeWindow.dismiss();
                }

                new BaseHandler<BaseHandler.BaseHandlerCallBack>(this).postDelayed(new Runnable() {
                    public void run() {
                        if (monitorView != null) {
                            monitorView.stopDisplay();
                            monitorView.setDefinitionType(definitionType);
                            monitorView.clickToDisplay();
                        }
                    }
                }, 100);
                setTraffic(0, 0);
            }
            setDisplayerState();
        }
    }

    /**
     * Same steps as smoothClick for high quality; the popup closes only when the quality actually
     * changes.
     */
    private void highClick() {
        if (!isPlaying()) {
            Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
        } else {
            if (!VIDEO_DEFINITIONTYPE_HIGH.equals(definitionType) && !recording) {
                finishedLoading = false;
                loadingImg.setVisibility(View.VISIBLE);
                tvDefinitionType.setText(mContext.getString(R.string.more));
                definitionType = VIDEO_DEFINITIONTYPE_HIGH;
                if (playTypeWindow != null && playTypeWindow.isShowing()) {
                    playTypeWindow.dismiss();
                }

                new BaseHandler<BaseHandler.BaseHandlerCallBack>(this).postDelayed(new Runnable() {
                    public void run() {
                        if (monitorView != null) {
                            monitorView.stopDisplay();
                            monitorView.setDefinitionType(definitionType);
                            monitorView.clickToDisplay();
                        }
                    }
                }, 100);
                setTraffic(0, 0);

            }
            setDisplayerState();
        }
    }

    private void landScreenImgClick() {
        if (onFragmentSendListener != null) {
            // The listener receives the new mode, which is the negation of isFullScreen before the
            // toggle below.
            onFragmentSendListener.onDataHandler(!isFullScreen);
        }
        if (isFullScreen) {//全屏转非全屏
            Logger.debug(TAG, "Turn NormalScreen");
            controlPanelInWindow.setVisibility(View.GONE);
            landScreenImg.setImageResource(R.drawable.land_screen);
            if (fragmentType == 0) {
                topDefault.setVisibility(View.VISIBLE);
            }

            // Leaving full screen returns the activity to portrait and clears the full-screen
            // window flags; entering forces landscape and sets them. The title bar is shown or
            // hidden only when fragmentType is 0.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams params =
                    getActivity().getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayout.setLayoutParams(layoutParams);
            isFullScreen = false;

        } else {
            landScreenImg.setImageResource(R.drawable.restore_screen);
            if (fragmentType == 0) {
                topDefault.setVisibility(View.GONE);
            }

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams params =
                    getActivity().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayout.setLayoutParams(layoutParams);

            Logger.debug(TAG, "Turn FullScreen");
            controlPanelInWindow.setVisibility(View.VISIBLE);
            isFullScreen = true;
        }
        // Toggles the bottom banner after the mode switch; in full screen the window control panel
        // follows the banner.
        freshBottomBanner();


    }


    /**
     * Starts the per-second timer for a new recording. The count resets and the generation
     * increments, so a loop still sleeping from an earlier recording exits instead of counting
     * twice. For example, stopping and restarting within a second moves the generation from 1 to
     * 2, and the old loop, holding 1, stops.
     */
    public void recordTime() {
        record = 0;
        recordGeneration++;

        // The runnable is created only once; every call submits that same runnable again.
        if (timingThread == null) {
            timingThread = new Runnable() {
                @Override
                public void run() {
                    // The loop ends once endRecord or startRecord clears recording. Each pass
                    // posts the running count as RECORDING, or as INADEQUATE_STORAGE_SIZE when
                    // space runs out. A loop left from an earlier recording also ends.
                    final int generation = recordGeneration;
                    while (recording && generation == recordGeneration) {
                        record = record + 1;
                        Message msg = playingStatusHandler.obtainMessage();
                        if (FileUtil.isInsufficientDiskSpace(mContext, sdcardFileDir)) {
                            msg.what = INADEQUATE_STORAGE_SIZE;
                        } else {
                            msg.what = RECORDING;
                        }
                        msg.obj = record;
                        playingStatusHandler.sendMessage(msg);
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                    Message msg = playingStatusHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = 0;
                }
            };
        }
        // A new single-thread executor is used per recording; shutdown right after submit lets its
        // thread end when the loop returns.
        ExecutorService timingExecutor = Executors.newSingleThreadExecutor();
        Future<?> timingThreadFu = timingExecutor.submit(timingThread);
        timingExecutor.shutdown();
        if (timingThreadFu == null) {
            Logger.debug(TAG, "timingThread timingThreadFu is null");
        }

    }


    /**
     * Each call flips the banner: hide when it was visible, otherwise show. In full screen the
     * window control panel follows, and the talk icon resets when shown with talk support.
     */
    public void freshBottomBanner() {
        isControlBottomBanner = true;
        // isControlBottomBanner is set above so that this banner animation does not toggle
        // cameracontrolmenu when it ends.
        if (isBottomBannerVisible) {// 隐藏
            isBottomBannerVisible = false;
            showOrHideBottomBanner(bottomBanner, R.anim.push_bottom_out, View.INVISIBLE);
            if (isFullScreen) {
                controlPanelInWindow.setVisibility(View.GONE);
            }
        } else {
            isBottomBannerVisible = true;
            showOrHideBottomBanner(bottomBanner, R.anim.push_bottom_in, View.VISIBLE);
            if (isFullScreen) {
                controlPanelInWindow.setVisibility(View.VISIBLE);
                if (supportTwoWayFlag) {
                    windowTwoWayTalkImg.setImageResource(R.drawable.camera_talk);
                }
            }
        }
    }


    /**
     * Plays the animation and applies the visibility only when it ends, so the view keeps its old
     * state while animating. For panel calls not made through freshBottomBanner, cameracontrolmenu
     * is shown when the panel hides and hidden when it shows.
     */
    public void showOrHideBottomBanner(final View view, int resId, final int visibilityValue) {
        Animation animation = AnimationUtils.loadAnimation(mContext, resId);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibilityValue);
                if (!isControlBottomBanner) {
                    if (View.INVISIBLE == visibilityValue) {
                        cameracontrolmenu.setVisibility(View.VISIBLE);
                    } else {
                        cameracontrolmenu.setVisibility(View.GONE);
                    }
                } else {
                    isControlBottomBanner = false;
                }

            }
        });

        view.startAnimation(animation);
    }


    /**
     * Formats seconds as zero-padded hh:mm:ss. For example, 3725 gives 3725 % 60 = 5, (3725 / 60)
     * % 60 = 2 and (3725 / 3600) % 60 = 1, so "01:02:05". Hours also wrap at 60.
     */
    public void setTime(int record) {
        String second = "";
        String minite = "";
        String hour = "";
        if (record % 60 >= 0 && record % 60 <= 9) {
            second = "0" + record % 60;
        } else {
            second = second + record % 60;
        }

        if (((record / 60) % 60) >= 0 && ((record / 60) % 60) <= 9) {
            minite = "0" + ((record / 60) % 60);
        } else {
            minite = minite + ((record / 60) % 60);
        }

        if (((record / 3600) % 60) >= 0 && ((record / 3600) % 60) <= 9) {
            hour = "0" + ((record / 3600) % 60);
        } else {
            hour = hour + ((record / 3600) % 60);

        }


        videoRecordTimeTxt.setText(hour + ":" + minite + ":" + second);
    }

    /**
     * Leaving the page saves any recording and stops playback; finishedLoading is forced true so
     * closeCamera also stops a stream that is still loading.
     */
    @Override
    public void onPause() {
        firstInFlag = false;
        super.onPause();
        endRecord();
        finishedLoading = true;
        closeCamera();
        if (!finishFlag) {
            // Unless a tab switch set finishFlag, the host page reloads; for a web view host this
            // happens only when a listener was set.
            if (onFragmentSendListener != null && getActivity() != null && getActivity() instanceof WebViewActivity) {
                ((WebViewActivity) getActivity()).reloadWebview();
            }

            if (getActivity() != null && getActivity() instanceof SmartDeviceInfoActivity) {
                ((SmartDeviceInfoActivity) getActivity()).reloadWebview();
            }

            if (finishedLoading) {
                finishedLoading = false;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Saves any recording, tells the monitor to break off through setBreak(true), then finishes
     * the host activity; RESULT_OK is set first only when ifRefreshParentPage is true.
     */
    public void finishPage() {
        if (ifRefreshParentPage) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        endRecord();
        recording = false;
        if (monitorView != null) {
            monitorView.setBreak(true);
        }
        getActivity().finish();
    }


    /**
     * Shows at most one error dialog at a time: a new one is built only when appBasicDialogTmp is
     * null, and confirming clears it.
     */
    public void showConfirmDialog(Context context, ShowDialogParameter dialogParam) {
        if (appBasicDialogTmp == null) {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
            builder.setMessage(dialogParam.getMsg());
            builder.setTitle(dialogParam.getTitle());
            builder.setPositiveButton(dialogParam.getStrYes(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            appBasicDialogTmp = null;
                            dialog.dismiss();
                            // On confirm, a standalone page (fragmentType 0) finishes its
                            // activity; an embedded page triggers the host's top-left button so
                            // the host handles going back.
                            if (fragmentType == 0) {//从外层进入
                                getActivity().finish();
                            } else if (getActivity() != null && getActivity() instanceof WebViewActivity) {
                                if (((WebViewActivity) getActivity()).getTopLeftBtn() != null) {
                                    ((WebViewActivity) getActivity()).getTopLeftBtn().performClick();
                                }
                            } else if (getActivity() != null && getActivity() instanceof SmartDeviceInfoActivity) {
                                if (((SmartDeviceInfoActivity) getActivity()).getTopLeftBtn() != null) {
                                    ((SmartDeviceInfoActivity) getActivity()).getTopLeftBtn().performClick();
                                }
                            }
                        }
                    });
            appBasicDialogTmp = builder.create();
            appBasicDialogTmp.setCanceledOnTouchOutside(false);
            appBasicDialogTmp.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hardware back behaviour: in full screen it ends any recording with a toast and leaves full
     * screen; otherwise it closes the page.
     */
    public void goBack() {
        Logger.debug("isFullScreen", isFullScreen + "");
        if (isFullScreen) {
            if (recording) {
                endRecord();
                ToastUtil.show(mContext, R.string.camera_record_finished);
            }
            landScreenImgClick();

        } else {
            finishPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a device action through the service adapter. Every response stops the blinking arrow
     * and, unless patrolling, clears ptzFlag. A result other than "0" shows a toast: "020" has its
     * own message, anything else a generic failure.
     */
    public void sendCommand(String executeDeviceActionCommand, String deviceSN) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(mContext, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                clearAnimation();
                if (response.getResult() != null && "0".equals(response.getResult())) {
                    if (!isPiloting) {
                        ptzFlag = false;
                    }
                } else {
                    if (!isPiloting) {
                        ptzFlag = false;
                    }
                    if (("020").equals(response.getResult())) {
                        ToastUtil.show(mContext, R.string.error_020);
                    } else {
                        ToastUtil.show(mContext, R.string.operate_falied);
                    }
                }
            }
        });
        serviceAdapter.executeDeviceAction(executeDeviceActionCommand, deviceSN);
    }

    /**
     * Stops and hides the blinking arrow; blinkingView is kept, so a second call is harmless.
     */
    protected void clearAnimation() {
        if (blinkingView != null) {
            blinkingView.clearAnimation();
            blinkingView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the view visible and fades it 0 to 1 over 300 ms, reversing forever until
     * clearAnimation stops it; a null view does nothing.
     */
    private void startBlinking(View view) {
        if (view != null) {
            Animation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(alphaAnimation);
            blinkingView = view;
        }
    }

    /**
     * Playback counts as running only after it was requested and the first PLAY_SUCCEED arrived.
     */
    private boolean isPlaying() {
        return ifDisplay && finishedLoading;
    }

    public boolean isDisplay() {
        return ifDisplay;
    }

    /**
     * Sets the camera, loads its options and rebuilds the video view; mute and quality are not
     * reloaded from preferences here.
     */
    public void initCameraData(String cSN, String deviceName) {
        this.cameraDeviceSn = cSN;
        this.deviceName = deviceName;

        if (cSN != null) {
            getCameraOptions(cSN);
        }
        showCameras();
    }

    /**
     * Switches this fragment to another camera on the existing view: it loads options, restores
     * that camera's saved mute and quality, and updates the icons and the monitor's serial and
     * mute state.
     */
    public void initCamera(final String cSN, final String deviceName) {
        this.cameraDeviceSn = cSN;
        this.deviceName = deviceName;

        if (cSN != null) {
            getCameraOptions(cSN);
        }
        //获取个人设置

        isMuted = BaseSharedPreferences.getBoolean("videoDisplayState", "isMute-" + cameraDeviceSn);
        // Empty or missing saved quality falls back to high, as in initData.
        definitionType = BaseSharedPreferences.getString("videoDisplayState", "definitionType-" + cameraDeviceSn);
        if (StringUtils.isEmpty(definitionType)) {
            definitionType = VIDEO_DEFINITIONTYPE_HIGH;
        }
        if (isMuted) {
            ivMuteIcon.setImageResource(R.drawable.mute);
        } else {
            ivMuteIcon.setImageResource(R.drawable.unmute);
        }
        if (VIDEO_DEFINITIONTYPE_HIGH.equals(definitionType)) {
            tvDefinitionType.setText(R.string.more);
        } else {
            tvDefinitionType.setText(R.string.smooth);
        }
        if (monitorView != null) {
            monitorView.setCameraSn(cSN);
            monitorView.setMuteFlag(isMuted);
        }
        // Auto-play on the first call clicks the status image, which runs the network check and
        // data-use dialog. cameraOfflineFlag may still be false here when getCameraOptions had to
        // query the server, because that response arrives later.
        if (!cameraOfflineFlag && firstInFlag) {
            //首次进入自动播放
            diplayStatusImg.performClick();
            firstInFlag = false;
        }

        // The STOP_DISPLAY receiver is registered on mContext and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(STOP_DISPLAY);
        filter.setPriority(1);
        // The receiver is registered at most once.
        if (cameraOperateReceiver == null) {
            cameraOperateReceiver = new CameraOperatorBroadcastReceiver();
            mContext.registerReceiver(cameraOperateReceiver, filter);
        }

    }


    /**
     * Any non-zero type hides the title bar immediately if the view already exists; initView reads
     * the value otherwise.
     */
    public void setFragmentType(int type) {
        fragmentType = type;
        if (fragmentType != 0 && topDefault != null) {
            topDefault.setVisibility(View.GONE);
        }
    }


    /**
     * Runs on the main thread for every message sent to playingStatusHandler, by VideoDisplay, the
     * recording timer and the P2P retry wait.
     */
    @Override
    public void callBack(Message msg) {
        switch (msg.what) {
            case RECORDING:
                int records = (Integer) msg.obj;
                setTime(records);
                break;
            // The block runs if any one of the three conditions holds.
            case PLAY_DEFEATED:
                if (isAdded() || getActivity() != null || mContext != null) {
                    Integer errCode = (Integer) msg.obj;
                    if (errCode != null) {
                        int err = errCode;
                        Logger.error(TAG, "PLAY_DEFEATED error " + err);
                        // Codes -107, -200 and -201 broadcast "retry_p2p". On the first such
                        // failure the fragment waits for "p2p_success" instead of showing an
                        // error; later ones fall through to the dialog.
                        if (err == -107 || err == -200 || err == -201) {
                            Intent intent = new Intent("retry_p2p");
                            BaseApplication.getInstance().sendBroadcast(intent);
                            // The first retry registers the ready receiver and waits 10 seconds on
                            // a worker thread; if no success arrives, it posts PLAY_DEFEATED with
                            // -107. That second message broadcasts another retry, skips this block
                            // and shows the error dialog if display is still on.
                            if (!firstRetryP2p) {
                                firstRetryP2p = true;
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("p2p_success");
                                filter.setPriority(999);
                                receiver = new P2pReadyBroadcastReceiver();
                                mContext.registerReceiver(receiver, filter);
                                ThreadUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Logger.debug("firstRetryP2p", "wait 10 seconds");
                                            TimeUnit.SECONDS.sleep(10);
                                            if (!p2pReadyFlag) {
                                                Message msg = playingStatusHandler.obtainMessage();
                                                msg.what = PLAY_DEFEATED;
                                                msg.obj = -107;
                                                playingStatusHandler.sendMessage(msg);
                                                Logger.debug("firstRetryP2p", "p2p not ready");
                                            }
                                            Logger.debug("firstRetryP2p", "after 10 seconds");
                                        } catch (InterruptedException e) {
                                            Logger.error(TAG, SafeText.safeExceptionLog(e));
                                        }
                                    }
                                });
                                // Ends the switch so no dialog appears during the first retry
                                // wait.
                                break;
                            }
                        }
                        // The message comes from ErrorCode for the numeric code, and it is shown
                        // only while display was requested.
                        if (ifDisplay) {//正在显示
                            ShowDialogParameter dialogParam = new ShowDialogParameter();
                            dialogParam.setTitle(BaseApplication.getInstance().getString(R.string.notice));
                            dialogParam.setMsg(ErrorCode.getErrorMsg(Integer.toString(err)));
                            dialogParam.setStrYes(BaseApplication.getInstance().getString(R.string.speedup_dialog_ok));
                            showConfirmDialog(mContext, dialogParam);
                        }
                    } else {
                        Logger.info(TAG, "Connect camera failed");
                    }
                }
                break;
            // Code 3 puts the view back into the loading state until the next PLAY_SUCCEED.
            case 3:
                // 重新显示加载中
                finishedLoading = false;
                loadingImg.setVisibility(View.VISIBLE);
                break;
            case PLAY_SUCCEED:
                finishedLoading = true;
                loadingImg.setVisibility(View.GONE);
                // In full screen the banner reappears once the stream is ready, if it is not
                // already shown.
                if (isFullScreen && !bottomBanner.isShown()) {//全屏
                    isBottomBannerVisible = true;
                    freshBottomBanner();
                }
                break;
            case UPDATE_TRAFFIC:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long up = bundle.getLong("up", 0);
                    long down = bundle.getLong("down", 0);
                    Logger.debug(TAG,"up:" + up);
                    Logger.debug(TAG,"down:" + down);
                    //流量显示
                    setTraffic(up, down);
                }
                break;
            // Playback stops first; closeCamera only posts stopDisplay 100 ms later, then the
            // recording is saved with its animation and a notice explains the lack of space.
            case INADEQUATE_STORAGE_SIZE:
                closeCamera();
                showSaveAnime();
                endRecord();
                AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
                builder.setMessage(mContext.getString(R.string.insufficient_disk_space));
                builder.setTitle(mContext.getString(R.string.notice));
                builder.setPositiveButton(mContext.getString(R.string.dialog_known),
                        new DismissDlgClick());
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Stateless listener that only closes the dialog.
     */
    private static class DismissDlgClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Keeps the dialog it was built for and closes it on click; used for the cancel button of the
     * data-use dialog.
     */
    private static class CancelClick implements View.OnClickListener {
        private AppBasicDialog spDialog;

        public CancelClick(AppBasicDialog spDialog) {
            super();
            this.spDialog = spDialog;
        }

        @Override
        public void onClick(View v) {
            spDialog.dismiss();
        }
    }


    /**
     * Host-page version of pressing the talk panel; returns true only when talk actually started,
     * after muting playback.
     */
    public boolean twoWayTalkStart() {
        if (!isPlaying()) {
            Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
        } else {
            if (monitorView != null) {
                twoWayTalkImg.setImageResource(R.drawable.camera_on_talk_touch);
                twoWayTalkShowTxt.setText(mContext.getString(R.string.stop_two_way));
                monitorView.setMuteFlag(true);
                Log.i(TAG, "two way radio started");
                monitorView.startTwoWayRadio();
                return true;
            }
        }
        return false;
    }

    /**
     * Host-page version of releasing the talk button; restores sound unless the user chose mute,
     * and returns true only if talk was stopped.
     */
    public boolean twoWayTalkEnd() {
        if (!isPlaying()) {
            Toast.makeText(getActivity(), mContext.getString(R.string.camera_display_start), Toast.LENGTH_LONG).show();
        } else {
            if (monitorView != null) {
                if (!isMuted) {
                    monitorView.setMuteFlag(false);
                }
                twoWayTalkImg.setImageResource(R.drawable.camera_on_talk);
                twoWayTalkShowTxt.setText(mContext.getString(R.string.start_two_way));
                monitorView.stopTwoWayRadio();
                return true;
            }
        }
        return false;
    }


    public void moveCamera(String direction) {
        // Since displayAndRecording implies isDisplay, this test is true exactly when display was
        // not requested, so moves are also sent while the stream is still loading.
        if (!isDisplay() && !displayAndRecording()) {
            showWarmingDialog();
        } else {
            // Direction names are matched case-insensitively in the default locale; unknown names
            // are ignored.
            switch (direction.toUpperCase(Locale.getDefault())) {
                case "LEFT":
                    handlePTZAction(controlLeft, null, "0", "-1", moveLeft);
                    break;
                case "RIGHT":
                    handlePTZAction(controlRight, null, "0", "1", moveRight);
                    break;
                case "UP":
                    handlePTZAction(controlTop, null, "0.1", "0", moveTop);
                    break;
                case "DOWN":
                    handlePTZAction(controlTop, null, "-0.1", "0", moveBottom);
                    break;
                // AUTO and AUTO_STOP both click the center button, which toggles patrol, so the
                // result depends on whether patrol is already running.
                case "AUTO":
                    controlCenter.performClick();
                    break;
                case "AUTO_STOP":
                    controlCenter.performClick();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Acts only when playback is running; it flips the UI to stopped at once and runs stopDisplay
     * 100 ms later.
     */
    public void closeCamera() {
        if (ifDisplay && isPlaying()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (monitorView != null) {
                            monitorView.stopDisplay();
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "", e);
                    }
                }
            }, 100);
            ifDisplay = false;
            diplayStatusImg.setImageResource(R.drawable.video_start_staus);
            diplayStatusImg.setVisibility(View.VISIBLE);
            loadingImg.setVisibility(View.GONE);
            ivPlayIcon.setImageResource(R.drawable.play);
            //停止显示，流量信息消失
            showOrHideTraffic(true);
        }
    }

    /**
     * Saves the quality and mute choice under keys that end with this camera's serial.
     */
    private void setDisplayerState() {
        BaseSharedPreferences.setString("videoDisplayState", "definitionType-" + cameraDeviceSn, definitionType);
        BaseSharedPreferences.setBoolean("videoDisplayState", "isMute-" + cameraDeviceSn, isMuted);

    }

    /**
     * Tells the user to stop recording first; it has only an acknowledge button.
     */
    private void leaveTips() {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
        builder.setMessage(mContext.getString(R.string.leave_video));
        builder.setTitle(mContext.getString(R.string.notice));
        builder.setPositiveButton(mContext.getString(R.string.dialog_known),
                new DismissDlgClick());
        builder.create().show();
    }

    /**
     * Confirmation dialog with the given message: OK runs the caller's listener, cancel only
     * closes it.
     */
    public void checkVideaStop(int warmingText, DialogInterface.OnClickListener positiveBtnListener) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
        builder.setMessage(mContext.getString(warmingText));
        builder.setTitle(mContext.getString(R.string.notice));
        builder.setPositiveButton(mContext.getString(R.string.dialog_OK), positiveBtnListener);
        builder.setNegativeButton(mContext.getString(R.string.dialog_Cancle),
                new DismissDlgClick());
        builder.create().show();

    }

    @Override
    public void onDestroy() {
        Logger.error(TAG, "onDestroy");
        if (monitorView != null) {
            // Releases the monitor surface, then unregisters both receivers from mContext and
            // clears them so they are not unregistered twice.
            monitorView.surfaceDestroyed(null);
        }
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        if (cameraOperateReceiver != null) {
            mContext.unregisterReceiver(cameraOperateReceiver);
            cameraOperateReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Same checks as the record button, for the host page. It returns true only when recording
     * started at once; the near-full dialog returns false even if the user then chooses to record.
     */
    public boolean checkVideoEnviroment() {
        if (!isDisplay()) {
            ToastUtil.show(mContext, R.string.camera_display_start);
            return false;
        } else if (!finishedLoading) {
            ToastUtil.show(mContext, R.string.camera_not_prep);
            return false;
        } else {
            if (FileUtil.isSoonToProtectSpace(mContext, sdcardFileDir)) {
                AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
                builder.setMessage(mContext.getString(R.string.yes_no_insufficient_disk_space));
                builder.setTitle(mContext.getString(R.string.notice));
                builder.setNegativeButton(mContext.getString(R.string.cancel_recording),
                        new DismissDlgClick());
                builder.setPositiveButton(mContext.getString(R.string.start_recording),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startRecord();
                            }
                        });
                builder.create().show();
                return false;
            } else if (FileUtil.isInsufficientDiskSpace(mContext, sdcardFileDir)) {
                AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
                builder.setMessage(mContext.getString(R.string.can_not_insufficient_disk_space));
                builder.setTitle(mContext.getString(R.string.notice));
                builder.setPositiveButton(mContext.getString(R.string.dialog_known),
                        new DismissDlgClick());
                builder.create().show();
                return false;


            } else {
                startRecord();
                return true;
            }
        }
    }

    /**
     * Toggles recording. When already recording, it stops the view and resets the timer, without
     * the media store update or panel hiding that endRecord does.
     */
    private void startRecord() {
        if (recording) {
            videoRecordTime.setVisibility(View.GONE);
            setTime(0);
            recording = false;
            changeRecordButImg(R.drawable.camera_record);
            showSaveAnime();
            monitorView.stop();
        } else {
            // Video and thumbnail share the date folder name and the start timestamp, so a
            // thumbnail and its recording have the same base name.
            String dateStr = Util.getDateStr();
            String videoDirPath = FileUtil.getCameraPath(mContext, cameraDeviceSn,
                    BaseSharedPreferences.getString("videoDisplayState", "storagePath-" + cameraDeviceSn)) + File.separator + dateStr;
            bottomBanner.setVisibility(View.GONE);
            File videoDir = new File(videoDirPath);
            if (!videoDir.exists()) {
                Logger.debug(TAG, "videoDir.mkdirs()" + videoDir.mkdirs());
            }
            long startTime = (new Date()).getTime();
            recordPath = videoDir + File.separator + startTime + ".flv";

            File file = new File(recordPath);
            // Recording starts only if the new file did not exist; if createNewFile throws, the
            // error is logged and recording stays off.
            if (!file.exists()) {
                try {
                    Logger.debug(TAG, "file.createNewFile()=" + file.createNewFile());
                    monitorView.record(recordPath);
                    changeRecordButImg(R.drawable.camera_record_stop);
                    recording = true;
                    videoRecordTime.setVisibility(View.VISIBLE);
                    recordTime();
                    // The thumbnail folder is the camera path with every occurrence of "camera"
                    // replaced by "thumb", plus the same date subfolder.
                    String thumbnailDirPath = FileUtil.getCameraPath(mContext, cameraDeviceSn,
                            BaseSharedPreferences.getString("videoDisplayState", "storagePath-" + cameraDeviceSn)).replace("camera", "thumb") + File.separator + dateStr;
                    File thumbnailDir = new File(thumbnailDirPath);
                    if (!thumbnailDir.exists()) {
                        Logger.debug(TAG, "thumbnailDir.mkdirs()=" + thumbnailDir.mkdirs());
                    }
                    Bitmap bitmap = monitorView.saveBitmap();
                    if (bitmap != null) {
                        savePic(thumbnailDirPath + File.separator + startTime
                                + ".png", bitmap);
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "failed to obtain access to file");
                }
            }
        }
    }

    /**
     * The listener is told about full-screen changes through onDataHandler.
     */
    public void setOnFragmentSendListener(OnFragmentSendListener onFragmentSendListener) {
        this.onFragmentSendListener = onFragmentSendListener;
    }

    /**
     * Fragment传值接口
     */
    public interface OnFragmentSendListener {
        /**
         * Receives a Boolean from landScreenImgClick: true when entering full screen.
         */
        void onDataHandler(Object s);
    }

    /**
     * Reads online state and move and talk support from the cached device JSON when present;
     * otherwise it asks the server for this one serial and reads the first entry of "deviceList".
     * An offline status hides the play image and shows the offline text.
     */
    public void getCameraOptions(String sn) {
        JSONObject deviceInfo = SmartHomeCacheManager.getDeviceJsonFromCatche(sn);
        if (deviceInfo != null) {// 设备详情里若有 则直接从设备详情里拿 jsonObject
            try {
                if ("offline".equalsIgnoreCase(JsonUtil.getParameter(JsonUtil.getJobParam(deviceInfo, "basic"), "status"))) {
                    cameraOfflineFlag = true;
                    displayStatusTxt.setVisibility(View.VISIBLE);
                    diplayStatusImg.setVisibility(View.GONE);
                }
                if (deviceInfo.has("ipCamera")) {
                    JSONObject ipCameraInfo = deviceInfo.getJSONObject("ipCamera");
                    if (ipCameraInfo.has("supportedMove")) {
                        supportMoveFlag = ipCameraInfo.getBoolean("supportedMove");
                    }
                    if (ipCameraInfo.has("supportedAudioTalk")) {
                        supportTwoWayFlag = ipCameraInfo.getBoolean("supportedAudioTalk");
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        } else { // 从查询接口中拿获取
            // The server query is made only while the fragment is attached; its response updates
            // the flags later, on the listener.
            if (getActivity() != null) {
                ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
                ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        if (response.getResult() != null && "0".equals(response.getResult())) {
                            try {
                                if (response.getData().getJSONArray("deviceList") != null) {
                                    JSONArray deviceArray = response.getData().getJSONArray("deviceList");
                                    if (deviceArray.length() > 0) {
                                        // Only the first device in the list is examined, since the
                                        // request carries a single serial.
                                        JSONObject obj = deviceArray.getJSONObject(0);

                                        if ("offline".equalsIgnoreCase(JsonUtil.getParameter(JsonUtil.getJobParam(obj, "basic"), "status"))) {
                                            cameraOfflineFlag = true;
                                            displayStatusTxt.setVisibility(View.VISIBLE);
                                            diplayStatusImg.setVisibility(View.GONE);
                                        }
                                        if (obj.has("ipCamera")) {
                                            JSONObject ipCameraInfo = obj.getJSONObject("ipCamera");
                                            if (ipCameraInfo.has("supportedMove")) {
                                                supportMoveFlag = ipCameraInfo.getBoolean("supportedMove");
                                                Logger.debug(TAG, "supportMoveFlag is " + supportMoveFlag);
                                            }
                                            if (ipCameraInfo.has("supportedAudioTalk")) {
                                                supportTwoWayFlag = ipCameraInfo.getBoolean("supportedAudioTalk");
                                                Logger.debug(TAG, "supportTwoWayFlag is " + supportTwoWayFlag);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.debug(TAG, "", e);
                            }
                        }
                    }
                });
                List<String> snList = new ArrayList<String>();
                snList.add(sn);
                // The list holds exactly one serial, the one passed in.
                serviceAdapter.getSmartDeviceList(snList);
            }
        }
    }

    private class MyCestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings reach this detector only in full screen. They move the camera only while
            // playing and when move is supported, and the axis with the larger distance wins. For
            // example, dx = 120 and dy = -30 sends a right move; dx = 10 and dy = -80 sends an up
            // move with "0.1".
            boolean result = false;
            if (!isPlaying() || !supportMoveFlag) {
                result = false;
            } else {
                float xDistance = e2.getX() - e1.getX();
                float yDistance = e2.getY() - e1.getY();
                if (Math.abs(yDistance) < Math.abs(xDistance)) {
                    if (xDistance > 0) {
                        handlePTZAction(controlRight, null, "0", "1", moveRight);
                        result = true;
                    } else if (xDistance < 0) {
                        handlePTZAction(controlLeft, null, "0", "-1", moveLeft);
                        result = true;
                    }
                } else {
                    if (yDistance > 0) {
                        handlePTZAction(controlTop, null, "-0.1", "0", moveBottom);
                        result = true;
                    } else if (yDistance < 0) {
                        handlePTZAction(controlTop, null, "0.1", "0", moveTop);
                        result = true;
                    }
                }
            }
            return result;
        }
    }

    /** The snapshots that the camera view saved for camera sn, from each date folder of its camera path. */
    public static JSONArray savedSnapShots(Context context, String sn) {
        // Scans one level of subfolders under the camera path and adds each file that
        // Util.ifContainsPic accepts as an absolute path; if the base folder is missing or
        // unreadable, the result is an empty array.
        JSONArray shots = new JSONArray();
        File[] days = new File(FileUtil.getCameraPath(context, sn,
                BaseSharedPreferences.getString("videoDisplayState", "storagePath-" + sn))).listFiles();
        for (int k = 0; null != days && k < days.length; k++) {
            File[] fs = days[k].listFiles();
            for (int j = 0; null != fs && j < fs.length; j++) {
                if (Util.ifContainsPic(fs[j].getName())) {
                    shots.put(fs[j].getAbsolutePath());
                }
            }
        }
        return shots;
    }

    /** Opens the recording or the picture at url: a picture in the picture viewer, else in the replay player. */
    public static void openSaved(Context context, String url) {
        Intent intent;
        // Util.ifContainsPic decides the viewer: picture paths go to PictureDisplayActivity as
        // "filePath", everything else to WebcamReplayActivity as "replayUri".
        if (Util.ifContainsPic(url)) {
            intent = new Intent(context, PictureDisplayActivity.class);
            intent.putExtra("filePath", url);
        }
        else {
            intent = new Intent(context, WebcamReplayActivity.class);
            intent.putExtra("replayUri", url);
        }
        context.startActivity(intent);
    }
}
