/*
 * Builds the list of devices attached to the gateway by merging connected devices, the
 * internet-access blacklist, user-assigned names and extension APs. initData resets four readiness
 * flags, asks AttachDeviceCache for a refresh and queries the blacklist over REST. If the cache
 * refresh succeeds, dealDateFromCache fills the device and AP lists. If the server errors, three
 * REST queries fetch the AP list, the online devices and the rename list instead. Each callback
 * sets its flag and posts message 10 on success or 20 on failure to the handler. initDevices does
 * nothing until all four flags are set, then merges the lists.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedDeviceService {

	/**
	 * Log tag; also the Volley request tag set in queryApList.
	 */
	private static final String TAG = ConnectedDeviceService.class.getName();

	private RequestQueue mRequestQueue = null;
	private Context ctx = null;
	private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
	/**
	 * Online devices. After initDevices it also holds offline placeholders for renamed devices and
	 * no blacklisted ones.
	 */
	private List<DeviceInfo> listItems = new ArrayList<DeviceInfo>();
	private List<APInfo> extApList = new ArrayList<APInfo>();
	/**
	 * MAC-to-name pairs from getOntDeviceAttachName, filled by dealRenameList.
	 */
	private List<DeviceInfo> renameList = new ArrayList<DeviceInfo>();
	/**
	 * Blocked devices parsed from the MACList string. They are removed from listItems in
	 * initDevices.
	 */
	private List<DeviceInfo> blackDeciceList = new ArrayList<DeviceInfo>();

	private RetryPolicy retryPolicy;
	/**
	 * The four flags mark which data sources have answered. initData clears them all, and
	 * initDevices merges only when all are true.
	 */
	private boolean getApFlag = false;
	private boolean getDeviceFlag = false;
	private boolean getRenameFlag = false;
	private boolean getBlackFlag = false;
	/**
	 * Shared singleton cache, set on each getDeviceInfo call.
	 */
	private AttachDeviceCache cache;

	/**
	 * Both listeners are created once per service, so repeated refreshes register the same
	 * listener objects with the cache.
	 */
	private AttachDeviceCache.OnRefreshDataListener onRefreshDataListener = new MyOnRefreshDataListener();
	private AttachDeviceCache.OnServerErrorListener onServerErrorListener = new MyOnServerErrorListener();

	/**
	 * Only stores collaborators. Nothing is requested until initData runs.
	 */
	public ConnectedDeviceService(Context ctx, BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
			RequestQueue mRequestQueue, RetryPolicy retryPolicy) {
		this.ctx = ctx;
		this.handler = handler;
		this.mRequestQueue = mRequestQueue;
		this.retryPolicy = retryPolicy;
	}

	/**
	 * Returns the live list, not a copy. queryOnline assigns a new list object, so a reference
	 * obtained earlier can go stale.
	 */
	public List<DeviceInfo> getDeviceInfoList() {
		return listItems;
	}

	public List<DeviceInfo> getBlackDeviceInfoList() {
		return blackDeciceList;
	}

	/**
	 * Resetting the flags before both requests means a later initDevices cannot merge stale
	 * results from an earlier round.
	 */
	public void initData() {
		this.listItems.clear();
		this.getDeviceFlag = false;
		this.getRenameFlag = false;
		this.getBlackFlag = false;
		this.getApFlag = false;
		getDeviceInfo();
		queryBlackList();

	}

	/**
	 * Registers the error and refresh listeners on the cache before refreshData, so the result of
	 * this refresh reaches them.
	 */
	private void getDeviceInfo() {
		Logger.debug(TAG, "getDeviceInfo");
		cache = AttachDeviceCache.getInstace();
		cache.setContext(ctx.getApplicationContext()).setOnServerErrorListener(onServerErrorListener)
				.addOnRefreshDataListener(onRefreshDataListener);
		cache.refreshData();

	}

	/**
	 * Sets three flags at once because the cache supplies devices, names and APs together. The
	 * blacklist flag is still left to queryBlackList.
	 */
	private void dealDateFromCache() {
		getApFlag = true;
		getDeviceFlag = true;
		getRenameFlag = true;
		listItems.clear();
		extApList.clear();
		cache.getAllDeviceList(listItems);
		extApList.addAll(cache.getAPList());
		handler.sendEmptyMessage(10);

	}

	/**
	 * Returns early unless all four sources have answered. Calling it twice re-adds nothing,
	 * because the offline step checks for existing MACs first.
	 */
	public void initDevices() {
		if (!getApFlag || !getBlackFlag || !getDeviceFlag || !getRenameFlag) {
			return;
		}
		// Removes at most the first listItems entry per blocked MAC. The match uses exact,
		// case-sensitive equals, unlike the case-insensitive matching below.
		for (DeviceInfo info : blackDeciceList) {
			boolean isContainBl = false;
			int pos = 0;
			for (int i = 0; i < listItems.size(); i++) {
				if (info.getMAC().equals(listItems.get(i).getMAC())) {
					isContainBl = true;
					pos = i;
					break;
				}
			}
			if (isContainBl) {
				listItems.remove(pos);
			}
		}
		// Overwrites names in both lists with the user's name for any MAC matched ignoring case,
		// so blocked devices show renamed too.
		if (!renameList.isEmpty()) {
			for (DeviceInfo devInfo : listItems) {
				for (DeviceInfo info : renameList) {
					if (devInfo.getMAC().equalsIgnoreCase(info.getMAC())) {
						devInfo.setName(info.getName());
						break;
					}
				}
			}

			for (DeviceInfo deviceInfo : blackDeciceList) {
				for (DeviceInfo info : renameList) {
					if (deviceInfo.getMAC().equalsIgnoreCase(info.getMAC())) {
						deviceInfo.setName(info.getName());
						break;
					}
				}
			}

		}
		// init offline device info
		for (DeviceInfo info : renameList) {
			// A renamed MAC found in neither list becomes an offline placeholder. For example, a
			// rename entry for a MAC not currently connected and not blocked is appended with
			// online false, power level "-75" and speedup state "0".
			boolean exist = false;
			String mac = info.getMAC();
			String name = info.getName();
			for (int j = 0, size = listItems.size(); j < size; j++) {
				DeviceInfo dev = listItems.get(j);
				if (mac.equalsIgnoreCase(dev.getMAC())) {
					exist = true;
					break;
				}
			}
			for (int j = 0, size = blackDeciceList.size(); j < size; j++) {
				DeviceInfo dev = blackDeciceList.get(j);
				if (mac.equalsIgnoreCase(dev.getMAC())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				DeviceInfo offlineDev = new DeviceInfo();
				offlineDev.setMAC(mac);
				offlineDev.setName(name);
				offlineDev.setOnline(false);
				offlineDev.setPowerLevel("-75");
				offlineDev.setSpeedupState("0");
				listItems.add(offlineDev);
			}

		}
		Logger.debug(TAG, "initDevices:" + listItems.size());
	}

	/**
	 * Parses entries separated by "/", keeping the text before the first ":" of each entry as the
	 * MAC. For example, "001122334455:1/66778899AABB:1" gives two entries with those MACs. An
	 * empty string leaves the list empty.
	 */
	private void addToBlackList(String blackList) {
		blackDeciceList.clear();
		if (blackList.isEmpty()) {
			return;
		}
		String[] maclist = blackList.split("/");
		for (String s : maclist) {
			String[] content = s.split(":");
			DeviceInfo info = new DeviceInfo();
			Logger.debug(TAG, content.length + "");
			// A segment made only of colons splits to an empty array. That ends parsing, and any
			// later segments are dropped.
			if (content.length < 1) {
				return;
			}
			info.setMAC(content[0]);
			info.setName(Util.formatMac(content[0]));
			blackDeciceList.add(info);
		}
	}

	/**
	 * MACAttachList is sent as the string "[]", not as a nested array.
	 */
	public JSONObject getOnlineParams() {
		JSONObject js = new JSONObject();
		try {
			js.put("MAC", BaseSharedPreferences.getString("mac"));
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("token", BaseSharedPreferences.getString("token"));
			js.put("familyID", BaseSharedPreferences.getString("familyID"));
			js.put("MACAttachList", new JSONArray().toString());
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}

		return js;
	}

	/**
	 * Request for users online devices with the network name.
	 */
	public void queryOnline() {
		// Fallback query for connected devices, used when the cache reports a server error.
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				RestUtil.getUrl("rest/getOntLanNetInfoName?", getOnlineParams()),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The flag is set even when errCode is not "0", so initDevices can still
						// proceed after a failed answer.
						getDeviceFlag = true;
						String errorCode = RestUtil.getErrorCode(response);

						if ("0".equals(errorCode)) {
							/* if errCode is 0, get parameter */
							String strResponse = JsonUtil.getParameter(response, "deviceList");
							// A non-empty deviceList replaces listItems with a new list object. An
							// empty one keeps the current list.
							if (!(strResponse.isEmpty())) {
								listItems = RestUtil.getDevicesList(strResponse);
								Logger.debug(TAG, "listItems=" + listItems.size());
							}
							handler.sendEmptyMessage(10);

						} else {
							handler.sendEmptyMessage(20);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(20);
					}
				});
		jsonReq.setRetryPolicy(retryPolicy);
		mRequestQueue.add(jsonReq);
	}

	/**
	 * The inner GET_ATTACH_DEVICE_RIGHT command is serialized and Base64-encoded in UTF-8 into
	 * Parameter for the TransmissionOnt pass-through.
	 */
	private JSONObject getBlackParams() {
		JSONObject obj = new JSONObject();
		JSONObject js = new JSONObject();
		try {
			obj.put("CmdType", "GET_ATTACH_DEVICE_RIGHT");
			obj.put("SequenceId", SecurityUtils.getSequenceId());
			obj.put("MAC", new JSONObject());
			obj.put("InternetAccessRight", new JSONObject());
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("token", BaseSharedPreferences.getString("token"));
			js.put("MAC", BaseSharedPreferences.getString("mac"));
			js.put("Parameter",
					SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}

		return js;
	}

	public void queryBlackList() {
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				RestUtil.getUrl("rest/TransmissionOnt?", getBlackParams()), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Set before checking the error code, as in the other callbacks.
						getBlackFlag = true;
						Logger.debug(TAG, "queryBlackList onResponse");
						String errorCode = RestUtil.getErrorCode(response);

						if ("0".equals(errorCode)) {
							String strResponse = JsonUtil.getParameter(response, "return_Parameter");
							strResponse = SecurityUtils.decodeBase64(strResponse,
									Charset.forName("utf-8"));
							// If the decoded text is not valid JSON, ret stays empty, Status is
							// null, and the blacklist is left unchanged while message 10 is still
							// sent.
							Map<String, String> ret = new HashMap<String, String>();
							try {
								ret = JsonUtil.jsonToMap(new JSONObject(strResponse));
							} catch (JSONException e) {
								Logger.error(TAG, "", e);
							}
							String retStatus = ret.get("Status");
							// Only Status "0" rebuilds the blacklist. Any other status keeps the
							// previous blacklist entries.
							if (retStatus != null && !retStatus.isEmpty() && ("0").equals(retStatus)) {
								String blackList = ret.get("MACList");
								addToBlackList(blackList);
							} else {
								Logger.debug(TAG, "queryBlackList() STATUS is not 0");
							}
							handler.sendEmptyMessage(10);
						} else {
							handler.sendEmptyMessage(20);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(20);
					}
				});
		jsonReq.setRetryPolicy(retryPolicy);
		mRequestQueue.add(jsonReq);
	}

	/**
	 * Same fields as getOnlineParams.
	 */
	private JSONObject getRenameDeviceParams() {
		JSONObject js = new JSONObject();
		try {
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("token", BaseSharedPreferences.getString("token"));
			js.put("MAC", BaseSharedPreferences.getString("mac"));
			js.put("familyID", BaseSharedPreferences.getString("familyID"));
			js.put("MACAttachList", new JSONArray().toString());
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		return js;
	}

	/**
	 * Request for the names the user gave to devices.
	 */
	private void queryRenameDevice() {
		// Fallback query for user-assigned names, run only from onServerError.
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				RestUtil.getUrl("rest/getOntDeviceAttachName?", getRenameDeviceParams()),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						getRenameFlag = true;
						Logger.debug(TAG, "queryRenameDevice onResponse");
						String errorCode = RestUtil.getErrorCode(response);

						// renameList is cleared only on errCode "0", so a failed answer keeps the
						// names from the previous round.
						if ("0".equals(errorCode)) {
							/* if errCode is 0, get parameter */
							renameList.clear();
							String strResponse = JsonUtil.getParameter(response, "nameList");
							JSONArray namelist;
							try {
								if (!(strResponse.isEmpty())) {
									namelist = new JSONArray(strResponse);
									dealRenameList(namelist);
								}
							} catch (JSONException e) {
								Logger.error(TAG, "", e);
							}
							handler.sendEmptyMessage(10);
						} else {
							handler.sendEmptyMessage(20);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(20);
					}
				});

		jsonReq.setRetryPolicy(retryPolicy);
		mRequestQueue.add(jsonReq);
	}

	/**
	 * The GET_EXTAP_INFO command is Base64-encoded with the one-argument encodeBase64, unlike the
	 * UTF-8 call in getBlackParams.
	 */
	private JSONObject getApListParams() {
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObj.put("CmdType", "GET_EXTAP_INFO");
			jsonObj.put("SequenceId", SecurityUtils.getSequenceId());
			jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			jsonObject.put("token", BaseSharedPreferences.getString("token"));
			jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
			jsonObject.put("Parameter", SecurityUtils.encodeBase64(jsonObj.toString()));
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		return jsonObject;
	}

	/**
	 * Unlike the other requests, this one carries a tag and keeps Volley's default retry policy
	 * instead of retryPolicy.
	 */
	private void queryApList() {

		JSONObject jsonObject = getApListParams();
		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
				RestUtil.getUrl("rest/TransmissionOnt?", jsonObject), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Clearing first means a failed or empty answer leaves no APs.
						extApList.clear();
						getApFlag = true;
						try {
							// A response without errCode makes getString throw. That is caught,
							// and message 10 is still sent. An empty response or a non-"0" errCode
							// sends 20 instead.
							if (response.length() != 0 && "0".equals(response.getString("errCode"))
									&& response.has("return_Parameter")) {
								String resultStr = SecurityUtils
										.decodeBase64(response.getString("return_Parameter"));
								JSONObject jsonParameter = new JSONObject(resultStr);
								// A Num of "0" means there is nothing to parse, so ExternAPList is
								// read only when the count is non-zero.
								if ("0".equals(jsonParameter.optString("Status"))
										&& !("0".equals(jsonParameter.optString("Num")))) {
									String ExternAPListStr = RestUtil.getResultInfo(jsonParameter,
											"ExternAPList");
									dealApListResponse(ExternAPListStr);
								}
							} else {
								handler.sendEmptyMessage(20);
								return;
							}
						} catch (JSONException e) {
							Logger.error(TAG, "", e);
						}
						handler.sendEmptyMessage(10);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(20);
					}
				});
		jsonReq.setTag(TAG);
		mRequestQueue.add(jsonReq);

	}

	/**
	 * Entries are separated by "/" and fields by ":", in a fixed order of 12 fields, with the AP
	 * MAC at index 10 and the AP type at index 11.
	 */
	private void dealApListResponse(String externAPListStr) {
		if (!externAPListStr.isEmpty()) {
			String[] apList = externAPListStr.split("/");
			int len = apList.length;
			for (int j = 0; j < len; j++) {
				if (!StringUtils.isEmpty(apList[j])) {
					String[] apData = apList[j].split(":");
					APInfo ap = new APInfo();
					// Entries with fewer than 12 fields set nothing, so they are added only if
					// APInfo's defaults give a non-null MAC and device type.
					if (apData.length < 12) {
						// nothing to do
					} else {
						ap.setUuid(apData[0]);
						ap.setDeviceType(apData[1]);
						ap.setManufacturerOUI(apData[2]);
						ap.setSerialNumber(apData[3]);
						ap.setHardwareVersion(apData[4]);
						ap.setSoftwareVersion(apData[5]);
						ap.setDeviceStatus(apData[6]);
						ap.setUpTime(apData[7]);
						ap.setSignalIntensity(apData[8]);
						ap.setCurrentChannel(apData[9]);
						ap.setApMac(apData[10]);
						ap.setApType(apData[11]);
					}
					// The display name is the device type, a newline, then the upper-cased and
					// formatted MAC in parentheses. For device type "X", the name is "X", a
					// newline, then "(" + formatted MAC + ")".
					String apMac = ap.getApMac();
					if (apMac != null) {
						final String mac = Util.formatMac(apMac.toUpperCase(Locale.getDefault()));
						if (ap.getDeviceType() != null) {
							String name = new StringBuilder(ap.getDeviceType()).append("\n").append("(").append(mac).append(")").toString();
							ap.setName(name);
							extApList.add(ap);
						}
					}
				}
			}
		}
	}

	/**
	 * One bad array element is logged and skipped, so the other names still load.
	 */
	private void dealRenameList(JSONArray namelist) {
		DeviceInfo info;
		int len = namelist.length();
		for (int i = 0; i < len; i++) {
			try {
				info = new DeviceInfo();
				JSONObject jso = namelist.getJSONObject(i);
				String mac = JsonUtil.getParameter(jso, "MAC");
				String name = JsonUtil.getParameter(jso, "name");
				info.setMAC(mac);
				info.setName(name);
				renameList.add(info);
			} catch (JSONException e) {
				Logger.error(TAG, "", e);
			}
		}
	}

	/**
	 * Runs the three REST queries that stand in for the cache's device, name and AP data. The
	 * blacklist is queried separately in initData.
	 */
	private class MyOnServerErrorListener implements AttachDeviceCache.OnServerErrorListener {

		@Override
		public void onServerError(VolleyError error) {
			Logger.debug(TAG, "onServerError");
			queryApList();
			queryOnline();
			queryRenameDevice();

		}
	}

	/**
	 * On failure, only message 20 is posted. The flags stay false, so initDevices will not merge.
	 */
	private class MyOnRefreshDataListener implements AttachDeviceCache.OnRefreshDataListener {

		@Override
		public void onRefreshData(boolean succeed, String errorCode, VolleyError error) {
			Logger.debug(TAG, "onRefreshData:" + succeed);
			if (succeed) {
				dealDateFromCache();
			} else {
				handler.sendEmptyMessage(20);
			}
		}

	}

}
