/*
 * Lists access-point devices, each row showing a type name and an icon. A fresh row is inflated on
 * every getView call. The row whose position equals the status field gets the selected background.
 * addObject appends to the shared list and redraws.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.sc.R;

import java.util.List;

public class DeviceExpandControlAdapter extends BaseAdapter {

    private List<APInfo> list;

    public void setStatus(int status) {
        this.status = status;
    }

    private Context context;
    
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until
     * setStatus changes it, and setStatus does not refresh the view.
     */
    private int status;

    public DeviceExpandControlAdapter(Context context, List<APInfo> list) {
        super();
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public APInfo getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void addObject(APInfo info){
    	this.list.add(info);
    	this.notifyDataSetChanged();
    }
    @Override
    public View getView(int location, View v, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_devicconnecteddevice, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.app_image);
        TextView txt = (TextView) view.findViewById(R.id.app_text);
        APInfo instance = this.getItem(location);
        txt.setText(instance.getDeviceType());
		String idString = "";
        if (instance.getApMac() != null) {
			idString = instance.getApMac();
		}
        // The row's tag carries the device MAC, or an empty string when the MAC is null, so
        // anything reading the tag gets a non-null string.
        view.setTag(idString);
        if (location == status) {
			txt.setBackgroundResource(R.drawable.device_name_selected);
		}
        // The "ONT" type gets its own icon. Every other type, including null, gets the
        // access-point icon.
        if ("ONT".equals(instance.getDeviceType())) {
        	imageView.setBackgroundResource(R.drawable.icon_welcome_middle);
        	txt.setText(instance.getDeviceType());
		}else{
			imageView.setBackgroundResource(R.drawable.network_ap);
		}
        return view;
    }

}
