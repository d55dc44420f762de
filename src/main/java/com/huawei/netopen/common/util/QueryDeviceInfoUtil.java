/*
 * Parses the gateway's attached-device string into DeviceInfo objects. Records are separated by
 * "/" and fields by ":", read in a fixed positional order from nickname to device name. A record
 * with too few fields is still added, carrying only the fields filled before the array ran out.
 * The display name is the name field, or else the nickname, or else the formatted MAC.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.webviewbridge.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备列表查询UTIL类
 * 
 */
public final class QueryDeviceInfoUtil {

	/**
	 * Logger replaces this full class name with the caller's class and line whenever it finds a
	 * frame.
	 */
	private static final String TAG = QueryDeviceInfoUtil.class.getName();

	private QueryDeviceInfoUtil() {

	}

	/**
	 * 解析接口返回的设备列表，封装成设备对象列表，并返回
	 * 
	 * @param attachDevInfo
	 *            设备列表
	 * @return List<DeviceInfo> 设备对象列表
	 */
	public static List<DeviceInfo> dealAttachDevInfo(String attachDevInfo) {
		List<DeviceInfo> dinfolist = new ArrayList<DeviceInfo>();
		String[] devInfos;
		if (!StringUtils.isEmpty(attachDevInfo)) {
			devInfos = attachDevInfo.split("/");
			if (null != devInfos && 0 != devInfos.length) {
                for (int i = 0; i < devInfos.length; i++) {
                    String devInfo = devInfos[i];
                    // Empty pieces from "//" or a leading "/" are skipped, so they produce no
                    // blank devices.
                    if (!devInfo.isEmpty()) {

                        String nickName = "";// 昵称
                        String name = ""; // 设备名称
                        // split drops trailing empty fields, so a record ending in empty values
                        // comes out shorter and reaches the catch below.
                        String[] infos = devInfo.split(":");
                        DeviceInfo info = new DeviceInfo();
                        // Positions: 0 is the nickname, 1 to 15 feed the setters below in order,
                        // and 16 is the device name.
                        int index = 1;
                        try {
                            nickName = infos[0]; // 昵称
                            info.setMac(infos[index++].toUpperCase(Locale.getDefault())); // MAC地址
                            info.setIp(infos[index++]); // IP地址
                            info.setConnectInterface(infos[index++]); // 连接接口
                            info.setSpeedupState(infos[index++]); // 平台加速状态
                            info.setPowerLevel(infos[index++]); // PLC接口状态
                            info.setOnlineTime(infos[index++]); // 设备在线时长
                            info.setOnline(infos[index++]); // 在线状态
                            info.setApMac(infos[index++]); // 设备连接点MAC
                            info.setNetworkSpeed(infos[index++]); // 设备连接速率
                            info.setOui(infos[index++]); // 设备OUI
                            info.setVendor(infos[index++]); // 设备厂商
                            info.setModel(infos[index++]); // 设备型号
                            info.setPrimaryHardwareType(infos[index++]); // 设备硬件类型
                            info.setOSName(infos[index++]); // 设备操作系统名称
                            info.setOSProprietary(infos[index++]); // 设备操作系统版本
                            name = infos[index++]; // 设备名称
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // index++ has already advanced when the access throws, so the logged
                            // index is one past the missing field. For "tv:AABBCCDDEEFF" the IP
                            // lookup fails and index =3 is logged.
                            Logger.error(
                                    TAG,
                                    "ArrayIndexOutOfBoundsException i=" + i + ",index =" + index);
                        }

                        // The literal text "null" counts as no name. In the example above the
                        // empty name falls back to the nickname tv.
                        if (StringUtils.isEmpty(name) || "null".equals(name)) {
                            if (!nickName.isEmpty()) {
                                info.setName(nickName);
                            } else if (!info.getMac().isEmpty()) {
                                info.setName(Util.formatMac(info.getMac()));
                            }
                        } else {
                            info.setName(name);
                        }

                        dinfolist.add(info);
                    }
                }
			}
		}
		return dinfolist;
	}

}
