/*
 * Lists master-control devices in one of two modes. Mode 1 shows only devices marked as
 * controlled, each with a slip switch whose changes go to a handler. Mode 2 shows every given
 * device with a selection check box. Check box changes add or remove the bound device in a
 * selection list that callers read through getSelecteDevices. The constructor fixes the shown
 * list, so in mode 1 later changes to controlled flags need a new adapter, while in mode 2 the
 * caller's list object itself is shown.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.ont.mastercontrol.MasterControlDevice;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

public class ControlDeviceAdapter extends BaseAdapter {

    private Context context;

    private int mode = 1;// 1 :is controled manager ； 2 : device manager

    private DeviceHardwareTypeUtil deviceHardware = new DeviceHardwareTypeUtil();

    private List<MasterControlDevice> selectedList;

    private List<MasterControlDevice> showdata;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    public ControlDeviceAdapter(Context context, List<MasterControlDevice> devicelist, int mode) {
        super();
        this.context = context;
        this.mode = mode;
        selectedList = new ArrayList<MasterControlDevice>();
        showdata = new ArrayList<MasterControlDevice>();
        // Mode 2 keeps the caller's list object; any other mode copies only devices whose
        // isControled() is true, e.g. three devices with one controlled gives a count of 1.
        if (this.mode == 2) {
            showdata = devicelist;
        } else {
            for (MasterControlDevice iterableElement : devicelist) {
                if (iterableElement.isControled()) {
                    showdata.add(iterableElement);
                }
            }
        }
        deviceHardware = new DeviceHardwareTypeUtil();
    }

    @Override
    public int getCount() {
        return showdata.isEmpty() ? 0 : showdata.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null instead of letting get throw; a non-empty list still needs a
        // valid position.
        return (showdata == null || showdata.isEmpty()) ? null : showdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell devices apart.
        return 0;
    }

    private class Holder {
        public ImageView img;

        public TextView name;

        public LinearLayout normalLayout;

        public CheckBox checkBox;

        public SlipSwitchView slipswitch;

        public Holder(View v) {
            img = (ImageView) v.findViewById(R.id.mastercontrol_device_item_img);
            name = (TextView) v.findViewById(R.id.mastercontrol_device_item_name);
            normalLayout = (LinearLayout) v.findViewById(R.id.normal_lay);
            checkBox = (CheckBox) v.findViewById(R.id.mastercontrol_device_item_select);
            slipswitch = (SlipSwitchView) v.findViewById(R.id.mastercontrol_device_item_isControled);
        }

        public void setData(MasterControlDevice device) {
            name.setText(device.getDeviceNames());
            if (mode == 1) {// master switch
                normalLayout.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                // The switch is only ever set to checked here; this method does not set it to
                // unchecked.
                if (device.isControled()) {
                    slipswitch.setChecked(true);
                }
            } else if (mode == 2) {
                normalLayout.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            }

            // The icon depends on both the primary hardware type and whether the device is online.
            int resId = deviceHardware.getHardTypeDrawableId(device.getPrimaryHardwareType(), device.isOnline());
            img.setImageResource(resId);
        }
    }

    public void setHandler(BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.handler = handler;
    }

    /**
     * Returns the adapter's own selection list rather than a copy, so changes made by the caller
     * affect which boxes later bindings show as checked.
     */
    public List<MasterControlDevice> getSelecteDevices() {
        return selectedList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        Holder holder = null;
        if (newView == null) {
            newView =
                LayoutInflater.from(context).inflate(R.layout.mastercontrol_device_item, null);
            holder = new Holder(newView);
            holder.setData(showdata.get(position));
            newView.setTag(holder);
        } else {
            holder = (Holder) newView.getTag();
            holder.setData(showdata.get(position));
        }
        // The position is kept in the tag so the listener looks up the device for the row's
        // current position, not one captured for an earlier binding.
        holder.checkBox.setTag(position);
        // Clearing the listener first keeps the setChecked call below from adding or removing a
        // device through the listener left by the row's previous binding.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedList.contains(showdata.get(position)));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedList.add(showdata.get((Integer)buttonView.getTag()));
                } else {
                    selectedList.remove(showdata.get((Integer)buttonView.getTag()));
                }
            }
        });
        if (mode == 1) {// master switch

            holder.slipswitch.setTag(position);
            holder.slipswitch.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
                @Override
                public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                    // Sends what 0 with the row position in arg1 and the new state as a Boolean in
                    // obj; setHandler must have been called before any switch changes, since the
                    // handler is used without a null check.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = (Integer) slipSwitch.getTag();
                    msg.obj = checkState;
                    handler.sendMessage(msg);
                }
            });
        }
        return newView;
    }
}
