/*
 * Shows and edits the downstream internet bandwidth of a gateway and the per-device bandwidth of
 * attached devices. Each command object is base64-encoded and sent to a REST transmission
 * endpoint. On create, two requests run: one reads the contract total into totalBandWidth, and the
 * other reads per-device limits, which are joined with a device-name request and turned into
 * bandItemList rows with the opened device first. Tapping the total opens an edit dialog: a new
 * total at or above otherTotal is sent directly, while a smaller one first zeroes every device's
 * limits, and only a successful reply for the last device sends the new total. Server values are
 * divided by 1000 for display and multiplied by 1000 when sent.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.BandwidthAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.BandwidthItem;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.parameter.ShowSetToatalBandwidthDialogParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared between several asynchronous callbacks. totalBandWidth is written by the
 * contract-info and set replies and read when rows are built, and bandItemList is rebuilt on each
 * device-name reply and then indexed by position during the clearing flow.
 */
public class InternetInfoActivity extends UIActivity 
{
    /**
     * Used both as the log tag and as the tag argument passed to HttpProxy.get with every request.
     */
    private static final String TAG = InternetInfoActivity.class.getName();
    
    private ImageView topLeftImg;
    
    private TextView internetDetailTv;
    
    private TextView titleTv;
    
    
    /**
     * Built from bandItemList once the device-name reply succeeds.
     */
    private BandwidthAdapter bandwidthadapter;
    
    private ProgressBar proBar;
    
    private int otherTotal;    //所有设备最小带宽总合
    
    /**
     * Loading dialog shown while devices are being cleared. It is dismissed by the reply handling
     * for the last device position.
     */
    private Dialog mDialog;
    
    /**
     * Total downstream bandwidth in display units (the server value divided by 1000), kept as a
     * decimal string. It stays "0" until the contract-info reply sets it, so device rows built
     * before that reply carry a total of 0.
     */
    private String totalBandWidth = "0";
    
    /**
     * MAC of the device this screen was opened for. It is compared case-insensitively with each
     * entry's MAC to put that device's row first.
     */
    private String deviceMac = null;
    
    /**
     * Adapter rows: the opened device, then one type-1 title row, then all other devices. Indexes
     * in this list are the positions passed through the clearing requests and their replies.
     */
    private List<BandwidthItem> bandItemList = new ArrayList<BandwidthItem>();
    
    /**
     * Per-device entries after name handling. This is replaced on each successful device-name
     * reply.
     */
    private JSONArray itemInfoArray = new JSONArray();
    
    /**
     * While this is null or empty, handleDevName returns its input unchanged.
     */
    private List<DeviceInfo> allDeviceList = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internetinfo);
        initview();
        // The two reads below are issued back to back. The device rows use whatever value
        // totalBandWidth holds when the device-name reply is handled.
        startLoad(R.id.top_internetinfo, null);
        getTotalBandwidth();
        // An empty MAC array is sent as the device filter; the retry in loadError sends the same.
        getDevBandwidth(new JSONArray());
    }
    
    private void initview()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing devMac extra becomes an empty string rather than null.
            deviceMac = (intent.getStringExtra("devMac") != null) ? intent.getStringExtra("devMac") : "";
        }
        topLeftImg = (ImageView)findViewById(R.id.topdefault_leftbutton);
        internetDetailTv = (TextView)findViewById(R.id.internet_info);
        titleTv = (TextView)findViewById(R.id.topdefault_centertitle);
        titleTv.setText(R.string.network_info);
        internetDetailTv.setText(getString(R.string.flow_speed_MB));
        proBar = (ProgressBar)findViewById(R.id.top_progressBar);
        topLeftImg.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        // The total stays hidden until a positive total or device rows arrive. Tapping it opens
        // the edit dialog.
        internetDetailTv.setVisibility(View.GONE);
        internetDetailTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showModifyBandDialog();
            }
        });
    }
    
    /**
     * Reads the contract info. The reply's return_Parameter is base64 JSON whose
     * DsInternetBandwidth is divided by 1000 with integer division: for example, "100000" shows as
     * 100 and "1500" shows as 1.
     */
    private void getTotalBandwidth()
    {
        Logger.debug(TAG, "getTotalBandwidth()");
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
        JSONObject json = new JSONObject();
        JSONObject parameterObj = new JSONObject();
        try
        {
            
            // Command name and sequence id form the inner object, which goes into Parameter. The
            // session fields stay plain members of the outer object.
            parameterObj.put("CmdType", "GET_USER_CONTRACT_INFO");
            parameterObj.put("SequenceId", SecurityUtils.getSequenceId());
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            //转码与接口保持一致
            json.put("Parameter", SecurityUtils.encodeBase64(parameterObj.toString()));
        } 
        catch (JSONException e)
        {
            // A JSONException here is only logged, so the request still goes out with whatever
            // fields were put before the failure.
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json,
            null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        // An empty reply object counts as a failure and shows the retry view.
                        if (response.length() == 0)
                        {
                            loadError(R.string.getdatafailed);
                        }
                        else
                        {
                            JSONObject jRetParameter = new JSONObject(
                                SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter")));
                            String dsInternetBandwidthStr = JsonUtil.getParameter(jRetParameter,
                                "DsInternetBandwidth");
                            // An empty, zero or negative DsInternetBandwidth leaves totalBandWidth
                            // at its previous value and the detail text hidden, and loadSucceed is
                            // not called.
                            if (!("".equals(dsInternetBandwidthStr)))
                            {
                                if (Integer.parseInt(dsInternetBandwidthStr) > 0)
                                {
                                    internetDetailTv.setVisibility(View.VISIBLE);
                                    
                                    // A non-numeric value throws NumberFormatException, which the
                                    // catch below only logs.
                                    totalBandWidth = String.valueOf((Integer.parseInt(dsInternetBandwidthStr, 10) / 1000));
                                    
                                    internetDetailTv.setText(totalBandWidth + getString(R.string.flow_speed_MB));
                                    //缓存判断广带限制.
                                    BaseSharedPreferences.setString("broadbandDefault", totalBandWidth);
                                    loadSucceed();
                                }
                            }
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    // A null literal selects the String overload of loadError, because an int
                    // parameter cannot take null.
                    loadError(null);
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                }
            });
    }

    /**
     * Requests per-device bandwidth, filtered by the given MAC array. A non-empty reply goes to
     * getDevBandwidthResult, which converts the values and chains the device-name request.
     */
    private void getDevBandwidth(JSONArray mac)
    {
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("CmdType", "GET_ATTACH_DEVICE_BANDWIDTH_EX");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", mac);
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } 
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json,
            null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    if (response.length() == 0)
                    {
                        loadError(R.string.getdatafailed);
                    }
                    else
                    {
                        getDevBandwidthResult(response);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                    loadError(R.string.networkerror);
                }
            });
    }

    /**
     * Edit dialog prefilled with totalBandWidth. After validation it either sends the value
     * directly or, when the value is below otherTotal, hands it to the confirmation dialog.
     */
    private void showModifyBandDialog()
    {
        LayoutInflater factory = LayoutInflater.from(InternetInfoActivity.this);
        final AppBasicDialog dialog = new AppBasicDialog(InternetInfoActivity.this, R.style.appBasicDialog);
        final View view = factory.inflate(R.layout.dialog_bandwidth, null);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView)view.findViewById(R.id.set_totalband_tips)).setText(R.string.edit_bandwidth_content);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.confirm_set_bandwidth);
        ((EditText)view.findViewById(R.id.edit_bandwidth)).setText(totalBandWidth);
        ((Button)view.findViewById(R.id.positive_btn)).setText(R.string.dialog_next);
        ((Button)view.findViewById(R.id.positive_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leading zeros are stripped first: "0050" becomes "50", and "000" becomes empty
                // and triggers the not-null toast.
                String down = ((EditText)view.findViewById(R.id.edit_bandwidth)).getText().toString()
                    .replaceAll("^(0+)", "");
                // The blank check ignores spaces, so an input made only of spaces counts as empty.
                if ("".equals(down.replace(" ", "")))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.totalbandwidth_notnull), Toast.LENGTH_SHORT).show();
                }
                else if (down.replace(" ", "").length() > 6)
                {
                    // At most six characters are accepted, so the largest total, 999999, times
                    // 1000 gives 999999000, which still fits in an int when setBandWidth converts
                    // it.
                    Toast.makeText(getApplicationContext(), getString(R.string.totalbandwidth_toolong), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // otherTotal is the sum of guaranteed minimums. For example, with guarantees
                    // 20 and 30, a new total of 40 goes to the confirmation dialog, while 50 is
                    // sent directly. Before device rows load, otherTotal is 0 and every accepted
                    // value is sent directly.
                    if (Integer.valueOf(down) < otherTotal)
                    {
                        // This dialog is dismissed before the confirmation dialog opens, so only
                        // one of the two is visible.
                        dialog.dismiss();
                        ShowSetToatalBandwidthDialogParameter stbap = new ShowSetToatalBandwidthDialogParameter();
                        stbap.setContext(InternetInfoActivity.this);
                        stbap.setTip(getString(R.string.edit_totalband_tip));
                        stbap.setTitle(getString(R.string.confirm_set_bandwidth));
                        stbap.setStrYes(getString(R.string.dialog_next));
                        stbap.setStrNo(getString(R.string.dialog_Cancle));
                        // The stripped value is carried into the confirmation dialog's field,
                        // where it cannot be edited.
                        stbap.setDown(down);
                        showSetToatalBandwidthDialog(stbap);
                    }
                    else
                    {
                        setBandWidth(down);
                        dialog.dismiss();
                    }
                }
            }
        });
        ((Button)view.findViewById(R.id.negative_btn)).setText(R.string.dialog_Cancle);
        // The Cancel button only dismisses this dialog; nothing is sent.
        NegativeOnClickListener onClickListener = new NegativeOnClickListener(dialog);
        ((Button)view.findViewById(R.id.negative_btn)).setOnClickListener(onClickListener);
        dialog.show();
        
    }

    /**
     * Sends the new total times 1000, with upstream fixed at "0". Only a Status of "0" updates
     * totalBandWidth, the detail text and the cached broadbandDefault; any other Status leaves
     * them unchanged and shows no message.
     */
    private void setBandWidth(final String down)
    {
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        Logger.debug(TAG, "setTotalBandwidth down = " + down);
        
        // Converts display units back to server units: "50" becomes "50000".
        String setDown = String.valueOf(Integer.parseInt(down, 10) * 1000);
        try
        {
            obj.put("CmdType", "SET_USER_CONTRACT_INFO");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("UsInternetBandwidth", "0");
            obj.put("DsInternetBandwidth", setDown);
            
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            
        } 
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json,
            null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        if (response.length() == 0)
                        {
                            // An empty reply shows a toast instead of the retry view, since the
                            // page content is already loaded.
                            Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            JSONObject jPara = new JSONObject(
                                SecurityUtils.decodeBase64(response.getString("return_Parameter")));
                            String status = jPara.getString("Status");
                            if ("0".equals(status))  //设置成功
                            {
                                totalBandWidth = down;
                                internetDetailTv.setText(down + getString(R.string.flow_speed_MB));
                                ToastUtil.show(getApplicationContext(), R.string.set_ok);
                                //修改缓存值
                                BaseSharedPreferences.setString("broadbandDefault", totalBandWidth);
                            }
                            
                        }
                    }
                    catch (Resources.NotFoundException e)
                    {
                        Logger.error(TAG, "", e);
                        Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                        Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                    }
                    // This runs after both the success path and the caught exceptions, so the
                    // title and progress bar are updated either way.
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    Logger.error(TAG, "setTotalBandwidth error", error);
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                    Toast.makeText(getApplicationContext(), R.string.networkerror, Toast.LENGTH_SHORT).show();
                    
                }
            });
    }
    
    /**
     * Proceeds only when errCode is "0", a return_Parameter is present and the decoded Status is
     * also "0". Each Lists entry has DsBandwidth and DsGuaranteeBandwidth divided by 1000 in
     * place, and then addKey stamps the total and a default name onto every entry.
     */
    private void getDevBandwidthResult(JSONObject json)
    {
        
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
        String errCode = JsonUtil.getParameter(json, "errCode");
        
        if ("0".equals(errCode) && json.has("return_Parameter"))
        {
            try
            {
                JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(json.getString("return_Parameter")));
                if ("0".equals(JsonUtil.getParameter(jsonPara, "Status")))
                {
                    JSONArray jsonArray = new JSONArray();
                    JSONArray itemsInfo;
                    JSONObject jsonObject = new JSONObject();
                    if (jsonPara.has("Lists"))
                    {
                        // Lists holds a JSON array encoded as a string, so it is read with
                        // getString and then parsed.
                        jsonArray = new JSONArray(jsonPara.getString("Lists"));
                        // Lists   是返回磁宽列表，包含各个终端的带宽信息
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // For example, DsBandwidth "20000" becomes "20" and
                            // DsGuaranteeBandwidth "5000" becomes "5". A missing key throws
                            // JSONException, which is logged below, and no rows are built.
                            String setMax = String.valueOf(Integer.parseInt(object.getString("DsBandwidth"), 10)
                                / 1000);
                            object.put("DsBandwidth", setMax);
                            String setMin = String
                                .valueOf(Integer.parseInt(object.getString("DsGuaranteeBandwidth"), 10)
                                    / 1000);
                            object.put("DsGuaranteeBandwidth", setMin);
                        }
                        //拼接广带名称   itemsInfo为修改后的新JSONArray
                        itemsInfo = addKey(jsonArray, "DsInternetBandwidth", totalBandWidth, "name");
                    }
                    else
                    {// 当前进入该页面的设备本身还没有分配带宽，默认是0
                        // The all-zero entry uses deviceMac, so the opened device still gets a row
                        // and counts 0 toward otherTotal.
                        jsonObject.put("MAC", deviceMac);
                        jsonObject.put("UsBandwidth", "0");
                        jsonObject.put("DsBandwidth", "0");
                        jsonObject.put("UsGuaranteeBandwidth", "0");
                        jsonObject.put("DsGuaranteeBandwidth", "0");
                        jsonArray.put(jsonObject);
                        // addKey modifies and returns the same array, so jsonArray and itemsInfo
                        // refer to the same entries.
                        itemsInfo = addKey(jsonArray, "DsInternetBandwidth", totalBandWidth, "name");
                    }
                    jsonArrayToNewArray(jsonArray, "MAC");
                    getDeviceName(itemsInfo);
                }
                else
                {
                    loadError(R.string.getbandwidthfailed);
                }
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
        }
        else
        {
            // Covers both a non-zero errCode and a missing return_Parameter; the code is mapped to
            // a message for the retry view.
            String errorCode = RestUtil.getErrorCode(json);
            loadError(ErrorCode.getErrorMsg(errorCode));
        }
    }

    /**
     * Requests attached device names with familyID and an empty MACAttachList. The per-device
     * entries travel through the callback as itemsInfo to getDeviceNameResult.
     */
    private void getDeviceName(final JSONArray itemsInfo)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("familyID", BaseSharedPreferences.getString("familyID"));
            // The empty list is sent as its string form "[]", not as a nested array.
            json.put("MACAttachList", new JSONArray().toString());
        } 
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getOntDeviceAttachName?", json,
            null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        if (response.length() == 0)
                        {
                            loadError(R.string.getdatafailed);
                        }
                        else
                        {
                            // Parsing failures thrown from getDeviceNameResult are caught below
                            // and only logged, so no error view is shown for them.
                            getDeviceNameResult(response, itemsInfo);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    loadError(R.string.networkerror);
                }
            });
    }

    @SuppressWarnings("unused")
    private void getDeviceNameResult(JSONObject json, JSONArray itemsInfo)
        throws NumberFormatException, JSONException
    {
        // getString throws when errCode is absent; the caller's catch only logs that.
        String errCode = json.getString("errCode");
        
        // Only the presence of nameList is checked. The rows are built from itemsInfo, not from
        // the names in nameList.
        if ("0".equals(errCode) && json.has("nameList"))
        {
            // The list is cleared first, so a retry or repeated reply does not append duplicate
            // rows.
            bandItemList.clear();
            BandwidthItem bandItem;
            List<BandwidthItem> otherDev = new ArrayList<BandwidthItem>();
            itemInfoArray = handleDevName(itemsInfo);
            for (int i = 0; i < itemInfoArray.length(); i++)
            {
                bandItem = new BandwidthItem();
                JSONObject obj = itemInfoArray.getJSONObject(i);
                Logger.debug(TAG, "totalbandwidth=" + totalBandWidth);
                
                // The sum covers every entry, including the opened device. For example, guarantees
                // 5 and 10 give 15 on every pass of the loop.
                otherTotal = initBandwidthMinRange(itemInfoArray, obj.getString("MAC"),
                    Integer.parseInt(totalBandWidth, 10));
                Logger.debug(TAG, "other_total=" + otherTotal);
                internetDetailTv.setVisibility(View.VISIBLE);
                bandItem.setMAC(JsonUtil.getParameter(obj, "MAC"));
                int initMin = Integer
                    .parseInt(JsonUtil.getParameter(obj, "DsGuaranteeBandwidth"), 10);
                bandItem.setTotalbandwidth(Integer.parseInt(totalBandWidth, 10));
                
                // For example, with deviceMac equal to B and entries A, B, C, the resulting rows
                // are B, title, A, C.
                if (deviceMac.equalsIgnoreCase(obj.getString("MAC")))
                {
                    bandItemList.add(bandItem);
                    BandwidthItem itemTitle = new BandwidthItem();
                    // Type 1 marks the title row, which the clearing loop and lastDevicePosition
                    // skip.
                    itemTitle.setType(1);
                    bandItemList.add(itemTitle);
                }
                else
                {
                    otherDev.add(bandItem);
                }
            }
            bandItemList.addAll(otherDev);
            // The adapter receives the finished list only after every entry has been sorted into
            // place.
            bandwidthadapter = new BandwidthAdapter(this, bandItemList);
            loadSucceed();
        }
        else
        {
            String errorCode = RestUtil.getErrorCode(json);
            loadError(ErrorCode.getErrorMsg(errorCode));
        }
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
    }
    
    /**
     * Adds data from allDeviceList to each entry by case-insensitive MAC. A matching device copies
     * its powerLevel and, when non-empty, its name. Each non-matching device sets name to the
     * entry's MAC in upper case, using the default locale. The array is modified in place and
     * returned.
     */
    public JSONArray handleDevName(JSONArray macArray)
        throws JSONException
    {
        if (null != allDeviceList && !allDeviceList.isEmpty())
        {
            for (int i = 0; i < macArray.length(); i++)
            {
                for (int j = 0; j < allDeviceList.size(); j++)
                {
                    if (macArray.getJSONObject(i).get("MAC").toString()
                        .equalsIgnoreCase(allDeviceList.get(j).getMac()))
                    {
                        macArray.getJSONObject(i).put("powerLevel", allDeviceList.get(j).getPowerLevel());
                        if (!("".equalsIgnoreCase(allDeviceList.get(j).getName())))
                        {
                            macArray.getJSONObject(i).put("name", allDeviceList.get(j).getName());
                        }
                    }
                    else
                    {
                        String newMac = macArray.getJSONObject(i).optString("MAC").toUpperCase(Locale.getDefault());
                        macArray.getJSONObject(i).put("name", newMac);
                    }
                }
            }
        }
        return macArray;
    }
    
    /**
     * Collects each entry's value for key into a new array at the same index. A JSONException
     * stops the loop and is logged, and the values gathered up to that point are returned.
     */
    private JSONArray jsonArrayToNewArray(JSONArray arr, String key)
    {
        JSONArray values = new JSONArray();
        try
        {
            for (int i = 0; i < arr.length(); i++)
            {
                values.put(i, arr.getJSONObject(i).getString(key));
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return values;
    }
    
    /**
     * Sums DsGuaranteeBandwidth over all entries as base-10 ints, so an empty array gives 0. A
     * non-numeric value throws NumberFormatException, and a missing key throws JSONException.
     */
    public static int initBandwidthMinRange(JSONArray arr, String mac, int total)
        throws JSONException
    {
        int otherTotal = 0;
        for (int i = 0; i < arr.length(); i++)
        {
            otherTotal += Integer.parseInt(arr.getJSONObject(i).getString("DsGuaranteeBandwidth"), 10);
        }
        return otherTotal;
    }
    
    /**
     * Expects at least three keys. For every entry it puts field key[0] with value key[1] and
     * copies the entry's MAC into field key[2]. For example, ("DsInternetBandwidth", "100",
     * "name") gives each entry DsInternetBandwidth "100" and a name equal to its MAC. A
     * JSONException, such as an entry without MAC, stops the loop at that entry and is logged.
     */
    public JSONArray addKey(JSONArray array, String... key)
    {
        try
        {
            for (int i = 0; i < array.length(); i++)
            {
                array.getJSONObject(i).put(key[0], key[1]);
                array.getJSONObject(i).put(key[2], array.getJSONObject(i).getString("MAC"));
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return array;
    }

    /**
     * Confirmation dialog for a total below otherTotal. Its field cannot take focus by touch, so
     * it shows only the carried-over value, and confirming zeroes each device's limits before the
     * total is sent.
     */
    public void showSetToatalBandwidthDialog(
        final ShowSetToatalBandwidthDialogParameter setToatalBandwidthDialogParameter)
    {
        LayoutInflater factory = LayoutInflater.from(InternetInfoActivity.this);
        final AppBasicDialog dialog = new AppBasicDialog(InternetInfoActivity.this,
            R.style.appBasicDialog);
        final View view = factory.inflate(R.layout.dialog_bandwidth, null);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView)view.findViewById(R.id.set_totalband_tips)).setText(setToatalBandwidthDialogParameter.getTip());
        ((TextView)view.findViewById(R.id.dialog_title)).setText(setToatalBandwidthDialogParameter.getTitle());
        ((EditText)view.findViewById(R.id.edit_bandwidth)).setFocusableInTouchMode(false);
        ((EditText)view.findViewById(R.id.edit_bandwidth)).setText(setToatalBandwidthDialogParameter.getDown());
        ((Button)view.findViewById(R.id.positive_btn)).setText(setToatalBandwidthDialogParameter.getStrYes());
        ((Button)view.findViewById(R.id.positive_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Applies the same zero-stripping, blank and six-character checks as the edit
                // dialog.
                String down = ((EditText)view.findViewById(R.id.edit_bandwidth)).getText().toString()
                    .replaceAll("^(0+)", "");
                if ("".equals(down.replace(" ", "")))
                {
                    Toast.makeText(InternetInfoActivity.this, getString(R.string.totalbandwidth_notnull), Toast.LENGTH_SHORT).show();
                }
                else if (down.replace(" ", "").length() > 6)
                {
                    Toast.makeText(InternetInfoActivity.this, getString(R.string.totalbandwidth_toolong), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String tip = ((TextView)view.findViewById(R.id.set_totalband_tips)).getText().toString();
                    // Clearing runs only when the tip text equals edit_totalband_tip, which is the
                    // tip showModifyBandDialog puts in the parameter object.
                    if (tip.equals(getString(R.string.edit_totalband_tip)))
                    {
                        dialog.dismiss();
                        // Each non-title row gets 0 for both end values and is sent with its own
                        // list index, which the reply uses to update that row and to detect the
                        // last device.
                        for (int i = 0; i < bandItemList.size(); i++)
                        {
                            BandwidthItem item = bandItemList.get(i);
                            if (item.getType() != 1)
                            {
                                item.setEndMax(0);
                                item.setEndMin(0);
                                setDevBandwidth(item.getMAC(), String.valueOf(item.getEndMin()),
                                    String.valueOf(item.getEndMax()), i, down);
                            }
                        }
                        // The loading dialog is created after the requests are issued and assigned
                        // to mDialog, which the reply handling later dismisses.
                        mDialog = RestUtil.createLoadingDialog(InternetInfoActivity.this,
                            getString(R.string.clearing) + getString(R.string.loading));
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.show();
                    }
                }
            }
        });
        ((Button)view.findViewById(R.id.negative_btn)).setText(setToatalBandwidthDialogParameter.getStrNo());
        NegativeOnClickListener onClickListener = new NegativeOnClickListener(dialog);
        ((Button)view.findViewById(R.id.negative_btn)).setOnClickListener(onClickListener);
        dialog.show();
    }

    /**
     * Sends the same contract update as setBandWidth, after the last device has been cleared. Its
     * result only produces a toast, because setDevBandwidthResult already updates totalBandWidth,
     * the display and the cache.
     */
    private void setTotalBandwidth(final String down)
    {
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
        JSONObject jsonParam = new JSONObject();
        JSONObject obj = new JSONObject();
        Logger.debug(TAG, "setTotalBandwidth down = " + down);
        
        String setDown = String.valueOf(Integer.parseInt(down, 10) * 1000);
        try
        {
            obj.put("CmdType", "SET_USER_CONTRACT_INFO");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("UsInternetBandwidth", "0");
            obj.put("DsInternetBandwidth", setDown);
            
            jsonParam.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonParam.put("token", BaseSharedPreferences.getString("token"));
            jsonParam.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonParam.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            
        }
       catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?",
            jsonParam, null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    
                    // The progress state is updated before the reply is parsed, and
                    // setTotalBandwidthResult updates it once more at its end.
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                    try
                    {
                        if (response.length() == 0)
                        {
                            Toast.makeText(InternetInfoActivity.this, R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            setTotalBandwidthResult(response);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    catch (Resources.NotFoundException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    Logger.error(TAG, "setTotalBandwidth error", error);
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                    Toast.makeText(InternetInfoActivity.this, R.string.networkerror, Toast.LENGTH_SHORT).show();
                }
            });
    }
    
    /**
     * Success needs errCode "0", a return_Parameter and a decoded Status of "0". Any other Status
     * shows the failed toast, and an error code is mapped through ErrorCode to build the message.
     */
    private void setTotalBandwidthResult(JSONObject json)
        throws JSONException, NumberFormatException
    {
        String errCode = json.getString("errCode");
        if ("0".equals(errCode) && json.has("return_Parameter"))
        {
            JSONObject jPara = new JSONObject(SecurityUtils.decodeBase64(json.getString("return_Parameter")));
            String status = jPara.getString("Status");
            if ("0".equals(status))
            {
                Toast.makeText(this, R.string.settotalbandwidthSuccess, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, R.string.settotalbandwidthfailed, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            String errorCode = RestUtil.getErrorCode(json);
            Toast.makeText(this, ErrorCode.getErrorMsg(errorCode), Toast.LENGTH_SHORT).show();
        }
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
    }

    /**
     * Sets one device's downstream maximum and guarantee, converted from display units by
     * multiplying by 1000, with both upstream values fixed at "0". For example, min "0" and max
     * "0" are sent as "0". The position value is the row index that is used when the reply
     * arrives.
     */
    private void setDevBandwidth(String mac, final String min, String max, final int position, final String down)
    {
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        String setMax = String.valueOf(Integer.parseInt(max, 10) * 1000);
        String setMin = String.valueOf(Integer.parseInt(min, 10) * 1000);
        try
        {
            obj.put("CmdType", "SET_ATTACH_DEVICE_BANDWIDTH_EX");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", mac);
            obj.put("UsBandwidth", "0");
            obj.put("DsBandwidth", setMax);
            obj.put("UsGuaranteeBandwidth", "0");
            obj.put("DsGuaranteeBandwidth", setMin);
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } 
        catch (JSONException e)
        {
           Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json,
            null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        if (response.length() == 0)
                        {
                            RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                            Toast.makeText(InternetInfoActivity.this, R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                            // Failures still close the loading dialog when they belong to the last
                            // device position, so the dialog does not stay open.
                            dismissClearDialogIfLast(position);
                        }
                        else
                        {
                            setDevBandwidthResult(response, position, down);
                        }
                    }
                    catch (Resources.NotFoundException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
                    Toast.makeText(InternetInfoActivity.this, R.string.networkerror, Toast.LENGTH_SHORT).show();
                    dismissClearDialogIfLast(position);
                }
            });
    }

    /**
     * On Status "0", the item's end values become its init values. Only the response for the last
     * device position sends the total, updates the shown value and cache, and closes the loading
     * dialog.
     */
    private void setDevBandwidthResult(JSONObject json, final int position, final String down)
        throws JSONException
    {
        RestUtil.dataLoading(titleTv, R.string.network_info, proBar, 3);
        String errCode = json.getString("errCode");
        
        if ("0".equals(errCode) && json.has("return_Parameter"))
        {
            JSONObject jPara = new JSONObject(SecurityUtils.decodeBase64(json.getString("return_Parameter")));
            String status = jPara.getString("Status");
            if ("0".equals(status))
            {
                bandItemList.get(position).setInitMax(bandItemList.get(position).getEndMax());
                bandItemList.get(position).setInitMin(bandItemList.get(position).getEndMin());
                // 判断是否是最后一个设备。并判断是否继续清空
                if (position == lastDevicePosition())
                {
                    ToastUtil.show(getApplicationContext(), R.string.internetinfo_bandwidth_clear);
                    // The new total is sent only after the last device is cleared. totalBandWidth,
                    // the text and the cache are updated right away, before setTotalBandwidth's
                    // reply arrives.
                    setTotalBandwidth(down);
                    totalBandWidth = down;
                    internetDetailTv.setText(down + getString(R.string.flow_speed_MB));
                    mDialog.dismiss();
                  //修改缓存值
                    BaseSharedPreferences.setString("broadbandDefault", totalBandWidth);
                }
            }
            else
            {
                // A non-zero Status shows no message and only closes the loading dialog when it
                // belongs to the last device.
                dismissClearDialogIfLast(position);
            }
        }
        else
        {
            String errorCode = RestUtil.getErrorCode(json);
            ToastUtil.show(InternetInfoActivity.this, ErrorCode.getErrorMsg(errorCode));
            dismissClearDialogIfLast(position);
        }
    }
    
    /**
     * Returns the index of the last non-title row by walking back over type-1 rows. For rows self,
     * title, A, B it is 3; for self, title it is 0; for an empty list it is -1.
     */
    private int lastDevicePosition()
    {
        int last = bandItemList.size() - 1;
        while (last >= 0 && bandItemList.get(last).getType() == 1)
        {
            last--;
        }
        return last;
    }

    /**
     * The null check covers replies for the last position that arrive before the loading dialog
     * has been created.
     */
    private void dismissClearDialogIfLast(int position)
    {
        if (position == lastDevicePosition() && mDialog != null)
        {
            mDialog.dismiss();
        }
    }

    /**
     * Resolves a string resource and shows the retry view with that text.
     */
    private void loadError(int stringId)
    {
        String msg = getString(stringId);
        this.loadError(msg);
    }
    
    private void loadError(String str)
    {
        loadErrorRetry(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry repeats both initial reads, the same pair that onCreate issues.
                getTotalBandwidth();
                getDevBandwidth(new JSONArray());
            }
        }, str);
    }

    /**
     * Being static, this listener holds no reference to the activity, only to the dialog it
     * closes.
     */
    private static class NegativeOnClickListener implements View.OnClickListener
    {
        private Dialog dialog;
        
        public NegativeOnClickListener(Dialog dialog)
        {
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }
}
