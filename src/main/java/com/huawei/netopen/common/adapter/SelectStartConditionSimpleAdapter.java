/*
 * Lists the events that can start a scene, with room names shown as disabled group headers between
 * them. Each condition row shows the device name, an icon decoded from the event's icon path when
 * that file exists, a check box and, for selected events, an optional generated description. Every
 * getView call inflates a new view, and nothing is reused.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.io.File;
import java.util.List;

/**
 *
 * 选择服务启动条件数据的适配器
 * 
 */
public class SelectStartConditionSimpleAdapter extends BaseAdapter
{

    private Context context;
    
    private List<SmartScenceEvent> mListData;

    private boolean isShowDiscName;
    
    /**
     * Only when this is true does a selected row get its description filled in and made visible.
     */
    private boolean isShowDic;
    
    
    /**
     * 初始化场景启动条件数据
     * @param context  
     * @param itemList 启动条件数据
     */
    public SelectStartConditionSimpleAdapter(Context context, List<SmartScenceEvent> itemList)
    {
        this.mListData = itemList;
        this.context = context;
    }
    
    
    /**
     * 场景启动条件配置项
     * @param context
     * @param itemList 启动条件数据
     * @param isShowDiscName 是否显示描述
     * @param isShowDic 是否显示描述
     */
    public SelectStartConditionSimpleAdapter(Context context, List<SmartScenceEvent> itemList, boolean isShowDiscName,
        boolean isShowDic)
    {
        this.mListData = itemList;
        this.context = context;
        this.isShowDiscName = isShowDiscName;
        this.isShowDic = isShowDic;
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
    public boolean areAllItemsEnabled()
    {
        // Tells the list that some positions are disabled, so it consults isEnabled for each
        // position.
        return false;
    }
    
    
    @Override
    public boolean isEnabled(int position)
    {
        return mListData.get(position).getRoomName() == null;
    }
    
    
    @Override
    public View getView(int position, View curView, ViewGroup parent)
    {
        SmartScenceEvent sse = mListData.get(position);
        ViewHolder holder;
        View convertView;
        if (sse.getRoomName() == null)
        {
            holder = new ViewHolder();
            convertView =LayoutInflater.from(context).inflate(R.layout.item_smartscence_select_start_condtion, null);
            holder.leftImg = (ImageView) convertView.findViewById(R.id.select_scene_action);
            holder.name = (TextView) convertView.findViewById(R.id.select_scene_action_text);
            holder.description = (TextView) convertView.findViewById(R.id.select_scene_action_text_description);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.left_check_box);
            convertView.setTag(holder);
            // Unselected rows hide the description. A selected row with isShowDic false keeps the
            // layout's default text and visibility.
            if(sse.isSelected())
            {
                if(this.isShowDic)
                {
                    SmartUtil su = new SmartUtil();
                    holder.description.setText(su.getSmartDiscBySmart(context, sse,this.isShowDiscName, true));
                    holder.description.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                holder.description.setVisibility(View.GONE);
            }
            holder.name.setText(StringUtils.getValue(sse.getDeviceName()));
            // The icon is decoded from the file only if the path is set and the file exists;
            // otherwise a bundled drawable is used. decodeFile runs synchronously, so every newly
            // inflated row decodes its icon again.
            if(sse.getIconPath() != null && new File(sse.getIconPath()).exists())
            {
                holder.leftImg.setImageBitmap(BitmapFactory.decodeFile(sse.getIconPath()));
            }
            else
            {
                holder.leftImg.setImageResource(R.drawable.icon_ilovefamilyb);
            }
            // Reads the same selected flag as sse.isSelected(), fetched from the list again.
            holder.checkBox.setChecked(mListData.get(position).isSelected());
        }
        else
        {
            convertView =
                LayoutInflater.from(context).inflate(R.layout.item_select_execute_condition_groupname, null);
            TextView groupName = (TextView) convertView.findViewById(R.id.item_banner);
            groupName.setTextColor(context.getResources().getColor(R.color.black50));
            groupName.setText(mListData.get(position).getRoomName());
            // isEnabled keeps header rows from taking item clicks, so they act only as group labels.
            convertView.setClickable(false);
            
        }
        return convertView;

    }
    
    public static final class ViewHolder
    {
        
        public TextView name;
        
        public ImageView leftImg;
        
        public TextView description;
        
        public CheckBox checkBox;
        
    }

}
