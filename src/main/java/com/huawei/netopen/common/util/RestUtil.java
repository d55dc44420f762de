package com.huawei.netopen.common.util;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class providing utility methods for the App using the common library.
 * 
 */
public final class RestUtil {
    /**
     * The fully qualified class name is used as the tag, so renaming or moving this class changes
     * the tag under which its errors are logged.
     */
    private static final String LOG_TAG = RestUtil.class.getName();

    /**
     * This parameter stands for the URL encoding scheme.
     */
    public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * This is a private constructor for this utility class.
     */
    private RestUtil() {
    }

    /**
     * This method is used to get the URL of java web service.
     * 
     * @return URL of java web service
     */
    public static String getPath() {
        return "https://" + MobileSDKInitalCache.getInstance().getNetopenServer() + ":" +
               MobileSDKInitalCache.getInstance().getPort() + "/";
    }

    /**
     * This method will returns connection URL for websocket.
     * 
     * @return connection URL for websocket
     */
    public static String getWebSocketPath() {
        // Uses only the cached server and a fixed port of 10003, never the port from getPort().
        // Changing the cached port therefore moves the REST calls but not this address. The result
        // ends in "/" so method strings can be appended the same way as with getPath().
        return "https://" + MobileSDKInitalCache.getInstance().getNetopenServer() + ":10003/";
    }

    /**
     * This method builds a request URL with the given parameters encoded as query string.
     * 
     * @param method
     *            the rest method path
     * @param params
     *            the parameters to encode
     * @return the Url, or an empty string if encoding fails
     */
    public static String getUrl(final String method, JSONObject params) {
        // Stays empty if encoding throws, so callers must treat an empty return as a failed build
        // and not as a relative URL. On that path the base path is lost too, not just the query.
        String url = "";
        try {
            // Most Method constants already end in "?", so appending another would leave an empty
            // "??" pair in the query. Only strings without a trailing "?" get one added. For
            // example, "rest/queryApp?" is used as is, while "rest/app/1.0/userFamilyInfo" becomes
            // "rest/app/1.0/userFamilyInfo?". An empty method string does not end in "?", so the
            // result is the base path followed by "?" and the encoded parameters.
            if (method.endsWith("?")) {
                // The method already ends in "?", so the encoded parameters follow it directly.
                // The parameters are first converted from JSON to a map and then encoded with the
                // charset named in DEFAULT_PARAMS_ENCODING. A null method fails on the endsWith
                // call above before anything is built.
                url = getPath() + method + JsonUtil.encodeParameters(JsonUtil.jsonToMap(params), DEFAULT_PARAMS_ENCODING);
            } else {
                // A "?" is inserted between the method path and the encoded parameters. The query
                // part goes after whatever path the method string gives, so the method must not
                // already carry its own query parameters.
                url = getPath() + method + "?" + JsonUtil.encodeParameters(JsonUtil.jsonToMap(params), DEFAULT_PARAMS_ENCODING);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // with the default encoding. If it is reached, the error is only logged and the empty
            // url is returned.
            Logger.error(LOG_TAG, "", e);
        }
        // Either a full URL with the base path, method and query string, or the empty string set
        // above. Nothing in between is ever returned.
        return url;
    }

    /**
     * This method will returns rest post url.
     * 
     * @return post URL for transmission to the ONT
     */
    public static String transmissionOntUrl() {

        // Built from CLOUD_TRANSMISSION, not TRANSMISSION_ONT, so the result has no trailing "?"
        // and carries no query string. Any parameters have to go in the request body.
        return postUrl(Method.CLOUD_TRANSMISSION);
    }

    /**
     * This method will returns restpost url.
     * 
     * @param method to be used for creating the URL.
     * @return post URL for the given method
     */
    public static String postUrl(final String method) {

        // The method string is appended without changes and no parameters are added. For constants
        // that end in "?", such as Method.QUERY_APP, the URL therefore also ends in "?".
        return getPath() + method;
    }

    /**
     * This method will returns errorcode.
     * 
     * @param jsonObject to be used for getting error code
     * @return the error code, or "-99999" if absent
     */
    public static String getErrorCode(JSONObject jsonObject) {
        // Returned when the key is missing or cannot be read. It differs from Params.STATUS_OK
        // ("0"), so a response without an error code is never mistaken for success.
        String errCode = ErrorCode.ERROR_UNDEFIND_CODE;
        try {
            // Checking for the key first makes a missing errCode a normal case that falls back to
            // the default instead of raising an exception. Only JSONException is caught, so a null
            // jsonObject still throws to the caller.
            if (jsonObject.has(Params.ERRCODE)) {
                // Whatever value the response holds under errCode replaces the default. No check
                // is made on the content, and an empty string is passed through as it stands.
                errCode = jsonObject.getString(Params.ERRCODE);
            }
        } catch (JSONException e) {
            // Logged with an empty message; the caller only sees the default code. The exception
            // itself is the only record of which response failed to parse.
            Logger.error(LOG_TAG, "", e);
        }
        // Never null: the result is either the value read from the response or the "-99999"
        // default.
        return errCode;
    }

    /**
     * This class provides different plugin native types.
     */
    public static class PluginNativeType {
        /**
         * Client plugin.
         */
        public static final String CLIENTPLUGIN = "2";

        /**
         * Mixed plugin.
         */
        public static final String MIXPLUGIN = "1";

        /**
         * ONT plugin.
         */
        public static final String ONTPLUGIN = "0";
    }

    /**
     * This class provides different methods which is used for uniquely identifying the network request.
     * 
     * 
     */
    public static final class Method {
        /**
         * This method is used to add users to a family.
         */
        public static final String ADD_FAMILY_USERS = "rest/addFamilyUsers?";

        /**
         * This method is used to create subaccount of main account under a particular family.
         */
        public static final String CREATE_SUBACCOUNT = "rest/app/1.0/family/CreateFamilyMember?";

        /**
         * This variable is used to modify the remark of an account.
         */
        public static final String MODIFY_ACCOUNT_REMARK = "rest/modifyAccountRemark?";
        /**
         * This variable is used to modify password for current logged in user.
         */
        public static final String CHANGE_PASS = "rest/modificationPassword?";

        /**
         * This variable is used to retrieve a forgotten password.
         */
        public static final String USER_ACCOUNT_FINDPASS = "rest/findPassword?";

        /**
         * This variable is used to delete a family.
         */
        public static final String DEL_FAMILY = "rest/delFamily?";

        /**
         * This variable is used to bind user to the ONT.
         */
        public static final String BIND_ONT = "rest/bindNew?";

        /**
         * This variable is used to transmit a message through the device channel.
         */
        public static final String TRANSMISSION_APP = "rest/deviceChannel?";

        /**
         * This variable is used to login for the App.
         */
        public static final String SDK_INIT = "rest/checkLoginNew?";

        /**
         * This variable is used to delete users from a family.
         */
        public static final String DEL_FAMILY_USERS = "rest/delFamilyUsers?";

        /**
         * This variable is used to quit a family.
         */
        public static final String QUIT_FAMILY = "rest/quitFamily?";

        /**
         * This variable is used to logout from the App.
         */
        public static final String SDK_LOGOUT = "rest/loginOut?";

        /**
         * This variable is used to transfer the family admin rights.
         */
        public static final String TRANS_ADMIN_RIGHTS = "rest/transferFamilyAdmin?";

        /**
         * This variable is used to unbind user from the ONT.
         */
        public static final String UNBIND_ONT = "rest/unbindONTNew?";

        /**
         * This variable is used to get the user photo.
         */
        public static final String GET_USER_PHOTO = "rest/getUserPhoto?";

        /**
         * This variable is used to query the ONT status.
         */
        public static final String GET_ONT_STATUS = "rest/app/1.0/smartgateway/query?";

        /**
         * This variable is used to get family account information.
         */
        public static final String GET_FAMILY_ACCOUNT_INFO = "rest/getFamilyAccountInfo?";

        /**
         * This variable is used to operate an app.
         */
        public static final String OPERATE_APP = "rest/AppOperation?";

        /**
         * This variable is used to get app version information.
         */
        public static final String QUERY_APP_INFO = "rest/getAppVersionInfo?";

        /**
         * This variable is used to get the app image.
         */
        public static final String QUERY_APPIMAGE = "rest/getAppImage?";

        /**
         * This variable is used to transmit a message to the ONT.
         */
        public static final String TRANSMISSION_ONT = "rest/TransmissionOnt?";

        /**
         * This variable is used to query the app version.
         */
        public static final String VERSION_NUM = "rest/queryAppversion?";

        /**
         * This variable is used to notify a message to a family.
         */
        public static final String NOTIFY_MSG_TO_FAMILY = "rest/notifyMsgToFamily?";

        /**
         * This variable is used to query new family news.
         */
        public static final String QUERY_NEW_FAMILY_NEWS = "rest/queryNewFamilyNews?";

        /**
         * This method is used to query ONT software version.
         */
        public static final String QUERY_ONT_SWVSERION = "rest/queryOntSWVersion?";

        /**
         * This method is used to upgrade ONT software.
         */
        public static final String UPGRADE_ONT_SWVERSION = "rest/upgradeOntSWVersion?";

        /**
         * This method is used to upgrade ONT's pre-bundle plugin.
         */
        public static final String ONT_UPDATE_PRE_PLUGIN = "rest/operatePrePluginUpdate?";

        /**
         * This method is used to query the update progress of ONT's pre-bundle plugin.
         */
        public static final String QUEYR_PREPLUGIN_UPDATE_STATUS = "rest/app/smartgateway/plugin/update_progress?";

        /**
         * This method is used to query ONT whether need to upgrade.
         */
        public static final String IS_ONT_NEED_UPDATE_PLUGIN = "rest/isNeedUpdate?";

        /**
         * This method is used to query app list from platform.
         */
        public static final String QUERY_APP = "rest/queryApp?";

        /**
         * This method is used to query app status list from platform.
         */
        public static final String QUERY_PLUGIN = "rest/queryPlugin?";

        /**
         * This method is used to modify sub account password.
         */
        public static final String MODIFY_SUB_ACCOUNT_PWD = "rest/app/1.0/user/modifySubAccountPwd";

        /**
         * This method is used to query gateway turnserver info.
         */
        public static final String QUERY_TURNSERVER_USERINFO = "rest/app/1.0/tunserver/query?";

        /**
         * This method is used to query user family info.
         */
        public static final String USER_FAMILY_INFO = "rest/app/1.0/userFamilyInfo";

        /**
         * This method is used to replace the ONT in the gateway.
         */
        public static final String REPLACEONT = "rest/app/1.0/replaceONT?";

        /**
         * This method is used to get authkey from cloud.
         */
        public static final String CLOUD_STORAGE_TOKEN = "rest/storage/oauth/2.0/token?";

        /**
         * This method is used to list files.
         */
        public static final String CLOUD_STORAGE_FILELIST = "rest/storage/1.0/fileList?";

        /**
         * This method is used to get thumnail pictures.
         */
        public static final String CLOUD_STORAGE_ICON = "rest/storage/1.0/fileIcon?";

        /**
         * This method is used to Get file information.
         */
        public static final String CLOUD_STORAGE_FILEINFO = "rest/storage/1.0/fileInfo?";

        /**
         * This method is used to get original picture.
         */
        public static final String CLOUD_STORAGE_GET_FILE = "rest/storage/1.0/file?";

        /**
         * This method is used to delete cloud files.
         */
        public static final String CLOUD_STORAGE_DELETE = "rest/storage/1.0/delete?";

        /**
         * This method is used to query cloud status.
         */
        public static final String CLOUD_QUERY = "rest/app/1.0/storage/query?";

        /**
         * This method is used to query gateway authkey.
         */
        public static final String GATEWAY_TOKEN = "rest/smartgateway/oauth/2.0/token?";

        /**
         * This method is used to find the status of gateway info.
         */
        public static final String FIND_GATEWAY = "rest/maintainapp/1.0/smarthome/smartgateway/basic";

        /**
         * This method is used to transmission some commands to gateway.
         */
        public static final String CLOUD_TRANSMISSION =
                "rest/maintainapp/1.0/smarthome/smartgateway/transmissionOnt";

        /**
         * This method is used to get user info by account.
         */
        public static final String GET_USER_INFO_BY_ACCOUNT = "rest/app/1.0/user/userAnonymousBindInfo?";

        /**
         * This method is used to login the maintain app.
         */
        public static final String LOGIN = "rest/maintainapp/1.0/maintainers/login";

        /**
         * This method is used to logout from the maintain app.
         */
        public static final String LOGOUT = "rest/maintainapp/1.0/maintainers/logout";

        /**
         * This variable is used to register the App to Server.
         */
        public static final String REGISTER_ACCOUNT = "rest/registerAPPToServer?";

        /**
         * This method name is used to query the Device binded to the App.
         */
        public static final String BIND_USER_INFO = "rest/systemSettingAPP";

        /**
         * This variable is used to get verify code.
         */
        public static final String GET_VERIFY_CODE = "rest/getVerifyCode?";
    }

    /**
     * This class provides different parameters which is used for uniquely identifying the network request.
     * 
     * 
     */
    public static final class Params {
        /**
         * Reference to string for account.
         */
        public static final String ACCOUNT = "account";

        /**
         * Reference to string for account ID.
         */
        public static final String ACCOUNT_ID = "accountID";

        /**
         * Reference to string for actionList.
         */
        public static final String ACTION_LIST = "actionList";

        /**
         * Reference to string for admin account.
         */
        public static final String ADMIN_ACCOUNT = "adminAccount";

        /**
         * Reference to string for account ID of admin.
         */
        public static final String ADMIN_ACCOUNT_ID = "adminAccountId";

        /**
         * Reference to attachMAC.
         */
        public static final String ATTACH_MAC = "attachMAC";

        /**
         * Reference to basic.
         */
        public static final String BASIC_DEV_INFO = "basic";

        /**
         * Reference to bind search.
         */
        public static final String BIND_SEARCH = "BIND_SEARCH";

        /**
         * Reference to brand name of phone.
         */
        public static final String BRANDNAME = "brandName";

        /**
         * Reference to challenge code.
         */
        public static final String CHALLENGE_CODE = "ChallengeCode";

        /**
         * Reference to string for check password parameter.
         */
        public static final String CHECK_PASSWD_PARAM = "CHECK_PASSWD_PARAM";

        /**
         * Reference to clientId.
         */
        public static final String CLIENTID = "clientId";

        /**
         * Reference to string for client descriptor.
         */
        public static final String CLIENT_DESCRIPTOR = "clientDescriptor";

        /**
         * Reference to client id return field.
         */
        public static final String CLOUD_CLIENTID = "returnClientId";

        /**
         * Reference to access token return field in cloud.
         */
        public static final String CLOUD_ACCESS_TOKEN = "access_token";

        /**
         * Reference to string for client ID.
         */
        public static final String CLOUD_CLIENT_ID = "client_id";

        /**
         * Reference to string for client secret.
         */
        public static final String CLOUD_CLIENT_SECRET = "client_secret";

        /**
         * Reference to mac field return of cloud feedbacks.
         */
        public static final String CLOUD_MAC = "mac";

        /**
         * Reference to cloud status return field.
         */
        public static final String CLOUD_STATUS = "CloudStatus";

        /**
         * Reference to cloud token return field.
         */
        public static final String CLOUD_TOKEN = "returnToken";

        /**
         * Reference to NetopenCmdType.
         */
        public static final String CMDTYPE = "CmdType";

        /**
         * Reference to string for colon.
         */
        public static final String COLON = ":";

        /**
         * Reference to string for description.
         */
        public static final String DESCRIPTION = "description";

        /**
         * Reference to string for device.
         */
        public static final String DEV = "device";

        /**
         * Reference to string for deviceID.
         */
        public static final String DEVICEID = "deviceID";

        /**
         * Reference to string for deviceName.
         */
        public static final String DEVICENAME = "deviceName";

        /**
         * Reference to string for deviceTypeName.
         */
        public static final String DEVICETYPENAME = "deviceTypeName";

        /**
         * Reference to string for device brand.
         */
        public static final String DEVICE_BRAND = "brand";

        /**
         * Reference to string for device Class.
         */
        public static final String DEVICE_CLASS = "deviceClass";

        /**
         * Reference to device information size.
         */
        public static final int DEVICE_INFO_SIZE = 8;

        /**
         * Reference to string for device list.
         */
        public static final String DEVICE_LIST = "deviceList";

        /**
         * Reference to string for device model.
         */
        public static final String DEVICE_MODEL = "model";

        /**
         * Reference to string for device name.
         */
        public static final String DEVICE_NAME = "name";

        /**
         * Reference to string for device SN.
         */
        public static final String DEVICE_SN = "sn";

        /**
         * Reference to string for device status.
         */
        public static final String DEVICE_STATUS = "status";

        /**
         * Reference to string for device type.
         */
        public static final String DEVICT_TYPE = "devict_type";

        /**
         * Reference to device basic status field.
         */
        public static final String DEV_BAS_STATUS = "status";

        /**
         * Reference to dial mode.
         * */
        public static final String DIAL_MODE = "DialMode";

        /**
         * Reference to duration.
         */
        public static final String DURATION = "Duration";

        /**
         * Reference to string for json string.
         */
        public static final String EMPTY_JSON = "{}";

        /**
         * Reference to enable.
         */
        public static final String ENABLE = "enable";

        /**
         * Reference to end time.
         * */
        public static final String END_TIME = "EndTime";

        /**
         * Reference to string for enum type.
         */
        public static final String ENUM_TYPE = "enum";

        /**
         * Reference to form field for result status.
         */
        public static final String ERRCODE = "errCode";

        /**
         * Reference to form field for result status description.
         */
        public static final String ERRDESC = "errDesc";

        /**
         * Reference to string for event value.
         */
        public static final String EVENT = "event";

        /**
         * Reference to event list.
         */
        public static final String EVENT_LIST = "eventList";

        /**
         * Reference to string for failed reason.
         */
        public static final String FAILREASON = "FailReason";

        /**
         * Reference to familyID.
         */
        public static final String FAMILYID = "familyID";

        /**
         * Reference to string for family state.
         */
        public static final String FAMILYSTATE = "state";

        /**
         * Reference to familyName.
         */
        public static final String FAMILY_NAME = "familyName";

        /**
         * Reference to string for float type.
         */
        public static final String FLOAT_TYPE = "float";

        /**
         * Reference to string for gpon SN.
         */
        public static final String GPONSN = "gponSn";

        /**
         * Reference to string for gateway vendor.
         */
        public static final String GW_VENDOR = "vendor";

        /**
         * Reference to http connection timeout.
         */
        public static final int HTTP_DOWNLOAD_TIMEOUT = 30000;

        /**
         * Reference to string for idle time.
         */
        public static final String IDLE_TIME = "IdleTime";

        /**
         * Reference to string for string of intialconfig.
         */
        public static final String INITIALSTATE = "initialConfig";

        /**
         * Reference to Internet access right.
         * */
        public static final String INTERNET_ACCESS_RIGHT = "InternetAccessRight";

        /**
         * Reference to string for integer type.
         */
        public static final String INT_TYPE = "int";

        /**
         * Reference to LEDStatus.
         */
        public static final String LEDSTATUS = "LEDStatus";

        /**
         * Reference to ID.
         */
        public static final String LOCAL_ID = "ID";

        /**
         * Reference to Specify the name displayed on the App of the plug-in.
         * */
        public static final String LOCAL_PLUGIN_NAME = "Plugin_Name";

        /**
         * Reference to http post parameter key.
         */
        public static final String LOCAL_RPCMETHOD = "RPCMethod";

        /**
         * Reference to string for token.
         */
        public static final String LOCAL_TOKEN = "local_token";

        /**
         * Reference to local user name.
         */
        public static final String LOCAL_USER_NAME = "LOCAL_USER_NAME";

        /**
         * Reference to local user password.
         */
        public static final String LOCAL_USER_PWD = "LOCAL_USER_PWD";

        /**
         * Reference to Provide the APK version number.
         */
        public static final String LOCAL_VERSION = "Version";

        /**
         * Reference to the password for Login.
         */
        public static final String LOGIN_PASS = "password";

        /**
         * Reference to string for LOID.
         */
        public static final String LOID = "LOID";

        /**
         * Reference to string for MAC address.
         */
        public static final String MAC = "MAC";

        /**
         * Reference to string for mac list.
         */
        public static final String MACLIST = "MACList";

        /**
         * Reference to string for manufacturer.
         */
        public static final String MANUFACTURER = "manufacturer";

        /**
         * Reference to messageType.
         */
        public static final String MESSAGE_TYPE = "messageType";

        /**
         * Reference to string for model field.
         */
        public static final String MODEL = "Model";

        /**
         * Reference to like device name.
         */
        public static final String NAME = "Name";

        /**
         * Reference to rename name.
         */
        public static final String NEWNAME = "name";

        /**
         * Reference to ONT NAME.
         */
        public static final String ONT_NAME = "ontName";

        /**
         * Reference to Plugin-lin module in the platform (all the http request going to the ONT should go through this
         * module). This parameter can be updated.
         */
        public static final String ONT_PLATFORMID = "PlatformID";

        /**
         * Reference to ONT plugin-in name.
         */
        public static final String ONT_PLUGIN_NAME = "plugin_manage_huawei_ont";

        /**
         * Reference to string for ONT version.
         */
        public static final String ONT_VERSION = "1.0";

        /**
         * Reference to original name.
         */
        public static final String ORIGINAL_NAME = "originalName";

        /**
         * Reference to parameter for HTTP post to ONT.
         */
        public static final String PARA = "parameter";

        /**
         * Reference to string for parameter.
         */
        public static final String PARAMETER = "Parameter";

        /**
         * Reference to string for phone.
         */
        public static final String PHONE = "phone";

        /**
         * Reference to phone app URL.
         */
        public static final String PHONEAPPURL = "PhoneAppURL";

        /**
         * Reference to phone MAC.
         */
        public static final String PHONE_MAC = "phoneMac";

        /**
         * Reference to platform type field.
         */
        public static final String PLATFORMID = "isIntellONT";

        /**
         * Reference to plugin_ list name.
         */
        public static final String PLUGINS_LIST = "pluginList";

        /**
         * Reference to plugin name.
         */
        public static final String PLUGIN_NAME = "pluginName";

        /**
         * Reference to pluginType.
         */
        public static final String PLUGIN_TYPE = "pluginType";

        /**
         * Reference to string for pppoe account.
         */
        public static final String PPPOEACCOUNT = "pppoeAccount";

        /**
         * Reference to string for pppoe account name.
         */
        public static final String PPPOE_ACCOUNT = "Account";

        /**
         * Reference to string for pppoe account password.
         */
        public static final String PPPOE_PASS = "Password";

        /**
         * Reference to string for product name.
         */
        public static final String PRODUCT_NAME = "productName";

        /**
         * Reference to realm.
         */
        public static final String REALM = "realm";

        /**
         * Reference to repeat day.
         * */
        public static final String REPEAT_DAY = "RepeatDay";

        /**
         * Reference to Hold returned JSON string from ONT.
         */
        public static final String RETURN_PARAMETER = "return_Parameter";

        /**
         * Reference to string for room ID.
         */
        public static final String ROOM_ID = "roomId";

        /**
         * Reference to string for room list.
         */
        public static final String ROOM_LIST = "roomList";

        /**
         * Reference to string for room name.
         */
        public static final String ROOM_NAME = "roomName";

        /**
         * This is used to represent the RPC method in make the request ro ONT.
         */
        public static final String RPC_METHOD = "Post1";

        /**
         * Reference to string for scene.
         */
        public static final String SCENCE = "scene";

        /**
         * Reference to string for scene list.
         */
        public static final String SCENCE_LIST = "sceneList";

        /**
         * Reference to sequence id.
         */
        public static final String SEQUENCEID = "SequenceId";

        /**
         * Reference to string for SERVER IP.
         */
        public static final String SERVERIP = "SERVERIP";

        /**
         * Reference to string for set plug-in parameter.
         */
        public static final String SET_PLUG_IN_PARAMETER = "SetPlug-inParameterValues";

        /**
         * Reference to string for sex.
         */
        public static final String SEX = "sex";

        /**
         * Reference to string for smart-home kernel.
         */
        public static final String SMARTHOME_KERNEL = "com.huawei.smarthome.kernel";

        /**
         * Reference to string for smart-home kernel driver.
         */
        public static final String SMARTHOME_KERNEL_DRIVER = "com.huawei.smarthome.kernel.driver";

        /**
         * Reference to string for smart-home kernel p2p.
         */
        public static final String SMARTHOME_KERNEL_P2P = "com.huawei.smarthome.kernel.p2p";

        /**
         * Reference to string for smart-home proxy.
         */
        public static final String SMARTHOME_PROXY = "com.huawei.smarthome.proxy";

        /**
         * Reference to SN of ONT.
         */
        public static final String SN = "SN";

        /**
         * Reference to string for sn.
         */
        public static final String SN_LOWER = "sn";

        /**
         * Reference to string for speed-up.
         */
        public static final String SPEEDUP = "Speedup";

        /**
         * Reference to string for sprit slash.
         */
        public static final String SPRIT_SLASH = "/";

        /**
         * Reference to ssid index.
         **/
        public static final String SSID_INDEX = "SSIDIndex";

        /**
         * Reference to strat time.
         * */
        public static final String START_TIME = "StartTime";

        /**
         * Reference to status.
         */
        public static final String STATUS = "Status";

        /**
         * Reference to string for status OK.
         */
        public static final String STATUS_OK = "0";

        /**
         * Reference to symbolic name.
         */
        public static final String SYMBOLIC_NAME = "symbolicName";

        /**
         * Reference to telIMEI.
         */
        public static final String TELIMEI = "telIMEI";

        /**
         * Reference to template name.
         */
        public static final String TEMPLATE_NAME = "TemplateName";

        /**
         * Reference to template name list.
         */
        public static final String TEMPLATE_NAME_LIST = "TemplateNameList";

        /**
         * Reference to string for token.
         */
        public static final String TOKEN = "token";

        /**
         * Reference to string for token.
         */
        public static final String TOKEN_LOCAL = "Token";

        /**
         * Reference to TransmitPowerLevel.
         */
        public static final String TRANSMIT_POWER_LEVEL = "TransmitPowerLevel";

        /**
         * Reference to url filter enable.
         * */
        public static final String URL_FILTER_ENABLE = "UrlFilterEnable";

        /**
         * Reference to url filter list.
         * */
        public static final String URL_FILTER_LIST = "UrlFilterList";

        /**
         * Reference to url filter policy.
         * */
        public static final String URL_FILTER_POLICY = "UrlFilterPolicy";

        /**
         * Reference to string for user email.
         */
        public static final String USER_EMAIL = "email";

        /**
         * Reference to user photo MD5.
         */
        public static final String USER_PHOTO_MD5 = "photoMD5";

        /**
         * Reference to string for vendor.
         */
        public static final String VENDOR = "Vendor";

        /**
         * Reference to string for version.
         */
        public static final String VER = "ver";

        /**
         * Reference to the type of the verification code.
         */
        public static final String VERIFYCODE_TYPE = "type";

        /**
         * Reference to WAN name.
         */
        public static final String WANNAME = "WANName";

        /**
         * Reference to wireless info.
         */
        public static final String WIFI_DEVICE_INFO = "Info";

        /**
         * Reference to wireless devices number.
         */
        public static final String WIFI_DEVICE_NUM = "Num";
    }

    /**
     * This class provides different parameters which is used for uniquely identifying the network request.
     */
    public static class AttachParams {

        /**
         * This variable is used to get AP info(name).
         */
        public static final String AP_INFO = "apInfo";

        /**
         * This variable is used to get the number of AP.
         */
        public static final String AP_NUM = "apNum";

        /**
         * This variable is used to get the attached device info.
         */
        public static final String ATTACH_DEV_INFO = "AttachDevInfo";

        /**
         * Reference to guest SSID.
         */
        public static final String GUEST_SSID = "GuestSSID";

        /**
         * Reference to OFFLINE status of AP.
         */
        public static final String OFFLINE = "0";

        /**
         * Reference to ONLINE status of AP.
         */
        public static final String ONLINE = "1";

        /**
         * Reference to string for query type.
         */
        public static final String QUERY_TYPE = "QueryType";

        /**
         * Reference to cloud type to query all in platform.
         */
        public static final String QUERY_TYPE_ALL = "ALL";

        /**
         * Reference to cloud type to sent to cloud type.
         */
        public static final String QUERY_TYPE_CLOUD = "queryType";

        /**
         * Reference to cloud type query for extended ap.
         */
        public static final String QUERY_TYPE_EXAP = "EXAP";

        /**
         * Reference to accessory ONT.
         */
        public static final String QUERY_TYPE_ONT = "ONT";

        /**
         * Reference to accessory STA.
         */
        public static final String QUERY_TYPE_STA = "STA";
    }

    /**
     * This class provides different method names which is used for uniquely identifying the network request.
     */
    public static class CloudParams {

        /**
         * Reference to constant field for account.
         */
        public static final String CLOUD_ACCOUNT = "cs_account";

        /**
         * Reference to constant field for accessToken.
         */
        public static final String CLOUD_ACCESSTOKEN = "cs_accessToken";

        /**
         * Reference to constant field for app data config.
         */
        public static final String CLOUD_APP_DATA = "CLOUD_APP_DATA";

        /**
         * Reference to constant field for client credentials.
         */
        public static final String CLOUD_CLIENT_CREDENTIALS = "client_credentials";

        /**
         * Reference to constant field for family data config.
         */
        public static final String CLOUD_FAMILY_DATA = "CLOUD_FAMILY_DATA";

        /**
         * Reference to constant field for grant type.
         */
        public static final String CLOUD_GRANT_TYPE = "grant_type";

        /**
         * Reference to constant field for password.
         */
        public static final String CLOUD_PASS = "cs_password";

        /**
         * Reference to sand words for cloud response.
         */
        public static final String CLOUD_SEQUENCENO = "sequenceNo";

        /**
         * Reference to sand words for cloud type.
         */
        public static final String CLOUD_TYPE = "cloudType";

        /**
         * Reference to sand words for domain field in cloud response.
         */
        public static final String DOMAIN = "domain";

        /**
         * Period of time the mac, token, ip is effected.
         */
        public static final int EFFEC_TIME = 3000000;

        /**
         * Reference to netopen clientID that return from cloud platform.
         */
        public static final String NETOPEN_CLIENT_ID = "NETOPEN_CLIENT_ID";

        /**
         * Reference to netopen gateway IP.
         */
        public static final String NETOPEN_IP = "NETOPEN_IP";

        /**
         * Reference to netopen gateway MAC.
         */
        public static final String NETOPEN_MAC = "NETOPEN_MAC";

        /**
         * Reference to netopen gateway port.
         */
        public static final String NETOPEN_PORT = "NETOPEN_PORT";

        /**
         * Reference to netopen access token that return from cloud platform.
         */
        public static final String NETOPEN_TOKEN = "token";

        /**
         * Reference to where the service is.
         */
        public static final String REGION = "region";

        /**
         * Reference to sand words for bucket id.
         */
        public static final String BUCKET_ID = "bucketId";
    }

    /**
     * This class provides different method names which is used for uniquely identifying the network request.
     */
    public static final class OntUpdateParam {

        /**
         * This variable is used to get ont version name.
         */
        public static final String ONT_VERSION_NAME = "VersionName";

        /**
         * This variable is used to get ont version description.
         */
        public static final String ONT_VERSION_DESC = "VersionDescribe";
    }

    /**
     * This class provides different method names which is used for uniquely identifying the network request.
     */
    public static final class PluginParam {

        /**
         * This variable is used to get plugin type.
         */
        public static final int STATUS_PLUGIN_TYPE = 0;

        /**
         * This variable is used to get app type.
         */
        public static final int STATUS_APP_TYPE = 1;

        /**
         * This variable is used to get status of App.
         */
        public static final int STATUS_NO = -1;

        /**
         * This variable is used to get status of App uninstall.
         */
        public static final int STATUS_UNINSTALL = 0;

        /**
         * This variable is used to get status of App install.
         */
        public static final int STATUS_INSTALL = 1;

        /**
         * This variable is used to get status of App running.
         */
        public static final int STATUS_PLUGIN_RUNNING_START = 1;

        /**
         * This variable is used to get status of App stop.
         */
        public static final int STATUS_PLUGIN_RUNNING_STOP = 0;

        /**
         * This variable is used to get status of App download.
         */
        public static final int STATUS_PLUGIN_RUNNING_DOWNLOAD = 2;

        /**
         * This variable is used to get status of App deleted.
         */
        public static final int STATUS_PLUGIN_RUNNING_UNINSTALL = 3;

        /**
         * This variable is used to get status of App need to be paid.
         */
        public static final int STATUS_PLUGIN_RUNNING_PAY = 4;

        /**
         * This variable is used to get status of App re-paid.
         */
        public static final int STATUS_PLUGIN_RUNNING_REPAY = 5;

        /**
         * This variable is used to get status of App free.
         */
        public static final int STATUS_PLUGIN_FREE = 1;

        /**
         * This variable is used to get status of App not free.
         */
        public static final int STATUS_PLUGIN_NOFREE = 0;

        /**
         * This variable is used to get power level for strong.
         */
        public static final int WIFI_POWERLEVEL_STRONG = 0;

        /**
         * This variable is used to get power level for normal.
         */
        public static final int WIFI_POWERLEVEL_COMMON = 1;

        /**
         * This variable is used to get power level for weak.
         */
        public static final int WIFI_POWERLEVEL_WEAK = 2;

        /**
         * This variable is used to get gateway device type for wire.
         */
        public static final int DEV_TYPE_WIRE = 0;

        /**
         * This variable is used to get gateway device type for wireless.
         */
        public static final int DEV_TYPE_WIRELESS = 1;

        /**
         * This variable is used to get gateway device type for visitor wireless.
         */
        public static final int DEV_TYPE_WIRELESS_VISITOR = 2;

        /**
         * This variable is used to get gateway device type for AP.
         */
        public static final int DEV_TYPE_AP = 3;

        /**
         * This variable is used to get gateway device type for AP lan.
         */
        public static final int DEV_TYPE_AP_LAN = 4;

        /**
         * This variable is used to get plugin intent info.
         */
        public static final String PLUGIN_DOWNLOAD_ACTION = "plugin.needautoupdate.download.complete";

        /**
         * This variable is used to get plugin intent native type.
         */
        public static final String NATIVE_TYPE_NATIVE = "0";

        /**
         * This variable is used to get plugin intent extenal type.
         */
        public static final String NATIVE_TYPE_EXTENAL = "1";

        /**
         * This variable is used to get plugin intent phone type only.
         */
        public static final String NATIVE_TYPE_PHONE_ONLY = "2";

        /**
         * This variable is used to get plugin type for core.
         */
        public static final String PLUGIN_TYPE_CORE = "core";

        /**
         * This variable is used to get plugin type for service.
         */
        public static final String PLUGIN_TYPE_SERVICE = "service";

        /**
         * This variable is used to get plugin type for drive.
         */
        public static final String PLUGIN_TYPE_DRIVE = "drive";

        /**
         * This variable is used to get plugin status for pre-load.
         */
        public static final String PLUGIN_PRELOAD_NO = "no";

        /**
         * This variable is used to get plugin type for green network.
         */
        public static final String PLUGIN_GREEN_NETWORK = "1";

        /**
         * This variable is used to get plugin type for video monitor.
         */
        public static final String PLUGIN_VIDEO_MONITOR = "2";

        /**
         * This variable is used to get plugin type for smart home.
         */
        public static final String PLUGIN_SMART_HOME = "3";

        /**
         * This variable is used to get plugin type for gateway application.
         */
        public static final String PLUGIN_GATEWAY_APPLICATION = "4";

        /**
         * This variable is used to get plugin type for others.
         */
        public static final String PLUGIN_OTHERS = "5";

        /**
         * This variable is used to get plugin flag for valid.
         */
        public static final String PLUGIN_STATUS_VALID = "1";

        /**
         * This variable is used to get plugin flag for invalid.
         */
        public static final String PLUGIN_STATUS_INVALID = "2";

        /**
         * This variable is used to get plugin flag for charged.
         */
        public static final String PLUGIN_IS_CHARGED = "Y";

        /**
         * This variable is used to get plugin flag for fast.
         */
        public static final String PLUGIN_SPEEDUP = "0";
    }

    /**
     * This class provides different parameters which is used for uniquely identifying the network request.
     */
    public static final class UpgradeParam {

        /**
         * This variable is used to get the plugin version.
         */
        public static final String VERSION = "version";

        /**
         * This variable is used to get upgrade progress from plugin url.
         */
        public static final String PARAM_URL = "url";

        /**
         * This variable is used to get upgrade progress from plugin type.
         */
        public static final String PARAM_TYPE = "pluginType";

        /**
         * This variable is used to get upgrade progress from plugin name.
         */
        public static final String PARAM_NAME = "symbolicName";

        /**
         * This variable is used to upload time from cloud.
         */
        public static final String PARAM_UPTIME = "uploadTime";

        /**
         * This variable is used to store plugin list before main in notification bar.
         */
        public static final String PARAM_LIST_BEFORE_MAIN = "downList_before_main";

        /**
         * This variable is used to get upgrade progress from plugin type.
         */
        public static final String PLUGIN_TYPE = "Type";

        /**
         * This variable is used to ont version upgrade time out.
         */
        public static final int ONT_VERSION_UPGRADE_TIMEOUT = -1;

        /**
         * This variable is used to checking the progress of ont plugin time out.
         */
        public static final int ONT_PLUGIN_CHECKING_TIMEOUT = -2;

        /**
         * This variable is used to ont plugin upgrade time out.
         */
        public static final int ONT_PLUGIN_UPGRADE_TIMEOUT = -3;

        /**
         * This variable is used to phone plugin upgrade time out.
         */
        public static final int PHONE_PLUGIN_UPGRADE_TIMEOUT = -4;

        /**
         * This variable is used to judge ont version upgrade command received by gateway.
         */
        public static final int COMMAND_FAIL_ONT_VERSION = -5;

        /**
         * This variable is used to judge ont plugin upgrade command received by gateway.
         */
        public static final int COMMAND_FAIL_ONT_PLUGIN = -6;

        /**
         * This variable is used to judge the ont plugin platform is not ready.
         */
        public static final int ONT_PLUGIN_PLATFORM_NOT_READY = -7;

        /**
         * This variable is used to judge phone plugin upgrade command received by gateway.
         */
        public static final int COMMAND_FAIL_PHONE_PLUGIN = -8;

        /**
         * This variable is used to ont version upgrade failure.
         */
        public static final int ONT_VERSION_UPGRADE_FAILURE = -100;

        /**
         * This variable is used to start to upgrade ont version(recorded to cloud notification).
         */
        public static final int ONT_VERSION_BEGIN_UPGRADE = 102;

        /**
         * This variable is used to the progress of ont version is upgrading.
         */
        public static final int ONT_VERSION_UPGRADING = 101;

        /**
         * This variable is used to ont version upgrade success.
         */
        public static final int ONT_VERSION_UPGRADE_SUCCESS = 100;

        /**
         * This variable is used to the ok state of checking the progress of ont plugin.
         */
        public static final int ONT_UPGRADE_COMPLETE = 102;

        /**
         * This variable is used to the progress of ont plugin is upgrading.
         */
        public static final int ONT_PLUGIN_UPGRADING = 104;

        /**
         * This variable is used to the state of ont plugin was upgraded failed(the failed state of checking the
         * progress).
         */
        public static final int ONT_PLUGIN_UPGRADE_FAILURE = -103;

        /**
         * This variable is used to the state of ont plugin was upgraded success(the success state of checking the
         * progress).
         */
        public static final int ONT_PLUGIN_UPGRADE_SUCCESS = 103;

        /**
         * This variable is used to ont version upgrade action.
         */
        public static final String ONT_UPGRADE_ACTION = "ont.version.plugin.upgrade.complete";

        /**
         * This variable is used as ont version upgrade tag.
         */
        public static final String ONT_VERSION_UPGRADE_TAG = "ontVersion";

        /**
         * This variable is used as ont plugin upgrade tag.
         */
        public static final String ONT_PLUGIN_UPGRADE_TAG = "ontPlugin";

        /**
         * This variable is used to the progress of phone plugin is upgrading(the state of direct upgrading).
         */
        public static final int UPDATE_TYPE_PHONE_PLUGIN = 3;

        /**
         * This variable is used to the progress of ont plugin is upgrading.
         */
        public static final int UPDATE_TYPE_ONT_PLUGIN = 2;

        /**
         * This variable is used to the progress of ont version is upgrading.
         */
        public static final int UPDATE_TYPE_ONT_VERSION = 1;

        /**
         * This variable is used to the progress of pre-installed plugin is upgrading.
         */
        public static final int UPDATE_TYPE_ORDER_PLUGIN = 4;

    }

    /**
     * This class provides different parameters which is used for uniquely identifying the network request.
     */
    public static final class SDKParams {

        /**
         * This variable is used to get auth code.
         */
        public static final String AUTH_CODE = "authCode";

        /**
         * This variable is used to get bind sn list.
         */
        public static final String BIND_ONT_LIST = "bindONTList";

        /**
         * This variable is used to get bind pppoe list.
         */
        public static final String BIND_PPPOE_LIST = "bindPPPoEList";

        /**
         * This variable is used to get plug list.
         */
        public static final String PLUGINDIR = "pluginDir";

        /**
         * This variable is used to get bind family list.
         */
        public static final String BIND_FAMILY_LIST = "bindFamilyList";
    }

    /**
     * This class is to get the temp params.
     */
    public static final class TempParams {

        /**
         * This variable is used to get mac.
         */
        public static final String TEMP_MAC = "TEMP_MAC";

        /**
         * This variable is used to get SN.
         */
        public static final String TEMP_SN = "TEMP_SN";
    }
}
