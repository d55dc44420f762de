/*
 * Binds a list of ChannelBean to item_channel_info rows: the channel name as text, the grade as a
 * RatingBar rating, and a check icon shown only on the channel in use. The adapter holds the list
 * it was given, not a copy.
 */
package com.huawei.netopen.ont.wifichannel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * Rows of the channel info screen: each channel with its grade (0..10) and a mark on the channel
 * in use.
 */
public class ChannelInfoAdapter extends BaseAdapter
{
    private LayoutInflater inflater;

    private List<ChannelBean> dataList;

    public ChannelInfoAdapter(Context context, List<ChannelBean> dataList)
    {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public ChannelBean getItem(int position)
    {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates only when there is no recycled row. Every field is set again below, so a reused
        // row never keeps the values of an earlier channel.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_channel_info, parent, false);
        }
        ChannelBean item = dataList.get(position);
        ((TextView)convertView.findViewById(R.id.tv_channel_name)).setText(item.getChannelName());
        ((RatingBar)convertView.findViewById(R.id.rb_channel_grade)).setRating(item.getChannelGrade());
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not
        // they are checked.
        convertView.findViewById(R.id.iv_channel_checked).setVisibility(
            item.isCurrentChannel() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
