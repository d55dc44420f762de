package com.huawei.netopen.common.entity.parameter;

import android.content.Context;

/**
 * Texts of the total-bandwidth dialog and the current downstream value.
 */
public class ShowSetToatalBandwidthDialogParameter {

    private Context context;

    private String title;

    private String tip;

    private String down;

    private String strYes;

    private String strNo;

    public void setContext(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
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
