/*
 * Browses a cloud drive folder by folder and lets the user create folders and rename, move,
 * delete, upload and download entries. Each server call runs on a worker thread through
 * ThreadUtils and reports back as a numbered Message through mhandler to callBack, which updates
 * rows, toasts, dialogs and the progress bar. Listings go from getDataFromTYY through message 2 to
 * initData and qurie. Those turn the SDK beans into OntFileItem rows, cache a copy per folder id
 * in fileListMap with the root stored as 0, and rebuild the SaveAdapter when the listing belongs
 * to the folder in info. linePathList holds the folders entered from the root and drives the path
 * bar, showWithClickLine and the overridden finish(). Selection is shared between SaveAdapter and
 * the activity through dataMap, posMap and selectItem, and the footer actions read dataMap by list
 * position, so dataMap indexes must line up with listItem while an action runs.
 */
package com.huawei.netopen.storage.tycloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.cn21.sdk.ecloud.netapi.ECloudServiceFactory;
import com.cn21.sdk.ecloud.netapi.PlatformService;
import com.cn21.sdk.ecloud.netapi.Session;
import com.cn21.sdk.ecloud.netapi.bean.File;
import com.cn21.sdk.ecloud.netapi.bean.Folder;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.task.DownloadTask;
import com.huawei.netopen.common.entity.task.ECloudFileInfo;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.ImageTools;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.local.CommunicateONTAndEcloud;
import com.huawei.netopen.storage.local.NewFileActivity;
import com.huawei.netopen.storage.local.SearchFilesActivity;
import com.huawei.netopen.storage.local.SortFilesActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FamilyStorageEcloudActivity 天翼云家庭存储文件的浏览、新建、移动、重命名、删除和下载
 *
 */
public class FamilyStorageEcloudActivity extends UIActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, BaseHandler.BaseHandlerCallBack {
    /**
     * TAG常量
     */
    private static final String TAG = FamilyStorageEcloudActivity.class.getName();

    /**
     * 顶部默认标题区域的区域对象
     */
    private View topDefaultPlug;

    /**
     * Path bar labels: contentFirst to contentThird show the last three entries of linePathList,
     * each with its arrow image, and currentLinearLayout is made visible only when the path is
     * deeper than three levels. Clicks on contentZero to contentThird call showWithClickLine with
     * positions 0 to 3.
     */
    private TextView contentZero;
    private TextView contentFirst;
    private TextView contentSecond;
    private TextView contentThird;
    private ImageView contentImgFirst;
    private ImageView contentImgSecond;
    private ImageView contentImgThird;
    private LinearLayout currentLinearLayout;

    /** 标题左按钮 */
    private ImageView topleftButton;

    /**
     * firstPage is made visible again only when request 10 returns RESULT_OK in onActivityResult.
     */
    private LinearLayout firstPage;
    private TextView topTitleText;

    /**
     * Shown before listings, folder creation and deletions, and hidden by the GETDATA_FINISH, 99,
     * 4 and 5 messages in callBack; a worker that returns early without posting leaves it showing.
     */
    private ProgressBar topProgressBar;
    /** 标题右按钮 */
    private ImageView toprightButton;
    /** 当前分类弹出框的view */
    private View fenleiPopView, uploadPopView;
    /** 当前分类弹出框PopupWindow */
    private PopupWindow fenleiPopWnd, uploadPopWnd;
    /** popupwindow视图中的layout */
    private LinearLayout photo, vedio, uploadphoto, uploadvedio;

    /**
     * Shared loading dialog: downLoadConfClick and holderOn each assign a new dialog to it, and
     * callBack dismisses or cancels whichever one it holds on messages 0, 99, GETDATA_FINISH and
     * SHOWSTATES.
     */
    private Dialog mDialog = null;

    /**
     * headerPop and footPop form the selection mode bars; they are shown together when a row's
     * small radio button is tapped, and onBackPressed treats selection mode as active only when
     * both are showing.
     */
    private View headerPopview, footPopview;
    private PopupWindow headerPop, footPop;
    private TextView headerSelectAll, headerCancle, headSelectNum;
    /**
     * Footer action buttons whose clicks go to onClick; the view holder hides renameLy whenever
     * more than one row is selected, since rename works on a single item.
     */
    private LinearLayout downloadBtn, moveLy, renameLy, deleteLy;
    private ImageView renameImage;

    /** 当前路径 */
    private TextView currentContentTxt;

    /** listVIew */
    private ListView mlist;
    /** mlist的adapter */
    private SaveAdapter mAdapter;
    /** 路径栏及顶部功能按钮 */
    private LinearLayout nameLine, sort, search, creatFolder, upload;
    /**
     * Loading background over the list, hidden when GETDATA_FINISH is handled.
     */
    private LinearLayout listviewLoadingBackgroud;
    /** 勾选的item总数 */
    private int selectItem = 0;
    /** 当前目录的文件列表 */
    private List<OntFileItem> listItem;
    /** 选中状态和选项位置的绑定 */
    private Map<Integer, Boolean> dataMap;
    /** 开始获取数据的消息 */
    private static final int GETDATA_START = 10;
    /** 获取数据完成的消息 */
    private static final int GETDATA_FINISH = 11;

    /** 当前路径的文件夹层级 */
    private List<OntFileItem> linePathList = new ArrayList<OntFileItem>();

    /**
     * Request codes for the upload screens; onActivityResult handles all three alike by returning
     * to the root and reloading. The move picker and the result that calls comm.getTyToken() use
     * the literal codes 2 and 10 instead.
     */
    private static final int PICREQUEST = 4;
    private static final int VIDEOREQUEST = 5;
    private static final int DOCREQUSET = 6;
    /** 文件已经存在标志 */
    private static final int FILE_EXIST = 12;
    /**
     * CREATEFOLDER_FAIL is posted when a new folder name equals the name of a row already in
     * listItem; CREATEFOLDER_SUCCESS when createFolder returned a folder.
     */
    private static final int CREATEFOLDER_FAIL = 13;
    private static final int CREATEFOLDER_SUCCESS = 14;
    /**
     * SHOWSTATES carries a toast text String in msg.obj; callBack cancels mDialog, closes the
     * selection bars through quitPop and shows that text.
     */
    private static final int SHOWSTATES = 15;
    /** rootFolderID */
    long rootFolderID = -1;
    /** 当前所在的文件夹 */
    private OntFileItem info;
    /** 模态dialog */
    private AppBasicDialog.Builder mdialog;
    /** control request */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;
    /** 天翼云 session */
    private Session session;
    /** rename item */
    private OntFileItem renameItem;
    /** context */
    private Context context;
    /** comm */
    private CommunicateONTAndEcloud comm;
    /** 请求队列 */
    private RequestQueue mRequestQueue;
    /** 当前页面的totalSpace*/
    private int currentSpace = 0;
    /** ecloudApi */
    private PlatformService platformService;
    /** fileListMap */
    private Map<Long, List<OntFileItem>> fileListMap = null;
    /** 移动的list */
    private List<OntFileItem> tempList = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the upload-complete broadcast only
     * triggers reloads while this activity exists.
     */
    private UpTaskCompleteReceive upTaskCompleteReceive;

    /** 防上拉或下拉时多次请求服务器的变量上次请求时间 */
    private long lastRequestTime = 0;
    /** 防多次双击 */
    private long lastItemClickTime = 0;

    /**
     * Order matters here: mhandler must exist before comm, which receives it, and init() must
     * build the views before startThread touches topProgressBar. fileListMap is created before the
     * first listing can come back through message 2, where initData writes to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_familysave);

        initBroadcastReceiver();
        context = this;
        mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

        mRequestQueue = HttpClient.getInstance().getRequestQueue();
        comm = new CommunicateONTAndEcloud(this, mRequestQueue, mhandler);
        init();
        fileListMap = new TreeMap<Long, List<OntFileItem>>();
        startThread();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initBroadcastReceiver, which onCreate makes
        // first.
        unregisterReceiver(upTaskCompleteReceive);
        super.onDestroy();
    }

    /**
     * 上传任务完成广播接收器
     *
     */
    private class UpTaskCompleteReceive extends BroadcastReceiver {
        /**
         * Reloads a folder when an upload finishes: with a parentFolderId extra that folder is
         * listed, without one the root is listed. Broadcasts arriving while the activity is
         * finishing are ignored, and the reload still passes through the one-second throttle in
         * getDataFromTYY.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            if (intent.getAction().equals("action_up_task_complete")) {
                String parentFolderId = intent.getStringExtra("parentFolderId");
                if (parentFolderId != null) {
                    topProgressBar.setVisibility(View.VISIBLE);
                    // The extra is a decimal string; a value Long.valueOf cannot parse throws
                    // NumberFormatException here.
                    getDataFromTYY(Long.valueOf(parentFolderId));
                } else {
                    topProgressBar.setVisibility(View.VISIBLE);
                    getDataFromTYY(null);
                }
            }
        }
    }

    /**
     * 初始化广播接收器
     */
    private void initBroadcastReceiver() {
        // The filter matches only action_up_task_complete, the action checked in onReceive.
        upTaskCompleteReceive = new UpTaskCompleteReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_up_task_complete");
        registerReceiver(upTaskCompleteReceive, filter);
    }

    public void startThread() {
        // comm supplies the session; without one nothing is listed here and platformService stays
        // null, so each worker below returns early until message 1 delivers a session to callBack.
        session = comm.getSession();
        if (session != null) {
            platformService = ECloudServiceFactory.get().createPlatformService(session);
            topProgressBar.setVisibility(View.VISIBLE);
            getDataFromTYY(null);
        }
    }

    /**
     * 初始化界面组件和弹出框
     */
    private void init() {
        // Binds the views, wires the clickable ones to this activity's onClick, and builds the
        // four popup windows once; the same popups are reused for the activity's lifetime.
        firstPage = (LinearLayout) findViewById(R.id.first_page);
        dataMap = new HashMap<Integer, Boolean>();

        sort = (LinearLayout) findViewById(R.id.fileAll);
        sort.setClickable(true);
        sort.setOnClickListener(this);

        upload = (LinearLayout) findViewById(R.id.upload);
        upload.setClickable(true);
        upload.setOnClickListener(this);

        creatFolder = (LinearLayout) findViewById(R.id.creat_folder);
        creatFolder.setClickable(true);
        creatFolder.setOnClickListener(this);

        search = (LinearLayout) findViewById(R.id.search_file);
        search.setClickable(true);
        search.setOnClickListener(this);

        // list显示的选择项
        nameLine = (LinearLayout) findViewById(R.id.current_content);

        mlist = (ListView) findViewById(R.id.save_list);
        mlist.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mlist.setOnItemClickListener(this);
        mlist.setOnScrollListener(this);
        listviewLoadingBackgroud = (LinearLayout) findViewById(R.id.listview_loadbg);

        topDefaultPlug = findViewById(R.id.save_default_includ);
        topleftButton = (ImageView) topDefaultPlug.findViewById(R.id.topdefault_leftbutton);
        topTitleText = (TextView) topDefaultPlug.findViewById(R.id.topdefault_centertitle);
        topTitleText.setText(R.string.family_ecloud_save);
        toprightButton = (ImageView) topDefaultPlug.findViewById(R.id.topdefault_rightbutton);
        toprightButton.setImageResource(R.drawable.morefind_set_white);

        topProgressBar = (ProgressBar) topDefaultPlug.findViewById(R.id.top_progressBar);

        currentContentTxt = (TextView) findViewById(R.id.current_content_txt);
        currentContentTxt.setText(R.string.family_ecloud);
        currentContentTxt.setOnClickListener(this);

        contentFirst = (TextView) findViewById(R.id.current_content_1);
        contentFirst.setText("");
        contentFirst.setOnClickListener(this);
        contentSecond = (TextView) findViewById(R.id.current_content_2);
        contentSecond.setText("");
        contentSecond.setOnClickListener(this);
        contentThird = (TextView) findViewById(R.id.current_content_3);
        contentThird.setText("");
        contentThird.setOnClickListener(this);

        contentZero = (TextView) findViewById(R.id.current_content_0);
        contentZero.setOnClickListener(this);

        currentLinearLayout = (LinearLayout) findViewById(R.id.current_zero);

        contentImgFirst = (ImageView) findViewById(R.id.current_img_1);
        contentImgSecond = (ImageView) findViewById(R.id.current_img_2);
        contentImgThird = (ImageView) findViewById(R.id.current_img_3);

        topleftButton.setOnClickListener(this);
        toprightButton.setOnClickListener(this);

        topleftButton.setVisibility(View.VISIBLE);

        // initHeaderPopwindow must run before initFooterPopwindow, because the footer setup also
        // calls headerPop.setTouchInterceptor.
        fenleiPopWindow();
        uploadPopWindow();
        initHeaderPopwindow();
        initFooterPopwindow();
    }

    /**
     * 初始化popupwindow视图
     */
    public void initFenleiPopwindowView() {
        // 获取自定义布局的视图
        fenleiPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_gongneng, null);
        // A tap on the popup's root, outside the menu items, arrives in onClick as
        // fenlei_root_view and dismisses the menu.
        fenleiPopView.findViewById(R.id.fenlei_root_view).setOnClickListener(this);
        photo = (LinearLayout) fenleiPopView.findViewById(R.id.photo);
        photo.setClickable(true);
        photo.setOnClickListener(this);

        vedio = (LinearLayout) fenleiPopView.findViewById(R.id.vedio);
        vedio.setClickable(true);
        vedio.setOnClickListener(this);

        // Focus is needed so the key listener below receives the back key while the popup is
        // shown.
        fenleiPopView.setFocusable(true);
        fenleiPopView.setFocusableInTouchMode(true);
        // 添加按键监听 返回键
        fenleiPopView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按返回键消失
                if (fenleiPopWnd.isShowing() && (keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    fenleiPopWnd.dismiss();
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * 初始化popupwindow视图
     */
    public void initUploadPopwindowView() {
        // 获取自定义布局的视图
        uploadPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_data_update, null);
        uploadphoto = (LinearLayout) uploadPopView.findViewById(R.id.upload_photo);
        uploadphoto.setClickable(true);
        uploadphoto.setOnClickListener(this);
        // Taps on the popup's background arrive in onClick as pop_window and dismiss it.
        uploadPopView.findViewById(R.id.pop_window).setOnClickListener(this);
        uploadvedio = (LinearLayout) uploadPopView.findViewById(R.id.upload_vedio);
        uploadvedio.setClickable(true);
        uploadvedio.setOnClickListener(this);

        uploadPopView.setFocusable(true);
        uploadPopView.setFocusableInTouchMode(true);
        // 添加按键监听 返回键
        uploadPopView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按返回键消失
                if (uploadPopWnd.isShowing() && (keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    uploadPopWnd.dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 初始化当前分类的popupwindow
     */
    private void fenleiPopWindow() {
        initFenleiPopwindowView();
        // Full size in both directions so the root view covers the activity and catches taps
        // outside the menu items.
        fenleiPopWnd = new PopupWindow(fenleiPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT); // 参数为1:宽度
        // 2:高度
        fenleiPopWnd.setFocusable(true);
        // 设置允许在外点击消失
        fenleiPopWnd.setOutsideTouchable(true);
        // 刷新状态
        fenleiPopWnd.update();

    }

    /**
     * 初始化上传的popupwindow
     */
    private void uploadPopWindow() {
        initUploadPopwindowView();
        uploadPopWnd = new PopupWindow(uploadPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT); // 参数为1:宽度
        // 2:高度
        uploadPopWnd.setFocusable(true);
        // 设置允许在外点击消失
        uploadPopWnd.setOutsideTouchable(true);
        // 刷新状态
        uploadPopWnd.update();

    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the category menu, then the upload menu, then
        // selection mode with both bars closed and all tags and dataMap flags cleared. Only when
        // none of these is open does it fall through to the default handling.
        if (fenleiPopWnd.isShowing()) {
            fenleiPopWnd.dismiss();
        } else if (uploadPopWnd.isShowing()) {
            uploadPopWnd.dismiss();
        } else if (headerPop.isShowing() && footPop.isShowing()) {
            headerPop.dismiss();
            footPop.dismiss();
            mAdapter.clearPosTags(true);
            quitAll();
            mAdapter.notifyDataSetChanged();
        } else {
            // If the base class keeps Activity's default behaviour this calls finish(), which is
            // overridden below to go up one folder before leaving.
            super.onBackPressed();
        }

    }

    /**
     * finish based on physical button, returns to the parent folder first
     */
    @Override
    public void finish() {
        // Goes up one folder instead of closing while linePathList is not empty. Trace: path A,B
        // calls showWithClickLine(1), trims to A and shows it; path A,B,C,D calls
        // showWithClickLine(2), trims to A,B,C, the parent of D. At depth one the root is shown.
        if (linePathList == null || linePathList.isEmpty()) {
            super.finish();
        } else {
            if (linePathList.size() == 1) {
                showWithClickLine(-1);
            } else if (linePathList.size() >= 2) {
                // 路径栏最多显示三级，倒数第二级对应的位置不超过 2
                showWithClickLine(Math.min(linePathList.size() - 1, 2));
                // showWithClickLine already made the last remaining path entry info; this assigns
                // it again after the trim.
                info = linePathList.get(linePathList.size() - 1);
            }
        }
    }

    /**
     * button click handler method
     */
    @Override
    public void onClick(View v) {
        // One Intent is built up front; the upload-picture, upload-video and video-category cases
        // fill it, the other cases start their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                // super.finish() skips the folder-up logic in the override, so the left title
                // button leaves the activity regardless of path depth.
                super.finish();
                break;
            case R.id.topdefault_rightbutton:
                startActivity(new Intent(this, MemoryManagerActivity.class));
                break;
            case R.id.fileAll:
                showPopupWindow();
                break;
            case R.id.upload:
                showUploadPopupWindow();
                break;
            case R.id.creat_folder:
                // With no current folder the new folder goes under the root, passed as a null
                // parent id.
                if (info == null) {
                    confirm(null);
                } else {
                    confirm(Long.valueOf(info.getFolderId()));
                }
                break;
            case R.id.search_file:
                startActivity(new Intent(this, SearchFilesActivity.class));
                break;
            case R.id.current_content_txt:
                // Clearing info first lets initData accept the root listing, which it takes only
                // when info is null and the key is 0.
                info = null;
                showWithClickLine(-1);
                break;
            case R.id.current_content_0:
                showWithClickLine(0);
                break;
            case R.id.current_content_1:
                showWithClickLine(1);
                break;
            case R.id.current_content_2:
                showWithClickLine(2);
                break;
            case R.id.current_content_3:
                showWithClickLine(3);
                break;
            case R.id.foot_download:
                // Sums the byte sizes of selected files only; folders and sizes that are empty or
                // not numeric add nothing. Trace: selected files of "100" and "abc" plus a folder
                // give size 100, so the confirm dialog opens; selecting only the folder gives 0
                // and the select-file toast.
                long size = 0;
                for (int i = 0; i < listItem.size(); i++) {
                    if (dataMap.get(i)) {
                        String fileSize = listItem.get(i).getFileSize();
                        if (listItem.get(i).getFileId() != null) {
                            if (!Util.isEmpty(fileSize)) {
                                try {
                                    size += Long.valueOf(fileSize);
                                } catch (NumberFormatException e) {
                                    Logger.error(TAG, "fomat file size err");
                                }
                            }
                        }
                    }
                }
                if (size == 0) {
                    Toast.makeText(this, getString(R.string.select_file), Toast.LENGTH_SHORT).show();
                } else {
                    showConfimDlg(this, size, false);
                }
                break;
            case R.id.foot_move:
                // quitPop closes the bars and resets posMap and selectItem but leaves dataMap, so
                // the selected positions can still be read below.
                quitPop();
                ArrayList<String> foderIdList = new ArrayList<String>();
                // tempList lives in a field because the picker result in onActivityResult and the
                // success message 3 both read it after this method returns.
                if (tempList != null) {
                    tempList.clear();
                } else {
                    tempList = new ArrayList<OntFileItem>();
                }
                for (Integer position : dataMap.keySet()) {
                    if (dataMap.get(position)) {
                        OntFileItem item = listItem.get(position);
                        tempList.add(item);
                        if (item.getFolderId() != null) {
                            foderIdList.add(item.getFolderId());
                        }
                    }
                }
                intent = new Intent();
                intent.setClass(this, NewFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("title", null);
                // folderIdList is added to the bundle only when at least one folder is selected.
                if (!foderIdList.isEmpty()) {
                    bundle.putStringArrayList("folderIdList", foderIdList);
                }
                intent.putExtra("info", bundle);
                intent.putExtra("titleName", getResources().getString(R.string.select_move_space));
                // Request code 2 comes back to onActivityResult, which calls move with the chosen
                // folder.
                startActivityForResult(intent, 2);
                // dataMap is reset only after tempList holds the selected items.
                quitAll();
                break;
            case R.id.foot_rename:
                rename();
                break;
            case R.id.foot_delete:
                mdialog = new AppBasicDialog.Builder(this, false);
                mdialog.setTitle(R.string.cloud_delete);
                mdialog.setMessage(R.string.cloud_delete_confirm);
                mdialog.setPositiveButton(R.string.cloud_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // delete() reads dataMap before quitPop runs; quitPop leaves dataMap set,
                        // and message 5 later reads it again to remove the deleted rows from the
                        // list.
                        delete();
                        quitPop();
                    }
                });
                DismissDialog dismissListener = new DismissDialog();
                mdialog.setNegativeButton(R.string.cloud_no, dismissListener);

                mdialog.create().show();
                break;

            // 上传
            case R.id.pop_window:
                uploadPopWnd.dismiss();
                break;
            case R.id.upload_photo:
                uploadPopWnd.dismiss();
                // The bundle carries the current folder, null at the root, and the path list for
                // the upload screen.
                intent.putExtra("storage_type", 5002);
                Bundle pictureBundle = new Bundle();
                pictureBundle.putParcelable("title", info);
                pictureBundle.putSerializable("linePathList", (Serializable) linePathList);
                pictureBundle.putString("storage_name", "discName");
                pictureBundle.putString("storage_root_path", "rootMountPath");
                pictureBundle.putString("defaultPath", "getCurrentPath()");
                pictureBundle.putString("uploadDefaultPath", "rootMountPath");
                intent.setClass(this, UploadPicGridViewActivity.class);
                intent.putExtra("info", pictureBundle);
                intent.putExtra("storage_type", 5002);
                startActivityForResult(intent, PICREQUEST);
                break;
            case R.id.upload_vedio:
                uploadPopWnd.dismiss();
                Bundle videoBundle = new Bundle();
                // Same folder and path payload as the picture upload, plus currentSpace, for the
                // sort screen.
                videoBundle.putParcelable("title", info);
                videoBundle.putSerializable("linePathList", (Serializable) linePathList);
                intent.putExtra("info", videoBundle);

                intent.setClass(this, SortFilesActivity.class);

                intent.putExtra("currentSpace", currentSpace);
                intent.putExtra("storage_type", 5002);
                startActivityForResult(intent, VIDEOREQUEST);

                break;
            // 选择的功能
            case R.id.fenlei_root_view:
                fenleiPopWnd.dismiss();
                break;
            case R.id.photo:// 照片
                fenleiPopWnd.dismiss();
                startActivity(new Intent(this, Typepic.class));
                break;
            case R.id.vedio:// 视频
                fenleiPopWnd.dismiss();
                intent.setClass(this, TypeVideoListActivity.class);
                intent.putExtra("src", "vedio");
                startActivity(intent);
                break;
            // header button click
            case R.id.select_cancle:
                // Leaves selection mode: tags, selectItem and dataMap are cleared, the top buttons
                // are re-enabled and both bars close.
                cancelAll();
                screenAndRelease(true);
                headerPop.dismiss();
                footPop.dismiss();
                break;
            case R.id.select_all:
                selectAll();
                break;
            default:
                break;
        }
    }

    @Override
    protected void downLoadConfClick() {
        downloadEcloud();

        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭选择操作栏并清除选中状态
     * @Title: quitPop
     */
    private void quitPop() {
        // Closes selection mode on screen and resets posMap and selectItem, but keeps dataMap;
        // delete and move read dataMap after this, and quitAll clears it separately.
        headerPop.dismiss();
        footPop.dismiss();
        screenAndRelease(true);
        mAdapter.clearPosTags(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * init data method
     * @Title: initData
     * @param listFiles 文件列表
     * @param parentFolderId 父目录 id
     */
    private void initData(ListFiles listFiles, long parentFolderId) {
        // Converts a listing and routes it. qurie returns a map with exactly one key,
        // parentFolderId, so it.next() yields that id.
        Map<Long, List<OntFileItem>> map = qurie(listFiles, parentFolderId);
        Iterator<Long> it = map.keySet().iterator();
        long parentFId = it.next();

        this.listItem = map.get(parentFId);
        if (listItem == null) {
            Logger.error("listItem", "listItem is null");
        } else {
            // The cache gets its own list, so later removals from listItem do not change the
            // fileListMap entry and the reverse.
            List<OntFileItem> tempList = new ArrayList<OntFileItem>();
            tempList.addAll(listItem);
            fileListMap.put(parentFId, tempList);

            // A listing replaces the adapter only when it is for the folder on screen: info's
            // folder id, or 0 when info is null. Trace: the user opens folder 7, then a late reply
            // for 0 arrives; it is cached under 0 but the list keeps folder 7's adapter.
            if (info != null) {
                if (Long.valueOf(info.getFolderId()) == parentFId) {
                    mAdapter = new SaveAdapter(this, listItem);
                    mlist.setAdapter(mAdapter);
                }
            } else {
                if (parentFId == 0) {
                    mAdapter = new SaveAdapter(this, listItem);
                    mlist.setAdapter(mAdapter);
                }
            }
            // GETDATA_FINISH hides the loading background and progress bar and dismisses mDialog.
            mhandler.sendEmptyMessage(GETDATA_FINISH);
        }
    }

    /**
     * 新建文件夹button method
     * @Title: confirm
     * @param id father id
     */
    public void confirm(final Long id) {
        // Asks for a folder name, creates it under id (null meaning the root) on a worker, then
        // reloads the current folder.
        mdialog = new AppBasicDialog.Builder(this, true);
        mdialog.setTitle(R.string.new_folder);
        mdialog.setMessage(R.string.input_new_folder);
        mdialog.setPositiveButton(getResources().getString(R.string.topRightConfirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final String folderName = mdialog.getEditValue();
                        if (listItem != null) {
                            // Duplicates are caught only against the rows in listItem, with
                            // case-sensitive String.equals: with "Photos" listed, typing "Photos"
                            // posts CREATEFOLDER_FAIL and nothing is sent, while "photos" goes to
                            // the server.
                            for (OntFileItem itemInfo : listItem) {
                                if (folderName.equals(itemInfo.getInfo())) {
                                    mhandler.sendEmptyMessage(CREATEFOLDER_FAIL);
                                    return;
                                }
                            }
                        }

                        // The empty-name check runs after the duplicate loop, so an empty name
                        // reaches this toast unless a row itself has an empty name.
                        if ("".equals(folderName)) {
                            Toast.makeText(FamilyStorageEcloudActivity.this,
                                    getResources().getString(R.string.no_clear_foldername), Toast.LENGTH_SHORT).show();
                        } else {
                            topProgressBar.setVisibility(View.VISIBLE);
                            ThreadUtils.execute(new Runnable() {
                                Folder folder = null;

                                @Override
                                public void run() {
                                    try {
                                        // Without a platformService the worker returns before
                                        // posting anything, leaving topProgressBar visible.
                                        if (platformService == null) {
                                            return;
                                        }
                                        folder = platformService.createFolder(id, folderName);
                                    } catch (CancellationException e) {
                                        Logger.error(TAG, "", e);
                                    } catch (ECloudResponseException e) {
                                        Logger.error(TAG, "", e);
                                    } catch (IOException e) {
                                        Logger.error(TAG, "", e);
                                    }
                                    // A null folder, whether from a caught exception or a null
                                    // reply, becomes message 99.
                                    if (folder == null) {
                                        mhandler.sendEmptyMessage(99);
                                    } else {
                                        mhandler.sendEmptyMessage(CREATEFOLDER_SUCCESS);
                                    }
                                    // The current folder is reloaded whether or not creation
                                    // succeeded; the reload is dropped if another listing was
                                    // accepted less than a second earlier.
                                    if (info == null) {
                                        Logger.debug(TAG, "null---info---enter");
                                        getDataFromTYY(null);
                                    } else {
                                        getDataFromTYY(Long.valueOf(info.getFolderId()));
                                    }
                                }
                            });

                        }
                    }
                });
        mdialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mdialog.create().show();
    }

    /**
     * 第一次登录云存储备份创建空间
     * @Title: creatFolderForBackup
     */
    private void creatFolderForBackup() {
        // Creates the backup folder under the root, named from a string resource, and posts
        // message 8 with the result, which is null after a caught failure.
        ThreadUtils.execute(new Runnable() {
            Folder folder = null;

            @Override
            public void run() {
                try {
                    if (platformService == null) {
                        return;
                    }
                    folder = platformService.createFolder(null, getResources().getString(R.string.ecloud_my_backup));
                } catch (CancellationException e) {
                    Logger.error(TAG, "", e);
                } catch (ECloudResponseException e) {
                    Logger.error(TAG, "", e);
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                }
                Message msg = mhandler.obtainMessage();
                msg.what = 8;
                msg.obj = folder;
                mhandler.sendMessage(msg);
            }
        });
    }

    /**
     * 初始化顶部选择操作栏视图
     */
    public void initHeaderPopwindowView() {
        headerPopview = LayoutInflater.from(this).inflate(R.layout.popupwindow_selectheader, null);
        headerCancle = (TextView) headerPopview.findViewById(R.id.select_cancle);
        headerCancle.setOnClickListener(this);
        headerSelectAll = (TextView) headerPopview.findViewById(R.id.select_all);
        headerSelectAll.setOnClickListener(this);
        headSelectNum = (TextView) headerPopview.findViewById(R.id.selected_num);
    }

    /**
     * 保存备份文件夹 id
     * @param id 文件夹 id
     */
    private void putDataToShare(Long id) {
        BaseSharedPreferences.setLong("myBackupFolderId", id);
    }

    /**
     * 初始化顶部选择操作栏
     */
    private void initHeaderPopwindow() {
        // Not focusable and not outside-touchable, so touches outside the bar reach the list
        // underneath while a selection is being made.
        initHeaderPopwindowView();
        headerPop = new PopupWindow(headerPopview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerPop.setFocusable(false);
        headerPop.setOutsideTouchable(false);
        headerPop.update();
        headerPop.setBackgroundDrawable(new PaintDrawable());
        headerPop.setTouchInterceptor(null);
        // The listener tests only the key code, so both press and release of back close the bars
        // and clear dataMap; it returns false so the event keeps propagating.
        headerPopview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    headerPop.dismiss();
                    Logger.debug(TAG, "enter--->>>headerPopview");
                    footPop.dismiss();
                    quitAll();
                }
                return false;
            }
        });
    }

    private void showHeaderPopupWindow() {
        if (!headerPop.isShowing()) {
            // Placed at the top with a vertical offset read from a dimension resource through dip.
            headerPop.showAtLocation(headerPopview, Gravity.TOP, 0, dip(R.dimen.familysave_headerpop_margint));
        } else {
            headerPop.dismiss();
        }
    }

    /**
     * 初始化底部操作栏视图
     */
    public void initFooterPopwindowView() {
        footPopview = LayoutInflater.from(this).inflate(R.layout.popupwindow_data_operate, null);
        downloadBtn = (LinearLayout) footPopview.findViewById(R.id.foot_download);
        downloadBtn.setClickable(true);
        downloadBtn.setOnClickListener(this);
        moveLy = (LinearLayout) footPopview.findViewById(R.id.foot_move);
        moveLy.setClickable(true);
        moveLy.setOnClickListener(this);
        renameLy = (LinearLayout) footPopview.findViewById(R.id.foot_rename);
        renameLy.setClickable(true);
        renameLy.setOnClickListener(this);
        deleteLy = (LinearLayout) footPopview.findViewById(R.id.foot_delete);
        deleteLy.setClickable(true);
        deleteLy.setOnClickListener(this);
        renameImage = (ImageView) footPopview.findViewById(R.id.rename_img);
    }

    private void showFooterPopupWindow() {
        if (!footPop.isShowing()) {
            footPop.showAtLocation(footPopview, Gravity.BOTTOM, 0, 0);
        } else {
            footPop.dismiss();
        }
    }

    /**
     * 初始化底部操作栏
     */
    private void initFooterPopwindow() {
        initFooterPopwindowView();
        footPop = new PopupWindow(footPopview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footPop.setFocusable(false);
        footPop.setOutsideTouchable(false);
        footPop.update();
        headerPop.setTouchInterceptor(null);
        footPop.setBackgroundDrawable(new PaintDrawable());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error(TAG, "onActivityResult----enter");
        switch (requestCode) {
            case 2:
                // 选择目标文件夹后执行移动，未选择时移动到根目录
                if (resultCode == RESULT_OK) {
                    // This local info shadows the field; it is the folder chosen in the picker,
                    // read from the "ok" bundle, and a null choice moves the items to the root.
                    OntFileItem info = (OntFileItem) data.getBundleExtra("ok").get("selectFolder");
                    if (info != null && tempList != null && !tempList.isEmpty()) {
                        move(tempList, Long.valueOf(info.getFolderId()));
                    }
                    if (info == null && tempList != null && !tempList.isEmpty()) {
                        move(tempList, null);
                    }
                }
                break;
            case PICREQUEST:
            case VIDEOREQUEST:
            case DOCREQUSET:
                // 上传完成后回到根目录并刷新
                if (resultCode == RESULT_OK) {
                    // performClick runs the current_content_txt branch of onClick, which clears
                    // info and linePathList and lists the root.
                    currentContentTxt.performClick();
                    getDataFromTYY(null);
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    // A successful request 10 fetches a token through comm and shows the title
                    // buttons and firstPage.
                    comm.getTyToken();
                    topleftButton.setVisibility(View.VISIBLE);
                    toprightButton.setVisibility(View.VISIBLE);
                    firstPage.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户数据
     * @Title: getDataFromTYY
     * @param id 文件夹id，为 null 时查询根目录
     */
    private void getDataFromTYY(final Long id) {
        // Requests within one second of the last accepted one are dropped. Trace: accepted at
        // 10,000 ms, a call at 10,600 ms returns at once, one at 11,200 ms runs and sets
        // lastRequestTime to 11,200. The time is stored before the worker starts, so even a
        // failing request blocks the next second.
        long tempTime = new Date().getTime();
        if (Math.abs(tempTime - lastRequestTime) < 1000) {
            return;
        } else {
            lastRequestTime = tempTime;
        }

        ThreadUtils.execute(new Runnable() {
            // 按创建时间查询第一页的30条文件
            ListFiles list;

            public void run() {
                try {
                    if (platformService == null) {
                        return;
                    }
                    mhandler.sendEmptyMessage(GETDATA_START);
                    if (id == null) {
                        // A null id lists the root; the reply is then stored under key 0.
                        list = platformService.listFiles(null, 0, 1, 0, 0, "createDate", true, 1, 30);
                    } else {
                        list = platformService.listFiles(id, 0, 1, 0, 0, "createDate", true, 1, 30);
                    }
                } catch (CancellationException e) {
                    Logger.error(TAG, "", e);
                    sendHandlerMsg(mhandler, 99, null);
                    return;
                } catch (ECloudResponseException e) {
                    Logger.error(TAG, "", e);
                    sendHandlerMsg(mhandler, 99, null);
                    return;
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                    sendHandlerMsg(mhandler, 99, null);
                    return;
                } catch (IllegalStateException e) {
                    sendHandlerMsg(mhandler, 99, null);
                    return;
                }
                // The single-entry map tells callBack which folder the listing belongs to; 0
                // stands for the root, matching showView and the fileListMap key.
                Map<Long, ListFiles> map = new HashMap<Long, ListFiles>();
                if (id == null) {
                    map.put(Long.valueOf(0), list);
                } else {
                    map.put(id, list);
                }
                // Any not-yet-handled messages with what 0, the download-success toast, are
                // removed before the listing is posted.
                mhandler.removeMessages(0);
                sendHandlerMsg(mhandler, 2, map);
            }
        });
    }

    /**
     * 将天翼云返回的文件列表转换为 OntFileItem 列表
     * @param listFiles list file class
     * @return map<key, value> key type (long)
     *            <ul>
     *            <li>key : parent folder id</li>
     *            <li>value : list<OntFileItem></li>
     *            </ul>
     */
    public Map<Long, List<OntFileItem>> qurie(ListFiles listFiles, long pFid) {

        // Builds the rows for one folder: folders first, then files, each stamped with pFid as its
        // parent id. The returned map has the single key pFid in every case.
        List<OntFileItem> list = new ArrayList<OntFileItem>();
        Map<Long, List<OntFileItem>> map = new HashMap<Long, List<OntFileItem>>();
        map.put(pFid, list);
        // A missing listing still yields an empty list under pFid, so the folder shows as empty.
        if (listFiles == null || listFiles.fileList == null) {
            return map;
        }
        OntFileItem info;
        if (listFiles.fileList.folderList != null) {
            List<Folder> folderlist = listFiles.fileList.folderList;
            // rootFolderID is set once, from the parent id of the second folder, or of the second
            // file if the folder list did not set it; lists of a single entry leave it at -1.
            if (rootFolderID == -1) {
                if (folderlist.size() > 1) {
                    rootFolderID = folderlist.get(1).parentFolderId;
                }
            }

            for (int i = 0; i < folderlist.size(); i++) {
                Folder folder = folderlist.get(i);
                info = new OntFileItem();
                info.setFolderId(String.valueOf(folder.id));
                info.setEdition(folder.rev);
                info.setInfo(folder.name);
                info.setCreatetime(folder.createDate);
                info.setNewesttime(folder.lastOpTime);
                info.setImgId(R.drawable.folder_yellow);
                info.setParentFolderId(String.valueOf(pFid));
                list.add(info);
            }
        }
        if (listFiles.fileList.fileList != null) {
            List<File> filelist = listFiles.fileList.fileList;
            if (rootFolderID == -1) {
                if (filelist.size() > 1) {
                    rootFolderID = filelist.get(1).parentFolderId;
                }
            }
            for (int i = 0; i < filelist.size(); i++) {
                File file = filelist.get(i);
                info = new OntFileItem();
                // Files get a fileId, folders a folderId; download, delete, rename and move use
                // which id is set to tell them apart.
                info.setFileId(String.valueOf(file.id));
                info.setEdition(file.rev);
                info.setInfo(file.name);
                info.setNewesttime(file.lastOpTime);
                info.setFileSize(String.valueOf(file.size));
                info.setParentFolderId(String.valueOf(pFid));
                // Files without an icon use the uptxt drawable; the others get the small icon URL,
                // which the adapter downloads.
                if (file.icon == null) {
                    info.setImgId(R.drawable.uptxt);
                } else {
                    info.setImgUrl(file.icon.smallUrl);
                }
                list.add(info);

            }
            map.put(pFid, list);
        }
        return map;
    }

    /**
     * 点击文件夹进入下一级目录并更新路径栏
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A folder tap within 500 ms of the last accepted folder tap is ignored. Taps on files
        // return without updating lastItemClickTime.
        long tempTime = new Date().getTime();
        if (Math.abs(tempTime - lastItemClickTime) < 500) {
            return;
        }
        OntFileItem info = listItem.get(position);
        // Only folders open; a row without a folder id is a file and is ignored here.
        if (info.getFolderId() == null || "".equals(info.getFolderId())) {
            return;
        } else {
            // linePathList grows by one per folder entered, from the root down, and skips an entry
            // it already contains.
            if (!linePathList.contains(info)) {
                linePathList.add(info);
            }
            lastItemClickTime = tempTime;
            Logger.error("FamliyStoryActicity", "linePathList size = " + linePathList.size());
            if (!linePathList.isEmpty()) {
                nameLine.setVisibility(View.VISIBLE);
                currentContentTxt.setText(R.string.family_ecloud);
            }
            if (1 == linePathList.size()) {
                contentFirst.setVisibility(View.VISIBLE);
                contentImgFirst.setVisibility(View.VISIBLE);
                contentFirst.setText(info.getInfo());
            }
            if (2 == linePathList.size()) {
                contentFirst.setVisibility(View.VISIBLE);
                contentImgFirst.setVisibility(View.VISIBLE);
                contentSecond.setVisibility(View.VISIBLE);
                contentImgSecond.setVisibility(View.VISIBLE);
                contentSecond.setText(info.getInfo());

            }
            if (3 == linePathList.size()) {
                contentFirst.setVisibility(View.VISIBLE);
                contentImgFirst.setVisibility(View.VISIBLE);
                contentSecond.setVisibility(View.VISIBLE);
                contentImgSecond.setVisibility(View.VISIBLE);
                contentThird.setVisibility(View.VISIBLE);
                contentImgThird.setVisibility(View.VISIBLE);
                contentThird.setText(info.getInfo());
            }
            // Deeper than three levels the labels show the last three entries. Trace: path A,B,C,D
            // shows B, C and D, and currentLinearLayout becomes visible.
            if (linePathList.size() > 3) {
                contentFirst.setVisibility(View.VISIBLE);
                contentImgFirst.setVisibility(View.VISIBLE);
                contentSecond.setVisibility(View.VISIBLE);
                contentImgSecond.setVisibility(View.VISIBLE);
                contentThird.setVisibility(View.VISIBLE);
                contentImgThird.setVisibility(View.VISIBLE);
                currentLinearLayout.setVisibility(View.VISIBLE);
                contentFirst.setText(linePathList.get(linePathList.size() - 3).getInfo());
                contentSecond.setText(linePathList.get(linePathList.size() - 2).getInfo());
                contentThird.setText(linePathList.get(linePathList.size() - 1).getInfo());
            }
            // info becomes the opened folder before showView, so initData accepts the listing that
            // comes back for it.
            this.info = info;
            showView(Long.valueOf(info.getFolderId()));
        }

    }

    /**
     * descriptions screenAndRelease method when onItemClick, screen the clickable event, after event, final empty release.
     * @Title: screenAndRelease
     * @param state state
     * <ul>
     * <li>true : can release all operater</li>
     * <li>false : can`t release all operater</li>
     * </ul>
     */
    public void screenAndRelease(boolean state) {
        // Selection mode disables sort, create-folder and search; the view holder calls this with
        // false while any row is selected and with true when none is.
        sort.setClickable(state);
        creatFolder.setClickable(state);
        search.setClickable(state);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * modify pop and method
     * @Title: modify
     */

    public void modify(final long id, final boolean state, final String pattern) {
        // Asks for a new name and renames the file or folder with id on a worker. state true means
        // a file, whose extension pattern is appended to the typed name; false means a folder,
        // whose name is sent as typed. Success posts message 4 with the final name.
        Logger.debug("modify", "enter");

        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.save_register));
        mdialog = new AppBasicDialog.Builder(this, true);
        mdialog.setTitle(R.string.cloud_rename);
        mdialog.setMessage(R.string.input_new_file_folder);
        mdialog.setPositiveButton(getResources().getString(R.string.topRightConfirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        final String name = mdialog.getEditValue();
                        ThreadUtils.execute(new Runnable() {
                            String newName = name;

                            @Override
                            public void run() {
                                try {
                                    if (platformService == null) {
                                        return;
                                    }
                                    if (state) {
                                        // Trace: typed "report" with pattern ".pdf" sends
                                        // "report.pdf" to renameFile.
                                        if (!"".equals(pattern)) {
                                            newName += pattern;
                                        }
                                        platformService.renameFile(id, newName);
                                    } else {
                                        platformService.renameFolder(id, name);
                                    }
                                } catch (CancellationException e) {
                                    Logger.error(TAG, "", e);
                                    Message msg = mhandler.obtainMessage();
                                    msg.what = 99;
                                    mhandler.sendMessage(msg);
                                    return;
                                } catch (ECloudResponseException e) {
                                    Logger.error(TAG, "ECloudResponseException", e);
                                    String detailerror = e.getMessage();
                                    Message msg = mhandler.obtainMessage();
                                    // A server error whose message ends with "exist." is reported
                                    // as a name clash through FILE_EXIST; any other becomes 99.
                                    if (detailerror.endsWith("exist.")) {
                                        msg.what = FILE_EXIST;//Toast for 文件重名
                                    } else {
                                        msg.what = 99;//toast for operation failed
                                    }
                                    mhandler.sendMessage(msg);
                                    return;
                                } catch (IOException e) {
                                    Logger.error(TAG, "", e);
                                    Message msg = mhandler.obtainMessage();
                                    msg.what = 99;
                                    mhandler.sendMessage(msg);
                                    return;
                                }
                                Message msg = mhandler.obtainMessage();
                                msg.what = 4;//成功刷新列表
                                msg.obj = newName;
                                mhandler.sendMessage(msg);
                            }
                        });
                        // quitPop runs right after the worker is started, without waiting for the
                        // server; message 4 later relies on renameItem still being set.
                        quitPop();
                    }
                });
        DismissDialog dialogListener = new DismissDialog();
        mdialog.setNegativeButton(getResources().getString(R.string.cancel), dialogListener);
        mdialog.create().show();
    }

    /**
     * get backup folder id
     * @Title: getMyBackupFolder
     * @param context content
     * @return Long
     */
    public static Long getMyBackupFolder(Context context) {
        // Reads the id stored by putDataToShare under myBackupFolderId.
        return BaseSharedPreferences.getLong("myBackupFolderId");
    }

    /**
     * get Dimens
     * @Title: dip
     * @param id resource id
     * @return int
     */
    private int dip(int id) {
        // Returns the dimension resource in whole pixels for the current display.
        return getResources().getDimensionPixelSize(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("onResume", "framgement");
    }

    private void showUploadPopupWindow() {
        if (!uploadPopWnd.isShowing()) {
            uploadPopWnd.showAtLocation(uploadPopView, Gravity.CENTER, 0, 0);
        } else {
            uploadPopWnd.dismiss();
        }

    }

    private void showPopupWindow() {
        if (!fenleiPopWnd.isShowing()) {
            fenleiPopWnd.showAtLocation(fenleiPopView, Gravity.CENTER, 0, 0);
        } else {
            fenleiPopWnd.dismiss();
        }

    }

    private void holderOn() {
        // The custom layout is set after show(), and the dialog cannot be closed by a tap outside
        // it.
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        mDialog.setContentView(R.layout.loading_process_dialog_download);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * msg.obj is set only for a non-null obj, so callers pass null for bare status codes.
     */
    public void sendHandlerMsg(BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, int what, Object obj) {
        Message msg = mhandler.obtainMessage();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }

        mhandler.sendMessage(msg);
    }

    /**
     * showView based on folderId from fileList ,this fileList is full data;
     * @Title: showView
     * @param folderId folderId
     */
    public void showView(long folderId) {
        // Cached entries for the folder are shown as listItem before the fresh listing is
        // requested.
        if (fileListMap.containsKey(folderId)) {
            listItem = new ArrayList<OntFileItem>(fileListMap.get(folderId));
            mAdapter = new SaveAdapter(this, listItem);
            mlist.setAdapter(mAdapter);
            Logger.error("2185--", listItem.toString());
        } else {
            // Without a cached copy the previous rows stay on screen until message 2 arrives;
            // listItem is only created empty when nothing was loaded yet.
            if (listItem == null) {
                listItem = new ArrayList<OntFileItem>();
            }
        }
        topProgressBar.setVisibility(View.VISIBLE);
        // Folder id 0 is the root, which getDataFromTYY takes as null.
        if (folderId == 0) {
            getDataFromTYY(null);
        } else {
            getDataFromTYY(folderId);
        }

    }

    /**
     * showWithClickLine 通过路径栏位置获取文件夹 id 并显示，如果是 -1 则查询云存储根目录，否则取对应层级文件夹的 id
     * @param position 位置
     */
    public void showWithClickLine(int position) {

        Logger.error("position--2192", "" + position);
        // -1 hides the path labels, empties linePathList and shows the root.
        if (position == -1) {
            contentFirst.setVisibility(View.GONE);
            contentImgFirst.setVisibility(View.GONE);
            contentSecond.setVisibility(View.GONE);
            contentImgSecond.setVisibility(View.GONE);
            contentThird.setVisibility(View.GONE);
            contentImgThird.setVisibility(View.GONE);
            currentLinearLayout.setVisibility(View.GONE);
            linePathList.clear();
            showView(0L);
        } else {
            // With three or more entries, position p trims 3 - p entries, matching the three
            // labels that show the last three folders. Trace: path A,B,C,D,E shows C, D, E;
            // tapping the first label (p 1) removes two, leaving A,B,C; tapping the third (p 3)
            // removes none.
            if (linePathList.size() >= 3) {
                for (int i = 1; i < 4 - position; i++) {
                    linePathList.remove(linePathList.size() - 1);
                }
            } else {
                // With fewer than three entries the loop bound is re-read after each removal.
                // Trace: path A,B with position 1 removes B once, since the second pass tests 1 <
                // 0.
                for (int i = 0; i < linePathList.size() - position; i++) {
                    linePathList.remove(linePathList.size() - 1);
                }
            }
            int size = linePathList.size();
            Logger.error("size-2604", "" + size);
            // Each branch lays out the labels for the new depth as onItemClick does, makes the
            // last remaining entry info and shows it.
            switch (size) {
                case 1:
                    contentFirst.setVisibility(View.VISIBLE);
                    contentImgFirst.setVisibility(View.VISIBLE);
                    contentSecond.setVisibility(View.GONE);
                    contentImgSecond.setVisibility(View.GONE);
                    contentThird.setVisibility(View.GONE);
                    contentImgThird.setVisibility(View.GONE);
                    currentLinearLayout.setVisibility(View.GONE);
                    contentFirst.setText(linePathList.get(0).getInfo());
                    info = linePathList.get(0);
                    showView(Long.valueOf(info.getFolderId()));
                    break;
                case 2:
                    contentFirst.setVisibility(View.VISIBLE);
                    contentImgFirst.setVisibility(View.VISIBLE);
                    contentSecond.setVisibility(View.VISIBLE);
                    contentImgSecond.setVisibility(View.VISIBLE);
                    contentThird.setVisibility(View.GONE);
                    contentImgThird.setVisibility(View.GONE);
                    currentLinearLayout.setVisibility(View.GONE);
                    contentFirst.setText(linePathList.get(0).getInfo());
                    contentSecond.setText(linePathList.get(1).getInfo());
                    info = linePathList.get(1);
                    showView(Long.valueOf(info.getFolderId()));
                    break;
                case 3:

                    contentFirst.setVisibility(View.VISIBLE);
                    contentImgFirst.setVisibility(View.VISIBLE);
                    contentSecond.setVisibility(View.VISIBLE);
                    contentImgSecond.setVisibility(View.VISIBLE);
                    contentThird.setVisibility(View.VISIBLE);
                    contentImgThird.setVisibility(View.VISIBLE);
                    currentLinearLayout.setVisibility(View.GONE);
                    contentFirst.setText(linePathList.get(size - 3).getInfo());
                    contentSecond.setText(linePathList.get(size - 2).getInfo());
                    contentThird.setText(linePathList.get(size - 1).getInfo());
                    info = linePathList.get(size - 1);
                    showView(Long.valueOf(info.getFolderId()));
                    break;
                default:
                    contentFirst.setVisibility(View.VISIBLE);
                    contentImgFirst.setVisibility(View.VISIBLE);
                    contentSecond.setVisibility(View.VISIBLE);
                    contentImgSecond.setVisibility(View.VISIBLE);
                    contentThird.setVisibility(View.VISIBLE);
                    contentImgThird.setVisibility(View.VISIBLE);
                    currentLinearLayout.setVisibility(View.VISIBLE);
                    contentFirst.setText(linePathList.get(size - 3).getInfo());
                    contentSecond.setText(linePathList.get(size - 2).getInfo());
                    contentThird.setText(linePathList.get(size - 1).getInfo());
                    info = linePathList.get(size - 1);
                    showView(Long.valueOf(info.getFolderId()));
                    break;
            }
        }

    }

    @Override
    public void callBack(Message msg) {
        // Handles worker results on the handler; codes 2 to 5, 8, 99 and the named constants are
        // posted by this class's own workers.
        switch (msg.what) {
            // Download success: toast, close mDialog and leave selection mode.
            case 0:
                Toast.makeText(this, R.string.download_success, Toast.LENGTH_SHORT).show();
                mDialog.dismiss();
                quitPop();
                break;
            case 1:
                // A new session rebuilds platformService and reloads the folder on screen. The loading dialog
                // from holderOn is shown after the request is queued.
                session = (Session) msg.obj;
                // A null session leaves the previous platformService in place and loads nothing.
                if (session != null) {
                    platformService = ECloudServiceFactory.get().createPlatformService(session);
                    if (info != null) {
                        if (info.getFolderId() != null) {
                            getDataFromTYY(Long.valueOf(info.getFolderId()));
                        }
                    } else {
                        getDataFromTYY(null);
                    }
                    holderOn();
                }
                break;
            case 2:
                // 获取云存储的所有文件并且实例化出ListView
                @SuppressWarnings("unchecked")
                HashMap<Long, ListFiles> map = (HashMap<Long, ListFiles>) msg.obj;
                // The worker's map has one key, the folder id, 0 for the root.
                Iterator<Long> it = map.keySet().iterator();
                long parentFId = it.next();
                ListFiles tCloudListfiles = map.get(parentFId);
                // At the root linePathList is empty, so info is cleared to let initData accept the
                // root listing.
                if (linePathList.isEmpty()) {
                    info = null;
                }
                if (tCloudListfiles != null) {
                    initData(tCloudListfiles, parentFId);
                }
                break;
            case 99:
                // Generic failure: hides the progress bar, closes any dialog, toasts and clears
                // dataMap.
                topProgressBar.setVisibility(View.GONE);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Toast.makeText(context, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                quitAll();
                break;
            case 7:
                // A listing in msg.obj decides the backup folder: the first folder's id is stored,
                // while a null listing or one without a folder list creates the folder, whose id
                // then arrives as message 8.
                ListFiles list = (ListFiles) msg.obj;
                if (list == null) {
                    creatFolderForBackup();
                    break;
                }
                if (list.fileList.folderList == null) {
                    creatFolderForBackup();
                    break;
                }
                putDataToShare(list.fileList.folderList.get(0).id);
                break;
            case 8:
                Folder folder = (Folder) msg.obj;
                if (folder != null) {
                    putDataToShare(folder.id);
                }
                break;
            case 9:
                // Stores both values from the JSON reply. A missing key stops the reads at that
                // point and leaves empty strings for the rest: with accessToken present and
                // tyAccount missing, the token is stored and tyAccount becomes "".
                JSONObject response = (JSONObject) msg.obj;
                String accessToken = "";
                String tyAccount = "";
                try {
                    accessToken = response.getString("accessToken");
                    tyAccount = response.getString("tyAccount");
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                BaseSharedPreferences.setString("accessToken", accessToken);
                BaseSharedPreferences.setString("tyAccount", tyAccount);
                break;
            case 3:
                // move operation: update listItem with fileListMap
                Toast.makeText(this, ErrorCode.getErrorMsg("0"), Toast.LENGTH_SHORT).show();
                // Needs tempList from the foot_move click. Moved rows shown on screen are removed
                // from listItem; others are removed from their parent's cached list, found through
                // the parentFolderId stamped by qurie.
                if (!tempList.isEmpty()) {
                    for (OntFileItem movedItem : tempList) {
                        if (listItem.contains(movedItem)) {
                            listItem.remove(movedItem);
                        } else {
                            long parentId = Long.valueOf(movedItem.getParentFolderId());

                            if (fileListMap.containsKey(parentId)) {
                                if (fileListMap.get(parentId).contains(movedItem)) {
                                    fileListMap.get(parentId).remove(movedItem);
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                quitAll();
                break;
            case 4:
                // rename operation
                topProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, ErrorCode.getErrorMsg("0"), Toast.LENGTH_SHORT).show();
                quitAll();
                // renameItem is the row picked in rename(). The name set on it is the one sent to the
                // server, so a file shows with its extension appended.
                String tempName = (String) msg.obj;
                renameItem.setInfo(tempName);
                mAdapter.notifyDataSetChanged();

                break;
            case 5:
                topProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                List<OntFileItem> deletedItems = new ArrayList<OntFileItem>();
                // Rows are collected first and removed afterwards, because removing by index would
                // shift later positions. Trace: with rows 1 and 3 of five selected, removing row 1
                // first would move the old row 3 to index 2.
                for (int i = 0; i < dataMap.size(); i++) {
                    if (dataMap.get(i)) {
                        OntFileItem item = listItem.get(i);
                        deletedItems.add(item);
                    }
                }
                if (!deletedItems.isEmpty()) {
                    for (OntFileItem deletedItem : deletedItems) {
                        listItem.remove(deletedItem);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // dataMap is cleared only now, after it identified the deleted rows.
                quitAll();
                if (info == null) {
                    Logger.debug(TAG, info + "--enter--");
                } else {
                    Logger.debug(TAG, info.getInfo() + "not null");
                }
                break;
            case FILE_EXIST:// toast for uploads the same name of a file exists
                Toast.makeText(context, getString(R.string.cloud_fileexist), Toast.LENGTH_SHORT).show();
                break;
            case CREATEFOLDER_FAIL:
                Toast.makeText(context, getString(R.string.folderexists), Toast.LENGTH_SHORT).show();
                break;
            case CREATEFOLDER_SUCCESS:
                Toast.makeText(context, context.getResources().getString(R.string.foldercreate_success),
                        Toast.LENGTH_SHORT).show();
                break;
            case GETDATA_FINISH:
                listviewLoadingBackgroud.setVisibility(View.GONE);//hide the loading status image
                topProgressBar.setVisibility(View.GONE);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            case SHOWSTATES:
                // cancel() also ends the loading dialog opened for a download.
                if (mDialog != null) {
                    mDialog.cancel();
                }
                quitPop();
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    /**
     * select all method
     * @Title: selectAll
     */
    public void selectAll() {

        // clearPosTags(false) tags every row and sets selectItem to the row count, so the header
        // shows that count; dataMap is then marked for each position.
        mAdapter.clearPosTags(false);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            dataMap.put(i, true);
        }

        headSelectNum.setText(selectItem + "");

        mAdapter.notifyDataSetChanged();

    }

    /**
     * cancel all selection method
     * @Title: cancelAll
     */
    public void cancelAll() {

        // Clears tags and selectItem, zeroes dataMap, shows 0 in the header and closes both bars.
        mAdapter.clearPosTags(true);
        quitAll();

        headSelectNum.setText(selectItem + "");

        mAdapter.notifyDataSetChanged();

        headerPop.dismiss();
        footPop.dismiss();

    }

    /**
     * descriptions quitAll method
     * @Title: quitAll
     */
    private void quitAll() {
        // Walks keys 0 to size - 1, the positions the SaveAdapter constructor puts into dataMap.
        for (int i = 0; i < dataMap.size(); i++) {
            dataMap.put(i, false);
        }

    }

    /**
     * download method
     * @Title: downloadEcloud
     */
    public void downloadEcloud() {
        // Turns the selected rows into download tasks: files carry id, name and size when known,
        // folders only their id.
        ECloudFileInfo fileobj = null;
        List<ECloudFileInfo> fileInfos = new ArrayList<ECloudFileInfo>();
        for (int i = 0; i < this.listItem.size(); i++) {

            if (dataMap.get(i)) {

                if (listItem.get(i).getFileId() != null) {
                    fileobj = new ECloudFileInfo(0L, null, 0L, null);
                    fileobj.setFileId(Long.valueOf(listItem.get(i).getFileId()));
                    fileobj.setBitmapPath(null);
                    fileobj.setFileName(listItem.get(i).getInfo());
                    if (!Util.isEmpty(listItem.get(i).getFileSize())) {
                        fileobj.setFileTotalSize(Long.valueOf(listItem.get(i).getFileSize()));
                    }
                    fileInfos.add(fileobj);
                    fileobj = null;
                } else {
                    fileobj = new ECloudFileInfo(Long.valueOf(listItem.get(i).getFolderId()).longValue());
                    fileInfos.add(fileobj);
                    fileobj = null;
                }

            }
        }

        SingleTask down;

        Set<String> set_f = new HashSet<String>();
        set_f.add("download");
        // An empty savePath means the download folder could not be created; the selection is
        // dropped and SHOWSTATES toasts the no-SD-card text.
        String savePath = FileUtil.createSDCardDir("linkhomeDownload");
        if (savePath.equals("")) {
            quitAll();
            sendHandlerMsg(mhandler, SHOWSTATES, getString(R.string.sd_card_no_exist));
            return;
        }
        // Each task is set to state 1, saved to the database and appended to the shared download
        // list before the broadcast goes out.
        for (int i = 0; i < fileInfos.size(); i++) {
            down = new DownloadTask(this, "", 5002, fileInfos.get(i));
            down.setTaskState(1);
            ((DownloadTask) down).saveTaskToDB();
            TaskListManager.getIntance(this).downTaskList.add(down);
        }
        // action_add_down_task notifies receivers that new tasks are in TaskListManager's list.
        Intent intent = new Intent();
        intent.setAction("action_add_down_task");
        this.sendBroadcast(intent);
        quitAll();
        // The confirmation toast goes through SHOWSTATES, which also cancels mDialog and closes
        // the selection bars.
        Message message = new Message();
        message.what = SHOWSTATES;
        message.obj = getString(R.string.addeddownloadtask);
        mhandler.sendMessage(message);

    }

    /**
     * Move method
     * @Title: move
     * @param  moveList move目录列表
     * @param parentFolderId 目标文件夹 id，为 null 时移动到根目录
     */
    public void move(final List<OntFileItem> moveList, final Long parentFolderId) {

        // Moves each item in order on a worker; folders go through moveFolder, files through
        // moveFile, and a null target means root id 0. The first failure stops the loop, so
        // earlier items stay moved and message 3 is not sent.
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                int i = 0;
                try {
                    for (i = 0; i < moveList.size(); i++) {
                        // platformService is checked on each pass; without it the worker returns
                        // without posting.
                        if (platformService == null) {
                            return;
                        }
                        Logger.error(TAG + "--1732", i + "");
                        if (moveList.get(i).getFolderId() != null) {
                            Logger.error(TAG + "--1733", i + "");
                            if (parentFolderId != null) {
                                platformService.moveFolder(Long.valueOf(moveList.get(i).getFolderId()), null, parentFolderId);
                            } else {
                                platformService.moveFolder(Long.valueOf(moveList.get(i).getFolderId()), null, 0l);
                            }
                        } else {
                            Logger.error(TAG + "--1737", i + "");
                            if (parentFolderId != null) {
                                platformService.moveFile(Long.valueOf(moveList.get(i).getFileId()), null, parentFolderId);
                            } else {
                                platformService.moveFile(Long.valueOf(moveList.get(i).getFileId()), null, 0l);
                            }
                        }
                    }
                } catch (CancellationException e) {
                    Logger.error(TAG, "CancellationException", e);
                    sendHandlerMsg(mhandler, 99, null);
                    return;
                } catch (ECloudResponseException e) {
                    Logger.error(TAG, "ECloudResponseException", e);
                    String detailerror = e.getMessage();
                    Message msg = mhandler.obtainMessage();
                    if (detailerror.endsWith("exist.")) {
                        msg.what = FILE_EXIST;//Toast for 文件重名
                    } else {
                        msg.what = 99;//toast for operation failed
                    }
                    mhandler.sendMessage(msg);
                    return;
                } catch (IOException e) {
                    Logger.error(TAG, "IOException", e);
                    sendHandlerMsg(mhandler, 99, null);
                    return;
                }
                // Success reaches callBack as message 3, which updates the list from tempList.
                sendHandlerMsg(mhandler, 3, null);
            }
        });
    }

    /**
     * delete the list dir or file
     * @Title: delete
     */
    public void delete() {
        // Splits the selected rows into folder ids and file ids by whether a folder id is set.
        List<ArrayList<Long>> totalList = new ArrayList<ArrayList<Long>>();
        ArrayList<Long> fileIds = new ArrayList<Long>();
        ArrayList<Long> folderIds = new ArrayList<Long>();
        int i;

        for (i = 0; i < dataMap.size(); i++) {
            if (dataMap.get(i)) {
                if (listItem.get(i).getFolderId() != null) {
                    folderIds.add(Long.valueOf(listItem.get(i).getFolderId()));
                } else {
                    fileIds.add(Long.valueOf(listItem.get(i).getFileId()));
                }
            }
        }
        // 第一项为文件夹，第二项为文件
        totalList.add(folderIds);
        totalList.add(fileIds);
        delete(totalList);

    }

    /**
     * server handler the exception method
     * @Title: delete
     * @param list delete dir or file list
     */
    public void delete(final List<ArrayList<Long>> list) {

        // Deletes folders first, then files, one call each; any caught exception aborts the rest
        // and posts 99, success posts 5.
        topProgressBar.setVisibility(View.VISIBLE);
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // When platformService is null or the list is empty, no message is sent, so
                    // topProgressBar stays visible.
                    if (platformService == null || list.isEmpty()) {
                        return;
                    }
                    // Index 0 is the folder list and index 1 the file list, as built by delete().
                    ArrayList<Long> folderList = list.get(0);
                    ArrayList<Long> fileList = list.get(1);
                    int i;
                    if (!folderList.isEmpty()) {
                        for (i = 0; i < folderList.size(); i++) {

                            platformService.deleteFolder(folderList.get(i));
                        }
                    }
                    if (!fileList.isEmpty()) {
                        for (i = 0; i < fileList.size(); i++) {

                            platformService.deleteFile(fileList.get(i));
                        }
                    }
                } catch (CancellationException e) {
                    Logger.error(TAG, "", e);
                    Message msg = mhandler.obtainMessage();
                    msg.what = 99;
                    mhandler.sendMessage(msg);
                    return;
                } catch (ECloudResponseException e) {
                    Logger.error(TAG, "", e);
                    Message msg = mhandler.obtainMessage();
                    msg.what = 99;
                    mhandler.sendMessage(msg);
                    return;
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                    Message msg = mhandler.obtainMessage();
                    msg.what = 99;
                    mhandler.sendMessage(msg);
                    return;
                }
                Message msg = mhandler.obtainMessage();
                msg.what = 5;
                mhandler.sendMessage(msg);
            }
        });

    }

    /**
     * rename the checked item
     * @Title: rename
     */
    public void rename() {
        // Finds the selected row; with several selected the last one wins, though the rename
        // button is hidden then.
        OntFileItem info = null;

        for (int i = 0; i < dataMap.size(); i++) {
            if (dataMap.get(i)) {
                info = listItem.get(i);
                renameItem = listItem.get(i);
            }
        }
        if (info != null) {
            if (info.getFileId() == null) {
                modify(Long.valueOf(info.getFolderId()), false, "");
            } else {
                String pattern = "";
                String name = info.getInfo();
                if (name != null) {
                    // The extension starts at the first dot: "a.tar.gz" gives ".tar.gz", "notes"
                    // gives ""; modify appends it to the typed name.
                    if (name.contains(".")) {
                        pattern = name.substring(name.indexOf("."));
                    }
                }
                modify(Long.valueOf(info.getFileId()), true, pattern);
            }
        }

    }

    /**
     * each file or dir init the head and footer view
     */
    class SaveAdapter extends BaseAdapter {

        /**
         * eCloudFileList is the list passed in, not a copy, so removals from listItem show after
         * notifyDataSetChanged.
         */
        private LayoutInflater inflater;
        private List<OntFileItem> eCloudFileList;
        private Context context;

        /**
         * posMap keys are positions as strings, values "N" for unchecked or "Y" for checked, taken
         * from isChecked.
         */
        private Map<String, String> posMap = new HashMap<String, String>();
        private String[] isChecked = { "N", "Y" };

        /**
         * A new adapter resets selection: clearPosTags(true) sets selectItem to 0, and dataMap
         * gets false for each row position.
         */
        public SaveAdapter(Context context, List<OntFileItem> itemList) {
            super();
            this.context = context;
            this.eCloudFileList = itemList;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.clearPosTags(true);
            for (int i = 0; i < itemList.size(); i++) {
                dataMap.put(i, false);
            }
        }

        public List<OntFileItem> getItemList() {
            return eCloudFileList;
        }

        public void setItemList(List<OntFileItem> itemList) {
            this.eCloudFileList = itemList;
        }

        /**
         * true clears every tag and sets selectItem to 0; false tags every row and sets selectItem
         * to getCount().
         */
        public void clearPosTags(boolean tag) {
            String status;
            if (tag) {
                status = isChecked[0];
            } else {
                status = isChecked[1];
            }
            selectItem = !tag ? getCount() : 0;
            for (int i = 0; i < eCloudFileList.size(); i++) {
                this.posMap.put(String.valueOf(i), status);
            }
        }

        @Override
        public int getCount() {
            return eCloudFileList == null ? 0 : eCloudFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return eCloudFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 没有选中项时关闭选择操作栏并刷新列表
         * @Title: flushList
         */
        public void flushList() {

            // Once the last check is removed the bars close; the rows then switch back to small
            // buttons in showDifferentView.
            if (selectItem == 0) {
                headerPop.dismiss();
                footPop.dismiss();
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View curView, ViewGroup parent) {
            // A new row view is inflated on each call and curView is not reused, so listeners and
            // images are set up fresh every time.
            View convertView = null;
            if (eCloudFileList != null) {
                final OntFileItem itemInfo = eCloudFileList.get(position);

                final MyViewHolder mHolder;
                mHolder = new MyViewHolder();
                convertView = inflater.inflate(R.layout.list_item_tyy_save, null);

                mHolder.resTypeImg = (ImageView) convertView.findViewById(R.id.save_img);
                mHolder.resName = (TextView) convertView.findViewById(R.id.save_name);
                mHolder.resChooseBtn = (RadioButton) convertView.findViewById(R.id.save_selected);
                mHolder.smallRadioBtn = (ImageView) convertView.findViewById(R.id.small_radio_btn);

                final ImageView setImg = mHolder.resTypeImg;
                final TextView setName = mHolder.resName;
                convertView.setTag(mHolder);
                setImg.setTag(itemInfo.getImgUrl());

                // select one to enter selection mode
                mHolder.smallRadioBtn.setOnClickListener(new View.OnClickListener() {

                    // The small button is visible only while selectItem is 0, so this tap moves
                    // the count from 0 to 1 and opens selection mode with this row checked.
                    @Override
                    public void onClick(View v) {

                        if (headerPop == null) {
                            initHeaderPopwindow();
                        }

                        if (!headerPop.isShowing()) {
                            showHeaderPopupWindow();
                        }
                        if (footPop == null) {
                            initFooterPopwindow();
                        }
                        if (!footPop.isShowing()) {
                            showFooterPopupWindow();
                        }
                        posMap.put(String.valueOf(position), isChecked[1]);
                        dataMap.put(position, true);
                        selectItem++;

                        headSelectNum.setText(selectItem + "");
                        if (selectItem > 1) {

                            // Past one selection the rename icon switches to op_rename_false.
                            renameImage.setImageResource(R.drawable.op_rename_false);
                        }
                        notifyDataSetChanged();

                    }
                });
                // select one to item view show the check box
                mHolder.resChooseBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggles the row: N to Y adds one to selectItem, Y to N subtracts one.
                        if (isChecked[0].equals(posMap.get(String.valueOf(position)))) {
                            posMap.put(String.valueOf(position), isChecked[1]);
                            dataMap.put(position, true);
                            selectItem++;
                        } else {
                            posMap.put(String.valueOf(position), isChecked[0]);
                            dataMap.put(position, false);
                            selectItem--;
                        }
                        headSelectNum.setText(selectItem + "");
                        flushList();
                    }
                });

                // Bytes stored on the item by an earlier download are decoded directly and shown
                // at 30 dp with 20 dp margins.
                if (itemInfo.getBitmap() != null && itemInfo.getBitmap().length != 0) {
                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(Util
                            .dip2px(context, 30), Util.dip2px(context, 30));
                    params.setMargins(Util.dip2px(context, 20), 0, 0, 0);
                    setImg.setLayoutParams(params);
                    android.widget.LinearLayout.LayoutParams tVparams = (android.widget.LinearLayout.LayoutParams) setName
                            .getLayoutParams();
                    tVparams.setMargins(Util.dip2px(context, 20), 0, 0, 0);

                    setName.setLayoutParams(tVparams);
                    setImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    mHolder.resTypeImg.setImageBitmap(ImageTools.byteToBitmap(itemInfo.getBitmap()));
                } else {

                    //file image sets
                    if (itemInfo.getImgUrl() != null) {
                        // Downloads the thumbnail off the main thread; on success the image is
                        // sized like the cached case and its bytes are stored on the item, so
                        // later getView calls skip the download.
                        new AsyncTask<OntFileItem, Integer, Bitmap>() {

                            OntFileItem info;

                            protected Bitmap doInBackground(OntFileItem... params) {
                                info = params[0];
                                Bitmap bitmap = null;
                                if (params[0] != null) {
                                    bitmap = ImageTools.returnBitMap(params[0].getImgUrl());
                                }

                                return bitmap;
                            }

                            protected void onPostExecute(Bitmap resultBitmap) {
                                if (resultBitmap != null) {
                                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                            Util.dip2px(SaveAdapter.this.context, 30), Util.dip2px(
                                                    SaveAdapter.this.context, 30));
                                    params.setMargins(Util.dip2px(SaveAdapter.this.context, 20), 0, 0, 0);
                                    setImg.setLayoutParams(params);
                                    setImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                    android.widget.LinearLayout.LayoutParams tVparams = (android.widget.LinearLayout.LayoutParams) setName
                                            .getLayoutParams();
                                    tVparams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            20, SaveAdapter.this.context.getResources().getDisplayMetrics()), 0, 0, 0);
                                    setName.setLayoutParams(tVparams);
                                    setImg.setImageBitmap(resultBitmap);
                                    if (info != null) {
                                        info.setBitmap(ImageTools.bitmapToBytes(resultBitmap));
                                    }
                                }

                            }
                        }.execute(itemInfo);

                    } else {
                        // Without a URL the item's drawable id is used: the folder icon or the
                        // plain file icon set in qurie.
                        mHolder.resTypeImg.setImageResource(itemInfo.getImgId());
                    }
                }

                mHolder.resName.setText(itemInfo.getInfo());
                mHolder.showDifferentView(position);
            }
            return convertView;
        }

        // item view holder
        class MyViewHolder {

            public RadioButton resChooseBtn;

            public ImageView resTypeImg;
            public ImageView smallRadioBtn;

            public TextView resName;

            public void showDifferentView(int position) {

                // With nothing selected each row shows the small button, hides the check button
                // and re-enables the top buttons and the path root.
                if (selectItem == 0) {

                    if (smallRadioBtn != null) {
                        smallRadioBtn.setVisibility(View.VISIBLE);
                    }

                    resChooseBtn.setVisibility(View.GONE);
                    screenAndRelease(true);
                    currentContentTxt.setClickable(true);
                } else {
                    if (selectItem >= 1) {
                        screenAndRelease(false);
                    }

                    // Rename is offered only for exactly one selection.
                    if (selectItem > 1) {
                        renameLy.setVisibility(View.GONE);
                    } else {
                        renameLy.setVisibility(View.VISIBLE);
                    }
                    if (smallRadioBtn != null) {
                        smallRadioBtn.setVisibility(View.GONE);
                    }

                    this.resChooseBtn.setVisibility(View.VISIBLE);
                    setCheckStatus(position);
                }

            }

            public void setCheckStatus(int pos) {

                // The check state follows posMap: "N" shows unchecked, anything else checked.
                if (isChecked[0].equals(posMap.get(String.valueOf(pos)))) {
                    this.resChooseBtn.setChecked(false);

                } else {
                    this.resChooseBtn.setChecked(true);

                }

            }
        }

    }

}
