/*
 * Lists media files on external storage through the ContentResolver and writes an input stream to
 * a file path. Each query method walks its cursor from the first row and wraps each row's file
 * path in a StorageFilePojo tagged PICTURE or VIDEO. It then closes the cursor, and it returns an
 * empty list when the query yields no cursor. saveFile creates the target's folder when needed,
 * copies the stream, and reports success as "0" or failure as "-1".
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageFileService;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageFilePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageFileServiceImpl implements IStorageFileService
{

    /**
     * File extensions matched by the LIKE clauses in getVideo.
     */
    private static final String[] AUDIO_AFFIX = { "mp3", "m4a", "wav", "mid", "ogg" };

    private static final String TAG = StorageFileServiceImpl.class.getName();

    @Override
    public List<StorageFilePojo> getPic(Context context)
    {
        Logger.debug(TAG, "start query pic");
        // The intent serves only to carry a URI: getData hands back the external images URI it was
        // built with, and that URI is what gets queried.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri albumURI = albumIntent.getData();
        List<StorageFilePojo> fileList = new ArrayList<StorageFilePojo>();

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(albumURI, proj, null, null, null);
        if (cursor != null)
        {
            for (boolean isVaildate = cursor.moveToFirst(); isVaildate; isVaildate = cursor.moveToNext())
            {
                String picPath = cursor.getString(0);
                StorageFilePojo temp = new StorageFilePojo();
                // The stored path is converted to an absolute path before it is kept.
                temp.setPath(new File(picPath).getAbsolutePath());
                temp.setType(StorageObject.StorageObjectType.PICTURE);
                fileList.add(temp);
            }
            cursor.close();
        }
        return fileList;
    }

    @Override
    public List<StorageFilePojo> getVideo(Context context)
    {
        Logger.debug(TAG, "start query video");
        // Builds one OR-joined selection with one LIKE per extension, e.g. "_data LIKE '%.mp3' or
        // _data LIKE '%.m4a' or ". Cutting the last three characters then drops the final "or "
        // and leaves a trailing space.
        StringBuffer audioWhereSB = new StringBuffer();
        for (int i = 0; i < AUDIO_AFFIX.length; i++)
        {
            audioWhereSB.append("_data LIKE '%." + AUDIO_AFFIX[i] + "' or ");
        }
        String audioWhereStr = audioWhereSB.substring(0, audioWhereSB.length() - 3);
        String[] mNoticeCursorCols = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.SIZE, };
        // Queries the shared external files table, so matches can come from any folder. Each match
        // is tagged VIDEO whatever its extension.
        Cursor mCursor = context.getContentResolver()
            .query(MediaStore.Files.getContentUri("external"), mNoticeCursorCols, audioWhereStr, null, null);
        List<StorageFilePojo> fileList = new ArrayList<StorageFilePojo>();
        if (mCursor != null)
        {
            for (boolean isVaildate = mCursor.moveToFirst(); isVaildate; isVaildate = mCursor.moveToNext())
            {
                StorageFilePojo temp = new StorageFilePojo();
                String filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                temp.setPath(filePath);
                temp.setType(StorageObject.StorageObjectType.VIDEO);
                fileList.add(temp);
            }
            mCursor.close();
        }
        return fileList;
    }

    @Override
    public List<StorageFilePojo> getVedioList(Context context)
    {
        ContentResolver mContentResolver = context.getContentResolver();
        // android 多媒体数据库的列名
        String[] mediaColumns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, };

        // 查询外部存储的video文件
        Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null,
            null);

        List<StorageFilePojo> videoList = new ArrayList<StorageFilePojo>();
        if (cursor != null)
        {
            for (boolean isVaildate = cursor.moveToFirst(); isVaildate; isVaildate = cursor.moveToNext())
            {
                StorageFilePojo temp = new StorageFilePojo();
                // Only the DATA column is read of the four requested; getColumnIndexOrThrow throws
                // if it is missing.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                temp.setPath(filePath);
                temp.setType(StorageObject.StorageObjectType.VIDEO);
                videoList.add(temp);
            }
            cursor.close();
        }
        return videoList;
    }

    @Override
    public String saveFile(String savePath, InputStream in)
    {
        // Stays "-1" unless the whole copy completes.
        String result = "-1";
        FileOutputStream out = null;
        File file = null;
        try
        {
            file = new File(savePath);
            if (!file.exists())
            {
                // Takes the prefix up to and including the last separator, e.g. "/sdcard/a/b.jpg"
                // gives "/sdcard/a/". With no separator, lastIndexOf is -1, the prefix is empty
                // and no folder is made.
                String folder = savePath.substring(0, savePath.lastIndexOf(File.separator) + 1);
                // mkdirs returns false when the folder already exists, so createNewFile is then
                // skipped; the FileOutputStream below creates the file anyway.
                if (!Util.isEmpty(folder) && new File(folder).mkdirs())
                {
                    Logger.info(TAG, "create file result = " + file.createNewFile());
                }
            }
            else
            {
                // For an existing file, createNewFile returns false and changes nothing; the
                // result is only logged.
                Logger.info(TAG, "create file result = " + file.createNewFile());
            }
            // append is false, so an existing file is truncated and replaced.
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            out.flush();
            result = "0";
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is an IOException, so it is caught first; this path leaves any
            // file in place.
            Logger.error(TAG, "save, file not exist, path = " + savePath, e);
        }
        catch (IOException e)
        {
            Logger.error(TAG, "save, file has IOException, path = " + savePath, e);
            if (file != null)
            {
                // A partly written file is deleted, so a failed save leaves no truncated copy
                // behind.
                Logger.info(TAG, "delete tmpfile = " + file.delete());
            }
        }
        finally
        {
            FileUtil.closeIoStream(out);
            // The caller's input stream is closed here as well, on success or failure.
            FileUtil.closeIoStream(in);
        }
        return result;

    }

}
