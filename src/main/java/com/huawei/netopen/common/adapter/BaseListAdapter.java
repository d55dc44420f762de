package com.huawei.netopen.common.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of T. Subclasses draw the rows from data.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter
{
    protected List<T> data = new ArrayList<T>();
    
    /**
     * Shows this list (kept by reference); null shows nothing. Callers notify or set the adapter
     * afterwards, so this may run off the UI thread.
     */
    public void setData(List<T> data)
    {
        this.data = data == null ? new ArrayList<T>() : data;
    }
    
    /**
     * Replaces the item at this position. A position outside the list, such as -1 for an item
     * that was not found, changes nothing. Callers notify afterwards.
     */
    public void setModel(int position, T model)
    {
        if (position >= 0 && position < data.size())
        {
            data.set(position, model);
        }
    }
    
    @Override
    public int getCount()
    {
        return data.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
