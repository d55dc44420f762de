/*
 * List adapter for discovered devices. Each row shows the icon or a placeholder, the display name,
 * the brand unless it is "COMMON", and an add button. Pressing add starts
 * SmartHomeAddDeviceActivity, or SmartHomeAddCameraActivity for a "WebCamera", with the device as
 * the "newDevice" extra and request code 1. The context must be a SmartHomeDeviceFindActivity. For
 * cameras the row position is remembered and exposed through getPosition.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.utils.ImageTools;
import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * 智能家居手动查找设备列表适配器
 * 
 */
public class SmartHomeDeviceFindDefaultModeAdapter extends BaseAdapter {

	/**
	 * Position of the last camera whose add button was pressed; it is -1 until one is pressed, and
	 * presses on non-camera rows leave it unchanged.
	 */
	private int currentPosition = -1;
	private Context context;

	private List<FindDeviceInfo> deviceList;

	public SmartHomeDeviceFindDefaultModeAdapter(Context context,
			List<FindDeviceInfo> deviceList) {
		super();
		this.context = context;
		this.deviceList = deviceList;
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public FindDeviceInfo getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FindDeviceInfo findDeviceInfo = getItem(position);
		// Recycled rows are reused; the icon, name, brand and listener are all set again below, so
		// nothing from the previous item remains.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(
					R.layout.smart_home_device_find_default_mode_content, null);
		}

		ImageView imgView = (ImageView) view.findViewById(R.id.devcieImageView);
		if (findDeviceInfo.getIcon() != null) {
			Bitmap bit = ImageTools.fileToBitmap(findDeviceInfo.getIcon());
			if (bit != null){
				imgView.setImageBitmap(bit);
				
			} else {
				imgView.setImageResource(R.drawable.smart_home_placeholder);
			}
		} else {
			imgView.setImageResource(R.drawable.smart_home_placeholder);
		}

		TextView deviceNameView = (TextView) view
				.findViewById(R.id.deviceNameView);
		deviceNameView.setText(findDeviceInfo.getDisplayName());
		
		// getBrand() must be non-null here. "COMMON" devices show an empty brand view.
		TextView deviceBrandView = (TextView) view
				.findViewById(R.id.deviceBrandView);
		if(!findDeviceInfo.getBrand().equals("COMMON")){
			deviceBrandView.setText(findDeviceInfo.getDisplayBrand());
		} else {
			deviceBrandView.setText("");
		}

		Button addDeviceView = (Button) view.findViewById(R.id.addDeviceView);
		// Each bind attaches a new listener carrying this row's position, replacing any listener
		// left on a recycled row.
		addDeviceView.setOnClickListener(new OnClickListener(position));

		return view;
	}

	private class OnClickListener implements android.view.View.OnClickListener {
		int position;

		public OnClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The size check skips the press if the list has shrunk below this position since the
			// row was bound.
			if (v.getId() == R.id.addDeviceView && deviceList.size() > position) {
				Intent intent = new Intent(context,
						SmartHomeAddDeviceActivity.class);
				if ("WebCamera".equals(deviceList.get(position).getTypeName())) {
					intent = new Intent(context,
							SmartHomeAddCameraActivity.class);
					currentPosition = position;
				}
				intent.putExtra("newDevice", deviceList.get(position));
				((SmartHomeDeviceFindActivity) context).startActivityForResult(intent, 1);
			}
		}
	}

	public int getPosition() {
		return currentPosition;
	}
}
