/*
 * Contract for turning an InputStream into a Products model; implementations choose the parsing.
 */
package com.huawei.netopen.common.plugin.model;

import com.huawei.netopen.common.plugin.model.product.Products;

import java.io.InputStream;

public interface IModelService {
    Products getProducts(InputStream inputStream);
}
