/*
 * Turns a device-model XML document into a list of DeviceClass objects. parser() takes the root
 * element from the stream held by AbstractXmlParser and may load a localized string map named by
 * the root's "resource" attribute. It then passes each child element to parserDeviceClass, which
 * sends the properties, alarms, actions and view sections to their own static parsers. A second
 * pass resolves an ifttt element by name against the maps built in the first pass. Titles are
 * looked up through ResourceParser.getResString with the shared map, and icon and entry paths are
 * built by string-prefixing the base path.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.xml;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.plugin.model.Action;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.EntryView;
import com.huawei.netopen.mobile.sdk.plugin.model.IftttInfo;
import com.huawei.netopen.mobile.sdk.plugin.model.Parameter;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyChange;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.mobile.sdk.plugin.model.Triggers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceModelXmlParser extends AbstractXmlParser {
    private static final String TAG = DeviceModelXmlParser.class.getName();

    /**
     * Prefix for the resource file and for every icon or entry path; it is joined by plain
     * concatenation with no separator added, so "/plugins/lamp/" plus "img/on.png" gives
     * "/plugins/lamp/img/on.png".
     */
    private String basePath;

    public DeviceModelXmlParser(String path, InputStream xmlStream) {
        super(xmlStream);
        basePath = path;
    }

    /**
     * Returns an empty list rather than null when no root element could be read, so callers can
     * iterate the result directly.
     */
    public List<DeviceClass> parser() {
        Element rootElement = getRoot();
        List<DeviceClass> deviceModels = new ArrayList<DeviceClass>();
        if (rootElement == null) {
            return deviceModels;
        }
        // Stays null when the root has no resource attribute, and that null is what every title
        // lookup below then receives.
        Map<String, String> resMap = null;
        String resPath = rootElement.getAttribute("resource");
        if (!StringUtils.isEmpty(resPath)) {
            ResourceParser resParser = new ResourceParser(basePath + resPath);
            // For example, resource="res/strings.xml" with base path "/plugins/lamp/" reads
            // "/plugins/lamp/res/strings.xml", and strings are chosen by the cached locale's
            // language code such as "en".
            resMap = resParser.getResourceMap(MobileSDKInitalCache.getInstance().getLocale().getLanguage());
        }
        NodeList rootNodeList = rootElement.getChildNodes();

        for (int i = 0; i < rootNodeList.getLength(); i++) {
            Node deviceClass = rootNodeList.item(i);
            // Whitespace text and comment nodes between classes are skipped; any element child,
            // whatever its tag name, becomes a DeviceClass.
            if (deviceClass instanceof Element) {
                deviceModels.add(parserDeviceClass((Element) deviceClass, basePath, resMap));
            }
        }
        return deviceModels;
    }

    /**
     * Static and stateless, so a caller can parse a single device-class element with its own
     * prefix and resource map without building a parser object.
     */
    public static DeviceClass parserDeviceClass(Element deviceClass, String path, Map<String, String> resMap) {
        DeviceClass device = new DeviceClass();
        device.setName(deviceClass.getAttribute("name"));
        // These start as empty maps so that the ifttt pass below gets empty maps instead of null
        // when the XML has no properties, alarms or actions section.
        Map<String, Action> actions = new LinkedHashMap<String, Action>();
        Map<String, Property> properties = new LinkedHashMap<String, Property>();
        Map<String, Alarm> alarms = new LinkedHashMap<String, Alarm>();
        NodeList childNodes = deviceClass.getChildNodes();

        // First pass over the children; a section that appears twice is parsed twice, and the
        // later result replaces the earlier one on the device.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (!(childNode instanceof Element)) { // 分別對每個節點進行解析處理
                // (properties, alarms, actions, view)
                continue;
            }
            Element childElement = (Element) childNode;
            String nodeName = childElement.getNodeName();
            if (nodeName.equals("properties")) {
                properties = parserProperty(childElement, resMap);
                device.setProperties(properties);
            } else if (nodeName.equals("alarms")) {
                alarms = parserDeviceAlarm(childElement, resMap);
                device.setAlarms(alarms);
            } else if (nodeName.equals("actions")) {
                actions = parserDeviceAction(childElement, path, resMap);
                device.setActions(actions);
            } else if (nodeName.equals("view")) {
                EntryView entries = parserEntryView(childElement, path, resMap);
                device.setView(entries);
            }
        }

        // A separate pass is needed because ifttt may come before properties, alarms or actions in
        // the document, and its references can only be resolved once all three maps are filled;
        // only the first ifttt element is used.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                if (element.getNodeName().equals("ifttt")) {
                    // 設備模型中存在IF-TTT標籤
                    IftttInfo iftttInfo = parseIftttInfo(element, alarms, actions, properties);
                    device.setIftttInfo(iftttInfo);
                    break;
                }
            }
        }
        return device;
    }

    /**
     * Builds two JSON objects with the same keys, one holding raw attribute values and one holding
     * prefixed values; which value survives for a shared key is decided by JsonUtil.mergeAll. A
     * null element gives an empty object.
     */
    public static JSONObject parserView(Element viewElement, String prefix) {
        JSONObject obj = new JSONObject();

        if (viewElement != null) {
            obj = JsonUtil.mergeAll(attributesToJson(viewElement),
                attributesToJsonWithPrefix(viewElement, prefix));
        }

        return obj;
    }

    /**
     * Unlike parserDefaultView, returns null for a null element, so callers must check the view
     * before reading it.
     */
    public static EntryView parserEntryView(Element entryView, String prefix, Map<String, String> resMap) {
        EntryView entries = null;
        if (entryView == null) {
            return entries;
        }
        entries = new EntryView();
        NodeList childNodes = entryView.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                String nodeName = element.getNodeName();
                String content = element.getTextContent();
                if (nodeName.equals("icon")) {
                    // The prefix is joined to the full text content as it stands, so surrounding
                    // whitespace inside the tag becomes part of the path.
                    entries.setIcon(prefix + content);
                } else if (nodeName.equals("icon-offline")) {
                    entries.setIconOffline(prefix + content);
                } else if (nodeName.equals("device-status-entry")) {
                    entries.setDeviceStatusEntry(prefix + content);
                } else if (nodeName.equals("device-control-entry")) {
                    entries.setDeviceControlEntry(prefix + content);
                } else if (nodeName.equals("device-status-info")) {
                    // The status-info entry is not a path: its resource attribute is a key looked
                    // up in the resource map, and an empty attribute leaves the field unset.
                    String resPathTmp = element.getAttribute("resource");
                    if (!StringUtils.isEmpty(resPathTmp)) {
                        String resPathStr = ResourceParser.getResString(resMap, resPathTmp);
                        entries.setDeviceStatusInfoResource(resPathStr);
                    }
                } else if (nodeName.equals("device-guide-entry")) {
                    entries.setDeviceGuideEntry(prefix + content);
                }
            }
        }

        return entries;

    }

    /**
     * 未設定的欄位取第一個設有該欄位的設備類別視圖的值
     */
    public static EntryView parserDefaultView(Element entryView, String prefix, Map<String, DeviceClass> deviceClassMap,
            Map<String, String> resMap) {
        // Always returns an object, even for a null element, so the fallback steps below run when
        // no default view is given at all.
        EntryView entries = new EntryView();

        if (entryView != null) {
            NodeList childNodes = entryView.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                if (node instanceof Element) {
                    Element element = (Element) node;
                    String nodeName = element.getNodeName();
                    String content = element.getTextContent();
                    if (nodeName.equals("icon")) {
                        entries.setIcon(prefix + content);
                    } else if (nodeName.equals("icon-offline")) {
                        entries.setIconOffline(prefix + content);
                    } else if (nodeName.equals("device-status-entry")) {
                        entries.setDeviceStatusEntry(prefix + content);
                    } else if (nodeName.equals("device-control-entry")) {
                        entries.setDeviceControlEntry(prefix + content);
                    } else if (nodeName.equals("device-status-info")) {
                        String resPathTmp = element.getAttribute("resource");
                        if (!StringUtils.isEmpty(resPathTmp)) {
                            String resPathStr = ResourceParser.getResString(resMap, resPathTmp);
                            entries.setDeviceStatusInfoResource(resPathStr);
                        }
                    } else if (nodeName.equals("device-guide-entry")) {
                        entries.setDeviceGuideEntry(prefix + content);
                    }
                }
            }
        }

        // Each fallback copies the value from the first device class, in the map's iteration
        // order, whose view has a non-null value for that field; only null is checked there, so an
        // empty string from that class can be copied. For example, if classes A then B are in the
        // map and only B has an icon, B's icon is used.
        if (StringUtils.isEmpty(entries.getIcon())) {
            for (DeviceClass dc : deviceClassMap.values()) {
                if (dc.getView() != null && dc.getView().getIcon() != null) {
                    entries.setIcon(dc.getView().getIcon());
                    break;
                }
            }
        }

        if (StringUtils.isEmpty(entries.getIconOffline())) {
            for (DeviceClass dc : deviceClassMap.values()) {
                if (dc.getView() != null && dc.getView().getIconOffline() != null) {
                    entries.setIconOffline(dc.getView().getIconOffline());
                    break;
                }
            }
        }

        if (StringUtils.isEmpty(entries.getDeviceStatusEntry())) {
            for (DeviceClass dc : deviceClassMap.values()) {
                if (dc.getView() != null && dc.getView().getDeviceStatusEntry() != null) {
                    entries.setDeviceStatusEntry(dc.getView().getDeviceStatusEntry());
                    break;
                }
            }
        }

        // The status-info resource is filled the same way, so a string already resolved for a
        // class carries over as it is, without another resource lookup.
        if (StringUtils.isEmpty(entries.getDeviceStatusInfoResource())) {
            for (DeviceClass dc : deviceClassMap.values()) {
                if (dc.getView() != null && dc.getView().getDeviceStatusInfoResource() != null) {
                    entries.setDeviceStatusInfoResource(dc.getView().getDeviceStatusInfoResource());
                    break;
                }
            }
        }
        if (StringUtils.isEmpty(entries.getDeviceControlEntry())) {
            for (DeviceClass dc : deviceClassMap.values()) {
                if (dc.getView() != null && dc.getView().getDeviceControlEntry() != null) {
                    entries.setDeviceControlEntry(dc.getView().getDeviceControlEntry());
                    break;
                }
            }
        }

        if (StringUtils.isEmpty(entries.getDeviceGuideEntry())) {
            for (DeviceClass dc : deviceClassMap.values()) {
                if (dc.getView() != null && dc.getView().getDeviceGuideEntry() != null) {
                    entries.setDeviceGuideEntry(dc.getView().getDeviceGuideEntry());
                    break;
                }
            }
        }
        return entries;

    }

    /**
     * A null element yields an empty map, never null.
     */
    public static Map<String, Alarm> parserDeviceAlarm(Element alarmElement, Map<String, String> resMap) {
        Map<String, Alarm> alarmList;
        if (alarmElement == null) {
            alarmList = new LinkedHashMap<String, Alarm>(0);
            return alarmList;
        } else {
            alarmList = new LinkedHashMap<String, Alarm>();
        }
        NodeList childNodes = alarmElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                // Only child elements named alarm are read; alarms are keyed by their name
                // attribute, so a repeated name replaces the earlier alarm while keeping its first
                // position in the map.
                if (element.getNodeName().equals("alarm")) {
                    Alarm alarm = new Alarm(element.getAttribute("name"), element.getAttribute("description"));
                    alarm.setTitle(ResourceParser.getResString(resMap, element.getAttribute("title")));
                    // An alarm's properties are read from property elements placed directly inside
                    // the alarm element, using the same rules as the device's own properties
                    // section.
                    alarm.setProperties(parserProperty(element, resMap));
                    alarmList.put(alarm.getName(), alarm);
                }
            }
        }
        return alarmList;
    }

    /**
     * Actions are keyed by name in document order; a null element yields an empty map.
     */
    public static Map<String, Action> parserDeviceAction(Element actionElement, String prefix,
            Map<String, String> resMap) {
        Map<String, Action> actionList;
        if (actionElement == null) {
            actionList = new LinkedHashMap<String, Action>(0);
            return actionList;
        } else {
            actionList = new LinkedHashMap<String, Action>();
        }
        NodeList childNodes = actionElement.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);

            if (node instanceof Element) {

                Element element = (Element) node;
                if (element.getNodeName().equals("action")) {

                    Action action = new Action(element.getAttribute("name"), element.getAttribute("description"));
                    action.setTitle(ResourceParser.getResString(resMap, element.getAttribute("title")));
                    if (!StringUtils.isEmpty(element.getAttribute("rendered"))) {
                        action.setRendered(element.getAttribute("rendered"));

                        // The icon attribute is read only when rendered is set, so an icon on an
                        // action without rendered is ignored.
                        if (!StringUtils.isEmpty(element.getAttribute("icon"))) {
                            action.setRenderedIcon(prefix + element.getAttribute("icon"));
                        }
                    }
                    // Parameters are added to the action's own map by name, so two parameters with
                    // the same name leave only the later one.
                    List<Parameter> parameters = parserParameter(element, resMap);
                    for (Parameter parameter : parameters) {
                        action.getParameters().put(parameter.getName(), parameter);
                    }

                    actionList.put(action.getName(), action);
                }
            }
        }
        return actionList;
    }

    /**
     * Resolves the names listed under ifttt into objects from the device's own maps; a null
     * element gives an empty IftttInfo with no triggers or actions set.
     */
    public static IftttInfo parseIftttInfo(Element iftttInfo, Map<String, Alarm> alarms, Map<String, Action> actins,
            Map<String, Property> properties) {
        IftttInfo iftttinfo = new IftttInfo();
        if (iftttInfo == null) {
            return iftttinfo;
        }

        NodeList childNodes = iftttInfo.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                String nodeName = element.getNodeName();
                if (nodeName.equals("triggers")) {
                    Triggers trigger = new Triggers();
                    if (element != null) {

                        Map<String, Property> propertyMap = new LinkedHashMap<String, Property>();
                        Map<String, Alarm> alarmMap = new LinkedHashMap<String, Alarm>();
                        Map<String, PropertyChange> propertyChangeMap = new LinkedHashMap<>();

                        NodeList childs = element.getChildNodes();
                        for (int j = 0; j < childs.getLength(); j++) {
                            Node temp = childs.item(j);

                            if (temp instanceof Element) {
                                Element iftttElement = (Element) temp;
                                String elementName = iftttElement.getNodeName();
                                String name = StringUtils.getValue(iftttElement.getAttribute("name"));
                                if (elementName.equals("property")) {
                                    // Property and alarm triggers that name nothing in the
                                    // device's maps are dropped without any log, so a misspelled
                                    // name just makes the trigger list shorter.
                                    if (properties.containsKey(name)) {
                                        propertyMap.put(name, properties.get(name));
                                    }
                                } else if (elementName.equals("alarm")) {
                                    if (alarms.containsKey(name)) {
                                        alarmMap.put(name, alarms.get(name));
                                    }
                                } else if (elementName.equals("property-change")) {
                                    // Property-change triggers are not checked against the
                                    // device's properties; a new PropertyChange is built from the
                                    // raw name and expression attributes, even when those are
                                    // empty.
                                    name = iftttElement.getAttribute("name");
                                    String expression = iftttElement.getAttribute("expression");
                                    propertyChangeMap.put(name, new PropertyChange(name, expression));
                                }
                            }
                        }

                        trigger.setProperty(propertyMap);
                        trigger.setAlarms(alarmMap);
                        trigger.setPropertyChanges(propertyChangeMap);
                    }

                    // A second triggers element replaces the first one on the IftttInfo.
                    iftttinfo.setTriggers(trigger);
                } else if (nodeName.equals("actions")) {
                    Map<String, Action> actionMap = new LinkedHashMap<String, Action>();
                    NodeList childs = element.getChildNodes();
                    for (int j = 0; j < childs.getLength(); j++) {
                        Node temp = childs.item(j);
                        if (temp instanceof Element) {
                            Element elementTmp = (Element) temp;
                            String name = elementTmp.getAttribute("name");
                            if (actins.containsKey(name)) {
                                actionMap.put(name, actins.get(name));
                            }
                        }
                    }

                    iftttinfo.setActions(actionMap);
                }
            }
        }

        return iftttinfo;

    }

    /**
     * A null element yields an empty list; unlike properties, parameters are kept in a list, so
     * duplicates stay here and only collapse later when put into an action's map by name.
     */
    public static List<Parameter> parserParameter(Element actionElement, Map<String, String> resMap) {
        List<Parameter> parameterList;
        if (actionElement == null) {
            parameterList = new ArrayList<Parameter>(0);
            return parameterList;
        }
        NodeList childNodes = actionElement.getChildNodes();
        parameterList = new ArrayList<Parameter>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                if (element.getNodeName().equals("parameter")) {
                    Parameter parameter = new Parameter(element.getAttribute("name"));
                    // getTextContent joins the text of every descendant, so for a parameter that
                    // contains enum elements the value also includes the enum values' text.
                    parameter.setValue(element.getTextContent());
                    // The extend map holds every attribute of the element, including name, in the
                    // order the DOM lists them.
                    parameter.setExtend(attributesToMap(element));
                    NodeList enums = element.getChildNodes();
                    List<PropertyEnum> pEnums = new ArrayList<PropertyEnum>();
                    for (int j = 0; j < enums.getLength(); j++) {
                        Node enumNode = enums.item(j);
                        if (enumNode instanceof Element) {
                            Element enumElement = (Element) enumNode;
                            if (enumElement.getNodeName().equals("enum")) {
                                String enumValue = enumElement.getTextContent();
                                PropertyEnum propertyEnum = new PropertyEnum(enumValue);
                                propertyEnum
                                    .setTitle(ResourceParser.getResString(resMap, enumElement.getAttribute("title")));
                                pEnums.add(propertyEnum);
                            }
                        }
                    }
                    parameter.setEnumList(pEnums);
                    parameterList.add(parameter);
                }
            }
        }

        return parameterList;

    }

    /**
     * A null element yields an empty map; properties are keyed by their name attribute, so a
     * repeated name replaces the earlier property.
     */
    public static Map<String, Property> parserProperty(Element properties, Map<String, String> resMap) {
        Map<String, Property> propertyList;
        if (properties == null) {
            propertyList = new LinkedHashMap<String, Property>(0);
            return propertyList;
        }

        NodeList childNodes = properties.getChildNodes();
        propertyList = new LinkedHashMap<String, Property>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                if (element.getNodeName().equals("property")) {
                    Property property = new Property(element.getAttribute("name"));
                    property.setTitle(ResourceParser.getResString(resMap, element.getAttribute("title")));
                    // As with parameters, the value is the joined text of all descendants, enum
                    // values included.
                    property.setValue(element.getTextContent());
                    property.setType(StringUtils.getValue(element.getAttribute("type")));
                    property.setMax(StringUtils.getValue(element.getAttribute("max")));
                    property.setMin(StringUtils.getValue(element.getAttribute("min")));
                    property.setUnit(StringUtils.getValue(element.getAttribute("unit")));
                    // The extend map repeats every attribute, including those already copied into
                    // type, max, min and unit.
                    property.setExtend(attributesToMap(element));
                    List<PropertyEnum> pEnums = new ArrayList<PropertyEnum>();
                    NodeList enums = element.getChildNodes();
                    for (int j = 0; j < enums.getLength(); j++) {
                        Node enumNode = enums.item(j);
                        if (enumNode instanceof Element) {
                            Element enumElement = (Element) enumNode;
                            if (enumElement.getNodeName().equals("enum")) {
                                String value = enumElement.getTextContent();
                                PropertyEnum propertyEnum = new PropertyEnum(value);
                                propertyEnum
                                    .setTitle(ResourceParser.getResString(resMap, enumElement.getAttribute("title")));
                                pEnums.add(propertyEnum);
                            }
                        }
                    }
                    property.setEnumList(pEnums);
                    propertyList.put(property.getName(), property);
                }
            }
        }

        return propertyList;

    }

    /**
     * Copies each attribute as a JSON string entry; a put that throws is logged and skipped, and
     * the remaining attributes are still copied.
     */
    private static JSONObject attributesToJson(Element elements) {
        if (elements == null) {
            return new JSONObject();
        }

        JSONObject obj = new JSONObject();
        NamedNodeMap attributes = elements.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            try {
                obj.put(item.getNodeName(), item.getTextContent());
            } catch (JSONException e) {
                Logger.error(TAG, "attriToJSONObject JSONException");
            }
        }

        return obj;

    }

    /**
     * Unlike the JSON helpers this one never throws: a null element simply gives an empty map.
     */
    private static Map<String, String> attributesToMap(Element elements) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (elements != null) {
            NamedNodeMap attributes = elements.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node item = attributes.item(i);
                map.put(item.getNodeName(), item.getTextContent());
            }
        }

        return map;

    }

    /**
     * Same as attributesToJson, but each value is prefixed, so it is meant for attributes that
     * hold relative file paths.
     */
    private static JSONObject attributesToJsonWithPrefix(Element elements, String prefix) {
        if (elements == null) {
            return new JSONObject();
        }

        JSONObject obj = new JSONObject();
        NamedNodeMap attributes = elements.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            try {
                obj.put(item.getNodeName(), prefix + item.getTextContent());
            } catch (JSONException e) {
                Logger.error(TAG, "attriToJSONObject JSONException");
            }
        }

        return obj;

    }
}
