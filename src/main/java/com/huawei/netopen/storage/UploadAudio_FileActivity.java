/*
 * Lets the user pick local files and queue them for upload to either the ONT storage or a cloud
 * drive. In AUDIO mode the list comes from a MediaStore query. In other modes it comes from
 * browsing external storage folder by folder. Loading is posted through a BaseHandler and finished
 * in callBack. Taps toggle selection, or open a folder by pushing its path onto folderPathList.
 * The save location is chosen in a separate picker activity, and its result comes back through
 * onActivityResult. Confirming creates one UploadTask per checked item, adds it to
 * TaskListManager's upTaskList, broadcasts "action_add_up_task" and closes the screen.
 */
package com.huawei.netopen.storage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.parameter.UploadTaskParameter;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.speedup.SmartSpeedUpActivity;
import com.huawei.netopen.storage.local.OntUtil;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.WoChooseFolderActivity;
import com.huawei.netopen.storage.wocloud.WoConstants;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadAudio_FileActivity extends UIActivity implements View.OnClickListener,
    BaseHandler.BaseHandlerCallBack
{
    private ImageView topleftImgeView;
    
    private TextView folderGoBackTV;
    
    private TextView tvTopCenterTitle;
    
    private ListView audioListView;
    
    private Button uploadBtn;
    
    private Button quickUploadBtn;
    
    private TextView savePathTV;
    
    private AudioListAdapter adapter;
    
    /**
     * Shared by reference with AudioListAdapter, so it is always changed in place (clear/addAll)
     * and then followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<AudioItem> audioList = new ArrayList<AudioItem>();
    
    /**
     * Extensions used to build the MediaStore selection in getAudioList; each becomes one "_data
     * LIKE '%.ext'" clause.
     */
    private String[] audioAffix =
    { "mp3", "m4a", "wav", "mid", "ogg" };
    
    /**
     * Stack of browsed folder paths in non-AUDIO mode: index 0 is the external storage root pushed
     * by callBack, and the last entry is the folder currently listed and shown in folderGoBackTV.
     */
    private List<String> folderPathList = new ArrayList<String>();
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (audioList != null)
            {
                // A folder tap navigates: its path is pushed, then the shared list is refilled
                // from that folder; a file tap only flips isChecked, which getView shows as the
                // checkbox state.
                if (audioList.get(position).isFolder)
                {
                    folderPathList.add(audioList.get(position).filePath);
                    List<AudioItem> audioDataList = getSDCardFileList(folderPathList.get(folderPathList.size() - 1));
                    audioList.clear();
                    audioList.addAll(audioDataList);
                    folderGoBackTV.setText(folderPathList.get(folderPathList.size() - 1));
                }
                else
                {
                    audioList.get(position).isChecked = !audioList.get(position).isChecked;
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * Request code shared by both save-path pickers (ONT and cloud), so onActivityResult tells
     * them apart by storageType rather than by code.
     */
    private static final int REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY = 2;
    
    private String ontDiscName = "";
    
    /**
     * Root path of the ONT disk; currentONTPath falls back to it when no subfolder is chosen.
     */
    private String ontRootPath = "";
    
    /**
     * Remote folder the ONT upload tasks write into, set by initONTIntentParams and updated by
     * onActivityResult.
     */
    private String currentONTPath = "";
    
    /**
     * ONT folder chain passed in by the caller and handed on to ChooseRemoteSavePathActivity.
     */
    private List<OntFileItem> indicatorItemPathList = null;
    
    private int storageType;
    
    /**
     * Cloud folder names and ids are parallel lists describing the chosen path; the last id
     * becomes the upload parentId, and the names build the save-path label.
     */
    private List<String> indicatorNameList = new ArrayList<String>();
    
    private List<String> indicatorIdList = new ArrayList<String>();
    
    /**
     * Passed unchanged to WoChooseFolderActivity and replaced with whatever it returns.
     */
    private List<BackupFile> dataList = new ArrayList<BackupFile>();
    
    private String uploadType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_files);
        // Defaults to 0 when the extra is missing; startChooseSavePathActivity then does nothing,
        // and no upload branch in upLoadConfClick matches.
        storageType = getIntent().getIntExtra("STORAGE_TYPE", 0);
        // Must be read before findAllView, which branches on it to choose the title and whether
        // the folder path bar is shown.
        uploadType = getIntent().getStringExtra("UPLOAD_TYPE");
        // Views must be bound before the init methods run, because both of them write to
        // savePathTV.
        findAllView();
        
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            initONTIntentParams();
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY)
        {
            initWOYIntentParams();
        }
        // The adapter must exist before callBack runs, since callBack calls notifyDataSetChanged
        // on it.
        adapter = new AudioListAdapter(this, audioList);
        audioListView.setAdapter(adapter);
        BaseHandler<UploadAudio_FileActivity> mHandler = new BaseHandler<UploadAudio_FileActivity>(this);
        // Defers loading to callBack through the handler, so the list is filled after onCreate
        // returns rather than inline.
        mHandler.sendEmptyMessage(0);
    }
    
    private void findAllView()
    {
        tvTopCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        folderGoBackTV = (TextView) findViewById(R.id.tv_folder_path);
        String activityTitle = "";
        if (uploadType.equals("AUDIO"))
        {
            activityTitle = getString(R.string.cloud_music);
            // AUDIO mode shows a flat MediaStore list, so the folder path bar is hidden; FILE mode
            // shows it, starting at the storage root.
            folderGoBackTV.setVisibility(View.GONE);
        }
        else if (uploadType.equals("FILE"))
        {
            activityTitle = getString(R.string.cloud_doc);
            folderGoBackTV.setText(Environment.getExternalStorageDirectory().getPath());
            folderGoBackTV.setVisibility(View.VISIBLE);
        }
        tvTopCenterTitle.setText(getString(R.string.pleaseselect) + activityTitle);
        
        topleftImgeView = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topleftImgeView.setOnClickListener(this);
        audioListView = (ListView) findViewById(R.id.sort_file);
        audioListView.setOnItemClickListener(onItemClickListener);
        savePathTV = (TextView) findViewById(R.id.select_content);
        savePathTV.setOnClickListener(this);
        uploadBtn = (Button) findViewById(R.id.upload);
        uploadBtn.setOnClickListener(this);
        quickUploadBtn = (Button) findViewById(R.id.quick_upload);
        quickUploadBtn.setOnClickListener(this);
        // Tapping the path bar goes up one level. The size check keeps the root entry, so the
        // stack never empties. For example, with [root, root/Music], root/Music is popped and root
        // is listed again.
        folderGoBackTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (folderPathList.size() > 1)
                {
                    folderPathList.remove(folderPathList.size() - 1);
                    List<AudioItem> audioDataList = getSDCardFileList(folderPathList.get(folderPathList.size() - 1));
                    audioList.clear();
                    audioList.addAll(audioDataList);
                    adapter.notifyDataSetChanged();
                    folderGoBackTV.setText(folderPathList.get(folderPathList.size() - 1));
                }
            }
        });
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
            case REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY:
                // Cloud result: the returned lists replace the current ones. The label becomes the
                // cloud name plus each folder name joined with File.separator, or just the cloud
                // name when no folder was chosen.
                if (intent != null
                    && (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY))
                {
                    indicatorNameList = intent.getStringArrayListExtra("indicatorNameList");
                    indicatorIdList = intent.getStringArrayListExtra("indicatorIdList");
                    dataList = intent.getParcelableArrayListExtra("dataList");
                    if (indicatorNameList != null && !indicatorNameList.isEmpty())
                    {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(getString(R.string.family_ecloud));
                        for (int i = 0; i < indicatorNameList.size(); i++)
                        {
                            buffer.append(File.separator + indicatorNameList.get(i));
                        }
                        
                        savePathTV.setText(buffer.toString());
                    }
                    else
                    {
                        savePathTV.setText(getString(R.string.family_ecloud));
                    }
                }
                else if (intent != null && storageType == StorageConstants.STORAGE_TYPE.ONT)
                {
                    ArrayList<OntFileItem> folderPathList =
                        (ArrayList<OntFileItem>) intent.getSerializableExtra("folderPathList");
                    if (folderPathList != null && !folderPathList.isEmpty())
                    {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(ontDiscName);
                        for (int i = 0; i < folderPathList.size(); i++)
                        {
                            buffer.append("/" + folderPathList.get(i).getInfo());
                        }
                        savePathTV.setText(folderPathList.get(folderPathList.size() - 1).getInfo());
                        
                        currentONTPath = folderPathList.get(folderPathList.size() - 1).getFilepath();
                    }
                    else
                    {
                        savePathTV.setText(getString(R.string.famlily_storage));
                        currentONTPath = ontRootPath;
                    }
                }
                break;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 页面返回标志
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.upload:
                // Sums the sizes of checked items. A total of 0 is treated as no selection and
                // only raises a toast, so the confirm dialog opens only when there are bytes to
                // send.
                long size = 0;
                for (int i = 0; i < audioList.size(); i++)
                {
                    if (audioList.get(i).isChecked)
                    {
                        size += FileSizeUtil.getFileSize(audioList.get(i).filePath);
                    }
                }
                if (size == 0)
                {
                    Toast.makeText(this, getString(R.string.select_file), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    showConfimDlg(this, size, true);
                }
                break;
            case R.id.select_content:
                startChooseSavePathActivity(storageType);
                break;
            case R.id.quick_upload:
                startActivity(new Intent(this, SmartSpeedUpActivity.class));
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void upLoadConfClick()
    {
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            // One ONT parameter object is shared by every task. It uses parent id 0 and
            // currentONTPath as the remote folder.
            UploadTaskParameter upTask = new UploadTaskParameter();
            upTask.setParentId(0L);
            upTask.setTaskType("upload");
            upTask.setRemoteType(Constants.DEVICE.ONT);
            upTask.setRemotePath(currentONTPath);
            
            for (int i = 0; i < audioList.size(); i++)
            {
                if (audioList.get(i).isChecked)
                {
                    SingleTask singletask = new UploadTask(audioList.get(i).filePath, this, upTask);
                    // Each task is created with state 1 and the current time, then appended to the
                    // shared upload list held by TaskListManager.
                    singletask.setTaskState(1);
                    singletask.createDate = Util.getTime();
                    TaskListManager.getIntance(this).upTaskList.add(singletask);
                    
                }
            }
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY)
        {
            UploadTaskParameter upTaskParam = new UploadTaskParameter();
            upTaskParam.setTaskType("upload");
            upTaskParam.setRemoteType(Constants.DAOTYPE);
            
            // Uploads go to the cloud root unless a folder path was chosen, in which case the
            // deepest folder's id (the last entry) is used as the parent.
            String parentId = WoConstants.WO_ROOT_FOLDER_ID;
            if (!indicatorIdList.isEmpty())
            {
                parentId = indicatorIdList.get(indicatorIdList.size() - 1);
            }
            
            for (int i = 0; i < audioList.size(); i++)
            {
                if (audioList.get(i).isChecked)
                {
                    // The cloud file category follows the screen mode: "bmusic" for AUDIO, "bfile"
                    // for FILE, and an empty string otherwise.
                    String woFileType = "";
                    if (uploadType.equals("AUDIO"))
                    {
                        woFileType = "bmusic";
                    }
                    else if (uploadType.equals("FILE"))
                    {
                        woFileType = "bfile";
                    }
                    SingleTask singletask = new UploadTask(this, upTaskParam, audioList.get(i).filePath, parentId, woFileType);
                    singletask.setTaskState(1);
                    singletask.createDate = Util.getTime();
                    // Cloud tasks are saved to the database before joining upTaskList, unlike ONT
                    // tasks, which are only added to the list.
                    singletask.saveTaskToDB();
                    singletask.setRemoteType(Constants.DAOTYPE);
                    TaskListManager.getIntance(this).upTaskList.add(singletask);
                    
                }
                
            }
            
        }
        Intent intent = new Intent();
        intent.setAction("action_add_up_task");
        sendBroadcast(intent);
        ToastUtil.showToastByApplication(getString(R.string.up_task_has_save));
        finish();
    }
    
    private void startChooseSavePathActivity(int storageType)
    {
        // A storageType of 0 means no storage was given, so tapping the save-path label opens
        // nothing.
        if (storageType != 0)
        {
            Bundle bundle = new Bundle();
            if (storageType == StorageConstants.STORAGE_TYPE.ONT)
            {
                // The ONT picker receives the caller's folder chain, disk name and root path, and
                // returns a "folderPathList" extra that onActivityResult reads.
                bundle.putSerializable("folderPathList", (Serializable) indicatorItemPathList);
                bundle.putString("storage_name", ontDiscName);
                bundle.putString("storage_root_path", ontRootPath);
                Intent intent = new Intent(this, ChooseRemoteSavePathActivity.class);
                intent.putExtra("bundle", bundle);
                intent.putExtra("STORAGE_TYPE", storageType);
                startActivityForResult(intent, REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY);
            }
            
            else if (storageType == StorageConstants.STORAGE_TYPE.WOY || storageType == StorageConstants.STORAGE_TYPE.HWY)
            {
                Intent intent = new Intent(this, WoChooseFolderActivity.class);
                bundle.putInt("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.CHOOSE_UPLOAD_POSITION);
                
                // The lists are copied into fresh ArrayLists before going into the bundle, which
                // the ArrayList casts need, and the picker works on copies rather than this
                // screen's fields.
                List<String> newIndicatorNameList = new ArrayList<String>();
                newIndicatorNameList.addAll(indicatorNameList);
                
                List<String> newIndicatorIdList = new ArrayList<String>();
                newIndicatorIdList.addAll(indicatorIdList);
                
                bundle.putStringArrayList("indicatorNameList", (ArrayList<String>) newIndicatorNameList);
                bundle.putStringArrayList("indicatorIdList", (ArrayList<String>) newIndicatorIdList);
                
                List<BackupFile> newDataList = new ArrayList<BackupFile>();
                newDataList.addAll(dataList);
                
                bundle.putParcelableArrayList("dataList",
                    (ArrayList<BackupFile>) newDataList);
                
                intent.putExtras(bundle);
                
                startActivityForResult(intent, REQUESTCODE_TO_CHOOSE_REMOTE_SAVEPATH_ACTIVITY);
            }
        }
    }
    
    private List<AudioItem> getAudioList()
    {
        // selection matching every audio extension, joined with "or"
        StringBuffer audioWhereSB = new StringBuffer();
        for (int i = 0; i < audioAffix.length; i++)
        {
            // For the five extensions this builds "_data LIKE '%.mp3' or ... _data LIKE '%.ogg' or
            // ". The substring below cuts the final three characters ("or "), leaving a valid OR
            // expression with a trailing space.
            audioWhereSB.append("_data LIKE '%." + audioAffix[i] + "' or ");
        }
        String audioWhereStr = audioWhereSB.substring(0, audioWhereSB.length() - 3);
        
        List<AudioItem> list = new ArrayList<AudioItem>();
        String[] projection =
        { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.SIZE };
        // Queries the external MediaStore Files table with no selection args or sort order. Only
        // DATA is read from each row, even though the projection asks for four columns.
        Cursor cursor =
            getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, audioWhereStr,
                null, null);
        
        if (cursor != null)
        {
            for (boolean cursorHasMore = cursor.moveToFirst(); cursorHasMore; cursorHasMore = cursor.moveToNext())
            {
                AudioItem item = new AudioItem();
                item.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                // The stored name keeps the leading separator: "/sdcard/Music/a.mp3" gives
                // "/a.mp3". getView removes everything up to the last separator before showing it.
                item.fileName = item.filePath.substring(item.filePath.lastIndexOf(File.separator));
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }
    
    private List<AudioItem> getSDCardFileList(String folderPath)
    {
        List<AudioItem> sdCardFileList = new ArrayList<AudioItem>();
        File sdCardRootFile = new File(folderPath);
        File fileArr[] = sdCardRootFile.listFiles();
        // listFiles returns null when the path is not a readable directory. An empty list is
        // returned then, so the screen just shows nothing.
        if (fileArr == null)
        {
            return sdCardFileList;
        }
        for (int i = 0; i < fileArr.length; i++)
        {
            // Entries with length 0 are skipped, as are names that Util classes as picture, video
            // or music, so FILE mode lists only the remaining documents and folders.
            if (fileArr[i].length() != 0)
            {
                String name = fileArr[i].getName();
                if (!Util.ifContainsPic(name) && !Util.isVideo(name) && !Util.isMusic(name))
                {
                    AudioItem item = new AudioItem();
                    item.filePath = fileArr[i].getPath();
                    item.fileName = name;
                    // Anything that is not a plain file is treated as a folder, which makes it
                    // navigable on tap and hides its checkbox in getView.
                    item.isFolder = !fileArr[i].isFile();
                    sdCardFileList.add(item);
                }
            }
        }
        
        return sdCardFileList;
    }
    
    private void initONTIntentParams()
    {
        // Expects the caller to supply a "bundle" extra holding the disk name, root path and
        // optional folder chain.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ontDiscName = bundle.getString("storage_name");
        ontRootPath = bundle.getString("storage_root_path");
        indicatorItemPathList =
            (ArrayList<OntFileItem>) bundle.getSerializable("indicatorItemPathList");
        // With no folder chain, uploads target the disk root and the label shows the disk name.
        // Otherwise the last folder in the chain sets both the label text and currentONTPath.
        if (null == indicatorItemPathList || indicatorItemPathList.isEmpty())
        {
            savePathTV.setText(ontDiscName);
            currentONTPath = ontRootPath;
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(ontDiscName);
            for (int i = 0; i < indicatorItemPathList.size(); i++)
            {
                buffer.append("/" + indicatorItemPathList.get(i).getInfo());
            }
            savePathTV.setText(indicatorItemPathList.get(indicatorItemPathList.size() - 1).getInfo());
            
            currentONTPath = indicatorItemPathList.get(indicatorItemPathList.size() - 1).getFilepath();
        }
    }
    
    private void initWOYIntentParams()
    {
        // Any of these extras may be absent; the label then falls back to the cloud name alone.
        indicatorNameList = getIntent().getStringArrayListExtra("indicatorNameList");
        indicatorIdList = getIntent().getStringArrayListExtra("indicatorIdList");
        dataList = getIntent().getParcelableArrayListExtra("dataList");
        
        if (indicatorNameList != null && !indicatorNameList.isEmpty())
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getString(R.string.family_ecloud));
            for (int i = 0; i < indicatorNameList.size(); i++)
            {
                buffer.append(File.separator + indicatorNameList.get(i));
            }
            savePathTV.setText(buffer.toString());
        }
        else
        {
            savePathTV.setText(getString(R.string.family_ecloud));
        }
    }
    
    /**
     * One row of the list, for either a selectable file or a navigable folder. isChecked only
     * matters for files.
     */
    private static class AudioItem
    {
        public String filePath;
        
        public String fileName;
        
        public boolean isChecked = false;
        
        public boolean isFolder = false;
    }
    
    /**
     * Inner class so that getView and ViewHolder can read uploadType from the activity.
     */
    private class AudioListAdapter extends BaseAdapter
    {
        
        private Context context;
        
        /**
         * The same list instance as the activity's audioList, so notifyDataSetChanged on the
         * activity's changes updates this view.
         */
        private List<AudioItem> audioList;
        
        public AudioListAdapter(Context context, List<AudioItem> audioList)
        {
            this.context = context;
            this.audioList = audioList;
        }
        
        @Override
        public int getCount()
        {
            return audioList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return audioList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ecloud_vedio_doc, null);
                viewHolder = new ViewHolder(convertView);
            }
            // The ViewHolder constructor stores itself as the view's tag, so this lookup works
            // both for a newly inflated view and for a recycled one.
            viewHolder = (ViewHolder) convertView.getTag();
            
            String audioFileName = audioList.get(position).fileName;
            // Keeps only the part after the last separator; for "/a.mp3" that is "a.mp3", and a
            // plain name with no separator stays whole because lastIndexOf returns -1.
            audioFileName = audioFileName.substring(audioFileName.lastIndexOf(File.separator) + 1);
            if (uploadType.equals("FILE"))
            {
                // In FILE mode the icon is chosen per row, passing "1" for a folder and "0" for a
                // file along with the name. AUDIO mode keeps the music icon set in the holder.
                viewHolder.iconImgV.setImageResource(OntUtil.getInstance().getImgIdByFileInfo(audioList.get(position).isFolder ? "1" : "0", audioFileName));
            }
            if (audioList.get(position).isFolder)
            {
                // INVISIBLE rather than GONE keeps the row layout the same as file rows. Because
                // views are recycled, the checked state and visibility are set again on every
                // bind.
                viewHolder.audioCheckBox.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.audioCheckBox.setChecked(audioList.get(position).isChecked);
                viewHolder.audioCheckBox.setVisibility(View.VISIBLE);
            }
            
            viewHolder.audioNameTV.setText(audioFileName);
            return convertView;
        }
        
        private class ViewHolder
        {
            
            public ImageView iconImgV;
            
            public TextView audioNameTV;
            
            public CheckBox audioCheckBox;
            
            public ViewHolder(View convertView)
            {
                // Outside AUDIO mode the id stays 0, which clears the icon until getView sets a
                // per-file one.
                int drawableId = 0;
                if (uploadType.equals("AUDIO"))
                {
                    drawableId = R.drawable.storage_music;
                }
                iconImgV = (ImageView) convertView.findViewById(R.id.sort_img);
                iconImgV.setImageResource(drawableId);
                audioNameTV = (TextView) convertView.findViewById(R.id.sort_name);
                audioCheckBox = (CheckBox) convertView.findViewById(R.id.sort_selected);
                convertView.setTag(this);
            }
            
        }
    }
    
    @Override
    public void callBack(Message msg)
    {
        // AUDIO mode appends the MediaStore results. Other modes push the storage root as the
        // first stack entry and list it. Both append to audioList rather than replace it, so this
        // expects to run once on the empty list left by onCreate.
        if (uploadType.equals("AUDIO"))
        {
            audioList.addAll(getAudioList());
        }
        else
        {
            folderPathList.add(Environment.getExternalStorageDirectory().getPath());
            List<AudioItem> audioDataList = getSDCardFileList(folderPathList.get(0));
            audioList.addAll(audioDataList);
        }
        adapter.notifyDataSetChanged();
    }
}
