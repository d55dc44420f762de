/*
 * Shows the speed-up payment screen with a titled header and two payment options. The activity
 * itself is the click listener for the back button and both options, and onClick tells them apart
 * by view id.
 */
package com.huawei.netopen.speedup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

/**
 * 一键提速工具与届支付页
 */
public class OneKeySpeedActivityPay extends UIActivity implements View.OnClickListener {

    private View topdefault;
    
    private ImageView topleftButton;

    private TextView topcenterTitle;

    private TextView payFifty;

    private TextView payHundred;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onekey_speedup_pay);

        topdefault = findViewById(R.id.top_oneSpeedUp);

        payFifty = (TextView) findViewById(R.id.pay_fifty);
        payHundred = (TextView) findViewById(R.id.pay_hundred);
        topleftButton = (ImageView) topdefault.findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) topdefault.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.onekey_speed_up_title);
        topleftButton = (ImageView) topdefault.findViewById(R.id.topdefault_leftbutton);

        // All three views share this listener, so any new clickable view needs both a registration
        // here and a case in onClick.
        topleftButton.setOnClickListener(this);
        payFifty.setOnClickListener(this);
        payHundred.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen, pay_fifty only writes a debug log, and pay_hundred
        // reaches the default branch and does nothing.
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.pay_fifty:
                Logger.debug("", "fifty");
                break;
            default:
                break;
        }
    }

}
