/*
 * Shows the photo auto-backup setting: a switch stored per signed-in account under one preference
 * key, and a row that opens the folder picker. Reading and writing go through the same
 * two-argument BaseSharedPreferences calls, keyed by the constant and the stored account. Turning
 * the switch on writes "open", turning it off writes "". The switch shows on whenever the stored
 * value is anything but "".
 */
package com.huawei.netopen.storage.tycloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

/**
 * 照片自动备份：开关（MemoryManagerActivity读的bakPicTocloudopenorclose）和备份文件夹的选择（GridViewActivity）
 */
public class PicAutoBakActivity extends UIActivity implements View.OnClickListener, SlipSwitchView.OnChangedListener
{
    /**
     * The same key is read elsewhere to decide whether to back up, so renaming it here alone would
     * split the setting.
     */
    private static final String BAK_PIC = "bakPicTocloudopenorclose";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_auto_bak);
        ((TextView) findViewById(R.id.topdefault_centertitle)).setText(R.string.select_auto_copy_dcim);
        findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);
        findViewById(R.id.choicefileone).setOnClickListener(this);
        SlipSwitchView switchView = (SlipSwitchView) findViewById(R.id.switch_task_only_wifi);
        String account = BaseSharedPreferences.getString("account");
        // A null result counts as on here, because "".equals(null) is false. Only a stored empty
        // string shows the switch off.
        switchView.setChecked(!"".equals(BaseSharedPreferences.getString(BAK_PIC, account)));
        // The listener is attached after setChecked, so restoring the switch's state does not
        // write it back through onChanged.
        switchView.setOnChangedListener(this);
    }

    @Override
    public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
    {
        // The account is read again at each change, so the value goes to whichever account is
        // stored at that moment.
        String account = BaseSharedPreferences.getString("account");
        BaseSharedPreferences.setString(BAK_PIC, account, checkState ? "open" : "");
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button and this row use this listener, so the else branch is the back
        // button.
        if (v.getId() == R.id.choicefileone)
        {
            startActivity(new Intent(this, GridViewActivity.class));
        }
        else
        {
            finish();
        }
    }
}
