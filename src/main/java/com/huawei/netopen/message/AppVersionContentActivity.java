/*
 * Shows the newest app version reported by the server and lets the user start downloading it.
 * onCreate wires the views and calls isServerVer, which requests rest/queryAppversion for android.
 * A response with error code 0 fills in the version name, update notes and message, stores apkUrl
 * and shows the download button. Tapping that button opens a confirm dialog whose update action
 * starts UpdateService with a download URL built from AppVersionDownload. The back button closes
 * the screen.
 */
package com.huawei.netopen.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.morefind.systemsetting.UpdateService;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionContentActivity extends UIActivity implements View.OnClickListener
{
    /**
     * 定义LOG 标签
     */
    private static final String TAG = AppVersionContentActivity.class.getName();

    /** 定义父布局组件 */
    private View versionTop;
    /** 定义组件 */
    private ImageView topdefaultLeftButton;
    /** 定义组件 */
    private TextView topdefaultCenterTitle;
    /** 定义- 刷新 view */
    private ProgressBar topProgressBar;
    /** 定义APP 版本的内容 */
    private TextView versionContent;

    private TextView appVersionName;

    /** 定义app下载中的版本提示和apk版本提示 */
    private TextView versionMessage;
    /** 定义下载APK 的按钮 */
    private Button btnVersionDownapk;
    /** 定义下载的APK 的地址 */
    private String downApkUrlPath;

    // 自动更新
    private AppBasicDialog.Builder mDialog;

    /**
     * One listener shared by the cancel button. It is a static nested class, so it holds no
     * reference to the activity.
     */
    private DialogInterface.OnClickListener dialogInterface = new DialogInterfaceClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        versionTop = findViewById(R.id.version_top);
        topdefaultLeftButton = (ImageView) versionTop.findViewById(R.id.topdefault_leftbutton);
        topdefaultCenterTitle = (TextView) versionTop.findViewById(R.id.topdefault_centertitle);
        topProgressBar = (ProgressBar) versionTop.findViewById(R.id.top_progressBar);
        topdefaultCenterTitle.setText(R.string.version_content);
        topdefaultLeftButton.setOnClickListener(this);
        versionContent = (TextView) findViewById(R.id.version_content);

        appVersionName = (TextView) findViewById(R.id.app_version_name);

        versionMessage = (TextView) findViewById(R.id.version_message);
        btnVersionDownapk = (Button) findViewById(R.id.version_downapk);
        btnVersionDownapk.setOnClickListener(this);
        isServerVer();
        // Called with 1 right after the request is sent. The response callbacks call it again with
        // 3 on the success, error code, JSON error and request failure paths.
        RestUtil.dataLoading(topdefaultCenterTitle, R.string.version_content, topProgressBar, 1);
    }

    /**
     * 查询服务器版本
     * <p>
     * Function: 查询服务器版本并显示.
     * </p>
     * 
     * @return 总是返回 true
     */
    private boolean isServerVer()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("phoneType", "android");
        }
        catch (JSONException e1)
        {
            Logger.error(TAG, "", e1);
        }
        // The JSON parameters are passed to RestUtil.getUrl together with the request path.
        String urlStr = RestUtil.getUrl("rest/queryAppversion?", jsonObj);
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // An empty response only shows a toast here; the code still goes on to
                            // the error code check below.
                            if (response.length() == 0)
                            {
                                ToastUtil.show(AppVersionContentActivity.this, R.string.getdatafailed);
                            }
                            if (RestUtil.getErrorCode(response).equals("0"))
                            {
                                // A missing verName, updateContent or apkUrl throws before any
                                // view is filled or downApkUrlPath is set, so the screen stays as
                                // it was and the JSON catch runs.
                                String newVerName = response.getString("verName");
                                String updateContent = response.getString("updateContent");
                                // Set only on success. Until then onClick finds null and shows
                                // version_toast instead of the dialog.
                                downApkUrlPath = response.getString("apkUrl");
                                appVersionName.setText(newVerName);
                                versionContent.setText(updateContent);
                                String app_name = getResources().getString(R.string.app_name);
                                String version_messages = getResources().getString(R.string.version_message);
                                // The message joins the app name, the new version name and
                                // version_message with no separators.
                                String app_message = app_name + newVerName + version_messages;
                                versionMessage.setText(app_message);
                                btnVersionDownapk.setVisibility(View.VISIBLE);
                                RestUtil.dataLoading(topdefaultCenterTitle, R.string.version_content, topProgressBar,
                                        3);
                            }
                            else
                            {
                                ToastUtil.show(AppVersionContentActivity.this, R.string.getdatafailed);
                                RestUtil.dataLoading(topdefaultCenterTitle, R.string.version_content, topProgressBar,
                                        3);
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            // Number format and missing resource errors are only logged. These
                            // paths show no toast and make no second dataLoading call.
                            Logger.error(TAG,"", e);
                        }
                        catch (Resources.NotFoundException e)
                        {
                            Logger.error(TAG,"", e);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,"", e);
                            ToastUtil.show(AppVersionContentActivity.this, R.string.getdatafailed);
                            RestUtil.dataLoading(topdefaultCenterTitle, R.string.version_content, topProgressBar,
                                    3);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        // Any request failure shows the timeout message, whatever the cause.
                        ToastUtil.show(getApplicationContext(), R.string.error_timeout_info);
                        RestUtil.dataLoading(topdefaultCenterTitle, R.string.version_content, topProgressBar,
                                3);

                    }

                });

        // onCreate does not use the result.
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.version_downapk:
                if (downApkUrlPath != null)
                {
                    downloadApk();
                }
                else
                {
                    ToastUtil.show(this, R.string.version_toast);
                }
                break;

            case R.id.topdefault_leftbutton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出更新对话框
     * <p>
     * Function: 确认后启动下载服务.
     * </p>
     */
    public void downloadApk()
    {
        // The update action builds its own URL from AppVersionDownload with a plamtform parameter
        // and does not read downApkUrlPath, which only decides whether this dialog opens.
        mDialog = new AppBasicDialog.Builder(this, false);
        mDialog.setTitle(R.string.appupdate);
        mDialog.setPositiveButton(this.getResources().getString(R.string.update), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                JSONObject mJsonObject = new JSONObject();
                try
                {

                    mJsonObject.put("plamtform", "android");
                }
                catch (JSONException e1)
                {
                    Logger.error(TAG, "", e1);
                }
                ToastUtil.show(AppVersionContentActivity.this, R.string.getlatestvesionfromserver);
                // UpdateService receives the download URL in the url extra.
                Intent intent = new Intent(AppVersionContentActivity.this, UpdateService.class);
                intent.putExtra("url", RestUtil.getUrl("AppVersionDownload?", mJsonObject));
                startService(intent);
            }
        });
        mDialog.setNegativeButton(this.getResources().getString(R.string.notupdate), dialogInterface);
        mDialog.create().show();

    }

    /**
     * Shared by the cancel button; it only dismisses the dialog.
     */
    private static class DialogInterfaceClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }

}
