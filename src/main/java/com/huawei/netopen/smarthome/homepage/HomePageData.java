/*
 * Plain holder for home page state: JSON arrays and objects from device queries, device and video
 * lists, sensor readings kept as strings, and timeout and offline flags. Each field has a getter
 * and setter that store and return the reference as is, with no copying or validation. A caller
 * that mutates a returned list or JSON value therefore changes this object's state. Some fields
 * start as empty containers and others as null, so readers must check the nullable ones.
 */
package com.huawei.netopen.smarthome.homepage;

import com.huawei.netopen.common.entity.VideoInfo;
import com.huawei.netopen.smarthome.smartdevice.SecurityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据<br>
 */
public class HomePageData {

	private boolean secuityType = false;

	/**
	 * Null until set, unlike airQulityArray and the other arrays created empty below;
	 * securityArray and socketArray also start null.
	 */
	private JSONArray doorArray; // 门

	private JSONArray securityArray; // 红外

	private JSONArray socketArray; // 插座

	// 空气质量
	private JSONArray airQulityArray = new JSONArray();

	/**
	 * Both mode objects start null, so their getters may return null before a response is stored.
	 */
	private JSONObject getCurrentModeReturn; // 查询模式

	private JSONObject setCurrentModeReturn; // 设置模式

	/**
	 * Null until set, and separate from smartDeviceListData, which starts as an empty array.
	 */
	private JSONArray smartDeviceList;

	private List<SecurityInfo> showSensorData = new ArrayList<SecurityInfo>();

	/**
	 * Boxed and null until set; unboxing an unset value into an int throws NullPointerException.
	 */
	private Integer smartDeviceNum = null;

	private List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();

	/**
	 * The timeout flags start false and change only through their setters.
	 */
	private boolean getSmartDeviceTimeoutFlag = false;

	private boolean getOnlineDeviceTimeoutFlag = false;
	// ont下线标志
	private boolean ontOfflineFlag = false;

	/**
	 * Boxed like smartDeviceNum, so it is null rather than zero before a value is stored.
	 */
	private Integer ontLength = null;

	/**
	 * Humidity, temperature and dust values are kept as strings and are null until set; no number
	 * parsing happens here.
	 */
	private String humidity = null;

	private String temperature = null;

	private String dustPercent = null;

	/**
	 * Starts as an empty list, so it can be iterated without a null check; passing null to the
	 * setter undoes that.
	 */
	private List<HomePageDevice> webCameraList = new ArrayList<HomePageDevice>();

	private List<HomePageDevice> contactSensorList = new ArrayList<HomePageDevice>();

	/**
	 * Starts as an empty JSON object rather than null.
	 */
	private JSONObject trafficObject = new JSONObject();

	/**
	 * Both download URLs start null.
	 */
	private String videoDownloadUrl =null;

	private String imageDownloadUrl =null;

	private JSONArray webviewData = new JSONArray();

	/**
	 * Null until set, while customSceneArray next to it starts empty.
	 */
	private JSONArray ontInfoData;
	private JSONArray customSceneArray = new JSONArray();

	// 智能设备列表
	private JSONArray smartDeviceListData = new JSONArray();

	/**
	 * Returns the stored array itself, so entries added to it are seen by every holder of this
	 * object.
	 */
	public JSONArray getSmartDeviceListData() {
		return smartDeviceListData;
	}

	public void setSmartDeviceListData(JSONArray smartDeviceListData) {
		this.smartDeviceListData = smartDeviceListData;
	}

	public JSONArray getCustomSceneArray() {
		return customSceneArray;
	}

	public void setCustomSceneArray(JSONArray customSceneArray) {
		this.customSceneArray = customSceneArray;
	}

	public JSONArray getOntInfoData() {
		return ontInfoData;
	}

	public void setOntInfoData(JSONArray ontInfoData) {
		this.ontInfoData = ontInfoData;
	}

	public Integer getOntLength() {
		return ontLength;
	}

	public void setOntLength(Integer ontLength) {
		this.ontLength = ontLength;
	}

	public JSONObject getTrafficObject() {
		return trafficObject;
	}

	public void setTrafficObject(JSONObject trafficObject) {
		this.trafficObject = trafficObject;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public List<HomePageDevice> getWebCameraList() {
		return webCameraList;
	}

	public void setWebCameraList(List<HomePageDevice> webCameraList) {
		// Replaces the reference; later changes to the passed list are visible through
		// getWebCameraList.
		this.webCameraList = webCameraList;
	}

	public List<HomePageDevice> getContactSensorList() {
		return contactSensorList;
	}

	public void setContactSensorList(List<HomePageDevice> contactSensorList) {
		this.contactSensorList = contactSensorList;
	}

	public String getDustPercent() {
		return dustPercent;
	}

	public void setDustPercent(String dustPercent) {
		this.dustPercent = dustPercent;
	}

	public List<SecurityInfo> getShowSensorData() {
		return showSensorData;
	}

	public void setShowSensorData(List<SecurityInfo> showSensorData) {
		this.showSensorData = showSensorData;
	}

	public List<VideoInfo> getVideoInfoList() {
		return videoInfoList;
	}

	public void setVideoInfoList(List<VideoInfo> videoInfoList) {
		this.videoInfoList = videoInfoList;
	}

	public String getVideoDownloadUrl() {
		return videoDownloadUrl;
	}

	public void setVideoDownloadUrl(String videoDownloadUrl) {
		this.videoDownloadUrl = videoDownloadUrl;
	}

	public String getImageDownloadUrl() {
		return imageDownloadUrl;
	}

	public void setImageDownloadUrl(String imageDownloadUrl) {
		this.imageDownloadUrl = imageDownloadUrl;
	}

	public JSONArray getDoorArray() {
		return doorArray;
	}

	public void setDoorArray(JSONArray doorArray) {
		this.doorArray = doorArray;
	}

	public JSONArray getSecurityArray() {
		return securityArray;
	}

	public void setSecurityArray(JSONArray securityArray) {
		this.securityArray = securityArray;
	}

	public JSONArray getSocketArray() {
		return socketArray;
	}

	public void setSocketArray(JSONArray socketArray) {
		this.socketArray = socketArray;
	}

	public JSONArray getAirQulityArray() {
		return airQulityArray;
	}

	public void setAirQulityArray(JSONArray airQulityArray) {
		this.airQulityArray = airQulityArray;
	}

	public JSONArray getWebviewData() {
		return webviewData;
	}

	public void setWebviewData(JSONArray webviewData) {
		this.webviewData = webviewData;
	}

	public boolean isSecuityType() {
		return secuityType;
	}

	public void setSecuityType(boolean secuityType) {
		this.secuityType = secuityType;
	}

	public JSONObject getGetCurrentModeReturn() {
		return getCurrentModeReturn;
	}

	public void setGetCurrentModeReturn(JSONObject getCurrentModeReturn) {
		this.getCurrentModeReturn = getCurrentModeReturn;
	}

	public JSONObject getSetCurrentModeReturn() {
		return setCurrentModeReturn;
	}

	public void setSetCurrentModeReturn(JSONObject setCurrentModeReturn) {
		this.setCurrentModeReturn = setCurrentModeReturn;
	}

	public JSONArray getSmartDeviceList() {
		return smartDeviceList;
	}

	public void setSmartDeviceList(JSONArray smartDeviceList) {
		this.smartDeviceList = smartDeviceList;
	}

	public Integer getSmartDeviceNum() {
		return smartDeviceNum;
	}

	public void setSmartDeviceNum(Integer smartDeviceNum) {
		this.smartDeviceNum = smartDeviceNum;
	}

	public boolean isGetSmartDeviceTimeoutFlag() {
		return getSmartDeviceTimeoutFlag;
	}

	public void setGetSmartDeviceTimeoutFlag(boolean getSmartDeviceTimeoutFlag) {
		this.getSmartDeviceTimeoutFlag = getSmartDeviceTimeoutFlag;
	}

	public boolean isGetOnlineDeviceTimeoutFlag() {
		return getOnlineDeviceTimeoutFlag;
	}

	public void setGetOnlineDeviceTimeoutFlag(boolean getOnlineDeviceTimeoutFlag) {
		this.getOnlineDeviceTimeoutFlag = getOnlineDeviceTimeoutFlag;
	}

	/**
	 * The accessors use the ONT spelling, while the field is named ontOfflineFlag.
	 */
	public boolean isONTOfflineFlag() {
		return ontOfflineFlag;
	}

	public void setONTOfflineFlag(boolean ontOfflineFlag) {
		this.ontOfflineFlag = ontOfflineFlag;
	}
}
