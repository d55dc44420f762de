/*
 * Declares no members, so all its state comes from BaseResult.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import com.huawei.netopen.mobile.sdk.BaseResult;

public class SetMessageSendOptionResult extends BaseResult {
}
