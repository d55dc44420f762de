package com.huawei.netopen.common.cache;

import android.content.Context;

import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.entity.ONTBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;

import java.util.Locale;
import java.util.Map;

/**
 * <MobileSDK初始化缓存类><br>
 * MobileSDK全局基本信息的缓存类<br>
 */
public final class MobileSDKInitalCache {
    /**
     * Created when the class loads, so getInstance always returns the same non-null object.
     */
    private static MobileSDKInitalCache instance = new MobileSDKInitalCache();

    private String netopenServer;

    private int port;

    private Locale locale;

    private String pluginDir;

    private String userName;

    private Context ctx;

    private LoginBean loginBean;

    private String encryptedAdminPassword;

    /**
     * These defaults stay in effect until setNetopenServer, setPort or setLocale replace them;
     * pluginDir, userName, ctx and loginBean start as null.
     */
    private MobileSDKInitalCache() {
        this.netopenServer = "127.0.0.1";
        this.port = 9011;
        this.locale = Locale.getDefault();
    }

    /**
     * <MobileSDK初始化缓存类><br>
     * <单例模式><br>
     * 
     * @return MobileSDKInitalCache MobileSDK初始化缓存类
     */
    public static MobileSDKInitalCache getInstance() {
        return instance;
    }

    /**
     * <是否已经调用过mobileSDK的初始化方法><br>
     * 
     * @return boolean
     */
    public static boolean hasCalledInitMethod() {
        // True once setCtx has been given a non-null context, which BaseApplication.onCreate does
        // at startup; setCtx(null) makes it false again.
        return getInstance().getCtx() != null;
    }

    /**
     * <是否存在LocalToken><br>
     * 
     * @return boolean
     */
    public static boolean hasLocalToken() {
        // Reads the local_token preference on every call; a missing or empty value gives false.
        return !StringUtils.isEmpty(BaseSharedPreferences.getString("local_token"));
    }

    /**
     * <是否存在ONT AES加密Key><br>
     * 
     * @return boolean
     */
    public static boolean hasOntEncryptKey() {
        // True only when a password is stored, it decrypts to a non-empty value and SecurityUtils
        // derives a non-empty key from that value; with no stored password no decryption is
        // attempted.
        boolean hasKey = false;
        if (!StringUtils.isEmpty(getInstance().encryptedAdminPassword)) {
            String plainAdminPassword = SecurityUtils.decryptAESKey(getInstance().encryptedAdminPassword);
            if (!StringUtils.isEmpty(plainAdminPassword)
                    && !StringUtils.isEmpty(SecurityUtils.getONTEncryptKey(plainAdminPassword))) {
                hasKey = true;
            }
        }
        return hasKey;
    }

    /**
     * <绑定账号设备的deviceId><br>
     * <通过传入的deviceId判断当前用户账户是否存在绑定记录>
     * 
     * @return boolean
     */
    public static boolean isBindedDeviceId(String deviceId) {
        // The deviceId argument is compared with getMac of each bound ONT in a linear scan; an
        // empty id, absent login data or a null or empty bind map give false.
        if (StringUtils.isEmpty(deviceId)) {
            return false;
        }
        LoginBean loginBean = getInstance().getLoginBean();
        if (loginBean == null) {
            return false;
        }
        Map<String, ONTBean> ontBeanMap = loginBean.getBindONTMap();
        if (ontBeanMap != null && !ontBeanMap.isEmpty()) {
            for (Map.Entry<String, ONTBean> entry : ontBeanMap.entrySet()) {
                ONTBean ontBean = entry.getValue();
                if (deviceId.equals(ontBean.getMac())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <绑定账号设备的mac><br>
     * <通过传入的mac地址查询对应账户设备的sn>
     * 
     * @return String
     */
    public static String querySn(String mac) {
        // Same scan as isBindedDeviceId, but it returns the matching ONT's SN and gives an empty
        // string rather than null on every miss; e.g. with one bound ONT of MAC aa and SN S1,
        // querySn(aa) returns S1 and querySn(bb) returns an empty string.
        if (StringUtils.isEmpty(mac)) {
            return "";
        }
        LoginBean loginBean = getInstance().getLoginBean();
        if (loginBean == null) {
            return "";
        }
        Map<String, ONTBean> ontBeanMap = loginBean.getBindONTMap();
        if (ontBeanMap != null && !ontBeanMap.isEmpty()) {
            for (Map.Entry<String, ONTBean> entry : ontBeanMap.entrySet()) {
                ONTBean ontBean = entry.getValue();
                if (mac.equals(ontBean.getMac())) {
                    return ontBean.getSn();
                }
            }
        }
        return "";
    }

    /**
     * 
     * @return 用户账号
     */
    public final String getUserName() {
        return userName;
    }

    /**
     * 用户账户设置入口
     * 
     * @param userName
     *            用户账户，用户名
     */
    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getNetopenServer() {
        return netopenServer;
    }

    /**
     * MobileSDK的服务地址设置
     * 
     * @param netopenServer
     *            服务地址，默认127.0.0.1
     */
    public final void setNetopenServer(String netopenServer) {
        this.netopenServer = netopenServer;
    }

    public final int getPort() {
        return port;
    }

    /**
     * 服务端口，默认9011
     * 
     * @param port
     *            端口
     */
    public final void setPort(int port) {
        this.port = port;
    }

    public final Locale getLocale() {
        return locale;
    }

    /**
     * 国际化功能使用的地区
     * 
     * @param locale
     *            地区
     */
    public final void setLocale(Locale locale) {
        this.locale = locale;
    }

    public final String getPluginDir() {
        return pluginDir;
    }

    /**
     * 缓存插件文件的临时目录设置
     * 
     * @param pluginDir
     *            插件目录
     */
    public final void setPluginDir(String pluginDir) {
        this.pluginDir = pluginDir;
    }

    public final Context getCtx() {
        return ctx;
    }

    /**
     * MobileSDK的全局应用上下文
     * 
     * @param ctx
     *            android上下文类
     */
    public final void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public final LoginBean getLoginBean() {
        return this.loginBean;
    }

    /**
     * 登录信息缓存
     * 
     * @param loginBean
     *            登录信息
     */
    public final void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    /**
     * Null or empty input is ignored and the previous ciphertext is kept, so this cannot clear a
     * stored password.
     */
    public final void setGatewayAdminPassword(String adminPassword) {
        if (!StringUtils.isEmpty(adminPassword)) {
            this.encryptedAdminPassword = SecurityUtils.encryptAESKey(adminPassword);
        }
    }

    /**
     * Returns null when nothing is stored; otherwise it decrypts the stored ciphertext on every
     * call instead of keeping plaintext in a field.
     */
    public final String getGatewayAdminPassword() {
        String plainAdminPassword = null;
        if (!StringUtils.isEmpty(this.encryptedAdminPassword)) {
            plainAdminPassword = SecurityUtils.decryptAESKey(this.encryptedAdminPassword);
        }
        return plainAdminPassword;
    }
}
