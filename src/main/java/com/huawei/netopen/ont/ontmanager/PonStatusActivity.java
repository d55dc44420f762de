/*
 * Shows the optical link readings of the ONT: transmit and receive power, current, voltage and
 * temperature. onCreate builds the views and then sends one request. The request wraps a
 * GET_PONINFORM_REQ command in the same base64 Parameter envelope as the device detail screen and
 * sends it over HTTP. The reply's return_Parameter is decoded and read as JSON, then each value is
 * shown with its unit suffix. When the error code or Status is not "0", every field shows "-"
 * instead. No near-end route exists here, and the screen never refreshes on its own.
 */
package com.huawei.netopen.ont.ontmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class PonStatusActivity extends UIActivity {
    
    private static final String TAG = PonStatusActivity.class.getName();
    
    private TextView topTitleTv;
    
    private ImageView topLeftImg;
    
    private ProgressBar proBar;
    
    private TextView sendPowerTv;
    
    private TextView receivePowerTv;
    
    private TextView currentTv;
    
    private TextView vottageTv;
    
    private TextView temperatureTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ponstatus);
        initView();
        getPonData();
    }
    
    /**
     * The progress bar is shown before the request is built; if building fails, the method returns
     * with the bar still visible and no request sent.
     */
    private void getPonData() {
        proBar.setVisibility(View.VISIBLE);
        JSONObject paramJson = new JSONObject();
        JSONObject mJsonObject = new JSONObject();
        try {
            paramJson.put("CmdType", "GET_PONINFORM_REQ");
            // Each call gets a new sequence id from SecurityUtils.
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            mJsonObject.put("pluginName", "plugin_manage_huawei_ont");
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
            
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
            return;
        }
        // One-shot request; nothing here cancels it when the activity finishes.
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "GET_PONINFORM_REQ:" + response.toString());
                        proBar.setVisibility(View.GONE);
                        try {
                            // optString with an empty default means a missing return_Parameter
                            // counts as empty, so the reply falls into the dash branch rather than
                            // failing to decode.
                            if ("0".equals(RestUtil.getErrorCode(response)) && !StringUtils
                                    .isEmpty(response.optString("return_Parameter", ""))) {
                                final String deCodeStr = SecurityUtils
                                        .decodeBase64(response.optString("return_Parameter", ""),
                                                Charset.forName("utf-8"));
                                JSONObject mObject = new JSONObject(deCodeStr);
                                if ("0".equals(mObject.optString("Status", ""))) {
                                    // optString without a default gives "" for a missing key, so a
                                    // missing value shows the unit suffix alone rather than a
                                    // dash.
                                    sendPowerTv.setText(mObject.optString("TXPower") + getString(R.string.ponstatus_dbm));
                                    receivePowerTv
                                            .setText(mObject.optString("RXPower") + getString(R.string.ponstatus_dbm));
                                    currentTv.setText(mObject.optString("Current") + getString(R.string.ponstatus_mA));
                                    try {
                                        // Voltage alone is parsed as a Float, which normalises the
                                        // text, so "3300" shows as "3300.0". An empty or
                                        // non-numeric value throws NumberFormatException and shows
                                        // "-", while the other fields stay as received.
                                        vottageTv.setText(
                                                Float.valueOf(mObject.optString("Vottage")) + getString(R.string.ponstatus_mV));
                                    } catch (NumberFormatException e) {
                                        Logger.error(TAG, "NumberFormatException", e);
                                        vottageTv.setText("-");
                                    }
                                    temperatureTv
                                            .setText(mObject.optString("Temperature") + getString(R.string.ponstatus_oc));
                                }else{
                                    // Status is present but not "0": all five fields are set to
                                    // dashes so no earlier or placeholder value is left showing.
                                    sendPowerTv.setText("-");
                                    receivePowerTv.setText("-");
                                    currentTv.setText("-");
                                    vottageTv.setText("-");
                                    temperatureTv.setText("-");
                                }
                                
                                
                                
                                
                            }else{
                                sendPowerTv.setText("-");
                                receivePowerTv.setText("-");
                                currentTv.setText("-");
                                vottageTv.setText("-");
                                temperatureTv.setText("-");
                            }
                        } catch (JSONException e) {
                            // Malformed decoded JSON is only logged, and the fields keep whatever
                            // they showed before.
                            Logger.error(TAG, "JSONException", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "getCatManagerdata", error);
                        proBar.setVisibility(View.GONE);
                        
                    }
                });
    }

    /**
     * proBar must be set here before getPonData runs, since getPonData uses it first.
     */
    private void initView() {
        sendPowerTv = (TextView) findViewById(R.id.ponstatus_tXPower);
        receivePowerTv = (TextView) findViewById(R.id.ponstatus_rXPower);
        currentTv = (TextView) findViewById(R.id.ponstatus_current);
        vottageTv = (TextView) findViewById(R.id.ponstatus_vottage);
        temperatureTv = (TextView) findViewById(R.id.ponstatus_temperature);

        topTitleTv = (TextView) findViewById(R.id.topdefault_centertitle);
        topTitleTv.setText(R.string.catmanager_ont_ponupstream);
        topLeftImg = (ImageView) findViewById(R.id.topdefault_leftbutton);

        proBar = (ProgressBar) findViewById(R.id.top_progressBar);
        
        topLeftImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PonStatusActivity.this.finish();
            }
        });
    }
}
