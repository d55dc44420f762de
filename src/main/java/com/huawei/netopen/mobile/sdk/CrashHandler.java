/*
 * Records uncaught exceptions to a log file and then ends the process. init must run first,
 * because it stores the Context used to find the crash folder and the previous default handler
 * before installing the singleton. On a crash, app and device details go into deviceInfo, and
 * writeCrashLog writes them with the stack traces to a timestamped file under getCrashDir. Logs
 * beyond the newest ten are then deleted and the process is killed.
 */
package com.huawei.netopen.mobile.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.huawei.netopen.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	public static final String TAG = CrashHandler.class.getName();
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	
	private CrashHandler()
	{
		// to do nothing
	}
	
	public static CrashHandler getInstance()
	{
		return instance;
	}
	
	/**
	 * Must run before any crash, since uncaughtException and getCrashDir both read context; the
	 * handler replaced here is kept for the null-throwable case.
	 */
	public final void init(Context context)
	{
		this.context = context;
		
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable)
	{
		// True for any non-null throwable; only a null throwable skips logging.
		boolean isHandler = (throwable == null) ? false : true;

		PackageInfo pi = null;
		if(isHandler)
		{
			try
			{
				// Package info supplies the version fields; if the lookup fails, the error is
				// logged and the log is still written, but without these entries.
				pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

				if(pi != null)
				{
					String versionName = pi.versionName + "";
					String versionCode = pi.versionCode + "";

					deviceInfo.put("versionName", versionName);
					deviceInfo.put("versionCode", versionCode);
					deviceInfo.put("deviceModel", Build.MODEL);
					deviceInfo.put("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
					deviceInfo.put("AndroidVersion", Build.VERSION.RELEASE);
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				Logger.error(TAG, "an error occured when collect package info", e);
			}

			// The log is written before pruning, so the new file counts toward the ten that are
			// kept.
			writeCrashLog(throwable);
			Logger.debug(TAG, "start delete file");
			String path = getCrashDir();
			File file = new File(path);

			if(!file.exists())
			{
				Logger.debug(TAG, "crash floder is no exist");
			}
			else
			{
				// listFiles returns null when the path is not a readable directory, and then
				// nothing is pruned.
				File[] fileArray = file.listFiles();

				if(fileArray != null)
				{
					int size = fileArray.length;

					// keep only the 10 newest crash logs
					if(size <= 10)
					{
						Logger.debug(TAG, "log file size is less then 10, cuttren size = " + size);
					}
					else
					{
						// An ascending sort by modification time puts the oldest logs first, each its own
						// entry even when times are equal, so the first deleteSize entries are deleted.
						// For example, 13 files give deleteSize 3, so the three oldest are removed.
						Arrays.sort(fileArray, new Comparator<File>()
						{
							@Override
							public int compare(File a, File b)
							{
								return Long.compare(a.lastModified(), b.lastModified());
							}
						});

						int deleteSize = size - 10;
						Logger.debug(TAG, "delete crash file size = " + deleteSize);

						for(int i = 0; i < deleteSize; i++)
						{
							String childName = fileArray[i].getPath();
							File childFile = new File(childName);

							if(childFile.exists())
							{
								boolean delete = childFile.delete();
								if(!delete)
								{
									Logger.debug(TAG, "file delete fail, path =" + childName);
								}
							}
						}
					}
				}
			}

			// The process ends here, so the branch below only runs for a null throwable.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

		// For a null throwable, the previous handler gets the call if there was one; otherwise the
		// process waits one second and is killed.
		if(!isHandler && defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, throwable);
			Logger.debug(TAG, "THE END");
		}
		else
		{
			try
			{
				TimeUnit.MILLISECONDS.sleep(1000);
			}
			catch(InterruptedException e)
			{
				Logger.error(TAG, "error : ", e);
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	private String writeCrashLog(Throwable ex)
	{
		FileOutputStream fos = null;
		StringBuffer sb = new StringBuffer();
		
		// One "key=value" line per entry, each ended by CRLF; because deviceInfo is a HashMap, the
		// line order is not fixed.
		for(Map.Entry<String, String> entry : deviceInfo.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			
			sb.append(key + "=" + value + "\r\n");
		}
		
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// After the top trace, each cause in the chain is printed in turn until getCause returns
		// null.
		Throwable cause = ex.getCause();
		
		while(cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		
		printWriter.close();
		
		String result = writer.toString();
		sb.append(result);
		
		try
		{
			long timestamp = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String date = dateFormat.format(new Date());
			// The name pairs a local time, to the second, with the millisecond timestamp, so two
			// crashes in the same second still get different names unless they share a
			// millisecond.
			String fileName = "linkhome-" + date + "-" + timestamp + ".log";
			
			String path = getCrashDir();
			
			File dir = new File(path);
			
			// If the directory cannot be created, the write is abandoned and null is returned, so
			// the crash is not recorded.
			if(!dir.exists())
			{
				boolean mkdirs = dir.mkdirs();
				
				if(!mkdirs)
				{
					Logger.debug(TAG, "Create directory failed!!!!!!!!");
					return null;
				}
			}
			
			// getCrashDir ends with a separator, so plain concatenation forms the full file path.
			fos = new FileOutputStream(path + fileName);
			fos.write(sb.toString().getBytes("UTF-8"));
			fos.flush();
			fos.close();
			return fileName;
		}
		catch(FileNotFoundException e)
		{
			Logger.error(TAG, "not found the file.", e);
		}
		catch(IOException ioe)
		{
			Logger.error(TAG, "an error occured while writing file...", ioe);
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
					Logger.error(TAG, "", e);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Prefers the external storage root when it is mounted, else the app's internal files
	 * directory, and appends "linkhome/crash/" with a trailing separator; a root of "/sdcard"
	 * gives "/sdcard/linkhome/crash/".
	 */
	private String getCrashDir()
	{
		String crashFloder = "linkhome" + File.separator + "crash" + File.separator;
		
		String path = context.getFilesDir().getAbsolutePath();
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		if(path != null)
		{
			if(path.endsWith(File.separator))
			{
				path = path + crashFloder;
			}
			else
			{
				path = path + File.separator + crashFloder;
			}
		}
		
		return path;
	}
}
