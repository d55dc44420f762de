/*
 * Builds an Apps model from a parsed apps descriptor. The root's resource or resource-file
 * attribute names a resource file, which is resolved against pathPrefix and read into a
 * key-to-text map for the cached locale's language. Each app element directly under the root
 * becomes an App, and each widget element inside a widget-list becomes a CardWidgest. Their titles
 * are looked up through that map, and their entry and icon paths get pathPrefix prepended. A null
 * root yields an empty Apps.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.xml;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.mobile.sdk.plugin.model.app.Apps;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppsXmlParser extends AbstractXmlParser
{
    /**
     * This is prepended verbatim to the resource name and to every entry, icon and widget path, so
     * it must carry any trailing separator. For example, "plugins/x/" plus "index.html" gives
     * "plugins/x/index.html".
     */
    private String pathPrefix;
    
    public AppsXmlParser(String pathPrefix, InputStream fileInputStream)
    {
        // super parses and closes the stream before pathPrefix is set, and the root is only read
        // later, in parser.
        super(fileInputStream);
        this.pathPrefix = pathPrefix;
    }
    
    public Apps parser()
    {
        Element root = getRoot();
        Apps apps;
        
        // A failed or cleared parse leaves root null, so an Apps with nothing set is returned
        // instead of an exception.
        if (null == root)
        {
            apps = new Apps();
        }
        else
        {
            // getAttribute returns an empty string for a missing attribute, so "resource" wins and
            // "resource-file" is read only when "resource" is absent or empty.
            String resource = root.getAttribute("resource");
            if (StringUtils.isEmpty(resource))
            {
                resource = root.getAttribute("resource-file");
            }
            // The map stays null when neither attribute is present, and titles are then passed to
            // ResourceParser.getResString with a null map.
            Map<String, String> map = null;
            if (!StringUtils.isEmpty(resource))
            {
                ResourceParser parser = new ResourceParser(pathPrefix + resource);
                map = parser.getResourceMap(MobileSDKInitalCache.getInstance().getLocale().getLanguage());
            }
            apps = new Apps();
            // This stores the raw attribute value, possibly empty, not the prefixed path.
            apps.setResource(resource);
            
            List<App> parserApps = parserApp(pathPrefix, root, map);
            apps.setAppList(parserApps);
            
            List<CardWidgest> widgets = parserWidgetList(pathPrefix, root, map);
            apps.setWidgets(widgets);
        }
        
        return apps;
    }
    
    /**
     * 
     * <p>
     * 描述: parserApp(解析app)
     * </p>
     * 
     * @param pathPrefix
     * @param root
     * @param resMap
     */
    public static List<App> parserApp(String pathPrefix, Element root, Map<String, String> resMap)
    {
        List<App> listApps = new ArrayList<App>();
        
        // Only direct children of root are scanned, so app elements nested deeper are ignored.
        NodeList nodeList = root.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++)
        {
            // 返回有不是Element，含有#text
            if (!(nodeList.item(i) instanceof Element))
            {
                continue;
            }
            Element app = (Element) nodeList.item(i);
            // The element name must match exactly and case-sensitively.
            if (!app.getNodeName().equals("app"))
            {
                continue;
            }
            App objApp = new App();
            
            objApp.setName(app.getAttribute("name"));
            objApp.setTitle(ResourceParser.getResString(resMap, app.getAttribute("title")));
            objApp.setExtendsPoint(app.getAttribute("extend-point"));
            
            NodeList nl = app.getChildNodes();
            for (int j = 0; j < nl.getLength(); j++)
            {
                // 返回有不是Element，含有#text
                if (!(nl.item(j) instanceof Element))
                {
                    continue;
                }
                Element element = (Element) nl.item(j);
                String nodeName = element.getNodeName();
                // If an app has several entry or icon children, the last one wins because each
                // setter call overwrites the previous value, and a missing child leaves the field
                // unset.
                if (nodeName.equals("entry"))
                {
                    // getTextContent keeps surrounding whitespace, so "<entry> a.html </entry>"
                    // gives pathPrefix plus " a.html ".
                    objApp.setEntry(pathPrefix + element.getTextContent());
                }
                else if (nodeName.equals("icon"))
                {
                    objApp.setIcon(pathPrefix + element.getTextContent());
                }
            }
            listApps.add(objApp);
        }
        return listApps;
    }
    
    public static List<CardWidgest> parserWidgetList(String pathPrefix, Element root, Map<String, String> resMap)
    {
        List<CardWidgest> widgets = new ArrayList<CardWidgest>();
        NodeList nodeList = root.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; i++)
        {
            // 返回有不是Element，含有#text
            if (!(nodeList.item(i) instanceof Element))
            {
                continue;
            }
            
            Element widgetList = (Element) nodeList.item(i);
            // Any number of widget-list elements is accepted, and widgets from all of them are
            // appended to one list in document order.
            if (!widgetList.getNodeName().equals("widget-list"))
            {
                continue;
            }
            
            NodeList widgetListChild = widgetList.getChildNodes();
            for (int j = 0; j < widgetListChild.getLength(); j++)
            {
                // 返回有不是Element，含有#text
                if (!(widgetListChild.item(j) instanceof Element))
                {
                    continue;
                }
                Element widget = (Element) widgetListChild.item(j);
                if (widget.getNodeName().equals("widget"))
                {
                    CardWidgest cardWidgest = new CardWidgest();
                    cardWidgest.setName(widget.getAttribute("name"));
                    cardWidgest.setTitle(ResourceParser.getResString(resMap, widget.getAttribute("title")));
                    // Widget paths come from the entry attribute, not from an entry child as for
                    // apps. A missing attribute yields just pathPrefix.
                    cardWidgest.setWidgestPath(pathPrefix + widget.getAttribute("entry"));
                    widgets.add(cardWidgest);
                    
                }
            }
        }
        return widgets;
    }
    
}
