/*
 * Parses plugin XML descriptors into model objects with a DOM parser set up to refuse external
 * entities. readConfigXML walks the direct child elements of a config document's root, matching
 * element names case-insensitively, and fills one AppConfig, joining file names onto parentPath
 * where a path is needed. If a resource map, a language and a parent path are all present, it then
 * loads that language's JSON file and swaps resource keys for their text. readAppXML turns each
 * root child whose type is HTML, NATIVE or URL into an AppXml. Both log parse and I/O failures and
 * return whatever was built so far instead of throwing them.
 */
package com.huawei.netopen.common.entity;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceAlarm;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 解析xml
 */
public final class XmlParse
{
    /**
     * Log tag passed with every error this class reports.
     */
    private static final String TAG = XmlParse.class.getName();
    
    /**
     * Only static methods are offered, so no instances are made.
     */
    private XmlParse()
    {
    
    }
    
    /**
     * 解析config.xml并对插件的配置信息进行资源化加载 <br/>
     * 
     * @param inStream
     *            输入流
     * @param parentPath
     *            父路径
     * @param languageType
     *            需要加载的语种
     * @return AppConfig
     */
    public static AppConfig readConfigXML(InputStream inStream, String parentPath, String languageType)
    {
        // Created before the try so that after any caught failure the caller still gets an object
        // holding every field set up to that point.
        AppConfig configs = new AppConfig();
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            // The features are set on the factory before newDocumentBuilder so the builder picks
            // them up; if the parser does not support one, ParserConfigurationException is caught
            // below and an empty AppConfig is returned.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(inStream);
            Element root = dom.getDocumentElement();
            if (root.hasAttribute("resource"))
            {
                configs.setResource(root.getAttribute("resource"));
            }
            // getChildNodes also yields whitespace text and comment nodes, so the type check below
            // keeps only elements; deeper elements are read only inside the list-type branches.
            NodeList items = root.getChildNodes();
            for (int i = 0; i < items.getLength(); i++)
            {
                
                Node node = items.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element item = (Element) node;
                    
                    // The checks are separate ifs, not else-ifs; since the names all differ, each
                    // element matches at most one, and a repeated element overwrites the value
                    // taken from an earlier one.
                    if ("uid".equalsIgnoreCase(item.getNodeName()))
                    {
                        // The text is read through getFirstChild, so an empty element such as
                        // <uid/> throws NullPointerException; the outer catch logs it and stops
                        // parsing, skipping later elements and the language replacement.
                        configs.setUid(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("name".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setName(item.getFirstChild().getNodeValue());
                        // The resource-key attribute replaces the text, so name then holds a key;
                        // e.g. <name resource-key="app_name">Lamp</name> stores "app_name", which
                        // becomes "Lamp EN" if the language JSON maps app_name to that, and stays
                        // "app_name" if the key is absent.
                        if (item.hasAttribute("resource-key"))
                        {
                            configs.setName(item.getAttribute("resource-key"));
                        }
                        
                    }
                    
                    if ("symbolicname".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setSymbolicNames(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("type".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setType(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("app-type".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setAppType(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("version".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setVersion(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("brand".equalsIgnoreCase(item.getNodeName()))
                    {
                        // Unlike most fields, brand tolerates an empty element: with no text child
                        // the brand is simply left unset.
                        if (item.getFirstChild() != null)
                        {
                            if (item.getFirstChild().getNodeValue() != null)
                            {
                                configs.setBrand(item.getFirstChild().getNodeValue());
                            }
                        }
                    }
                    
                    if ("device-type".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setDeviceType(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("device-catalog".equalsIgnoreCase(item.getNodeName()))
                    {
                        // catalogKey keeps the raw text, while deviceCatalog may be overridden by
                        // the resource attribute and later translated, so the two can end up
                        // different.
                        String catalogKey = item.getFirstChild().getNodeValue();
                        configs.setCatalogKey(catalogKey);
                        configs.setDeviceCatalog(catalogKey);
                        if (item.hasAttribute("resource"))
                        {
                            configs.setDeviceCatalog(item.getAttribute("resource"));
                        }
                    }
                    if ("supports-screens".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setSupportScreens(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("plugin-catalog".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setPluginBelongs(item.getFirstChild().getNodeValue());
                    }
                    if ("icon".equalsIgnoreCase(item.getNodeName()))
                    {
                        // The raw value is kept as icon and a resolved path as online icon;
                        // parentPath is joined with no separator, e.g. "/plugins/lamp/" +
                        // "icon.png" gives "/plugins/lamp/icon.png", so the caller's path must end
                        // with one.
                        configs.setIcon(item.getFirstChild().getNodeValue());
                        configs.setOnLineIcon(parentPath + item.getFirstChild().getNodeValue());
                    }
                    
                    if ("icon-offline".equalsIgnoreCase(item.getNodeName()))
                    {
                        // Only the resolved path is stored for the offline icon.
                        configs.setOfflineIcon(parentPath + item.getFirstChild().getNodeValue());
                    }
                    
                    if ("entry".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setEntry(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("author".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setAuthor(item.getFirstChild().getNodeValue());
                    }
                    if ("publish-time".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setPublishTime(item.getFirstChild().getNodeValue());
                    }
                    if ("descriptor".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setDescription(item.getFirstChild().getNodeValue());
                    }
                    if ("android-entry-package".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setAndroidEntryPackage(item.getFirstChild().getNodeValue());
                    }
                    if ("app-download-url".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setAppDownloadUrl(item.getFirstChild().getNodeValue());
                    }
                    
                    if ("manufacturer".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setManufacturer(item.getFirstChild().getNodeValue());
                    }
                    if ("device-status-entry".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setStatusEntry(item.getFirstChild().getNodeValue());
                    }
                    if ("device-control-entry".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setControlEntry(item.getFirstChild().getNodeValue());
                    }
                    if ("device-find-entry".equalsIgnoreCase(item.getNodeName()))
                    {
                        configs.setFindEntry(item.getFirstChild().getNodeValue());
                    }
                    // Guarded like brand: an empty element leaves the install guide unset instead
                    // of aborting the parse.
                    if ("device-install-guide".equalsIgnoreCase(item.getNodeName()))
                    {
                        if (item.getFirstChild() != null)
                        {
                            if (item.getFirstChild().getNodeValue() != null)
                            {
                                configs.setInstallGuideEntry(parentPath + item.getFirstChild().getNodeValue());
                            }
                        }
                    }
                    if ("widget-list".equalsIgnoreCase(item.getNodeName()))
                    {
                        // A fresh list replaces any earlier widget list; the name test skips text
                        // nodes (named "#text"), which is what makes the Element casts below hold.
                        NodeList nodeList = item.getChildNodes();
                        List<CardWidgest> widgets = new ArrayList<>();
                        for (int j = 0; j < nodeList.getLength(); j++)
                        {
                            if ("widget".equalsIgnoreCase(nodeList.item(j).getNodeName()))
                            {
                                CardWidgest widgest = new CardWidgest();
                                // DOM getAttribute returns an empty string for a missing
                                // attribute, so a widget without entry gets a path equal to
                                // parentPath alone.
                                widgest.setWidgestPath(parentPath + (((Element) nodeList.item(j)).getAttribute("entry")));
                                // The title starts as the raw name attribute and may be replaced
                                // by a translation in the widget loop after parsing.
                                widgest.setTitle(((Element) nodeList.item(j)).getAttribute("name"));
                                widgets.add(widgest);
                            }
                        }
                        configs.setWidgets(widgets);
                    }
                    if ("device-event-list".equalsIgnoreCase(item.getNodeName()))
                    {
                        NodeList nodeList = item.getChildNodes();
                        List<SmartScenceEvent> eventlist = new ArrayList<>();
                        for (int j = 0; j < nodeList.getLength(); j++)
                        {
                            if ("device-event".equalsIgnoreCase(nodeList.item(j).getNodeName()))
                            {
                                SmartScenceEvent event = new SmartScenceEvent();
                                event.setDescription(((Element) nodeList.item(j)).getAttribute("description"));
                                event.setEventJson(((Element) nodeList.item(j)).getAttribute("parameter"));
                                // The flag is only set when the attribute exists;
                                // Boolean.parseBoolean yields true only for "true" in any case, so
                                // "yes" or "1" give false.
                                if (((Element) nodeList.item(j)).hasAttribute("security-mode"))
                                {
                                    event.setSecurityModeFlag(Boolean.parseBoolean(((Element) nodeList.item(j))
                                            .getAttribute("security-mode")));
                                    Logger.debug("setSecurityModeFlag  --",
                                            "" + Boolean.parseBoolean(((Element) nodeList.item(j))
                                                    .getAttribute("security-mode")));
                                }
                                eventlist.add(event);
                            }
                            
                        }
                        configs.setEventList(eventlist);
                    }
                    // Alarms keep their name and message attributes as written; the replacement
                    // step after parsing does not translate them.
                    if ("device-alarm-list".equalsIgnoreCase(item.getNodeName()))
                    {
                        NodeList nodeList = item.getChildNodes();
                        List<SmartDeviceAlarm> alarmlist = new ArrayList<>();
                        for (int j = 0; j < nodeList.getLength(); j++)
                        {
                            if ("device-alarm".equalsIgnoreCase(nodeList.item(j).getNodeName()))
                            {
                                SmartDeviceAlarm alarm = new SmartDeviceAlarm();
                                alarm.setName(((Element) nodeList.item(j)).getAttribute("name"));
                                alarm.setMessage(((Element) nodeList.item(j)).getAttribute("message"));
                                alarmlist.add(alarm);
                            }
                            
                        }
                        configs.setAlarmList(alarmlist);
                    }
                    // Actions are read exactly like events, without the debug log, and are kept in
                    // their own list, which is translated separately.
                    if ("device-action-list".equalsIgnoreCase(item.getNodeName()))
                    {
                        NodeList nodeList = item.getChildNodes();
                        List<SmartScenceEvent> actionList = new ArrayList<>();
                        for (int j = 0; j < nodeList.getLength(); j++)
                        {
                            if ("device-action".equalsIgnoreCase(nodeList.item(j).getNodeName()))
                            {
                                SmartScenceEvent event = new SmartScenceEvent();
                                event.setDescription(((Element) nodeList.item(j)).getAttribute("description"));
                                event.setEventJson(((Element) nodeList.item(j)).getAttribute("parameter"));
                                if (((Element) nodeList.item(j)).hasAttribute("security-mode"))
                                {
                                    event.setSecurityModeFlag(Boolean.parseBoolean(((Element) nodeList.item(j))
                                            .getAttribute("security-mode")));
                                }
                                actionList.add(event);
                            }
                            
                        }
                        configs.setActionList(actionList);
                    }
                    if ("security_device".equalsIgnoreCase(item.getNodeName()))
                    {
                        // The null test covers the text value but not a missing first child;
                        // Boolean.valueOf, like parseBoolean, is true only for "true" in any case.
                        configs.setSecurityDevice(item.getFirstChild().getNodeValue() == null ? false : Boolean
                                .valueOf(item.getFirstChild().getNodeValue()).booleanValue());
                    }
                    if ("resources".equalsIgnoreCase(item.getNodeName()))
                    {
                        NodeList nodeList = item.getChildNodes();
                        Map<String, String> resourceMap = new HashMap<>();
                        for (int j = 0; j < nodeList.getLength(); j++)
                        {
                            if ("resource".equalsIgnoreCase(nodeList.item(j).getNodeName()))
                            {
                                // Each resource maps its language attribute to a file name; a
                                // repeated language keeps the later file, and a missing language
                                // attribute is stored under the empty-string key.
                                String languageFile = nodeList.item(j).getFirstChild().getNodeValue();
                                String language = ((Element) nodeList.item(j)).getAttribute("language");
                                resourceMap.put(language, languageFile);
                            }
                        }
                        configs.setResourceMap(resourceMap);
                        
                    }
                }
            }
            // 用语种资源文件替换资源键
            if (configs.getResourceMap() != null && languageType != null && parentPath != null)
            {
                // Runs only when a resource map was set and the caller gave both a language and a
                // parent path; otherwise every key stays as parsed.
                try
                {
                    // The language file is resolved against parentPath the same way as icons, e.g.
                    // parentPath plus "en.json" for the entry mapped to languageType.
                    String resourceStr = JsonUtil.readJson(parentPath + configs.getResourceMap().get(languageType));
                    JSONObject resourceJson = new JSONObject(resourceStr);
                    // Name and device catalog are replaced only when the JSON has the key, so a
                    // missing translation leaves the key itself as the visible text.
                    if (configs.getName() != null)
                    {
                        if (resourceJson.has(configs.getName()))
                        {
                            configs.setName(resourceJson.getString(configs.getName()));
                        }
                    }
                    if (configs.getDeviceCatalog() != null)
                    {
                        if (resourceJson.has(configs.getDeviceCatalog()))
                        {
                            configs.setDeviceCatalog(resourceJson.getString(configs.getDeviceCatalog()));
                        }
                    }
                    if (configs.getDescription() != null)
                    {
                        // Description and manufacturer call getString without a has check; in
                        // org.json a missing key throws JSONException, which ends this block and
                        // leaves events, actions and widgets untranslated.
                        configs.setDescription(resourceJson.getString(configs.getDescription()));
                    }
                    if (configs.getManufacturer() != null)
                    {
                        configs.setManufacturer(resourceJson.getString(configs.getManufacturer()));
                    }
                    if (configs.getEventList() != null)
                    {
                        // Each event's description is used as a lookup key and overwritten with
                        // the text it maps to, in list order.
                        for (int i = 0; i < configs.getEventList().size(); i++)
                        {
                            if (configs.getEventList().get(i).getDescription() != null)
                            {
                                configs.getEventList().get(i)
                                        .setDescription(resourceJson.getString(configs.getEventList().get(i)
                                                .getDescription()));
                            }
                        }
                    }
                    if (configs.getActionList() != null)
                    {
                        // Same replacement as for events, applied to the action list.
                        for (int i = 0; i < configs.getActionList().size(); i++)
                        {
                            if (configs.getActionList().get(i).getDescription() != null)
                            {
                                configs.getActionList().get(i)
                                        .setDescription(resourceJson.getString(configs.getActionList().get(i)
                                                .getDescription()));
                            }
                        }
                    }
                    if (configs.getWidgets() != null)
                    {
                        for (int i = 0; i < configs.getWidgets().size(); i++)
                        {
                            // A widget whose name is a key in the JSON gets the translated title;
                            // otherwise the name itself becomes the title, so every named widget
                            // ends with a non-null title.
                            if (configs.getWidgets().get(i).getName() != null)
                            {
                                if (resourceJson.has(configs.getWidgets().get(i).getName()))
                                {
                                    configs.getWidgets()
                                            .get(i)
                                            .setTitle(
                                                    resourceJson.getString(configs.getWidgets().get(i).getName()));
                                }
                                else
                                {
                                    configs.getWidgets().get(i).setTitle(configs.getWidgets().get(i).getName());
                                }
                                
                            }
                            
                        }
                    }
                    
                }
                catch (JSONException e)
                {
                    // Translation failures are only logged; replacements done before the failure
                    // stay in the returned config.
                    Logger.error(TAG, "", e);
                }
                
            }
        }
        catch (DOMException e)
        {
            // Each catch only logs, so control falls through to the return with whatever fields
            // were set.
            Logger.error(TAG, "", e);
        }
        catch (ParserConfigurationException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (SAXException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (IOException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (NullPointerException e)
        {
            // This catch is what turns an element with no text child into a logged error instead
            // of an exception thrown to the caller.
            Logger.error(TAG, "", e);
        }
        
        // Can be partly filled or empty; callers cannot tell from the return value whether parsing
        // failed.
        return configs;
    }
    
    /**
     *  解析插件应用列表xml <br/>
     * 
     * @param inStream
     *            输入流
     * @return 类型为HTML、NATIVE或URL的app对象列表
     */
    public static List<AppXml> readAppXML(InputStream inStream)
    {
        // Created before the try so an empty or partial list is returned when parsing fails.
        List<AppXml> list = new ArrayList<>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            // Same entity hardening as in readConfigXML, set before the builder is created.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(inStream);
            Element root = dom.getDocumentElement();
            NodeList items = root.getChildNodes();
            // Only direct children of the root are examined; nested elements are never read.
            for (int i = 0; i < items.getLength(); i++)
            {
                Node node = items.item(i);
                
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element item = (Element) node;
                    // A missing type attribute reads as an empty string, which matches none of the
                    // accepted types, so that element is skipped.
                    String type = item.getAttribute("type");
                    // The match ignores case, but the type is stored as written, so "html" stays
                    // lowercase in the AppXml.
                    if ("HTML".equalsIgnoreCase(type) || "NATIVE".equalsIgnoreCase(type)
                            || "URL".equalsIgnoreCase(type))
                    {
                        AppXml appXml = new AppXml();
                        appXml.setName(item.getAttribute("name"));
                        appXml.setType(type);
                        // Name and root are copied from attributes, so a missing one is stored as
                        // an empty string rather than null.
                        appXml.setRoot(item.getAttribute("root"));
                        list.add(appXml);
                    }
                }
            }
        }
        catch (ParserConfigurationException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (SAXException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (IOException e)
        {
            Logger.error(TAG, "", e);
        }
        // Contains one entry per accepted element, in document order.
        return list;
    }
    
}
