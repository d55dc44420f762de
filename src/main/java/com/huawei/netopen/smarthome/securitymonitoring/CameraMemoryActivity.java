/*
 * Shows a camera's recordings and snapshots in two tabs, one for files on the phone and one for
 * files in a cloud backup service, and lets the user open, multi-select and delete them. Local
 * files are gathered on a background thread by scanning the camera's storage directory. Cloud
 * files arrive through a BaseHandler as Message callbacks after asynchronous connector requests.
 * The first cloud listing walks down from the root folder to a folder named after the camera
 * serial. Selections made in either list adapter are mirrored into two delete lists. The delete
 * button and the confirmation dialog act on whichever list matches the current tab.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.CameraMemoryListAdapter;
import com.huawei.netopen.common.adapter.CameraWoCloudAdapter;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.CameraFileBean;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.DialogsUtil;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.BackupFileList;
import com.huawei.netopen.storage.wocloud.WoConstants;
import com.huawei.netopen.storage.wocloud.WoResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 摄像机本地存储
 */
public class CameraMemoryActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack
{
    
    private static final String TAG = CameraMemoryActivity.class.getName();
    
    /**
     * Set to this activity in initData; used wherever a Context is needed, including inside
     * anonymous listeners.
     */
    private Context mContext;
    
    private View cameraMemoryTopDefault;
    
    /**
     * Only one of the two lists is visible at a time; setTabSelection switches them.
     */
    private ListView lvLocalStorage, lvCloudStorage;
    
    private LinearLayout llLocalStorage;
    
    /**
     * Backs the local adapter and is indexed directly by openView. getData appends to it, so
     * initData clears it before each rescan to avoid duplicate entries.
     */
    private List<CameraFileBean> cameraListItem = new ArrayList<CameraFileBean>();
    
    /**
     * Holds the cloud entries shown on the right tab. Case 7 of callBack clears it or replaces it,
     * and case 9 removes deleted entries from it.
     */
    private List<BackupFile> dataList = new ArrayList<BackupFile>();
    
    /**
     * Receives the results of every connector request made here and routes them to callBack on
     * this activity.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> woCloudHandler;
    
    private static final int TAB_LEFT_IDX = 0;
    
    private static final int TAB_RIGHT_IDX = 1;
    
    /**
     * The current tab. It decides which list openView reads, which delete list the delete button
     * uses, and what the dialog confirm does.
     */
    private int tagPostion = TAB_LEFT_IDX;
    
    private String cameraDeviceSn;
    
    /**
     * Folder name searched for in the cloud root listing on the way down to the camera's own
     * folder.
     */
    private String woCloudPath = "webCam";
    
    //      摄像机存储路径
    private String dirPath;
    
    /**
     * Cloud folder id to list next. While null, getCloudStorage starts from the root folder id.
     * Once set, later tab switches list this folder directly.
     */
    private String cameraPathId = null;
    
    /**
     * Becomes true once a folder named after the camera serial is found. From then on a folder
     * listing is shown as content instead of being searched for folder names.
     */
    private boolean isCameraPathId = false;
    
    /**
     * Bar holding the delete button. It is shown only while an adapter reports that selected items
     * exist, and hidden on tab change and after deletion.
     */
    private LinearLayout llOperation = null;
    
    /**
     * Found in the shared top bar but kept hidden in this screen.
     */
    private TextView tvEtidor = null;
    
    private TextView tvLocalStorageTab, tvCloudStorageTab;
    
    private ImageView topleftButton, topRightFirstBtn;
    
    private TextView topcenterTitle;
    
    private ProgressBar topProgressBar;
    
    private CameraMemoryListAdapter mCMemoryListAdapter;
    
    private CameraWoCloudAdapter mCloudListAdapter;
    
    /**
     * Despite its name, this holds the local files selected in the local adapter. Its entries are
     * the same objects as in cameraListItem, so remove calls match by equality.
     */
    private List<CameraFileBean> deleteCloudCameraMemory = new ArrayList<CameraFileBean>();
    
    /**
     * Cloud entries selected in the cloud adapter; deleteClould sends them for deletion.
     */
    private List<BackupFile> deleteWoDataList = new ArrayList<BackupFile>();
    
    /**
     * Blocks a second launch of the path chooser before onActivityResult runs; a fast double tap
     * would otherwise start two choosers.
     */
    private boolean ifSettingIconClick = false;
    
    /**
     * The handler is created before anything can start a request. initView must run before
     * initViewData because setTabSelection uses the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_camera_memory);
        woCloudHandler = new BaseHandler<>(this);
        initData();
        initView();
        initViewData();
    }
    
    /**
     * Can run twice: at creation, and after the path chooser returns a change. It empties both
     * lists so a rescan does not duplicate entries.
     */
    private void initData()
    {
        if (cameraListItem != null)
        {
            cameraListItem.clear();
        }
        if (dataList != null)
        {
            dataList.clear();
        }
        mContext = this;
        Intent mIntent = getIntent();
        if (mIntent != null)
        {
            cameraDeviceSn = mIntent.getStringExtra("sn");
        }
        // The storage root is read again on every call, so a path chosen in
        // ChooseLocalPathActivity takes effect on reload.
        String rootPath = BaseSharedPreferences.getString("videoDisplayState", "storagePath-" + cameraDeviceSn);
        dirPath = FileUtil.getCameraPath(mContext, cameraDeviceSn, rootPath);
    }
    
    private void initView()
    {
        lvLocalStorage = (ListView) findViewById(R.id.lv_local_storage);
        lvCloudStorage = (ListView) findViewById(R.id.lv_cloud_storage);
        llLocalStorage = (LinearLayout) findViewById(R.id.ll_local_storage);
        llOperation = (LinearLayout) findViewById(R.id.ll_operation);
        cameraMemoryTopDefault = findViewById(R.id.camera_memory_includ);
        topleftButton = (ImageView) cameraMemoryTopDefault.findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) cameraMemoryTopDefault.findViewById(R.id.topdefault_centertitle);
        topProgressBar = (ProgressBar) cameraMemoryTopDefault.findViewById(R.id.top_progressBar);
        topcenterTitle.setText(R.string.camera_memory);
        tvEtidor = (TextView) cameraMemoryTopDefault.findViewById(R.id.topdefault_righttext);
        // The right-hand text button is hidden, yet it still gets a click listener below.
        tvEtidor.setVisibility(View.GONE);
        ImageView ivDeleteFiles = (ImageView) findViewById(R.id.iv_deleteFiles);
        tvLocalStorageTab = (TextView) findViewById(R.id.tv_local_storage_tab);
        tvLocalStorageTab.setBackgroundResource(R.drawable.tabbtn_left_select);
        tvCloudStorageTab = (TextView) findViewById(R.id.tv_cloud_storage_tab);
        topRightFirstBtn = (ImageView) cameraMemoryTopDefault.findViewById(R.id.topdefault_rightbutton);
        // The top-right icon opens the local path chooser. setTabSelection hides it on the cloud
        // tab.
        topRightFirstBtn.setImageResource(R.drawable.clound_storage_setting);//图标显示为设置
        topRightFirstBtn.setVisibility(View.VISIBLE);
        tvLocalStorageTab.setOnClickListener(this);
        tvCloudStorageTab.setOnClickListener(this);
        topleftButton.setOnClickListener(this);
        ivDeleteFiles.setOnClickListener(this);
        tvEtidor.setOnClickListener(this);
        topRightFirstBtn.setOnClickListener(this);
        // Both lists forward taps to openView. openView picks its data source from tagPostion, not
        // from the list that was tapped.
        lvLocalStorage.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openView(position);
            }
        });
        lvCloudStorage.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openView(position);
            }
        });
        
    }
    
    /**
     * At first call mCMemoryListAdapter is still null, so the local list gets no adapter until the
     * background scan finishes and sets one.
     */
    private void initViewData()
    {
        setTabSelection(tagPostion);
        asyncLoadingLocalStorage(dirPath);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Tab clicks that hit the already selected tab do nothing, so lists are not reset or reloaded
     * needlessly.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.topdefault_rightbutton:
                if (!ifSettingIconClick)
                {
                    ifSettingIconClick = true;
                    Intent intent = new Intent(mContext, ChooseLocalPathActivity.class);
                    intent.putExtra("sn", cameraDeviceSn);
                    // The request code 100 is checked again in onActivityResult.
                    startActivityForResult(intent, 100);//requestCode:100
                }
                break;
            case R.id.tv_local_storage_tab:
                if (tagPostion != TAB_LEFT_IDX)
                {
                    llOperation.setVisibility(View.GONE);
                    tagPostion = TAB_LEFT_IDX;
                    setTabSelection(tagPostion);
                }
                break;
            case R.id.tv_cloud_storage_tab:
                if (TAB_RIGHT_IDX != tagPostion)
                {
                    // Switching tabs hides the delete bar. setTabSelection also resets the adapter
                    // of the tab being shown, which clears its selection state in the UI.
                    llOperation.setVisibility(View.GONE);
                    tagPostion = TAB_RIGHT_IDX;
                    setTabSelection(tagPostion);
                }
                break;
            // The empty check here avoids opening the confirmation dialog when nothing is
            // selected. The dialog rechecks, because the selection can change before the user
            // confirms.
            case R.id.iv_deleteFiles:
                if (tagPostion == TAB_LEFT_IDX)
                {
                    if (deleteCloudCameraMemory == null || deleteCloudCameraMemory.isEmpty())
                    {
                        ToastUtil.show(mContext, R.string.select_file);
                        break;
                    }
                    batchRemove();
                }
                else if (tagPostion == TAB_RIGHT_IDX)
                {
                    if (deleteWoDataList == null || deleteWoDataList.isEmpty())
                    {
                        ToastUtil.show(mContext, R.string.select_file);
                        break;
                    }
                    batchRemove();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Asks for confirmation, then deletes according to the current tab. Local files are deleted at
     * once on this thread. Cloud files are only requested, and the outcome comes back in callBack
     * case 9 or 10.
     */
    private void batchRemove()
    {
        ShowDialogParameter dialogParam = new ShowDialogParameter();
        dialogParam.setTitle(getString(R.string.notice));
        dialogParam.setMsg(getString(R.string.cloud_delete_confirm));
        dialogParam.setStrYes(getString(R.string.cloud_sure));
        dialogParam.setStrNo(getString(R.string.cloud_no));
        DialogsUtil.operationShowDialog(mContext, dialogParam, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if (tagPostion == TAB_LEFT_IDX)
                {
                    if (deleteCloudCameraMemory == null || deleteCloudCameraMemory.isEmpty())
                    {
                        ToastUtil.show(mContext, R.string.select_file);
                    }
                    else
                    {
                        // An item leaves the adapter and cameraListItem only when deleteFile
                        // reports it existed as a regular file. Other items stay listed, but the
                        // selection is still cleared for all of them.
                        for (CameraFileBean cameraFileBean : deleteCloudCameraMemory)
                        {
                            if (deleteFile(cameraFileBean))
                            {
                                mCMemoryListAdapter.deleteItem(cameraFileBean);
                                cameraListItem.remove(cameraFileBean);
                                mCMemoryListAdapter.notifyDataSetChanged();
                            }
                        }
                        deleteCloudCameraMemory.clear();
                        mCMemoryListAdapter.resetList();
                    }
                    llOperation.setVisibility(View.GONE);
                }
                else if (tagPostion == TAB_RIGHT_IDX)
                {
                    if (deleteWoDataList == null || deleteWoDataList.isEmpty())
                    {
                        ToastUtil.show(mContext, R.string.select_file);
                    }
                    else
                    {
                        deleteClould(deleteWoDataList);
                    }
                }
            }
        }, closDlgList);
    }
    
    /**
     * Static, since it needs no activity state: the cancel button only closes the dialog.
     */
    private static DialogInterface.OnClickListener closDlgList = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    };
    
    /**
     * Puts both tabs in their unselected look so setTabSelection only has to highlight one.
     */
    private void clearSelection()
    {
        tvLocalStorageTab.setTextColor(getResources().getColor(R.color.tab_text_defaultcolor));
        tvLocalStorageTab.setBackgroundResource(R.drawable.tabbtn_left_default);
        tvCloudStorageTab.setTextColor(getResources().getColor(R.color.tab_text_defaultcolor));
        tvCloudStorageTab.setBackgroundResource(R.drawable.tabbtn_right_default);
    }
    
    /**
     * Shows one tab's list and hides the other's. The local tab only reattaches the existing
     * adapter. The cloud tab always starts a new listing request, so each switch to it reloads
     * from the server.
     */
    private void setTabSelection(int index)
    {
        clearSelection();
        //恢复选择
        if (index == TAB_LEFT_IDX)
        {
            if (mCMemoryListAdapter != null)
            {
                mCMemoryListAdapter.resetList();
            }
            tvLocalStorageTab.setTextColor(getResources().getColor(R.color.white));
            tvCloudStorageTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
            tvLocalStorageTab.setBackgroundResource(R.drawable.tabbtn_left_select);
            lvCloudStorage.setVisibility(View.GONE);
            lvLocalStorage.setVisibility(View.VISIBLE);
            llLocalStorage.setVisibility(View.VISIBLE);
            topRightFirstBtn.setVisibility(View.VISIBLE);
            // Can pass null before the background scan finishes; onPostExecute then sets the real
            // adapter.
            lvLocalStorage.setAdapter(mCMemoryListAdapter);
        }
        
        if (TAB_RIGHT_IDX == index)
        {
            if (mCloudListAdapter != null)
            {
                mCloudListAdapter.resetList();
            }
            tvCloudStorageTab.setTextColor(getResources().getColor(R.color.white));
            tvLocalStorageTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
            tvCloudStorageTab.setBackgroundResource(R.drawable.tabbtn_right_select);
            lvCloudStorage.setVisibility(View.VISIBLE);
            lvLocalStorage.setVisibility(View.GONE);
            llLocalStorage.setVisibility(View.GONE);
            topRightFirstBtn.setVisibility(View.GONE);
            getCloudStorage();
        }
    }
    
    /**
     * 获取摄像机文件目录
     * 
     * @param path
     * @return
     */
    public List<CameraFileBean> getData(String path)
    {
        // Scans only one level of subdirectories under path, newest index first: files lying
        // directly in path are skipped. Entries go into cameraListItem, and that same list is
        // returned. For example, root/d1/a.mp4 and root/d1/b.jpg give b.jpg then a.mp4, typed 1
        // and 2.
        CameraFileBean mCameraFileBean;
        
        File file = new File(path);
        if (file.exists())
        {
            File[] files = file.listFiles();
            if (files != null && files.length != 0)
            {
                // Both loops run from the end of the listFiles array, so the list shows the
                // reverse of the order listFiles returns.
                for (int k = files.length - 1; k >= 0; k--)
                {
                    File f = files[k];
                    if (f.isDirectory())
                    {
                        File[] fs = f.listFiles();
                        // listFiles returns null for a directory that cannot be read, so that
                        // directory is skipped.
                        if (fs == null)
                        {
                            continue;
                        }
                        for (int j = fs.length - 1; j >= 0; j--)
                        {
                            File temp = fs[j];
                            mCameraFileBean = new CameraFileBean();
                            mCameraFileBean.setPath(temp.getAbsolutePath());
                            String fileSize = FileSizeUtil.getAutoFileOrFilesSize(temp.getAbsolutePath(), mContext);
                            mCameraFileBean.setFileSize(fileSize);
                            mCameraFileBean.setFileName(temp.getName());
                            String fileName = temp.getName();
                            // Type 2 marks files that openView plays in WebcamReplayActivity.
                            // Names ending in 3gp, flv or mp4 get it; every other name gets type
                            // 1, which opens as an image.
                            if (fileName.endsWith("3gp") || fileName.endsWith("flv"))
                            {
                                mCameraFileBean.setType(2);
                            }
                            else if (fileName.endsWith("mp4"))
                            {
                                mCameraFileBean.setType(2);
                            }
                            else
                            {
                                mCameraFileBean.setType(1);
                            }
                            try
                            {
                                Long time = temp.lastModified();
                                mCameraFileBean.setDate(Util.getTimeStr(time));
                            }
                            catch (NumberFormatException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                            mCameraFileBean.setSelect(false);
                            cameraListItem.add(mCameraFileBean);
                        }
                    }
                }
            }
        }
        return cameraListItem;
    }
    
    /**
     * 获取webCam文件迪列表
     */
    private void getCloudStorage()
    {
        // Shows the loading state in the title bar, then lists the camera's folder if already
        // known, else the root. The reply arrives in callBack case 7.
        RestUtil.dataLoading(topcenterTitle, R.string.camera_memory, topProgressBar, 1);
        String folderId = cameraPathId == null ? WoConstants.WO_ROOT_FOLDER_ID : cameraPathId;
        // 获取bak文件夹Id
        ((WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY)).getBakeFolderListAsync(woCloudHandler, mContext, folderId);
    }
    
    /**
     * Groups the checked entries' ids by sourceUri as comma-joined strings, and adds a total size
     * under the "size" key. For example, checked entries (bpicture, a, 10), (bpicture, b, 20) and
     * (bvideo, c, 30) give {bpicture: "a,b", bvideo: "c", size: "60"}. Unchecked entries in the
     * list are left out.
     */
    public void deleteClould(List<BackupFile> dataList)
    {
        topProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> deleteHashMap = new HashMap<String, String>();
        long size = 0;
        for (int i = 0; i < dataList.size(); i++)
        {
            if (dataList.get(i).isChecked)
            {
                String id = dataList.get(i).id;
                String sourceUri = dataList.get(i).sourceUri;
                if (deleteHashMap.containsKey(sourceUri))
                {
                    String ids = deleteHashMap.get(sourceUri);
                    ids = ids + "," + id;
                    deleteHashMap.put(sourceUri, ids);
                }
                else
                {
                    deleteHashMap.put(sourceUri, id);
                }
                size += dataList.get(i).size;
            }
        }
        deleteHashMap.put("size", "" + size);
        ((WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY)).backupdelete(woCloudHandler, mContext, deleteHashMap);
    }
    
    /**
     * Overrides Context.deleteFile to take any absolute path instead of an app-private file name.
     * It returns true whenever the path was an existing regular file; whether delete succeeded
     * only decides the debug log.
     */
    @Override
    public boolean deleteFile(String sPath)
    {
        boolean flag = false;
        File file = new File(sPath);
        if (file.isFile() && file.exists())
        {
            if (file.delete())
            {
                Logger.debug(TAG, "file delete success.");
            }
            flag = true;
        }
        return flag;
    }
    
    /**
     * Removes the file's media entry through Util.deleteMedia before deleting the file itself. The
     * result is true when the file existed, whatever delete returned; batchRemove uses this result
     * to decide whether to drop the item from the list.
     */
    public boolean deleteFile(CameraFileBean mBean)
    {
        boolean flag = false;
        File file = new File(mBean.getPath());
        
        if (file.isFile() && file.exists())
        {
            Util.deleteMedia(file, this);
            file.delete();
            flag = true;
        }
        return flag;
    }
    
    /**
     * On the local tab, position indexes cameraListItem directly. On the cloud tab, the adapter
     * supplies the entry. Cloud entries whose sourceUri is neither "bpicture" nor "bvideo" do
     * nothing when tapped.
     */
    public void openView(int position)
    {
        if (tagPostion == TAB_LEFT_IDX)
        {
            CameraFileBean mCBean = cameraListItem.get(position);
            if (1 == mCBean.getType())
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(SafeText.safePath("file://" + mCBean.getPath())), "image/*");
                mContext.startActivity(intent);
            }
            else if (2 == mCBean.getType())
            {
                //本地视频回放
                Intent videoIntent = new Intent(mContext, WebcamReplayActivity.class);
                Bundle videoBundle = new Bundle();
                videoBundle.putString("replayUri", mCBean.getPath());
                videoIntent.putExtras(videoBundle);
                mContext.startActivity(videoIntent);
            }
        }
        else if (tagPostion == TAB_RIGHT_IDX)
        {
            //跳到播放器
            BackupFile backupFile = (BackupFile) mCloudListAdapter.getItem(position);
            // For cloud files the backup id is passed as both the path and the file id; the viewer
            // and player receive no local path.
            String folderId = backupFile.id;
            
            if ("bpicture".equals(backupFile.sourceUri))
            {
                Intent intent = new Intent(mContext, PictureDisplayActivity.class);
                intent.putExtra("filePath", folderId);
                intent.putExtra("fileId", folderId);
                mContext.startActivity(intent);
            }
            else if ("bvideo".equals(backupFile.sourceUri))
            {
                //云端视频回放
                Intent videoIntent = new Intent(mContext, WebcamReplayActivity.class);
                Bundle videoBundle = new Bundle();
                videoBundle.putString("replayUri", folderId);
                videoBundle.putString("fileId", folderId);
                videoIntent.putExtras(videoBundle);
                mContext.startActivity(videoIntent);
            }
        }
    }
    
    /**
     * Resets both adapters on return to the screen, but only once both exist, that is, after the
     * local scan finished and a cloud listing succeeded.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mCMemoryListAdapter != null && mCloudListAdapter != null)
        {
            mCMemoryListAdapter.resetList();
            mCloudListAdapter.resetList();
        }
    }
    
    /**
     * Each case hides the progress bar or shows a toast. Case 7 handles folder listings, case 8
     * only stops the spinner, cases 9 and 10 report delete success and failure, and cases 11 to 14
     * only show rename and folder-creation toasts.
     */
    @Override
    public void callBack(Message msg)
    {
        switch (msg.what)
        {
            case 7:
                topProgressBar.setVisibility(View.GONE);
                WoResult<BackupFileList> woResult = (WoResult<BackupFileList>) msg.obj;
                dataList.clear();//删除原有数据
                // A reply with no data or no file list leaves dataList empty and keeps the
                // previous adapter.
                if (woResult.getData() != null && woResult.getData().getBackupfiles() != null)
                {
                    List<BackupFile> temDataList = woResult.getData().getBackupfiles();
                    // Until the camera folder is found, the listing is searched by name rather
                    // than shown. An entry named woCloudPath triggers a listing of that folder. An
                    // entry named after the serial is taken as the camera folder, and its listing
                    // is then displayed.
                    if (isCameraPathId == false)
                    {
                        for (BackupFile mBackupFile : temDataList)
                        {
                            if (woCloudPath.equals(mBackupFile.name))
                            {
                                cameraPathId = mBackupFile.id;
                                ((WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY)).getBakeFolderListAsync(woCloudHandler, mContext, cameraPathId);
                            }
                            else if (cameraDeviceSn.equals(mBackupFile.name))
                            {
                                cameraPathId = mBackupFile.id;
                                isCameraPathId = true;
                                ((WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY)).getBakeFolderListAsync(woCloudHandler, mContext, cameraPathId);
                            }
                        }
                    }
                    else
                    {
                        dataList = temDataList;
                    }
                    
                    // A new adapter is built on every case 7 reply, even a search step, so the
                    // list can briefly show an empty dataList. Selections are lost when the
                    // adapter is replaced.
                    mCloudListAdapter = new CameraWoCloudAdapter(mContext, dataList);
                    mCloudListAdapter.setSn(cameraDeviceSn);
                    mCloudListAdapter.setOnCameraWoCloudListSelectChangeListener(new CameraWoCloudAdapter.OnCameraWoCloudListSelectChangeListener()
                    {
                        
                        @Override
                        public void onSelectChange(BackupFile backupFile, boolean isAdd, boolean isShowDel)
                        {
                            // The XOR is true only for a real change: adding an absent entry or
                            // removing a present one. Repeated events for the same entry leave the
                            // list and the delete bar as they are.
                            if (deleteWoDataList.contains(backupFile) ^ isAdd)
                            {
                                if (isAdd)
                                {
                                    deleteWoDataList.add(backupFile);
                                }
                                else
                                {
                                    deleteWoDataList.remove(backupFile);
                                }
                                llOperation.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                    lvCloudStorage.setAdapter(mCloudListAdapter);
                }
                
                break;
            case 8:
                topProgressBar.setVisibility(View.GONE);
                break;
            case 9:
                topProgressBar.setVisibility(View.GONE);
                // Drops the deleted entries from dataList and empties the selection.
                // mCloudListAdapter is assumed to exist here, since a delete can only be requested
                // from a listed entry.
                dataList.removeAll(deleteWoDataList);
                deleteWoDataList.clear();
                mCloudListAdapter.resetList();
                ToastUtil.showToastByApplication(getString(R.string.delete_success));
                llOperation.setVisibility(View.GONE);
                break;
            case 10:
                ToastUtil.showToastByApplication(getString(R.string.delete_failed));
                topProgressBar.setVisibility(View.GONE);
                break;
            case 11:
                ToastUtil.showToastByApplication(getString(R.string.rename_success));
                break;
            case 12:
                ToastUtil.showToastByApplication(getString(R.string.rename_failed));
                break;
            case 13:
                ToastUtil.showToastByApplication(getString(R.string.create_folder_success));
                break;
            case 14:
                ToastUtil.showToastByApplication(getString(R.string.create_folder_failed));
                break;
            default:
                break;
        }
        
    }
    
    /**
     * The flag is cleared for every result, so the setting icon works again even after cancel. A
     * full reload happens only for request 100 with RESULT_OK and a "moreFlag" extra. The reload
     * re-reads the storage path and reselects the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ifSettingIconClick = false;
        if (RESULT_OK == resultCode && 100 == requestCode && null != data && data.hasExtra("moreFlag"))
        {
            initData();
            initViewData();
        }
    }
    
    //开启线程加载列表
    private void asyncLoadingLocalStorage(String localStoragePath)
    {
        // getData runs on a worker thread, so the directory walk and size lookups stay off the UI
        // thread. onPostExecute runs on the UI thread, where the adapter and list view can be set.
        // execute passes no params, so the path is taken from the enclosing method's argument.
        new AsyncTask<String, Integer, List<CameraFileBean>>()
        {
            
            @Override
            protected List<CameraFileBean> doInBackground(String... params)
            {
                return getData(localStoragePath);
            }
            
            @Override
            protected void onPostExecute(List<CameraFileBean> localStorageData)
            {
                
                // getData returned cameraListItem itself, so this reassignment keeps the field and
                // the adapter on the same list object.
                cameraListItem = localStorageData;
                mCMemoryListAdapter = new CameraMemoryListAdapter(mContext, cameraListItem);
                mCMemoryListAdapter.setOnCameraMemoryListSelectChangeListener(new CameraMemoryListAdapter.OnCameraMemoryListSelectChangeListener()
                {
                    
                    @Override
                    public void onSelectChange(CameraFileBean cameraFileBean, boolean isAdd, boolean isShowDel)
                    {
                        // Same XOR guard as the cloud adapter: only a real add or remove changes
                        // deleteCloudCameraMemory and the delete bar's visibility.
                        if (deleteCloudCameraMemory.contains(cameraFileBean) ^ isAdd)
                        {
                            if (isAdd)
                            {
                                deleteCloudCameraMemory.add(cameraFileBean);
                            }
                            else
                            {
                                deleteCloudCameraMemory.remove(cameraFileBean);
                            }
                            llOperation.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
                        }
                    }
                });
                lvLocalStorage.setAdapter(mCMemoryListAdapter);
                
            }
            
        }.execute();
    }
    
}
