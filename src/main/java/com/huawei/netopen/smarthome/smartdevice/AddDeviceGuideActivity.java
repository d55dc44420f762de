/*
 * Shows a device installation guide from a local HTML file in a WebView and serves the page's
 * native requests. The page calls the AppJSBridge JavaScript interface, which is given a
 * BaseHandler built on this activity. callBack(Message) dispatches its messages to joining Wi-Fi,
 * listing Wi-Fi, looking up the gateway's current Wi-Fi, QR scanning or exit. Results go back to
 * the page by running a named JavaScript function through callBack(String, String). The lookup and
 * scanner flows keep the page's callback names in shared fields, so a newer request replaces an
 * older pending one. The Next button opens SmartHomeDeviceFindFromGuideActivity, and a result with
 * data from any request other than the scanner closes this screen with RESULT_OK.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.OntAesManager;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.util.WifiUtil;
import com.huawei.netopen.main.MyCaptureActivity;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用以加载第三方提供的设备安装指导卡片
 */
public class AddDeviceGuideActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
    private static final String TAG = AddDeviceGuideActivity.class.getName();
    
    private WebView addDeviceGuideWV;

    private View topDefault;
    private TextView topCenterTitle;
    private ImageView topLeftBtn;
    private Button btnNext;

    /**
     * Name of the page function that receives current-Wi-Fi and scan results. It is shared by both
     * flows and holds whichever request came last.
     */
    private String successFunction;

    /**
     * Name of the page function that receives the scan-cancelled result.
     */
    private String failFunction;

    /**
     * Tells scanner results apart from the Next button, which uses request code 0.
     */
    private static final int SCANNIN_REQUEST_CODE = 1;

    private String manufacturer;

    private String brand;

    private String deviceType;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device_guide);
        initView();
        
        addDeviceGuideWV = (WebView)findViewById(R.id.wv_add_device_guide);
        WebSettings wSet = addDeviceGuideWV.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDefaultTextEncodingName("UTF-8");
        wSet.setAllowFileAccess(true);
        wSet.setSupportZoom(true);
        addDeviceGuideWV.setWebChromeClient(new WebChromeClient());
        
        // 禁止file域下的页面访问文件及其他来源
        wSet.setAllowFileAccessFromFileURLs(false);
        wSet.setAllowUniversalAccessFromFileURLs(false);
        
        MyWebViewClient mwvc = new MyWebViewClient();
        addDeviceGuideWV.setWebViewClient(mwvc);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle must be present. Manufacturer, brand and deviceType are kept only to
        // forward them to the next screen.
        manufacturer = bundle.getString("manufacturer");
        brand = bundle.getString("brand");
        deviceType = bundle.getString("deviceType");
        Product product = (Product) bundle.getParcelable("product");
        // Local file path of the guide HTML, taken from the product's default class view.
        String deviceGuideEntry = product.getDefaultClass().getView().getDeviceGuideEntry();

        //在proxy中增加webview，为WebView提供主线程的handler接口
        BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // The bridge is given the handler and the WebView. Its requests come back as Messages
        // handled in callBack(Message).
        final AppJSBridge pBridge = new AppJSBridge(this, mhandler,null,addDeviceGuideWV);
        // The page reaches the bridge under the global name AppJSBridge.
        addDeviceGuideWV.addJavascriptInterface(pBridge, "AppJSBridge");
        
        File tempFile = new File(SafeText.safePath(deviceGuideEntry));
        // If the guide file is absent, nothing is loaded and the WebView stays blank.
        if (tempFile.exists())
        {
            addDeviceGuideWV.loadUrl(SafeText.safePath("file://" + deviceGuideEntry));
        }
    }

    private void initView()
    {
        topDefault =  findViewById(R.id.add_device_guide_includ);
        topCenterTitle = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.add_device_install_readme);
        
        topLeftBtn = (ImageView)topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        btnNext = (Button)findViewById(R.id.btn_finish_installed);
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddDeviceGuideActivity.this, SmartHomeDeviceFindFromGuideActivity.class);
                intent.putExtra("manufacturer", manufacturer);
                intent.putExtra("brand", brand);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("autoSearchFlag", true);
                // Request code 0 lands in the non-scanner branch of onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }
    
    /**
     * Runs function(result) in the page by loading a javascript: URL, with result wrapped in
     * single quotes. For example, the result {"m":"it's"} becomes ('{"m":"it\'s"}'). A null result
     * is inserted as the text null.
     */
    public void callBack(String function, String result)
    {
        // 转义结果，避免破坏单引号包裹的JS字符串
        String safeResult = result;
        if (safeResult != null)
        {
            // The backslash is escaped first; otherwise the backslashes added for quotes and line
            // breaks would be doubled again. U+2028 and U+2029 are escaped because JavaScript
            // treats them as line terminators inside string literals.
            safeResult = safeResult.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                    .replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        }
        addDeviceGuideWV.loadUrl("javascript: " + function + "('" + safeResult + "')");
    }
    
    private void joinWifi(String wifiInfoJsonStr)
    {
        try
        {
            // Expects JSON with ssid and password fields. The outcome of adding the network is
            // only logged, and the page gets no callback.
            JSONObject jsonObj = new JSONObject(wifiInfoJsonStr);
            WifiUtil wifiUtil = new WifiUtil(this);
            String ssid = JsonUtil.getParameter(jsonObj, "ssid");
            String password = JsonUtil.getParameter(jsonObj, "password");
            boolean connectStatus = wifiUtil.addNetWork(wifiUtil
                    .createWifiInfo(ssid, password));
            Logger.debug(TAG, "Join wifi is " + connectStatus);
            wifiUtil.getAllNetWorkList();
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "error by json when joinWifi", e);
        }
    }

    private void getCurrentWifi(String callbackFuction)
    {
        // Stored first because both the cached-serial path and the asynchronous serial lookup
        // report through successFunction.
        successFunction = callbackFuction;
        // A gateway serial cached in preferences skips the getBindONTListNew request.
        String sn = BaseSharedPreferences.getString("sn");
        if(StringUtils.isStringEmpty(sn))
        {
            getONTSn();
        }
        else
        {
            getWifiInfoBySn(sn);
        }        
    }

    private void getWifiInfoBySn(String sn)
    {
        String gatewayIp = NetworkUtils.getWifiHost(this);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // If the gateway IP, the connection info or the serial is missing, the page receives
        // {"errCode":"-1","errMsg":"timeout"}.
        if(null == gatewayIp || null == wifiInfo || Util.isEmpty(sn))
        {
            JSONObject tmpJson = new JSONObject();
            try
            {
                tmpJson.put("errCode","-1");
                tmpJson.put("errMsg","timeout");
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
            callBack(successFunction, tmpJson.toString());
        }
        else
        {
            // The phone's SSID is only logged beside the gateway's. The SSID reported to the page
            // comes from the gateway reply.
            String ssid = wifiInfo.getSSID();
            int netid = wifiInfo.getNetworkId();
            getWlanSecurity(sn, gatewayIp, ssid, netid);
        }
    }
    
   /**
    * 获取手机当前连接wifi列表
    */
    private void getWifiList(String callbackFuction)
    {
        WifiUtil wifiUtil = new WifiUtil(this);
        // Synchronous: the array from WifiUtil is returned to the page in the same call.
        JSONArray tmpArray = wifiUtil.getAllNetWorkList();
         callBack(callbackFuction,tmpArray.toString());
    }

    /**
     * Asks the gateway, through the rest/TransmissionOnt relay, for the settings of SSID index 1.
     * The GET_WIFI_INFO command is Base64 encoded into Parameter, next to the token, MAC and
     * clientId stored in preferences.
     */
    private void getWlanSecurity(final String sn, final String gatewayIp, final String ssid, final int netid)
    {
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try
        {
            paramJson.put("CmdType","GET_WIFI_INFO");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            paramJson.put("SSIDIndex", "1");
            
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("pluginName", "plugin_manage_huawei_ont");
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(),
                    Charset.forName("utf-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // Tagged with TAG so that onDestroy can cancel it.
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        JSONObject jsonObj = new JSONObject();
                        Logger.debug(TAG, "getWlanSecurity response = " + response.toString());
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            Logger.debug(TAG, "openNetWorkSwitch() success");
                            // The gateway's own reply is a Base64-encoded JSON string in
                            // return_Parameter.
                            String strResponse = JsonUtil.getParameter(response,"return_Parameter");
                            if (!strResponse.isEmpty())
                            {
                                strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                                try
                                {
                                    JSONObject jso = new JSONObject(strResponse);
                                    String Status = JsonUtil.getParameter(jso, "Status");
                                    if ("0".equals(Status))
                                    {
                                        // The PWD field is decrypted by OntAesManager with the MD5
                                        // of the gateway serial as key material. The page gets
                                        // gatewayIP, ssid, the trimmed password and the phone's
                                        // netid.
                                        String snMd5Str = SecurityUtils.getMD5(sn);
                                        String tmpSsid = JsonUtil.getParameter(jso, "SSID");
                                        String password = StringUtils.getValue(
                                                OntAesManager.decryptONT(JsonUtil.getParameter(jso, "PWD"), snMd5Str));
                                        jsonObj.put("gatewayIP", gatewayIp);
                                        jsonObj.put("ssid", tmpSsid);
                                        jsonObj.put("password", password.trim());
                                        jsonObj.put("netid",netid);
                                        Logger.debug(TAG, "tmpSsid = "+tmpSsid+", ssid = "+ssid);
                                        callBack(successFunction, jsonObj.toString());
                                        return;
                                    }
                                    else
                                    {                                        
                                        // When the gateway reports a non-zero Status, its decoded
                                        // reply is passed on unchanged so the page can read that
                                        // Status.
                                        callBack(successFunction, jso.toString());
                                        return;
                                    }
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "error by json when getWlanSecurity", e);
                                }
                            }
                        }

                        // Reached when the error code is not "0", when return_Parameter is empty,
                        // or when the decoded reply is not valid JSON. In each of these cases the
                        // page receives {"errCode":"-1"}.
                        try
                        {
                            jsonObj.put("errCode","-1");
                            callBack(successFunction, jsonObj.toString());
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,"", e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "getWlanSecurity", error);
                        JSONObject jsonObj = new JSONObject();
                        try
                        {
                            jsonObj.put("errCode","-1");
                            callBack(successFunction, jsonObj.toString());
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,"", e);
                        }
                    }
                });
    }


    /**
     * Lists the bound gateways and picks the one whose mac equals the stored MAC. Its serial is
     * cached in preferences so that later lookups skip this request.
     */
    private void getONTSn()
    {
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getBindONTListNew?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Logger.error(TAG, "getONTSn--response:" + response.toString());
                        try
                        {
                            String errorCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errorCode))
                            {
                                JSONArray mArray = response.getJSONArray("List");
                                String mac = BaseSharedPreferences.getString("mac");
                                // If no entry matches, the empty serial is passed on, and
                                // getWifiInfoBySn checks it with Util.isEmpty.
                                String ontSn = "";
                                for (int i = 0; i < mArray.length(); i++)
                                {
                                    if(mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac")))
                                    {
                                        ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                        BaseSharedPreferences.setString("sn", ontSn);
                                        break;
                                    }
                                }
                                getWifiInfoBySn(ontSn);
                            }
                            else
                            {
                                callBackCurrentWifiFail();
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                            callBackCurrentWifiFail();
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "getONTSn", error);
                        callBackCurrentWifiFail();
                    }
                });
    }

    /**
     * Sends {"errCode":"-1"} to the stored success function, the same shape the page gets from
     * other lookup failures.
     */
    private void callBackCurrentWifiFail()
    {
        JSONObject tmpJson = new JSONObject();
        try
        {
            tmpJson.put("errCode", "-1");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        callBack(successFunction, tmpJson.toString());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels requests tagged TAG in the HttpClient queue when the screen is destroyed.
        HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
    }

    
    private void openScanner(String successFunction, String failFunction)
    {
        // Stored so that onActivityResult can address the page once MyCaptureActivity returns.
        this.successFunction = successFunction;
        this.failFunction = failFunction;

        // 打开二维码扫描
        Intent intent = new Intent();
        intent.setClass(AddDeviceGuideActivity.this, MyCaptureActivity.class);
        startActivityForResult(intent, SCANNIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (SCANNIN_REQUEST_CODE == requestCode)
        {
            // On success the page gets text, format and cancelled "false", and this branch expects
            // data to be non-null. Any other result code sends only cancelled "true" to
            // failFunction.
            if (resultCode == RESULT_OK)
            {
                Bundle bundle = data.getExtras();

                String result = bundle.getString("result");
                String format = bundle.getString("format");
                JSONObject jso = new JSONObject();
                try
                {
                    jso.put("text", result);
                    jso.put("format", format);
                    jso.put("cancelled", "false");
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "JSONException", e);
                }
                callBack(successFunction, jso.toString());
            }
            else
            {
                JSONObject jso = new JSONObject();
                try
                {
                    jso.put("cancelled", "true");
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                callBack(failFunction, jso.toString());
            }
        }
        else if (data != null) 
        {
            // 设置结果并返回上一界面
            Intent intent = new Intent();
            // Any other request that returns data, such as the Next button's request code 0,
            // closes the guide with RESULT_OK.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    
    @Override
    public void callBack(Message msg)
    {    
        // Message data carries the arguments: wifiInfo for joining, successFunction for the
        // lookups, and successFunction plus failFunction for the scanner.
        switch (msg.what)
        {
            case AppJSBridge.WIFI_SWITCH:
                Logger.debug(TAG, "---------------> handler WIFI_SWITCH");
                joinWifi(msg.getData().getString("wifiInfo"));
                break;
            case AppJSBridge.WIFI_CURRENT_INFO:
                Logger.debug(TAG, "---------------> handler WIFI_CURRENT_INFO");
                getCurrentWifi(msg.getData().getString("successFunction"));
                break;
            case AppJSBridge.GET_WIFI_LIST:
                Logger.debug(TAG, "---------------> handler GET_WIFI_LIST");
                getWifiList(msg.getData().getString("successFunction"));
                break;
            case AppJSBridge.ACTION_EXIT:
                // The page can close this screen itself.
                finish();
                break;
            case AppJSBridge.SCANNER_SCAN_API:
                Logger.debug(TAG, "------------------->handler SCANNER_SCAN_API");
                Bundle bundle = msg.getData();
                openScanner(bundle.getString("successFunction"),
                        bundle.getString("failFunction"));

                break;
            default:
                break;
        }
    }
}
