/*
 * Empty subclass whose fields and behavior all come from BaseResult.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.mobile.sdk.BaseResult;

public class SetLedStatusResult extends BaseResult {
}
