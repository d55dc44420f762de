/*
 * Builds a Products model from a product-description XML document whose root carries brand and
 * manufacturer attributes and whose children are driver-config and product elements. parser()
 * reads the root and loads an optional localized string table from basePath plus the root's
 * resource attribute. It passes that table to parserProducts so that display texts resolve through
 * ResourceParser.getResString. Each product is linked by name to the device classes supplied at
 * construction. Each product also gets its own default class, built from its properties, alarms,
 * actions, ifttt and view children and merged with what its linked classes define.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.xml;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.plugin.model.Action;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.product.DriverConfig;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Products;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductsXmlParser extends AbstractXmlParser {
    private static final String TAG = ProductsXmlParser.class.getName();

    private String basePath;

    /**
     * Known device classes that product class references are matched against by name; may be null,
     * in which case no reference resolves.
     */
    private List<DeviceClass> deviceClasses;

    public ProductsXmlParser(String basePath, InputStream stream, List<DeviceClass> deviceClasses) {
        super(stream);
        this.basePath = basePath;
        this.deviceClasses = deviceClasses;
    }

    /**
     * Linear search by exact name that returns the first match, or logs and returns null when the
     * list is null or holds no such name.
     */
    private DeviceClass findDeviceClass(String className) {
        if (deviceClasses != null) {
            for (DeviceClass dc : deviceClasses) {
                if (className.equals(dc.getName())) {
                    return dc;
                }
            }
        }
        Logger.debug(TAG, "Can not find the class:" + className);
        return null;
    }

    /**
     * Returns an empty Products when the document has no root, otherwise one filled from the
     * root's attributes and children.
     */
    public Products parser() {
        Products products = new Products();
        Element root = getRoot();
        if (root != null) {
            Map<String, String> resMap = null;
            String resource = root.getAttribute("resource");
            // The resource table is optional; without it resMap stays null and getResString
            // returns each key unchanged.
            if (!StringUtils.isEmpty(resource)) {
                ResourceParser rParser = new ResourceParser(basePath + resource);
                resMap = rParser.getResourceMap(MobileSDKInitalCache.getInstance().getLocale().getLanguage());
            }

            products.setBrand(root.getAttribute("brand"));
            products.setManufacturer(root.getAttribute("manufacturer"));
            products.setResource(root.getAttribute("resource"));
            products.setBrandResource(ResourceParser.getResString(resMap, root.getAttribute("brand-resource")));

            // Falls back to the raw manufacturer when the resolved text is empty, as happens when
            // the manufacturer-resource attribute is absent, since DOM getAttribute then yields an
            // empty string.
            String mRes = ResourceParser.getResString(resMap, root.getAttribute("manufacturer-resource"));
            if (StringUtils.isEmpty(mRes)) {
                mRes = root.getAttribute("manufacturer");
            }
            products.setManufacturerResource(mRes);

            DriverConfig config = parserDriverConfig(root);
            products.setDriverConfig(config);
            products.setProducts(parserProducts(root, resMap));
        }
        return products;
    }

    /**
     * Only direct product children of root are read; results are keyed by product name, so a later
     * product with the same name replaces an earlier one.
     */
    public Map<String, Product> parserProducts(Element root, Map<String, String> resMap) {
        Map<String, Product> products = new HashMap<String, Product>();

        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (!(nodeList.item(i) instanceof Element)) {
                continue;
            }
            Element pEl = (Element) nodeList.item(i);
            if (!pEl.getNodeName().equals("product")) {
                continue;
            }
            Product product = new Product();
            product.setName(pEl.getAttribute("name"));
            product.setModel(pEl.getAttribute("model"));
            product.setTitle(ResourceParser.getResString(resMap, pEl.getAttribute("title")));
            product.setCatalog(pEl.getAttribute("catalog"));
            product.setCatalogResource(ResourceParser.getResString(resMap, pEl.getAttribute("catalog-resource")));

            // A repeated section element of one of these kinds overwrites the earlier one, so only
            // the last is used, whereas every classes element adds its entries to dcClasses.
            Element classesElement = null;
            Element propertiesElement = null;
            Element alarmsElement = null;
            Element actionsElement = null;
            Element iftttElement = null;
            Element viewElement = null;
            NodeList productList = pEl.getChildNodes();

            // LinkedHashMap keeps document order, which decides whose view is inherited further
            // down; class names that match no known device class are dropped with only a debug
            // log.
            Map<String, DeviceClass> dcClasses = new LinkedHashMap<String, DeviceClass>();

            for (int j = 0; j < productList.getLength(); j++) {
                if (!(productList.item(j) instanceof Element)) {
                    continue;
                }
                Element element = (Element) productList.item(j);
                if (element.getNodeName().equals("classes")) {
                    classesElement = element;

                    NodeList classList = classesElement.getChildNodes();
                    for (int k = 0; k < classList.getLength(); k++) {
                        if (!(classList.item(k) instanceof Element)) {
                            continue;
                        }
                        Element classEl = (Element) classList.item(k);
                        if (!classEl.getNodeName().equals("class")) {
                            continue;
                        }

                        String dcName = classEl.getAttribute("name");
                        DeviceClass dc = findDeviceClass(dcName);
                        if (dc != null) {
                            dcClasses.put(dc.getName(), dc);
                        }
                    }
                } else if (element.getNodeName().equals("properties")) {
                    propertiesElement = element;
                } else if (element.getNodeName().equals("alarms")) {
                    alarmsElement = element;
                } else if (element.getNodeName().equals("actions")) {
                    actionsElement = element;
                } else if (element.getNodeName().equals("ifttt")) {
                    iftttElement = element;
                } else if (element.getNodeName().equals("view")) {
                    viewElement = element;
                }
            }
            product.setDeviceClasses(dcClasses);

            // =================== 设备自身的类及模型定义 ====================
            DeviceClass dc = new DeviceClass();
            dc.setName(product.getName());

            // 如果存在之定义模型，才解析
            if (propertiesElement != null || alarmsElement != null || actionsElement != null) {
                // The own model is parsed only if at least one of properties, alarms or actions
                // exists, so an ifttt element alone is ignored and the class then gets no
                // properties, alarms, actions or ifttt info here.
                final Map<String, Property> properties = DeviceModelXmlParser.parserProperty(propertiesElement, resMap);
                dc.setProperties(properties);

                Map<String, Alarm> alarms = DeviceModelXmlParser.parserDeviceAlarm(alarmsElement, resMap);

                // A product that references no known class inherits only the DEVICE_ONLINE and
                // DEVICE_OFFLINE alarms of the class named common, written into the product's own
                // alarm map so they also reach ifttt parsing.
                if (product.getDeviceClasses() == null || product.getDeviceClasses().isEmpty()) {
                    DeviceClass commonDc = findDeviceClass("common");
                    if (commonDc != null && commonDc.getAlarms() != null) {
                        Map<String, Alarm> commonAlarms = commonDc.getAlarms();
                        if (commonAlarms.containsKey("DEVICE_ONLINE")) {
                            alarms.put("DEVICE_ONLINE", commonAlarms.get("DEVICE_ONLINE"));
                        }
                        if (commonAlarms.containsKey("DEVICE_OFFLINE")) {
                            alarms.put("DEVICE_OFFLINE", commonAlarms.get("DEVICE_OFFLINE"));
                        }
                    }
                }

                dc.setAlarms(alarms);

                // Merge order matters: class alarms are added in class order and the product's own
                // alarms last, so a key defined by both a linked class and the product resolves to
                // the product's entry.
                Map<String, Alarm> allAlarms = new HashMap<String, Alarm>();
                for (DeviceClass mDc : dcClasses.values()) {
                    if (mDc != null && mDc.getAlarms() != null) {
                        allAlarms.putAll(mDc.getAlarms());
                    }
                }
                allAlarms.putAll(alarms);

                final Map<String, Action> actions = DeviceModelXmlParser.parserDeviceAction(actionsElement, basePath, resMap);
                dc.setActions(actions);

                // Same merge rule as for alarms: product actions override class actions that share
                // a key.
                Map<String, Action> allActions = new HashMap<String, Action>();
                for (DeviceClass mDc : dcClasses.values()) {
                    if (mDc != null && mDc.getActions() != null) {
                        allActions.putAll(mDc.getActions());
                    }
                }
                allActions.putAll(actions);

                // IFTTT parsing sees the merged alarms and actions but only the product's own
                // properties.
                dc.setIftttInfo(DeviceModelXmlParser.parseIftttInfo(iftttElement, allAlarms, allActions, properties));
            }

            // An explicit view wins; otherwise the view of the first linked class in document
            // order that has one is reused, and with none the class stays without a view.
            if (viewElement != null) {
                dc.setView(DeviceModelXmlParser.parserDefaultView(viewElement, basePath, dcClasses, resMap));
            } else if (product.getDeviceClasses() != null) {
                // 整个设备的视图使用第一个有视图的设备类的视图
                for (DeviceClass dcf : product.getDeviceClasses().values()) {
                    if (dcf.getView() != null) {
                        dc.setView(dcf.getView());
                        break;
                    }
                }
            }
            product.setDefaultClass(dc);
            products.put(product.getName(), product);
        }
        return products;
    }

    /**
     * Only the first driver-config child of root is read, because the loop returns after it; with
     * none, a freshly constructed DriverConfig is returned.
     */
    public static DriverConfig parserDriverConfig(Element root) {
        NodeList nodeList = root.getChildNodes();
        DriverConfig config = new DriverConfig();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (!(nodeList.item(i) instanceof Element)) {
                continue;
            }
            Element configEl = (Element) nodeList.item(i);

            if (!configEl.getNodeName().equals("driver-config")) {
                continue;
            }
            config.setDiscoveMode(configEl.getAttribute("discover-mode"));
            config.setImplementClass(configEl.getAttribute("implement-class"));
            config.setDetectClass(configEl.getAttribute("detect-class"));

            NodeList deviceChildNodes = configEl.getChildNodes();
            for (int j = 0; j < deviceChildNodes.getLength(); j++) {
                if (!(deviceChildNodes.item(j) instanceof Element)) {
                    continue;
                }
                Element dEl = (Element) deviceChildNodes.item(j);

                if (!dEl.getNodeName().equals("property")) {
                    continue;
                }
                // Each property child contributes its name attribute and its full text content,
                // which includes the text of any nested elements.
                String proName = dEl.getAttribute("name");
                String proValue = dEl.getTextContent();
                config.getProperties().put(proName, proValue);
            }
            return config;
        }
        return config;
    }
}
