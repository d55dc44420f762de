/*
 * Backs a list of camera storage entries: each row gets a drawable picked by the bean's type, then
 * a better thumbnail if one can be found. getView first looks for a local thumbnail file. If none
 * decodes, getFileIcon tries the on-disk FileCache and then an asynchronous cloud-storage icon
 * request. The image view's tag holds the bean's path, so late results only land on a row that
 * still shows that bean. The checkbox area flips the bean's select flag and reports the new state,
 * plus whether any entry remains selected, to the optional listener. computeCount works out that
 * second value.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.CameraFileBean;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraMemoryListAdapter extends BaseAdapter{

    private static final String TAG = CameraMemoryListAdapter.class.getName();

    /**
     * Optional; it may stay null, and the click handler checks for that before calling it.
     */
    private OnCameraMemoryListSelectChangeListener listener;

    /**
     * The adapter's own list, separate from the caller's. It holds the same bean objects, so
     * select flags changed here are visible through the caller's list too.
     */
    private List<CameraFileBean> showList;

    private Context context;

    private FileCache fileCache;

    /**
     * The field is assigned the caller's list first, then getShowList immediately replaces it with
     * a fresh copy. Adding or removing items in the caller's list later therefore does not change
     * the rows.
     */
    public CameraMemoryListAdapter(final Context context, final List<CameraFileBean> showList) {
        this.context = context;
        this.fileCache = new FileCache(context);
        this.showList = showList;
        getShowList(showList);
    }

    public void setOnCameraMemoryListSelectChangeListener(OnCameraMemoryListSelectChangeListener onCameraMemoryListSelectChangeListener) {
        this.listener = onCameraMemoryListSelectChangeListener;
    }

    /**
     * Only rebuilds the internal copy. The caller must still call notifyDataSetChanged for the
     * list view to redraw.
     */
    public void setList(List<CameraFileBean> showList) {
        getShowList(showList);
    }

    private void getShowList(List<CameraFileBean> showList) {
        this.showList = new ArrayList<CameraFileBean>();
        this.showList.addAll(showList);
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public CameraFileBean getItem(int location) {
        return showList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Removes the first entry equal to the given bean from the internal copy only, and does not
     * notify the view.
     */
    public void deleteItem(CameraFileBean cameraFileBean) {
        showList.remove(cameraFileBean);
    }

    /**
     * Clears every selection flag and redraws. On an empty list nothing changes, so no notify is
     * sent.
     */
    public void resetList() {
        if (this.showList != null && !this.showList.isEmpty()) {
            for (CameraFileBean cameraFileBean : this.showList) {
                cameraFileBean.setSelect(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_camera_memory, null);
            holder.mImageView = (ImageView) view.findViewById(R.id.iv_camera_img);
            holder.mPlayIcon = (ImageView) view.findViewById(R.id.iv_camera_play);
            holder.mCameraName = (TextView) view.findViewById(R.id.tv_camera_name);
            holder.createTime = (TextView) view.findViewById(R.id.tv_createtime);
            holder.tvFileSize = (TextView) view.findViewById(R.id.tv_fileSize);
            holder.ivSelect = (CheckBox) view.findViewById(R.id.iv_select);
            holder.ivDate = (TextView) view.findViewById(R.id.iv_date);
            holder.checkBlock = (FrameLayout) view.findViewById(R.id.fl_check_block);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Position indexes the internal copy, so it must stay below getCount.
        final CameraFileBean mCameraFileBean = showList.get(position);
        // A recycled row may still show the play icon from an earlier bean, so it is hidden before
        // each bind.
        holder.mPlayIcon.setVisibility(View.GONE);
        if (mCameraFileBean != null) {
            // 图片展示
            Bitmap bmp;
            // Placeholder by type: 1 photo, 2 video, 3 folder, anything else document. A real
            // thumbnail may replace it below.
            if (1 == mCameraFileBean.getType()) {
                bmp = BitmapUtil.readBitmap(context, R.drawable.storage_photo);
            } else if (2 == mCameraFileBean.getType()) {
                bmp = BitmapUtil.readBitmap(context, R.drawable.storage_vedio);
            } else if (3 == mCameraFileBean.getType()){
                bmp = BitmapUtil.readBitmap(context, R.drawable.save_folder);
            } else {
                bmp = BitmapUtil.readBitmap(context, R.drawable.storage_document);
            }
            holder.mImageView.setImageBitmap(bmp);

            String iconPath = mCameraFileBean.getPath();
            String fileName = mCameraFileBean.getFileName();
            Bitmap bitmap;
            // 3gp files get a frame straight from the video. mp4 and flv look for a sibling PNG.
            // Any other name is decoded as an image file itself.
            if (fileName.endsWith("3gp")) {
                bitmap = BitmapUtil.getVideoThumbnail(iconPath, 96, 96, MediaStore.Images.Thumbnails.MICRO_KIND);
            } else if (fileName.endsWith("mp4")) {
                // Swaps the extension and every occurrence of "camera" in the path. For example,
                // /a/camera/1.mp4 becomes /a/thumb/1.png.
                String screenPath = iconPath.replace(".mp4", ".png").replace("camera", "thumb");
                bitmap = savePic(screenPath);
            } else if (fileName.endsWith("flv")) {
                String screenPath = iconPath.replace(".flv", ".png").replace("camera", "thumb");
                bitmap = savePic(screenPath);
            } else {
                bitmap = savePic(iconPath);
            }
            if (bitmap != null) {
                // Tagging with the path lets getFileIcon's cache and network results check that
                // this row still belongs to the same bean.
                holder.mImageView.setTag(mCameraFileBean.getPath());
                holder.mImageView.setImageBitmap(bitmap);
                // The play overlay is shown only for type 2 entries.
                holder.mPlayIcon.setVisibility(2 == mCameraFileBean.getType() ? View.VISIBLE : View.GONE);
            } else {
                holder.mImageView.setTag(mCameraFileBean.getPath());
                // No local thumbnail decoded, so the cached or cloud icon is tried, possibly
                // asynchronously.
                getFileIcon(mCameraFileBean, holder);
            }
            holder.mCameraName.setText(formatFileName(mCameraFileBean.getFileName()));
            holder.createTime.setText(mCameraFileBean.getCameraCreateTime());
            holder.tvFileSize.setText(mCameraFileBean.getFileSize());
            holder.ivDate.setText(mCameraFileBean.getDate());
            holder.ivSelect.setChecked(mCameraFileBean.isSelect());
            final CheckBox selectBox = holder.ivSelect;
            // The listener is replaced on every bind so a recycled row's click acts on the bean it
            // currently shows.
            holder.checkBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCameraFileBean.setSelect(!mCameraFileBean.isSelect());
                    selectBox.setChecked(mCameraFileBean.isSelect());
                    if (listener != null) {
                        // The third argument is true while at least one entry in the list is still
                        // selected after this toggle.
                        listener.onSelectChange(mCameraFileBean, mCameraFileBean.isSelect(), !(computeCount() <= 0));
                    }
                }
            });
        }
        return view;
    }

    /**
     * Walks the whole list on each click, so its cost grows with the list size.
     */
    private int computeCount() {
        int selectCount = 0;
        for (CameraFileBean cameraFileBean : showList) {
            if (cameraFileBean.isSelect()) {
                selectCount++;

            }
        }
        return selectCount;
    }

    public static final class ViewHolder {
        public ImageView mImageView = null;
        public ImageView mPlayIcon = null;
        public TextView mCameraName;
        public TextView createTime;
        public TextView tvFileSize;
        public CheckBox ivSelect;
        public TextView ivDate;
        public FrameLayout checkBlock;
    }

    /**
     * A numeric stem is read as epoch milliseconds. For example, 1500000000000.mp4 becomes that
     * instant in local time as yyyyMMddHHmmssSSS plus .mp4. Only the first two dot parts are kept,
     * so 123.tar.gz keeps just .tar. A non-numeric stem such as clip.mp4 is logged and returned
     * unchanged.
     */
    private String formatFileName(String fileName) {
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

    public interface OnCameraMemoryListSelectChangeListener {
        void onSelectChange(CameraFileBean cameraFileBean, boolean select, boolean changeAll);
    }

    /**
     * Returns null when the file is missing. decodeFile can also yield null for data it cannot
     * decode, and callers treat both cases as having no thumbnail.
     */
    private Bitmap savePic(String filePath) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        } else {
            bitmap = BitmapFactory.decodeFile(filePath, getBitmapOption(2));
        }
        return bitmap;
    }

    /**
     * A sample size of 2 decodes at half width and half height, which is about a quarter of the
     * pixels.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * A generic notice dialog: both buttons only dismiss it and change no adapter state.
     */
    public void showDialog(String title,String msg,String strYes,String strNo) {
        AppBasicDialog.Builder appBasicDialog = new AppBasicDialog.Builder(context,false);
        appBasicDialog.setMessage(msg);
        appBasicDialog.setTitle(title);
        appBasicDialog.setPositiveButton(strYes, new ShowDialogPositiveClickListener());
        appBasicDialog.setNegativeButton(strNo, new ShowDialogNegativeClickListener());
        appBasicDialog.create().show();
    }

    private static class ShowDialogPositiveClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class ShowDialogNegativeClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * The cloud icon path, when present, serves as both the request path and the cache key.
     * Otherwise the request uses the bean's path and the cache key is that path plus "_thumb".
     */
    private void getFileIcon(final CameraFileBean mCameraFileBean, final ViewHolder holder) {
        Logger.info(TAG, "getFileIcon--" + mCameraFileBean.toString());
        String filePath;
        if (Util.isEmpty(mCameraFileBean.getCloudIconPath())) {
            filePath = mCameraFileBean.getPath();
        } else {
            filePath = mCameraFileBean.getCloudIconPath();
        }
        String fileIconPath;
        if (Util.isEmpty(mCameraFileBean.getCloudIconPath())) {
            fileIconPath = mCameraFileBean.getPath() + "_thumb";
        } else {
            fileIconPath = mCameraFileBean.getCloudIconPath();
        }
        final String thumbKey = fileIconPath;
        File thumbFile = fileCache.getFile(fileIconPath);
        // An empty cached file counts as missing and falls through to the network request.
        if (thumbFile.exists() && thumbFile.length() > 0
                && holder.mImageView != null && holder.mPlayIcon != null) {
            Bitmap bitmap = BitmapUtil.decodeStream(thumbFile, holder.mImageView.getWidth(), holder.mImageView.getHeight());
            // A decoded cache hit is shown only if the row's tag still matches. If the tag
            // differs, the code falls through to a cloud request.
            if (bitmap != null
                    && mCameraFileBean.getPath().equals((String) holder.mImageView
                    .getTag())) {
                holder.mImageView.setImageBitmap(bitmap);
                holder.mPlayIcon
                        .setVisibility(2 == mCameraFileBean.getType() ? View.VISIBLE
                                : View.GONE);
                return;
            }
        }
        // A new service manager and service are created per call. The listener below fires when
        // the icon response arrives.
        StorageServiceManager iStorageManager = new StorageServiceManager();
        IStorageService iStorageService = iStorageManager
                .getStorageService(context,
                        IStorageService.StorageType.CLOUD_APP,
                        new StorageResponse.Listener<CloudStoragePojo>() {

                            @Override
                            public void onResponse(CloudStoragePojo response) {
                                // Responses whose error code is not "0" are ignored, so the row
                                // keeps its type drawable.
                                if ("0".equals(response.getErrorCode())) {
                                    if (!Util.isEmpty(response.getIcon())) {
                                        byte[] bis = Base64.decode(response
                                                .getIcon());
                                        Bitmap bitmap = BitmapFactory
                                                .decodeByteArray(bis, 0, bis.length);
                                        if (bitmap != null
                                                && holder.mImageView != null
                                                && holder.mPlayIcon != null
                                                && mCameraFileBean.getPath()
                                                .equals((String) holder.mImageView
                                                        .getTag())) {
                                            holder.mImageView.setImageBitmap(bitmap);
                                            // Saving under thumbKey lets the next bind of this
                                            // bean take the cache branch above instead of asking
                                            // again.
                                            fileCache.saveBitmap2file(bitmap, thumbKey);
                                            holder.mPlayIcon
                                                    .setVisibility(2 == mCameraFileBean.getType() ? View.VISIBLE
                                                            : View.GONE);
                                        }
                                    } else {
                                        // With no inline icon, the response's local path is
                                        // decoded instead. That bitmap is shown but not written to
                                        // the cache.
                                        if (!Util.isEmpty(response.getLocalPath())) {
                                            Bitmap bitmap;
                                            try {
                                                bitmap = GetSystemPicsUtil.getPathBitmap(response.getLocalPath(), 1, 1);
                                                if (bitmap != null
                                                        && holder.mImageView != null
                                                        && holder.mPlayIcon != null
                                                        && mCameraFileBean.getPath().equals((String) holder.mImageView.getTag())) {
                                                    holder.mImageView.setImageBitmap(bitmap);
                                                    holder.mPlayIcon.setVisibility(2 == mCameraFileBean.getType() ? View.VISIBLE
                                                                    : View.GONE);
                                                }
                                            } catch (FileNotFoundException e) {
                                                Logger.error(TAG,"response.getLocalPath() is null find, file path = " + response.getLocalPath());
                                            }

                                        }

                                    }
                                }
                            }

                        });
        // The request starts only after the listener is registered, so the response has somewhere
        // to go.
        iStorageService.getFileIcon(filePath);
    }
}
