/*
 * Holds the outcome of sharing a gateway with several accounts on top of BaseResult. The outcome
 * is split into a success list and a fail list of ShareGatewayAccountResult entries. Unlike most
 * neighbouring classes it is not Parcelable.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import com.huawei.netopen.mobile.sdk.BaseResult;

import java.util.List;

/*
 *  分享网关的返回结果
 */
public class ShareGatewayResult extends BaseResult {
    private List<ShareGatewayAccountResult> successList;
    private List<ShareGatewayAccountResult> failList;

    public List<ShareGatewayAccountResult> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<ShareGatewayAccountResult> successList) {
        this.successList = successList;
    }

    public List<ShareGatewayAccountResult> getFailList() {
        return failList;
    }

    public void setFailList(List<ShareGatewayAccountResult> failList) {
        this.failList = failList;
    }
}
