/*
 * Turns a plugin's device-model XML into DeviceClass objects: parser walks each element under the
 * root, and parserDeviceClass reads each class's properties, alarms, actions, view and ifttt
 * sections through the static helpers below. A resource attribute on the root names a file under
 * the plugin path whose key map is handed down so ResourceParser.getResString can resolve title
 * and resource keys. File references such as icons and entry pages come out as the plugin path
 * joined directly to the XML text. Named collections are LinkedHashMaps, so callers see entries in
 * document order, and ifttt sections pick already parsed alarms, actions and properties by name
 * instead of building new ones.
 */
package com.huawei.netopen.common.plugin.model.xml;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.IftttInfo;
import com.huawei.netopen.common.plugin.model.Parameter;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.common.plugin.model.PropertyChange;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.common.plugin.model.Triggers;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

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
    /**
     * Log tag for JSON conversion failures reported by the attribute helpers.
     */
    private static final String TAG = DeviceModelXmlParser.class.getName();

    /**
     * pluginPath
     */
    private String pluginPath;

    /**
     * @param path        path
     * @param inputStream inputStream
     */
    public DeviceModelXmlParser(String path, InputStream inputStream) {
        // The stream goes to the base parser, whose getRoot is used by parser; pluginPath is
        // joined by plain concatenation to every relative file name in the XML, so it must carry
        // its own trailing separator, e.g. "plugins/lamp" plus "icon.png" gives
        // "plugins/lampicon.png".
        super(inputStream);
        this.pluginPath = path;
    }

    /**
     * DeviceClass
     *
     * @return DeviceClass
     */
    public List<DeviceClass> parser() {
        // A missing root yields an empty list rather than null, so callers can iterate without a
        // check.
        Element root = getRoot();
        if (root == null) {
            return new ArrayList<DeviceClass>();
        }
        // getAttribute returns an empty string for an absent attribute, so with no resource
        // attribute resMap stays null and that null map is what every title lookup below receives.
        String resource = root.getAttribute("resource");
        Map<String, String> resMap = null;
        if (!Util.isEmpty(resource)) {
            // The resource file is located by concatenating its name to pluginPath, e.g.
            // "plugins/lamp/" and "res/strings.xml" give "plugins/lamp/res/strings.xml".
            ResourceParser res = new ResourceParser(pluginPath + resource);
            resMap = res.getResourceMap();
        }
        NodeList classNodes = root.getChildNodes();
        List<DeviceClass> devClassesList = new ArrayList<>();
        // Only element children become device classes; whitespace text and comments between them
        // are skipped, and each element is parsed whatever its tag name.
        for (int i = 0; i < classNodes.getLength(); i++) {
            if (classNodes.item(i) instanceof Element) {
                Element node = (Element) classNodes.item(i);
                // The same resMap, possibly null, is passed to every helper for this class, so all
                // titles in the file resolve against one resource file.
                devClassesList.add(parserDeviceClass(node, pluginPath, resMap));
            }
        }
        return devClassesList;
    }

    /**
     * @param element
     * @param path
     * @param resouce
     * @return DeviceClass
     */
    public static DeviceClass parserDeviceClass(Element element, String path, Map<String, String> resouce) {
        DeviceClass deviceClass = new DeviceClass();
        // A missing name attribute gives an empty-string class name.
        deviceClass.setName(element.getAttribute("name"));

        // These start empty so the ifttt pass below can look names up even when a class has no
        // properties, alarms or actions section.
        Map<String, Action> actions = new LinkedHashMap<String, Action>();
        Map<String, Property> property = new LinkedHashMap<String, Property>();
        Map<String, Alarm> alarms = new LinkedHashMap<String, Alarm>();

        NodeList classNodes = element.getChildNodes();
        // First pass: if a section tag repeats, the later one replaces both the DeviceClass field
        // and the local map used for ifttt lookups. Unrecognised tags, including ifttt, are
        // ignored here.
        for (int i = 0; i < classNodes.getLength(); i++) {
            if (classNodes.item(i) instanceof Element) {
                Element node = (Element) classNodes.item(i);
                String nodeName = node.getNodeName();
                if (nodeName.equals("properties")) {
                    property = parserProperty(node, resouce);
                    deviceClass.setProperties(property);
                } else if (nodeName.equals("alarms")) {
                    alarms = parserDeviceAlarm(node, resouce);
                    deviceClass.setAlarms(alarms);
                } else if (nodeName.equals("actions")) {
                    actions = parserDeviceAction(node, path, resouce);
                    deviceClass.setActions(actions);
                } else if (nodeName.equals("view")) {
                    EntryView view = parserEntryView(node, path, resouce);
                    deviceClass.setView(view);
                }
            }
        }
        // 校验引用
        for (int j = 0; j < classNodes.getLength(); j++) {
            if (classNodes.item(j) instanceof Element) {
                Element node = (Element) classNodes.item(j);
                if (node.getNodeName().equals("ifttt")) {
                    IftttInfo iftttInfo = parseIftttInfo(node, alarms, actions, property);
                    deviceClass.setIftttInfo(iftttInfo);
                    break;
                }
            }
        }
        return deviceClass;
    }

    /**
     * @param element
     * @param path
     * @return JSONObject
     */
    public static JSONObject parserView(Element element, String path) {
        // A null element returns an empty JSON object.
        JSONObject obj = new JSONObject();
        if (element != null) {
            // Both objects are built from the same attributes: one holds the raw values, the other
            // the same values prefixed with path, and JsonUtil.mergeAll combines them into the
            // returned object.
            JSONObject attributes = attriToJSONObject(element);
            obj = nodeToJSONObject(element, path);
            obj = JsonUtil.mergeAll(attributes, obj);
        }
        return obj;
    }

    /**
     * @param element
     * @param path
     * @param resource
     * @return EntryView
     */
    public static EntryView parserEntryView(Element element, String path, Map<String, String> resource) {
        // Unlike parserDefaultView, a null element gives null rather than an empty EntryView.
        if (element == null) {
            return null;
        }

        EntryView entry = new EntryView();
        NodeList classNodes = element.getChildNodes();
        for (int i = 0; i < classNodes.getLength(); i++) {
            if (classNodes.item(i) instanceof Element) {
                Element node = (Element) classNodes.item(i);
                String nodeName = node.getNodeName();
                // Text of every child is trimmed so indentation around a file name does not end up
                // in the joined path; e.g. path "p/" and text " main.html " give "p/main.html".
                String nodeValue = node.getTextContent().trim();
                if (nodeName.equals("icon")) {
                    entry.setIcon(path + nodeValue);
                } else if (nodeName.equals("icon-offline")) {
                    entry.setIconOffline(path + nodeValue);
                } else if (nodeName.equals("device-status-entry")) {
                    entry.setDeviceStatusEntry(path + nodeValue);
                } else if (nodeName.equals("device-control-entry")) {
                    entry.setDeviceControlEntry(path + nodeValue);
                } else if (nodeName.equals("device-status-info")) {
                    // This child is read from its resource attribute, not its text, and the key is
                    // resolved through the resource map; an empty attribute leaves the field
                    // unset.
                    String res = node.getAttribute("resource");
                    if (!Util.isEmpty(res)) {
                        entry.setDeviceStatusInfoResource(ResourceParser.getResString(resource, res));
                    }
                } else if (nodeName.equals("device-guide-entry")) {
                    entry.setDeviceGuideEntry(path + nodeValue);
                }
            }
        }
        return entry;
    }

    /**
     * parser default view of a plugin
     *
     * @param element
     * @param path
     * @param deviceClasses
     * @param resource
     * @return EntryView
     */
    public static EntryView parserDefaultView(Element element, String path, Map<String, DeviceClass> deviceClasses, Map<String, String> resource) {
        // Same child handling as parserEntryView, then each field still empty is filled from the
        // first device class, in the map's iteration order, whose view has a non-null value for
        // it. With a null element none of this runs and an empty EntryView is returned.
        EntryView entry = new EntryView();
        if (element != null) {
            NodeList classNodes = element.getChildNodes();
            for (int i = 0; i < classNodes.getLength(); i++) {
                if (classNodes.item(i) instanceof Element) {
                    Element node = (Element) classNodes.item(i);
                    String nodeName = node.getNodeName();
                    String nodeValue = node.getTextContent().trim();
                    if (nodeName.equals("icon")) {
                        entry.setIcon(path + nodeValue);
                    } else if (nodeName.equals("icon-offline")) {
                        entry.setIconOffline(path + nodeValue);
                    } else if (nodeName.equals("device-status-entry")) {
                        entry.setDeviceStatusEntry(path + nodeValue);
                    } else if (nodeName.equals("device-control-entry")) {
                        entry.setDeviceControlEntry(path + nodeValue);
                    } else if (nodeName.equals("device-status-info")) {
                        String res = node.getAttribute("resource");
                        if (!Util.isEmpty(res)) {
                            entry.setDeviceStatusInfoResource(ResourceParser.getResString(resource, res));
                        }
                    } else if (nodeName.equals("device-guide-entry")) {
                        entry.setDeviceGuideEntry(path + nodeValue);
                    }
                }
            }

            // The entry is tested with Util.isEmpty but the class view only against null, so a
            // class whose view value is an empty string still supplies it and ends that search.
            if (Util.isEmpty(entry.getIcon())) {
                for (DeviceClass deviceClass : deviceClasses.values()) {
                    if (deviceClass.getView() != null && deviceClass.getView().getIcon() != null) {
                        entry.setIcon(deviceClass.getView().getIcon());
                        break;
                    }
                }
            }

            // Each field is searched on its own, so the icon and the offline icon may come from
            // different device classes.
            if (Util.isEmpty(entry.getIconOffline())) {
                for (DeviceClass deviceClass : deviceClasses.values()) {
                    if (deviceClass.getView() != null && deviceClass.getView().getIconOffline() != null) {
                        entry.setIconOffline(deviceClass.getView().getIconOffline());
                        break;
                    }
                }
            }

            if (Util.isEmpty(entry.getDeviceStatusEntry())) {
                for (DeviceClass deviceClass : deviceClasses.values()) {
                    if (deviceClass.getView() != null && deviceClass.getView().getDeviceStatusEntry() != null) {
                        entry.setDeviceStatusEntry(deviceClass.getView().getDeviceStatusEntry());
                        break;
                    }
                }
            }

            if (Util.isEmpty(entry.getDeviceStatusInfoResource())) {
                for (DeviceClass deviceClass : deviceClasses.values()) {
                    if (deviceClass.getView() != null && deviceClass.getView().getDeviceStatusInfoResource() != null) {
                        entry.setDeviceStatusInfoResource(deviceClass.getView().getDeviceStatusInfoResource());
                        break;
                    }
                }
            }

            if (Util.isEmpty(entry.getDeviceControlEntry())) {
                for (DeviceClass deviceClass : deviceClasses.values()) {
                    if (deviceClass.getView() != null && deviceClass.getView().getDeviceControlEntry() != null) {
                        entry.setDeviceControlEntry(deviceClass.getView().getDeviceControlEntry());
                        break;
                    }
                }
            }

            if (Util.isEmpty(entry.getDeviceGuideEntry())) {
                for (DeviceClass deviceClass : deviceClasses.values()) {
                    if (deviceClass.getView() != null && deviceClass.getView().getDeviceGuideEntry() != null) {
                        entry.setDeviceGuideEntry(deviceClass.getView().getDeviceGuideEntry());
                        break;
                    }
                }
            }

        }
        return entry;
    }

    /**
     * @param element
     * @param resource
     * @return Map<String, Alarm>
     */
    public static Map<String, Alarm> parserDeviceAlarm(Element element, Map<String, String> resource) {
        // A null element gives an empty map rather than null.
        if (element == null) {
            return new LinkedHashMap<String, Alarm>(0);
        }
        Map<String, Alarm> deviceAlarms = new LinkedHashMap<String, Alarm>();
        NodeList classNodes = element.getChildNodes();
        for (int i = 0; i < classNodes.getLength(); i++) {
            if (classNodes.item(i) instanceof Element) {
                Element node = (Element) classNodes.item(i);
                if (node.getNodeName().equals("alarm")) {
                    // Absent name or description attributes become empty strings.
                    Alarm alarm = new Alarm(node.getAttribute("name"), node.getAttribute("description"));
                    alarm.setTitle(ResourceParser.getResString(resource, node.getAttribute("title")));
                    // An alarm's own property children are parsed with the same rules as the
                    // class's properties section, with titles resolved from the same resource map.
                    Map<String, Property> alarmProperties = parserProperty(node, resource);
                    alarm.setProperties(alarmProperties);
                    // Keyed by alarm name: a repeated name replaces the earlier alarm but keeps
                    // its first position in the LinkedHashMap.
                    deviceAlarms.put(alarm.getName(), alarm);
                }
            }
        }
        return deviceAlarms;
    }

    /**
     * @param element
     * @param path
     * @param resource
     * @return Map<String, Action> deviceActions
     */
    public static Map<String, Action> parserDeviceAction(Element element, String path, Map<String, String> resource) {
        if (element == null) {
            return new LinkedHashMap<String, Action>(0);
        }
        Map<String, Action> deviceActions = new LinkedHashMap<String, Action>();
        NodeList classNodes = element.getChildNodes();
        for (int i = 0; i < classNodes.getLength(); i++) {
            if (classNodes.item(i) instanceof Element) {
                Element node = (Element) classNodes.item(i);
                if (node.getNodeName().equals("action")) {
                    Action action = new Action(node.getAttribute("name"), node.getAttribute("description"));
                    action.setTitle(ResourceParser.getResString(resource, node.getAttribute("title")));
                    // The rendered icon is read only when rendered is non-empty, so an icon
                    // attribute on a non-rendered action is ignored; the icon is joined to path
                    // like the view files.
                    if (!Util.isEmpty(node.getAttribute("rendered"))) {
                        action.setRendered(node.getAttribute("rendered"));
                        if (!Util.isEmpty(node.getAttribute("icon"))) {
                            action.setRenderedIcon(path + node.getAttribute("icon"));
                        }
                    }
                    // Parameters go into the map returned by getParameters, keyed by name, so a
                    // later parameter with the same name replaces an earlier one.
                    List<Parameter> parameters = parserParameter(node, resource);
                    for (Parameter parameter : parameters) {
                        action.getParameters().put(parameter.getName(), parameter);
                    }
                    deviceActions.put(action.getName(), action);
                }
            }
        }
        return deviceActions;
    }

    /**
     * @param element
     * @param alarms
     * @param actions
     * @param propertys
     * @return IftttInfo
     */
    public static IftttInfo parseIftttInfo(Element element, Map<String, Alarm> alarms, Map<String, Action> actions, Map<String, Property> propertys) {
        // The alarms, actions and properties maps are the ones parsed from the same class; a null
        // element returns an empty IftttInfo.
        IftttInfo ifttt = new IftttInfo();
        if (element != null) {
            NodeList classNodes = element.getChildNodes();
            for (int i = 0; i < classNodes.getLength(); i++) {
                if (classNodes.item(i) instanceof Element) {
                    Element node = (Element) classNodes.item(i);
                    String nodeName = node.getNodeName();
                    // Repeated triggers or actions children each overwrite the previous setting,
                    // so the last one wins.
                    if (nodeName.equals("triggers")) {
                        // 触发器
                        Triggers triggers = parseTriggers(node, alarms, propertys);
                        ifttt.setTriggers(triggers);
                    } else if (nodeName.equals("actions")) {
                        // 动作
                        Map<String, Action> deviceActions = new LinkedHashMap<String, Action>();
                        NodeList actionNodes = node.getChildNodes();
                        // Each child element of actions is matched by its name attribute only,
                        // whatever its tag; names not declared in the class's actions are dropped
                        // silently, and the stored value is the same Action object held by the
                        // class map.
                        for (int j = 0; j < actionNodes.getLength(); j++) {
                            if (actionNodes.item(j) instanceof Element) {
                                String name = ((Element) actionNodes.item(j)).getAttribute("name");
                                if (actions.containsKey(name)) {
                                    deviceActions.put(name, actions.get(name));
                                }
                            }
                        }
                        ifttt.setActions(deviceActions);
                    }
                }
            }
        }
        return ifttt;
    }

    /**
     * @param triggersElement
     * @param alarms
     * @param propertys
     * @return Triggers
     */
    private static Triggers parseTriggers(Element triggersElement, Map<String, Alarm> alarms, Map<String, Property> propertys) {
        // A null element returns a Triggers whose maps were never set; otherwise all three maps
        // are set, possibly empty.
        Triggers triggers = new Triggers();
        if (triggersElement != null) {
            Map<String, Property> propertyActions = new LinkedHashMap<String, Property>();
            Map<String, Alarm> deviceAlarms = new LinkedHashMap<String, Alarm>();
            Map<String, PropertyChange> propertyChanges = new LinkedHashMap<String, PropertyChange>();
            NodeList triggerNodes = triggersElement.getChildNodes();
            for (int i = 0; i < triggerNodes.getLength(); i++) {
                if (triggerNodes.item(i) instanceof Element) {
                    Element node = (Element) triggerNodes.item(i);
                    String nodeName = node.getNodeName();
                    // This normalised name is used for the property and alarm lookups, while
                    // property-change reads the raw attribute below.
                    String name = StringUtils.getValue(node.getAttribute("name"));
                    if (nodeName.equals("property")) {
                        // 引用属性
                        if (propertys.containsKey(name)) {
                            propertyActions.put(name, propertys.get(name));
                        }
                    } else if (nodeName.equals("alarm")) {
                        // 引用告警
                        if (alarms.containsKey(name)) {
                            deviceAlarms.put(name, alarms.get(name));
                        }
                    } else if (nodeName.equals("property-change")) {
                        // 内部触发器属性
                        String attName = node.getAttribute("name");
                        String expression = node.getAttribute("expression");
                        propertyChanges.put(attName, new PropertyChange(attName, expression));
                    }
                }
            }
            triggers.setProperty(propertyActions);
            triggers.setAlarms(deviceAlarms);
            triggers.setPropertyChanges(propertyChanges);
        }
        return triggers;
    }

    /**
     * @param element
     * @param resouce
     * @return List<Parameter> parameters
     */
    public static List<Parameter> parserParameter(Element element, Map<String, String> resouce) {
        // A null element gives an empty list.
        if (element == null) {
            return new ArrayList<Parameter>(0);
        }
        NodeList parameterNodes = element.getChildNodes();
        List<Parameter> parameters = new ArrayList<Parameter>();
        Parameter parameter;
        // Builds a list, not a map; parserDeviceAction keys it by name afterwards.
        for (int i = 0; i < parameterNodes.getLength(); i++) {
            if (parameterNodes.item(i) instanceof Element) {
                Element node = (Element) parameterNodes.item(i);
                if (node.getNodeName().equals("parameter")) {
                    parameter = new Parameter(node.getAttribute("name"));
                    // getTextContent is untrimmed and includes text of all descendants, so enum
                    // values become part of it: e.g. a parameter holding "on" followed by an enum
                    // child "1" gets the value "on1".
                    parameter.setValue(node.getTextContent());
                    // Extend holds every attribute of the parameter, including name.
                    parameter.setExtend(attriToMap(node));

                    NodeList enumNodes = node.getChildNodes();
                    List<PropertyEnum> enumList = new ArrayList<PropertyEnum>();
                    for (int j = 0; j < enumNodes.getLength(); j++) {
                        if (enumNodes.item(j) instanceof Element) {
                            Element enumNode = (Element) enumNodes.item(j);
                            // Only direct enum children are collected; each keeps its raw text as
                            // value and a title resolved from its title key.
                            if (enumNode.getNodeName().equals("enum")) {
                                String value = enumNode.getTextContent();
                                PropertyEnum propertyEnum = new PropertyEnum(value);
                                String tKey = enumNode.getAttribute("title");

                                // 资源转换
                                propertyEnum.setTitle(ResourceParser.getResString(resouce, tKey));
                                enumList.add(propertyEnum);
                            }
                        }
                    }
                    parameter.setEnumList(enumList);
                    parameters.add(parameter);
                }
            }
        }
        return parameters;
    }

    /**
     * parser property
     *
     * @param element
     * @param resouce
     * @return Map<String, Property>
     */
    public static Map<String, Property> parserProperty(Element element, Map<String, String> resouce) {
        // A null element gives an empty map rather than null.
        if (element == null) {
            return new LinkedHashMap<String, Property>(0);
        }
        NodeList propertyNodes = element.getChildNodes();
        Map<String, Property> properties = new LinkedHashMap<String, Property>();
        Property property;
        for (int i = 0; i < propertyNodes.getLength(); i++) {
            if (propertyNodes.item(i) instanceof Element) {
                Element node = (Element) propertyNodes.item(i);
                String nodeName = node.getNodeName();
                if (nodeName.equals("property")) {
                    property = new Property(node.getAttribute("name"));
                    String titleKey = node.getAttribute("title");

                    // title为资源文件中对应的值
                    property.setTitle(ResourceParser.getResString(resouce, titleKey));
                    // Value is the untrimmed text of the whole element, so it includes surrounding
                    // whitespace and the text inside any enum children.
                    property.setValue(node.getTextContent());
                    // Type, max, min and unit pass through StringUtils.getValue while title and
                    // value do not; extend below still stores every raw attribute, including those
                    // already copied into fields.
                    property.setType(StringUtils.getValue(node.getAttribute("type")));
                    property.setMax(StringUtils.getValue(node.getAttribute("max")));
                    property.setMin(StringUtils.getValue(node.getAttribute("min")));
                    property.setUnit(StringUtils.getValue(node.getAttribute("unit")));
                    property.setExtend(attriToMap(node));

                    List<PropertyEnum> enumList = new ArrayList<PropertyEnum>();
                    NodeList enumNodes = node.getChildNodes();
                    for (int j = 0; j < enumNodes.getLength(); j++) {
                        if (enumNodes.item(j) instanceof Element) {
                            Element enumNode = (Element) enumNodes.item(j);
                            String enumNodeName = enumNode.getNodeName();
                            if (enumNodeName.equals("enum")) {
                                String value = enumNode.getTextContent();
                                PropertyEnum propertyEnum = new PropertyEnum(value);
                                String tKey = enumNode.getAttribute("title");

                                // 资源转换
                                propertyEnum.setTitle(ResourceParser.getResString(resouce, tKey));
                                enumList.add(propertyEnum);
                            }
                        }
                    }
                    property.setEnumList(enumList);
                    // Keyed by property name; a duplicate name replaces the earlier property but
                    // keeps its original position.
                    properties.put(property.getName(), property);
                }
            }
        }
        return properties;
    }

    private static JSONObject attriToJSONObject(Element element) {
        // A null element gives an empty JSON object.
        if (element == null) {
            return new JSONObject();
        }
        JSONObject extend = new JSONObject();
        NamedNodeMap nodeMap = element.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            Node attrNode = nodeMap.item(i);
            // A failing put is logged and that attribute skipped, so the loop goes on and the
            // object holds the remaining attributes.
            try {
                extend.put(attrNode.getNodeName(), attrNode.getTextContent());
            } catch (JSONException e) {
                Logger.error(TAG, "attriToJSONObject JSONException");
            }
        }
        return extend;
    }

    private static Map<String, String> attriToMap(Element element) {
        // Attributes are copied in the order the NamedNodeMap reports them, which DOM does not tie
        // to document order; a null element gives an empty map.
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (element != null) {
            NamedNodeMap nodeMap = element.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node attrNode = nodeMap.item(i);
                map.put(attrNode.getNodeName(), attrNode.getTextContent());
            }
        }
        return map;
    }

    private static JSONObject nodeToJSONObject(Element element, String path) {
        if (element == null) {
            return new JSONObject();
        }
        JSONObject extend = new JSONObject();
        NamedNodeMap nodeMap = element.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            Node attrNode = nodeMap.item(i);
            try {
                // Unlike attriToJSONObject, every attribute value, not only file names, is
                // prefixed with path: e.g. path "p/" and attribute page="a.html" give "p/a.html".
                extend.put(attrNode.getNodeName(), path + attrNode.getTextContent());
            } catch (JSONException e) {
                Logger.error(TAG, "attriToJSONObject JSONException");
            }
        }
        return extend;
    }
}
