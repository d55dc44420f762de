/*
 * Shows cloud storage files in a list, each row with a type icon, the file name and, in edit mode,
 * selection markers. getView picks a static icon from the item's source kind or file name, then
 * getThumbnail may replace it for picture items. The thumbnail comes from the local file cache
 * when present; otherwise it is downloaded on a background task, cached, and applied only if the
 * image view still carries the same item id. The checked flags live on the items themselves, so
 * selectAll, clearSelectState and getSelectedCount work on the shared list directly and do not
 * refresh the view.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.ImageTools;
import com.huawei.netopen.common.dao.WoConnector;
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
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CameraCloudStorageAdapter extends BaseAdapter {

    private static final String TAG = CameraCloudStorageAdapter.class.getName();
    private Context context;
    private List<? extends WoListItem> dataList;
    private FileCache fileCache;
    /**
     * When false, getView hides both selection markers whatever each item's checked flag is.
     * setEditState only stores the flag, so the caller must refresh the list to see the change.
     */
    private boolean isEdit;

    /**
     * 构造函数
     * 
     * @param context
     * @param dataList
     */
    public CameraCloudStorageAdapter(Context context, List<? extends WoListItem> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
        this.fileCache = new FileCache(context);
    }

    public void setEditState(boolean isEdit) {
        this.isEdit = isEdit;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_storage, null);
            // The holder constructor stores itself as the view's tag, which the next line reads
            // back for both new and recycled views.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The item is cast to BackupFile here, and the checked, name and source-kind fields below
        // are read from that type.
        BackupFile fileInfo = (BackupFile) dataList.get(position);

        // 是否选中
        holder.smallImgView.setVisibility(fileInfo.isChecked ? View.GONE : View.VISIBLE);
        holder.radioButton.setVisibility(fileInfo.isChecked ? View.VISIBLE : View.GONE);
        // 图片
        int resourceId = getImgIdByFileInfo(fileInfo);
        holder.imageView.setImageResource(resourceId);
        // 文件名
        holder.textView.setText(fileInfo.name);
        holder.radioButton.setChecked(fileInfo.isChecked);
        // The item id is stored on the image view so that a thumbnail arriving later can check
        // that this recycled view still shows the same item before drawing it.
        holder.imageView.setTag(dataList.get(position).id);

        // The resource icon set above stays until a thumbnail replaces it, and it stays for good
        // for items that get no thumbnail id.
        getThumbnail(dataList.get(position), holder.imageView);

        // This runs after the markers were set from the checked flag, so outside edit mode it
        // overrides that choice.
        if (!isEdit) {
            holder.smallImgView.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    private int getImgIdByFileInfo(WoListItem woFileItem) {

        // Default document icon. It is also returned for a BackupFile whose source kind matches
        // none of the known strings, and for item types not tested below.
        int resourceId = R.drawable.storage_document;
        if (woFileItem instanceof BackupFile) {
            BackupFile fileInfo = (BackupFile) woFileItem;
            if (fileInfo.sourceUri.equals("bfolder")) {
                resourceId = R.drawable.folder_yellow;
            } else if (fileInfo.sourceUri.equals("bvideo")) {
                resourceId = R.drawable.storage_vedio;
            } else if (fileInfo.sourceUri.equals("bpicture")) {
                resourceId = R.drawable.storage_photo;
            } else if (fileInfo.sourceUri.equals("bmusic")) {
                resourceId = R.drawable.storage_music;
            } else if (fileInfo.sourceUri.equals("bfile")) {
                // For generic files the icon is guessed from the name, tested in the order
                // picture, video, music, and the first match wins; a name accepted by both
                // Util.ifContainsPic and Util.isVideo gets the photo icon.
                String name = fileInfo.name;
                if (Util.ifContainsPic(name)) {
                    resourceId = R.drawable.storage_photo;
                } else if (Util.isVideo(name)) {
                    resourceId = R.drawable.storage_vedio;
                } else if (Util.isMusic(name)) {
                    resourceId = R.drawable.storage_music;
                } else {
                    resourceId = R.drawable.storage_document;
                }
            }
        } else if (woFileItem instanceof PictureWo) {
            resourceId = R.drawable.storage_photo;
        } else if (woFileItem instanceof VedioWo) {
            resourceId = R.drawable.storage_vedio;
        } else if (woFileItem instanceof AudioWo) {
            resourceId = R.drawable.storage_music;
        }

        return resourceId;
    }

    private void getThumbnail(WoListItem woFileItem, final ImageView iv) {
        // Only picture items get an id. Every other item gets an empty id, which skips the whole
        // cache lookup and download below.
        final String imageId;
        if (woFileItem instanceof BackupFile) {
            BackupFile fileInfo = (BackupFile) woFileItem;
            if (fileInfo.sourceUri.equals("bpicture")) {
                imageId = fileInfo.id;
            } else {
                imageId = "";
            }
        } else if (woFileItem instanceof PictureWo) {
            PictureWo pictureWo = (PictureWo) woFileItem;
            imageId = pictureWo.id;
        } else {
            imageId = "";
        }

        /*
         * 判断文件是否缓存
         */
        if (!StringUtils.isEmpty(imageId)) {
            File _file = fileCache.getFile(imageId);
            // A zero-length cache file counts as missing and triggers a fresh download, so an
            // empty write does not stick.
            if (_file.exists() && _file.length() > 0) {
                final String absoluteFilePath = _file.getAbsolutePath();
                // The cached file is decoded at its own full dimensions, which are read from the
                // file twice, synchronously inside getView.
                Bitmap bitmap = BitmapUtil.getBitmap(absoluteFilePath, BitmapUtil.getBitMapSize(absoluteFilePath)
                                .getWidth(), BitmapUtil.getBitMapSize(absoluteFilePath).getHeight());
                // The tag check drops the bitmap if the view has been reused for another item.
                if (bitmap != null && imageId.equals(iv.getTag())) {
                    iv.setImageBitmap(bitmap);
                }
            } else {
                // 40dp
                float density = context.getResources().getDisplayMetrics().density;
                // Thumbnail edge in pixels for 40dp; at density 3.0 this gives 120, which is
                // requested as 120x120.
                final int size = (int) (40 * density);
                // 异步获取
                new AsyncTask<String, Integer, Pair<String, Bitmap>>() {

                    @Override
                    protected Pair<String, Bitmap> doInBackground(String... params) {
                        String imgId = params[0];
                        String imgSize = params[1];
                        HttpClient httpclient = new DefaultHttpClient();
                        // The request asks the service for a square thumbnail of the given id; for
                        // id X and size 120 the query ends in id=X&thumbnail=120x120.
                        String url = WoConnector.BASEWOURL + "/sapi/media/bpicture?action=download&id="
                                        + imgId + "&thumbnail=" + imgSize + "x" + imgSize;

                        HttpGet httpGet = new HttpGet(url);
                        httpGet.addHeader("x-wocloud-version-v", "2.0");
                        httpGet.addHeader("x-wocloud-net-access", "ETHER");
                        // The access token is read on the background thread when the task runs,
                        // not when it was scheduled.
                        httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());

                        HttpResponse response;
                        try {
                            response = httpclient.execute(httpGet);

                            InputStream stream = response.getEntity().getContent();

                            Bitmap bm = ImageTools.inputStreamToBitmap(stream);
                            stream.close();
                            if (bm != null) {
                                // Only a decoded bitmap is cached. A failed decode still returns a
                                // pair with a null bitmap, nothing is written, and the next bind
                                // of that item downloads again.
                                fileCache.saveBitmap2file(bm, imgId);
                            }
                            return Pair.create(imgId, bm);
                        } catch (ClientProtocolException e) {
                            Logger.error(TAG, " getThumbnail has an ClientProtocolException", e);
                        } catch (IllegalStateException e) {
                            Logger.error(TAG, " getThumbnail has an IllegalStateException", e);
                        } catch (IOException e) {
                            Logger.error(TAG, " getThumbnail has an IOException", e);
                        } finally {
                            // The connection manager is shut down on every path, success or caught
                            // error, so each task releases its own client.
                            httpclient.getConnectionManager().shutdown();
                        }
                        // Reached only after one of the caught exceptions; onPostExecute treats
                        // null as a failed download.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Pair<String, Bitmap> result) {
                        // download failed
                        if (result == null) {
                            return;
                        }
                        String id = result.first;
                        // Compared with the tag set in getView. If the view now shows another
                        // item, the result is not drawn, though it was already cached.
                        String tag = (String) iv.getTag();
                        if (result.second != null && id.equals(tag)) {
                            iv.setImageBitmap(result.second);
                        }
                    }
                }.execute(imageId, size + "");
            }
        }

    }

    private static final class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public ImageView smallImgView;
        public RadioButton radioButton;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.img_item_storage);
            textView = (TextView) view.findViewById(R.id.tv_item_storage_name);
            smallImgView = (ImageView) view.findViewById(R.id.img_small_circle);
            radioButton = (RadioButton) view.findViewById(R.id.radio_button_item);
            // Stores the holder as the view's tag, which getView relies on to find it again.
            view.setTag(this);
        }
    }

    /**
     * Resets every item's flag in the shared list; the caller must refresh the view.
     */
    public void clearSelectState() {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).isChecked = false;
        }
    }

    public void selectAll() {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).isChecked = true;
        }
    }

    /**
     * Counts checked items with a full scan of the list.
     */
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) {
                count++;
            }
        }

        return count;
    }
}
