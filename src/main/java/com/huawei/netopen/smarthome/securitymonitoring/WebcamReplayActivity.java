/*
 * Resolves a replay video address and hands it to CommonReplayActivity, with a loading dialog
 * shown while it works. onCreate reads replayUri, fileId and isFromVideoMsg from the intent
 * extras. An address that contains the SD card path is played at once. Otherwise initURL uses a
 * non-empty cached file, a WoConnector download on a worker thread, or the cloud storage service,
 * and the two remote paths report to urlReqlistener, which either starts the player or reports
 * failure. Cancelling the loading dialog finishes the activity, so dismissing it here also ends
 * this screen.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;

import java.io.File;

/**
 * 云端回看
 */
public class WebcamReplayActivity extends UIActivity
{
    private static final String TAG = WebcamReplayActivity.class.getName();

    /**
     * Address from the caller. In the remote branches it is the key sent to the service, and on
     * success it is replaced by the URL that comes back.
     */
    private String replayUri = null;

    private String dirPath = null;

    /**
     * Set in onDestroy so that a response arriving after destruction is dropped by urlReqlistener.
     */
    private boolean isFinish;

    /**
     * True when the caller passed a non-empty fileId. It is only forwarded to downVideo together
     * with replayUri.
     */
    private boolean isFileId;

    private View topDefault;

    private TextView topCenterTitle;

    private ImageView topLeftBtn;

    private ImageView topRightBtn;

    private Dialog mDialog;

    /**
     * When true, failures set RESULT_OK with an empty intent instead of showing a toast.
     */
    private boolean isFromVideoMsg;

    /**
     * Callback shared by both remote fetch paths. Error code "0" plays the returned URL, "404" is
     * handled as a missing file, and any other code or a null response goes to beforeQuite.
     */
    private StorageResponse.Listener<CloudStoragePojo> urlReqlistener = new StorageResponse.Listener<CloudStoragePojo>()
    {

        @Override
        public void onResponse(CloudStoragePojo response)
        {
            // Ignores a late response so that no dialog or activity is touched after onDestroy.
            if (isFinish)
                return;
            
            Logger.info(TAG, "onResponse()***************");
            if (null != response)
            {
                // 成功
                if ("0".equals(response.getErrorCode()))
                {
                    replayUri = response.getUrl();
                    Logger.info(TAG, "replayUri = " + replayUri);
                    jumpVideoPlayer(replayUri, Util.isScWoVersion(BaseApplication.getInstance()));
                }
                // 没有文件
                else if ("404".equals(response.getErrorCode()))
                {
                    // A missing file gets its own not-exist toast instead of the generic failure
                    // toast from beforeQuite. Callers from a video message just receive RESULT_OK.
                    if (isFromVideoMsg)
                    {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                    }
                    else
                    {
                        ToastUtil.show(getApplicationContext(), R.string.video_file_not_exist);
                    }
                    // Cancelling the dialog fires its cancel listener, which finishes the activity
                    // after the toast or result is set.
                    dismissWaitingScreen();
                    return;
                }
                else
                {
                    beforeQuite();
                    return;
                }
            }
            else
            {
                beforeQuite();
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 显示等待界面
        showWaitingScreen();
        setContentView(R.layout.webcam_replay);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // With no bundle at all, the defaults are false and empty strings.
        isFromVideoMsg = bundle != null ? bundle.getBoolean("isFromVideoMsg") : false;
        replayUri = bundle != null ? bundle.getString("replayUri") : "";
        String fileId = bundle != null ? bundle.getString("fileId") : "";
        // Any non-empty fileId switches downVideo to its fileId mode. For example, "" or null
        // gives false.
        isFileId = StringUtils.isEmpty(fileId) ? false : true;
        // The SD card root is compared against replayUri below to detect a file that is already
        // local.
        dirPath = FileUtil.getSDPath();

        // 本地文件路径，直接使用
        if (replayUri.indexOf(dirPath) != -1 || replayUri.indexOf("sdcard") != -1
                || replayUri.indexOf("extSdCard") != -1)
        {
            // For a local file the dialog is cancelled first, which finishes this activity through
            // the cancel listener. jumpVideoPlayer then still starts the player with the path
            // unchanged.
            dismissWaitingScreen();
            jumpVideoPlayer(replayUri, true);
        }
        // 调用接口，获取回看URL地址
        else
        {
            initURL();
        }

        // Runs after both branches. finish() does not stop onCreate, so the title bar is still
        // wired.
        initView();
    }

    /**
     * 调用接口，获取回看URL地址
     */
    private void initURL()
    {
        Logger.info(TAG, "initURL()***************");
        // In the isScWoVersion build a cache file keyed by replayUri is checked before any network
        // call. Other builds ask the cloud storage service for the URL.
        if (Util.isScWoVersion(this))
        {
            String path = new FileCache(BaseApplication.getInstance())
                    .getFile(replayUri)
                    .getAbsolutePath();
            File tempFile = new File(path);
            // A zero-length cache file counts as absent, so the download path runs.
            if (tempFile.exists() && tempFile.length() > 0)
            {
                jumpVideoPlayer(path, true);
            }
            else
            {
                // The Handler is created on the thread that calls initURL, which is the main
                // thread from onCreate. The worker's result is posted back there before
                // urlReqlistener touches the UI.
                final Handler tempHandler = new Handler();
                ThreadUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WoConnector conncector = (WoConnector) ConnectorFactory.
                                createConnector(Constants.DEVICE.WOY);
                        // Blocking call made on the ThreadUtils worker. Its result may be null,
                        // which urlReqlistener treats as a failure.
                        final CloudStoragePojo response = conncector.downVideo(replayUri, isFileId);
                        tempHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                urlReqlistener.onResponse(response);
                            }
                        });
                    }
                });
            }
        }
        else
        {
            StorageServiceManager storageServiceManager = new StorageServiceManager();
            // urlReqlistener is registered with the service, and the getFileUrl outcome is
            // reported to it.
            IStorageService iStorageService = storageServiceManager.getStorageService(this,
                    IStorageService.StorageType.CLOUD_APP, urlReqlistener);
            iStorageService.getFileUrl(replayUri);
        }
    }

    private void initView()
    {
        topDefault = findViewById(R.id.top_webcam_replay);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.webcam_replay);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setVisibility(View.GONE);
    }

    /**
     * 加载框显示时屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is swallowed while the dialog is showing, and also when no dialog exists. It
            // reaches the default handling only once a created dialog is hidden.
            if (mDialog == null || mDialog.isShowing())
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示加载框
     */
    private void showWaitingScreen()
    {
        // The dialog is created once and reused. It is not cancelable by the user, so its cancel
        // listener runs only through cancel() in dismissWaitingScreen.
        if (mDialog == null)
        {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // 消除启动时，等待框
                    dialog.dismiss();
                    finish();
                }
            });
            mDialog.setCancelable(false);
            mDialog.show();
        }
        else
        {
            if (!mDialog.isShowing())
            {
                mDialog.show();
            }
        }
    }

    /**
     * 取消页面等待框
     */
    private void dismissWaitingScreen()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            // Uses cancel rather than dismiss, so the cancel listener runs and closes this screen.
            mDialog.cancel();
        }
    }

    /**
     * 调用回看播放界面
     */
    private void jumpVideoPlayer(String videoUri, boolean isLocal)
    {
        // An empty or null address is treated as a failed fetch.
        if (!StringUtils.isEmpty(videoUri))
        {
            dismissWaitingScreen();
            Intent intent = new Intent(getApplicationContext(), CommonReplayActivity.class);
            intent.putExtra("replayUri", videoUri);
            startActivity(intent);
            // 直接结束本页面
            finish();
        }
        else
        {
            beforeQuite();
        }
    }

    /**
     * 处理获取URL失败的情况
     */
    private void beforeQuite()
    {
        // The failure outcome depends on the caller. Callers from a video message get an empty
        // RESULT_OK, and all others see the video_fail_tip toast. Either way the dialog cancel
        // then finishes the activity.
        if (isFromVideoMsg)
        {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
        else
        {
            ToastUtil.show(getApplicationContext(), R.string.video_fail_tip);
        }
        dismissWaitingScreen();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Checked by urlReqlistener, so responses that complete later are ignored.
        isFinish = true;
    }
}
