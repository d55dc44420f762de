/*
 * Lays out home app groups as cells, each with a title and a nested grid of that group's child
 * apps. For a non-null entry, getView sizes the nested grid as a square derived from the screen
 * width. It then makes the grid unclickable and disabled, and gives it a new MyAppsItemGridAdapter
 * with the group's child items and the computed side length. Null entries are hidden and returned
 * before any sizing.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.entity.MyAppItem;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

import java.util.List;

public class HomeGridNewAdapter extends BaseAdapter
{
    private Context mcontext;
    
    private List<MyAppItem> mlist;
    
    public HomeGridNewAdapter(Context context, List<MyAppItem> list)
    {
        this.mcontext = context;
        this.mlist = list;
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public int getCount()
    {
        return mlist != null ? mlist.size() : 0;
    }
    
    public MyAppItem getItem(int position)
    {
        return mlist.get(position);
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppItem appItem;
        if (convertView == null)
        {
            appItem = new AppItem();
            View v =
                LayoutInflater.from(mcontext).inflate(R.layout.item_gridview_homeone_new, null);
            appItem.mAppName = (TextView) v.findViewById(R.id.homeOne_itemTitle);
            appItem.mApps = (GridView) v.findViewById(R.id.homeOne_item_grid);
            v.setTag(appItem);
            convertView = v;
        }
        else
        {
            appItem = (AppItem) convertView.getTag();
        }
        // A null entry hides the reused cell and returns at once, leaving its nested grid
        // untouched.
        if (mlist.get(position) == null)
        {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        else
        {
            convertView.setVisibility(View.VISIBLE);
            appItem.mAppName.setText(mlist.get(position).getAppName());
        }
        // Runs only for non-null entries, which getChildItems below requires.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) appItem.mApps.getLayoutParams();
        // Spacing read in pixels, subtracted from each quarter-width below.
        float space_dimen =
            mcontext.getResources().getDimension(R.dimen.home_grid_space);
        mcontext.getResources().getDimension(R.dimen.main_message_tip_margin_right);
        Logger.debug("HomeGridNewAdapter", "dimen:" + space_dimen);
        // square cells: a quarter of the screen width minus the grid spacing
        lp.width = getWindowWidth(mcontext) / 4 - (int) space_dimen;
        // Example: a 1080-pixel-wide screen and 24-pixel spacing give 1080/4 - 24 = 246 for both
        // width and height.
        lp.height = lp.width;
        // The params object was taken from the grid, so this reapplies it with the new size. The
        // cast above requires the grid's parent to be a LinearLayout.
        appItem.mApps.setLayoutParams(lp);
        appItem.mApps.setClickable(false);
        appItem.mApps.setPressed(false);
        appItem.mApps.setEnabled(false);
        // A new inner adapter is built on each draw, with the side length passed to it along with
        // the child items.
        appItem.mApps.setAdapter(new MyAppsItemGridAdapter(mcontext, mlist.get(position).getChildItems(), lp.width));
        return convertView;
    }
    
    /**
     * Reads the default display's width in pixels through WindowManager; it runs on every getView
     * call for a non-null entry.
     */
    public int getWindowWidth(Context context) 
    {
        	DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
    		return dm.widthPixels;                   
    }
    
    public static class AppItem
    {
        TextView mAppName;
        
        GridView mApps;
    }
    
}
