package com.huawei.netopen.common.entity;

import android.graphics.Bitmap;

import com.huawei.netopen.common.utils.ErrorCode;

import java.io.Serializable;

/**
 * Serializable plugin list entry, with display and install state for one plugin.
 */
public class PluginListItem implements Serializable {
    /**
     * Fixed stream version. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 5805574648076667828L;
    private String pluginName;           // 插件名称
    private transient Bitmap appIcon = null;       // 插件图标
    private String appName;              // 应用名称
    private String symbolicName;         // 插件标识符
    private boolean needUpdate = false;        // 是否需要更新
    /**
     * isInstalled, isFree and isPlugin are int flags that default to 0. Their values are not
     * interpreted in this class.
     */
    private int isInstalled = 0;               // 是否已安装
    private int installState = 0;              // 当前安装状态
    private String pluginType;           // 插件类型
    private String newVersion;           // 最新版本
    private String nativeType;           // 原生插件名称
    private String downloadURL;          // 下载URL
    private String cataLogType;          // 插件的类型,用于插件更新时传递参数
    private int isFree = 0;                    // 是否收费
    private int isPlugin = 0;                  // 是否是插件
    // 本地安装插件，页面显示时需通过'nativePlugin下载标志'判断该按钮状态:默认安装，下载更新
    private boolean nativePluginDownloadFlag = false;
    // ONT插件状态
    private String ontPluginState = null;

    public PluginListItem() {
        super();
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * @return the isInstalled
     */
    public int getIsInstalled() {
        return isInstalled;
    }

    /**
     * @param isInstalled
     *            the isInstalled to set
     */
    public void setIsInstalled(int isInstalled) {
        this.isInstalled = isInstalled;
    }

    /**
     * @return the symbolicName
     */
    public String getSymbolicName() {
        return symbolicName;
    }

    /**
     * @param symbolicName
     *            the symbolicName to set
     */
    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    /**
     * @return the isPlugin
     */
    public int getIsPlugin() {
        return isPlugin;
    }

    /**
     * @param isPlugin
     *            the isPlugin to set
     */
    public void setIsPlugin(int isPlugin) {
        this.isPlugin = isPlugin;
    }

    /**
     * @return the installState
     */
    public int getState() {
        // Returns the numeric install state. getInstallState reads the same field but returns
        // button text.
        return installState;
    }

    /**
     * @param installState
     *            the installState to set
     */
    public void setState(int installState) {
        // setState and setInstallState both write installState. Either one changes the button
        // text.
        this.installState = installState;
    }

    /**
     * @return 当前安装状态对应的按钮文字
     */
    public String getInstallState() {
        // Maps the state codes to button text looked up by key: 0 start, 1 stop, 2 download, 3
        // uninstall, 4 buying, 5 continue payment. Any other value gives "".
        String btnText = "";
        switch (installState) {
            case 0:
                btnText = ErrorCode.getErrorMsg("appinfo_startBtn");
                break;
            case 1:
                btnText = ErrorCode.getErrorMsg("appinfo_stopBtn");
                break;
            case 2:
                btnText = ErrorCode.getErrorMsg("appinfo_downloadBtn");
                break;
            case 3:
                btnText = ErrorCode.getErrorMsg("appinfo_uninstallBtn");
                break;
            case 4:
                btnText = ErrorCode.getErrorMsg("appinfo_buyingBtn");
                break;
            case 5:
                btnText = ErrorCode.getErrorMsg("appinfo_continuepayBtn");
                break;
            default:
                break;
        }
        return btnText;
    }

    /**
     * @param installState
     *            the installState to set
     */
    public void setInstallState(int installState) {
        this.installState = installState;
    }

    /**
     * @return the isFree
     */
    public int getIsFree() {
        return isFree;
    }

    /**
     * @param isFree
     *            the isFree to set
     */
    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * 设置是否需要更新，如果需要，必须设置新版本值
     */
    public void setNeedUpdate(boolean isNeedUpdate, String newVersion) {
        // This overload always overwrites newVersion, even with null. The one-argument form leaves
        // it unchanged.
        this.needUpdate = isNeedUpdate;
        this.newVersion = newVersion;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.needUpdate = isNeedUpdate;
    }

    /**
     * @return 最新版本
     */
    public String getNewVersion() {
        return newVersion;
    }

    /**
     * @param newVersion
     *            最新版本
     */
    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * @return the pluginType
     */
    public String getPluginType() {
        return pluginType;
    }

    /**
     * @param pluginType
     *            the pluginType to set
     */
    public void setPluginType(String pluginType) {
        this.pluginType = pluginType;
    }

    /**
     * @return the nativeType
     */
    public String getNativeType() {
        return nativeType;
    }

    /**
     * @param nativeType
     *            the nativeType to set
     */
    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    /**
     * @return the downloadURL
     */
    public String getDownloadURL() {
        return downloadURL;
    }

    /**
     * @param downloadURL
     *            the downloadURL to set
     */
    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * @return the cataLogType
     */
    public String getCataLogType() {
        return cataLogType;
    }

    /**
     * @param cataLogType the cataLogType to set
     */
    public void setCataLogType(String cataLogType) {
        this.cataLogType = cataLogType;
    }

    /**
     * @return the appIcon
     */
    public Bitmap getAppIcon() {
        return appIcon;
    }

    /**
     * @param appIcon
     *            the appIcon to set
     */
    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName
     *            the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 本地安装插件，页面显示时需通过'nativePlugin下载标志'判断该按钮状态:默认安装，下载更新
     * @return the nativePluginDownloadFlag 本地安装插件下载标志
     */
    public boolean isNativePluginDownloadFlag() {
        return nativePluginDownloadFlag;
    }

    /**
     * 本地安装插件，页面显示时需通过'nativePlugin下载标志'判断该按钮状态:默认安装，下载更新
     * 
     * @param nativePluginDownloadFlag
     *            the nativePluginDownloadFlag to set
     */
    public void setNativePluginDownloadFlag(boolean nativePluginDownloadFlag) {
        this.nativePluginDownloadFlag = nativePluginDownloadFlag;
    }

	public String getOntPluginState() {
		return ontPluginState;
	}

	public void setOntPluginState(String ontPluginState) {
		this.ontPluginState = ontPluginState;
	}

	@Override
	public String toString() {
		// Always returns an empty string, so logs and string concatenation show no field values.
		return "";
	}

}
