/*
 * Pairs a URL, fixed once constructed, with a checked flag, the only field that can change
 * afterwards.
 */
package com.huawei.netopen.message;

/**
 * 消息中的一张图片或一段视频，编辑页里可勾选
 */
public class VideoMessageModel {
    private String url;

    private boolean checked;

    public VideoMessageModel(String url, boolean checked) {
        this.url = url;
        this.checked = checked;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
