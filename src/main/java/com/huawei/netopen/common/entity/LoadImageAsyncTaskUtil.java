/*
 * Fetches app icon images from the server for a list of app IDs, decodes each one into a bitmap,
 * caches it, and passes the collected bitmaps to a callback. The background step calls getAPPImage
 * only when the ID list is non-null. getAPPImage sends the session token, client ID and IDs
 * through HttpProxy. Its response handler decodes each record with imageStrToBitmap, puts the
 * bitmap in appBmpMap, and queues saveImageFileCache on a worker thread. It then merges the
 * returned IDs into a stored set and calls LoadImageCallback with image type 2.
 */
package com.huawei.netopen.common.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadImageAsyncTaskUtil extends
        AsyncTask<Void, Void, List<String>> {
    private static final String TAG = LoadImageAsyncTaskUtil.class.getName();

    /**
     * Passed to the callback as imageType so the receiver can tell that the map holds app images.
     */
    private static final int IMAGE_TYPE_APP = 2;

    private Context mContext;

    /**
     * Filled by the response handler and keyed by appID; the callback receives this same map
     * object.
     */
    private Map<String, Bitmap> appBmpMap = new HashMap<String, Bitmap>();

    private LoadImageCallback mImageRes;

    private List<String> appIDlist;

    private List<String> symbolicNames;


    public LoadImageAsyncTaskUtil(Context context,
                                  LoadImageCallback mImageRes,
                                  List<String> appIDlist,
                                  List<String> symbolicNames) {
        mContext = context;
        this.mImageRes = mImageRes;
        this.appIDlist = appIDlist;
        this.symbolicNames = symbolicNames;
        Logger.debug(TAG, "this.symbolicNames = " + this.symbolicNames);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // With a null list no request is sent, so the callback never fires.
        if (appIDlist != null) {
            getAPPImage(appIDlist);
        }
        // The task result is always null; the images are delivered through the callback instead.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<String> result) {
        super.onPostExecute(result);
    }

    /**
     * Called once per successful, fully parsed response, with the image type code and the
     * appID-to-bitmap map.
     */
    public interface LoadImageCallback {
        void showImageWhenCallback(int imageType, final Map<String, Bitmap> map);
    }

    public void getAPPImage(List<String> appID) {
        JSONObject mJsonObject = new JSONObject();
        // If a put fails, the exception is only logged and the request still goes out with the
        // fields added so far.
        try {
            mJsonObject.put("token",
                    BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("appIDs", Util.listToJsonStr(appID));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // The outcome arrives asynchronously through the anonymous HttpResponse below, not as a
        // return value.
        HttpProxy.getInstance().get(null,
                TAG,
                "rest/getAppImage?",
                mJsonObject,
                null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // appList is read as text and then parsed again into an array.
                            JSONArray appImageArray = new JSONArray(response.getString("appList"));
                            JSONObject record;
                            String appID;
                            String image;
                            String imageAbstract;
                            Bitmap imgBitmap;
                            Set<String> imgAppIdSet = new HashSet<>();
                            // A record missing appID, image or imageAbstract throws JSONException
                            // and ends the loop. Earlier records stay in appBmpMap and their saves
                            // are already queued, but the stored ID set is not updated and the
                            // callback is skipped.
                            for (int i = 0; i < appImageArray.length(); i++) {
                                record = appImageArray.getJSONObject(i);
                                appID = record.getString("appID");
                                image = record.getString("image");
                                imageAbstract = record.getString("imageAbstract");
                                imgAppIdSet.add(appID);
                                // imgBitmap is null when decoding fails; it is still put in the
                                // map and passed on for saving.
                                imgBitmap = imageStrToBitmap(image);
                                appBmpMap.put(appID, imgBitmap);
                                saveImageFileCache(appID, imgBitmap, imageAbstract);
                            }
                            // Merges new IDs with the set already stored under
                            // imageAbstract/imageAppIdSet, so IDs accumulate across calls. For
                            // example, stored {a,b} plus response {b,c} gives {a,b,c}. An empty
                            // appList leaves the stored set untouched.
                            if (!imgAppIdSet.isEmpty()) {
                                Set<String> imgAppIdSetInCatche =
                                        BaseSharedPreferences.getStringSet("imageAbstract",
                                                "imageAppIdSet");
                                if (!imgAppIdSetInCatche.isEmpty()) {
                                    imgAppIdSet.addAll(imgAppIdSetInCatche);
                                }
                                BaseSharedPreferences.setStringSet("imageAbstract",
                                        "imageAppIdSet",
                                        imgAppIdSet);
                            }
                            // Runs even when appList was empty, in which case the map may contain
                            // nothing new.
                            mImageRes.showImageWhenCallback(IMAGE_TYPE_APP, appBmpMap);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "getAPPImage", error);
                    }
                });
    }

    /**
     * Save the picture to the local file cache folder
     *
     */
    public void saveImageFileCache(final String symbolicname, final Bitmap imgBitmap,
                                   final String imageAbstract) {
        // The preference write and the file write both run on a ThreadUtils worker, so they may
        // finish after the callback has already shown the images.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The abstract is recorded under the name even when no bitmap is written.
                BaseSharedPreferences.setString("imageAbstract", symbolicname, imageAbstract);
                if (imgBitmap != null) {
                    FileCache fileCache = new FileCache(mContext);
                    FileOutputStream fos = null;
                    File cacheDir = new File(fileCache.getCacheDirPath() + File.separator);
                    File file = new File(fileCache.getCacheDirPath() + File.separator + symbolicname);
                    try {
                        // Names that resolve outside the cache directory, for example ones
                        // containing "..", are logged and skipped.
                        if (!isInsideDir(cacheDir, file)) {
                            Logger.error(TAG, "saveImage FileCache invalid file name");
                            return;
                        }
                        fos = new FileOutputStream(file);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "saveImage FileCache IOException");
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths after resolving links and "..". The trailing separator stops a
     * sibling directory from matching by prefix: with base /data/cache/, /data/cache2/x fails
     * while /data/cache/x passes.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Base64-decodes the text and decodes the bytes at half size in each dimension, so a 200x100
     * image becomes 100x50. RGB_565 stores 2 bytes per pixel and drops alpha. Returns null when
     * the bytes are not a decodable image.
     */
    public Bitmap imageStrToBitmap(String imgInfo) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream is = new ByteArrayInputStream(Base64.decode(imgInfo));
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            Logger.error(TAG, "", e);
        }
        return bitmap;
    }
}
