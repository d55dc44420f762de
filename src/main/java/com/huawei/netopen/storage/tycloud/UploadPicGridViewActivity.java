/*
 * Lets the user tick local images in a grid and queues one upload task per ticked image, either to
 * the ONT network drive or to storage type 5002, whose paths are shown under the family_ecloud
 * name. onCreate reads the launch intent to fix the root path, target folder id and displayed
 * destination, then binds the grid to the image list from GetSystemPicsUtil. Taps flip each
 * FileInfo's checked flag and keep dirSet in step. The upload button turns dirSet into saved
 * UploadTasks, adds them to TaskListManager, broadcasts "action_add_up_task" and finishes. A
 * connectivity receiver lives from onCreate to onDestroy, and a popup explains quick upload.
 */
package com.huawei.netopen.storage.tycloud;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectUploadPicSimpleAdapter;
import com.huawei.netopen.common.entity.FileInfo;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.parameter.UploadTaskParameter;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.http.CloudMessageSender;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.sc.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description:<br>
 * 
 *           getSystemPicsUtil.localImgFileList()取得的是全部图片的路径，
 *            使用setChecked 标记图片是否被选中，选中的图片路径存入dirSet，
 *            点击上传后为每张选中的图片创建上传任务。<br>
 */
public class UploadPicGridViewActivity extends UIActivity {

	/**
	 * what code for the task-insert toast in MyHandler; it must stay distinct from 0, 1 and
	 * Constants.ONT_COMMAND.UPLOAD_FILE, which share the same switch.
	 */
	private static final int INSERTTASK_SUCCESS = 2;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregisterReceiver throws if the receiver was never registered.
	 */
	private Networkstate networkstate;
	/**
	 * Holds the destination path on screen; for ONT uploads its text at click time becomes the
	 * remote path, and onActivityResult can replace it.
	 */
	private TextView chooseSavePath;
	private static final String TAG = "UploadPicGridViewActivity";

	private GridView gridView;
	private SelectUploadPicSimpleAdapter simpleAdapter;

	/**
	 * The adapter gets this same list object, so checked flags set in the click listener show up
	 * after notifyDataSetChanged.
	 */
	private List<FileInfo> list = new ArrayList<FileInfo>(); // list表示的是全部照片的路径
	/**
	 * Being a set, a path is held at most once, so each distinct selected image yields exactly one
	 * upload task.
	 */
	private Set<String> dirSet = new HashSet<String>();// 存储所选中的图片路径

	private Bitmap defaultBitmap;
	private View telecomTopdefault;
	private ImageView topleftButton;
	private TextView topcenterTitle;
	private Button uploadBut;
	private Button speedUploadBut;
	private String rootPath;
	/**
	 * Stays 0 unless the bundle's title item carries a folder id; used as the parent id of ONT
	 * tasks.
	 */
	private long folderId = 0;

	private String uploadDefaultPath = null;
	private OntFileItem curinfo = null;

	private List<OntFileItem> linePathList = new ArrayList<OntFileItem>();
	/**
	 * Selects the ONT branch or the 5002 branch here and again in the upload and quick-upload
	 * buttons.
	 */
	private int storageType;
	private TextView knowIt;
	private View quicklyJiasView;

	/**
	 * Created once by initQuickPopwindow at the end of onCreate; showQuickPopwindow and the knowIt
	 * listener expect it non-null.
	 */
	private PopupWindow quickPop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_upload_pic);

		networkstate = new Networkstate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(networkstate, filter);

		GetSystemPicsUtil picUtil = new GetSystemPicsUtil(this, 0);
		Intent launchIntent = getIntent();
		// A missing extra falls back to 5002, so a bundle without a type is read as the 5002 case.
		storageType = launchIntent.getIntExtra("storage_type",
				5002);
		Bundle bundle = launchIntent.getBundleExtra("bundle");
			
		// Without a bundle neither branch runs, so rootPath and uploadDefaultPath stay null.
		if ((null != bundle) && storageType == Constants.DEVICE.ONT) {// 当文件保存在网络硬盘上
			rootPath = bundle.getString("storage_root_path");
			linePathList = (List<OntFileItem>) bundle
					.getSerializable("folderPathList");
			curinfo = (OntFileItem) bundle.getSerializable("title");

			// 获取传入的默认路径
			String path = bundle.getString("defaultPath");
			if (null != path) {
				uploadDefaultPath = path;
				Logger.debug("uploadDefaultPath--159",
						"uploadDefaultPath is not null.");
			}
			
			// Only null and empty ids are screened; a non-empty id must be a decimal number for
			// Long.valueOf. When it is, the item's file path overrides any defaultPath.
			if (null != curinfo 
				      && curinfo.getFolderId() != null 
				      && !curinfo.getFolderId().isEmpty()) {
				folderId = Long.valueOf(curinfo.getFolderId());
				uploadDefaultPath = curinfo.getFilepath();
			}
		} else if ((null != bundle) 
			       && (storageType == 5002)) {// 当文件保存在家庭云上的处理
			rootPath = bundle.getString("storage_root_path");
			linePathList = (List<OntFileItem>) bundle
					.getSerializable("linePathList");
			curinfo = (OntFileItem) bundle.getSerializable("title");

			// The displayed path is the family_ecloud name plus "/" and each element's info, e.g.
			// elements "a" and "b" give "<family_ecloud>/a/b".
			if ((linePathList != null) && (!linePathList.isEmpty())) {
				uploadDefaultPath = getString(R.string.family_ecloud);
				for (int i = 0; i < linePathList.size(); i++) {
					uploadDefaultPath += "/" + linePathList.get(i).getInfo();
				}
			} else {
				uploadDefaultPath = getString(R.string.family_ecloud);
			}

			if ((curinfo != null) 
				&& (curinfo.getFolderId())!= null 
				&& (!curinfo.getFolderId().isEmpty())) {
				folderId = Long.valueOf(curinfo.getFolderId());
			}
		} else {
			// The path text is then set to null and folderId stays 0.
			Logger.warn("UploadPicGridViewActivity--157", "CANNOT get current path info from list page");
		}

		telecomTopdefault = findViewById(R.id.select_upload_pic_header);
		topcenterTitle = (TextView) telecomTopdefault
				.findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(R.string.select_picture);
		topleftButton = (ImageView) telecomTopdefault
				.findViewById(R.id.topdefault_leftbutton);
		topleftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		chooseSavePath = (TextView) findViewById(R.id.select_upload_pic_text);
		chooseSavePath.setText(uploadDefaultPath);
		chooseSavePath.setTextColor(getResources().getColor(R.color.white87));
		chooseSavePath.setClickable(false);
		chooseSavePath.setBackgroundColor(getResources().getColor(R.color.storage_type_gray));
		
		// Reassigned before the adapter is built, so the adapter and click listener share this
		// returned list.
		list = picUtil.localImgFileList();
		gridView = (GridView) findViewById(R.id.select_upload_pic_gridview);

		try {
			// Placeholder thumbnail width is a quarter of the screen minus 100 px, in integer
			// division: 1080 px gives (1080-100)/4 = 245.
			defaultBitmap = picUtil.getPathBitmap3(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.null_bg),
					(getScreenWidth() - 100) / 4);
		} catch (FileNotFoundException e) {
			// On failure defaultBitmap stays null and is passed to the adapter as is.
			Logger.error(TAG, "", e);
		}

		simpleAdapter = new SelectUploadPicSimpleAdapter(
				UploadPicGridViewActivity.this, list, getScreenWidth(),
				defaultBitmap, gridView);
		gridView.setAdapter(simpleAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips the item's flag and adds or removes its path, so the flag and
				// dirSet membership always match.
				boolean state = list.get(position).isChecked();
				if (!state) {
					list.get(position).setChecked(true);
					dirSet.add(list.get(position).getPath());
				} else {
					list.get(position).setChecked(false);
					dirSet.remove(list.get(position).getPath());
				}
				simpleAdapter.notifyDataSetChanged();
			}
		});
		uploadBut = (Button) findViewById(R.id.select_upload_pic_uploadButton);
		uploadBut.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// 新增缓存任务列表
				if (!dirSet.isEmpty()) {
					if (storageType == Constants.DEVICE.ONT) { // 数据是从网盘请求过来的
						UploadTaskParameter upTask = new UploadTaskParameter();
						upTask.setParentId(folderId);
						upTask.setTaskType("upload");
						upTask.setRemoteType(Constants.DEVICE.ONT);
						upTask.setRemotePath(chooseSavePath.getText()
								.toString());

						// All tasks share the single UploadTaskParameter built above, so they get
						// the same parent id and remote path.
						for (String filePath : dirSet) {
							UploadTask uptask = new UploadTask(filePath,
									UploadPicGridViewActivity.this, upTask);
							// State 1 is set before saveTaskToDB so the stored row carries it; the
							// ONT remote type is set only after saving.
							uptask.setTaskState(1);
							uptask.saveTaskToDB();
							uptask.setRemoteType(Constants.DEVICE.ONT);
							TaskListManager
									.getIntance(UploadPicGridViewActivity.this).upTaskList
									.add(uptask);
						}

					} else {
						// Unlike the ONT branch, the parent id is re-parsed from curinfo (0 when
						// absent) and no remote path is set.
						UploadTaskParameter upTask = new UploadTaskParameter();

						if (curinfo != null && curinfo.getFolderId() != null
								&& !curinfo.getFolderId().isEmpty()) {
							upTask.setParentId(Long.parseLong(curinfo
									.getFolderId()));
						} else {
							upTask.setParentId(0);
						}

						upTask.setTaskType("upload");
						upTask.setRemoteType(5002);

						for (String filePath : dirSet) {
							UploadTask uptask = new UploadTask(filePath,
									UploadPicGridViewActivity.this, upTask);
							uptask.setTaskState(1);
							uptask.saveTaskToDB();
							TaskListManager
									.getIntance(UploadPicGridViewActivity.this).upTaskList
									.add(uptask);
						}
					}

					// Broadcast after every task is in upTaskList, so receivers of
					// "action_add_up_task" see the full batch.
					Intent intent = new Intent();
					intent.setAction("action_add_up_task");
					sendBroadcast(intent);
					ToastUtil.showToastByApplication(getString(R.string.up_task_has_save));
					finish();

				} else {
					ToastUtil.show(UploadPicGridViewActivity.this,
							R.string.none_file);
				}
			}
		});

		// 网盘时该按钮用作取消，否则显示加速上传说明
		speedUploadBut = (Button)findViewById(R.id.select_pic_quick_upload);
		// For ONT the second button only closes the screen; otherwise it toggles the quick-upload
		// popup.
		if(storageType == Constants.DEVICE.ONT) {
			speedUploadBut.setText(R.string.cancel);
			speedUploadBut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();		
					}
			});
		} else {
			speedUploadBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showQuickPopwindow();
				}
			});
		}

		// Runs last; the popup must exist before the quick-upload button can be clicked.
		initQuickPopwindow();
	}

	// 处理选择保存路径后的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads "desPath" from the "ok" bundle; a null path falls back to the family_ecloud name.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getBundleExtra("ok");
			String selectedPath = bundle.getString("desPath");
			if(selectedPath!= null){
				chooseSavePath.setText(selectedPath);
			}else{
				chooseSavePath.setText(getString(R.string.family_ecloud));
			}
		}
	}
	/**
	 * Returns the full screen width in pixels.
	 */
	public int getScreenWidth() {
		// Width of the default display; used for both the placeholder size and the adapter's
		// layout.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		Logger.error("171--width", width+"");
		return width;
	}

	/**
	 * 新增加速上传功能初始化入口
	 */
	@SuppressLint("InflateParams")
	public void initQuickPopwindowView() {
		// Inflated without a parent, so no parent layout params apply to the popup content.
		quicklyJiasView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_jiasu, null);

		knowIt =(TextView)quicklyJiasView.findViewById(R.id.know_quick);
		knowIt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						quickPop.dismiss();
					}
		});
	}

	private void initQuickPopwindow() {
		// 先初始化界面
		initQuickPopwindowView(); // 初始化加速功能界面

		// The popup is sized to its content.
		quickPop = new PopupWindow(quicklyJiasView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// 设置点击屏幕其他地方时能关闭相关面板
		quickPop.setFocusable(true);
		// Focus, outside touch and the background drawable set below act together so a touch
		// outside the panel closes it.
		quickPop.setOutsideTouchable(true);
		quickPop.update();

		// 设置背景
		quickPop.setFocusable(true);
		quickPop.setBackgroundDrawable(new PaintDrawable());
	}
	
	/**
	 * 显示或关闭加速上传说明面板
	 */
	private void showQuickPopwindow() {
		// A click opens the panel when it is hidden and closes it when shown, centred on the
		// screen.
		if (!quickPop.isShowing()) {
			quickPop.showAtLocation(quicklyJiasView, Gravity.CENTER, 0, 0);
		} else {
			quickPop.dismiss();
		}
	}

	// 取消图片加载并注销网络状态广播接收者
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's loading is cancelled before the receiver is removed; simpleAdapter is null
		// only if onCreate failed before creating it.
		if (simpleAdapter != null) {
			simpleAdapter.cancel();
		}
		unregisterReceiver(networkstate);
	}

	// 更新UI
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		/**
		 * Filled through the setters below and read only when UPLOAD_FILE messages arrive.
		 */
		private boolean mNeedCloudNotify = false;
		private Set<String> mLocalFiles;
		private String ontSavePath;
		private int num = 0;

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				Logger.error("finished", "OK");
				ToastUtil.show(UploadPicGridViewActivity.this,R.string.operate_sucess);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				
				break;
			case INSERTTASK_SUCCESS:
				ToastUtil.show(UploadPicGridViewActivity.this,R.string.cloud_inserttask_sucess);

				break;
			case 1:
				ToastUtil.show(UploadPicGridViewActivity.this,R.string.operate_falied);

				break;
			case Constants.ONT_COMMAND.UPLOAD_FILE:
				// num counts UPLOAD_FILE messages, and the cloud notify is sent once the count
				// equals dirSet's size and the flag is set. Each message also calls finish.
				num++;
				if((num == dirSet.size()) && mNeedCloudNotify) {
					Logger.debug("UploadPicGridViewActivity--461", "send message to messageCenter:");
					CloudMessageSender sender = new CloudMessageSender(UploadPicGridViewActivity.this);
					sender.sendCloudNotify(mLocalFiles, rootPath, ontSavePath);
				}
				ToastUtil.show(UploadPicGridViewActivity.this,R.string.upload_successful);
				finish();
				break;
			default:
				break;
			}
		}

		/**
		 * Enables the cloud notify sent when the last UPLOAD_FILE message arrives.
		 */
		protected void setNeedCloudNotify(boolean needCloudNotify) {
			mNeedCloudNotify = needCloudNotify;
		}
		
		protected void setLocalFiles(Set<String> localFiles) {
			mLocalFiles = localFiles;
		}
		
		protected void setOntSavePath(String savePath) {
			ontSavePath = savePath;
		}
	}
	
	public class Networkstate extends BroadcastReceiver {

		// 网络连接变化时，网络异常则提示
		@Override
		public void onReceive(Context context, Intent intent) {
			// A toast appears only when the network is judged abnormal; regaining a connection
			// shows nothing.
			if (!NetworkUtils.isNetworkNormal(UploadPicGridViewActivity.this)) {
				ToastUtil.show(UploadPicGridViewActivity.this,
						R.string.network_err);
			}

		}
	}
}
