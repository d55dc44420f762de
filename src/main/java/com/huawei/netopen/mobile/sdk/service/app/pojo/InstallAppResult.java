/*
 * Adds no members to BaseResult; only its distinct type matters.
 */
package com.huawei.netopen.mobile.sdk.service.app.pojo;

import com.huawei.netopen.mobile.sdk.BaseResult;

public class InstallAppResult extends BaseResult {
}
