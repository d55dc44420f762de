/*
 * Adds nothing to BaseResult; only the class type is new.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import com.huawei.netopen.mobile.sdk.BaseResult;

public class ModifyPasswordResult extends BaseResult {
}
