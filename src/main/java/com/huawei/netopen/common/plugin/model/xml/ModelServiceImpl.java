package com.huawei.netopen.common.plugin.model.xml;

import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.IModelService;
import com.huawei.netopen.common.plugin.model.product.Products;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns an empty list when no device model is held, so the parser never receives null. The list
 * starts empty and nothing adds to it.
 */
public class ModelServiceImpl implements IModelService {
    private List<DeviceClass> result = new ArrayList<DeviceClass>();

    public ModelServiceImpl() throws IOException {
    }

    @Override
    public Products getProducts(InputStream productsInputStream) {
        ProductsXmlParser productsXmlParser = new ProductsXmlParser("", productsInputStream,
                getDeviceModel());
        return productsXmlParser.parser();
    }

    private List<DeviceClass> getDeviceModel() {
        return result == null ? new ArrayList<DeviceClass>(0) : result;
    }
}
