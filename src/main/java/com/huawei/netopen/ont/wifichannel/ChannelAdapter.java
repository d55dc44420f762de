/*
 * Binds a list of Wi-Fi channel rows to an AdapterView. getView picks a layout from each item's
 * itemType. The 2.4G and 5G title rows show a switch, and real channel rows show the channel name,
 * a level tip, a strength bar and a check mark. Flipping a title switch writes the new state into
 * that item and forwards the band and state to the OnChannelChangeListener.
 */
package com.huawei.netopen.ont.wifichannel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
    private Context context;

    /**
     * Holds the caller's list itself, not a copy, so switch changes write into the caller's items.
     */
    private List<ChannelItem> dataList;

    private LayoutInflater inflater;

    private OnChannelChangeListener onChannelChangeListener;

    public ChannelAdapter(Context context, List<ChannelItem> dataList, LayoutInflater inflater,
        OnChannelChangeListener onChannelChangeListener) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = inflater;
        this.onChannelChangeListener = onChannelChangeListener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused. Inflating with a null
        // parent means the layout_ attributes on the XML root are not applied.
        if (ChannelItem.ITEM_TYPE.CHANNEL_24G == dataList.get(position).itemType) {
            convertView = inflater.inflate(R.layout.item_wifi_channel_title, null);
            // Declared final so the switch listener below can capture it and update this same
            // item.
            final ChannelItem item = dataList.get(position);
            ((TextView)convertView.findViewById(R.id.tv_channel_type)).setText(context
                .getString(R.string.wifi_channel_24g));
            ((SlipSwitchView)convertView.findViewById(R.id.switch_channel_select))
                .setChecked(item.isChannelSelectOpen);
            ((SlipSwitchView)convertView.findViewById(R.id.switch_channel_select))
                .setOnChangedListener(new SlipSwitchView.OnChangedListener() {

                    @Override
                    public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                        // The state is stored in the item first, so a later redraw of this row
                        // sets the switch back to the position the user chose.
                        item.isChannelSelectOpen = checkState;
                        // When no listener was given, only the item is updated.
                        if (null != onChannelChangeListener) {
                            onChannelChangeListener.onChannelChange(ChannelItem.ITEM_TYPE.CHANNEL_24G, checkState);
                        }
                    }
                });
        }
        else if (ChannelItem.ITEM_TYPE.CHANNEL_50G == dataList.get(position).itemType) {
            // Works like the 2.4G row but shows the 5G label and reports CHANNEL_50G to the
            // listener.
            convertView = inflater.inflate(R.layout.item_wifi_channel_title, null);
            final ChannelItem item = dataList.get(position);
            ((TextView)convertView.findViewById(R.id.tv_channel_type)).setText(context
                .getString(R.string.wifi_channel_50g));
            ((SlipSwitchView)convertView.findViewById(R.id.switch_channel_select))
                .setChecked(item.isChannelSelectOpen);
            ((SlipSwitchView)convertView.findViewById(R.id.switch_channel_select))
                .setOnChangedListener(new SlipSwitchView.OnChangedListener() {

                    @Override
                    public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                        item.isChannelSelectOpen = checkState;
                        if (null != onChannelChangeListener) {
                            onChannelChangeListener.onChannelChange(ChannelItem.ITEM_TYPE.CHANNEL_50G, checkState);
                        }
                    }
                });
        }
        else if (ChannelItem.ITEM_TYPE.CHANNEL_REAL == dataList.get(position).itemType) {
            convertView = inflater.inflate(R.layout.item_wifi_channel_real, null);
            // The channel name is filled into the localized wifi_channel_speed text, and
            // singleStrongFlag drives the strength bar. The check mark is hidden with INVISIBLE
            // rather than GONE, so the row keeps its space.
            ChannelItem item = dataList.get(position);
            ((TextView)convertView.findViewById(R.id.tv_channel_name)).setText(StringUtils.getI18nString(
                context.getString(R.string.wifi_channel_speed), new String[] { item.channelName }));
            ((TextView)convertView.findViewById(R.id.tv_speed_state)).setText(item.levelTip);
            ((ChannelSpeedLevelView)convertView.findViewById(R.id.speed_level_view))
                .setProgress(item.singleStrongFlag);
            // 已选中的信道显示勾
            convertView.findViewById(R.id.iv_channel_checked).setVisibility(
                item.isChannelChecked ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Called after the item's isChannelSelectOpen has already been set to isOn, with the band of
     * the switch that changed.
     */
    public interface OnChannelChangeListener {
        public void onChannelChange(ChannelItem.ITEM_TYPE itemType, boolean isOn);
    }

}
