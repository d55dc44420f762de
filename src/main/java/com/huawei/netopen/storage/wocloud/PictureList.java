/*
 * Carries a list of PictureWo entries, each with its own Thumbnail list, through a getter and
 * setter.
 */
package com.huawei.netopen.storage.wocloud;

import java.util.List;

/**
 * 图片文件列表
 */

public class PictureList {
    //图片列表
    private List<PictureWo> bpictures;

    public List<PictureWo> getBpictures() {
        return bpictures;
    }

    public void setBpictures(List<PictureWo> bpictures) {
        this.bpictures = bpictures;
    }

}
