/*
 * Shows live traffic per device from MonitoringFlowInfo entries: a type icon, the name, a Wi-Fi
 * signal icon, the formatted download speed and the formatted MAC. getView reuses rows through a
 * ViewContent holder kept as the view tag. It sets or clears the Wi-Fi icon, the own-device label
 * and the speed-status icon on every bind, so a recycled row keeps none of them. The phone's own
 * row is found by comparing its MAC with the "phoneMac" value in BaseSharedPreferences. Names that
 * occur more than once in the list get the MAC appended.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.MonitoringFlowInfo;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.util.List;

public class MonitoringFlowAdapter extends BaseAdapter {
	/**
	 * The list is kept by reference, not copied. Callers that change it should call
	 * notifyDataSetChanged.
	 */
	private List<MonitoringFlowInfo> list;
	private LayoutInflater layoutInflater;
	private Animation animation;
	
	public MonitoringFlowAdapter(Context context,List<MonitoringFlowInfo> list){
		this.list = list;   
		layoutInflater = LayoutInflater.from(context);
		animation = AnimationUtils.loadAnimation(context, R.anim.small_rocket_anim);
	}   
	@Override   
	public int getCount() {
		return list!=null?list.size():0;   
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
	public View getView(final int position, View convertView, ViewGroup parent) { 
		// Each field is read from the entry before binding. mac and deviceMac come from the same
		// getter.
		String name = list.get(position).getDevName();
		String mac = list.get(position).getDevMac();
		double downSpeed = list.get(position).getDownSpeed();
		
		
		ViewContent holder;
		int wifiPowerType = list.get(position).getWifiSignalType();
		int devImageType = list.get(position).getDevImgType();
		String primaryHardType = list.get(position).getPrimaryHardType();
		
		final String deviceMac = list.get(position).getDevMac();
		// The child views are looked up only when a new row is inflated. Recycled rows reuse the
		// holder from their tag.
		if(convertView == null){     
			convertView = layoutInflater.inflate(R.layout.item_monitoring_flow, null);     
			holder = new ViewContent();     
			//设备图标
			holder.imgDevType = (ImageView) convertView.findViewById(R.id.flow_device_img);
			//设备名称
			holder.txtDevName = (TextView) convertView.findViewById(R.id.flow_device_name);
			holder.imgWifisignal = (ImageView) convertView.findViewById(R.id.img_wifisignal);//wifi设备信号强度
			holder.txtDownSpeed = (TextView) convertView.findViewById(R.id.flow_device_speed);//下载速度
			holder.imgSpeedstatus = (ImageView) convertView.findViewById(R.id.img_speedstatus);//设备异常警告图标
			holder.isMyDevice = (TextView) convertView.findViewById(R.id.is_my_device);//是否为当前设备自身
			
			holder.flowDeviceMac = (TextView) convertView.findViewById(R.id.flow_device_disciption);
			convertView.setTag(holder);     
		}else{     
			holder = (ViewContent)convertView.getTag();     
		}   
		
		// Marks the row of the phone itself by comparing MACs, ignoring case.
		if(!StringUtils.isEmpty(mac) && BaseSharedPreferences.getString("phoneMac").equalsIgnoreCase(mac)){
			// The label is set visible or gone on every bind, so a recycled row never keeps the
			// mark from another device.
			holder.isMyDevice.setVisibility(View.VISIBLE);
		}else{
			holder.isMyDevice.setVisibility(View.GONE);
		}
		
		// A new helper is made per bind to map primaryHardType to a drawable id, passing true as
		// its second argument.
		DeviceHardwareTypeUtil hardType = new DeviceHardwareTypeUtil();
		
					holder.imgDevType.setImageResource(hardType.getHardTypeDrawableId(primaryHardType, true));
					
					// Signal icons are set only when devImageType is 1. Types 0, 1 and 2 map to
					// strong, common and weak; any other value leaves the icon empty.
					holder.imgWifisignal.setImageDrawable(null);
					if(1 == devImageType){
						if(wifiPowerType == 0){
							holder.imgWifisignal.setImageResource(R.drawable.strong_wifi);
						}
						if(wifiPowerType == 1){
							holder.imgWifisignal.setImageResource(R.drawable.common_wifi);
						}
						if(wifiPowerType == 2){
							holder.imgWifisignal.setImageResource(R.drawable.weak_wifi);
						}
						
					}
					// The speed-status warning icon is always hidden here.
					holder.imgSpeedstatus.setVisibility(View.GONE);
			
			//有重名设备时在名称后附加MAC
			int repetitionsLength = 0;
			// The count includes the current entry, so a count above 1 means a name is shared. For
			// example, two entries named "TV" each show "TV(" plus their own MAC plus ")". name
			// must be non-null for equals. The scan covers the whole list on every bind.
			for(MonitoringFlowInfo info : list){
				if(name.equals(info.getDevName())){
					repetitionsLength++;
				}
			}
			if(repetitionsLength > 1){
				holder.txtDevName.setText(name+"("+deviceMac+")");
			}else{
				holder.txtDevName.setText(name);
			}
			// The raw downSpeed double is turned into display text by Util.formatFollowRate. The
			// MAC below is shown as Util.formatMac returns it.
			holder.txtDownSpeed.setText(Util.formatFollowRate(downSpeed));
			holder.flowDeviceMac.setText(Util.formatMac(mac));
		
		return convertView;   
	}

	/**
	 * Holds one row's child views so getView skips findViewById on recycled rows.
	 */
	public static class ViewContent {

		public ImageView imgDevType;
		public TextView txtDevName;
		public TextView txtDownSpeed;		
		public ImageView imgSpeedstatus;
		public TextView isMyDevice;
		public ImageView imgWifisignal;
		public TextView flowDeviceMac;

	}   
}
