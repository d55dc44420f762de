/*
 * Lists devices to choose for control. Each device is a map read for "Name", "Template",
 * "isOnline" and "powerLeavel". The adapter keeps the same list object it hands to SimpleAdapter,
 * so addObject appends to it and refreshes the view. setStatus chooses which row gets the selected
 * background, and the choice shows on the next getView. Every getView call inflates a new row and
 * ignores convertView.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MasterControlAdapter extends SimpleAdapter {
	private List<Map<String, Object>> list;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MasterControlAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		// The raw cast keeps a mutable reference to the caller's list, which getCount, getItem and
		// addObject all read or change.
		list = (List) data;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Map<String, Object> getItem(int location) {
		return list.get(location);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void addObject(Map<String, Object> map){
		list.add(map);
		notifyDataSetChanged();
	}

	private Context context;

	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setStatus changes it.
	 */
	private int status = 0;
	public View getView(int location, View convertView, ViewGroup parent) {
		 
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.item_select_devicetocontrol, null);
		ImageView image;
		image = (ImageView) view.findViewById(R.id.app_image);
		TextView text = (TextView) view.findViewById(R.id.app_text);
		ImageView phoneSelected = (ImageView) view.findViewById(R.id.phone_selected);
		Map<String, Object> map = getItem(location);
		// Names over 15 characters are cut to their first 14 plus "...". For example, a
		// 20-character name shows as 14 characters and "...".
		if(map.get("Name").toString().length()>15){
			text.setText(map.get("Name").toString().substring(0, 14)+"...");
		}else{
			text.setText(map.get("Name").toString());
		}
		
		if (location == status) {
			text.setBackgroundResource(R.drawable.device_name_selected);
		}
		// The template mark shows whenever "Template" is anything but the empty string, including
		// when the key is absent and the lookup gives null.
		if(!"".equals(list.get(location).get("Template"))){//智能模板
			phoneSelected.setVisibility(View.VISIBLE);
		}
		if("1".equals(list.get(location).get("isOnline"))){
			image.setImageResource(R.drawable.onlinedevice);
		}else{
			image.setImageResource(R.drawable.iphone);
		}
		// This check runs after the online check, so "0" replaces either the online or the phone
		// icon.
		if("0".equals(list.get(location).get("powerLeavel"))){
			image.setImageResource(R.drawable.img_compture);
		}
		return view;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
}
