/*
 * Lets the user pick folders from the phone's picture gallery and queue every picture in them for
 * upload to ONT storage or to the WOY/HWY cloud. onCreate reads the storage type and destination,
 * then posts a handler message whose callBack loads the gallery folders into picList and the grid
 * in the background. Tapping a folder opens UploadPictureActivity, and its result toggles that
 * folder's checked flag and its entry in choosedFolderHashSet, which drives the count on the
 * upload button. Tapping the path text opens a destination chooser whose result replaces the ONT
 * path list or the cloud folder lists. The upload button runs createUploadTask, which builds,
 * saves and enqueues one UploadTask per file of each checked folder, then broadcasts and finishes.
 */
package com.huawei.netopen.storage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectFileAdapter;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.parameter.UploadTaskParameter;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.getsystempicsource.FileTraversal;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.WoChooseFolderActivity;
import com.huawei.netopen.storage.wocloud.WoConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements BaseHandler.BaseHandlerCallBack so that the handler created in onCreate has a target;
 * callBack is where the gallery folders are loaded, after onCreate has posted its message.
 */
public class UploadPictureFolderActivity extends UIActivity implements View.OnClickListener,
        BaseHandler.BaseHandlerCallBack {
    private final static String TAG = UploadPictureFolderActivity.class.getName();

    private TextView tvTopCenterTitle; // 自定义标题（选择文件夹）

    private int widthPixels; // 手机屏幕的宽度

    private List<FileTraversal> picList = new ArrayList<FileTraversal>(); // 系统相册的所有文件夹列表

    private GridView gridViewChooseFolder; // gridView用于显示相册文件夹

    private Dialog mDialog; // 进度条

    private Button btnUploadPicFloder; // “上传”按钮

    private TextView tvUploadPath; // 显示上传文件路径的控件

    /**
     * Keyed by each folder's getFileNames value, so checking the same folder twice still counts
     * once. Its size is the number shown on the upload button, and an empty set makes
     * createUploadTask do nothing.
     */
    private Set<String> choosedFolderHashSet = new HashSet<String>(); // 存放所有选中文件夹的路径，用于计数文件夹

    /**
     * Request codes let onActivityResult tell a folder-selection result from a destination-chooser
     * result.
     */
    private static final int REQUESTCODE_TO_UPLOAD_CHOOSE_PIC_ACTIVITY = 1; // 跳转到“UploadPictureActivity”的请求码

    private static final int REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY = 2; // 跳转到“选择ont保存路径”的请求码

    /**
     * Opens the picture screen for the tapped folder. The position extra is sent so the returned
     * result can find the same picList entry again, and the current destination is forwarded so
     * the next screen can upload on its own.
     */
    private AdapterView.OnItemClickListener onGridViewItemClickListener = new AdapterView.OnItemClickListener()
    {
        // GridView点击监听
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent itIntent = new Intent(UploadPictureFolderActivity.this,
                    UploadPictureActivity.class);
            // Passes the folder's current checked state so the picture screen can start from it.
            itIntent.putExtra("isFolderChecked", picList.get(position).isChecked());
            itIntent.putExtra("folder", (Parcelable) picList.get(position));
            itIntent.putExtra("position", position);
            itIntent.putExtra("STORAGE_TYPE", storageType);

            if (storageType == StorageConstants.STORAGE_TYPE.ONT) {
                // 存储到ONT时，把文件目录信息传给下一个activity处理（上传的视频、图片）
                Bundle bundle = new Bundle();
                // The cast only needs the runtime list to be Serializable; a null list is passed
                // through unchanged.
                bundle.putSerializable("folderPathList", (Serializable) indicatorItemPathList);
                bundle.putString("storage_name", ontDiscName);
                bundle.putString("storage_root_path", ontRootPath);
                itIntent.putExtra("bundle", bundle);
            } else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY) {
                // 存储到沃/华为云时，把宫格导航列表信息传给下一个界面
                Bundle bundleWoY = new Bundle();
                // 对已经选择的路径名列表、路径ID、文件信息做一份拷贝对象，以便传给下一个activity处理（上传的视频、图片）
                List<String> newIndicatorNameList = new ArrayList<>();
                // Copies go into fresh ArrayLists so the casts to ArrayList below always hold,
                // whatever list type the fields currently reference.
                newIndicatorNameList.addAll(indicatorNameList);
                List<String> newIndicatorIdList = new ArrayList<>();
                newIndicatorIdList.addAll(indicatorIdList);
                List<BackupFile> newDataList = new ArrayList<>();
                newDataList.addAll(dataList);
                // 已选择的路径名列表
                bundleWoY.putStringArrayList("indicatorNameList",
                        (ArrayList<String>) newIndicatorNameList);
                // 已选择的路径ID列表
                bundleWoY.putStringArrayList("indicatorIdList",
                        (ArrayList<String>) newIndicatorIdList);
                // 已选择的文件Uri列表
                bundleWoY.putParcelableArrayList("dataList", (ArrayList<BackupFile>) newDataList);
                itIntent.putExtras(bundleWoY);
            }

            // The result comes back to onActivityResult under
            // REQUESTCODE_TO_UPLOAD_CHOOSE_PIC_ACTIVITY.
            startActivityForResult(itIntent, REQUESTCODE_TO_UPLOAD_CHOOSE_PIC_ACTIVITY);
        }
    };


    /**
     * 1.ONT：准备上传的路径的名称
     */
    private String ontDiscName = "";

    /**
     * 1.ONT：准备上传的路径的根路径
     */
    private String ontRootPath = "";

    /**
     * 1.ONT：准备上传的路径
     */
    private String currentPath = "";

    /**
     * 1.ONT：准备上传的路径的指示信息列表（分类、目录、文件等信息）
     */
    private List<OntFileItem> indicatorItemPathList = null;

    /**
     * 2.WO/HW：准备上传的文件Uri数据
     */
    private List<String> sourceUriList = new ArrayList<String>();

    /**
     * 2.WO/HW：准备上传的文件ID数据
     */
    private List<String> idsList = new ArrayList<String>();

    /**
     * 2.WO/HW：准备上传的文件所在路径列表（目录名称）
     */
    private List<String> indicatorNameList = new ArrayList<String>();

    /**
     * 2.WO/HW：准备上传的文件所在路径列表（目录ID信息）
     */
    private List<String> indicatorIdList = new ArrayList<String>();

    /**
     * 2.WO/HW：准备上传的文件Uri和ID信息
     */
    private List<BackupFile> dataList = new ArrayList<>();

    /**
     * 2.WO/HW：当前文件夹ID
     */
    private String currentWoFolderId = WoConstants.WO_ROOT_FOLDER_ID;

    /**
     * 当前用户选择的存储位置：1.IPV6；3.沃云盘；4.华为云
     */
    private int storageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_choose_pic_folder);

        // 获取手机屏幕的宽度
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        // 创建加载进度条
        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));

        // Must run before the init*IntentParams calls below, because they write the destination
        // text into tvUploadPath, which initView looks up.
        initView();

        // 获取上传路径参数
        storageType = getIntent().getIntExtra("STORAGE_TYPE", 0); // 获取传递参数
        if (storageType == StorageConstants.STORAGE_TYPE.ONT) {
            initONTIntentParams();
        } else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY) {
            initWOYIntentParams();
        }

        BaseHandler<UploadPictureFolderActivity> baseHandler = new BaseHandler<UploadPictureFolderActivity>(
                this);
        // Gallery loading is started through a handler message rather than directly, so the layout
        // and the loading dialog exist before callBack shows the dialog.
        baseHandler.sendEmptyMessage(0);
    }

    private void initView() {
        findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);
        findViewById(R.id.select_upload_pic_folder_bottom).setVisibility(View.GONE);
        tvUploadPath = (TextView) findViewById(R.id.select_upload_pic_text);
        tvUploadPath.setOnClickListener(this);
        tvTopCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        tvTopCenterTitle.setText(getString(R.string.select_upload_from_gallery));
        gridViewChooseFolder = (GridView) findViewById(R.id.gridview_select_folder);
        gridViewChooseFolder.setOnItemClickListener(onGridViewItemClickListener);
        btnUploadPicFloder = (Button) findViewById(R.id.btn_upload_pic_folder);
        btnUploadPicFloder.setOnClickListener(this);
        // The set is still empty here, so the button first reads with a count of 0;
        // onActivityResult rewrites it with the same format.
        btnUploadPicFloder.setText(getString(R.string.upload) + getString(R.string.havechoose) + " "
                + choosedFolderHashSet.size() + " " + getString(R.string.select_auto_selected_dcim_num));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUESTCODE_TO_UPLOAD_CHOOSE_PIC_ACTIVITY) { // 从选择图片界面返回
            // A default of -1 means no position came back, so no folder is toggled and only the
            // task-created check below runs.
            int position = intent.getIntExtra("position", -1);
            if (position >= 0) {
                // Only an OK result marks the folder as checked; any other result, including a
                // cancel, unchecks it.
                picList.get(position).setChecked(
                        (resultCode == RESULT_OK) ? true : false);
                if (picList.get(position).isChecked()) {
                    // Adding to a HashSet ignores duplicates, so returning OK twice for one folder
                    // keeps the count unchanged.
                    choosedFolderHashSet.add(picList.get(position).getFileNames());
                } else {
                    choosedFolderHashSet.remove(picList.get(position).getFileNames());
                }
                btnUploadPicFloder.setText(getString(R.string.upload) + getString(R.string.havechoose) + " "
                        + choosedFolderHashSet.size() + " " + getString(R.string.select_auto_selected_dcim_num));
            }
            // 如果任务已添加成功，则关闭当前界面
            if (intent.getBooleanExtra("hasCreateUploadTask", false)) {
                // The picture screen reports that it already queued tasks itself, so this screen
                // has nothing left to do.
                finish();
            }

        } else if (requestCode == REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY) { // 从选择存储路径界面返回(用户选择路径后返回的信息)
            // Rebuilds the display path as the disc name followed by "/" and each item's info; for
            // example disc "USB1" with items "Photos" and "Trip" shows "USB1/Photos/Trip". The
            // upload target becomes the last item's file path.
            if (intent != null && storageType == StorageConstants.STORAGE_TYPE.ONT) { // ONT：指示存储路径的记录列表
                indicatorItemPathList = (List<OntFileItem>) intent.getSerializableExtra("folderPathList");
                if (indicatorItemPathList != null && !indicatorItemPathList.isEmpty()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ontDiscName);
                    for (int i = 0; i < indicatorItemPathList.size(); i++) {
                        sb.append("/" + indicatorItemPathList.get(i).getInfo());
                    }
                    tvUploadPath.setText(sb.toString());
                    currentPath = indicatorItemPathList.get(indicatorItemPathList.size() - 1).getFilepath();
                } else { // 若从路径指示列表中删到空则回到根路径
                    tvUploadPath.setText(ontDiscName);
                    currentPath = ontRootPath;
                }
            } else if (intent != null
                    && (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY)) { // CLOUD：沃/华存储路径的记录列表
                // The returned lists replace the fields outright and may be null when the chooser
                // omits them.
                indicatorNameList = intent.getStringArrayListExtra("indicatorNameList");
                indicatorIdList = intent.getStringArrayListExtra("indicatorIdList");
                dataList = intent.getParcelableArrayListExtra("dataList");

                if (indicatorNameList != null && !indicatorNameList.isEmpty()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(getString(R.string.family_ecloud));
                    for (int i = 0; i < indicatorNameList.size(); i++) {
                        sb.append(File.separator + indicatorNameList.get(i));
                    }
                    tvUploadPath.setText(sb.toString());
                    // Takes the deepest folder's ID, which relies on the ID list being as long as
                    // the name list and in the same order; e.g. IDs ["a", "b"] make "b" the
                    // current folder.
                    currentWoFolderId = indicatorIdList.get(indicatorIdList.size() - 1);
                } else {
                    tvUploadPath.setText(getString(R.string.family_ecloud));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_upload_pic_text: // 选择上传路径
	            startChooseSavePathActivity(storageType);
                break;
            case R.id.btn_upload_pic_folder: // 上传到路由器、新世界、华为云
                // The storage type picks the remote device constant; createUploadTask then
                // branches on that constant, not on storageType.
                if (storageType == StorageConstants.STORAGE_TYPE.ONT) {
                    uploadFolderToONT();
                } else if (storageType == StorageConstants.STORAGE_TYPE.WOY) {
                    uploadFolderToWOY();
                } else if (storageType == StorageConstants.STORAGE_TYPE.HWY) {
                    uploadFolderToHWY();
                }
                break;
            case R.id.topdefault_leftbutton:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 上传文件时跳转到“选择路径界面”
     */
    private void startChooseSavePathActivity(int storageType) {
        Bundle bundle;

        // 0 is the default when no STORAGE_TYPE extra was given. Type 1 opens the ONT chooser,
        // types 3 and 4 the cloud one.
        if (storageType == 0) {
            return;
        }

        bundle = new Bundle();
        // 跳转到选择上传路径的选择界面（注意：在此区分不同存储器使用不同参数）
        if (storageType == StorageConstants.STORAGE_TYPE.ONT) { // 1.IPV6
            // The ONT chooser receives the current path items plus the disc name and root, and
            // sends the edited list back under "folderPathList".
            bundle.putSerializable("folderPathList", (Serializable) indicatorItemPathList);

            bundle.putString("storage_name", ontDiscName);
            bundle.putString("storage_root_path", ontRootPath);
            Intent intent = new Intent(UploadPictureFolderActivity.this,
                    ChooseRemoteSavePathActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("STORAGE_TYPE", storageType);
            startActivityForResult(intent, REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY);

        } else if (storageType == StorageConstants.STORAGE_TYPE.WOY
                || storageType == StorageConstants.STORAGE_TYPE.HWY) { // 3.沃云盘；4.华为云
            Intent intent = new Intent(this, WoChooseFolderActivity.class);
            // Tells the shared folder browser that it is choosing an upload destination.
            intent.putExtra("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.CHOOSE_UPLOAD_POSITION);
            // 对已经选择的路径名列表、路径ID、Uri信息、ID信息做一份拷贝对象，以便传给下一个activity处理

            List<String> newSourceUriList = new ArrayList<>();
            // The lists are copied into new ArrayLists so the casts for putStringArrayListExtra
            // always hold; the browser hands on no sourceUriList or idsList.
            if (sourceUriList != null) {
                newSourceUriList.addAll(sourceUriList);
            }
            List<String> newIdsList = new ArrayList<>();
            if (idsList != null) {
                newIdsList.addAll(idsList);
            }
            List<String> newIndicatorNameList = new ArrayList<>();
            // Unlike the two lists above, these three are copied without a null check.
            newIndicatorNameList.addAll(indicatorNameList);
            List<String> newIndicatorIdList = new ArrayList<>();
            newIndicatorIdList.addAll(indicatorIdList);
            List<BackupFile> newDataList = new ArrayList<>();
            newDataList.addAll(dataList);

            // 选择的文件Uri信息
            intent.putStringArrayListExtra("sourceUriList", (ArrayList<String>) newSourceUriList);
            // 选择的文件所属类型ID
            intent.putStringArrayListExtra("idsList", (ArrayList<String>) newIdsList);
            // 选择的路径名列表
            intent.putStringArrayListExtra("indicatorNameList",
                    (ArrayList<String>) newIndicatorNameList);
            // 选择的路径ID列表
            intent.putStringArrayListExtra("indicatorIdList", (ArrayList<String>) newIndicatorIdList);
            // 选择的文件ID和Uri信息
            intent.putParcelableArrayListExtra("dataList", (ArrayList<BackupFile>) newDataList);

            // Both choosers report back under the same request code; onActivityResult tells them
            // apart by storageType.
            startActivityForResult(intent, REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY);
        }
    }

    /**
     * 存储到ONT->初始化路径参数（地址、指示列表、初始路径）
     */
    private void initONTIntentParams() {
        // Reads the destination passed in by the caller; when the path items are absent or empty,
        // uploads go to the root path.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ontDiscName = bundle.getString("storage_name");
        ontRootPath = bundle.getString("storage_root_path");
        indicatorItemPathList = (List<OntFileItem>) bundle.getSerializable("indicatorItemPathList");
        // Uses the same display and currentPath rule as the ONT branch of onActivityResult.
        if (indicatorItemPathList != null && !indicatorItemPathList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            sb.append(ontDiscName);
            for (int i = 0; i < indicatorItemPathList.size(); i++) {
                sb.append("/" + indicatorItemPathList.get(i).getInfo());
            }
            tvUploadPath.setText(sb.toString());
            currentPath = indicatorItemPathList.get(indicatorItemPathList.size() - 1).getFilepath();
        } else {
            tvUploadPath.setText(ontDiscName);
            currentPath = ontRootPath;
        }
    }

    /**
     * 上传文件到ONT
     */
    private void uploadFolderToONT() {
        // 生成一个上传文件的任务-为后面上传文件做准备
        createUploadTask(Constants.DEVICE.ONT);
    }

    /**
     * 存储到新世界->初始化路径所属目录参数（地址、指示列表）
     */
    private void initWOYIntentParams() {
        // Any of these extras may be missing, leaving the matching field null instead of the empty
        // list it started as.
        sourceUriList = getIntent().getStringArrayListExtra("sourceUriList");
        idsList = getIntent().getStringArrayListExtra("idsList");
        indicatorNameList = getIntent().getStringArrayListExtra("indicatorNameList");
        indicatorIdList = getIntent().getStringArrayListExtra("indicatorIdList");
        dataList = getIntent().getParcelableArrayListExtra("dataList");

        // Display format is the cloud label plus a File.separator and each folder name; the
        // deepest ID becomes currentWoFolderId.
        if (indicatorNameList != null && !indicatorNameList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.family_ecloud));
            for (int i = 0; i < indicatorNameList.size(); i++) {
                sb.append(File.separator + indicatorNameList.get(i));
            }
            tvUploadPath.setText(sb.toString());
            currentWoFolderId = indicatorIdList.get(indicatorIdList.size() - 1);
        } else {
            tvUploadPath.setText(getString(R.string.family_ecloud));
        }
    }

    /**
     * 上传文件到新世界
     */
    private void uploadFolderToWOY() {
        // 生成一个上传文件的任务-为后面上传文件做准备
        createUploadTask(Constants.DEVICE.WOY);
    }

    /**
     * 上传文件到华为云
     */
    private void uploadFolderToHWY() {
        // 生成一个上传文件的任务-为后面上传文件做准备
        createUploadTask(Constants.DEVICE.HWY);
    }

    /**
     * 上传前生成任务（卡槽、沃、华为）
     */
    private void createUploadTask(final int remoteType) {
        // Nothing happens when no folder is checked: no task, no dialog and no message.
        if (!choosedFolderHashSet.isEmpty()) {
            // onPreExecute and onPostExecute run on the UI thread, around the task building in
            // doInBackground, which runs on a worker thread.
            new AsyncTask<String, Integer, String>() {
                // Counts the tasks created; onPostExecute only broadcasts, toasts and finishes
                // when it is above zero.
                int taskCount = 0;

                @Override
                protected void onPreExecute() {
                    mDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    if (remoteType == Constants.DEVICE.ONT) { // 卡槽
                        // One parameter object is shared by every task in this run, all pointing
                        // at the same remote path.
                        UploadTaskParameter upTaskParam = new UploadTaskParameter();
                        upTaskParam.setTaskType("upload");
                        upTaskParam.setRemoteType(Constants.DEVICE.ONT);
                        upTaskParam.setRemotePath(currentPath);
                        // Walks picList and reads each folder's checked flag; the folder-name set
                        // only gates entry to this method and feeds the count on the button.
                        for (int i = 0; i < picList.size(); i++) {
                            if (picList.get(i).isChecked()) {
                                int fileCount = picList.get(i).getFilecontent().size();
                                for (int j = 0; j < fileCount; j++) {
                                    UploadTask uptask = new UploadTask(picList.get(i).getFilecontent()
                                            .get(j), UploadPictureFolderActivity.this, upTaskParam);
                                    uptask.setTaskState(1);
                                    uptask.createDate = Util.getTime();
                                    // Each task is saved to the database before it joins the
                                    // shared upload list, so a queued task always has a saved
                                    // record.
                                    uptask.saveTaskToDB();
                                    uptask.setRemoteType(remoteType);
                                    TaskListManager.getIntance(UploadPictureFolderActivity.this).upTaskList
                                            .add(uptask);
                                    taskCount++;
                                }
                            }
                        }
                    } else if (remoteType == Constants.DEVICE.WOY || remoteType == Constants.DEVICE.HWY) { // 沃/华为云
                        // Cloud tasks all get Constants.DAOTYPE as their remote type, whichever of
                        // the two cloud constants was passed in.
                        UploadTaskParameter upTaskParam = new UploadTaskParameter();
                        upTaskParam.setTaskType("upload");
                        upTaskParam.setRemoteType(Constants.DAOTYPE);
                        for (int i = 0; i < picList.size(); i++) {
                            if (picList.get(i).isChecked()) {
                                // The parent is the deepest chosen folder ID, or the root ID when
                                // none was chosen; e.g. ["x", "y"] gives "y". It is recomputed
                                // from indicatorIdList for every checked folder.
                                String parentId = WoConstants.WO_ROOT_FOLDER_ID;
                                if (!indicatorIdList.isEmpty()) {
                                    parentId = indicatorIdList.get(indicatorIdList.size() - 1);
                                }
                                int fileCount = picList.get(i).getFilecontent().size();
                                for (int j = 0; j < fileCount; j++) {
                                    // Cloud tasks use the constructor that also takes the parent
                                    // folder ID and the "bpicture" string.
                                    UploadTask uptask = new UploadTask(
                                            UploadPictureFolderActivity.this, upTaskParam, picList
                                            .get(i).getFilecontent().get(j), parentId,
                                            "bpicture");
                                    uptask.setTaskState(1);
                                    uptask.createDate = Util.getTime();
                                    uptask.saveTaskToDB();
                                    uptask.setRemoteType(Constants.DAOTYPE);
                                    TaskListManager.getIntance(UploadPictureFolderActivity.this).upTaskList
                                            .add(uptask);
                                    taskCount++;
                                }
                            }
                        }
                    }
                    // The result is ignored; onPostExecute reads taskCount instead.
                    return "";
                }

                @Override
                protected void onPostExecute(String result) {
                    // When every checked folder is empty, nothing is queued, so no broadcast is
                    // sent and the screen stays open with only the dialog closed.
                    if (taskCount > 0) {
                        Intent intentBroadCast = new Intent();
                        // Other components listening for "action_add_up_task" learn that the
                        // shared upload list has grown.
                        intentBroadCast.setAction("action_add_up_task");
                        sendBroadcast(intentBroadCast);

                        ToastUtil.showToastByApplication(getString(R.string.up_task_has_save));

                        finish();
                    }
                    // Dismissed after finish() too, so the dialog is not left showing while the
                    // activity closes.
                    mDialog.dismiss();
                }
            }.execute();
        }
    }

    /**
     * 获取所有系统图片的文件夹信息
     */
    @Override
    public void callBack(Message msg) {
        // Builds the placeholder thumbnail and the gallery folder list off the UI thread, then
        // binds both to the grid.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            // Stays null if building the placeholder throws FileNotFoundException; the adapter is
            // then given null.
            Bitmap defaultBitmap;

            @Override
            protected void onPreExecute() {
                mDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                GetSystemPicsUtil picUtil = new GetSystemPicsUtil(UploadPictureFolderActivity.this, 0);
                try {
                    // Placeholder size is a quarter of the screen width minus 100 px, using
                    // integer division; e.g. 1080 px gives (1080 - 100) / 4 = 245.
                    defaultBitmap = picUtil.getPathBitmap3(
                            BitmapFactory.decodeResource(getResources(), R.drawable.null_bg),
                            ((widthPixels - 100) / 4));

                } catch (FileNotFoundException e) {
                    Logger.error(TAG, "FileNotFoundException");
                }
                // Replaces picList with a new list, so any checked flags on earlier entries are
                // dropped; this runs once, from the message posted in onCreate.
                picList = picUtil.imgFileList();

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                mDialog.dismiss();

                SelectFileAdapter gridViewAdapter = new SelectFileAdapter(UploadPictureFolderActivity.this,
                        picList, widthPixels, defaultBitmap, gridViewChooseFolder);
                // The grid shows the folders only once loading has finished, so folder taps before
                // then hit an empty grid.
                gridViewChooseFolder.setAdapter(gridViewAdapter);
            }
        };

        // Runs the loading task.
        task.execute();
    }
}
