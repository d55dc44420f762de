/*
 * Shows one category of cloud files (picture, video, audio, other, or search result), chosen by
 * the "classifyType" intent extra, and lets the user select items to download, copy, move, rename
 * or delete. onCreate builds the adapter over dataList and starts an asynchronous fetch through
 * the connector. Replies come back as Messages to callBack, which either refills dataList or
 * re-runs the fetch after a successful change. Selection lives in each item's isChecked flag and
 * the adapter's isSelectState. Each operation reads the checked items, then clears the selection
 * and hides the header/footer popup. getSourceUri gives the type string sent with every file id.
 */
package com.huawei.netopen.storage.wocloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.entity.parameter.DownloadTaskParameters;
import com.huawei.netopen.common.entity.task.DownloadTask;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.BaseStorageActivity;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.wocloud.WoConstants.WO_FILE_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WoClassifyActivity extends BaseStorageActivity implements BaseHandler.BaseHandlerCallBack {
    private final static String TAG = WoClassifyActivity.class.getName();
    private final static int CHOOSE_COPY = 1;
    private final static int CHOOSE_MOVE = 2;
    /**
     * Connector requests get this handler, and it is built with this activity as its callback, so
     * results are delivered to callBack.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    private int classifyType = 0;//cloud file type,1:picture,2:video,3:music,4:other file,5:search result
    private List<WoListItem> dataList;// cloud classify file list
    private WoListAdapter adapter;
    private int titleResId;
    private List<String> indicatorIdList = new ArrayList<String>();//the list of indicatorlayout cloud file id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

        layoutMenu.setVisibility(View.GONE);
        layoutIndicator.setVisibility(View.GONE);
        Intent intent = getIntent();
        classifyType = intent.getIntExtra("classifyType", 0);

        // The generic classify title is shown first and replaced below for every known type.
        topCenterTitle.setText(getResources().getString(R.string.classify));
        // Each known type gets an empty list that the adapter wraps and getClassifySucess later
        // fills in place. SEARCH reuses the "other" title.
        if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE) {
            dataList = new ArrayList<>();
            titleResId = R.string.cloud_picture;
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO) {
            dataList = new ArrayList<>();
            titleResId = R.string.cloud_vedio;
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO) {
            dataList = new ArrayList<>();
            titleResId = R.string.cloud_music;
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.FILE) {
            dataList = new ArrayList<>();
            titleResId = R.string.cloud_other;
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.SEARCH) {
            dataList = new ArrayList<>();
            titleResId = R.string.cloud_other;
        } else {
            // An unknown type returns before the adapter is built or any fetch starts, so dataList
            // and adapter stay null and the generic title remains.
            titleResId = R.string.cloud_other;
            Logger.error(TAG, "unknow classify file type");
            return;
        }
        topCenterTitle.setText(titleResId);

        adapter = new WoListAdapter(WoClassifyActivity.this, dataList);
        adapter.onRightClickListener = onRightClickListener;
        storageListView.setAdapter(adapter);
        storageListView.setOnItemClickListener(onItemClickListener);

        //get cloud file list
        topProgressBar.setVisibility(View.VISIBLE);
        // Search mode queries with the fixed keyword "ta" instead of asking for a category list.
        // The progress bar shown above is hidden in callBack when the classify success or failure
        // message arrives.
        if (classifyType == StorageConstants.CLASSIFY_TYPE.SEARCH) {
            ConnectorFactory.createConnector(Constants.DAOTYPE).searchFile(handler, this, "ta");
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE || classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO
                || classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO || classifyType == StorageConstants.CLASSIFY_TYPE.FILE) {
            ConnectorFactory.createConnector(Constants.DAOTYPE).getClassifyList(handler, WoClassifyActivity.this, classifyType);
        }
    }

    @Override
    public void onBackPressed() {
        // While the selection popup is up, leaving select mode clears every item's check before
        // the base back handling runs. cancleSelect also routes through here.
        if (popWindowHeader.isShowing()) {
            adapter.isSelectState = false;
            adapter.clearSelectState();
            adapter.notifyDataSetChanged();
        }
        super.onBackPressed();
    }

    /**
     * Re-runs the same query as onCreate and shows the progress bar until the reply. It is called
     * after delete, rename or folder-create succeeds. Any non-SEARCH type asks for the classify
     * list.
     */
    private void refreshFileList() {
        topProgressBar.setVisibility(View.VISIBLE);
        if (classifyType == StorageConstants.CLASSIFY_TYPE.SEARCH) {
            ConnectorFactory.createConnector(Constants.DAOTYPE).searchFile(handler, this, "ta");
        } else {
            ConnectorFactory.createConnector(Constants.DAOTYPE).getClassifyList(handler, WoClassifyActivity.this, classifyType);
        }
    }

    @Override
    protected int getSelectCount() {
        return adapter.getSelectedCount();
    }

    /**
     * Maps the screen's category to the type string sent with each file id; for example, on the
     * picture screen every item yields WO_FILE_TYPE.PICTURE. In search mode each BackupFile
     * supplies its own sourceUri, so one result list can carry several types. Other items fall
     * back to FILE.
     */
    private String getSourceUri(WoListItem item) {
        String typeStr;
        switch (classifyType) {
            case StorageConstants.CLASSIFY_TYPE.PICTURE:
                typeStr = WO_FILE_TYPE.PICTURE;
                break;
            case StorageConstants.CLASSIFY_TYPE.VEDIO:
                typeStr = WO_FILE_TYPE.VIDEO;
                break;
            case StorageConstants.CLASSIFY_TYPE.AUDIO:
                typeStr = WO_FILE_TYPE.MUSIC;
                break;
            case StorageConstants.CLASSIFY_TYPE.SEARCH:
                if (item instanceof BackupFile) {
                    typeStr = ((BackupFile) item).sourceUri;
                } else {
                    typeStr = WO_FILE_TYPE.FILE;
                }
                break;
            default:
                typeStr = WO_FILE_TYPE.FILE;
                break;
        }
        return typeStr;
    }

    @Override
    protected void cancleSelect() {
        onBackPressed();
    }

    @Override
    protected void selectAll() {
        // Toggles between selecting every item and none, using the base class's isAllSelected
        // flag, then redraws the list and the header/footer counts.
        if (isAllSelected) {
            isAllSelected = false;
            adapter.clearSelectState();
            adapter.notifyDataSetChanged();
            refreshHeaderFooterPopView();
        } else {
            isAllSelected = true;
            adapter.selectAll();
            adapter.notifyDataSetChanged();
            refreshHeaderFooterPopView();
        }
    }

    @Override
    protected void downLoad() {
        //add download file
        topProgressBar.setVisibility(View.VISIBLE);
        // Builds, persists and queues one DownloadTask per checked item, carrying the id, name,
        // size and type string that getSourceUri resolves.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) {
                String fileId = dataList.get(i).id;
                String fileName = dataList.get(i).name;
                String sourceUri = getSourceUri(dataList.get(i));
                long fileSize = dataList.get(i).size;
                DownloadTaskParameters downTaskPara = new DownloadTaskParameters();
                downTaskPara.setContext(WoClassifyActivity.this);
                downTaskPara.setTaskType("");
                downTaskPara.setRemoteType(Constants.DAOTYPE);
                downTaskPara.setWoFileId(fileId);
                downTaskPara.setWoFileName(fileName);
                downTaskPara.setWoFileType(sourceUri);
                downTaskPara.setFileTotalSize(fileSize);
                SingleTask down = new DownloadTask(downTaskPara);
                down.setTaskState(1);
                down.createDate = Util.getTime();
                ((DownloadTask) down).saveTaskToDB();  //save download file
                TaskListManager.getIntance(WoClassifyActivity.this).downTaskList.add(down);
            }
        }
        // Selection is cleared only after the loop, because the loop reads each item's isChecked
        // flag.
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
        Intent intent = new Intent();
        // One broadcast is sent after all tasks are queued. It is sent even when nothing was
        // checked and no task was added.
        intent.setAction("action_add_down_task");
        sendBroadcast(intent);
        topProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void copy() {
        // Groups checked ids by type string into parallel lists, where idsList[k] holds
        // comma-joined quoted ids for sourceUriList[k]. For example, checked items a (bpicture), b
        // (bfile) and c (bpicture) give sourceUriList ["bpicture","bfile"] and idsList
        // ["\"a\",\"c\"","\"b\""].
        ArrayList<String> sourceUriList = new ArrayList<>();
        ArrayList<String> idsList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) {
                String fileId = "\"" + dataList.get(i).id + "\"";
                String sourceUri = getSourceUri(dataList.get(i));
                if (!sourceUriList.contains(sourceUri)) {
                    idsList.add(fileId);
                    sourceUriList.add(sourceUri);
                } else {
                    int index = sourceUriList.indexOf(sourceUri);
                    idsList.set(index, idsList.get(index) + "," + fileId);
                }
            }
        }

        Intent intent = new Intent(WoClassifyActivity.this, WoChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CHOOSE_FOLDER_TYPE", CHOOSE_COPY);
        bundle.putStringArrayList("sourceUriList", sourceUriList);
        bundle.putStringArrayList("idsList", idsList);

        // Fresh ArrayList copies make the casts for putStringArrayList valid whatever list type
        // the fields hold, and give the chooser its own snapshot of the path.
        List<String> newIndicatorNameList = new ArrayList<String>();
        newIndicatorNameList.addAll(indicatorNameList);
        List<String> newIndicatorIdList = new ArrayList<String>();
        newIndicatorIdList.addAll(indicatorIdList);
        bundle.putStringArrayList("indicatorNameList", (ArrayList<String>) newIndicatorNameList);
        bundle.putStringArrayList("indicatorIdList", (ArrayList<String>) newIndicatorIdList);
        intent.putExtras(bundle);
        // The folder chooser is started with CHOOSE_COPY as both the bundle mode and the request
        // code, so it can tell copy apart from move.
        startActivityForResult(intent, CHOOSE_COPY);
        // The selection is dropped as soon as the chooser is launched, since the ids have already
        // been captured in the bundle.
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
    }

    @Override
    protected void move() {
        // Same grouping as copy, with the branches swapped: a type string seen before appends the
        // quoted id to its existing entry. Only the CHOOSE_MOVE mode and request code differ.
        ArrayList<String> sourceUriList = new ArrayList<>();
        ArrayList<String> idsList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) {
                String fileId = "\"" + dataList.get(i).id + "\"";
                String sourceUri = getSourceUri(dataList.get(i));
                if (sourceUriList.contains(sourceUri)) {
                    int index = sourceUriList.indexOf(sourceUri);
                    idsList.set(index, idsList.get(index) + "," + fileId);
                } else {
                    idsList.add(fileId);
                    sourceUriList.add(sourceUri);
                }
            }
        }

        Intent intent = new Intent(WoClassifyActivity.this, WoChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CHOOSE_FOLDER_TYPE", CHOOSE_MOVE);
        bundle.putStringArrayList("sourceUriList", sourceUriList);
        bundle.putStringArrayList("idsList", idsList);

        List<String> newIndicatorNameList = new ArrayList<String>();
        newIndicatorNameList.addAll(indicatorNameList);
        List<String> newIndicatorIdList = new ArrayList<String>();
        newIndicatorIdList.addAll(indicatorIdList);
        bundle.putStringArrayList("indicatorNameList", (ArrayList<String>) newIndicatorNameList);
        bundle.putStringArrayList("indicatorIdList", (ArrayList<String>) newIndicatorIdList);
        intent.putExtras(bundle);
        startActivityForResult(intent, CHOOSE_MOVE);
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
    }

    @Override
    protected void reName(String newName) {
        topProgressBar.setVisibility(View.VISIBLE);
        String fileId = "";
        String sourceUri = "";
        String oldName = "";

        // Only the first checked item is renamed; the loop stops at it.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) {
                fileId = dataList.get(i).id;
                sourceUri = getSourceUri(dataList.get(i));
                oldName = dataList.get(i).name;
                break;
            }
        }

        // Keeps the old extension from the last dot onward. For example, "trip.jpg" renamed to
        // "beach" is sent as "beach.jpg", "a.tar.gz" keeps ".gz", and a name with no dot gets no
        // suffix.
        String suffix = "";
        if (oldName != null) {
            int dotIndex = oldName.lastIndexOf(".");
            if (dotIndex >= 0) {
                suffix = oldName.substring(dotIndex);
            }
        }
        // Selection is cleared before the request is sent. The list reloads only when
        // RENAME_FILE_SUCCESS arrives.
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
        ConnectorFactory.createConnector(Constants.DAOTYPE).backupRename(handler, WoClassifyActivity.this, fileId, sourceUri, newName + suffix);
    }

    @Override
    protected void delete() {
        topProgressBar.setVisibility(View.VISIBLE);
        String id;
        String sourceUri;

        // Maps each type string to its comma-joined ids, unquoted here unlike copy and move, and
        // sums the sizes of the checked items. For example, ids 7 and 9 of type bfile with sizes
        // 100 and 250 give {"bfile":"7,9","size":"350"}.
        HashMap<String, String> deleteHashMap = new HashMap<>();
        long size = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) {
                id = dataList.get(i).id;
                sourceUri = getSourceUri(dataList.get(i));
                if (deleteHashMap.containsKey(sourceUri)) {
                    String ids = deleteHashMap.get(sourceUri);
                    ids += "," + id;
                    deleteHashMap.put(sourceUri, ids);
                } else {
                    deleteHashMap.put(sourceUri, id);
                }

                size += dataList.get(i).size;
            }
        }

        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
        //add new data:file size
        deleteHashMap.put("size", "" + size);
        ConnectorFactory.createConnector(Constants.DAOTYPE).backupdelete(handler, this, deleteHashMap);
    }

    @Override
    public void callBack(Message msg) {
        // Success codes for delete, rename and folder creation show a toast and refetch, leaving
        // the progress bar up until the classify reply hides it. Failure codes only hide the bar.
        switch (msg.what) {
            case StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS:
                topProgressBar.setVisibility(View.GONE);
                getClassifySucess(msg);
                break;
            case StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED:
                topProgressBar.setVisibility(View.GONE);
                break;

            // delete resource successed
            case StorageConstants.WO_CLOUD.DELETE_FILE_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.delete_successful));
                refreshFileList();
                break;
            case StorageConstants.WO_CLOUD.DELETE_FILE_FAILED:
                topProgressBar.setVisibility(View.GONE);
                break;
            // rename resource successed
            case StorageConstants.WO_CLOUD.RENAME_FILE_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.cloud_rename_success));
                refreshFileList();
                break;
            case StorageConstants.WO_CLOUD.RENAME_FILE_FAILED:
                topProgressBar.setVisibility(View.GONE);
                break;
            case StorageConstants.WO_CLOUD.FILE_EXIST:
                ToastUtil.showToastByApplication(getString(R.string.cloud_fileexist));
                topProgressBar.setVisibility(View.GONE);
                break;

            // create folder sucessed
            case StorageConstants.WO_CLOUD.CREATE_FOLDER_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.foldercreate_success));
                refreshFileList();
                break;
            case StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED:
                topProgressBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void getClassifySucess(Message msg) {
        // The list is emptied first, so the reply replaces the old contents instead of adding to
        // them.
        dataList.clear();
        if (msg.obj != null) {
            // When DAOTYPE is HWY, every reply is read as a BackupFileList whatever the category.
            // Otherwise the cast follows classifyType. A null data object or null inner list
            // leaves dataList empty.
            if (Constants.DAOTYPE == Constants.DEVICE.HWY) {
                WoResult<BackupFileList> woBfResult = (WoResult<BackupFileList>) msg.obj;
                if (woBfResult.getData() != null && woBfResult.getData().getBackupfiles() != null) {
                    dataList.addAll(woBfResult.getData().getBackupfiles());
                }
            } else {
                switch (classifyType) {
                    case StorageConstants.CLASSIFY_TYPE.PICTURE:
                        WoResult<PictureList> woResult = (WoResult<PictureList>) msg.obj;
                        if (woResult.getData() != null && woResult.getData().getBpictures() != null) {
                            dataList.addAll(woResult.getData().getBpictures());
                        }
                        break;

                    case StorageConstants.CLASSIFY_TYPE.VEDIO:
                        WoResult<VedioList> woVlResult = (WoResult<VedioList>) msg.obj;
                        if (woVlResult.getData() != null && woVlResult.getData().getBvideos() != null) {
                            dataList.addAll(woVlResult.getData().getBvideos());
                        }
                        break;

                    case StorageConstants.CLASSIFY_TYPE.AUDIO:
                        WoResult<AudioList> woAlResult = (WoResult<AudioList>) msg.obj;
                        if (woAlResult.getData() != null && woAlResult.getData().getBmusics() != null) {
                            dataList.addAll(woAlResult.getData().getBmusics());
                        }
                        break;

                    case StorageConstants.CLASSIFY_TYPE.FILE:
                        WoResult<FileList> woFlResult = (WoResult<FileList>) msg.obj;
                        if (woFlResult.getData() != null && woFlResult.getData().getBfiles() != null) {
                            dataList.addAll(woFlResult.getData().getBfiles());
                        }
                        break;
                    case StorageConstants.CLASSIFY_TYPE.SEARCH:
                        WoResult<BackupFileList> woBfResult = (WoResult<BackupFileList>) msg.obj;
                        if (woBfResult.getData() != null && woBfResult.getData().getBackupfiles() != null) {
                            dataList.addAll(woBfResult.getData().getBackupfiles());
                        }
                        break;
                }
            }

            // The adapter is told its backing list changed, then the indicator is refreshed.
            adapter.notifyDataSetChanged();
            refreshIndicatorLayout();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored in select mode and while a request is in flight, which is shown by
            // the progress bar.
            if (adapter.isSelectState || topProgressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            // List positions count header views, so with one header, position 1 maps to dataList
            // index 0. Out-of-range positions are dropped.
            int i = position - storageListView.getHeaderViewsCount();
            if (i < 0 || i >= dataList.size()) {
                return;
            } else {
                // Only pictures and videos open, and only when a non-empty cached file for the
                // item's id exists. That cached file's path is what the viewer gets.
                if (Util.ifContainsPic(adapter.getItem(i).name) || Util.isVideo(adapter.getItem(i).name)) {
                    File thumbFile = new FileCache(BaseApplication.getInstance()).getFile(adapter.getItem(i).id);
                    if (thumbFile.exists() && thumbFile.length() > 0) {
                        String filePath = thumbFile.getAbsolutePath();
                        Intent intent = new Intent(WoClassifyActivity.this, PictureDisplayActivity.class);
                        intent.putExtra("filePath", filePath);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    private WoListAdapter.OnRightClickListener onRightClickListener = new WoListAdapter.OnRightClickListener() {

        @Override
        public void onSmallImgClick() {
            // The all-selected flag is recomputed from the counts; for example, 3 of 3 selected
            // sets it to true.
            if (adapter.getSelectedCount() == adapter.getCount()) {
                isAllSelected = true;
            } else {
                isAllSelected = false;
            }
            refreshHeaderFooterPopView();
            // Header popup and footer are each toggled, so they stay in step as long as they start
            // in the same state.
            if (!popWindowHeader.isShowing()) {
                popWindowHeader.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
                        (int) getResources().getDimension(R.dimen.familysave_headerpop_margint));
            } else {
                popWindowHeader.dismiss();
            }
            if (footerLinearLayout.getVisibility() == View.VISIBLE) {
                footerLinearLayout.setVisibility(View.GONE);
            } else {
                footerLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRadioButtonClick() {
            if (adapter.getSelectedCount() == adapter.getCount()) {
                isAllSelected = true;
            } else {
                isAllSelected = false;
            }

            // When the last check is removed, a visible header and footer are hidden and select
            // mode ends; otherwise cancelling goes through onBackPressed. With items still
            // checked, both are shown if the header is hidden.
            if (adapter.getSelectedCount() == 0) {
                if (popWindowHeader.isShowing() && footerLinearLayout.getVisibility() == View.VISIBLE) {
                    footerLinearLayout.setVisibility(View.GONE);
                    popWindowHeader.dismiss();
                    adapter.isSelectState = false;
                } else {
                    cancleSelect();
                }
            } else {
                if (!popWindowHeader.isShowing()) {
                    popWindowHeader.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
                            (int) getResources().getDimension(R.dimen.familysave_headerpop_margint));
                    footerLinearLayout.setVisibility(View.VISIBLE);
                }
            }
            refreshHeaderFooterPopView();
        }
    };

}
