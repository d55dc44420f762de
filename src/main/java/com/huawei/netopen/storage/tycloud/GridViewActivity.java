/*
 * Lets the user pick which picture folders to back up automatically. onCreate loads the folder
 * list from GetSystemPicsUtil.imgFileList and checks the folders whose names are in the saved
 * "preparedFolder"/"forders" set, using that set as dirSet. Each grid tap flips an item's checked
 * flag and adds or removes its name in dirSet. The commit button writes dirSet back to the same
 * preference and closes the screen. The other public methods are file-system helpers that walk
 * directories, find pictures by extension and filter out paths in the "uploadFile"/"uploadFileSet"
 * record; none of them touch the views.
 */
package com.huawei.netopen.storage.tycloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectFileAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.getsystempicsource.FileTraversal;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("DefaultLocale")
public class GridViewActivity extends UIActivity {       
	private static final String TAG = "GridViewActivity";
	private View telecomTopdefault;
	private TextView topcenterTitle;
	private ImageView topleftButton;
	private Button commitBut;
	
	private SelectFileAdapter simpleAdapter; 
	private List<FileTraversal> list = new ArrayList<FileTraversal>();
	private Set<String> dirSet = new HashSet<String>();
	/**
	 * Filled by initStorageData with the top-level non-hidden folders of external storage, mapped
	 * from name to absolute path.
	 */
	private Map<String, String> storageFileMap = new HashMap<String, String>();
	
	private Bitmap defaultBitmap = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selectautobak);
        GridView gridview = (GridView) findViewById(R.id.gridview_select_folder);
        
        telecomTopdefault = this.findViewById(R.id.choicefileone);
		topcenterTitle = (TextView) telecomTopdefault
				.findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(R.string.momery_manager);
		// This second setText replaces the first, so the title shown is select_auto_copy_dcim.
		topcenterTitle.setText(R.string.select_auto_copy_dcim);
		topleftButton = (ImageView) telecomTopdefault
				.findViewById(R.id.topdefault_leftbutton);
		topleftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        commitBut = (Button) findViewById(R.id.copy_commit_button);
        // The label is selected text + count + space + folder-count text; it starts at 0 and is
        // rewritten after a restore and after every tap.
        commitBut.setText(getString(R.string.select_auto_selected)+0+" "+getString(R.string.select_auto_selected_dcim_num));
        commitBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The old saved set is removed first, so committing with nothing selected leaves
				// no key at all instead of a stale selection.
				if(BaseSharedPreferences.contains("preparedFolder", "forders")){
					BaseSharedPreferences.remove("preparedFolder", "forders");
				}
				if(dirSet.size()<1){
					Logger.debug(TAG,"no item selected number = "+dirSet.size());
				}else{
					BaseSharedPreferences.setStringSet("preparedFolder", "forders", dirSet);
				}
				finish();
			}
		});
        
        GetSystemPicsUtil getSystemPicsUtil = new GetSystemPicsUtil(GridViewActivity.this, 0);
        try {
        	// The placeholder bitmap is made from null_bg with (screen width - 100) / 4 as the
        	// second argument, for example 245 for a 1080-pixel screen; if loading fails it stays
        	// null and is passed to the adapter that way.
        	defaultBitmap = getSystemPicsUtil.getPathBitmap3(BitmapFactory.decodeResource(getResources(), R.drawable.null_bg), (getScreenWidth()-100)/4);
		} catch (FileNotFoundException e) {
			Logger.error(TAG, "", e);
		}
        list = getSystemPicsUtil.imgFileList();
        if(BaseSharedPreferences.contains("preparedFolder", "forders")){
        	Set<String> folderSets = BaseSharedPreferences.getStringSet("preparedFolder", "forders");
        	// dirSet now refers to the set returned from preferences, so later taps add to and
        	// remove from that object.
        	dirSet = folderSets;
        	for(FileTraversal f : list){
        		// Items are matched by getFileNames(), the same value the tap handler stores, so a
        		// restored selection shows as checked.
        		if(folderSets.contains(f.getFileNames())){
        			f.setChecked(true);
        		}
        	}
        }
        
        if(!dirSet.isEmpty()){
        	commitBut.setText(getString(R.string.select_auto_selected)+dirSet.size()+" "+getString(R.string.select_auto_selected_dcim_num));
        }
        simpleAdapter = new SelectFileAdapter(GridViewActivity.this, list, getScreenWidth(), defaultBitmap, gridview);
		gridview.setAdapter(simpleAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,// The AdapterView
														// where the
														// click happened
					View view,// The view within the AdapterView that was
								// clicked
					int position,// The position of the view in the adapter
					long id// The row id of the item that was clicked
			) {
				// A tap toggles: an unchecked item becomes checked and its name is added; a
				// checked item is cleared and its name removed, skipping a null name.
				boolean isChecked = list.get(position).isChecked();
				if (!isChecked) {
					list.get(position).setChecked(true);
					dirSet.add(list.get(position).getFileNames());
				} else {
					list.get(position).setChecked(false);
					String filename = list.get(position).getFileNames();
					if(filename != null){
						dirSet.remove(filename);
					}
				}
				// Redraws the grid so the new checked state appears.
				simpleAdapter.notifyDataSetChanged();
				
				if(dirSet != null){
					commitBut.setText(getString(R.string.select_auto_selected)+dirSet.size()+" "+getString(R.string.select_auto_selected_dcim_num));
				}
			}
		});
    
	}
	
	/**
	 * Width in pixels of the default display, used for the placeholder size and passed to the
	 * adapter.
	 */
	public int getScreenWidth() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	public List<String> getAllPicDir() {
		return null;
	}

	public void show() {
		
	}

	public List<String> getSelectDirs() {
		return null;
	}
	
	/**
	 * Same rule as in BakToCloudFliter: all file paths under srcDirPath minus the recorded
	 * uploads, or null when the walk finds nothing.
	 */
	public Set<String> getUnloadFile(String srcDirPath, Context context)
	{
		Set<String> fileSet = new HashSet<String>();
		fileSet = getAllFilePath(srcDirPath, fileSet);
		
		if (fileSet == null || fileSet.isEmpty()) 
		{
			fileSet = null;
		} 
		else 
		{
			Set<String> uploadFileSet = BaseSharedPreferences.getStringSet("uploadFile", "uploadFileSet");
			if (uploadFileSet != null) 
			{
				for (String filePath : uploadFileSet) 
				{
					if (fileSet.contains(filePath)) 
					{
						fileSet.remove(filePath);
					}
				}
			}
		}
		
		return fileSet;
		
	}
	/**
	 * Recurses into subdirectories and adds every regular file's absolute path to the caller's
	 * set, which is also returned; a non-directory path is added as itself, and a directory that
	 * cannot be listed adds nothing.
	 */
	public Set<String> getAllFilePath(String dirPath, Set<String> fileSet)
	{
		File file = new File(dirPath);
		if (!file.isDirectory()) 
		{
			fileSet.add(file.getAbsolutePath());
		} 
		else 
		{
			File[] files = file.listFiles();
			if (files == null)
			{
				return fileSet;
			}
			for (File fl : files) 
			{
				if (fl.isDirectory()) 
				{
					getAllFilePath(fl.getAbsolutePath(), fileSet);
				} 
				else 
				{
					fileSet.add(fl.getAbsolutePath());
				}
			}
		}
		return fileSet;
	}
	/**
	 * Merges the given paths into the stored upload record and writes it back.
	 */
	public void updateRecorde(Set<String> newUploadFileSet, Context context)
	{
		Set<String> uploadFileSet = BaseSharedPreferences.getStringSet("uploadFile", "uploadFileSet");
		for (String filePath : newUploadFileSet) 
		{
			uploadFileSet.add(filePath);
		}

		BaseSharedPreferences.setStringSet("uploadFile", "uploadFileSet", uploadFileSet);
	}
	public void getFiles(String dirPath)
	{
		File dir = new File(dirPath);
		if (dir.isDirectory()) 
		{
			File[] files = dir.listFiles();
			if (files == null)
			{
				return;
			}
			for (File fl : files)
			{
				if (fl.isDirectory())
				{
					getFiles(fl.getAbsolutePath());
				} 
			}
		}
	}
	/**
	 * Looks only at the direct children of dirPath: each non-hidden subdirectory goes in as name
	 * to absolute path, and the passed map is returned, unchanged if the directory cannot be
	 * listed.
	 */
	public Map<String, String> getDirFiles(String dirPath, Map<String, String> fileInfo)
	{
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null)
		{
			return fileInfo;
		}
		for (File fl : files)
		{
			// 跳过隐藏文件夹
			if (fl.isDirectory() && !fl.getName().startsWith("."))
			{
				fileInfo.put(fl.getName(), fl.getAbsolutePath());
			}
		}
		return fileInfo;
	}
	
	public void initStorageData() 
	{
		// Reads the storage root only when external storage is mounted; otherwise storageFileMap
		// keeps its previous contents.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			storageFileMap = getDirFiles(rootPath, storageFileMap);
		}
	}
	
	/**
	 * @see 判断文件是否为图片
	 */
	public boolean ifContainsPic(String filePath)
	{
		// Matching is by suffix after lowercasing with Locale.US, so "IMG_1.JPG" counts as a
		// picture but "photo.jpg.bak" does not.
		String[] PicExtensions = {".png", ".jpg", ".bmp", ".gif", ".jpeg"};
		for (String extention : PicExtensions) 
		{
			if (filePath.toLowerCase(Locale.US).endsWith(extention)) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a new map holding only the entries whose folder, searched recursively, contains a
	 * picture; folderMap itself is not changed.
	 */
	public Map<String, String> getFolderContainsPic(Map<String, String> folderMap)
	{
		Map<String, String> map = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> itr = folderMap.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry<String, String> me = itr.next(); 
			String key = me.getKey();
			String value = me.getValue();
			if (ifForlderContainsPic(value))
			{
				map.put(key, value);
			}
			else
			{
				Logger.debug("no pic", key);
			}
		}
		return map;
		
	}
	
	/**
	 * Depth-first search that returns true at the first picture found at any depth; an empty
	 * folder or one that cannot be listed gives false.
	 */
	public boolean ifForlderContainsPic(String folderPath)
	{
		boolean flag = false;
		File file = new File(folderPath);
		File[] files = file.listFiles();
		if (files == null)
		{
			return false;
		}
		for (File f : files)
		{
			if (!f.isDirectory())
			{
				flag = ifContainsPic(f.getPath());
				if (flag)
				{
					return true;
				}
			}
			else
			{
				flag = ifForlderContainsPic(f.getAbsolutePath());
				if (flag)
				{
					return true;
				}
			}
		}
		// Reaching here means no branch returned true, so flag is false.
		return flag;
	}
	
	/**
	 * Appends the absolute path of every picture in the tree to list, in listFiles order within
	 * each folder, and returns that same list.
	 */
	public List<String> getAllPicInFolder(String folder, List<String> list)
	{
		File file = new File(folder);
		File[] files = file.listFiles();
		if (files == null)
		{
			return list;
		}
		for (File f : files)
		{
			if (!f.isDirectory())
			{
				if (ifContainsPic(f.getPath()))
				{
					list.add(f.getAbsolutePath());
				}
			}
			else
			{
				list = getAllPicInFolder(f.getAbsolutePath(), list);
			}
		}
		return list;
	}
	
	/**
	 * With no upload record, the input list is returned as it is; otherwise a new list keeps, in
	 * order, the paths not in the record.
	 */
	public List<String> getUnloadPic(List<String> picList, Context context)
	{
		Set<String> uploadFileSet = BaseSharedPreferences.getStringSet("uploadFile", "uploadFileSet");
		if (uploadFileSet == null || uploadFileSet.isEmpty())
		{
			return picList;
		}
		else
		{
			List<String> prepareUploadPicList = new ArrayList<String>();
			for (String picPath : picList)
			{
				if (!uploadFileSet.contains(picPath))
				{
					prepareUploadPicList.add(picPath);
				}
			}
			picList = prepareUploadPicList;
		}
		return picList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		simpleAdapter.cancel();
	}
}
