/*
 * Lets the user browse folders on the ONT device's storage and pick one as the target for creating
 * a folder, or for copying or moving the files named in oprateFileList. Each listing takes two
 * asynchronous steps: getFileNumAsync asks for the entry count of currentONTPath, callBack routes
 * the GET_FILE_NUM reply to handlerGetFileNum, which requests that many entries with
 * getFileListAsync, and the LIST reply is reduced to folders in handlerGetFileList.
 * indicatorItemPathList holds the folder items from ontRootPath down to currentONTPath and grows
 * together with the base class's indicatorNameList. A folder tap pushes one entry onto both lists
 * and sets indicatorPushed, so a failed reply can pop that entry again in undoIndicatorPush. A
 * create, copy or move reply with status 0 ends the activity with RESULT_OK.
 */
package com.huawei.netopen.storage.local;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.BaseChooseFolderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OntChooseFolderActivity extends BaseChooseFolderActivity implements BaseHandler.BaseHandlerCallBack
{
    private static final String TAG = OntChooseFolderActivity.class.getName();
    /**
     * Sort order read from shared preferences and passed with every list request.
     */
    private String storageOrdertype;
    
    /**
     * Paths of the files to copy or move, received from the calling screen; each path is sent as
     * its own request.
     */
    private List<String> oprateFileList = new ArrayList<String>();
    
    /**
     * Rows shown in the list, holding only items whose isFolder is "1" after filtering or loading.
     * The adapter holds this same list, so after the adapter is built the list is changed in place
     * and never reassigned.
     */
    private List<OntFileItem> dataList = new ArrayList<OntFileItem>();
    
    private OntListAdapter adapter;
    
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    private String ontRootPath;// 一级目录为光猫相册等的根目录
    
    /**
     * Target of every list, create, copy and move request; each navigation step sets it before its
     * request goes out.
     */
    private String currentONTPath;// 光猫当前目录
    
    /**
     * Folder items from below the root down to the current folder, one per level; the last item
     * names the current folder.
     */
    private List<OntFileItem> indicatorItemPathList = new ArrayList<OntFileItem>();
    
    /**
     * Set by a folder tap and cleared by onIndicatorClick and undoIndicatorPush, so
     * undoIndicatorPush pops entries only when a tap added them.
     */
    private boolean indicatorPushed;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        topCenterTitle.setText(getResources().getString(R.string.select_move_space));
        
        // Connector replies come back through this handler to callBack on this activity.
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        
        // Must run before refreshIndicatorLayout, because it loads indicatorNameList and
        // indicatorItemPathList from the intent.
        getIntentData();
        
        refreshIndicatorLayout();
        
    }
    
    /**
     * Restores the browsing state handed over by the caller, then builds the adapter and the row
     * click listener.
     */
    private void getIntentData()
    {
        
        storageOrdertype = BaseSharedPreferences.getString("STORAGE_ORDERTYPE");
        
        chooseFolderType = getIntent().getIntExtra("CHOOSE_FOLDER_TYPE", 0);
        oprateFileList = getIntent().getStringArrayListExtra("oprateFileList");
        ontRootPath = getIntent().getStringExtra("ONT_ROOT_PATH");
        
        indicatorNameList = getIntent().getStringArrayListExtra("indicatorNameList");
        indicatorItemPathList = getIntent().getParcelableArrayListExtra("indicatorItemPathList");
        dataList = getIntent().getParcelableArrayListExtra("dataList");
        // When the caller supplies a listing, it is shown at once after non-folders are dropped,
        // and the current folder is the last path item's filepath, or ontRootPath when there are
        // no path items.
        if (null != dataList)
        {
            
            filterFolderList(dataList);
            currentONTPath = indicatorItemPathList.isEmpty() ? ontRootPath
                : indicatorItemPathList.get(indicatorItemPathList.size() - 1).getFilepath();
        }
        else
        {
            dataList = new ArrayList<OntFileItem>();
            // Without a listing, the current folder comes from the last path item's folderpath
            // instead, or ontRootPath, and a fresh listing is requested; the list stays empty
            // until handlerGetFileList fills it.
            if (!indicatorItemPathList.isEmpty())
            {
                currentONTPath =
                    indicatorItemPathList.get(indicatorItemPathList.size() - 1).getFolderpath();
            }
            else
            {
                currentONTPath = ontRootPath;
            }
            ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this,
                currentONTPath);
            
        }
        
        // Built only after dataList has its final object, since later updates go through clear and
        // addAll on this same list.
        adapter = new OntListAdapter(this, dataList);
        
        listviewFolder.setAdapter(adapter);
        
        listviewFolder.setOnItemClickListener(onItemClickListener);
    }
    
    /**
     * Removes in place every item whose isFolder is not "1". The items are collected first and
     * removed together, so the index loop is not shifted by removals. isFolder must be non-null,
     * because equals is called on it.
     */
    private void filterFolderList(List<OntFileItem> dataList)
    {
        ArrayList<OntFileItem> nonFolders = new ArrayList<OntFileItem>();
        for (int i = 0; i < dataList.size(); i++)
        {
            if (!dataList.get(i).isFolder.equals("1"))
            {
                nonFolders.add(dataList.get(i));
            }
        }
        dataList.removeAll(nonFolders);
    }
    
    /**
     * Returns to the folder whose indicator was tapped. indicatorPushed is cleared, so a failed
     * reply for this jump leaves the path lists as they are.
     */
    @Override
    protected void onIndicatorClick(int position)
    {
        
        super.onIndicatorClick(position);
        
        // With four or more path items, position p stands for index offset + p - 1. For example,
        // size 6 gives offset 3, so position 1 selects index 3 and passes index 4 to
        // Util.deleteList. Below four items the offset stays 0.
        int offset = 0;
        if (indicatorItemPathList.size() >= 4)
        {
            offset = indicatorItemPathList.size() - 3;
        }
        // The root is set first; only case 0 keeps this value.
        currentONTPath = ontRootPath;
        indicatorPushed = false;
        
        switch (position)
        {
            case 0:
                
                // Position 0 is the root, so index 0 goes to Util.deleteList and the listing is
                // requested for ontRootPath.
                Util.deleteList(indicatorItemPathList, 0);
                
                ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler,
                    OntChooseFolderActivity.this, currentONTPath);
                break;
            case 1:
            case 2:
            case 3:
                
                Util.deleteList(indicatorItemPathList, offset + position);
                
                // The new current folder is the item just before the index given to
                // Util.deleteList.
                currentONTPath = indicatorItemPathList.get(offset + position - 1).filepath;
                
                ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler,
                    OntChooseFolderActivity.this, currentONTPath);
                break;
            default:
                
                // Any position above 3 drops only the last path item and lists the folder of the
                // item that is last after the drop.
                indicatorItemPathList.remove(indicatorItemPathList.size() - 1);
                
                currentONTPath = indicatorItemPathList.get(indicatorItemPathList.size() - 1).filepath;
                
                ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler,
                    OntChooseFolderActivity.this, currentONTPath);
                break;
        }
        
    }
    
    /**
     * A tap on a folder row opens that folder; taps on other rows do nothing. Taps are ignored in
     * selection mode and while the progress bar shows. The bar stays visible from this tap until a
     * reply handler hides it, so a second navigation cannot start before the first reply arrives.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (!adapter.isSelectState && topProgressBar.getVisibility() != View.VISIBLE)
                {
                    if (((OntFileItem)adapter.getItem(position)).isFolder.equals("1"))
                    {
                        // Both indicator lists grow together here, and undoIndicatorPush pops both
                        // if the listing fails.
                        indicatorNameList.add(((OntFileItem)adapter.getItem(position)).fileName);
                        // 用于指示器item点击时获取当前onittiem
                        indicatorItemPathList.add(((OntFileItem)adapter.getItem(position)));
                        indicatorPushed = true;
                        currentONTPath = ((OntFileItem)adapter.getItem(position)).filepath;
                        
                        topProgressBar.setVisibility(View.VISIBLE);
                        
                        ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler,
                            OntChooseFolderActivity.this,
                            currentONTPath);
                        
                    }
                }
            }
        };
    
    @Override
    protected void backToUpFolder()
    {
        super.backToUpFolder();
    }
    
    @Override
    protected void createFolder(String newFolderName)
    {
        // The CREATE_FOLDER reply goes to handlerCreateFolderResult. The new name is joined onto
        // the current folder, so "trip" in "/photos" becomes "/photos/trip".
        topProgressBar.setVisibility(View.VISIBLE);
        ConnectorFactory.createConnector(Constants.DEVICE.ONT).createFolderAsync(this,
            handler,
            currentONTPath + File.separator + newFolderName);
    }
    
    @Override
    protected void copy()
    {
        // Sends one copy request per path, all to currentONTPath; each reply reaches
        // handlerCopyResult on its own.
        for (int i = 0; i < oprateFileList.size(); i++)
        {
            ConnectorFactory.createConnector(Constants.DEVICE.ONT).copyFileAsync(this,
                handler,
                oprateFileList.get(i),
                currentONTPath);
        }
    }
    
    @Override
    protected void move()
    {
        
        // Same as copy, but each path goes out as a move request, and its reply reaches
        // handlerMoveResult.
        for (int i = 0; i < oprateFileList.size(); i++)
        {
            ConnectorFactory.createConnector(Constants.DEVICE.ONT).moveFileAsync(this,
                handler,
                oprateFileList.get(i),
                currentONTPath);
        }
    }
    
    @Override
    protected void chooseUploadPosition()
    {
        
    }
    
    @Override
    public void callBack(Message msg)
    {
        // Dispatches each connector reply by msg.what and ignores codes it does not know. The move
        // reply is matched on LocalStorageOperate.MOVE_OPERATE, not on an ONT_COMMAND constant.
        switch (msg.what)
        {
            case Constants.ONT_COMMAND.CREATE_FOLDER:
                handlerCreateFolderResult(msg);
                break;
            
            case Constants.ONT_COMMAND.COPY:
                handlerCopyResult(msg);
                break;
            
            case LocalStorageOperate.MOVE_OPERATE:
                handlerMoveResult(msg);
                break;
            
            case Constants.ONT_COMMAND.GET_FILE_NUM:
                // The count reply carries its JSON as a String in msg.obj.
                String numResponse = (String)msg.obj;
                handlerGetFileNum(numResponse);
                
                break;
            
            case Constants.ONT_COMMAND.LIST:
                handlerGetFileList(msg);
                
                break;
            default:
                break;
        }
    }
    
    /**
     * Status "0" finishes the activity with RESULT_OK. Any other status, and any JSONException
     * (including one from a missing Status field), keeps the screen open with the progress bar
     * hidden.
     */
    private void handlerCreateFolderResult(Message msg)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(msg.obj.toString());
            if (jsonObj.getString("Status").equals("0"))
            {
                ToastUtil.showToastByApplication(getString(R.string.create_folder_success));
                
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                topProgressBar.setVisibility(View.GONE);
                ToastUtil.showToastByApplication(getString(R.string.create_folder_failed));
            }
            
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "ont create Folder result has an exception when parse the jsonObject");
            topProgressBar.setVisibility(View.GONE);
        }
    }
    
    private void handlerCopyResult(Message msg)
    {
        // Here msg.obj is a bare status string, not JSON. "0" finishes with RESULT_OK, "1" shows
        // the failure toast, and any other value is ignored. With several files, the first "0"
        // reply closes the screen.
        String status = msg.obj.toString();
        if (status.equals("0"))
        {
            ToastUtil.showToastByApplication(getString(R.string.copy_success));
            topProgressBar.setVisibility(View.VISIBLE);
            setResult(RESULT_OK);
            finish();
        }
        else if (status.equals("1"))
        {
            ToastUtil.showToastByApplication(getString(R.string.copy_failed));
            topProgressBar.setVisibility(View.GONE);
        }
    }
    
    private void handlerMoveResult(Message msg)
    {
        // Uses the same status rules as handlerCopyResult, applied to move replies.
        String status = msg.obj.toString();
        if (status.equals("0"))
        {
            ToastUtil.showToastByApplication(getString(R.string.move_success));
            topProgressBar.setVisibility(View.VISIBLE);
            setResult(RESULT_OK);
            finish();
        }
        else if (status.equals("1"))
        {
            ToastUtil.showToastByApplication(getString(R.string.move_failed));
            topProgressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Turns the FileList array into OntFileItem objects and keeps only folders. It sorts them with
     * Util.orderOntFileList and swaps them into dataList in place.
     */
    private void handlerGetFileList(Message msg)
    {
        topProgressBar.setVisibility(View.GONE);
        String resultString = (String)msg.obj;
        try
        {
            JSONObject jsonObj = new JSONObject(resultString);
            if (jsonObj.getString("Status").equals("0"))
            {
                
                JSONArray jsonArray = JsonUtil.getArrayParameter(jsonObj, "FileList");
                ArrayList<OntFileItem> templist = new ArrayList<OntFileItem>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject json = jsonArray.getJSONObject(i);
                    OntFileItem item = new OntFileItem();
                    item.setInfo(JsonUtil.getParameter(json, "FileName"));
                    item.setFileName(JsonUtil.getParameter(json, "FileName"));
                    // PhysicalFolderName becomes the item's filepath, which later navigation and
                    // the create, copy and move targets use.
                    item.setFilepath(JsonUtil.getParameter(json, "PhysicalFolderName"));
                    item.setIsFolder(JsonUtil.getParameter(json, "IsFolder"));
                    item.setFileSize(JsonUtil.getParameter(json, "FileSize"));
                    item.setCreatetime(JsonUtil.getParameter(json, "ModifiedTime"));
                    item.setIsFolder(JsonUtil.getParameter(json, "IsFolder"));
                    item.setImgId(OntUtil.getInstance()
                        .getImgIdByFileInfo(item.getIsFolder(), item.getFileName()));
                    if (item.isFolder.equals("1"))
                    {
                        templist.add(item);
                    }
                    
                }
                // Clearing and refilling the same list keeps the adapter, which holds this object,
                // in step.
                dataList.clear();
                dataList.addAll(Util.orderOntFileList(templist));
                adapter.notifyDataSetChanged();
                refreshIndicatorLayout();
                // Moves the selection back to the first row of the newly shown folder.
                listviewFolder.requestFocusFromTouch();
                listviewFolder.setSelection(0);
                
            }
            else
            {
                topProgressBar.setVisibility(View.GONE);
                Logger.error(TAG, "ont LIST result has an exception when parse the jsonObject");
                // On failure the list keeps the previous folder's rows, and an indicator entry
                // just pushed by a tap is removed.
                undoIndicatorPush();
                
            }
        }
        catch (JSONException e)
        {
            topProgressBar.setVisibility(View.GONE);
            Logger.error(TAG, "ont LIST result has an exception when parse the jsonObject");
            undoIndicatorPush();
        }
        
    }
    
    /**
     * Second step of a listing. On status "0" it reads FileNum and requests exactly that many
     * entries of currentONTPath, sorted by storageOrdertype. A bad status or unparsable JSON hides
     * the progress bar and undoes a pending push.
     */
    private void handlerGetFileNum(String numResponse)
    {
        
        try
        {
            JSONObject jsonObj = new JSONObject(numResponse);
            if (jsonObj.getString("Status").equals("0"))
            {
                int fileNum = jsonObj.getInt("FileNum");
                
                ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileListAsync(handler,
                    OntChooseFolderActivity.this,
                    currentONTPath,
                    fileNum,
                    storageOrdertype);
            }
            else
            {
                topProgressBar.setVisibility(View.GONE);
                Logger.error(TAG, "ont GET_FILE_NUM result Status is error");
                undoIndicatorPush();
            }
            
        }
        catch (JSONException e)
        {
            topProgressBar.setVisibility(View.GONE);
            Logger.error(TAG, "ont GET_FILE_NUM result has an exception when parse the jsonObject");
            undoIndicatorPush();
        }
    }
    
    private void undoIndicatorPush()
    {
        // Pops the last entry from both indicator lists only when indicatorPushed is set. Clearing
        // the flag makes a repeated failure remove nothing more.
        if (indicatorPushed)
        {
            indicatorNameList.remove(indicatorNameList.size() - 1);
            indicatorItemPathList.remove(indicatorItemPathList.size() - 1);
            indicatorPushed = false;
        }
    }
    
}
