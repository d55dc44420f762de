/*
 * Lets the user pick a target folder in cloud backup storage, either to hand back as an upload
 * position or to copy or move the passed-in items there. The path is kept in two parallel lists,
 * indicatorNameList and indicatorIdList. The last id is the folder shown and targeted, and an
 * empty list means the root id from WoConstants. Folder loads, creates, copies and moves are
 * asynchronous connector calls given handler, and their results reach callBack by message code. A
 * tapped folder is pushed onto the path before its list loads, and folderPushPending lets a failed
 * load pop it again.
 */
package com.huawei.netopen.storage.wocloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.BaseChooseFolderActivity;
import com.huawei.netopen.storage.StorageConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wo cloud upload folder select activity
 */
public class WoChooseFolderActivity extends BaseChooseFolderActivity implements BaseHandler.BaseHandlerCallBack {

    /**
     * Passed to every connector call so that its result comes back to callBack. It is created
     * first in onCreate because getIntentData already sends a request.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    /**
     * Source uris of the items to copy or move; entry i pairs with entry i of idsList when copy
     * and move build their maps.
     */
    private List<String> sourceUriList = new ArrayList<>();

    private List<String> idsList = new ArrayList<>();

    /**
     * Folder ids from the root down to the shown folder. The tap and load-failure handlers push
     * and pop them together with indicatorNameList.
     */
    private List<String> indicatorIdList = new ArrayList<>();

    /**
     * Set by a folder tap and cleared by a list result or an indicator click. While it is set, a
     * failed load undoes the tap's push.
     */
    private boolean folderPushPending = false;

    /**
     * The entries handed to the adapter. callBack refills this same list in place with clear and
     * addAll, then notifies the adapter.
     */
    private List<BackupFile> dataList = new ArrayList<>();

    private WoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BaseHandler<>(this);

        topCenterTitle.setText(getResources().getString(R.string.select_upload_space));

        topRightTV.setText(getString(R.string.new_create));
        topRightTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        });

        getIntentData();
        refreshIndicatorLayout();
    }

    private void getIntentData() {
        // Falls back to 0 when the extra is absent; the COPY and MOVE types change the title
        // below.
        chooseFolderType = getIntent().getIntExtra("CHOOSE_FOLDER_TYPE", 0);
        // These extras use the same keys that chooseUploadPosition writes into its result.
        sourceUriList = getIntent().getStringArrayListExtra("sourceUriList");
        idsList = getIntent().getStringArrayListExtra("idsList");
        indicatorNameList = getIntent().getStringArrayListExtra("indicatorNameList");
        indicatorIdList = getIntent().getStringArrayListExtra("indicatorIdList");
        dataList = getIntent().getParcelableArrayListExtra("dataList");
        // A passed-in list is cut down to folders. Without one, an empty list is used so the
        // adapter still gets a list.
        if (dataList != null) {
            filterFolderList(dataList);
        } else {
            dataList = new ArrayList<>();
        }

        refreshFolderList();
        adapter = new WoListAdapter(this, dataList);
        adapter.isInSelectFolderState = true;
        listviewFolder.setAdapter(adapter);
        listviewFolder.setOnItemClickListener(onItemClickListener);

        if (chooseFolderType == StorageConstants.CHOOSE_FOLDER_TYPE.COPY
                || chooseFolderType == StorageConstants.CHOOSE_FOLDER_TYPE.MOVE) {
            topCenterTitle.setText(R.string.select_move_space);
        }
    }

    /**
     * indicator click
     */
    @Override
    protected void onIndicatorClick(int position) {
        super.onIndicatorClick(position);
        // With four or more ids, only part of the path is on the indicator, so offset maps a
        // position to a list index. For 5 ids offset is 2, so position 1 calls deleteList with 3
        // and then loads the id at index 2. With 3 ids offset stays 0, and position 2 loads index
        // 1.
        int offset = 0;

        if (indicatorIdList.size() >= 4) {
            offset = indicatorIdList.size() - 3;
        }
        String id = WoConstants.WO_ROOT_FOLDER_ID;
        // The path is set anew here, so a folder tap still loading has nothing left to pop.
        folderPushPending = false;
        switch (position) {
            case 0:
                Util.deleteList(indicatorIdList, 0);
                id = WoConstants.WO_ROOT_FOLDER_ID;
                ConnectorFactory.createConnector(Constants.DAOTYPE).getBakeFolderListAsync(handler, this, id, Integer.MAX_VALUE);
                break;
            case 1:
            case 2:
            case 3:
                Util.deleteList(indicatorIdList, offset + position);
                id = indicatorIdList.get(offset + position - 1);
                ConnectorFactory.createConnector(Constants.DAOTYPE).getBakeFolderListAsync(handler, this, id, Integer.MAX_VALUE);
                break;
            // Any other position drops the last id and loads the new last id, which is its parent.
            default:
                indicatorIdList.remove(indicatorIdList.size() - 1); // 点击对应级删除，同时获取对应级下列表信息
                id = indicatorIdList.get(indicatorIdList.size() - 1);
                ConnectorFactory.createConnector(Constants.DAOTYPE).getBakeFolderListAsync(handler, this, id, Integer.MAX_VALUE);
                break;
        }
    }

    private void refreshFolderList() {
        // Shows the busy bar, which callBack hides again. It then requests the list of the last
        // path id, or of the root when the path is empty.
        topProgressBar.setVisibility(View.VISIBLE);
        String id = WoConstants.WO_ROOT_FOLDER_ID;

        if (!indicatorIdList.isEmpty()) {
            id = indicatorIdList.get(indicatorIdList.size() - 1);
        }
        ConnectorFactory.createConnector(Constants.DAOTYPE).getBakeFolderListAsync(handler, this, id, Integer.MAX_VALUE);
    }

    /**
     * filter out those files but only folders
     * @param dataList
     */
    private void filterFolderList(List<BackupFile> dataList) {
        // Non-folders are gathered first and removed afterwards, because removing while indexing
        // forward would skip the entry after each removal. Only entries whose sourceUri is
        // "bfolder" stay, so [folder A, file B, folder C] becomes [A, C].
        List<BackupFile> nonFolders = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            if (!dataList.get(i).sourceUri.equals("bfolder")) {
                nonFolders.add(dataList.get(i));
            }
        }
        dataList.removeAll(nonFolders);
    }

    @Override
    protected void createFolder(String newFolderName) {
        // The new folder goes into the shown folder; CREATE_FOLDER_SUCCESS then reloads the list
        // so the folder appears.
        topProgressBar.setVisibility(View.VISIBLE);
        String id = WoConstants.WO_ROOT_FOLDER_ID;

        if (!indicatorIdList.isEmpty()) {
            id = indicatorIdList.get(indicatorIdList.size() - 1);
        }
        ConnectorFactory.createConnector(Constants.DAOTYPE).backupCreateFolder(handler, this, id, newFolderName);
    }

    @Override
    protected void copy() {
        // Keys are source uris and values are the ids at the same index, so a repeated uri keeps
        // only its last id. idsList needs at least as many entries as sourceUriList.
        HashMap<String, String> copyHashMap = new HashMap<>();

        for (int i = 0; i < sourceUriList.size(); i++) {
            copyHashMap.put(sourceUriList.get(i), idsList.get(i));
        }

        // The target is the shown folder, which is the last path id, or the root when the path is
        // empty.
        String targetFolderId = WoConstants.WO_ROOT_FOLDER_ID;
        if (!indicatorIdList.isEmpty()) {
            targetFolderId = indicatorIdList.get(indicatorIdList.size() - 1);
        }
        topProgressBar.setVisibility(View.VISIBLE);
        ConnectorFactory.createConnector(Constants.DAOTYPE).backupCopy(handler, this, targetFolderId, copyHashMap);
    }

    @Override
    protected void move() {
        // Built the same way as in copy: each uri maps to the id at the same index, and the last
        // id wins for a repeated uri.
        HashMap<String, String> moveHashMap = new HashMap<>();

        for (int i = 0; i < sourceUriList.size(); i++) {
            moveHashMap.put(sourceUriList.get(i), idsList.get(i));
        }

        String targetId = WoConstants.WO_ROOT_FOLDER_ID;

        if (!indicatorIdList.isEmpty()) {
            targetId = indicatorIdList.get(indicatorIdList.size() - 1);
        }
        topProgressBar.setVisibility(View.VISIBLE);
        ConnectorFactory.createConnector(Constants.DAOTYPE).backupMove(handler, WoChooseFolderActivity.this, targetId, moveHashMap);
    }

    @Override
    protected void chooseUploadPosition() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The path and list are copied into new ArrayLists. This also makes the casts for the
        // Bundle hold, whatever list type the fields carry.
        List<String> newIndicatorNameList = new ArrayList<>();
        newIndicatorNameList.addAll(indicatorNameList);

        List<String> newIndicatorIdList = new ArrayList<>();
        newIndicatorIdList.addAll(indicatorIdList);

        List<BackupFile> newDataList = new ArrayList<>();
        newDataList.addAll(dataList);

        bundle.putStringArrayList("indicatorNameList", (ArrayList<String>) newIndicatorNameList);
        bundle.putStringArrayList("indicatorIdList", (ArrayList<String>) newIndicatorIdList);
        bundle.putParcelableArrayList("dataList", (ArrayList<BackupFile>) newDataList);
        intent.putExtras(bundle);

        // Returns the chosen path and its folder list to the caller with RESULT_OK and closes; no
        // cloud request is made.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void callBack(Message msg) {
        switch (msg.what) {
            case StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_SUCCESS:
                topProgressBar.setVisibility(View.GONE);
                // The success code carries a WoResult of BackupFileList, read without a type
                // check.
                WoResult<BackupFileList> woResult = (WoResult<BackupFileList>) msg.obj;
                // Clearing the flag keeps a just-pushed folder on the path now that its list has
                // loaded.
                folderPushPending = false;
                dataList.clear();
                // Missing data or a missing list leaves dataList empty rather than failing.
                if (woResult.getData() != null && woResult.getData().getBackupfiles() != null) {
                    dataList.addAll(woResult.getData().getBackupfiles());
                }
                filterFolderList(dataList);
                adapter.notifyDataSetChanged();
                // Redraws the indicator, since a tap or an indicator click may have changed the
                // path.
                refreshIndicatorLayout();
                break;

            case StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED:
                topProgressBar.setVisibility(View.GONE);
                // Only a load started by a folder tap pops the last name and id, so the path again
                // matches the list still shown. After an indicator click the flag is already
                // false.
                if (folderPushPending) {
                    folderPushPending = false;
                    indicatorNameList.remove(indicatorNameList.size() - 1);
                    indicatorIdList.remove(indicatorIdList.size() - 1);
                }
                break;

            case StorageConstants.WO_CLOUD.CREATE_FOLDER_SUCCESS:
                topProgressBar.setVisibility(View.GONE);
                ToastUtil.showToastByApplication(getString(R.string.foldercreate_success));
                refreshFolderList();
                break;

            case StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED:
                topProgressBar.setVisibility(View.GONE);
                break;
            // The activity finishes on this code, so the busy bar is left as it is.
            case StorageConstants.WO_CLOUD.COPY_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.copy_success));
                setResult(RESULT_OK);
                finish();
                break;
            // A failed copy or move closes the chooser with RESULT_CANCELED.
            case StorageConstants.WO_CLOUD.MOVE_FAILED:
            case StorageConstants.WO_CLOUD.COPY_FAILED:
                topProgressBar.setVisibility(View.GONE);
                setResult(RESULT_CANCELED);
                finish();
                break;
            case StorageConstants.WO_CLOUD.MOVE_SUCCESS:
                ToastUtil.showToastByApplication(getString(R.string.cloud_move_success));
                setResult(RESULT_OK);
                finish();
                break;

            // The chooser stays open on this code, so another folder can be picked.
            case StorageConstants.WO_CLOUD.FILE_EXIST:
                ToastUtil.showToastByApplication(getString(R.string.cloud_fileexist));
                topProgressBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * listener for select folder page
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored in multi-select state and while the busy bar shows. This stops a
            // second folder being pushed before the first load's result arrives.
            if (adapter.isSelectState || topProgressBar.getVisibility() == View.VISIBLE) { // if multi select
                return;
            }

            if (((BackupFile) adapter.getItem(position)).sourceUri.equals("bfolder")) { // if sourceUri equal bfolder then indicate it is a folder
                // Name and id are pushed before the request, so later creates, copies and moves
                // target this folder. A failed load (code 8) pops them again.
                indicatorNameList.add(((BackupFile) adapter.getItem(position)).name);
                indicatorIdList.add(((BackupFile) adapter.getItem(position)).id);
                folderPushPending = true;
                String folderId = ((BackupFile) adapter.getItem(position)).id;
                // The busy bar shown here is what blocks further taps until callBack hides it.
                topProgressBar.setVisibility(View.VISIBLE);
                ConnectorFactory.createConnector(Constants.DAOTYPE).getBakeFolderListAsync(WoChooseFolderActivity.this.handler, WoChooseFolderActivity.this, folderId, Integer.MAX_VALUE);
            }
        }
    };

    /**
     * show new folder input dialog
     */
    private void showCreateFolderDialog() {

        final AppBasicDialog.Builder dialogBuilder = new AppBasicDialog.Builder(this, true);

        dialogBuilder.setTitle(R.string.new_folder);

        dialogBuilder.setMessage(R.string.input_new_folder);

        dialogBuilder.setPositiveButton(getResources().getString(R.string.topRightConfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The typed text goes to createFolder as it is, after the dialog is dismissed.
                createFolder(dialogBuilder.getEditValue());
            }
        });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

}
