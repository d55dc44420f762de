/*
 * Reads every image row from MediaStore's external images table and groups the rows by bucket
 * display name into ImageBucket objects, each holding its ImageItems and a count. The
 * LinkedHashMap keeps buckets in the order their first image appears in the cursor, and the
 * returned list keeps that order.
 */
package com.huawei.netopen.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.huawei.netopen.common.entity.ImageBucket;
import com.huawei.netopen.common.entity.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册：按文件夹（bucket）分组的图片
 */
public final class AlbumHelper {

    private AlbumHelper() {
    }

    public static List<ImageBucket> getImagesBucketList(Context context) {
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        // The column order fixes the indexes read below: 0 is the id, 1 the bucket name, 2 the
        // file path.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, null);
        if (cursor == null) {
            return new ArrayList<ImageBucket>();
        }
        while (cursor.moveToNext()) {
            String bucketName = cursor.getString(1);
            ImageBucket bucket = buckets.get(bucketName);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = bucketName;
                bucket.imageList = new ArrayList<ImageItem>();
                buckets.put(bucketName, bucket);
            }
            ImageItem item = new ImageItem();
            item.imageId = cursor.getString(0);
            item.imagePath = cursor.getString(2);
            // The full image path doubles as the thumbnail; no separate thumbnail is looked up.
            item.thumbnailPath = item.imagePath;
            bucket.imageList.add(item);
            bucket.count++;
        }
        cursor.close();
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
