/*
 * Backs a list that mixes group-title rows and device rows from one list of DeviceListItem. A row
 * is a title when its item has a non-null title. Otherwise it shows a device icon, name, status,
 * an optional action button and a separator line. Tapping the action button posts a message with
 * what 1000 and the device serial under "sn" to the handler given at construction, so the owner of
 * that handler decides what the action does. Row views are recycled through a ViewHolder stored as
 * the view's tag.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.DeviceListItem;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter
{
    public List<View> viewList = new ArrayList<View>();

    private Context context;

    /**
     * Held as given, so later changes the caller makes to this list are what the adapter shows
     * after a refresh.
     */
    private List<DeviceListItem> deviceList;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    public DeviceListAdapter(Context _context, List<DeviceListItem> _deviceList,
            BaseHandler<BaseHandler.BaseHandlerCallBack> _handler)
    {
        this.context = _context;
        this.handler = _handler;
        this.deviceList = _deviceList;

    }

    @Override
    public int getCount()
    {
        return deviceList.size();
    }

    @Override
    public DeviceListItem getItem(int location)
    {
        return deviceList.get(location);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    // 分组标题不能点击，其他项可以
    @Override
    public boolean isEnabled(int position)
    {
        DeviceListItem dItem = getItem(position);
        // Title rows return false here, so the list treats them as not clickable; device rows,
        // whose title is null, return true.
        return dItem.getTitle() == null;
    }

    public List<View> getViewList()
    {
        return viewList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View newView = convertView;
        // A fresh holder is built on every call, but it is replaced by the tagged one when
        // convertView is reused, so only the new-view branch fills its fields.
        ViewHolder holder = new ViewHolder();
        if (newView == null)
        {
            newView = LayoutInflater.from(context).inflate(com.huawei.netopen.sc.R.layout.item_device_list, null);
            holder.deviceImgView = (ImageView) newView.findViewById(com.huawei.netopen.sc.R.id.device_img);
            holder.deviceNameTxtView = (TextView) newView.findViewById(com.huawei.netopen.sc.R.id.device_name_txt);
            holder.deviceStatusTxtView = (TextView) newView.findViewById(com.huawei.netopen.sc.R.id.device_status_txt);
            holder.deviceActionBut = (TextView) newView.findViewById(com.huawei.netopen.sc.R.id.device_action_but);
            holder.groupTitle = (TextView) newView.findViewById(com.huawei.netopen.sc.R.id.group_title);

            holder.deviceItem = (RelativeLayout) newView.findViewById(com.huawei.netopen.sc.R.id.device_item);
            holder.bottomLine = newView.findViewById(com.huawei.netopen.sc.R.id.bottom_line);

        }
        else
        {
            holder = (ViewHolder) newView.getTag();
        }

        // On reuse this is the same holder just read from the tag, so tagging again leaves it
        // unchanged.
        newView.setTag(holder);

        final DeviceListItem deviceListItem = deviceList.get(position);

        // A recycled view may have shown either kind of row, so both branches set the visibility
        // of the title and of the device layout explicitly.
        if (deviceListItem.getTitle() != null)
        {
            holder.deviceItem.setVisibility(View.GONE);
            holder.groupTitle.setText(deviceListItem.getTitle());
            holder.groupTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.groupTitle.setVisibility(View.GONE);
            holder.deviceItem.setVisibility(View.VISIBLE);

            // With no icon data, the stock icon is chosen by online state: the normal one when
            // online, the gray one when offline.
            if (deviceListItem.getIcon() == null)
            {
                if (deviceListItem.isOnline())
                {
                    holder.deviceImgView.setImageResource(R.drawable.device_unknown);
                }
                else
                {
                    holder.deviceImgView.setImageResource(R.drawable.device_unknown_gray);
                }
            }
            else
            {
                // Icon data is decoded through BitmapUtil every time the row is bound.
                holder.deviceImgView.setImageBitmap(BitmapUtil.getBitmap(deviceListItem.getIcon()));
            }

            holder.deviceNameTxtView.setText(deviceListItem.getDeviceName());
            holder.deviceStatusTxtView.setText(deviceListItem.getDeviceStatus());

            // The action button appears only when the item supplies button text; otherwise it is
            // hidden.
            if (deviceListItem.getActButTxt() != null)
            {
                holder.deviceActionBut.setVisibility(View.VISIBLE);
                holder.deviceActionBut.setText(deviceListItem.getActButTxt());

                // The listener captures this row's item, so a recycled view gets a new listener
                // bound to the item it now shows.
                holder.deviceActionBut.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 1000;
                        Bundle b = new Bundle();
                        b.putString("sn", deviceListItem.getDeviceSn());
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                });

            }
            else
            {
                holder.deviceActionBut.setVisibility(View.GONE);
            }

            // The separator is shown when the next item is another device row or when this is the
            // last row. Example: for [title A, dev1, dev2, title B, dev3], dev1 shows it because
            // dev2 follows, dev2 does not set it because title B follows, and dev3 shows it
            // because it is last.
            if (getCount() > position + 1)
            {
                DeviceListItem deviceListNextItem = deviceList.get(position + 1);
                if (deviceListNextItem.getTitle() == null)
                {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

        }

        return newView;
    }

    /**
     * Caches a row's child views so that getView skips repeated findViewById lookups on recycled
     * rows.
     */
    public static final class ViewHolder
    {
        public ImageView deviceImgView;// 设备图标
        public TextView deviceNameTxtView;// 设备名
        public TextView deviceStatusTxtView;// 设备状态
        public TextView deviceActionBut;// 设备操作
        public RelativeLayout deviceItem;// 设备信息布局
        public View bottomLine;

        public TextView groupTitle;// 分组标题

    }
}
