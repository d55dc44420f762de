/*
 * Binds each message category to a settings row with an icon, a label and a checkbox, and writes
 * each checkbox toggle straight back into that category's action value, so the caller can read the
 * edited list back through getData. getView reuses a recycled row through its ViewHolder tag,
 * picks the icon and label from the category type, and shows the checkbox as checked when the
 * action equals 1. It attaches the click handler again on every bind, so a recycled row always
 * edits the model at its current position.
 */
package com.huawei.netopen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.sc.R;

import java.util.List;

public class MsgNotifySettingAdapter extends BaseListAdapter<MessageCategoryModel> {

    /**
     * @return the list used by the adapter
     */
    public List<MessageCategoryModel> getData() {
        // Returns the adapter's own list field rather than a copy, so it carries every action
        // change made by row clicks.
        return data;
    }

    /**
     * Caches the row's child views in the row tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox cb;
        View checkBlock;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final MessageCategoryModel model = data.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.item_msg_notify_setting, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_msg_notify_setting_item);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_msg_notify_setting_item);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.cb_msg_notify_setting_item);
            viewHolder.checkBlock = view.findViewById(R.id.fl_check_block_msg_notify_setting_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only APP categories load their icon through MessageDao, by name ID and message source,
        // and show the model's own name. Each other known type uses a fixed drawable and string,
        // and an unknown type falls back to a default photo and a generic label. A null type makes
        // the string switch throw NullPointerException.
        switch (model.getCategoryType()) {
            case "APP":
                MessageDao.getInstance().displayAppImg(viewHolder.icon, model.getCategoryNameID(), model.getMsgSrc());
                viewHolder.name.setText(model.getCategoryName());
                break;
            case "SMARTSCENE":
                viewHolder.icon.setImageResource(R.drawable.msg_sence);
                viewHolder.name.setText(R.string.app_scence);
                break;
            case "SMARTDEVICE":
                viewHolder.icon.setImageResource(R.drawable.msg_sence_switch);
                viewHolder.name.setText(R.string.app_device);
                break;
            case "HOMENETWORK":
                viewHolder.icon.setImageResource(R.drawable.msg_network);
                viewHolder.name.setText(R.string.my_family_network);
                break;
            case "FAMILYMESSAGE":
                viewHolder.icon.setImageResource(R.drawable.msg_family);
                viewHolder.name.setText(R.string.app_family_message);
                break;
            case "HOMESTORAGE":
                viewHolder.icon.setImageResource(R.drawable.msg_storage);
                viewHolder.name.setText(R.string.app_familysave);
                break;
            case "SYSTEM":
                viewHolder.icon.setImageResource(R.drawable.msg_system);
                viewHolder.name.setText(R.string.message_send);
                break;
            default:
                viewHolder.icon.setImageResource(R.drawable.dandan_head_photo);
                viewHolder.name.setText(R.string.app_catname);
                break;
        }

        // Action 1 means enabled; any other value, such as 0, shows the box unchecked.
        viewHolder.cb.setChecked(1 == model.getAction());

        // The anonymous listener needs a final reference, and viewHolder cannot serve because it
        // is assigned in two branches.
        final ViewHolder holder = viewHolder;
        viewHolder.checkBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cb.setChecked(!holder.cb.isChecked());
                // Reads the box after toggling it, so a checked box stores 1 and an unchecked box
                // stores 0.
                model.setAction(!holder.cb.isChecked() ? 0 : 1);
            }
        });
        return view;
    }
}
