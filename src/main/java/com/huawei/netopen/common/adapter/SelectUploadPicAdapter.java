/*
 * Shows local pictures in a grid so the user can pick uploads. Each entry is a FileInfo with a
 * path and a checked flag. The adapter does not recycle convertView; it keeps one inflated view
 * per position in listview and returns that same view whenever the position is drawn again.
 * Thumbnails load through GetSystemPicsUtil. Each finished load is stored by position in bitmaps
 * through an ImgClallBackLisner, so later binds set the cached bitmap without loading again.
 * cancel stops pending loads. The scroll listener callbacks do nothing.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.FileInfo;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.common.utils.getsystempicsource.ImgCallBack;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

public class SelectUploadPicAdapter extends BaseAdapter implements AbsListView.OnScrollListener{

	/**
	 * Highest position inflated so far, or -1 before the first.
	 */
	private int index=-1;
	private List<FileInfo> list;
	private LayoutInflater mInflater;
	/**
	 * One slot per entry, sized from the list at construction. A null slot means the thumbnail has
	 * not loaded yet.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Inflated views indexed by position. null marks a position not yet inflated.
	 */
	private List<View> listview;
	private Bitmap defaultMap;
	GetSystemPicsUtil getpicUtil;
	public SelectUploadPicAdapter(Context context,List<FileInfo> list, int witdh, Bitmap bitmap){
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		// Thumbnail size is a quarter of the given width less 20. For example, a width of 1080
		// gives 250.
		getpicUtil = new GetSystemPicsUtil(context,witdh/4-20);
		bitmaps = new Bitmap[list.size()];
		listview = new ArrayList<View>();
		this.defaultMap = bitmap;
	}
	
    @Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View curView, ViewGroup parent) {
		SelectUploadPicHolder selecUploadPicHolder;
		View convertView;
		// A new view is inflated for any position that has none yet and is stored in listview at
		// that position, so later lookups by position find it.
		if(position>=listview.size() || listview.get(position)==null)
		{
			index = Math.max(index, position);
			selecUploadPicHolder = new SelectUploadPicHolder();
			convertView = mInflater.inflate(R.layout.item_select_upload_pic, null);
			selecUploadPicHolder.selectUploadCheckBox =(CheckBox) convertView.findViewById(R.id.item_select_upload_checkbox);
			selecUploadPicHolder.selectUploadImage = (ImageView) convertView.findViewById(R.id.item_select_upload_image);
			selecUploadPicHolder.path = (TextView) convertView.findViewById(R.id.item_select_upload_pic_path);
			selecUploadPicHolder.selectUploadCheckImg = (ImageView)  convertView.findViewById(R.id.item_select_upload_checkimg);
			if(defaultMap!=null){
				// The default bitmap stands in until the real thumbnail arrives.
				selecUploadPicHolder.selectUploadImage.setImageBitmap(defaultMap);
			}
			convertView.setTag(selecUploadPicHolder);
			// Pads with nulls so set(position) is valid. For example, with size 3 and position 5,
			// three nulls are added (indexes 3, 4, 5) before the view goes into index 5.
			while(listview.size()<=position)
				listview.add(null);
			listview.set(position, convertView);
		}
		else
		{
			selecUploadPicHolder =(SelectUploadPicHolder) listview.get(position).getTag();
			convertView = listview.get(position);
		}
		// A load starts only while the slot is empty. The callback carries the position so the
		// result lands in the right slot. Repeated binds before it finishes start repeated loads.
		if(bitmaps[position]==null)
		getpicUtil.imgExcute(selecUploadPicHolder.selectUploadImage,new ImgClallBackLisner(position), list.get(position).getPath()
				);
		else
			selecUploadPicHolder.selectUploadImage.setImageBitmap(bitmaps[position]);
		selecUploadPicHolder.path.setText(list.get(position).getPath());
		
		// The checkbox and the check image both follow isChecked on every bind. The image is shown
		// only for checked entries.
		selecUploadPicHolder.selectUploadCheckBox.setChecked(list.get(position).isChecked());
		
		if(list.get(position).isChecked()){
			selecUploadPicHolder.selectUploadCheckImg.setImageResource(R.drawable.selectroom_radiobut_selected);
			selecUploadPicHolder.selectUploadCheckImg.setVisibility(View.VISIBLE);
        }else{
        	selecUploadPicHolder.selectUploadCheckImg.setVisibility(View.GONE);
        }

		return convertView;
	}
	
	/**
	 * Stores the loaded bitmap in its position's slot, then shows it in the image view passed back
	 * by the loader.
	 */
	public class ImgClallBackLisner implements ImgCallBack{
		int position;
		public ImgClallBackLisner(int position){
			this.position = position;
		}
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			bitmaps[position] = bitmap;
			imageView.setImageBitmap(bitmap);
		}
		
	}
	/**
	 * Asks the loader to stop its pending tasks. Call it when the grid goes away.
	 */
	public void cancel()
	{
		if(getpicUtil!=null)
			getpicUtil.cancelTask();
	}
	
	public static class SelectUploadPicHolder {
        public CheckBox selectUploadCheckBox;
        public ImageView selectUploadImage;
        public ImageView selectUploadCheckImg;
        public TextView path;
    }
	/**
	 * Both scroll callbacks are empty, so registering this adapter as a scroll listener has no
	 * effect.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
}
