/*
 * Empty subclass of BaseResult that carries only inherited members.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import com.huawei.netopen.mobile.sdk.BaseResult;

public class ModifyRoomResult extends BaseResult {
}
