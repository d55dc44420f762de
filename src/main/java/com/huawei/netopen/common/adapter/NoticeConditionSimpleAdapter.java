/*
 * Lists scene notice options, each row showing an image, a description and a checkbox that mirrors
 * the notice's selected flag. getView inflates a new row on every call and ignores the recycled
 * view, so the row tag is set but never read back here. The checkbox gets no listener in this
 * adapter, so its state changes on screen only after the notice's selected flag changes and the
 * list redraws.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceNotice;

import java.util.List;

/**
 * 通知选择器
 *
 */
public class NoticeConditionSimpleAdapter extends BaseAdapter {


    public static final class ViewHolder {
        public ImageView leftImg;
        public TextView name;
        public CheckBox checkBox;
    }


    private List<SmartScenceNotice> mListData;

    private Context context;


    public NoticeConditionSimpleAdapter(Context context, List<SmartScenceNotice> itemList) {
        this.mListData = itemList;
        this.context = context;
    }


    @Override
    public SmartScenceNotice getItem(int location) {
        // A null list yields null items and a count of zero, so the list never asks getView for a
        // row in that case.
        return mListData == null ? null : mListData.get(location);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_smartscence_notice_condtion, null);
        ViewHolder holder = new ViewHolder();
        holder.leftImg = (ImageView) view.findViewById(R.id.select_scene_action);
        holder.name = (TextView) view.findViewById(R.id.select_scene_action_text);
        holder.checkBox = (CheckBox) view.findViewById(R.id.myCheckbox);
        view.setTag(holder);
        holder.name.setText(mListData.get(position).getDescription());
        holder.leftImg.setImageResource(mListData.get(position).getImageResId());
        holder.checkBox.setChecked(mListData.get(position).isSelected());
        return view;
    }
}
