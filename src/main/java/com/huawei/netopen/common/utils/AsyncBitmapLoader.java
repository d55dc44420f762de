/*
 * Loads images into views through layers: a memory cache, cache files on disk, then a download,
 * with BitmapUtil's set of in-flight URLs keeping one fetch per URL at a time. displayImage
 * fetches base64 photo data inside a JSON reply, caches it, and passes the bitmap to the UI thread
 * through a handler whose callBack finds the waiting view in viewMap. loadImage and loadSmartImage
 * tag each view with its URL and set a result only while the tag still matches. Downloads use an
 * HTTP endpoint with a token retry on 401, or a storage service, as Util.isScWoVersion decides.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.view.SmartImageView;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.storage.StorageConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncBitmapLoader 异步图片加载
 */
public class AsyncBitmapLoader implements BaseHandler.BaseHandlerCallBack {
    /** The WoCloud address, as WoConnector finds it (its "WOCLOUD_URL" setting, when set). */
    public static final String BASEWOURL = WoConnector.BASEWOURL;

    /**
     * Used both as the log tag and as the request tag passed to HttpProxy.
     */
    private static final String TAG = AsyncBitmapLoader.class
            .getName();

    /**
     * Receives the bare GET_PHOTO_SUCCESS message for getType 1. It is a handler on this loader by
     * default, or the caller's own handler when the second constructor is used.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = null;

    /**
     * Built with this loader as its callback; saveAndDisplayPhoto posts getType 0 results to it
     * with key and bitmap in a Bundle, which callBack reads.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> loadHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
            this);

    /**
     * Handler消息
     */
    private static final int GET_PHOTO_SUCCESS = 999;

    /**
     * First layer checked by displayImage, using the same key as the disk cache file.
     */
    private MemoryCache memoryCache;

    /**
     * Second layer: displayImage reads the file for the key, and saveAndDisplayPhoto writes it
     * under photoMD5.
     */
    private FileCache fileCache;

    /**
     * Views waiting for a network result, keyed by image key. Synchronized because
     * saveAndDisplayPhoto runs on a ThreadUtils worker while displayImage and callBack use the map
     * from other threads.
     */
    private Map<String, ImageView> viewMap = Collections.synchronizedMap(new HashMap<String, ImageView>());

    public AsyncBitmapLoader(Context context) {
        memoryCache = MemoryCache.getInstance(context);
        fileCache = new FileCache(context);
        mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
    }

    /**
     * Lets the caller receive the getType 1 success message on its own handler instead of this
     * loader's.
     */
    public AsyncBitmapLoader(Context context,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        memoryCache = MemoryCache.getInstance(context);
        fileCache = new FileCache(context);
        mHandler = handler;
    }

    /**
     * Registers the view under key first, then tries memory, then the cache file, and removes the
     * entry once either cache is found. On a double miss the entry stays for callBack and a
     * download starts unless the URL is already in flight. In that case nothing new starts, and
     * the view is filled only if a later result arrives under the same key.
     */
    public void displayImage(String key, DisplayImageParameter disImg) {
        ImageView imageView = disImg.getImageView();
        String url = disImg.getUrl();
        int urlMethod = disImg.getUrlMethod();
        Map<String, String> params = disImg.getParams();
        int getType = disImg.getGetType();
        viewMap.put(key, imageView);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            viewMap.remove(key);
        }else {
            File file  = fileCache.getFile(key);
            if (file.exists()) { //存在在在本地
                String path = file.getAbsolutePath();
                // Passes the file's own width and height as the target size, reading them from the
                // file twice.
                bitmap = BitmapUtil.getBitmap(path, BitmapUtil.getBitMapSize(path).getWidth(), BitmapUtil.getBitMapSize(path).getHeight());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                // Removed even when decoding returned null, so a bad cache file leaves the view
                // unchanged and no longer waiting.
                viewMap.remove(key);                
            }else {
                // addUrl here pairs with removeUrl in each response callback below; without that
                // removal the URL would stay marked and never be fetched again.
                if (!BitmapUtil.isLoading(url)) { //下载到本地
                    BitmapUtil.addUrl(url);
                    loadNetworkBitmapVolley(imageView, url, urlMethod, params,
                            getType);
                }
            }
        }
    }
    
    private void loadNetworkBitmapVolley(final ImageView imageView, final String url,
            int urlMethod, Map<String, String> params, final int getType) {
        // urlMethod 0 sends a GET and receives parsed JSON; any other value posts params and
        // parses the string reply itself.
        if (urlMethod == 0) { //get
            HttpProxy.getInstance().get(null, TAG, url, null,
                    new IHWHttp.HttpResponse<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // Clears the in-flight mark before looking at the content, so an empty
                            // reply still allows a later retry.
                            BitmapUtil.removeUrl(url);
                            if (response.length() != 0) {
                                // Decoding and file writes run on a ThreadUtils worker instead of
                                // in this callback; the view is then updated through a handler
                                // message.
                                ThreadUtils.execute(new Runnable() {       
                                    @Override
                                    public void run() {
                                        saveAndDisplayPhoto(response, imageView, getType);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            BitmapUtil.removeUrl(url);
                            Logger.debug("post error response",
                                    "Error occurs when connect to Internet");
                        }
                    });
        }else {
            HttpProxy.getInstance().post(null, TAG, url, params, null,
                    new IHWHttp.HttpResponse<String>() {
                        @Override
                        public void onResponse(final String response) {
                            BitmapUtil.removeUrl(url);
                            if(response.length() != 0) {
                                ThreadUtils.execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        JSONObject resObject;
                                        try {
                                            // A malformed body only logs and leaves the view as it
                                            // was.
                                            resObject = new JSONObject(response);
                                            saveAndDisplayPhoto(resObject, imageView, getType);
                                        } catch (JSONException e) {
                                            Logger.error("error response", "Error occurs when connect to Internet");
                                        }
                                       
                                    }
                                });
                             }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            BitmapUtil.removeUrl(url);
                            Logger.debug("post error response", "Error occurs when connect to Internet");
                        }
                    });
        }
    }

    /**
     * Accepts a reply only when errCode is "0". The photo comes from the first entry of photoList
     * or from systemParaResult; when both are present, systemParaResult wins because it is read
     * second. The photo is base64 text, and photoMD5 names both the cache entry and the handler
     * message key.
     */
    private void saveAndDisplayPhoto(JSONObject json, ImageView imageView,
            int setType) {
        String photo = "";
        File newfile;
        String photoKey = null;
        try {
            if (json.has("errCode")) {
                if ("0".equals(JsonUtil.getParameter(json, "errCode"))) {
                    if (json.has("photoList")) {
                        JSONArray jsonPara = new JSONArray(json
                                .getString("photoList"));
                        photo = JsonUtil.getParameter(jsonPara.getJSONObject(0),
                                "photo");
                        photoKey = JsonUtil.getParameter(
                                jsonPara.getJSONObject(0), "photoMD5");
                    }
                    if (json.has("systemParaResult")) {
                        JSONObject jsonPara = new JSONObject(
                                json.getString("systemParaResult"));
                        photo = jsonPara.getString("photo");
                        photoKey = jsonPara.getString("photoMD5");
                    }

                    // Stops on an empty photo, a null, or the literal text "null" a JSON field can
                    // carry.
                    if ("".equals(photo) || photo == null
                            || "null".equals(photo)) {
                        return;
                    }
                    try {
                        ByteArrayInputStream tmp = new ByteArrayInputStream(
                                Base64.decode(photo));
                        // Decodes at the view's current size; a view not yet laid out reports 0
                        // for its width and height.
                        Bitmap bitmap = BitmapUtil.decodeStream(tmp,
                                imageView.getWidth(), imageView.getHeight());
                        //进行压缩
                        bitmap = BitmapUtil.compressBitmap(bitmap);
                        if (bitmap == null) {
                            Logger.debug(TAG, "bitmap is null");
                        } else {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encodes the compressed bitmap as PNG for the disk copy; PNG is
                            // lossless and ignores the quality value.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                    baos);
                            ByteArrayInputStream bais = new ByteArrayInputStream(
                                    baos.toByteArray());
                            // The disk copy is written only for a usable photoKey, using the same
                            // empty/null/"null" test the photo text gets above.
                            if (!"".equals(photoKey) && photoKey != null
                                    && !"null".equals(photoKey)) {
                                //图片文件做本地缓存
                                newfile = fileCache.getFile(photoKey);
                                fileCache.writeToFile(bais, newfile);
                            }
                            //图片做内存缓存
                            memoryCache.put(photoKey, bitmap);
                            //异步加载图片，由baseHandler发送消息通知刷新图片
                            if (setType == 0) {
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("key", photoKey);
                                data.putParcelable("bitmap", bitmap);
                                msg.setData(data);
                                loadHandler.sendMessage(msg);
                            }
                            else if (setType == 1) {
                                //同步加载图片，由baseHandler发送消息通知
                                Message msg = new Message();
                                msg.what = GET_PHOTO_SUCCESS;
                                mHandler.sendMessage(msg);
                                // Clears the waiting entry here because no callBack lookup by key
                                // follows for getType 1.
                                if(viewMap.containsKey(photoKey)) {
                                    viewMap.remove(photoKey);
                                }
                            }
                        }

                    } catch (IOException e) {
                        Logger.error(TAG, "", e);
                    }
                }
            } 
        }catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
    }

    /**
     * Requests the thumbnail form by default.
     */
    public static void loadImage(String url,ImageView img){
    	loadImage(url, img, true);
    }
    /**
     *     加载图片
     * @param: isThumb:true取图片缩略图,false取图片原图（仅在isScWoVersion时生效）
     */
	public static void loadImage(final String url, final ImageView img, final boolean isThumb) {
		if (StringUtils.isEmpty(url) || img == null) {
			return;
		}
		// The tag records which URL the view currently wants. Every later step compares against
		// it, so a view reused for another URL ignores stale results.
		img.setTag(url);
		// Defers the lookup to the view's message queue on the UI thread, where setImageBitmap may
		// be called directly.
		img.post(new Runnable(){

			@Override
			public void run() {

			    // A URL containing the SD card path is read as a file directly; anything else goes
			    // through the cache and download path.
			    if(url.indexOf(FileUtil.getSDPath()) != -1){
					loadFromLocal(url,img,isThumb);
				}else {
					//加载远程图片
					loadFromCache(url,img,isThumb);
				}
			}
			
		});
	}
	
	/**
	 * Resolves the URL to a file. A path on the SD card, or one that exists as given, is used
	 * directly. Otherwise it uses the cache file for the URL, with "full" appended for an original
	 * image in isScWoVersion mode, matching the names downLoadWoImg saves under. It decodes at the
	 * view size only if the file is non-empty and the tag still equals the URL, and returns true
	 * only when a bitmap was set.
	 */
	private static boolean loadFromLocal(String url,ImageView img,boolean isThumb) {
		FileCache fileCache=new FileCache(BaseApplication.getInstance());
    	File thumbFile;
    	if (url.indexOf(FileUtil.getSDPath()) == -1 && !(new File(url).exists())) {
            if (!isThumb && Util.isScWoVersion(BaseApplication.getInstance())) {
                thumbFile = fileCache.getFile(url + "full");
            } else {
                thumbFile = fileCache.getFile(url);
            }
    	} else {
    		thumbFile = new File(url);
    	}
    	//本地存在图片时从磁盘读取
    	if (thumbFile.exists() && thumbFile.length() > 0 &&  url.equals((String)img.getTag())) {
    	    Bitmap bitmap =BitmapUtil.decodeStream(thumbFile, img.getWidth(), img.getHeight());
    		if (bitmap != null && !bitmap.isRecycled()) {
    			img.setImageBitmap(bitmap);
    			return true;
    		}
    	}
    	return false;
	}
	
	/**
	 * Tries disk first; on a miss it starts one download per URL, using the HTTP endpoint in
	 * isScWoVersion mode and the storage service otherwise. A URL already loading is skipped here,
	 * and the running download sets only the view that started it.
	 */
	private static void loadFromCache(final String url,final ImageView img,boolean isThumb) {
		if (!loadFromLocal(url,img,isThumb)) {
    		//获取云服务图片下载图片
    		if (!BitmapUtil.isLoading(url)) { //下载图片
				BitmapUtil.addUrl(url);
				if (Util.isScWoVersion(BaseApplication.getInstance())) {
					downLoadWoImg(url, img,isThumb);
				}else{
					downLoadImg(url, img);
				}
			}
    	}
	}
	
	/**
	 * 下载图片
	 * @param url
	 */
	private static void downLoadWoImg(String url,final ImageView img,final boolean isThumb) {
		//原链接地址
		final String fUrl=url;
		// For a "_thumb" URL the request path drops the suffix, so "a/b.jpg_thumb" becomes
		// "a/b.jpg", unless the base is a video, which keeps the full URL. fUrl still holds the
		// original for the tag check, the cache name and the in-flight mark.
		if (fUrl.endsWith("_thumb")) {
			url = url.substring(0, fUrl.lastIndexOf("_thumb"));
			if(Util.isVideo(url)){
				url = fUrl;
			}
		}

		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				String fileId;
				try {
					// A purely numeric URL such as "12345" is taken as the file id itself;
					// otherwise the connector looks the id up from the path passed to execute.
					Long.parseLong(fUrl);
					fileId = fUrl;
				} catch (NumberFormatException e) {
				    WoConnector conncector = (WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY);
                    fileId = conncector.getFileIdByPath(params[0]);
				}
				Bitmap bitmap = null;
				// No id means nothing to fetch; onPostExecute still runs and clears the in-flight
				// mark.
				if (StringUtils.isEmpty(fileId)) {
					return null;
				}
				// Each download builds its own client, so the shutdown in finally frees only this
				// request's connections.
				HttpClient client = new DefaultHttpClient();
				String path;
				// Thumbnails ask the server for the view's size, e.g. thumbnail=200x150 for a 200
				// by 150 view; originals omit the parameter.
				if(isThumb) {
				     path = BASEWOURL + "/sapi/media/bpicture?action=download&id="+ fileId+"&thumbnail="+img.getWidth()+"x"+img.getHeight();
				}else {
				     path = BASEWOURL + "/sapi/media/bpicture?action=download&id="
                                + fileId;
				}
				HttpGet httpGet = new HttpGet(path);
                httpGet.addHeader("x-wocloud-version-v", "2.0");
                httpGet.addHeader("x-wocloud-net-access", "ETHER");
                httpGet.addHeader("access-token", 
                		StorageConstants.WO_CLOUD.getAccessToken());
				HttpResponse response;
				try {
					// Sets a process-wide system property, so it also affects other HTTP code in
					// the app that reads http.keepAlive.
					System.setProperty("http.keepAlive", "false");
					response = client.execute(httpGet);

					// On 401 the connector re-authenticates and the old body is consumed, freeing
					// the connection. The token header is then replaced with the fresh token and
					// the request is sent once more; a second 401 is not retried.
					if (response.getStatusLine().getStatusCode() == 401) {
                        WoConnector conncector = (WoConnector) ConnectorFactory
                                .createConnector(Constants.DEVICE.WOY);
                        conncector.accessWOCloud();
                        if (response.getEntity() != null) {
                            response.getEntity().consumeContent();
                        }

                        httpGet.removeHeaders("access-token");
                        httpGet.addHeader("access-token",
                        		StorageConstants.WO_CLOUD.getAccessToken());
						
						Logger.debug(TAG,
								"request err = " + response.getStatusLine().getStatusCode());
						response = client.execute(httpGet);
					}

					if (response == null) {
						return null;
					}
					// The stream is closed in finally even if decoding throws.
					InputStream content = response.getEntity().getContent();
					try {
						bitmap = BitmapUtil.decodeStream(content, img.getWidth(), img.getHeight());
					} finally {
						content.close();
					}

					// Saves under fUrl, or fUrl plus "full" for originals, which are the names
					// loadFromLocal looks for.
					if (bitmap != null && !bitmap.isRecycled()) {
						FileCache fileCache=new FileCache(BaseApplication.getInstance());
						if(isThumb){	
						    fileCache.saveBitmap2file(bitmap, fUrl);
						}else {
						    fileCache.saveBitmap2file(bitmap, fUrl+"full");
						}
						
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

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread and clears the in-flight mark for fUrl, matching the
				// addUrl in loadFromCache. It sets the bitmap only if the view's tag still equals
				// this URL.
				BitmapUtil.removeUrl(fUrl);
				if (result != null && !result.isRecycled() && fUrl.equals((String)img.getTag())) {
					img.setImageBitmap(result);
				}
			};

		}.execute(url);
	}
	
	/**
	 * 下载图片
	 * @param url
	 */
	private static void downLoadImg(String url,final ImageView img) {
		//原链接地址
		final String fUrl=url;
		// The storage service reports back through this listener with the local file name of the
		// downloaded file in getName.
		StorageServiceManager storageServiceManager = new StorageServiceManager();
		final IStorageService iStorageService=storageServiceManager.getStorageService(BaseApplication.getInstance(), 
				IStorageService.StorageType.CLOUD_APP, new StorageResponse.Listener<CloudStoragePojo>() {
            @Override
            public void onResponse(CloudStoragePojo res) {
            	// Clears the in-flight mark as soon as a response arrives, whether or not a usable
            	// file came with it.
            	BitmapUtil.removeUrl(fUrl);
				//获取不同的存储类型对应的文件路径
				String fileUrl = res.getName();
				if (!StringUtils.isEmpty(fileUrl)) {
				    FileCache fileCache=new FileCache(BaseApplication.getInstance());
				    File tempFile = new File(fileUrl); 
				    if (tempFile.exists() && tempFile.length() > 0) {
				        Bitmap bitmap = BitmapUtil.decodeStream(tempFile, img.getWidth(), img.getHeight());
	                    // The bitmap is shown and cached only while the view's tag still equals
	                    // the requested URL; a stale result is dropped without caching.
	                    if (bitmap != null && !bitmap.isRecycled() && fUrl.equals((String)img.getTag())) {
	                        img.setImageBitmap(bitmap);
	                        //本地缓存图片
	                        File thumbFile=fileCache.getFile(fUrl);
	                        // Writes the cache copy only when no cache file exists yet for this
	                        // URL.
	                        if (!thumbFile.exists() && thumbFile.length() <= 0) {
	                            fileCache.saveBitmap2file(bitmap, fUrl);
	                        }
	                    }
				    }
		        }

            }
		});
		// downFile starts the request; the listener above handles the reply.
		iStorageService.downFile(url);
	}
	
	/**
	 * Requests the thumbnail form by default.
	 */
	public static void loadSmartImage(String url,SmartImageView smartImg){
		loadSmartImage(url,smartImg,true);
	}

	/**
	 *         加载图片
	 * @param: isThumb:true取图片缩略图,false取图片原图（仅在isScWoVersion时生效）
	 */
	public static void loadSmartImage(final String url,final SmartImageView smartImg,final boolean isThumb) {
		if (StringUtils.isEmpty(url) || smartImg == null) {
			return;
		}
		// Clears any earlier failure tip before a new load; the loading state shown in the posted
		// task is ended by whichever step finishes the load.
		smartImg.dissmissTip();
		smartImg.setTag(url);
		smartImg.post(new Runnable(){

			@Override
			public void run() {
			        smartImg.showLoading();
				//判断是否本地图片
				if(url.indexOf(FileUtil.getSDPath()) != -1){
					// For a local file the loading state ends right after the attempt, whether or
					// not a bitmap was set, and no tip is shown.
					loadFromLocal(url,smartImg,isThumb);
			        smartImg.dissmissLoading();
				}else {//加载远程图片
					loadFromCache(url,smartImg,isThumb);
				}
			}
			
		});
	}
	
	/**
	 * Same lookup as the ImageView variant, but it also ends the loading state on success; on
	 * failure the loading state stays for the download path to end.
	 */
	private static boolean loadFromLocal(String url,SmartImageView img,boolean isThumb) {
		FileCache fileCache=new FileCache(BaseApplication.getInstance());
		File thumbFile;
		if (url.indexOf(FileUtil.getSDPath()) == -1 && !(new File(url).exists())) {
            if (!isThumb && Util.isScWoVersion(BaseApplication.getInstance())) {
                thumbFile = fileCache.getFile(url + "full");
            } else {
                thumbFile = fileCache.getFile(url);
            }
    	} else {
			thumbFile = new File(url);
    	}
    	//本地存在图片时从磁盘读取
    	if (thumbFile.exists() && thumbFile.length() > 0 &&  url.equals((String)img.getTag())) {
    		Bitmap bitmap =BitmapUtil.decodeStream(thumbFile, img.getWidth(), img.getHeight());
    		if (bitmap != null && !bitmap.isRecycled()) {
    			img.setImageBitmap(bitmap);
    			img.dissmissLoading();
    			return true;
    		}
    	}
    	return false;
	}
	
	/**
	 * On a disk hit loadFromLocal ends the loading state and a download ends it on completion. If
	 * the URL is already in flight, nothing here ends it.
	 */
	private static void loadFromCache(final String url,final SmartImageView img,final boolean isThumb) {
		if (!loadFromLocal(url,img,isThumb)) {
    		//获取云服务图片下载图片
    		if (!BitmapUtil.isLoading(url)) { //为加载
				BitmapUtil.addUrl(url);
				if (Util.isScWoVersion(BaseApplication.getInstance())) {
					downLoadWoImg(url, img,isThumb);
				}else{
					downLoadImg(url, img);
				}
			}
    	}
	}
	
	/**
	 * 下载图片
	 * @param url
	 */
	private static void downLoadWoImg(String url,final SmartImageView img,final boolean isThumb) {
		//原链接地址
		final String fUrl=url;
		// Same "_thumb" stripping as the ImageView variant; the video case keeps the full URL.
		if (fUrl.endsWith("_thumb")) {
			url = url.substring(0, fUrl.lastIndexOf("_thumb"));
			if(Util.isVideo(url)){
				url = fUrl;
			}
		}
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				String fileId;
				try {
					// Same numeric-id rule as the ImageView variant: a URL that parses as a long
					// is used as the id.
					Long.parseLong(fUrl);
					fileId = fUrl;
				} catch (NumberFormatException e) {
				    WoConnector conncector = (WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY);
                    fileId = conncector.getFileIdByPath(params[0]);
				}
				Bitmap bitmap = null;
				if (StringUtils.isEmpty(fileId)) {
					return null;
				}
				HttpClient client = new DefaultHttpClient();

				String path;
				if(isThumb) {
				    // Thumbnail size comes from the SmartImageView's current width and height.
				    path = BASEWOURL + "/sapi/media/bpicture?action=download&id="+ fileId+"&thumbnail="+img.getWidth()+"x"+img.getHeight();
				}else {
				    path = BASEWOURL + "/sapi/media/bpicture?action=download&id="+ fileId;
				}
				HttpGet httpGet = new HttpGet(path);
                httpGet.addHeader("x-wocloud-version-v", "2.0");
                httpGet.addHeader("x-wocloud-net-access", "ETHER");
                httpGet.addHeader("access-token", 
                		StorageConstants.WO_CLOUD.getAccessToken());
				HttpResponse response;
				try {
					System.setProperty("http.keepAlive", "false");
					response = client.execute(httpGet);

					// Same single token refresh and retry as the ImageView variant.
					if (response.getStatusLine().getStatusCode() == 401) {
                        WoConnector conncector = (WoConnector) ConnectorFactory
                                .createConnector(Constants.DEVICE.WOY);
                        conncector.accessWOCloud();
                        if (response.getEntity() != null) {
                            response.getEntity().consumeContent();
                        }
                        httpGet.removeHeaders("access-token");
                        httpGet.addHeader("access-token",
                        		StorageConstants.WO_CLOUD.getAccessToken());
						Logger.debug(TAG,
								"request err = " + response.getStatusLine().getStatusCode());
						response = client.execute(httpGet);
					}

					if (response == null) {
						return null;
					}

					InputStream content = response.getEntity().getContent();
					try {
						bitmap = BitmapUtil.decodeStream(content, img.getWidth(), img.getHeight());
					} finally {
						content.close();
					}

					// Saves under the same names as the ImageView variant, so either view type can
					// later find the file on disk.
					if (bitmap != null && !bitmap.isRecycled()) {
					    FileCache fileCache=new FileCache(BaseApplication.getInstance());
					    if(isThumb){ 
					        fileCache.saveBitmap2file(bitmap, fUrl);
				        }else {
				            fileCache.saveBitmap2file(bitmap, fUrl+"full");
				        }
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

			@Override
			protected void onPostExecute(Bitmap result) {
				BitmapUtil.removeUrl(fUrl);
				// The loading state ends in every case; the tip is shown when no bitmap came back
				// or the view's tag has moved to another URL.
				img.dissmissLoading();
				if (result != null && !result.isRecycled() && fUrl.equals((String)img.getTag())) {
					img.setImageBitmap(result);
				}else {
					img.showTip();
				}
			};

		}.execute(url);
	}

	/**
	 * 下载图片
	 * @param url
	 */
	private static void downLoadImg(String url,final SmartImageView img) {
		//原链接地址
		final String fUrl=url;
		StorageServiceManager storageServiceManager = new StorageServiceManager();
		final IStorageService iStorageService=storageServiceManager.getStorageService(BaseApplication.getInstance(), 
				IStorageService.StorageType.CLOUD_APP, new StorageResponse.Listener<CloudStoragePojo>() {
            @Override
            public void onResponse(CloudStoragePojo res) {
            	// Unlike the ImageView variant, each failure branch here shows the tip: no file
            	// name, a missing or empty file, a failed decode, or a tag that has moved on.
            	img.dissmissLoading();
            	BitmapUtil.removeUrl(fUrl);
            	//获取不同的存储类型对应的文件路径
            	String fileUrl =res.getName();
            	if (StringUtils.isEmpty(fileUrl)) {
            		img.showTip();
            	}else {
            	    FileCache fileCache=new FileCache(BaseApplication.getInstance());
            	    File tempFile = new File(fileUrl); 
                    if (tempFile.exists() && tempFile.length() > 0) {
                        Bitmap bitmap = BitmapUtil.decodeStream(tempFile, img.getWidth(), img.getHeight());
                        if (bitmap != null && !bitmap.isRecycled() && fUrl.equals((String)img.getTag())) {
                            img.setImageBitmap(bitmap); 
                            //本地缓存图片
                            File thumbFile=fileCache.getFile(fUrl);
                            if (!thumbFile.exists() && thumbFile.length() <= 0) {
                                fileCache.saveBitmap2file(bitmap, fUrl);
                            }
                        }else
                            img.showTip();
                        
                    }else {
                        img.showTip();
                    }
		        }
            }
		});
		iStorageService.downFile(url);
	}

    /**
     * Handles loadHandler messages by taking the waiting view out of viewMap by the message's key
     * and setting the bitmap. A key with no waiting view, such as one already served from a cache,
     * leaves nothing to update.
     */
    @Override
    public void callBack(Message msg) {
        String key = msg.getData().getString("key");
        Bitmap bitmap = msg.getData().getParcelable("bitmap");
        // remove both fetches and clears the entry in one step, so a second message with the same
        // key finds no view.
        ImageView view = viewMap.remove(key);
        if(view != null) {
            view.setImageBitmap(bitmap);
        }
        
        
    }  

}
