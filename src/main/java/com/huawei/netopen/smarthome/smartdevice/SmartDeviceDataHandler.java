/*
 * Turns the gateway's smart-device JSON into display lists and runs device actions.
 * parseDeviceListData matches each device to a plugin product and fills a DeviceInfo with icons, a
 * status text and evaluated action rules. When asked, it stores the result and passes it to
 * distributeListData, which sorts by serial number and builds a room-grouped and a catalog-grouped
 * flat list of header and device items. Those two lists and deviceList are the state the other
 * public methods read. clickActionBut sends an item's action, then re-reads that one device and
 * patches its items in both lists before reporting through DeviceListUpdateHandler.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceListItem;
import com.huawei.netopen.common.entity.RenderedActionInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDeviceDataHandler {
	private static final String TAG = SmartDeviceDataHandler.class.getName();
	/**
	 * Set by the last parseDeviceListData call when an online device with no room has a matching
	 * non-hub plugin product; read through hasPreAddDevice.
	 */
	private boolean preAddflag = false;
	/**
	 * Replaced only when parseDeviceListData runs with onlySmart true; getDeviceBundle searches it
	 * by serial number.
	 */
	private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();// 设备数据
	/**
	 * Flat list for the room view: each room's header item (title only, no serial) is followed by
	 * that room's device items.
	 */
	private List<DeviceListItem> roomDeviceItemList = new ArrayList<DeviceListItem>();// 房间类型展现数据
	/**
	 * Same header-then-devices layout as the room list, grouped by catalog name instead;
	 * clickActionBut looks items up here.
	 */
	private List<DeviceListItem> typeDeviceItemList = new ArrayList<DeviceListItem>();// 设备类型展现数据

	/**
	 * Selects which of the two item lists getDeviceListItemBySn searches.
	 */
	private enum DeviceCatalog {
		ROOM, TYPE
	}

	/**
	 * Builds DeviceInfo objects from the array; pluginList supplies product descriptions and must
	 * not be null once an entry with a room is reached. A null array returns early, leaving all
	 * lists untouched.
	 */
	public void parseDeviceListData(JSONArray tmpArray, List<Plugin> pluginList, boolean onlySmart) {
		// Reset first so the flag reflects only this call's data, even when the array is null.
		preAddflag = false;
		if (null == tmpArray) {
			return;
		}
		List<DeviceInfo> tmpDeviceList = new ArrayList<DeviceInfo>();
		for (int i = 0; i < tmpArray.length(); i++) {
			try {
				JSONObject deviceInfo = tmpArray.getJSONObject(i);
				JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");
				String roomName = JsonUtil.getParameter(basicInfo, "roomName");
				String status = JsonUtil.getParameter(basicInfo, "status");
				String brand = JsonUtil.getParameter(basicInfo, "brand");
				String deviceType = JsonUtil.getParameter(basicInfo, "productName");
				// Devices without a room are never listed; they only raise preAddflag if they are
				// online, have brand and product name, and a non-hub plugin product matches.
				if (null == roomName || roomName.isEmpty()) {
					if ("online".equalsIgnoreCase(status) && !StringUtils.isEmpty(brand) && !StringUtils.isEmpty(deviceType)
							&& getPluginOnDevice(pluginList, brand, deviceType)) {
						preAddflag = true;
					}
					continue;
				}
				// Stays false unless a matching plugin product declares a hub device class; hub
				// devices are dropped at the end.
				boolean isDongle = false;
				DeviceInfo dev = new DeviceInfo();
				// 公共属性
				dev.setSn(JsonUtil.getParameter(basicInfo, "sn"));
				dev.setBrand(brand);
				dev.setTypeName(deviceType);
				dev.setName(JsonUtil.getParameter(basicInfo, "name"));
				dev.setRoomName(roomName);
				dev.setStatus(status);
				String mac = JsonUtil.getParameter(basicInfo, "mac");
				// The state is found one level down, in whichever top-level object of the device
				// entry has a "state" key.
				String state = getStrFromJson(deviceInfo, "state");
				if (!StringUtils.isEmpty(state)) {
					dev.setState(state);
				}
				// Plain online/offline text is the default; an online device may later get a
				// template-based text from its product.
				if ("online".equalsIgnoreCase(status)) {
					dev.setStatusInfo(BaseApplication.getInstance().getString(R.string.online));
				} else {
					dev.setStatusInfo(BaseApplication.getInstance().getString(R.string.offline));
				}
				// 获取品牌设备描述
				int size = pluginList.size();
				Product product = null;
				// Walks plugins in list order. A plugin whose brand is null matches any brand, and
				// the loop keeps going after it, so a later brand-specific plugin can overwrite
				// the fields it set.
				for (int j = 0; j < size; j++) {
					Plugin plugin = pluginList.get(j);
					Products products = plugin.getProducts();
					if (null == products) {
						continue;
					}
					// Products are looked up by the device's product name; a plugin without that
					// product is skipped.
					product = products.getProducts().get(dev.getTypeName());
					if (null == product) {
						continue;
					}
					String strBrand = products.getBrand();
					String brandResource = products.getBrandResource();
					// Example: device brand "Acme" matches a plugin brand "ACME" (case is
					// ignored), but not "Other"; a null plugin brand matches both.
					if (null == strBrand || dev.getBrand().equalsIgnoreCase(strBrand)) {
						// A hub class in the product stops the search at once, before any field is
						// filled, and the device is later excluded.
						isDongle = isDongleDev(product.getDeviceClasses());
						if (isDongle) {
							break;
						}
						DeviceClass deviceClass = product.getDefaultClass();
						EntryView entryView = deviceClass.getView();
						if (null != entryView) {
							dev.setIcon(entryView.getIcon());
							dev.setOfflineIconPath(entryView.getIconOffline());
							dev.setOnLineIconPath(entryView.getIcon());
						}
						// Rendered actions are evaluated only for online devices; offline ones
						// keep no actions and show the offline icon.
						if ("online".equalsIgnoreCase(status)) {
							String statusInfo = parseStatusInfo(product, deviceInfo);
							if (!StringUtils.isEmpty(statusInfo)) {
								dev.setStatusInfo(statusInfo);
							}
							List<RenderedActionInfo> renderedActionInfos = parseRenderedInfo(product, deviceInfo);
							dev.setRenderedActions(renderedActionInfos);
						} else {
							if (entryView != null) {
								dev.setIcon(entryView.getIconOffline());
							}
						}
						if (!StringUtils.isEmpty(mac)) {
							dev.setMac(mac);
						}
						dev.setCatalogName(product.getCatalogResource());
						dev.setCatalogKey(product.getCatalog());
						if (null != deviceClass.getView() && null != deviceClass.getView().getDeviceControlEntry()) {
							dev.setControlEntry(deviceClass.getView().getDeviceControlEntry());
						}
						dev.setProduct(product);
						dev.setBrandResource(brandResource);
						dev.setDeviceTypeResource(product.getTitle());
						dev.setDriverVersion(plugin.getPluginVersion());
						// A brand-specific match is final; only null-brand matches let the search
						// continue.
						if (strBrand != null) {
							break;
						}
					}
				}
				// 去掉猫管家
				if (!isDongle) {
					tmpDeviceList.add(dev);
				}
			} catch (JSONException e) {
				// A malformed entry is logged and skipped; the remaining entries are still parsed.
				Logger.error(TAG, "parseDeviceListData has errJson", e);
			}
		}
		// With onlySmart false the parsed list is discarded, but preAddflag still reflects this
		// call.
		if (onlySmart) {
			deviceList.clear();
			deviceList.addAll(tmpDeviceList);
			distributeListData(deviceList);
		}
	}

	/**
	 * 从json串中获取某一个串
	 */
	private String getStrFromJson(JSONObject targetJson, String matchKey) {
		// Returns "" when no nested object holds a non-empty value for the key.
		String tmpStr = "";
		Iterator<String> it = targetJson.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				// Only values that are JSON objects are searched; for any other value
				// getJSONObject throws, and it is logged and skipped. Example:
				// {"basic":{…},"status":{"switch1":"on"}} with key switch1 gives "on".
				JSONObject nested = targetJson.getJSONObject(key);
				if (nested.has(matchKey)) {
					tmpStr = nested.optString(matchKey, "");
					// A present but empty value does not end the search, so a later object with a
					// non-empty value can still win.
					if (!tmpStr.isEmpty()) {
						break;
					}
				}
			} catch (JSONException e) {
				Logger.error(TAG, "", e);
			}
		}
		return tmpStr;
	}

	/**
	 * Empties the stored devices and both display lists; the list objects are kept, so references
	 * from the getters stay valid.
	 */
	public void clearHistroyData() {
		if (null != deviceList) {
			deviceList.clear();
		}
		roomDeviceItemList.clear();
		typeDeviceItemList.clear();
	}

	/**
	 * Sorts the given list in place, so passing the deviceList field reorders it, then rebuilds
	 * both display lists from it.
	 */
	public void distributeListData(List<DeviceInfo> deviceList) {
		if (null != deviceList) {
			devListSort(deviceList);
			deviceListByRoom(deviceList);
			deviceListByType(deviceList);
		}
	}

	private void deviceListByType(List<DeviceInfo> deviceList) {
		List<DeviceListItem> tmpTypeDeviceItemList = new ArrayList<DeviceListItem>();
		// LinkedHashMap keeps catalogs in first-seen order; since devices arrive sorted by serial,
		// each catalog appears where its lowest-serial device does.
		Map<String, List<DeviceListItem>> deviceTypeMap = new LinkedHashMap<String, List<DeviceListItem>>();
		for (DeviceInfo devInfo : deviceList) {
			if (null == devInfo) {
				continue;
			}
			String roomName = devInfo.getRoomName();
			String deviceType = devInfo.getCatalogName();
			if (StringUtils.isEmpty(deviceType)) {
				// Devices without a catalog name are grouped under the localized "other" catalog
				// title.
				deviceType = BaseApplication.getInstance().getString(R.string.otherCatalog);
			}
			if (deviceTypeMap.get(deviceType) == null) {
				deviceTypeMap.put(deviceType, new ArrayList<DeviceListItem>());
			}
			DeviceListItem deviceListItem = new DeviceListItem();
			deviceListItem.setDeviceSn(devInfo.getSn());
			// In this view the room is appended to the name, e.g. "Lamp(Kitchen)", since devices
			// from several rooms share a group.
			deviceListItem.setDeviceName(devInfo.getName() + "(" + roomName + ")");
			deviceListItem.setDeviceStatus(devInfo.getStatusInfo());
			deviceListItem.setIcon(devInfo.getIcon());
			if ("online".equalsIgnoreCase(devInfo.getStatus())) {
				deviceListItem.setOnline(true);
			}
			List<RenderedActionInfo> renderedActions = devInfo.getRenderedActions();
			if (renderedActions != null && !renderedActions.isEmpty()) {
				// Every action whose rule holds overwrites the previous one, so the last matching
				// action in list order sets the button.
				for (RenderedActionInfo renderedActionInfo : renderedActions) {
					if (getRightAction(renderedActionInfo)) {
						deviceListItem.setActButTxt(renderedActionInfo.getTitle());
						deviceListItem.setActionStr(renderedActionInfo.getName());
						deviceListItem.setDeviceClass(renderedActionInfo.getClassName());
					}
				}
			}
			deviceTypeMap.get(deviceType).add(deviceListItem);
		}
		// Example: A(light), B(sensor), C(light) becomes [header light, A, C, header sensor, B].
		for (Map.Entry<String, List<DeviceListItem>> deviceTypeEntry : deviceTypeMap.entrySet()) {
			String deviceType = deviceTypeEntry.getKey();
			DeviceListItem deviceListItem = new DeviceListItem();
			deviceListItem.setTitle(deviceType);
			tmpTypeDeviceItemList.add(deviceListItem);
			tmpTypeDeviceItemList.addAll(deviceTypeEntry.getValue());
		}
		deviceTypeMap.clear();
		// The field is cleared and refilled rather than reassigned, so lists already handed out by
		// getTypeDeviceList see the new content.
		typeDeviceItemList.clear();
		typeDeviceItemList.addAll(tmpTypeDeviceItemList);
	}

	/**
	 * Same build as deviceListByType, grouped by room name and with the bare device name, since
	 * the header already names the room.
	 */
	private void deviceListByRoom(List<DeviceInfo> deviceList) {
		List<DeviceListItem> tmpRoomDeviceItemList = new ArrayList<DeviceListItem>();
		Map<String, List<DeviceListItem>> deviceRoomMap = new LinkedHashMap<String, List<DeviceListItem>>();
		for (DeviceInfo devInfo : deviceList) {
			if (null == devInfo) {
				continue;
			}
			String roomName = devInfo.getRoomName();
			if (deviceRoomMap.get(roomName) == null) {
				deviceRoomMap.put(roomName, new ArrayList<DeviceListItem>());
			}
			DeviceListItem deviceListItem = new DeviceListItem();
			deviceListItem.setDeviceSn(devInfo.getSn());
			deviceListItem.setDeviceName(devInfo.getName());
			deviceListItem.setDeviceStatus(devInfo.getStatusInfo());
			deviceListItem.setIcon(devInfo.getIcon());
			if ("online".equalsIgnoreCase(devInfo.getStatus())) {
				deviceListItem.setOnline(true);
			}
			List<RenderedActionInfo> renderedActions = devInfo.getRenderedActions();
			if (renderedActions != null && !renderedActions.isEmpty()) {
				for (RenderedActionInfo renderedActionInfo : renderedActions) {
					if (getRightAction(renderedActionInfo)) {
						deviceListItem.setActButTxt(renderedActionInfo.getTitle());
						deviceListItem.setActionStr(renderedActionInfo.getName());
						deviceListItem.setDeviceClass(renderedActionInfo.getClassName());
					}
				}
			}
			deviceRoomMap.get(roomName).add(deviceListItem);
		}
		for (Map.Entry<String, List<DeviceListItem>> deviceTypeEntry : deviceRoomMap.entrySet()) {
			String roomName = deviceTypeEntry.getKey();
			DeviceListItem deviceListItem = new DeviceListItem();
			deviceListItem.setTitle(roomName);
			tmpRoomDeviceItemList.add(deviceListItem);
			tmpRoomDeviceItemList.addAll(deviceTypeEntry.getValue());
		}
		deviceRoomMap.clear();
		roomDeviceItemList.clear();
		roomDeviceItemList.addAll(tmpRoomDeviceItemList);
	}

	/**
	 * Sorts in place by serial number as plain strings, e.g. "A10" before "A9". Pairs where either
	 * serial is empty compare as equal.
	 */
	public void devListSort(List<DeviceInfo> devList) {
		if (null != devList) {
			Collections.sort(devList, new Comparator<DeviceInfo>() {
				@Override
				public int compare(DeviceInfo lhs, DeviceInfo rhs) {
					if (!TextUtils.isEmpty(lhs.getSn()) && !TextUtils.isEmpty(rhs.getSn())) {
						return lhs.getSn().compareTo(rhs.getSn());
					} else {
						return 0;
					}
				}

			});
		}
	}

	public boolean hasPreAddDevice() {
		return preAddflag;
	}

	/**
	 * Returns the live field, not a copy; later rebuilds and updateDeviceInfo change what the
	 * caller holds.
	 */
	public List<DeviceListItem> getRoomDeviceList() {
		return roomDeviceItemList;
	}

	public List<DeviceListItem> getTypeDeviceList() {
		return typeDeviceItemList;
	}

	/**
	 * Sends the action stored on the catalog-list item for this serial. If no item matches,
	 * nothing is sent and the handler is never called.
	 */
	public void clickActionBut(final String sn, final DeviceListUpdateHandler deviceListUpdateHandler) {
		DeviceListItem deviceListItem = getDeviceListItemBySn(sn, DeviceCatalog.TYPE);
		if (deviceListItem != null) {
			// Missing class or action names are sent as empty strings.
			String deviceClass = deviceListItem.getDeviceClass() == null ? "" : deviceListItem.getDeviceClass();
			String action = deviceListItem.getActionStr() == null ? "" : deviceListItem.getActionStr();

			ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
			ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {
				@Override
				public void onResponse(RequestResult<JSONObject> response) {
					// Result code "0" means success; only then is the device re-read before the
					// handler is told.
					if (response.getResult() != null && "0".equals(response.getResult())) {
						updateStateAfterAction(sn, deviceListUpdateHandler);
					} else {
						deviceListUpdateHandler.update(false);
					}
				}
			});
			// The action carries an empty JSON object as its parameters.
			serviceAdapter.smartDeviceDoAction(sn, deviceClass, action, new JSONObject().toString());
		}
	}

	/**
	 * 执行action后更新设备状态和执行按钮名字、action
	 */
	private void updateStateAfterAction(final String deviceSn, final DeviceListUpdateHandler deviceListUpdateHandler) {
		// Re-reads one device after an action and patches its items in both display lists; the
		// product comes from PluginManager by brand and product name, not from pluginList.
		ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
		ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {
			@Override
			public void onResponse(RequestResult<JSONObject> response) {
				if (response.getResult() != null && "0".equals(response.getResult())) {
					try {
						if (response.getData().getJSONArray("deviceList") != null) {
							JSONArray deviceArray = response.getData().getJSONArray("deviceList");
							JSONObject deviceInfo = null;
							if (deviceArray.length() > 0) {
								// The request lists a single serial, so only the first returned
								// entry is used; an empty array leaves the items unchanged.
								deviceInfo = deviceArray.getJSONObject(0);
							}

							if (deviceInfo != null) {
								FindDeviceInfo dev = new FindDeviceInfo();
								JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");
								String status = JsonUtil.getParameter(basicInfo, "status");
								dev.setStatus(status);
								dev.setSn(deviceSn);
								String brand = JsonUtil.getParameter(basicInfo, "brand");
								String deviceType = JsonUtil.getParameter(basicInfo, "productName");
								PluginManager pm = PluginManager.getInstance();
								// With no matching product nothing is patched, yet the handler
								// still gets true below.
								Product product = pm.getSmartHomeProduct(brand, deviceType);
								if (null != product) {
									DeviceClass deviceClass = product.getDefaultClass();
									EntryView entryView = deviceClass.getView();
									if (null != entryView) {
										dev.setIcon(entryView.getIcon());
										dev.setOfflineIconPath(entryView.getIconOffline());
										dev.setOnLineIconPath(entryView.getIcon());
									}
									if ("online".equalsIgnoreCase(status)) {
										dev.setStatusInfo(BaseApplication.getInstance().getString(R.string.online));
										String statusInfo = parseStatusInfo(product, deviceInfo);
										if (!StringUtils.isEmpty(statusInfo)) {
											dev.setStatusInfo(statusInfo);
										}
										List<RenderedActionInfo> renderedActionInfos = parseRenderedInfo(product, deviceInfo);
										dev.setRenderedActions(renderedActionInfos);
									} else {
										dev.setStatusInfo(BaseApplication.getInstance().getString(R.string.offline));
										dev.setIcon(dev.getOfflineIconPath());
									}
									// Changes both display items in place; deviceList keeps its
									// older DeviceInfo.
									updateDeviceInfo(dev);
								}
							}

							// Any response that reached the device array counts as success,
							// whether or not a device was patched.
							deviceListUpdateHandler.update(true);
							return;
						}
					} catch (JSONException e) {
						Logger.debug(TAG, "", e);
					}
				}
				// Reached for a non-"0" result or a JSONException, such as a missing "deviceList"
				// array.
				deviceListUpdateHandler.update(false);
			}
		});
		// The device list service is asked for just this one serial.
		List<String> snList = new ArrayList<String>();
		snList.add(deviceSn);
		serviceAdapter.getSmartDeviceList(snList);
	}

	/**
	 * Returns null for a null serial or when no stored device has it; otherwise the first device
	 * with that serial is copied into the bundle.
	 */
	public Bundle getDeviceBundle(String sn) {
		Bundle entryBundle = null;
		if (sn == null || deviceList == null) {
			return entryBundle;
		}
		for (DeviceInfo devInfo : deviceList) {
			String roomName = devInfo.getRoomName();
			if (!sn.equals(devInfo.getSn())) {
				continue;
			}
			entryBundle = new Bundle();
			String controlEntry = devInfo.getControlEntry();
			if (!StringUtils.isEmpty(controlEntry)) {// 判断路径是否存在
				File tmpFile = new File(controlEntry);
				if (tmpFile.exists()) {
					controlEntry = "file://" + controlEntry;
				} else {
					controlEntry = "";
				}
			} else {
				controlEntry = "";
			}
			entryBundle.putString("deviceControlEntry", controlEntry);
			entryBundle.putString("status", devInfo.getStatus());
			entryBundle.putString("name", devInfo.getName());
			// The room name is stored under the key "roomId".
			entryBundle.putString("roomId", roomName);
			entryBundle.putString("typeName", devInfo.getTypeName());
			entryBundle.putString("brand", devInfo.getBrand());
			entryBundle.putString("sn", devInfo.getSn());
			entryBundle.putString("deviceTypeResource", devInfo.getDeviceTypeResource());
			entryBundle.putString("brandResource", devInfo.getBrandResource());
			entryBundle.putString("deviceDriverVersion", devInfo.getDriverVersion());
			entryBundle.putString("mac", devInfo.getMac());
			break;
		}
		return entryBundle;
	}

	/**
	 * Both lookups are expected to find an item; the room and catalog lists hold separate item
	 * objects, so each is updated.
	 */
	private void updateDeviceInfo(FindDeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			String sn = deviceInfo.getSn();
			DeviceListItem typeDeviceListItem = getDeviceListItemBySn(sn, DeviceCatalog.TYPE);
			DeviceListItem roomDeviceListItem = getDeviceListItemBySn(sn, DeviceCatalog.ROOM);
			typeDeviceListItem.setDeviceStatus(deviceInfo.getStatusInfo());
			roomDeviceListItem.setDeviceStatus(deviceInfo.getStatusInfo());
			typeDeviceListItem.setIcon(deviceInfo.getIcon());
			roomDeviceListItem.setIcon(deviceInfo.getIcon());
			boolean online = "online".equalsIgnoreCase(deviceInfo.getStatus());
			typeDeviceListItem.setOnline(online);
			roomDeviceListItem.setOnline(online);
			// Action fields are cleared first so a device whose rules no longer hold loses its
			// button; the last matching action then sets it again.
			typeDeviceListItem.setActButTxt(null);
			typeDeviceListItem.setActionStr(null);
			typeDeviceListItem.setDeviceClass(null);
			roomDeviceListItem.setActButTxt(null);
			roomDeviceListItem.setActionStr(null);
			roomDeviceListItem.setDeviceClass(null);
			List<RenderedActionInfo> renderedActions = deviceInfo.getRenderedActions();
			if (renderedActions != null && !renderedActions.isEmpty()) {
				for (RenderedActionInfo renderedActionInfo : renderedActions) {
					if (getRightAction(renderedActionInfo)) {
						roomDeviceListItem.setActButTxt(renderedActionInfo.getTitle());
						roomDeviceListItem.setActionStr(renderedActionInfo.getName());
						roomDeviceListItem.setDeviceClass(renderedActionInfo.getClassName());

						typeDeviceListItem.setActButTxt(renderedActionInfo.getTitle());
						typeDeviceListItem.setActionStr(renderedActionInfo.getName());
						typeDeviceListItem.setDeviceClass(renderedActionInfo.getClassName());
					}
				}
			}
		}
	}

	/**
	 * Header items have no serial and are skipped; the first item with the serial is returned, or
	 * null when the list is empty or none matches.
	 */
	private DeviceListItem getDeviceListItemBySn(String sn, DeviceCatalog deviceCatalog) {
		List<DeviceListItem> targetList;
		if (deviceCatalog == DeviceCatalog.TYPE) {
			targetList = typeDeviceItemList;
		} else {
			targetList = roomDeviceItemList;
		}
		if (sn == null || targetList.isEmpty()) {
			return null;
		}
		for (DeviceListItem item : targetList) {
			if (item.getDeviceSn() == null || !sn.equals(item.getDeviceSn())) {
				continue;
			}
			return item;
		}
		return null;
	}

	/**
	 * Returns null for a missing product or device JSON, otherwise a list (possibly empty) of
	 * actions with their rules already resolved against the device.
	 */
	private List<RenderedActionInfo> parseRenderedInfo(Product product, JSONObject deviceInfo) {
		List<RenderedActionInfo> renderedActions = null;
		if (null == product || deviceInfo == null) {
			return renderedActions;
		}
		renderedActions = new ArrayList<RenderedActionInfo>();
		DeviceClass defaultDeviceClass = product.getDefaultClass();
		// When the default class defines actions, only those are used; otherwise the product's
		// other classes are searched.
		if (defaultDeviceClass.getActions() != null) {
			Map<String, Action> tmpActions = defaultDeviceClass.getActions();
			for (Map.Entry<String, Action> actionEnt : tmpActions.entrySet()) {
				Action tmpAction = actionEnt.getValue();
				if (StringUtils.isEmpty(tmpAction.getRendered())) {
					continue;
				}
				String expression = getExpression(tmpAction.getRendered());
				// The Action in the plugin model is rewritten to its inner expression; calling
				// getExpression again on it returns it unchanged, as it holds no brace.
				tmpAction.setRendered(expression);
				String[] expressionInfo = parseExpression(expression);
				RenderedActionInfo tmpActionInfo = new RenderedActionInfo(tmpAction);
				// Example: "{switch1 == 'off'}" gives key switch1, value off and operator ==, and
				// the device's own switch1 value is stored for getRightAction.
				if (expressionInfo != null && expressionInfo.length == 3) {
					tmpActionInfo.setRenderedKey(expressionInfo[0]);
					tmpActionInfo.setExpressionVar(expressionInfo[1]);
					tmpActionInfo.setRenderedOperater(expressionInfo[2]);
					if (!StringUtils.isEmpty(expressionInfo[0])) {
						tmpActionInfo.setRenderedValue(getStrFromJson(deviceInfo, expressionInfo[0]));
					}
				}
				tmpActionInfo.setClassName(defaultDeviceClass.getName());
				renderedActions.add(tmpActionInfo);
			}
		} else {
			// No default-class actions and no device classes gives an empty list.
			Map<String, DeviceClass> deviceClasses = product.getDeviceClasses();
			if (null == deviceClasses) {
				return renderedActions;
			}
			for (Map.Entry<String, DeviceClass> deviceClasEnt : deviceClasses.entrySet()) {
				DeviceClass tmpClass = deviceClasEnt.getValue();
				if (tmpClass.getActions() != null) {
					Map<String, Action> tmpActions = tmpClass.getActions();
					for (Map.Entry<String, Action> actionEnt : tmpActions.entrySet()) {
						Action tmpAction = actionEnt.getValue();
						if (StringUtils.isEmpty(tmpAction.getRendered())) {
							continue;
						}
						String expression = getExpression(tmpAction.getRendered());
						tmpAction.setRendered(expression);
						String[] expressionInfo = parseExpression(expression);
						RenderedActionInfo tmpActionInfo = new RenderedActionInfo(tmpAction);
						if (expressionInfo != null && expressionInfo.length == 3) {
							tmpActionInfo.setRenderedKey(expressionInfo[0]);
							tmpActionInfo.setExpressionVar(expressionInfo[1]);
							tmpActionInfo.setRenderedOperater(expressionInfo[2]);
							if (!StringUtils.isEmpty(expressionInfo[0])) {
								tmpActionInfo.setRenderedValue(getStrFromJson(deviceInfo, expressionInfo[0]));
							}
						}
						tmpActionInfo.setClassName(tmpClass.getName());
						renderedActions.add(tmpActionInfo);
					}
					// The list is never null here, so the search stops after the first class that
					// has an actions map.
					if (renderedActions != null) {
						break;
					}
				}
			}
		}
		return renderedActions;
	}

	/**
	 * 获取类似“{switch1} 亮起”的设备状态字符串
	 *
	 * @param product
	 * @param deviceInfo
	 * @return 格式转化后的状态字符串
	 */
	private String parseStatusInfo(Product product, JSONObject deviceInfo) {
		// Returns null when neither the default class nor any other class has a non-empty status
		// template.
		String statusInfo = null;
		if (null == product || deviceInfo == null) {
			return statusInfo;
		}
		DeviceClass defaultDeviceClass = product.getDefaultClass();
		// A template on the default class view wins; an empty one yields null rather than falling
		// back to the other classes.
		if (null != defaultDeviceClass.getView() && null != defaultDeviceClass.getView().getDeviceStatusInfoResource()) {
			String deviceStatusInfo = defaultDeviceClass.getView().getDeviceStatusInfoResource();
			if (!deviceStatusInfo.isEmpty()) {
				// Putting the default class first makes matchStatusInfo look up properties there
				// before the other classes; a class keyed by the product name replaces that entry.
				Map<String, DeviceClass> tmpClasses = new LinkedHashMap<String, DeviceClass>();// 优先默认的deviceclass
				tmpClasses.put(product.getName(), defaultDeviceClass);
				if (null != product.getDeviceClasses()) {
					tmpClasses.putAll(product.getDeviceClasses());
				}
				statusInfo = matchStatusInfo(deviceInfo, deviceStatusInfo, tmpClasses);
			}
		} else {
			// Without a default template, the first class with a non-empty template is used, and
			// properties are looked up across all classes.
			Map<String, DeviceClass> deviceClasses = product.getDeviceClasses();
			if (null == deviceClasses) {
				return statusInfo;
			}
			for (Map.Entry<String, DeviceClass> deviceClasEnt : deviceClasses.entrySet()) {
				DeviceClass tmpClass = deviceClasEnt.getValue();
				if (null != tmpClass.getView() && null != tmpClass.getView().getDeviceStatusInfoResource()) {
					String tmpDeviceStatusInfo = tmpClass.getView().getDeviceStatusInfoResource();
					if (!tmpDeviceStatusInfo.isEmpty()) {
						statusInfo = matchStatusInfo(deviceInfo, tmpDeviceStatusInfo, deviceClasses);
						break;
					}
				}
			}
		}
		return statusInfo;
	}

	/**
	 * Replaces each "{key}" with the device's value for that key, mapped through the first class
	 * that defines the property. If an enum value matches (case-insensitive), its title is shown.
	 * Otherwise the raw value is shown, or "" if it is missing. For example, "Light {switch1}"
	 * with switch1 "on" and an enum on→"On" gives "Light On". A text without a brace is returned
	 * as it is. Each "{" must have a "}" after it.
	 */
	private String matchStatusInfo(JSONObject deviceInfo, String deviceStatusInfoResource, Map<String, DeviceClass> deviceClasses) {
		String matchedStatusInfo = deviceStatusInfoResource;
		String key;
		String value;
		String originalStr;
		// Each pass handles the first "{...}" and removes it, so the loop ends once no placeholder
		// remains.
		while (deviceStatusInfoResource.contains("{")) {
			int startIndex = deviceStatusInfoResource.indexOf("{");
			int endIndex = deviceStatusInfoResource.indexOf("}");
			key = deviceStatusInfoResource.substring(startIndex + 1, endIndex);
			value = getStrFromJson(deviceInfo, key.trim());
			// 将属性值key转换为真实值value
			if (null != deviceClasses) {
				boolean findFlag = false;
				for (DeviceClass tmpDeviceClass : deviceClasses.values()) {
					Map<String, Property> deviceProperties = tmpDeviceClass.getProperties();
					if (deviceProperties == null) {
						continue;
					}
					// The key is used as written between the braces for the property lookup, while
					// the JSON lookup above uses its trimmed form.
					Property property = deviceProperties.get(key);
					if (null != property) {
						List<PropertyEnum> enumList = property.getEnumList();
						if (null != enumList && !enumList.isEmpty()) {
							for (PropertyEnum pEnum : enumList) {
								if (value.equalsIgnoreCase(pEnum.getValue())) {
									value = pEnum.getTitle();
									break;
								}
							}
						}
						findFlag = true;
					}
					// The search stops at the first class that defines the property, even if none
					// of its enum values matched.
					if (findFlag) {
						break;
					}
				}
			}
			originalStr = "{" + key + "}";
			// replace swaps every copy of this placeholder, so "{a} and {a}" is filled in one
			// pass.
			deviceStatusInfoResource = deviceStatusInfoResource.replace(originalStr, value);
			matchedStatusInfo = deviceStatusInfoResource;
		}
		return matchedStatusInfo;
	}

	/**
	 * "true" as the rule always shows the action. Otherwise the device value, operator and
	 * expected value must all be non-empty. Text operators ignore case; the four ordering
	 * operators parse both sides as long, and a non-numeric value throws NumberFormatException out
	 * of this method.
	 */
	private boolean getRightAction(RenderedActionInfo renderedActionInfo) {
		boolean flag = false;
		if (null != renderedActionInfo) {
			String rendered = renderedActionInfo.getRendered();
			if ("true".equalsIgnoreCase(rendered)) {
				flag = true;
			} else {
				String renderedValue = renderedActionInfo.getRenderedValue();
				String renderedOperator = renderedActionInfo.getRenderedOperater();
				String expressionVar = renderedActionInfo.getExpressionVar();
				// Example: device value "30", operator ">=", expected "25" gives 30 >= 25, true;
				// an unknown operator gives false.
				if (!StringUtils.isEmpty(renderedValue) && !StringUtils.isEmpty(renderedOperator) && !StringUtils.isEmpty(expressionVar)) {
					flag = false;
					switch (renderedOperator) {
					case "==":
						flag = renderedValue.equalsIgnoreCase(expressionVar);
						break;
					case "!=":
						flag = !renderedValue.equalsIgnoreCase(expressionVar);
						break;
					case ">":
						flag = Long.parseLong(renderedValue) > Long.parseLong(expressionVar);
						break;
					case ">=":
						flag = Long.parseLong(renderedValue) >= Long.parseLong(expressionVar);
						break;
					case "<":
						flag = Long.parseLong(renderedValue) < Long.parseLong(expressionVar);
						break;
					case "<=":
						flag = Long.parseLong(renderedValue) <= Long.parseLong(expressionVar);
						break;
					default:
						break;
					}
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Splits a rule like "temp >= 25" into {key, expected value, operator}; returns null for an
	 * empty rule, "true", or text with no known operator.
	 */
	private String[] parseExpression(String expression) {
		String[] result = null;
		// two-character operators come first so that ">=" and "<=" are not taken for ">" and "<"
		String[] operstionSymbols = { "==", "!=", ">=", ">", "<=", "<" };
		if (StringUtils.isEmpty(expression) || "true".equals(expression)) {
			return result;
		}
		for (String tmpSymbol : operstionSymbols) {
			if (!expression.contains(tmpSymbol)) {
				continue;
			}
			// split takes the symbol as a regex; an expression with no text after the operator
			// yields a null expected value.
			String[] tmp = expression.split(tmpSymbol);
			result = new String[3];
			result[0] = tmp[0].trim();// renderedKey
			if (tmp.length > 1) {
				result[1] = tmp[1].trim();// expressionVar
				// If the value contains a quote anywhere, its first and last characters are
				// dropped, e.g. 'on' becomes on.
				if (result[1].contains("\"") || result[1].contains("\'")) {
					result[1] = result[1].substring(1, result[1].length() - 1);
				}
			} else {
				result[1] = null;
			}
			result[2] = tmpSymbol;// renderOperater
			break;
		}
		return result;
	}

	/**
	 * The first plugin that offers a product under this name decides unless its brand differs: a
	 * hub product gives false at once, a null brand or matching brand (case ignored) gives true,
	 * and a different brand moves on to the next plugin.
	 */
	private boolean getPluginOnDevice(List<Plugin> pList, String brand, String deviceType) {
		boolean result = false;
		for (Plugin plugin : pList) {
			Products products = plugin.getProducts();
			if (null == products) {
				continue;
			}
			Product product = products.getProducts().get(deviceType);
			if (null == product) {
				continue;
			}
			String strBrand = products.getBrand();
			if (isDongleDev(product.getDeviceClasses())) {
				break;
			} else if (null == strBrand) {
				result = true;
				break;
			} else if (strBrand.equalsIgnoreCase(brand)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * A product counts as a hub when its class map has a zigbeeHub or zwaveHub key; a null map is
	 * not a hub.
	 */
	private boolean isDongleDev(Map<String, DeviceClass> deviceClasses) {
		return null != deviceClasses && (deviceClasses.containsKey("zigbeeHub") || deviceClasses.containsKey("zwaveHub"));
	}

	/**
	 * Returns the text between the first "{" and the first "}", e.g. "{a == 1}" gives "a == 1";
	 * text without "{" is returned as it is.
	 */
	private String getExpression(String str) {
		String expressionStr = str;
		if (!StringUtils.isEmpty(str) && str.contains("{")) {
			int startIndex = str.indexOf("{");
			int endIndex = str.indexOf("}");
			expressionStr = str.substring(startIndex + 1, endIndex);
		}
		return expressionStr;
	}

	/**
	 * Receives the outcome of clickActionBut: true once the device was re-read, false when the
	 * action or the re-read failed.
	 */
	public interface DeviceListUpdateHandler {
		public void update(boolean isActionOK);
	}
}
