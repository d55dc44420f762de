/*
 * Declares no members, so all fields and methods come from BaseResult.
 */
package com.huawei.netopen.mobile.sdk.service.system.pojo;

import com.huawei.netopen.mobile.sdk.BaseResult;

public class SetNotificationConfigResult extends BaseResult {
}
