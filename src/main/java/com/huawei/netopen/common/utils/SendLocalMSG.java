/*
 * Sends JSON commands to the gateway reached over Wi-Fi, on a background task, and hands each
 * reply to a handler. A sendMessageSync overload builds an AsyncSendMsg and executes it.
 * doInBackground picks an upload, download, thumbnail or plain path by CmdType, and each path
 * sends through sendMsgRepeatedly and then sendMessage. sendMessage adds the stored local token,
 * Base64-encodes the parameter object into the header and sends it to the DHCP gateway address.
 * The parameter and header objects are changed in place as a transfer proceeds, and onPostExecute
 * either starts token re-acquisition or posts the result with the caller's what code.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import android.content.Context;
import android.net.DhcpInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 近端发送类
 */

public class SendLocalMSG
{
    /**
     * One request, or one multi-section file transfer, run off the UI thread; the String result of
     * doInBackground is what onPostExecute checks for an auth failure and then forwards.
     */
    public class AsyncSendMsg extends AsyncTask<String, String, String>
    {
        /**
         * Held by reference, so the caller's object is changed here: Token, CmdType, SequenceId,
         * TaskID and Range are written into it, and FileName, SavePath and FileSize are removed.
         */
        JSONObject jsonPara;
        
        /**
         * Also changed in place: each section gets a fresh ID, and sendMessage overwrites
         * Parameter with the encoded parameter object.
         */
        JSONObject jsHead;
        
        /**
         * Passed to getLocalTokenFromInput when the token is rejected; uploads overwrite it with
         * the section currently being sent.
         */
        byte[] attachmentData;
        
        /**
         * Only read by doInBackgroundUpload, which skips the upload when this is null or does not
         * exist.
         */
        File attachmentFile;

        LocalTokenUtil localtoken;

        /**
         * Caller's code, copied into Message.what of the reply and passed to LocalTokenUtil.
         */
        int what;
        
        /**
         * Set only when the parameters hold a non-null FilePathName; when set, the handler
         * receives a String[] of {result, tempName} instead of a bare String.
         */
        String tempName = null;
        
        
        
        /**
         * Request without attachment; attachmentData stays null, and a FilePathName that cannot be
         * read as a string is logged and leaves tempName null.
         */
        public AsyncSendMsg(JSONObject jsonObjPara, JSONObject jsHead, int what)
        {
            jsonPara = jsonObjPara;
            if(!jsonObjPara.isNull("FilePathName"))
            {
                try
                {
                    tempName =  jsonObjPara.getString("FilePathName");
                }
                catch (JSONException e)
                {
                    Logger.error("AsyncSendMsg - constructor", "AsyncSendMsg initialization exception", e);
                }
            }
            this.jsHead = jsHead;
            attachmentData = null;
            this.what = what;
            // baseHandler is null for instances built through the plain Handler constructor, and
            // it is passed on as it is.
            localtoken =LocalTokenUtil.getInstance(context, baseHandler, what);
        }
        
        public AsyncSendMsg(JSONObject jsonObjPara, JSONObject jsHead, byte[] attachment, int what)	
        {
            jsonPara = jsonObjPara;
            if(!jsonObjPara.isNull("FilePathName"))
            {
                try
                {
                    tempName = jsonObjPara.getString("FilePathName");
                }
                catch (JSONException e)
                {
                    Logger.error("AsyncSendMsg - constructor", "AsyncSendMsg initialization exception", e);
                }
            }
            this.jsHead = jsHead;
            if (attachment != null)
            {
                // The array is cloned, so later changes by the caller do not affect what is kept
                // here; a null attachment leaves the field null.
                attachmentData = attachment.clone();
            }
            this.what = what;
            localtoken = LocalTokenUtil.getInstance(context, baseHandler, what);
        }
        
        /**
         * A file attachment is only read when CmdType is UPLOAD_FILE; the other paths ignore it.
         */
        public AsyncSendMsg(JSONObject jsonObjPara, JSONObject jsHead, File attachmentFile, int what)
        {
            jsonPara = jsonObjPara;
            if(!jsonObjPara.isNull("FilePathName"))
            {
                try
                {
                    tempName = jsonObjPara.getString("FilePathName");
                }
                catch (JSONException e)
                {
                    Logger.error("AsyncSendMsg - constructor", "AsyncSendMsg initialization exception", e);
                }
            }
            this.jsHead = jsHead;
            this.attachmentFile = attachmentFile;
            this.what = what;
            localtoken = LocalTokenUtil.getInstance(context, baseHandler, what);
        }	
        
		@Override
		protected String doInBackground(String... params)
		{
            // CmdType is compared ignoring case; any value other than the three file commands,
            // including a missing one, goes out as a single plain request.
            String cmdType = JsonUtil.getParameter(jsonPara, "CmdType");
			if ("UPLOAD_FILE".equalsIgnoreCase(cmdType))
			{
				return doInBackgroundUpload(params);
			}
			else if ("DOWNLOAD_FILE".equalsIgnoreCase(cmdType))
			{
				return doInBackgroundDownload(params);
			}
            else if ("DOWNLOAD_THUMBNAIL".equalsIgnoreCase(cmdType))
            {
                return doInBackgroundDownloadThumbnail(params);
            }
            else
            {
				return sendMsgRepeatedly(params);
			}
		}
        
        /**
         * Reads the file in sections of Constants.ONT_FILE_SECTION_SIZE bytes; a file that fits in
         * the first read goes out as one request under the caller's CmdType. Otherwise a
         * CREAT_UPLOAD_FILE request obtains a TaskID, then each section is sent as
         * UPLOAD_FILE_SECTION with an inclusive byte Range. The result joins the section responses
         * as "1,r1;2,r2;" and so on; it is empty when the file is missing or empty, or when an
         * exception hits before the first section response.
         */
        private String doInBackgroundUpload(String... params)
        {
            StringBuffer strBuf = new StringBuffer("");

            if (attachmentFile != null && attachmentFile.exists())
            {
                String taskId = null;
                int times = 0;
                int sIdx = 0;
                FileInputStream fileIn = null;
                BufferedInputStream bufferedIn = null;
                try
                {
                    fileIn = new FileInputStream(attachmentFile);
                    bufferedIn = new BufferedInputStream(fileIn);
                    
                    byte[] buffer = new byte[Constants.ONT_FILE_SECTION_SIZE];
                    
                    long startTime = System.currentTimeMillis();
                    
                    while (true)
                    {
                        int length = bufferedIn.read(buffer);
                        // read returns -1 at end of file; for an existing empty file this happens
                        // on the first pass, so nothing is sent and an empty string is returned.
                        if (length > -1)
                        {
                            times++;
                            
                            long endTime = System.currentTimeMillis();
                            Logger.debug(TAG + "-3xx1", "read file for one section during time = " + (endTime - startTime));
                            startTime = endTime;
                            
                            // The whole file arrived in one read, so it is sent once, without a
                            // TaskID or Range.
                            if ((times == 1) && (length == attachmentFile.length()))
                            {
                                attachmentData = new byte[length];
                                System.arraycopy(buffer, 0, attachmentData, 0, length);
                                
                                strBuf.append(sendMsgRepeatedly(params));
                                
                                break;
                            }
                            
                            if (times == 1)
                            {
                                // The create request is sent with attachmentData cleared. A reply
                                // that is not a JSON object throws JSONException and ends the
                                // upload through the catch below.
                                jsonPara.put("CmdType", "CREAT_UPLOAD_FILE");
                                
                                attachmentData = null;
                                String responseStr = sendMsgRepeatedly(params);
                                JSONObject returnParams = new JSONObject(responseStr);
                                // Only Status "0" yields a TaskID. Local errors such as NO_WIFI
                                // carry no Status, so taskId stays null and the check below
                                // aborts.
                                if ("0".equals(JsonUtil.getParameter(returnParams, "Status")))
                                {
                                    taskId = JsonUtil.getParameter(returnParams, "TaskID");
                                }
                            }
                            
                            // Checked on every pass, though taskId only changes on the first, so a
                            // failed create stops the loop before any section goes out.
                            if ((taskId == null) || (taskId.isEmpty()))
                            {
                                Logger.debug("AsyncSendMsg - doInBackgroundUpload", "taskid is null, so abort upload file = "
                                        + attachmentFile.getAbsolutePath());
                                
                                break;
                            }
                            
                            // The Range end is inclusive. With sections of 1000 bytes, a 2500-byte
                            // file is sent as 0-999, 1000-1999 and 2000-2499, three calls whose
                            // results are joined in strBuf.
                            int eIdx = sIdx + length - 1;
                            attachmentData = new byte[length];
                            System.arraycopy(buffer, 0, attachmentData, 0, length);
                            
                            // Each section needs its own header ID and SequenceId, so they are
                            // regenerated before every send.
                            jsHead.put("ID", Util.createID());
                            jsonPara.put("CmdType", "UPLOAD_FILE_SECTION");
                            jsonPara.put("SequenceId", Util.createSequenceID());
                            jsonPara.put("TaskID", taskId);
                            jsonPara.put("Range", sIdx + "-" + eIdx);
                            
                            String result = sendMsgRepeatedly(params);
                            strBuf.append(times).append(',').append(result).append(';');
                            
                            endTime = System.currentTimeMillis();
                            Logger.debug(TAG + "-3xx2", "complete transfer for one section during time = " + (endTime - startTime));
                            startTime = endTime;
                            
                            // The next section starts one past this inclusive end; sIdx is only
                            // advanced here, so it always equals the number of bytes already sent.
                            sIdx = eIdx + 1;
                        }
                        else
                        {
                            break;
                        }
                    }
                    fileIn.close();
                }
                catch (FileNotFoundException e)
                {
                    Logger.error("AsyncSendMsg - doInBackgroundUpload", "AsyncSendMsg - doInBackgroundUpload times = " + times, e);
                }
                catch (IOException e)
                {
                    Logger.error("AsyncSendMsg - doInBackgroundUpload", "AsyncSendMsg - doInBackgroundUpload times = " + times, e);
                }
                catch (JSONException e)
                {
                    Logger.error("AsyncSendMsg - doInBackgroundUpload", "AsyncSendMsg - doInBackgroundUpload times = " + times, e);
                }
                finally
                {
                    FileUtil.closeIoStream(fileIn);
                    FileUtil.closeIoStream(bufferedIn);
                }
            }

            return strBuf.toString();
        }

        /**
         * Downloads a file from the gateway into a local file named by FileUtil from FileName and
         * SavePath. FileSize must be present and an integer; otherwise the exception is logged and
         * an empty string is returned. Each response must carry the data after a "fileCache:"
         * marker, and that text is written to the save file.
         */
        private String doInBackgroundDownload(String... params)
        {
            String result = "";
            try
            {
                String ontFileName = null;
                if (jsonPara.has("FileName"))
                {
                    ontFileName = jsonPara.getString("FileName");
                }
                String savePath = null;
                if (jsonPara.has("SavePath"))
                {
                    savePath = jsonPara.getString("SavePath");
                }

                int fileSize = Integer.parseInt(jsonPara.getString("FileSize"));
                // These three keys are local instructions, so they are removed before the
                // parameters are encoded and sent.
                jsonPara.remove("FileSize");
                jsonPara.remove("FileName");
                jsonPara.remove("SavePath");
                // Sizes up to one section, including zero or negative values, take the
                // single-request path in the else branch.
                if (fileSize > Constants.ONT_FILE_SECTION_SIZE)
                {
                    // For the sectioned path the save name is created before any request, so a
                    // missing name returns "" without contacting the gateway.
                    String saveFileName = FileUtil.createDownloadFileName(context, ontFileName, savePath);
                    if ((saveFileName == null) || (saveFileName.isEmpty()))
                    {
                        Logger.debug("SendLocalMSG--468", "no saveFileName. ontFileName = " + ontFileName
                                + ",\t savePath = " + savePath);
                        return result;
                    }
                    
                    int sIdx = 0;
                    int eIdx;
                    do
                    {
                        // The end is clamped to the last byte. With sections of 1000 bytes and
                        // FileSize 2500, the ranges are 0-999, 1000-1999 and 2000-2499, and the
                        // loop stops when sIdx reaches 2500.
                        eIdx = sIdx + Constants.ONT_FILE_SECTION_SIZE - 1;
                        if (eIdx > (fileSize - 1))
                        {
                            eIdx = fileSize - 1;
                        }
                        jsonPara.put("CmdType", "DOWNLOAD_FILE_SECTION");
                        jsonPara.put("SequenceId", Util.createSequenceID());
                        jsonPara.put("Range", sIdx + "-" + eIdx);
                        jsHead.put("ID", Util.createID());
                        result = sendMsgRepeatedly(params);
                        int splitPos = result.indexOf("fileCache:");
                        // A marker at index 0 counts as missing, just like -1. A section without
                        // data stops the download, and that section's response is returned.
                        // Otherwise the method returns only the last section's response.
                        if (splitPos <= 0)
                        {
                            if (result.equalsIgnoreCase("{ERRORCODE:\"NO_WIFI\"}"))
                            {
                                Logger.debug("SendLocalMSG--520", "no fileCache. result = {ERRORCODE:\"NO_WIFI\"}");
                            }
                            if (result.equalsIgnoreCase("{ERRORCODE:\"NO_TOKEN\"}"))
                            {
                                Logger.debug("SendLocalMSG--524", "no fileCache. result = {ERRORCODE:\"NO_TOKEN\"}");
                            }
                            return result;
                        }
                        else
                        {
                            splitPos = splitPos + ("fileCache:").length();
                            // FileUtil.writeFile is called once per section with the same file
                            // name, passing the text after the marker.
                            FileUtil.writeFile(saveFileName, result.substring(splitPos));
                        }
                        sIdx = eIdx + 1;
                    }
                    while (sIdx < fileSize);
                    Logger.debug("SendLocalMSG--507", ">>> --- Download is OK --- <<<");
                }
                else
                {
                    // Here the request goes out first, and a save name is only created once the
                    // reply holds file data.
                    result = sendMsgRepeatedly(params);
                    int splitPos = result.indexOf("fileCache:");
                    if (splitPos <= 0)
                    {
                        if (result.equalsIgnoreCase("{ERRORCODE:\"NO_WIFI\"}"))
                        {
                            Logger.debug("SendLocalMSG--553", "no fileCache. result = {ERRORCODE:\"NO_WIFI\"}");
                        }
                        if (result.equalsIgnoreCase("{ERRORCODE:\"NO_TOKEN\"}"))
                        {
                            Logger.debug("SendLocalMSG--557", "no fileCache. result = {ERRORCODE:\"NO_TOKEN\"}");
                        }
                        return result;
                    }
                    String saveFileName = FileUtil.createDownloadFileName(context, ontFileName, savePath);
                    if ((saveFileName == null) || (saveFileName.isEmpty()))
                    {
                        Logger.debug("SendLocalMSG--528", "no saveFileName. ontFileName = " + ontFileName
                                + ",\t savePath = " + savePath);
                        return result;
                    }
                    splitPos = splitPos + ("fileCache:").length();
                    FileUtil.writeFile(saveFileName, result.substring(splitPos));
                    Logger.debug("SendLocalMSG--534", ">>> --- Download is OK --- <<<");
                }
            }
            catch (NumberFormatException e)
            {
                Logger.error(TAG, "AsyncSendMsg - NumberFormatException", e);
                result = "";
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "AsyncSendMsg - doInBackgroundDownload", e);
                result = "";
            }

            return result;
        }
        
        /**
         * The params are only logged. Sends once, and if a non-empty reply fails checkResultAuth
         * it refreshes the token through the challenge code and sends the same objects once more;
         * the second result is returned whatever it holds.
         */
        private String sendMsgRepeatedly(String... params)
        {
            if (params != null)
            {
                Logger.debug(TAG, "params.length = " + params.length);
            }

            String result = sendMessage(jsonPara, jsHead);

            // An empty result from sendMessage skips the auth check, so no token refresh is
            // attempted.
            if ((!result.isEmpty()) && (!checkResultAuth(result)))
            {
                localtoken.getLocalTokenFromChallengCode();

                result = sendMessage(jsonPara, jsHead);
            }

            return result;
        }
        
        /**
         * Runs on the UI thread. A result that still fails checkResultAuth after the retry hands
         * the request to getLocalTokenFromInput; any other result, empty included, goes to the
         * handler.
         */
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if ((!result.isEmpty()) && (!checkResultAuth(result)))
            { // token失效
                localtoken.getLocalTokenFromInput(jsonPara, jsHead, attachmentData);
            }
            else
            {
                Logger.debug("SendLocalMSG--545", "result=" + result);
                // Instances built with the plain Handler constructor post to that handler.
                Handler target = null == baseHandler ? handler : baseHandler;
                if (null == target)
                {
                    Logger.debug("SendLocalMsg", "m_hd is null");
                }
                else
                {
                    Logger.debug(TAG + "--595", "handle handler the result is " + result);
                    // Drops queued messages with what 0 from the target before posting this reply.
                    target.removeMessages(0);
                    Message msg = target.obtainMessage();
                    msg.what = what;
                    if(tempName != null){
                        String [] res ={result,tempName};
                        msg.obj = res;
                    }else{
                        msg.obj = result;
                    }
                    
                    target.sendMessage(msg);
                }
            }
        }
        
        /**
         * Fetches a thumbnail with a single request and writes the data after "fileCache:" into a
         * name built from the Type value, FileName and the thumbnail path. The raw response is
         * returned whether or not the file was written; only a JSONException, from reading
         * FileName, turns it into an empty string.
         */
        private String doInBackgroundDownloadThumbnail(String... params)
        {
            String result;
            try
            {
                String ontFileName = null;
                if (jsonPara.has("FileName"))
                {
                    ontFileName = jsonPara.getString("FileName");
                }
                // FileName is read above and removed so it is not sent; Type stays in the request.
                jsonPara.remove("FileName");
                String resolution = JsonUtil.getParameter(jsonPara, "Type");
                String savePath = FileUtil.getThumbnailPath(context);
                result = sendMsgRepeatedly(params);
                int splitPos = result.indexOf("fileCache:");
                if (splitPos <= 0)
                {
                    if (result.equalsIgnoreCase("{ERRORCODE:\"NO_WIFI\"}"))
                    {
                        Logger.debug("SendLocalMSG--702", "no fileCache. result = {ERRORCODE:\"NO_WIFI\"}");
                    }
                    if (result.equalsIgnoreCase("{ERRORCODE:\"NO_TOKEN\"}"))
                    {
                        Logger.debug("SendLocalMSG--706", "no fileCache. result = {ERRORCODE:\"NO_TOKEN\"}");
                    }
                }
                else
                {
                    String saveFileName = FileUtil.createThumbnailFileName(resolution, ontFileName, savePath);
                    if (saveFileName != null && !saveFileName.isEmpty())
                    {
                        splitPos = splitPos + ("fileCache:").length();
                        FileUtil.writeFile(saveFileName, result.substring(splitPos));
                        Logger.debug("SendLocalMSG--488", ">>> --- DownloadThumbnail is OK --- <<<");
                    }
                    else
                    {
                        Logger.debug("SendLocalMSG--627", "saveFileName is null ");
                    }

                }
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "AsyncSendMsg - doInBackgroundDownloadThumbnail", e);
                result = "";
            }
            return result;
        }
    }
    
    /**
     * Log tag from the fully qualified class name, also used by the inner task.
     */
    public static final String TAG = SendLocalMSG.class.getName();
    
    /**
     * With one try, the loop in sendMessage sends at most once per call; retries after an auth
     * failure come from sendMsgRepeatedly.
     */
    private static final int TRY_TIMES = 1;
    
    /**
     * Set only by the BaseHandler constructor; onPostExecute prefers it over handler.
     */
    BaseHandler<BaseHandler.BaseHandlerCallBack> baseHandler = null;
    
    /**
     * Set only by the plain Handler constructor and used when baseHandler is null.
     */
    Handler handler = null;
    
    /**
     * Used for the Wi-Fi check, the DHCP gateway lookup, token handling and save-file names.
     */
    Context context = null;

    public SendLocalMSG(Handler msgHandler, Context context)
	{
        Logger.error("SendLocalMSG", "SendLocalMSG");
		handler = msgHandler;
		this.context = context;
	}

    public SendLocalMSG(BaseHandler<BaseHandler.BaseHandlerCallBack> baseHandler, Context context)
    {
        Logger.debug("SendLocalMSG", "SendLocalMSG");
        this.baseHandler = baseHandler;
        this.context = context;
    }
	
    /**
     * Starts the task and returns "" at once; the real result reaches the handler later under
     * what.
     */
    public String sendMessageSync(JSONObject jsonObjPara, JSONObject jsHead, int what)
    {
        AsyncSendMsg sendmsg = new AsyncSendMsg(jsonObjPara, jsHead, what);
        sendmsg.execute();
        
        return "";
    }

	public String sendMessageSync(JSONObject jsonObjPara, JSONObject jsHead, byte[] attachment, int what)
	{
		AsyncSendMsg sendmsg = new AsyncSendMsg(jsonObjPara, jsHead, attachment, what);
		sendmsg.execute();
		return "";
	}
    
    public String sendMessageSync(JSONObject jsonObjPara, JSONObject jsHead, File attachmentFile, int what)
    {
        AsyncSendMsg sendmsg = new AsyncSendMsg(jsonObjPara, jsHead, attachmentFile, what);
        sendmsg.execute();
        return "";
    }
    
    /**
     * Returns false only when the reply's FailReason is LOCAL_AUTH_FAIL or NO_TOKEN. The locally
     * built error strings carry ERRORCODE rather than FailReason, and text that is not a JSON
     * object is logged and counted as valid, so neither triggers a token refresh.
     */
    private static boolean checkResultAuth(String result)
	{
    	boolean isValid = true;
		try 
		{
			JSONObject resultJson = new JSONObject(result);
			String errorCodeStr = JsonUtil.getParameter(resultJson, "FailReason");
			if ("LOCAL_AUTH_FAIL".equals(errorCodeStr))
			{
				isValid = false;
			}
			else if ("NO_TOKEN".equals(errorCodeStr))
			{
				isValid = false;
			}
		}
		catch (JSONException e)
		{
			Logger.error("SendLocalMSG--91", "checkResultAuth failed.", e);
		}
		return isValid;
	}
    
	/**
	 * Checks Wi-Fi and the stored local_token in that order, returning the fixed NO_WIFI or
	 * NO_TOKEN strings without sending. It then writes Token into the parameters and sends the
	 * header, with the encoded parameters inside, to the DHCP gateway IP. It returns "" when the
	 * DHCP info or header is null or no reply comes back.
	 */
	private String sendMessage(JSONObject jsonObjPara, JSONObject jsHead)
	{
		String result = "";
		int trytimes = 0;
		String send_msg = "";

		// 获取wifi连接状态
		if (NetworkUtils.getNetworkState(context) != NetworkUtils.WIFI)
		{
			Logger.debug("IsWifi", "can't use near_end function");
			return "{ERRORCODE:\"NO_WIFI\"}";
		}

		String local_token = BaseSharedPreferences.getString("local_token");

		//获取GatewayIp
		DhcpInfo dhcpInfo = NetworkUtils.getDhcpInfo(context);
		
		// token为空
		if (local_token == null || local_token.isEmpty())
		{
			Logger.debug("NO token", "return {ERRORCODE:\"NO_TOKEN\"}");
			return "{ERRORCODE:\"NO_TOKEN\"}";
		}
		else
		// token 存在
		{
			if (jsonObjPara != null)
			{
				try
				{
					// Token must be added before the parameters are serialised below, because it
					// travels only inside the Base64 Parameter value.
					jsonObjPara.put("Token", local_token);
				}
				catch (JSONException e)
				{
					Logger.error(TAG, "", e);
				}
			}
		}
		if ((jsonObjPara != null) && (jsHead != null))
		{
			try
			{
				// Parameter holds Base64 of the UTF-8 JSON text of the parameter object; if
				// encoding fails, send_msg keeps its initial empty value.
				jsHead.put("Parameter", Base64.encode(jsonObjPara.toString().getBytes("UTF-8")));
				
				send_msg = jsHead.toString();
			}
			catch (JSONException e)
			{
				Logger.error(TAG, "", e);
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.debug(TAG, "", e);
			}
		}
		if ((dhcpInfo == null) || (jsHead == null))
		{
			Logger.debug("dhcpInfo or JSHead Empty", "dhcpInfo is null ");
		}
		else
		{
			// The loop stops as soon as a non-empty reply arrives or the try count reaches
			// TRY_TIMES.
			while ((trytimes < TRY_TIMES) && (result.isEmpty()))
			{
				Logger.debug("SendLocalMSG--179", "try times =" + trytimes);
				// The gateway address comes from the DHCP info's integer gateway field, converted
				// to text by intToIp.
				result = NetworkUtils.sendMessage(NetworkUtils.intToIp(dhcpInfo.gateway), send_msg);
				trytimes++;
			}
		}
		Logger.debug("sendLocalMSG--185", "return result success.");
		return result;
	}
}
