/*
 * Bottom popup showing four actions for one device, with every button routed to a single click
 * listener from the caller. The speed button's label is chosen once, at construction, from the
 * device's speedup state. The parent view and device are kept so the listener side can read them
 * back through the getters. A release above the inner pop_layout dismisses the popup.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.sc.R;

public class SelectDevicePopupWindow extends PopupWindow
{
	private View       view;

	private Button     speedBtn, linkBtn, modifyBtn, wbandBtn;

	private View       parentView;

	private DeviceInfo device;
	
	public SelectDevicePopupWindow(Context context, View parentView, DeviceInfo device, View.OnClickListener itemsOnClick)
	{
		super(context);

		setParentView(parentView);

		setDevice(device);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_selectdevice, null);

		speedBtn = (Button) view.findViewById(R.id.btn_speed);
		// "1" 表示设备已加速
		if ("1".equals(device.getSpeedupState()))
		{
			// The label is not refreshed if the device's speedup state changes while the popup is
			// open.
			speedBtn.setText(R.string.cancelDeviceAccelerate);
		}
		else
		{
			speedBtn.setText(R.string.oneDeviceAccelerate);
		}
		linkBtn = (Button) view.findViewById(R.id.btn_link);
		modifyBtn = (Button) view.findViewById(R.id.btn_modify);
		wbandBtn = (Button) view.findViewById(R.id.btn_wband);

		// 设置按钮监听
		speedBtn.setOnClickListener(itemsOnClick);
		linkBtn.setOnClickListener(itemsOnClick);
		modifyBtn.setOnClickListener(itemsOnClick);
		wbandBtn.setOnClickListener(itemsOnClick);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// The transparent background lets the area above pop_layout show through; that area is
		// still part of this full-width window.
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
		this.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The top of pop_layout is measured in the root view's coordinates, which is what
				// event.getY() uses here. For example, with top 400 a release at y=120 dismisses
				// and one at y=450 does not.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Every touch that reaches the root view is consumed, including ones that do not
				// dismiss.
				return true;
			}
		});
	}

	public View getParentView()
	{
		return parentView;
	}

	public void setParentView(View parentView)
	{
		this.parentView = parentView;
	}

	public DeviceInfo getDevice()
	{
		return device;
	}

	public void setDevice(DeviceInfo device)
	{
		this.device = device;
	}

}
