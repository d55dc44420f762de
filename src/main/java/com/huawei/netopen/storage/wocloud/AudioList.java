/*
 * Holds a list of AudioWo items behind a plain getter and setter.
 */
package com.huawei.netopen.storage.wocloud;

import java.util.List;

public class AudioList {
    //音乐列表
    private List<AudioWo> bmusics;

    public List<AudioWo> getBmusics() {
        return bmusics;
    }

    public void setBmusics(List<AudioWo> bmusics) {
        this.bmusics = bmusics;
    }

}
