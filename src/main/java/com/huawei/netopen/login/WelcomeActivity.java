/*
 * Startup screen that decides where the user goes next: the guide on first launch, the login
 * screen, the local-login screen, the binding screen, or the main or upgrade screen. onCreate
 * copies config strings into preferences and records device identifiers. It then either runs
 * NetworkUtils.bindSearch on a background executor through AsyncNetworkTask or goes straight to
 * checkLoginWithCache; both paths request the security policy and then call checkLogin with the
 * cached token and client id. A successful rest/checkLoginNew reply fills the three bound-list
 * fields, picks a current family, and routes through intoMainActivity or intoLoginActivity. Nearly
 * all other state passes through BaseSharedPreferences keys that later screens read.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.datacache.CacheClearManager;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FamilyManager;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.LanguageUtils;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.compatible.mobilesdk.MobileSDKInit;
import com.huawei.netopen.compatible.mobilesdk.MobileSDKLogin;
import com.huawei.netopen.main.CheckUpgradeActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:欢迎页面
 * Description:用户启动应用第一个界面，过度界面
 */
public class WelcomeActivity extends UIActivity {
    
    private static final String TAG = WelcomeActivity.class.getName();
    
    /**
     * Raw JSON array text of the families bound to the account, taken from the checkLoginNew
     * reply; an empty string or a two-character text such as "[]" counts as no family.
     */
    private String bindFamilyList;
    
    /**
     * JSON array text of bound ONT entries, each read below for mac, familyID, PPPoEAccount,
     * isIntellONT and initialConfig; a length above 2 is the test for a non-empty list.
     */
    private String bindONTList;
    
    /**
     * JSON array text of bound PPPoE entries with familyID and PPPoEAccount, consulted only when
     * the ONT list is empty.
     */
    String bindPPPoEList;
    
	/**
	 * Sent as telIMEI in the check-login request; it can be null when the device id is
	 * unavailable.
	 */
	private String telIMEI;
	
	private String phoneMac;
	
	private String token;
	
	private String clientId; 
	
	/**
	 * Filled from the SERVERIP string resource by getSysConfigFromAssets, which onCreate runs
	 * before any network work, so onPostExecute can fall back to it.
	 */
	private String defaultServerip;
    
    static {
    	// Runs once when the class is initialised; if the native library cannot be linked, the
    	// error is logged and CacheClearManager.cleanApplicationData is called, and the activity
    	// still goes on to start.
    	try
    	{
    		System.loadLibrary("nativetester-jni");
    	}
    	catch(UnsatisfiedLinkError e)
    	{
    		Logger.error(TAG, "", e);
    		CacheClearManager.cleanApplicationData(BaseApplication.getInstance(), "");
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        // This flag is set when the activity is brought to the front of an existing task;
        // finishing shows the screen already running instead of starting the whole startup flow
        // again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();  
        } else {  
        	// Config is written before any branch, so defaultServerip and SERVERIP are set for the
        	// guide path and for both login paths.
        	getSysConfigFromAssets();
            // An empty firstComing key marks the first launch; it is set to Y before leaving, so
            // the guide is shown only once.
            if(BaseSharedPreferences.getString("firstComing").isEmpty()){
            	BaseSharedPreferences.setString("firstComing", "Y");
            	Intent mIntent = new Intent(this, WelcomeGuideActivity.class);
            	mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(mIntent);
            	finish();
            }else{
            	// The stored language is applied before the layout is set.
            	LanguageUtils.setLanguage(BaseSharedPreferences.getString("LanguageType"));
            	setContentView(R.layout.welcome);
            	// Both values are kept in fields; onPostExecute and checkLoginWithCache test them
            	// to choose between checkLogin and the login screen.
            	token = BaseSharedPreferences.getString("token");
                clientId = BaseSharedPreferences.getString("clientId");
                
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId needs the phone-state permission and may return nothing or, on current
                // platform versions, throw. Only non-empty values are stored, so an earlier stored value is kept.
                try {
                    telIMEI = tm.getDeviceId();
                } catch (SecurityException e) {
                    telIMEI = null;
                }
                if(!StringUtils.isEmpty(telIMEI)){
                	BaseSharedPreferences.setString("telIMEI", telIMEI);
                }

                // Like the device id, the MAC is stored only when non-empty.
                phoneMac = NetworkUtils.getMacAddress(getApplicationContext());
                if(!StringUtils.isEmpty(phoneMac)){
                	BaseSharedPreferences.setString("phoneMac", phoneMac);
                }
                // Only a network state of 1 runs the background bind search; any other value takes
                // the cached path with no bind search.
                if(1 == NetworkUtils.getNetworkState(getApplicationContext())){
                	AsyncNetworkTask task = new AsyncNetworkTask();
                	task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                }else{
                	checkLoginWithCache();
                }
            }
        } 
    }
    
    /**
     * Runs NetworkUtils.bindSearch off the main thread and passes its PhoneAppURL value to
     * onPostExecute; a null or empty value sends the flow to checkLoginWithCache.
     */
    private class AsyncNetworkTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String serverIP = null;
			Logger.debug(TAG, "Do bindsearch");
			String resultInfo = NetworkUtils.bindSearch(WelcomeActivity.this);
			// An empty search result leaves serverIP null. A parse failure is only logged and
			// leaves serverIP null unless it was already read.
			if(!resultInfo.isEmpty()){
				setOntState(0);
				try {
					JSONObject jso = new JSONObject(resultInfo);
					serverIP = JsonUtil.getParameter(jso, "PhoneAppURL");
					String challengeCode = JsonUtil.getParameter(jso, "ChallengeCode");
	    			// ChallengeCode and LOCAL_ONT_MAC are stored from the background thread,
	    			// before onPostExecute runs.
	    			BaseSharedPreferences.setString("ChallengeCode", challengeCode);
	    			
	    			String ontMac = JsonUtil.getParameter(jso, "MAC");
	    			BaseSharedPreferences.setString("LOCAL_ONT_MAC", ontMac);
				} catch (JSONException e) {
					Logger.error(TAG, "", e);
				}
			}

			return serverIP;
		}
    	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the emptiness of the returned address is tested. The request uses the stored
			// SERVERIP, or defaultServerip when that key is empty, and the default is then saved
			// too.
			if(!StringUtils.isEmpty(result)){
				setOntState(0);
				String serverIp = BaseSharedPreferences.getString("SERVERIP");
				if(StringUtils.isEmpty(serverIp)){
					serverIp = defaultServerip;
					BaseSharedPreferences.setString("SERVERIP", defaultServerip);
				}

				// The security policy is requested before the login check on both the network path
				// and the cached path.
				getSecurityPolicy();	
                if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(clientId)) {
    			  checkLogin(token, clientId, serverIp);
                }else{
                  intoLoginActivity();	
                }
			}else{
				checkLoginWithCache();
			}
		}
    }
    
    /**
     * Path used when the network state is not 1 or the bind search returned nothing. It records
     * ONT state 1, restores the config if SERVERIP was emptied, then applies the same token test
     * as onPostExecute.
     */
    private void checkLoginWithCache(){
    	setOntState(1);
    	if(BaseSharedPreferences.getString("SERVERIP").isEmpty()){
    		getSysConfigFromAssets();
		}
		getSecurityPolicy();
		
		if(!StringUtils.isEmpty(token) && !StringUtils.isEmpty(clientId)){
			checkLogin(token, clientId, BaseSharedPreferences.getString("SERVERIP"));
		}else{
			intoLoginActivity();
		}
    }

	/**
     * 用户登录检测
     * @param token
     * @param clientId
     * @param serverIp
     */
    private void checkLogin(final String token, final String clientId, final String serverIp) {      
    	// An empty token, client id or address skips the request and goes straight to login.
    	if(StringUtils.isEmpty(token) || StringUtils.isEmpty(clientId) || StringUtils.isEmpty(serverIp)){
    		Logger.debug(TAG, "logout");
    		intoLoginActivity();
    		return;
    	}
        // A null telIMEI or phoneMac leaves that key out, because JSONObject.put with a null value
        // removes the name. A JSONException is only logged and the request is sent with whatever
        // fields were added.
        JSONObject jsonObj = new JSONObject();
        
        try {
			jsonObj.put("clientId", clientId);
			jsonObj.put("token", token);
			jsonObj.put("telIMEI", telIMEI);
	        jsonObj.put("ver", getAppVersion());
	        jsonObj.put("mac", phoneMac);
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}

        HttpProxy.getInstance().get(new SoftReference<Context>(WelcomeActivity.this), TAG, "rest/checkLoginNew?", jsonObj, null, 
			new IHWHttp.HttpResponse<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.debug(TAG, "Login with cache");
				// Login state is cleared and local mode turned off before the error code is read,
				// so both are reset even when the code is rejected.
				BaseSharedPreferences.setString("ISCREATEFAMILY","");
				BaseSharedPreferences.clearLogin();
				Util.setLocalMode(getApplicationContext(), false);
				
				String errorCode = RestUtil.getErrorCode(response);
				// Codes 0 and 103 are both taken as success; any other code leads to the login
				// screen at the end of this callback.
				if("0".equals(errorCode) || "103".equals(errorCode)){
					
			    	// The SDK is initialised with the stored SERVERIP, RestUtil.PORT and the
			    	// system locale before logging it in with the same token and client id.
			    	MobileSDKInit.init(BaseSharedPreferences.getString("SERVERIP"), RestUtil.PORT,
			    			Resources.getSystem().getConfiguration().locale, BaseApplication.getInstance().getApplicationContext());
			    	
			    	MobileSDKLogin.login(token, clientId);
					
					// Token and clientId are written after the clearLogin call above, so they stay
					// stored whatever that call removed.
					BaseSharedPreferences.setString("token", token);
	    			BaseSharedPreferences.setString("clientId", clientId);
	    			
	    			// Used only when families exist: true sends the user to the login screen after
	    			// user state 2 is set.
	    			boolean isNotBindflag = RestUtil.isBindOntOrPPOE(response);

					bindFamilyList =  response.optString("bindFamilyList");
					
					bindONTList = response.optString("bindONTList");
					
					bindPPPoEList = response.optString("bindPPPoEList");
					
	    			BaseSharedPreferences.setString("accountID", JsonUtil.getParameter(response, "accountID"));
	    			BaseSharedPreferences.setString("bindONTList",  bindONTList);
	    			BaseSharedPreferences.setString("bindFamilyList", bindFamilyList);
	    			BaseSharedPreferences.setString("bindPPPoEList", bindPPPoEList);
	    			BaseSharedPreferences.setString("phone", JsonUtil.getParameter(response, "phone"));
	    			BaseSharedPreferences.setString("nickName", JsonUtil.getParameter(response, "nickName"));
	    			BaseSharedPreferences.setString("userAccount", JsonUtil.getParameter(response, "userAccount"));
	    			
					// A two-character list is an empty JSON array, for example "[]", so it is
					// handled like a missing list.
					if(bindFamilyList.isEmpty() || 2 == bindFamilyList.length()){

						// With no family, the isBelarusVersion check decides between a toast
						// followed by the login screen and the binding screen opened with the
						// REGISTER_ACTIVITY skip type.
						if(Util.isBelarusVersion(WelcomeActivity.this)){
							ToastUtil.show(WelcomeActivity.this,R.string.current_user_have_no_family);
							intoLoginActivity();
						}else{
							Intent intent = new Intent(WelcomeActivity.this, BindingActivity.class);
							intent.putExtra("skipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
							startActivity(intent);
							finish();
						}	
					}else{
						Logger.debug(TAG, "Already bind families");
						if(isNotBindflag){
							Logger.debug(TAG, "Not bind ont or pppoe");
							setUserState(2);
							intoLoginActivity();
						}else{
							// Lists are tried in order, ONT entries, then PPPoE entries, then
							// families; the first with more than two characters decides the
							// screen. ONT and PPPoE lead to the main screen, families alone lead
							// to login.
							if(!serverIp.isEmpty()){
								try {
                                  if(bindONTList.length() > 2){
                                	  setUserState(0);
                                	  boolean bindONTFlage = false;
										// Every entry whose familyID equals the stored
										// beforeFamilyID is stored, so with several matches the
										// last one wins. Example: beforeFamilyID F2 and entries
										// F1, F2 store F2's mac and account.
										JSONArray bindONTArray = new JSONArray(bindONTList);
										for (int i = 0; i < bindONTArray.length(); i++) {
											JSONObject bindONT = (JSONObject) bindONTArray.get(i);
											String bindONTMac = JsonUtil.getParameter(bindONT,"mac");
											String familyID = JsonUtil.getParameter(bindONT,"familyID");
											String ppoe_account = JsonUtil.getParameter(bindONT,"PPPoEAccount");
											String platformID = JsonUtil.getParameter(bindONT,"isIntellONT");
											
											if(familyID.equals(BaseSharedPreferences.getString("beforeFamilyID"))){
												bindONTFlage = true;
												// isIntellONT 1 gives bind state 0; any other value,
												// including a missing one, gives 1.
												if("1".equals(platformID)){
													setBindState(0);
												}else{
													setBindState(1);
												}
												BaseSharedPreferences.setString("mac", bindONTMac);
												BaseSharedPreferences.setString("familyID", familyID);
												BaseSharedPreferences.setString("PPPoEAccount", ppoe_account);
												
											}
										}
										 // With no match, the first entry is used and saved as
										 // beforeFamilyID. Example: beforeFamilyID F9 and entries
										 // F1, F2 store F1, so the next start matches F1.
										 if(bindONTFlage){
											 intoMainActivity();
										 }else{
											 JSONObject bindONT = (JSONObject) bindONTArray.get(0);
											 String bindONTMac = JsonUtil.getParameter(bindONT,"mac");
											 // getString throws JSONException when familyID is
											 // missing; it is caught below and only logged.
											 String familyID = bindONT.getString("familyID");
											 String platformID = JsonUtil.getParameter(bindONT,"isIntellONT");
											 
											 if("1".equals(platformID)){
													setBindState(0);
											 }else{
													setBindState(1);
											 }
											 
											 String pppoe_account = JsonUtil.getParameter(bindONT,"PPPoEAccount");
											 BaseSharedPreferences.setString("mac", bindONTMac);
											 BaseSharedPreferences.setString("familyID", familyID);
											 BaseSharedPreferences.setString("PPPoEAccount", pppoe_account);
											 BaseSharedPreferences.setString("beforeFamilyID", familyID);
											 intoMainActivity();
										  }
                                  }else{
                                	  // A PPPoE binding sets user state 0 and bind state 2 before
                                	  // the entries are scanned; matching follows the same
                                	  // last-match-or-first-entry rule as the ONT list.
                                	  if(bindPPPoEList.length() > 2){

                                		  setUserState(0);
                                		  setBindState(2);
                                		  boolean ppoeFlage = false;
										  JSONArray ppoeArray =  new JSONArray(bindPPPoEList);	
										  for (int i = 0; i < ppoeArray.length(); i++) {
										  	JSONObject ppoe = (JSONObject) ppoeArray.get(i);
										  	String ppoeFamilyId = ppoe.getString("familyID");
										  	if(ppoeFamilyId.equals(BaseSharedPreferences.getString("beforeFamilyID"))){
										  		ppoeFlage = true;
											     BaseSharedPreferences.setString("PPPoEAccount", JsonUtil.getParameter(ppoe, "PPPoEAccount"));
											     BaseSharedPreferences.setString("familyID", ppoeFamilyId);
										  	}
										   }
										  if(ppoeFlage){
											  intoMainActivity();
										  }else{
									    	JSONObject ppoe = (JSONObject) ppoeArray.get(0);
									    	String ppoeFamilyId = ppoe.getString("familyID");
									    	BaseSharedPreferences.setString("PPPoEAccount", JsonUtil.getParameter(ppoe, "PPPoEAccount"));
									    	BaseSharedPreferences.setString("familyID", ppoeFamilyId);
									    	BaseSharedPreferences.setString("beforeFamilyID", ppoeFamilyId);
									    	
									    	intoMainActivity();
										  }
									    }else{
									    	// Only families are bound: the current family and its
									    	// name are chosen by the same rule, and the user goes
									    	// to the login screen.
									    	boolean familyFlag = false;
									    	JSONArray bindFamilyArray = new JSONArray(bindFamilyList);
											for (int i = 0; i < bindFamilyArray.length(); i++) {
												JSONObject bindFamily = (JSONObject) bindFamilyArray.get(i);
												String familyID = JsonUtil.getParameter(bindFamily,"familyID");
												String familyName = JsonUtil.getParameter(bindFamily,"familyName");
												if(familyID.equals(BaseSharedPreferences.getString("beforeFamilyID"))){
													familyFlag = true;
													BaseSharedPreferences.setString("familyName", familyName);
													BaseSharedPreferences.setString("familyID", familyID);
												}
											}
											setUserState(2);
											if(familyFlag){
												intoLoginActivity();
											}else{
												JSONObject bindFamily = (JSONObject) bindFamilyArray.get(0);
												String familyID = JsonUtil.getParameter(bindFamily,"familyID");
												String familyName = JsonUtil.getParameter(bindFamily,"familyName");	
												
												BaseSharedPreferences.setString("familyName", familyName);
												BaseSharedPreferences.setString("familyID", familyID);
												BaseSharedPreferences.setString("beforeFamilyID", familyID);

												intoLoginActivity();
											}
									    }
                                  }								
								} catch (JSONException e) {
									Logger.error(TAG, "", e);
								}
							}else{
								// Same order and selection rules as the branch above, read with
								// opt accessors, which return empty strings for missing keys
								// instead of throwing.
								try {
									if(bindONTList.length() > 2){
										setUserState(0);

										boolean bindFlag = false;
										JSONArray bindONTArray =new JSONArray(bindONTList);
										
										for (int j = 0; j < bindONTArray.length(); j++) {
											
											JSONObject bindONT = bindONTArray.optJSONObject(j);
											
											String familyID = bindONT.optString("familyID");

											String mac = bindONT.optString("mac");
												
											String ppoe_account = bindONT.optString("PPPoEAccount");
												
												if(familyID.equals(BaseSharedPreferences.getString("beforeFamilyID"))){
													
													setBindState(0);
													
													String platformID = bindONT.optString("isIntellONT");
													
													if("1".equals(platformID)){
														setBindState(0);
													}else{
														setBindState(1);
													}
													
													BaseSharedPreferences.setString("PPPoEAccount", ppoe_account);
												    BaseSharedPreferences.setString("familyID", familyID);
												    BaseSharedPreferences.setString("mac", mac);
												    
												    bindFlag = true;
												}
											}
											
											if(bindFlag){
												intoMainActivity();
											}else{
												JSONObject bindONT = bindONTArray.optJSONObject(0);	

											    String familyID = bindONT.optString("familyID");
												    
												String mac = bindONT.optString("mac");

												String platformID = bindONT.optString("isIntellONT");

												String ppoe_account = bindONT.optString("PPPoEAccount");
												if("1".equals(platformID)){
													setBindState(0);
												}else{
													setBindState(1);
												}

												BaseSharedPreferences.setString("PPPoEAccount", ppoe_account);
												BaseSharedPreferences.setString("familyID", familyID);
												BaseSharedPreferences.setString("beforeFamilyID", familyID);
												BaseSharedPreferences.setString("mac", mac);
												    
												intoMainActivity();
											}
										  }else if(bindPPPoEList.length() > 2){
											  setUserState(0);    
											  setBindState(2);     
                                                                    
                                               boolean ppoeFlag = false;
											   JSONArray ppoeArray =  new JSONArray(bindPPPoEList);	 
											   for (int j = 0; j < ppoeArray.length(); j++) {
												   JSONObject ppoeObj = ppoeArray.optJSONObject(j);
												   String familyID = ppoeObj.optString("familyID");
												   String pppoEAccount = ppoeObj.optString("PPPoEAccount");
											     if(familyID.equals(BaseSharedPreferences.getString("beforeFamilyID"))){
										           BaseSharedPreferences.setString("PPPoEAccount", pppoEAccount);
										           BaseSharedPreferences.setString("familyID", familyID);
										           ppoeFlag = true;
										         }
									         }
											  if(ppoeFlag){
												  intoMainActivity();
											  }else{
											    JSONObject ppoe = (JSONObject) ppoeArray.get(0);
										        String familyID = JsonUtil.getParameter(ppoe,"familyID");
										        String pppoEAccount = JsonUtil.getParameter(ppoe,"PPPoEAccount");
										         
										        BaseSharedPreferences.setString("PPPoEAccount", pppoEAccount);
										        BaseSharedPreferences.setString("familyID", familyID);
										        BaseSharedPreferences.setString("beforeFamilyID", familyID);
										        
										        intoMainActivity();
											  }
										   }else{   	
											    // Family-only case of this branch: it stores
											    // familyID and familyName, with the first family and
											    // a new beforeFamilyID when none matches, and ends
											    // at the login screen.
											    setUserState(2);											    
											    boolean familyFlag = false;
											    JSONArray familyArray =  new JSONArray(bindFamilyList);	
											    
											    for (int i = 0; i < familyArray.length(); i++) {
													JSONObject family = (JSONObject) familyArray.get(i);
													String familyID = JsonUtil.getParameter(family,"familyID");
													String familyName = JsonUtil.getParameter(family,"familyName");
													if(familyID.equals(BaseSharedPreferences.getString("beforeFamilyID"))){
														familyFlag = true;
														BaseSharedPreferences.setString("familyID", familyID);
														BaseSharedPreferences.setString("familyName", familyName);
													}
											     }
											if(familyFlag){
												intoLoginActivity();
											}else{
												    setUserState(2);
												    JSONArray bindFamilyArray = new JSONArray(bindFamilyList);
												    JSONObject bindFamily = (JSONObject) bindFamilyArray.get(0);
												    String familyID = JsonUtil.getParameter(bindFamily,"familyID");
												    String familyName = JsonUtil.getParameter(bindFamily,"familyName");
												   
												    BaseSharedPreferences.setString("familyID", familyID);
												    BaseSharedPreferences.setString("beforeFamilyID", familyID);
												    BaseSharedPreferences.setString("familyName", familyName);
									   
												    intoLoginActivity();
											   }
										}
							         } catch (JSONException e) {
							        	 Logger.error(TAG, "", e);
								    }
								}
							}
						}
					}else{
							Logger.debug(TAG, "Login error code:" + errorCode);
							intoLoginActivity();
					}
				}
				// When the check-login request fails, the local-management prompt is offered only
				// if the network state is 1 and isSupportNearVersion allows it; otherwise the
				// login screen follows.
				@Override
				public void onErrorResponse(Exception error) {
					Logger.debug(TAG, "connet service fail", error);
					if(1 == NetworkUtils.getNetworkState(WelcomeActivity.this) && Util.isSupportNearVersion(WelcomeActivity.this)){
		                	showLoaclConfimDlg();
		            }else{
		                	setUserState(1);
					        intoLoginActivity();
		              }
				}
		});
    }

	
	/**
	 * Offers local management only when isConectCurtenFamilyOnt reports true; otherwise the login
	 * screen follows at once. The positive button turns on local mode and opens LoginLocalActivity
	 * with isLocalMode true; the negative button goes to login.
	 */
	private void showLoaclConfimDlg() {
		if(!Util.isConectCurtenFamilyOnt(WelcomeActivity.this)){
    		setUserState(1);
		    intoLoginActivity();
		    return;
    	}
    	AppBasicDialog.Builder builder = new AppBasicDialog.Builder(WelcomeActivity.this, Boolean.valueOf(false));     
        builder.setMessage(R.string.local_manage_tip);  
        builder.setTitle(R.string.logo_alert);
		builder.setNegativeButton(R.string.cloud_no, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                setUserState(1);
                intoLoginActivity();
            }
            });
		builder.setPositiveButton(R.string.cloud_sure, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            	Util.setLocalMode(WelcomeActivity.this,true);
       		 	Intent intent = new Intent(WelcomeActivity.this, LoginLocalActivity.class);
    			intent.putExtra("isLocalMode", true); 
    			startActivity(intent);
    			finish();
            }
          });
        Dialog dialog = builder.create();
        // The dialog cannot be dismissed by back or outside taps, so only a button closes it, and
        // each button leads to another screen.
        dialog.setCancelable(false); 
        dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

    /**
     * Sets user state 1, then after one second clears login data, opens LoginActivity with the
     * welcome animations and finishes. new Handler() binds to the calling thread's Looper, so the
     * caller's thread must have one.
     */
    private void intoLoginActivity(){
    	setUserState(1);
    	Handler handler = new Handler(); 
    	handler.postDelayed(new Runnable() { 
    	       public void run() {
    	    	   BaseSharedPreferences.clearLogin();
    	           Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);  				
    			   WelcomeActivity.this.startActivity(loginIntent);
    			   WelcomeActivity.this.overridePendingTransition(R.anim.welcome_in, R.anim.welcome_out);
    			   
    			   WelcomeActivity.this.finish(); 
    	       } 
    	    }, 1000);
    }
    
    /**
     * Caches cloud data and sets the isUpdate check flag to false. With a non-empty family list it
     * goes on at once through afterLogin; otherwise it waits two seconds before
     * Util.gotoMainActivity.
     */
    private void intoMainActivity(){  
    	CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
		cloudServiceImpl.cashCloudData(this);
		
		BaseSharedPreferences.setString("isUpdate", "isCheckUpdate", "false");
		
        // Same test as in checkLogin: null, empty or two characters such as "[]" mean no family
        // and take the delayed branch.
        if (null != bindFamilyList && !bindFamilyList.isEmpty() && bindFamilyList.length() != 2) {
            afterLogin();
        } else{
        	Handler handler = new Handler(); 
	    	handler.postDelayed(new Runnable() { 
	    	       public void run() {
	    			WelcomeActivity.this.overridePendingTransition(R.anim.welcome_in, R.anim.welcome_out);
	    			Util.gotoMainActivity(WelcomeActivity.this);
	    			
	    			WelcomeActivity.this.finish(); 
	    	       } 
	    	    }, 2000);
        }
    }
    
    /**
     * 登录成功后回调函数
     */
    private void afterLogin() {

		// cashFamilyInfo must run first, because it sets familyID and familyName before
		// doFamilyActive. An active familyState leads to doBelarusLoginWork and the upgrade check;
		// anything else goes to the main screen. A JSONException is only logged and no next screen
		// is started.
		try {
			cashFamilyInfo();
			FamilyManager.doFamilyActive(getApplicationContext(), bindFamilyList);
			if ("active".equals(BaseSharedPreferences.getString("familyState"))) {
				doBelarusLoginWork();
			} else {
				Util.gotoMainActivity(this);
		        finish();
			}
	   } catch (JSONException e) {
		   Logger.error(TAG, "", e);
	   }
    }
    
    /**
     * Finds the entry whose familyID equals the stored familyID and marks the user super or common
     * by comparing adminAccountId with the accountID saved from the login reply. With several
     * matches the last one wins; with none, nothing is written.
     */
    private void cashFamilyInfo() throws JSONException{
    	JSONArray familyArray =  new JSONArray(bindFamilyList);	
		for (int i = 0; i < familyArray.length(); i++) {
			JSONObject family = (JSONObject) familyArray.get(i);
			String familyID = JsonUtil.getParameter(family,"familyID");
			
			String familyName = JsonUtil.getParameter(family,"familyName");	   
			if(familyID.equals(BaseSharedPreferences.getString("familyID")))	    	  
			{
				String adminAccountId = JsonUtil.getParameter(family,"adminAccountId");
																  
				BaseSharedPreferences.setString("isUserManger",adminAccountId.equals(BaseSharedPreferences.getString("accountID"))?UserManagerTpye.IS_SUPER.getValue():UserManagerTpye.IS_COMMON.getValue());
				
				BaseSharedPreferences.setString("familyID", familyID);
				
				BaseSharedPreferences.setString("familyName", familyName); 																			
			}																	  
		}
    }

    /**
     * Returns the package versionName for the ver request field, or an empty string when the
     * package info cannot be found.
     */
    private String getAppVersion(){
        String version = "";
        PackageManager mPackageManager = getPackageManager();
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
            version = mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "", e);
        }
        return version;
    }
    
    /**
     * Copies APPTYPE, PORT, WEBSOCKETPORT and CLOUDTYPE from string resources on every call, but
     * writes SERVERIP only when it is empty, so a stored server address is kept.
     */
    private void getSysConfigFromAssets(){
    	BaseSharedPreferences.setString("APPTYPE", getString(R.string.APPTYPE));
		BaseSharedPreferences.setString("PORT", getString(R.string.APP_PORT));
		BaseSharedPreferences.setString("WEBSOCKETPORT", getString(R.string.WEBSOCKETPORT));
		BaseSharedPreferences.setString("CLOUDTYPE", getString(R.string.CLOUDTYPE));
		defaultServerip = getString(R.string.SERVERIP);
		if(BaseSharedPreferences.getString("SERVERIP").isEmpty()){
			BaseSharedPreferences.setString("SERVERIP", defaultServerip);
		}
    }
   
    /**
     * Sends rest/getSecuritySetting with no parameters; the static listener below stores the
     * result.
     */
    private void getSecurityPolicy() {
    	  JSONObject jsonObj = new JSONObject();

    	  HttpProxy.getInstance().get(new SoftReference<Context>(WelcomeActivity.this), TAG, "rest/getSecuritySetting?", jsonObj, null,
    	      new SecuritySettingResponseListner());
    }
    /**
     * Static, so it holds no reference to the activity. On error code 0 it parses the
     * securitySettings text as JSON and copies thirteen password and lock settings into
     * preferences under the same key names.
     */
    private static class SecuritySettingResponseListner implements IHWHttp.HttpResponse<JSONObject> {
    	  @Override
    	  public void onResponse(JSONObject response) {
    	    // An empty reply object is only logged; a non-zero error code is ignored, and
    	    // previously stored settings stay in place.
    	    if (response.length() == 0) {
    	      Logger.debug(TAG, "Get sercurity has receive a {}.");
    	    } else {
    	      String errorCode = RestUtil.getErrorCode(response);
    	      if ( "0".equals(errorCode)) {
    	          try {
					String strResponse = JsonUtil.getParameter(response, "securitySettings");
					JSONObject jsonobj = new JSONObject(strResponse);

					String pwdRepeatMaxTimes = JsonUtil.getParameter(jsonobj, "pwdRepeatMaxTimes");
					BaseSharedPreferences.setString("pwdRepeatMaxTimes", pwdRepeatMaxTimes);
					
					String pwdValidPeriod = JsonUtil.getParameter(jsonobj, "pwdValidPeriod");
					BaseSharedPreferences.setString("pwdValidPeriod", pwdValidPeriod);
					
					String pwdLengthMin = JsonUtil.getParameter(jsonobj, "pwdLengthMin");
					BaseSharedPreferences.setString("pwdLengthMin", pwdLengthMin);
					
					String pwdLengthMax = JsonUtil.getParameter(jsonobj, "pwdLengthMax");
					BaseSharedPreferences.setString("pwdLengthMax", pwdLengthMax);
					
					String pwdCompSwitch = JsonUtil.getParameter(jsonobj, "pwdCompSwitch");
					BaseSharedPreferences.setString("pwdCompSwitch", pwdCompSwitch);
					
					String pwdAttemptsMax = JsonUtil.getParameter(jsonobj, "pwdAttemptsMax");
					BaseSharedPreferences.setString("pwdAttemptsMax", pwdAttemptsMax);
					
					String userLockTime = JsonUtil.getParameter(jsonobj, "userLockTime");
					BaseSharedPreferences.setString("userLockTime", userLockTime);
					
					String accountOnlineMax = JsonUtil.getParameter(jsonobj, "accountOnlineMax");
					BaseSharedPreferences.setString("accountOnlineMax", accountOnlineMax);
					
					String resetTimesMax = JsonUtil.getParameter(jsonobj, "resetTimesMax");
					BaseSharedPreferences.setString("resetTimesMax", resetTimesMax);
					
					String errTimesMax = JsonUtil.getParameter(jsonobj, "errTimesMax");
					BaseSharedPreferences.setString("errTimesMax", errTimesMax);
					
					String operLockTime = JsonUtil.getParameter(jsonobj, "operLockTime");
					BaseSharedPreferences.setString("operLockTime", operLockTime);
					
					String onlineUserMax = JsonUtil.getParameter(jsonobj, "onlineUserMax");
					BaseSharedPreferences.setString("onlineUserMax", onlineUserMax);
					
					String randValidTime = JsonUtil.getParameter(jsonobj, "randValidTime");
					BaseSharedPreferences.setString("randValidTime", randValidTime);
					
				} catch (JSONException e) {
					Logger.error(TAG, "", e);
				}
    	      }
    	    }
    	  }
    	  @Override
    	  public void onErrorResponse(Exception error) {
    		Logger.debug(TAG, "getSecurityPolicy()=null");
    	  }
    	}
    /**
     * Stores initialConfig from the ONT entry of the current family, then always runs
     * doUpgradeCheck, even after a JSONException.
     */
    private void doBelarusLoginWork(){
	    	 try {
				
				if(bindONTList.length() > 2){
					
					JSONArray bindONTArray =new JSONArray(bindONTList);
					
					JSONObject bindONT = new JSONObject();
					
					String curtrenFamilyId = BaseSharedPreferences.getString("familyID");
					
					for (int j = 0; j < bindONTArray.length(); j++) {
						
						 bindONT = (JSONObject)bindONTArray.get(j);
						 
						 String bindFamilyId = JsonUtil.getParameter(bindONT,"familyID");
						 
						 // If no entry matches, the loop ends holding the last entry. Example:
						 // familyID F9 and entries F1, F2, F3 store F3's initialConfig.
						 if(curtrenFamilyId.equals(bindFamilyId)){
							 break;
						 }
					}
					
					BaseSharedPreferences.setString("initialConfig", JsonUtil.getParameter(bindONT,"initialConfig"));
					
				}
			
			} catch (JSONException e) {
				Logger.error(TAG, "", e);
			}
			
	    	 doUpgradeCheck();
	 }
    
    /**
     * An empty or two-character ONT list sets user state 2, which selects MainActivity; any other
     * state opens CheckUpgradeActivity. FLAG_ACTIVITY_CLEAR_TOP is set on both before this screen
     * finishes.
     */
    private void doUpgradeCheck(){
    	
    	Intent intent = new Intent();  

    	if(StringUtils.isEmpty(bindONTList) || bindONTList.length() <= 2 ){
            setUserState(2);
		}
        
        if (2 != getUserState()) {
            intent.setClass(WelcomeActivity.this, CheckUpgradeActivity.class);
        } else {
            intent.setClass(WelcomeActivity.this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
