/*
 * Lets the user browse folders in ONT storage, return one as the upload destination and create a
 * folder at the current level. folderPathList is the breadcrumb of entered folders, and
 * currentPath is the folder being shown. Every navigation first updates both and then asks the
 * connector for the file count of currentPath. Replies arrive in callBack: a nonzero count
 * triggers a list request, and the list reply keeps only folders for the adapter and redraws the
 * indicator. When a load fails, dropAppendedFolder undoes a breadcrumb entry added by onItemClick,
 * and confirm hands folderPathList back as the result.
 */
package com.huawei.netopen.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择上传路径
 * 
 */
public class ChooseRemoteSavePathActivity extends UIActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, BaseHandler.BaseHandlerCallBack
{
    
    /**
     * Shared by reference with mListAdapter, so callBack clears and refills this same list and
     * then calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<OntFileItem> folderInCurrentList = new ArrayList<OntFileItem>();
    
    private TextView tvFolderIndicator0, tvFolderIndicator1, tvFolderIndicator2, tvFolderIndicator3;
    
    private FolderListAdapter mListAdapter;
    
    private ListView listviewFolder;
    
    private ProgressBar topProgressBar;
    
    /**
     * Created with this activity as the callback, so each connector reply is delivered to
     * callBack.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    /**
     * ontRootPath is the path used at the root level; currentPath is the folder that the next
     * count, list or create request targets.
     */
    private String ontDiscName = "", ontRootPath = "", currentPath = "";
    
    private TextView tvTopCenterTitle;
    
    /**
     * Read once from shared preferences and passed as the last argument of each list request.
     */
    private String storageOrdertype;
    
    /**
     * Stays null unless the storage type is ONT; in that case initONTIntentParams makes it
     * non-null. The null checks in refreshIndicator and onClick cover the other case.
     */
    private List<OntFileItem> folderPathList = null;
    
    /**
     * True while the last entry of folderPathList was appended in onItemClick and its load has
     * not finished yet.
     */
    private boolean folderAppended = false;
    
    /**
     * STORAGE_TYPE，1 为 ONT 空间
     */
    private int storageType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler must exist before any connector call below, because those calls take it as
        // the reply target.
        handler = new BaseHandler<>(this);
        setContentView(R.layout.activity_choose_remote_save_path);
        
        storageOrdertype = BaseSharedPreferences.getString("STORAGE_ORDERTYPE");
        storageType = getIntent().getIntExtra("STORAGE_TYPE", 0);
        
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            // Must run before initView, whose refreshIndicator reads ontDiscName and
            // folderPathList.
            initONTIntentParams();
        }
        
        initView();
        
        // 展示文件列表
        if (storageType == StorageConstants.STORAGE_TYPE.ONT)
        {
            // First load of the folder shown on entry: either the root or the last folder passed
            // in. The reply continues in callBack.
            ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this,
                currentPath);
        }
        else if (storageType == StorageConstants.STORAGE_TYPE.WOY)
        {
            // For WOY nothing is loaded; only a log entry is written.
            Logger.error("", " WOY");
        }
    }
    
    private void initView()
    {
        findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);
        TextView tvRightText = (TextView) findViewById(R.id.topdefault_righttext);
        tvRightText.setText(R.string.new_folder);
        tvRightText.setOnClickListener(this);
        tvTopCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        tvTopCenterTitle.setText(getString(R.string.select_upload_space));
        topProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);
        // Starts visible because onCreate sends the first load request right after initView
        // returns.
        topProgressBar.setVisibility(View.VISIBLE);
        
        tvFolderIndicator0 = (TextView) findViewById(R.id.tv_folder_0);
        tvFolderIndicator0.setOnClickListener(this);
        
        tvFolderIndicator1 = (TextView) findViewById(R.id.tv_folder_1);
        tvFolderIndicator1.setOnClickListener(this);
        
        tvFolderIndicator2 = (TextView) findViewById(R.id.tv_folder_2);
        tvFolderIndicator2.setOnClickListener(this);
        
        tvFolderIndicator3 = (TextView) findViewById(R.id.tv_folder_3);
        tvFolderIndicator3.setOnClickListener(this);
        
        listviewFolder = (ListView) findViewById(R.id.listview_folder);
        listviewFolder.setOnItemClickListener(this);
        
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_folder_confirm).setOnClickListener(this);
        
        // 刷新当前的文件夹位置指示器
        refreshIndicator();
        
        // The adapter receives folderInCurrentList itself, which callBack later fills.
        mListAdapter = new FolderListAdapter(this, folderInCurrentList);
        listviewFolder.setAdapter(mListAdapter);
    }
    
    /**
     * <一句话功能简述> refresh 路径指示器
     * 
     */
    private void refreshIndicator()
    {
        // 显示文件夹路径
        // 最多展示前三个文件夹名字
        
        // 完全复位
        tvFolderIndicator0.setText(ontDiscName);
        // Every slot is reset first, so slots left over from a deeper path are hidden after
        // climbing.
        tvFolderIndicator0.setVisibility(View.VISIBLE);
        
        tvFolderIndicator1.setText("");
        tvFolderIndicator1.setVisibility(View.INVISIBLE);
        
        tvFolderIndicator2.setText("");
        tvFolderIndicator2.setVisibility(View.INVISIBLE);
        
        tvFolderIndicator3.setText("");
        tvFolderIndicator3.setVisibility(View.INVISIBLE);
        
        // 仍有上级路径
        if (null != folderPathList && !folderPathList.isEmpty())
        {
            // Unlike the base class, slots 1 to 3 show the first three breadcrumb entries, and
            // deeper entries get no slot. Example: with five entries the slots show entries 0, 1
            // and 2, while currentPath still becomes entry 4's path.
            for (int i = 0; i < folderPathList.size(); i++)
            {
                switch (i)
                {
                    case 0:
                        tvFolderIndicator1.setVisibility(View.VISIBLE);
                        tvFolderIndicator1.setText(folderPathList.get(i).getFileName());
                        break;
                    
                    case 1:
                        tvFolderIndicator2.setVisibility(View.VISIBLE);
                        tvFolderIndicator2.setText(folderPathList.get(i).getFileName());
                        break;
                    
                    case 2:
                        tvFolderIndicator3.setVisibility(View.VISIBLE);
                        tvFolderIndicator3.setText(folderPathList.get(i).getFileName());
                        break;
                    
                    default:
                        break;
                }
            }
            // currentPath only moves when there is an entry. With an empty list it keeps its prior
            // value, which the root click and dropAppendedFolder set to ontRootPath.
            currentPath = folderPathList.get(folderPathList.size() - 1).getFilepath();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The folder is appended before the reply arrives. The failure branches of the 6041 and
        // 6042 replies drop that entry again.
        folderPathList.add(folderInCurrentList.get(position));
        folderAppended = true;
        topProgressBar.setVisibility(View.VISIBLE);
        // Set here directly because refreshIndicator, which also derives currentPath, only runs
        // after the list reply.
        currentPath = folderInCurrentList.get(position).getFilepath();
        ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this,
            currentPath);
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 根目录设定,清空路径
            case R.id.tv_folder_0:
                // Root click: the breadcrumb is emptied and ontRootPath is loaded.
                topProgressBar.setVisibility(View.VISIBLE);
                currentPath = ontRootPath;
                if (null != folderPathList)
                {
                    folderPathList.clear();
                }
                ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this,
                    currentPath);
                break;
            
            case R.id.tv_folder_1:
                topProgressBar.setVisibility(View.VISIBLE);
                if (null != folderPathList && !folderPathList.isEmpty())
                {
                    // Slot 1 loads entry 0's path and passes 1 to Util.deleteList, the index just
                    // after that entry.
                    currentPath = folderPathList.get(0).getFilepath();
                    Util.deleteList(folderPathList, 1);
                    ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler,
                        this, currentPath);
                }
                break;
            
            case R.id.tv_folder_2:
                // Slot 2 needs more than two entries, so clicking it while it shows the current
                // folder does nothing. With three or more entries it loads entry 1's path and
                // passes 2.
                if (null != folderPathList && folderPathList.size() > 2)
                {
                    topProgressBar.setVisibility(View.VISIBLE);
                    currentPath = folderPathList.get(1).getFilepath();
                    Util.deleteList(folderPathList, 2);
                    ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler,
                        this, currentPath);
                }
                break;
            
            case R.id.tv_folder_3:
                // Indicator 3 needs more than three folders, so clicking the current level does
                // nothing. As with indicator 2, the progress bar is only shown inside this
                // check.
                if (null != folderPathList && folderPathList.size() > 3)
                {
                    topProgressBar.setVisibility(View.VISIBLE);
                    currentPath = folderPathList.get(2).getFilepath();
                    Util.deleteList(folderPathList, 3);
                    ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler,
                        this, currentPath);
                }
                break;
            
            case R.id.btn_cancel:
                finish();
                break;
            
            case R.id.btn_folder_confirm:
                // The caller receives the breadcrumb as a Serializable extra under
                // "folderPathList", with RESULT_OK. For ONT storage it is an ArrayList, either
                // taken from the bundle or created in initONTIntentParams.
                Intent intent = new Intent();
                intent.putExtra("folderPathList", (Serializable) folderPathList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            
            case R.id.topdefault_leftbutton:
                // The top-left button closes without setting a result, the same as cancel.
                finish();
                break;
            
            case R.id.topdefault_righttext:
                showCreateFolderDialog();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * <一句话功能简述> 新建文件夹
     */
    private void showCreateFolderDialog()
    {
        final AppBasicDialog.Builder createFolderdialog = new AppBasicDialog.Builder(this, true);
        createFolderdialog.setTitle(R.string.new_folder);
        createFolderdialog.setMessage(R.string.input_new_folder);
        createFolderdialog.setPositiveButton(getResources().getString(R.string.topRightConfirm),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The name is read when confirm is pressed. For an empty name only a toast is
                    // shown, and dismiss is not called in that branch.
                    String folderName = createFolderdialog.getEditValue();
                    // 文件夹不能为空
                    if (Util.isEmpty(folderName))
                    {
                        Toast.makeText(ChooseRemoteSavePathActivity.this, R.string.no_clear_foldername, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else
                    {
                        dialog.dismiss();
                        topProgressBar.setVisibility(View.VISIBLE);
                        // The new folder goes directly under currentPath; for example, "/a/b" and
                        // "new" give "/a/b/new". The reply arrives in callBack as CREATE_FOLDER.
                        ConnectorFactory.createConnector(Constants.DEVICE.ONT).createFolderAsync(
                            ChooseRemoteSavePathActivity.this,
                            handler,
                            currentPath + "/" + folderName);
                    }
                }
            });
        DismissDialog negativeButtonListener = new DismissDialog();
        createFolderdialog.setNegativeButton(getResources().getString(R.string.cancel), negativeButtonListener);
        createFolderdialog.create().show();
    }
    
    private void initONTIntentParams()
    {
        // Requires a Bundle extra named "bundle"; without it the first getString call throws a
        // NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ontDiscName = bundle.getString("storage_name");
        ontRootPath = bundle.getString("storage_root_path");
        folderPathList = (ArrayList<OntFileItem>) bundle.getSerializable("folderPathList");
        
        if (null != folderPathList && !folderPathList.isEmpty())
        {
            // Reopening with a saved breadcrumb resumes at its last folder. Otherwise the list
            // starts empty at ontRootPath, so folderPathList is non-null from here on.
            currentPath = folderPathList.get(folderPathList.size() - 1).getFilepath();
        }
        else
        {
            folderPathList = new ArrayList<OntFileItem>();
            currentPath = ontRootPath;
        }
    }
    
    private void dropAppendedFolder()
    {
        // Only an entry appended by onItemClick is removed, so a failed load after an indicator
        // click or a folder creation leaves the breadcrumb intact. currentPath then falls back to
        // the new last entry or the root. Example: [A, B] with B failing leaves [A] and A's path;
        // [A] failing leaves [] and ontRootPath.
        if (folderAppended && !folderPathList.isEmpty())
        {
            folderPathList.remove(folderPathList.size() - 1);
            currentPath = folderPathList.isEmpty() ? ontRootPath
                : folderPathList.get(folderPathList.size() - 1).getFilepath();
        }
        // Cleared even when nothing was removed, so a later failure on the same level removes
        // nothing.
        folderAppended = false;
    }
    
    /**
     * <一句话功能简述> 获取图标
     * 
     * @param isFolder
     * @param fileName
     */
    private int getImgIdByFileInfo(String isFolder, String fileName)
    {
        int imgId = R.drawable.folder_yellow;
        // "1" marks a folder, and one fixed folder name gets its own icon. Any other IsFolder
        // value is treated as a file and classified by name in the order picture, video, music,
        // with document as the fallback.
        if ("1".equals(isFolder))
        {
            // 判断是不是自动备份文件夹
            if (!"linkhome-autobak".equals(fileName))
            {
                imgId = R.drawable.folder_yellow;
            }
            else
            {
                imgId = R.drawable.folder_autobak;
            }
        }
        else
        {
            if (Util.ifContainsPic(fileName))
            {
                imgId = R.drawable.storage_photo;
            }
            else if (Util.isVideo(fileName))
            {
                imgId = R.drawable.storage_vedio;
            }
            else if (Util.isMusic(fileName))
            {
                imgId = R.drawable.storage_music;
            }
            else
            {
                imgId = R.drawable.storage_document;
            }
        }
        return imgId;
    }
    
    @Override
    public void callBack(Message msg)
    {
        String receiverJson;
        switch (msg.what)
        {
        // 获取ONT空间文件数量
            case Constants.ONT_COMMAND.GET_FILE_NUM:
                
                receiverJson = (String) msg.obj;
                
                try
                {
                    JSONObject jsonObj = new JSONObject(receiverJson);
                    String status = JsonUtil.getParameter(jsonObj, "Status");
                    // "0" in Status means success. getInt throws JSONException when FileNum is
                    // absent, and the catch below handles that like a failed status.
                    if ("0".equals(status))
                    {
                        int fileNum = jsonObj.getInt("FileNum");
                        // An empty folder needs no list request, so the list, indicator and flag
                        // are settled here rather than in the LIST reply. A nonzero count goes to
                        // the list request along with storageOrdertype, and the LIST reply
                        // finishes the refresh.
                        if (fileNum == 0)
                        {
                            folderInCurrentList.clear();
                            mListAdapter.notifyDataSetChanged();
                            topProgressBar.setVisibility(View.GONE);
                            refreshIndicator();
                            folderAppended = false;
                        }
                        else
                        {
                            // 有文件时显示文件列表
                            ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileListAsync(
                                handler, this, currentPath, fileNum, storageOrdertype);
                        }
                        
                    }
                    else
                    {
                        Toast.makeText(ChooseRemoteSavePathActivity.this,
                            R.string.GetOntFileListFailedly,
                            Toast.LENGTH_SHORT).show();
                        // 删除加入的文件夹名
                        // This removes the folder appended in onItemClick, if there is one.
                        dropAppendedFolder();
                        topProgressBar.setVisibility(View.GONE);
                    }
                    
                }
                catch (JSONException e)
                {
                    // A reply that cannot be parsed is handled like a failed status: toast,
                    // rollback and progress bar hidden.
                    Toast.makeText(ChooseRemoteSavePathActivity.this,
                        R.string.GetOntFileListFailedly,
                        Toast.LENGTH_SHORT).show();
                    dropAppendedFolder();
                    topProgressBar.setVisibility(View.GONE);
                }
                break;
            
            // The reply body is not read here; the current folder is reloaded so that a newly
            // created folder appears in the list.
            case Constants.ONT_COMMAND.CREATE_FOLDER:
                
                // 文件夹创建成功，刷新文件列表
                ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this,
                    currentPath);
                
                break;
            
            // 获取ONT空间文件列表
            case Constants.ONT_COMMAND.LIST:
                
                receiverJson = (String) msg.obj;
                try
                {
                    JSONObject jsonObj = new JSONObject(receiverJson);
                    // A reply without Status skips both branches, so there is no toast and no
                    // rollback. The common steps after the try still run.
                    if (jsonObj.has("Status"))
                    {
                        String status = jsonObj.getString("Status");
                        if ("0".equals(status))
                        {
                            
                            JSONArray files = JsonUtil.getArrayParameter(jsonObj, "FileList");
                            // A successful reply with no FileList, or an empty one, only shows a
                            // toast; folderInCurrentList is not cleared in that case.
                            if (null == files || files.length() == 0)
                            {
                                Toast.makeText(ChooseRemoteSavePathActivity.this, R.string.NoContent, Toast.LENGTH_SHORT)
                                    .show();
                                
                            }
                            else
                            {
                                folderInCurrentList.clear();
                                
                                for (int i = 0; i < files.length(); i++)
                                {
                                    // Only entries whose IsFolder is not "0" are kept below, so
                                    // plain files never reach the list.
                                    JSONObject lineJson = files.getJSONObject(i);
                                    // 仅保留文件夹
                                    if (!"0".equals(JsonUtil.getParameter(lineJson, "IsFolder")))
                                    {
                                        OntFileItem oneFile = new OntFileItem();
                                        oneFile.setInfo(JsonUtil.getParameter(lineJson, "FileName"));
                                        oneFile.setFileName(JsonUtil.getParameter(lineJson, "FileName"));
                                        // PhysicalFolderName becomes the item's path, which
                                        // onItemClick and the indicator clicks later load.
                                        oneFile.setFilepath(JsonUtil.getParameter(lineJson, "PhysicalFolderName"));
                                        oneFile.setIsFolder(JsonUtil.getParameter(lineJson, "IsFolder"));
                                        oneFile.setFileSize(JsonUtil.getParameter(lineJson, "FileSize"));
                                        oneFile.setCreatetime(JsonUtil.getParameter(lineJson, "ModifiedTime"));
                                        oneFile.setIsFolder(JsonUtil.getParameter(lineJson, "IsFolder"));
                                        oneFile.setImgId(getImgIdByFileInfo(oneFile.getIsFolder(), oneFile.getFileName()));
                                        
                                        folderInCurrentList.add(oneFile);
                                    }
                                }
                                
                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText(ChooseRemoteSavePathActivity.this,
                                R.string.GetOntFileListFailedly,
                                Toast.LENGTH_SHORT).show();
                            dropAppendedFolder();
                        }
                    }
                }
                catch (JSONException e)
                {
                    Toast.makeText(ChooseRemoteSavePathActivity.this,
                        R.string.GetOntFileListFailedly,
                        Toast.LENGTH_SHORT).show();
                    dropAppendedFolder();
                }
                // These steps run after every LIST reply, success or failure. The flag is cleared,
                // the indicator is redrawn to match the breadcrumb after any rollback, and the
                // progress bar is hidden.
                folderAppended = false;
                // 刷新文件位置指示器
                refreshIndicator();
                topProgressBar.setVisibility(View.GONE);
                break;
            
            default:
                break;
        }
        
    }
    
    /**
     * Adapter over the list it is given, without copying it. Each row shows the item's info text
     * and icon.
     */
    public static class FolderListAdapter extends BaseAdapter
    {
        private Context context;
        
        private List<OntFileItem> itemList;
        
        /**
         * Radio state per row, keyed by the row position as a string.
         */
        Map<String, Boolean> states = new HashMap<String, Boolean>();
        
        public FolderListAdapter(Context context, List<OntFileItem> itemList)
        {
            this.context = context;
            this.itemList = itemList;
        }
        
        public List<OntFileItem> getItemList()
        {
            return itemList;
        }
        
        public void setItemList(List<OntFileItem> itemList)
        {
            this.itemList = itemList;
        }
        
        @Override
        public int getCount()
        {
            return itemList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return itemList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Positions double as row ids.
            return position;
        }
        
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final OntFileItem itemInfo = itemList.get(position);
            
            ViewHolder holder;
            if (convertView == null)
            {
                // A new row is inflated only when no recycled view is offered. The holder then
                // caches the name view so recycled rows skip the lookup.
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ont_switch, null);
                holder = new ViewHolder();
                holder.folderName = (TextView) convertView.findViewById(R.id.ont_name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // 初始化文件图标
            // The icon is set for every row, including recycled row views.
            ImageView img = (ImageView) convertView.findViewById(R.id.switch_img);
            img.setImageResource(itemInfo.getImgId());
            img.setVisibility(View.VISIBLE);
            
            final RadioButton radio = (RadioButton) convertView.findViewById(R.id.ont_selected);
            holder.rdBtn = radio;
            holder.rdBtn.setVisibility(View.GONE);
            
            // Items whose select value is "on" are recorded as true.
            if ("on".equals(itemList.get(position).getSelect()))
            {
                states.put(String.valueOf(position), true);
            }
            
            holder.folderName.setText(itemList.get(position).getInfo());
            holder.rdBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click first sets every recorded row to false and then stores this row's
                    // checked state, so at most one row is recorded as true before the redraw.
                    for (String key : states.keySet())
                    {
                        states.put(key, false);
                        Log.i("key", key);
                    }
                    
                    boolean state = radio.isChecked();
                    String key = String.valueOf(position);
                    states.put(key, state);
                    
                    // 标识当前选中状态变化
                    notifyDataSetChanged();
                    
                }
            });
            
            boolean res;
            if (states.get(String.valueOf(position)) != null
                && !states.get(String.valueOf(position)).booleanValue())
            {
                res = true;
            }
            else
            {
                res = false;
                states.put(String.valueOf(position), false);
            }
            holder.rdBtn.setChecked(res);
            
            return convertView;
        }
        
        private static class ViewHolder
        {
            RadioButton rdBtn;
            
            TextView folderName;
        }
    }
}
