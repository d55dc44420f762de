package com.huawei.netopen.mobile.sdk.service.smarthome;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.AddDiscoverDeviceResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeleteDeviceResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeleteRoomResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeviceAuthInfo;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeviceIncludeInfo;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DisableDeviceIncludeResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DiscoveredDevice;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.EnableDeviceIncludeParam;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ModifyRoomResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.MoveDeviceToRoomResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.RenameDeviceResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.RoomMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SmartHomeDevice;

import java.util.List;

/**
 * 设备服务对应的映射类
 */
public interface IDeviceService {
    /**
     * 添加激活过的设备到家庭网络的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param params 设备信息
     * @param callback 回调
     */
    void addDiscoverDevice(String deviceSn, DiscoveredDevice params, Callback<AddDiscoverDeviceResult> callback);

    /**
     * 添加激活过并且需要认证的设备到家庭网络的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param params 设备信息
     * @param authInfo 认证信息
     * @param callback 回调
     */
    void addDiscoverDevice(String deviceSn, DiscoveredDevice params, DeviceAuthInfo authInfo,
            Callback<AddDiscoverDeviceResult> callback);

    /**
     * 添加房间的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param roomMeta 房间信息
     * @param callback 回调
     */
    void addRoom(String deviceSn, RoomMeta roomMeta, Callback<RoomMeta> callback);

    /**
     * 删除设备的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param sn 所要删除的设备sn
     * @param callback 回调
     */
    void deleteDevice(String deviceSn, String sn, Callback<DeleteDeviceResult> callback);

    /**
     * 删除房间的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param roomId 所要删除的房间id
     * @param callback 回调
     */
    void deleteRoom(String deviceSn, String roomId, Callback<DeleteRoomResult> callback);

    /**
     * 禁止设备发现和添加的接口
     * 
     * @param deviceSn 所要访问的设备sn
     * @param callback 回调
     */
    void disableDeviceInclude(String deviceSn, Callback<DisableDeviceIncludeResult> callback);

    /**
     * 使能设备发现和添加的接口
     * 
     * @param deviceSn 所要访问的设备sn
     * @param enableDeviceIncludeParam 使能设备发现和授权添加
     * @param discoveredCallback 发现设备的回调
     * @param callback 回调
     */
    void enableDeviceInclude(String deviceSn, EnableDeviceIncludeParam enableDeviceIncludeParam,
            Callback<List<DiscoveredDevice>> discoveredCallback, Callback<DeviceIncludeInfo> callback);

    /**
     * 获取设备列表的接口
     * 
     * @param deviceSn 所要访问的设备sn
     * @param callback 回调
     */
    void getDeviceList(String deviceSn, Callback<List<SmartHomeDevice>> callback);

    /**
     * 修改房间的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param roomMeta 房间信息
     * @param callback 回调
     */
    void modifyRoom(String deviceSn, RoomMeta roomMeta, Callback<ModifyRoomResult> callback);

    /**
     * 移动设备到指定房间中的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param sn 将要移动到指定房间中的设备sn
     * @param roomId 指定房间id
     * @param callback 回调
     */
    void moveDeviceToRoom(String deviceSn, String sn, String roomId, Callback<MoveDeviceToRoomResult> callback);

    /**
     * 查询房间列表的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param callback 回调
     */
    void queryRoomList(String deviceSn, Callback<List<RoomMeta>> callback);

    /**
     * 修改设备名称的接口。
     * 
     * @param deviceSn 所要访问的设备sn
     * @param sn 将要修改设备名称的设备sn
     * @param name 修改后的设备名称
     * @param callback 回调
     */
    void renameDevice(String deviceSn, String sn, String name, Callback<RenameDeviceResult> callback);

}
