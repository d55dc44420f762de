/*
 * Lists sound names with a radio-style check icon. The marked row is the one whose name equals the
 * stored sound value, or the first row when that value is empty.
 */
package com.huawei.netopen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

public class SoundSettingAdapter extends BaseListAdapter<String> {
    private String soundUri;

    private static class ViewHolder {
        TextView name;

        ImageView img;
    }

    /**
     * Null and the value already stored are ignored; any other value is stored and the list is
     * invalidated so every row redraws its icon.
     */
    public void setSoundUri(String soundUri) {
        if (soundUri != null && !soundUri.equals(this.soundUri)) {
            this.soundUri = soundUri;
            notifyDataSetInvalidated();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = data.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(BaseApplication.getInstance())
                    .inflate(R.layout.item_sound_setting, null);
            viewHolder.img = (ImageView) convertView
                    .findViewById(R.id.img_check_sound);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_sound);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(name);
        // The icon is set in every case because recycled views keep the previous row's image. E.g.
        // with names ["Bell", "Chime"] and an empty value, "Bell" at position 0 is marked; with
        // the value "Chime", only "Chime" is.
        if (!StringUtils.isEmpty(soundUri)) {
            if (soundUri.equals(name)) {
                viewHolder.img
                        .setImageResource(R.drawable.selectroom_radiobut_selected);
            } else {
                viewHolder.img
                        .setImageResource(R.drawable.selectroom_radiobut_default);
            }

        } else {
            if (position == 0) {
                viewHolder.img
                        .setImageResource(R.drawable.selectroom_radiobut_selected);
            } else {
                viewHolder.img
                        .setImageResource(R.drawable.selectroom_radiobut_default);
            }
        }


        return convertView;
    }

}
