/*
 * Shows every video that MediaStore lists on external storage, lets the user tick some, and turns
 * the ticked files into upload tasks or a result list. The videos are read once in onCreate into
 * vList, and SortAdapter renders them with thumbnails made on background AsyncTasks and kept in an
 * LRU cache. The selection lives in two structures kept in step: dataArr, keyed by list position,
 * and setUpPath, keyed by file path. Both row taps and row checkboxes update them. The upload
 * destination comes from the launching intent and is replaced by whatever the folder chooser
 * returns. After the upload button's confirmation dialog, upLoadConfClick queues the tasks,
 * broadcasts, and finishes, which also cancels thumbnail loads that are still running.
 */
package com.huawei.netopen.storage;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.speedup.SmartSpeedUpActivity;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.WoChooseFolderActivity;
import com.huawei.netopen.storage.wocloud.WoConstants;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lists the device's videos from MediaStore, lets the user pick some, and queues one upload task
 * per picked file. STORAGE_TYPE picks the destination: 1 uses an ONT storage path, and 3 or 4 use
 * a cloud folder id. Any other value queues nothing and returns the picked paths as "selectPicList".
 */
public class UploadVideoActivity extends UIActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Log tag, used when reporting how many thumbnail tasks have been started.
     */
    private final static String TAG = UploadVideoActivity.class.getName();

    // module header defined

    private View topDefaultPlug;

    private ImageView topleftButton;

    private ImageView toprightButton;

    private TextView topcenterTitle;

    private TextView footContent;

    private TextView headSelectNum;

    private Button upload;

    private Button quickUpload;

    private ListView sortList;

    /**
     * Position to checked-state map for the rows of vList. onCreate sets every position to false,
     * and getView reads it to restore checkboxes on recycled rows.
     */
    private SparseBooleanArray dataArr;

    /**
     * One request code serves both folder choosers. onActivityResult tells the two apart by
     * storageType, not by the code.
     */
    private static final int REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY = 2;

    /**
     * Counts selections made by tapping rows and is shown in the header popup. Checkbox toggles do
     * not change it, so it can differ from setUpPath.size().
     */
    private int selectItem = 0;

    private Dialog mDialog;

    /**
     * Absolute paths of the chosen videos. Because it is a set, adding the same path twice keeps
     * one entry, and tasks are queued in hash order rather than list order.
     */
    private Set<String> setUpPath;

    private String rootMountPath = null;

    private SortAdapter sortAdapter;

    /**
     * ONT destination folder path: the last folder of the trail, or ontRootPath when the trail is
     * empty. It stays null for the cloud storage types.
     */
    private String uploadDefaultPath = null;

    // header popwindow view begin

    private TextView headerCancle;

    private PopupWindow headerPop;

    private View headerPopview;

    // end

    // goto bind page

    private Button goToRegister;

    private TextView knowIt;

    private PopupWindow quickPop;

    private View quicklyJiasView;

    /**
     * Holds every thumbnail task started by the adapter so that finish() can cancel those still
     * running.
     */
    private List<AsyncTask> taskList = new ArrayList<AsyncTask>();

    // end

    private int storageType = 0;

    /**
     * ONT folder trail from the launching bundle. It is handed back to
     * ChooseRemoteSavePathActivity when the chooser opens, and it is null if the bundle lacks it.
     */
    private List<OntFileItem> indicatorItemPathList = null;

    /**
     * Cloud folder names, one per level, used only to build the footer label.
     */
    private List<String> indicatorNameList = new ArrayList<String>();

    /**
     * Cloud folder ids, parallel to indicatorNameList. The last id is the parent folder for
     * uploads.
     */
    private List<String> indicatorIdList = new ArrayList<String>();

    /**
     * Opaque list of cloud items, forwarded to WoChooseFolderActivity and replaced by its result.
     */
    private List<BackupFile> dataList = new ArrayList<BackupFile>();

    /**
     * Videos in MediaStore cursor order. A row's position indexes both this list and dataArr.
     */
    private List<VideoInfo> vList = null;

    // remote default path begin
    private String ontDiscName = "";

    /**
     * Root path of the ONT disc, used as the upload path whenever the folder trail is empty.
     */
    private String ontRootPath = "";

    // end

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_files);
        // Defaults to 0 when the extra is absent. That value makes upLoadConfClick return the
        // paths instead of queueing tasks, and makes the footer click do nothing.
        this.storageType = this.getIntent().getIntExtra("STORAGE_TYPE", 0);
        // Views must exist before the intent parsers below write footContent. The popups must
        // exist before the first row tap, because onItemClick writes headSelectNum from the header
        // popup.
        this.initAllView();
        this.initPopWindow();
        dataArr = new SparseBooleanArray();
        setUpPath = new HashSet<String>();
        // Runs the MediaStore queries synchronously on the UI thread, once per activity creation.
        vList = this.initVedioList();
        for (int i = 0; i < vList.size(); i++)
        {
            dataArr.put(i, false);
        }

        // The adapter shares vList with the activity, so a row position maps to the same video in
        // both.
        sortAdapter = new SortAdapter(this, vList);
        sortList.setAdapter(sortAdapter);

        if (StorageConstants.STORAGE_TYPE.ONT == storageType)
        {
            this.initONTIntentParams();
        }
        else if (StorageConstants.STORAGE_TYPE.WOY == storageType || StorageConstants.STORAGE_TYPE.HWY == storageType)
        {
            this.initWOYIntentParams();
        }
    }

    private void initAllView()
    {
        topDefaultPlug = findViewById(R.id.sort_ty_topdefault_includ);
        // The header views are looked up inside the included top bar, not in the activity root.
        topleftButton = (ImageView)topDefaultPlug.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView)topDefaultPlug.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView)topDefaultPlug.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.cloud_vedio);
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        footContent = (TextView)this.findViewById(R.id.select_content);
        // Tapping the destination label opens the folder chooser for the current storage type.
        footContent.setOnClickListener(this);

        upload = (Button)this.findViewById(R.id.upload);
        upload.setOnClickListener(this);
        quickUpload = (Button)this.findViewById(R.id.quick_upload);
        quickUpload.setOnClickListener(this);

        sortList = (ListView)this.findViewById(R.id.sort_file);
        sortList.setOnItemClickListener(this);
    }

    private void initWOYIntentParams()
    {
        // Missing extras give null lists, which replace the empty defaults.
        this.indicatorNameList = getIntent().getStringArrayListExtra("indicatorNameList");
        this.indicatorIdList = getIntent().getStringArrayListExtra("indicatorIdList");
        this.dataList = getIntent().getParcelableArrayListExtra("dataList");
        if (null != indicatorNameList && !indicatorNameList.isEmpty())
        {
            // The label is the cloud name followed by each folder name after a separator. For
            // example, names ["A", "B"] give "<cloud>/A/B".
            StringBuffer buffer = new StringBuffer();
            buffer.append(this.getString(R.string.family_ecloud));
            for (int i = 0; i < indicatorNameList.size(); i++)
            {
                buffer.append(File.separator + indicatorNameList.get(i));
            }
            footContent.setText(buffer.toString());
        }
        else
        {
            footContent.setText(this.getString(R.string.family_ecloud));
        }
    }

    @Override
    public void finish()
    {
        // Thumbnail tasks still running are cancelled with interruption, and their onCancelled
        // clears the loading marker in BitmapUtil. Tasks that have already finished are skipped.
        super.finish();
        for (int i = 0; i < taskList.size(); i++)
        {
            if (taskList.get(i).getStatus() == AsyncTask.Status.RUNNING)
            {
                taskList.get(i).cancel(true);
            }
        }

    }

    @SuppressWarnings("unchecked")
    private void initONTIntentParams()
    {
        // The launching intent must carry this bundle, because its getString calls run unchecked.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        ontDiscName = bundle.getString("storage_name");
        ontRootPath = bundle.getString("storage_root_path");
        indicatorItemPathList = (ArrayList<OntFileItem>)bundle.getSerializable("indicatorItemPathList");
        if (null != indicatorItemPathList && !indicatorItemPathList.isEmpty())
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(ontDiscName);
            for (int i = 0; i < indicatorItemPathList.size(); i++)
            {
                buffer.append("/" + indicatorItemPathList.get(i).getInfo());
            }
            // Only the deepest folder is shown and used. For example, the trail [Movies, Clips]
            // shows "Clips" and uploads to Clips' file path.
            footContent.setText(indicatorItemPathList.get(indicatorItemPathList.size() - 1).getInfo());
            uploadDefaultPath = indicatorItemPathList.get(indicatorItemPathList.size() - 1).getFilepath();
        }
        else
        {
            // With no trail, uploads go to the disc root and the footer shows the disc name.
            footContent.setText(ontDiscName);
            uploadDefaultPath = ontRootPath;
        }
    }

    private void initPopWindow()
    {
        // header
        initHeaderPopwindow();
        // quick
        initQuickPopwindow();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Adds up the sizes of the selected files. A total of 0 is treated as nothing
            // selected, so a selection made only of empty files also shows the toast.
            case R.id.upload:
                long size = 0;
                Iterator<String> iterator = setUpPath.iterator();
                while (iterator.hasNext())
                {
                    size += FileSizeUtil.getFileSize(iterator.next());
                }
                if (size == 0)
                {
                    Toast.makeText(this, this.getString(R.string.select_file), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Opens the confirmation dialog with the total size. Confirming leads to
                // upLoadConfClick.
                showConfimDlg(this, size, true);
                break;
            case R.id.know_quick:
                // Closes the quick-upload popup.
                quickPop.dismiss();
            	break;
            case R.id.select_content:

                startChooseSavePathActivity(storageType);
                break;
            case R.id.quick_upload:

                // Quick upload opens the speed-up screen and does not upload anything itself.
                Intent intentSmart = new Intent(this, SmartSpeedUpActivity.class);
                this.startActivity(intentSmart);
                break;
            default:
                break;
        }
    }

    @Override
    protected void upLoadConfClick()
    {
        // The loading dialog cannot be dismissed by touching outside it, which keeps the user on
        // the screen while tasks are built.
        mDialog = RestUtil.createLoadingDialog(this, this.getString(R.string.loading));
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            // A single parameter object is shared by every ONT task in this batch: parent id 0,
            // with remote path uploadDefaultPath.
            UploadTaskParameter upTask = new UploadTaskParameter();
            upTask.setParentId(0);
            upTask.setTaskType("upload");
            upTask.setRemoteType(Constants.DEVICE.ONT);
            upTask.setRemotePath(uploadDefaultPath);
            Iterator<String> iterator = setUpPath.iterator();
            while (iterator.hasNext())
            {
                String filePath = iterator.next();
                SingleTask singletask = new UploadTask(filePath, this, upTask);
                // Each task starts in state 1, gets a timestamp, and is appended to the app-wide
                // upload list in TaskListManager.
                singletask.setTaskState(1);
                singletask.createDate = Util.getTime();
                TaskListManager.getIntance(this).upTaskList.add(singletask);
            }
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY)
        {
            UploadTaskParameter upTaskParam = new UploadTaskParameter();
            upTaskParam.setTaskType("upload");
            upTaskParam.setRemoteType(Constants.DAOTYPE);
            // The parent is the last folder id in the trail. An empty trail falls back to the
            // cloud root folder id.
            String parentId = WoConstants.WO_ROOT_FOLDER_ID;
            if (!indicatorIdList.isEmpty())
            {
                parentId = indicatorIdList.get(indicatorIdList.size() - 1);
            }
            Iterator<String> iterator = setUpPath.iterator();
            while (iterator.hasNext())
            {
                String filePath = iterator.next();
                SingleTask singletask = new UploadTask(this, upTaskParam, filePath, parentId, "bvideo");
                singletask.setTaskState(1);
                singletask.createDate = Util.getTime();
                // Cloud tasks are written to the database before they join the shared upload list.
                singletask.saveTaskToDB();
                singletask.setRemoteType(Constants.DAOTYPE);
                TaskListManager.getIntance(this).upTaskList.add(singletask);
            }
        }
        else
        {
            // Without a storage type the caller takes the picked paths itself.
            mDialog.dismiss();
            // The paths are copied into an ArrayList because the Intent extra needs one. Their
            // order follows the set, not the list.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectPicList", new ArrayList<String>(setUpPath)));
            finish();
            return;
        }

        // push signal
        Intent intent = new Intent();
        // Tells listeners that new upload tasks have been added to TaskListManager.
        intent.setAction("action_add_up_task");
        this.sendBroadcast(intent);
        ToastUtil.showToastByApplication(getString(R.string.up_task_has_save));
        finish();
    }

    private List<VideoInfo> initVedioList()
    {
        ContentResolver cr = this.getContentResolver(); // 检索
        String thumbColumns[] = new String[] {MediaStore.MediaColumns.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        // The video's id is read so its thumbnail row can be looked up. The title and MIME type
        // are copied into VideoInfo.
        String mediaColumns[] = new String[] {MediaStore.MediaColumns.DATA, MediaStore.Video.Media._ID,
            MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.MIME_TYPE};
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
        List<VideoInfo> videoList;
        videoList = new ArrayList<VideoInfo>();
        // A null cursor, for example when the provider is unavailable, gives an empty list and an
        // empty screen.
        if (null != cursor)
        {
            for (boolean cursorHasMore = cursor.moveToFirst(); cursorHasMore; cursorHasMore = cursor.moveToNext())
            {
                VideoInfo info = new VideoInfo();
                info.setFilepath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                info.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE)));
                info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE)));

                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                // One extra thumbnail query runs per video, filtered by the video's id, so N
                // videos cost N+1 queries.
                String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
                String[] selectionArgs = new String[] {id + ""};
                Cursor thumbNail = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, selection,
                        selectionArgs, null);
                if (null != thumbNail)
                {
                    // The thumbnail path is set only when MediaStore has a thumbnail row for this
                    // video. Otherwise it is left unset.
                    if (thumbNail.moveToFirst())
                    {
                        info.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                    }
                    // The inner cursor is closed on every pass, so open cursors do not pile up
                    // across the loop.
                    thumbNail.close();
                }
                videoList.add(info);
            }
            cursor.close();
        }
        return videoList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Each tap toggles the row. For example, tapping row 2 twice sets it true and then false,
        // and moves selectItem 0→1→0.
        if (dataArr.get(position))
        {
            selectItem--;
            dataArr.put(position, false);
            setUpPath.remove(vList.get(position).getFilepath());
        }
        else
        {
            selectItem++;
            dataArr.put(position, true);
            setUpPath.add(vList.get(position).getFilepath());
        }
        Logger.debug("enter", "onItemClick" + setUpPath.size());
        Logger.debug("dataArr", dataArr.size() + "");
        Logger.debug("enter", "onItemClick");
        // Rebinding re-applies setChecked from dataArr. The checkbox listener then writes the same
        // value again, so the state stays consistent.
        sortAdapter.notifyDataSetChanged();
        headSelectNum.setText(selectItem + "");
    }

    // init headerpopwindow

    private void initHeaderPopwindow()
    {
        initHeaderPopwindowView();
        // Full-width header popup that shows the selection count.
        headerPop = new PopupWindow(headerPopview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerPop.setFocusable(true);
        headerPop.setOutsideTouchable(true);
        headerPop.update();
        headerPop.setFocusable(true);
        // Giving the popup a background lets outside touches dismiss it.
        headerPop.setBackgroundDrawable(new PaintDrawable());
    }

    /**
     * Binds each VideoInfo to a row with a checkbox, a thumbnail and a name. Thumbnails are cached
     * by file path.
     */
    public class SortAdapter extends BaseAdapter
    {
        public List<VideoInfo> list;

        public Context context;

        private LruCache<String, Bitmap> mMemoryCache;

        public SortAdapter(Context context, List<VideoInfo> list)
        {
            this.list = list;
            this.context = context;

            // Maximum heap of this process, exceeding this amount will throw an
            // OutOfMemory exception.
            final long memClass = Runtime.getRuntime().maxMemory();
            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = (int)(memClass / 8);
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(String key, Bitmap bitmap)
                {
                    // measure entries in bytes so the limit above applies
                    return bitmap.getByteCount();
                }
            };
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            VideoInfo info = list.get(position);
            ViewHolder holder = null;

            if (null == convertView)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ecloud_vedio_doc, null);

                holder = new ViewHolder();
                holder.rabtn = (CheckBox)convertView.findViewById(R.id.sort_selected);
                holder.img = (ImageView)convertView.findViewById(R.id.sort_img);
                holder.txt = (TextView)convertView.findViewById(R.id.sort_name);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            final ImageView sortImage = holder.img;
            // The position tag lets the background load check, when it completes, that this
            // ImageView has not been recycled for another row.
            sortImage.setTag(position);
            // set default photo
            sortImage.setImageResource(R.drawable.movie);
            final String url = info.getFilepath();
            Bitmap bitmap = getBitmapFromMemoryCache(url);
            // not cached and not already loading
            if (null == bitmap && !BitmapUtil.isLoading(url))
            {
                // load photo
                BitmapUtil.addUrl(url);
                AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>()
                {
                    private String picPath;

                    @Override
                    protected Bitmap doInBackground(String... params)
                    {
                        picPath = params[0];
                        // Builds the micro-size frame thumbnail directly from the video file, off
                        // the UI thread.
                        return ThumbnailUtils.createVideoThumbnail(picPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result)
                    {
                        super.onPostExecute(result);
                        // Clears the loading marker whether or not the bitmap is used, so the row
                        // can retry on a later bind.
                        BitmapUtil.removeUrl(url);
                        // only show the image if the view still belongs to this position
                        if (result != null && (Integer)sortImage.getTag() == position)
                        {
                            // A result for a row that has since been recycled is dropped and not
                            // cached.
                            SortAdapter.this.addBitmapToMemoryCache(picPath, result);
                            sortImage.setImageBitmap(result);

                        }
                    }

                    @Override
                    protected void onCancelled()
                    {
                        BitmapUtil.removeUrl(url);
                    }

                };
                // Registered so finish() can cancel it.
                taskList.add(task);
                Logger.debug(TAG, "-------------The number of taskList = " + taskList.size());
                // Loads run on AsyncTask's shared thread pool, so thumbnails load in parallel
                // rather than on AsyncTask's shared serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.getFilepath());
            }
            else
            {
                if (null != bitmap)
                {
                    sortImage.setImageBitmap(bitmap);
                }
            }

            // The listener is replaced on every bind, before setChecked runs below, so a recycled
            // checkbox writes to the current position and never the old one. dataArr and setUpPath
            // change here; selectItem changes only in onItemClick.
            holder.rabtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        dataArr.put(position, true);
                        setUpPath.add(url);
                    }
                    else
                    {
                        dataArr.put(position, false);
                        setUpPath.remove(url);
                    }
                    SortAdapter.this.notifyDataSetChanged();
                }
            });

            if (null != info.getTitle())
            {
                holder.txt.setText(info.getTitle());
            }
            else
            {
                // When there is no title, the name is the video's file name without its
                // extension. For example, "/sdcard/DCIM/clip.mp4" gives "clip".
                String name = new File(info.getFilepath()).getName();
                int endIndex = name.lastIndexOf(".");
                holder.txt.setText(endIndex > 0 ? name.substring(0, endIndex) : name);
            }

            // The checkbox state comes from dataArr, so a recycled row shows the state of its
            // current position.
            if (dataArr.get(position))
            {
                holder.rabtn.setChecked(true);
            }
            else
            {
                holder.rabtn.setChecked(false);
            }

            return convertView;
        }

        /**
         * Caches a row's child views on its tag, so findViewById runs only when a row is inflated.
         */
        final class ViewHolder
        {
            public ImageView img;

            public TextView txt;

            public CheckBox rabtn;
        }

        /**
         * Returns null when the path is not cached or its entry has been evicted.
         */
        public Bitmap getBitmapFromMemoryCache(String key)
        {
            return mMemoryCache.get(key);
        }

        /**
         * The first bitmap stored for a path is kept, and later ones are ignored.
         */
        public void addBitmapToMemoryCache(String key, Bitmap bitmap)
        {
            if (getBitmapFromMemoryCache(key) == null)
            {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    public void initHeaderPopwindowView()
    {
        headerPopview = LayoutInflater.from(this).inflate(R.layout.popupwindow_selectheader, null);
        headerCancle = (TextView)headerPopview.findViewById(R.id.select_cancle);
        headerCancle.setOnClickListener(this);
        headerCancle.setOnClickListener(this);
        // onItemClick updates this count label on every row tap.
        headSelectNum = (TextView)headerPopview.findViewById(R.id.selected_num);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch expects a bundle extra "ok". The folder it carries updates only the label,
        // not the upload destination.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // gen the file path
            OntFileItem info = (OntFileItem)data.getBundleExtra("ok").get("selectFolder");
            if (null != info)
            {
                footContent.setText(info.getInfo());
            }
            else
            {
                footContent.setText(this.getString(R.string.family_ecloud));
            }

        }
        else if (requestCode == REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY)
        {
            // A null result, such as after backing out of the chooser, leaves the destination
            // unchanged.
            if (null != data
                && (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY))
            {
                // The chooser's trail replaces the current one, so the next upload uses its last
                // id.
                this.indicatorNameList = data.getStringArrayListExtra("indicatorNameList");
                this.indicatorIdList = data.getStringArrayListExtra("indicatorIdList");
                this.dataList = data.getParcelableArrayListExtra("dataList");
                if (null != indicatorNameList && !indicatorNameList.isEmpty())
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(this.getString(R.string.family_ecloud));
                    for (int i = 0; i < indicatorNameList.size(); i++)
                    {
                        buffer.append(File.separator + indicatorNameList.get(i));
                    }
                    footContent.setText(buffer.toString());
                }
                else
                {
                    footContent.setText(this.getString(R.string.family_ecloud));
                }
            }
            else if (null != data && storageType == StorageConstants.STORAGE_TYPE.ONT)
            {
                @SuppressWarnings("unchecked")
                ArrayList<OntFileItem> folderPathList = (ArrayList<OntFileItem>)data.getSerializableExtra("folderPathList");
                if (null != folderPathList && !folderPathList.isEmpty())
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(this.getString(R.string.famlily_storage));
                    for (int i = 0; i < folderPathList.size(); i++)
                    {
                        buffer.append("/" + folderPathList.get(i).getInfo());
                    }
                    // As at start-up, the deepest folder sets both the label and the upload path.
                    footContent.setText(folderPathList.get(folderPathList.size() - 1).getInfo());
                    uploadDefaultPath = folderPathList.get(folderPathList.size() - 1).getFilepath();
                }
                else
                {
                    // An empty trail is the disc's root, as at start-up.
                    footContent.setText(this.getString(R.string.famlily_storage));
                    uploadDefaultPath = ontRootPath;
                }
            }
        }
    }

    // intent to select remote save path
    private void startChooseSavePathActivity(int storageType)
    {
        // Type 0 has no remote destination, so no chooser opens.
        if (storageType == 0)
        {
            return;
        }

        Bundle bundle = new Bundle();
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            // Hands the current trail and disc details to the chooser, so it can open where the
            // user is now.
            bundle.putSerializable("folderPathList", (Serializable)indicatorItemPathList);
            bundle.putString("storage_name", ontDiscName);
            bundle.putString("storage_root_path", ontRootPath);

            Intent intent = new Intent(this, ChooseRemoteSavePathActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("STORAGE_TYPE", storageType);
            this.startActivityForResult(intent, REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY);
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY)
        {
            Intent intent = new Intent(this, WoChooseFolderActivity.class);
            bundle.putInt("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.CHOOSE_UPLOAD_POSITION);
            // The lists are copied into new ArrayLists so the casts to ArrayList below succeed and
            // the chooser gets its own lists.
            List<String> newIndicatorNameList = new ArrayList<String>();
            newIndicatorNameList.addAll(indicatorNameList);
            List<String> newIndicatorIdList = new ArrayList<String>();
            newIndicatorIdList.addAll(indicatorIdList);
            List<BackupFile> newDataList = new ArrayList<BackupFile>();
            newDataList.addAll(dataList);

            bundle.putStringArrayList("indicatorNameList", (ArrayList<String>)newIndicatorNameList);
            bundle.putStringArrayList("indicatorIdList", (ArrayList<String>)newIndicatorIdList);
            bundle.putParcelableArrayList("dataList", (ArrayList<BackupFile>)newDataList);

            intent.putExtras(bundle);
            this.startActivityForResult(intent, REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY);
        }
    }

    // init quickpopwindowview

    public void initQuickPopwindowView()
    {
        quicklyJiasView = LayoutInflater.from(this).inflate(R.layout.popupwindow_jiasu, null);
        // The "got it" button closes this popup through onClick.
        knowIt = (TextView)quicklyJiasView.findViewById(R.id.know_quick);
        knowIt.setOnClickListener(this);
        goToRegister = (Button)quicklyJiasView.findViewById(R.id.goto_register);
        goToRegister.setOnClickListener(this);
    }

    private void initQuickPopwindow()
    {
        initQuickPopwindowView();
        // Popup that explains quick upload, sized to its content.
        quickPop = new PopupWindow(quicklyJiasView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // init focus
        quickPop.setFocusable(true);
        quickPop.setOutsideTouchable(true);
        quickPop.update();
        quickPop.setFocusable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        quickPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
