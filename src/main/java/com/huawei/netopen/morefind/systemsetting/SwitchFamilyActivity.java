/*
 * Lists the families bound to the signed-in account and lets the user start adding a new one.
 * onCreate wires up the title bar and reads token and clientId from shared preferences. It then
 * calls getAllBindFamily, which posts a GET_FAMILY_INFO request and, when errorCode is "0", fills
 * the list through SwitchFamilyAdapter. The right title button branches on network state: on Wi-Fi
 * it runs bindSearch's async task, otherwise it opens BindingActivity with the same extras. The
 * back arrow and the back key both finish the activity.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SwitchFamilyAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.FamilyManager;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchFamilyActivity extends UIActivity
{
    /**
     * 日志
     */
    protected static final String TAG = SwitchFamilyActivity.class.getName();
    
    private RelativeLayout myfamilyTop;
    
    private ListView familyMemList;
    
    private ImageView topdefaultLeftbutton;
    
    private ImageView topdefaultRightbutton;
    
    private ProgressBar proBar;
    
    private TextView topdefaultCentertitle;
    
    private TextView switchFamily;
    
    /**
     * Read from shared preferences in onCreate before getAllBindFamily runs, then sent with
     * clientId as plain request parameters; neither is re-read while the page stays open.
     */
    private String token;
    
    private String clientId;
    
    /**
     * 创建
     * 
     * @param savedInstanceState 实例化对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_family);
        // Only the title bar and the member list of the my_family layout are used here, so the
        // family-name row and the switch_family label are hidden.
        findViewById(R.id.layout_familyname).setVisibility(View.GONE);
        // 加载关键控件
        myfamilyTop = (RelativeLayout) findViewById(R.id.myfamily_top);
        familyMemList = (ListView) findViewById(R.id.family_mem_list);
        switchFamily = (TextView) findViewById(R.id.switch_family);
        switchFamily.setVisibility(View.GONE);
        
        topdefaultLeftbutton = (ImageView) myfamilyTop.findViewById(R.id.topdefault_leftbutton);
        proBar = (ProgressBar) findViewById(R.id.top_progressBar);
        topdefaultCentertitle = (TextView) myfamilyTop.findViewById(R.id.topdefault_centertitle);
        topdefaultCentertitle.setText(R.string.switch_family);
        
        topdefaultRightbutton = (ImageView) myfamilyTop.findViewById(R.id.topdefault_rightbutton);
        topdefaultRightbutton.setBackgroundResource(R.drawable.top_rightbutton_add);
        
        // 获取token clientId
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        
        topdefaultRightbutton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The network state is read again for each branch. On Wi-Fi the async task runs,
                // with no network only a log line is written, and any other value opens
                // BindingActivity directly.
                if (NetworkUtils.getNetworkState(SwitchFamilyActivity.this) == NetworkUtils.WIFI)
                {
                    bindSearch();
                }
                else if (NetworkUtils.getNetworkState(SwitchFamilyActivity.this) == NetworkUtils.NONE)
                {
                    Logger.debug(TAG, " NetworkUtils is NONE ");
                    
                }
                else
                {
                    // Carries the same two extras that bindSearch sets, so either branch passes a
                    // create-new-family request; isCreateNewFamily is the string "true", not a
                    // boolean, so the receiver must read it as a string.
                    Intent mIntent = new Intent(SwitchFamilyActivity.this, BindingActivity.class);
                    mIntent.putExtra("skipType", "moreFind");
                    mIntent.putExtra("isCreateNewFamily", "true");
                    startActivity(mIntent);
                }
            }
        });
        
        topdefaultLeftbutton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                SwitchFamilyActivity.this.finish();
            }
        });
        
        // Runs last, after token and clientId are assigned, because the request reads both fields.
        getAllBindFamily();
    }
    
    /**
     * 获取所有绑定的家庭并显示
     */
    private void getAllBindFamily()
    {
        // The matching call with 3 is made in both response callbacks, so the title and progress
        // bar are restored whether the request succeeds or fails.
        RestUtil.dataLoading(topdefaultCentertitle, R.string.switch_family, proBar, 1);
        JSONObject usertemPara = new JSONObject();
        try
        {
            // An empty JSONArray serialises to "[]", and that text is stored as the familyIDList
            // string value rather than as a nested array.
            JSONArray familyIDArray = new JSONArray();
            usertemPara.put("setType", "GET_FAMILY_INFO");
            usertemPara.put("familyIDList", familyIDArray.toString());
        }
        catch (JSONException e)
        {
            // If a put fails, the request is still sent with whatever fields were set before the
            // failure.
            Logger.error(TAG, "", e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", usertemPara.toString());
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
                RestUtil.getPath() + "rest/systemSettingAPP?", params, null,
                new IHWHttp.HttpResponse<String>()
                {
                    
                    @Override
                    public void onResponse(String response)
                    {
                        // The title is restored before parsing, so it recovers even when the body
                        // is not valid JSON.
                        RestUtil.dataLoading(topdefaultCentertitle, R.string.switch_family, proBar, 3);
                        JSONObject responeseJson = null;
                        try
                        {
                            responeseJson = new JSONObject(response);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        // A body that fails to parse, or any errorCode other than "0", leaves the
                        // list as it was and shows no toast; only onErrorResponse warns the user.
                        if (responeseJson != null)
                        {
                            String errorCode = RestUtil.getErrorCode(responeseJson);
                            if ("0".equals(errorCode))
                            {
                                // 清除体验账号信息
                                BaseSharedPreferences.clearTyInfo();
                                // 获取家庭列表
                                List<Map<String, String>> famInfos =
                                        FamilyManager.getBindFamilyList(JsonUtil.getParameter(responeseJson,
                                                "bindFamilyList"));
                                // Each successful response builds a fresh adapter, which replaces
                                // whatever rows the list showed before.
                                SwitchFamilyAdapter mAdapter = new SwitchFamilyAdapter(SwitchFamilyActivity.this, famInfos);
                                familyMemList.setAdapter(mAdapter);
                            }
                        }
                        
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        RestUtil.dataLoading(topdefaultCentertitle, R.string.switch_family, proBar, 3);
                        // The application context is used for the toast rather than the activity
                        // itself.
                        Toast.makeText(getApplicationContext(), R.string.error_undefind, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    /**
     * 携带新建家庭参数，异步执行网络任务
     */
    private void bindSearch()
    {
        // The intent holds only extras and no target class; AsyncNetworkTask receives it together
        // with this activity.
        Intent intent = new Intent();
        intent.putExtra("skipType", "moreFind");
        intent.putExtra("isCreateNewFamily", "true");
        AsyncNetworkTask task = new AsyncNetworkTask(this, intent);
        // Runs on the executor from ThreadUtils.getSingleExecutorservice, with an empty String
        // array as the task parameters.
        task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
    }
    
    /**
     * 按返回键关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the page, but false is returned for every key, including back, and
        // super.onKeyDown is never called, so no key event is reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }
    
    /**
     * 提示框
     * 
     * @param context 上下文
     * @param dialogParam 对象
     */
    public void showCloseWifiDialog(final String operationType, final Context context,
        final ShowDialogParameter dialogParam)
    {
        // Builds a dialog with one button from dialogParam's message, title and yes text;
        // DismissDialog is the button's listener.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, Boolean.valueOf(false));
        builder.setMessage(dialogParam.getMsg());
        
        builder.setTitle(dialogParam.getTitle());
        // 只需要一个按钮
        builder.setPositiveButton(dialogParam.getStrYes(), new DismissDialog());
        builder.create().show();
    }
}
