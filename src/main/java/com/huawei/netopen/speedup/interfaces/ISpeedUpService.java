package com.huawei.netopen.speedup.interfaces;

public interface ISpeedUpService {

    /**
     * 停止
     *
     * @param sceneid
     *            场景ID
     * @param rgid
     *            卡片ID
     */
    void operate(final String rgid, final String sceneid);

    /**
     * 订购价格质检
     *
     * @param sceneid
     *            场景ID
     * @param orderId
     *            订单号
     */
    void order(final String orderId, final String sceneid);

    /**
     * 套餐信息
     *
     * @param account
     *            宽带帐号
     * @param sceneid
     *            场景ID
     */
    void queryService(final String account, final String sceneid);

    /**
     * 宽带价格
     *
     * @param sceneid
     *            场景ID
     * @param account
     *            宽带账号
     */
    void queryBandwidths(final String account, final String sceneid);

    /**
     * 使用记录
     *
     * @param sceneid
     *            场景ID
     * @param account
     *            宽带账号
     */
    void queryUseRecord(final String account, final String sceneid);

    /**
     * 订购记录
     *
     * @param sceneid
     *            场景ID
     * @param account
     *            宽带账号
     */
    void queryOrderHistory(final String account, final String sceneid);
}
