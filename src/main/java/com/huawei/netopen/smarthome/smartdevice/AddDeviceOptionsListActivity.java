/*
 * Shared base for the add-device option screens: it loads the option list layout, sets the default
 * title, makes the top-left button finish the screen, and exposes the list, next button and guide
 * text to subclasses. Its initView is private and runs inside onCreate, so subclasses must call
 * super.onCreate before touching these views. Subclasses create optionAdapter themselves, because
 * the base never sets it.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

/**
 * 添加设备选择设备类型抽象类
 */
public abstract class AddDeviceOptionsListActivity extends UIActivity {
    protected AddDeviceOptionsListAdapter optionAdapter;
    protected ListView optionListView;
    protected Button nextBtn;
    protected TextView tvGuideTitle;
    private View topDefault;
    protected TextView topCenterTitle;
    private ImageView topLeftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_option_list);
        initView();
    }

    private void initView() {
        topDefault = this.findViewById(R.id.add_device_manufacturer_list_includ);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.add_device_select_manufacturer);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        optionListView = (ListView) this.findViewById(R.id.option_list_view);
        nextBtn = (Button) this.findViewById(R.id.nextBtn);
        tvGuideTitle = (TextView) this.findViewById(R.id.tv_option_topic);
    }
}
