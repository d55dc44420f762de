/*
 * Shows one backup folder of a remote cloud store as a list and lets the user browse folders, load
 * more entries and act on selected entries. onCreate reads a stored cloud configuration, picks the
 * connector type and the root folder id, and requests the root listing. Every asynchronous result
 * comes back as a Message to callBack, which refills dataList, the adapter and the navigation bar.
 * indicatorIdList and indicatorNameList hold the path from root to the current folder in step, and
 * the last id is the folder that refreshes, paging, uploads and folder creation target. The
 * selection actions (download, move, copy, rename and delete) read the isChecked flags in
 * dataList, then clear the selection and close the header and footer pop-ups.
 */
package com.huawei.netopen.storage.wocloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.DownloadTaskParameters;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.entity.task.DownloadTask;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.DialogsUtil;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.XListView;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.storage.BaseStorageActivity;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.UploadAudio_FileActivity;
import com.huawei.netopen.storage.UploadPictureFolderActivity;
import com.huawei.netopen.storage.UploadVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家庭云(联通云) - 备份
 */
public class FamilyStorageWoCloudActivity extends BaseStorageActivity
        implements BaseHandler.BaseHandlerCallBack, XListView.IXListViewListener {

    /**
     * Request code for all four upload screens; onActivityResult reloads the list for it whatever
     * the result code, unlike requests 1 and 2.
     */
    private static final int UPLOAD_REQUEST = 888;

    /**
     * A listener that only dismisses, used as the negative button of the delete confirmation
     * dialog; being static it holds no reference to any activity instance.
     */
    private static DialogInterface.OnClickListener closDlgList = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Entries of the folder now shown. The adapter is built on this same list object, so the code
     * changes it in place with clear and addAll and then notifies the adapter instead of assigning
     * a new list.
     */
    private List<BackupFile> dataList = new ArrayList<BackupFile>();

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    private RefreshReceiver refreshReceiver;

    private WoListAdapter adapter;

    /**
     * Folder ids along the path, kept parallel to indicatorNameList from the base class. Index 0
     * is the root id added in onCreate, the last entry is the folder on screen, and every change
     * must touch both lists at the same positions.
     */
    private List<String> indicatorIdList = new ArrayList<>();

    /**
     * True from the moment a folder tap pushes a new path entry until a listing result arrives; it
     * tells the failure branch of callBack whether there is a pushed entry to pop.
     */
    private boolean folderPushPending = false;

    /**
     * Paging state. For the wo cloud it counts loaded pages from 0 and onLoadMore asks for page +
     * 1. For the S3-type cloud it is -1, which makes onLoadMore use the last entry's id as the
     * cursor instead. With no stored configuration it keeps the int default 0.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Gson returns null for the stored JSON, both type branches are skipped and the
        // connector type and root id keep whatever static values they already had.
        String cloudFamilyData = BaseSharedPreferences.getString("CLOUD_FAMILY_DATA");

        CloudParam cloudParam = new Gson().fromJson(cloudFamilyData, CloudParam.class);

        if (null != cloudParam) {
            String cloundType = cloudParam.getCloudType();
            // One cloud type check sets three things: the paging mode, the connector type used by
            // every ConnectorFactory call below, and the root folder id ("-1" for wo, "/" for the
            // S3-type store). Constants.DAOTYPE and WO_ROOT_FOLDER_ID are static, so these values
            // outlive this activity.
            if (ICloudService.CloudType.wo.toString().equals(cloundType)) {
                page = 0;
                Constants.DAOTYPE = Constants.DEVICE.WOY;
                WoConstants.WO_ROOT_FOLDER_ID = "-1";
            } else if (ICloudService.CloudType.oceanstor_s3.toString().equals(cloundType)) {
                page = -1;
                Constants.DAOTYPE = Constants.DEVICE.HWY;
                WoConstants.WO_ROOT_FOLDER_ID = "/";
            }
        }

        // Reloads the current folder whenever an upload task reports completion through this
        // broadcast; onDestroy unregisters it.
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_up_task_complete");
        registerReceiver(refreshReceiver, filter);

        // The connector posts its results through this handler, so every result reaches callBack
        // on this activity.
        handler = new BaseHandler<>(this);

        // Reuses the base storage layout: search, sorting and the right text button are hidden,
        // and the title and first folder label both show the backup name.
        topCenterTitle.setText(getResources().getString(R.string.family_ecloud_save));
        topRightTV.setVisibility(View.GONE);
        tvFloder0.setText(getResources().getString(R.string.family_ecloud_save));
        tvFloder0.setVisibility(View.VISIBLE);
        layoutSearch.setVisibility(View.GONE);
        layoutSequence.setVisibility(View.GONE);

        adapter = new WoListAdapter(this, dataList);
        adapter.onRightClickListener = onRightClickListener;
        storageListView.setAdapter(adapter);
        storageListView.setOnItemClickListener(onItemClickListener);
        storageListView.setXListViewListener(this);
        // Loading more stays off until callBack receives a listing with more than 8 entries.
        storageListView.setPullLoadEnable(false);

        // The progress bar marks a request in flight: item taps are ignored while it shows, and
        // callBack hides it after handling any message.
        topProgressBar.setVisibility(View.VISIBLE);
        topRightImage.setVisibility(View.VISIBLE);
        topRightImage.setImageResource(R.drawable.list);
        // The root listing result arrives in callBack as a GET_BAKE_FILE_LIST success or failure
        // message.
        ConnectorFactory.createConnector(Constants.DAOTYPE)
                .getBakeFolderListAsync(handler, this, WoConstants.WO_ROOT_FOLDER_ID); // 获取根目录列表

        // Seeds the path with the root entry, so index 0 always names the root. backToUpFolder
        // relies on a size above 1 to know it is below root, and the upload, move and copy screens
        // receive the path without this entry.
        indicatorNameList.add(getResources().getString(R.string.cloud_storage));
        indicatorIdList.add(WoConstants.WO_ROOT_FOLDER_ID);

        // 设置快速导航的监听器
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last item is the folder already shown, so tapping it does nothing. For
                // example, with path [root, A, B] only positions 0 and 1 navigate.
                if (position < indicatorIdList.size() - 1) {
                    onIndicatorClick(position);
                }
            }
        });
    }

    /**
     * 文件列表点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored in selection mode and while a request runs, so a second folder
            // cannot be pushed before the first listing has come back.
            if (!adapter.isSelectState && topProgressBar.getVisibility() != View.VISIBLE) {
                // List positions count header views, so they are subtracted. For example, with one
                // header, position 3 maps to dataList index 2. The range check drops taps on the
                // header and footer.
                int index = position - storageListView.getHeaderViewsCount();
                if (index >= 0 && index < dataList.size()) {
                    // Folders are marked by sourceUri "bfolder"; the folder is pushed onto the
                    // navigation lists before the request so later refreshes and uploads target
                    // it. A failed load (code 8) pops it again.
                    if (((BackupFile) adapter.getItem(index)).sourceUri.equals("bfolder")) {
                        indicatorNameList.add(((BackupFile) adapter.getItem(index)).name);
                        indicatorIdList.add(((BackupFile) adapter.getItem(index)).id);
                        folderPushPending = true;
                        String folderId = ((BackupFile) adapter.getItem(index)).id;
                        topProgressBar.setVisibility(View.VISIBLE);
                        ConnectorFactory.createConnector(Constants.DAOTYPE)
                                .getBakeFolderListAsync(handler, FamilyStorageWoCloudActivity.this, folderId); // 获取文件夹列表
                        filePathAdapter.notifyDataSetChanged(); // 更新导航条目
                    } else if (Util.ifContainsPic(((BackupFile) adapter.getItem(index)).name) || Util
                            .isVideo(((BackupFile) adapter.getItem(index)).name)) // 是照片或视频时
                    {
                        // A picture or video opens only from the local file cache, keyed by the
                        // entry id. When no non-empty cached file exists, the tap does nothing.
                        File file = new FileCache(BaseApplication.getInstance())
                                .getFile(((BackupFile) adapter.getItem(index)).id); // 在缓存中获取文件

                        if (file.exists() && file.length() > 0L) {
                            String filePath = file.getAbsolutePath();
                            Intent intent = new Intent(FamilyStorageWoCloudActivity.this, PictureDisplayActivity.class);
                            intent.putExtra("filePath", filePath);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    };

    /**
     * 列表模式时窗口弹出效果
     */
    private WoListAdapter.OnRightClickListener onRightClickListener = new WoListAdapter.OnRightClickListener() {
        @Override
        public void onSmallImgClick() {
            // Refreshes isAllSelected before redrawing, so the header pop-up shows the right
            // select-all state when it appears.
            if (adapter.getSelectedCount() == adapter.getCount()) {
                isAllSelected = true;
            } else {
                isAllSelected = false;
            }

            refreshHeaderFooterPopView();

            if (!popWindowHeader.isShowing()) {
                popWindowHeader.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
                        (int) getResources().getDimension(R.dimen.familysave_headerpop_margint));
            } else {
                popWindowHeader.dismiss();
            }
            // The footer is toggled separately from the pop-up; both are flipped here on each tap,
            // so they stay in step when they start in step.
            if (footerLinearLayout.getVisibility() == View.VISIBLE) {
                footerLinearLayout.setVisibility(View.GONE);
            } else {
                footerLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRadioButtonClick() {
            // The select-all flag is recomputed after every radio toggle, so selecting the last
            // unselected entry by hand also counts as all selected.
            if (adapter.getSelectedCount() != adapter.getCount()) {
                isAllSelected = false;
            } else {
                isAllSelected = true;
            }

            // When the last selection is cleared with the pop-up and footer both showing,
            // selection mode ends. Otherwise the tap falls through to the base class back
            // handling, which skips this class's onBackPressed override.
            if (0 == adapter.getSelectedCount()) {
                if (popWindowHeader.isShowing() && footerLinearLayout.getVisibility() == View.VISIBLE) {
                    footerLinearLayout.setVisibility(View.GONE);
                    popWindowHeader.dismiss();
                    adapter.isSelectState = false;
                } else {
                    FamilyStorageWoCloudActivity.super.onBackPressed();
                }
            } else {
                // The first selected entry opens the header pop-up and the footer together.
                if (!popWindowHeader.isShowing()) {
                    popWindowHeader.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
                            (int) getResources().getDimension(R.dimen.familysave_headerpop_margint));
                    footerLinearLayout.setVisibility(View.VISIBLE);
                }
            }
            refreshHeaderFooterPopView();
        }
    };

    @Override
    protected void backToUpFolder() {
        // Below root, going back goes up one level; at root it closes the screen.
        if (indicatorIdList.size() > 1) {
            onIndicatorClick(-1);
        } else {
            finish();
        }
    }

    @Override
    protected void onIndicatorClick(int position) {
        // A position of -1 means one level up; any other value is an index into the path to jump
        // to.
        topProgressBar.setVisibility(View.VISIBLE);
        String folderId = WoConstants.WO_ROOT_FOLDER_ID;
        // The path is set anew here, so a folder tap still loading has nothing left to pop.
        folderPushPending = false;
        switch (position) {
            case -1:
                // 更新导航条数目
                indicatorIdList.remove(indicatorIdList.size() - 1);
                indicatorNameList.remove(indicatorNameList.size() - 1);

                // 获取上一级目录
                folderId = indicatorIdList.get(indicatorIdList.size() - 1);
                ConnectorFactory.createConnector(Constants.DAOTYPE)
                        .getBakeFolderListAsync(handler, FamilyStorageWoCloudActivity.this, folderId);
                break;
            default:
                // 获取当前路径
                folderId = indicatorIdList.get(position);
                // 更新导航条数目
                Util.deleteList(indicatorIdList, position + 1);
                Util.deleteList(indicatorNameList, position + 1);
                ConnectorFactory.createConnector(Constants.DAOTYPE)
                        .getBakeFolderListAsync(handler, FamilyStorageWoCloudActivity.this, folderId);
                break;
        }
    }

    /**
     * Reloads the folder on screen: the last path id, or the root id when the path is empty. It
     * runs after a successful delete, rename, folder creation, copy, move or upload, and on the
     * upload-complete broadcast.
     */
    private void refreshFileList() {
        topProgressBar.setVisibility(View.VISIBLE);

        String folderId = WoConstants.WO_ROOT_FOLDER_ID;
        if (!indicatorIdList.isEmpty()) {
            folderId = indicatorIdList.get(indicatorIdList.size() - 1);
        }
        ConnectorFactory.createConnector(Constants.DAOTYPE)
                .getBakeFolderListAsync(handler, FamilyStorageWoCloudActivity.this, folderId);
    }

    @Override
    public void callBack(Message msg) {
        // Each message is a connector result. Whatever branch runs, the progress bar is hidden
        // after the switch.
        switch (msg.what) {
            case StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_SUCCESS:
                // 初始化页数
                if (page >= 0) {
                    page = 0;
                }
                WoResult<BackupFileList> woResult = (WoResult<BackupFileList>) msg.obj;
                // A listing has arrived, so a pushed folder entry is now settled and must not be
                // popped by a later failure.
                folderPushPending = false;
                dataList.clear();
                // Null data or a null file list leaves an empty folder view.
                if (woResult.getData() != null && woResult.getData().getBackupfiles() != null) {
                    dataList.addAll(woResult.getData().getBackupfiles());
                }
                adapter.notifyDataSetChanged();
                refreshIndicatorLayout();
                // Loading more is offered only when more than 8 entries came back; for example, 8
                // entries turn it off and 9 turn it on.
                storageListView.setPullLoadEnable(8 < dataList.size());
                storageListView.requestFocusFromTouch();
                storageListView.setSelection(0);
                // The navigation bar shows only when it has entries, and it scrolls to its end so
                // the current folder stays in view.
                if (filePathAdapter.getCount() > 0) {
                    horizontalListView.setVisibility(View.VISIBLE);
                    filePathAdapter.notifyDataSetChanged(); // 更新导航条目
                    horizontalListView.setSelection(filePathAdapter.getCount());
                } else {
                    horizontalListView.setVisibility(View.GONE);
                }

                // A new listing may leave the pop-up open from an earlier selection, so it is
                // closed when nothing is selected.
                if (0 == adapter.getSelectedCount()) { // 无选中项时关闭选择弹窗和底部导航条
                    if (popWindowHeader.isShowing() && footerLinearLayout.getVisibility() == View.VISIBLE) {
                        footerLinearLayout.setVisibility(View.GONE);
                        popWindowHeader.dismiss();
                        adapter.isSelectState = false;
                    }
                }

                break;

            case StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED:
                // Only an entry pushed by a folder tap is popped. Failed refreshes and indicator
                // jumps leave the path as it is, because onIndicatorClick clears the flag first.
                if (folderPushPending) {
                    folderPushPending = false;
                    indicatorNameList.remove(indicatorNameList.size() - 1);
                    indicatorIdList.remove(indicatorIdList.size() - 1);
                    filePathAdapter.notifyDataSetChanged();
                }
                break;

            // After a successful delete, rename or folder creation the current folder is reloaded
            // to show the change; a failure only shows a toast.
            case StorageConstants.WO_CLOUD.DELETE_FILE_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.delete_success));
                refreshFileList();
                break;

            case StorageConstants.WO_CLOUD.DELETE_FILE_FAILED:
                ToastUtil.showToastByApplication(getString(R.string.delete_failed));
                break;

            case StorageConstants.WO_CLOUD.RENAME_FILE_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.rename_success));
                refreshFileList();
                break;

            case StorageConstants.WO_CLOUD.RENAME_FILE_FAILED:
                ToastUtil.showToastByApplication(getString(R.string.rename_failed));
                Logger.debug("", "RENAME_FILE_FAILED");
                break;

            case StorageConstants.WO_CLOUD.CREATE_FOLDER_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.create_folder_success));
                refreshFileList();
                break;

            case StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED:
                ToastUtil.showToastByApplication(getString(R.string.create_folder_failed));
                Logger.debug("", "CREATE_FOLDER_FAILED");
                break;

            case StorageConstants.WO_CLOUD.FILE_EXIST:
                ToastUtil.showToastByApplication(getString(R.string.cloud_fileexist));
                break;

            case StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_SUCCESS:
                // 更新页数
                if (page >= 0) {
                    page++;
                }
                @SuppressWarnings("unchecked")
                Pair<Boolean, WoResult<BackupFileList>> pair = (Pair<Boolean, WoResult<BackupFileList>>) msg.obj;
                WoResult<BackupFileList> result = pair.second;
                boolean isNeedLoadMore = false;
                if (result.getData() != null) {
                    List<BackupFile> tempList = result.getData().getBackupfiles();
                    // The first new id is compared with the first entry already shown; a match is
                    // treated as a repeat of the current listing. For example, if the page starts
                    // with the same id as dataList, nothing is appended and isNeedLoadMore stays
                    // false. Pages are appended only when dataList already has entries.
                    if (tempList != null && !tempList.isEmpty() && dataList != null && !dataList.isEmpty()) {
                        String tempId = tempList.get(0).id;
                        if (tempId != null && !tempId.equals(dataList.get(0).id)) {
                            isNeedLoadMore = pair.first;
                            dataList.addAll(tempList);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
                refreshIndicatorLayout();
                storageListView.stopLoadMore();
                // Loading more stays on only when the page was appended and the connector flagged
                // more; an empty, missing or repeated page turns it off.
                storageListView.setPullLoadEnable(isNeedLoadMore);
                break;
            case StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED:
                // A failed page only stops the loading footer; the list and the load-more setting
                // stay as they were.
                storageListView.stopLoadMore();
                break;
            default:
                break;
        }

        topProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getSelectCount() {
        return adapter.getSelectedCount();
    }

    @Override
    protected boolean isHasFloader() {
        return adapter.isHasFloader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 are the copy and move requests started by copy and move. They reload only
        // on RESULT_OK, while uploads reload on any return.
        switch (requestCode) {
            case 1: // 复制成功
            case 2: // 移动成功
                if (resultCode == RESULT_OK) {
                    refreshFileList();
                }
                break;
            case UPLOAD_REQUEST:
                refreshFileList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so it is not left attached after the
        // activity ends.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFileList();
        }
    }

    /**
     * Pull-to-refresh does nothing; the list reloads only through navigation and refreshFileList.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Extra pages are fetched for the folder on screen: the last path id, or the root id when
        // the path is empty.
        String folderId = WoConstants.WO_ROOT_FOLDER_ID;
        if (!indicatorIdList.isEmpty()) {
            folderId = indicatorIdList.get(indicatorIdList.size() - 1);
        }

        // Two paging styles. When page is below 0, the last shown entry's id is the cursor, and
        // nothing is requested while the list is empty. Otherwise the next page number is sent as
        // text; for example, page 2 sends "3".
        if (page < 0) {
            if (dataList != null && !dataList.isEmpty()) {
                ConnectorFactory.createConnector(Constants.DAOTYPE).loadMoreFile(handler,
                        FamilyStorageWoCloudActivity.this, folderId, dataList.get(dataList.size() - 1).id);
            }
        } else {
            ConnectorFactory.createConnector(Constants.DAOTYPE).loadMoreFile(handler,
                    FamilyStorageWoCloudActivity.this, folderId, "" + (page + 1));
        }
    }

    /**
     * 选择状态下先清除选中状态，再执行返回
     */
    @Override
    public void onBackPressed() {
        // Only the adapter's selection is reset here; the base class back handling runs afterwards
        // in either case.
        if (popWindowHeader.isShowing()) {
            adapter.isSelectState = false;
            adapter.clearSelectState();
            adapter.notifyDataSetChanged();
        }
        super.onBackPressed();
    }

    @Override
    protected void classifyGotoActivity(int classifyType) {
        // Category browsing opens a separate screen with the category in the extra, and no result
        // is awaited.
        Intent intent = new Intent(this, WoClassifyActivity.class);
        intent.putExtra("classifyType", classifyType);
        startActivity(intent);
    }

    @Override
    protected void uploadGotoActivity(int classifyType) {
        // The upload screens get a storage type that mirrors the connector type; any value other
        // than HWY maps to WOY.
        final int storageType = (Constants.DAOTYPE == Constants.DEVICE.HWY) ? StorageConstants.STORAGE_TYPE.HWY
                : StorageConstants.STORAGE_TYPE.WOY;

        ArrayList<String> tempNameList = new ArrayList<String>();
        ArrayList<String> tempIdList = new ArrayList<String>();
        // The upload screens get the path without its root entry. For example, [root, A, B]
        // becomes names and ids for [A, B], and at root both lists are empty.
        if (!indicatorNameList.isEmpty() && !indicatorIdList.isEmpty()) {
            tempNameList.addAll(indicatorNameList);
            tempIdList.addAll(indicatorIdList);
            tempNameList.remove(0);
            tempIdList.remove(0);
        }
        // All upload screens get the same extras. Audio and documents share one screen, told apart
        // by UPLOAD_TYPE, and any other category starts nothing.
        if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE) {
            Intent intent = new Intent(this, UploadPictureFolderActivity.class);
            intent.putExtra("STORAGE_TYPE", storageType);
            intent.putStringArrayListExtra("indicatorNameList", tempNameList);
            intent.putStringArrayListExtra("indicatorIdList", tempIdList);
            // The cast holds because dataList is created as an ArrayList and is never reassigned.
            intent.putParcelableArrayListExtra("dataList", (ArrayList<? extends Parcelable>) dataList);
            startActivityForResult(intent, UPLOAD_REQUEST);
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO) {
            Intent intent = new Intent(this, UploadVideoActivity.class);
            intent.putExtra("STORAGE_TYPE", storageType);
            intent.putStringArrayListExtra("indicatorNameList", tempNameList);
            intent.putStringArrayListExtra("indicatorIdList", tempIdList);
            intent.putParcelableArrayListExtra("dataList", (ArrayList<? extends Parcelable>) dataList);
            startActivityForResult(intent, UPLOAD_REQUEST);
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO) {
            Intent intent = new Intent(this, UploadAudio_FileActivity.class);
            intent.putExtra("STORAGE_TYPE", storageType);
            intent.putStringArrayListExtra("indicatorNameList", tempNameList);
            intent.putStringArrayListExtra("indicatorIdList", tempIdList);
            intent.putParcelableArrayListExtra("dataList", (ArrayList<? extends Parcelable>) dataList);
            intent.putExtra("UPLOAD_TYPE", "AUDIO"); // 音频
            startActivityForResult(intent, UPLOAD_REQUEST);
        } else if (classifyType == StorageConstants.CLASSIFY_TYPE.FILE) {
            Intent intent = new Intent(this, UploadAudio_FileActivity.class);
            intent.putExtra("STORAGE_TYPE", storageType);
            intent.putStringArrayListExtra("indicatorNameList", tempNameList);
            intent.putStringArrayListExtra("indicatorIdList", tempIdList);
            intent.putParcelableArrayListExtra("dataList", (ArrayList<? extends Parcelable>) dataList);
            intent.putExtra("UPLOAD_TYPE", "FILE"); // 文档
            startActivityForResult(intent, UPLOAD_REQUEST);
        }
    }

    @Override
    protected void createFolder(String folderName) {
        topProgressBar.setVisibility(View.VISIBLE);
        // 当前是根目录，直接创建
        String parentId = WoConstants.WO_ROOT_FOLDER_ID;
        if (!indicatorIdList.isEmpty()) {
            parentId = indicatorIdList.get(indicatorIdList.size() - 1);
        }
        ConnectorFactory.createConnector(Constants.DAOTYPE)
                .backupCreateFolder(handler, FamilyStorageWoCloudActivity.this, parentId, folderName);
    }

    @Override
    protected void selectAll() {
        // Select-all works as a toggle: when everything is already selected, it ends selection
        // through the same path as a back press.
        if (isAllSelected) {
            cancleSelect();
        } else {
            isAllSelected = true;
            adapter.selectAll();
            adapter.notifyDataSetChanged();
            refreshHeaderFooterPopView();
        }
    }

    @Override
    protected void cancleSelect() {
        onBackPressed(); // 点击取消，激活onBackPressed
    }

    @Override
    protected void downLoad() {

        // 获取选中文件的总大小
        long size = 0;
        // Adds up the sizes of all checked entries. A total of 0 is treated as nothing selected,
        // so checked entries whose sizes sum to 0 also get the select-file prompt.
        for (BackupFile file : dataList) {
            if (file.isChecked) {
                size += file.size;
            }
        }
        if (size == 0) {
            ToastUtil.show(this, R.string.select_file);
        } else {
            showConfimDlg(this, size, false);
        }

    }

    @Override
    protected void downLoadConfClick() {
        topProgressBar.setVisibility(View.VISIBLE);
        // Each checked entry becomes a download task in state 1. It is stored in the database and
        // appended to the shared task list before the broadcast below is sent.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) { // 该文件被选中
                String fileId = dataList.get(i).id;
                String fileName = dataList.get(i).name;
                String sourceUri = dataList.get(i).sourceUri;
                long fileSize = dataList.get(i).size;

                DownloadTaskParameters downTaskPara = new DownloadTaskParameters();
                downTaskPara.setContext(this);
                downTaskPara.setTaskType("");
                downTaskPara.setRemoteType(Constants.DAOTYPE);
                downTaskPara.setWoFileId(fileId);
                downTaskPara.setWoFileName(fileName);
                downTaskPara.setWoFileType(sourceUri);
                downTaskPara.setFileTotalSize(fileSize);

                SingleTask downLoadTask = new DownloadTask(downTaskPara); // 创建下载任务
                downLoadTask.setTaskState(1); // 设置任务初始状态
                downLoadTask.createDate = Util.getTime();
                ((DownloadTask) downLoadTask).saveTaskToDB(); // 保存下载任务到数据库
                TaskListManager.getIntance(this).downTaskList.add(downLoadTask); // 为任务队列添加该任务
            }

        }
        // The selection is cleared only after the loop, because the loop reads the isChecked
        // flags.
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();

        // 触发下载任务
        Intent intent = new Intent();
        intent.setAction("action_add_down_task");
        this.sendBroadcast(intent);
        topProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void move() {
        ArrayList<String> sourceUriList = new ArrayList<String>();
        ArrayList<String> idsList = new ArrayList<String>();
        // Groups the checked ids by sourceUri, so each index of sourceUriList matches one idsList
        // entry of quoted, comma-joined ids. For example, files a and b of type x and folder f
        // give [x, bfolder] and ["a","b" joined by a comma, "f"], each id wrapped in double
        // quotes.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) { // 该文件被选中
                String fileId = "\"" + dataList.get(i).id + "\"";
                String sourceUri = dataList.get(i).sourceUri;

                if (sourceUriList.contains(sourceUri)) {
                    int indexOf = sourceUriList.indexOf(sourceUri);
                    idsList.set(indexOf, idsList.get(indexOf) + "," + fileId);
                } else {
                    idsList.add(fileId);
                    sourceUriList.add(sourceUri);
                }
            }
        }

        // As with uploads, the folder chooser gets the path without its root entry.
        ArrayList<String> tempNameList = new ArrayList<String>();
        ArrayList<String> tempIdList = new ArrayList<String>();
        if (!indicatorNameList.isEmpty() && !indicatorIdList.isEmpty()) {
            tempNameList.addAll(indicatorNameList);
            tempIdList.addAll(indicatorIdList);
            tempNameList.remove(0);
            tempIdList.remove(0);
        }

        Intent intent = new Intent(this, WoChooseFolderActivity.class);
        intent.putExtra("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.MOVE);
        intent.putStringArrayListExtra("sourceUriList", sourceUriList);
        intent.putStringArrayListExtra("idsList", idsList);
        intent.putStringArrayListExtra("indicatorNameList", tempNameList);
        intent.putStringArrayListExtra("indicatorIdList", tempIdList);
        intent.putParcelableArrayListExtra("dataList", (ArrayList<? extends Parcelable>) dataList);
        // Request code 2 marks a move; onActivityResult reloads only when it returns RESULT_OK.
        startActivityForResult(intent, 2);
        // The selection can be cleared right after launch, because the ids are already in the
        // intent extras.
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
    }

    @Override
    protected void copy() {
        ArrayList<String> sourceUriList = new ArrayList<String>();
        ArrayList<String> fileIdList = new ArrayList<String>();
        // Same grouping as move, and the ids travel under the same "idsList" key; the chooser is
        // told the mode through CHOOSE_FOLDER_TYPE.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) { // 该文件被选中
                String fileId = "\"" + dataList.get(i).id + "\"";
                String sourceUri = dataList.get(i).sourceUri;

                if (sourceUriList.contains(sourceUri)) {
                    int indexOf = sourceUriList.indexOf(sourceUri);
                    fileIdList.set(indexOf, fileIdList.get(indexOf) + "," + fileId);
                } else {
                    fileIdList.add(fileId);
                    sourceUriList.add(sourceUri);
                }
            }
        }

        ArrayList<String> tempNameList = new ArrayList<String>();
        ArrayList<String> tempIdList = new ArrayList<String>();
        if (!indicatorNameList.isEmpty() && !indicatorIdList.isEmpty()) {
            tempNameList.addAll(indicatorNameList);
            tempIdList.addAll(indicatorIdList);
            tempNameList.remove(0);
            tempIdList.remove(0);
        }

        Intent intent = new Intent(this, WoChooseFolderActivity.class);
        intent.putExtra("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.COPY);
        intent.putStringArrayListExtra("sourceUriList", sourceUriList);
        intent.putStringArrayListExtra("idsList", fileIdList);
        intent.putStringArrayListExtra("indicatorNameList", tempNameList);
        intent.putStringArrayListExtra("indicatorIdList", tempIdList);
        intent.putParcelableArrayListExtra("dataList", (ArrayList<? extends Parcelable>) dataList);
        // Request code 1 marks a copy and is reloaded only on RESULT_OK.
        startActivityForResult(intent, 1);
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
    }

    @Override
    protected void reName(String newName) {
        // 只重命名第一个选中的文件
        topProgressBar.setVisibility(View.VISIBLE);
        // Only the first checked entry is used; with none checked, empty strings are passed to the
        // rename call.
        String fileId = "";
        String sourceUri = "";
        String oldName = "";
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) { // 该文件被选中
                fileId = dataList.get(i).id;
                sourceUri = dataList.get(i).sourceUri;
                oldName = dataList.get(i).name;
                break;
            }
        }

        // 拼接文件名跟文件后缀名
        if (!"bfolder".equals(sourceUri) && oldName != null && oldName.indexOf(".") != -1) {
            String suffix = oldName.substring(oldName.lastIndexOf("."));
            newName = newName + suffix;
        }
        adapter.isSelectState = false;
        adapter.clearSelectState();
        adapter.notifyDataSetChanged();
        dimissHeaderFooterPop();
        ConnectorFactory.createConnector(Constants.DAOTYPE)
                .backupRename(handler, FamilyStorageWoCloudActivity.this, fileId, sourceUri, newName);
    }

    @Override
    protected void delete() {
        ShowDialogParameter dialogParam = new ShowDialogParameter();

        dialogParam.setTitle(getString(R.string.notice));
        dialogParam.setMsg(getString(R.string.cloud_delete_confirm));
        dialogParam.setStrYes(getString(R.string.cloud_sure));
        dialogParam.setStrNo(getString(R.string.cloud_no));

        // All work runs only when the confirm button is pressed; the cancel button just dismisses
        // the dialog.
        DialogsUtil.operationShowDialog(this, dialogParam, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                topProgressBar.setVisibility(View.VISIBLE);
                HashMap<String, String> deleteHashMap = new HashMap<String, String>();
                long size = 0;
                // Groups the checked ids by sourceUri into a map of plain comma-joined ids,
                // unquoted, unlike move and copy. For example, files a and b of type x give the
                // entry x to "a,b". The selected sizes are added up along the way.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).isChecked) { // 该文件被选中
                        String id = dataList.get(i).id;
                        String sourceUri = dataList.get(i).sourceUri;
                        if (deleteHashMap.containsKey(sourceUri)) {
                            String ids = deleteHashMap.get(sourceUri);
                            ids = ids + "," + id;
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

                // 参数中添加表示所有待删除文件总大小的字段，用"size"作为标识
                deleteHashMap.put("size", size + "");
                ConnectorFactory.createConnector(Constants.DAOTYPE)
                        .backupdelete(handler, FamilyStorageWoCloudActivity.this, deleteHashMap);
            }
        }, closDlgList);
    }

    @Override
    protected void searchFile() {
        // Search reuses the category screen, opened in search mode.
        Intent intent = new Intent(this, WoClassifyActivity.class);
        intent.putExtra("classifyType", StorageConstants.CLASSIFY_TYPE.SEARCH);
        startActivity(intent);
    }
}
