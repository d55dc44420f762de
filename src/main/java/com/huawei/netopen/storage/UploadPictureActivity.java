/*
 * Shows the pictures of one local folder in a checkable grid, lets the user pick a remote target
 * folder, and turns the checked pictures into upload tasks. onCreate reads the storage type and
 * any earlier target-folder chain from the intent, then sends a handler message whose callBack
 * runs an AsyncTask that fills picFilelist and only then creates the grid adapter. selectedCount
 * is kept in step with the checked flags by the grid tap listener and the select-all text. The
 * target is held in currentPath for ONT and in indicatorIdList for WOY and HWY, and
 * onActivityResult refreshes it from the chooser screen. Confirming saves one task per checked
 * picture, adds it to TaskListManager's list, broadcasts "action_add_up_task" and closes with a
 * result carrying position.
 */
package com.huawei.netopen.storage;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectUploadPicSimpleAdapter;
import com.huawei.netopen.common.entity.FileInfo;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.parameter.UploadTaskParameter;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.getsystempicsource.FileTraversal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.WoChooseFolderActivity;
import com.huawei.netopen.storage.wocloud.WoConstants;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadPictureActivity extends UIActivity implements
        View.OnClickListener, BaseHandler.BaseHandlerCallBack
{
    /**
     * Grid bound to picFilelist; it gets its adapter only in onPostExecute of the loading task.
     */
    private GridView gridView;
    
    /**
     * Screen width read in onCreate and handed to the adapter when it is created after loading.
     */
    private int widthPixels;
    
    /**
     * Stays null until the background load finishes; finish() checks for null before calling
     * cancel().
     */
    private SelectUploadPicSimpleAdapter gridViewAdapter;
    
    /**
     * Starting checked state for every picture, from the "isFolderChecked" extra; onPostExecute
     * also derives the starting selectedCount from it.
     */
    private boolean isFolderChecked = false;
    
    /**
     * One FileInfo per path in the folder, in the folder's order, so a grid position indexes
     * straight into this list.
     */
    private List<FileInfo> picFilelist = new ArrayList<FileInfo>();
    
    /**
     * Folder parcel from the "folder" extra; its getFilecontent() list supplies the picture paths
     * read on the background thread.
     */
    private FileTraversal fTraversal;
    
    /**
     * Count of entries whose checked flag is true. It must match the flags, because the select-all
     * text and the upload methods decide from this count rather than rescanning the list.
     */
    int selectedCount = 0;
    
    /**
     * Flips the checked flag at the tapped position and moves selectedCount by exactly one, so the
     * count stays equal to the number of checked flags.
     */
    private AdapterView.OnItemClickListener onGridViewItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            boolean isChecked = picFilelist.get(position).isChecked();
            if (isChecked)
            {
                picFilelist.get(position).setChecked(false);
                selectedCount--;
            }
            else
            {
                picFilelist.get(position).setChecked(true);
                selectedCount++;
            }
            // Once every picture is checked the label offers to clear all, otherwise to check all.
            // Example: 3 pictures with 2 checked, tapping the unchecked one makes 3 == 3 and the
            // label switches to all_not_choose.
            if (selectedCount == picFilelist.size())
            {
                mTopRightTv.setText(getString(R.string.all_not_choose));
            }
            else
            {
                mTopRightTv.setText(getString(R.string.all_choose));
            }
            // Redraws the grid so the tapped cell shows its new checked state.
            gridViewAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Caller's index from the "position" extra, -1 when absent; every result this screen sets
     * carries it back so the caller can match the reply to its entry.
     */
    private int position;
    
    /**
     * Disc label for ONT storage; shown as the target when no subfolder is chosen and passed to
     * the chooser.
     */
    private String ontDiscName = "";
    
    /**
     * ONT root path; becomes currentPath whenever the chosen chain is empty.
     */
    private String ontRootPath = "";
    
    /**
     * Only the ONT branches write it; WOY and HWY tasks receive it too through setRemotePath, but
     * their folder is given by the parent id.
     */
    private String currentPath = ""; // 上传到盘的目录
    
    /**
     * Chain from the disc root down to the chosen folder; the last entry's getFilepath becomes
     * currentPath, and the whole chain is sent back to the chooser so it can reopen there.
     */
    private List<OntFileItem> folderPathList = null;// 存放上传目录的信息
    
    /**
     * One request code serves both chooser activities; onActivityResult tells them apart by
     * storageType, not by the code.
     */
    private static final int REQUESTCODE_TO_CHOOSE_REMOTE_SAVE_PATH_ACTIVITY = 1;
    
    /**
     * Picture source list from the "sourceUriList" extra; only forwarded to the chooser. May be
     * null when the extra is absent, which the chooser launch handles.
     */
    private List<String> sourceUriList = new ArrayList<String>();
    
    /**
     * Id chain from the "idsList" extra, forwarded unchanged to the chooser; may be null.
     */
    private List<String> idsList = new ArrayList<String>();
    
    /**
     * Id chain of the chosen folder for WOY and HWY; its last id is the parent id of every new
     * upload task. May be replaced by a null from the chooser's reply.
     */
    private List<String> indicatorIdList = new ArrayList<String>();
    
    /**
     * Name chain matching indicatorIdList entry for entry; used to build the target label.
     */
    private List<String> indicatorNameList = new ArrayList<String>();
    
    /**
     * Folder contents handed between this screen and the chooser; only passed along here.
     */
    private List<BackupFile> dataList = new ArrayList<BackupFile>();
    
    /**
     * Starts at the root folder id and is set to the last id of indicatorIdList whenever a
     * non-empty chain is loaded.
     */
    private String currentWoFolderId = WoConstants.WO_ROOT_FOLDER_ID;
    
    /**
     * Read from "STORAGE_TYPE" with default 0. It selects the branch in setup, chooser launch,
     * result handling and upload; 0 matches none of them, so no target is loaded and the chooser
     * is not opened.
     */
    private int storageType;
    
    private TextView tvTopCenterTitle;
    
    private TextView tvUploadPath;// 上传的目标目录显示
    
    private TextView mTopRightTv;// 右侧文本，全选或者全不选
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_choose_pic_in_folder);
        // Kept for the adapter, which is created later once the list is loaded.
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        
        // Must run before the intent parameters are read, because both init methods write to
        // tvUploadPath and would hit a null view otherwise.
        initView();
        
        // 如果是ONT存储，就取出盘符，跟绝对路径
        // 如果是未选择上传文件夹的功能，就不需要取出这些参数
        storageType = this.getIntent().getIntExtra("STORAGE_TYPE", 0);
        // ONT reads disc name, root path and folder chain; WOY and HWY share one reader of id and
        // name chains.
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            initONTIntentParams();
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY)
        {
            initWOYIntentParams();
        }
        
        // Read here on the UI thread; doInBackground only reads from it later.
        fTraversal = getIntent().getParcelableExtra("folder");
        isFolderChecked = getIntent().getBooleanExtra("isFolderChecked", false);
        position = getIntent().getIntExtra("position", -1);
        // Defers loading to callBack, the BaseHandlerCallBack hook of this class, which starts the
        // AsyncTask that fills the grid.
        new BaseHandler<UploadPictureActivity>(this).sendEmptyMessage(0);
        
    }
    
    private void initView()
    {
        // Title and select-all label are set here; the select-all label is clickable and handled
        // in onClick.
        tvTopCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        tvTopCenterTitle.setText(getString(R.string.select_upload_picture));
        
        mTopRightTv = (TextView) findViewById(R.id.topdefault_righttext);
        mTopRightTv.setText(getString(R.string.all_choose));
        mTopRightTv.setOnClickListener(UploadPictureActivity.this);
        
        // 增加一个文件上传的目录选择
        tvUploadPath = (TextView) findViewById(R.id.select_upload_pic_text);
        tvUploadPath.setOnClickListener(this);
        
        // Grid taps go to the listener that keeps selectedCount in step with the flags.
        gridView = (GridView) findViewById(R.id.select_upload_pic_gridview);
        gridView.setOnItemClickListener(onGridViewItemClickListener);
        findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);
        findViewById(R.id.btn_choose_upload).setOnClickListener(this);
        findViewById(R.id.btn_choose_quick_upload).setOnClickListener(this);
        // 选择上传目标目录的按钮
        findViewById(R.id.select_upload_pic_text).setOnClickListener(this);
    }
    
    /**
     * 从选择目标文件夹返回
     * 保存上传目标目录的相关信息
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null data leaves the earlier target unchanged, since neither branch runs.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_TO_CHOOSE_REMOTE_SAVE_PATH_ACTIVITY)
        {
            // For ONT the returned chain replaces folderPathList and the label and currentPath are
            // rebuilt from it.
            if (data != null && storageType == StorageConstants.STORAGE_TYPE.ONT)
            {
                folderPathList = (ArrayList<OntFileItem>) data.getSerializableExtra("folderPathList");
                if (folderPathList != null && !folderPathList.isEmpty())
                {
                    StringBuffer sb0 = new StringBuffer();
                    sb0.append(ontDiscName);
                    for (int i = 0; i < folderPathList.size(); i++)
                    {
                        sb0.append("/" + folderPathList.get(i).getInfo());
                    }
                    // Shows only the last folder's name. Example: chain [a, b] shows "b" and
                    // currentPath becomes b's file path.
                    tvUploadPath.setText(folderPathList.get(folderPathList.size() - 1)
                            .getInfo());
                    // 更新上次目录路径
                    currentPath = folderPathList.get(folderPathList.size() - 1)
                            .getFilepath();
                }
                else
                {
                    // An empty or missing chain means the disc root: label is the disc name, path
                    // the root path.
                    tvUploadPath.setText(ontDiscName);
                    currentPath = ontRootPath;
                }
            }
            else if (data != null
                    && (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY))
            {
                // Replaces the three lists wholesale with the reply; any of them may come back
                // null if the chooser omitted that key.
                this.indicatorNameList = data.getStringArrayListExtra("indicatorNameList");
                this.dataList = data.getParcelableArrayListExtra("dataList");
                this.indicatorIdList = data.getStringArrayListExtra("indicatorIdList");
                // Label is the family_ecloud string followed by each name joined with
                // File.separator; names [x, y] give "<root>/x/y". Requires indicatorIdList to be
                // non-empty whenever the name chain is.
                if (indicatorNameList != null && !indicatorNameList.isEmpty())
                {
                    StringBuffer sb0 = new StringBuffer();
                    sb0.append(getString(R.string.family_ecloud));
                    for (int i = 0; i < indicatorNameList.size(); i++)
                    {
                        sb0.append(File.separator + indicatorNameList.get(i));
                    }
                    currentWoFolderId = indicatorIdList.get(indicatorIdList.size() - 1);
                    tvUploadPath.setText(sb0.toString());
                }
                else
                {
                    // Empty chain means the cloud root.
                    tvUploadPath.setText(getString(R.string.family_ecloud));
                }
            }
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // The select-path text and the upload button open screens or dialogs; the left button
        // closes through the overridden finish().
        switch (view.getId())
        {
        // 目标目录选择点击
            case R.id.select_upload_pic_text:
                // 默认跳转到目标目录选择页面
                startChooseSavePathActivity(storageType);
                break;
            case R.id.btn_choose_upload:
                upLoadClick();
                break;
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.topdefault_righttext:
                // Select-all toggle. If every picture is checked it clears all and resets the
                // count to 0; otherwise it checks all and sets the count to the list size.
                // Example: 4 pictures with 2 checked take the second branch and end with 4. An
                // empty list takes the first branch and stays at 0.
                if (selectedCount == picFilelist.size())
                {
                    for (FileInfo fileInfo : picFilelist)
                    {
                        fileInfo.setChecked(false);
                    }
                    mTopRightTv.setText(getString(R.string.all_choose));
                    selectedCount = 0;
                }
                else
                {
                    for (FileInfo fileInfo : picFilelist)
                    {
                        fileInfo.setChecked(true);
                    }
                    selectedCount = picFilelist.size();
                    mTopRightTv.setText(getString(R.string.all_not_choose));
                }
                // Redraws every cell after the bulk change.
                gridViewAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        
    }
    
    private void upLoadClick()
    {
        // Adds up the byte sizes of checked files only, for the confirmation dialog.
        long size = 0;
        for (int i = 0; i < picFilelist.size(); i++)
        {
            if (picFilelist.get(i).isChecked())
            {
                size += FileSizeUtil.getFileSize(picFilelist.get(i).getPath());
            }
        }
        // A zero total shows the "select file" toast, so a selection made only of zero-byte files
        // is treated as nothing selected.
        if (size == 0)
        {
            ToastUtil.show(this, R.string.select_file);
        }
        else
        {
            // Hands the total to the base class's showConfimDlg; the tasks are created in
            // upLoadConfClick, not here.
            showConfimDlg(this, size, true);
        }
    }
    
    @Override
    protected void upLoadConfClick()
    {
        // Dispatches on storageType; any other value does nothing.
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            uploadPicsToONT();
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.WOY)
        {
            uploadPicsToWOY();
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.HWY)
        {
            uploadPicsToHWY();
        }
    }
    
    // 跳转到选择路径的Activity并根据
    // ONT,家庭，贺为云分别传入相应参数
    private void startChooseSavePathActivity(int storageType)
    {
        // Opens the folder chooser matching storageType with the current target chain, so the
        // chooser can start where the user left off; type 0 opens nothing.
        switch (storageType)
        {
            case 0:
                break;
            case StorageConstants.STORAGE_TYPE.ONT:
                // Uses the same "bundle" extra and keys that initONTIntentParams reads, so the
                // chooser gets the same shape of input this screen accepts.
                Bundle bundle = new Bundle();
                bundle.putSerializable("folderPathList",
                        (Serializable) folderPathList);// 选中的文件路径
                bundle.putString("storage_name", ontDiscName);
                bundle.putString("storage_root_path", ontRootPath);
                // 打开选择远程保存目录Activity
                Intent intent = new Intent(this, ChooseRemoteSavePathActivity.class);
                intent.putExtra("bundle", bundle);
                intent.putExtra("STORAGE_TYPE", storageType);
                startActivityForResult(intent,
                        REQUESTCODE_TO_CHOOSE_REMOTE_SAVE_PATH_ACTIVITY);
                
                break;
            case StorageConstants.STORAGE_TYPE.WOY:
            case StorageConstants.STORAGE_TYPE.HWY:
                Intent chooseFolderIntent = new Intent(this, WoChooseFolderActivity.class);
                
                Bundle bundleWy = new Bundle();
                // Tells the shared chooser it is picking an upload position.
                bundleWy.putInt("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.CHOOSE_UPLOAD_POSITION);
                
                // Copies each list into a new ArrayList so a null field is sent as an empty list,
                // and each value is an ArrayList as putStringArrayList and putParcelableArrayList
                // need.
                List<String> newSourceUriList = new ArrayList<String>();
                if (this.sourceUriList != null)
                {
                    newSourceUriList.addAll(this.sourceUriList);
                }
                List<String> newIdsList = new ArrayList<String>();
                if (this.idsList != null)
                {
                    newIdsList.addAll(this.idsList);
                }
                List<String> newIndicatorNameList = new ArrayList<String>();
                if (indicatorNameList != null)
                {
                    newIndicatorNameList.addAll(indicatorNameList);
                }
                List<String> newIndicatorIdList = new ArrayList<String>();
                if (this.indicatorIdList != null)
                {
                    newIndicatorIdList.addAll(this.indicatorIdList);
                }
                List<BackupFile> newDataList = new ArrayList<BackupFile>();
                if (this.dataList != null)
                {
                    newDataList.addAll(this.dataList);
                }
                bundleWy.putStringArrayList("sourceUriList", (ArrayList<String>) newSourceUriList);
                bundleWy.putStringArrayList("idsList", (ArrayList<String>) newIdsList);
                bundleWy.putStringArrayList("indicatorNameList",
                        (ArrayList<String>) newIndicatorNameList);
                bundleWy.putStringArrayList("indicatorIdList",
                        (ArrayList<String>) newIndicatorIdList);
                bundleWy.putParcelableArrayList("dataList", (ArrayList<BackupFile>) newDataList);
                chooseFolderIntent.putExtras(bundleWy);
                startActivityForResult(chooseFolderIntent,
                        REQUESTCODE_TO_CHOOSE_REMOTE_SAVE_PATH_ACTIVITY);
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void finish()
    {
        // The result code tells the caller whether every picture is still checked: RESULT_OK if so,
        // RESULT_CANCELED otherwise. An empty list counts as all checked. The caller gets position
        // back to know which folder this was.
        boolean checkedAll = true;
        for (int i = 0; i < picFilelist.size(); i++)
        {
            if (!picFilelist.get(i).isChecked())
            {
                checkedAll = false;
                break;
            }
        }
        int resultCodeNum = RESULT_CANCELED;
        if (checkedAll)
        {
            resultCodeNum = RESULT_OK;
        }
        else
        {
            resultCodeNum = RESULT_CANCELED;
        }
        Intent mIntent = new Intent();
        mIntent.putExtra("position", position);
        setResult(resultCodeNum, mIntent);
        // The adapter is null if the user leaves before loading finishes.
        if (gridViewAdapter != null)
        {
            gridViewAdapter.cancel();
        }
        super.finish();
    }
    
    /**
     * Requires the launching intent to carry a "bundle" extra; reading from a missing bundle would
     * throw before any field is set.
     */
    @SuppressWarnings("unchecked")
    private void initONTIntentParams()
    {
        // 取出盘符和绝对路径
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        ontDiscName = bundle.getString("storage_name"); // 盘符
        ontRootPath = bundle.getString("storage_root_path");// 绝对路径
        // 取出已选上传目标目录
        folderPathList = (ArrayList<OntFileItem>) bundle.getSerializable("folderPathList");
        // 若之前选择了目标目录，则显示目标目录link：a/b/c/
        if (folderPathList != null && !folderPathList.isEmpty())
        {
            StringBuffer sb0 = new StringBuffer();
            sb0.append(ontDiscName);
            for (int i = 0; i < folderPathList.size(); i++)
            {
                sb0.append("/" + folderPathList.get(i).getInfo());
            }
            // Same rule as the chooser reply: label shows the last folder name and currentPath
            // takes that folder's file path.
            tvUploadPath.setText(folderPathList.get(folderPathList.size() - 1)
                    .getInfo());
            // 更新上次目录路径
            currentPath = folderPathList.get(folderPathList.size() - 1)
                    .getFilepath();
        }
        else
        { // 默认目标目录：根目录下
            tvUploadPath.setText(ontDiscName);
            currentPath = ontRootPath;
        }
    }
    
    /**
     * 本地图片上传到ONT存储
     */
    private void uploadPicsToONT()
    {
        // Checks selectedCount, not the byte total that upLoadClick used, before building tasks.
        if (selectedCount == 0)
        {
            ToastUtil.showLong(UploadPictureActivity.this,
                    this.getString(R.string.select_upload_picture));
        }
        else
        {
            // One parameter object, with currentPath as remote path, is shared by all tasks in
            // this batch.
            UploadTaskParameter upTaskParam = new UploadTaskParameter();
            upTaskParam.setTaskType("upload");
            upTaskParam.setRemoteType(Constants.DEVICE.ONT);
            upTaskParam.setRemotePath(currentPath);
            boolean hasCreateUploadTask = false;
            for (int i = 0; i < picFilelist.size(); i++)
            {
                if (picFilelist.get(i).isChecked())
                {
                    // For each checked picture a task is built from its path, marked with state 1,
                    // stamped with the current time, saved to the database and added to the shared
                    // in-memory list.
                    UploadTask uptask = new UploadTask(picFilelist.get(i).getPath(),
                            this,
                            upTaskParam);
                    uptask.setTaskState(1);
                    uptask.createDate = Util.getTime();
                    uptask.saveTaskToDB();
                    uptask.setRemoteType(Constants.DEVICE.ONT);
                    TaskListManager.getIntance(this).upTaskList
                            .add(uptask);
                    // True once any checked entry produced a task; sent back so the caller can
                    // tell tasks were made despite RESULT_CANCELED.
                    hasCreateUploadTask = true;
                }
            }
            // Sent only after the whole batch is in the list, so a receiver of
            // "action_add_up_task" sees all new tasks together.
            Intent intentBroadCast = new Intent();
            intentBroadCast.setAction("action_add_up_task");
            sendBroadcast(intentBroadCast);
            ToastUtil.showToastByApplication(this.getString(
                    R.string.up_task_has_save));
            
            Intent intentBack = new Intent();
            intentBack.putExtra("position", position);
            intentBack.putExtra("hasCreateUploadTask", hasCreateUploadTask);
            setResult(RESULT_CANCELED, intentBack);
            
            // Calls super.finish() to skip this class's finish(), which would replace this result
            // (RESULT_CANCELED with hasCreateUploadTask) with the all-checked code and a
            // position-only intent. This path also skips gridViewAdapter.cancel().
            super.finish();
        }
    }
    
    /**
     * Reads the five lists passed in by the caller; each may be null when its extra is absent.
     */
    private void initWOYIntentParams()
    {
        // 之前已经选择的地址id链
        idsList = this.getIntent().getStringArrayListExtra("idsList");
        // 之前已经选择的地址名称链
        indicatorNameList = this.getIntent().getStringArrayListExtra("indicatorNameList");
        // 之前已经选择的地址id链(最新)
        indicatorIdList = this.getIntent().getStringArrayListExtra("indicatorIdList");
        // 之前对应父节点的内容栏list
        dataList = this.getIntent().getParcelableArrayListExtra("dataList");
        // 传入的文件链(待上传的图片)
        sourceUriList = this.getIntent().getStringArrayListExtra("sourceUriList");
        // 若之前选择了目标目录，则显示目标目录link：a/b/c/
        if (indicatorNameList != null && !indicatorNameList.isEmpty())
        {
            StringBuffer sb0 = new StringBuffer();
            sb0.append(getString(R.string.family_ecloud));
            for (int i = 0; i < indicatorNameList.size(); i++)
            {
                sb0.append(File.separator + indicatorNameList.get(i));
            }
            // Label is the root string followed by the name chain; currentWoFolderId takes the
            // last id, so the id chain must be non-empty whenever the name chain is.
            tvUploadPath.setText(sb0.toString());
            // 记录当前目录ID文件夹ID
            currentWoFolderId = indicatorIdList.get(indicatorIdList.size() - 1);
        }
        else
        { // 默认目标目录：根目录下
            tvUploadPath.setText(getString(R.string.family_ecloud));
        }
    }
    
    /**
     * 上传本地文件到家庭云
     */
    private void uploadPicsToWOY()
    {
        // Same guard and task flow as the ONT upload, but tasks go into a cloud folder by parent
        // id.
        if (selectedCount == 0)
        {
            // 提示请选中上传文件
            ToastUtil.showLong(UploadPictureActivity.this,
                    this.getString(R.string.select_upload_picture));
            
        }
        else
        {
            // 构造公用的参数
            UploadTaskParameter upTaskParam = new UploadTaskParameter();
            upTaskParam.setTaskType("upload");
            upTaskParam.setRemoteType(Constants.DEVICE.WOY);
            upTaskParam.setRemotePath(currentPath);
            boolean hasCreateUploadTask = false;
            for (int i = 0; i < picFilelist.size(); i++)
            {
                
                if (picFilelist.get(i).isChecked())
                {
                    // Parent folder is the last id in the chosen chain, or the root id when the
                    // chain is empty. Example: ids [r1, f7] give parent f7. indicatorIdList must
                    // not be null here.
                    String parentId = WoConstants.WO_ROOT_FOLDER_ID;
                    if (!indicatorIdList.isEmpty())
                    {
                        parentId = this.indicatorIdList.get(indicatorIdList.size() - 1);
                    }
                    // Uses the constructor taking a parent id and the "bpicture" type, unlike the
                    // path-based ONT constructor.
                    UploadTask uptask = new UploadTask(this,
                            upTaskParam,
                            picFilelist.get(i).getPath(),
                            parentId,
                            "bpicture");
                    uptask.setTaskState(1);
                    uptask.createDate = Util.getTime();
                    uptask.saveTaskToDB();
                    uptask.setRemoteType(Constants.DEVICE.WOY);
                    TaskListManager.getIntance(this).upTaskList
                            .add(uptask);
                    hasCreateUploadTask = true;
                }
            }
            Intent intentBroadCast = new Intent();
            intentBroadCast.setAction("action_add_up_task");
            sendBroadcast(intentBroadCast);
            ToastUtil.showToastByApplication(this.getString(
                    R.string.up_task_has_save));
            
            Intent intentBack = new Intent();
            intentBack.putExtra("position", position);
            intentBack.putExtra("hasCreateUploadTask", hasCreateUploadTask);
            // Same result as the ONT path: RESULT_CANCELED with position and hasCreateUploadTask.
            setResult(RESULT_CANCELED, intentBack);
            
            super.finish();
        }
    }
    
    /**
     * 上传本地文件到家庭云,备份类型为图片
     */
    private void uploadPicsToHWY()
    {
        // Identical to uploadPicsToWOY except that the parameter and each task carry
        // Constants.DEVICE.HWY.
        if (selectedCount == 0)
        {
            // 提示请选中上传文件
            ToastUtil.showLong(UploadPictureActivity.this,
                    this.getString(R.string.select_upload_picture));
        }
        else
        {
            // 构造公用的参数
            UploadTaskParameter upTaskParam = new UploadTaskParameter();
            upTaskParam.setTaskType("upload");
            upTaskParam.setRemoteType(Constants.DEVICE.HWY);
            upTaskParam.setRemotePath(currentPath);
            boolean hasCreateUploadTask = false;
            for (int i = 0; i < picFilelist.size(); i++)
            {
                
                if (picFilelist.get(i).isChecked())
                {
                    // Same parent-id rule as WOY: last chosen id, or the root id for an empty
                    // chain.
                    String parentId = WoConstants.WO_ROOT_FOLDER_ID;
                    if (!indicatorIdList.isEmpty())
                    {
                        parentId = this.indicatorIdList.get(indicatorIdList.size() - 1);
                    }
                    UploadTask uptask = new UploadTask(this,
                            upTaskParam,
                            picFilelist.get(i).getPath(),
                            parentId,
                            "bpicture");
                    uptask.setTaskState(1);
                    uptask.createDate = Util.getTime();
                    uptask.saveTaskToDB();
                    uptask.setRemoteType(Constants.DEVICE.HWY);
                    TaskListManager.getIntance(this).upTaskList
                            .add(uptask);
                    hasCreateUploadTask = true;
                }
            }
            Intent intentBroadCast = new Intent();
            intentBroadCast.setAction("action_add_up_task");
            sendBroadcast(intentBroadCast);
            ToastUtil.showToastByApplication(this.getString(
                    R.string.up_task_has_save));
            
            Intent intentBack = new Intent();
            intentBack.putExtra("position", position);
            intentBack.putExtra("hasCreateUploadTask", hasCreateUploadTask);
            setResult(RESULT_CANCELED, intentBack);
            
            super.finish();
        }
    }
    
    @Override
    public void callBack(Message msg)
    {
        // Shows a loading dialog on the UI thread, fills picFilelist on a worker thread, then
        // builds the adapter and sets selectedCount back on the UI thread.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
        {
            Dialog mDialog;
            
            @Override
            protected void onPreExecute()
            {
                mDialog = RestUtil.createLoadingDialog(UploadPictureActivity.this,
                        getString(R.string.loading));
                mDialog.show();
            };
            
            @Override
            protected String doInBackground(String... params)
            {
                
                // Each path in the folder yields exactly one entry, so afterwards
                // picFilelist.size() equals this count.
                int listCount = fTraversal.getFilecontent().size();
                for (int i = 0; i < listCount; i++)
                {
                    // Name is cut from the last "/" inclusive, so it keeps the slash:
                    // "/sdcard/DCIM/a.jpg" gives "/a.jpg". Every path must contain "/", since
                    // lastIndexOf returning -1 would make substring throw.
                    String picName = fTraversal.getFilecontent().get(i).substring(fTraversal.getFilecontent()
                            .get(i)
                            .lastIndexOf("/"));
                    // Each entry is given the full path and isFolderChecked, which sets its
                    // starting checked state.
                    FileInfo picInfo = new FileInfo(picName,
                            fTraversal.getFilecontent().get(i),
                            isFolderChecked);
                    // The list is filled before any adapter exists, so the grid never shows a
                    // half-built list.
                    picFilelist.add(picInfo);
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(String result)
            {
                if (mDialog != null)
                {
                    mDialog.dismiss();
                }
                // Created only now, from the complete list, the screen width and the grid itself.
                gridViewAdapter = new SelectUploadPicSimpleAdapter(UploadPictureActivity.this,
                        picFilelist,
                        widthPixels,
                        null,
                        gridView);
                gridView.setAdapter(gridViewAdapter);
                // Sets the count to all or none to match the starting flags, keeping the
                // count-equals-checked rule; the folder size equals picFilelist.size() here.
                if (isFolderChecked)
                {
                    selectedCount = fTraversal.getFilecontent().size();
                    mTopRightTv.setText(getString(R.string.all_not_choose));
                }
                else
                {
                    selectedCount = 0;
                    mTopRightTv.setText(getString(R.string.all_choose));
                }
                // The select-all text appears only once there is a list for it to act on.
                mTopRightTv.setVisibility(View.VISIBLE);
                gridView.setAdapter(gridViewAdapter);
                
            }
            
        };
        // Runs with no parameters; everything the task needs is read from fields.
        task.execute();
    }
    
}
