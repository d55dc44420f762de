/*
 * Shows a screen from the connecteddevice_bindont layout, with a top bar and two buttons. onCreate
 * removes the window title and sets the top-bar title to the create_family string. It shows the
 * right top-bar button and makes the left one close the activity. The no and yes buttons share a
 * single listener instance.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

/**
 * 创建华为ONT主界面
 *
 */
public class BindingOntNoticeActivity extends UIActivity {

    private View topDefault;
    private TextView topDefaultCenterTxt;
    private ImageView topDefaultLeftBtn;
    private ImageView topDefaultRightBtn;
    private Button bindOntNo,bindOntYes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connecteddevice_bindont);
        // The top-bar views are looked up inside this container, so their ids resolve within it
        // rather than across the whole layout.
        topDefault = findViewById(R.id.is_have_huaweiont);
        topDefaultCenterTxt = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topDefaultCenterTxt.setText(R.string.create_family);
        topDefaultLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topDefaultRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topDefaultRightBtn.setVisibility(View.VISIBLE);
        bindOntNo = (Button) findViewById(R.id.create_family_no);
        bindOntYes= (Button) findViewById(R.id.create_family_yes);
        topDefaultLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BindontOnClickListener bindontOnClickListener = new BindontOnClickListener();
        bindOntNo.setOnClickListener(bindontOnClickListener);
        bindOntYes.setOnClickListener(bindontOnClickListener);
    }

    /**
     * Being a static nested class, the listener holds no reference to the activity.
     */
    private static class BindontOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

}
