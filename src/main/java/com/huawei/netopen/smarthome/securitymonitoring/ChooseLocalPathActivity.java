/*
 * Lets the user pick a folder on phone storage or on a removable card as the save location for a
 * camera's recordings, and set a minimum free-space value. onCreate runs initData, which reads the
 * stored storage type, the device serial from the intent and the first removable storage root,
 * before initView wires the views. Tapping a storage entry goes through chooseDestFolder to
 * intoSecondFolder, which lists only subfolders; tapping a folder descends, and back or the
 * top-left button climb through returnSecondFolder or reset through rootView. resultPathInterlayer
 * is the shared current path, and null means the storage chooser is shown. Confirm stores that
 * path per device serial plus the chosen type, then finishes with RESULT_OK.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.FileAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.CameraFileBean;
import com.huawei.netopen.common.entity.StorageInfo;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.AutoSplitTextView;
import com.huawei.netopen.common.view.HorizontalListView;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备存储路径
 */
public class ChooseLocalPathActivity extends UIActivity implements
		View.OnClickListener {

	// 存储卡下的应用目录前缀
	private static final String PROJECT_PATH = "Android/data/";

	// 本地存储根视图
	private LinearLayout llLocalStorageRoot = null;
	// 滚动列表视图
	private LinearLayout llLocalStorageSecond = null;
	// 本地手机存储条目
	private LinearLayout llPhoneMemory = null;
	// 本地存储文字
	private TextView localTextView = null;
	// 存储卡存储条目
	private LinearLayout llSDCard = null;
	// 存储卡文字
	private TextView SDTextView = null;
	// 设置剩余空间
	private LinearLayout llSeRestStore = null;
	// 剩余空间
	private TextView tvRestStore = null;
	// 设备存储头部默认布局
	private View cameraMemoryTopDefault;
	// TopDefault左上角按钮
	private ImageView topleftButton;
	// TopDefault右侧按钮
	private ImageView topRightButton;
	// topdefault标题
	private TextView topcenterTitle;
	// 设备存储列表
	private ListView lvLocalStorage = null;
	// 设备存储适配器
	private FileAdapter mCMemoryListAdapter;
	// 当前目录下的文件夹列表
	private List<CameraFileBean> folderList = new ArrayList<>();

	// 存储当前路径
	private String resultPathInterlayer = null;

	// 存储卡根路径
	private String sdCardRootPath = null;

	private int visibleItemCount;

	// 当前路径目录
	private HorizontalListView horizontalListView = null;
	// 当前路径
	private LinearLayout llPathView = null;
	// 当前路径的仅当前目录
	private BaseAdapter filePathAdapter = new BaseAdapter() {

		// Recomputes the path segments from resultPathInterlayer on every call, so the breadcrumb
		// follows the current folder after each notifyDataSetChanged.
		@Override
		public int getCount() {
			return FileUtil.getPathToArray(resultPathInterlayer,
					getApplicationContext()).length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call without reusing convertView; the row shows the
			// path segment at the same position.
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			TextView title = (TextView) retval
					.findViewById(R.id.current_content_txt);
			title.setText((String) FileUtil.getPathToArray(resultPathInterlayer,
					getApplicationContext())[position]);

			return retval;
		}
	};
	// 选择的目标文件夹
	private String saveFold = "phone";
	/* 文件保存路径 */
	private String savePath = "";

	/**
	 * 100 * 1024 * 1024 = 104857600 bytes, which fits in an int. initView shows it when the stored
	 * "securitySize" preference reads 0.
	 */
	private final int SAFE_MINIMUM_STORE_VALUE = 100 * 1024 * 1024; // 100M
	// 根据配置文件显示当前状态
	// 本地存储是否选中，默认true
	private boolean saveLocation = true;
	/**
	 * Taken from the "sn" intent extra and used to build the per-device key "storagePath-" + sn
	 * under "videoDisplayState". If the extra is missing, Java string concatenation makes the key
	 * "storagePath-null".
	 */
	private String cameraDeviceSn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first, because initView reads saveLocation, sdCardRootPath and
		// cameraDeviceSn, which initData fills.
		setContentView(R.layout.activity_choose_local_path);
		initData();
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		tvRestStore = (TextView) findViewById(R.id.tv_rest_store);
		lvLocalStorage = (ListView) findViewById(R.id.lv_local_storage);
		llSeRestStore = (LinearLayout) findViewById(R.id.ll_set_rest_store);
		cameraMemoryTopDefault = findViewById(R.id.camera_memory_includ);
		topleftButton = (ImageView) cameraMemoryTopDefault
				.findViewById(R.id.topdefault_leftbutton);
		topRightButton = (ImageView) cameraMemoryTopDefault
				.findViewById(R.id.topdefault_rightbutton);
		// The new-folder button stays hidden while the storage chooser is shown. intoSecondFolder
		// and returnSecondFolder make it visible once a folder is being browsed.
		topRightButton.setImageResource(R.drawable.top_rightbutton_add);
		topRightButton.setVisibility(View.GONE);
		topcenterTitle = (TextView) cameraMemoryTopDefault
				.findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(R.string.local_storage_devices);

		llLocalStorageRoot = (LinearLayout) findViewById(R.id.ll_local_storage_root);
		llLocalStorageSecond = (LinearLayout) findViewById(R.id.ll_local_storage_second);
		// The folder list is hidden until a storage entry is tapped; rootView hides it again.
		llLocalStorageSecond.setVisibility(View.GONE);
		llPhoneMemory = (LinearLayout) findViewById(R.id.ll_phone_memory);
		localTextView = (TextView) findViewById(R.id.tv_local_storage);
		llSDCard = (LinearLayout) findViewById(R.id.ll_sdcard);
		SDTextView = (TextView) findViewById(R.id.tv_sd_memory);
		// 存储路径文字
		localTextView.setText(R.string.local_storage);
		SDTextView.setText(R.string.sd_memory);

		View divideLine = findViewById(R.id.line);
		TextView localStorageSelected = (TextView) findViewById(R.id.tv_local_storage_selected); //本地存储是否选中
		TextView tvSDMemorySelected  = (TextView) findViewById(R.id.tv_sd_memory_selected);//SD卡存储是否选中

		// saveLocation is false only when the stored type is "sdcard", so exactly one of the two
		// "selected" markers is made visible.
		if(saveLocation==true) {
			localStorageSelected.setVisibility(View.VISIBLE);
		}else{
			tvSDMemorySelected.setVisibility(View.VISIBLE);
		}

		llPathView = (LinearLayout) findViewById(R.id.ll_path_view);
		horizontalListView = (HorizontalListView) findViewById(R.id.lv_catalogue);
		// The breadcrumb reads resultPathInterlayer directly, so each navigation method calls
		// filePathAdapter.notifyDataSetChanged after changing it.
		horizontalListView.setAdapter(filePathAdapter);

		// With no removable storage found in initData, sdCardRootPath stays null, so the card
		// entry and its divider are hidden and "sdcard" cannot be chosen.
		if (StringUtils.isEmpty(sdCardRootPath)) {
			// 隐藏SD卡存储条目
			llSDCard.setVisibility(View.GONE);
			// 隐藏提示线
			divideLine.setVisibility(View.GONE);
		}
		// 根据配置文件显示安全空间值
		tvRestStore.setText(FileSizeUtil.formetFileSize(BaseSharedPreferences.getLong("securitySize")==0?SAFE_MINIMUM_STORE_VALUE:BaseSharedPreferences.getLong("securitySize"),this));
		// 手机存储
		llPhoneMemory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// saveFold is recorded before navigating so that confirm can store it as
				// "selectedType", which initData reads back on the next launch.
				saveFold = "phone";
				chooseDestFolder(saveFold);
			}
		});

		// 存储卡存储
		llSDCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveFold = "sdcard";

				chooseDestFolder(saveFold);
			}
		});

		findViewById(R.id.btn_choose_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty path means the storage chooser is still showing and no folder
						// has been entered yet, so nothing is saved.
						if (StringUtils.isEmpty(resultPathInterlayer)) {
							ToastUtil.show(ChooseLocalPathActivity.this, R.string.select_file);
						} else {
							// 存储结果到配置文件中
							setLocalStoragePath2BaseSharedPreferences(ChooseLocalPathActivity.this, resultPathInterlayer);
							// 存储本地对应的文件存储sp
							BaseSharedPreferences.setString("selectedType", saveFold);
							// The result carries moreFlag = true, which separates a confirmed
							// choice from the plain RESULT_OK sent when the screen is left without
							// confirming.
							Intent resultIntent = new Intent();
							resultIntent.putExtra("moreFlag", true);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					}
				});

		findViewById(R.id.btn_choose_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel does not close the screen. It returns to the storage chooser and
						// clears resultPathInterlayer.
						rootView();
					}
				});
		// 监听跳转到新建文件夹还是返回上级目录
		topleftButton.setOnClickListener(this);
		// The free-space row and both title-bar buttons share the activity's onClick switch.
		llSeRestStore.setOnClickListener(this);
		// 监听跳转到新建文件夹
		topRightButton.setOnClickListener(this);

		// savePath is non-empty only if a path other than the default was confirmed earlier for
		// this device. It also seeds chooseDestFolder and is one of the stop points for the back
		// key.
		savePath = BaseSharedPreferences.getString(
				"videoDisplayState", "storagePath-" + cameraDeviceSn);
		if(!StringUtils.isEmpty(savePath)) {
			findViewById(R.id.ll_video_save_path).setVisibility(View.VISIBLE);
			AutoSplitTextView tvAutoSplit = (AutoSplitTextView) findViewById(R.id.tv_video_save_path);
			tvAutoSplit.setText(ChooseLocalPathActivity.this.getString(R.string.video_save_path) + savePath);
		}
	}

	private void initData() {
		// 判断当前配置文件
		if (BaseSharedPreferences.getString("selectedType").equals(
				"sdcard")) {
			saveLocation = false;
		} else {
			saveLocation = true;
		}

		Intent mIntent = getIntent();
		if (mIntent != null) {
			cameraDeviceSn = mIntent.getStringExtra("sn");
		}
		// 初始化存储根路径
		List<StorageInfo> sdFile = FileUtil.listAvaliableStorage(getApplicationContext());
		// The loop breaks at the first removable storage. For a storage path "/storage/X" the root
		// becomes "/storage/X/Android/data/" + the package name.
		for (StorageInfo storageInfo : sdFile) {
			if (storageInfo.isbRemoveable()) {
				// 拼接可移除存储卡下的应用目录
				sdCardRootPath = storageInfo.getPath() + File.separator
						+ PROJECT_PATH
						+ BaseApplication.getInstance().getPackageName();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_set_rest_store:
				setRestStore();
				break;
			case R.id.topdefault_leftbutton:
				// If no folder is open, or FileUtil.getSDPath is empty, the screen closes with
				// RESULT_OK and no moreFlag.
				if (StringUtils.isEmpty(resultPathInterlayer)
						|| StringUtils.isEmpty(FileUtil.getSDPath())) {
					setResult(RESULT_OK);
					finish();
				} else {
					// At either storage root the view returns to the chooser; anywhere deeper it
					// moves up one level.
					if (resultPathInterlayer.equals(FileUtil.getSDPath())
							|| resultPathInterlayer.equals(sdCardRootPath)) {
						rootView();
					} else {
						returnSecondFolder(resultPathInterlayer);
					}
				}
				break;
			case R.id.topdefault_rightbutton:
				newFile();
				break;
			default:
				break;
		}
	}

	/**
	 * 新建文件夹
	 */
	private void newFile() {
		final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(
				this, true);
		builder.setTitle(R.string.new_folder);
		builder.setMessage(R.string.input_new_folder);
		//限制名字长度
		builder.setEdtTextLength(32);
		DismissDialog negativeButtonListener = new DismissDialog();
		builder.setNegativeButton(getString(R.string.cancel),
				negativeButtonListener);

		builder.setPositiveButton(getString(R.string.topRightConfirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String inputFolderName = builder.getEditValue();
						// A true result from VerificationUtil.checkName is treated as illegal
						// characters. Emptiness is tested only after that check passes.
						if (VerificationUtil.checkName(inputFolderName)) {
							ToastUtil.show(ChooseLocalPathActivity.this, R.string.contains_illegal_characters_tip);
						} else {
							// 文件夹名称不能为空
							if (StringUtils.isEmpty(inputFolderName)) {
								ToastUtil.show(ChooseLocalPathActivity.this, R.string.input_new_folder_name);
							} else {
								createFolder(inputFolderName);
							}
						}

					}
				});
		builder.create().show();
	}

	/**
	 * 选择图标切换
	 *
	 * @param selectedItem
	 */
	private void selectedRadioImg(int selectedItem) {
		// Clears every bean's flag and then marks only the tapped row, so at most one folder shows
		// as selected.
		clearSelected();
		mCMemoryListAdapter.getItem(selectedItem).setSelect(true);
		mCMemoryListAdapter.notifyDataSetChanged();
	}

	public int getVisibleItemCount() {
		return visibleItemCount;
	}

	public void setVisibleItemCount(int visibleItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	/**
	 * Makes rootPath the current path and rebuilds folderList in place, keeping only directories.
	 * If listFiles returns null, for example on an unreadable path, the list is left empty. A new
	 * FileAdapter is set on each call, and its item click calls this method again, which gives
	 * recursive descent.
	 */
	private void intoSecondFolder(String rootPath) {
		llPathView.setVisibility(View.VISIBLE);
		resultPathInterlayer = rootPath;

		folderList.clear();
		llLocalStorageRoot.setVisibility(View.GONE);
		topRightButton.setVisibility(View.VISIBLE);
		llLocalStorageSecond.setVisibility(View.VISIBLE);
		// 获得根目录
		File rootFolder = new File(rootPath);
		// 获得根目录下所有的文件或文件夹
		File[] files = rootFolder.listFiles();
		if (null != files) {
			int count = files.length;
			for (int i = 0; i < count; i++) {
				File file = files[i];
				// 判断当前路径是否为文件或文件夹
				if (file.isDirectory()) {
					CameraFileBean cameraFileBean = new CameraFileBean();
					cameraFileBean.setFileName(file.getName());
					cameraFileBean.setPath(file.getPath());
					cameraFileBean.setDate(Util.getTimeStr(file.lastModified()));
					folderList.add(cameraFileBean);
				}
			}
		}
		// 展示当前路径的数据
		mCMemoryListAdapter = new FileAdapter(this, folderList);
		lvLocalStorage.setAdapter(mCMemoryListAdapter);
		lvLocalStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单选框变更
				CameraFileBean mCBean = folderList.get(position);
				String cameraStoragePath = mCBean.getPath();
				resultPathInterlayer = cameraStoragePath;
				//换图标
				selectedRadioImg(position);
				// The tapped folder becomes resultPathInterlayer, so pressing confirm here saves
				// the folder that is currently open.
				intoSecondFolder(cameraStoragePath);
			}
		});

		filePathAdapter.notifyDataSetChanged();
	}

	/**
	 * 创建文件夹
	 *
	 * @param inputFolderName
	 */
	private void createFolder(String inputFolderName) {
		// folderList is created at declaration and only ever cleared, so this check always passes.
		if (null != folderList) {
			CameraFileBean cameraFileBean = new CameraFileBean();
			cameraFileBean.setFileName(inputFolderName);
			cameraFileBean.setPath(resultPathInterlayer + File.separator
					+ inputFolderName);

			File file = new File(resultPathInterlayer + File.separator
					+ inputFolderName);
			// An existing entry of that name, file or folder, only produces a toast; nothing is
			// created or added.
			if (file.exists()) {
				//添加提示语：the path exists
				ToastUtil.show(ChooseLocalPathActivity.this, R.string.the_path_exists);
			} else {
				// mkdirs also creates missing parents. On success the new bean is appended and the
				// adapter refreshed without listing the folder again. The adapter exists here
				// because the create button is visible only after intoSecondFolder or
				// returnSecondFolder has set it.
				if (file.mkdirs()) {
					cameraFileBean.setDate(Util.getTimeStr(file.lastModified()));
					folderList.add(cameraFileBean);
					mCMemoryListAdapter.setList(folderList);
					mCMemoryListAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(getApplicationContext(), R.string.insufficient_permissions_create_directory);
				}

			}
		}
	}

	/**
	 * 清楚所有选中
	 */
	private void clearSelected() {
		// Does nothing before the first folder listing has created mCMemoryListAdapter.
		if (null != folderList) {
			if (null != mCMemoryListAdapter) {
				for (CameraFileBean bean : folderList) {
					bean.setSelect(false);
				}
				mCMemoryListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 点击后关闭对话框
	 */
	private static class ButtonOnClickListener implements View.OnClickListener {

		/**
		 * Being a static nested class, the listener holds only the dialog and no reference to the
		 * activity.
		 */
		private Dialog dialog;

		public ButtonOnClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 设置安全剩余空间
	 */
	private void setRestStore() {
		LayoutInflater factory = LayoutInflater.from(this);
		// 用于设置剩余空间的自定义对话框
		final AppBasicDialog dialog = new AppBasicDialog(this, R.style.appBasicDialog);
		// 获得dialog的view
		final View view =
				factory.inflate(R.layout.dialog_bandwidth, null);
		// 将layout加入到dialog中
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Reuses the bandwidth dialog layout for a megabyte value and hides its tips line.
		view.findViewById(R.id.set_totalband_tips).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.remaining_space_remind);
		// 获取确定按钮
		Button btnDialogOK = (Button) view.findViewById(R.id.positive_btn);
		btnDialogOK.setText(R.string.dialog_OK);
		btnDialogOK.setTextColor(getResources().getColor(R.color.linkhome_blue));
		btnDialogOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获得的是mb
				String safetyValve = ((EditText) view
						.findViewById(R.id.edit_bandwidth)).getText().toString();

				// Empty input is ignored and the dialog stays open; text that is not a positive
				// integer only shows a toast.
				if (!StringUtils.isEmpty(safetyValve)) {
					// A valid entry is stored in bytes: for example, "200" becomes 200 * 1048576 =
					// 209715200 as a long. That stored value is then formatted for display before
					// the dialog closes.
					if (!VerificationUtil.checkPositiveInteger(safetyValve)) {
						ToastUtil.show(ChooseLocalPathActivity.this, R.string.input_values_cannot_be_empty);
					} else {
						//保存剩余空间大小
						BaseSharedPreferences.setLong("securitySize", 1048576L * Long.parseLong(safetyValve));
						// 更改显示
						tvRestStore.setText(FileSizeUtil.formetFileSize(BaseSharedPreferences.getLong("securitySize"), ChooseLocalPathActivity.this));
						dialog.dismiss();
					}
				}
			}
		});
		((Button) view.findViewById(R.id.negative_btn)).setText(R.string.dialog_Cancle);
		((Button) view.findViewById(R.id.negative_btn)).setTextColor(getResources().getColor(R.color.linkhome_blue));
		// The cancel button only dismisses the dialog and leaves the stored value unchanged.
		View.OnClickListener buttonOnClickListener = new ButtonOnClickListener(dialog);
		// 点击取消按钮
		((Button) view.findViewById(R.id.negative_btn))
				.setOnClickListener(buttonOnClickListener);
		dialog.show();
	}

	private void returnSecondFolder(String endPath) {
		llPathView.setVisibility(View.VISIBLE);
		folderList.clear();
		llLocalStorageRoot.setVisibility(View.GONE);
		topRightButton.setVisibility(View.VISIBLE);
		llLocalStorageSecond.setVisibility(View.VISIBLE);
		// Cuts at the last separator to get the parent path, for example "/a/b/c" becomes "/a/b".
		// If the cut leaves an empty string, resultPathInterlayer keeps its old value.
		String prevPath = endPath.substring(0, endPath.lastIndexOf(File.separator));
		if (!StringUtils.isEmpty(prevPath)) {
			resultPathInterlayer = prevPath;
		}
		// 获得根目录
		File rootFolder = new File(prevPath);
		// 获得根目录下所有的文件或文件夹
		File[] files = rootFolder.listFiles();
		// Lists the parent with the same directory-only rule as intoSecondFolder, and attaches the
		// same descend-on-tap listener.
		if (null != files) {
			int count = files.length;
			for (int i = 0; i < count; i++) {
				File file = files[i];
				// 判断当前路径是否为文件或文件夹
				if (file.isDirectory()) {
					CameraFileBean cameraFileBean = new CameraFileBean();
					cameraFileBean.setFileName(file.getName());
					cameraFileBean.setPath(file.getPath());
					cameraFileBean.setDate(Util.getTimeStr(file.lastModified()));
					folderList.add(cameraFileBean);
				}
			}
		}
		// 展示当前路径的数据
		mCMemoryListAdapter = new FileAdapter(this, folderList);
		lvLocalStorage.setAdapter(mCMemoryListAdapter);
		lvLocalStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单选框变更
				CameraFileBean mCBean = folderList.get(position);
				resultPathInterlayer = mCBean.getPath();
				//换图标
				selectedRadioImg(position);
				intoSecondFolder(resultPathInterlayer);
			}
		});

		filePathAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back are passed to the superclass.
		boolean result = true;
		// Back closes the screen only when no folder is open. At a storage root or at the saved
		// savePath it returns to the chooser; otherwise it moves up one level and consumes the key
		// by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (StringUtils.isEmpty(resultPathInterlayer)) {
				setResult(RESULT_OK);
				result = super.onKeyDown(keyCode, event);
			} else {
				if (resultPathInterlayer.equals(FileUtil.getSDPath())
						|| resultPathInterlayer.equals(sdCardRootPath)
						|| resultPathInterlayer.equals(savePath)) {
					rootView();
				} else {
					returnSecondFolder(resultPathInterlayer);
				}
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * 退回到跟视图
	 */
	private void rootView() {
		// Setting resultPathInterlayer to null is the state that confirm, back and the top-left
		// button check to recognise the chooser.
		llPathView.setVisibility(View.GONE);
		resultPathInterlayer = null;
		topRightButton.setVisibility(View.GONE);
		llLocalStorageRoot.setVisibility(View.VISIBLE);
		llLocalStorageSecond.setVisibility(View.GONE);
	}

	/**
	 * 当前路径存入配置文件
	 *
	 * @param mContext
	 */
	public void setLocalStoragePath2BaseSharedPreferences(Context mContext, String resultPath) {
		// Choosing the default camera path stores an empty string. initView then skips the
		// saved-path line, and chooseDestFolder sees a path that does not exist, so it falls back
		// to the storage root.
		String defaultPath = FileUtil.getCameraDefautFilePath(mContext);
		if (defaultPath.equals(resultPath)) {
			// 设备存储路径与默认存储路径一致，无需存储该字段
			BaseSharedPreferences.setString("videoDisplayState", "storagePath-" + cameraDeviceSn, "");
		} else {
			BaseSharedPreferences.setString("videoDisplayState", "storagePath-" + cameraDeviceSn, resultPath);
		}
	}

	// 选中的存储卡存储目标文件夹
	private void chooseDestFolder(String type) {
		// 判断当前存储的路径是否正确
		File file = new File(savePath);
		// A missing savePath, including the empty default, starts browsing at the root of the
		// tapped storage.
		if (!file.exists()) {
			if ("sdcard".equals(type)) {
				savePath = sdCardRootPath;
			} else {
				savePath = FileUtil.getSDPath();
			}
		} else {
			// A saved path lying on the other storage is replaced by the tapped storage's root.
			// For example, a saved phone path followed by tapping the card becomes sdCardRootPath.
			// Otherwise browsing resumes in the saved folder. savePath is overwritten either way,
			// so the next tap starts from the new value.
			if (savePath.startsWith(FileUtil.getSDPath()) && "sdcard".equals(type)) {
				savePath = sdCardRootPath;
			} else if (sdCardRootPath != null && savePath.startsWith(sdCardRootPath) && "phone".equals(type)) {
				savePath = FileUtil.getSDPath();
			}
		}
		intoSecondFolder(savePath);

	}

}
