/*
 * Shows a flattened list of network devices grouped into online, offline and blacklisted sections,
 * where each DeviceItem is either a section title or a device row according to its type.
 * getItemViewType returns that type, so ListView recycles a row only into rows of the same kind.
 * getView inflates or reuses the matching holder, then fills it through initOnlineView,
 * initOffView or inline code for blacklisted devices. Device rows share changeName for the display
 * label and mark the row whose MAC matches the stored phone MAC as the user's own device. setData
 * copies the caller's items into the adapter's own list and must be followed by a refresh of the
 * list view.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.utils.PhoneUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceExpandAdapter extends BaseAdapter {

    /**
     * Item types returned by DeviceItem.getType: 0 to 2 are the section titles, and 3 to 5 are the
     * device rows of the same three sections.
     */
    public static final int VALUE_ONLINE_TITLE = 0;

    public static final int VALUE_OFFLINE_TITLE = 1;

    public static final int VALUE_BLACK_TITLE = 2;

    public static final int VALUE_ONLINE_DEVICE = 3;

    public static final int VALUE_OFFLINE_DEVICE = 4;

    public static final int VALUE_BLACK_DEVICE = 5;

    private static final String TAG = DeviceExpandAdapter.class.getName();

    private LayoutInflater layoutInflater;

    private List<DeviceItem> list;

    private Context context;

    private Animation animation;

    /**
     * Position stored for callers through getOldPosition and setOldPosition, starting at -1.
     */
    private int oldPosition = -1;

    public DeviceExpandAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        list = new ArrayList<DeviceItem>();
        animation = AnimationUtils.loadAnimation(context, R.anim.small_rocket_anim);
    }

    /**
     * The older device screens' form: the adapter with its first data.
     */
    public DeviceExpandAdapter(Context context, List<DeviceItem> data) {
        this(context);
        setData(data);
    }

    public int getOldPosition() {
        return oldPosition;
    }

    public void setOldPosition(int oldPosition) {
        this.oldPosition = oldPosition;
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's, so later changes
     * to data are not seen until the next call; data must not be null.
     */
    public void setData(List<DeviceItem> data) {
        list.clear();
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return (null == list) ? 0 : list.size();
    }

    @Override
    public DeviceItem getItem(int position) {
        // A position past the end gives null instead of an exception; negative positions are not
        // checked.
        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // An out-of-range position returns the recycled view unchanged, which is null when nothing
        // was recycled.
        if (position >= list.size()) {
            return convertView;
        }

        DeviceHardwareTypeUtil hardType = new DeviceHardwareTypeUtil();
        DeviceInfo dev = list.get(position).getDevice();

        View newView = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case VALUE_ONLINE_TITLE: {
                ViewHolderLeftText holderLeftText = null;
                if (newView == null) {
                    newView = layoutInflater.inflate(R.layout.item_device_title, null);
                    holderLeftText = new ViewHolderLeftText();
                    holderLeftText.leftText = (TextView) newView.findViewById(R.id.tv_device);
                    newView.setTag(holderLeftText);
                } else {
                    holderLeftText = (ViewHolderLeftText) newView.getTag();
                }
                // The title shows the section label followed by the item's group size in brackets,
                // e.g. three online devices give the label plus "(3)".
                holderLeftText.leftText.setText(context.getString(R.string.connect_device) + "("
                    + list.get(position).getGroupSize() + ")");
                break;
            }
            case VALUE_OFFLINE_TITLE: {
                ViewHolderLeftText holderLeftText = null;
                if (newView == null) {
                    newView = layoutInflater.inflate(R.layout.item_device_title, null);
                    holderLeftText = new ViewHolderLeftText();
                    holderLeftText.leftText = (TextView) newView.findViewById(R.id.tv_device);
                    // This initial text is replaced a few lines below on every bind.
                    holderLeftText.leftText.setText(R.string.wireconnect);
                    newView.setTag(holderLeftText);
                } else {
                    holderLeftText = (ViewHolderLeftText) newView.getTag();
                }
                holderLeftText.leftText.setText(context.getString(R.string.offline_device) + "("
                    + list.get(position).getGroupSize() + ")");
                break;
            }
            case VALUE_BLACK_TITLE: {
                ViewHolderLeftText holderLeftText = null;
                if (newView == null) {
                    newView = layoutInflater.inflate(R.layout.item_device_title, null);
                    holderLeftText = new ViewHolderLeftText();
                    holderLeftText.leftText = (TextView) newView.findViewById(R.id.tv_device);
                    holderLeftText.leftText.setText(R.string.wireconnect);
                    newView.setTag(holderLeftText);
                    View line = newView.findViewById(R.id.line);
                    // The divider line is hidden when this title is the only row, e.g. a blacklist
                    // title with nothing else gives a count of 1; this is decided only when the
                    // row is first inflated.
                    line.setVisibility(getCount() == 1 ? View.INVISIBLE : View.VISIBLE);
                } else {
                    holderLeftText = (ViewHolderLeftText) newView.getTag();
                }
                holderLeftText.leftText.setText(context.getString(R.string.blackMenu) + "("
                    + list.get(position).getGroupSize() + ")");
                break;
            }
            case VALUE_ONLINE_DEVICE: {
                ViewHolder holder = null;
                if (newView == null) {
                    newView = layoutInflater.inflate(R.layout.item_monitoring_flow, null);
                    holder = new ViewHolder();
                    holder.imgDevice = (ImageView) newView.findViewById(R.id.flow_device_img);
                    holder.tvDevice = (TextView) newView.findViewById(R.id.flow_device_name);
                    holder.wifiImg = (ImageView) newView.findViewById(R.id.img_wifisignal);
                    holder.imgSpeedstatus = (ImageView) newView.findViewById(R.id.img_speedstatus);
                    holder.isMyDevice = (TextView) newView.findViewById(R.id.is_my_device);
                    holder.flowDeviceDisc = (TextView) newView.findViewById(R.id.flow_device_disciption);
                    holder.flowDeviceSpeed = (TextView) newView.findViewById(R.id.flow_device_speed);
                    holder.deviceDisciptionLay = (LinearLayout) newView.findViewById(R.id.device_disciption_lay);
                    newView.setTag(holder);
                } else {
                    holder = (ViewHolder) newView.getTag();
                }
                initOnlineView(hardType, dev, holder);
                break;
            }
            case VALUE_OFFLINE_DEVICE: {
                ViewHolder holder = null;
                if (newView == null) {
                    newView = layoutInflater.inflate(R.layout.item_monitoring_flow, null);
                    holder = new ViewHolder();
                    holder.imgDevice = (ImageView) newView.findViewById(R.id.flow_device_img);
                    holder.tvDevice = (TextView) newView.findViewById(R.id.flow_device_name);
                    holder.wifiImg = (ImageView) newView.findViewById(R.id.img_wifisignal);
                    holder.imgSpeedstatus = (ImageView) newView.findViewById(R.id.img_speedstatus);
                    // Offline and blacklist rows never show the speed status icon. Their holders
                    // leave flowDeviceSpeed null, and the blacklist holder also leaves
                    // deviceDisciptionLay null, so code for these types must not use those fields.
                    holder.imgSpeedstatus.setVisibility(View.GONE);
                    holder.isMyDevice = (TextView) newView.findViewById(R.id.is_my_device);
                    holder.flowDeviceDisc = (TextView) newView.findViewById(R.id.flow_device_disciption);
                    holder.deviceDisciptionLay = (LinearLayout) newView.findViewById(R.id.device_disciption_lay);
                    newView.setTag(holder);
                } else {
                    holder = (ViewHolder) newView.getTag();
                }
                initOffView(hardType, dev, holder);
                break;
            }
            case VALUE_BLACK_DEVICE: {
                ViewHolder holder = null;
                if (newView == null) {
                    newView = layoutInflater.inflate(R.layout.item_monitoring_flow, null);
                    holder = new ViewHolder();
                    holder.imgDevice = (ImageView) newView.findViewById(R.id.flow_device_img);
                    holder.tvDevice = (TextView) newView.findViewById(R.id.flow_device_name);
                    holder.wifiImg = (ImageView) newView.findViewById(R.id.img_wifisignal);
                    holder.imgSpeedstatus = (ImageView) newView.findViewById(R.id.img_speedstatus);
                    holder.imgSpeedstatus.setVisibility(View.GONE);
                    holder.isMyDevice = (TextView) newView.findViewById(R.id.is_my_device);
                    holder.flowDeviceDisc = (TextView) newView.findViewById(R.id.flow_device_disciption);
                    newView.setTag(holder);
                } else {
                    holder = (ViewHolder) newView.getTag();
                    // Hidden again on reuse, since a recycled blacklist row keeps the view
                    // settings from its earlier binding.
                    holder.imgSpeedstatus.setVisibility(View.GONE);
                }
                String name = changeName(dev);
                holder.tvDevice.setText(name);
                // Blacklisted devices always get the generic icon and no signal icon, except the
                // user's own phone, which gets the grey phone icon.
                holder.imgDevice.setImageResource(R.drawable.unknown_device);
                holder.wifiImg.setVisibility(View.GONE);
                if (dev.isOnline() && !StringUtils.isEmpty(dev.getMac())
                    && BaseSharedPreferences.getString("phoneMac").equalsIgnoreCase(dev.getMac())) {
                    holder.isMyDevice.setVisibility(View.VISIBLE);
                    holder.imgDevice.setImageResource(R.drawable.phone_gray);
                } else {
                    holder.isMyDevice.setVisibility(View.GONE);
                }

                break;
            }
        }
        return newView;
    }

    /**
     * Builds the label in two ways. A real name (not empty and not the text "null") is kept, and
     * so is any name when the MAC is empty; it gets "(model)" appended for a non-smart device that
     * has a model and no dongle type. Otherwise the vendor looked up from the OUI is used with the
     * tail of the formatted MAC, or the upper-cased MAC when no vendor is found.
     */
    private String changeName(DeviceInfo deviceInfo) {
        String deviceMac = deviceInfo.getMac();
        String deviceName = deviceInfo.getName();
        boolean isMac = false;
        if ((!StringUtils.isEmpty(deviceName) && !"null".equals(deviceName)) || Util.isEmpty(deviceMac)) {
            if (!StringUtils.isEmpty(deviceInfo.getModel()) && !deviceInfo.isSmart()) {
                if (Util.isEmpty(deviceInfo.getDongleType())) {
                    deviceName = deviceName + "(" + deviceInfo.getModel() + ")";
                }
            }
        } else {
            // No usable name: derive it from the vendor of the MAC address
            String oui = PhoneUtil.get(deviceInfo.getOui());
            if (null == oui) {
                if (StringUtils.isEmpty(deviceMac)) {
                    deviceName = "";
                } else {
                    deviceName = deviceMac.toUpperCase(Locale.getDefault());
                }
            } else {
                // The MAC tail is added only when the formatted MAC is longer than 9 characters;
                // for a colon-separated form such as "AA:BB:CC:DD:EE:FF", substring(9) keeps
                // "DD:EE:FF", giving the vendor, a space and "DD:EE:FF".
                if (Util.formatMac(deviceMac).length() > 9) {
                    isMac = true;
                }
                if (isMac) {
                    deviceName = oui + " " + Util.formatMac(deviceMac).substring(9);
                } else {
                    deviceName = oui;
                }
            }
        }
        return deviceName;
    }

    /**
     * Fills an offline device row with its label, the offline text and the offline form of the
     * hardware icon, and the grey phone icon replaces that icon last when the device is the user's
     * phone. A power level of exactly "0" hides the signal icon; any other value, including null,
     * shows the no-signal icon.
     */
    private void initOffView(DeviceHardwareTypeUtil hardType, DeviceInfo dev, ViewHolder holder) {
        boolean isMyPhone = false;
        // The phone check needs isOnline to be true, so it matches only when the device is
        // reported online and its MAC equals the stored phone MAC, ignoring case.
        if (dev.isOnline() && !StringUtils.isEmpty(dev.getMac())
            && BaseSharedPreferences.getString("phoneMac").equalsIgnoreCase(dev.getMac())) {
            Logger.debug(TAG, "The offline device is currently connected device");
            holder.isMyDevice.setVisibility(View.VISIBLE);
            isMyPhone = true;
        } else {
            holder.isMyDevice.setVisibility(View.GONE);
        }
        String name = changeName(dev);
        holder.tvDevice.setText(name);
        int resId;
        if ("0".equals(dev.getPowerLevel())) {
            // In case of power level 0
            resId = hardType.getHardTypeDrawableId(dev.getPrimaryHardwareType(), false);
            holder.imgDevice.setImageResource(resId);
            holder.wifiImg.setVisibility(View.GONE);
        } else {
            resId = hardType.getHardTypeDrawableId(dev.getPrimaryHardwareType(), false);
            holder.imgDevice.setImageResource(resId);
            holder.wifiImg.setVisibility(View.VISIBLE);
            holder.wifiImg.setImageResource(R.drawable.no_wifi);
        }
        holder.imgSpeedstatus.setVisibility(View.GONE);
        holder.flowDeviceDisc.setText(R.string.offline);
        holder.deviceDisciptionLay.setVisibility(View.VISIBLE);
        if (isMyPhone) {
            holder.imgDevice.setImageResource(R.drawable.phone_gray);
        }
    }

    /**
     * Fills an online device row with its label, the own-device marker, a description made of
     * connection type and online time, the download speed, a signal strength icon and, when its
     * file exists, a custom icon.
     */
    private void initOnlineView(DeviceHardwareTypeUtil hardType, DeviceInfo dev, ViewHolder holder) {
        boolean isMyPhone = false;
        String name = changeName(dev);
        holder.tvDevice.setText(name);
        if (dev.isOnline() && !StringUtils.isEmpty(dev.getMac())
            && BaseSharedPreferences.getString("phoneMac").equalsIgnoreCase(dev.getMac())) {
            Logger.debug(TAG, "The online device is currently connected device");
            holder.isMyDevice.setVisibility(View.VISIBLE);
            isMyPhone = true;
        } else {
            holder.isMyDevice.setVisibility(View.GONE);
        }
        String descrip = getConectType(dev);
        // The text from Util.getLastTime is used when onlineTime is empty, or when the device is
        // not a smart device without a MAC and getLastTime gives text. Otherwise onlineTime is
        // read as milliseconds and formatted with getLastDate; a non-numeric value is only logged,
        // leaving just the connection type.
        if (StringUtils.isEmpty(dev.getOnlineTime())
            || (!(dev.isSmart() && StringUtils.isEmpty(dev.getMac()))
            && !StringUtils.isEmpty(Util.getLastTime(dev.getOnlineTime())))) {
            descrip += Util.getLastTime(dev.getOnlineTime());
        } else {
            try {
                long time = Long.valueOf(dev.getOnlineTime());
                descrip += Util.getLastDate(new Date(time));
            } catch (NumberFormatException e) {
                Logger.error(TAG, "time is err " + dev.getOnlineTime());
            }
        }
        holder.flowDeviceDisc.setText(descrip);
        // The description block is hidden only when both the connection type and the time text are
        // empty.
        holder.deviceDisciptionLay.setVisibility(Util.isEmpty(descrip) ? View.GONE : View.VISIBLE);
        holder.imgSpeedstatus.setVisibility(View.GONE);
        // Speed is hidden for smart devices with no MAC and for USB connections, but its text is
        // still set below.
        holder.flowDeviceSpeed.setVisibility(dev.isSmart() && Util.isEmpty(dev.getMac()) ? View.GONE : View.VISIBLE);
        if (!StringUtils.isEmpty(dev.getConnectInterface()) && dev.getConnectInterface().contains("usb")) {
            holder.flowDeviceSpeed.setVisibility(View.GONE);
        }
        holder.flowDeviceSpeed.setText(Util.formatFollowRate(dev.getDownSpeed()));

        int resId;
        // A missing or "0" power level hides the signal icon while keeping its space, since
        // INVISIBLE still takes part in layout.
        if (dev.getPowerLevel() == null || dev.getPowerLevel().equals("0")) {
            // In case of power level is missing or 0
            resId = hardType.getHardTypeDrawableId(dev.getPrimaryHardwareType(), true);
            holder.imgDevice.setImageResource(resId);
            holder.wifiImg.setVisibility(View.INVISIBLE);
        } else {
            resId = hardType.getHardTypeDrawableId(dev.getPrimaryHardwareType(), true);
            holder.imgDevice.setImageResource(resId);
            holder.wifiImg.setVisibility(View.VISIBLE);
            // The power level must parse as an integer after trimming, or parseInt throws. Above
            // -69 is strong, -69 down to -74 is common, and -75 or lower is weak; e.g. both -72
            // and -69 give the common icon, and -75 gives the weak one.
            int wifiPower = Integer.parseInt(dev.getPowerLevel().trim());
            if (wifiPower > -69) {
                holder.wifiImg.setImageResource(R.drawable.strong_wifi);
            } else if (wifiPower <= -69 && wifiPower > -75) {
                holder.wifiImg.setImageResource(R.drawable.common_wifi);
            } else {
                holder.wifiImg.setImageResource(R.drawable.weak_wifi);
            }
        }

        // Display customized device icon
        final String icon = dev.getIcon();
        // A custom icon file that exists replaces the hardware icon; for the user's own phone the
        // blue phone drawable then replaces it again.
        if (!Util.isEmpty(icon) && new File(icon).exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(icon);
            holder.imgDevice.setImageBitmap(bmp);
            if (isMyPhone) {
                holder.imgDevice.setImageResource(R.drawable.blue_phone);
            }
        }
    }

    /**
     * Returns the connection label plus a trailing space, picked by the first substring found in
     * the order SSID, LAN, zigbee, zwave, usb, with case-sensitive matching. An empty or unmatched
     * interface gives "", and an interface containing "SSID" gives the dev_conect_type_wifi string
     * plus a space.
     */
    private String getConectType(DeviceInfo dev) {
        String type = "";
        String connectInterface = dev.getConnectInterface();
        if (!Util.isEmpty(connectInterface)) {
            if (connectInterface.contains("SSID")) {
                type = context.getString(R.string.dev_conect_type_wifi);
            } else if (connectInterface.contains("LAN")) {
                type = context.getString(R.string.dev_conect_type_lan);
            } else if (connectInterface.contains("zigbee")) {
                type = context.getString(R.string.dev_conect_type_zig_bee);
            } else if (connectInterface.contains("zwave")) {
                type = context.getString(R.string.dev_conect_type_z_wave);
            } else if (connectInterface.contains("usb")) {
                type = context.getString(R.string.dev_conect_type_usb);
            }
            type = Util.isEmpty(type) ? "" : type + " ";
        }
        return type;
    }

    @Override
    public int getItemViewType(final int position) {
        DeviceItem item = list.get(position);
        return item.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every type getItemViewType returns, or ListView cannot recycle rows
        // by type; the types used here run from 0 to 5.
        return 7;
    }

    /**
     * Holder for title rows, keeping their single text view.
     */
    public class ViewHolderLeftText {
        public TextView leftText;
    }

    /**
     * Holder for device rows; which fields are filled depends on the row type that inflated it.
     */
    public class ViewHolder {
        ImageView imgDevice;

        TextView tvDevice;

        TextView flowDeviceDisc;

        TextView isMyDevice;

        TextView flowDeviceSpeed;

        ImageView wifiImg;

        ImageView imgSpeedstatus;

        LinearLayout deviceDisciptionLay;
    }
}
