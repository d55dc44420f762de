/*
 * Shows a camera's recorded files in two tabs: files found in a local directory, and files listed
 * page by page from a cloud storage service. onCreate reads the camera serial from the intent and
 * derives the local directory and the cloud folder from it. It then selects the left tab and scans
 * the local directory on a background task; switching to the right tab resets paging and requests
 * the first cloud page. Both tabs share one selection list, deleteCloudCameraMemory, which the
 * adapters fill through their select-change callbacks and which the delete button consumes. Cloud
 * responses are merged into cloudCameraMemoryListData, sorted and posted to mHandler, which binds
 * or refreshes the cloud adapter; scrolling to the end of a full list loads the next page.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.CameraMemoryListAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.CameraFileBean;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DialogsUtil;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudFilePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudFloderPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lists camera files kept in local storage and in cloud storage.
 */
public class CameraMemoryBelarusActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = CameraMemoryBelarusActivity.class.getName();

    /**
     * Number of cloud files asked for per request. It is also the minimum cloud list size before
     * scrolling to the bottom triggers another page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Tab indexes compared against tagPostion to decide which list, adapter and delete path are
     * active.
     */
    private static final int TAB_LEFT_IDX = 0;

    private static final int TAB_RIGHT_IDX = 1;

    private ListView lvLocalStorage;

    private ListView lvCloudStorage;

    private LinearLayout llLocalStorage;

    /**
     * Local-tab adapter. It is created only in the scan task's onPostExecute, so it is null until
     * the first local scan finishes.
     */
    private CameraMemoryListAdapter mCMemoryListAdapter;

    /**
     * Cloud-tab adapter. mHandler creates it lazily after the first successful cloud page and
     * reuses it afterwards.
     */
    private CameraMemoryListAdapter mFamilyCloudListAdapter;

    /**
     * Local entries. getData appends to this list without clearing it, so initData clears it
     * before each rescan.
     */
    private List<CameraFileBean> cameraListItem = new ArrayList<CameraFileBean>();

    /**
     * Cloud entries. The list is replaced when empty, cleared on page 1, appended to on later
     * pages, and reordered by sortCloudDataList after each page.
     */
    private List<CameraFileBean> cloudCameraMemoryListData = new ArrayList<CameraFileBean>();

    private TextView tvLocalStorageTab;

    private TextView tvCloudStorageTab;

    private ImageView topleftButton;

    private View cameraMemoryTopDefault;

    private TextView topcenterTitle;

    private TextView tvEtidor;

    private ProgressBar topProgressBar;

    /**
     * Camera serial from the "sn" extra. It builds webCamPath and the key for the saved storage
     * path, and it is stripped out of cloud file names for display.
     */
    private String cameraDeviceSn;

    /**
     * Entries currently ticked for deletion in whichever tab is active. Local and cloud selections
     * both land here through the adapters' select-change callbacks.
     */
    List<CameraFileBean> deleteCloudCameraMemory = new ArrayList<CameraFileBean>();

    /**
     * Active tab, either TAB_LEFT_IDX or TAB_RIGHT_IDX. setLvAdapter reads this field rather than
     * its own argument.
     */
    private int tagPostion = TAB_LEFT_IDX;

    /**
     * Cloud folder name, "/webCam/" plus the serial. It stays null when the intent carries no
     * serial.
     */
    private String webCamPath = null;

    /**
     * Set while a cloud list request is outstanding so getCloudStorage ignores overlapping calls.
     * The listener clears it after every response.
     */
    private boolean isgetCloudStorage;

    /**
     * Whether reaching the bottom of the cloud list may request another page. pullRefresh clears
     * it, and a response with an empty file list keeps it cleared.
     */
    private boolean isContinueRefresh = true;

    private View loadMoreView;

    private ProgressBar pbLoad;

    private TextView tvLoadMore;

    /**
     * Adapter index of the last visible row, kept up to date by the cloud list's scroll listener.
     */
    private int visibleLastIndex = 0;

    private int visibleItemCount;

    /**
     * Cloud delete responses still awaited. When it reaches zero the title progress bar is hidden.
     */
    private int deleteCount;

    /**
     * Next cloud page to request. It is reset to 1 on entering the cloud tab and advanced by the
     * listener after a successful response.
     */
    private int pageNum = 1;

    private LinearLayout llOperation = null;

    /**
     * Cloud deletes that still have to succeed before the success toast is shown and the delete
     * bar hidden.
     */
    private int deleteSuccess;

    private ImageView topRightFirstBtn;

    /**
     * Used only to delay the load-more request in pullRefresh.
     */
    private Handler handler = new Handler();

    /**
     * Marker sent as nextMarker with each cloud request; it is empty for the first page. It
     * becomes the last file name of each response, or the last remaining name after a cloud
     * delete.
     */
    private String lastQuryFile = "";

    /**
     * Full cloud names of every file received. After a cloud delete it supplies the new paging
     * marker.
     */
    private List<String> dataNameList = new ArrayList<String>();

    /**
     * Local directory scanned for recordings, computed in initData from the saved root path and
     * the serial.
     */
    private String dirPath;

    /**
     * Blocks opening the path-settings screen a second time before its result arrives. It is reset
     * in onActivityResult.
     */
    private boolean ifSettingIconClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_camera_memory);
        // initData must run first because it sets dirPath and webCamPath. initView must run before
        // initViewData because setTabSelection touches the views it finds.
        initData();
        initView();
        initViewData();
        // Paging for the cloud list. The scroll listener tracks the last visible row, and the
        // state listener fires a load when scrolling stops on the last item.
        lvCloudStorage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                setVisibleItemCount(visibleItemCount);
                // Example: when rows 5 to 10 are visible, firstVisibleItem is 5 and
                // visibleItemCount is 6, so visibleLastIndex becomes 10.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = mFamilyCloudListAdapter.getCount() - 1; // index of the last item
                // Loads more only when scrolling has stopped on the adapter's last item, the list
                // holds at least PAGE_SIZE entries and paging is allowed. Example: with 10
                // entries, itemsLastIndex is 9, and a visibleLastIndex of 9 calls pullRefresh.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && visibleLastIndex > 0
                        && visibleLastIndex == itemsLastIndex && cloudCameraMemoryListData != null
                        && cloudCameraMemoryListData.size() >= PAGE_SIZE && isContinueRefresh) {
                    pullRefresh();
                }
            }
        });

        // Both lists route clicks to openView, which picks the list to index by tagPostion rather
        // than by which view was clicked.
        lvLocalStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                openView(position);
            }
        });

        lvCloudStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                openView(position);
            }
        });

    }

    private void initView() {
        lvLocalStorage = (ListView) findViewById(R.id.lv_local_storage);
        lvCloudStorage = (ListView) findViewById(R.id.lv_cloud_storage);
        llLocalStorage = (LinearLayout) findViewById(R.id.ll_local_storage);
        // The footer row is inflated once. pullRefresh adds it to the cloud list and the listener
        // removes it again when a response arrives.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        tvLoadMore = (TextView) loadMoreView.findViewById(R.id.tv_loadmore);
        pbLoad = (ProgressBar) loadMoreView.findViewById(R.id.pb_load);

        llOperation = (LinearLayout) findViewById(R.id.ll_operation);

        cameraMemoryTopDefault = findViewById(R.id.camera_memory_includ);
        topleftButton = (ImageView) cameraMemoryTopDefault
                .findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) cameraMemoryTopDefault
                .findViewById(R.id.topdefault_centertitle);
        topProgressBar = (ProgressBar) cameraMemoryTopDefault.findViewById(R.id.top_progressBar);
        topcenterTitle.setText(R.string.camera_memory);
        tvEtidor = (TextView) cameraMemoryTopDefault.findViewById(R.id.topdefault_righttext);
        tvEtidor.setVisibility(View.GONE);
        ImageView ivDeleteFiles = (ImageView) findViewById(R.id.iv_deleteFiles);
        tvLocalStorageTab = (TextView) findViewById(R.id.tv_local_storage_tab);
        tvLocalStorageTab.setBackgroundResource(R.drawable.tabbtn_left_select);
        tvCloudStorageTab = (TextView) findViewById(R.id.tv_cloud_storage_tab);

        topRightFirstBtn = (ImageView) cameraMemoryTopDefault
                .findViewById(R.id.topdefault_rightbutton);
        // The settings button is shown here; setLvAdapter hides it on the cloud tab and shows it
        // again on the local tab.
        topRightFirstBtn.setImageResource(R.drawable.clound_storage_setting);
        topRightFirstBtn.setVisibility(View.VISIBLE);
        tvLocalStorageTab.setOnClickListener(this);
        tvCloudStorageTab.setOnClickListener(this);
        topleftButton.setOnClickListener(this);
        ivDeleteFiles.setOnClickListener(this);
        tvEtidor.setOnClickListener(this);
        topRightFirstBtn.setOnClickListener(this);
    }

    private void initViewData() {
        // Selects the current tab first, which may bind a still-null local adapter. The scan then
        // binds the real adapter when it finishes.
        setTabSelection(tagPostion);
        asyncLoadingLocalStorage(dirPath);
    }

    private void initData() {
        // getData appends to cameraListItem, so the list is emptied here to keep a rescan from
        // doubling entries.
        if (cameraListItem != null) {
            cameraListItem.clear();
        }
        Intent mIntent = getIntent();
        if (mIntent != null) {
            cameraDeviceSn = mIntent.getStringExtra("sn");
            if (null != cameraDeviceSn) {
                webCamPath = "/webCam/" + cameraDeviceSn;
            }
        }
        // Reads the saved root path for this serial. FileUtil combines it with the serial to form
        // the directory that getData scans.
        String rootPath = BaseSharedPreferences
                .getString("videoDisplayState", "storagePath-" + cameraDeviceSn);
        dirPath = FileUtil.getCameraPath(this, cameraDeviceSn, rootPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            // Opens the path chooser with request code 100. onActivityResult re-reads the path and
            // rescans when the chooser reports a change.
            case R.id.topdefault_rightbutton:
                if (!ifSettingIconClick) {
                    ifSettingIconClick = true;
                    Intent intent = new Intent(CameraMemoryBelarusActivity.this, ChooseLocalPathActivity.class);
                    intent.putExtra("sn", cameraDeviceSn);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.tv_local_storage_tab:
                // Acts only on a real tab change. The delete bar is hidden because setTabSelection
                // resets the other tab's adapter.
                if (tagPostion != TAB_LEFT_IDX) {
                    llOperation.setVisibility(View.GONE);
                    tagPostion = TAB_LEFT_IDX;
                    setTabSelection(tagPostion);
                }

                break;
            case R.id.tv_cloud_storage_tab:
                if (TAB_RIGHT_IDX != tagPostion) {
                    llOperation.setVisibility(View.GONE);
                    tagPostion = TAB_RIGHT_IDX;
                    setTabSelection(tagPostion);
                }

                break;
            case R.id.iv_deleteFiles:
                // With nothing selected, only a toast is shown; otherwise a confirmation dialog
                // decides whether anything is deleted.
                if (deleteCloudCameraMemory == null || deleteCloudCameraMemory.isEmpty()) {
                    ToastUtil.show(this, R.string.select_file);
                } else {
                    batchRemove();
                }
                break;
            default:
                break;
        }
    }

    private void batchRemove() {
        ShowDialogParameter dialogParam = new ShowDialogParameter();
        dialogParam.setTitle(getString(R.string.notice));
        dialogParam.setMsg(getString(R.string.cloud_delete_confirm));
        dialogParam.setStrYes(getString(R.string.cloud_sure));
        dialogParam.setStrNo(getString(R.string.cloud_no));
        // The positive button runs the deletion for the active tab. closDlgList only dismisses the
        // dialog.
        DialogsUtil.operationShowDialog(this, dialogParam, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // The local tab deletes files directly. The cloud tab sends the delete requests.
                if (tagPostion == TAB_LEFT_IDX) {
                    // The selection is checked again at confirmation time, because the dialog's
                    // callback runs later than the click that opened it.
                    if (deleteCloudCameraMemory == null || deleteCloudCameraMemory.isEmpty()) {
                        ToastUtil.show(CameraMemoryBelarusActivity.this, R.string.select_file);
                    } else {
                        for (CameraFileBean cameraFileBean : deleteCloudCameraMemory) {
                            // An entry leaves the adapter and cameraListItem only when deleteFile
                            // reports that its path was an existing file.
                            if (deleteFile(cameraFileBean)) {
                                mCMemoryListAdapter.deleteItem(cameraFileBean);
                                cameraListItem.remove(cameraFileBean);
                                mCMemoryListAdapter.notifyDataSetChanged();
                            }
                        }
                        // The selection is emptied after the loop whether or not every file was
                        // removed.
                        deleteCloudCameraMemory.clear();
                        mCMemoryListAdapter.resetList();
                    }
                    llOperation.setVisibility(View.GONE);
                } else if (tagPostion == TAB_RIGHT_IDX) {
                    if (deleteCloudCameraMemory == null || deleteCloudCameraMemory.isEmpty()) {
                        ToastUtil.show(CameraMemoryBelarusActivity.this, R.string.select_file);
                    } else {
                        // Cloud deletion is asynchronous: the delete bar is hidden from the
                        // response callbacks, and only once every delete has succeeded.
                        deleteClould();
                    }
                }
            }
        }, closDlgList);
    }

    /**
     * Shared listener for the negative button; it only dismisses the dialog.
     */
    private static DialogInterface.OnClickListener closDlgList = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    };

    /**
     * Returns both tabs to their default colours and backgrounds so setTabSelection can highlight
     * just one.
     */
    private void clearSelection() {
        tvLocalStorageTab.setTextColor(getResources().getColor(R.color.tab_text_defaultcolor));
        tvLocalStorageTab.setBackgroundResource(R.drawable.tabbtn_left_default);
        tvCloudStorageTab.setTextColor(getResources().getColor(R.color.tab_text_defaultcolor));
        tvCloudStorageTab.setBackgroundResource(R.drawable.tabbtn_right_default);
    }

    @SuppressWarnings("deprecation")
    private void setTabSelection(final int index) {
        clearSelection();
        if (index == TAB_LEFT_IDX) {
            if (mFamilyCloudListAdapter != null) {
                mFamilyCloudListAdapter.resetList();
            }
            tvLocalStorageTab.setTextColor(getResources().getColor(R.color.white));
            tvCloudStorageTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
            tvLocalStorageTab.setBackgroundResource(R.drawable.tabbtn_left_select);
            setLvAdapter();
        }
        if (TAB_RIGHT_IDX == index) {
            if (mCMemoryListAdapter != null) {
                mCMemoryListAdapter.resetList();
            }
            tvCloudStorageTab.setTextColor(getResources().getColor(R.color.white));
            tvLocalStorageTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
            tvCloudStorageTab.setBackgroundResource(R.drawable.tabbtn_right_select);
            setLvAdapter();
        }
    }

    private void setLvAdapter() {
        // Local tab: shows the local list and the settings button, and binds the local adapter,
        // which may still be null before the first scan ends.
        if (tagPostion == TAB_LEFT_IDX) {
            lvCloudStorage.setVisibility(View.GONE);
            lvLocalStorage.setVisibility(View.VISIBLE);
            llLocalStorage.setVisibility(View.VISIBLE);
            topRightFirstBtn.setVisibility(View.VISIBLE);
            lvLocalStorage.setAdapter(mCMemoryListAdapter);

        }
        if (TAB_RIGHT_IDX == tagPostion) {
            lvCloudStorage.setVisibility(View.VISIBLE);
            lvLocalStorage.setVisibility(View.GONE);
            llLocalStorage.setVisibility(View.GONE);
            topRightFirstBtn.setVisibility(View.GONE);
            lvCloudStorage.setAdapter(mFamilyCloudListAdapter);
            // Every entry into the cloud tab restarts paging from page 1 with an empty marker. The
            // request is dropped if one is already outstanding.
            pageNum = 1;
            lastQuryFile = "";
            getCloudStorage(pageNum);
        }
    }

    /**
     * Walks one level of subdirectories under path, each in reverse listFiles order, and adds one
     * entry per child. Files directly in path are not listed. The same cameraListItem is returned
     * and appended to; this runs on the scan task's background thread.
     */
    public List<CameraFileBean> getData(final String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when path is not a directory or cannot be read. The list is
            // then returned unchanged.
            if (null == files) {
                return cameraListItem;
            }

            if (0 == files.length) {
                return cameraListItem;
            }

            for (int k = files.length - 1; k >= 0; k--) {
                File f = files[k];
                if (f.isDirectory()) {
                    File[] fs = f.listFiles();
                    if (null == fs) {
                        continue;
                    }
                    // Every child of a subdirectory becomes an entry; children are not checked for
                    // being directories themselves.
                    for (int j = fs.length - 1; j >= 0; j--) {
                        File temp = fs[j];
                        CameraFileBean mCameraFileBean = new CameraFileBean();
                        mCameraFileBean.setPath(temp.getAbsolutePath());
                        String fileSize = FileSizeUtil.getAutoFileOrFilesSize(temp.getAbsolutePath(), this);
                        mCameraFileBean.setFileSize(fileSize);
                        mCameraFileBean.setFileName(temp.getName());
                        String fileName = temp.getName();
                        // 2: video, 1: picture
                        if (fileName.endsWith("3gp") || fileName.endsWith("flv")) {
                            mCameraFileBean.setType(2);
                        } else if (fileName.endsWith("mp4")) {
                            mCameraFileBean.setType(2);
                        } else {
                            mCameraFileBean.setType(1);
                        }
                        try {
                            // lastModified gives milliseconds. If formatting throws
                            // NumberFormatException, the error is logged and the entry keeps no
                            // date.
                            Long time = temp.lastModified();
                            mCameraFileBean.setDate(Util.getTimeStr(time));
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, "", e);
                        }
                        mCameraFileBean.setSelect(false);
                        cameraListItem.add(mCameraFileBean);
                    }
                }
            }
        }
        return cameraListItem;
    }

    private void getCloudStorage(final int pageNum) {
        // Sends nothing while another list request is outstanding. The listener clears the flag
        // when the response arrives.
        if (!isgetCloudStorage) {
            isgetCloudStorage = true;
            RestUtil.dataLoading(topcenterTitle, R.string.camera_memory, topProgressBar, 1);
            StorageServiceManager storageServiceManager = new StorageServiceManager();
            // Responses go to the listener field, which merges the page into
            // cloudCameraMemoryListData.
            IStorageService iStorageService = storageServiceManager.getStorageService(this,
                    IStorageService.StorageType.CLOUD_APP, listener);
            FileReqPojo fileReqPojo = new FileReqPojo();
            fileReqPojo.setFolderName(webCamPath);
            // Asks for PAGE_SIZE files of webCamPath, newest first by creation date. Both the page
            // number and the marker of the last file already received are sent.
            fileReqPojo.setDescending("true");
            fileReqPojo.setPageNum(pageNum);
            fileReqPojo.setPageSize(PAGE_SIZE);
            fileReqPojo.setOrderBy(FileReqPojo.OrderType.createDate);
            fileReqPojo.setNextMarker(lastQuryFile);
            iStorageService.getFileList(fileReqPojo);

        }
    }

    private void deleteClould() {
        // Both counters start at the number of selected entries. Each request gets its own
        // listener, which captures its entry so that a response updates only that entry.
        deleteCount = deleteCloudCameraMemory.size();
        deleteSuccess = deleteCount;
        for (final CameraFileBean mCameraFileBean : deleteCloudCameraMemory) {
            RestUtil.dataLoading(topcenterTitle, R.string.camera_memory, topProgressBar, 1);
            StorageServiceManager storageServiceManager = new StorageServiceManager();
            IStorageService iStorageService = storageServiceManager.getStorageService(this,
                    IStorageService.StorageType.CLOUD_APP,
                    new StorageResponse.Listener<CloudStoragePojo>() {
                        @Override
                        public void onResponse(final CloudStoragePojo response) {
                            // Every response counts down, including failures and null responses,
                            // so the progress bar is hidden after the last reply.
                            deleteCount--;
                            if (deleteCount == 0) {
                                topProgressBar.setVisibility(View.GONE);
                            }
                            if (response != null) {
                                if ("0".equals(response.getErrorCode())) {
                                    // Removing the deleted name and taking the last remaining one
                                    // as the marker lets the next page continue from files that
                                    // still exist.
                                    dataNameList.remove(mCameraFileBean.getPath());
                                    if (!dataNameList.isEmpty()) {
                                        lastQuryFile = dataNameList.get(dataNameList.size() - 1);
                                    }
                                    mFamilyCloudListAdapter.deleteItem(mCameraFileBean);
                                    cloudCameraMemoryListData.remove(mCameraFileBean);
                                    deleteCloudCameraMemory.remove(mCameraFileBean);
                                    mFamilyCloudListAdapter.notifyDataSetChanged();
                                    deleteSuccess--;
                                    // Reaches zero only when every request succeeded. Example:
                                    // with 3 selected and 1 failing, deleteCount ends at 0 but
                                    // deleteSuccess at 1, so a failure toast is shown and the bar
                                    // stays visible.
                                    if (deleteSuccess == 0) {
                                        ToastUtil.show(CameraMemoryBelarusActivity.this, R.string.operate_sucess);
                                        mFamilyCloudListAdapter.resetList();
                                        llOperation.setVisibility(View.GONE);
                                    }
                                } else {
                                    ToastUtil.show(CameraMemoryBelarusActivity.this, R.string.operate_falied);
                                }
                            }
                        }
                    });
            iStorageService.deleteFile(mCameraFileBean.getPath());
        }

    }

    @Override
    public boolean deleteFile(final String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // Only delete when the path is an existing file
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    public boolean deleteFile(final CameraFileBean mBean) {
        // Returns true once the path is found to be an existing file; the result of File.delete is
        // only logged.
        boolean flag = false;
        File file = new File(mBean.getPath());
        // Only delete when the path is an existing file
        if (file.isFile() && file.exists()) {
            if (file.delete()) {
                Logger.debug(TAG, "file delete success.");
            }
            flag = true;
        }
        return flag;
    }

    /**
     * position indexes the active tab's list. The size check ignores clicks past the end, such as
     * on the footer row.
     */
    public void openView(final int position) {
        Logger.info(TAG, "onClick number:" + position);

        if (tagPostion == TAB_LEFT_IDX) {
            if (cameraListItem.size() > position) {
                CameraFileBean mCBean = cameraListItem.get(position);
                // Local type 1 opens the picture viewer. Any other type opens the replay screen
                // with the file path as replayUri.
                if (1 == mCBean.getType()) {
                    Intent intent = new Intent(CameraMemoryBelarusActivity.this, PictureDisplayActivity.class);
                    intent.putExtra("filePath", mCBean.getPath());
                    startActivity(intent);
                } else {
                    Intent videoIntent = new Intent(CameraMemoryBelarusActivity.this, WebcamReplayActivity.class);
                    Bundle videoBundle = new Bundle();
                    videoBundle.putString("replayUri", mCBean.getPath());
                    videoIntent.putExtras(videoBundle);
                    startActivity(videoIntent);
                }
            }
        } else if (tagPostion == TAB_RIGHT_IDX) {
            if (cloudCameraMemoryListData.size() > position) {
                CameraFileBean mCBean = cloudCameraMemoryListData.get(position);
                // Cloud entries open by their full cloud name. Type 2 is replayed and type 1 is
                // shown as a picture, while folders (3) and other files (4) do nothing.
                if (2 == mCBean.getType()) {
                    String playUrl = mCBean.getPath();
                    Intent videoIntent = new Intent(CameraMemoryBelarusActivity.this, WebcamReplayActivity.class);
                    Bundle videoBundle = new Bundle();
                    videoBundle.putString("replayUri", playUrl);
                    videoIntent.putExtras(videoBundle);
                    startActivity(videoIntent);
                } else if (1 == mCBean.getType()) {
                    String imgUrl = mCBean.getPath();
                    Intent intent = new Intent(CameraMemoryBelarusActivity.this, PictureDisplayActivity.class);
                    intent.putExtra("filePath", imgUrl);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both adapters are reset only when both exist, that is, after the local scan and the
        // first cloud page.
        if (mCMemoryListAdapter != null && mFamilyCloudListAdapter != null) {
            mCMemoryListAdapter.resetList();
            mFamilyCloudListAdapter.resetList();
        }
    }

    /**
     * Receives message 1 from the listener once a page has been merged, and binds or refreshes the
     * cloud list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (1 == msg.what) {
                // Skips the update while the activity is finishing, so no views of a closing
                // screen are touched.
                if (isFinishing()) {
                    Logger.error(TAG, "CameraMemoryBelarusActivity is finish");
                    return;
                }
                // First page: creates the adapter over the shared cloud list and attaches the
                // selection callback.
                if (mFamilyCloudListAdapter == null) {
                    mFamilyCloudListAdapter = new CameraMemoryListAdapter(CameraMemoryBelarusActivity.this,
                            cloudCameraMemoryListData);
                    mFamilyCloudListAdapter
                            .setOnCameraMemoryListSelectChangeListener(new CameraMemoryListAdapter.OnCameraMemoryListSelectChangeListener() {
                                @Override
                                public void onSelectChange(CameraFileBean cameraFileBean, boolean isAdd,
                                        boolean isShowDel) {
                                    // The XOR lets only a real membership change through. Example:
                                    // if the entry is already selected and isAdd is true, the XOR
                                    // is false and nothing is added twice.
                                    if (deleteCloudCameraMemory.contains(cameraFileBean) ^ isAdd) {
                                        if (isAdd) {
                                            deleteCloudCameraMemory.add(cameraFileBean);
                                        } else {
                                            deleteCloudCameraMemory.remove(cameraFileBean);
                                        }
                                        llOperation.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
                                    }
                                }
                            });
                    mFamilyCloudListAdapter.notifyDataSetChanged();
                    lvCloudStorage.setAdapter(mFamilyCloudListAdapter);
                } else {
                    // Later pages hand over the current list, which the listener may have
                    // replaced, and jump to the last row.
                    mFamilyCloudListAdapter.setList(cloudCameraMemoryListData);
                    mFamilyCloudListAdapter.notifyDataSetChanged();
                    lvCloudStorage.setSelection(mFamilyCloudListAdapter.getCount() - 1);
                }
            }
        }
    };

    /**
     * Handles each cloud list response: it drops the footer, merges folders and new files into the
     * cloud list, sorts the list and posts to mHandler.
     */
    private StorageResponse.Listener<CloudStoragePojo> listener = new StorageResponse.Listener<CloudStoragePojo>() {

        @Override
        public void onResponse(CloudStoragePojo response) {
            topProgressBar.setVisibility(View.GONE);

            if ((TAB_RIGHT_IDX == tagPostion)) {
                // addFooterView wraps the adapter in a HeaderViewListAdapter, so this check tells
                // whether the load-more footer is currently attached.
                if (lvCloudStorage.getAdapter() instanceof HeaderViewListAdapter) {
                    if (loadMoreView != null) {
                        lvCloudStorage.removeFooterView(loadMoreView);
                    }
                }
            }

            // Only error code "0" changes data; any other response only clears the in-flight flag
            // at the end.
            if (response != null && "0".equals(response.getErrorCode())) {
                List<CloudFilePojo> cloudFilePojos = response.getCloudFilePojo();
                List<CloudFloderPojo> cloudFloderPojos = response.getCloudFloderPojo();

                // pageNum is still the page just requested here, so only a page-1 response
                // discards the earlier entries.
                if (cloudCameraMemoryListData == null || cloudCameraMemoryListData.isEmpty()) {
                    cloudCameraMemoryListData = new ArrayList<CameraFileBean>();
                } else {
                    if (pageNum == 1) {
                        cloudCameraMemoryListData.clear();
                    }
                }
                // Paging continues when the file list is non-empty or null, and stops when an
                // empty file list arrives.
                if (cloudFilePojos == null || !cloudFilePojos.isEmpty()) {
                    pageNum++;
                    isContinueRefresh = true;
                } else {
                    isContinueRefresh = false;
                }

                // Each folder becomes a type 3 entry named by its full name minus webCamPath. Its
                // date is its createTime, read as milliseconds.
                if (cloudFloderPojos != null) {
                    for (int i = 0; i < cloudFloderPojos.size(); i++) {
                        CloudFloderPojo cloudFloderPojo = cloudFloderPojos.get(i);
                        CameraFileBean object = new CameraFileBean();
                        object.setDate(formatTime(Long.parseLong(cloudFloderPojo.getCreateTime())));
                        String fileName = cloudFloderPojo.getName().replace(webCamPath, "");
                        object.setFileName(fileName);
                        // 3: folder
                        object.setType(3);
                        object.setPath(fileName);
                        cloudCameraMemoryListData.add(object);
                    }
                }

                if (cloudFilePojos != null) {
                    int size = cloudFilePojos.size();
                    if (size > 0) {
                        // The last file of this page becomes the marker for the next request.
                        lastQuryFile = cloudFilePojos.get(size - 1).getName();
                    }
                    for (int i = 0; i < size; i++) {
                        CloudFilePojo cloudFilePojo = cloudFilePojos.get(i);
                        String fileNamecfp = cloudFilePojo.getName();
                        if (!Util.isEmpty(fileNamecfp)) {
                            dataNameList.add(fileNamecfp);
                            int lastIndex = fileNamecfp.lastIndexOf("/");
                            String fileName = fileNamecfp.substring(lastIndex + 1);
                            // Display name: the last path segment with "video", the serial and
                            // every hyphen removed. Example: with serial "SN1",
                            // "/webCam/SN1/video-SN1-123.mp4" gives "123.mp4". A name already in
                            // the list is skipped, which keeps pages from repeating entries.
                            if (!isFileExist(fileName.replace("video", "").replace(cameraDeviceSn, "")
                                    .replace("-", ""))) {
                                CameraFileBean object = new CameraFileBean();
                                object.setCameraCreateTime(cloudFilePojo.getCreateTime());
                                object.setDate(formatTime(Long.parseLong(cloudFilePojo.getCreateTime())));
                                fileName = fileName.replace("video", "").replace(cameraDeviceSn, "")
                                        .replace("-", "");
                                object.setFileName(fileName);
                                // 2: video, 1: picture, 4: other
                                if (fileName.endsWith("3gp")
                                        || fileName.endsWith("flv")
                                        || fileName.endsWith("mp4")) {
                                    object.setType(2);
                                } else if (fileName.endsWith("png")
                                        || fileName.endsWith("jpg")
                                        || fileName.endsWith("jpeg")) {
                                    object.setType(1);
                                } else {
                                    object.setType(4);
                                }
                                object.setCloudIconPath(StringUtils.getValue(cloudFilePojo.getCloudIconPath()));
                                String fileSize = FileSizeUtil.formetFileSize(cloudFilePojo.getSize(),
                                        CameraMemoryBelarusActivity.this);
                                object.setFileSize(fileSize);
                                // The path keeps the full cloud name, which deleteClould sends and
                                // openView passes on.
                                object.setPath(cloudFilePojo.getName());
                                object.setUrl(cloudFilePojo.getUrl());
                                cloudCameraMemoryListData.add(object);
                            }
                        }
                    }
                    // The sort and the handler post happen only when the response carried a file
                    // list.
                    sortCloudDataList();
                    mHandler.sendEmptyMessage(1);
                }
            }
            // Cleared after every response, failures included, so that a later request can be
            // sent.
            isgetCloudStorage = false;
        }
    };

    /**
     * Reorders the cloud list newest first. It builds one "createTime/fileName" key per entry,
     * sorts the keys ascending as strings, then walks them from the end and takes the first entry
     * whose key matches.
     */
    private void sortCloudDataList() {
        List<CameraFileBean> cloudListData = new ArrayList<CameraFileBean>();
        List<String> timelist = new ArrayList<String>();
        CameraFileBean cfb;
        for (Iterator<CameraFileBean> iterator = cloudCameraMemoryListData.iterator(); iterator.hasNext();) {
            cfb = iterator.next();
            timelist.add(cfb.getCameraCreateTime() + "/" + cfb.getFileName());
        }
        // Keys compare as text, so times order correctly only when they have the same number of
        // digits. Example: "999" sorts after "1000".
        Collections.sort(timelist);
        // Entries with identical keys both resolve to the first matching entry.
        for (int i = timelist.size() - 1; (i < timelist.size()) && (i >= 0); i--) {
            for (Iterator<CameraFileBean> iterator = cloudCameraMemoryListData.iterator(); iterator.hasNext();) {
                cfb = iterator.next();
                if (timelist.get(i).equals(cfb.getCameraCreateTime() + "/" + cfb.getFileName())) {
                    cloudListData.add(cfb);
                    break;
                }
            }
        }
        cloudCameraMemoryListData.clear();
        cloudCameraMemoryListData.addAll(cloudListData);
    }

    /**
     * Linear search of the cloud list by display name, used to skip files that an earlier page
     * already added.
     */
    private boolean isFileExist(final String fileName) {
        boolean isExist = false;
        for (CameraFileBean cfb : cloudCameraMemoryListData) {
            if (fileName.equals(cfb.getFileName())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    @SuppressLint("SimpleDateFormat")
    protected String formatTime(final long createTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(createTime);
        return df.format(date.getTime());
    }

    /**
     * Accessors for the scroll state tracked by the cloud list's scroll listener.
     */
    public int getVisibleLastIndex() {
        return visibleLastIndex;
    }

    public void setVisibleLastIndex(final int visibleLastIndex) {
        this.visibleLastIndex = visibleLastIndex;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(final int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    private void pullRefresh() {
        // Paging is turned off at once so that repeated idle events do not queue extra loads. The
        // listener turns it on again only for a successful response with files.
        isContinueRefresh = false;
        // The footer is added once; the listener removes it when the page arrives.
        if (lvCloudStorage.getFooterViewsCount() == 0) {
            lvCloudStorage.addFooterView(loadMoreView);
        }
        Logger.info(TAG, "loading...");
        pbLoad.setVisibility(View.VISIBLE);
        tvLoadMore.setText(R.string.xlistview_header_hint_loading);
        // After 2 seconds the next page is requested, using pageNum as it stands when the delay
        // ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCloudStorage(pageNum);
            }
        }, 2000L);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any result, so the settings button works again even when the chooser was
        // cancelled.
        ifSettingIconClick = false;
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            // Reloads only for request 100 with RESULT_OK and a "moreFlag" extra. initData
            // recomputes dirPath and clears the local list, and initViewData reselects the tab and
            // rescans.
            if (data.hasExtra("moreFlag")) {
                initData();
                initViewData();
            }
        }
    }

    private void asyncLoadingLocalStorage(final String localStoragePath) {
        // getData runs on a worker thread. onPostExecute, on the main thread, takes over the list
        // and builds a fresh adapter with its own selection callback.
        new AsyncTask<String, Integer, List<CameraFileBean>>() {
            @Override
            protected List<CameraFileBean> doInBackground(final String... params) {
                return getData(localStoragePath);
            }

            @Override
            protected void onPostExecute(final List<CameraFileBean> localStorageData) {
                cameraListItem = localStorageData;
                mCMemoryListAdapter = new CameraMemoryListAdapter(CameraMemoryBelarusActivity.this, cameraListItem);

                mCMemoryListAdapter
                        .setOnCameraMemoryListSelectChangeListener(new CameraMemoryListAdapter.OnCameraMemoryListSelectChangeListener() {
                            @Override
                            public void onSelectChange(CameraFileBean cameraFileBean, boolean isAdd, boolean isShowDel) {
                                // Same XOR rule as the cloud adapter's callback: only an actual
                                // add or remove changes the shared selection and the delete bar.
                                if (deleteCloudCameraMemory.contains(cameraFileBean) ^ isAdd) {
                                    if (isAdd) {
                                        deleteCloudCameraMemory.add(cameraFileBean);
                                    } else {
                                        deleteCloudCameraMemory.remove(cameraFileBean);
                                    }
                                    llOperation.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                mCMemoryListAdapter.notifyDataSetChanged();
                lvLocalStorage.setAdapter(mCMemoryListAdapter);
            }
        }.execute();
    }

    /**
     * Adapter over the segments of dirPath as returned by FileUtil.getPathToArray. The array is
     * recomputed on every getCount and getView call, and each row is inflated anew.
     */
    private BaseAdapter filePathAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return FileUtil.getPathToArray(dirPath, getApplicationContext()).length;
        }

        @Override
        public Object getItem(final int position) {
            // Rows carry no item object and every item id is 0.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem,
                    null);
            TextView title = (TextView) retval.findViewById(R.id.current_content_txt);
            title.setText((String) FileUtil.getPathToArray(dirPath, getApplicationContext())[position]);
            return retval;
        }
    };
}
