/*
 * Holds a dialog's title, message and the texts of its yes and no buttons as strings.
 * ShowSetToatalBandwidthDialogParameter extends it with more dialog fields.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * Title, message and button texts of a dialog.
 */
public class ShowDialogParameter {

    private String title;

    private String msg;

    /**
     * Each text starts null until set; nothing here supplies a default.
     */
    private String strYes;

    private String strNo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStrYes() {
        return strYes;
    }

    public void setStrYes(String strYes) {
        this.strYes = strYes;
    }

    public String getStrNo() {
        return strNo;
    }

    public void setStrNo(String strNo) {
        this.strNo = strNo;
    }
}
