/*
 * Builds the JSON request bodies for gateway queries and parses slash- and colon-delimited strings
 * into device and AP lists. Every builder reads clientId, token and mac from BaseSharedPreferences
 * at call time, so they must run after those values are stored. Command-style builders put a
 * CmdType and a fresh SequenceId into an inner JSON object, then Base64-encode it into the outer
 * object's "Parameter" field. The static builders share only the stored preferences and TAG. The
 * two parsing methods are instance methods that build a new list on each call.
 */
package com.huawei.netopen.device.util;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tool for querying device details
 *
 */
public class QueryDeviceInfoUtil
{
	private static final String TAG = QueryDeviceInfoUtil.class.getName();

	/**
	 * Build request parameters for querying all network devices
	 * 
	 * @return JSONObject
	 */
	public static  JSONObject getNetDevInfoParams()
	{
		JSONObject obj = new JSONObject();
		// If any put throws JSONException, the error is logged and the object is returned with
		// only the keys added before the failure, so callers can receive an incomplete request.
		try
		{
			obj.put("clientId", BaseSharedPreferences.getString("clientId"));
			obj.put("token", BaseSharedPreferences.getString("token"));
			obj.put("MAC", BaseSharedPreferences.getString("mac"));
			obj.put("queryType", "ALL");
			obj.put("familyID", BaseSharedPreferences.getString("familyID"));
			// MACAttachList is sent as the string form of an empty JSON array, "[]", not as a
			// nested array.
			obj.put("MACAttachList", new JSONArray().toString());
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
		return obj;
	}

	/**
	 * Build request parameters for querying the ONT device
	 * 
	 * @return JSONObject
	 */
	public static JSONObject getOntDeviceInfoParams()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("clientId", BaseSharedPreferences.getString("clientId"));
			obj.put("token", BaseSharedPreferences.getString("token"));
			obj.put("MAC", BaseSharedPreferences.getString("mac"));
			// Differs from getNetDevInfoParams only in queryType "ONT" instead of "ALL".
			obj.put("queryType", "ONT");
			obj.put("familyID", BaseSharedPreferences.getString("familyID"));
			obj.put("MACAttachList", new JSONArray().toString());
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
		return obj;
	}

	/**
	 * Create PARAMS that get the extended AP info
	 * 
	 * @return JSONObject
	 */
	public static JSONObject getExtApInfoParams()
	{
		JSONObject jsonObj = new JSONObject();
		// jsonObj holds the command and jsonObject is the envelope; the command must be complete
		// before it is encoded into the envelope.
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObj.put("CmdType", "GET_EXTAP_INFO");
			jsonObj.put("SequenceId", SecurityUtils.getSequenceId());
			jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			jsonObject.put("token", BaseSharedPreferences.getString("token"));
			jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
			// Uses the encodeBase64 overload without an explicit charset, unlike the builders that
			// pass UTF-8.
			jsonObject.put("Parameter", SecurityUtils.encodeBase64(jsonObj.toString()));
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);

		}

		return jsonObject;
	}

	/**
	 * Create the request parameters for querying device names
	 * 
	 * @return JSONObject
	 */
	public static JSONObject getDeviceNameParams()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			// Same envelope as the network-device query but without a queryType key.
			jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
			jsonObj.put("token", BaseSharedPreferences.getString("token"));
			jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
			jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
			jsonObj.put("MACAttachList", new JSONArray().toString());
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
		return jsonObj;
	}

	/**
	 * Get blacklist request parameters
	 * 
	 * @return JSONObject
	 */
	public static JSONObject getBlackParameters()
	{
		JSONObject paramJson = new JSONObject();
		JSONObject reqJson = new JSONObject();

		try
		{
			paramJson.put("CmdType", "GET_ATTACH_DEVICE_RIGHT");
			paramJson.put("SequenceId", SecurityUtils.getSequenceId());
			// MAC and InternetAccessRight are empty JSON objects, so they serialize as "{}" inside
			// the encoded command.
			paramJson.put("MAC", new JSONObject());
			paramJson.put("InternetAccessRight", new JSONObject());

			reqJson.put("clientId", BaseSharedPreferences.getString("clientId"));
			reqJson.put("token", BaseSharedPreferences.getString("token"));
			reqJson.put("MAC", BaseSharedPreferences.getString("mac"));
			reqJson.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
		return reqJson;
	}

	/**
	 * Builds a SET_LANDEVSTATS_STATUS command; enableValue is placed into "enable" as given, with
	 * no check of its content.
	 */
	public static JSONObject getLanStateParameters(String enableValue)
	{
		JSONObject paramJson = new JSONObject();
		JSONObject reqJobj = new JSONObject();
		try
		{
			paramJson.put("CmdType", "SET_LANDEVSTATS_STATUS");
			paramJson.put("SequenceId", SecurityUtils.getSequenceId());
			paramJson.put("enable", enableValue);

			reqJobj.put("clientId", BaseSharedPreferences.getString("clientId"));
			reqJobj.put("token", BaseSharedPreferences.getString("token"));
			reqJobj.put("MAC", BaseSharedPreferences.getString("mac"));
			reqJobj.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
		return reqJobj;
	}

	public static JSONObject getDevTrafficParameters()
	{
		JSONObject reqJson = new JSONObject();
		JSONObject paramObj = new JSONObject();

		try
		{
			paramObj.put("CmdType", "GET_STA_TRAFFIC");
			paramObj.put("SequenceId", SecurityUtils.getSequenceId());
			// MAC is an empty JSON array here, serialized as "[]" inside the encoded command.
			paramObj.put("MAC", new JSONArray());

			reqJson.put("clientId", BaseSharedPreferences.getString("clientId"));
			reqJson.put("token", BaseSharedPreferences.getString("token"));
			reqJson.put("MAC", BaseSharedPreferences.getString("mac"));
			reqJson.put("Parameter", SecurityUtils.encodeBase64(paramObj.toString()));

		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}

		return reqJson;
	}

	public static JSONObject getDevTypeParameters()
	{
		JSONObject paramJson = new JSONObject();
		try
		{
			paramJson.put("CmdType", "QUERY_SYSTEM_INFO");
			paramJson.put("SequenceId", SecurityUtils.getSequenceId());
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}

		// The envelope is filled outside the try, so all five keys are always present even if
		// building the inner command failed; pluginName selects the ONT management plugin.
		Map<String, String> map = new HashMap<>();
		map.put("clientId", BaseSharedPreferences.getString("clientId"));
		map.put("token", BaseSharedPreferences.getString("token"));
		map.put("MAC", BaseSharedPreferences.getString("mac"));
		map.put("pluginName", "plugin_manage_huawei_ont");
		map.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));

		return new JSONObject(map);
	}

	public static JSONObject getOntTimeParameters()
	{
		JSONObject paramJson = new JSONObject();
		try
		{
			// Same envelope pattern as getDevTypeParameters, differing only in CmdType.
			paramJson.put("CmdType", "GET_TIME_DURATION");
			paramJson.put("SequenceId", SecurityUtils.getSequenceId());
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}

		Map<String, String> myMap = new HashMap<>();
		myMap.put("clientId", BaseSharedPreferences.getString("clientId"));
		myMap.put("token", BaseSharedPreferences.getString("token"));
		myMap.put("MAC", BaseSharedPreferences.getString("mac"));
		myMap.put("pluginName", "plugin_manage_huawei_ont");
		myMap.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));

		return new JSONObject(myMap);
	}

	public static JSONObject getOntFlowParameters()
	{
		JSONObject paramJson = new JSONObject();
		try
		{
			// Same envelope pattern again, with CmdType GET_PON_TRAFFIC.
			paramJson.put("CmdType", "GET_PON_TRAFFIC");
			paramJson.put("SequenceId", SecurityUtils.getSequenceId());
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}

		Map<String, String> myMap = new HashMap<>();
		myMap.put("clientId", BaseSharedPreferences.getString("clientId"));
		myMap.put("token", BaseSharedPreferences.getString("token"));
		myMap.put("MAC", BaseSharedPreferences.getString("mac"));
		myMap.put("pluginName", "plugin_manage_huawei_ont");
		myMap.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));

		return new JSONObject(myMap);
	}


	/**
	 * Extracted connected device information
	 * 
	 * @param attachDevInfo
	 *            Devices joined by "/", fields of each device joined by ":"
	 * @return Device list
	 */
	public List<DeviceInfo> dealAttachDevInfo(String attachDevInfo)
	{
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		// Null or empty input yields an empty list. A record with fewer than 17 fields is still
		// added, keeping whatever fields were read before the index ran out.
		if (!StringUtils.isEmpty(attachDevInfo))
		{
			// split drops trailing empty strings, so an input of "/" alone gives a zero-length
			// array and returns early. Leading or doubled slashes still produce empty entries,
			// which the loop skips.
			String[] devInfos = attachDevInfo.split("/");
			int length = devInfos.length;
			if (length == 0)
			{
				return list;
			}
			String devInfo;
			String[] infos;
			DeviceInfo dev;
			for (int i = 0; i < length; i++)
			{
				devInfo = devInfos[i];
				if (devInfo.isEmpty())
				{
					continue;
				}
				String devName = "";
				String nickName = "";
				infos = devInfo.split(":");
				int index = 0;
				// A new DeviceInfo is made per record. When a record is short, the exception is
				// caught and the partly filled object is still added below.
				dev = new DeviceInfo();
				try
				{
					// Example: record "tv:ab12" sets devName "tv" and MAC "AB12", then infos[2]
					// throws. The index has already been incremented when the access fails, so the
					// log shows index 3, and the name falls back to "tv".
					devName = infos[index++];
					String mac = infos[index++];
					String upperCaseMAC = mac.toUpperCase(Locale.getDefault());
					dev.setMac(upperCaseMAC);
					dev.setIp(infos[index++]);
					dev.setConnectInterface(infos[index++]);
					dev.setSpeedupState(infos[index++]);
					dev.setPowerLevel(infos[index++]);
					dev.setOnlineTime(infos[index++]);
					dev.setOnline(infos[index++]);
					dev.setApMac(infos[index++]);
					dev.setNetworkSpeed(infos[index++]);

					dev.setOui(infos[index++]);
					dev.setVendor(infos[index++]);
					dev.setModel(infos[index++]);
					dev.setPrimaryHardwareType(infos[index++]);
					dev.setOSName(infos[index++]);
					dev.setOSProprietary(infos[index++]);
					nickName = infos[index++];
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					Logger.error(TAG, "dealAttachDevInfo i=" + i + ",index =" + index);
				}

				// Name choice runs nickname first, then devName, then the uppercased MAC. A
				// nickname that is empty or the literal text "null" counts as missing; if all
				// three are empty, no name is set.
				if (StringUtils.isEmpty(nickName) || "null".equals(nickName))
				{
					if (!devName.isEmpty())
					{
						dev.setName(devName);
					}
					else
					{
						// Reached only when devName is empty, which also covers records whose
						// first field is blank.
						if (!StringUtils.isEmpty(dev.getMac()))
							{
							dev.setName(dev.getMac().toUpperCase(Locale.getDefault()));
							}
					}

				}
				else
				{
					dev.setName(nickName);
				}

				list.add(dev);
			}
		}
		return list;
	}

	/**
	 * Extracted AP information
	 * 
	 * Each AP is stored as name:device type:AP MAC:AP type, multiple APs are joined by "/".
	 * 
	 * @param apInfo
	 * @return List
	 */
	public List<APInfo> dealApInfo(String apInfo)
	{
		// Each record's fields map in order to name, device type, AP MAC and AP type; any fields
		// after the fourth are ignored.
		List<APInfo> list = new ArrayList<APInfo>();
		if (!StringUtils.isEmpty(apInfo))
		{
			// As in dealAttachDevInfo, trailing empty segments vanish in split and other empty
			// segments are skipped.
			String[] infos = apInfo.split("/");
			int length = infos.length;
			if (length == 0)
			{
				return list;
			}

			String info;
			APInfo ap;
			String[] data;
			for (int i = 0; i < length; i++)
			{
				info = infos[i];
				if (info.isEmpty())
				{
					continue;
				}

				data = info.split(":");
				int index = 0;
				ap = new APInfo();
				// Example: "ap1:x" sets name and device type, then data[2] throws with the index
				// already at 3. The AP is added without an AP MAC, AP type or status.
				try
				{
					ap.setName(data[index++]);
					ap.setDeviceType(data[index++]);
					ap.setApMac(data[index++]);
					ap.setApType(data[index++]);
					// Status "online" is set only when all four fields were present, so short
					// records keep whatever default APInfo gives.
					ap.setDeviceStatus("online");
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					Logger.error(TAG, "dealApInfo i=" + i + ",index =" + index);
				}
				list.add(ap);
			}
		}
		return list;
	}

}
