/*
 * Shows cloud backup items in a list with a type icon, a date-formatted name, a select checkbox
 * and a thumbnail when one can be had. getView casts each item to BackupFile and tags the image
 * view with the same key getThumbnail computes. That lets a cached or downloaded thumbnail appear
 * only on the row still showing that item. Thumbnails come from FileCache when present, otherwise
 * from an AsyncTask that downloads and caches them. For bvideo items, the key and download path
 * depend on the camera serial set through setSn.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.ImageTools;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.wocloud.AudioWo;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.PictureWo;
import com.huawei.netopen.storage.wocloud.VedioWo;
import com.huawei.netopen.storage.wocloud.WoListItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 沃云适配器
 */
public class CameraWoCloudAdapter extends BaseAdapter {
    private static final String TAG = CameraWoCloudAdapter.class.getName();

    private Context context;

    /**
     * Kept by reference, not copied, so changes to the caller's list show after
     * notifyDataSetChanged. getView and computeCount require every element to be a BackupFile.
     */
    private List<? extends WoListItem> dataList;

    private OnCameraWoCloudListSelectChangeListener listener;

    private FileCache fileCache;

    /**
     * Null until setSn is called. While empty, bvideo items use their plain id as the thumbnail
     * key.
     */
    private String cameraDeviceSn;

    /**
     * A null list is reported as zero rows.
     */
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public CameraWoCloudAdapter(Context context, List<? extends WoListItem> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
        this.fileCache = new FileCache(context);
    }

    public void setOnCameraWoCloudListSelectChangeListener(OnCameraWoCloudListSelectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The constructor attaches the holder to the view as its tag, which getView reads back.
     */
    private static final class ViewHolder {
        public ViewHolder(View v) {
            super();
            this.ivPlay = (ImageView) v.findViewById(R.id.iv_wocamera_play);
            this.imageView = (ImageView) v.findViewById(R.id.img_item_wocloud);
            this.textView = (TextView) v.findViewById(R.id.tv_item_wocloud_name);
            this.ivSelect = (CheckBox) v.findViewById(R.id.iv_wocloud_select);
            this.checkBlock = (FrameLayout) v.findViewById(R.id.fl_wocheck_block);
            v.setTag(this);
        }

        public FrameLayout checkBlock;

        public CheckBox ivSelect;

        public ImageView ivPlay;

        public ImageView imageView;

        public TextView textView;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_camera_wo_view,
                    null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final BackupFile backupFile = (BackupFile) dataList.get(position);
        // Must match the pictureId derived in getThumbnail. The thumbnail is applied only when the
        // tag equals that key.
        String imgTag = backupFile.id;
        if ("bvideo".equals(backupFile.sourceUri) && !StringUtils.isEmpty(cameraDeviceSn)) {
            imgTag = "webCam/thumb/" + cameraDeviceSn + "/" + backupFile.name + "_thumb";
        }
        // Reset for recycled rows; getThumbnail shows the overlay again only for video items.
        viewHolder.ivPlay.setVisibility(View.GONE);
        int resourceId = getImgIdByFileInfo(backupFile);
        viewHolder.imageView.setImageResource(resourceId);
        viewHolder.textView.setText(formatFileName(backupFile.name));
        viewHolder.imageView.setTag(imgTag);
        // May set the bitmap immediately from cache, or later from onPostExecute after a download.
        getThumbnail(backupFile, viewHolder.imageView, viewHolder.ivPlay);

        viewHolder.ivSelect.setChecked(backupFile.isChecked);
        // Re-bound on each getView so a recycled row toggles the item it currently shows.
        viewHolder.checkBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupFile.isChecked = !backupFile.isChecked;
                viewHolder.ivSelect.setChecked(backupFile.isChecked);
                if (listener != null) {
                    // The third argument is true while any item in the list remains checked.
                    listener.onSelectChange(backupFile, backupFile.isChecked, !(computeCount() <= 0));
                }
            }
        });
        return convertView;
    }

    /**
     * Counts checked items by casting each to BackupFile, so the same element rule as getView
     * applies.
     */
    private int computeCount() {
        int selectCount = 0;
        for (WoListItem item : dataList) {
            BackupFile backupFile = (BackupFile) item;
            if (backupFile.isChecked) {
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * 格式化视频名称
     */
    private String formatFileName(String fileName) {
        // A numeric stem is read as epoch milliseconds and printed as yyyyMMddHHmmssSSS, keeping
        // only the first extension part. For example, 1500000000000.mp4 becomes the local
        // date-time digits plus .mp4. A non-numeric stem is logged and returned as is.
        String formatStr = fileName;
        if (!StringUtils.isEmpty(fileName) && fileName.contains(".")) {
            try {
                Logger.info(TAG, "fileName--" + fileName);
                String[] fileNames = fileName.split("[.]");
                if (fileNames.length != 0) {
                    long tmpName = Long.parseLong(fileNames[0]);
                    formatStr = new SimpleDateFormat(
                            "yyyyMMddHHmmssSSS").format(new Date(tmpName));
                    if (fileNames.length > 1) {
                        formatStr = formatStr + "." + fileNames[1];
                    }
                }
            } catch (NumberFormatException e) {
                Logger.error(TAG, "", e);
            }
        }

        return formatStr;
    }

    /**
     * BackupFile is checked first, and its sourceUri must be non-null here. A BackupFile with an
     * unlisted sourceUri falls through to the document icon.
     */
    private int getImgIdByFileInfo(WoListItem woFileItem) {
        if (woFileItem instanceof BackupFile) {
            BackupFile backupFile = (BackupFile) woFileItem;
            if (backupFile.sourceUri.equals("bfolder")) {
                return R.drawable.folder_yellow;
            } else if (backupFile.sourceUri.equals("bvideo")) {
                return R.drawable.storage_vedio;
            } else if (backupFile.sourceUri.equals("bpicture")) {
                return R.drawable.storage_photo;
            } else if (backupFile.sourceUri.equals("bmusic")) {
                return R.drawable.storage_music;
            } else if (backupFile.sourceUri.equals("bfile")) {
                // For bfile the icon depends on the name: picture, then video, then music, else
                // document.
                String fileName = backupFile.name;
                if (Util.ifContainsPic(fileName)) {
                    return R.drawable.storage_photo;
                } else if (Util.isVideo(fileName)) {
                    return R.drawable.storage_vedio;
                } else if (Util.isMusic(fileName)) {
                    return R.drawable.storage_music;
                } else {
                    return R.drawable.storage_document;
                }
            }
        } else if (woFileItem instanceof PictureWo) {
            return R.drawable.storage_photo;
        } else if (woFileItem instanceof VedioWo) {
            return R.drawable.storage_vedio;
        } else if (woFileItem instanceof AudioWo) {
            return R.drawable.storage_music;
        }
        return R.drawable.storage_document;
    }

    /**
     * 取得缩略图
     */
    private void getThumbnail(WoListItem woFileItem, final ImageView imageView,
                              final ImageView ivPlay) {
        String pictureId = woFileItem.id;
        boolean isVideo = false;
        if (woFileItem instanceof BackupFile) {
            BackupFile backupFile = (BackupFile) woFileItem;
            isVideo = "bvideo".equals(backupFile.sourceUri);
            // For camera videos the thumbnail lives under a path built from the camera serial and
            // file name. For example, serial S and name v.mp4 give webCam/thumb/S/v.mp4_thumb.
            if ("bvideo".equals(backupFile.sourceUri) && !StringUtils.isEmpty(cameraDeviceSn)) {
                pictureId = "webCam/thumb/" + cameraDeviceSn + "/" + backupFile.name + "_thumb";
            }
        }
        // An empty key leaves the type drawable in place and starts no request.
        if (StringUtils.isEmpty(pictureId)) {
            return;
        }

        File thumbFile = fileCache.getFile(pictureId);
        // A zero-length cached file is treated as absent and triggers a fresh download.
        if (thumbFile.exists() && thumbFile.length() > 0) {

            String path = thumbFile.getAbsolutePath();
            Bitmap bitmap = BitmapUtil.getBitmap(path, BitmapUtil.getBitMapSize(path).getWidth(), BitmapUtil.getBitMapSize(path).getHeight());
            // A cached bitmap is applied only if the view's tag still equals this key. Unlike the
            // download branch, there is no retry when it does not.
            if (bitmap != null && pictureId.equals((String) imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
                ivPlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            }
        } else {
            // Copied to a final local so the anonymous task can read it.
            final boolean isVideoFile = isVideo;
            // The thumbnail edge in pixels. At density 3.0 this is 120, so the request asks for
            // 120x120.
            int thumbnailPixel = (int) (context.getResources().getDisplayMetrics().density * 40);
            new AsyncTask<String, Integer, Pair<String, Bitmap>>() {
                @Override
                protected Pair<String, Bitmap> doInBackground(String... params) {
                    String pictureId = params[0];
                    if (isVideoFile) {
                        WoConnector conncector = (WoConnector) ConnectorFactory
                                .createConnector(Constants.DEVICE.WOY);
                        // Videos are resolved from path to file id first. If no id is found, null
                        // is returned and nothing is shown.
                        String fileId = conncector.getFileIdByPath(pictureId);
                        if (!Util.isEmpty(fileId)) {
                            Bitmap bitmap = conncector.downloadPicture(fileId);
                            if (bitmap != null) {
                                fileCache.saveBitmap2file(bitmap, pictureId);
                            }
                            // The bitmap may be null here; onPostExecute checks it before use.
                            return Pair.create(pictureId, bitmap);
                        } else {
                            return null;
                        }
                    } else {
                        String pixel = params[1];
                        HttpClient httpClient = new DefaultHttpClient();
                        // Pictures are fetched directly as a thumbnail of the requested size,
                        // sending the current access token in the headers.
                        String url = WoConnector.BASEWOURL + "/sapi/media/bpicture?action=download&id=" + pictureId + "&thumbnail=" + pixel + "x" + pixel;
                        HttpGet httpGet = new HttpGet(url);
                        httpGet.addHeader("x-wocloud-version-v", "2.0");
                        httpGet.addHeader("x-wocloud-net-access", "ETHER");
                        httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
                        // Any of the caught failures is logged, and the method then returns null.
                        try {
                            HttpResponse httpResponse = httpClient.execute(httpGet);
                            Bitmap bitmap = ImageTools.inputStreamToBitmap(httpResponse.getEntity().getContent());
                            if (bitmap != null) {
                                fileCache.saveBitmap2file(bitmap, pictureId);
                            }
                            return Pair.create(pictureId, bitmap);
                        } catch (ClientProtocolException e) {
                            Logger.error(TAG, " getThumbnail has an ClientProtocolException", e);
                        } catch (IllegalStateException e) {
                            Logger.error(TAG, " getThumbnail has an IllegalStateException", e);
                        } catch (IOException e) {
                            Logger.error(TAG, " getThumbnail has an IOException", e);
                        } finally {
                            // The client is built per request, and its connection manager is shut
                            // down whether the request succeeds or fails.
                            httpClient.getConnectionManager().shutdown();
                        }

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Pair<String, Bitmap> result) {
                    if (result != null) {
                        String first = result.first;
                        String tag = (String) imageView.getTag();
                        if (result.second != null && first.equals(tag)) {
                            imageView.setImageBitmap(result.second);
                            ivPlay.setVisibility(isVideoFile ? View.VISIBLE : View.GONE);
                        }

                    }
                }
            }.execute(pictureId, "" + thumbnailPixel);
        }
    }

    /**
     * Unchecks every item in the caller's list and redraws. An empty or null list is left
     * untouched without a notify.
     */
    public void resetList() {
        if (this.dataList != null && !this.dataList.isEmpty()) {
            Iterator<? extends WoListItem> iterator = this.dataList.iterator();
            while (iterator.hasNext()) {
                iterator.next().isChecked = false;
            }
            notifyDataSetChanged();
        }
    }

    public interface OnCameraWoCloudListSelectChangeListener {
        void onSelectChange(BackupFile backupFile, boolean select, boolean changeAll);
    }

    /**
     * Does not redraw. Keys and tags use the new serial only for rows bound after this call.
     */
    public void setSn(String cameraDeviceSn){
        this.cameraDeviceSn = cameraDeviceSn;
    }
}
