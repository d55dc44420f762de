/*
 * Shows smart-home devices with a name, online or offline text, a hardware-type icon and, for
 * Wi-Fi devices, a signal image. The icon comes from DeviceHardwareTypeUtil, given the primary
 * hardware type and the online flag. Rows are recycled through a holder stored as the view's tag,
 * so every per-device field, including the signal image's visibility, is set again on each bind.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.sc.R;

import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {

    private List<DeviceInfo> deviceList;

    private Context mContext;

    private DeviceHardwareTypeUtil util;

    public DeviceInfoAdapter(Context context, List<DeviceInfo> deviceList) {
        mContext = context;
        this.deviceList = deviceList;
        util = new DeviceHardwareTypeUtil();
    }

    @Override
    public int getCount() {
        // A null list is reported as empty; getItem reads the list without that guard.
        return deviceList == null ? 0 : deviceList.size();
    }

    @Override
    public DeviceInfo getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.item_smarthome_device, null);
            // The holder constructor tags the view with itself, and the holder is read back just
            // below.
            new ViewHolder(convertView);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        DeviceInfo deviceInfo = getItem(position);
        holder.nameTextView.setText(deviceInfo.getName());

        String state;

        if (deviceInfo.isOnline()) {
            state = mContext.getString(R.string.online);

        } else {
            state = mContext.getString(R.string.offline);
        }
        holder.stateTextView.setText(state);

        // The online flag is passed along with the hardware type, so the drawable can differ
        // between the online and offline states of one type.
        int resId = util.getHardTypeDrawableId(deviceInfo.getPrimaryHardwareType(), deviceInfo.isOnline());

        holder.iconImageView.setBackgroundResource(resId);

        if (deviceInfo.isOnline()) {
            // image type 1: device connected over Wi-Fi
            if (1 == deviceInfo.getDevImgType()) {
                holder.wifiImageView.setVisibility(View.VISIBLE);
                // Signal types 0, 1 and 2 map to strong, common and weak. Any other value leaves
                // the image empty.
                int wifiPowerType = deviceInfo.getWifiSignalType();
                // Cleared first because the view may be recycled from a row that showed another
                // level. Without this, an unknown signal type would keep the old image.
                holder.wifiImageView.setImageDrawable(null);
                if (wifiPowerType == 0) {
                    holder.wifiImageView.setImageResource(R.drawable.strong_wifi);
                }
                if (1 == wifiPowerType) {
                    holder.wifiImageView.setImageResource(R.drawable.common_wifi);
                }
                if (2 == wifiPowerType) {
                    holder.wifiImageView.setImageResource(R.drawable.weak_wifi);
                }
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                holder.wifiImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            // An offline Wi-Fi device shows the no-signal image in place of a strength level.
            if (1 == deviceInfo.getDevImgType()) {
                holder.wifiImageView.setVisibility(View.VISIBLE);
                holder.wifiImageView.setImageResource(R.drawable.no_wifi);
            } else {
                holder.wifiImageView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private static class ViewHolder {

        public ImageView iconImageView;
        public TextView nameTextView;
        public TextView stateTextView;
        public ImageView wifiImageView;

        public ViewHolder(View view) {
            iconImageView = (ImageView) view.findViewById(R.id.iv_device_icon);
            nameTextView = (TextView) view.findViewById(R.id.tv_device_name);
            stateTextView = (TextView) view.findViewById(R.id.tv_device_state);
            wifiImageView = (ImageView) view.findViewById(R.id.iv_wifi_signal);
            view.setTag(this);
        }
    }

}
