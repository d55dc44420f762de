/*
 * Builds a local token for the gateway from a stored password digest and a challenge code, checks
 * it through NetworkUtils, and keeps the outcome in the "local_token" preference. One shared
 * instance is given the caller's context, handler and message code on every getInstance call, and
 * all later work reads those fields. getLocalTokenFromChallengCode fetches the challenge, hashes
 * it with the saved digest and keeps the token only when the check reports success.
 * getLocalTokenFromInput opens a password dialog instead; its confirm listener hashes the entry,
 * saves the digest and token, and then a background task checks the token and, on success, sends
 * the pending request through SendLocalMSG. The dialog path needs the challenge code left by an
 * earlier getLocalTokenFromChallengCode call.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地方式获取密码信息的工具类
 *
 */
public class LocalTokenUtil {
    private static final String TAG = LocalTokenUtil.class.getName();

    /**
     * Returned by both getLocalToken methods in place of a token when the network state is not
     * WIFI, so callers must compare against it before using the result.
     */
    public static final String ERROR_NOT_WIFI = "NOT WIFI";
   /**
    * Results of checkLocalToken, compared with equals; a JSON parse failure returns an empty
    * string, which matches none of them.
    */
   public static class PasswordStatus
   {
   	static final String PASSWORD_OK = "OKPassWord";//检查密码成功
   	static final String PASSWORD_ERROR = "ERRORPassWord";//检查密码失败
   	static final String PASSWORD_NORESULT = "PassWordNoResult";//检查密码无结果
   }
    /**
     * Shared instance; each getInstance call overwrites its context, handler and message code, so
     * a dialog or task started earlier reads whatever the last caller supplied.
     */
    private static LocalTokenUtil instance=null;

    Context mCtx = null;
    BaseHandler<BaseHandler.BaseHandlerCallBack> mhnd = null;
    int mWhat = 0;
    /**
     * Challenge code from the latest getLocalTokenFromChallengCode call; the dialog confirm path
     * needs it non-empty, or it saves nothing and starts no check.
     */
    String mChanllengeCode = "";
    
    private LocalTokenUtil(Context ct, BaseHandler<BaseHandler.BaseHandlerCallBack> hd, int what) {
        mCtx = ct;
        mhnd = hd;
        mWhat = what;
    
    }

    
    /**
     * Synchronized so concurrent first calls create one instance; the fields are reassigned even
     * when the instance already exists.
     */
    public static final synchronized LocalTokenUtil getInstance(Context ct, BaseHandler<BaseHandler.BaseHandlerCallBack> hd, int what)
    {
		  if(null ==instance)
		  {
			  instance= new LocalTokenUtil(ct, hd, what);
		  }
		  instance.mCtx = ct;
		  instance.mhnd = hd;
		  instance.mWhat = what;
		  return instance;
    }
    /**
     * 从challeng code获取local ttoken
     * @return
     */
    public String getLocalTokenFromChallengCode() {
    	Logger.debug("local token:", "Enter getLocalToken");
        String localTokenData = "";
        
        int netWorkType = NetworkUtils.getNetworkState(mCtx);
        if (netWorkType != NetworkUtils.WIFI) { 
            localTokenData = ERROR_NOT_WIFI; 
            Logger.debug("IsWifi", "no_near_function");
            return localTokenData;
        }
        // 获取challeng code
        String challengCodeFromOnt = getChallengeCode(mCtx);
        // Kept for the dialog path, which combines a newly typed password with this same code; a
        // failed search or parse leaves it empty and blocks that path.
        mChanllengeCode = challengCodeFromOnt;
		//从本地获取md5（保存用户在界面输入密码）
        String md5Data = BaseSharedPreferences.getString("local_md5_UserPassword");
        if(!md5Data.isEmpty())
        {
        	//计算localtoken
        	String localToken = SecurityUtils.encryptionSHA256(md5Data+challengCodeFromOnt);
        	// The token is SHA-256 of the stored digest with the challenge appended: digest D and
        	// challenge C give SHA-256(D + C), and an empty challenge hashes D alone.
        	Logger.debug("local token:", "get md5 data success from challeng code.");
            // 调接口校验localToken是否正确
			String checkLocalTokenResult = checkLocalToken(mCtx, localToken); 
			// Any result other than PASSWORD_OK, including no result or a parse failure, clears
			// the cached token; on OK checkLocalToken has already stored this same value.
			if (!checkLocalTokenResult.equals(PasswordStatus.PASSWORD_OK))
			{
				BaseSharedPreferences.setString("local_token", "");
			}
			else
			{
				BaseSharedPreferences.setString("local_token", localToken);
			}
        }
        else
        {
        	// An empty digest means no password was entered, or a cancel or failed check wiped it.
        	BaseSharedPreferences.setString("local_token", "");
        }
        // Read back from preferences, so the result is either the verified token or an empty
        // string.
        localTokenData = BaseSharedPreferences.getString("local_token");
        return localTokenData;
    }

    /**
     * 从界面输入获取localtoken
     * @param jsonObjPara 
     * @param jsHead 
     * @param attachment 
     * @return
     */
    public String getLocalTokenFromInput(final JSONObject jsonObjPara,final JSONObject jsHead,final byte[] attachment) {
    	Logger.debug("local token:", "Enter getLocalTokenInput");
        String localTokenData = "";
        
        int netWorkType = NetworkUtils.getNetworkState(mCtx);
        if (netWorkType != NetworkUtils.WIFI) { 
            localTokenData = ERROR_NOT_WIFI; 
            Logger.debug("IsWifi", "no_near_function");
            return localTokenData;
        }
        //界面输入密码
    	showAppBasicDialog(jsonObjPara,jsHead,attachment);
        
        // The dialog does not block, so this returns local_token as it stands when the dialog is
        // shown, before the confirm listener has run.
        localTokenData = BaseSharedPreferences.getString("local_token");
        return localTokenData;
    }

    /**
     * Parses the string from NetworkUtils.bindSearch as JSON and returns its ChallengeCode; an
     * empty response, a missing key or malformed JSON each give an empty string.
     */
    String getChallengeCode(Context ctx) {
        String code = "";
        String resultSearch = NetworkUtils.bindSearch(ctx);
        if (resultSearch.isEmpty()) {
            Logger.debug("resultInfo", "resultInfo is null or empty.");
            return "";
        }
        Logger.debug("resultInfo", "resultInfo is not null or empty.");
        try {
            JSONObject jsonObj = new JSONObject(resultSearch);
            code = jsonObj.getString("ChallengeCode");
        } catch (JSONException e) {

            Logger.error(TAG, "JSONException", e);
            return "";
        }

        return code;
    }

    /**
     * Sends the token through NetworkUtils.checkOntPwd and maps the JSON Status field: "0" stores
     * the token in local_token and gives PASSWORD_OK, any other status gives PASSWORD_ERROR, and
     * an empty response gives PASSWORD_NORESULT.
     */
    public String checkLocalToken(Context context, String localToken) {
        String result = "";
        String resultInfo = NetworkUtils.checkOntPwd(context, localToken);
        if (resultInfo.isEmpty()) {
            Logger.debug("LocalTokenUtil--241", "checkLocalToken result is no result.");
            result = PasswordStatus.PASSWORD_NORESULT;
            return result;
        }
        Logger.debug(TAG, "CheckToken Result is success.");
        try {
            JSONObject jsonObj = new JSONObject(resultInfo);
            String status = jsonObj.getString("Status");

            if ("0".equals(status)) {
                BaseSharedPreferences.setString("local_token", localToken);
                Logger.debug("LocalTokenUtil--236", "checkLocalToken result is OK.");
				result = PasswordStatus.PASSWORD_OK;
            } else {
                Logger.debug("LocalTokenUtil--241", "checkLocalToken result is error.");
				result = PasswordStatus.PASSWORD_ERROR;
            }

        } catch (JSONException e) {
        	// A malformed response or a missing Status field lands here and leaves the result as
        	// an empty string.
        	Logger.error(TAG, "", e);
        }
        return result;

    }
    /**
     * Confirm hands the typed value and the pending request to RihgtclickListener; cancel goes to
     * LeftclickListener.
     */
    private void showAppBasicDialog(final JSONObject jsonObjPara,final JSONObject jsHead,final byte[] attachment){
    	AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mCtx, true);
		builder.setMessage(mCtx.getString(R.string.authentication_failure));
		builder.setTitle(mCtx.getString(R.string.dialog_title_inputpsw));
		builder.setHint("");
		builder.setPositiveButton(mCtx.getResources().getString(R.string.confirm),new RihgtclickListener(builder,jsonObjPara,jsHead,attachment));
		builder.setNegativeButton(mCtx.getResources().getString(R.string.cancel),new LeftclickListener());
		builder.create().show();
    }
    /**
     * Cancel wipes both the saved digest and the token, so getLocalTokenFromChallengCode returns
     * empty until a password is entered again.
     */
    private static class LeftclickListener implements DialogInterface.OnClickListener{


		@Override
		public void onClick(DialogInterface dialog, int which) {
			Logger.debug("LocalTokenutil", "Press Cancel button");

			BaseSharedPreferences.setString("local_md5_UserPassword", "");
			BaseSharedPreferences.setString("local_token", "");
		
			dialog.dismiss();
		}
    	
    }
    /**
     * Non-static so that at click time it can read mCtx and mChanllengeCode of the shared
     * instance, and so its task can read mhnd and mWhat.
     */
    private  class RihgtclickListener implements DialogInterface.OnClickListener{
    	AppBasicDialog.Builder mBuilder ;
    	JSONObject mJSONobjPara;
        JSONObject mJSHead;
        byte[] mAttachment;
    	public RihgtclickListener(AppBasicDialog.Builder builder ,final JSONObject jsonObjPara,final JSONObject jsHead,final byte[] attachment){
    		mBuilder = builder ;
    		mJSONobjPara = jsonObjPara;
            mJSHead = jsHead;
            mAttachment = attachment;
    		
    	}

    	
		
		@Override
		public void onClick(DialogInterface dialog, int which){
			String strInputValue = mBuilder.getEditValue();
	          //判断用户输入的是否为空
	          if(StringUtils.isEmpty(strInputValue)){
	          // Empty input shows a toast and returns before dismiss is called.
	          Toast.makeText(mCtx, "Input can not be empty.", Toast.LENGTH_SHORT).show();
	         return ;
	         }
	          String strMD5 = "";
	          try {
				strMD5 = SecurityUtils.getMD5(strInputValue.getBytes("UTF-8")); //对输入的密码进行摘要计算
			} catch (UnsupportedEncodingException e) {
				Logger.debug(TAG, "", e);
			}
	          // The saved digest is SHA-256 of the MD5 of the UTF-8 password, the same form
	          // getLocalTokenFromChallengCode reads back, so both paths build the same token for
	          // one password and challenge.
	          String strMD5SHA256 = SecurityUtils.encryptionSHA256(strMD5);
	          Logger.debug("LocalTokenUtil--305", "handledPass computed, m_chanllengeCode empty: "+mChanllengeCode.isEmpty());
			  // Without a challenge code nothing is saved and no check starts, but the dialog is
			  // still dismissed.
			  if (!strMD5SHA256.isEmpty() && !mChanllengeCode.isEmpty()) {
			  String strDataTokenSHA256 = SecurityUtils.encryptionSHA256(strMD5SHA256 + mChanllengeCode);
			  //把计算得到的摘要保存到本地
			  BaseSharedPreferences.setString("local_md5_UserPassword", strMD5SHA256);
			  // Both values are stored before any check; the background task clears them again if
			  // the check fails.
			  BaseSharedPreferences.setString("local_token", strDataTokenSHA256);
			  if("".equals(strDataTokenSHA256)){
				  return;
			  }
			  // The attachment goes in through appendAttachment before execute, because the
			  // constructor does not take it.
			  AysncCheckTokenTask task = new AysncCheckTokenTask(strDataTokenSHA256,mCtx,mJSONobjPara,mJSHead);
			  task.appendAttachment(mAttachment);
			  task.execute();				  										
			 }
			dialog.dismiss();
			
		}
		/**
		 * Does the network check and the request send off the UI thread; its result is the string
		 * from sendMessageSync, or empty when the check fails.
		 */
		private class AysncCheckTokenTask extends AsyncTask<String, String, String>{
			 String mToken;
		  	  Context mCt;
		  JSONObject mJJSONobjPara;
	      JSONObject mJJSHead;
	      byte[] mAttachment;
		  public AysncCheckTokenTask(String token ,Context context,final JSONObject jsonObjPara,final JSONObject jsHead){
			  mToken = token;
			  mCt = context;
			  mJJSONobjPara = jsonObjPara;
		      mJJSHead = jsHead;
		  }
		  public void appendAttachment(final byte[] attachment)
			{
				this.mAttachment = attachment;
			}
		
			@Override
			protected String doInBackground(String... params) {
			
					  String checkResult = checkLocalToken(mCt,mToken);
					  // A failed or inconclusive check wipes the saved digest and token, so a
					  // wrong password is not reused by the challenge path.
					  if (!PasswordStatus.PASSWORD_OK.equals(checkResult)) {
						  BaseSharedPreferences.setString("local_md5_UserPassword", "");
						  BaseSharedPreferences.setString("local_token", "");
						  return "";
					  }
					  // SendLocalMSG is built with the shared instance's handler, and mWhat is
					  // passed to sendMessageSync, both read when the task runs rather than when
					  // it was created.
					  SendLocalMSG sendLocalMsg = new SendLocalMSG(mhnd,mCt);
			          return sendLocalMsg.sendMessageSync(mJJSONobjPara, mJJSHead, mAttachment, mWhat);
		  }
			
		}
	   
    }
    
}
