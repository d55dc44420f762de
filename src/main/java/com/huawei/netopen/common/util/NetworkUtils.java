/*
 * Reports the device's connectivity and exchanges requests with the Wi-Fi gateway over TCP through
 * TCPUtils. The gateway address is DhcpInfo.gateway converted to dotted form by intToIp.
 * bindSearch and checkOntPwd build a packet with OntWrapper, send it to that address on PORT and
 * return the decoded reply. A reply is JSON whose return_Parameter field holds Base64 text,
 * decoded here to a string, and an empty or unparsable reply ends as an empty string. bindSearch
 * also records in BaseSharedPreferences whether the gateway answered over SSL.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.common.utils.Util;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.huawei.netopen.mobile.sdk.wrapper.OntWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkUtils {
	private NetworkUtils() {
	}

	/**
	 * Return codes of getNetworkState.
	 */
	public static final int NONE = 0;

	// wifi
	public static final int WIFI = 1;

	// 3G
	public static final int MOBILE = 2;

	/**
	 * Port used by the overloads that take only a host; the five-argument overload is given its
	 * own port.
	 */
	public static final int PORT = 17998;

	public static final String SPLIT_STR = "}\r\n\r\n";

	// 尝试重新连接次数
	public static final int RETRY_TIMES = 1;

	/**
	 * 返回连接类型 0~未连接 1~连接wifi(可能不可以连接外网) 2~连接3G
	 * 
	 * @param c
	 *            : Context
	 * @return 网络状态
	 */
	public static int getNetworkState(Context c) {
		int result = NONE;
		ConnectivityManager cwjManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileNWInfo = cwjManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo wifiNWInfo = cwjManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Mobile is tested first and returns at once, so a device with both mobile and Wi-Fi up
		// reports MOBILE. CONNECTING counts as connected for both.
		if (null != mobileNWInfo) {
			NetworkInfo.State state = mobileNWInfo.getState();
			if (null != state
					&& ((NetworkInfo.State.CONNECTED == state) || (NetworkInfo.State.CONNECTING == state))) {
				return MOBILE;
			}
		}

		if (null != wifiNWInfo) {
			NetworkInfo.State state = wifiNWInfo.getState();
			if (null != state
					&& ((NetworkInfo.State.CONNECTED == state) || (NetworkInfo.State.CONNECTING == state))) {
				result = WIFI;
			}
		}

		return result;

	}

	public static String sendMessage(String host, String content) {
		return sendMessage(host, content, Util.isOntSupportSSL());
	}

	/**
	 * Locks on the class, so only one call of this overload runs at a time across threads. The
	 * five-argument overload does not take this lock.
	 */
	public synchronized static String sendMessage(String host, String content,
			boolean supportSSL) {
		String result = "";

		int count = 0;
		Logger.debug("NetworkUtils", "sendMessage times = " + count);
		// Repeats until a non-empty reply arrives or count passes RETRY_TIMES. With RETRY_TIMES at
		// 1 that is two attempts, and two empty replies exit with count 2.
		do {
			count++;
			// support ssl
			if (supportSSL) {
				result = TCPUtils.sendNearRequest(host, PORT, content, true);
			}else {
				result = TCPUtils.sendNearRequest(host, PORT, content, false);
			}
		} while (StringUtils.isEmpty(result) && count <= RETRY_TIMES);

		// 校验返回结果
		if (StringUtils.isEmpty(result)) {
			Logger.error("NetworkUtils", "WRONG, try " + count + " times, also return result empty");
			result = "";
		} else if (ErrorCode.ONT_SSL_FAILED.equals(result)) {
			return result;
		} else {
			try
			{
				// A reply that is not JSON, or that lacks return_Parameter, throws JSONException
				// and yields an empty string.
				JSONObject jObject = new JSONObject(result);
				String rtnParam = jObject.getString("return_Parameter");
				result = Util.byte2String(Base64.decode(rtnParam));
			}
			catch (JSONException e)
			{
				result = "";
				Logger.debug("NetworkUtils", "", e);
			}
		}
		Logger.debug("NetworkUtils", "send result = " + result);
		return result;
	}

	public static String sendMessage(String host, int port, String content,
			byte[] key, boolean useTLS) {
		Logger.debug("NetworkUtils--91", "message = ");
		String result = "";
		try {

			// Also gives two attempts. Unlike the three-argument overload, the SSL-failure marker
			// is not singled out and goes to the JSON parser.
			int times = 1; // 重试次数
			int count = 0;
			Logger.debug("NetworkUtils--130", "times = " + count);
			do {
				count++;
				result = TCPUtils.sendNearRequest(host, port, content, useTLS);
			} while (StringUtils.isEmpty(result) && count <= times);

			// 校验返回结果
			if (StringUtils.isEmpty(result)) {
				Logger.error("NetworkUtils", "WRONG, try " + count + " times, also return result empty");
				return "";
			} else {
				JSONObject jObject = new JSONObject(result);
				String rtnParam = jObject.getString("return_Parameter");
				result = Util.byte2String(Base64.decode(rtnParam));
			}

		} catch (JSONException e) {
			result = "";
			Logger.debug("NetworkUtils--249", "", e);
		}
		return result;

	}

	/**
	 * ip int型转成string
	 * 
	 * @param ip
	 * 
	 * @return 返回ip的正确表现
	 */
	public static String intToIp(int ip) {
		// The lowest byte is the first octet, so 0x0101A8C0 gives 192.168.1.1. The & 0xFF also
		// removes sign bits that >> copies in when the top byte is 128 or more.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + (ip >> 24 & 0xFF);
	}

	public static String getMacAddress(Context context) {
		// Twelve zeros are returned when there is no Wi-Fi manager, no connection info or an empty
		// address. Otherwise colons are removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
		String result = "000000000000";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager
				.getConnectionInfo();
		if (null != wifiInfo) {
			if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
				result = wifiInfo.getMacAddress().replace(":",
						"");
			}
		} else {
			result = "000000000000";
		}
		return result;
	}

	// 获取 wifi host地址
	public static String getWifiHost(Context c) {
		String host = null;
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State netState = info != null ? info.getState() : null;

		// Needs CONNECTED, which is stricter than getNetworkState, where CONNECTING also counts;
		// in every other case null is returned.
		if (null != netState && NetworkInfo.State.CONNECTED == netState) {
			WifiManager wm = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wm.getDhcpInfo() == null ? null : wm
					.getDhcpInfo();
			if (dhcpInfo != null) {
				// 获取路由器ip地址,即默认网关
				int gateway = dhcpInfo.gateway;
				host = intToIp(gateway);
			}
		}
		return host;
	}

	/**
	 * Bind search
	 * 
	 * @return 网关返回结果，失败时为空
	 */
	public static String bindSearch(Context context) {
		String result = "";

		// A null from getDhcpInfo, caused by a null context or no DHCP data, leaves the empty
		// result.
		DhcpInfo dhcpInfo = NetworkUtils.getDhcpInfo(context);
		if (null == dhcpInfo) {
			Logger.error("NetworkUtils", "dhcpInfo is null");
		} else {
			JSONObject postData = OntWrapper.getBindSearchPacket();
			String host = NetworkUtils.intToIp(dhcpInfo.gateway);

			// SSL is tried first, and the SSL-failure marker triggers one plain retry and stores
			// OntSupportSSL as 0. Any other non-empty reply stores it as 1. IsOntBindsearch
			// becomes 1 whenever either path gets a reply, and an empty SSL reply changes neither
			// key.
			result = NetworkUtils.sendMessage(host, postData.toString(), true);
			if (ErrorCode.ONT_SSL_FAILED.equals(result)) {
				BaseSharedPreferences.setString("OntSupportSSL",
						"0");

				result = NetworkUtils.sendMessage(host, postData.toString(), false);
				if (!StringUtils.isEmpty(result)) {
					BaseSharedPreferences.setString(
							"IsOntBindsearch",
							"1");
				}
			} else if (!StringUtils.isEmpty(result)) {
				BaseSharedPreferences.setString("OntSupportSSL",
						"1");
				BaseSharedPreferences.setString(
						"IsOntBindsearch",
						"1");
			}
		}
		return result;
	}

	public static String checkOntPwd(Context context, String username,
			String password) {
		String result = "";

		DhcpInfo dhcpInfo = NetworkUtils.getDhcpInfo(context);
		if (null == dhcpInfo) {
			Logger.error("NetworkUtils", "dhcpInfo is null");
		} else {
			JSONObject postData = OntWrapper.checkPasswdParamPacket(username,
					password);
			String host = NetworkUtils.intToIp(dhcpInfo.gateway);

			// The two-argument overload takes its SSL choice from Util.isOntSupportSSL() instead
			// of forcing it.
			result = NetworkUtils.sendMessage(host, postData.toString());
		}
		return result;

	}

	/**
	 * 获取DHCP信息
	 * 
	 * @return DhcpInfo
	 */
	public static DhcpInfo getDhcpInfo(Context c) {
		DhcpInfo info = null;
		if (null != c) {
			WifiManager wm = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);
			info = wm.getDhcpInfo();
		}
		return info;
	}

	public static String getLocalWiFiIP(Context m_context)
	{
		String ip = null;		
		WifiManager wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		if (null == wifiInfo) {
			Logger.warn("NetworkUtils", "maybe no wifi");
		} else {
			ip = NetworkUtils.intToIp(wifiInfo.getIpAddress());
		}
		return ip;
	}
}
