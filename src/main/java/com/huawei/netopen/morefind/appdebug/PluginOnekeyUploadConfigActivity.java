/*
 * Settings screen for a debug file-upload feature. It shows the device's Wi-Fi IP, lets the user
 * edit a local port and a remote IP through ModifyValueActivity, and has two switches: one for
 * whether upload starts with the app and one that controls the upload server. initData loads the
 * stored values from BaseSharedPreferences. Save checks that the shown port is in 0..65535 and
 * then, on a worker thread, that the remote IP is reachable. The result comes back through a
 * BaseHandler to callBack, which is the only place here that writes the port and IP.
 */
package com.huawei.netopen.morefind.appdebug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Serves as its own click listener for the port row, IP row and Save button, and as the
 * BaseHandler callback that receives the reachability result.
 */
public class PluginOnekeyUploadConfigActivity extends UIActivity implements View.OnClickListener,
        BaseHandler.BaseHandlerCallBack {
    private static final String TAG = PluginOnekeyUploadConfigActivity.class.getName();
    
    private View topdefaultInclud;
    private ImageView topleftButton;
    private TextView topcenterTitle;
    private ImageView toprightButton;
    
    private LinearLayout localIPLL;
    private LinearLayout localPortLL;
    private TextView localPortTV;
    private LinearLayout remoteIPLL;
    private TextView remoteIpTV;
    private SlipSwitchView setOnekeyUpload;
    private SlipSwitchView setStartWithApp;
    private TextView localIpTV;
    private String clientIp;
    private Button saveBtn;
    private Dialog mDialog;
    
    private int appPort = 0;  // app向文件服务器上传文件的端口号
    /**
     * Raw text of the port, as stored or as returned by the editor. It is what gets persisted and
     * passed back as old_value, so it can differ from appPort when parsing fails.
     */
    private String appPortStr = "";
    private boolean autoStart = false;  // 是否随app启动自动开启上传
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_onekey_upload_config);
        // initView must run first, because initData writes into the labels and switches it looks
        // up.
        initView();
        initData();
    }
    
    private void initView() {
        topdefaultInclud = findViewById(R.id.sysconfigtopdefault_includ);
        topleftButton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView)topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.plugin_onekey_upload);
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        localIPLL = (LinearLayout)findViewById(R.id.ll_local_ip);
        localPortLL = (LinearLayout)findViewById(R.id.ll_set_port);
        remoteIPLL = (LinearLayout)findViewById(R.id.ll_remote_ip);
        setOnekeyUpload = (SlipSwitchView)findViewById(R.id.ssv_set_onekey_upload);
        setStartWithApp = (SlipSwitchView)findViewById(R.id.ssv_set_start_with_app);
        saveBtn = (Button)findViewById(R.id.btn_save);
        
        localPortLL.setOnClickListener(this);
        remoteIPLL.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        
        setStartWithApp.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                // Stored right away as "true" or "false", unlike port and IP which wait for Save;
                // initData reads it back with Boolean.parseBoolean.
                autoStart = checkState;
                BaseSharedPreferences.setString("appdebug_start_with_app",
                        String.valueOf(checkState));
            }
        });
        
        setOnekeyUpload.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                PluginAutoUploadManager paum = PluginAutoUploadManager.getInstance();
                FileUploadServer fus = paum.getFileServer();
                // The server is stopped on every change, so switching on restarts it with the
                // current values and switching off only stops it.
                fus.stop();
                Logger.debug(TAG, "stop fileUploadServer");
                if (checkState) {
                    // Uses the in-memory port and IP even if they were never saved; appPort is 0
                    // and clientIp may be null when nothing was loaded or edited.
                    paum.save(appPort, clientIp, autoStart);
                    Logger.debug(TAG, "start fileUploadServer");
                }
            }
        });

        localIpTV = (TextView)localIPLL.findViewById(R.id.local_ip_value);
        localPortTV = (TextView)localPortLL.findViewById(R.id.set_port_value);
        remoteIpTV = (TextView)remoteIPLL.findViewById(R.id.set_remote_ip_value);
    }
    
    private void initData() {
        String localIPStr = NetworkUtils.getLocalWiFiIP(this);
        
        // Without a Wi-Fi IP only the dialog is shown, so the port, IP, auto-start and
        // server-state fields all keep their initial values.
        if (null == localIPStr) {
            AppBasicDialog.Builder noIpDialog = new AppBasicDialog.Builder(this, false);
            noIpDialog.setTitle(getString(R.string.can_not_get_ip));
            noIpDialog.setMessage(getString(R.string.please_confirm_wifi_connnected));
            noIpDialog.setPositiveButton(getString(R.string.topRightConfirm),
                    new DismissDialog());
            noIpDialog.create().show();
        }
        else {
            localIpTV.setText(localIPStr);
    
            
            appPortStr = BaseSharedPreferences.getString("appdebug_local_port");
            try {
                // If parsing fails, appPort stays 0, and the check below then leaves the port
                // label empty. A stored "0" also shows nothing.
                if (appPortStr != null) {
                    appPort = Integer.parseInt(appPortStr);
                }
            }
            catch (NumberFormatException nfe) {
                Logger.error(TAG, "appPortCache = " + appPortStr, nfe);
            }
            if (appPort != 0) {
                localPortTV.setText(String.valueOf(appPort));
            }
    
            
            clientIp = BaseSharedPreferences.getString("appdebug_remote_ip");
            if (clientIp != null) {
                remoteIpTV.setText(clientIp);
            }
    
            
            String autoStartCache = BaseSharedPreferences.getString("appdebug_start_with_app");
            if (autoStartCache != null) {
                autoStart = Boolean.parseBoolean(autoStartCache);
                setStartWithApp.setChecked(autoStart);
            }
            
    
            PluginAutoUploadManager paum = PluginAutoUploadManager.getInstance();
            FileUploadServer fus = paum.getFileServer();
            // Reflects whether the server is actually running, not a stored preference.
            setOnekeyUpload.setChecked(fus.isRunning());
        }
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_set_port:
                // Hands the editor the raw text so it can show the last value.
                intent.putExtra("old_value", appPortStr);
                intent.putExtra("top_title", getString(R.string.title_set_upload_port));
                intent.putExtra("input_type", ModifyValueActivity.SET_LOCAL_PORT);
                intent.setClass(this, ModifyValueActivity.class);
                startActivityForResult(intent, 1);
                break;
                
            case R.id.ll_remote_ip:
                intent.putExtra("old_value", clientIp);
                intent.putExtra("top_title", getString(R.string.title_set_remote_ip));
                intent.putExtra("input_type", ModifyValueActivity.SET_REMOTE_IP);
                intent.setClass(this, ModifyValueActivity.class);
                startActivityForResult(intent, 2);
                break;
                
            case R.id.btn_save:
                // The loading dialog is closed by checkData when the port fails, or later by
                // callBack after the IP check.
                showWaitingScreen();
                checkData();
                break;
        
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
            case 1:
                // Request code 1 is the port editor and 2 is the IP editor, matching onClick.
                if (RESULT_OK == resultCode) {
                    appPortStr = data.getStringExtra("new_value");
                    try {
                        // On bad input appPort keeps its previous number, so the label shows, for
                        // example, 8080 while appPortStr holds the returned text.
                        appPort = Integer.parseInt(appPortStr);
                    }
                    catch (NumberFormatException nfe) {
                        Logger.error(TAG, "", nfe);
                    }
                    localPortTV.setText(String.valueOf(appPort));
                }
                break;
                
            case 2:
                if (RESULT_OK == resultCode) {
                    clientIp = data.getStringExtra("new_value");
                    remoteIpTV.setText(clientIp);
                }
                break;
        
            default:
                break;
        }
    }
    
    private void checkData() {
        boolean pass = checkLocalPort();
        if (pass) {
            checkRemoteIp();
        }
        else {
            dismissWaitingScreen();
        }
    }
    private boolean checkLocalPort() {
        boolean pass = false;
        // Validates the label text rather than appPort. An empty label, as when no port was ever
        // set, throws NumberFormatException and shows the "not a number" toast; 70000 shows the
        // range toast; 0 passes.
        String localPortDisplay = String.valueOf(localPortTV.getText());
        try {
            int portInt = Integer.parseInt(localPortDisplay);
            if (0 <= portInt && 65535 >= portInt) {
                pass = true;
            }
            else {
                ToastUtil.show(this, R.string.port_rang);
            }
        }
        catch (NumberFormatException nfe) {
            Logger.error(TAG, "", nfe);
            ToastUtil.show(this, R.string.port_can_not_unnumber);
        }
        return pass;
    }
    private void checkRemoteIp() {
        // Built on the thread that runs onClick, before the worker starts, so the worker only
        // posts to it.
        final BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
                this);

        new Thread("checkRemoteIp") {
            
            @Override
            public void run() {
                // a Looper is needed on this thread for the toasts below
                Looper.prepare();
                Message msg = myHandler.obtainMessage();
                msg.what = 0;
                
                Intent itnt = new Intent();
                // The displayed IP is read from the worker. An empty label resolves to the
                // loopback address under InetAddress.getByName.
                String remoteIpDisplay = String.valueOf(remoteIpTV.getText());
                boolean result = false;
                try {
                    // Blocks for up to 5000 ms. An unresolvable host throws UnknownHostException,
                    // which the IOException catch below handles.
                    result = InetAddress.getByName(remoteIpDisplay).isReachable(5000);
                    itnt.putExtra("result", result);
                    if (!result) {
                        ToastUtil.show(PluginOnekeyUploadConfigActivity.this,
                                R.string.ip_can_not_reach);
                        Logger.error(TAG,
                                "no error, but can not reach ip = " + remoteIpDisplay);
                    }
                }
                catch (IOException e) {
                    Logger.error(TAG, "error when reach ip = " + remoteIpDisplay, e);
                    ToastUtil.show(PluginOnekeyUploadConfigActivity.this,
                            R.string.ip_can_not_reach);
                    itnt.putExtra("result", false);
                }

                // A message with what 0 is sent on every path, so callBack always runs and closes
                // the dialog.
                msg.obj = itnt;
                myHandler.sendMessage(msg);

                // the loop ends once the messages already queued are handled, and the thread with it
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }
    
    private void showWaitingScreen() {
        // Keeps one dialog instance and re-shows it rather than creating a new one on each Save.
        if (null == mDialog) {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.show();
        }
        else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
    
    private void dismissWaitingScreen() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    @Override
    public void callBack(Message msg) {
        dismissWaitingScreen();
        
        // An unreachable IP leaves the screen open with the toast already shown and nothing saved.
        if (0 == msg.what && msg.obj instanceof Intent) {
            boolean result = ((Intent)msg.obj).getBooleanExtra("result", false);
            if (result) {
                // These keys are what initData reads on the next visit.
                BaseSharedPreferences.setString("appdebug_local_port", appPortStr);
                BaseSharedPreferences.setString("appdebug_remote_ip", clientIp);
                finish();
            }
        }
    } 
}
