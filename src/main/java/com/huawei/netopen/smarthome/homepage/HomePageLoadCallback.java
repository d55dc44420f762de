package com.huawei.netopen.smarthome.homepage;

/**
 * 首页数据加载完成的回调
 */
public interface HomePageLoadCallback
{
    /**
     * @param callbackType 回调类型
     * @param homePageData 首页数据
     */
    void updateView(int callbackType, HomePageData homePageData);
}
