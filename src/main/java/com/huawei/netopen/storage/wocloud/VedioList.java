/*
 * Carries a list of VedioWo entries through a getter and setter pair.
 */
package com.huawei.netopen.storage.wocloud;

import java.util.List;

/**
 * 视频文件
 */

public class VedioList {
    //视频列表
    private List<VedioWo> bvideos;

    public List<VedioWo> getBvideos() {
        return bvideos;
    }

    public void setBvideos(List<VedioWo> bvideos) {
        this.bvideos = bvideos;
    }

}
