/*
 * Shows one page of a list of name and image maps in a grid, at most nine entries per page. The
 * constructor copies just that page's slice of the given list, so later changes to that list are
 * not seen. getView inflates a cell only when no recycled view is given, and keeps the name and
 * icon views in an AppItem stored as the view's tag. Each cell's height is set from the parent's
 * current height.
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

import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeGridAdapter extends BaseAdapter {
	
	public static final int APP_PAGE_SIZE = 9;
	private List<Map<String,Object>> mlist;
	private Context mcontext;

    public HomeGridAdapter(Context context, List<Map<String,Object>> list, int page) {
        mcontext = context;
        mlist = new ArrayList<Map<String, Object>>();
        
        // The slice runs from page*9 up to nine entries, cut short at the list end. For example,
        // page 2 of a 20-entry list covers indexes 18 and 19, and a page past the end leaves the
        // adapter empty.
        for(int i=page*APP_PAGE_SIZE,iEnd=i+APP_PAGE_SIZE;i<list.size() && i<iEnd;i++){
        	mlist.add(list.get(i));
        }
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return (mlist!=null) ? mlist.size() : 0;
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
        // A fresh holder is made on every call but is kept only for a newly inflated view. A
        // recycled view brings its own holder back from its tag.
        AppItem appItem = new AppItem();

        if(view == null){
            view = LayoutInflater.from(mcontext).inflate(R.layout.item_gridview_homeone,null);
            appItem.mAppName = (TextView) view.findViewById(R.id.homeOne_itemTitle);
            appItem.mAppIcon = (ImageView) view.findViewById(R.id.homeOne_itemImg);
            view.setTag(appItem);
        }else{
            appItem = (AppItem) view.getTag();
        }
        int parenth = parent.getHeight();
        // A third of the parent height less 50 pixels lets three rows share the height. For
        // example, a 650-pixel parent gives (650-50)/3 = 200 pixels per cell.
        int childh =(parenth-50)*1/3;
        // A null entry hides its cell instead of being read. Any other entry needs a non-null
        // "name" and a Bitmap under "image".
        if(mlist.get(position) == null){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
            appItem.mAppName.setText(mlist.get(position).get("name").toString());
            appItem.mAppIcon.setImageBitmap((Bitmap) mlist.get(position).get("image"));
        }
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, childh);
        view.setLayoutParams(layoutParams);
        
        return view;
    }

    public static class AppItem{
        TextView mAppName;
        ImageView mAppIcon;
    }

}
