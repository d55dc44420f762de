/*
 * Renders a list of upload and download tasks as rows in one of two modes, chosen per getView call
 * from the public adapterType field. In-progress rows show a progress bar, sizes and speed, and
 * their status icon is a button that pauses or resumes the task. Completed rows show a file-type
 * icon or a thumbnail that opens a picture or video viewer. Each status-icon tap in-progress mode
 * goes through one shared listener. That listener reads the row position from the icon's tag,
 * notifies the OnStateChangeListener, then updates the task's state, saves it to the database and
 * broadcasts a pause or resume action.
 */
package com.huawei.netopen.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.task.DownloadTask;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.securitymonitoring.WebcamReplayActivity;
import com.huawei.netopen.storage.local.OntUtil;

import java.io.File;
import java.util.List;

/**
 * 列表适配器
 *
 */
public class TaskListAdapter extends BaseAdapter {
    /**
     * Row positions index this list directly, and the same indexes go into view tags and broadcast
     * extras.
     */
    private List<? extends SingleTask> mListData;

    private Context context;

    /**
     * When null, tapping an in-progress status icon changes nothing; only the state-2 toasts still
     * appear.
     */
    private OnStateChangeListener onStateChangeListener;

    /**
     * Overwritten by every row bind, so it holds the last bound task, not the tapped one; the
     * click code looks tasks up by position instead.
     */
    private SingleTask singleTask;

    /**
     * Public and mutable; starts as Doing. If it is set to null, getView hands back the supplied
     * convertView unchanged.
     */
    public AdapterType adapterType;

    public TaskListAdapter(Context context, List<? extends SingleTask> itemList, OnStateChangeListener onStateChangeListener) {
        this.mListData = itemList;
        this.context = context;
        this.onStateChangeListener = onStateChangeListener;
        this.adapterType = AdapterType.Doing;
    }

    /**
     * Called with the tapped row's position before the adapter changes anything. The adapter then
     * reads the task state again, so it acts on whatever state the listener leaves behind.
     */
    public interface OnStateChangeListener {
        public void onStateChange(int position);
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public SingleTask getItem(int location) {
        return mListData.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a task when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The mode is read on every call, so changing adapterType affects rows as they are next
        // rebound.
        if (adapterType == AdapterType.Complete) {
            convertView = getViewComplete(position, convertView, parent);
        } else if (adapterType == AdapterType.Doing) {
            convertView = getViewDoing(position, convertView, parent);
        }
        return convertView;
    }

    public View getViewDoing(int position, View curView, ViewGroup parent) {
        // A new row is inflated on every call and curView is ignored, so the holder is built from
        // scratch each time.
        ViewHolder holder = new ViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_task_doing_list, null);

        holder.fileName = (TextView) convertView.findViewById(R.id.item_file_name);
        holder.itemCreateTime = (TextView) convertView.findViewById(R.id.item_create_time);
        holder.imgViewStatus = (ImageView) convertView.findViewById(R.id.item_task_status_image);
        holder.fileSize = (TextView) convertView.findViewById(R.id.file_size_progress);
        holder.progressbar = (ProgressBar) convertView.findViewById(R.id.task_progressbar);
        holder.speed = (TextView) convertView.findViewById(R.id.item_speed);
        convertView.setTag(holder);
        // The boxed position stored here is what the shared click listener unboxes to find the
        // task.
        holder.imgViewStatus.setTag(position);
        holder.imgViewStatus.setOnClickListener(onClickListener);

        singleTask = mListData.get(position);
        // The multiply happens in long before the float division, so large byte counts do not
        // overflow int. A zero task size does not throw, because this is float division. Example:
        // 1 of 3 bytes gives 100/3 = 33.333...
        float progress = (float) (singleTask.getTaskCompleteSize() * 100L) / (float) singleTask.getTaskSize();
        // Rounds to two decimals: 33.333 * 100 = 3333.3, which rounds to 3333 and divides back to
        // 33.33.
        progress = (float) (Math.round(progress * 100)) / 100;
        String fName = singleTask.fileName;
        holder.fileName.setText(fName + "  ");
        //addTimestamp
        if (!StringUtils.isEmpty(mListData.get(position).createDate)) {
            if(mListData.get(position).createDate.split(" ").length >= 2) {
                holder.itemCreateTime.setText(mListData.get(position).createDate);
            }
        }
        // Puts an upload or download icon left of the timestamp. setCompoundDrawables uses the
        // drawable's own bounds, so these are set to the intrinsic size first. Other task types
        // get no icon.
        if (mListData.get(position) instanceof UploadTask) {
            Drawable uptaskImg = context.getResources().getDrawable(R.drawable.task_upload);
            uptaskImg.setBounds(0, 0, uptaskImg.getIntrinsicWidth(), uptaskImg.getIntrinsicHeight());
            holder.itemCreateTime.setCompoundDrawables(uptaskImg, null, null, null);
        } else if (mListData.get(position) instanceof DownloadTask) {
            Drawable downtaskImg = context.getResources().getDrawable(R.drawable.task_download);
            downtaskImg.setBounds(0, 0, downtaskImg.getIntrinsicWidth(), downtaskImg.getIntrinsicHeight());
            holder.itemCreateTime.setCompoundDrawables(downtaskImg, null, null, null);
        }
        // The int cast truncates, so 33.33 shows as 33 on the bar.
        holder.progressbar.setProgress((int) progress);
        // Shows the completed and total sizes as "done/total".
        SpannableString spannableString = new SpannableString(
                FormatSize.formatStorageSize(singleTask.getTaskCompleteSize())
                        + "/"
                        + FormatSize.formatStorageSize(singleTask.getTaskSize()));
        holder.fileSize.setText(spannableString);

        // State 0 shows the start icon and state 1 the wait icon, both with a zero speed. State 2
        // shows the pause icon with percent and speed. State 3 shows the record icon with no
        // speed. Any other state leaves the layout's default icon.
        switch (singleTask.getTaskState()) {
            case 0:
                holder.imgViewStatus.setImageResource(R.drawable.status_start);
                holder.speed.setText("0K/S");
                holder.speed.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.imgViewStatus.setImageResource(R.drawable.status_wait);
                holder.speed.setText("0K/S");
                holder.speed.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.imgViewStatus.setImageResource(R.drawable.status_pause);
                // The speed is truncated to int before formatting. When FormatSize returns an
                // empty string for it, a zero speed is shown instead of the percent text.
                if ("".equals(FormatSize.formatStorageSize((int) singleTask.getCompleteSpeed()))) {
                    holder.speed.setText("0K/S");
                } else {
                    // Builds the percent, two spaces, the formatted speed and "/S".
                    SpannableString taskProgressSpannable = new SpannableString(
                            progress
                                    + "%  "
                                    + FormatSize.formatStorageSize((int) singleTask.getCompleteSpeed())
                                    + "/S");
                    // Only the "33.33%" prefix turns black; the speed text after it keeps the layout
                    // colour.
                    taskProgressSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, (progress + "%").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.speed.setText(taskProgressSpannable);
                }
                holder.speed.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.imgViewStatus.setImageResource(R.drawable.video_record);
                // INVISIBLE keeps the speed view's space, so the row layout does not shift.
                holder.speed.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        return convertView;
    }

    public View getViewComplete(int position, View curView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Like the in-progress rows, every row is freshly inflated and curView is unused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_complete_list, null);

        holder.imgViewStatus = (ImageView) view.findViewById(R.id.item_task_status_image);
        holder.play = (ImageView) view.findViewById(R.id.item_task_play);
        holder.fileName = (TextView) view.findViewById(R.id.item_file_name);
        holder.progressbar = (ProgressBar) view.findViewById(R.id.task_progressbar);
        holder.fileSize = (TextView) view.findViewById(R.id.file_size_progress);
        holder.itemCreateTime=(TextView)view.findViewById(R.id.item_create_time);
        view.setTag(holder);
        singleTask = mListData.get(position);
        // Starts with an icon picked from the file name; it is replaced below if a thumbnail
        // loads.
        holder.imgViewStatus.setImageResource(OntUtil.getInstance().getImgIdByFileInfo("0", singleTask.fileName));

        holder.fileName.setText(singleTask.fileName);
        // Completed rows always show a full bar, and only the total size is shown.
        holder.progressbar.setProgress(100);
       //addTimestamp
        if (!StringUtils.isEmpty(mListData.get(position).createDate)) {
            if(mListData.get(position).createDate.split(" ").length >= 2) {
                holder.itemCreateTime.setText(mListData.get(position).createDate);
            }
        }
        if (mListData.get(position) instanceof UploadTask) {
            Drawable uptaskImg = context.getResources().getDrawable(R.drawable.task_upload);
            uptaskImg.setBounds(0, 0, uptaskImg.getIntrinsicWidth(), uptaskImg.getIntrinsicHeight());
            holder.itemCreateTime.setCompoundDrawables(uptaskImg, null, null, null);
        } else if (mListData.get(position) instanceof DownloadTask) {
            Drawable downtaskImg = context.getResources().getDrawable(R.drawable.task_download);
            downtaskImg.setBounds(0, 0, downtaskImg.getIntrinsicWidth(), downtaskImg.getIntrinsicHeight());
            holder.itemCreateTime.setCompoundDrawables(downtaskImg, null, null, null);
        }
        holder.fileSize.setText(FormatSize.formatStorageSize(singleTask.getTaskSize()));
        // The play overlay stays hidden unless the file exists and is a video.
        holder.play.setVisibility(View.GONE);
        final String fileName = singleTask.fileName;
        String tempPath = "";
        // Uploads point at their source file and downloads at their saved file.
        if (singleTask instanceof UploadTask) {
            tempPath = singleTask.pathOfFile;
        } else if (singleTask instanceof DownloadTask) {
            tempPath = singleTask.downSaveFileName;
        }
        final String path = tempPath;
        // The path goes in the icon's tag, so the check below sets a bitmap only while the tag
        // still holds this row's path.
        holder.imgViewStatus.setTag(path);
        // Default tap handler: for a picture or video it shows a "file does not exist" toast, and
        // for other file types it does nothing. It is replaced below once a thumbnail loads.
        holder.imgViewStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.ifContainsPic(fileName)||Util.isVideo(fileName)){
                    ToastUtil.show(BaseApplication.getInstance(),R.string.file_has_not_exists);
                }
            }
        });
        if (new File(path).exists()) {
            Bitmap bitmap = null;
            // Thumbnails are requested at 80 by 80 for pictures, and as a MediaStore micro-kind
            // thumbnail for videos.
            if (Util.ifContainsPic(fileName)) {
                bitmap = BitmapUtil.decodeStream(new File(path), 80, 80);
            } else if (Util.isVideo(fileName)) {
                bitmap = BitmapUtil.getVideoThumbnail(path, 80, 80, MediaStore.Images.Thumbnails.MICRO_KIND);
                // The play overlay appears for any existing video, even if no thumbnail is
                // produced.
                holder.play.setVisibility(View.VISIBLE);
            }
            if (bitmap != null && path.equals((String) holder.imgViewStatus.getTag())) {
                holder.imgViewStatus.setImageBitmap(bitmap);
                // With a thumbnail in place, a tap opens the file instead of the toast.
                holder.imgViewStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Util.ifContainsPic(fileName)) {
                            Intent videoIntent = new Intent(context, PictureDisplayActivity.class);
                            videoIntent.putExtra("filePath", path);
                            context.startActivity(videoIntent);
                        } else if (Util.isVideo(fileName)) {
                            Intent videoIntent = new Intent(context, WebcamReplayActivity.class);
                            // The regex matches a single backslash, so every backslash is removed:
                            // "a\b" becomes "ab".
                            String videoPath = path.replaceAll("\\\\", "");
                            Bundle videoBundle = new Bundle();
                            videoBundle.putString("replayUri", videoPath);
                            videoIntent.putExtras(videoBundle);
                            context.startActivity(videoIntent);
                        }
                    }
                });
            }
        }
        return view;

    }

    public enum AdapterType {
        Doing, Complete,
    }

    /**
     * The in-progress layout fills speed but not play, and the completed layout fills play but not
     * speed. Each holder is attached as its row's tag.
     */
    public static final class ViewHolder {
        public TextView fileName;
        public ImageView imgViewStatus;
        public ProgressBar progressbar;
        public TextView fileSize;
        public ImageView play;
        public TextView speed;
        public TextView itemCreateTime;
    }

    // Task states: 0 = paused, 1 = waiting, 2 = running
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag was set to the row position when the in-progress row was built.
            int position = (Integer) v.getTag();

            // A task in state 2 that is a download, or an upload with remote type HWY, only gets
            // a toast. Its state stays the same and the listener is not told.
            if (mListData.get(position).getTaskState() == 2) {
                if (mListData.get(position) instanceof UploadTask && mListData.get(position).getRemoteType() == Constants.DEVICE.HWY) {
                    ToastUtil.show(context, R.string.tyy_can_not_continue);
                    return;
                } else if (mListData.get(position) instanceof DownloadTask) {
                    ToastUtil.show(context, R.string.woy_can_not_continue_download);
                    return;
                }
            }

            // This branch reads the state after the listener returns. A state not matched here,
            // such as 3, gets the listener call but no change from the adapter.
            if (onStateChangeListener != null) {
                onStateChangeListener.onStateChange(position);
                if (mListData.get(position).getTaskState() == 2) {
                    clickRunningTaskState(v, position);
                } else if (mListData.get(position).getTaskState() == 0) {
                    clickPauseTaskState(v, position);
                } else if (mListData.get(position).getTaskState() == 1) {
                    clickWaitTaskState(v, position);
                }
            }
        }

        // Does nothing but toast while the download thread is alive. Otherwise it marks the task
        // running, saves it and broadcasts a resume action. The context must be an Activity, or
        // the cast throws.
        private void clickWaitTaskState(View v, int position) {

            if (BaseApplication.getInstance().isDownThreadAlive()) {
                ToastUtil.show((Activity)context, context.getString(R.string.task_doing_please_wait));
            } else {
                ((ImageView) v).setImageResource(R.drawable.status_pause);
                mListData.get(position).setTaskState(2);
                mListData.get(position).saveTaskToDB();
                Intent i = new Intent();
                i.setAction("action_resume_task");
                // Extras carry the list index, the completed size and a "DownloadTask" or
                // "UploadTask" type. The type is left out for any other subclass.
                i.putExtra("position", position);
                i.putExtra("taskCompleteSize", mListData.get(position).getTaskCompleteSize());
                if (mListData.get(position) instanceof DownloadTask) {
                    i.putExtra("taskType", "DownloadTask");
                }
                if (mListData.get(position) instanceof UploadTask) {
                    i.putExtra("taskType", "UploadTask");
                }
                context.sendBroadcast(i);
            }
        }

        // Same guard, state change and resume broadcast as the waiting case, plus a toast naming
        // the resumed file.
        private void clickPauseTaskState(View v, int position) {

            if (BaseApplication.getInstance().isDownThreadAlive()) {
                ToastUtil.show((Activity)context, context.getString(R.string.task_doing_please_wait));
            } else {
                ((ImageView) v).setImageResource(R.drawable.status_pause);
                ToastUtil.showToastInThread((Activity) context, mListData.get(position).fileName + context.getString(R.string.task_resume));
                mListData.get(position).setTaskState(2);
                mListData.get(position).saveTaskToDB();
                Intent i = new Intent();
                i.setAction("action_resume_task");
                i.putExtra("position", position);
                i.putExtra("taskCompleteSize", mListData.get(position).getTaskCompleteSize());
                if (mListData.get(position) instanceof DownloadTask) {
                    i.putExtra("taskType", "DownloadTask");
                }
                if (mListData.get(position) instanceof UploadTask) {
                    i.putExtra("taskType", "UploadTask");
                }
                context.sendBroadcast(i);
            }
        }

        // Has no running-thread check. It always sets the task to state 0, saves it, shows the
        // start icon and broadcasts a pause action with the same extras as a resume.
        private void clickRunningTaskState(View v, int position) {
            ((ImageView) v).setImageResource(R.drawable.status_start);
            ToastUtil.showToastInThread((Activity) context, mListData.get(position).fileName + context.getString(R.string.task_pause));
            mListData.get(position).setTaskState(0);
            mListData.get(position).saveTaskToDB();
            Intent i = new Intent();
            i.setAction("action_pause_task");
            i.putExtra("position", position);
            i.putExtra("taskCompleteSize", mListData.get(position).getTaskCompleteSize());
            if (mListData.get(position) instanceof DownloadTask) {
                i.putExtra("taskType", "DownloadTask");
            }
            if (mListData.get(position) instanceof UploadTask) {
                i.putExtra("taskType", "UploadTask");
            }
            context.sendBroadcast(i);
        }
    };

}
