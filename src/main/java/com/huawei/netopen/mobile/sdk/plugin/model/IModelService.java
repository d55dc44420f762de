/*
 * Builds the plugin model's Products from the data read out of an input stream.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import com.huawei.netopen.mobile.sdk.plugin.model.product.Products;

import java.io.InputStream;

public interface IModelService {
    Products getProducts(InputStream inputStream);
}
