/*
 * Plain bean of seven String fields whose getters and setters store and return values unchanged,
 * with no checks or defaults, so each field stays null until set.
 */
package com.huawei.netopen.common.websocket;

/**
 * 消息内容（推送消息与同步消息的msgContent字段）
 */
public class MessageContent {
    private String content;

    private String detailView;

    private String msgEvent;

    /**
     * Held as one string; nothing here parses or splits it.
     */
    private String params;

    private String appName;

    private String symbolicName;

    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetailView() {
        return detailView;
    }

    public void setDetailView(String detailView) {
        this.detailView = detailView;
    }

    public String getMsgEvent() {
        return msgEvent;
    }

    public void setMsgEvent(String msgEvent) {
        this.msgEvent = msgEvent;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
