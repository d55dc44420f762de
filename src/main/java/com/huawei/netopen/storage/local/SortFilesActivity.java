/*
 * Lists the device's videos from MediaStore, lets the user tick some, and queues each ticked file
 * as an upload task. onCreate reads the target folder from the launching intent and loads the
 * video list with init(). It builds SortAdapter over that same list and creates the two popups.
 * Selection lives in dataMap, keyed by list position, and in setUpPath, the set of chosen file
 * paths; both the row click handler and the row checkboxes write to them. Pressing upload turns
 * setUpPath into persisted UploadTask entries, broadcasts that tasks were added, and closes the
 * screen. Thumbnails are built off the UI thread and kept in an LruCache; finish() cancels any of
 * those tasks still running.
 */
package com.huawei.netopen.storage.local;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.VideoInfo;
import com.huawei.netopen.common.entity.parameter.UploadTaskParameter;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择要上传的本地文件
 */
public class SortFilesActivity extends UIActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * Log tag for the row click handler; it is the fully qualified class name.
     */
    private static final String TAG = SortFilesActivity.class.getName();
    
    /**
     * 返回，标题，右键
     */
    private View topDefaultPlug;
    
    /**
     * 返回，标题，右键
     */
    private ImageView topleftButton, toprightButton;
    
    /**
     * 返回，标题，右键
     */
    private TextView topcenterTitle;
    
    /**
     * 选择远端路径的view
     */
    private TextView footContent;
    
    /**
     * 上传按钮
     */
    private Button upload;
    
    /**
     * 极速版按钮
     */
    private Button quickUpload;
    
    /**
     * 全部视频
     */
    private List<VideoInfo> vList = null;
    
    /**
     * ListView
     */
    private ListView sortList;
    
    /**
     * Adapter
     */
    private SortAdapter sortAdapter;
    
    /**
     * 记录选择项
     */
    private int selectItem = 0;
    
    /**
     * 每一项的选中状态
     */
    private SparseBooleanArray dataMap;
    
    /**
     * PopuWindow
     */
    private PopupWindow headerPop, quickPop;
    
    /**
     * View
     */
    private View headerPopview, quicklyJiasView;
    
    /**
     * headerCancle.
     */
    private TextView headerCancle;
    
    /**
     * Label in the header popup that shows how many rows are ticked; click handlers rewrite it
     * after every toggle.
     */
    private TextView headSelectNum;
    
    /**
     * goToRegister.
     */
    private Button goToRegister;
    
    /**
     * knowIt.
     */
    private TextView knowIt;
    
    /**
     * 上传文件的路径
     */
    private Set<String> setUpPath;
    
    /**
     * 远端路径
     */
    private OntFileItem info;
    
    /**
     * Remote folder read from the intent's "info" bundle in onCreate. Unlike info, it is not
     * reassigned later, and its folder id becomes the parent id of every upload task.
     */
    private OntFileItem curinfo;
    
    /** 远端路劲 */
    private List<OntFileItem> linePathList = new ArrayList<OntFileItem>();
    
    /**
     * Holds each thumbnail task the adapter starts so finish() can cancel the running ones.
     * Entries are only ever added.
     */
    private List<AsyncTask<String, Void, Bitmap>> taskList = new ArrayList<AsyncTask<String, Void, Bitmap>>();
    
    /** 上传的存储类型 */
    private int storageType;
    
    /**
     * Order matters here: dataMap and setUpPath must exist before the adapter or any click handler
     * uses them. vList must be loaded before dataMap is seeded. initData() runs last, but still
     * before any click can arrive, and it assigns headSelectNum, which the row click handler
     * writes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_files);
        topDefaultPlug = findViewById(R.id.sort_ty_topdefault_includ);
        topleftButton = (ImageView) topDefaultPlug.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topDefaultPlug.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topDefaultPlug.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.cloud_vedio);
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataMap = new SparseBooleanArray();
        setUpPath = new HashSet<String>();
        // Assumes the intent carries an "info" bundle; without one getBundleExtra returns null and
        // this line throws.
        curinfo = (OntFileItem) getIntent().getBundleExtra("info").getSerializable("title");
        footContent = (TextView) findViewById(R.id.select_content);
        // getDataFromIntent() is called up to twice. Each call also reassigns info and
        // linePathList from the same bundle, so the result is the same both times.
        if (getDataFromIntent() == null) {
            footContent.setText(R.string.family_ecloud);
        } else {
            footContent.setText(getDataFromIntent().getInfo());
        }
        // The destination label is only displayed, greyed out, and takes no clicks on this screen.
        footContent.setClickable(false);
        footContent.setBackgroundColor(getResources().getColor(R.color.storage_type_gray));
        upload = (Button) findViewById(R.id.upload);
        upload.setOnClickListener(this);
        quickUpload = (Button) findViewById(R.id.quick_upload);
        quickUpload.setOnClickListener(this);
        vList = init();
        sortList = (ListView) findViewById(R.id.sort_file);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips this position's flag. A position with no entry reads as false, so the
                // first click selects it.
                if (dataMap.get(Integer.valueOf(position))) {
                    dataMap.put(Integer.valueOf(position), false);
                } else {
                    dataMap.put(Integer.valueOf(position), true);
                }
                
                Logger.debug(TAG, "onItemClick:" + setUpPath.size());
                Logger.error(TAG, "dataMap:" + dataMap.size());
                // 根据当前选中状态重新统计
                selectItem = 0;
                setUpPath.clear();
                // Iterating i up to dataMap.size() and reading get(i) works only because every
                // position 0..n-1 was seeded below, so keys and list indices line up.
                for (int i = 0; i < dataMap.size(); i++) {
                    if (dataMap.get(i)) {
                        selectItem++;
                        setUpPath.add(vList.get(i).getFilepath());
                    }
                }
                Logger.debug("enter", "onItemClick");
                sortAdapter.notifyDataSetChanged();
                headSelectNum.setText("" + selectItem);
            }
        });
        
        // Seeds one false entry per row. Without this, dataMap.size() would count only rows
        // already touched and the recount loop would miss or misalign rows.
        for (int i = 0; i < vList.size(); i++) {
            dataMap.put(i, false);
        }
        sortAdapter = new SortAdapter(this, vList);
        sortList.setAdapter(sortAdapter);
        
        // If the caller gives no storage type, the gateway's is used. This value becomes the remote
        // type of every upload task.
        storageType = this.getIntent().getIntExtra("storage_type", Constants.DEVICE.ONT);
        initData();
    }
    
    @Override
    public void finish() {
        super.finish();
        
        // Cancels only tasks whose status is RUNNING; finished and pending ones are left as they
        // are.
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).getStatus() == AsyncTask.Status.RUNNING) {
                taskList.get(i).cancel(true);
            }
        }
    }
    
    /**
     * Reads the "info" bundle and, as side effects, stores the folder in info and the breadcrumb
     * list in linePathList. Returns the folder, which may be null.
     */
    private OntFileItem getDataFromIntent() {
        Bundle bundle = getIntent().getBundleExtra("info");
        info = (OntFileItem) bundle.getSerializable("title");
        linePathList = (List<OntFileItem>) bundle.getSerializable("linePathList");
        return info;
    }
    
    private void initData() {
        initHeaderPopwindow();
        initQuickPopwindow();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload:
                // With nothing selected, only a toast is shown and the screen stays open.
                if (setUpPath == null || setUpPath.isEmpty()) {
                    Toast.makeText(SortFilesActivity.this, getString(R.string.select_file), Toast.LENGTH_SHORT).show();
                } else {
                    UploadTaskParameter upTask = new UploadTaskParameter();
                    upTask.setTaskType("upload");
                    upTask.setRemoteType(Constants.DEVICE.ONT);
                    UploadTaskParameter upTaskParam = new UploadTaskParameter();
                    // Without a current folder the parent id is 0. A folder id that is not a
                    // decimal number makes parseLong throw NumberFormatException.
                    if (curinfo != null) {
                        upTaskParam.setParentId(Long.parseLong(curinfo.getFolderId()));
                    } else {
                        upTaskParam.setParentId(0L);
                    }
                    upTaskParam.setTaskType("upload");
                    upTaskParam.setRemoteType(storageType);
                    
                    // setUpPath is a set, so a path picked twice still yields a single task.
                    for (String filePath : setUpPath) {
                        UploadTask uptask = new UploadTask(filePath, SortFilesActivity.this, upTaskParam);
                        // Each task gets state 1, is saved to the database, then appended to the
                        // shared list held by TaskListManager.
                        uptask.setTaskState(1);
                        uptask.saveTaskToDB();
                        TaskListManager.getIntance(SortFilesActivity.this).upTaskList.add(uptask);
                    }
                    // Sent only after all tasks are in the shared list, so receivers of
                    // "action_add_up_task" see the whole batch.
                    Intent broadcast = new Intent();
                    broadcast.setAction("action_add_up_task");
                    SortFilesActivity.this.sendBroadcast(broadcast);
                    ToastUtil.showToastByApplication(this.getString(R.string.up_task_has_save));
                    finish();
                }
                break;
            case R.id.know_quick:
                quickPop.dismiss();
                break;
            case R.id.select_content:
                // Opens NewFileActivity with the current folder and breadcrumb list; request code
                // 1 is the one onActivityResult checks for.
                Intent intent = new Intent();
                intent.setClass(SortFilesActivity.this, NewFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("title", info);
                if (linePathList == null) {
                    Logger.error("sortfile", "linpathlist is null");
                } else {
                    Logger.error("sortfile", "linpathlist size = " + linePathList.size());
                }
                bundle.putSerializable("linePathList", (Serializable) linePathList);
                intent.putExtra("info", bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.quick_upload:
                showQuickPopwindow();
                break;
            default:
                break;
        }
    }
    
    /**
     * Builds one VideoInfo per row of the external video table, in cursor order; that order fixes
     * the positions used by dataMap and the adapter. A null cursor gives an empty list.
     */
    private List<VideoInfo> init() {
        ContentResolver cr = this.getContentResolver();
        Logger.debug("sortVedio", "init");
        /** 缩略图列标识集合 */
        String[] thumbColumns = new String[] {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        
        /** 视频列标识集合 */
        String[] mediaColumns = new String[] {Media.DATA, Media._ID, Media.TITLE, Media.MIME_TYPE};
        
        Cursor cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
        
        List<VideoInfo> videoList = new ArrayList<VideoInfo>();
        if (cursor != null) {
            // moveToFirst() returns false on an empty cursor, so the body never runs and the list
            // stays empty.
            for (boolean cursorHasMore = cursor.moveToFirst(); cursorHasMore; cursorHasMore = cursor.moveToNext()) {
                VideoInfo info = new VideoInfo();
                info.setFilepath(cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)));
                info.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(Media.MIME_TYPE)));
                info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE)));
                
                // 查询每个视频对应的缩略图
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
                String selection = Video.Thumbnails.VIDEO_ID + "=?";
                String[] selectionArgs = {id + ""};
                // One extra query per video looks up its thumbnail row by VIDEO_ID, passing the id
                // as a selection argument.
                Cursor thumbCursor = cr.query(Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, selection,
                        selectionArgs,
                        null);
                if (thumbCursor != null) {
                    if (thumbCursor.moveToFirst()) {
                        info.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)));
                    }
                    
                    // Closed inside the loop so each per-video cursor is released before the next
                    // query.
                    thumbCursor.close();
                }
                videoList.add(info);
            }
            
            cursor.close();
        }
        return videoList;
    }
    
    /**
     * Toggles the row like the list's own click handler, and also collects the thumb paths of
     * ticked rows, which are only logged. It then shows or hides the header popup and writes the
     * new count into it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dataMap.get(Integer.valueOf(position))) {
            dataMap.put(Integer.valueOf(position), false);
        } else {
            dataMap.put(Integer.valueOf(position), true);
        }
        sortAdapter.notifyDataSetChanged();
        Set<String> set = new HashSet<String>();
        selectItem = 0;
        for (int i = 0; i < dataMap.size(); i++) {
            if (dataMap.get(i)) {
                selectItem++;
                set.add(vList.get(i).getThumbPath());
            }
        }
        Logger.debug("enter", "onItemClick" + set.size());
        showHeaderPopupWindow();
        headSelectNum.setText("" + selectItem);
    }
    
    /**
     * initHeaderPopwindowView.
     */
    public void initHeaderPopwindowView() {
        // Must run before any count is written, since it is the only place headSelectNum is
        // assigned.
        headerPopview = LayoutInflater.from(this).inflate(R.layout.popupwindow_selectheader, null);
        headerCancle = (TextView) headerPopview.findViewById(R.id.select_cancle);
        headerCancle.setOnClickListener(this);
        headerCancle.setOnClickListener(this);
        headSelectNum = ((TextView) headerPopview.findViewById(R.id.selected_num));
        
    }
    
    /**
     * initHeaderPopwindow.
     */
    private void initHeaderPopwindow() {
        initHeaderPopwindowView();
        // Full screen width and only as tall as its content; focusable and outside-touchable so a
        // tap outside can dismiss it.
        headerPop = new PopupWindow(headerPopview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerPop.setFocusable(true);
        headerPop.setOutsideTouchable(true);
        headerPop.update();
        headerPop.setFocusable(true);
        
        headerPop.setBackgroundDrawable(new PaintDrawable());
    }
    
    /**
     * ShowHeaderPopupWindow.
     */
    private void showHeaderPopupWindow() {
        // Acts as a toggle: a second call while it is showing hides it.
        if (!headerPop.isShowing()) {
            headerPop.showAtLocation(headerPopview, Gravity.TOP, 0, 0);
        } else {
            headerPop.dismiss();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests and cancelled picks. On success, a null
        // "selectFolder" resets the destination label to the family cloud text.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getBundleExtra("ok");
            OntFileItem info = (OntFileItem) bundle.get("selectFolder");
            if (info != null) {
                //将当前的文件item传给info
                this.info = info;
                footContent.setText(info.getInfo());
            } else {
                //没有文件项，将其置空
                this.info = null;
                footContent.setText(getString(R.string.family_ecloud));
            }
        }
    }
    
    /**
     * initQuickPopwindowView.
     */
    public void initQuickPopwindowView() {
        quicklyJiasView = LayoutInflater.from(this).inflate(R.layout.popupwindow_jiasu, null);
        knowIt = (TextView) quicklyJiasView.findViewById(R.id.know_quick);
        knowIt.setOnClickListener(this);
        goToRegister = (Button) quicklyJiasView.findViewById(R.id.goto_register);
        goToRegister.setOnClickListener(this);
    }
    
    /**
     * initQuickPopwindow.
     */
    private void initQuickPopwindow() {
        initQuickPopwindowView();
        // Sized to its content and shown centred by showQuickPopwindow(); its "know" button
        // dismisses it through onClick.
        quickPop = new PopupWindow(quicklyJiasView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        quickPop.setFocusable(true);
        quickPop.setOutsideTouchable(true);
        quickPop.update();
        quickPop.setFocusable(true);
        
        quickPop.setBackgroundDrawable(new PaintDrawable());
    }
    
    /**
     * showQuickPopwindow.
     */
    private void showQuickPopwindow() {
        // Toggles like the header popup, but is centred rather than pinned to the top.
        if (!quickPop.isShowing()) {
            quickPop.showAtLocation(quicklyJiasView, Gravity.CENTER, 0, 0);
        } else {
            quickPop.dismiss();
        }
    }
    
    /**
     * 本地视频列表的适配器
     */
    public class SortAdapter extends BaseAdapter {
        // 上下文
        
        public Context context;
        
        // 链表
        
        public List<VideoInfo> list;
        
        private LruCache<String, Bitmap> mMemoryCache;
        
        // 构造函数
        
        public SortAdapter(Context context, List<VideoInfo> list) {
            // Keeps the same list instance the activity uses, so adapter positions match dataMap
            // keys and vList indices.
            this.list = list;
            this.context = context;
            
            // 获取应用程序最大可用内存
            final long maxMemory = Runtime.getRuntime().maxMemory();
            // The cache budget is one eighth of the heap limit, counted in bytes. Example: a 256
            // MB heap limit gives a 32 MB cache.
            final int cacheSize = (int) (maxMemory / 8);
            
            // 给LruCache分配1/8
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // measure entries in bytes so the limit above applies
                    return bitmap.getByteCount();
                }
            };
            
        }
        
        @Override
        public int getCount() {
            return list.size();
        }
        
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final VideoInfo info = list.get(position);
            ViewHolder holder;
            // Standard row recycling: a new view is inflated only when none is offered, and its
            // child views are cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ecloud_vedio_doc, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.sort_img);
                holder.txt = (TextView) convertView.findViewById(R.id.sort_name);
                holder.rabtn = (CheckBox) convertView.findViewById(R.id.sort_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImageView image = holder.img;
            // Tags the image with the position it now shows, so a late thumbnail can tell whether
            // the row was recycled.
            image.setTag(position);
            
            // Cached thumbnails are keyed by video file path, so the same file hits the cache
            // whatever row shows it.
            final Bitmap bitmap = getBitmapFromMemoryCache(info.getFilepath());
            if (null == bitmap) {
                // A placeholder is shown at once; the real thumbnail replaces it when the
                // background task finishes.
                image.setImageResource(R.drawable.movie);
                // 创建耗时的线程去生成缩略图
                AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                    
                    private String filePath;
                    
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        // Stored in a field because onPostExecute needs the path as the cache key
                        // and gets only the bitmap.
                        filePath = params[0];
                        // Decodes a micro-size frame from the video file; the result may be null,
                        // which is dropped below.
                        return ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MICRO_KIND);
                    }
                    
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // Drops the result if the row now shows another position; such a result is
                        // not cached either, so the next bind starts a new task.
                        if (null != result && position == (Integer) image.getTag()) {
                            addBitmapToMemoryCache(filePath, result);
                            image.setImageBitmap(result);
                        }
                    }
                    
                };
                // Recorded so finish() can cancel it.
                taskList.add(task);
                // Tasks run on the shared AsyncTask thread pool, so thumbnails for visible rows
                // are built in parallel rather than queued one after another.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.getFilepath());
            } else {
                image.setImageBitmap(bitmap);
            }
            
            // A new listener is attached on every bind before setChecked below, so any callback
            // from restoring state uses this row's position. It writes back the value already in
            // dataMap.
            holder.rabtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        dataMap.put(Integer.valueOf(position), true);
                        setUpPath.add(info.getFilepath());
                    } else {
                        dataMap.put(Integer.valueOf(position), false);
                        setUpPath.remove(info.getFilepath());
                    }
                    notifyDataSetChanged();
                }
            });
            if (info.getTitle() != null) {
                holder.txt.setText(info.getTitle());
            } else {
                // With no title, the label is the video's file name without its extension. For
                // example, "/sdcard/DCIM/b.mp4" gives "b".
                String name = new File(info.getFilepath()).getName();
                int endIndex = name.lastIndexOf(".");
                holder.txt.setText(endIndex > 0 ? name.substring(0, endIndex) : name);
            }
            // Restores the tick from dataMap, since a recycled checkbox still holds the state of
            // the row it showed before.
            if (dataMap.get(Integer.valueOf(position))) {
                holder.rabtn.setChecked(true);
            } else {
                holder.rabtn.setChecked(false);
            }
            return convertView;
        }
        
        /**
         * 获取保存在LruCache中的压缩图片
         * @param key 文件路劲
         * @return 缩略图
         */
        public Bitmap getBitmapFromMemoryCache(String key) {
            return mMemoryCache.get(key);
        }
        
        /**
         * 添加缩率图到LruCache中
         * @param key 文件路劲
         * @param bitmap 缩略图
         */
        public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            // Keeps the first bitmap stored for a path; later ones for the same key are discarded.
            if (getBitmapFromMemoryCache(key) == null) {
                mMemoryCache.put(key, bitmap);
            }
        }
        
        /**
         * Caches a row's child views so rebinding a recycled view skips findViewById.
         */
        final class ViewHolder {
            public ImageView img;
            
            public TextView txt;
            
            public CheckBox rabtn;
        }
        
    }
}
