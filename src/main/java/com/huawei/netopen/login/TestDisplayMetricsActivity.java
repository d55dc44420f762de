/*
 * Shows a developer screen that prints the device's display metrics together with the current REST
 * path and websocket port, and lets the user change connection settings kept in
 * BaseSharedPreferences. onCreate binds the views and reads the "isopened" flag into isOpened. It
 * then wires four controls: back closes the screen, the to-default button saves a typed server IP
 * through checkIpAddress, the switch-mode button flips the stored flag and opens WelcomeActivity,
 * and a slip switch turns Logger recording on or off. isOpened is read only once, in onCreate, so
 * the toggle works from the value present when the screen opened.
 */
package com.huawei.netopen.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

/**
 * 该类主要是用于获取手机各项技术参数的
 * 这里需要注意的是获取屏幕的技术参数时
 * 需要用DisplayMetrics来获取
 *
 */
public class TestDisplayMetricsActivity extends UIActivity {

    private ImageView back;

    private TextView testText;

    private View topBar;

    private TextView tvCenterTitle;

    private TextView tvPrintState;

    private EditTextWithClear edittextIp;

    /**
     * Holds the "isopened" preference as read in onCreate. An empty value is replaced by "FALSE",
     * and any other stored string is kept as it is.
     */
    private String isOpened;

    private static final String TAG = TestDisplayMetricsActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_display_metrics);

        topBar = findViewById(R.id.top);

        back = (ImageView) topBar.findViewById(R.id.topdefault_leftbutton);
        tvCenterTitle = (TextView) topBar.findViewById(R.id.topdefault_centertitle);
        tvCenterTitle.setText(R.string.developer_mode);
        testText = (TextView) findViewById(R.id.test_text);
        tvPrintState = (TextView) findViewById(R.id.tv_print_state);
        edittextIp = (EditTextWithClear) findViewById(R.id.edittext_ip);
        edittextIp.setHint(R.string.input_server_ip);
        isOpened = BaseSharedPreferences.getString("isopened");

        final Button switchConnectionMode = (Button) findViewById(R.id.switch_connection_mode);
        final Button toDefault = (Button) findViewById(R.id.to_default);

        // toDefault is enabled and tinted only when the stored flag is exactly "TRUE". Otherwise
        // it keeps whatever state the layout gives it.
        if (Util.isEmpty(isOpened)) {
            isOpened = "FALSE";
        } else if (isOpened.equals("TRUE")){
            toDefault.setEnabled(true);
            toDefault.setTextColor(getResources().getColor(R.color.linkhome_blue));
        }

        //使用DisplayMetrics来获取设备的各项技术参数
        DisplayMetrics metrics = new DisplayMetrics();
        //获取与应用程序的资源相关的当前显示的显示指标
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The resolution is shown as width X height in pixels. The port line shows the fixed
        // RestUtil.WEBSOCKET_PORT and is not read from any setting.
        testText.setText(getString(R.string.screen_resolution) + metrics.widthPixels + "X" + metrics.heightPixels + "\n"
                + getString(R.string.density) + metrics.density + "\n" + getString(R.string.show_density_by_inch) + metrics.densityDpi
                + "\nxdpi : " + metrics.xdpi + "\nydpi : " + metrics.ydpi + "\nscaledDensity : " + metrics.scaledDensity
                + "\nIp: " + RestUtil.getPath() + "\n" + "WEB_SOCKET PORT:" + RestUtil.WEBSOCKET_PORT);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String setIP = edittextIp.getText();
                // The flag is written before checkIpAddress runs, so it is stored as "TRUE" even
                // when the address is empty and the screen stays open.
                BaseSharedPreferences.setString("isopened", "TRUE");
                checkIpAddress(setIP);
            }
        });

        switchConnectionMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the value captured in onCreate, not the current preference. The field
                // is not updated after the write, so a second tap writes the same value again. A
                // stored value other than "TRUE" or "FALSE" leaves the preference unchanged.
                if (isOpened.equals("TRUE")) {
                    BaseSharedPreferences.setString("isopened", "FALSE");
                } else if (isOpened.equals("FALSE")) {
                    BaseSharedPreferences.setString("isopened", "TRUE");
                }

                // This activity is not finished here, so it stays on the back stack beneath
                // WelcomeActivity.
                Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                startActivity(intent);
            }
        });

        final SlipSwitchView ssCheckLog = (SlipSwitchView) findViewById(R.id.ss_print_log);
        ssCheckLog.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
                    @Override
                    public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                        if (checkState) {
                            // The chosen state is both stored in preferences under the key "TRUE"
                            // and applied to Logger at once, so recording changes without a
                            // restart.
                            BaseSharedPreferences.setString("TRUE", "TRUE");
                            tvPrintState.setText(getResources().getString(R.string.open_print_days));
                            Logger.setIsRecord(true);
                        } else {
                            BaseSharedPreferences.setString("TRUE", "FALSE");
                            tvPrintState.setText(getResources().getString(R.string.close_print_days));
                            Logger.setIsRecord(false);
                        }
                    }
                }
        );
    }

    /**
     * Saves a non-empty address under "SERVERIP" and closes the screen. A null or empty address
     * (TextUtils.isEmpty covers both) only shows a toast and keeps the screen open for another
     * try. The address is not checked beyond being non-empty.
     */
    private void checkIpAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            Logger.debug(TAG, "127");
            ToastUtil.show(TestDisplayMetricsActivity.this, getString(R.string.input_ip_empty));
        } else {
            BaseSharedPreferences.setString("SERVERIP", address);
            finish();
        }
    }

}
