package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.netopen.common.entity.RepeatWeekInfo;
import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * Days of the week for a repeat rule, each with a check box showing whether it is chosen. The
 * screen toggles the day's RepeatWeekInfo on a tap and reads the choice back from getWeekList.
 */
public class MasterControlRepeatAdapter extends BaseListAdapter<RepeatWeekInfo>
{
    private Context context;
    
    public MasterControlRepeatAdapter(Context context, List<RepeatWeekInfo> weekList)
    {
        this.context = context;
        setData(weekList);
    }
    
    public List<RepeatWeekInfo> getWeekList()
    {
        return data;
    }
    
    @Override
    public RepeatWeekInfo getItem(int position)
    {
        return data.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_master_control_repeat, parent, false);
        }
        RepeatWeekInfo weekInfo = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_repeat_week_name)).setText(weekInfo.getFullName());
        ((CheckBox) convertView.findViewById(R.id.iv_radiobtn_selected_img)).setChecked(weekInfo.isSelected());
        return convertView;
    }
}
