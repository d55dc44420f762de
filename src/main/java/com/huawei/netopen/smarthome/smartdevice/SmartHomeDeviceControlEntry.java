/*
 * Shows one smart-home device's control screen and relays requests between its page and the home
 * gateway. A serial number containing "THIRDPARTY" gets a button that launches an installed app or
 * offers a download. Any other device gets a WebView whose page talks through AppJSBridge; the
 * bridge's Messages arrive in callBack(Message), which sends JSON requests and returns each answer
 * by calling a named JavaScript function with callBack(function, result). The top-right menu
 * renames, moves, shows the plugin version of or deletes the device, and deletion first checks the
 * scene list. The static inst lets setRefresh set ifRefresh, which decides whether leaving the
 * screen reports RESULT_OK to the caller.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginManagement;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp.HttpResponse;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog.Builder;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageFilePojo;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject.StorageObjectType;
import com.huawei.netopen.storage.DcimActivity;
import com.huawei.netopen.storage.UploadVideoActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeDeviceControlEntry extends UIActivity implements BaseHandlerCallBack {
    /**
     * Request code for SmartHomeRoomSelectActivity; when it returns RESULT_OK, onActivityResult
     * moves the device to the room it names.
     */
    public static final int ASSIGN_ROOM = 1;

    /**
     * Request code shared by DcimActivity, UploadVideoActivity and openDCIM, so all their results
     * take the same branch of onActivityResult and are reported to upPicWebReqCallbackFun.
     */
    public static final int OPEN_DCIM = 2;

    /**
     * Request code for the WebView file chooser; its result goes back to the page through
     * mUploadMessage.
     */
    private static final int CHOSE_FILE = 3;

    /**
     * Extra holding either the page URL loaded into the WebView or, for third-party devices, the
     * package name of the app to launch.
     */
    public static final String DEVICE_CONTROL_ENTRY = "deviceControlEntry";

    public static final String DEVICE_CONTROL_NAME = "name";

    public static final String DEVICE_ROOM_NAME = "roomName";

    /**
     * initView stores the value of this extra in roomName, which names the RoomInfo used for cache
     * edits and is sent with rename requests.
     */
    public static final String DEVICE_ROOM_ID = "roomId";

    public static final String DEVICE_SN = "sn";

    public static final String DEVICE_TYPE_NAME = "typeName";

    public static final String DEVICE_BRAND_NAME = "brand";

    /**
     * Optional extra; initView uses "Offline" when it is absent, and initWebviw only logs the
     * value.
     */
    public static final String DEVICE_CONTROL_STATUS = "status";

    private final static String TAG = SmartHomeDeviceControlEntry.class.getName();

    /**
     * Fixed error payload sent to the page's failure function when a plugin-auth reply cannot be
     * parsed as JSON or the request fails.
     */
    private static final String ERR_JSON = "{\"errCode\": \"-1\",\"errMes\":\"连接异常，请稍后再试\"}";

    /**
     * 自定义仅供类内部调用非静态方法使用
     */
    private static SmartHomeDeviceControlEntry inst = null;

    /**
     * onCreate registers the newest activity here and onDestroy clears it, so the static
     * setRefresh can reach a live instance.
     */
    public static void setInstance(SmartHomeDeviceControlEntry instInput) {
        inst = instInput;
    }

    /**
     * 用于显示设备控制页面
     */
    private WebView deviceListView;

    /**
     * Layout with the open-app button, shown in place of the WebView for third-party devices.
     */
    private RelativeLayout thirdPartControlEntry;

    /**
     * 顶部界面
     */
    private View topDefault;

    /**
     * 设备名称
     */
    private TextView topCenterTitle;

    /**
     * 顶部界面：加载时旋转的图标
     */
    private ProgressBar proBar;

    /**
     * 顶部界面：返回按钮
     */
    private ImageView topLeftBtn;

    /**
     * 顶部界面：设置按钮
     */
    private ImageView topRightBtn;

    /**
     * Changed after a successful rename; it fills the rename dialog and is sent along when the
     * device is moved.
     */
    private String deviceName = "";

    private String roomName = "";

    private String deviceSN = "";

    private String typeName = "";

    private String brandName = "";

    /**
     * Copy of the device details, edited on rename and passed to SmartHomeCacheManager so the
     * cached device list matches the server.
     */
    private FindDeviceInfo tempDev;

    /**
     * Room the device was opened in; cache edits after a rename use it, while a move builds a new
     * RoomInfo for the target room.
     */
    private RoomInfo tempRoom;

    /**
     * Only dismisses the dialog, and being a static nested class it holds no reference to the
     * activity.
     */
    private static class ShowVersionButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Attached to the download dialog's button labelled with the cancel string, so pressing it
     * closes the dialog without opening a link.
     */
    private static class ConfirmPositiveButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * 弹出菜单（修改设备名称和移动房间）
     */
    private PopupWindow menuPopWindow;

    /**
     * Inflated menu layout, also used as the anchor view when popMenu shows the window at the
     * bottom.
     */
    private View menuView;

    private LinearLayout container;

    /**
     * Serial numbers referenced by any scene's events or actions; querySmartScence fills it and
     * preDelete checks the current device against it.
     */
    private Set<String> deviceSnSet = null;

    /**
     * Set to true when a scene query starts and to false if the query fails, returns no data or a
     * non-"0" Status, or hits a JSON error; false makes preDelete refuse to delete.
     */
    private boolean scenceQueryFlag = true;

    /**
     * When true, leaving the screen calls setResult(RESULT_OK) so the caller can reload; a
     * successful rename and setRefresh(true) after a device command set it, and initWebviw resets
     * it to false.
     */
    private boolean ifRefresh = false;

    /**
     * Name of the page's JavaScript function stored from the CHOSE_FILE_API message; the OPEN_DCIM
     * result is passed to it.
     */
    private String upPicWebReqCallbackFun = null;

    private class DeviceListViewWebChromeClient extends WebChromeClient {
        /**
         * Each overload keeps the callback in mUploadMessage and starts an ACTION_GET_CONTENT
         * picker for the given MIME type; a new request replaces any callback still waiting.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.debug(TAG, "openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture)");
            mUploadMessage = uploadMsg;
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.setType(acceptType);
            startActivityForResult(chooserIntent, CHOSE_FILE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Logger.debug(TAG, "openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType)");
            mUploadMessage = uploadMsg;
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.setType(acceptType);
            startActivityForResult(chooserIntent, CHOSE_FILE);
        }

        /**
         * With no type from the page, the picker is limited to images.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger.debug(TAG, "openFileChooser(ValueCallback<Uri> uploadMsg)");
            mUploadMessage = uploadMsg;
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.setType("image/*");
            startActivityForResult(chooserIntent, CHOSE_FILE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so that setRefresh finds this instance from the start.
        SmartHomeDeviceControlEntry.setInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_home_device_control_entry);
        // 初始化变量
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the field still points to this activity, so a newer instance registered
        // since then stays reachable.
        if (inst == this) {
            setInstance(null);
        }
        super.onDestroy();
    }

    private void initView() {
        // Defaults used when the activity was started without an Intent.
        String intentDeviceControlEntry = "";
        String status = "Offline";
        Intent intent = getIntent();
        if (null != intent) {
            Logger.debug(TAG, "initView");
            intentDeviceControlEntry = intent.getStringExtra(DEVICE_CONTROL_ENTRY);
            if (intent.hasExtra(DEVICE_CONTROL_STATUS)) {
                status = intent.getStringExtra(DEVICE_CONTROL_STATUS);
            }
            deviceName = intent.getStringExtra(DEVICE_CONTROL_NAME);

            deviceSN = intent.getStringExtra(DEVICE_SN);
            roomName = "";
            if (!intent.hasExtra(DEVICE_ROOM_ID)) {
                roomName = intent.getStringExtra(DEVICE_ROOM_ID);
            }
            typeName = intent.getStringExtra(SmartHomeDeviceControlEntry.DEVICE_TYPE_NAME);
            brandName = intent.getStringExtra(SmartHomeDeviceControlEntry.DEVICE_BRAND_NAME);
            // The room-id extra read here is the value roomName finally holds when tempRoom is
            // built.
            roomName = intent.getStringExtra(DEVICE_ROOM_ID);
        }
        // Final copy so the anonymous click listener for the third-party button can capture it.
        final String deviceControlEntry = intentDeviceControlEntry;
        tempDev = new FindDeviceInfo();
        tempDev.setName(deviceName);
        tempDev.setSn(deviceSN);
        tempDev.setBrand(brandName);
        tempDev.setTypeName(typeName);
        tempRoom = new RoomInfo(roomName);

        // 头部图标初始化
        topDefault = findViewById(R.id.top_smart_home);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(deviceName);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        // Back in the top bar first steps back through the page's history and closes the screen
        // only when there is none.
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceListView.canGoBack()) {
                    deviceListView.goBack();
                } else {
                    // The result is set before finish so the caller receives RESULT_OK only when
                    // something changed.
                    if (ifRefresh) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });

        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setImageResource(R.drawable.more);
        topRightBtn.setScaleType(ScaleType.CENTER_INSIDE);
        topRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu();
            }
        });

        container = (LinearLayout) findViewById(R.id.container);
        // A tap on the content area closes the device menu if it is open.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPopWindow != null) {
                    menuPopWindow.dismiss();
                }
            }
        });

        // The menu is built before the page loads, so popMenu and the dismiss listeners always
        // find menuPopWindow set.
        initMenu();

        thirdPartControlEntry = (RelativeLayout) findViewById(R.id.thirdPartControlEntryView);
        deviceListView = (WebView) findViewById(R.id.deviceControlEntryView);
        // Third-party devices hide the WebView and treat deviceControlEntry as a package name; all
        // others load it as the page URL.
        if (this.deviceSN.indexOf("THIRDPARTY") >= 0) {

            deviceListView.setVisibility(View.GONE);
            thirdPartControlEntry.setVisibility(View.VISIBLE);
            findViewById(R.id.open_third_app_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Launches the app named by the entry extra, or offers a download matched by
                    // type and brand.
                    openAndroidEntry(deviceControlEntry, SmartHomeDeviceControlEntry.this.typeName,
                            SmartHomeDeviceControlEntry.this.brandName);
                }
            });
        } else {
            // 初始化页面
            deviceListView.setVisibility(View.VISIBLE);
            thirdPartControlEntry.setVisibility(View.GONE);
            initWebviw(deviceControlEntry, status);
        }
        // The upload popup is built for both screen kinds.
        initUploadPopWindow();
    }

    /**
     * If the package is installed its launch Intent is started, and nothing happens when the
     * package has none; otherwise the matching plugin's download link is offered.
     */
    public void openAndroidEntry(String packageName, String typeName, String brandName) {
        if (checkApkExist(this, packageName)) {
            // 得到包管理器
            PackageManager pm = getPackageManager();
            // 根据包名得到启动该包名应用程序的Intent
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // 如果存在启动应用程序的Intent
                this.startActivity(intent);
            }
        } else {
            downloadApp(typeName, brandName);
        }
    }

    /**
     * Scans the "smarthome" plugins for one whose device type and brand equal the given ones,
     * ignoring case; the first match opens the download dialog, and no match or a null argument
     * does nothing.
     */
    public void downloadApp(String typeName, String brandName) {
        if (typeName != null && brandName != null) {
            List<PluginItem> pluginList = PluginManagement.getInstance().findPlugins("smarthome");
            int size = pluginList.size();
            for (int j = 0; j < size; j++) {
                PluginItem item = pluginList.get(j);
                String strBrand = item.getConfig().getBrand();
                String strDeviceType = item.getConfig().getDeviceType();
                if (typeName.equalsIgnoreCase(strDeviceType) && brandName.equalsIgnoreCase(strBrand)) {
                    String url = item.getConfig().getAppDownloadUrl();
                    confirmDownloadApp(url);
                    return;
                }
            }
        }
    }

    /**
     * The button set with the OK label opens the download URL through ACTION_VIEW, so the system
     * picks the app that handles that link.
     */
    private void confirmDownloadApp(final String url) {

        Builder builder = new Builder(this, false);
        builder.setMessage(R.string.app_is_not_exit);
        builder.setTitle(R.string.logo_alert);
        builder.setNegativeButton(R.string.dialog_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        DialogInterface.OnClickListener confirmDownPositiveButtonListener = new ConfirmPositiveButtonListener();
        builder.setPositiveButton(R.string.dialog_Cancle, confirmDownPositiveButtonListener);
        builder.create().show();
    }

    /**
     * Null or empty names count as not installed; GET_UNINSTALLED_PACKAGES makes the lookup also
     * find packages that were removed but kept their data.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        } else {
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (NameNotFoundException e) {
                return false;
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebviw(String deviceControlEntry, String status) {
        Logger.debug(TAG, "status = " + status);
        // Colour 0 is fully transparent, so the layout behind the WebView shows through.
        deviceListView.setBackgroundColor(0);
        deviceListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPopWindow != null) {
                    menuPopWindow.dismiss();
                }
            }
        });
        WebSettings webSettings = deviceListView.getSettings();
        // File access is on for the page itself, while scripts from file URLs may not reach other
        // file or cross-origin content.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        DeviceListViewWebChromeClient deviceListViewWebChromeClient = new DeviceListViewWebChromeClient();

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        deviceListView.setWebViewClient(new WebViewClient());
        deviceListView.setWebChromeClient(deviceListViewWebChromeClient);

        // This activity is passed as the BaseHandlerCallBack whose callBack(Message) switches on
        // the bridge's message codes.
        BaseHandler<BaseHandlerCallBack> mhandler = new BaseHandler<BaseHandlerCallBack>(this);
        AppJSBridge pBridge = new AppJSBridge(this, mhandler, null, deviceListView);
        // The page reaches the bridge as the global JavaScript object AppJSBridge.
        deviceListView.addJavascriptInterface(pBridge, "AppJSBridge");
        // The serial number is added as a query parameter; for entry "page.html" and SN "ABC" the
        // URL before SafeText.safePath is "page.html?sn=ABC".
        deviceListView.loadUrl(SafeText.safePath(deviceControlEntry + "?" + "sn" + "=" + deviceSN));
        ifRefresh = false;
    }

    private View uploadPopView;

    private PopupWindow uploadPopWnd;

    private LinearLayout uploadphoto;

    private LinearLayout uploadvedio;

    /**
     * 初始化上传图片弹窗的视图
     */
    @SuppressLint("InflateParams")
    public void initUploadPopwindowView() {
        // Inflated without a parent because the popup window supplies the container, hence the
        // InflateParams suppression.
        uploadPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_data, null);
        uploadphoto = (LinearLayout) uploadPopView.findViewById(R.id.upload_photo);
        uploadphoto.setClickable(true);
        // Photo and video choices both use OPEN_DCIM, so their results share one branch of
        // onActivityResult.
        uploadphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartHomeDeviceControlEntry.this, DcimActivity.class);
                startActivityForResult(intent, OPEN_DCIM);
            }
        });
        // Tapping the pop_window area closes the upload popup.
        uploadPopView.findViewById(R.id.pop_window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPopWnd.dismiss();
            }
        });
        uploadvedio = (LinearLayout) uploadPopView.findViewById(R.id.upload_vedio);
        uploadvedio.setClickable(true);
        uploadvedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SmartHomeDeviceControlEntry.this, UploadVideoActivity.class);
                startActivityForResult(intent, OPEN_DCIM);
            }
        });

        // The view must be focusable for its key listener to receive the back key while the popup
        // is open.
        uploadPopView.setFocusable(true);
        uploadPopView.setFocusableInTouchMode(true);
        uploadPopView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (uploadPopWnd.isShowing()) {
                    // Only the back key's ACTION_DOWN is consumed to close the popup; every other
                    // key passes on.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        uploadPopWnd.dismiss();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    private void initUploadPopWindow() {
        initUploadPopwindowView();

        // A full-screen, focusable window; it is only built here and the upload view's key
        // listener uses uploadPopWnd once the view is shown in it.
        uploadPopWnd = new PopupWindow(uploadPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        uploadPopWnd.setFocusable(true);
        uploadPopWnd.setOutsideTouchable(true);
        uploadPopWnd.update();
    }

    /**
     * One listener serves all five menu buttons; it closes the menu first and then acts on the id
     * of the button that was pressed.
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (menuPopWindow != null && menuPopWindow.isShowing()) {
                menuPopWindow.dismiss();
            }

            final Builder renameBuilder;
            switch (view.getId()) {
            case R.id.btn_declear:
                if (menuPopWindow != null) {
                    menuPopWindow.dismiss();
                }
                break;
            case R.id.btn_home_device_rename:
                renameBuilder = new Builder(SmartHomeDeviceControlEntry.this, true);
                renameBuilder.setMessage(R.string.smart_home_input_devicename);
                renameBuilder.setTitle(R.string.notice);
                renameBuilder.setEditValue(deviceName);
                renameBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name and a name for which VerificationUtil.checkName returns
                        // true each show a toast and keep the dialog open, since only valid input
                        // reaches dismiss.
                        String name = renameBuilder.getEditValue();
                        if (StringUtils.isEmpty(name)) {
                            ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.new_device_name_not_null);
                        } else if (VerificationUtil.checkName(name)) {
                            ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.contains_illegal_characters_tip);
                        } else {
                            dialog.dismiss();
                            // The rename request also sends the current roomName, so the server
                            // keeps the device where it is.
                            renameFamilyDevices(roomName, name, deviceSN);
                        }
                    }
                });
                renameBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                renameBuilder.create().show();
                break;
            case R.id.btn_home_device_select:
                // The chosen room comes back through onActivityResult under ASSIGN_ROOM.
                Intent intent = new Intent(SmartHomeDeviceControlEntry.this, SmartHomeRoomSelectActivity.class);
                intent.putExtra("deviceName", deviceName);
                startActivityForResult(intent, ASSIGN_ROOM);
                break;
            case R.id.btn_plugin_version:
                showVersionDialog();
                break;
            case R.id.btn_home_device_delete:
                Builder builder = new Builder(SmartHomeDeviceControlEntry.this, false);
                builder.setMessage(R.string.con_del_device);
                builder.setTitle(R.string.notice);
                builder.setNegativeButton(R.string.cloud_no, new DismissDialog());
                // Confirming deletion starts a scene query first; the device is removed only if
                // preDelete finds it in no scene.
                builder.setPositiveButton(R.string.cloud_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        querySmartScence();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
            }
        }
    };

    private void initMenu() {
        menuView = LayoutInflater.from(this).inflate(R.layout.popupwindow_camera_operation, null);
        Button deleteDevice = (Button) menuView.findViewById(R.id.btn_home_device_delete);
        Button selectRoom = (Button) menuView.findViewById(R.id.btn_home_device_select);
        Button renameDevice = (Button) menuView.findViewById(R.id.btn_home_device_rename);
        Button versionView = (Button) menuView.findViewById(R.id.btn_plugin_version);
        Button cancel = (Button) menuView.findViewById(R.id.btn_declear);

        versionView.setOnClickListener(menuOnclickListener);
        deleteDevice.setOnClickListener(menuOnclickListener);
        renameDevice.setOnClickListener(menuOnclickListener);
        selectRoom.setOnClickListener(menuOnclickListener);
        cancel.setOnClickListener(menuOnclickListener);

        // Full-screen, focusable popup; the ColorDrawable(0) background is transparent and lets
        // outside touches reach the window so it can be dismissed.
        menuPopWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.update();
        menuPopWindow.setFocusable(true);
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        menuPopWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Toggles the menu: shows it at the bottom of the screen if hidden, otherwise closes it.
     */
    public void popMenu() {
        if (!menuPopWindow.isShowing()) {
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        } else {
            menuPopWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first walks the page's history; only when none is left does it finish, setting
        // RESULT_OK if ifRefresh is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && deviceListView.canGoBack()) {
            deviceListView.goBack();
            result = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (ifRefresh) {
                    setResult(RESULT_OK);
                }
                finish();
            }
            // super.onKeyDown also runs for the back key after finish, and its return value
            // becomes the result.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Sends a raw message from the page through the gateway channel; the page's function gets the
     * decoded reply text, the whole response JSON, or an error object on network failure.
     */
    private void transMessage(String message, final String callFuction) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            // Only the message is Base64-encoded; the account fields travel as plain values in the
            // envelope.
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(message));
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
        } catch (final JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(SmartHomeDeviceControlEntry.this), TAG,
                "rest/deviceChannel?", mJsonObject, null, new HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Error code "0" with a non-empty return_Parameter yields the decoded
                        // text; an empty parameter or any other code yields the whole response
                        // JSON.
                        if ("0".equals(RestUtil.getErrorCode(response))) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                callBack(callFuction, strResponse);
                            } else {
                                callBack(callFuction, response.toString());
                            }
                        } else {
                            callBack(callFuction, response.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "transMessage", error);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("errcode", "-1");
                            obj.put("errmsg", "http timeout");
                            obj.put("retrun_message", "");
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(callFuction, obj.toString());
                    }
                });
    }

    /**
     * 功能描述: 重命名设备
     */
    private void renameFamilyDevices(final String roomName, final String name, String sn) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();

        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // Called with 4 once a reply arrives, paired with the call using 2 before
                        // the request starts.
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);

                        // A null or non-"0" result means the request itself failed, whatever the
                        // data holds.
                        if (response.getResult() == null || !"0".equals(response.getResult())) {
                            ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.getdatafailed);
                        } else {
                            // A reply without a Status field counts as success, the same as Status
                            // "0".
                            if (!response.getData().has("Status")) {
                                ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.error_ok);
                                topCenterTitle.setText(name);
                                deviceName = name;
                                tempDev.setName(name);
                                // The cache is updated with the new name, and ifRefresh makes
                                // leaving the screen report RESULT_OK.
                                SmartHomeCacheManager.editSmartDeviceCatche(tempRoom, tempDev);
                                ifRefresh = true;
                            } else {
                                String status = JsonUtil.getParameter(response.getData(), "Status");
                                // Each known Status code shows its own toast string and leaves the
                                // name unchanged; any other code shows the generic failure toast.
                                switch (status) {
                                case "0":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.error_ok);
                                    topCenterTitle.setText(name);
                                    deviceName = name;
                                    tempDev.setName(name);
                                    SmartHomeCacheManager.editSmartDeviceCatche(tempRoom, tempDev);
                                    ifRefresh = true;
                                    break;
                                case "2005":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.nothavethistaocan);
                                    break;
                                case "2006":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.taocannotalive);
                                    break;
                                case "2007":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.exceedtaocan);
                                    break;
                                case "2008":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.device_name_existed);
                                    break;
                                case "2003":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.device_not_exsited);
                                    break;
                                default:
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.getdatafailed);
                                }
                            }
                        }

                    }
                });

        // The loading state is set before the request is sent, so a fast reply cannot switch it on
        // after the listener has already switched it off.
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.updateSmartDevice(sn, name, roomName);
    }

    /**
     * 功能描述: 删除家庭下的设备
     *
     * @param devSN 设备SN号
     */
    private void removeFamilyDevices(final String devSN) {
        // On success the device leaves the cache, a PLUGIN_CHANGE broadcast is sent, and the
        // screen closes with RESULT_OK; on a failure code only a toast is shown.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();

        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                        if (response.getResult() == null || !"0".equals(response.getResult())) {
                            // 网络异常时的默认处理
                            Toast.makeText(SmartHomeDeviceControlEntry.this, R.string.error_failed, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if (!response.getData().has("Status")) {
                                ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.error_ok);
                                SmartHomeCacheManager.deleteSmartDeviceCatche(devSN);

                                Intent mIntent = new Intent();
                                // Broadcast with a custom action string so receivers registered
                                // for it can refresh their plugin or device lists.
                                mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
                                sendBroadcast(mIntent);

                                setResult(RESULT_OK);
                                finish();
                            } else {
                                String status = JsonUtil.getParameter(response.getData(), "Status");
                                switch (status) {
                                case "0":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.error_ok);
                                    SmartHomeCacheManager.deleteSmartDeviceCatche(devSN);

                                    Intent mIntent = new Intent();
                                    mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
                                    sendBroadcast(mIntent);

                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case "2005":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.nothavethistaocan);
                                    break;
                                case "2006":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.taocannotalive);
                                    break;
                                case "2007":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.exceedtaocan);
                                    break;
                                case "2008":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.device_name_existed);
                                    break;
                                case "2003":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.device_not_exsited);
                                    break;
                                default:
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.getdatafailed);
                                }
                            }
                        }

                    }
                });
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.deleteSmartDevice(devSN);
    }

    /**
     * 功能描述: 移动家庭下的设备
     */
    private void moveFamilyDevices(String sn, final String roomName, final String devName) {
        // A move reuses the update request with the same serial number and name but the
        // destination room.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();

        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                        if (response.getResult() == null || !"0".equals(response.getResult())) {
                            ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.getdatafailed);
                        } else {
                            if (!response.getData().has("Status")) {
                                Toast.makeText(SmartHomeDeviceControlEntry.this, R.string.error_ok, Toast.LENGTH_SHORT)
                                        .show();
                                // The cache entry gets the destination room; tempRoom is not
                                // updated because the screen closes straight after.
                                RoomInfo tmpRoom = new RoomInfo(roomName);
                                SmartHomeCacheManager.editSmartDeviceCatche(tmpRoom, tempDev);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                String status = JsonUtil.getParameter(response.getData(), "Status");
                                switch (status) {
                                case "0":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.error_ok);
                                    RoomInfo tmpRoom = new RoomInfo(roomName);
                                    SmartHomeCacheManager.editSmartDeviceCatche(tmpRoom, tempDev);
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case "2005":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.nothavethistaocan);
                                    break;
                                case "2006":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.taocannotalive);
                                    break;
                                case "2007":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.exceedtaocan);
                                    break;
                                case "2008":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.device_name_existed);
                                    break;
                                case "2003":
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.device_not_exsited);
                                    break;
                                default:
                                    ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.getdatafailed);
                                }
                            }
                        }

                    }
                });

        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);

        serviceAdapter.updateSmartDevice(sn, devName, roomName);

    }

    /**
     * 删除设备时查询情景模式
     */
    private void querySmartScence() {
        // The set is reused across queries and emptied so SNs from an earlier query cannot block
        // this deletion.
        if (null == deviceSnSet) {
            deviceSnSet = new HashSet<>();
        } else {
            deviceSnSet.clear();
        }
        scenceQueryFlag = true;
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // This empty branch falls through to the code after the if, which marks
                        // the query as failed.
                        if (response.getResult() == null || !"0".equals(response.getResult())) {

                        } else {
                            Logger.error(TAG, "response.getData():" + response.getData());
                            try {
                                // No data cannot show whether the device is in a scene, so the
                                // flag is cleared and preDelete refuses to delete.
                                if (response.getData() == null) {
                                    Logger.debug(TAG, "data is null");
                                    scenceQueryFlag = false;
                                    preDelete();
                                    return;
                                }
                                JSONObject returnObj = response.getData();
                                String status = JsonUtil.getParameter(returnObj, "Status");
                                // Only Status "0" collects SNs; any other Status ends at the
                                // failure path below.
                                if ("0".equals(status)) {
                                    JSONArray sceneList = JsonUtil.getArrayParameter(returnObj, "sceneList");
                                    if (sceneList != null && sceneList.length() > 0) {
                                        for (int i = 0; i < sceneList.length(); i++) {
                                            JSONObject sceneJson = sceneList.getJSONObject(i);
                                            JSONArray eventJson = JsonUtil.getArrayParameter(sceneJson, "eventList");
                                            for (int j = 0; j < eventJson.length(); j++) {
                                                JSONArray deviceList = JsonUtil
                                                        .getArrayParameter(eventJson.getJSONObject(j), "deviceList");
                                                // Only the first entry of an event's deviceList
                                                // counts, and "TIMER" is skipped: ["TIMER"] adds
                                                // nothing, ["SN1","SN2"] adds "SN1".
                                                if (deviceList.length() > 0
                                                        && !"TIMER".equals(deviceList.getString(0))) {
                                                    deviceSnSet.add(deviceList.getString(0));
                                                }
                                            }
                                            JSONArray actionArray = JsonUtil.getArrayParameter(sceneJson, "actionList");
                                            for (int j = 0; j < actionArray.length(); j++) {
                                                JSONObject actionJson = actionArray.getJSONObject(j);
                                                // Each action's "device" value is added as well, so
                                                // a device used only in actions also blocks
                                                // deletion.
                                                deviceSnSet.add(JsonUtil.getParameter(actionJson, "device"));
                                            }
                                        }
                                    }
                                    // Returning here keeps the flag true; a JSONException skips
                                    // this return and falls through to the failure path.
                                    preDelete();
                                    return;
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        scenceQueryFlag = false;
                        preDelete();
                    }
                });
        serviceAdapter.getSceneList();
    }

    /**
     * 删除设备之前的判断处理
     */
    private void preDelete() {
        // Example: flag true and set {"A","B"}; for deviceSN "B" the in-scene toast is shown and
        // nothing is deleted; for "C", or an empty set, the device is removed.
        if (!scenceQueryFlag) {
            ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.scene_query_failed);
        } else if (!deviceSnSet.isEmpty()) {
            if (deviceSnSet.contains(deviceSN)) {
                ToastUtil.show(SmartHomeDeviceControlEntry.this, R.string.device_in_sence);
                return;
            }
            removeFamilyDevices(deviceSN);
        } else {
            removeFamilyDevices(deviceSN);
        }
    }

    /**
     * 调用http协议，向插件发送控制命令
     *
     * @param jsonStr 控制设备的命令
     * @param deviceSN 设备编码
     * @param functionName 回调函数
     */
    public void controlDevice(String jsonStr, final String deviceSN, final String functionName) {
        // The command string from the page goes in unchanged as "parameter", inside a
        // Base64-encoded inner object that names the device and a fresh SequenceId.
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
            jso.put("CmdType", "ProxyService.executeDeviceAction");
            jso.put("device", deviceSN);
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jso.put("parameter", jsonStr);
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(SmartHomeDeviceControlEntry.this), TAG,
                "rest/deviceChannel?", jsonObject, null, new HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        // Only a "0" error code with a non-empty return_Parameter counts as done;
                        // every other reply and network errors give the page an empty string.
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                // 解析后返回信息的status
                                String returnStatus = null;
                                try {
                                    // A reply that is not JSON or has no Status makes getString
                                    // throw, so returnStatus stays null and is reported as "0".
                                    returnStatus = new JSONObject(strResponse).getString("Status");
                                } catch (JSONException e) {
                                    // 这里是为了防止后台返回的status为空时作容错接收处理
                                }
                                // 如果是返回的Status值为空，让它为0
                                if (returnStatus == null) {
                                    returnStatus = "0";
                                }
                                // A command that went through marks the screen for refresh so the
                                // caller reloads when it is left.
                                SmartHomeDeviceControlEntry.setRefresh(true);
                                callBack(functionName, returnStatus);
                                return;
                            }
                        }
                        callBack(functionName, "");
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "getSmartDevice", error);
                        callBack(functionName, "");
                    }
                });

    }

    /**
     * 功能描述: 获取智能设备信息
     *
     * @param deviceSN 设备SN号 functionName "js设置的回调函数名"
     */
    public void getSmartDevice(final String deviceSN, final String functionName) {
        // Asks for the list of just this serial number, then scans the reply for the entry whose
        // "sn" matches and passes its JSON text to the page; no match, no data or a JSON error
        // gives an empty string.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        if (null != response && null != response.getData()) {
                            try {
                                JSONArray reponseArray = response.getData().getJSONArray("deviceList");
                                int len = reponseArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject obj = reponseArray.getJSONObject(i);
                                    String sn = JsonUtil.getParameter(obj, "sn");
                                    if (sn.equals(deviceSN)) {
                                        callBack(functionName, obj.toString());
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        callBack(functionName, "");

                    }
                });
        ArrayList<String> snList = new ArrayList<>();
        snList.add(deviceSN);
        // 调用后台的接口
        serviceAdapter.getSmartDeviceList(snList);
    }

    /**
     * 功能描述: h5页面获取智能设备信息
     *
     * @param deviceSN 设备SN号 functionName "js设置的回调函数名"
     */
    private void getSmartDeviceObj(final String deviceSN, final String functionName) {
        // Same lookup as getSmartDevice, used for the GET_SMART_DEVICE_OBJ message.
        getSmartDevice(deviceSN, functionName);
    }

    public void callBack(String function, String result) {
        Logger.error("function--" + function, "result" + "--" + result);
        // The result is passed as one JavaScript string argument: for function "onRes" and result
        // {"a":1} the URL is javascript: onRes("{\"a\":1}"), and a null result arrives as the
        // string "null".
        deviceListView.loadUrl("javascript: " + function + "(" + toJsStringLiteral(result) + ")");
    }

    private static String toJsStringLiteral(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.replace("%", "\\u0025").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("onActivity", "onActivity");
        if (requestCode == ASSIGN_ROOM) {
            if (resultCode == RESULT_OK) {
                // The room name comes from the "familyRoomName" extra that the room picker
                // returns.
                String desRoomName = data.getExtras().getString("familyRoomName");
                Logger.error("desRoomName", desRoomName);
                moveFamilyDevices(deviceSN, desRoomName, deviceName);
            }
        } else if (requestCode == OPEN_DCIM) {
            Logger.error("OPEN_DCIM", "OPEN_DCIM");
            // Only RESULT_OK is reported; a cancelled picker sends nothing to the page.
            if (resultCode == RESULT_OK) {
                Logger.error("OPEN_DCIM", "RESULT_OK");
                Map<String, Object> map = new HashMap<String, Object>();
                // Without data the page gets errCode "-1" and no list.
                if (data == null) {
                    map.put("errCode", "-1");
                    callBack(upPicWebReqCallbackFun, Util.toJsonStr(map));
                    return;
                } else {
                    Logger.error("data", "data is not null");
                }
                ArrayList<String> picList = null;
                // Each path in "selectPicList" becomes a StorageFilePojo of type PICTURE with an
                // absolute path; without that extra the page gets errCode "-1".
                if (data.hasExtra("selectPicList")) {
                    picList = data.getStringArrayListExtra("selectPicList");
                }
                if (picList != null) {
                    List<StorageFilePojo> list = new ArrayList<StorageFilePojo>();
                    for (String picStr : picList) {
                        StorageFilePojo storageFilePojo = new StorageFilePojo();
                        storageFilePojo.setPath(new File(SafeText.safePath(picStr)).getAbsolutePath());
                        storageFilePojo.setType(StorageObjectType.PICTURE);
                        list.add(storageFilePojo);
                    }
                    map.put("errCode", "0");
                    map.put("data", list);
                    callBack(upPicWebReqCallbackFun, Util.toJsonStr(map));
                } else {
                    map.put("errCode", "-1");
                    callBack(upPicWebReqCallbackFun, Util.toJsonStr(map));
                }
                return;
            }
        } else if (CHOSE_FILE == requestCode) {
            // When the page is waiting for a file, a value, null on cancel or missing data, is
            // always handed back and the callback cleared, so its request is answered exactly
            // once.
            if (null == mUploadMessage) {
                return;
            }
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }

    /**
     * 网页选择文件的回调
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Needs both type and brand, but matches plugins on device type alone and case-sensitively;
     * the first match sets the version text, and with no match the dialog shows just a title and
     * OK.
     */
    private void showVersionDialog() {

        if (typeName == null || typeName.isEmpty()) {
            Logger.debug(TAG, "typeName in Intent is blank, no version, please check");
            return;
        }
        if (brandName == null || brandName.isEmpty()) {
            Logger.debug(TAG, "brandName in Intent is blank, no version, please check");
            return;
        }

        Builder mdialog = new Builder(this, false);
        mdialog.setTitle(R.string.pluginVersion);
        List<PluginItem> pluginList = PluginManagement.getInstance().findPlugins("smarthome");

        for (PluginItem pluginItem : pluginList) {
            String strDeviceType = pluginItem.getConfig().getDeviceType();
            if (typeName.equals(strDeviceType)) {

                StringBuffer strBuf = new StringBuffer();
                strBuf.append(getResources().getString(R.string.pluginPackageVersion));
                strBuf.append(pluginItem.getConfig().getVersion());
                mdialog.setMessage(strBuf.toString());
                break;
            }
        }
        ShowVersionButtonClickListener showVersionButtonClickListener = new ShowVersionButtonClickListener();
        mdialog.setNegativeButton(R.string.dialog_OK, showVersionButtonClickListener);
        mdialog.create().show();
    }

    /**
     * 设备控制页面是否需要刷新的外部设定接口<br>
     * 调用静态对象的方法，对非静态的变量赋值
     */
    public static void setRefresh(boolean needRefresh) {
        // With no live instance the request is only logged; nothing is stored for a later screen.
        if (inst == null) {
            Logger.debug(TAG, "SmartHomeDeviceControlEntry.this is null, so NOT set ifRefresh");
        } else {
            inst.ifRefresh = needRefresh;
        }
    }

    /**
     * 设备详情统一调用JS方法
     *
     * @param script JS方法字符串
     */
    public void callJsFunction(final String script) {
        // Posted to the WebView's thread, and the script runs exactly as given, so callers must
        // build a valid call themselves, as deviceDoAction does with toJsStringLiteral.
        deviceListView.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.loadUrl("javascript: " + script);
            }
        });
    }

    /**
     * 插件权限服务接口
     *
     * @param jsonData 请求数据
     * @param successFunction 成功时的回调函数
     * @param failFunction 失败时的回调函数
     */
    public void redirectPluginAuth(String jsonData, final String successFunction, final String failFunction) {
        // Posts token, clientId and the page's data as form parameters; error code "0" sends the
        // raw reply to successFunction, any other code sends it to failFunction.
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("clientId", clientId);
        params.put("data", jsonData);
        HttpProxy.getInstance().post(new SoftReference<Context>(SmartHomeDeviceControlEntry.this), TAG,
                RestUtil.getPath() + "rest/tpauth/redirectURL?", params, null, new HttpResponse<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException", e);
                            callBack(failFunction, ERR_JSON);
                        }

                        // After a parse failure object stays null, which stops a second callback
                        // once failFunction has already been called.
                        if (null != object) {
                            String errorCode = RestUtil.getErrorCode(object);
                            if ("0".equals(errorCode)) {
                                callBack(successFunction, response);
                            } else {
                                callBack(failFunction, response);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "redirectPluginAuth response = ", error);
                        callBack(failFunction, ERR_JSON);
                    }
                });
    }

    public void openDCIM() {
        // Uses the system image picker under OPEN_DCIM, so its result goes through the same
        // branch, which reads only the selectPicList extra.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(intent, OPEN_DCIM);

    }

    public void getSmartDeviceList(int getSmartdeviceListType, String jsonData, final String deviceSN,
            String functionName) {

    }

    /**
     * 执行智能设备的指令
     *
     * @param deviceSN 设备sn
     * @param commmand 执行的指令
     * @param params 参数
     * @param deviceClass 设备的deviceClass
     * @param functionName 回调函数名
     */
    public void deviceDoAction(String deviceSN, String commmand, String params, String deviceClass,
            final String functionName) {
        // Targets the kernel driver plugin with ID "1" and Version "1.0.0"; the inner object names
        // the device by serial number and carries the action and deviceClass.
        Logger.error(TAG, "---------deviceSN:" + deviceSN + "----------commmand:" + commmand + "----params:" + params
                + "---------deviceClass:" + deviceClass);
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
            jsonObject.put("ID", "1");
            jsonObject.put("Version", "1.0.0");

            jso.put("CmdType", "deviceManager.doAction");
            jso.put("sn", deviceSN);
            jso.put("action", commmand);
            // 如果参数为空，传递空Json串
            if (params == null || params.isEmpty() || "undefined".equals(params)) {
                jso.put("parameter", new JSONObject());
            } else {
                jso.put("parameter", new JSONObject(params));
            }
            jso.put("deviceClass", deviceClass);
            jso.put("SequenceId", SecurityUtils.getSequenceId());

            jsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            // A JSON error, such as unparseable params, sends errCode "-1" to the page and skips
            // the request.
            callJsFunction(functionName + "(" + toJsStringLiteral("{\"errCode\":\"-1\"}") + ")");
            return;
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(SmartHomeDeviceControlEntry.this), TAG,
                "rest/deviceChannel?", jsonObject, null, new HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A "0" code passes return_Parameter's decoded text, or an empty string,
                        // without parsing it; any other code becomes {"errCode": code}, and
                        // network failure becomes {"errCode":"-1"}.
                        String errorCode = RestUtil.getErrorCode(response);
                        JSONObject tmpObj = new JSONObject();
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                SmartHomeDeviceControlEntry.setRefresh(true);
                                // 未解析直接返回，暂无法预测返回的值
                                callBack(functionName, strResponse);
                            } else {
                                callBack(functionName, strResponse);
                            }
                        } else {
                            try {
                                tmpObj.put("errCode", errorCode);
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                            callBack(functionName, tmpObj.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(functionName, tmpObj.toString());
                    }
                });

    }

    /**
     * Same envelope and reply handling as deviceDoAction, but the device is named by manufacturer
     * and brand and the arguments go under "parameters"; a JSON error is only logged, and the
     * request is still sent with the fields set so far.
     */
    public void deviceDoConfig(String manufacturer, String brand, String action, String params,
            final String functionName) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
            jsonObject.put("ID", "1");
            jsonObject.put("Version", "1.0.0");

            jso.put("CmdType", "deviceManager.doAction");
            jso.put("manufacturer", manufacturer);
            jso.put("brand", brand);
            jso.put("action", action);
            // 如果参数为空，传递空Json串
            if (params == null || params.isEmpty() || "undefined".equals(params)) {
                jso.put("parameters", new JSONObject());
            } else {
                jso.put("parameters", new JSONObject(params));
            }
            jso.put("SequenceId", SecurityUtils.getSequenceId());

            jsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(SmartHomeDeviceControlEntry.this), TAG,
                "rest/deviceChannel?", jsonObject, null, new HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        JSONObject tmpObj = new JSONObject();
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                SmartHomeDeviceControlEntry.setRefresh(true);
                                // 未解析直接返回，暂无法预测返回的值
                                callBack(functionName, strResponse);
                            } else {
                                callBack(functionName, strResponse);
                            }
                        } else {
                            try {
                                tmpObj.put("errCode", errorCode);
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                            callBack(functionName, tmpObj.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(functionName, tmpObj.toString());
                    }
                });

    }

    /**
     * Sends applicationManager.doAction with application and service names; only a "0" code with a
     * non-empty return_Parameter passes the decoded text, everything else gives an empty string,
     * and ifRefresh is not touched.
     */
    public void applicationDoAction(String applicationName, String serviceName, String action, String parameter,
            final String functionName) {
        Logger.error(TAG, "applicationDoAction invoke---------applicationName:" + applicationName
                + "----------serviceName:" + serviceName + "----action:" + action + "---------parameter:" + parameter);
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
            jsonObject.put("ID", "1");
            jsonObject.put("Version", "1.0.0");

            jso.put("CmdType", "applicationManager.doAction");
            jso.put("applicationName", applicationName);
            jso.put("serviceName", serviceName);
            jso.put("action", action);
            // 如果参数为空，传递空Json串
            if (parameter == null || parameter.isEmpty() || "undefined".equals(parameter)) {
                jso.put("parameter", new JSONObject());
            } else {
                jso.put("parameter", new JSONObject(parameter));
            }
            jso.put("SequenceId", SecurityUtils.getSequenceId());

            jsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(SmartHomeDeviceControlEntry.this), TAG,
                "rest/deviceChannel?", jsonObject, null, new HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                // 未解析直接返回，暂无法预测返回的值
                                callBack(functionName, strResponse);
                                return;
                            }
                        }
                        callBack(functionName, "");

                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "applicationDoAction", error);
                        callBack(functionName, "");
                    }
                });

    }

    @Override
    public void callBack(Message msg) {
        // Any bridge message closes the device menu before it is handled.
        if (menuPopWindow != null) {
            menuPopWindow.dismiss();
        }
        Bundle data = msg.getData();
        switch (msg.what) {
        case AppJSBridge.ACTION_EXIT:
            Logger.debug(TAG, "------------------->handler ACTION_EXIT");
            // Closes without setting a result, unlike the back paths, which may report RESULT_OK.
            finish();
            break;
        case AppJSBridge.ACTION_DO:
            Logger.debug(TAG, "------------------->handler ACTION_DO");
            // The bridge supplies the raw message and the name of the function that receives the
            // reply.
            transMessage(data.get("message").toString(), data.get("function").toString());
            break;
        case AppJSBridge.GET_SMART_DEVICE_BY_SN:
            Logger.debug(TAG, "------------------->GET_SMART_DEVICE_BY_SN");
            getSmartDevice(data.get("sn").toString(), data.get("functionName").toString());
            break;
        case AppJSBridge.CONTROL_DEVICE:
            Logger.debug(TAG, "------------------->CONTROL_DEVICE");
            // 第一个是json串，deviceSN，functionName
            controlDevice(data.get("jsonStr").toString(), data.get("sn").toString(), data.get("functionName").toString());
            break;
        // These messages carry the result and the function name together, so they are forwarded to
        // the page with no request.
        case AppJSBridge.STORAGE_API_MSG:
        case AppJSBridge.PUT_OBJECT_STORAGE_MSG:
        case AppJSBridge.GET_OBJECT_STORAGE_MSG:
        case AppJSBridge.RE_NAME_OBJECT_STORAGE_MSG:
        case AppJSBridge.DELETE_OBJECT_STORAGE_MSG:
        case AppJSBridge.CREATE_OBJECT_STORAGE_MSG:
        case AppJSBridge.MOVE_OBJECT_STORAGE_MSG:
        case AppJSBridge.LIST_OBJECT_STORAGE_MSG:
            if (null != data) {
                Logger.debug(TAG, "this result = " + data.getString("result"));
                Logger.debug(TAG, "this callback = " + data.getString("callBackFunc"));
                callBack(data.getString("callBackFunc"), data.getString("result"));
            }
            break;
        case AppJSBridge.PLUGIN_AUTH_API:
            Logger.debug(TAG, "------------------->handler PLUGIN_AUTH_API");
            redirectPluginAuth(data.getString("data"), data.getString("successFunction"),
                    data.getString("failFunction"));
            break;
        case AppJSBridge.CHOSE_FILE_API:
            if (null == data) {
                Logger.debug("TAG", "AppJSBridge.CHOSE_FILE_API  data is null");
                return;
            }
            // The function name is stored even if the type matches neither PICTURE nor VIDEO, in
            // which case no picker opens.
            upPicWebReqCallbackFun = data.getString("callBackFunc");
            String type = data.getString("result");
            if (StorageObjectType.PICTURE.toString().equals(type)) {
                Logger.error(type, type);
                Intent intent = new Intent(this, DcimActivity.class);
                this.startActivityForResult(intent, OPEN_DCIM);
            } else if (StorageObjectType.VIDEO.toString().equals(type)) {
                Intent intent = new Intent(this, UploadVideoActivity.class);
                this.startActivityForResult(intent, OPEN_DCIM);
            }
            break;
        case AppJSBridge.GET_SMART_DEVICE_OBJ:
            // Reads the same "sn" and "functionName" keys as GET_SMART_DEVICE_BY_SN, using
            // getString instead of get().toString().
            getSmartDeviceObj(data.getString("sn"), data.getString("functionName"));
            break;

        default:
            break;
        }
    }
}
