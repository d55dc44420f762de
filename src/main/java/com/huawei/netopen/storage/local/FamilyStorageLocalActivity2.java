/*
 * Lets the user browse the folders of one gateway storage device and act on selected entries:
 * sort, open folders, create, rename, delete, copy, move, upload and download. Every folder load
 * is a two-step asynchronous exchange: a file-count request, then a list request for that many
 * entries in the chosen order. All replies come back through the handler into callBack, which
 * routes them by message code. The breadcrumb is kept as two parallel lists, the base class's
 * indicatorNameList and indicatorItemPathList, and indicatorPushed marks an entry pushed before
 * its listing has loaded, so a failed load can pop it again.
 */
package com.huawei.netopen.storage.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.task.DownloadTask;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.BaseStorageActivity;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.TaskProgressListener;
import com.huawei.netopen.storage.UploadAudio_FileActivity;
import com.huawei.netopen.storage.UploadPictureFolderActivity;
import com.huawei.netopen.storage.UploadVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类 说 明：家庭存储
 * 
 */
public class FamilyStorageLocalActivity2 extends BaseStorageActivity implements BaseHandler.BaseHandlerCallBack
{
	
	/** 当前的activity名称 **/
	private static final String TAG = FamilyStorageLocalActivity2.class.getName();
	
	/**
	 * Order value sent with the list request and saved in preferences; it is also the fallback
	 * when no order has been stored.
	 */
	private static final String STORAGE_TYPE_NAME = "Name";
	
	/**
	 * Alternative order value, sent and stored the same way as the name order.
	 */
	private static final String STORAGE_TYPE_TIMEDESC = "ModifyDateDesc";
	
	/**
	 * Passed to every connector call, so each reply and each thumbnail notice reaches callBack.
	 */
	public BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
	
	/********************* 布局相关 ******************/
	protected ImageView topRightImgV;
	
	// 顶部右边下拉菜单pop
	private PopupWindow selectPopWindow;
	
	/******************** 数据相关 **************************/
	private FamilyStorageBean storageBean;
	
	/* 列表对象 */
	private List<OntFileItem> dataList = new ArrayList<OntFileItem>();
	
	// ONT指示器路径
	private List<OntFileItem> indicatorItemPathList = new ArrayList<OntFileItem>();
	
	/**
	 * True between a folder tap that pushed a breadcrumb entry and the load of that folder; a
	 * failed load pops that entry only while this is set.
	 */
	private boolean indicatorPushed;
	
	/**
	 * Folder currently shown or being loaded; it starts as the mount path, and refreshes after
	 * rename, delete, create and returning results reload this path.
	 */
	protected String currentONTPath;
	
	/** 列表视图的资源适配器 */
	private OntListAdapter adapter;
	
	/**
	 * Check mark beside the name-order row; the menu code keeps exactly one of the two marks
	 * visible after a choice.
	 */
	protected ImageView ivStorageSequenceName;
	
	protected ImageView ivStorageSequenceTimedesc;
	
	/**
	 * Replaced in onCreate by the stored preference before the first load uses it.
	 */
	private String orderType = STORAGE_TYPE_NAME;
	
	/** 下拉菜单点击事件 **/
	private View.OnClickListener selectOnclickListener = new View.OnClickListener()
	{
		
		// Closes the menu, records and stores the chosen order, then reloads the current folder;
		// an unknown view id still saves and reloads with the order unchanged.
		@Override
		public void onClick(View v)
		{
			dismissMenuPop();
			switch (v.getId())
			{
			// 按名称排序
				case R.id.ll_storage_sequence_name:
					orderType = STORAGE_TYPE_NAME;
					ivStorageSequenceName.setVisibility(View.VISIBLE);
					ivStorageSequenceTimedesc.setVisibility(View.INVISIBLE);
					break;
				
				// 更新时间降序
				case R.id.ll_storage_sequence_timedesc:
					orderType = STORAGE_TYPE_TIMEDESC;
					ivStorageSequenceTimedesc.setVisibility(View.VISIBLE);
					ivStorageSequenceName.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
			// Stored so that the next onCreate restores the same order.
			BaseSharedPreferences.setString("STORAGE_ORDERTYPE", orderType);
			topProgressBar.setVisibility(View.VISIBLE);
			// The reload starts with the count request; handleGetFileNum then sends the list
			// request carrying the new orderType.
			ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, FamilyStorageLocalActivity2.this, currentONTPath);
		}
	};
	
	/**
	 * <Item列表监听事件>
	 * 
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		// Only folder rows navigate; taps are ignored in selection mode, and while a load is
		// running, which the visible progress bar signals.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (adapter.isSelectState)
			{
				// 选择状态点击事件无效
				return;
			}
			// Blocks a second tap from pushing another breadcrumb entry before the previous folder
			// has finished loading.
			if (topProgressBar.getVisibility() == View.VISIBLE)
			{
				// 进度条显示的时候
				return;
			}
			// An IsFolder value of "1" marks a folder; tapping a file row does nothing here.
			if (((OntFileItem) adapter.getItem(position)).getIsFolder().equals("1"))
			{
				// 加入路径名指示器中
				indicatorNameList.add(((OntFileItem) adapter.getItem(position)).getFileName());
				indicatorItemPathList.add((OntFileItem) adapter.getItem(position));
				indicatorPushed = true;
				// 查询下级目录
				currentONTPath = ((OntFileItem) adapter.getItem(position)).getFilepath();
				topProgressBar.setVisibility(View.VISIBLE);
				ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, FamilyStorageLocalActivity2.this, currentONTPath);
			}
		}
	};
	
	// 选择按钮点击逻辑
	private OntListAdapter.OnRightClickListener onRightClickListener = new OntListAdapter.OnRightClickListener()
	{
		// Sets isAllSelected by comparing counts (5 rows with 5 selected gives true), then toggles
		// the header pop and the footer bar together.
		@Override
		public void onSmallImgClick()
		{
			if (adapter.getSelectedCount() == adapter.getCount())
			{
				isAllSelected = true;
			}
			else
			{
				isAllSelected = false;
			}
			
			// Refreshed before showing, so the header shows the current count and select-all
			// state.
			refreshHeaderFooterPopView();
			if (!popWindowHeader.isShowing())
			{
				// 计算位置
				popWindowHeader.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
						(int) getResources().getDimension(R.dimen.familysave_headerpop_margint));
			}
			else
			{
				popWindowHeader.dismiss();
			}
			
			// 底部按钮点击
			if (footerLinearLayout.getVisibility() == View.VISIBLE)
			{
				footerLinearLayout.setVisibility(View.GONE);
			}
			else
			{
				footerLinearLayout.setVisibility(View.VISIBLE);
			}
			
		}
		
		// Recomputes isAllSelected after a checkbox change and leaves selection mode once nothing
		// is selected.
		@Override
		public void onRadioButtonClick()
		{
			if (adapter.getSelectedCount() != adapter.getCount())
			{
				isAllSelected = false;
			}
			else
			{
				isAllSelected = true;
			}
			// With zero selected, cancleSelect goes through onBackPressed, which clears the
			// adapter's selection while the header pop is showing.
			if (adapter.getSelectedCount() == 0)
			{
				cancleSelect();
			}
			
			// 选择全部 的逻辑
			refreshHeaderFooterPopView();
		}
	};
	
	/**
	 * Order matters here: the handler must exist before any request, getIntentData must set
	 * storageBean and currentONTPath before the title and query use them, and orderType must be
	 * read before both queryDataFromOnt and initMenu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
		// 初始化数据
		getIntentData();
		// 绑定数据
		topCenterTitle.setText(storageBean.getName());
		topRightTV.setVisibility(View.GONE);
		topRightImgV=(ImageView) findViewById(R.id.topdefault_rightbutton);
		topRightImgV.setImageResource(R.drawable.morefind_set_white);
        topRightImgV.setOnClickListener(this);
        topRightImgV.setVisibility(View.VISIBLE);
		// 指示器最前端
		tvFloder0.setText(storageBean.getName());
		tvFloder0.setVisibility(View.VISIBLE);
		adapter = new OntListAdapter(this, dataList);
		adapter.onRightClickListener = onRightClickListener;
		storageListView.setAdapter(adapter);
		storageListView.setOnItemClickListener(onItemClickListener);
		// An empty stored value means no order has been saved yet, so name order is used.
		String storageOrdertype = BaseSharedPreferences.getString("STORAGE_ORDERTYPE");
		if ("".equals(storageOrdertype))
		{
			storageOrdertype = STORAGE_TYPE_NAME;
		}
		orderType = storageOrdertype;
		queryDataFromOnt();
		initMenu();
	}
	
	/**
	 * Builds the sort menu as a full-screen, transparent, focusable popup whose check marks
	 * reflect the current orderType.
	 */
	@SuppressLint("InflateParams")
	private void initMenu()
	{
		View selectView = LayoutInflater.from(this).inflate(R.layout.storage_ont_select, null);
		selectView.setOnKeyListener(new View.OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (canSelectPopWindowDismiss(keyCode, event))
				{
					selectPopWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// The root view fills the screen, so a tap anywhere outside the two rows closes the menu.
		selectView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				selectPopWindow.dismiss();
			}
		});
		
		LinearLayout llStorageSequenceName = (LinearLayout) selectView.findViewById(R.id.ll_storage_sequence_name);
		llStorageSequenceName.setOnClickListener(selectOnclickListener);
		LinearLayout llStorageSequenceTimedesc = (LinearLayout) selectView.findViewById(R.id.ll_storage_sequence_timedesc);
		llStorageSequenceTimedesc.setOnClickListener(selectOnclickListener);
		
		ivStorageSequenceName = (ImageView) selectView.findViewById(R.id.im_storage_sequence_name);
		ivStorageSequenceTimedesc = (ImageView) selectView.findViewById(R.id.im_storage_sequence_timedesc);
		// If the stored order matches neither value, both marks keep their layout visibility.
		if (STORAGE_TYPE_NAME.equals(orderType))
		{
			ivStorageSequenceName.setVisibility(View.VISIBLE);
			ivStorageSequenceTimedesc.setVisibility(View.INVISIBLE);
		}
		else if (STORAGE_TYPE_TIMEDESC.equals(orderType))
		{
			ivStorageSequenceTimedesc.setVisibility(View.VISIBLE);
			ivStorageSequenceName.setVisibility(View.INVISIBLE);
		}
		
		// Full-screen size lets the root view's click listener catch taps outside the rows.
		selectPopWindow = new PopupWindow(selectView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		selectPopWindow.setFocusable(true);
		selectPopWindow.setOutsideTouchable(true);
		selectPopWindow.update();
		// 透明背景
		selectPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Only a back-key press (ACTION_DOWN) while the menu is showing closes it; other keys pass on.
	 */
	private boolean canSelectPopWindowDismiss(int keyCode, KeyEvent event)
	{
		return (selectPopWindow.isShowing() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN);
	}
	
	/**
	 * Toggles the sort menu, dropping it below layoutMenu shifted 50 pixels left.
	 */
	public void popMenu()
	{
		if (selectPopWindow.isShowing())
		{
			selectPopWindow.dismiss();
		}
		else
		{
			selectPopWindow.showAsDropDown(layoutMenu, -50 ,0);
		}
	}
	
	/**
	 * Base-class hook for the sort button; here it only toggles the sort menu.
	 */
	@Override
	protected void sequenceFile()
	{
		popMenu();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Closes a sort menu still open when the activity returns to the foreground.
		if (selectPopWindow != null && selectPopWindow.isShowing())
		{
			selectPopWindow.dismiss();
		}
	}
	
	/**
	 * 描述：隐藏
	 * 
	 */
	private void dismissMenuPop()
	{
		if (selectPopWindow != null && selectPopWindow.isShowing())
		{
			selectPopWindow.dismiss();
		}
	}
	
	/********************** 业务处理 **************************/
	
	protected void queryDataFromOnt()
	{
		// First step of a load; the list request follows when the count reply arrives.
		topProgressBar.setVisibility(View.VISIBLE);
		ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, currentONTPath);
		
	}
	
	/**
	 * <获取意图参数>
	 */
	private void getIntentData()
	{
		// storageBean is read throughout the activity without checks, so the "storage_bean" extra
		// must be present.
		storageBean = (FamilyStorageBean) getIntent().getSerializableExtra("storage_bean");
		currentONTPath = getOntRootPath();
	}
	
	/**
	 * Start folder of the browse; as a protected method, a subclass can override it to start
	 * elsewhere.
	 */
	protected String getOntRootPath()
	{
		return storageBean.getMountPath();
	}
	
	/**
	 * Receives any message code callBack does not handle; it does nothing here.
	 */
	protected void handlMessage(Message msg)
	{
	}
	
	@Override
	protected void oprateClassifyView(View popViewClassify)
	{
		// Hides the file category entry in the classify pop.
		popViewClassify.findViewById(R.id.classify_file).setVisibility(View.GONE);
	}
	
	/**
     * <返回处理文件夹数量查询结果>
     */
    private void handleGetFileNum(String numResponse)
    {
        // A Status of "0" leads to a list request for exactly FileNum entries, e.g.
        // {"Status":"0","FileNum":12} asks for 12 entries in the current order; any other status,
        // or a reply that fails to parse, goes to queryErr.
        try
        {
            JSONObject jsonObj = new JSONObject(numResponse);
            if (JsonUtil.getParameter(jsonObj, "Status").equals("0"))
            {
                // A missing FileNum throws JSONException, which leads to queryErr.
                int fileNum = jsonObj.getInt("FileNum");
                ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileListAsync(handler, this, currentONTPath, fileNum, orderType);
            }
            else
            {
                // 出现异常
            	Logger.error(TAG, "ont GET_FILE_NUM result Status is error");
                queryErr();
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "ont GET_FILE_NUM result has an exception when parse the jsonObject");
            queryErr();
        }
    }
	
	//查询失败处理
	private void queryErr(){
		// Empties the list and hides the progress bar, then pops the pending breadcrumb entry from
		// both lists and clears the flag, so a second failure cannot pop another entry.
		clearDataList();
        topProgressBar.setVisibility(View.GONE);
        // The size check stops the pop from running on an empty breadcrumb.
        if (indicatorPushed && indicatorNameList.size() > 0)
        {
            // 移除最后一个item
            indicatorNameList.remove(indicatorNameList.size() - 1);
            indicatorItemPathList.remove(indicatorItemPathList.size() - 1);
            indicatorPushed = false;
        }
	}
	
	/**
	 * <返回文件列表结果 >
	 * 
	 */
	private void handleGetFileList(String listResultString)
	{
		// Parses the list reply into OntFileItem rows, sorts them, shows them, and queues photo
		// and video files with no local thumbnail for a background download.
		try
		{
			JSONObject jsonObj = new JSONObject(listResultString);
			// A missing Status throws JSONException, which leads to the catch branch below.
			if (jsonObj.getString("Status").equals("0"))
			{
				JSONArray jsonArray = JsonUtil.getArrayParameter(jsonObj, "FileList");
				ArrayList<OntFileItem> templist = new ArrayList<OntFileItem>();
				ArrayList<OntFileItem> tmblList = new ArrayList<OntFileItem>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject json = jsonArray.getJSONObject(i);
					OntFileItem item = new OntFileItem();
					item.setInfo(JsonUtil.getParameter(json, "FileName"));
					item.setFileName(JsonUtil.getParameter(json, "FileName"));
					// An entry named exactly "mdb5.db" is left out of the listing.
					if (item.getFileName().equals("mdb5.db"))
					{
						// 此文件不接受
					}
					else
					{
						// PhysicalFolderName becomes the item's path, which navigation, rename,
						// delete, copy and move all use.
						item.setFilepath(JsonUtil.getParameter(json, "PhysicalFolderName"));
						item.setIsFolder(JsonUtil.getParameter(json, "IsFolder"));
						item.setFileSize(JsonUtil.getParameter(json, "FileSize"));
						item.setCreatetime(JsonUtil.getParameter(json, "ModifiedTime"));
						item.setIsFolder(JsonUtil.getParameter(json, "IsFolder"));
						// The icon id chosen from the folder flag and the name also decides
						// whether a thumbnail is needed.
						int resourceId = OntUtil.getInstance().getImgIdByFileInfo(item.getIsFolder(), item.getFileName());
						item.setImgId(resourceId);
						if (resourceId == R.drawable.storage_photo || resourceId == R.drawable.storage_vedio)
						{
							// 图片和播放文件需要缩略图下载
							String savePath = FileUtil.getThumbnailPath(FamilyStorageLocalActivity2.this);
							// If a "small" thumbnail for this name already exists in the thumbnail
							// folder, no download is queued.
							String saveFileName = FileUtil.createThumbnailFileName("small", item.getFileName(), savePath);
							File local = new File(saveFileName);
							if (!local.exists())
							{
								tmblList.add(item);
							}
						}
						templist.add(item);
					}
				}
				
				// The list is cleared and refilled in place with the sorted rows before the
				// adapter is notified.
				dataList.clear();
				
				dataList.addAll(Util.orderOntFileList(templist));		
				
				// Tested on templist, so a folder holding only skipped entries also shows the
				// empty-folder toast.
				if (templist.isEmpty())
				{
					ToastUtil.showToastByApplication(getString(R.string.folder_is_empty));
				}
				// 填充数据,并提示
				adapter.notifyDataSetChanged();
				// 拼接listview
				refreshIndicatorLayout();
				// The pushed breadcrumb entry is now backed by a loaded folder, so a later failure
				// must not pop it.
				indicatorPushed = false;
				// Scrolls back to the top of the new listing.
				storageListView.requestFocusFromTouch();
				storageListView.setSelection(0);
				// 文件夹里面直接全部显示缩略图
				if (!tmblList.isEmpty())
				{
					// Thumbnails are fetched off the calling thread; each completion posts
					// DOWNLOAD_THUMBNAIL through the handler, so the list refresh runs in callBack
					// and not in the listener.
					ThreadUtils.execute(new Runnable()
					{
						
						@Override
						public void run()
						{
							OntSyncConnector connector = new OntSyncConnector(FamilyStorageLocalActivity2.this);
							connector.downloadThumbnailFiles(tmblList, new TaskProgressListener()
							{
								@Override
								public void onFileOneDateComplete(float speed, long currentCompleteSize)
								{
								}
								
								@Override
								public void onFileComplete()
								{
									// 刷新显示
									handler.sendEmptyMessage(Constants.ONT_COMMAND.DOWNLOAD_THUMBNAIL);
								}
								
								@Override
								public void onFail()
								{
									
								}
							});
						}
					});
				}
			}
			else
			{
				// Status is not "0": the same recovery as queryErr, written inline.
				clearDataList();
				topProgressBar.setVisibility(View.GONE);
				Logger.error(TAG, "ont LIST result has an exception when parse the jsonObject");
				if (indicatorPushed && indicatorNameList.size() > 0)
				{
					// 移除最后一个item
					indicatorNameList.remove(indicatorNameList.size() - 1);
					indicatorItemPathList.remove(indicatorItemPathList.size() - 1);
					indicatorPushed = false;
				}
			}
		}
		catch (JSONException e)
		{
			// A reply that fails to parse gets the same recovery as a failed status.
			clearDataList();
			topProgressBar.setVisibility(View.GONE);
			Logger.error(TAG, "ont LIST result has an exception when parse the jsonObject");
			if (indicatorPushed && indicatorNameList.size() > 0)
			{
				// 移除最后一个item
				indicatorNameList.remove(indicatorNameList.size() - 1);
				indicatorItemPathList.remove(indicatorItemPathList.size() - 1);
				indicatorPushed = false;
			}
		}
	}
	
	private void handleRenameOperation(String status)
	{
		// "0" toasts success and reloads the folder; "1" toasts failure and hides the progress
		// bar; any other status shows nothing and leaves the progress bar as reName set it.
		if (status.equals("0"))
		{
			ToastUtil.showToastByApplication(getString(R.string.rename_success));
			topProgressBar.setVisibility(View.VISIBLE);
			// 刷新列表
			ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, currentONTPath);
		}
		else if (status.equals("1"))
		{
			ToastUtil.showToastByApplication(getString(R.string.rename_failed));
			topProgressBar.setVisibility(View.GONE);
		}
	}
	
	private void handleCreateFolderOperation(String status)
	{
		try
		{
			// Unlike the rename and remove replies, this reply is JSON and must be parsed for its
			// Status.
			JSONObject jsonObj = new JSONObject(status);
			if (jsonObj.getString("Status").equals("0"))
			{
				// The progress bar is already visible from createFolder and stays up through the
				// reload.
				ToastUtil.showToastByApplication(getString(R.string.create_folder_success));
				// send refresh message
				ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, currentONTPath);
			}
			else if (jsonObj.getString("Status").equals("1"))
			{
				topProgressBar.setVisibility(View.GONE);
				ToastUtil.showToastByApplication(getString(R.string.create_folder_failed));
			}
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "ont create Folder result has an exception when parse the jsonObject");
			topProgressBar.setVisibility(View.GONE);
		}
	}
	
	private void handleRemoveOperation(String status)
	{
		// delete sends one request per checked item, so this can run several times per deletion;
		// each "0" toasts and reloads the folder.
		if (status.equals("0"))
		{
			ToastUtil.showToastByApplication(getString(R.string.delete_success));
			// 开启loading...
			topProgressBar.setVisibility(View.VISIBLE);
			ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, currentONTPath);
		}
		else if (status.equals("1"))
		{
			ToastUtil.showToastByApplication(getString(R.string.delete_failed));
			// 关闭loading...
			topProgressBar.setVisibility(View.GONE);
		}
	}
	
	/****************** 点击事件 *********************/
	
	@Override
	public void onClick(View v)
	{
		// The base class handles the shared buttons; the top-right button has no action of its own
		// here.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.topdefault_rightbutton:
				break;
			default:
				break;
		}
	}
	
	/**************** 辅助功能 *******************/
	
	/**
	 * <清空列表 >
	 * 
	 */
	protected void clearDataList()
	{
		// Empties the shown list and redraws it.
		dataList.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onIndicatorClick(int position)
	{
		// Same guards as a row tap: ignored in selection mode or while a load is running.
		if (adapter.isSelectState)
		{
			// 选择状态点击事件无效
			return;
		}
		if (topProgressBar.getVisibility() == View.VISIBLE)
		{
			// 进度条显示的时候
			return;
		}
		super.onIndicatorClick(position);
		/*
		 * 0:自己家，最多显示3层目录
		 */
		int offset = 0;
		// The breadcrumb shows the root plus at most three folders, so with 4 or more entries the
		// first size-3 are hidden; e.g. 5 entries give offset 2, and positions 1 to 3 map to
		// indexes 2 to 4.
		if (indicatorItemPathList.size() >= 4)
		{
			offset = indicatorItemPathList.size() - 3;
		}
		// Reset to the root first, so position 0 loads the mount path.
		currentONTPath = storageBean.getMountPath();
		switch (position)
		{
		// 自己家
			case 0:
				Util.deleteList(indicatorItemPathList, 0);
				ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, storageBean.getMountPath());
				break;
			// 第一个、第二个或者第三个
			case 1:
			case 2:
			case 3:
				// After trimming with Util.deleteList, the entry at offset + position - 1 is
				// loaded; e.g. 5 entries with position 1 load index 2, the third entry.
				Util.deleteList(indicatorItemPathList, offset + position);
				currentONTPath = indicatorItemPathList.get(offset + position - 1).getFilepath();
				ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, currentONTPath);
				break;
			default:
				// Any other position drops the last entry and loads the new last one.
				indicatorItemPathList.remove(indicatorItemPathList.size() - 1);
				currentONTPath = indicatorItemPathList.get(indicatorItemPathList.size() - 1).getFilepath();
				ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, currentONTPath);
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// A visible selection header means selection mode is on, so it is cleared before the base
		// back handling runs.
		if (popWindowHeader.isShowing())
		{
			adapter.isSelectState = false;
			adapter.clearSelectState();
			adapter.notifyDataSetChanged();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes 1 and 2 reload the current folder when they return RESULT_OK; other
		// results are ignored.
		switch (requestCode)
		{
			case 1:
			case 2:
				if (resultCode == Activity.RESULT_OK)
				{
					ConnectorFactory.createConnector(Constants.DEVICE.ONT).getFileNumAsync(handler, this, currentONTPath);
				}
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected int getSelectCount()
	{
		// Selected-row count, as kept by the adapter.
		return adapter.getSelectedCount();
	}
	
	@Override
	protected void selectAll()
	{
		// Toggles between selecting every row and clearing all, and refreshes the header and
		// footer each time.
		if (isAllSelected)
		{
			isAllSelected = false;
			adapter.clearSelectState();
			adapter.notifyDataSetChanged();
			refreshHeaderFooterPopView();
		}
		else
		{
			isAllSelected = true;
			adapter.selectAll();
			adapter.notifyDataSetChanged();
			refreshHeaderFooterPopView();
		}
	}
	
	@Override
	protected void cancleSelect()
	{
		// 清除所有选
		onBackPressed();
	}
	
	@Override
	protected void searchFile()
	{
		// 查找搜索
		int classifyType = StorageConstants.CLASSIFY_TYPE.SEARCH;
		Intent intent = new Intent(this, OntClassifyActivity.class);
		intent.putExtra("classifyType", classifyType);
		intent.putExtra("storage_bean", storageBean);
		startActivity(intent);
	}
	
	/**
	 * <文件分类的跳转 >
	 */
	@Override
	protected void classifyGotoActivity(int classifyType)
	{
		// Same target and extras as the search, with the chosen category.
		Intent intent = new Intent(this, OntClassifyActivity.class);
		intent.putExtra("classifyType", classifyType);
		intent.putExtra("storage_bean", storageBean);
		startActivity(intent);
	}
	
	@Override
	protected void createFolder(String folderName)
	{
		// Refuses a name equal to any shown entry name (exact, case-sensitive match) before asking
		// the gateway.
		if (!dataList.isEmpty())
		{
			for (OntFileItem item : dataList)
			{
				if (folderName.equals(item.getFileName()))
				{
					ToastUtil.show(this, R.string.folderexists);
					return;
				}
			}
		}
		topProgressBar.setVisibility(View.VISIBLE);
		// 创建文件夹
		ConnectorFactory.createConnector(Constants.DEVICE.ONT).createFolderAsync(this, handler, currentONTPath + File.separator + folderName);
	};
	
	/**
	 * <CopyFile功能描述>
	 */
	@Override
	protected void copy()
	{
		// Collects the paths of checked items and snapshots the breadcrumb and the whole listing
		// for the folder chooser in copy mode, then leaves selection mode.
		List<String> moveFileList = new ArrayList<String>();
		String rootPath = storageBean.getMountPath();
		List<OntFileItem> newIndicatorItemPathList = new ArrayList<OntFileItem>();
		newIndicatorItemPathList.addAll(indicatorItemPathList);
		List<OntFileItem> newDataList = new ArrayList<OntFileItem>();
		for (OntFileItem ontFileItem : dataList)
		{
			if (ontFileItem.fileChecked)
			{
				moveFileList.add(ontFileItem.filepath);
			}
			newDataList.add(ontFileItem);
		}
		Intent intent = new Intent(this, OntChooseFolderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.COPY);
		bundle.putString("ONT_ROOT_PATH", rootPath);
		// These lists are built as ArrayList, so the casts that the Bundle methods need hold.
		bundle.putStringArrayList("oprateFileList", (ArrayList<String>) moveFileList);
		List<String> newIndicatorNameList = new ArrayList<String>();
		// The names are copied into a new ArrayList so the cast to ArrayList holds whatever list
		// type the base class uses.
		for (String name : indicatorNameList)
		{
			newIndicatorNameList.add(name);
		}
		bundle.putStringArrayList("indicatorNameList", (ArrayList<String>) newIndicatorNameList);
		bundle.putParcelableArrayList("indicatorItemPathList", (ArrayList<? extends Parcelable>) newIndicatorItemPathList);
		bundle.putParcelableArrayList("dataList", (ArrayList<? extends Parcelable>) newDataList);
		intent.putExtras(bundle);
		startActivity(intent);
		// 清空选择
		adapter.isSelectState = false;
		adapter.clearSelectState();
		adapter.notifyDataSetChanged();
		dimissHeaderFooterPop();
		
	}
	
	@Override
	protected void uploadGotoActivity(int classifyType)
	{
		// Each supported category opens its own upload screen with the breadcrumb, storage name
		// and root path in a nested "bundle" extra; audio and document share one screen, told
		// apart by UPLOAD_TYPE; any other category does nothing.
		List<OntFileItem> newIndicatorItemPathList = new ArrayList<OntFileItem>();
		newIndicatorItemPathList.addAll(indicatorItemPathList);
		if (classifyType == StorageConstants.CLASSIFY_TYPE.PICTURE)
		{
			// 上传图片
			Intent intent = new Intent(this, UploadPictureFolderActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("storage_type", Constants.DEVICE.ONT);
			bundle.putParcelableArrayList("indicatorItemPathList", (ArrayList<? extends Parcelable>) newIndicatorItemPathList);
			bundle.putString("storage_name", storageBean.getName());
			bundle.putString("storage_root_path", storageBean.getMountPath());
			intent.putExtra("bundle", bundle);
			intent.putExtra("STORAGE_TYPE", StorageConstants.STORAGE_TYPE.ONT);
			startActivity(intent);
		}
		else if (classifyType == StorageConstants.CLASSIFY_TYPE.VEDIO)
		{
			// 上传视频
			Intent intent = new Intent(this, UploadVideoActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("storage_type", Constants.DEVICE.ONT);
			bundle.putParcelableArrayList("indicatorItemPathList", (ArrayList<? extends Parcelable>) newIndicatorItemPathList);
			bundle.putString("storage_name", storageBean.getName());
			bundle.putString("storage_root_path", storageBean.getMountPath());
			intent.putExtra("bundle", bundle);
			intent.putExtra("STORAGE_TYPE", StorageConstants.STORAGE_TYPE.ONT);
			startActivity(intent);
		}
		else if (classifyType == StorageConstants.CLASSIFY_TYPE.AUDIO)
		{
			// 上传音频
			Intent intent = new Intent(this, UploadAudio_FileActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("storage_type", Constants.DEVICE.ONT);
			bundle.putParcelableArrayList("indicatorItemPathList", (ArrayList<? extends Parcelable>) newIndicatorItemPathList);
			bundle.putString("storage_name", storageBean.getName());
			bundle.putString("storage_root_path", storageBean.getMountPath());
			intent.putExtra("bundle", bundle);
			intent.putExtra("STORAGE_TYPE", StorageConstants.STORAGE_TYPE.ONT);
			intent.putExtra("UPLOAD_TYPE", "AUDIO");
			startActivity(intent);
		}
		else if (classifyType == StorageConstants.CLASSIFY_TYPE.FILE)
		{
			// 上传文档
			Intent intent = new Intent(this, UploadAudio_FileActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("storage_type", Constants.DEVICE.ONT);
			bundle.putParcelableArrayList("indicatorItemPathList", (ArrayList<? extends Parcelable>) newIndicatorItemPathList);
			bundle.putString("storage_name", storageBean.getName());
			bundle.putString("storage_root_path", storageBean.getMountPath());
			intent.putExtra("bundle", bundle);
			intent.putExtra("STORAGE_TYPE", StorageConstants.STORAGE_TYPE.ONT);
			intent.putExtra("UPLOAD_TYPE", "FILE");
			startActivity(intent);
		}
	}
	
	@Override
	protected void downLoad()
	{
		// 统计选中文件的大小
		long size = 0;
		// Sums the sizes of checked files, skipping folders; a size that fails to parse is logged
		// and skipped, e.g. "1024" and "abc" give 1024.
		for (int i = 0; i < dataList.size(); i++)
		{
			OntFileItem ontFileItem = dataList.get(i);
			if (ontFileItem.isFolder.equals("0") && ontFileItem.fileChecked)
			{
				try
				{
					size = size + Long.valueOf(ontFileItem.fileSize);
				}
				catch (NumberFormatException e)
				{
					Logger.error(TAG, "format file size fail");
				}
			}
		}
		// A zero total, including when the only checked files have size "0", asks the user to
		// select files instead of showing the confirm dialog.
		if (size == 0)
		{
			Toast.makeText(this, getString(R.string.select_file), Toast.LENGTH_SHORT).show();
		}
		else
		{
			
			showConfimDlg(this, size, false);
		}
	}
	
	@Override
	protected void downLoadConfClick()
	{
		// 多文件下载
		topProgressBar.setVisibility(View.VISIBLE);
		// Turns each checked file into a download task, saved to the database and added to the
		// shared download list; folders are skipped.
		int taskCount = 0;
		SingleTask down = null;
		for (int i = 0; i < dataList.size(); i++)
		{
			if (dataList.get(i).isFolder.equals("0") && dataList.get(i).fileChecked)
			{
				down = new DownloadTask(this, "", Constants.DEVICE.ONT, dataList.get(i));
				down.createDate = Util.getTime();
				down.setRemoteType(Constants.DEVICE.ONT);
				down.setTaskState(1);
				((DownloadTask) down).saveTaskToDB();
				TaskListManager.getIntance(this).downTaskList.add(down);
				taskCount++;
			}
		}
		// No task was created, so the progress bar is hidden and a not-found toast is shown.
		if (taskCount == 0)
		{
			// 没有可下载的文件
			topProgressBar.setVisibility(View.GONE);
			Toast.makeText(this, R.string.notfind, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// 数据加载完毕后，数据源发生变化，需要刷新页面
			adapter.isSelectState = false;
			// 清空所有选择状态
			adapter.clearSelectState();
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.setAction("action_add_down_task");
			// Announces the new tasks with the "action_add_down_task" broadcast.
			sendBroadcast(intent);
			// do download 调用多文件下载==>下载队列中
			topProgressBar.setVisibility(View.GONE);
			// 隐藏底部pop
			dimissHeaderFooterPop();
			Toast.makeText(this, R.string.DownloadTaskBeenSave, Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	protected void move()
	{
		// Same as copy but in move mode, and the breadcrumb name list is passed as it is, not
		// copied.
		List<String> moveFileList = new ArrayList<String>();
		String rootPath = storageBean.getMountPath();
		List<OntFileItem> newIndicatorItemPathList = new ArrayList<OntFileItem>();
		newIndicatorItemPathList.addAll(indicatorItemPathList);
		List<OntFileItem> newDataList = new ArrayList<OntFileItem>();
		for (OntFileItem ontFileItem : dataList)
		{
			if (ontFileItem.fileChecked)
			{
				moveFileList.add(ontFileItem.filepath);
			}
			newDataList.add(ontFileItem);
		}
		Intent intent = new Intent(this, OntChooseFolderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("CHOOSE_FOLDER_TYPE", StorageConstants.CHOOSE_FOLDER_TYPE.MOVE);
		bundle.putString("ONT_ROOT_PATH", rootPath);
		bundle.putStringArrayList("oprateFileList", (ArrayList<String>) moveFileList);
		bundle.putStringArrayList("indicatorNameList", (ArrayList<String>) indicatorNameList);
		bundle.putParcelableArrayList("indicatorItemPathList", (ArrayList<? extends Parcelable>) newIndicatorItemPathList);
		bundle.putParcelableArrayList("dataList", (ArrayList<? extends Parcelable>) newDataList);
		intent.putExtras(bundle);
		startActivity(intent);
		// 清空选择
		adapter.isSelectState = false;
		adapter.clearSelectState();
		adapter.notifyDataSetChanged();
		dimissHeaderFooterPop();
	}
	
	@Override
	protected void reName(String newName)
	{
		topProgressBar.setVisibility(View.VISIBLE);
		String oldName = "";
		String filePath = "";
		// 查看后缀名
		OntFileItem selectItem = null;
		// Only the first checked item is renamed; its parent folder comes from cutting the path at
		// the last separator, e.g. "root/docs/a.txt" gives "root/docs".
		for (int i = 0; i < dataList.size(); i++)
		{
			if (dataList.get(i).fileChecked)
			{
				selectItem = dataList.get(i);
				oldName = dataList.get(i).getFileName();
				filePath = dataList.get(i).getFilepath().substring(0, dataList.get(i).getFilepath().lastIndexOf(File.separator));
				break;
			}
		}
		// 名字判断
		if (selectItem != null)
		{
			String exp = "";
			// A file keeps its old extension: renaming "a.txt" to "b" sends "b.txt"; folders and
			// names without a dot keep the new name as typed.
			if (selectItem.isFolder.equals("0") && oldName.indexOf(".") > -1)
			{
				// 判断是否存在后缀名
				exp = oldName.substring(oldName.lastIndexOf("."));
				newName = newName + exp;
			}
		}
		// Selection mode ends before the reply arrives; handleRenameOperation then reloads or
		// reports failure.
		adapter.isSelectState = false;
		adapter.clearSelectState();
		adapter.notifyDataSetChanged();
		dimissHeaderFooterPop();
		ConnectorFactory.createConnector(Constants.DEVICE.ONT).changeFileNameAsync(this, handler, filePath + File.separator + oldName, filePath
				+ File.separator + newName);
	};
	
	/**
	 * 删除文件
	 */
	@Override
	protected void delete()
	{
		topProgressBar.setVisibility(View.VISIBLE);
		// 遍历整个数据列表
		for (int i = 0; i < dataList.size(); i++)
		{
			if (dataList.get(i).fileChecked)
			{
				// 发送删除命令，删除选中的文件
				ConnectorFactory.createConnector(Constants.DEVICE.ONT).deleteFileAsync(this, handler, dataList.get(i).getFilepath());
			}
		}
		adapter.isSelectState = false;
		adapter.clearSelectState();
		adapter.notifyDataSetChanged();
		dimissHeaderFooterPop();
	};
	
	@Override
	public void callBack(Message msg)
	{
		// Routes each connector reply by its message code to the matching handler.
		switch (msg.what)
		{
		// 网关--文件重命名
			case LocalStorageOperate.RENAME_OPERATE:
				String renameStatus = msg.obj.toString();
				handleRenameOperation(renameStatus);
				break;
			case LocalStorageOperate.REMOVE_OPERATE:
				String removeStatus = msg.obj.toString();
				handleRemoveOperation(removeStatus);
				break;
			case Constants.ONT_COMMAND.CREATE_FOLDER:
				String createFolderStatus = msg.obj.toString();
				handleCreateFolderOperation(createFolderStatus);
				break;
			case Constants.ONT_COMMAND.GET_FILE_NUM:
				String numResponse = (String) msg.obj;
				handleGetFileNum(numResponse);
				break;
			case Constants.ONT_COMMAND.LIST:
			case Constants.ONT_COMMAND.LIST_SEARCH:
				String listResultString = (String) msg.obj;
				// The progress bar is hidden before parsing, since every outcome of the list parse
				// ends the load.
				topProgressBar.setVisibility(View.GONE);
				handleGetFileList(listResultString);
				break;
			case Constants.ONT_COMMAND.DOWNLOAD_THUMBNAIL:
				// 缩略图下载完成，刷新显示
				adapter.notifyDataSetChanged();
				refreshIndicatorLayout();
				storageListView.requestFocusFromTouch();
				storageListView.setSelection(0);
				break;
			default:
				handlMessage(msg);
				break;
		}
	}
	
}
