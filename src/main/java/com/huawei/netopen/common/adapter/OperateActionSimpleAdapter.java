/*
 * Shows the actions of a smart scene in an editing mode or a message mode, both set through the
 * setters. A row whose event has a description shows the device name, the description and the
 * device icon; an event with a null description shows only the alternate frame. In edit mode the
 * right-hand button passes the row position to the OnSceneEventDelete callback. In message mode
 * the same button becomes an arrow that does nothing on click, and a status line reports whether
 * the action ran, failed or found the device offline.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.io.File;
import java.util.List;

public class OperateActionSimpleAdapter extends BaseAdapter {


    public static final class ViewHolder {
        public ImageView leftImg;
        public ImageView rightImg;
        public TextView description;
        public TextView content;
        public TextView excuteDescription;
        public LinearLayout frame1;
        public RelativeLayout frame2;
        public LinearLayout frame3;
        public ImageView excuteFailed;
    }


    /**
     * Read directly by getCount and getView, so the list passed in must not be null.
     */
    private List<SmartScenceEvent> mListData;

    private Context context;

    private boolean editFlag = false;

    private boolean isFromMessage = false;

    /**
     * Called with the row position when the right button is tapped outside message mode.
     */
    private SmartSceneActivity.OnSceneEventDelete onSceneEventDelete;


    public OperateActionSimpleAdapter(Context context, List<SmartScenceEvent> itemList,
                                      SmartSceneActivity.OnSceneEventDelete onSceneEventDelete) {
        this.mListData = itemList;
        this.context = context;
        this.onSceneEventDelete = onSceneEventDelete;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public SmartScenceEvent getItem(int location) {
        return mListData.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.item_smart_scence_edit_action, null);
            holder.frame1 = (LinearLayout) contentView.findViewById(R.id.frame0);
            holder.leftImg = (ImageView) contentView.findViewById(R.id.left_item_img);
            holder.rightImg = (ImageView) contentView.findViewById(R.id.right_next_but);
            holder.description = (TextView) contentView.findViewById(R.id.center_text_descript);
            holder.content = (TextView) contentView.findViewById(R.id.masterdate);
            holder.frame2 = (RelativeLayout) contentView.findViewById(R.id.frame2);
            holder.frame3 = (LinearLayout) contentView.findViewById(R.id.ll_message_show);
            holder.excuteFailed = (ImageView) contentView.findViewById(R.id.iv_failed_message);
            holder.excuteDescription = (TextView) contentView.findViewById(R.id.tv_message_excutetip);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // A null description shows the second frame and skips all other binding, so the rest of
        // the row stays as the recycled view left it.
        if (mListData.get(position).getDescription() == null) {
            holder.frame1.setVisibility(View.GONE);
            holder.frame2.setVisibility(View.VISIBLE);
        } else {
            holder.frame1.setVisibility(View.VISIBLE);
            holder.frame2.setVisibility(View.GONE);
            // The name and the description text are each hidden when Util.isEmpty reports them
            // empty.
            String desc = StringUtils.getValue(mListData.get(position).getDeviceName());
            holder.description.setText(StringUtils.getValue(mListData.get(position).getDeviceName()));
            holder.description.setVisibility(Util.isEmpty(desc) ? View.GONE : View.VISIBLE);

            holder.content.setText(mListData.get(position).getDescription());
            holder.content.setVisibility(Util.isEmpty(mListData.get(position).getDescription()) ? View.GONE : View.VISIBLE);

            // The default icon is set first so a recycled row never keeps the previous event's
            // bitmap; it is replaced only when the icon path names an existing file.
            holder.leftImg.setImageResource(R.drawable.smart_scence_device);
            if (mListData.get(position).getIconPath() != null
                && new File(mListData.get(position).getIconPath()).exists()) {
                holder.leftImg.setImageBitmap(BitmapFactory.decodeFile(mListData.get(position).getIconPath()));
            }
            // The position is captured on each bind, so a recycled row always reports the position
            // it now shows.
            holder.rightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFromMessage) {
                        onSceneEventDelete.update(position);
                    }
                }
            });
            // The button shows in either mode, but only edit mode gives it a working click.
            if (editFlag || isFromMessage) {
                holder.rightImg.setVisibility(View.VISIBLE);
            } else {
                holder.rightImg.setVisibility(View.GONE);
            }
            if (isFromMessage) {
                holder.frame3.setVisibility(View.VISIBLE);
                holder.rightImg.setImageResource(R.drawable.arrow_direct);
                String erroCode = mListData.get(position).getErroCode();
                // Error code 0 hides the failure icon and picks the text from the action: record
                // or 360record shows look_record, snapshot shows look_snapshot, and any other
                // action shows execute_success. Code 1 keeps the icon and shows offline. Any other
                // code, null included, keeps the icon with execute_failed.
                int failedState = View.VISIBLE;
                int excuteStateDes = R.string.execute_failed;
                if ("0".equals(erroCode)) {
                    failedState = View.GONE;
                    String action = mListData.get(position).getAction();
                    if ("record".equals(action)
                        || "360record".equals(action)) {
                        excuteStateDes = R.string.look_record;
                    } else if ("snapshot".equals(action)) {
                        excuteStateDes = R.string.look_snapshot;
                    } else {
                        excuteStateDes = R.string.execute_success;
                    }
                } else if ("1".equals(erroCode)) {
                    failedState = View.VISIBLE;
                    excuteStateDes = R.string.offline;
                }
                holder.excuteFailed.setVisibility(failedState);
                holder.excuteDescription.setText(excuteStateDes);
            } else {
                holder.frame3.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    /**
     * 设置编辑状态标识（展示编辑状态图标）
     *
     * @param editFlag
     */
    public void setEditFlag(boolean editFlag) {
        // Read only in getView, so rows already on screen change when the list binds them again.
        this.editFlag = editFlag;
    }

    /**
     * 设置是否为消息
     *
     * @param isFromMessage
     */
    public void setFromMessage(boolean isFromMessage) {
        // Read only in getView, so rows already on screen switch to message layout when the list
        // binds them again.
        this.isFromMessage = isFromMessage;
    }

}
