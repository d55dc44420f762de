/*
 * Lists smart-scene conditions grouped under room headers: an event with a room name is drawn as a
 * disabled, non-clickable header, and any other event as a checkable condition row. A selected row
 * with a non-empty operator also gets a generated description when isShowDic is set. Views are not
 * reused, and every getView call inflates a new row.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.util.List;

/**
 * 选择场景执行条件适配器
 * 
 */
public class SelectScrenConditionSimpleAdapter extends BaseAdapter
{
    
    private Context context;
    
    private List<SmartScenceEvent> mListData;
    
    /**
     * Passed to SmartUtil when the description is built; stays false when the two-argument
     * constructor is used.
     */
    private boolean isShowDiscName;
    
    /**
     * When false, getView sets no description text on any row.
     */
    private boolean isShowDic;
    
    
    /**
     * 初始化
     * @param context 
     * @param itemList 列表
     */
    public SelectScrenConditionSimpleAdapter(Context context, List<SmartScenceEvent> itemList)
    {
        this.mListData = itemList;
        this.context = context;
    }
    
    
    /**
     * 
     * @param context 
     * @param itemList 列表项内容
     * @param isShowDiscName 是否显示描述
     * @param isShowDic 是否显示描述
     */
    public SelectScrenConditionSimpleAdapter(Context context, List<SmartScenceEvent> itemList, boolean isShowDiscName,
        boolean isShowDic)
    {
        this.context = context;
        this.isShowDiscName = isShowDiscName;
        this.isShowDic = isShowDic;
        this.mListData = itemList;
    }
    
    
    @Override
    public SmartScenceEvent getItem(int location)
    {
        return mListData.get(location);
    }
    
    
    @Override
    public int getCount()
    {
        return mListData.size();
    }
    
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    
    @Override
    public boolean isEnabled(int position)
    {
        // Header rows, which have a room name set, are reported as disabled, so the list does not
        // treat them as selectable items.
        return mListData.get(position).getRoomName() == null;
    }
    
    
    @Override
    public View getView(final int position, View curView, ViewGroup parent)
    {
        SmartScenceEvent sse = mListData.get(position);
        ViewHolder holder;
        View convertView;
        // A null room name marks a real condition, and a non-null one marks a group header.
        if (sse.getRoomName() == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_smartscence_condtion, null);
            holder.name = (TextView) convertView.findViewById(R.id.select_scene_action_text);
            holder.discription = (TextView) convertView.findViewById(R.id.select_scene_action_disc);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.myCheckbox);
            convertView.setTag(holder);
            holder.name.setText(sse.getDescription());
            holder.checkBox.setChecked(sse.isSelected());
            if (sse.isSelected())
            {
                String oper = sse.getOperator();
                // A description needs a non-empty operator; rows that are unselected or have no
                // operator keep the layout's own description text.
                if (!Util.isEmpty(oper) && isShowDic)
                {
                    SmartUtil su = new SmartUtil();
                    holder.discription.setText(su.getSmartDiscBySmart(context, sse, isShowDiscName, true));
                }
            }
        }
        else
        {
            convertView =
                LayoutInflater.from(context).inflate(R.layout.item_select_execute_condition_groupname, null);
            TextView groupName = (TextView) convertView.findViewById(R.id.item_banner);
            groupName.setTextColor(context.getResources().getColor(R.color.black50));
            groupName.setText(sse.getRoomName());
            // isEnabled keeps header rows from taking item clicks, so they act only as group labels.
            convertView.setClickable(false);
        }
        return convertView;
        
    }

    public static final class ViewHolder
    {
        
        public TextView name;
        
        public TextView discription;
        
        public CheckBox checkBox;

    }
}
