/*
 * Shows a list of storage entries (backup files, pictures, videos, audio) as checkable rows. Each
 * row is inflated once and then reused, with its child views cached in a ViewHolder stored as the
 * row's tag. Each time a row is bound, it gets an icon chosen by item type, or by sourceUri and
 * file name; its size and time are formatted, and a thumbnail is requested for picture and video
 * items. Selection lives in each item's isChecked flag. The row click handler and the bulk methods
 * selectAll, clearSelectState, getSelectedCount and isHasFloader all share that flag, and the
 * click handler also notifies onRightClickListener.
 */
package com.huawei.netopen.storage.wocloud;

import android.content.Context;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * 功能列表适配器
 *
 */
public class WoListAdapter extends BaseAdapter {
    private static final String TAG = WoListAdapter.class.getName();

    public boolean isSelectState = false;

    /**
     * When true, every row hides its checkbox block in getView, so rows cannot be toggled from the
     * list.
     */
    public boolean isInSelectFolderState = false;

    private Context context;

    /**
     * The caller's list is stored as given, so isChecked changes made here are seen by the caller,
     * and the caller's edits show up only after the adapter is redrawn.
     */
    private List<? extends WoListItem> dataList;

    /**
     * Passed to the connector with each thumbnail request.
     */
    private FileCache cache;

    /**
     * Optional hook called after a row's checkbox is toggled; when it is null, toggling only
     * updates the item.
     */
    public OnRightClickListener onRightClickListener;

    public WoListAdapter(Context context, List<? extends WoListItem> dataList) {
        this.context = context;
        this.dataList = dataList;
        cache = new FileCache(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public WoListItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WoListItem item = dataList.get(position);
        ViewHolder viewHolder = null;
        // 优化
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_storage, null);
            // The ViewHolder constructor stores itself as the view's tag, so the getTag call below
            // works for both new and recycled rows.
            viewHolder = new ViewHolder(convertView);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        int resourceId = getImgIdByFileInfo(item);
        viewHolder.imageView.setImageResource(resourceId);
        viewHolder.textView.setText(item.name);
        viewHolder.size.setText(Formatter.formatFileSize(context, item.size));
        // A size of zero or less hides the size text, for example for a folder entry with size 0.
        viewHolder.size.setVisibility(item.size <= 0 ? View.GONE : View.VISIBLE);
        // Reset to visible on every bind because a recycled row may have hidden it for its
        // previous item.
        viewHolder.detailView.setVisibility(View.VISIBLE);
        if (item instanceof BackupFile) {
            BackupFile backupFile = (BackupFile) item;
            if (backupFile.date > 0) {
                viewHolder.time.setVisibility(View.VISIBLE);
                // 10位时间戳为秒，转换为毫秒
                if (10 == ("" + backupFile.date).length()) {
                    // A 10-digit value such as 1234567890 is treated as seconds and becomes
                    // 1234567890000 ms; longer values are passed on as milliseconds.
                    viewHolder.time.setText(Util.getTimeStr(backupFile.date * 1000));
                } else {
                    viewHolder.time.setText(Util.getTimeStr(backupFile.date));
                }
            } else {
                viewHolder.time.setVisibility(View.GONE);
                if (item.size <= 0) {
                    // With neither a date nor a size, the whole detail line is hidden.
                    viewHolder.detailView.setVisibility(View.GONE);
                }
            }
        }

        viewHolder.checkBlock.setVisibility(isInSelectFolderState ? View.GONE : View.VISIBLE);
        viewHolder.cb.setChecked(item.isChecked);
        // A final copy is needed because the anonymous listener captures it.
        final ViewHolder finalViewHolder = viewHolder;
        // The listener is replaced on every bind, so a recycled row toggles the item at its
        // current position, not the one it first showed.
        viewHolder.checkBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag is flipped first, and the checkbox is then synced from it.
                dataList.get(position).isChecked = !dataList.get(position).isChecked;
                finalViewHolder.cb.setChecked(item.isChecked);
                if (onRightClickListener != null) {
                    onRightClickListener.onRadioButtonClick();
                }
            }
        });
        // If no thumbnail id is found, the type icon set above is left in place.
        getThumbnail(dataList.get(position), viewHolder.imageView);

        return convertView;
    }

    /**
     * 根据文件信息获取文件图标的id
     */
    private int getImgIdByFileInfo(WoListItem woFileItem) {
        // BackupFile entries are chosen by sourceUri; for "bfile", the name checks run in the
        // order picture, video, music, so a name accepted by both ifContainsPic and isVideo gets
        // the photo icon. Any other sourceUri keeps the document default, and other items are
        // chosen by subclass.
        int resourceId = R.drawable.storage_document;
        if (woFileItem instanceof BackupFile) {
            BackupFile backupFile = (BackupFile) woFileItem;
            if (backupFile.sourceUri.equals("bfolder")) {
                resourceId = R.drawable.folder_yellow;
            } else if (backupFile.sourceUri.equals("bvideo")) {
                resourceId = R.drawable.storage_vedio;
            } else if (backupFile.sourceUri.equals("bpicture")) {
                resourceId = R.drawable.storage_photo;
            } else if (backupFile.sourceUri.equals("bmusic")) {
                resourceId = R.drawable.storage_music;
            } else if (backupFile.sourceUri.equals("bfile")) {
                String fileName = backupFile.name;
                if (StringUtils.isEmpty(fileName)) {
                    resourceId = R.drawable.storage_document;
                } else if (Util.ifContainsPic(fileName)) {
                    resourceId = R.drawable.storage_photo;
                } else if (Util.isVideo(fileName)) {
                    resourceId = R.drawable.storage_vedio;
                } else if (Util.isMusic(fileName)) {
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
        } else {
            resourceId = R.drawable.storage_document;
        }
        return resourceId;
    }

    /**
     * 获取缩略图
     *
     * @param woFileItem 文件条目
     * @param imageView 显示缩略图的控件
     */
    private void getThumbnail(WoListItem woFileItem, ImageView imageView) {
        // The id stays empty for audio, document and other entries, so they return early without a
        // request.
        String id = "";
        if (woFileItem instanceof BackupFile) {
            BackupFile backupFile = (BackupFile) woFileItem;
            // For backups, either the sourceUri or the file name qualifies, so a "bfile" whose
            // name passes the picture or video check also gets a thumbnail.
            if (backupFile.sourceUri.equals("bpicture") || backupFile.sourceUri.equals("bvideo")
                    || Util.ifContainsPic(backupFile.name) || Util.isVideo(backupFile.name)) {
                id = backupFile.id;
            }
        } else if (woFileItem instanceof PictureWo) {
            PictureWo pictureWo = (PictureWo) woFileItem;
            id = pictureWo.id;
        }
        // Also covers an id field that was never set.
        if (id == null || id.length() == 0) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获得自定义大小
        // 40 dp converted to pixels; for example, a density of 2.0 gives 80 px.
        int size = (int) (40 * metrics.density);

        // A connector of the configured type is created on each call and is handed the target view
        // to fill.
        ConnectorFactory.createConnector(Constants.DAOTYPE).getFileIcon(id, cache, size, imageView);
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated row.
     */
    private static final class ViewHolder {
        public View detailView;

        public ImageView imageView;

        public TextView textView;

        public TextView time;

        public TextView size;

        CheckBox cb;

        View checkBlock;

        public ViewHolder(View convertView) {
            detailView = convertView.findViewById(R.id.ll_storage_detail);
            imageView = (ImageView) convertView.findViewById(R.id.img_item_storage);
            textView = (TextView) convertView.findViewById(R.id.tv_item_storage_name);
            checkBlock = convertView.findViewById(R.id.fl_check_block_storage_item);
            cb = (CheckBox) convertView.findViewById(R.id.cb_check_block_storage_item);
            time = (TextView) convertView.findViewById(R.id.tv_item_storage_time);
            size = (TextView) convertView.findViewById(R.id.tv_item_storage_size);
            // This tag is what getView reads back on every later bind of the row.
            convertView.setTag(this);
        }
    }

    /**
     * Only the flags change; the checkboxes match again once the list is redrawn.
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
     * Returns 0 for an empty list.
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

    /**
     * True only if some checked BackupFile has sourceUri "bfolder"; putting the constant first
     * keeps a null sourceUri from throwing.
     */
    public boolean isHasFloader() {
        for (WoListItem woListItem : dataList) {
            if (woListItem instanceof BackupFile) {
                BackupFile backupFile = (BackupFile) woListItem;
                if (backupFile.isChecked && "bfolder".equals(backupFile.sourceUri)) {
                    return true;
                }
            }
        }
        return false;
    }
    public interface OnRightClickListener {
        /**
         * Fired from the row checkbox handler in getView.
         */
        void onRadioButtonClick();
        void onSmallImgClick();
    }
}
