/*
 * Shows an app's purchase page and turns the user's plan choice into an order. onCreate reads the
 * AppItem passed as "app", fills the header and icon, and requests rest/getAppVersionInfo.
 * showDisplay keeps that response in tempAppVersionInfo, fills the detail texts, decides from
 * policyList and chargeMode whether the app is free, and builds a popup of sorted plan names. The
 * buy button combines the kept response with the popup choice into one app entry, and createOrder
 * posts it to rest/createOrder. On success, a free app opens AppInfoActivity and charge mode "1"
 * opens OrderInfoActivity; onActivityResult hands the outcome back to this activity's caller.
 */
package com.huawei.netopen.appstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.ApplicationEpayPopWindow;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 应用付费界面
 * </p>
 * 
 */
public class AppPayActivity extends UIActivity
{
    private static final String TAG = AppPayActivity.class.getName();

    /**
     * Sent as the "buy" extra to OrderInfoActivity.
     */
    private static final int BUY_CODE = 0;

    private static final String PLUGIN_ITEM_UNDATE = "com.huawei.entity.PLUGIN_ITEM_UPDATE";
    
    /**
     * Taken from the launching intent's "app" extra. It supplies the icon, name and app_id, and is
     * passed on to AppInfoActivity after its status is set to 1.
     */
    private AppItem appItem;
    
    /**
     * Header bar; the back button, centre title and progress bar are looked up inside it, not in
     * the whole layout.
     */
    private View topDefault;

    private ImageView topLeftImage;

    private TextView appinfoCenterTitle;
    
    private ProgressBar mBar;
    
    /**
     * Anchor for the plan popup, which opens at its bottom-left corner, raised by the bar's own
     * height.
     */
    private LinearLayout popBottomWindow;

    /**
     * Created in showDisplay only when the version info has a policyList. It stays null otherwise,
     * and then a tap on buy for a paid app does nothing.
     */
    private ApplicationEpayPopWindow mPopupWindow;

    /**
     * APP_Logo
     */
    private ImageView appinfoImg;

    private TextView appinfoBios;

    private TextView appinfoFilesize;

    private TextView appinfoVersion;

    private TextView appinfoCompany;
    
    private TextView appinfoTitlename;
    
    private TextView epayBuyingPay;

    /**
     * 判断是否为免费插件,true为免费。
     */
    private boolean ifFree = false;
    
    /**
     * The icon actually shown, either the item's own or the default drawable; createOrder converts
     * it to bytes for OrderInfoActivity.
     */
    private Bitmap mBitmap;

    /**
     * The whole successful getAppVersionInfo response. It is null until one arrives, and the buy
     * button refuses to order before then.
     */
    private JSONObject tempAppVersionInfo;

    /**
     * Raw chargeMode of the first app, "" until showDisplay runs; after a successful order,
     * createOrder opens the payment screen only when it is "1".
     */
    private String chargeModeTmp = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_buy);

        topDefault = findViewById(R.id.application_info_top);
        topLeftImage = (ImageView)topDefault.findViewById(R.id.topdefault_leftbutton);
        appinfoCenterTitle = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        mBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        appinfoImg = (ImageView) findViewById(R.id.item_appinfo_img);
        appinfoTitlename = (TextView) findViewById(R.id.item_appinfo_titlename);
        
        popBottomWindow = (LinearLayout) findViewById(R.id.pop_bottom_window);
        appinfoBios = (TextView) findViewById(R.id.appinfo_bios);



        appinfoFilesize = (TextView) findViewById(R.id.appinfo_filesize);
        appinfoVersion = (TextView) findViewById(R.id.appinfo_version);
        appinfoCompany = (TextView) findViewById(R.id.appinfo_company);
        
        appinfoCenterTitle.setText(R.string.appinfo_pluginBuying);
        
        epayBuyingPay = (TextView) findViewById(R.id.epay_buyingPay);
        
        // The caller must put an AppItem under "app"; the next line already calls a method on it.
        appItem = getIntent().getParcelableExtra("app");
        
        // With no icon on the item, the default plugin icon is read and also kept in mBitmap, so
        // the payment screen receives the same picture the page shows.
        if(appItem.getAppIcon()==null)
        {
            Bitmap bmp = BitmapUtil.readBitmap(this, R.drawable.default_plugincion);
            appinfoImg.setImageBitmap(bmp);
            mBitmap = bmp;
        }else{
            appinfoImg.setImageBitmap(appItem.getAppIcon());
            mBitmap = appItem.getAppIcon();
        }
           
        appinfoTitlename.setText(appItem.getAppName());

        // Back closes the plan popup first, if one was built, then ends the activity.
        topLeftImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                if (null != mPopupWindow)
                {
                    mPopupWindow.dismiss();
                }
                finish();

            }
        });

        // Buy handler. It builds the single app entry for createOrder from tempAppVersionInfo and,
        // for paid apps, from the popup choice; buy_num is always "1".
        epayBuyingPay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                try
                {
                    // Blocks a tap made before the version info request has succeeded, since every
                    // field of the order comes from that response.
                    if (tempAppVersionInfo == null)
                    {
                        ToastUtil.show(getApplicationContext(), R.string.error_undefind);
                    }else {
                        JSONArray tempPluginList = new JSONArray();
                        JSONObject tempPlugin = new JSONObject();
                        JSONObject appObj = new JSONObject();
                        // appList is held as a string inside the response, so it is parsed again
                        // here; only its first element is used, matching showDisplay.
                        JSONArray mArray = new JSONArray(JsonUtil.getParameter(tempAppVersionInfo, "appList"));
                        if (mArray.length() == 0)
                        {
                            Logger.error(TAG, "epayBuyingPay mArray is null.");
                        }
                        else
                        {
                            JSONObject tempApp = mArray.getJSONObject(0);
                            appObj.put("app_id", appItem.getAppID());
                            appObj.put("buy_num", "1");
                            // A free app needs no plan: chargeType is empty and the order goes out
                            // on the first tap.
                            if (ifFree)
                            {
                                appObj.put("chargeType","");
                                appObj.put("chargeMode", tempApp.getString("chargeMode"));
                            }
                            else
                            {
                                // Without a popup, meaning the response had no policyList, a paid
                                // app cannot be ordered, so the tap is ignored.
                                if (null == mPopupWindow)
                                {
                                    return;
                                }
                                /*
                                 * 判断是否选择套餐，没选择提示 选择套餐后生成json
                                 */
                                if (!mPopupWindow.isShowing())
                                {
                                    mPopupWindow.setAnimationStyle(R.anim.popwindow_anim);
                                    mPopupWindow.showAtLocation(popBottomWindow, Gravity.LEFT | Gravity.BOTTOM, 0, popBottomWindow.getHeight());
                                    return;
                                }

                                    // getCheckedItem returns -1 while no row is chosen, and the
                                    // user is asked to pick a plan.
                                    if (mPopupWindow.getCheckedItem() == -1)
                                    {
                                        Toast.makeText(getApplicationContext(),
                                                R.string.choose_buy_taocan, Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                // chargeMode "1": the checked row shows the plans as Util.sortList
                                // ordered them, so the order takes the plan whose chargePolicy
                                // that row shows.
                                if ("1".equals(tempApp.getString("chargeMode")))
                                {
                                    // Both paid modes send chargeType "0"; they differ in how the
                                    // plan is identified.
                                    appObj.put("chargeType","0");
                                    appObj.put("chargeMode", tempApp.getString("chargeMode"));
                                    JSONArray mArrayPoList = new JSONArray(tempApp.getString("policyList"));
                                    String checked = mPopupWindow.getAppinfoList().get(mPopupWindow.getCheckedItem());
                                    // Every plan whose chargePolicy equals the chosen name writes
                                    // its ID, so with duplicate names the last one wins. If none
                                    // matches, the order carries no chargePolicyID.
                                    for (int i = 0; i < mArrayPoList.length(); i++)
                                    {
                                        if (checked.equals(mArrayPoList.getJSONObject(i).getString("chargePolicy")))
                                        {
                                            appObj.put("chargePolicyID", mArrayPoList.getJSONObject(i).getString("chargePolicyID"));
                                            appObj.put("chargePolicy", checked);
                                        }
                                    }
                                }
                                else if ("2".equals(tempApp.getString("chargeMode")))
                                {
                                    appObj.put("chargeType","0");
                                    appObj.put("chargeMode", tempApp.getString("chargeMode"));
                                    JSONObject plugin = tempApp.getJSONArray("pluginIDList").getJSONObject(0);
                                    tempPlugin.put("symbolicName", plugin.get("symbolicName"));
                                    JSONArray spproductList = plugin.getJSONArray("spproductList");
                                    if (spproductList != null && spproductList.length() > 0)
                                    { 
                                        JSONArray tempSpproductList = new JSONArray();
                                        JSONObject tempSpproduct =new JSONObject();
                                        
                                        tempSpproduct.put("productID", spproductList.getJSONObject(0).get("productID"));
                                        tempSpproduct.put("chargePolicyID", spproductList.getJSONObject(0).get("chargePolicyID"));
                                        tempSpproduct.put("chargePolicy", spproductList.getJSONObject(0).get("chargePolicy"));
                                        tempSpproduct.put("buy_num", "1");
                                        
                                        tempSpproductList.put(tempSpproduct);
                                        tempPlugin.put("spproductList", tempSpproductList);
                                        tempPluginList.put(tempPlugin);
                                        appObj.put("pluginList", tempPluginList);
                                    }
                                }
                            }
                            // Reached for a free app, and for a paid app once a plan row is
                            // chosen. A paid mode other than "1" or "2" sends only app_id and
                            // buy_num.
                            createOrder(appObj);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A missing key anywhere in the stored response stops this tap after logging,
                    // and nothing is ordered.
                    Logger.error(TAG, "", e);
                }
                
            }
        });

        // 先从网络获取APP版本信息
        getAppVersionInfo(appItem.getAppID());

    }
    
    private static class VolleyErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(final VolleyError error)
        {
            Logger.warn(TAG, error);
        }
    }
    
    /**
     * Fetches details for exactly one app, the one from the launching intent.
     */
    private void getAppVersionInfo(final String appID)
    {
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));

            JSONArray appIdArray = new JSONArray();
            appIdArray.put(appID);
            
            // appIDs carries the array as text, so a single id X is sent as ["X"].
            mJsonObject.put("appIDs", appIdArray.toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        // dataLoading is called with 1 before the request and with 3 in both callbacks, so success
        // and failure make the same closing call.
        RestUtil.dataLoading(appinfoCenterTitle, R.string.wo_market, mBar, 1);
        // Passes the activity wrapped in a SoftReference, whereas AppOperateService passes null.
        HttpProxy.getInstance()
            .get(new SoftReference<Context>(this),
                TAG,
                "rest/getAppVersionInfo?",
                mJsonObject,
                null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    
                    @Override
                    public void onResponse(final JSONObject response)
                    {
                        RestUtil.dataLoading(appinfoCenterTitle, R.string.wo_market, mBar, 3);
                        try
                        {
                            String errCode = RestUtil.getErrorCode(response);
                            // Only code "0" fills the page. Any other code shows its mapped
                            // message and leaves tempAppVersionInfo null, so buying stays blocked.
                            if ("0".equals(errCode))
                            {
                                Logger.debug(TAG, "GetAppVersionInfo resp code 0.");
                                showDisplay(response);
                            }
                            else
                            {
                                ToastUtil.show(AppPayActivity.this, ErrorCode.getErrorMsg(errCode));
                            }
                        }
                        catch (JSONException e)
                        {
                            // A parse failure inside showDisplay lands here; by then
                            // tempAppVersionInfo and some texts may already be set.
                            Logger.error(TAG, "", e);
                        }
                        
                    }
                    
                    @Override
                    public void onErrorResponse(final Exception exception)
                    {
                        RestUtil.dataLoading(appinfoCenterTitle, R.string.wo_market, mBar, 3);
                        Logger.error(TAG, "getPluginVersionInfo", exception);
                        // 显示错误码 请检查网络
                        ToastUtil.show(AppPayActivity.this, R.string.error_timeout_info);
                    }
                });
        
    }
    
    /**
     * Wraps the single app entry in a one-element array sent as text under appList, together with
     * the session values and the account name.
     */
    private void createOrder(final JSONObject appList)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONArray mArray = new JSONArray();
            mArray.put(appList);
            
            jsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            jsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("account", BaseSharedPreferences.getString("account"));
            jsonObject.put("appList", mArray.toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance()
            .get(new SoftReference<Context>(this),
                TAG,
                "rest/createOrder?",
                jsonObject,
                null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            String errCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errCode))
                            {
                                Logger.debug(TAG, "Create Order resp code 0.");
                                
                                Intent mIntent = new Intent();
                                // A free app skips payment: AppInfoActivity is opened with app
                                // status 1 under request code 1.
                                if (ifFree)
                                {
                                    Intent mIntent1 = new Intent(AppPayActivity.this, AppInfoActivity.class);
                                    appItem.setAppStatus(1);
                                    mIntent1.putExtra("app", appItem);
                                    mIntent1.putExtra("from", "AppPayActivity");
                                    startActivityForResult(mIntent1, 1);
                                }
                                else if("1".equals(chargeModeTmp))
                                {
                                    // For charge mode "1", payInfo is itself a JSON string. Its
                                    // four fields, the icon bytes, the displayed name and BUY_CODE
                                    // go to OrderInfoActivity under request code 2. Other paid
                                    // modes get no new screen after a successful order.
                                    JSONObject mJsonObject = new JSONObject(JsonUtil.getParameter(response, "payInfo"));
                                    mIntent.putExtra("out_trade_no", JsonUtil.getParameter(mJsonObject, "out_trade_no"));
                                    mIntent.putExtra("total_fee", JsonUtil.getParameter(mJsonObject, "total_fee"));
                                    mIntent.putExtra("body", JsonUtil.getParameter(mJsonObject, "body"));
                                    mIntent.putExtra("notify_url", JsonUtil.getParameter(mJsonObject, "notify_url"));
                                    mIntent.putExtra("bitmap", Util.bitmap2Bytes(mBitmap));
                                    mIntent.putExtra("name", appinfoTitlename.getText().toString());
                                    mIntent.putExtra("buy", BUY_CODE);
                                    mIntent.setClass(AppPayActivity.this, OrderInfoActivity.class);
                                    if (null != mPopupWindow)
                                    {
                                        mPopupWindow.dismiss();
                                    }
                                    startActivityForResult(mIntent, 2);
                                }
                            }
                            else
                            {
                                Logger.debug(TAG, "Create Order resp code " + errCode);
                                ToastUtil.show(AppPayActivity.this, ErrorCode.getErrorMsg(errCode));
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "createOrder", e);
                        }
                        
                    }
                    
                    @Override
                    public void onErrorResponse(Exception exception)
                    {
                        
                    }
                });
        
    }
	
	/**
	 * Needs an appList text whose first app has synopsis, appName, pluginIDList, policyList and
	 * chargeMode. A missing key throws JSONException to the caller, after the fields before it
	 * have already been set.
	 */
	private void showDisplay(final JSONObject mJsonObject)
        throws JSONException
    {
        // Stored first, so the buy button can use the response even if a later step of this method
        // throws.
        tempAppVersionInfo = mJsonObject;
        JSONArray mArray = new JSONArray(mJsonObject.getString("appList"));
        appinfoBios.setText(mArray.getJSONObject(0).getString("synopsis"));
        appinfoTitlename.setText(mArray.getJSONObject(0).getString("appName"));
        JSONArray pluginIDList = mArray.getJSONObject(0).getJSONArray("pluginIDList");
        // Version, company and size come from the first plugin only; with an empty list those
        // texts stay as laid out.
        if (pluginIDList != null && pluginIDList.length() > 0)
        {
            JSONObject pluginID = pluginIDList.getJSONObject(0);
            appinfoVersion.setText(pluginID.getString("version"));
            appinfoCompany.setText(pluginID.getString("company"));
            appinfoFilesize.setText(Util.fileSizeChange(pluginID.getString("fileSize")));
        }
        
        String policyList = mArray.getJSONObject(0).getString("policyList");
        // Two rules mark the app free: an empty policyList string, or chargeMode "0". ifFree is
        // only ever set to true here.
        if(policyList.isEmpty())
        {
            ifFree = true;
        }
        
        String chargeMode = mArray.getJSONObject(0).getString("chargeMode");
        chargeModeTmp = chargeMode;
        if("0".equals(chargeMode))
        {
            ifFree = true;
        }
        
        // Each policyList entry adds its chargePolicy text as one popup row, and the list is
        // sorted before the popup is built.
        if(mArray.getJSONObject(0).has("policyList"))
        {
            List<String> list = new ArrayList<String>();
            JSONArray mArrayPolist = new JSONArray(mArray.getJSONObject(0).getString("policyList"));
            for (int i = 0; i < mArrayPolist.length(); i++)
            {
                list.add(mArrayPolist.getJSONObject(i).getString("chargePolicy"));
            }
            list = Util.sortList(list);
            mPopupWindow = new ApplicationEpayPopWindow(AppPayActivity.this, list, -1, -2);
            mPopupWindow.setOutsideTouchable(true);
        }
    }
	
	/**
	 * Results from both child screens end here. When data comes back, it is forwarded unchanged to
	 * this activity's caller with result code 1, and the activity finishes.
	 */
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode--resultCode", "--" + requestCode + "--" + resultCode);
        if (data != null)
        {
            AppItem pli = data.getParcelableExtra("pluginlistitem");
            Intent mIntent = new Intent();
            mIntent.putExtra("pluginListItem", pli);
            mIntent.setAction(PLUGIN_ITEM_UNDATE);
            Logger.debug("sendBroadCast", "send");
            setResult(1, data);
        } else if (requestCode == 2) {
            // Returning from OrderInfoActivity (request 2) without data opens AppInfoActivity with
            // status 1 and keeps this activity open. Any other request without data, such as 1,
            // falls through to finish.
            Intent mIntent = new Intent(AppPayActivity.this, AppInfoActivity.class);
            appItem.setAppStatus(1);
            mIntent.putExtra("app", appItem);
            mIntent.putExtra("from", "AppPayActivity");
            startActivityForResult(mIntent, 1);
            return;
        }

        finish();
    }

}
