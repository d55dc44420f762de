/*
 * Serves IModelService by handing the given stream to ProductsXmlParser with an empty base path
 * and the held device-class list; no code in this class adds to that list, so it stays empty.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.xml;

import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelService;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Products;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ModelServiceImpl implements IModelService {
    private List<DeviceClass> deviceClasses = new ArrayList<>();

    public ModelServiceImpl() throws IOException {

    }

    @Override
    public Products getProducts(InputStream inputStream) {
        return new ProductsXmlParser("", inputStream, deviceClasses == null ? new ArrayList<>(0) : deviceClasses)
            .parser();
    }
}
