/*
 * Builds JSON request parameters for device-list queries, parses delimited device and AP strings
 * into entity lists, and prunes device lists in place. The four parameter builders share the same
 * clientId, token and familyID fields read from BaseSharedPreferences. They differ only in
 * queryType and in where MAC comes from: the stored "mac" value, or the caller's value
 * upper-cased. The parsers split records on "/" and fields on ":" in a fixed order. A record that
 * is too short keeps the fields read before the gap and is still added.
 */
package com.huawei.netopen.ont.onlinedevice;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上网设备列表转换工具类
 * 
 */
public class QueryDeviceInfoUtil
{
	private static final String TAG = QueryDeviceInfoUtil.class.getName();
	
	/**
	 * 查询绑定的所有设备
	 * 
	 * @return JSON
	 */
	public JSONObject getAllDeviceInfoParams()
	{
		// Each value is read from shared preferences at call time, so the result reflects the
		// current login; on JSONException the partly filled object is still returned.
		JSONObject paramsObject = new JSONObject();
		try
		{
			paramsObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			paramsObject.put("token", BaseSharedPreferences.getString("token"));
			paramsObject.put("MAC", BaseSharedPreferences.getString("mac"));
			paramsObject.put("queryType", "ALL");
			paramsObject.put("familyID", BaseSharedPreferences.getString("familyID"));
			// MACAttachList is sent as the string form of an empty JSON array, "[]", not as a
			// nested array.
			paramsObject.put("MACAttachList", new JSONArray().toString());
		}
		catch (JSONException e)
		{
			Logger.error(TAG,"",e);
		}
		
		return paramsObject;
	}
	
	/**
	 * ont设备查询
	 * 
	 * @return JSONObject
	 */
	public JSONObject getOntDeviceInfoParams()
	{
		JSONObject paramsObject = new JSONObject();
		try
		{
			paramsObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			paramsObject.put("token", BaseSharedPreferences.getString("token"));
			paramsObject.put("MAC", BaseSharedPreferences.getString("mac"));
			paramsObject.put("queryType", "ONT");
			paramsObject.put("familyID", BaseSharedPreferences.getString("familyID"));
			paramsObject.put("MACAttachList", new JSONArray().toString());
		}
		catch (JSONException e)
		{
			Logger.error(TAG,"",e);
		}
		
		return paramsObject;
	}
	
	/**
	 * ap设备列表查询
	 * 
	 * @param mac mac
	 * @return JSONObject
	 */
	public JSONObject getApDeviceInfoParams(String mac)
	{
		// A null MAC becomes "" so the toUpperCase call below cannot throw; the request then
		// carries an empty MAC.
		if (null == mac)
		{
			mac = "";
		}
		
		JSONObject paramsObject = new JSONObject();
		try
		{
			paramsObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			paramsObject.put("token", BaseSharedPreferences.getString("token"));
			// Upper-cased with the default locale so MAC matching on the server side is
			// case-consistent, e.g. "a0:b1" is sent as "A0:B1".
			paramsObject.put("MAC", mac.toUpperCase(Locale.getDefault()));
			paramsObject.put("queryType", "EXAP");
			paramsObject.put("familyID", BaseSharedPreferences.getString("familyID"));
			paramsObject.put("MACAttachList", new JSONArray().toString());
		}
		catch (JSONException e)
		{
			Logger.error(TAG,"",e);
		}
		
		return paramsObject;
	}
	
	/**
	 * sta设备列表查询
	 * @param mac mac
	 * @return JSONObject
	 */
	public JSONObject getDeviceInfoParams(String mac)
	{
		JSONObject paramsObject = new JSONObject();
		if(mac == null)mac="";
		
		try
		{
			paramsObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			paramsObject.put("token", BaseSharedPreferences.getString("token"));
			paramsObject.put("MAC", mac.toUpperCase(Locale.getDefault()));
			paramsObject.put("queryType", "STA");
			paramsObject.put("familyID", BaseSharedPreferences.getString("familyID"));
			paramsObject.put("MACAttachList", new JSONArray().toString());
		}
		catch (JSONException e)
		{
			Logger.error(TAG,"",e);
		}
		return paramsObject;
	}
	
	/**
	 * 处理设备的附加信息
	 * 
	 * @param attachDevInfo attachDevInfo
	 * @return 设备列表
	 */
	public List<DeviceInfo> dealAttachDevInfo(String attachDevInfo)
	{
		List<DeviceInfo> devices = new ArrayList<>();
		if(StringUtils.isEmpty(attachDevInfo)){
			return devices;
		}

		// String.split drops trailing empty strings, so "a/b//" yields two records; empty records
		// in the middle are skipped below.
		String[] splitDevsInfos = attachDevInfo.split("/");

		int iLen = splitDevsInfos.length;
		if (iLen == 0)
		{
			return devices;
		}

		for (int i=0;i<iLen; i++)
		{
			String devInfo = splitDevsInfos[i];
			if (devInfo.isEmpty())
				continue;

			// Trailing empty fields are dropped too, so "pc:aa:" has only two values and fails on
			// the third read.
			String[] values = devInfo.split(":");

			DeviceInfo device = new DeviceInfo();

			String devName = "";
			String nickName = "";
			int j = 0;
			// Field order is name, MAC, IP, interface, speedup state, power level, online time,
			// online, AP MAC, network speed, OUI, vendor, model, hardware type, OS name, OS
			// proprietary, nickname (17 values).
			try
			{

				devName = values[j++];
				device.setMAC(values[j++].toUpperCase(Locale.getDefault()));
				device.setIp(values[j++]);
				device.setConnectInterface(values[j++]);
				device.setSpeedupState(values[j++]);
				device.setPowerLevel(values[j++]);
				device.setOnlineTime(values[j++]);
				device.setOnline(values[j++]);
				device.setApMac(values[j++]);
				device.setNetworkSpeed(values[j++]);
				device.setOui(values[j++]);
				device.setVendor(values[j++]);
				
				device.setModel(values[j++]);
				device.setPrimaryHardwareType(values[j++]);
				device.setOSName(values[j++]);
				device.setOSProprietary(values[j++]);

				nickName = values[j++];
				
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// j is already incremented when the bad read throws, so the logged index is one
				// past the missing field: for "pc:aa" the name and MAC "AA" are set and index 3 is
				// logged.
				Logger.error(TAG, "ArrayIndexOutOfBoundsException i=" + i + ",index =" + j);
			}

			// Display name order: nickname unless empty or the literal "null", then the device
			// name field, then the formatted MAC.
			if (StringUtils.isEmpty(nickName) || "null".equals(nickName))
			{
				if (!devName.isEmpty())
				{
					device.setName(devName);
				}
				else if (!device.getMAC().isEmpty())
				{
					device.setName(Util.formatMac(device.getMAC()));
				}
			}
			else
			{
				device.setName(nickName);
			}
			devices.add(device);
		}

		return devices;
	}
	
	/**
	 * 解析ap查询数据
	 * 
	 * @param apInfos apInfos
	 * @return AP列表
	 */
	public List<APInfo> dealApInfo(String apInfos)
	{
		List<APInfo> apInfoList = new ArrayList<>();
		if(StringUtils.isEmpty(apInfos))
		{
			return apInfoList;
		}
		String[] splitApsInfos = apInfos.split("/");
		int iLen = splitApsInfos.length;
		if (iLen == 0)
		{
			return apInfoList;
		}

		for (int i=0;i<iLen; i++)
		{
			String apInfoStr = splitApsInfos[i];
			if (apInfoStr.isEmpty())
				continue;

			String[] values = apInfoStr.split(":");						
			
			APInfo ap = new APInfo();
			
			int j=0;
			try
			{
				// AP fields are name, device type, AP MAC and AP type; a short record keeps the
				// earlier ones and is still added.
				ap.setName(values[j++]);
				ap.setDeviceType(values[j++]);
				ap.setApMac(values[j++]);
				ap.setApType(values[j++]);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				Logger.error(TAG, "ArrayIndexOutOfBoundsException i=" + i + ",index =" + j);
			}
			apInfoList.add(ap);
		}

		return apInfoList;
	}
	
	/**
	 * 删除离线的设备信息
	 * 
	 * @param deviceInfoList 设备列表
	 */
	public void deleteOfflineDeviceInfo(List<DeviceInfo> deviceInfoList)
	{
		int iLen = deviceInfoList.size();
		if (iLen == 0)
		{
			return;
		}

		// Walking from the end means remove(i) only shifts entries that were already visited, so
		// no device is skipped.
		for (int i=iLen-1;i>=0; i--)
		{
			DeviceInfo deviceInfo = deviceInfoList.get(i);

			if (!deviceInfo.isOnline())
			{
				deviceInfoList.remove(i);
			}
		}
	}
	
	/**
	 * 删除已存在的设备信息
	 * 
	 * @param deviceList 设备列表
	 * @param existDeviceMacList 已存在设备的mac列表
	 */
	public void deleteExistDevice(List<DeviceInfo> deviceList,List<String> existDeviceMacList)
	{
		if(null==deviceList || deviceList.isEmpty())
		{
			return;
		}
		// For each MAC, at most the first device whose MAC matches case-insensitively is removed.
		// Null MACs and null entries are ignored.
		for(String mac:existDeviceMacList)
		{
			for(DeviceInfo info:deviceList)
			{
				if(null!=mac && null!=info && mac.equalsIgnoreCase(info.getMAC()))
				{
					deviceList.remove(info);
					// Breaking right after the removal avoids continuing the for-each over a list
					// just changed, which would raise ConcurrentModificationException.
					break;
				}
			}
		}
	}
}
