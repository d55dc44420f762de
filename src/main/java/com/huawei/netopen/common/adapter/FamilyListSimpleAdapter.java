/*
 * Renders a list of string maps as rows with a family name and a checkbox, reading the keys
 * "familyName" and "Status" from each map. Views are reused through a ViewHolder kept in the tag.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

import java.util.List;
import java.util.Map;

public class FamilyListSimpleAdapter extends BaseAdapter
{
    private List<Map<String, String>> mListData;

    private Context context;

    public FamilyListSimpleAdapter(Context _context, List<Map<String, String>> _listData)
    {
        this.mListData = _listData;
        this.context = _context;
    }

    public int getCount()
    {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mListData == null ? 0 : mListData.size();
    }

    public Object getItem(int position)
    {
        // Always null; getView reads rows from the map list directly, not through this method.
        return null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View curView, ViewGroup parent)
    {
        ViewHolder holder;
        if (null == curView)
        {
            holder = new ViewHolder();
            curView = LayoutInflater.from(context).inflate(R.layout.item_family_list, null);
            holder.checkBox = (CheckBox) curView.findViewById(R.id.family_checkbox);
            holder.name = (TextView) curView.findViewById(R.id.family_item_name);

            curView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) curView.getTag();
        }

        holder.name.setText(mListData.get(position).get("familyName"));

        // The box is checked only when Status is exactly "true"; a missing key, a null value or
        // any other text such as "TRUE" leaves it unchecked.
        holder.checkBox.setChecked("true".equals(mListData.get(position).get("Status")));

        return curView;
    }

    private static final class ViewHolder
    {
        public TextView name;

        public CheckBox checkBox;
    }
}
