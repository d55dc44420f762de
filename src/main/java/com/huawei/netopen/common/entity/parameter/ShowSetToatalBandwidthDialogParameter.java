package com.huawei.netopen.common.entity.parameter;

import android.content.Context;

/**
 * Texts of the total-bandwidth dialog (title and buttons as in ShowDialogParameter), its tip and the current downstream value.
 */
public class ShowSetToatalBandwidthDialogParameter extends ShowDialogParameter {

    private Context context;

    private String tip;

    private String down;

    public void setContext(Context context) {
        this.context = context;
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
}
