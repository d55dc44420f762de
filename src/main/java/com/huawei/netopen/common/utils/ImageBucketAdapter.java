/*
 * Adapter that shows each ImageBucket as a cell built in code: a vertical LinearLayout with a
 * square cover ImageView at child 0 and a caption TextView at child 1. Cells are reused through
 * convertView, so getView finds children by index and resets the cover each time. The cover is
 * decoded from the first image's thumbnailPath on the calling thread, sized to the cell side.
 */
package com.huawei.netopen.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.entity.ImageBucket;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 相册文件夹网格：封面、名称和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

    private static final String TAG = ImageBucketAdapter.class.getName();

    private final Activity activity;

    private final List<ImageBucket> dataList;

    public ImageBucketAdapter(Activity activity, List<ImageBucket> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must be a cell this adapter built, or the casts and child indexes fail.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            // 96 dp converted to pixels; this value also becomes the decode width and height of
            // the cover.
            int side = Util.dip2px(activity, 96);
            cell.addView(new ImageView(activity), new LinearLayout.LayoutParams(side, side));
            cell.addView(new TextView(activity));
        }
        ImageBucket bucket = dataList.get(position);
        ImageView cover = (ImageView) cell.getChildAt(0);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Cleared first so a reused cell doesn't keep another bucket's cover when this bucket is
        // empty or its file is missing.
        cover.setImageBitmap(null);
        if (!bucket.imageList.isEmpty()) {
            int side = cover.getLayoutParams().width;
            try {
                cover.setImageBitmap(GetSystemPicsUtil.getPathBitmap(bucket.imageList.get(0).thumbnailPath, side, side));
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "cover not found", e);
            }
        }
        ((TextView) cell.getChildAt(1)).setText(bucket.bucketName + " (" + bucket.count + ")");
        return cell;
    }
}
