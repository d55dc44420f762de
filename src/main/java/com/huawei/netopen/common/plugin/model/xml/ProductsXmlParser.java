/*
 * Builds a Products model from a products XML document: parser reads brand and manufacturer
 * attributes from the root, loads a localized string map from the root's resource file, and then
 * calls parserDriverConfig and parserProducts. Each product element becomes a Product whose device
 * classes are looked up by name in the list given to the constructor. Its default class collects
 * the product's own properties, alarms, actions, IFTTT info and view. Alarm and action maps from
 * the referenced classes are merged with the product's own before IFTTT parsing, and the common
 * class contributes its online and offline alarms. The resource map is used for every resolved
 * label, and the raw attribute text is kept when a key is missing.
 */
package com.huawei.netopen.common.plugin.model.xml;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.IftttInfo;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.common.plugin.model.product.DriverConfig;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.utils.Util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductsXmlParser extends AbstractXmlParser
{
    
    private static final String TAG = ProductsXmlParser.class.getName();
    
    /**
     * Directory prefix of the plugin. It is joined directly with the root's resource attribute and
     * handed to the action and view parsers.
     */
    private String pluginPath;
    
    /**
     * Known device classes that class references are resolved against by name. It may be null, in
     * which case every lookup fails and no class is attached to any product.
     */
    private List<DeviceClass> deviceClasses;
    
    /**
     * Only stores its arguments; nothing is parsed until parser is called.
     */
    public ProductsXmlParser(String path, InputStream inputStream, List<DeviceClass> deviceClasses)
    {
        super(inputStream);
        pluginPath = path;
        this.deviceClasses = deviceClasses;
    }
    
    /**
     * Linear scan that returns the first class whose name equals className. It returns null with a
     * debug log when the list is null or holds no match. className must not be null, which holds
     * for DOM attribute values because a missing attribute reads as an empty string.
     */
    private DeviceClass findByClassName(String className)
    {
        if (deviceClasses != null)
        {
            for (DeviceClass dc : deviceClasses)
            {
                if (className.equals(dc.getName()))
                {
                    return dc;
                }
            }
        }
        Logger.debug(TAG, "Can not find the class:" + className);
        return null;
    }

    /**
     * If the document has no root, the returned Products is empty and none of its setters is
     * called.
     */
    public Products parser()
    {
        Products products = new Products();
        Element root = getRoot();
        if (root != null)
        {
            String resource = root.getAttribute("resource");
            // With no resource attribute, resMap stays null and getResString returns each key
            // unchanged, so the brand-resource text itself becomes the label.
            Map<String, String> resMap = null;
            if (!Util.isEmpty(resource))
            {
                // pluginPath and resource are joined with no separator inserted, so pluginPath
                // must already end with one for the file to be found.
                ResourceParser res = new ResourceParser(pluginPath + resource);
                resMap = res.getResourceMap();
            }
            products.setBrand(root.getAttribute("brand"));
            products.setManufacturer(root.getAttribute("manufacturer"));
            // Stores the raw resource file name, not its contents.
            products.setResource(root.getAttribute("resource"));
            products.setBrandResource(ResourceParser.getResString(resMap,
                root.getAttribute("brand-resource")));
            products.setManufacturerResource(ResourceParser.getResString(resMap,
                root.getAttribute("manufacturer-resource")));
            products.setDriverConfig(parserDriverConfig(root));
            products.setProducts(parserProducts(root, resMap));
        }
        
        return products;
    }
    
    /**
     * Only direct child elements named product are read. The result is a HashMap keyed by the name
     * attribute, so two products with the same name leave only the later one, and iteration order
     * is not document order.
     */
    public Map<String, Product> parserProducts(Element element, Map<String, String> resource)
    {
        Map<String, Product> products = new HashMap<String, Product>();
        NodeList productNodes = element.getChildNodes();
        for (int i = 0; i < productNodes.getLength(); i++)
        {
            
            if (productNodes.item(i) instanceof Element)
            {
                Element productNode = (Element) productNodes.item(i);
                if (productNode.getNodeName().equals("product"))
                {
                    Product pdt = new Product();
                    pdt.setName(productNode.getAttribute("name"));
                    pdt.setModel(productNode.getAttribute("model"));
                    // Title and catalog-resource are looked up in the resource map and kept as
                    // given when absent. For example, title="lamp_title" with no such key yields
                    // "lamp_title".
                    pdt.setTitle(ResourceParser.getResString(resource, productNode
                        .getAttribute("title")));
                    pdt.setCatalog(productNode.getAttribute("catalog"));
                    pdt.setCatalogResource(ResourceParser.getResString(resource, productNode
                        .getAttribute("catalog-resource")));
                    // Holders for the product's section elements; if a section appears more than
                    // once, the last one seen wins.
                    Element propertiesNode = null;
                    Element alarmsNode = null;
                    Element actonsNode = null;
                    Element iftttNode = null;
                    Element viewNode = null;
                    NodeList classesNodes = productNode.getChildNodes();
                    // LinkedHashMap keeps the order in which classes are listed, and that order
                    // decides the fallback view below. Names not found among the known classes are
                    // skipped, and a repeated name keeps its first position.
                    Map<String, DeviceClass> dcs = new LinkedHashMap<String, DeviceClass>();
                    for (int j = 0; j < classesNodes.getLength(); j++)
                    {
                        if (classesNodes.item(j) instanceof Element)
                        {
                            Element classesNode = (Element) classesNodes.item(j);
                            // Every classes element contributes, so classes spread over several of
                            // them are merged into one map.
                            if (classesNode.getNodeName().equals("classes"))
                            {
                                NodeList classNodes = classesNode.getChildNodes();
                                for (int n = 0; n < classNodes.getLength(); n++)
                                {
                                    if (classNodes.item(n) instanceof Element)
                                    {
                                        Element classNode = (Element) classNodes.item(n);
                                        if (classNode.getNodeName().equals("class"))
                                        {
                                            String name = classNode.getAttribute("name");
                                            DeviceClass dc = findByClassName(name);
                                            if (dc != null)
                                            {
                                                dcs.put(dc.getName(), dc);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (classesNode.getNodeName().equals("properties"))
                            {
                                propertiesNode = classesNode;
                            }
                            else if (classesNode.getNodeName().equals("alarms"))
                            {
                                alarmsNode = classesNode;
                            }
                            else if (classesNode.getNodeName().equals("actions"))
                            {
                                actonsNode = classesNode;
                            }
                            else if (classesNode.getNodeName().equals("ifttt"))
                            {
                         	iftttNode = classesNode;
                            }
                            else if (classesNode.getNodeName().equals("view"))
                            {
                         	viewNode = classesNode;
                            }                            
                        }
                    }
                    
                    pdt.setDeviceClasses(dcs);
                    // The default class is named after the product and holds the product's own
                    // configuration, apart from the referenced classes.
                    DeviceClass defaultClass = new DeviceClass();
                    defaultClass.setName(pdt.getName());
                    // Properties, alarms, actions and IFTTT info are parsed only when at least one
                    // of properties, alarms or actions is present. An ifttt element on its own is
                    // ignored, and absent section nodes are passed on as null.
                    if (propertiesNode != null
                        || alarmsNode != null
                        || actonsNode != null)
                    {
                        Map<String, Property> property = DeviceModelXmlParser
                            .parserProperty(propertiesNode, resource);
                        defaultClass.setProperties(property);
                        Map<String, Alarm> alarms = DeviceModelXmlParser
                            .parserDeviceAlarm(alarmsNode, resource);
                        defaultClass.setAlarms(alarms);
                        // Alarms of the referenced classes go in first and the product's own go in
                        // last, so a product alarm replaces a class alarm with the same key, and
                        // among classes a later one wins. For example, if class A and the product
                        // both define X, IFTTT sees the product's X.
                        Map<String, Alarm> fullAlarmMap = new HashMap<String, Alarm>();
                        for (DeviceClass dc : dcs.values())
                        {
                            if (dc != null && dc.getAlarms() != null)
                            {
                                fullAlarmMap.putAll(dc.getAlarms());
                            }
                        }
                        fullAlarmMap.putAll(alarms);
                        Map<String, Action> actions = DeviceModelXmlParser.parserDeviceAction(
                            actonsNode, pluginPath, resource);
                        defaultClass.setActions(actions);
                        // Actions are merged in the same order, with the product's own taking
                        // precedence.
                        Map<String, Action> fullActionMap = new HashMap<String, Action>();
                        for (DeviceClass dc : dcs.values())
                        {
                            if (dc != null && dc.getActions() != null)
                            {
                            	fullActionMap.putAll(dc.getActions());
                            }
                        }
                        fullActionMap.putAll(actions);                    
                        // IFTTT parsing sees the merged alarms and actions, but only the product's
                        // own properties.
                        IftttInfo iftttInfo = DeviceModelXmlParser.parseIftttInfo(iftttNode, fullAlarmMap, fullActionMap, property);
                        defaultClass.setIftttInfo(iftttInfo);
                    }
                    //common 的告警添加给设备
                    if (pdt.getDeviceClasses() != null )
                    {
                    	// The alarm map is created here if it was never parsed, so the common
                    	// alarms can be added even without an alarms section. Otherwise the parsed
                    	// map is changed in place.
                    	Map<String, Alarm> defaultClassAlarms = defaultClass.getAlarms();
                    	if(defaultClassAlarms == null)
                    	{
                    		defaultClassAlarms = new LinkedHashMap<String, Alarm>();
                    		defaultClass.setAlarms(defaultClassAlarms);	
                    	}
                    	DeviceClass commonDeviceClass = findByClassName("common");
                    	if(commonDeviceClass != null && commonDeviceClass.getAlarms() != null)
                    	{
                        	Map<String, Alarm> commonClassAlarms = commonDeviceClass.getAlarms();
                			// Only DEVICE_ONLINE and DEVICE_OFFLINE are copied, and they overwrite
                			// product alarms with the same keys. They reach the default class but
                			// not the merged map already given to IFTTT parsing.
                			if(commonClassAlarms.containsKey("DEVICE_ONLINE")){
                				defaultClassAlarms.put("DEVICE_ONLINE", commonClassAlarms.get("DEVICE_ONLINE"));
                			}
                        	if(commonClassAlarms.containsKey("DEVICE_OFFLINE")){
                				defaultClassAlarms.put("DEVICE_OFFLINE", commonClassAlarms.get("DEVICE_OFFLINE"));
                			}
                        }
                    }                    
                    
                    // view可以没有，则用子类中第一个有view的view作为缺省的
                    // 如果配置了，则按照配置的来
                    if (viewNode != null)
                    {
                		EntryView view = DeviceModelXmlParser.parserDefaultView(viewNode, pluginPath, dcs, resource);
                		defaultClass.setView(view);
                    }
                    else if (pdt.getDeviceClasses() != null)
                    {
                		// With no view element and no class carrying a view, the default class is
                		// left without one.
                		for (DeviceClass deviceClass : pdt.getDeviceClasses().values())
                		{
                    		if(deviceClass.getView() != null)
                    		{
                    			defaultClass.setView(deviceClass.getView());
                        		break;
                    		}
                		}
                    	
                    }
                    
                    pdt.setDefaultClass(defaultClass);
                    
                    // A product without a name attribute is stored under the empty string.
                    products.put(pdt.getName(), pdt);
                }
            }
        }
        return products;
    }
    
    /**
     * Reads only the first direct child named driver-config and returns right after it; with none,
     * an empty DriverConfig is returned. It is static and uses no instance state.
     */
    public static DriverConfig parserDriverConfig(Element element)
    {
        NodeList productNodes = element.getChildNodes();
        DriverConfig dc = new DriverConfig();
        for (int i = 0; i < productNodes.getLength(); i++)
        {
            if (productNodes.item(i) instanceof Element)
            {
                Element dcsNode = (Element) productNodes.item(i);
                if (dcsNode.getNodeName().equals("driver-config"))
                {
                    dc.setDiscoveMode(dcsNode.getAttribute("discover-mode"));
                    dc.setImplementClass(dcsNode.getAttribute("implement-class"));
                    dc.setDetectClass(dcsNode.getAttribute("detect-class"));
                    NodeList propertyNodes = dcsNode.getChildNodes();
                    for (int j = 0; j < propertyNodes.getLength(); j++)
                    {
                        if (propertyNodes.item(j) instanceof Element)
                        {
                            Element propertyNode = (Element) propertyNodes.item(j);
                            if (propertyNode.getNodeName().equals("property"))
                            {
                                // Each property child maps its name attribute to its full text
                                // content, including any surrounding whitespace.
                                dc.getProperties().put(
                                    propertyNode.getAttribute("name"),
                                    propertyNode.getTextContent());
                            }
                        }
                    }
                    return dc;
                }
            }
        }
        return dc;
    }
    
}
