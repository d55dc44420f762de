/*
 * Shows (name, notification way) pairs in the platform's two-line row, with the first value over
 * the second. Data lives in BaseListAdapter's list, and setList swaps it without redrawing.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Alarm events of a device: each row shows the event's name (first) over how it is notified
 * (second).
 */
public class MessageNoticeTypeAdapter extends BaseListAdapter<Pair<String, String>>
{
    private Context context;
    
    public MessageNoticeTypeAdapter(Context context, List<Pair<String, String>> list)
    {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0.
        setData(list);
    }
    
    /**
     * This does not call notifyDataSetChanged; the caller must do so after swapping the list.
     */
    public void setList(List<Pair<String, String>> list)
    {
        setData(list);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The platform layout supplies text1 and text2, and a recycled row is reused as is.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position).first);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(data.get(position).second);
        return convertView;
    }
}
