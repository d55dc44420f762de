/*
 * Builds request URLs for the gateway server and for cloud storage, reads common fields out of
 * JSON replies, turns gateway device listings into DeviceInfo lists, and shows loading feedback on
 * screen. Each URL builder starts from a base read from BaseSharedPreferences, so SERVERIP or
 * CLOUD_STORAGE_DOMAIN must be stored before it is called. The builder then appends a Method path
 * and the request parameters, encoded as UTF-8. The reply helpers read keys named in the nested
 * Params class. The other nested classes hold server paths, validation patterns, and the string
 * and integer codes for requests, plugins, verify codes and ONT upgrades. Every method is static,
 * and the only state the methods read is those stored preferences.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.enums.user.UserNameTpye;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constants are grouped by use. Ports and the encoding sit at this level, server paths in Method,
 * JSON and preference keys in Params, and regular expressions in Matches.
 */
public final class RestUtil {
    public static final boolean JIANGXI_DEMO = true;

    /**
     * Kept as a String because this class only concatenates it into URLs, in getPath; it is never
     * parsed as a number here.
     */
    public static final String PORT = "9011";

    /**
     * Joined by getWebsocketPath in place of PORT. The host is the same stored server address.
     */
    public static final String WEBSOCKET_PORT = "10003";

    /**
     * Port that getDownCloudUrl puts in place of the port in the stored cloud domain. The cloud
     * host is kept, but the scheme becomes plain http.
     */
    public static final String CAMERA_CLOUD_PORT = "9800";

    /**
     * Charset name handed to JsonUtil.encodeParameters by all three URL builders. UTF-8 is a
     * charset that every Java platform must support.
     */
    public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Fully qualified class name, used as the log tag for every Logger.error call in this class.
     */
    private static final String TAG = RestUtil.class.getName();

    /**
     * Private, so no instance can be created. Together with the final class, this leaves the
     * static members as the only way in.
     */
    private RestUtil() {

    }

    /**
     * 获取固定不变的path部分
     *
     * @return String
     */
    public static String getPath() {
        return "https://" + BaseSharedPreferences.getString(Params.SERVERIP) + ":" + PORT + "/";
    }

    public static String getWebsocketPath() {
        return "https://" + BaseSharedPreferences.getString(Params.SERVERIP) + ":" + WEBSOCKET_PORT + "/";
    }

    /**
     * Unlike getPath, this adds no scheme or port, so the stored CLOUD_STORAGE_DOMAIN must already
     * carry them. If the stored value is an empty string, the result is just "/".
     */
    public static String getCloudPath() {
        return BaseSharedPreferences.getString(Params.CLOUD_STORAGE_DOMAIN) + "/";
    }

    /**
     * 获取完整的请求url
     *
     * @param method
     *            方法名
     * @param params
     *            参数
     * @return 返回路劲串
     */
    public static String getUrl(String method, JSONObject params) {
        // Starts as "" so that an encoding failure returns an empty string, never a half-built
        // URL. Callers should treat "" as failure.
        String url = "";
        try {
            // Order is base, then method, then encoded parameters, joined with no separator. Most
            // Method constants end with "?", so the encoded pairs land in the query part.
            // INITIALCONFIG and SPEEDUP_QUERY_BANDWIDTHS have no "?", so whatever the encoder
            // returns follows the path directly.
            url = getPath() + method + JsonUtil.encodeParameters(JsonUtil.jsonToMap(params), DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // The error is logged with an empty message, and the method still returns normally
            // with url left as "".
            Logger.error(TAG, "", e);
        }
        return url;
    }

    /**
     * 获取完整的云端请求url
     *
     * @param method
     *            方法名
     * @param params
     *            参数
     * @return 返回路劲串
     */
    public static String getCloudUrl(String method, JSONObject params) {
        // Same default as getUrl: "" is returned if encoding fails.
        String url = "";
        try {
            // Joins the cloud domain, taken as stored, with a Method path and the encoded
            // parameters. It is meant for the rest/storage paths, which would otherwise go to the
            // gateway server's port through getUrl.
            url = getCloudPath() + method + JsonUtil.encodeParameters(JsonUtil.jsonToMap(params), DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "", e);
        }
        return url;
    }

    /**
     * 获取完整的从云端下载文件的url
     *
     * @param name
     *            文件名
     * @return 返回路劲串
     */
    public static String getDownCloudUrl(String name) {
        // Stays "" when the domain is empty or when either exception is caught. In both cases the
        // caller receives an empty string, not a partial URL.
        String url = "";
        try {
            JSONObject params = new JSONObject();
            // The access token and family ID come straight from preferences, so they must be
            // stored before a download URL is asked for.
            params.put(Params.CLOUD_ACCESS_TOKEN, BaseSharedPreferences.getString(Params.CLOUD_STORAGE_TOKEN));
            params.put(Params.FAMILYID, BaseSharedPreferences.getString(Params.FAMILYID));
            params.put(Params.NEWNAME, name);
            // The sequence number field carries the stored family ID, the same value put under
            // FAMILYID just above.
            params.put(Params.CLOUD_SEQUENCENO, BaseSharedPreferences.getString(Params.FAMILYID));
            String domain = BaseSharedPreferences.getString(Params.CLOUD_STORAGE_DOMAIN);
            // The empty-domain check runs after the parameter object is built. It returns ""
            // without logging, unlike the exception paths below.
            if (Util.isEmpty(domain)) {
                return "";
            }
            domain = "http" + domain.substring(domain.indexOf(":"), domain.lastIndexOf(":") + 1);
            domain = domain + CAMERA_CLOUD_PORT + "/";
            // The file path is always CLOUD_STORAGE_GET_FILE, followed by the encoded token,
            // family ID, file name and sequence number.
            url = domain + Method.CLOUD_STORAGE_GET_FILE + JsonUtil.encodeParameters(JsonUtil.jsonToMap(params), DEFAULT_PARAMS_ENCODING);

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "", e);
        }

        return url;
    }

    /**
     * 解析字段errCode的值
     *
     * @param result
     *            返回的json
     * @return 返回错误码，解析不到错误码默认为"undefined"； 返回错误码。
     */
    public static String getErrorCode(JSONObject result) {
        // A null reply gives "", which is different from the "undefined" returned when a non-null
        // reply has no errCode. Callers can tell the two cases apart by that.
        if (null == result) {
            return "";
        }

        // Default returned when the key is missing, and also when reading it throws.
        String errorCode = "undefined";
        try {
            // The has() check avoids a JSONException for a reply that simply lacks errCode.
            // getString then returns the value as text, so a numeric code such as 0 comes back as
            // "0".
            if (result.has(Params.ERRCODE)) {
                errorCode = result.getString(Params.ERRCODE);
            }
        } catch (JSONException e) {
            // On failure errorCode keeps "undefined", so a caller never receives null from this
            // method.
            Logger.error(TAG, "", e);
        }
        return errorCode;
    }

    /**
     * A reply field as text, "" when it is absent (the older device screens' name for
     * JsonUtil.getParameter).
     */
    public static String getResultInfo(JSONObject result, String key) {
        return JsonUtil.getParameter(result, key);
    }

    /**
     * 判断结果里的ontlist、pppoelist和familylist是否都为空
     *
     * @param result 返回
     * @return true:三个列表均为空 false:里面至少包含一个非空list
     */
    public static boolean isBindOntOrPPOE(JSONObject result) {
        String bindPPPoEList = JsonUtil.getParameter(result, "bindPPPoEList");
        String bindONTList = JsonUtil.getParameter(result, "bindONTList");
        String bindFamilyList = JsonUtil.getParameter(result, "bindFamilyList");
        // An empty JSON array prints as "[]", which is two characters, and an absent field gives
        // "". So a length of 2 or less counts as an empty list, while "[{...}]" is longer. The
        // result is true only when all three lists are empty in this sense.
        return bindPPPoEList.length() <= 2 && bindONTList.length() <= 2 && bindFamilyList.length() <= 2;
    }

    /**
     * getDevicesList: 格式化处理ont网关获取到的设备列表数据<BR>
     * @param devicesListStr ont网关返回的设备列表
     */
    public static List<DeviceInfo> getDevicesList(String devicesListStr) {
        // Filled one element at a time, so entries parsed before any failure are still returned.
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        try {
            // Text that is not a JSON array throws JSONException here, and the method returns an
            // empty list.
            JSONArray jsa = new JSONArray(devicesListStr);
            int len = jsa.length();
            for (int i = 0; i < len; i++) {
                DeviceInfo dev = new DeviceInfo();
                // An element that is not a JSON object throws here and stops the loop. Elements
                // before it stay in the list, and elements after it are dropped.
                JSONObject jso = jsa.getJSONObject(i);
                String nickName = JsonUtil.getParameter(jso, Params.NICKNAME);
                String devName = JsonUtil.getParameter(jso, Params.DEVNAME);
                String ip = JsonUtil.getParameter(jso, Params.IP);
                String mac = JsonUtil.getParameter(jso, Params.MAC);
                String connectInterface = JsonUtil.getParameter(jso, Params.CONNECTINTERFACE);
                String speedupstate = JsonUtil.getParameter(jso, Params.SPEEDUPSTATE);
                String powerLevel = JsonUtil.getParameter(jso, Params.POWERLEVEL);
                String OUI = JsonUtil.getParameter(jso, Params.OUI);
                // Vendor, PrimaryHardwareType, OSName, OSProprietary and ApMAC are read through
                // literal keys. JSON keys are case-sensitive, so Params.VENDOR ("vendor") and
                // Params.PRIMARY_HARDWARE_TYPE would not find these fields.
                String vendor = JsonUtil.getParameter(jso, "Vendor");
                String model = JsonUtil.getParameter(jso, Params.MODEL);
                String primaryHardwareType = JsonUtil.getParameter(jso, "PrimaryHardwareType");
                String osName = JsonUtil.getParameter(jso, "OSName");
                String osProprietary = JsonUtil.getParameter(jso, "OSProprietary");
                String apmac = JsonUtil.getParameter(jso, "ApMAC");

                // 设备名称优先取备注，其次设备名，最后取MAC
                if (!StringUtils.isEmpty(nickName) && !"null".equals(nickName)) {
                    dev.setName(nickName);
                } else if (!devName.isEmpty()) {
                    dev.setName(devName);
                } else if (!StringUtils.isEmpty(mac)) {
                    // Only the displayed name is upper-cased, using the default locale. The MAC
                    // itself is stored below exactly as received.
                    dev.setName(mac.toUpperCase(Locale.getDefault()));
                }
                dev.setMac(mac);
                dev.setIp(ip);
                dev.setConnectInterface(connectInterface);
                dev.setSpeedupState(speedupstate);
                dev.setPowerLevel(powerLevel);
                dev.setOui(OUI);
                // Every parsed entry is marked online and not a guest, whatever the reply holds.
                // This parser has no way to mark entries offline.
                dev.setOnline(true);
                dev.setGuest(false);
                dev.setVendor(vendor);
                dev.setModel(model);
                dev.setPrimaryHardwareType(primaryHardwareType);
                dev.setOSName(osName);
                dev.setOSProprietary(osProprietary);
                dev.setApMac(apmac);

                list.add(dev);
            }
        } catch (JSONException e) {
            // The error is logged, and the list built so far is returned: empty if the text was
            // not an array, partial if a later element failed.
            Logger.error(TAG, "", e);
        }
        return list;
    }

    /**
     * getDevicesListByONT: ONT 获取当前ONT设备列表<BR>
     */
    public static List<DeviceInfo> getDevicesListByONT(String device) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        // A null or empty string skips all parsing and returns the empty list.
        if (!StringUtils.isEmpty(device)) {
            // Records are separated by "/". String.split drops trailing empty strings, so an input
            // such as "///" yields a zero-length array, which the next check handles.
            String[] clients = device.split("/");
            int len = clients.length;
            if (len == 0) {
                return list;
            }
            String[] report;
            for (int i = 0; i < len; i++) {
                String client = clients[i];
                // An empty record between two consecutive slashes, as in "a//b", is skipped and
                // adds no entry.
                if (!client.isEmpty()) {
                    DeviceInfo dev = new DeviceInfo();
                    // Fields inside a record are separated by ":". A field value that itself
                    // contains a colon shifts every later field by one position.
                    report = client.split(":");
                    // 字段顺序：名称:MAC:IP:连接接口:加速状态:信号强度:在线时间，缺少的字段不再解析
                    String devName = "";
                    // Declared outside the try so the catch can log which field was missing.
                    int index = 0;
                    try {
                        // index++ increments before the array is read, so when a read fails, index
                        // is already one past the missing field.
                        devName = report[index++];
                        // The MAC is upper-cased with the default locale before it is stored,
                        // unlike getDevicesList, which stores it as received.
                        dev.setMac(report[index++].toUpperCase(Locale.getDefault()));
                        dev.setIp(report[index++]);
                        dev.setConnectInterface(report[index++]);
                        dev.setSpeedupState(report[index++]);
                        dev.setPowerLevel(report[index++]);
                        dev.setOnlineTime(report[index++]);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Logger.error(TAG, "getDevicesListByONT i=" + i + ",index =" + index);
                    }
                    // The name falls back to the MAC when the first field is empty. For example,
                    // ":aabbccddeeff" is named AABBCCDDEEFF. A record with neither a name nor a
                    // MAC gets no name.
                    if (!devName.isEmpty()) {
                        dev.setName(devName);
                    } else if (!StringUtils.isEmpty(dev.getMac())) {
                        dev.setName(dev.getMac().toUpperCase(Locale.getDefault()));
                    }
                    // Every non-empty record is added, even one that held only a name. Callers may
                    // therefore see entries with no MAC or IP.
                    list.add(dev);
                }
            }
        }
        return list;
    }

    /**
     * dataLoading: 按步骤切换进度条与提示文字的显示<BR>
     */
    public static void dataLoading(final TextView mTextView, final int tip, final ProgressBar pmProgressBar, int state) {
        // state selects which visibility change to post. Values outside 1 to 4 do nothing.
        switch (state) {
            case 1: // 显示数据
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, such as the main thread; on other threads the constructor
                // throws. Even with a delay of 0, the change runs later, after the current message
                // finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pmProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                }, 0);
                // A second post, 10 ms later, sets the same visibility again on the same thread's
                // queue.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pmProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                }, 10);
                break;

            case 2:
                // State 2 posts only the 10 ms delayed VISIBLE change. There is no immediate post
                // as in state 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pmProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                }, 10);
                break;
            case 3:
                // State 3 is the only branch that reads mTextView or tip. tip goes to
                // setText(int), so it must be a string resource ID, not a literal number to
                // display.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mTextView.setText(tip);
                        pmProgressBar.setVisibility(ProgressBar.GONE);
                    }
                }, 0);
                break;

            case 4:
                // Hides the bar without touching the text. Unlike state 3, it leaves any earlier
                // tip on screen.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pmProgressBar.setVisibility(ProgressBar.GONE);
                    }
                }, 0);
                break;

            default:
                break;
        }

    }

    /**
     * 加载对话框
     *
     * @param context 上下文
     * @param msg 提示文字
     * @return 对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        // The inflater is taken from the given context, so the dialog's views use that context's
        // theme and resources.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so layout parameters from the XML root are not applied. The
        // content view gets explicit MATCH_PARENT parameters below instead.
        View v = inflater.inflate(R.layout.progressdialog_no_deal, null);
        // Both IDs must exist in the inflated layout. If tipTextView is missing, tv is null and
        // setText throws NullPointerException.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tv = (TextView) v.findViewById(R.id.tipTextView);
        tv.setText(msg);

        // The style R.style.loading_dialog is applied when the Dialog is constructed.
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Cancelable, so the back key dismisses the dialog even while loading continues.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Returned without being shown. The caller must call show(), and later dismiss(), on it.
        return loadingDialog;

    }

    /**
     * @param verifyName 注册名称
     * @return 名称的类型值
     */
    public static String checkRegisteNameType(String verifyName) {
        // String.matches must cover the whole string, and the phone pattern is tried first. For
        // example, 13800138000 is 11 digits starting with 1, so it fits the third phone
        // alternative. A null verifyName throws NullPointerException here.
        if (verifyName.matches(RestUtil.Matches.CHECK_WORLD_PHONENUMBER)) { // 手机号
            return UserNameTpye.PHONE_NUMBER.getValue();
        } else if (verifyName.matches(RestUtil.Matches.CHECK_EMAIL)) { // 邮箱
            return UserNameTpye.EMAIl.getValue();
        } else { // 其它所有为账号
            // Anything else is an account name. For example, abc12345 fits neither pattern.
            return UserNameTpye.ACOUNT_NAME.getValue();
        }
    }

    /**
     * Inside RestUtil, the plain name Math refers to this nested class and hides java.lang.Math.
     * Code here that needs java.lang.Math must write the full name.
     */
    public static final class Math {
        /**
         * 1KB
         */
        public final static int TRAFFIC_KB = 1024;

        /**
         * 1MB
         */
        public final static int TRAFFIC_MB = 1048576;
    }

    /**
     * Paths relative to the base of getPath or getCloudPath, passed as the method argument of the
     * URL builders. Most end with "?" so encoded parameters follow as a query. INITIALCONFIG and
     * SPEEDUP_QUERY_BANDWIDTHS do not. APPVERSIONDOWNLOAD and UPLOAD_LOG lack the rest/ prefix, so
     * they sit directly under the port root. GET_ONT_STATUS and SMARTGATEWAY_QUERY hold the same
     * path.
     */
    public static final class Method {

        // 首页Loading
        public static final String INITIALCONFIG = "rest/app/1.0/smartgateway/initialization";

        // 获取本地版本和版本更新
        public static final String APPVERSIONDOWNLOAD = "AppVersionDownload?";

        // 获取品牌信息
        public static final String SYSTEMSETTINGAPP = "rest/systemSettingAPP?";
        // 查询app有无更新
        public static final String QUERY_APP = "rest/queryApp?";

        // 验证码接口
        public static final String GET_VERIFY_CODE = "rest/getVerifyCode?";
        // 邮件、短信发送成功的通知请求接口
        public static final String SMSEMAILNOTICEREQUEST = "rest/app/1.0/userFamilyInfo?";
        // 注册天翼账号
        public static final String REGISTE_TY_ACCOUNT = "rest/registerTyAccount?";
        // 注册APP到服务器
        public static final String REGISTER_APP_TO_SERVER = "rest/registerAPPToServer?";

        // 获取绑定ONT接口
        public static final String GETBINGONTLIST = "rest/getBindONTListNew?";
        // 绑定ONT接口
        public static final String BIND_ONT = "rest/bindNew?";
        // 登陆接口（用户名密码登录）
        public static final String LOGIN = "rest/checkLoginNew?";
        // 用户登录校验接口
        public static final String VERIFY_PASSWORD = "rest/checkLoginOauth?";
        // 修改密码接口
        public static final String MODIFYPWD = "rest/modificationPassword?";
        // 通过手机找回密码
        public static final String FORGET_PASSWORD_BY_PHONE = "rest/findPassword?";
        // 家长控制修改密码
        public static final String PARENTCONTROL_MODIFYPWD = "rest/modifyAdminPassword?";
        // 家长控制设置密码
        public static final String PARENTCONTROL_SETPWD = "rest/setAdminPassword?";
        // 修改账号备注
        public static final String MODIFYACCOUNTREMARK = "rest/modifyAccountRemark?";
        // 获取家庭用户信息接口
        public static final String GET_ACCOUNTS_NEW = "rest/getAccountsNew?";
        // 获取天翼access_token
        public static final String GETTYACCESSTOKEN = "rest/getTyAccessToken?";
        // 获取家庭账号信息
        public static final String GET_FAMILYA_CCOUNTINFO = "rest/getFamilyAccountInfo?";
        // 添加家庭用户接口
        public static final String ADD_FAMILY_USERS = "rest/addFamilyUsers?";
        // 删除家庭用户接口
        public static final String DEL_FAMILY_USER = "rest/delFamilyUsers?";
        // 转移管理员接口
        public static final String TRANSFER_ADMIN = "rest/transferFamilyAdmin?";
        // 删除家庭接口
        public static final String DEL_FAMILY = "rest/delFamily?";
        // 查询手机APP合作伙伴的logo信息
        public static final String QUERY_APPIMAGE = "rest/getAppImage?";
        // 手机端退出登录
        public static final String LOGOUT_REMOVE_USERDATA = "rest/loginOut?";
        // 解绑ONT接口
        public static final String UNBIND_ONT = "rest/unbindONTNew?";
        // 签购
        public static final String CREATE_ORDER = "rest/createOrder?";

        // 重配ont接口
        public static final String REPLACEONT = "rest/app/1.0/replaceONT?";

        // 查询移动宽带
        public static final String QUERY_BROADBAND = "rest/queryBroadband?";
        // 添加移动宽带
        public static final String ADD_BROADBAND = "rest/addBroadband?";

        // 在线升级
        public static final String UPGRADE_ONT_SWVERSION = "rest/upgradeOntSWVersion?";
        // 轮询查询软件版本
        public static final String QUERY_ONT_SWVSERION = "rest/queryOntSWVersion?";

        // 获取订购记录
        public static final String BUY_RECORD = "rest/queryOrderOfONT?";

        // 查询全部智能产品列表
        public static final String GET_SMART_PRODUCT_LIST = "rest/getSmartHome?";
        // 查询全部智能产品图标
        public static final String GET_SMART_PRODUCT_IMG = "rest/getSmartHomeImage?";

        // 确认订单
        public static final String CONFIRM_ORDER = "rest/confirmOrder?";

        // 获取家庭新闻信息
        public static final String QUERY_NEW_FAMILY_NEWS = "rest/queryNewFamilyNews?";

        // 查询用户家庭设备
        public static final String QUERY_FAMILY_DEVICE = "rest/queryFamilyDevice?";

        // 退出家庭
        public static final String QUIT_FAMILY = "rest/quitFamily?";

        // 智能家庭网关
        // 删除智能网关下的子设备
        public static final String DEL_OFFLINE_DEVICE = "rest/app/1.0/smartgateway/delOfflineDevice?";
        // 设备通道
        public static final String TRANSMISSION_APP = "rest/deviceChannel?";
        // 透传ONT
        public static final String TRANSMISSION_ONT = "rest/TransmissionOnt?";
        // 智能家庭网关信息查询
        public static final String GET_ONT_STATUS = "rest/app/1.0/smartgateway/query?";

        // 查询网关状态
        public static final String SMARTGATEWAY_QUERY = "rest/app/1.0/smartgateway/query?";

        // 通用操作接口
        public static final String OPERATION = "rest/operate?";

        // APP升级
        public static final String OPERATE_APP = "rest/AppOperation?";

        // 查询app升级状态
        public static final String QUERY_APP_STATUS = "rest/getAppOperStatus?";
        // 查询app版本信息
        public static final String QUERY_APP_VERSION_INFO = "rest/getAppVersionInfo?";
        // 查询隧道服务器用户信息
        public static final String QUERY_TURNSERVER_USERINFO = "rest/app/1.0/tunserver/query?";
        // 给家庭发送消息
        public static final String NOTIFY_MSG_TO_FAMILY = "rest/notifyMsgToFamily?";

        // 插件升级相关接口
        // 智能网关插件操作
        public static final String OPERATE_PLUGIN = "rest/operatePlugin?";
        // 查询插件运行状态
        public static final String QUERY_PLUGIN = "rest/queryPlugin?";
        // 获取插件图标
        public static final String QUERY_PLUGIN_IMAGE = "rest/getPluginImage?";
        // 获取网关下挂设备信息
        public static final String GET_ONT_ATTATCH_DEVICE_INFO = "rest/getOntAttatchDeviceInfo?";
        // 获取插件历史关键信息数据
        public static final String PLUGIN_QUERY_PER_DATA = "rest/app/1.0/performance/queryHistPerList?";
        // 获取ont插件版本信息
        public static final String GET_PLUGIN_VERSION_INFO = "rest/getPluginVersionInfo?";
        // 卸载ont插件
        public static final String UNINSTALLONTPLUGIN = "rest/uninstallONTPlugin?";
        // 远程升级预加载插件
        public static final String ONT_UPDATE_PRE_PLUGIN = "rest/operatePrePluginUpdate?";
        // 查询ONT是否有插件升级
        public static final String IS_ONT_NEED_UPDATE_PLUGIN = "rest/isNeedUpdate?";
        // 查询预下载插件进度
        public static final String QUEYR_PREPLUGIN_UPDATE_STATUS = "rest/app/smartgateway/plugin/update_progress?";

        // 获取ONT网关连接密码
        public static final String GET_GATEWAY_PWD = "rest/getGatewayPassword?";
        // 保存ONT网关连接密码
        public static final String SAVE_GATEWAY_PWD = "rest/saveGatewayPassword?";
        // 给家庭推送通知
        public static final String SYSTEMMSGNOTIFY = "rest/app/1.0/systemMsgNotify?";

        // 查询可加速带宽
        public static final String SPEEDUP_QUERY_BANDWIDTHS = "rest/app/1.0/speedup/query_bandwidths";
        // 申请包月加速接口
        public static final String SPEEDUP_ORDER = "rest/app/1.0/speedup/order?";
        // 查询包月加速状态记录
        public static final String SPEEDUP_QUERY_SERVICE = "rest/app/1.0/speedup/query_service?";
        // 包月加速操作
        public static final String SPEEDUP_OPERATE = "rest/app/1.0/speedup/use?";
        // 查询包月加速订单记录
        public static final String SPEEDUP_QUERY_ORDER = "rest/app/1.0/speedup/query_order_history?";
        // 查询包月加速使用记录
        public static final String SPEEDUP_QUERY_USE_RECORD = "rest/app/1.0/speedup/query_usage_record?";

        // 云存储相关
        public static final String CLOUD_STORAGE_TOKEN = "rest/storage/oauth/2.0/token?";

        /**
         * The rest/storage paths carry no host. getCloudUrl joins them to the stored cloud domain,
         * whereas getUrl would send them to the gateway server's port.
         */
        public static final String CLOUD_STORAGE_FILELIST = "rest/storage/1.0/fileList?";

        /**
         * Same rest/storage/1.0 prefix and trailing "?" as the file list path, so getCloudUrl can
         * append parameters directly.
         */
        public static final String CLOUD_STORAGE_FILEINFO = "rest/storage/1.0/fileInfo?";

        /**
         * Unlike its storage neighbours, this sits under rest/app/1.0, the prefix used by many
         * gateway server paths.
         */
        public static final String CLOUD_QUERY = "rest/app/1.0/storage/query?";

        /**
         * Ends with "?" like the other storage paths, so any encoded parameters become its query
         * part.
         */
        public static final String CLOUD_STORAGE_PUT_OBJECT = "rest/storage/1.0/upload?";

        /**
         * Used by getDownCloudUrl. There, its host comes from the cloud domain rewritten to http
         * on port 9800, not from getCloudPath.
         */
        public static final String CLOUD_STORAGE_GET_FILE = "rest/storage/1.0/file?";

        /**
         * Same storage prefix as the rest of this group. Only the final path segment differs from
         * the other storage paths.
         */
        public static final String CLOUD_STORAGE_DELETE = "rest/storage/1.0/delete?";
        /**
         * Declared right after the delete path without a blank line, and in the same
         * rest/storage/1.0 group.
         */
        public static final String CLOUD_STORAGE_ICON = "rest/storage/1.0/fileIcon?";

        // 获取账号手机端需要的安全策略
        public static final String GET_SECURITY_SETTING = "rest/getSecuritySetting?";

        // 上传拍摄照片或视频
        public static final String UPLOAD_FILE_TO_FAMILY = "rest/uploadFileToFamily?";

        /**
         * Lives under rest/app/1.0/feedback, apart from FEEDBACK and UPLOAD_LOG, which use other
         * prefixes.
         */
        public static final String UPLOAD_FEEDBACKIMAG = "rest/app/1.0/feedback/feedbackPictureUpload?";

        // 添加删除家庭设备备注信息
        public static final String SET_ATTACH_DEVICE_INFO = "rest/setAttachDeviceInfo?";
        // 设置设备绑定名称
        public static final String SET_ONT_DEVICE_ATTACHNAME = "rest/setOntDeviceAttachName?";
        // 查询设备绑定名称
        public static final String GET_ONT_DEVICE_ATTACHNAME = "rest/getOntDeviceAttachName?";
        /**
         * Has the same rest/ prefix and trailing "?" as its neighbours, so getUrl appends
         * parameters to it directly.
         */
        public static final String GET_ONT_LANNET_INFONAME = "rest/getOntLanNetInfoName?";
        // 设置设备控制状态
        public static final String SET_DEVICE_CTRL = "rest/setDeviceCtrl?";

        // 保存反馈信息
        public static final String FEEDBACK = "rest/saveFeedbackInfo?";
        // 日志上传
        public static final String UPLOAD_LOG = "feedbackLogUpload?";

        // 创建家庭成员
        public static final String CREATEFAMILYMEM = "rest/app/1.0/family/CreateFamilyMember?";

        // 重置子账号密码
        public static final String RESET_SUB_ACCOUNT_PWD = "rest/app/1.0/user/modifySubAccountPwd?";

        // 获取用户头像
        public static final String GETUSERPHOTO = "rest/getUserPhoto?";
        // 插件影射url
        public static final String TRANSMISSION_PLUGIN_AUTH = "rest/tpauth/redirectURL?";
        // 版本号检查
        public static final String VERSION_NUM = "rest/queryAppversion?";
    }

    /**
     * Names of JSON fields, preference entries and request parameters, plus integer codes. String
     * values are compared as text and are case-sensitive, so near-identical keys here, such as
     * MODEL and DEVICE_MODEL, are not interchangeable.
     */
    public static final class Params {
        public static final String SESSIONALIVE = "sessionAlive";
        public static final String VENDOR = "vendor";
        /**
         * "Model", with a capital M, is the key getDevicesList reads. DEVICE_MODEL below is
         * lower-case "model".
         */
        public static final String MODEL = "Model";
        public static final int GET_ONT_MAC_HANDLER_GLAG = 99999;
        public static final int GET_ONT_PWD_HANDLER_GLAG = 9999;
        /**
         * Three scene type values, 0, 1 and 2, stored under SCREN_TYPE_INDEX.
         */
        public static final int DEVICE_SCREN_TYPE = 2;// 设备消息类型
        public static final int TIMER_SCREN_TYPE = 1;// 定时消息类型
        public static final int CLICK_SCREN_TYPE = 0;// 手动类型
        public static final String SCREN_TYPE_INDEX = "screnTypeIndex";
        /**
         * Dotted service operation names, kept as single strings with no separate path parts.
         */
        public static final String DEVICE_SERVICE_ADD_ROOM = "deviceManager.addRoom";
        public static final String DEVICE_SERVICE_DELETE_ROOM = "deviceManager.deleteRoom";
        public static final String DEVICE_SERVICE_GET_ROOM_LIST = "deviceManager.getRoomList";
        public static final String DEVICE_SERVICE_UPDATE_ROOM = "deviceManager.updateRoom";
        /**
         * Type names "enum", "float" and "int" are plain lower-case text.
         */
        public static final String ENUM_TYPE = "enum";

        public static final String FLOAT_TYPE = "float";
        public static final String INT_TYPE = "int";
        public static final int SMARTSCENCEFLAG = 1605;
        public static final String DEVICENAME = "deviceName";
        public static final String DESCRIPTION = "description";
        public static final int COPY_SMSG_FLAG = 61;
        public static final String IS_USER_MANAGER = "isUserManger";
        public static final String FAMILY_NAME = "familyName";
        public static final String INDICATOR_GROUP_ID = "indicatorGroupId";
        public static final String THRESHOLD_VALUE = "threshold";
        public static final String DEVICETYPENAME = "deviceTypeName";
        public static final String IS_JOIN = "isJoin";
        public static final String DEVICE_MODEL = "model";
        // ACOUNT
        public static final int ACCOUNT_INPUT_MAX_LENGTH = 32;
        public static final int PWD_INPUT_MAX_LENGTH = 32;
        public static final int ONT_PWD_ERR = 8888;

        public static final String REALM = "realm";
        public static final String CHALLENGE_CODE = "ChallengeCode";
        public static final String LOCAL_TOKEN = "local_token";

        public static final String ONT_USER = "user";
        public static final String ONT_PASSWORD = "password";
        public static final String ONT_VERSION = "1.0";

        /**
         * 1000 × 60 × 55 = 3,300,000 milliseconds, which is 55 minutes.
         */
        public static final int EFFEC_TIME = 1000 * 60 * 55;

        public static final String ONT_TOKEN_EFIC_TIME = "ONT_TOKEN_EFIC_TIME";
        public static final String EXTERN_AP_LIST = "ExternAPList";
        public static final String SSID_INDEX = "SSIDIndex";
        public static final String DEV = "device";
        public static final String SWITCH_TO = "switch";
        public static final String SPEEDUP = "Speedup";
        public static final String SPEED_PLUGIN_NAME = "HuaweiBodSpeedup";
        public static final String APPSECRET = "appSecret";
        public static final String CLOUD_TOKEN = "returnToken";
        public static final String CLOUD_CLIENTID = "returnClientId";
        public static final String CLOUD_FAMILY_DATA = "CLOUD_FAMILY_DATA";
        public static final String CLOUD_APP_DATA = "CLOUD_APP_DATA";
        public static final String LOCAL_USER_NAME = "LOCAL_USER_NAME";
        public static final String LOCAL_USER_PWD = "LOCAL_USER_PWD";
        public static final String LOCAL_ACCOUNT = "LOCAL_ACCOUNT";
        public static final String LOCAL_USER_NAME2 = "LOCAL_USER_NAME2";
        public static final String LOCAL_USER_PWD2 = "LOCAL_USER_PWD2";
        public static final String LOCAL_ONT_MAC = "LOCAL_ONT_MAC";
        public static final String LOCAL_LOGIN = "LOCAL_LOGIN";
        public static final String SMARTHOME_PROXY = "com.huawei.smarthome.proxy";
        public static final String SMARTHOME_KERNEL = "com.huawei.smarthome.kernel";
        public static final String SMARTHOME_KERNEL_DRIVER = "com.huawei.smarthome.kernel.driver";
        public static final String PWD_COMP_SWITCH = "pwdCompSwitch";
        public static final String PWD_VALID_PERIOD = "pwdValidPeriod";
        public static final String PWD_LENGTH_MAX = "pwdLengthMax";
        public static final String PWD_LENGTH_MIN = "pwdLengthMin";
        public static final String RESET_TIMES_MAX = "resetTimesMax";
        public static final String PWD_ATTEMPS_MAX = "pwdAttemptsMax";
        public static final String ERR_TIMES_MAX = "errTimesMax";
        public static final String LOCKED_TIME = "lockedTime";
        public static final String FROM_SKIP_TYPE = "fromSkipType";
        public static final String BIND_SEARCH = "BIND_SEARCH";
        public static final int BIND_SEARCH_RESULT = 8837;
        public static final String IMAGE_LIST = "imageList";
        public static final String RES_ID = "resId";
        public static final String ACTION_LIST = "actionList";
        public static final String OLD_FAMILYID = "oldFamilyId";
        public static final String PHONE = "phone";
        public static final String EVENT_LIST = "eventList";
        public static final String TYPE = "type";
        public static final String MESSAGE_TYPE = "messageType";
        public static final String CONFIRM_INFOLIST = "confirmInfoList";
        public static final String IS_ALWAYS_UP_DOWN = "IS_ALWAYS_UP_DOWN";
        // 场景具体预设置信息
        public static final String DEFAULT_SCENE_AWAY = "DEFAULT_LEAVE_HOME";
        public static final String DEFAULT_SCENE_HOME = "DEFAULT_GO_HOME";
        public static final String NAME = "Name";
        public static final String APP_LOCKED_TIME = "appLockedTime";
        // 场景图标
        public static final String SCENE_PREFS = "scene_icon";
        public static final String USER_LOCK_TIME = "userLockTime";
        public static final String OPER_LOCK_TIME = "operLockTime";
        public static final String ENABLE = "enable";
        public static final String RAND_VALID_TIME = "randValidTime";
        public static final String RANGE = "Range";
        /**
         * Comparison operators kept as text: ">=", "<=" and "!=". BE_REQUAL further down holds
         * "=".
         */
        public static final String MORE_THEN = ">="; // 大于等于
        public static final String LESS_THEN = "<="; // 小于等于
        public static final String NO_REQUAL = "!="; // 不等于

        public static final String SCENCE = "scene";
        public static final String SCENCE_LIST = "sceneList";
        public static final String IP = "IP";

        public static final String SWITCH_ACCOUNT_ID = "switch_account_id";
        public static final String FAMILYSTATE = "state";
        // 家庭激活状态
        public static final String FAMILYACTIVE = "active";
        public static final String FAMILYOVERDUE = "overdue";
        public static final String FAMILYDEACTIVE = "deactive";
        public static final String ALWAYS_UP_DOWN = "always";
        public static final String LOCAL_RPCMETHOD = "RPCMethod";

        /**
         * The switch states are the strings "1" and "0", not integers, so they must be compared
         * with equals.
         */
        public static final String SWITCH_STATE_ENABLE = "1"; // 开启
        public static final String SWITCH_STATE_DISENABLE = "0"; // 关闭
        public static final String MODE = "Mode";
        public static final String LEDSTATUS = "LEDStatus";

        public static final String ORIGINAL_NAME = "originalName";
        public static final String PROPERTY_NAME = "propertyName";
        public static final String PROPERTY_OPERATOR = "operator";
        public static final String PROPERTY_VALUE = "propertyValue";
        public static final String PROPERTY_TYPE = "propertyType";

        /**
         * Single picture is 0 and several pictures is 1.
         */
        public static final int TYPE_SINGLE_PIC = 0; // 单张图片
        public static final int TYPE_MORE_PIC = 1; // 多张图片
        public static final String SKIP_TYPE = "skipType";
        public static final String FAMILY_ROOM_NAME = "familyRoomName";
        public static final String FAMILY_ROOM_ID = "familyRoomID";
        public static final String ROOM_LIST = "roomList";
        public static final String ROOM_NAME = "roomName";
        public static final String IS_SWTICH_FAMILY = "isSwtichFamily";
        /**
         * 30000 milliseconds, which is 30 seconds.
         */
        public static final int HTTP_DOWNLOAD_TIMEOUT = 30000; // http
        public static final String ISOPENED = "isopened";

        public static final String MAC_ATTACH = "MACAttach";
        public static final String MAC_ATTACH_LIST = "MACAttachList";

        public static final String NEW_SWITCH_ACCOUNT_ID = "new_switch_account_id";
        public static final String BEFORE_FAMILY_ID = "beforeFamilyID";
        public static final String FAMILYMEMCACHE = "familyMemCache";

        public static final String ONT_NAME = "ontName";
        public static final String RF_BAND_INFO_LIST = "RFBandInfoList";
        public static final String RF_BAND_NUMBER = "RFBandNumber";
        public static final String RF_BAND_TYPE = "RFBandType";
        public static final String RFBAND = "RFBand";
        public static final String RFBANDS = "RFBands";
        public static final int GETONTNAMEHANDLER = 334;
        public static final int SETONTNAMEHANDLER = 338;

        public static final String ISCREATEFAMILY = "ISCREATEFAMILY";

        public static final String PWD_REPEAT_MAX_TIMES = "pwdRepeatMaxTimes"; // 新密码与旧密码历史重复次数

        /**
         * Preference key for the server host that getPath and getWebsocketPath put into every
         * gateway URL.
         */
        public static final String SERVERIP = "SERVERIP";
        public static final String SAVEPWDSTATE = "savepwdstate";
        public static final String SAVEPWDSTATE2 = "savepwdstate2";
        public static final String ENABLE_USER_AGENT = "EnableUserAgent";
        /**
         * "True" and "False" are capitalised here. The TRUE and FALSE constants below are
         * lower-case, so the two pairs do not compare equal.
         */
        public static final String USER_AGENT_OPEN_STATE = "True";
        public static final String USER_AGENT_CLOSE_STATE = "False";
        // 查询用户代理转发功能是否开启
        public static final int GETUSERAGENTSTATE = 335;
        // 设置用户代理转发功能是否开启
        public static final int SETUSERAGENTSTATE = 336;
        public static final String LOGIN_TYPE = "LOGIN_TYPE";
        public static final String PHONE_MAC = "phoneMac";

        public static final String PPPOE_ACCOUNT = "PPPoEAccount";
        public static final int SETPPPOEACCOUNT = 349;
        public static final int GETPPPOEACCOUNT = 350;
        public static final int SETPPPOEACTION = 351;
        public static final int PPPOEDIAGREQBYWAN = 348;
        public static final String ONT_PLUGIN_NAME = "plugin_manage_huawei_ont";

        /**
         * A single slash, the same character getDevicesListByONT splits records on. That method
         * uses a literal rather than this constant.
         */
        public static final String SPRIT_SLASH = "/";
        // 通用字段
        public static final String CMDTYPE = "CmdType";

        /**
         * These three keys feed getDownCloudUrl. access_token is the request field name; the other
         * two are the preference entries for the cloud domain and its token.
         */
        public static final String CLOUD_ACCESS_TOKEN = "access_token";
        public static final String CLOUD_STORAGE_DOMAIN = "CLOUD_STORAGE_DOMAIN";
        public static final String CLOUD_STORAGE_TOKEN = "CLOUD_STORAGE_TOKEN";

        public static final String ATTACH_MAC = "attachMAC";

        public static final String INTERNET_ACCESS_RIGHT = "InternetAccessRight";
        public static final String LOCAL_VERSION = "Version";

        // 判断网关类型
        public static final String PLATFORMID = "isIntellONT";
        /**
         * Value "1" is compared as text against the field named by PLATFORMID.
         */
        public static final String INTELLIGENT_ONT = "1";

        /**
         * The three bind-list keys are the same text as the literals isBindOntOrPPOE reads.
         */
        public static final String BIND_FAMILY_LIST = "bindFamilyList";
        public static final String BIND_ONT_LIST = "bindONTList";
        public static final String BIND_TYPE_SMARTONT = "0";

        /**
         * A fully qualified dotted name held as plain text.
         */
        public static final String WEBSOCKETSERVICE = "com.huawei.netopen.common.service.WEBSOCKETSERVICE";
        public static final String BIND_PPPOE_LIST = "bindPPPoEList";

        // 鉴权相关
        public static final String USER_ACCOUNT = "userAccount";
        public static final String CREATE_USER_ACCOUNT = "createUserAccount";
        public static final String ADMIN_ACCOUNT_ID = "adminAccountId";
        public static final String IS_DEFAULT_ACCOUNT = "isDefaultAccount";
        public static final String CAN_DELETE = "canDelete";

        public static final String PHONEAPPURL = "PhoneAppURL";
        public static final String CALL_BACK_FUNC = "callBackFunc";
        public static final String SUCCESS_BACK_FUNC = "successFunction";
        public static final String FAIL_BACK_FUNC = "failFunction";

        public static final String OLDSERVERIP = "OLDSERVERIP";
        // 智能网关返回状态码
        public static final String ERRCODE = "errCode";
        public static final String RESULT = "result";
        public static final String TOKEN_LOCAL = "Token";

        public static final String TOKEN = "token";
        public static final String TRAFFINC_INFO = "TraffincInfo";

        public static final String SN = "sn";

        /**
         * Value "Post1" is held as fixed text.
         */
        public static final String RPC_METHOD = "Post1";
        public static final String SEQUENCEID = "SequenceId";
        public static final String LOCAL_MODE = "LOCAL_MODE";
        public static final String PRINT_LOG_SWITCH = "TRUE";

        public static final String TRUE = "true";
        public static final String FALSE = "false";
        public static final String MESSAGE = "message";
        /**
         * NICKNAME and DEVNAME are read by getDevicesList. Their values decide the name fallback
         * order there.
         */
        public static final String NICKNAME = "nickname";
        public static final String DEVNAME = "devName";
        public static final String CONNECT_TYPE = "CONNECT_TYPE";
        public static final String NEAR_CONNECT = "NEAR_CONNECT";
        public static final String ISOPENNEARACCESS = "ISOPENNEARACCESS";
        public static final String LOCAL_PLUGIN_NAME = "Plugin_Name";
        public static final String INFO = "Info";
        public static final String LOCAL_MD5_USERPASSWORD = "local_md5_UserPassword";

        public static final String MACLIST = "MACList";
        public static final String TASKID = "TaskID";

        public static final String STATUS = "Status";
        /**
         * Status values are text: "0" means OK and "1" means failed. Compare them with equals, not
         * as numbers.
         */
        public static final String STATUS_FAILED = "1";
        public static final String STATUS_OK = "0";
        public static final String FAILREASON = "FailReason";
        public static final String PARAMETER = "Parameter";
        public static final String SET_PLUG_IN_PARAMETER = "SetPlug-inParameterValues";

        public static final String PARA = "parameter";
        /**
         * "MAC" in upper case is read by getDevicesList. CLOUD_MAC further down is lower-case
         * "mac" for cloud requests.
         */
        public static final String MAC = "MAC";
        public static final String ACCOUNT = "account";

        public static final String USER_PHOTO_MD5 = "photoMD5";

        public static final String RETURN_PARAMETER = "return_Parameter";
        public static final String BE_REQUAL = "=";

        public static final String CHECK_PASSWD_PARAM = "CHECK_PASSWD_PARAM";

        public static final String SWITCH = "Switch";
        public static final String INTENT_OBJ = "obj";
        // CLOUD
        public static final String CLOUD_CLIENT_ID = "client_id";
        public static final String CLOUD_CLIENT_SECRET = "client_secret";
        public static final String CLOUD_GRANT_TYPE = "grant_type";

        public static final String CONNECTINTERFACE = "connectInterface";
        /**
         * A constant named with a capital and value "Channel". Its value differs in case from
         * CURRENT_CHANNEL's "CurrentChannel".
         */
        public static final String Channel = "Channel";
        public static final String TELIMEI = "telIMEI";
        public static final String OUI = "OUI";

        /**
         * Key under which getDownCloudUrl sends the stored family ID.
         */
        public static final String CLOUD_SEQUENCENO = "sequenceNo";
        public static final String CLOUD_MAC = "mac";
        public static final String CLOUD_NIKENAME = "nickName";
        public static final String ALWAYS_LOCAL = "1";
        public static final int DEVICE_ADD = 2;
        /**
         * Integer codes in this block run from 300 to 353, with more codes in the same range
         * declared elsewhere in Params.
         */
        public static final int DELETEDEVICETEMPLATE = 322;
        public static final int FINDDEVICEHANDLER = 321;
        public static final int GETCATMANAGERHANDLER = 320;
        public static final int GETDEVICETYPEHANDLER = 319;
        public static final int GETWIFIINFOHANDLER = 318;
        public static final int SETGUESTSSIDHANDLER = 316;
        public static final int GETSSIDHANDLER = 315;
        public static final int GETDEVICENAMEHANDLER = 314;
        public static final int GETDEVICEINFOHANDLER = 313;
        public static final int GETBLACKLISTHANDLER = 312;
        public static final int GETDEVICECHANDLER = 311;
        public static final int GETTRAFFICHANDLER = 310;
        public static final int GETTOTALBANDWIDTH = 328;
        public static final int GETWIFIOPENSTATUEHANDLER = 309;
        public static final int GETONTAPINFOHANDLER = 308;
        public static final int GETONTWIFILEVELHANDLER = 307;
        public static final int GETWIFISLEEPSTATUEHANDLER = 306;
        public static final int SETDEVICENAMEHANDLER = 329;
        public static final int GETWIFIANDLEDSTATUEHANDLER = 305;
        public static final int ONTBLACKHANDLER = 302;
        public static final int ONTLEDHANDLER = 300;
        public static final int SETONTWIFILEVELHANDLER = 301;// 连接强度
        public static final int ONTPARENTCONTROLHANDLER = 303;
        public static final int ONTWIFITIMERHANDLER = 304;// 定时关wifi控制
        public static final int SETWIFIINFOHANDLER = 317;
        public static final int SETTEMPALTE = 340;
        public static final int GETTIMEDURATIONHANDLER = 333;
        public static final int GETCONTROLDEVICELIST = 323;
        public static final int GETALLTEMPLATE = 324;
        public static final int GETDEVICETIMEINFO = 325;
        public static final int TURNOFFDEVICECONTROL = 326;
        public static final int QUERYCPUHANDLER = 330;
        public static final int QUERYMEMHANDLER = 331;
        public static final int QUERYSYSHANDLER = 332;
        public static final int GETWIFIHIDEINFOHANDLER = 343;
        public static final int SETWIFIHIDEINFOHANDLER = 344;
        public static final int SETLANDEVSTATSSTATUS = 345;
        public static final int QUERYWANNUM = 346;
        public static final int QUERYWANINFO = 347;
        public static final int GETSYNCWIFISWITCHTOEXTAP = 352;
        public static final int SETSYNCWIFISWITCHTOEXTAP = 353;
        /* 节点名称 */
        public static final String NEW_BIND_ONT_LIST = "newBindONTList";
        public static final String TRANSMIT_POWER_LEVEL = "TransmitPowerLevel";
        public static final String TYACCOUNT = "tyAccount";
        public static final String DEVICE_LIST = "deviceList";
        // 设备详情
        public static final String DEVICE_INFO = "deviceInfo";
        // ONT WiFi连接强度
        public static final String POWERLEVEL = "powerLevel";
        public static final int SETBINDWIDTH = 342;
        public static final int GETBINDWIDTH = 341;
        // 家庭内设备列表
        public static final String FAMILY_DEVICE_LIST = "familyDeviceInfoList";
        /**
         * Same text as DEVICE_LIST, "deviceList", so both names address one field.
         */
        public static final String SMART_DEVICE_LIST = "deviceList";
        public static final String SMART_PRODUCT_LIST = "smartHomeList";
        public static final String PLUGIN_TYPE = "pluginType";
        public static final String PLUGINS_LIST = "pluginList";
        public static final String PLUGIN_NAME = "pluginName";
        public static final String MANAGEPLUGIN = "managePlugin";
        public static final String ACCOUNT_ID = "accountID";
        /**
         * Same text as ONT_PASSWORD, "password".
         */
        public static final String LOGIN_PASSWORD = "password";
        public static final String CLOUD_CLIENT_CREDENTIALS = "client_credentials";

        public static final String COLLECT_PERIOD = "collectPeriod";

        public static final String END_TIME = "endTime";

        public static final String START_TIME = "startTime";

        public static final String ONLINETIME = "onlineTime";
        public static final String ONLINE = "online";
        public static final String DEV_BAS_STATUS = "status";
        public static final String IDENTITY_NAMES = "identityNames";

        // 当前信道号
        public static final String CURRENT_CHANNEL = "CurrentChannel";
        public static final String ACCESSTOKEN = "accessToken";
        public static final String CLIENTID = "clientId";

        public static final String NAMELIST = "nameList";

        public static final String SYMBOLIC_NAME = "symbolicName";
        public static final String AP_ENABLE = "Enable";

        public static final String BRAND = "brand";
        public static final String BRANDNAME = "brandName";
        public static final String DEVICE_CLASS = "deviceClass";

        public static final String LOCAL_ID = "ID";
        // 设备详情
        public static final String BASIC_DEV_INFO = "basic";
        public static final String TEMPLATE_NAME = "TemplateName";
        public static final String PRODUCT_NAME = "productName";
        /**
         * "name" is the key under which getDownCloudUrl sends the file name.
         */
        public static final String NEWNAME = "name";
        public static final String STARTTIME = "StartTime";
        public static final String ENDTIME = "EndTime";

        public static final String EVENT = "event";

        public static final String USER_EMAIL = "email";
        // 本地sid
        public static final String SESSION_ID = "sessionID";

        public static final String STORAGE_SKIP_TYPE = "starageSkipType";
        public static final String STORAGE_ORDERTYPE = "STORAGE_ORDERTYPE";
        public static final String FEEDBACK_EMAIL = "feedBackEmail";
        public static final int REBOOTONT = 337;
        // 查询父插件心跳状态
        public static final int QUERYCOREPLUGIN = 339;
        public static final String MAX_FILE = "maxFile";
        public static final String ACCOUNT_ONLINE_MAX = "accountOnlineMax";
        public static final String ONLINE_USER_MAX = "onlineUserMax";
        public static final String TOTALBANDWIDTH = "DsInternetBandwidth";

        public static final String DEVICE_MATCH_IDENTITY = "deviceMatchIdentity";

        /**
         * Lower-case initial p. getDevicesList reads "PrimaryHardwareType" instead, so this key
         * would not match that reply field.
         */
        public static final String PRIMARY_HARDWARE_TYPE = "primaryHardwareType";

        /**
         * Lower-case "speedupstate" is the key getDevicesList reads for the acceleration state.
         */
        public static final String SPEEDUPSTATE = "speedupstate";

        public static final String BROADBAND_DEFAULT = "broadbandDefault";

        public static final String NETWORK_STATE = "networkState";
        public static final String INITIALSTATE = "initialConfig";
        /**
         * Used both as a preference key and as a request field in getDownCloudUrl, so the stored
         * entry and the sent field share this name.
         */
        public static final String FAMILYID = "familyID";
    }

    /**
     * Regular expressions meant for String.matches, which must cover the whole input. With find(),
     * the anchor-free patterns would also accept a match in part of the text.
     */
    public static final class Matches {
        /**
         * 11 digits: a 1, then 3, 5 or 8, then nine more digits. For example, 13812345678 matches
         * and 12812345678 does not.
         */
        public static final String CHECK_PHONENUMBER = "^[1][358][0-9]{9}$"; // 验证手机号码
        /**
         * A 1, then one of 30, 31, 32, 55, 56, 85 or 86, then eight digits, 11 in all. For
         * example, 13012345678 matches.
         */
        public static final String CHECK_LIANTONG_PHONRNUM = "^1(3[0-2]|5[56]|8[56])\\d{8}$";// 验证联通手机号码
        public static final String CHECK_REGISTER_USERNAME = "^[a-zA-Z0-9]{8,16}$"; // 账号名，8到16位，字母数字
        /**
         * Two lookaheads require at least one digit and one letter. Length is 6 to 16 characters
         * of any kind. abc123 matches, while abcdef and 12345 do not.
         */
        public static final String CHECK_INPUT_PASSWORD = "^(?=.*[0-9].*)(?=.*[a-zA-Z].*).{6,16}$"; // 允许输入的密码必須包含字母和數字，長度6到16位,其他任意字符(eg:!@#$%^&*()\|{},.<>?/*+)
        /**
         * A character class that matches exactly one character. The final "-" is literal because
         * it closes the class.
         */
        public static final String SPECIAL_CHAR = "[`~!@#$%^&*()=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]"; // 特殊字符
        public static final String CHECK_EMAIL = "(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+"; // 验证邮箱字符
        // 验证手机号码(兼容国际号码) 可验证前加+或00再加国家代码的号码
        // 不验证类似 “00680”号码
        public static final String CHECK_WORLD_PHONENUMBER = "(^(\\+|00)[1-9]\\d{7,13})|(^0[1-9]\\d{5,9})|(^[1-9]\\d{6,10})";
        // 字符中不能包含空格字符
        public static final String REGSTR_PASSWORD = "[\\x21-\\x7e]+";
        // 账号不能为数字或有空格
        public static final String REGSTR_USER_NAME = "^[a-zA-Z](?=.*[0-9].*).[a-zA-Z0-9]+$";
    }

    public static class PluginNativeType {

        /**
         * Plugin type codes are text: "0", "1" and "2".
         */
        public final static String ONTPLUGIN = "0";
        public final static String MIXPLUGIN = "1";
        public final static String CLIENTPLUGIN = "2";
    }

    /**
     * Device and query keys. ONLINE and OFFLINE here are "1" and "0", unlike Params.ONLINE, which
     * is the key "online".
     */
    public static class AttachParams {
        public static final String AP_INFO = "apInfo";

        public static final String ATTACH_DEV_INFO = "AttachDevInfo";
        /**
         * Differs from ATTACH_DEV_INFO only in the case of its first letter. QUERY_TYPE and
         * QUERY_TYPE_CLOUD differ the same way.
         */
        public static final String CLOUD_ATTACH_DEV = "attachDevInfo";
        public static final String ONLINE = "1";
        public static final String OFFLINE = "0";
        public static final String QUERY_TYPE_ONT = "ONT";

        public static final String QUERY_TYPE = "QueryType";
        public static final String QUERY_TYPE_ALL = "ALL";
        public static final String QUERY_TYPE_CLOUD = "queryType";
    }

    // 手机插件相关
    public static final class PluginParam {

        // 插件类型
        public static final String PLUGIN_TYPE_CORE = "core";
        public static final String PLUGIN_TYPE_DRIVE = "drive";
        /**
         * Plugin type "3" is text, while the core and drive types are words.
         */
        public static final String PLUGIN_SMART_HOME = "3";
        // 插件状态
        public static final int STATUS_PLUGIN_RUNNING_STOP = 0;
        /**
         * Run states go from 0 (stop) to 5 (repay) as plain integers.
         */
        public static final int STATUS_PLUGIN_RUNNING_START = 1;
        public static final int STATUS_PLUGIN_RUNNING_DOWNLOAD = 2;
        public static final int STATUS_PLUGIN_RUNNING_UNINSTALL = 3;
        public static final int STATUS_PLUGIN_RUNNING_PAY = 4;
        public static final int STATUS_PLUGIN_RUNNING_REPAY = 5;
        // 插件收费类型
        public static final int STATUS_PLUGIN_TYPE = 0;// 未知
        public static final int STATUS_PLUGIN_FREE = 1; // 免费app
        /**
         * STATUS_PLUGIN_TYPE (unknown) and STATUS_PLUGIN_NOFREE are both 0, so a value of 0 cannot
         * tell them apart.
         */
        public static final int STATUS_PLUGIN_NOFREE = 0;// 收费app

        public static final int STATUS_UNINSTALL = 0;

        public static final int DEV_TYPE_WIRE = 0;
        public static final int DEV_TYPE_WIRELESS = 1;
        /**
         * "1" and "2" are the same text as PluginNativeType.MIXPLUGIN and CLIENTPLUGIN.
         * PLUGIN_STATUS_INVALID is also "2".
         */
        public static final String NATIVE_TYPE_EXTENAL = "1"; // 外接型插件
        public static final String NATIVE_TYPE_PHONE_ONLY = "2"; // 手机类型插件
        public static final String PLUGIN_STATUS_INVALID = "2"; // 插件状态无效
        public static final String PLUGIN_PRELOAD_NO = "no"; // 不预加载

        /**
         * Lower numbers mean a stronger signal: 0 is strong and 2 is weak.
         */
        public static final int WIFI_POWERLEVEL_STRONG = 0; // 强度强
        public static final int WIFI_POWERLEVEL_COMMON = 1; // 强度中
        public static final int WIFI_POWERLEVEL_WEAK = 2; // 强度差
    }

    /**
     * Verify code purposes are sent as text, "1" to "12", under the key held by TYPE.
     */
    public static final class VerifyCode {

        // 未经平台鉴权手机注册
        public static final String PHONE_REGISTER_NO_AUTH = "1";

        public static final String TYPE = "type";

        public static final String FIND_PHONE_USER_PWD = "2";
        // 邮件类型 3 找回密码 4 修改找回密码
        public static final String FIND_EMAIL_USER_PWD = "3";
        public static final String FIND_EMAIL_USER_PWD_CHANGE = "4";

        // 邮箱 5 绑定 6 手机 7
        public static final String USER_BIND_EMAIL = "5";
        public static final String USER_BIND_PHONE = "6";
        public static final String FIND_PWD_BY_ADMIN_PHONE = "7";

        public static final String ADMIN_DISBAND_FAMILY = "8";
        public static final String FIND_EMAIL_PWD_BY_ADMIN = "9";
        public static final String ADMIN_TRANS_RIGHT = "10";
        public static final String ACTIVE_WO_CLOUD = "11";
        public static final String FIND_PWD_BY_ACCOUNT = "12";
    }

    public static final class OntUpdateParam {

        /**
         * A dotted action name held as plain text.
         */
        public static final String ONT_UPGRADE_ACTION = "ont.version.plugin.upgrade.complete";
        /**
         * ont版本升级状态
         */
        public static final int ONT_VERSION_UPGRADE_SUCCESS = 100;
        /**
         * Success and in-progress codes are positive, and failures and timeouts are negative.
         * Version codes are 100, 101, -1 and -100.
         */
        public static final int ONT_VERSION_UPGRADE_TIMEOUT = -1;
        public static final int ONT_VERSION_UPGRADE_FAILURE = -100;
        public static final int ONT_VERSION_UPGRADING = 101;

        /**
         * ont插件升级完成时检测的心跳状态的包含检测时间的常量
         */
        public static final int ONT_PLUGIN_CHECKING_TIMEOUT = -2;
        /**
         * The plugin timeouts, -2 and -3, sit apart from the plugin success, failure and
         * in-progress codes 103, -103 and 104.
         */
        public static final int ONT_PLUGIN_UPGRADE_TIMEOUT = -3;

        public static final int ONT_PLUGIN_UPGRADE_FAILURE = -103;
        public static final int ONT_PLUGIN_UPGRADE_SUCCESS = 103;
        public static final int ONT_PLUGIN_UPGRADING = 104;

        /**
         * Command failure codes run -5, -6 and -7, and do not collide with the version or plugin
         * codes.
         */
        public static final int COMMAND_FAIL_ONT_VERSION = -5;
        public static final int COMMAND_FAIL_ONT_PLUGIN = -6;
        public static final int ONT_PLUGIN_PLATFORM_NOT_READY = -7;

        /**
         * Update types are numbered 1 to 4.
         */
        public static final int UPDATE_TYPE_ONT_VERSION = 1;
        public static final int UPDATE_TYPE_ONT_PLUGIN = 2;
        public static final int UPDATE_TYPE_PHONE_PLUGIN = 3;
        public static final int UPDATE_TYPE_ORDER_PLUGIN = 4;
    }

}
