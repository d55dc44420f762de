/*
 * Shows one page of at most two video entries, each a map with "name" and "time" strings, in grid
 * cells that fill the space the grid gives them. The constructor copies that page's slice of the
 * list. getView reuses cells through an AppItem holder kept in the view tag. displayImg builds a
 * Volley ImageLoader on the shared request queue with a BitmapCache and asks for the image at 620
 * by 480. Its listener writes each delivered bitmap to a PNG file on external storage.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapCache;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HomeGridVideoAdatper extends BaseAdapter {
	/**
	 * Page size used by the constructor's slice, so page n starts at index 2n.
	 */
	public static final int APP_PAGE_SIZE = 2;
	private static final String TAG = HomeGridVideoAdatper.class.getName();
	private List<Map<String,Object>> mlist;
	private Context mcontext;

    public HomeGridVideoAdatper(Context context, List<Map<String,Object>> list, int page) {
    	Logger.debug("HomeGridVideoAdapter", "init");
        mcontext = context;
        mlist = new ArrayList<Map<String, Object>>();
        
        // For example, page 1 of a three-entry list starts at index 2 and holds only that entry.
        for(int i=page*APP_PAGE_SIZE,iEnd=i+APP_PAGE_SIZE;i<list.size() && i<iEnd;i++){
        	mlist.add(list.get(i));
        }
    }
	@Override
	public int getCount() {
		return (mlist!=null) ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        AppItem appItem;
        // The holder and its two text views are looked up only when a new cell is inflated. A
        // recycled cell returns its holder through getTag.
        if(view==null)
        {
        	appItem = new AppItem();
        	view = LayoutInflater.from(mcontext).inflate(R.layout.item_gridview_homevideo,null);
            appItem.mAppName = (TextView)view.findViewById(R.id.tv_name);
            appItem.mAppTime = (TextView)view.findViewById(R.id.tv_time);
            view.setTag(appItem);
        }
        else
        {
        	appItem = (AppItem)view.getTag();
        }
        // A null entry collapses its cell. Any other entry must hold non-null "name" and "time"
        // values, or toString fails.
        if(mlist.get(position) == null)
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
            appItem.mAppName.setText(mlist.get(position).get("name").toString());
            appItem.mAppTime.setText(mlist.get(position).get("time").toString());
        }
        
        // MATCH_PARENT in both directions is reapplied on every bind, recycled cells included.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return view;
	}
	
	public static class AppItem{
        TextView mAppName;
        TextView mAppTime;
    }
	
	/**
	 * 通过Volley框架加载图片并保存到SD卡
	 * @param imageView
	 * @param imageUrl
	 */
	public void displayImg(ImageView imageView,String imageUrl){
	       //取得我们创建好的请求队列
	       RequestQueue mQueue = HttpClient.getInstance().getRequestQueue();
	       
	       //创建一个图片加载器
	       ImageLoader imageLoader = new ImageLoader(mQueue,new BitmapCache());
	       
	       //创建一个监听器
	       ImageLoader.ImageListener imageListener = new DisplayImgListener();
	       //开始加载
	       imageLoader.get(imageUrl, imageListener,620, 480);
	}

	/**
	 * Volley listener used by displayImg. Errors are only logged under TAG, the class's full name.
	 */
	private static class DisplayImgListener implements ImageLoader.ImageListener{

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.error(TAG,"Imageloader occurs an error.");
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// The file name is the current time in milliseconds plus ".png". It goes into the
			// directory string returned by FileUtil.createSDCardDir for "HomeLinkSnapShotCatch".
			Bitmap bitmap = response.getBitmap();
			String pathName =  FileUtil.createSDCardDir("HomeLinkSnapShotCatch")+new Date().getTime()+".png";
			BitmapUtil.saveBitmap(bitmap, pathName);	
		}
         
	}


}
