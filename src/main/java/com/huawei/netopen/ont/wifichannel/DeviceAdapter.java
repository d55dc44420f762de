/*
 * List adapter that shows one radio button per DeviceItem, labeled ONT or AP, with a matching top
 * drawable and an arrow below the checked entry. Checking a button clears every item's isChecked
 * flag, marks that position and notifies the optional onSelectChangeListener, which gives single
 * selection across the backing list. The adapter keeps a reference to the caller's list, so the
 * caller sees these flag changes directly.
 */
package com.huawei.netopen.ont.wifichannel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.huawei.netopen.sc.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter
{
    private Context context;
    
    private List<DeviceItem> dataList;
    
    private LayoutInflater inflater;
    
    /**
     * This may stay null; the checked-change handler calls it only when it has been set.
     */
    public OnSelectChangeListener onSelectChangeListener;
    
    public DeviceAdapter(Context context, List<DeviceItem> dataList, LayoutInflater inflater)
    {
        this.context = context;
        this.dataList = dataList;
        this.inflater = inflater;
    }
    
    @Override
    public int getCount()
    {
        return dataList.size();
    }
    
    @Override
    public DeviceItem getItem(int position)
    {
        return dataList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        // A fresh row is inflated on every call instead of reusing convertView, so each listener
        // below is attached to a new button.
        View deviceView = inflater.inflate(R.layout.item_wifi_channel_device, null);
        // This drawable remains in place for device types other than ONT and AP.
        Drawable top = context.getResources().getDrawable(R.drawable.smart_home_tab_scene_background);
        if (dataList.get(position).deviceType == DeviceItem.DEVICE_TYPE.ONT)
        {
            ((RadioButton)deviceView.findViewById(R.id.rbt_deivce)).setText("ONT");
            top = context.getResources().getDrawable(R.drawable.wifi_channel_ont_background);
        }
        else if (dataList.get(position).deviceType == DeviceItem.DEVICE_TYPE.AP)
        {
            ((RadioButton)deviceView.findViewById(R.id.rbt_deivce)).setText("AP");
            top = context.getResources().getDrawable(R.drawable.wifi_channel_ap_background);
            
        }
        ((RadioButton)deviceView.findViewById(R.id.rbt_deivce)).setChecked(dataList.get(position).isChecked);
        Drawable bottom;
        // The checked state is applied before the listener is attached, so restoring state while
        // building the row does not trigger onCheckedChanged.
        if (dataList.get(position).isChecked)
        {
            bottom = context.getResources().getDrawable(R.drawable.smart_home_tab_arrow);
            ((RadioButton)deviceView.findViewById(R.id.rbt_deivce)).setChecked(true);
        }
        else
        {
            bottom = null;
            ((RadioButton)deviceView.findViewById(R.id.rbt_deivce)).setChecked(false);
            
        }
        
        ((RadioButton)deviceView.findViewById(R.id.rbt_deivce)).setCompoundDrawablesWithIntrinsicBounds(null,
            top,
            null,
            bottom);
        ((RadioButton)deviceView.findViewById(R.id.rbt_deivce)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Clearing every flag before setting this one leaves at most one item checked. An
                // uncheck event leaves no item checked.
                setCheckFalse();
                dataList.get(position).isChecked = isChecked;
                if (onSelectChangeListener != null)
                {
                    // Buttons in other rows are not touched here and keep showing their old state
                    // until those rows are rebuilt.
                    onSelectChangeListener.onSelectChange(position);
                }
                
            }
        });
        
        return deviceView;
    }
    
    private void setCheckFalse()
    {
        for (int i = 0; i < dataList.size(); i++)
        {
            dataList.get(i).isChecked = false;
        }
    }
    
    /**
     * 状态改变时的回调
     *
     */
    public interface OnSelectChangeListener
    {
        /**
         * Receives the adapter position whose radio button changed, after the flags have already
         * been updated.
         */
        void onSelectChange(int position);
    }
    
}
