/*
 * Implements IStorageService as a front that picks a concrete AbstractStorageService for the cloud
 * in use and forwards each request to it. Object operations (list, put, get, move, create
 * directory, rename) take the cloud type from the caller, build a service through
 * getStorageService(type) and run on the calling thread. The file operations, the video calls and
 * deleteObject instead resolve the cloud from the stored StorageType through CloudServiceImpl and
 * run off the calling thread: file operations run in AsyncStorageTask, whose result reaches the
 * listener, and the rest run through ThreadUtils. Which constructor was used decides which
 * callback fields are set, and so which service constructors can receive them.
 */
package com.huawei.netopen.smarthome.interfaces.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.JsCallback;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.interfaces.storage.impl.AmazonStorageServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudStorageServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.impl.OceanStorageServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.impl.WoCloudStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.storage.StorageConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class StorageServiceAdapter implements IStorageService
{
    private static final String TAG = StorageServiceAdapter.class.getName();
    /**
     * Operation keys passed to AsyncStorageTask and compared in doInBackground to choose which
     * service method runs.
     */
    private static final String GET_FILE_LIST = "getFileList";
    private static final String GET_FILE_ICON = "getFileIcon";
    private static final String DOWN_FILE = "downFile";
    private static final String DELETE_FILE = "deleteFile";
    private static final String GET_FILE_URL = "getFileUrl";
    
    private Context context;
    
    /**
     * Receives every AsyncStorageTask result in onPostExecute. Only the first constructor sets it,
     * so file requests from adapters built the other ways deliver no result.
     */
    private StorageResponse.Listener<CloudStoragePojo> listener;
    
    /**
     * The storage type chosen by the client, set by the first constructor or setStorageType.
     * getStorageService() and AsyncStorageTask resolve the actual cloud from it. After the other
     * constructors it is null unless set later.
     */
    private StorageType cloudType;
    
    private String app;
    
    /**
     * handler, callBackFunc and processBack are set only by the second constructor and are passed
     * into the Wo, Amazon and netopen services that getStorageService(type) builds.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    private String callBackFunc;
    
    private String processBack;
    
    /**
     * Set only by the third constructor. When present, it makes oceanstor_s3 services report
     * through the page callback instead of the listener.
     */
    private JsCallback jsCallback;
    
    public StorageServiceAdapter(Context context, StorageType cloudType,
        StorageResponse.Listener<CloudStoragePojo> listener)
    {
        this.context = context;
        this.listener = listener;
        this.cloudType = cloudType;
    }
    
    public StorageServiceAdapter(Context context, String app,
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler, String callBackFunc, String processBack)
    {
        this.context = context;
        this.app = app;
        this.handler = handler;
        this.callBackFunc = callBackFunc;
        this.processBack = processBack;
    }
    
    public StorageServiceAdapter(Context context, String app, JsCallback jsCallback)
    {
        this.context = context;
        this.app = app;
        this.jsCallback = jsCallback;
    }
    
    /**
     * Builds a new service on every call; nothing is cached between calls. wo and any type without
     * its own branch both refresh the Wo token first and get a WoCloudStorageService, so a type
     * such as wo_s3 still gets a service and is only logged. A netopen service must be initialised
     * with context and listener before it is used.
     */
    private AbstractStorageService getStorageService(ICloudService.CloudType cloudType)
    {
        AbstractStorageService ass = null;
        if (cloudType == ICloudService.CloudType.wo)
        {
            freshToken(cloudType);
            ass = new WoCloudStorageService(app, handler, callBackFunc, processBack);
        }
        else if (cloudType == ICloudService.CloudType.amazon_s3)
        {
            ass = new AmazonStorageServiceImpl(app, handler, callBackFunc, processBack);
        }
        else if (cloudType == ICloudService.CloudType.netopen)
        {
            ass = new CloudStorageServiceImpl(app, handler, callBackFunc, processBack);
            ((CloudStorageServiceImpl)ass).init(context, listener);
        }
        else if (cloudType == ICloudService.CloudType.oceanstor_s3)
        {
            if (jsCallback != null)
            {
                ass = new OceanStorageServiceImpl(context, app, jsCallback);
            }
            else
            {
                ass = new OceanStorageServiceImpl(context, listener);
            }
            
        }
        else
        {
            Logger.error(TAG, "cloudType = " + cloudType);
            freshToken(cloudType);
            ass = new WoCloudStorageService(app, handler, callBackFunc, processBack);
        }
        return ass;
    }
    
    /**
     * Takes effect the next time getStorageService() runs, including inside a task that has not
     * yet reached doInBackground.
     */
    @Override
    public void setStorageType(StorageType cloudType)
    {
        this.cloudType = cloudType;
    }
    
    /**
     * Resolves the cloud from the stored StorageType through CloudServiceImpl.getConlectCloudType,
     * then builds the matching service. Unlike the typed variant it has no fallback: a result such
     * as wo_s3, or null, leaves ass null, and every caller checks for that. Here Amazon is built
     * with context and listener instead of the handler fields.
     */
    private AbstractStorageService getStorageService()
    {
        CloudServiceImpl cloudService = new CloudServiceImpl();
        ICloudService.CloudType cloud = cloudService.getConlectCloudType(context, this.cloudType);
        AbstractStorageService ass = null;
        if (cloud == ICloudService.CloudType.wo)
        {
            freshToken(cloud);
            ass = new WoCloudStorageService(app, handler, callBackFunc, processBack);
        }
        else if (cloud == ICloudService.CloudType.amazon_s3)
        {
            ass = new AmazonStorageServiceImpl(context, listener);
        }
        else if (cloud == ICloudService.CloudType.oceanstor_s3)
        {
            if (jsCallback != null)
            {
                ass = new OceanStorageServiceImpl(context, app, jsCallback);
            }
            else
            {
                ass = new OceanStorageServiceImpl(context, listener);
            }
            
        }
        else if (cloud == ICloudService.CloudType.netopen)
        {
            ass = new CloudStorageServiceImpl(app, handler, callBackFunc, processBack);
            ((CloudStorageServiceImpl)ass).init(context, listener);
        }
        return ass;
    }
    
    /**
     * Acts only when the shared Wo access token is null. It then creates the Wo connector through
     * ConnectorFactory and calls accessWOCloud, so an existing token is reused as it is. The
     * cloudType argument is only logged.
     */
    public void freshToken(ICloudService.CloudType cloudType)
    {
        if (StorageConstants.WO_CLOUD.getAccessToken() == null)
        {
            Logger.error(TAG, "token is  null = "+cloudType);
            WoConnector woConnector = (WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY);
            woConnector.accessWOCloud();
        }
    }
    
    @Override
    public List<StorageObject> listObject(ICloudService.CloudType type, String path)
    {
        
        Logger.error(TAG,"StroageServiceImpl listObject");
        // A null type yields an empty list instead of null, so callers can iterate the result
        // without checking.
        if (type == null)
        {
            Logger.error(TAG, " param is null");
            return new ArrayList<StorageObject>(0);
        }
        AbstractStorageService ass = this.getStorageService(type);
        // getStorageService(type) returns a service on every branch, so no null check is needed
        // before this call.
        return ass.listObject(context, type, path);
    }
    
    @Override
    public void putObject(ICloudService.CloudType type, String path, StorageObject srcObj, Timer timer)
    {
        if (type == null || path == null || srcObj == null)
        {
            Logger.error(TAG, " param is null");
            return;
        }
        // The source URL and type must both be set before a service is built. Like the null checks
        // above, a failure only logs and returns, so the caller gets no signal.
        if (srcObj.getUrl() == null || srcObj.getType() == null)
        {
            Logger.error(TAG, " srcObj name or type is error.");
            return;
        }
        AbstractStorageService ass = this.getStorageService(type);
        ass.putObject(context, type, path, srcObj, timer);
        
    }
    
    @Override
    public StorageObject getObject(ICloudService.CloudType type, String path)
    {
        if (type == null || path == null)
        {
            Logger.error(TAG, " param is null");
            return null;
        }
        AbstractStorageService ass = this.getStorageService(type);
        return ass.getObject(context, type, path);
    }
    
    @Override
    public void deleteObject(final String path)
    {
        if (path == null)
        {
            Logger.error(TAG, " param is null");
            return;
        }
        // Uses the resolved cloud instead of a caller-given type and passes null as the cloud type
        // to the service. The delete runs on a ThreadUtils worker; when no service resolves, the
        // request is only logged.
        final AbstractStorageService service = this.getStorageService();
        if (service == null)
        {
            Logger.debug(TAG, "service is null");
        }
        else
        {
            ThreadUtils.execute(new Runnable()
            {
                
                @Override
                public void run()
                {
                    service.deleteObject(context, null, path);
                }
            });
        }
        
    }
    
    @Override
    public void moveObject(ICloudService.CloudType type, String srcPath, String destPath)
    {
        if (type == null || srcPath == null || destPath == null)
        {
            Logger.error(TAG, " param is null");
            return;
        }
        AbstractStorageService ass = this.getStorageService(type);
        ass.moveObject(context, type, srcPath, destPath);
    }
    
    @Override
    public void createDirectory(ICloudService.CloudType type, String srcPath, String folderName)
    {
        if (type == null || srcPath == null || folderName == null)
        {
            Logger.error(TAG, " param is null");
            return;
        }
        AbstractStorageService ass = this.getStorageService(type);
        ass.createDirectory(context, type, srcPath, folderName);
    }
    
    @Override
    public void renameObject(ICloudService.CloudType type, String srcPath, String newName)
    {
        if (type == null || srcPath == null || newName == null)
        {
            Logger.error(TAG, " param is null");
            return;
        }
        AbstractStorageService ass = this.getStorageService(type);
        ass.renameObject(context, type, srcPath, newName);
    }
    
    @Override
    public void getFileList(FileReqPojo fileReqPojo)
    {
        AsyncStorageTask task = new AsyncStorageTask(fileReqPojo, GET_FILE_LIST);
        // executeOnExecutor with the thread pool lets several file requests run at the same time
        // instead of queueing on AsyncTask's default serial executor. The empty String array is
        // the params argument, which the task does not read.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    
    @Override
    public void getFileIcon(String url)
    {
        AsyncStorageTask task = new AsyncStorageTask(url, GET_FILE_ICON);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    
    @Override
    public void uploadVideo(String url)
    {
        // The service is resolved on the calling thread; only the upload itself goes to a pool
        // thread through MyRunnable with upload set to true.
        AbstractStorageService service = this.getStorageService();
        if(service == null)
        {
            Logger.debug(TAG, "service is null");
        }
        else
        {
            ThreadUtils.execute(new MyRunnable(service, url, true));
        }

    }
    @Override
    public void getVideo(String url)
    {
        // Same path as uploadVideo, with upload false so the worker calls getVideo.
        AbstractStorageService service = this.getStorageService();
        if(service == null)
        {
            Logger.debug(TAG, "service is null");
        }
        else
        {
            ThreadUtils.execute(new MyRunnable(service, url, false));
        }    }
    
    @Override
    public void downFile(String url)
    {
        AsyncStorageTask task = new AsyncStorageTask(url, DOWN_FILE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    
    @Override
    public void deleteFile(String url)
    {
        AsyncStorageTask task = new AsyncStorageTask(url, DELETE_FILE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    
    @Override
    public void getFileUrl(String url)
    {
        AsyncStorageTask task = new AsyncStorageTask(url, GET_FILE_URL);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    
    /**
     * Runs one file operation, named by operType, off the main thread and gives its
     * CloudStoragePojo to the adapter's listener. As an inner class it reads the adapter's
     * context, cloudType and listener when it runs, not when it is created.
     */
    private class AsyncStorageTask extends AsyncTask<String, String, CloudStoragePojo>
    {
        private FileReqPojo fileReqPojo;
        
        private String operType;
        
        private String url;
        
        /**
         * Used only for getFileList; url stays null.
         */
        public AsyncStorageTask(FileReqPojo fileReqPojo, String operType)
        {
            this.fileReqPojo = fileReqPojo;
            this.operType = operType;
        }
        
        /**
         * Used for the operations that take a URL; fileReqPojo stays null.
         */
        public AsyncStorageTask(String url, String operType)
        {
            this.url = url;
            this.operType = operType;
        }
        
        @Override
        protected CloudStoragePojo doInBackground(String... params)
        {
            // The service is resolved on the background thread, so the CloudServiceImpl lookup
            // does not block the caller.
            AbstractStorageService ass = getStorageService();
            CloudStoragePojo pojo = null;
            
            if (ass == null)
            {
                pojo = new CloudStoragePojo(); // 不能是NULL
            }
            else
            {
                CloudServiceImpl cloudService = new CloudServiceImpl();
                CloudParam cp = cloudService.getCloudParam(context, cloudType);
                
                // A netopen service needs the stored CLOUD_STORAGE_DOMAIN. When it is empty, the
                // token is refreshed once and the domain is read again; a second empty read ends
                // the task with an empty result and never calls the service.
                if (ass instanceof CloudStorageServiceImpl
                    && Util.isEmpty(BaseSharedPreferences.getString("CLOUD_STORAGE_DOMAIN")))
                {
                    cloudService.freshCloudStorageToken(context);
                    if (Util.isEmpty(BaseSharedPreferences.getString("CLOUD_STORAGE_DOMAIN")))
                    {
                        return new CloudStoragePojo();
                    }
                }
                else if (ass instanceof AmazonStorageServiceImpl)
                {
                    // Amazon parameters are fetched again when the cached ones are too old. For
                    // example, with cloudDate = 1,000,000 and now = 4,400,000, 3,300,000 +
                    // 1,000,000 = 4,300,000 is below now, so getNewAppCloudParam runs.
                    if (cp != null)
                    {
                        long cloudDate = cp.getCloudCashDate();
                        long nowDate = new Date().getTime();
                        // 当前时间大于存储时间 时间确保暂定55分钟（现有到一个小时）
                        if (3300000L + cloudDate < nowDate)
                        {
                            cp = cloudService.getNewAppCloudParam(context);
                        }
                    }
                    // Account, bucket id and password must all be non-empty. One more fetch is
                    // tried, and a second failure returns an empty result. cp only decides here
                    // whether the call goes ahead; it is not passed to the service.
                    if (cp == null || Util.isEmpty(cp.getAccount()) || Util.isEmpty(cp.getBucketId())
                        || Util.isEmpty(cp.getPassword()))
                    {
                        Logger.error(TAG, "amz cp is null");
                        cp = cloudService.getNewAppCloudParam(context);
                        if (cp == null || Util.isEmpty(cp.getAccount()) || Util.isEmpty(cp.getBucketId())
                            || Util.isEmpty(cp.getPassword()))
                        {
                            Logger.error(TAG, "amz cp is null agin");
                            return new CloudStoragePojo();
                        }
                    }
                }
                
                // operType chooses the service method; an unknown key yields an empty result
                // instead of null.
                if (GET_FILE_LIST.equals(operType))
                {
                    Logger.debug(TAG, "GET_FILE_LIST");
                    pojo = ass.getFileList(fileReqPojo);
                }
                else if (GET_FILE_ICON.equals(operType))
                {
                    Logger.debug(TAG, "getFileIcon url:" + url);
                    pojo = ass.getFileIcon(url);
                }
                else if (DOWN_FILE.equals(operType))
                {
                    Logger.debug(TAG, "downFile url:" + url);
                    pojo = ass.downFile(url);
                }
                else if (DELETE_FILE.equals(operType))
                {
                    pojo = ass.deleteFile(url);
                }
                else if (GET_FILE_URL.equals(operType))
                {
                    pojo = ass.getFileUrl(url);
                }
                else
                {
                    pojo = new CloudStoragePojo();
                }
            }
            return pojo;
        }
        
        /**
         * AsyncTask runs this on the main thread. Without a listener the result is dropped after a
         * debug log. A null result is replaced by an empty CloudStoragePojo, so the listener never
         * receives null.
         */
        @Override
        protected void onPostExecute(CloudStoragePojo storagePojo)
        {
            if (listener == null)
            {
                Logger.debug(TAG, "listener is null");
            }
            else
            {
                if (storagePojo == null)
                {
                    listener.onResponse(new CloudStoragePojo());
                    Logger.debug(TAG, "storagePojo is null");
                }
                else
                {
                    listener.onResponse(storagePojo);
                }
            }
        }
    }
    /**
     * Static, so it holds no reference to the adapter. It calls service.uploadVideo or
     * service.getVideo on a pool thread.
     */
    private static class MyRunnable implements Runnable
    {
        private AbstractStorageService service;
        
        private String url;
        
        /**
         * true runs uploadVideo and false runs getVideo, both with the same url.
         */
        private boolean upload;
        
        MyRunnable(AbstractStorageService service, String url, boolean upload)
        {
            this.service = service;
            this.url = url;
            this.upload = upload;
        }
        
        @Override
        public void run()
        {
            if (upload)
            {
                service.uploadVideo(url);
            }
            else
            {
                service.getVideo(url);
            }
        }
    }
}
