/*
 * Binds FindDeviceInfo items to list rows, each showing an icon, a name, a brand and an add
 * button. Pressing add opens the camera add screen for "WebCamera" items and the general add
 * screen for all others. The item is passed under "newDevice", with request code 1. normalAdd
 * decides which host activity type the context is cast to. The last camera row that was pressed is
 * kept for getPosition.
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

public class SmartHomeDeviceFindFromGuideAdapter extends BaseAdapter {
	private List<FindDeviceInfo> deviceList;
	private Context context;
	/**
	 * Stays -1 until the add button of a WebCamera row is pressed; it is never reset afterwards.
	 */
	private int currentPosition = -1;
	/**
	 * When true, the context must be a SmartHomeDeviceFindFromGuideActivity; when false, a
	 * SmartHomePreFindDeviceActivity. Otherwise the cast in onClick fails.
	 */
	private boolean normalAdd = true;

	public SmartHomeDeviceFindFromGuideAdapter(Context context, List<FindDeviceInfo> deviceList, boolean normalAdd) {
		this.context = context;
		this.deviceList = deviceList;
		this.normalAdd = normalAdd;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FindDeviceInfo findDeviceInfo = this.getItem(position);
		// A recycled row is reused; a new one is inflated only when none is given.
		if (null == view) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.smart_home_device_find_default_mode_content, null);
		}

		ImageView imgView = (ImageView) view.findViewById(R.id.devcieImageView);
		// The placeholder is set first so a recycled row does not keep the previous item's image.
		// It is replaced only when the icon file decodes to a bitmap.
		imgView.setImageResource(R.drawable.smart_home_placeholder);
		if (findDeviceInfo.getIcon() != null)// 从文件中读取图片
		{

			Bitmap bit = ImageTools.fileToBitmap(findDeviceInfo.getIcon());

			if (null != bit) {
				imgView.setImageBitmap(bit);
			}
		}
		TextView deviceNameView = (TextView) view.findViewById(R.id.deviceNameView);
		deviceNameView.setText(findDeviceInfo.getDisplayName());

		// 设备品牌为COMMON时为基础设备 不显示品牌
		if (!findDeviceInfo.getBrand().equals("COMMON")) {
			TextView deviceBrandView = (TextView) view.findViewById(R.id.deviceBrandView);
			deviceBrandView.setText(findDeviceInfo.getDisplayBrand());
		} else {
			((TextView) view.findViewById(R.id.deviceBrandView)).setText("");
		}
		Button addDeviceView = ((Button) view.findViewById(R.id.addDeviceView));
		// Each bind attaches a new listener that holds this row's position, replacing the one a
		// recycled view carried.
		addDeviceView.setOnClickListener(new OnClickListener(position));
		return view;
	}

	/**
	 * 添加点击事件
	 */
	private class OnClickListener implements View.OnClickListener {
		int position;

		public OnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addDeviceView:
				// Re-checks the size at click time, since the list may have shrunk after the row
				// was bound.
				if (deviceList.size() > position) {
					Intent intent;
					// The type name match is exact and case-sensitive; a null type name takes the
					// general add path.
					if ("WebCamera".equals(deviceList.get(position).getTypeName())) {
						intent = new Intent(context, SmartHomeAddCameraActivity.class);
						currentPosition = position;
					} else {
						intent = new Intent(context, SmartHomeAddDeviceActivity.class);
					}
					// The "newDevice" key is what the activity checks on return.
					intent.putExtra("newDevice", deviceList.get(position));
					// Both hosts use request code 1. The result comes back through the host
					// activity's onActivityResult.
					if (normalAdd) {
						((SmartHomeDeviceFindFromGuideActivity) context).startActivityForResult(intent, 1);
					} else {
						((SmartHomePreFindDeviceActivity) context).startActivityForResult(intent, 1);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public int getPosition() {
		return currentPosition;
	}

}
