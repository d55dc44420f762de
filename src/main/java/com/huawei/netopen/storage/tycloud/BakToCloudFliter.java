/*
 * Works out which files under a directory still need backing up. getAllFilePath walks the tree and
 * collects every file's absolute path, and getUnloadFile subtracts the paths saved in the
 * "uploadFile"/"uploadFileSet" preference set. updateRecorde adds newly uploaded paths to that
 * same saved set, so a later getUnloadFile call skips them.
 */
package com.huawei.netopen.storage.tycloud;

import android.content.Context;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 *  @see 需要自动备份的过滤类
 */
public class BakToCloudFliter extends UIActivity{
	
		/**
		 * Returns null rather than an empty set when the walk finds nothing; the context argument
		 * is not used.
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
		public Set<String> getAllFilePath(String dirPath, Set<String> fileSet)
		{
			File file = new File(dirPath);
			// A path that is not a directory, including one that does not exist, is added as it
			// is, so a single file path yields a one-element set.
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
		public void updateRecorde(Set<String> newUploadFileSet, Context context)
		{
			Set<String> uploadFileSet = BaseSharedPreferences.getStringSet("uploadFile", "uploadFileSet");
			// Paths already in the saved record are kept only once, because it is a Set.
			for (String filePath : newUploadFileSet) 
			{
				uploadFileSet.add(filePath);
			}

			BaseSharedPreferences.setStringSet("uploadFile", "uploadFileSet", uploadFileSet);
		}
}
