/*
 * Builds an Apps model from a plugin description XML whose root element may name a resource file
 * of localized titles. parser reads the root's resource attribute, falling back to resource-file,
 * and loads a key/value map from that file, located under parentPath. It then hands the root and
 * the map to two static walkers. One collects the root's direct app children, and the other
 * collects widget elements nested under widget-list children. Entry, icon and widget paths are all
 * prefixed with the same parentPath.
 */
package com.huawei.netopen.common.plugin.model.xml;

import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.utils.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppsXmlParser extends AbstractXmlParser {
    /**
     * Joined to file names by plain concatenation with no separator added, so "plugins/a/" plus
     * "index.html" gives "plugins/a/index.html".
     */
    private String parentPath;

    public AppsXmlParser(String parentPath, InputStream fileInputStream) {
        super(fileInputStream);
        this.parentPath = parentPath;
    }

    public Apps parser() {
        Element root = getRoot();
        // When the superclass failed to parse, this returns an empty Apps instead of null, with no
        // resource or lists set.
        if (root == null) {
            return new Apps();
        } else {
            String resource = root.getAttribute("resource");
            // DOM getAttribute returns an empty string for a missing attribute, so this fallback
            // runs whenever "resource" is absent.
            if (resource == null || resource.isEmpty()) {
                resource = root.getAttribute("resource-file");
            }
            Map<String, String> resMap = null;
            // resMap stays null when neither attribute names a file, and that null map is still
            // passed on for title lookups.
            if (!Util.isEmpty(resource)) {
                ResourceParser res = new ResourceParser(parentPath + resource);
                resMap = res.getResourceMap();
            }
            Apps apps = new Apps();
            // Stores the raw attribute value, not the path joined with parentPath.
            apps.setResource(resource);
            apps.setAppList(parserApp(parentPath, root, resMap));
            apps.setWidgets(parserWidgetList(parentPath, root, resMap));
            return apps;
        }
    }

    /**
     * Scans only the direct children of element named exactly "app". Text and whitespace nodes are
     * skipped by the Element check, and deeper app elements are ignored.
     */
    public static List<App> parserApp(String path, Element element, Map<String, String> resource) {
        List<App> appList = new ArrayList<>();
        NodeList classNodes = element.getChildNodes();
        for (int i = 0; i < classNodes.getLength(); i++) {
            if (classNodes.item(i) instanceof Element) {
                Element node = (Element) classNodes.item(i);
                if (node.getNodeName().equals("app")) {
                    App app = new App();
                    app.setName(node.getAttribute("name"));
                    app.setTitle(ResourceParser.getResString(resource, node.getAttribute("title")));
                    app.setExtendsPoint(node.getAttribute("extend-point"));
                    NodeList entryNodes = node.getChildNodes();
                    // Each setter overwrites the last value, so with several entry or icon
                    // children the last one wins; a missing child leaves that field unset.
                    for (int j = 0; j < entryNodes.getLength(); j++) {
                        if (entryNodes.item(j) instanceof Element) {
                            Element entryNode = (Element) entryNodes.item(j);
                            String entryNodeName = entryNode.getNodeName();
                            if (entryNodeName.equals("entry")) {
                                // The text content is appended unchanged, so whitespace around it
                                // in the XML becomes part of the path.
                                app.setEntry(path + entryNode.getTextContent());
                            } else if (entryNodeName.equals("icon")) {
                                app.setIcon(path + entryNode.getTextContent());
                            }
                        }
                    }
                    appList.add(app);
                }
            }
        }
        return appList;
    }

    /**
     * Every widget-list child is scanned, and their widgets are concatenated in document order.
     */
    public static List<CardWidgest> parserWidgetList(String path, Element element, Map<String, String> resource) {
        List<CardWidgest> widgets = new ArrayList<>();
        NodeList classNodes = element.getChildNodes();
        for (int i = 0; i < classNodes.getLength(); i++) {
            if (classNodes.item(i) instanceof Element) {
                Element node = (Element) classNodes.item(i);
                if (node.getNodeName().equals("widget-list")) {
                    NodeList widgetNodes = node.getChildNodes();
                    for (int j = 0; j < widgetNodes.getLength(); j++) {
                        if (widgetNodes.item(j) instanceof Element) {
                            Element widgetNode = (Element) widgetNodes.item(j);
                            if (widgetNode.getNodeName().equals("widget")) {
                                CardWidgest wd = new CardWidgest();
                                wd.setName(widgetNode.getAttribute("name"));
                                String title = widgetNode.getAttribute("title");
                                wd.setTitle(ResourceParser.getResString(resource, title));
                                // Unlike app entries, the widget path comes from an attribute; if
                                // the attribute is missing, the path is just the prefix itself.
                                wd.setWidgestPath(path + widgetNode.getAttribute("entry"));
                                widgets.add(wd);
                            }
                        }
                    }
                }
            }
        }
        return widgets;
    }

}
