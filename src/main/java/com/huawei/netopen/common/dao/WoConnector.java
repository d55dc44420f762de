/*
 * Talks to a remote cloud file store over Apache HttpClient for the app's storage screens. It gets
 * an access token, reads quota, lists, pages and searches backup folders, resolves slash paths to
 * file ids, deletes, renames, moves and copies files, creates folders, and moves file bytes both
 * ways with resume support. Handler-based methods return at once, do their HTTP work on a
 * ThreadUtils worker and report through Message codes from StorageConstants.WO_CLOUD; the other
 * methods block and return their result. The access token, session id and user id live in
 * StorageConstants.WO_CLOUD and are shared across methods: accessWOCloud and the login flow write
 * them, and each request reads the token when it is built. The quota reader, the three folder
 * listings and executeRequest refresh the token once after a 401 and repeat the request; the rest
 * send whatever token is held, and the login post sends none.
 */
package com.huawei.netopen.common.dao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Pair;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.parameter.DownloadWoParameters;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageFileServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.wocloud.AudioList;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.BackupFileList;
import com.huawei.netopen.storage.wocloud.FileList;
import com.huawei.netopen.storage.wocloud.PictureList;
import com.huawei.netopen.storage.wocloud.VedioList;
import com.huawei.netopen.storage.wocloud.WoConstants;
import com.huawei.netopen.storage.wocloud.WoResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoConnector extends DaoConnector{
	/** The WoCloud address; the "WOCLOUD_URL" setting, when set, points it elsewhere (a stand-in on this machine). */
	public static final String BASEWOURL = StringUtils.isEmpty(BaseSharedPreferences.getString("WOCLOUD_URL"))
			? "https://www.wocloud.com.cn" : BaseSharedPreferences.getString("WOCLOUD_URL");
	private static final String TAG=WoConnector.class.getName();
	/**
	 * Connect timeout in milliseconds (60000 = 60 s). It is read each time a client is built, so a
	 * change affects only later requests. It sets CONNECTION_TIMEOUT alone, not how long a read
	 * may wait. downVideo uses its own value, and the picture, thumbnail and icon fetches set
	 * none.
	 */
	public int iTimeOut = 60000;
	/**
	 * Sent as the "limit" field where a listing should come back in one reply (search, classify
	 * and path lookups). Integer.MAX_VALUE goes out as 2147483647 with offset 0, so those calls
	 * never page.
	 */
	private int iLimit = Integer.MAX_VALUE;
	
	/**
	 * @param mctx
	 */
	@Override
	public void getUserSpace(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler,final Context mctx) {
		// Messages: GET_TOKEN_FAILED with the accessWOCloud result as obj when no token can be
		// obtained, GET_STORAGE_SPACE_SUCESS with a FamilyStorageBean on success,
		// GET_STORAGE_SPACE_FAILED otherwise. A token is fetched first only when
		// none is held.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {

				// Only an empty token triggers a fetch here; a token the server no longer accepts
				// is handled later by the 401 branch. A non-"0" result reaches the handler as
				// message.obj.
				if (StringUtils.isEmpty(StorageConstants.WO_CLOUD.getAccessToken())) {
					String result = accessWOCloud();
					if (! "0".equals(result) ) {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_TOKEN_FAILED;
						message.obj = result;
						handler.sendMessage(message);
						return;
					}
				}
				// The same client serves the first request and the 401 retry, which is why the
				// refused reply is consumed before the second execute.
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);

				// 将已有的access_token放入请求spaceUrl中
				HttpPost post2 = new HttpPost(BASEWOURL + "/sapi/media?action=get-storage-space");
				post2.addHeader("x-wocloud-version-v", "2.0");
				post2.addHeader("x-wocloud-net-access", "ETHER");
				post2.addHeader("Cookie", "JSESSIONID=" + StorageConstants.WO_CLOUD.getJsessionid());
				post2.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

				HttpResponse resp2 = null;
				try {
					resp2 = client.execute(post2);

					// Only one retry follows a 401, and the refresh result is not checked. A
					// second failure falls through to GET_STORAGE_SPACE_FAILED.
					if (resp2.getStatusLine().getStatusCode() == 401) {
						// The served HttpClient keeps the connection until the refused reply is read.
						EntityUtils.consume(resp2.getEntity());
						accessWOCloud();
						// addHeader appends rather than replaces, so the stale header is removed
						// first; otherwise the retry would carry two access-token headers.
						post2.removeHeaders("access-token");
						// 更新access-token
						post2.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
						resp2 = client.execute(post2);
						int statusCode = resp2.getStatusLine().getStatusCode();
						Logger.debug(TAG, "WoConnector resp2 status is " + statusCode);
					}
					// Any status other than 200, for example 403 or 500, goes to the failure
					// branch without the body being read.
					if (resp2.getStatusLine().getStatusCode() == 200) {
						String result2 = EntityUtils.toString(resp2.getEntity(), "UTF-8");
						JSONObject jsonObj2 = new JSONObject(result2);
						// "data" is read with getString and parsed again. On Android getString
						// coerces a nested object to its JSON text, so this accepts both a nested
						// object and a string holding JSON text.
						JSONObject data2 = new JSONObject(jsonObj2.getString("data"));
						FamilyStorageBean bean = new FamilyStorageBean();
						bean.setName(mctx.getResources().getString(R.string.family_ecloud_save));
						// The three figures are copied as longs exactly as the service sends them
						// in usedSpace, freeSpace and quota; no unit conversion happens here.
						bean.setUsedSize(Long.valueOf(JsonUtil.getParameter(data2, "usedSpace")));
						bean.setFreeSize(Long.valueOf(JsonUtil.getParameter(data2, "freeSpace")));
						bean.setTotalSize(Long.valueOf(JsonUtil.getParameter(data2, "quota")));
						// Constants.DEVICE.WOY tags the bean with the same device key that this
						// class passes to ConnectorFactory to obtain this connector.
						bean.setStorageFlag(Constants.DEVICE.WOY);

						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_SUCESS;
						message.obj = bean;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED;
						handler.sendMessage(message);
					}
				} catch (IOException e) {
					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED;
					handler.sendMessage(message);
				} catch (JSONException e) {
					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED;
					handler.sendMessage(message);
				}
			}
		});
	}
	
	/**
	 * Asks the app's own backend through HttpProxy.syncPost for a cloud access token and stores it
	 * in StorageConstants.WO_CLOUD. Returns "0" whenever a non-empty accessToken arrives.
	 * Otherwise it returns the response's errCode as given, which is itself "0" if the backend
	 * reported success without a token, and it returns "" when parsing fails. Only getUserSpace
	 * looks at the result; the 401 retries ignore it.
	 */
	public String accessWOCloud() {
		String returnCode = "";
		try {
			JSONObject paramJson = new JSONObject();
			// The request identifies the device by the stored login token, MAC and client id, and
			// asks for the CLOUD_FAMILY storage type.
			paramJson.put("token", BaseSharedPreferences.getString("token"));
			paramJson.put("MAC", BaseSharedPreferences.getString("mac"));
			paramJson.put("clientId", BaseSharedPreferences.getString("clientId"));
			paramJson.put("storageType", "CLOUD_FAMILY");
			// 桥接WoClound获取AccessToken
			JSONObject jsonObj = HttpProxy.getInstance().syncPost(TAG, "rest/app/1.0/storage/query?", paramJson);

			returnCode = JsonUtil.getParameter(jsonObj, "errCode");
			String responseContent = JsonUtil.getParameter(jsonObj, "parameter");
			// "parameter" holds JSON text, so it is parsed a second time to reach accessToken.
			// Malformed parameter text lands in the JSONException branch, and the method returns
			// "".
			JSONObject resultJson = new JSONObject(responseContent);
			String accessToken = JsonUtil.getParameter(resultJson, "accessToken");

			// The token is written before returnCode is forced to "0", so by the time a caller
			// sees "0" the new token can already be read from StorageConstants.WO_CLOUD.
			if (accessToken.length() > 0) {
				// 更新首页云空间中的 accesstoken
				StorageConstants.WO_CLOUD.setAccessToken(accessToken);
				returnCode = "0";
			} else {
				Logger.error(TAG, "GetWoAccessTK error");
			}

		} catch (ParseException e) {
			Logger.error(TAG, "", e);
			returnCode = "";
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
			returnCode = "";
		}

		return returnCode;
	}
	
	/**
	 * Sends a failure code with obj set to "" rather than null, so handlers that read message.obj
	 * as text get an empty string. Failure messages built inline elsewhere in this class leave obj
	 * null.
	 */
	private void  sendFailedMsg(BaseHandler<BaseHandler.BaseHandlerCallBack> handler ,int msgWhat){
		Message message = new Message();
		message.what = msgWhat;
		message.obj="";
		handler.sendMessage(message);
	}
	/**
	 * Logs in with fixed form fields, stores userid, access_token, jsessionid and refresh_token in
	 * StorageConstants.WO_CLOUD, then queries space. A success sends two messages:
	 * GET_TOKEN_SUCCESS after login, then GET_STORAGE_SPACE_SUCESS or GET_STORAGE_SPACE_FAILED.
	 * A login failure sends GET_TOKEN_FAILED and skips the space query.
	 */
	public void getUserSpaceByInnerAccount(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler,final Context mctx) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				// One client is shared by the login and the space query. The login reply is read
				// to the end with EntityUtils.toString before the second request goes out on it.
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);

				HttpPost post = new HttpPost(BASEWOURL + "/sapi/login?action=login");
				post.addHeader("x-wocloud-version-v", "2.0");
				post.addHeader("x-wocloud-net-access", "ETHER");

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("login", "13800000000"));
				nvps.add(new BasicNameValuePair("password", "PASSWORD_PLACEHOLDER"));
				nvps.add(new BasicNameValuePair("syncdeviceid", "00012321321"));
				
				try {
					 // Form-encoded body with login, password and device id fields. The reply's
					 // HTTP status is not checked, so success depends only on parsing "data" out
					 // of the body.
					 post.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));

					 HttpResponse resp = client.execute(post);
					 String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					 JSONObject jsonObj = new JSONObject(result);

					 JSONObject data = new JSONObject(jsonObj.getString("data"));
					 // All four session values are stored before GET_TOKEN_SUCCESS is sent, and
					 // the space query below reads jsessionid and the token back from
					 // StorageConstants.WO_CLOUD, so this order must hold. A failure while parsing
					 // the reply leaves the previous session values in place.
					 StorageConstants.WO_CLOUD.setUserid(JsonUtil.getParameter(data, "userid"));
					 StorageConstants.WO_CLOUD.setAccessToken(JsonUtil.getParameter(data, "access_token"));
					 StorageConstants.WO_CLOUD.setJsessionid(JsonUtil.getParameter(data, "jsessionid"));
					 StorageConstants.WO_CLOUD.setRefreshToken(JsonUtil.getParameter(data, "refresh_token"));

					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_TOKEN_SUCCESS;
					handler.sendMessage(message);
				} catch (UnsupportedEncodingException e) {
					// Each early return keeps the space query from running with a session that was
					// never set.
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_TOKEN_FAILED);
					return;
				} catch (JSONException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_TOKEN_FAILED);
					return;
				} catch (ParseException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_TOKEN_FAILED);
					return;
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_TOKEN_FAILED);
					return;
				}
				// Built after the login so the Cookie and access-token headers carry the values
				// just stored. Unlike getUserSpace there is no status check and no 401 retry: any
				// reply body is parsed, and a non-JSON body fails in the JSONException branch.
				HttpPost post2 = new HttpPost(BASEWOURL + "/sapi/media?action=get-storage-space");
				post2.addHeader("x-wocloud-version-v", "2.0");
				post2.addHeader("x-wocloud-net-access", "ETHER");
				post2.addHeader("Cookie", "JSESSIONID=" + StorageConstants.WO_CLOUD.getJsessionid());
				post2.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

				 HttpResponse resp2;
				try {
					 resp2 = client.execute(post2);
					 String result2 = EntityUtils.toString(resp2.getEntity(), "UTF-8");

					 JSONObject jsonObj2 = new JSONObject(result2);
					 JSONObject data2 = new JSONObject(jsonObj2.getString("data"));

					 FamilyStorageBean bean = new FamilyStorageBean();

					bean.setName(mctx.getResources().getString(R.string.family_ecloud_save));
					bean.setUsedSize(Long.valueOf(JsonUtil.getParameter(data2, "usedSpace")));
					bean.setFreeSize(Long.valueOf(JsonUtil.getParameter(data2, "freeSpace")));
					bean.setTotalSize(Long.valueOf(JsonUtil.getParameter(data2, "quota")));
					bean.setStorageFlag(Constants.DEVICE.WOY);

					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_SUCESS;
					message.obj = bean;
					handler.sendMessage(message);
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED);
				} catch (JSONException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED);
				}
			}
		});
	}
	
	@Override
	public boolean getBakeFolderListAsync(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler,Context mCtx,final String parentid) {
		// Overload with the default page size of 20, the same size loadMoreFile uses when it
		// computes offsets.
		return getBakeFolderListAsync(handler,mCtx,parentid,20);
	}
	
	@Override
	public boolean getBakeFolderListAsync(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler,Context mCtx,final String parentid,final int limit) {
		// Always fetches the first page (offset 0) of parentid with an empty search string, and
		// returns true at once. The outcome arrives later as GET_BAKE_FILE_LIST_SUCCESS with the
		// parsed WoResult, or as GET_BAKE_FILE_LIST_FAILED.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
				HttpPost post = new HttpPost(BASEWOURL + "/sapi/backup/pageitem?action=get");
				post.addHeader("x-wocloud-version-v", "2.0");
				post.addHeader("x-wocloud-net-access", "ETHER");
				post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// limit is sent as decimal text, so limit 20 gives "20". isInnerShared "N" and an
				// empty search are fixed here.
				nvps.add(new BasicNameValuePair("limit", limit+ ""));
				nvps.add(new BasicNameValuePair("offset", "0"));
				nvps.add(new BasicNameValuePair("isInnerShared", "N"));
				nvps.add(new BasicNameValuePair("parentid", parentid));
				nvps.add(new BasicNameValuePair("search", ""));

				try {
					post.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));

					HttpResponse resp = client.execute(post);
					// On 401 the token is refreshed once through accessWOCloud, whose result is
					// not checked, and the same post is sent again with the new header. A second
					// 401 reaches the failure branch below.
					if (resp.getStatusLine().getStatusCode() == 401) {
						// The served HttpClient keeps the connection until the refused reply is read.
						EntityUtils.consume(resp.getEntity());
						// 1.更新accesstoken
						accessWOCloud();
						post.removeHeaders("access-token");
						post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
						resp = client.execute(post);
						 int statusCode = resp.getStatusLine().getStatusCode();
						 Logger.debug(TAG, "WoConnector statusCode=" + statusCode + "  , while the accesstoken has refreshed");
					}
					if (resp.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					
						// A 200 reply with an empty body counts as failure; a non-empty body is
						// handed to Gson as WoResult<BackupFileList>.
						if (result.length() > 0) {
							Gson gson = new Gson();
							WoResult<BackupFileList> woResult = gson.fromJson(result,new TypeToken<WoResult<BackupFileList>>() { }.getType());
							Message message = new Message();
							message.what = StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_SUCCESS;
							message.obj = woResult;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED;
							handler.sendMessage(message);
						}
					}else{
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED;
						handler.sendMessage(message);
					}

				} catch (UnsupportedEncodingException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED);
				} catch (ParseException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED);
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED);
				}
			}});
		
		return true;
	}

	@Override
	public void loadMoreFile(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler,Context mCtx,final String parentid,final String lastFilePath) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				// lastFilePath carries a page number as decimal text, not a path. Text that is not
				// a number sends LOAD_MORE_FILE_LIST_FAILED before any request is made.
				int page = 0;

				try {
					page = Integer.parseInt(lastFilePath);

				} catch (NumberFormatException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED);
					return;
				}
				// 符合条件的后续文件记录
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, iTimeOut);
				HttpPost post = new HttpPost(BASEWOURL + "/sapi/backup/pageitem?action=get");
				post.addHeader("x-wocloud-version-v", "2.0");
				post.addHeader("x-wocloud-net-access", "ETHER");
				post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
				
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("limit", "20"));
				// Pages are fixed at 20 entries: page "2" gives offset 40 and asks for entries 40
				// to 59.
				nvps.add(new BasicNameValuePair("offset", String.valueOf(page * 20)));
				nvps.add(new BasicNameValuePair("isInnerShared", "N"));
				nvps.add(new BasicNameValuePair("parentid", parentid));
				nvps.add(new BasicNameValuePair("search", ""));

				try {
					post.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));

					HttpResponse resp = client.execute(post);
					if (resp.getStatusLine().getStatusCode() == 401) {
						// The served HttpClient keeps the connection until the refused reply is read.
						EntityUtils.consume(resp.getEntity());

						accessWOCloud();
						post.removeHeaders("access-token");
						post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
						resp = client.execute(post);
						int statusCode = resp.getStatusLine().getStatusCode();
						Logger.debug(TAG, "WoConnector statusCode=" + statusCode + "  , while the accesstoken has refreshed");
					}
					if (resp.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					
						if (result.length() > 0) {
							Gson gson = new Gson();
							WoResult<BackupFileList> woResult = gson.fromJson(result,new TypeToken<WoResult<BackupFileList>>() {}.getType());

							Message message = new Message();
							// The Pair's first value tells whether a full page came back: 20
							// entries yield true and 13 entries yield false. The raw Pair type
							// leaves the handler to cast both halves.
							Pair p = Pair.create(20 == woResult.getData().getBackupfiles().size(), woResult);
							message.what = StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_SUCCESS;
							message.obj = p;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED;
							handler.sendMessage(message);
						}
					}else{
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED;
						handler.sendMessage(message);
					}

				} catch (UnsupportedEncodingException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED);
				} catch (ParseException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED);
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED);
				}
			}
		});
	}
	
	/**
	 * @param handler
	 * @param mCtx
	 * @param fileName
	 */
	@Override
	public void searchFile(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler,Context mCtx,final String fileName ) {
		// Searches from the root folder with limit iLimit. It answers GET_CLASSIFY_SUCESS with the
		// result, or GET_CLASSIFY_FAILED on failure.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
				HttpPost post = new HttpPost(BASEWOURL + "/sapi/backup/pageitem?action=get");
				post.addHeader("x-wocloud-version-v", "2.0");
				post.addHeader("x-wocloud-net-access", "ETHER");
				post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
				

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// With iLimit as the limit, the whole result comes back in one reply, so
				// searchFile has no paging counterpart.
				nvps.add(new BasicNameValuePair("limit", iLimit + ""));
				nvps.add(new BasicNameValuePair("offset", "0"));
				nvps.add(new BasicNameValuePair("isInnerShared", "N"));
				// The search starts at WoConstants.WO_ROOT_FOLDER_ID, whatever folder the caller
				// is showing.
				nvps.add(new BasicNameValuePair("parentid", WoConstants.WO_ROOT_FOLDER_ID));
				nvps.add(new BasicNameValuePair("search", fileName));

				try {
					post.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));

					HttpResponse resp = client.execute(post);
					if (resp.getStatusLine().getStatusCode() == 401) {
						// The served HttpClient keeps the connection until the refused reply is read.
						EntityUtils.consume(resp.getEntity());
						// 1.更新accesstoken
						accessWOCloud();
						post.removeHeaders("access-token");
						post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
						resp = client.execute(post);

						int statusCode = resp.getStatusLine().getStatusCode();
						Logger.debug(TAG, "WoConnector statusCode=" + statusCode + "  , while the accesstoken has refreshed");
					}
					if (resp.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					
						if (result.length() > 0) {
							Gson gson = new Gson();
							WoResult<BackupFileList> woResult = gson.fromJson(result,new TypeToken<WoResult<BackupFileList>>() {  }.getType());

							Message message = new Message();
							message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS;
							message.obj = woResult;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED;
							handler.sendMessage(message);
						}
					}else{
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED;
						handler.sendMessage(message);
					}

				} catch (UnsupportedEncodingException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED);
				} catch (ClientProtocolException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED);
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED);
				}
			}
			});
	}

	/**
	 * Resolves a slash path from the root folder to a file id. It returns "" when any segment is
	 * not found, so callers test for an empty string rather than null.
	 */
	public String getFileIdByPath(String filePath){
		BackupFile backupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, filePath);
		return backupFile==null?"":backupFile.id;
	}
	
	/**
	 * Builds a POST with the two fixed version headers and the token held at the moment of the
	 * call. A later refresh does not reach a post built earlier unless its header is replaced, as
	 * executeRequest does.
	 */
	private HttpPost setHttpPost(String url){
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("x-wocloud-version-v", "2.0");
		httpPost.addHeader("x-wocloud-net-access", "ETHER");
		httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
		return httpPost;
	}
		
	/**
	 * Blocking listing of one folder, filtered by name through the service's search field, with
	 * the whole result in one page. Request failures, a null or empty body, a null "data" and I/O
	 * problems all yield an empty list, so callers cannot tell "not found" from "request failed".
	 */
	private List<BackupFile> getBackFileList(String parentId,String name){
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
		HttpPost post = setHttpPost(BASEWOURL + "/sapi/backup/pageitem?action=get");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("limit", iLimit + ""));
		nvps.add(new BasicNameValuePair("offset", "0"));
		nvps.add(new BasicNameValuePair("isInnerShared", "N"));
		nvps.add(new BasicNameValuePair("parentid", parentId));

		// A null name becomes an empty search string, the same value the plain folder listings in
		// this class send; the request still asks for iLimit entries.
		if (name == null) {
			nvps.add(new BasicNameValuePair("search", ""));			
		} else {
			nvps.add(new BasicNameValuePair("search", name));
		}
		HttpResponse resp=null;
		String result = "";
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));

			// executeRequest already handles one 401 refresh and returns null on transport errors,
			// which maps to an empty list here.
			resp = executeRequest(client, post);
			
			
			if (resp == null){
				return new ArrayList<BackupFile>(0);
			}
			
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");			
				
				if (result.length() == 0) {
					Logger.error(TAG, "The response formate is error");
					return new ArrayList<BackupFile>(0);
				}
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic argument BackupFileList at
				// runtime, which a plain WoResult.class could not, so Gson can fill the nested
				// list.
				WoResult<BackupFileList> woResult = gson.fromJson(result,new TypeToken<WoResult<BackupFileList>>() { }.getType());
					
				if (woResult.getData() == null) {
					Logger.error(TAG, "The result is null");
					return new ArrayList<BackupFile>(0);
				}
	
				BackupFileList bfileList = woResult.getData();
				if (bfileList.getBackupfiles() == null || bfileList.getBackupfiles().isEmpty()) {
					Logger.error(TAG, "The result is empty");
				}
				
				return bfileList.getBackupfiles();
			}
			else{
				Logger.error(TAG, "The request is failed.");
			}

		}
		catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "The request is failed.",e);
		} catch (JsonSyntaxException e){
			Logger.error(TAG, "The request is failed.",e);
		} 
		catch (IOException e) {
			Logger.error(TAG, "The request is failed.",e);
		}catch (Exception e) {
			Logger.error(TAG, "The request is failed.",e);
			return getWoResult(result);
		}

		return new ArrayList<BackupFile>(0);
	}
	
	/**
	 * Parses the listing by hand with org.json: it reads data.backupfiles and copies each entry's
	 * fields into a new BackupFile. One bad entry spoils the batch: a JSONException, a number that
	 * does not parse, or any other exception returns an empty list instead of the entries already
	 * read.
	 */
	private List<BackupFile> getWoResult(String result){
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonArr  = JsonUtil.getArrayParameter(new JSONObject(JsonUtil.getParameter(json, "data")),"backupfiles");

			List<BackupFile> backupfiles = new ArrayList<BackupFile>();
			int i,j;
			// size, date and creationdate are parsed as long and parentId as int. "1024" becomes
			// 1024, while an empty value or a decimal such as "1.5" throws NumberFormatException
			// and ends the whole parse.
			for (i = 0; i < jsonArr.length(); i++) {
				BackupFile backupfile = new BackupFile();
				
				JSONObject fileJson = new JSONObject(jsonArr.getString(i));
				
				backupfile.id = JsonUtil.getParameter(fileJson, "id");
				backupfile.name = JsonUtil.getParameter(fileJson, "name");
				backupfile.size = Long.parseLong(JsonUtil.getParameter(fileJson, "size"));
				backupfile.date = Long.parseLong(JsonUtil.getParameter(fileJson, "date"));
				backupfile.creationdate = Long.parseLong(JsonUtil.getParameter(fileJson, "creationdate"));
				backupfile.deviceid = JsonUtil.getParameter(fileJson, "deviceid");
				backupfile.encryptStatus = JsonUtil.getParameter(fileJson, "encryptStatus");
				backupfile.folderId = JsonUtil.getParameter(fileJson, "folderId");
				backupfile.ftype = JsonUtil.getParameter(fileJson, "ftype");
				backupfile.innerSharedStatus = JsonUtil.getParameter(fileJson, "innerSharedStatus");
				backupfile.keymd5 = JsonUtil.getParameter(fileJson, "keymd5");
				backupfile.markStatus = JsonUtil.getParameter(fileJson, "markStatus");
				backupfile.sourceUri = JsonUtil.getParameter(fileJson, "sourceUri");
				backupfile.type = JsonUtil.getParameter(fileJson, "type");
				backupfile.uploadStatus = JsonUtil.getParameter(fileJson, "uploadStatus");
				backupfile.url = JsonUtil.getParameter(fileJson, "url");
				backupfile.viewurl = JsonUtil.getParameter(fileJson, "viewurl");
				backupfile.parentId = Integer.parseInt(JsonUtil.getParameter(fileJson, "parentId"));
				
				List<String> thumbnails = new ArrayList<String>();
				JSONArray jsonThumbnails = JsonUtil.getArrayParameter(fileJson, "thumbnails");
				// Each thumbnail value is copied as text in array order.
				for (j = 0; j < jsonThumbnails.length(); j++) {
					thumbnails.add(jsonThumbnails.getString(j));
				}
				backupfile.thumbnails = thumbnails;
				
				backupfiles.add(backupfile);
			}
			
			return backupfiles;
		} catch (JSONException e) {
			Logger.error(TAG, "JSONException");
			return new ArrayList<BackupFile>(0);
		}
		catch(NumberFormatException e){
			Logger.error(TAG, "NumberFormatException");
		}
		catch(Exception e){
			Logger.error(TAG, "Exception");
		}
		
		return new ArrayList<BackupFile>(0);
	}
	
	/**
	 * Walks a slash path one segment at a time from parentId. It lists the current folder filtered
	 * by the first segment, takes the entry whose name equals that segment exactly, and recurses
	 * into that entry's id with the rest of the path. Each segment costs one blocking request, so
	 * a three-segment path makes three requests. A null path, an empty listing or no exact match
	 * returns null.
	 */
	public BackupFile getBackupFileByPath(String parentId,String path){
		if (path == null) {
			Logger.error(TAG, "The path param is null.");
			return null;
		}

		// Normalising first lets callers pass backslashes or a leading or trailing slash: a path
		// written as \docs\a.txt becomes docs/a.txt.
		path = formaterPath(path);
		
		List<BackupFile> fileList;
		// For "docs/photos/a.txt" the first pass searches "docs" under parentId and recurses with
		// "photos/a.txt". The last segment has no slash, so it takes the else branch and returns
		// the matching entry itself.
		if (path.contains("/")){
			String cName = path.substring(0, path.indexOf("/"));
			String nextPath = path.substring(path.indexOf("/") + 1, path.length());

			fileList = getBackFileList(parentId, cName);

			for (BackupFile tem: fileList){
				// Only an entry whose name equals the segment exactly is taken, whatever else the
				// search returns. The first such entry decides the branch; if the rest of the path
				// is missing below it, null comes back without trying another entry of the same
				// name.
				if (tem.name.equals(cName)) {
					return getBackupFileByPath(tem.id, nextPath);
				}
			}
		}
		else{
			String cName = path;
			fileList = getBackFileList(parentId, cName);
			for (BackupFile lastFile:fileList){
				if (cName.equals(lastFile.name)) {
					return lastFile;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Normalises a path for getBackupFileByPath. Backslashes become slashes, each non-overlapping
	 * pair of slashes becomes one in a single pass, and at most one trailing and one leading slash
	 * are cut. Example: \a\\b\ becomes /a//b/, then /a/b/, then a/b.
	 */
	private String formaterPath(String path){
		path = path.replaceAll("\\\\", "/");
		path = path.replaceAll("//", "/");
		if (path.endsWith("/")){
			path = path.substring(0, path.length()-1);
		}
		
		if (path.startsWith("/")){
			path = path.substring(1, path.length());
		}
		
		return path;
	}

	/**
	 * Deletes by path. Each name is resolved to a BackupFile from the root, the files found are
	 * grouped by sourceUri, and one delete request is sent per group. Names that resolve to
	 * nothing are skipped without notice, so a list where nothing is found sends no request and
	 * still reports DELETE_FILE_SUCCESS with a size of 0. Returns true at once.
	 */
	public boolean deleteByFileName(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,final List<String> fileNames){
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String,String> deleteHashMap = new HashMap<String,String>();
					int i;
					long size = 0;
					for (i = 0; i < fileNames.size(); i++){
						// Each lookup is a blocking chain of listing requests on this worker
						// thread, one per path segment. The connector comes from ConnectorFactory
						// rather than this instance, but it reads the same token from
						// StorageConstants.WO_CLOUD.
						BackupFile backupFile = ((WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY))
								.getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, fileNames.get(i));
						if (backupFile != null){
		
							String id = backupFile.id;
							String type = backupFile.sourceUri;
							// Ids that share a sourceUri are joined with commas: ids 5 and 7 under
							// "bpicture" give {"bpicture":"5,7"}, which is later sent as
							// {"ids":[5,7]}.
							if (deleteHashMap.containsKey(type)){
								String ids = deleteHashMap.get(type);
								ids = ids + "," + id;
								deleteHashMap.put(type, ids);
							}
							else{
								deleteHashMap.put(type, id);
							}

							size = size + backupFile.size;
						}
						else{
							continue;
						}
					}
					
					// The total size travels in the same map under the key "size", which the
					// request loop skips. Files of 100 and 50 give "150", later passed as text to
					// updateFamilyCloudStorageSpaceUsed.
					deleteHashMap.put("size", size + "");
					StringBuffer sb = new StringBuffer();
					
					// HashMap order is unspecified, so the per-type delete requests go out in no
					// fixed order.
					Iterator<String> iterator = deleteHashMap.keySet().iterator();  
					while(iterator.hasNext()){
						String sourceUri=iterator.next();		
						if ("size".equals(sourceUri)){
							continue;
						}					
						String ids = deleteHashMap.get(sourceUri);
						
						// A fresh client is built for each group. When a later group fails,
						// requests already sent for earlier groups are not undone.
						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
						HttpPost httpPost = new HttpPost(BASEWOURL + "/sapi/media/"+ sourceUri +"?action=delete&responsetime=true");
						httpPost.addHeader("x-wocloud-version-v", "2.0");
						httpPost.addHeader("x-wocloud-net-access", "ETHER");
						httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
	
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						// The form field "id" carries a JSON fragment built by joining strings,
						// with the ids placed bare inside the brackets: ids "5,7" give
						// {"ids":[5,7]}.
						nvps.add(new BasicNameValuePair("id", "{\"ids\":["+ ids +"]}"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
						
						HttpResponse response = client.execute(httpPost);
						if(response.getStatusLine().getStatusCode() != 200) {
							sb.append("httpServer occr an error");
							break;
						}
						
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						sb.append(result);
					}

					// Success means every delete reply had an empty body. Any non-empty body, or a
					// non-200 status, which also stops further requests, yields DELETE_FILE_FAILED.
					if (sb.toString().length() == 0) {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.DELETE_FILE_SUCCESS;
						handler.sendMessage(message);
						// 更新剩余云空间信息
						ServicManager<JSONObject> manager = new ServicManager<JSONObject>();
						ServiceAdapter<JSONObject> serviceAdapter = manager.getService(BaseApplication.getInstance(),null);
						serviceAdapter.updateFamilyCloudStorageSpaceUsed("reduce",deleteHashMap.get("size"));
					} else {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.DELETE_FILE_FAILED;
						handler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.DELETE_FILE_FAILED);
				} catch (ParseException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.DELETE_FILE_FAILED);
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.DELETE_FILE_FAILED);
				}
			}});
			
			
		return true;
	}
	
	/**
	 * @param handler
	 * @param mCtx
	 * @param deleteHashMap
	 * @return
	 */
	@Override
	public boolean backupdelete(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,final Map<String,String> deleteHashMap) {

		// Runs the same request loop as deleteByFileName, but the caller supplies the map already
		// grouped: sourceUri keys mapped to comma-joined ids, plus a "size" entry holding the
		// total to subtract. A missing "size" entry passes null to the space update. Success again
		// means every delete reply had an empty body.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sb = new StringBuffer();
					
					Iterator<String> iterator = deleteHashMap.keySet().iterator();  
					while(iterator.hasNext()){
						String sourceUri=iterator.next();		
											
						if ("size".equals(sourceUri)){
							continue;
						}					
						String ids = deleteHashMap.get(sourceUri);
						
						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
						HttpPost httpPost = new HttpPost(BASEWOURL + "/sapi/media/"+ sourceUri +"?action=delete&responsetime=true");
						httpPost.addHeader("x-wocloud-version-v", "2.0");
						httpPost.addHeader("x-wocloud-net-access", "ETHER");
						httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
	
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						
						nvps.add(new BasicNameValuePair("id", "{\"ids\":["+ ids +"]}"));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
						
						HttpResponse response = client.execute(httpPost);
						if(response.getStatusLine().getStatusCode() != 200) {
							sb.append("httpServer occr an error");
							break;
						}
						
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						sb.append(result);
					}
					
				
					String resultString = sb.toString();
					if (resultString.length() == 0) {
						// 更新剩余云空间信息
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.DELETE_FILE_SUCCESS;
						handler.sendMessage(message);
						ServicManager<JSONObject> manager = new ServicManager<JSONObject>();
						ServiceAdapter<JSONObject> serviceAdapter = manager.getService(BaseApplication.getInstance(),null);
						serviceAdapter.updateFamilyCloudStorageSpaceUsed("reduce",deleteHashMap.get("size"));
					} else {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.DELETE_FILE_FAILED;
						handler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.DELETE_FILE_FAILED);
				} catch (ParseException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.DELETE_FILE_FAILED);
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.DELETE_FILE_FAILED);
				}

			}
		});
		return true;
	}
	
	
	/**
	 * @param handler
	 * @param mCtx
	 * @param fileId
	 * @param sourceUri
	 * @param newName
	 * @return
	 */
	@Override
	public boolean backupRename(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,final String fileId,final String sourceUri,final String newName) {
		// Renames one file. The POST goes to the media path of sourceUri with a JSON body naming
		// the file id and the new name. The reply counts as success only when it carries a
		// non-empty "id".
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
					HttpPost httpPost = new HttpPost(BASEWOURL + "/sapi/media/"+ sourceUri +"?action=rename&responsetime=true");
					httpPost.addHeader("x-wocloud-version-v", "2.0");
					httpPost.addHeader("x-wocloud-net-access", "ETHER");
					httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

					// JSONObject.quote escapes and quotes the new name, so a name like a"b is sent
					// as "a\"b"; fileId is placed between quotes as given. For id 42 and name
					// x.txt the body is {"data":{"id":"42","name":"x.txt"}}.
					String paramsString = "{\"data\":{\"id\":\"" + fileId + "\",\"name\":" + JSONObject.quote(newName) + "}}";
					StringEntity entity = new StringEntity(paramsString, "UTF-8");
					httpPost.setEntity(entity);

					HttpResponse response = client.execute(httpPost);
					String resultString;
					// A 200 reply and any other status are judged the same way, by a non-empty
					// "id" in the body. A non-JSON error body throws JSONException and reports
					// RENAME_FILE_FAILED.
					if (response.getStatusLine().getStatusCode() == 200) {
						resultString = EntityUtils.toString(response.getEntity(), "UTF-8");

						JSONObject jsobObj = new JSONObject(resultString);
						String resultCode = JsonUtil.getParameter(jsobObj, "id");
						if (resultCode.length() > 0) {
							Message message = new Message();
							message.what = StorageConstants.WO_CLOUD.RENAME_FILE_SUCCESS;
							handler.sendMessage(message);
							return;
							
						} else {
							Message message = new Message();
							message.what = StorageConstants.WO_CLOUD.RENAME_FILE_FAILED;
							handler.sendMessage(message);
							return;

						}
					} else {
						resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
					}
					JSONObject jsobObj = new JSONObject(resultString);
					String resultCode = JsonUtil.getParameter(jsobObj, "id");

					if (resultCode.length() > 0) {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.RENAME_FILE_SUCCESS;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.RENAME_FILE_FAILED;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.RENAME_FILE_FAILED);
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.RENAME_FILE_FAILED);
				}
			}
		});
		return true;
	}

	@Override
	public boolean backupCreateFolder(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,final String parentId,final String folderName) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
					// Creates one folder of ftype "D" under parentId. The reply's status is not
					// checked; success again means a non-empty "id" in the body.
					HttpPost httpPost = new HttpPost(BASEWOURL + "/sapi/media/bfolder?action=save");
					httpPost.addHeader("x-wocloud-version-v", "2.0");
					httpPost.addHeader("x-wocloud-net-access", "ETHER");
					httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

					// parentId is written without quotes, so it must already be valid JSON number
					// text. parentId 12 and name Docs give
					// {"data":{"name":"Docs","parentId":12,"ftype":"D"}}.
					String paramsString = "{\"data\":{\"name\":" + JSONObject.quote(folderName) + ",\"parentId\":" + parentId + ",\"ftype\":\"D\"}}";
					StringEntity entity = new StringEntity(paramsString, "UTF-8");
					httpPost.setEntity(entity);

					HttpResponse response = client.execute(httpPost);
					String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");

					JSONObject jsobObj = new JSONObject(resultString);
					String resultCode = JsonUtil.getParameter(jsobObj, "id");
					if (resultCode.length() > 0) {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.CREATE_FOLDER_SUCCESS;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						// On failure, error.cause becomes message.obj when an "error" member is
						// present. Error text that is not a JSON object ends in the JSONException
						// branch, where sendFailedMsg sets obj to "" instead.
						String errorString = JsonUtil.getParameter(jsobObj, "error");
						if (errorString != null) {
							JSONObject errorObj = new JSONObject(errorString);
							String errorMessage = JsonUtil.getParameter(errorObj, "cause");
							message.obj = errorMessage;
						}

						message.what = StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED;
						handler.sendMessage(message);
					}
				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED);
				} catch (JSONException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED);
				}

			}
		});
		return true;
	}

	@Override
	public boolean backupMove(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,final String parenetId,final Map<String,String> moveHashMap) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sb = new StringBuffer();
					// Sends one move request per sourceUri key of moveHashMap, each naming the
					// comma-joined ids and the target folder. Unlike the delete loops there is no
					// "size" key to skip, so every key becomes a request.
					Iterator<String> iterator = moveHashMap.keySet().iterator();
					while(iterator.hasNext()){
						String sourceUri=iterator.next();		
						String ids = moveHashMap.get(sourceUri);

						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
						HttpPost httpPost = new HttpPost(BASEWOURL + "/sapi/media/"+ sourceUri + "?action=move&responsetime=true");
						httpPost.addHeader("x-wocloud-version-v", "2.0");
						httpPost.addHeader("x-wocloud-net-access", "ETHER");
						httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
						
						// For ids "5,7" and parenetId 9 the body is
						// {"data":{"ids":[5,7],"folderid":"9"}}; the target id is quoted here but
						// the ids are not.
						String paramsString = "{\"data\":{\"ids\":["+ ids + "],\"folderid\":\"" +  parenetId +"\"}}";
						StringEntity entity = new StringEntity(paramsString, "UTF-8");
						httpPost.setEntity(entity);
	
						HttpResponse response = client.execute(httpPost);
						// Reply bodies are collected whatever their HTTP status, and the verdict
						// comes only from the "results" member of the text parsed below.
						sb.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
					}
					
					String resultString = sb.toString();
					// The collected text is parsed as one JSON object, and the move counts as done
					// only when "results" equals "0". A non-JSON reply ends in the JSONException
					// branch as MOVE_FAILED.
					JSONObject jsobObj = new JSONObject(resultString);
					String resultCode = JsonUtil.getParameter(jsobObj, "results");

					if (resultCode != null && resultCode.equals("0")) {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.MOVE_SUCCESS;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.MOVE_FAILED;
						handler.sendMessage(message);
					}

				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.MOVE_FAILED);
				} catch (JSONException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.MOVE_FAILED);
				}

			}
		});
		return true;
	}

	@Override
	public boolean backupCopy(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,final String parenetId,final Map<String,String> copyHashMap) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sb = new StringBuffer();
					// Copy mirrors backupMove with the duplicate action: one request per
					// sourceUri, the same body shape and the same test for "results" equal to "0",
					// reporting COPY_SUCCESS or COPY_FAILED.
					Iterator<String> iterator = copyHashMap.keySet().iterator();
					while(iterator.hasNext()){
						String sourceUri=iterator.next();		
						String ids = copyHashMap.get(sourceUri);

						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
						HttpPost httpPost = new HttpPost(BASEWOURL + "/sapi/media/"	+ sourceUri + "?action=duplicate&responsetime=true");
						httpPost.addHeader("x-wocloud-version-v", "2.0");
						httpPost.addHeader("x-wocloud-net-access", "ETHER");
						httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

						String paramsString = "{\"data\":{\"ids\":["+ ids + "],\"folderid\":\"" +  parenetId +"\"}}";
						StringEntity entity = new StringEntity(paramsString, "UTF-8");
						httpPost.setEntity(entity);

						HttpResponse response = client.execute(httpPost);
						sb.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
					}

					String resultString = sb.toString();
					JSONObject jsobObj = new JSONObject(resultString);
					String resultCode = JsonUtil.getParameter(jsobObj, "results");

					if (resultCode != null && resultCode.equals("0")) {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.COPY_SUCCESS;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.COPY_FAILED;
						handler.sendMessage(message);
					}

				} catch (IOException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.COPY_FAILED);
				} catch (JSONException e) {
					sendFailedMsg(handler, StorageConstants.WO_CLOUD.COPY_FAILED);
				}
			}
		});
		return true;
	}
	@Override
	public boolean getClassifyList(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,final int classifyType) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
				String typeStr;
				// The classify type picks the media collection in the URL: PICTURE gives bpicture,
				// VEDIO gives bvideo, AUDIO gives bmusic and FILE gives bfile.
				if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE){
					typeStr = "bpicture";
				}
				else if (classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO){
					typeStr = "bvideo";
				}
				else if (classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO){
					typeStr = "bmusic";
				}
				else if (classifyType == StorageConstants.CLASSIFY_TYPE.FILE){
					typeStr = "bfile";
				}
				else{
					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS;
					handler.sendMessage(message);
					return ;
				}
				
				String url = BASEWOURL + "/sapi/media/"+ typeStr +"?action=get&responsetime=true";
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("x-wocloud-version-v", "2.0");
				httpPost.addHeader("x-wocloud-net-access", "ETHER");
				httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
	
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							
				// Only limit and offset are sent, so the whole collection is requested at once
				// from offset 0.
				nvps.add(new BasicNameValuePair("limit", iLimit + ""));
				nvps.add(new BasicNameValuePair("offset", "0"));

				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,"utf-8"));

					HttpResponse response = client.execute(httpPost);
					// The body is read whatever the HTTP status and handed to Gson. The same type
					// tests as above choose the list class, so the handler must cast message.obj
					// to the WoResult type that matches the classifyType it asked for.
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					Gson gson = new Gson();

					if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE){
						WoResult<PictureList> woResult = gson.fromJson(result, new TypeToken<WoResult<PictureList>>() {} .getType());
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS;
						message.obj = woResult;
						handler.sendMessage(message);
					}
					else if (classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO){
						WoResult<VedioList> woResult = gson.fromJson(result,new TypeToken<WoResult<VedioList>>() { }.getType());
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS;
						message.obj = woResult;
						handler.sendMessage(message);
					}
					else if (classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO){
						WoResult<AudioList> woResult = gson.fromJson(result,new TypeToken<WoResult<AudioList>>() {}.getType());
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS;
						message.obj = woResult;
						handler.sendMessage(message);
					}
					else if (classifyType == StorageConstants.CLASSIFY_TYPE.FILE){
						WoResult<FileList> woResult = gson.fromJson(result, new TypeToken<WoResult<FileList>>() { }.getType());
						Message message = new Message();
						message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS;
						message.obj = woResult;
						handler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e1) {
					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED;
					handler.sendMessage(message);
				} catch (ParseException e) {
					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED;
					handler.sendMessage(message);
				} catch (IOException e) {
					Message message = new Message();
					message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED;
					handler.sendMessage(message);
				}
			}
		});
		return true;
	}

	
	/**
	 * 下载WoCloud的文件
	 * @param params 请求参数
	 */
	public void downloadWo(DownloadWoParameters params) {
		// Blocking download of one file into local storage, resuming from getTaskCompleteSize when
		// params.isContinue() is set. Progress and completion go through progressListener and
		// failures are only logged, so to a caller a failed download looks like one that ended
		// without onFileComplete.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);

		// The file type and the id both go into the URL as given, without encoding.
		String url = BASEWOURL + "/sapi/media/" + params.getFileType() + "?action=download&id="+ params.getFileId();
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("x-wocloud-version-v", "2.0");
		httpGet.addHeader("x-wocloud-net-access", "ETHER");
		httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Sets the process-wide http.keepAlive system property, which governs java.net
			// connection reuse across the whole app and stays set after this call.
			System.setProperty("http.keepAlive", "false");
			HttpResponse response = client.execute(httpGet);
			// A non-200 reply is drained and the method returns with no listener call; a 401 is
			// not retried here.
			if (response.getStatusLine().getStatusCode() != 200) {
				Logger.error(TAG, "download status " + response.getStatusLine().getStatusCode());
				EntityUtils.consume(response.getEntity());
				return;
			}
			is = response.getEntity().getContent();
			// 文件长度
			long totalFileSize = response.getEntity().getContentLength();

			// 创建导出文件
			String saveFileName = FileUtil.createDownloadFileName(params.isContinue(), params.getDownSaveFileName(), params.getContext(), params.getFileName(), "");
			// A new download records its chosen file name in the task, so a later resume can
			// reopen the same file. A resume discards the newly created name and reuses the stored
			// one.
			if (!params.isContinue()) {
				params.getDownloadTask().downSaveFileName = saveFileName;
			} else {
				saveFileName = params.getDownloadTask().downSaveFileName;
				// 已经跳过的长度
				long skippedLen = 0;
				// 需要跳过的长度(去除当前任务完成大小)
				long needToSkipLen = params.getDownloadTask().getTaskCompleteSize();
				// The GET has no Range header, so a resume reads the full body and throws away the
				// first getTaskCompleteSize bytes. skip may move fewer bytes than asked: with 1000
				// bytes done and skip returning 600, the next pass asks for 400. When skip moves
				// nothing, one byte is read to make progress, and an end of stream before 1000
				// throws IOException.
				while (skippedLen < params.getDownloadTask().getTaskCompleteSize()) {
					// 每次实际跳过的有效长度
					long len = is.skip(needToSkipLen);
					if (len <= 0) {
						if (is.read() == -1) {
							throw new IOException("stream ended before the saved size");
						}
						len = 1;
					}
					// 已经跳过有效的长度
					skippedLen = skippedLen + len;
					// 还需要跳过的长度
					needToSkipLen = params.getDownloadTask().getTaskCompleteSize() - skippedLen;
				}
			}
			File saveFile = new File(saveFileName);
			if (!saveFile.exists()) {
				boolean isSuc = saveFile.createNewFile();
				Logger.debug(TAG, "Create Wo new file is " + isSuc);
			}
			// Opens in append mode when resuming, so new bytes follow those already on disk; a
			// fresh download truncates any existing file of that name.
			fos = new FileOutputStream(saveFile, params.isContinue());
			byte[] buffer = new byte[1024 * 320];
			// size counts bytes written including the part finished earlier, so progress reports
			// and the completion test use whole-file offsets.
			long size = params.getDownloadTask().getTaskCompleteSize();
			int readLen;
			// 记录上一次发送广播进度的大小
			long lastSize = size;
			long startTime = System.currentTimeMillis();
			// (1)循环读取(直到读取完毕)
			while ((readLen = is.read(buffer)) != -1) {

				// The task state is checked after each read of up to 327680 bytes (1024 * 320).
				// States 0 and 4 stop the download and broadcast action_add_down_task. The bytes
				// read in that pass are not written, so the file ends at the last full write.
				if (params.getDownloadTask().getTaskState() == 0
						|| params.getDownloadTask().getTaskState() == 4) {
					//当前任务暂停或等待下载时，继续下载下一个任务
					Intent intent = new Intent();
					intent.setAction("action_add_down_task");
					BaseApplication.getInstance().sendBroadcast(intent);
					break;
				}

				// 当前进度大小
				size = size + readLen;
				fos.write(buffer, 0, readLen);

				long endTime = System.currentTimeMillis();

				// Progress is reported only when more than 400 ms have passed since the last
				// report, and this is checked only after a write, so a slow stream reports less
				// often. lastSize and startTime move forward together, so each report covers only
				// the bytes since the previous one.
				if (endTime - startTime > 400) {
					// 每次更新的实际时间大小
					long realUpdateTime = endTime - startTime;
					// 每次更新的实际文件大小
					long realUpdateFileSize = size - lastSize;
					// 获取下载速度
					float speed = realUpdateFileSize / (realUpdateTime + 1) * 1000;
					// 当前任务完成大小
					lastSize = size;
					startTime = endTime;
					progressListener.onFileOneDateComplete(speed, size);
				}
			}
			fos.flush();

			// onFileComplete fires only when the task state is 2 and the byte count equals the
			// reported length. A stop on state 0 or 4, or an unknown length, ends without it.
			if (params.getDownloadTask().getTaskState() == 2
                    && size == totalFileSize) {
                progressListener.onFileComplete();
            }

			is.close();
			fos.close();
			
		} catch (ClientProtocolException e) {
			Logger.error(TAG, "ClientProtocolException");
		} catch (IllegalStateException e) {
			Logger.error(TAG, "IllegalStateException ");
		} catch (FileNotFoundException e) {
			Logger.error(TAG, "FileNotFoundException");
		} catch (IOException e) {
			Logger.error(TAG, "IOException");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					Logger.error(TAG, "", ex);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ep) {
					Logger.error(TAG, "", ep);
				}
			}
		}
	}
	
	
	/**
	 * 上传文件到WoCloud
	 * @param context
	 * @param uploadTask
	 * @param parentFolderId
	 * @param filePath
	 * @param fileType
	 */
    public void uploadWo(final Context context,final UploadTask uploadTask, final String parentFolderId, final String filePath,final String fileType) {
		// Blocking upload of one local file into folder parentFolderId with the given media type.
		// A new task first saves metadata to get a file id, kept in uploadTask.woAtomFileId; a
		// resumed task reuses that id. Files smaller than Constants.CLOUD_FILE_SECTION_SIZE go up
		// in one POST; larger ones go in chunks of that size, and the server is asked where to
		// resume before each chunk. A missing file only logs, and failures are logged without a
		// listener call.
		HttpClient client = new DefaultHttpClient();
		//设置链接超时时间
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,iTimeOut);
		
		// The name sent to the server is the text after the last File.separator: /sdcard/a/b.jpg
		// gives b.jpg.
		String fileName =  filePath.substring(filePath.lastIndexOf(File.separator) + 1);
		
		FileInputStream fis = null;
		File uploadFile = new File(filePath);
		if(uploadFile.exists()) {
			//当前上传文件大小
			long fileSize = uploadFile.length();
			try {
				HttpPost httpPost;
				HttpResponse response;
				if (!uploadTask.isContinue){
					//保存上传文件的元数据信息
					String backupUrl = BASEWOURL + "/sapi/upload/"+ fileType +"?action=save-metadata&responsetime=true";
					httpPost = new HttpPost(backupUrl);
					
					httpPost.addHeader("x-wocloud-version-v", "2.0");
					httpPost.addHeader("x-wocloud-net-access", "ETHER");
					httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
					
					String creationDate = "8T111213Z";
					// The name is escaped by JSONObject.quote, while parentFolderId and fileSize
					// are written bare, so parentFolderId must be JSON number text. For name
					// b.jpg, folder 12 and 2048 bytes the body begins {"data": {"name":
					// "b.jpg","folderId": 12, and later holds "size": 2048.
					String paramsString  = "{\"data\": {\"name\": "+ JSONObject.quote(fileName)+ ",\"folderId\": "+  parentFolderId +",\"contenttype\": \"application/octet-stream\","
							+ "\"size\": " + fileSize+ ",\"creationdate\": \"" + creationDate + "\",\"modificationdate\": \""+ creationDate +"\",\"encrypt\": \"N\"}}";
					
					StringEntity stringEntity = new StringEntity(paramsString,"utf-8");
					httpPost.setEntity(stringEntity);

					response = client.execute(httpPost);		
					String result = EntityUtils.toString(response.getEntity(), "utf-8");
					
					JSONObject jsobObj = new JSONObject(result);
					// The id from the metadata reply tags every later content request through
					// x-wocloud-id. Storing it in the task lets a resumed upload skip this step.
					uploadTask.woAtomFileId = JsonUtil.getParameter(jsobObj,"id");
				}

				// The single-shot path and the chunked path both post to this save URL; they
				// differ in whether a Content-Range header is sent.
				String upUrl = BASEWOURL + "/sapi/upload/"+ fileType +"?action=save&responsetime=true";
				// 判断当前上传文件大小是不是小于指定大小，小于则全量上传
				if (fileSize < Constants.CLOUD_FILE_SECTION_SIZE) {
					// 上传文件内容
					httpPost = new HttpPost(upUrl);
					httpPost.addHeader("content-type", "application/octet-stream");
					httpPost.addHeader("x-wocloud-id", uploadTask.woAtomFileId);
					httpPost.addHeader("x-wocloud-file-size", fileSize + "");
					httpPost.addHeader("x-wocloud-version-v", "2.0");
					httpPost.addHeader("x-wocloud-net-access", "ETHER");
					httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

					fis = new FileInputStream(uploadFile);
					
					// The whole file is read into one array sized by the file length. A single
					// read call fills it, and its byte count is only logged.
					byte[] b = new byte[(int) fileSize];
					Logger.debug(TAG, "fis.read(b)"+fis.read(b));
					
					fis.close();					
					httpPost.setEntity(new ByteArrayEntity(b));
					
					response = client.execute(httpPost);					
					int statusCode = response.getStatusLine().getStatusCode();
					// A 200 reply reports completion and shows a toast through the application
					// context; other statuses end silently.
					if (statusCode == 200) {
						progressListener.onFileComplete();
						ToastUtil.showToastByApplication(fileName+context.getString(R.string.upload_successful));
					}
				} else {
					long endPoint = 0;
					long startPoint = 0;
					boolean boolTemp = true;
					long startTime = System.currentTimeMillis();
					int readLen;
					// Each pass uploads one chunk. The loop ends after the last chunk, on a
					// non-200 chunk reply, or when the task state becomes 0 or 4, which also
					// broadcasts action_add_up_task.
					while (boolTemp) {
						// 上传分片文件内容之前需要先请求WoCloud后台获取已上传大小
						if (uploadTask.getTaskState() == 0
							|| uploadTask.getTaskState() == 4) {

							Intent intent = new Intent();
							intent.setAction("action_add_up_task");
							context.sendBroadcast(intent);
							break;
						}
						//再次上传该文件时先向Wo获取已上传到Wo的文件大小
						HttpPost post = new HttpPost(upUrl);
						post.addHeader("content-type", "application/octet-stream");
						post.addHeader("x-wocloud-id", uploadTask.woAtomFileId);
						post.addHeader("x-wocloud-file-size", fileSize + "");
						post.addHeader("Content-Range", "bytes */" + fileSize);
						post.addHeader("x-wocloud-version-v", "2.0");
						post.addHeader("x-wocloud-net-access", "ETHER");
						post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

						HttpResponse resp = client.execute(post);
						
						int statusCode = resp.getStatusLine().getStatusCode();
						// A 308 reply carries the received range in a Range header, which is split
						// on "-": a value of 0-1023 gives endPoint 1023 and so startPoint 1024.
						// Any other status leaves startPoint as it was from the previous pass.
						// Range text that is not a plain number throws NumberFormatException,
						// which ends the upload.
						if (statusCode == 308) {
							// 获取请求范围
							String range = resp.getHeaders("Range")[0].getValue();
							String rangeIndex[] = range.split("-");
							startPoint = Integer.parseInt(rangeIndex[0]);
							endPoint = Integer.parseInt(rangeIndex[1]);
							if (endPoint > 0) {
								startPoint = endPoint + 1;
							}
						}
						byte[] b;

						// 构造分片文件内容上传请求
						fis = new FileInputStream(uploadFile);

						// 判断是否是最后一片文件
						if (startPoint + Constants.CLOUD_FILE_SECTION_SIZE >= fileSize) {
							// The last chunk is whatever remains. With fileSize 5000, startPoint
							// 4096 and a section size of at least 904, lastChunkSize is 904, and
							// boolTemp turns false so this is the final pass.
							long lastChunkSize = fileSize - startPoint;
							b = new byte[(int) (lastChunkSize)];		
							Logger.debug(TAG, "fis.skip(start)"+fis.skip(startPoint));
							
							readLen = fis.read(b);
							boolTemp = false;
						} else {
							b = new byte[Constants.CLOUD_FILE_SECTION_SIZE];
							Logger.debug(TAG, "fis.skip(start)"+fis.skip(startPoint));
							
							readLen= fis.read(b);
						}

						fis.close();

						// 上传服务器端
						endPoint = readLen + startPoint - 1;
						// endPoint is inclusive: 904 bytes from 4096 give endPoint 4999 and the
						// header "bytes 4096-4999/5000". The chunk holds the bytes read after
						// skipping startPoint in a freshly opened stream.
						post = new HttpPost(upUrl);
						post.addHeader("content-type", "application/octet-stream");
						post.addHeader("x-wocloud-id", uploadTask.woAtomFileId);
						post.addHeader("x-wocloud-file-size", fileSize + "");
						post.addHeader("Content-Range", "bytes " + startPoint + "-" + endPoint + "/" + fileSize);
						post.addHeader("x-wocloud-version-v", "2.0");
						post.addHeader("x-wocloud-net-access", "ETHER");
						post.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

						post.setEntity(new ByteArrayEntity(b));
						response = client.execute(post);
					    statusCode = response.getStatusLine().getStatusCode();

						// A 200 for a middle chunk reports progress with endPoint as the byte
						// count done. A 200 for the last chunk reports completion and adds
						// fileSize to the family cloud space through
						// updateFamilyCloudStorageSpaceUsed with "increase".
						if (statusCode == 200) {
							if (boolTemp) {
								long endTime = System.currentTimeMillis();
								//每次更新的实际时间大小
								long realUpdateTime = endTime - startTime;
								//每次更新的实际文件大小
								long realUpdateFileSize = readLen;
								//获取上传速度
								float speed = realUpdateFileSize / realUpdateTime * 1000; 
								//当前任务完成大小
								startTime = endTime;
								progressListener.onFileOneDateComplete(speed, endPoint);
							}
							else {
								progressListener.onFileComplete();
								ServicManager<JSONObject> manager = new ServicManager<JSONObject>();
								ServiceAdapter<JSONObject> serviceAdapter = manager.getService(BaseApplication.getInstance(),null);
								serviceAdapter.updateFamilyCloudStorageSpaceUsed("increase", fileSize + "");
							}
						} else {
							// Any other status stops the loop without a listener call; a later
							// resume starts again with the probe.
							break;
						}
					}
				}
			}catch (NumberFormatException e){
				Logger.error(TAG, "WoConnector_upload occr an NumberFormatException.");
				
			}
			catch (UnsupportedEncodingException e) {
				Logger.error(TAG, "WoConnector_upload occr an UnsupportedEncodingException.");
				
			} catch (ClientProtocolException e2) {
				Logger.error(TAG, "WoConnector_upload occr an ClientProtocolException.");
				
			} catch (ParseException e) {
				Logger.error(TAG, "WoConnector_upload occr an ParseException.");
				
			} catch (FileNotFoundException e1) {
				Logger.error(TAG, "WoConnector_upload occr an FileNotFoundException.");
				
			} catch (IOException e) {
				Logger.error(TAG, "WoConnector_upload occr an IOException.");
				
			} catch (JSONException e) {
				Logger.error(TAG, "WoConnector_upload occr an JSONException.");
			}
			finally{
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Logger.error(TAG, "", e);
					}
				}
			}

		} else {
			Logger.debug(TAG, "the upload file(Wo) is not exists");
		}
    }
	
	/**
	 * 下载图片
	 * @param fileId
	 * @return
	 */
	public Bitmap downloadPicture(String fileId) {
		// Blocking fetch of a full picture by id, decoded straight from the response stream. The
		// reply status is not checked: a body that BitmapFactory cannot decode yields null, as do
		// transport failures. The connection manager is shut down in finally whatever the outcome.
		Bitmap bitmap = null;
		Logger.debug(TAG, "This method{downloadPicture} is not be overrided");
		HttpClient client = new DefaultHttpClient();

		String url = BASEWOURL + "/sapi/media/bpicture?action=download&id=" + fileId;
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("x-wocloud-version-v", "2.0");
		httpGet.addHeader("x-wocloud-net-access", "ETHER");
		httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

		try {
			System.setProperty("http.keepAlive", "false");
			HttpResponse response = executeRequest(client, httpGet);
			if (response != null){
				bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
			}
			
		} catch (ClientProtocolException e) {
			Logger.error(TAG, "download file from Wocloud an JSONException.");
		} catch (IllegalStateException e) {
			Logger.error(TAG, "download file from Wocloud an IllegalStateException.");
		} catch (FileNotFoundException e) {
			Logger.error(TAG, "download file from Wocloud an FileNotFoundException.");
		} catch (IOException e) {
			Logger.error(TAG, "download file from Wocloud an IOException.");
		} finally {
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}
	
	/**
	 * 下载缩略图
	 * @param fileId
	 * @param length
	 * @param height
	 * @return
	 */
	public Bitmap downloadThumbnail(String fileId,int length,int height) {
		// Works like downloadPicture but asks for a thumbnail of length by height pixels: 120 and
		// 90 give "&thumbnail=120x90".
		Bitmap bitmap = null;
		Logger.debug(TAG, "This method{downloadThumbnail} is not be overrided");
		HttpClient client = new DefaultHttpClient();

		String url = BASEWOURL + "/sapi/media/bpicture?action=download&id=" + fileId + "&thumbnail=" + length + "x" + height;
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("x-wocloud-version-v", "2.0");
		httpGet.addHeader("x-wocloud-net-access", "ETHER");
		httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

		try {
			System.setProperty("http.keepAlive", "false");
			HttpResponse response = executeRequest(client, httpGet);
			if (response != null){
				bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
			}
			
		} catch (ClientProtocolException e) {
			Logger.error(TAG, "download file from Wocloud an JSONException.");
		} catch (IllegalStateException e) {
			Logger.error(TAG, "download file from Wocloud an IllegalStateException.");
		} catch (FileNotFoundException e) {
			Logger.error(TAG, "download file from Wocloud an FileNotFoundException.");
		} catch (IOException e) {
			Logger.error(TAG, "download file from Wocloud an IOException.");
		} finally {
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	/**
	 * Sends a request and, on a 401, refreshes the token once, swaps the access-token header and
	 * sends the request again on the same client. It returns the second reply whatever its status.
	 * Transport errors return null, which each caller here treats as "no result".
	 */
	private HttpResponse executeRequest(HttpClient client,HttpRequestBase request){
		try {
			HttpResponse response = client.execute(request);
			
			if (response.getStatusLine().getStatusCode() == 401) {
				// The served HttpClient keeps the connection until the refused reply is read.
				EntityUtils.consume(response.getEntity());
				// The refresh goes through the connector from ConnectorFactory. The token is read
				// back from StorageConstants.WO_CLOUD, so the new value reaches this request
				// whichever instance fetched it.
				WoConnector connector = ((WoConnector)ConnectorFactory.createConnector(Constants.DEVICE.WOY));
				connector.accessWOCloud();
				request.removeHeaders("access-token");
				request.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
				// The logged status is the refused one (401), since response has not yet been
				// replaced.
				Logger.debug(TAG, "request err = " + response.getStatusLine().getStatusCode());
				response = client.execute(request);
			}

			return response;
		} catch (ClientProtocolException e) {
			Logger.error(TAG, " ClientProtocolException ");
		} catch (IOException e) {
			Logger.error(TAG, " IOException ");
		}
		return null;
	}
	/**
	 * 下载WoCloud视频
	 * @param filePath
	 * @param isFileId 为true表示filePath为Wo中文件id
	 * 					为false表示filePath为文件路径
	 * @return
	 */
	public CloudStoragePojo downVideo(String filePath,boolean isFileId) {
		// Fetches a video into the app's file cache and returns a CloudStoragePojo describing the
		// result. With isFileId false, filePath is first resolved from the root folder, and an
		// unresolved path returns error code "404" without a download request. On success the
		// error code is whatever StorageFileServiceImpl.saveFile returned and the url is the local
		// cache path; a transport failure leaves both unset.
		String fileId;
		if (isFileId){
			fileId = filePath;
		}
		else {
			WoConnector connector = (WoConnector)ConnectorFactory.createConnector(Constants.DEVICE.WOY);
			BackupFile backupFile = connector.getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, filePath);
			fileId = backupFile==null?"":backupFile.id;
		}
		
		CloudStoragePojo storagePojo = new CloudStoragePojo();

		if (StringUtils.isEmpty(fileId)) {
			storagePojo.setErrorCode("404");
			return storagePojo;
		}

		HttpClient client = new DefaultHttpClient();
		// Connect timeout of 6000000 ms, which is 100 minutes, used here instead of iTimeOut.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,6000000);

		String url = BASEWOURL + "/sapi/media/bvideo?action=download&id=" + fileId;
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("x-wocloud-version-v", "2.0");
		httpGet.addHeader("x-wocloud-net-access", "ETHER");
		httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
			
		try {
			System.setProperty("http.keepAlive", "false");
			
			HttpResponse resp = executeRequest(client,httpGet);
			if (resp != null){
				InputStream is = resp.getEntity().getContent();
				//保存缓存文件的内容
				FileCache mFileCache = new FileCache(BaseApplication.getInstance());
				File saveFile = mFileCache.getFile(filePath);
				String saveFileName = saveFile.getAbsolutePath();
				Logger.debug(TAG,"get file and save path =  "+saveFileName);
				StorageFileServiceImpl storageFileServiceImpl = new StorageFileServiceImpl();

				String result = storageFileServiceImpl.saveFile(saveFileName, is);
				Logger.error(TAG, " downFile result = "+result);

				storagePojo.setErrorCode(result);
				storagePojo.setUrl(saveFileName);
			}
 
		} catch (IOException e) {
			Logger.error(TAG, " downFile fail");
		}

		return storagePojo;

	}
	
    /**
     * 图片初始化
     * @param path
     * @param cache
     * @param thumbnailPixel
     * @param view
     */
    @Override
    public void getFileIcon(final String path,final FileCache cache, final int thumbnailPixel, final ImageView view) {
        // Shows a picture thumbnail for path, where path serves both as the cache key and, in the
        // background fetch, as the picture id in the URL. A cached non-empty file is decoded on
        // the calling thread. Otherwise an AsyncTask fetches a square thumbnail of thumbnailPixel
        // pixels, saves it to the cache and sets it on the view. A second call for a path already
        // being fetched does nothing, so only the view from the first call gets the image.
        File thumbFile = cache.getFile(path);
        
        if (!thumbFile.exists() || thumbFile.length() <= 0) {
            // addUrl here is paired with removeUrl in onPostExecute, which runs whether or not the
            // fetch produced a bitmap.
            if (!BitmapUtil.isLoading(path)) {
                BitmapUtil.addUrl(path);
                
                AsyncTask<String, Integer, Bitmap> asyncTask = new AsyncTask<String, Integer, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        // params arrive in the order given to execute: the path as picture id,
                        // then thumbnailPixel as text, so 96 becomes "96" and the URL asks for
                        // 96x96.
                        String pictureId = params[0];
                        String pixel = params[1];
                		HttpClient client = new DefaultHttpClient();
                		String url = BASEWOURL + "/sapi/media/bpicture?action=download&id=" + pictureId + "&thumbnail=" + pixel + "x" + pixel;
                        HttpGet httpGet = new HttpGet(url);
                        httpGet.addHeader("x-wocloud-version-v", "2.0");
                        httpGet.addHeader("x-wocloud-net-access", "ETHER");
                        httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

                        try {
                            HttpResponse response = client.execute(httpGet);
                            Bitmap bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
                            if (bitmap != null) {
                                // Only a decoded bitmap is cached; a failed decode or request
                                // returns null and writes nothing, so the next call tries again.
                                cache.saveBitmap2file(bitmap, path);
                                return bitmap;
                            }
                        } catch (ClientProtocolException e) {
                            Logger.error(TAG, " getThumbnail has an ClientProtocolException", e);
                        } catch (IllegalStateException e) {
                            Logger.error(TAG, " getThumbnail has an IllegalStateException", e);
                        } catch (IOException e) {
                            Logger.error(TAG, " getThumbnail has an IOException", e);
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // onPostExecute runs on the UI thread, so the view is touched only there,
                        // and the loading mark is cleared even on failure.
                        BitmapUtil.removeUrl(path);
                        if (result != null) {
                            view.setImageBitmap(result);
                        }
                    }
                };
                asyncTask.execute(path, thumbnailPixel + "");
            }
        } else {
            // The cached file is decoded at the dimensions BitmapUtil reports for it, so the
            // thumbnail is shown at its stored size.
            String filePath = thumbFile.getAbsolutePath();
            Bitmap bitmap = BitmapUtil.getBitmap(filePath, BitmapUtil.getBitMapSize(filePath).getWidth(),
                    BitmapUtil.getBitMapSize(filePath).getHeight());
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }
	
}
