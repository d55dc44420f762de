/*
 * Feeds a list of admin entries to a list view, one row per entry showing the family name, a
 * display name and a radio button. The adapter keeps one selected position: setSelectedIndex
 * changes it and redraws, and getView checks only the row at that position, so the rows act as a
 * single-choice group. A null list is reported as empty by getCount.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.common.entity.AdminInfo;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

import java.util.List;

public class AdminListAdapter extends BaseAdapter {
    private static class ViewHolder {
        TextView family;

        TextView name;

        RadioButton radioBtn;
    }

    LayoutInflater inflater;

    private List<AdminInfo> adminList;

    /**
     * Position of the checked row. It starts at the first row, and a value outside the list range
     * leaves every row unchecked.
     */
    private int selectedIndex = 0;

    public AdminListAdapter(List<AdminInfo> list, Context context) {
        this.adminList = list;
        this.inflater = LayoutInflater.from(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Redraws only on a real change, so setting the same index again costs no refresh.
        if (selectedIndex != this.selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return adminList == null ? 0 : adminList.size();
    }

    @Override
    public Object getItem(int position) {
        return adminList == null ? null : adminList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdminInfo adminInfo = adminList.get(position);
        ViewHolder mHolder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chooseadmin, null);
            mHolder.family = (TextView) convertView
                            .findViewById(R.id.item_chooseadmin_family);
            mHolder.name = (TextView) convertView
                            .findViewById(R.id.item_chooseadmin_name);
            mHolder.radioBtn = (RadioButton) convertView
                            .findViewById(R.id.item_chooseadmin_selected);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.family.setText(adminInfo.getFamilyName());
        // Falls back to the account name when the nickname is empty, so an admin without a
        // nickname never gets a blank name.
        if (StringUtils.isStringEmpty(adminInfo.getAdminNickName())) {
            mHolder.name.setText(adminInfo.getUserAccount());
        } else {
            mHolder.name.setText(adminInfo.getAdminNickName());
        }
        if (position == selectedIndex) {
            mHolder.radioBtn.setChecked(true);
        } else {
            mHolder.radioBtn.setChecked(false);
        }
        // The tag is set on every call, for fresh and recycled rows alike, so the next reuse of
        // this view finds its holder.
        convertView.setTag(mHolder);
        return convertView;
    }
}
