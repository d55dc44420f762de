/*
 * Shows an ONT's model, WAN IP, uptime, CPU load and memory use, plus rows that open the core
 * plugin screen and, on fiber uplinks, the PON status screen. getCatManagerdata builds each
 * request: when a near-end engine exists it goes to that engine and the reply comes back through
 * callBack, otherwise it is sent base64-wrapped over HTTP and unwrapped in handleData. Both routes
 * end in handleDataCommon, which fills the views. System info and uptime are asked for once in
 * onCreate, while CPU and memory are polled from onResume, each reply queuing the next request 60
 * seconds later while pollActive is true.
 */
package com.huawei.netopen.ont.ontmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.FiberTransmissionTpye;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class OntDetailActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack {
    private static final String TAG = OntDetailActivity.class.getName();
    /**
     * Local command codes used by getCatManagerdata and handleDataCommon; callBack maps the
     * engine's RestUtil handler codes back onto these.
     */
    private static final int QUERY_SYSTEM_INFO = 1;
    private static final int QUERY_CPU_INFO = 2;
    private static final int QUERY_MEM_INFO = 3;
    private static final int GET_TIME_DURATION = 4;

    /**
     * Gap in milliseconds between one CPU or memory reply and the next request (60 000 ms).
     */
    private static final int DELAY_TIME = 60 * 1000;
    
    private TextView catmanagerOpenTime, catmanagerCpuPercent, catmanagerMemoryDetail, catmanagerIpAddress,
            catmanagerDeviceMode;
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    /**
     * Zero means system info has not arrived yet; refreshOntMemory is only called once this and
     * ramPercent are both non-zero.
     */
    private long ramSize = 0;
    /**
     * Zero means no memory reply yet; it is set from a Long, so any fraction in the reply would
     * fail to parse rather than be kept.
     */
    private float ramPercent = 0;
    private OntNearEndControlEngine engine;
    
    /**
     * 顶部导航栏标题按钮
     */
    private ImageView topleftButton;
    private TextView topcenterTitle;
    private View topdefaultInclud;
    private LinearLayout layoutCorePlugin;
    /**
     * Each runnable issues one request; the reply, not the runnable, schedules the next run, so at
     * most one pending post per runnable is kept.
     */
    private Runnable refershCpu;
    private Runnable refershMem;
    private ProgressBar proBar;
    /**
     * Set on the first HTTP error and never cleared, so the timeout toast shows at most once per
     * activity instance, however many polls fail.
     */
    private boolean errortoastFlag = false;
    /**
     * Guards rescheduling in handleDataCommon so a reply that lands after onPause does not restart
     * polling.
     */
    private boolean pollActive = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ont_detailed);
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // The engine is created only for near-end use; getCatManagerdata checks it for null to
        // choose between the engine and HTTP.
        if (Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this, handler);
        }
        refershCpu = new Runnable() {
            
            @Override
            public void run() {
                getCatManagerdata(QUERY_CPU_INFO);
                
            }
        };
        refershMem = new Runnable() {
            
            @Override
            public void run() {
                getCatManagerdata(QUERY_MEM_INFO);
                
            }
        };
        
        initView();
        // One-time queries; CPU and memory are started later in onResume so they follow the
        // visible lifecycle.
        getCatManagerdata(QUERY_SYSTEM_INFO);
        getCatManagerdata(GET_TIME_DURATION);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // The flag must be set before posting, since a quick reply checks it to decide whether to
        // queue the next poll.
        pollActive = true;
        handler.post(refershCpu);
        handler.post(refershMem);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        // Clearing the flag, cancelling requests under TAG and removing both runnables together
        // stops the polling chain from every side: no new timer, no in-flight reply, no reply
        // restarting it.
        pollActive = false;
        HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
        handler.removeCallbacks(refershCpu);
        handler.removeCallbacks(refershMem);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the onPause cleanup for the destroy path.
        HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
        handler.removeCallbacks(refershCpu);
        handler.removeCallbacks(refershMem);
        
    }
    
    private void initView() {
        topdefaultInclud = this.findViewById(R.id.ont_detail_toptitle);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        proBar = (ProgressBar) topdefaultInclud.findViewById(R.id.top_progressBar);
        topcenterTitle.setText(R.string.devicedetail);
        
        topdefaultInclud.findViewById(R.id.topdefault_rightbutton).setVisibility(View.GONE);
        
        topleftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                OntDetailActivity.this.finish();
            }
        });
        catmanagerOpenTime = (TextView) findViewById(R.id.catmanager_opentime);
        catmanagerCpuPercent = (TextView) findViewById(R.id.catmanager_cpupercent);
        catmanagerMemoryDetail = (TextView) findViewById(R.id.catmanager_memorydetail);
        catmanagerIpAddress = (TextView) findViewById(R.id.catmanager_ipaddress);
        catmanagerDeviceMode = (TextView) findViewById(R.id.catmanager_devicemode);
        
        layoutCorePlugin = (LinearLayout) findViewById(R.id.catmanager_layout_plugin);
        layoutCorePlugin.setOnClickListener(this);
        // Hidden on mobile ONTs; the check below can also hide it, together with its divider line,
        // for local near-end logins.
        layoutCorePlugin.setVisibility(Util.isMobileOnt() ? View.GONE : View.VISIBLE);
        
        if (Util.isNear(this) && Util.isLocalLogin(this)) {
            layoutCorePlugin.setVisibility(View.GONE);
            findViewById(R.id.line_coreplugin).setVisibility(View.GONE);
        }
        
        // Stays visible until a reply or error hides it; on the engine route only the uptime reply
        // hides it.
        proBar.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * Unknown codes return without sending anything. A JSONException while building the request
     * hides the progress bar so it does not spin forever.
     */
    private void getCatManagerdata(final int cmdtype) {
        
        JSONObject paramJson = new JSONObject();
        try {
            int handlerCode = 0;
            switch (cmdtype) {
                case QUERY_SYSTEM_INFO:
                    paramJson.put("CmdType", "QUERY_SYSTEM_INFO");
                    handlerCode = RestUtil.Params.QUERYSYSHANDLER;
                    break;
                case QUERY_CPU_INFO:
                    paramJson.put("CmdType", "QUERY_CPU_INFO");
                    handlerCode = RestUtil.Params.QUERYCPUHANDLER;
                    break;
                case QUERY_MEM_INFO:
                    paramJson.put("CmdType", "QUERY_MEM_INFO");
                    handlerCode = RestUtil.Params.QUERYMEMHANDLER;
                    break;
                case GET_TIME_DURATION:
                    paramJson.put("CmdType", "GET_TIME_DURATION");
                    handlerCode = RestUtil.Params.GETTIMEDURATIONHANDLER;
                    break;
                default:
                    return;
            }
            // A new sequence id is added to every request, including each poll.
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            // 近端控制
            if (engine != null) {
                // The handler code tells callBack which reply type arrives in msg.what; no HTTP
                // request is made on this route.
                engine.simpleControlONT(paramJson.toString(), handlerCode);
                
                return;
                
            }
            // Envelope for the HTTP route: session token, client id and MAC come from shared
            // preferences, and the command JSON is carried base64-encoded (UTF-8) in Parameter.
            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("pluginName", "plugin_manage_huawei_ont");
                mJsonObject.put("Parameter", SecurityUtils
                        .encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
                
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            // TAG is the same value that onPause and onDestroy pass to cancelAll.
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject,
                    null, new IHWHttp.HttpResponse<JSONObject>() {
                        
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                proBar.setVisibility(View.GONE);
                                handleData(response, cmdtype);
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        
                        @Override
                        public void onErrorResponse(Exception error) {
                            Logger.error(TAG, "getCatManagerdata", error);
                            proBar.setVisibility(View.GONE);
                            // Errors from CPU and memory polls also land here; none of them
                            // reschedules, so a failed poll ends that polling chain until the next
                            // onResume.
                            if (!errortoastFlag) {
                                errortoastFlag = true;
                                ToastUtil.show(OntDetailActivity.this, R.string.error_timeout_info);
                            }
                            
                        }
                    });
            
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            proBar.setVisibility(View.GONE);
            
        }
        
    }
    
    private void handleData(final JSONObject mJsonObject, final int cmdtype) throws JSONException {
        // Both a zero error code and a non-empty return_Parameter are needed; otherwise the toast
        // shows the text ErrorCode gives for the returned code.
        if ("0".equals(RestUtil.getErrorCode(mJsonObject))
                && !JsonUtil.getParameter(mJsonObject, "return_Parameter").isEmpty()) {
            String deCodeStr = SecurityUtils.decodeBase64(JsonUtil.getParameter(mJsonObject, "return_Parameter"),
                    Charset.forName("utf-8"));
            handleDataCommon(cmdtype, deCodeStr);
        } else {
            ToastUtil.show(OntDetailActivity.this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(mJsonObject)));
        }
    }
    
    /**
     * 公共消息处理块
     */
    private void handleDataCommon(final int cmdtype, final String deCodeStr) throws JSONException {
        // Shared by the HTTP and engine routes; deCodeStr must be plain JSON text with a Status
        // field, where "0" means success.
        JSONObject mObject = new JSONObject(deCodeStr);
        if ("0".equals(JsonUtil.getParameter(mObject, "Status"))) {
            switch (cmdtype) {
                case QUERY_SYSTEM_INFO:
                    catmanagerDeviceMode.setText(JsonUtil.getParameter(mObject, "ProductCLass"));
                    catmanagerIpAddress.setText(JsonUtil.getParameter(mObject, "WanIPAddr"));
                    // Long.valueOf throws NumberFormatException on an empty or non-numeric
                    // RamSize, which the JSONException catches do not handle.
                    ramSize = Long.valueOf(JsonUtil.getParameter(mObject, "RamSize"));
                    if (ramPercent != 0) {
                        refreshOntMemory(ramSize, ramPercent);
                    }
                    final String upLink = JsonUtil.getParameter(mObject, "UPLink");
                    
                    // The PON row and its divider are shown only for the four listed fiber uplink
                    // types; for any other value they keep their layout visibility.
                    if (FiberTransmissionTpye.EPON.getValue().equals(upLink)
                            || FiberTransmissionTpye.GPON.getValue().equals(upLink)
                            || FiberTransmissionTpye.GEPON10.getValue().equals(upLink)
                            || FiberTransmissionTpye.XGPON.getValue().equals(upLink)) {
                        findViewById(R.id.line_ponupstream).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_ponupstream).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_ponupstream).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OntDetailActivity.this,PonStatusActivity.class));
                            }
                        });
                        
                    }
                    break;
                case QUERY_CPU_INFO:
                    catmanagerCpuPercent.setText(JsonUtil.getParameter(mObject, "Percent") + "%");
                    // The pending post is removed first so a late reply cannot leave two timers
                    // running for the same runnable.
                    if (pollActive) {
                        handler.removeCallbacks(refershCpu);
                        handler.postDelayed(refershCpu, DELAY_TIME);
                    }
                    
                    break;
                case QUERY_MEM_INFO:
                    // Whichever of system info and memory arrives second triggers the memory text,
                    // so the order of the two replies does not matter.
                    ramPercent = Long.valueOf(JsonUtil.getParameter(mObject, "Percent"));
                    if (ramSize != 0) {
                        refreshOntMemory(ramSize, ramPercent);
                    }
                    if (pollActive) {
                        handler.removeCallbacks(refershMem);
                        handler.postDelayed(refershMem, DELAY_TIME);
                    }
                    break;
                case GET_TIME_DURATION:
                    
                    // SYSDuration is in seconds. Example: 90061 gives 90061/3600 = 25 hours and
                    // (90061 % 3600)/60 = 61/60 = 1 minute; hours are not wrapped into days.
                    if (!JsonUtil.getParameter(mObject, "SYSDuration").isEmpty()) {
                        
                        int second = Integer.valueOf(JsonUtil.getParameter(mObject, "SYSDuration"));
                        catmanagerOpenTime.setText((second / 60 / 60) + getString(R.string.speedup_counttime_title_hour)
                                + (second % 3600) / 60 + getString(R.string.speedup_counttime_title_minute));
                    }
                    break;
                
                default:
                    
                    break;
            }
        } else {
            // A non-zero Status shows the timeout toast every time, unlike the once-only HTTP
            // error toast.
            ToastUtil.show(this, R.string.error_timeout_info);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (R.id.catmanager_layout_plugin == v.getId()) {
            Intent intent = new Intent(this, OntCorePluginActivity.class);
            startActivity(intent);
        }
        
        else if (R.id.catmanager_layout_plugin == v.getId()) {
            Intent intent = new Intent(this, OntCorePluginActivity.class);
            startActivity(intent);
        }
        
    }
    
    /**
     * Receives engine replies: msg.what is the RestUtil handler code given in getCatManagerdata,
     * and msg.obj must be the decoded reply string, because it is cast to String. Messages with a
     * null obj are ignored.
     */
    @Override
    public void callBack(Message msg) {
        if (msg.obj != null) {
            try {
                switch (msg.what) {
                    case RestUtil.Params.QUERYSYSHANDLER:
                        String querySYS = (String) msg.obj;
                        handleDataCommon(QUERY_SYSTEM_INFO, querySYS);
                        break;
                    case RestUtil.Params.QUERYCPUHANDLER:
                        String queryCPU = (String) msg.obj;
                        handleDataCommon(QUERY_CPU_INFO, queryCPU);
                        break;
                    case RestUtil.Params.QUERYMEMHANDLER:
                        String queryMEM = (String) msg.obj;
                        handleDataCommon(QUERY_MEM_INFO, queryMEM);
                        break;
                    case RestUtil.Params.GETTIMEDURATIONHANDLER:
                        // On the engine route only the uptime reply hides the progress bar.
                        proBar.setVisibility(View.GONE);
                        String getTimeDuration = (String) msg.obj;
                        handleDataCommon(GET_TIME_DURATION, getTimeDuration);
                        break;
                    
                    default:
                        break;
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            
        }
        
    }
    
    private void refreshOntMemory(final long ramSize, final float ramPercent) {
        int total = (int) (ramSize / 1024 / 1024);
        // ramSize is in bytes and ramPercent is a 0 to 100 share. Example: 536870912 bytes at 25
        // gives total 512 and 536870912 × 25 / 100 / 1048576 = 128, shown as "128M /512M".
        // Multiplying by a float keeps this in float math, and the (int) cast truncates.
        int unUsed = (int) ((ramSize * ramPercent) / 100 / 1024 / 1024);
        catmanagerMemoryDetail.setText(unUsed + "M /" + total + "M");
        
    }
    
}
