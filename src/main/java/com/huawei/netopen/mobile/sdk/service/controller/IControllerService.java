/*
 * Declares the gateway control operations as asynchronous calls: every method returns void and
 * reports through a Callback, with handle on success and exception on failure. Every method except
 * upgradeGateway and loginGateway takes a deviceId first to name the gateway. Reads deliver a data
 * object, a List or a Map, while change operations deliver a result type. Result types such as
 * RebootResult and SetApChannelResult extend BaseResult and add no members. Many settings come as
 * get/set pairs that share one data type, so an object delivered by the getter has the shape the
 * setter accepts.
 */
package com.huawei.netopen.mobile.sdk.service.controller;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AddLanDeviceToBlackListResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ApChannelInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ApTrafficInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AttachParentControl;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AttachParentControlTemplate;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.CloudStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.CpuInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteAttachParentControlResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteAttachParentControlTemplateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteLanDeviceFromBlackListResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DhcpPoolSetting;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DisableWifiResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EnableWifiResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.FactoryResetResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayTimeDurationInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayTraffic;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayUpgradeInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayUpgradeProgressInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GuestWifiInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDevice;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceBandWidth;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceCount;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceName;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceTraffic;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LedInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LocalNetworkInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LoginGatewayParam;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LoginGatewayResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.MemoryInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PPPoEAccount;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PPPoEDialStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PonInformation;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PonStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RebootResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RenameLanDeviceResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RenameResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetApChannelAutoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetApChannelResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetAttachParentControlResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetAttachParentControlTemplateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetGuestWifiInfoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLanDeviceBandWidthLimitResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLanDeviceSpeedupStateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLedStatusResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetPPPoEAccountResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetSyncWifiSwitchToApResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiInfoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiTimerResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiTransmitPowerLevelResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SpeedupStateInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.StartPPPoEDialResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.StopPPPoEDialResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SyncWifiSwitchInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SystemInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.VoipRegStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WanBasicInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WanDetailInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiDevice;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiTimer;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiTransmitPowerLevel;
import java.util.List;
import java.util.Map;

public interface IControllerService {
    /**
     * Success carries nothing beyond BaseResult, since RebootResult adds no members.
     */
    void reboot(String deviceId, Callback<RebootResult> callback);

    /**
     * Takes the new name as a plain String, and getGatewayName also delivers a plain String.
     */
    void rename(String deviceId, String deviceName, Callback<RenameResult> callback);

    /**
     * Accepts the same GuestWifiInfo type that getGuestWifiInfo delivers.
     */
    void setGuestWifiInfo(String deviceId, GuestWifiInfo guestWifiInfo, Callback<SetGuestWifiInfoResult> callback);

    /**
     * The index is passed apart from the WifiInfo. getWifiStatus and getWifiInfo deliver the same
     * WifiInfo type and take an int index of their own.
     */
    void setWifiInfo(String deviceId, int ssidIndex, WifiInfo wifiInfo, Callback<SetWifiInfoResult> callback);

    /**
     * Delivers the WifiTransmitPowerLevel type that setWifiTransmitPowerLevel takes back.
     */
    void getWifiTransmitPowerLevel(String deviceId, Callback<WifiTransmitPowerLevel> callback);

    void setWifiTransmitPowerLevel(String deviceId, WifiTransmitPowerLevel wifiTransmitPowerLevel, Callback<SetWifiTransmitPowerLevelResult> callback);

    /**
     * LedInfo is shared with setLedStatus, so a value that was read can be passed straight back.
     */
    void getLedStatus(String deviceId, Callback<LedInfo> callback);

    void setLedStatus(String deviceId, LedInfo ledInfo, Callback<SetLedStatusResult> callback);

    /**
     * The setter is declared before its getter, and both use WifiTimer.
     */
    void setWifiTimer(String deviceId, WifiTimer wifiTimer, Callback<SetWifiTimerResult> callback);

    void getWifiTimer(String deviceId, Callback<WifiTimer> callback);

    /**
     * enableWifi and disableWifi share the int wifiId argument but have separate result types.
     */
    void enableWifi(String deviceId, int wifiId, Callback<EnableWifiResult> callback);

    void disableWifi(String deviceId, int wifiId, Callback<DisableWifiResult> callback);

    /**
     * The only method that takes an apMac. It delivers a List, so several ApTrafficInfo entries
     * can come back from one call.
     */
    void getApTrafficInfo(String deviceId, String apMac, Callback<List<ApTrafficInfo>> callback);

    /**
     * setApChannel and setApChannelAuto take the same ApChannelInfo and differ here only in their
     * result types.
     */
    void setApChannel(String deviceId, ApChannelInfo apChannelInfo, Callback<SetApChannelResult> callback);

    void setApChannelAuto(String deviceId, ApChannelInfo apChannelInfo, Callback<SetApChannelAutoResult> callback);

    /**
     * Takes an ssidIndex where getWifiInfo takes a wifiId. Both are ints and both deliver
     * WifiInfo.
     */
    void getWifiStatus(String deviceId, int ssidIndex, Callback<WifiInfo> callback);

    /**
     * Delivers the full list. The set and delete methods that follow each take one
     * AttachParentControl object.
     */
    void getAttachParentControlList(String deviceId, Callback<List<AttachParentControl>> callback);

    void setAttachParentControl(String deviceId, AttachParentControl attachParentControl, Callback<SetAttachParentControlResult> callback);

    /**
     * Removes by whole object, unlike deleteAttachParentControlTemplate, which takes only a
     * template name.
     */
    void deleteAttachParentControl(String deviceId, AttachParentControl attachParentControl, Callback<DeleteAttachParentControlResult> callback);

    /**
     * The blacklist uses LanDevice, the same element type that queryLanDeviceList delivers.
     */
    void getLanDeviceBlackList(String deviceId, Callback<List<LanDevice>> callback);

    void deleteLanDeviceFromBlackList(String deviceId, LanDevice lanDevice, Callback<DeleteLanDeviceFromBlackListResult> callback);

    void addLanDeviceToBlackList(String deviceId, LanDevice lanDevice, Callback<AddLanDeviceToBlackListResult> callback);

    /**
     * The getter takes a LanDevice, but setLanDeviceBandWidthLimit takes only a LanDeviceBandWidth
     * and no LanDevice argument.
     */
    void getLanDeviceBandWidthLimit(String deviceId, LanDevice lanDevice, Callback<LanDeviceBandWidth> callback);

    void setLanDeviceBandWidthLimit(String deviceId, LanDeviceBandWidth lanDeviceBandWidth, Callback<SetLanDeviceBandWidthLimitResult> callback);

    /**
     * getSystemInfo, getGatewayTimeDuration, getCpuPercent, getMemoryPercent and getGatewayTraffic
     * take only deviceId and deliver one object each.
     */
    void getSystemInfo(String deviceId, Callback<SystemInfo> callback);

    /**
     * As with reboot, its result type adds nothing to BaseResult.
     */
    void factoryReset(String deviceId, Callback<FactoryResetResult> callback);

    void getGatewayTimeDuration(String deviceId, Callback<GatewayTimeDurationInfo> callback);

    void getCpuPercent(String deviceId, Callback<CpuInfo> callback);

    void getMemoryPercent(String deviceId, Callback<MemoryInfo> callback);

    void getGatewayTraffic(String deviceId, Callback<GatewayTraffic> callback);

    void queryLanDeviceList(String deviceId, Callback<List<LanDevice>> callback);

    /**
     * Delivers a LanDeviceCount object rather than a plain int.
     */
    void queryLanDeviceCount(String deviceId, Callback<LanDeviceCount> callback);

    void getWifiInfo(String deviceId, int wifiId, Callback<WifiInfo> callback);

    /**
     * Takes a deviceId, while upgradeGateway takes only a version string.
     */
    void queryGatewayUpgradeInfo(String deviceId, Callback<GatewayUpgradeInfo> callback);

    /**
     * One of two methods with no deviceId. Its callback type is GatewayUpgradeProgressInfo.
     */
    void upgradeGateway(String version, Callback<GatewayUpgradeProgressInfo> callback);

    void getCloudStatus(String deviceId, Callback<CloudStatus> callback);

    /**
     * The four PPPoE account and dial methods here take a wanName as well as deviceId, but
     * setPPPoEAccount further down does not.
     */
    void getPPPoEAccount(String deviceId, String wanName, Callback<PPPoEAccount> callback);

    void startPPPoEDial(String deviceId, String wanName, Callback<StartPPPoEDialResult> callback);

    void stopPPPoEDial(String deviceId, String wanName, Callback<StopPPPoEDialResult> callback);

    void getPPPoEDialStatus(String deviceId, String wanName, Callback<PPPoEDialStatus> callback);

    void getDhcpPoolSetting(String deviceId, Callback<DhcpPoolSetting> callback);

    void getPonInformation(String deviceId, Callback<PonInformation> callback);

    /**
     * Delivers WanBasicInfo entries as a List, while queryWanDetailInfoByName takes a wanFullName
     * string instead.
     */
    void queryAllWanBasicInfo(String deviceId, Callback<List<WanBasicInfo>> callback);

    void queryWanDetailInfoByName(String deviceId, String wanFullName, Callback<WanDetailInfo> callback);

    void getVoipRegStatus(String deviceId, Callback<VoipRegStatus> callback);

    /**
     * Delivers a PonStatus, a separate type from the PonInformation that getPonInformation
     * delivers.
     */
    void getPonStatus(String deviceId, Callback<PonStatus> callback);

    /**
     * Takes a whole LanDevice and no separate name argument.
     */
    void renameLanDevice(String deviceId, LanDevice lanDevice, Callback<RenameLanDeviceResult> callback);

    /**
     * The state is passed as its own SpeedupStateInfo argument, the same type that
     * getLanDeviceSpeedupState delivers.
     */
    void setLanDeviceSpeedupState(String deviceId, LanDevice lanDevice, SpeedupStateInfo speedupStateInfo, Callback<SetLanDeviceSpeedupStateResult> callback);

    void getLanDeviceSpeedupState(String deviceId, LanDevice lanDevice, Callback<SpeedupStateInfo> callback);

    void getGuestWifiInfo(String deviceId, Callback<GuestWifiInfo> callback);

    /**
     * Takes a macList of strings and delivers a Map from String to LanDeviceName, so one call
     * answers for several entries.
     */
    void getLanDeviceName(String deviceId, List<String> macList, Callback<Map<String, LanDeviceName>> callback);

    /**
     * Templates are listed and set as AttachParentControlTemplate objects but deleted and fetched
     * by a templateName string.
     */
    void getAttachParentControlTemplateList(String deviceId, Callback<List<AttachParentControlTemplate>> callback);

    void setAttachParentControlTemplate(String deviceId, AttachParentControlTemplate controlTemplate, Callback<SetAttachParentControlTemplateResult> callback);

    void deleteAttachParentControlTemplate(String deviceId, String templateName, Callback<DeleteAttachParentControlTemplateResult> callback);

    void getAttachParentControlTemplate(String deviceId, String templateName, Callback<AttachParentControlTemplate> callback);

    /**
     * Same shape as getLanDeviceName: a List of strings in, and a Map from String to
     * LanDeviceTraffic out.
     */
    void getDeviceTraffic(String deviceId, List<String> macList, Callback<Map<String, LanDeviceTraffic>> callback);

    /**
     * The other method with no deviceId. Its only input is a LoginGatewayParam.
     */
    void loginGateway(LoginGatewayParam loginGatewayParam, Callback<LoginGatewayResult> callback);

    /**
     * Takes the PPPoEAccount type that getPPPoEAccount delivers, but no wanName.
     */
    void setPPPoEAccount(String deviceId, PPPoEAccount pppoeAccount, Callback<SetPPPoEAccountResult> callback);

    void getGatewayName(String deviceId, Callback<String> callback);

    /**
     * Delivers a LocalNetworkInfo, the type that carries a LocalNetworkStatus and a
     * NeedLoginGateway value.
     */
    void judgeLocalNetwork(String deviceId, Callback<LocalNetworkInfo> callback);

    /**
     * Delivers WifiDevice entries, a different element type from the LanDevice lists above.
     */
    void queryWifiDeviceList(String deviceId, Callback<List<WifiDevice>> callback);

    /**
     * SyncWifiSwitchInfo is shared with setSyncWifiSwitchToAp.
     */
    void getSyncWifiSwitchToAp(String deviceId, Callback<SyncWifiSwitchInfo> callback);

    void setSyncWifiSwitchToAp(String deviceId, SyncWifiSwitchInfo info, Callback<SetSyncWifiSwitchToApResult> callback);
}

