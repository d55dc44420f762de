/*
 * Sends storage commands to a gateway plugin and hands the replies back through an Android
 * handler. Most request methods build two JSON objects and give them to SendLocalMSG with a
 * command code. The header holds RPCMethod, a fresh ID, Plugin_Name and Version, and the parameter
 * object holds CmdType, a fresh SequenceId and the command's own fields. Rename, copy, move and
 * delete go instead to the LocalStorageOperate singleton with its token. The disc list is fetched
 * on a worker thread through OntSyncConnector, and batch transfers go to a new OntSyncConnector
 * together with the inherited progressListener. Each boolean method returns true whatever happens,
 * so JSON or I/O failures show up only in the log.
 */
package com.huawei.netopen.common.dao;

import android.content.Context;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.parameter.FileInfoParameter;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.storage.tycloud.FileMD5;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.SendLocalMSG;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.storage.local.LocalStorageOperate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OntConnector extends DaoConnector
{
    /**
     * Log tag used by some calls here; other calls pass their own literal tags instead.
     */
    private static final String TAG = "OntAsyncConnector";
    
    /**
     * Constant answer: this connector always reports true.
     */
    public boolean isDiscListAsync()
    {
        return true;
    }
    
    /**
     * Turns each array element into a FamilyStorageBean. A null array yields an empty list rather
     * than null. An element that lacks one of the five keys, or holds a value of the wrong type,
     * throws JSONException; it is logged and skipped while the others are kept. For example, three
     * elements where the second has no FreeSize give a list of two beans. Sizes are copied as
     * reported and never checked against each other, and every bean gets storage flag 2.
     */
    @Override
    public List<FamilyStorageBean> getDiscList(JSONArray disklist)
    {
        ArrayList<FamilyStorageBean> list = new ArrayList<FamilyStorageBean>();
        JSONObject js;
        if (disklist != null)
        {
            for (int i = 0; i < disklist.length(); i++)
            {
                try
                {
                    js = disklist.getJSONObject(i);
                    String name = js.getString("DiscName");
                    String mountPath = js.getString("MountPath");
                    long totalSize = js.getLong("TotalSize");
                    long freeSize = js.getLong("FreeSize");
                    long usedSize = js.getLong("UsedSize");
                    FamilyStorageBean fsb = new FamilyStorageBean();
                    fsb.setName(name);
                    fsb.setTotalSize(totalSize);
                    fsb.setFreeSize(freeSize);
                    fsb.setUsedSize(usedSize);
                    fsb.setStorageFlag(2);
                    fsb.setMountPath(mountPath);
                    list.add(fsb);
                }
                catch (JSONException e)
                {
                    
                    Logger.error(TAG, "JSONException", e);
                }
            }
        }
        return list;
    }
    
    /**
     * Returns at once. The lookup runs on a ThreadUtils worker, and the result arrives later as a
     * GET_DISC_INF message on myHandler.
     */
    @Override
    public void getDiscList(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mctx)
    {
        GetDiscLstRunnable getDiscLstRunnable = new GetDiscLstRunnable(mctx, myHandler);
        ThreadUtils.execute(getDiscLstRunnable);
    }
    
    /**
     * Static nested class, so it keeps no reference to the outer connector, only the context and
     * handler it is given.
     */
    private static class GetDiscLstRunnable implements Runnable
    {
        final Context mctx;
        
        final BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler;
        
        public GetDiscLstRunnable(Context mctx, BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler)
        {
            this.mctx = mctx;
            this.myHandler = myHandler;
        }
        
        @Override
        public void run()
        {
            // A new synchronous connector is made for each run, and its lookup blocks this worker
            // thread rather than the caller's.
            OntSyncConnector conn = new OntSyncConnector(mctx);
            List<FamilyStorageBean> list = conn.getDiscInfo();
            // A null result posts nothing. The handler then never receives GET_DISC_INF for this request,
            // so callers must not wait on it unconditionally.
            if (list != null)
            {
                // obtainMessage ties the message to this handler, so sendMessage queues the list
                // for delivery on the handler's own looper thread.
                Message msg = myHandler.obtainMessage();
                msg.what = Constants.ONT_COMMAND.GET_DISC_INF;
                msg.obj = list;
                myHandler.sendMessage(msg);
            }
        }
        
    };
    
    /**
     * Queues a RENAME_DISC request that names the disc by its mount path, old name and new name.
     * Returns true even when building the JSON fails, in which case nothing is sent.
     */
    @Override
    public boolean changeDiscName(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mctx, String diskMount, String oldName, String niuName)
    {
        boolean result = true;
        try
        {
            SendLocalMSG sendMsg = new SendLocalMSG(myHandler, mctx);
            // The header identifies the RPC and the target plugin, and the parameter object
            // carries the command. Every request method below builds the same pair.
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            // Util.createID and Util.createSequenceID are called once for each request, so every
            // request carries its own values.
            jsHead.put("ID", Util.createID());
            
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "RENAME_DISC");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("DiscMountPath", diskMount);
            jsonObjPara.put("CurrentDiscName", oldName);
            jsonObjPara.put("NewDiscName", niuName);
            // Each command in this class passes its own code (RENAME_DISC here) to SendLocalMSG. The
            // codes used here are all distinct, and a new command should keep it that way.
            sendMsg.sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.RENAME_DISC);
            Logger.debug(TAG, "Renaming command send success.");
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--141", "when assemble rename_disc message has exception", e);
        }
        return result;
    }
    
    /**
     * Asks for the number of entries in the given folder under code GET_FILE_NUM; the count itself
     * reaches myHandler, not the return value.
     */
    @Override
    public boolean getFileNumAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mCtx, String defaultPath)
    {
        boolean result = true;
        try
        {
            SendLocalMSG sendMsg = new SendLocalMSG(myHandler, mCtx);
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "GET_FILE_NUM");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("FolderName", defaultPath);
            sendMsg.sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.GET_FILE_NUM);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "when assemble rename_disc message has exception", e);
        }
        return result;
        
    }
    
    /**
     * Requests entries 1 through listSize of a folder, sorted by orderType. A null or empty
     * orderType falls back to "Name", so "" sends "Name" while "Time" is passed through unchanged.
     * Both indexes are sent as strings: listSize 50 gives StartIndex "1" and EndIndex "50".
     * listSize is not range-checked, so 0 sends EndIndex "0".
     */
    @Override
    public boolean getFileListAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mCtx, String defaultPath, int listSize,
        String orderType)
    {
        boolean result = true;
        String orderTypeReal;
        // "".equals is evaluated first and returns false for null, so a null orderType reaches the
        // null test without throwing.
        if ("".equals(orderType) || orderType == null)
        {
            orderTypeReal = "Name";
        }
        else
        {
            orderTypeReal = orderType;
        }
        try
        {
            SendLocalMSG sendMsg = new SendLocalMSG(myHandler, mCtx);
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "LIST");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("FolderName", defaultPath);
            jsonObjPara.put("StartIndex", String.valueOf(1));
            jsonObjPara.put("EndIndex", String.valueOf(listSize));
            jsonObjPara.put("OrderType", orderTypeReal);
            sendMsg.sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.LIST);
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--214", "when assemble rename_disc list has exception", e);
        }
        return result;
    }

    /**
     * Note the argument order: Context comes before the handler here, the reverse of the disc and
     * list methods.
     */
    @Override
    public boolean createFolderAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, String path)
    {
        boolean result = true;
        try
        {
            SendLocalMSG sendMsg = new SendLocalMSG(myHandler, mCtx);
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "CREATE_FOLDER");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("FolderName", path);
            sendMsg.sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.CREATE_FOLDER);
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--248", "CREATE_FOLDER", e);
        }
        return result;
    }

    /**
     * Renaming goes through the LocalStorageOperate singleton with its current token, not a JSON
     * request, and its outcome is reported to mhandler by that class.
     */
    @Override
    public boolean changeFileNameAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, String oldName, String niuName)
    {
        boolean result = true;
        LocalStorageOperate localStorageOperate = LocalStorageOperate.getInstance();
        localStorageOperate.rename(LocalStorageOperate.getToken(), mhandler, oldName, niuName);
        return result;
    }

    /**
     * Same delegation as rename: the copy is carried out by LocalStorageOperate under its token.
     */
    @Override
    public boolean copyFileAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, String srcFile, String desFolder)
    {
        boolean result =true;
        LocalStorageOperate localStorageOperate = LocalStorageOperate.getInstance();
        localStorageOperate.copyFile(LocalStorageOperate.getToken(), mhandler, srcFile, desFolder);
        return result;
    }

    /**
     * Delegates the move to LocalStorageOperate; no request is built here.
     */
    @Override
    public boolean moveFileAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, String srcFile, String desFolder)
    {
        boolean result =true;
        LocalStorageOperate localStorageOperate = LocalStorageOperate.getInstance();
        localStorageOperate.move(LocalStorageOperate.getToken(), mhandler, srcFile, desFolder);
        return result;
    }

    /**
     * Delegates the removal to LocalStorageOperate under its token.
     */
    @Override
    public boolean deleteFileAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, String srcFile)
    {
        boolean result =true;
        LocalStorageOperate localStorageOperate = LocalStorageOperate.getInstance();
        localStorageOperate.remove(LocalStorageOperate.getToken(), mhandler, srcFile);
        return result;
    }
    
    /**
     * Sends an UPLOAD_FILE request that carries the target path, the file's MD5 and its length. A
     * JSONException or IOException raised while building or sending is logged, and true is still
     * returned.
     */
    @Override
    public boolean uploadFile(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, File afile, String filePathName)
    {
        boolean result = true;
        try
        {
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "UPLOAD_FILE");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("FilePathName", filePathName);
            // Computing the MD5 of the file contents means the whole file is read before the
            // request is sent.
            jsonObjPara.put("FileMD5", FileMD5.getFileMD5String(afile));
            // File.length() returns 0 for a missing file, so the length field alone does not show
            // that the file exists.
            jsonObjPara.put("FileLength", afile.length());
            // Unlike the other requests, this one passes the file itself along with the JSON,
            // under code UPLOAD_FILE.
            new SendLocalMSG(mHandler, mCtx).sendMessageSync(jsonObjPara, jsHead, afile, Constants.ONT_COMMAND.UPLOAD_FILE);
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--137", "when assemble num message has exception", e);
        }
        catch (IOException e)
        {
            Logger.error("OntAsyncConnector--137", "when assemble num message has exception", e);
        }
        return result;
    }
    
    /**
     * The remote side is described by ontFile (path, name and size), and the local target
     * directory comes from saveFile.getFilePaths(). Only the JSON request is queued here.
     */
    @Override
    public boolean downloadFile(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, FileInfoParameter ontFile,
        FileInfoParameter saveFile)
    {
        boolean result = true;
        try
        {
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "DOWNLOAD_FILE");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("FilePathName", ontFile.getFilePathName());
            jsonObjPara.put("FileName", ontFile.getFileName());
            jsonObjPara.put("FileSize", ontFile.getFileSize());
            jsonObjPara.put("SavePath", saveFile.getFilePaths());
            new SendLocalMSG(mHandler, mCtx).sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.DOWNLOAD_FILE);
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--137", "when assemble num message has exception", e);
        }
        return result;
    }
    
    /**
     * Asks how many files match keywords, sent as Key under code SEARCH_FILE_NUM; the count is
     * delivered to mHandler.
     */
    @Override
    public boolean searchFileNumAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, String keywords)
    {
        boolean result = true;
        try
        {
            SendLocalMSG sendMsg = new SendLocalMSG(mHandler, mCtx);
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "SEARCH_FILE_NUM");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("Key", keywords);
            sendMsg.sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.SEARCH_FILE_NUM);
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--396", "when search num message has exception", e);
        }
        return result;
    }
    
    /**
     * Requests matches 1 through listSize for keywords, using the same string index fields as the
     * folder listing but with no OrderType.
     */
    @Override
    public boolean searchFileListAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, String keywords, int listSize)
    {
        boolean result = true;
        try
        {
            SendLocalMSG sendMsg = new SendLocalMSG(mHandler, mCtx);
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "LIST_SEARCH");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("Key", keywords);
            jsonObjPara.put("StartIndex", String.valueOf(1));
            jsonObjPara.put("EndIndex", String.valueOf(listSize));
            sendMsg.sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.LIST_SEARCH);
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--433", "when search list message has exception", e);
        }
        return result;
    }

    /**
     * Requests a thumbnail of one file, with resolution passed through as the Type field and no
     * check on its value.
     */
    @Override
    public boolean downloadThumbnail(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, String filePath, String fileName,
        String resolution)
    {
        boolean result = true;
        try
        {
            JSONObject jsHead = new JSONObject();
            JSONObject jsonObjPara = new JSONObject();
            jsHead.put("RPCMethod", "Post1");
            jsHead.put("ID", Util.createID());
            jsHead.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsHead.put("Version", "1.0");
            jsonObjPara.put("CmdType", "DOWNLOAD_THUMBNAIL");
            jsonObjPara.put("SequenceId", Util.createSequenceID());
            jsonObjPara.put("FilePathName", filePath);
            jsonObjPara.put("FileName", fileName);
            jsonObjPara.put("Type", resolution);
            
            new SendLocalMSG(mHandler, mCtx).sendMessageSync(jsonObjPara, jsHead, Constants.ONT_COMMAND.DOWNLOAD_THUMBNAIL);
        }
        catch (JSONException e)
        {
            Logger.error("OntAsyncConnector--470", "when assemble thumbnail message has exception", e);
        }
        return result;
    }
    
    /**
     * Batch upload of localist into savePath. It runs in the calling thread with a new
     * OntSyncConnector bound to singleTask, and progress goes to the inherited progressListener.
     */
    @Override
    public void uploadFileAlone(boolean isContinue, Context mCtx, List<File> localist, String savePath, SingleTask singleTask)
    {
        OntSyncConnector connector = new OntSyncConnector(mCtx, singleTask);
        connector.uploadFiles(isContinue, localist, savePath, progressListener);
    }
    
    /**
     * Download counterpart of uploadFileAlone. It passes remotelist, savePath, isContinue and the
     * inherited progressListener to a new OntSyncConnector bound to singleTask, in the calling
     * thread.
     */
    @Override
    public void downloadFileAlone(boolean isContinue, Context mCtx, List<OntFileItem> remotelist, String savePath, SingleTask singleTask)
    {
        OntSyncConnector connector = new OntSyncConnector(mCtx, singleTask);
        connector.downloadFiles(isContinue, remotelist, savePath, progressListener);
    }
    
}
