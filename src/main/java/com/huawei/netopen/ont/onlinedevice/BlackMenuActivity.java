/*
 * Lists the blacklisted devices passed in by the launching intent and lets the user restore
 * internet access for one device or for all of them. Every restore goes through doWifiOpen. It
 * either sends a near-end command through OntNearEndControlEngine, with the result arriving in
 * callBack, or sends a Base64-wrapped request through HttpProxy, with the result arriving in
 * onResponse. Both routes end in doWifiOpenResult, which drops the matching row when Status is
 * "0". Restoring all is a chain: macList holds a snapshot of MACs, and recoverDev sends the next
 * one each time a result comes back. A successful removal sets isChanged, so leaving the screen
 * then returns RESULT_OK.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线设备黑名单页面
 */
public class BlackMenuActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
    /**
     * Used as the log tag and also as the request tag passed to HttpProxy.
     */
    private static final String TAG = BlackMenuActivity.class.getName();

    private ListView blackMenuListView;

    private RelativeLayout mRelativeLayout;

    // 黑名单页面顶部栏
    private View topDefault;

    // 顶部页面当前名
    private TextView topCenterTitle;

    // 顶部页面左上角图标
    private ImageView topLeftBtn;

    // 顶部右侧文字按钮（全部解禁）
    private TextView topRightText;

    // 加载进度圈
    private ProgressBar proBar;

    // 解禁的mac列表
    private List<String> macList = new ArrayList<>();

    // 黑名单列表
    List<Map<String, Object>> listItems;

    /**
     * Created in onCreate only when Util.isNear is true at that moment; doWifiOpen uses it only on
     * the near, local-login branch.
     */
    private OntNearEndControlEngine engine;

    /**
     * 是否有改变 有改变的话在点返回键时设RESULT_OK
     */
    private boolean isChanged = false;

    /**
     * Rows are backed by listItems, one map per device with "deviceName" and "mac" keys; the item
     * id is just the position.
     */
    private BaseAdapter blackMenuAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View newView = convertView;
            if (convertView == null) {
                newView = LayoutInflater.from(BlackMenuActivity.this).inflate(R.layout.item_blackmenu, null);
                holder = new ViewHolder();
                holder.phoneName = (TextView) newView.findViewById(R.id.item_name);
                holder.tvConfig = (TextView) newView.findViewById(R.id.item_rightbtn_confirm);
                newView.setTag(holder);
            }
            else {
                holder = (ViewHolder) newView.getTag();
            }
            // The listener is replaced on every bind, not only on inflation, because a recycled
            // row would otherwise keep the position of the row it showed before.
            holder.tvConfig.setOnClickListener(new MyAdapterListener(position));
            Map<String, Object> blackMenu = listItems.get(position);
            // A null map leaves a recycled row showing its previous name.
            if (blackMenu != null) {
                holder.phoneName.setText((CharSequence) blackMenu.get("deviceName"));
            }
            return newView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blackmenu);
        if (Util.isNear(this)) {
            BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
            engine = new OntNearEndControlEngine(this, mHandler);
        }
        initView();
    }

    private void initView() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.black_menu_cat);
        topDefault = findViewById(R.id.top_blackmenu);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.blackMenu);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit rule as onBackPressed: the caller gets RESULT_OK only after at least
                // one device was removed.
                if (isChanged) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        topRightText = (TextView) topDefault.findViewById(R.id.topdefault_righttext);
        topRightText.setText(R.string.trust_all_Device);
        topRightText.setVisibility(View.VISIBLE);
        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全部取消黑名单
                if (listItems != null && !listItems.isEmpty()) {
                    // macList is rebuilt from the rows shown now, so a second press starts a fresh
                    // chain over whatever rows remain.
                    macList.clear();
                    for (int i = 0; i < listItems.size(); i++) {
                        macList.add(listItems.get(i).get("mac").toString());
                    }
                    if (!macList.isEmpty()) {
                        // Only the first MAC is sent here and the rest follow one by one. Example:
                        // rows A, B, C give macList [A, B, C]; A goes with position 0, its result
                        // makes recoverDev send B with 1, then C with 2, and recoverDev(2) stops
                        // because 3 is not below 3.
                        doWifiOpen(macList.get(0), 0);
                    }
                }
            }
        });
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);

        blackMenuListView = (ListView) findViewById(R.id.lv_blackmenu);
        // listItems must exist before the adapter is attached, because getCount reads its size.
        listItems = new ArrayList<Map<String, Object>>();
        // 取出传递过来的黑名单
        @SuppressWarnings("unchecked")
        List<DeviceInfo> blacklist = (ArrayList<DeviceInfo>) getIntent().getExtras().get("blacklist");
        // Requires the launching intent to carry a "blacklist" extra holding a list of DeviceInfo;
        // the cast is unchecked, and only each entry's name and MAC are kept.
        for (DeviceInfo deviceInfo : blacklist) {
            Map<String, Object> map = new HashMap<>();
            map.put("deviceName", deviceInfo.getName());
            map.put("mac", deviceInfo.getMac());
            listItems.add(map);
        }
        if (blackMenuAdapter != null) {
            blackMenuAdapter.notifyDataSetChanged();
            blackMenuListView.setAdapter(blackMenuAdapter);
        }

    }

    @Override
    public void onBackPressed() {
        if (isChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 解禁完成后继续解禁mac列表中的下一个终端
     * 
     * @param position 列表中的position
     */
    private void recoverDev(int position) {
        // position is the index of the MAC whose result just arrived; the next one is sent only
        // while the raised index stays inside the snapshot, which ends the chain after the last
        // MAC.
        position++;
        if (position < macList.size()) {
            doWifiOpen(macList.get(position), position);
        }
    }

    /**
     * Builds the inner command that sets the device's InternetAccessRight to ON; if a put throws,
     * the error is logged and the JSON built so far is still returned.
     */
    private String getReqWifiParameters(String mac) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", mac);
            obj.put("InternetAccessRight", "ON");
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return obj.toString();
    }

    private void doWifiOpen(final String devMac, final int position) {
        // Both isNear and isLocalLogin must hold for the near-end route; otherwise the request
        // goes over HTTP.
        if (Util.isNear(this) && Util.isLocalLogin(this)) {
            // ONTBLACKHANDLER is the code callBack matches in msg.what. callBack reads the MAC from
            // the first field of param1 and the position from the third.
            String nearEndParam = engine.createNearEndParam(devMac, "ON", position + "");
            engine.simpleControlONT(nearEndParam, RestUtil.Params.ONTBLACKHANDLER);
        }
        else {
            JSONObject js = new JSONObject();
            try {
                // The outer envelope carries the session values and the MAC stored under "mac" in
                // shared preferences, while the target device MAC travels only inside the
                // Base64-encoded Parameter.
                js.put("clientId", BaseSharedPreferences.getString("clientId"));
                js.put("token", BaseSharedPreferences.getString("token"));
                js.put("MAC", BaseSharedPreferences.getString("mac"));
                js.put("Parameter", SecurityUtils.encodeBase64(getReqWifiParameters(devMac), Charset.forName("utf-8")));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            // Paired with the dataLoading call made in both onResponse and onErrorResponse, so the
            // progress state is reset whichever way the request ends.
            RestUtil.dataLoading(topCenterTitle, R.string.blackMenu, proBar, 1);
            HttpProxy.getInstance().get(new SoftReference<Context>(BlackMenuActivity.this), TAG, "rest/TransmissionOnt?",
                    js, null, new IHWHttp.HttpResponse<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            RestUtil.dataLoading(topCenterTitle, R.string.blackMenu, proBar, 3);
                            // The next MAC in a bulk chain is sent before the error code is
                            // checked, so one refused device does not stop the rest;
                            // onErrorResponse does not call recoverDev, so a transport error ends
                            // the chain.
                            recoverDev(position);
                            String errorCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errorCode)) {
                                Toast.makeText(BlackMenuActivity.this, R.string.error_ok, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(BlackMenuActivity.this, ErrorCode.getErrorMsg(errorCode), Toast.LENGTH_SHORT).show();
                                // On a nonzero error code the list is left untouched.
                                return;
                            }
                            // The reply sits Base64-encoded in return_Parameter and is decoded
                            // before doWifiOpenResult parses it as JSON.
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                            doWifiOpenResult(devMac, strResponse);
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            RestUtil.dataLoading(topCenterTitle, R.string.blackMenu, proBar, 3);
                            Logger.error(TAG, "doWifiOpen", error);
                        }
                    });
        }

    }

    private void doWifiOpenResult(final String devMac, final String strResponse) {
        Map<String, String> ret = new HashMap<String, String>();
        try {
            // If parsing fails, ret stays empty, Status reads as null and only the else branch's
            // log runs.
            ret = JsonUtil.jsonToMap(new JSONObject(strResponse));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        String retStatus = ret.get("Status");
        if ("0".equals(retStatus)) {
            isChanged = true;
            for (int i = 0; i < listItems.size(); i++) {
                // Rows are matched by MAC, not position, so removals during a chain do not shift
                // which device is affected; only the first matching row is removed.
                if (listItems.get(i).get("mac").equals(devMac)) {
                    listItems.remove(i);
                    break;
                }
            }
            blackMenuAdapter.notifyDataSetChanged();
            // When the last row goes, the list is hidden and mRelativeLayout is shown in its
            // place.
            if (blackMenuAdapter.getCount() == 0) {
                blackMenuListView.setVisibility(View.GONE);
                mRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            Logger.debug(TAG, "STATUS is " + retStatus);
        }
    }

    /**
     * Keeps the row position captured at bind time and unblocks that row's device from listItems.
     */
    class MyAdapterListener implements View.OnClickListener
    {
        private int position;

        public MyAdapterListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Map<String, Object> blackMenu = listItems.get(position);
            if (blackMenu != null) {
                // A single-row request carries an index past the MAC snapshot, so no chain follows.
                doWifiOpen(blackMenu.get("mac").toString(), macList.size());
            }
        }
    }

    @Override
    public void callBack(Message msg) {
        // 近端解禁结果回调
        if (RestUtil.Params.ONTBLACKHANDLER == msg.what) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> blackMap = ((HashMap<String, String>) msg.obj);
            // param0 is the result JSON handed straight to doWifiOpenResult; param1 is the
            // comma-joined string built by createNearEndParam in doWifiOpen.
            String blackJson = blackMap.get("param0");
            String[] data = blackMap.get("param1").split(",");
            if (2 < data.length) {
                // As on the HTTP route, the next MAC is sent before this result is applied to the
                // list.
                int position = Integer.parseInt(data[2]);
                recoverDev(position);
                doWifiOpenResult(data[0], blackJson);
            }
            else {
                Logger.debug(TAG, "Backlist length less than 2.");
            }
        }
    }

    public static final class ViewHolder {
        public TextView phoneName;

        public TextView tvConfig;
    }
}
