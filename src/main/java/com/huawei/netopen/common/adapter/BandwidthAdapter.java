/*
 * Adapter for a bandwidth list that mixes device rows (type 0) with a header row for other devices
 * (type 1), chosen for each item by BandwidthItem.getType. Rows are revealed in pages: getCount
 * reports the smaller of currentCount and the list size, so setInitialCount must receive a nonzero
 * value before anything shows, and addCount raises the limit by ten. Device rows show a name, a
 * maximum rate or no-limit text, and a hardware-type icon. A private pair of helpers recomputes
 * each device's lower limit from the total bandwidth minus the other devices' minimums.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.BandwidthItem;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * 网络流速控制列表
 */
public class BandwidthAdapter extends BaseAdapter {

    /**
     * 属于本设备
     */
    public static final int DEV_CONTENT = 0;

    /**
     * 显示其它设备的标题
     */
    public static final int OTHER_DEV_TITLE = 1;

    /**
     * 本活动上下文
     */
    private Context context;

    /**
     * 列表项
     */
    private List<BandwidthItem> list;

    /**
     * 布局填充
     */
    private LayoutInflater layoutInflater;
    
    /**
     * Number of rows to expose; 0 exposes none at all, whatever the list holds.
     */
    private int currentCount = 0;    
    

    public BandwidthAdapter(Context context, List<BandwidthItem> list) {

        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;

    }

    @Override
    public int getCount() {
        // Example: currentCount 20 with 35 items gives 20; after addCount it gives 30; after
        // another it would be 40, which exceeds 35, so it gives 35. A null list gives 0.
        int result = 0;
        if(currentCount != 0){            
            if (list != null && currentCount < list.size()) {
                result = currentCount;
            }else if (list != null) {
                result = list.size();
            }
        }
        return result;
    }

    /***
     * 更新列表项
     * 
     * @param list
     */
    public void setItemList(List<BandwidthItem> list) {
        // Only replaces the reference; the caller must call notifyDataSetChanged for the list to
        // redraw.
        this.list = list;
    }
    
    public void setInitialCount(int currentCount) {
        this.currentCount = currentCount;
    }
    
    public void addCount() {
        // Adds one page of ten rows; getCount caps the result at the list size.
        currentCount += 10;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHardwareTypeUtil hardType = new DeviceHardwareTypeUtil();
        String name = list.get(position).getName();
        // 设备名称为两行的换行处理
        if (null != list.get(position).getName()) {
            name = name.replace("\n", " ");
        }
        // An initMax of 0 shows the no-limit string; any other value shows the number followed by
        // the flow_speed_MB text, so 8 is shown as 8 followed by that text.
        final int initMax = list.get(position).getInitMax();
        String primaryHardType = list.get(position).getPrimaryHardwareType();
        View view = convertView;
        ViewHolder bwHolder = new ViewHolder();
        // The layout is chosen by item type. Because getViewTypeCount returns 2, ListView only
        // passes back a convertView of the same type.
        final int type = getItemViewType(position);
        if (view == null) {
            if (type == DEV_CONTENT) {
                view = layoutInflater.inflate(R.layout.item_dev_bandwidth, null);
                bwHolder.minBandwidth = (TextView) view.findViewById(R.id.min_bandwidth);
                bwHolder.maxBandwidth = (TextView) view.findViewById(R.id.max_bandwidth);
                bwHolder.minBandwidth.setText(name);
                if (initMax == 0) {
                    bwHolder.maxBandwidth.setText(context.getString(R.string.speed_no_limit));
                } else {
                    bwHolder.maxBandwidth.setText(initMax + context.getString(R.string.flow_speed_MB));
                }
                bwHolder.tvBandwidthDevice = (TextView) view.findViewById(R.id.tv_bandwidth_device1);
                bwHolder.tvBandwidthDevice.setText(name);
                bwHolder.imgBandwidthDev = (ImageView) view.findViewById(R.id.img_bandwidth_device1);
                bwHolder.imgBandwidthDev.setImageResource(hardType.getHardTypeDrawableId(primaryHardType, true));
                // Each bind clears the item's selected flag.
                list.get(position).setIsSelected(false);
                view.setTag(bwHolder);

            } else if (OTHER_DEV_TITLE == type) {
                // Header row with fixed text at 14sp; it does not depend on the item's data.
                view = layoutInflater.inflate(R.layout.item_bandwidth_title, null);
                ViewHolderLeftText holderLeftText = new ViewHolderLeftText();
                holderLeftText.leftText = (TextView) view.findViewById(R.id.tv_device);
                holderLeftText.leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                holderLeftText.leftText.setText(R.string.otherdevband);
                view.setTag(holderLeftText);
            }
        } else {
            // A recycled device row is not reused: a fresh layout is inflated and filled as in the
            // branch above. A recycled header row is returned as is, since its text never changes.
            if (type == DEV_CONTENT) {
                view = layoutInflater.inflate(R.layout.item_dev_bandwidth, null);

                bwHolder.minBandwidth = (TextView) view.findViewById(R.id.min_bandwidth);
                bwHolder.maxBandwidth = (TextView) view.findViewById(R.id.max_bandwidth);

                bwHolder.minBandwidth.setText(name);
                if (initMax == 0) {
                    bwHolder.maxBandwidth.setText(context.getString(R.string.speed_no_limit));
                } else {
                    bwHolder.maxBandwidth.setText(initMax + context.getString(R.string.flow_speed_MB));
                }

                bwHolder.tvBandwidthDevice = (TextView) view.findViewById(R.id.tv_bandwidth_device1);
                bwHolder.tvBandwidthDevice.setText(name);
                bwHolder.imgBandwidthDev = (ImageView) view.findViewById(R.id.img_bandwidth_device1);
                bwHolder.imgBandwidthDev.setImageResource(hardType.getHardTypeDrawableId(primaryHardType, true));
                list.get(position).setIsSelected(false);
                view.setTag(bwHolder);
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must be 0 or 1 to stay within getViewTypeCount.
        return list.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the device-row views. tvBandwidthDevice and minBandwidth both receive the device name.
     */
    private static class ViewHolder {
        /**
         * 分配最小
         */
        public TextView minBandwidth;

        /**
         * 分配最大
         */
        public TextView maxBandwidth;

        /**
         * 设备描述
         */
        public TextView tvBandwidthDevice;

        /**
         * 设备图标
         */
        public ImageView imgBandwidthDev;
    }

    private static class ViewHolderLeftText {
        /**
         * 左边文字
         */
        public TextView leftText;
    }

    /**
     * bandwidthMinRange:(计算某个设备的最小网速). <br/>
     * 
     * @param bdiList 网速列表
     * @param mac 某个设备的mac
     * @param total 总网速
     * @return
     */
    private static int bandwidthMinRange(List<BandwidthItem> bdiList, String mac, int total) {
        int otherTotal = 0;
        // Rows whose MAC matches mac, ignoring case, and header rows are left out of the sum.
        for (int i = 0; i < bdiList.size(); i++) {
            BandwidthItem bdi = bdiList.get(i);
            if (!mac.equalsIgnoreCase(bdi.getMAC()) && OTHER_DEV_TITLE != bdi.getType()) {
                otherTotal += bdi.getEndMin();
            }
        }
        // Example: total 100 and other minimums of 30 and 50 give 100 - 80 = 20; if the others
        // summed to 120, the result would be clamped to 0.
        otherTotal = total - otherTotal;
        if (otherTotal <= 0) {
            otherTotal = 0;
        }
        return otherTotal;
    }

    /**
     * setMinRange:(通过一台设备的状况设置另外一台设备的范围). <br/>
     * 
     * @param position 拖动的位置
     * @param bandList 网速的数据
     */
    private void setMinRange(int position, List<BandwidthItem> bandList) {

        // Every row except the one at position is visited. For each device row, the space the
        // other devices leave becomes its secondary value, and its end and initial minimums are
        // lowered to that value when they are larger.
        for (int i = 0; i < bandList.size(); i++) {
            BandwidthItem bdi = bandList.get(i);
            if (i != position) {
                if (bdi.getType() != OTHER_DEV_TITLE) {
                    // The sum is taken over the field list, not bandList, and uses the row's own
                    // total bandwidth.
                    int secondaryVal = bandwidthMinRange(list, bdi.getMAC(), bdi.getTotalbandwidth());
                    if (secondaryVal < 0) {
                        secondaryVal = Math.abs(secondaryVal);
                    }
                    bdi.setSecondaryval(secondaryVal);
                    if (secondaryVal <= bdi.getEndMin()) {
                        bdi.setEndMin(secondaryVal);
                    }
                    if (secondaryVal <= bdi.getInitMin()) {
                        bdi.setInitMin(secondaryVal);
                    }
                }
                // Deselects every visited row, headers included; only the row at position keeps
                // its flag.
                bdi.setIsSelected(false);
            }
            // The field is pointed at bandList, and notifyDataSetChanged then redraws the list
            // with the new limits.
            list = bandList;
        }
        notifyDataSetChanged();
    }
}
