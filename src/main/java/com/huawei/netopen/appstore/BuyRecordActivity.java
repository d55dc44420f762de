/*
 * Shows the signed-in family's purchase records and opens a payment screen for a tapped unfinished
 * order. onCreate loads the session values from shared preferences and requests the order list.
 * Every HTTP callback hands its result to mhandler, so callBack does the parsing and UI work: case
 * 1 builds, sorts and binds the list rows. A tap stores the row position in location and requests
 * version info for an app or a plugin. Cases 2 and 3 attach a "body" and request the icon, and
 * cases 4 and 5 store the icon and call startactivity. Every later step reads location as it
 * stands when the step runs.
 */
package com.huawei.netopen.appstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseHandlerCallBack so that messages sent through mhandler end up in callBack, where
 * each msg.what value picks one step of the load or tap sequence.
 */
public class BuyRecordActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {

    private static final String TAG = BuyRecordActivity.class.getName();

    /**
     * Serves as the msg.what for the order list (case 1) and as the "take" extra. It is also the
     * code given to RestUtil.dataLoading before the first request.
     */
    private static final int TAKE_CODE = 1;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;

    private ListView buyrecordLV;

    /**
     * One map per order row. The keys are sort, appid, titleTxt, price, userful, index, orderNo,
     * data, account, status and time, plus body and image, which are added after a tap.
     */
    private List<Map<String, Object>> listItems;

    /**
     * Position of the last tapped row. callBack cases 2 to 5 index listItems with it, so it must
     * stay valid until the chain of requests for that tap ends.
     */
    private int location;

    private String token;

    private String clientId;

    private ProgressBar proBar;

    private TextView topcenterTitle;

    private ImageView topleftButton;

    private String familyID;

    private String mPPPoEAccount;

    private View topdefault;

    /*
     * onCreate(执行函数)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyrecord);
		// The handler calls back into this activity, which is how results from the network
		// callbacks reach callBack.
		mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
		topdefault = findViewById(R.id.top_buyrecord);
		topleftButton = (ImageView) topdefault
		        .findViewById(R.id.topdefault_leftbutton);
		topleftButton.setOnClickListener(new View.OnClickListener() {
		    
			@Override
		    public void onClick(View v) {
		        finish();
		    }
		});
		
		topcenterTitle = (TextView) topdefault
		        .findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(R.string.buyrecord);

		buyrecordLV = (ListView) findViewById(R.id.lv_buyrecord);
	
		proBar = (ProgressBar) topdefault.findViewById(R.id.top_progressBar);
		
        // Paired with the dataLoading calls that use code 3 in getData's response and error
        // callbacks.
        RestUtil.dataLoading(topcenterTitle, R.string.buyrecord, proBar, TAKE_CODE);

		listItems = new ArrayList<Map<String, Object>>();

		// Must run before getData, because getData copies token, clientId, familyID and
		// mPPPoEAccount into the request.
		getDataFromSF();
		getData();
	
		buyrecordLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// Stored before either request starts, because the asynchronous replies find the
				// row only through location.
				setLocation(position);

				// The sort values come from getDataByResponse. A row built from an entry with
				// neither pluginList nor appList has no "sort" key, so tapping it sends no
				// request.
				if ("taocan".equals(listItems.get(position).get("sort"))) {			
					
					checkAppVersionInfo((String) listItems.get(position)
					        .get("appid"));
				}
				if ("chajian".equals(listItems.get(position).get("sort"))) {

					checkPluginVersionInfo((String) listItems.get(position)
					        .get("appid"));
				}
			}
		});

    }

    /*
     * getDataFromSF(获取数据)
     */
    private void getDataFromSF() {
		// Each value is read once here, and later requests reuse these fields (getPluginImages
		// reads the preferences again instead).
		token = BaseSharedPreferences.getString("token");
		clientId = BaseSharedPreferences.getString("clientId");
		familyID = BaseSharedPreferences.getString("familyID");
		mPPPoEAccount = BaseSharedPreferences.getString("PPPoEAccount");
    }
    
    /*
     * getData(发送请求获取购买记录数据)
     */
    @SuppressLint("ShowToast")
    private void getData() {
		JSONObject jsonObj = new JSONObject();
		try {
		    jsonObj.put("token", token);
		    jsonObj.put("clientId", clientId);
		    jsonObj.put("familyID", familyID);
		    jsonObj.put("PPPoEAccount", mPPPoEAccount);
		} catch (JSONException e) {
            Logger.error(TAG, "", e);
		}

		// Asynchronous request. On success, only the raw "orderLst" string is forwarded as a
		// TAKE_CODE message, and the parsing is left to callBack.
		HttpProxy.getInstance().get(new SoftReference<Context>(BuyRecordActivity.this),
		        TAG, "rest/queryOrderOfONT?", jsonObj, null,
		        new IHWHttp.HttpResponse<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				try {
					RestUtil.dataLoading(topcenterTitle, R.string.buyrecord, proBar, 3);
					
					// An empty JSON object counts as a failed load and shows a generic toast. It
					// is kept separate from error-code handling.
					if (response.length() == 0) {
					    Logger.debug(TAG, "QueryOrderOfONT resp is {}");
					    ToastUtil.show(BuyRecordActivity.this,
								R.string.getdatafailed);
					} else {
					    final String errCode = RestUtil.getErrorCode(response);
					    // Only error code "0" forwards data. Any other code shows the message that
					    // ErrorCode maps it to.
					    if ("0".equals(errCode)) {
					        Logger.debug(TAG, "QueryOrderOfONT resp code 0");
					        String orderLst = JsonUtil.getParameter(response, "orderLst");
					        final Message msg = mhandler.obtainMessage();
							msg.what = TAKE_CODE;
					        msg.obj = orderLst;
					        mhandler.sendMessage(msg);
					    } else {
					        Logger.debug(TAG, "QueryOrderOfONT resp code " + errCode);
					        ToastUtil.show(BuyRecordActivity.this,
								ErrorCode.getErrorMsg(errCode));
					    }
					}
				} catch (Resources.NotFoundException e) {
				    Logger.error(TAG, "", e);
				}
			}
			
			@Override
			public void onErrorResponse(Exception exception) {
                Logger.error(TAG, "getData", exception);
				RestUtil.dataLoading(topcenterTitle, R.string.buyrecord, proBar, 3);
			}
		});
    }

    /**
     * 功能描述:get data by response.
     */
    private List<Map<String, Object>> getDataByResponse(String resp)
            throws JSONException {

		// Builds a fresh list, and callBack case 1 replaces the listItems field with it.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();			
		Logger.debug("123", "getDataByResponse");
		JSONArray juge = new JSONArray(resp);

		for (int i = 0; i < juge.length(); i++) {
		    // 获取插件属性
		    String index = "" + (i + 1);
		    
		    Map<String, Object> listItem = new HashMap<String, Object>();
		    JSONObject temp = (JSONObject) juge.get(i);		  		 
		    // pluginList is checked first, so an entry carrying both keys becomes a plugin row. An
		    // entry with neither key still gets the common fields set below.
		    if (temp.has("pluginList")) {
		   	    
			    // pluginList holds a JSON object encoded as a string, so it is parsed a second
			    // time here.
			    if (temp.getString("pluginList") != null && !"".equals(temp.getString("pluginList"))) {
			        JSONObject json = new JSONObject(temp.getString("pluginList"));
			        listItem.put("sort", "chajian");
			        listItem.put("appid", json.getString("symbolicName"));
			        // When pluginName is empty, the symbolic name is shown as the title instead.
			        listItem.put("titleTxt", json.getString("pluginName").isEmpty() ? 
			                json.getString("symbolicName") : json.getString("pluginName"));
			        listItem.put("price", json.getString("total_fee"));
			        listItem.put("userful", json.getString("buy_num"));
			    }        
		        
		    } else if (temp.has("appList")) {
		        
		        if (temp.getString("appList") != null && !"".equals(temp.getString("appList"))) {
		   	        
		        	JSONObject json = new JSONObject(temp.getString("appList"));
		        	listItem.put("sort", "taocan");
		        	listItem.put("appid", json.getString("app_id"));
		        	// get keeps the value's JSON type instead of converting it to a String, unlike
		        	// the plugin branch.
		        	listItem.put("titleTxt", json.get("app_name"));
		        	

		        	listItem.put("price", json.getString("total_fee"));
		        	listItem.put("userful", json.get("buy_num"));
			    }	           
		    }
		    
		    listItem.put("index", index);
		    listItem.put("orderNo", temp.get("trade_num"));
		    // Keeps only the date part of create_time; see subString.
		    listItem.put("data", subString(temp.getString("create_time")));
		    
		    // "account" holds the translated label shown in the list, and "status" keeps the raw
		    // code that startactivity checks.
		    listItem.put("account", translate(temp.getString("status")));
		    listItem.put("status", (String) temp.get("status"));
		    // The full timestamp, which MapCompare parses to order rows.
		    listItem.put("time", temp.get("create_time"));
		  	listItems.add(listItem);
		}
		return listItems;
    }
    
    /*
     * 功能描述:获取时间
     */
    private String subString(String time) {
		// Returns the text before the first space, for example "yyyy-MM-dd HH:mm:ss" gives
		// "yyyy-MM-dd". A value with no space makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		int i = time.indexOf(" ");
		String itime = time.substring(0, i);
		return itime;
    }
    
    /*
     * 功能描述:status translate.
     */
    private String translate(String status) {
		// Any status other than the four codes checked below returns null, so that row's "account"
		// is null.
		String stat = null;
		//等待买家付款
		if("WAIT_BUYER_PAY".equals(status)){ 
		    
			stat = getString(R.string.status_creat);
		//交易成功
		} else if ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status)) {
		    
			stat = getString(R.string.status_success);
		//未付款交易超时关闭	
		} else if ("TRADE_CLOSED".equals(status)) {
		    
			stat = getString(R.string.status_failed);
		}		
		return stat;
    }

    /*
     * matchpolicy(用于匹配套餐) @param json @param price @return
     */
    private String matchPolicy(JSONArray json, String price) {
		// Each chargePolicy is split on '#' and its second field is compared with the row price.
		// With price "10", a policy "a#10#b" matches and the whole string "a#10#b" is returned.
		// The first match wins, and the result is "" when nothing matches. A policy without '#'
		// throws ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
		String matchPolicy = "";
		try {
		    for (int i = 0; i < json.length(); i++) {
			String policy = json.getJSONObject(i).getString("chargePolicy")
			        .split("#")[1];
			if (price.equals(policy)) {
			    matchPolicy = json.getJSONObject(i).getString("chargePolicy");
			    break;
			}
		    }
		} catch (JSONException e) {
            Logger.error(TAG, "", e);
		}
		return matchPolicy;
    }
    
    /**
     * disposeBody(处理body) 
     */
    private String disposeBody(String body, String plugName) {
		String p = plugName;
		// Produces "name:policy", for example title "X" and policy "a#10#b" give "X:a#10#b". An
		// empty match gives "X:".
		return p + ":" + body;
    }

    /*
     * checkAppVersionInfo(获取套餐信息)
     */
    private void checkAppVersionInfo(String appID) {
		JSONObject jsonObj = new JSONObject();
		try {
		    jsonObj.put("token", token);
		    jsonObj.put("clientId", clientId);
		    jsonObj.put("familyID", familyID);
		    jsonObj.put("PPPoEAccount", mPPPoEAccount);
		    // Sends the id as a one-element JSON array written as a string, for example ["abc"].
		    jsonObj.put("appIDs", "[\"" + appID + "\"]");
		} catch (JSONException e) {
            Logger.error(TAG, "", e);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(BuyRecordActivity.this),
		        TAG, "rest/getAppVersionInfo?", jsonObj, null,
		        new IHWHttp.HttpResponse<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.length() == 0) {
					    ToastUtil.show(BuyRecordActivity.this,
								R.string.getdatafailed);
					} else {
					    final String errCode = RestUtil.getErrorCode(response);
					    if ("0".equals(errCode)) {
					        Logger.debug(TAG, "GetAppVersionInfo resp code 0");
							// When filterString returns null, nothing is posted and the tap ends
							// silently.
							JSONObject jsonOb = Util.filterString(response);
							if(jsonOb != null) {
							    // Only the first appList entry's policyList is used. It goes to
							    // callBack case 2, which adds the row's body.
							    final JSONArray mArray = jsonOb.getJSONArray("appList")
								 		.getJSONObject(0).getJSONArray("policyList");
							       if (mArray != null) {
							          mhandler.removeMessages(0);
									  final Message msg = mhandler.obtainMessage();
									  msg.obj = mArray;
									  msg.what = 2;
									  mhandler.sendMessage(msg);   
							        }
							}
							
					    } else {
					        Logger.debug(TAG, "GetAppVersionInfo resp code " + errCode);
					        ToastUtil.show(BuyRecordActivity.this,
								ErrorCode.getErrorMsg(errCode));
					    }
					}
				} catch (Resources.NotFoundException e) {
				    Logger.error(TAG, "", e);
				} catch (JSONException e) {
				    Logger.error(TAG, "", e);
				}
			}

			@Override
			public void onErrorResponse(Exception exception) {
                Logger.error(TAG, "checkAppVersionInfo", exception);
				RestUtil.dataLoading(topcenterTitle, R.string.buyrecord, proBar, 3);
			}
		});
    }

    /*
     * checkPluginVersionInfo(获取插件信息)
     */
    private void checkPluginVersionInfo(String symbolicName) {
		JSONObject jsonObj = new JSONObject();
		try {
		    jsonObj.put("token", token);
		    jsonObj.put("clientId", clientId);
		    jsonObj.put("familyID", familyID);
		    jsonObj.put("PPPoEAccount", mPPPoEAccount);
		    // Same one-element array form as appIDs in checkAppVersionInfo, keyed by symbolic
		    // name.
		    jsonObj.put("symbolicNames", "[\"" + symbolicName + "\"]");
		} catch (JSONException e) {
            Logger.error(TAG, "", e);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(BuyRecordActivity.this),
		        TAG, "rest/getPluginVersionInfo?", jsonObj, null,
		        new IHWHttp.HttpResponse<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.length() == 0) {
					    Logger.debug(TAG, "GetPluginVersionInfo resp is {}");
					    ToastUtil.show(BuyRecordActivity.this, R.string.getdatafailed);
					} else {
					    final String errCode = RestUtil.getErrorCode(response);
					    if ("0".equals(errCode)) {
					        Logger.debug(TAG, "GetPluginVersionInfo resp code 0");
							JSONObject jsonOb = Util.filterString(response);
							if(jsonOb != null){
							       final JSONArray mArray = jsonOb.
							        getJSONArray("pluginList")
							 		.getJSONObject(0).getJSONArray("policyList");
							       if (mArray != null) {
							          mhandler.removeMessages(0);
									  final Message msg = mhandler.obtainMessage();
									  msg.obj = mArray;
									  msg.what = 3;
									  mhandler.sendMessage(msg);   
							        }
							}
							
					    } else {
					        ToastUtil.show(BuyRecordActivity.this, ErrorCode.getErrorMsg(errCode));
					    }
					}
				} catch (Resources.NotFoundException e) {
				    Logger.error(TAG, "", e);
				} catch (JSONException e) {
				    Logger.error(TAG, "", e);
				}
			}

			@Override
			public void onErrorResponse(Exception exception) {
                Logger.error(TAG, "checkPluginVersionInfo", exception);
				RestUtil.dataLoading(topcenterTitle, R.string.buyrecord, proBar, 3);
			}
		});
    }

    /**
     * 功能描述:start activity.
     */
    private void startactivity(int location) {
		// Orders that are successful, finished or closed only log. Any other status, such as
		// WAIT_BUYER_PAY or a missing one, opens OrderInfoActivity.
		Map<String, Object> map = listItems.get(location);
		String status = (String) map.get("status");
		if (("TRADE_SUCCESS".equals(status)) || ("TRADE_FINISHED".equals(status))
		        || ("TRADE_CLOSED".equals(status))) {	
			Logger.debug(TAG, "Trade finished");
		} else {

			Intent mIntent = new Intent();
			mIntent.putExtra("out_trade_no", (String) map.get("orderNo"));
			mIntent.putExtra("total_fee", (String) map.get("price"));
			mIntent.putExtra("body", (String) map.get("body"));
			mIntent.putExtra("take", TAKE_CODE);
			// Uses the stored "no_pay_tradeID" when present and falls back to the row's order
			// number.
			mIntent.putExtra("notify_url", BaseSharedPreferences.getString("no_pay_tradeID",
		        (String) map.get("orderNo")));
			Logger.debug("img", "body");

			// The Base64 icon stored by case 4 or 5 is decoded to a Bitmap and converted back to
			// bytes, so it can travel as an extra.
			mIntent.putExtra("bitmap", Util
		        .bitmap2Bytes(convertStringToIcon((String) map.get("image"))));
			mIntent.putExtra("name", (String) map.get("titleTxt"));
			mIntent.setClass(this, OrderInfoActivity.class);
			startActivity(mIntent);
		}
    }

    /**
     * 功能描述:sort.
     */
    private void sort(List<Map<String, Object>> listItems) {
		// An empty list skips sorting, so the comparator never runs on it.
		if (!listItems.isEmpty()) {
		    Collections.sort(listItems, new MapCompare());
		}
    }
    
    /**
     * 排序核心类
     */
    private static class MapCompare<T> implements Comparator<Map<String, Object>>, Serializable {

        private static final long serialVersionUID = -6501140392233208572L;

        @Override
		@SuppressLint("SimpleDateFormat")
		public int compare(Map<String, Object> mO1, Map<String, Object> mO2) {

		    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date dDate1 = null;
		    Date dDate2 = null;
		    try {
				dDate1 = format1.parse((String) mO1.get("time"));
				dDate2 = format1.parse((String) mO2.get("time"));
		    } catch (ParseException e) {
                Logger.error(TAG, "", e);
		    }
			    
		    // Reformats to the fixed-width "yyyyMMddHHmmss", so string order matches time order.
		    SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
		    String reTime = format2.format(dDate1);
		    String reTime1 = format2.format(dDate2);
			    
		    // The arguments are reversed for descending order. For example, a first row stamped
		    // 20200101120000 and a second stamped 20200102120000 return a positive value, so the
		    // later row sorts first.
		    return reTime1.compareTo(reTime);
		}
    }
    /**
     * getPluginImages(http get请求，获取插件图标)
     */
    private void getPluginImages(String pluginID) {

		// Reads the session values from preferences directly rather than from the fields that
		// getDataFromSF filled.
		JSONObject mJsonObject = new JSONObject();
		try {
		    mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
		    mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
		    mJsonObject.put("token", BaseSharedPreferences.getString("token"));
		    mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
		    mJsonObject.put("symbolicNames", "[\"" + pluginID + "\"]");
		} catch (JSONException e) {
            Logger.error(TAG, "", e);
		}
		HttpProxy.getInstance().get(new SoftReference<Context>(BuyRecordActivity.this),
		        TAG, "rest/getPluginImage?", mJsonObject, null,
		        new IHWHttp.HttpResponse<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
							
				JSONArray jarr;
				try {
					String imageArray = JsonUtil.getParameter(response,
					        "pluginList");
					// The pluginList array is posted as message 4, where callBack takes its first
					// entry's image.
					jarr = new JSONArray(imageArray);
					mhandler.removeMessages(0);
					final Message msg = mhandler.obtainMessage();
					msg.what = 4;
					msg.obj = jarr;
					mhandler.sendMessage(msg);
				} catch (JSONException e) {
				    Logger.error(TAG, "", e);
				}
	
			}

			@Override
			public void onErrorResponse(Exception exception) {
                Logger.error(TAG, "", exception);

			}

		});

    }
    /**
     * 获取APP的图标 getAPPImage(套餐图标获取)
     */
    private void getAPPImage(String appID) {

		JSONObject mJsonObject = new JSONObject();
		try {
		    mJsonObject.put("familyID", familyID);
		    mJsonObject.put("token", token);
		    mJsonObject.put("clientId", clientId);
		    mJsonObject.put("PPPoEAccount", mPPPoEAccount);
		    mJsonObject.put("appIDs", "[\"" + appID + "\"]");
		} catch (JSONException e) {
            Logger.error(TAG, "", e);
		}
		HttpProxy.getInstance().get(new SoftReference<Context>(BuyRecordActivity.this),
		        TAG, "rest/getAppImage?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
				    JSONArray jarr;
				    try {
						// The appList array is posted as message 5, where callBack takes its first
						// entry's image.
						String appImageArray = JsonUtil.getParameter(response, "appList");
						jarr = new JSONArray(appImageArray);
						mhandler.removeMessages(0);
						final Message msg = mhandler.obtainMessage();
						msg.what = 5;
						msg.obj = jarr;
						mhandler.sendMessage(msg);
				    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
				    }

				}

				@Override
				public void onErrorResponse(Exception exception) {
                    Logger.error(TAG, "", exception);

				}

		});

    }

    //字符串转图片
    public Bitmap convertStringToIcon(String st) {
		Bitmap bitmap = null;
		// BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
		// the result can be null.
		byte[] bitmapArray = Base64.decode(st);
		bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		return bitmap;
    }

    /**
     * 获取location值。
     */
    private int getLocation() {
        return location;
    }

    /**
     * 设置location值。
     */
    private void setLocation(int location) {
        this.location = location;
    }

    @Override
    public void callBack(Message msg) {
		// Read once, so every branch below works on the row tapped most recently before this
		// message ran.
		int location = getLocation();
		Logger.debug(TAG, "Handler state is " + msg.what);
		switch (msg.what) {
		case 1:
		    final String orderList = ((String) msg.obj);			
		    try {
		        // Replaces the whole list, which drops any body or image added by earlier taps.
		        listItems = getDataByResponse(orderList);
				sort(listItems);
				// Each key in the array is bound to the view id at the same position, for example
				// "titleTxt" to item_title and "account" to item_status_text.
				SimpleAdapter simpleadapter = new SimpleAdapter(BuyRecordActivity.this, 					               
						listItems, R.layout.item_buyrecord,
				                new String[] { "titleTxt", "orderNo", "price", "userful", 
				                        "data", "account"}, 
				                new int[] { R.id.item_title,	R.id.item_orderno, R.id.price,
				                		R.id.userful,R.id.date,	R.id.account });
								
				buyrecordLV.setAdapter(simpleadapter);
			
		    } catch (JSONException e) {
			Logger.error(TAG, "", e);
		    }
		    break;
		case 2:
		    final JSONArray json = (JSONArray) msg.obj;			
		    // The image request is sent before body is set, but its reply arrives later as another
		    // message. So by the time startactivity runs, body is already present.
		    getAPPImage((String) listItems.get(location).get("appid"));
		    String price = (String) listItems.get(location).get("price");
		    Map<String, Object> mMap = listItems.get(location);
		    // Stores "title:matchedPolicy" under "body", and startactivity passes it on as the
		    // "body" extra.
		    mMap.put("body", disposeBody(matchPolicy(json, price), (String) mMap.get("titleTxt")));			    
		    break;

		case 3:
		    final JSONArray jjson = (JSONArray) msg.obj;
		    // The plugin path mirrors case 2: it requests the plugin icon, then derives body from
		    // the plugin policies.
		    getPluginImages((String) listItems.get(location).get("appid"));
		    String pulprice = (String) listItems.get(location).get("price");
		    listItems
				    .get(location)
				    .put("body",
				            disposeBody(
				                    matchPolicy(jjson, pulprice), (String) listItems
				                            .get(location).get("titleTxt")));
		    break;
		case 4:
		    final JSONArray obj = (JSONArray) msg.obj;
		    try {
				// Only the first returned entry's image is used, and it must be Base64 data for
				// convertStringToIcon.
				String image = obj.getJSONObject(0).getString("image");
				listItems.get(location).put("image", image);
				startactivity(location);
		    } catch (JSONException e) {
                Logger.error(TAG, "", e);
		    }			
		    break;
		case 5:
		    final JSONArray json5 = (JSONArray) msg.obj;
		    try {
				Logger.debug("body", json5.getJSONObject(0).getString("image"));
				// Same step as case 4, for the app icon reply.
				String image = json5.getJSONObject(0).getString("image");
				listItems.get(location).put("image", image);
				startactivity(location);
		    } catch (JSONException e) {
                Logger.error(TAG, "", e);
		    }
		    break;

		default:
		    break;
		}
    }
}
