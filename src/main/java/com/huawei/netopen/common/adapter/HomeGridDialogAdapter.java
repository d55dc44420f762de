/*
 * Fills a dialog grid with app cells, each built from a map whose "name" value is shown as text
 * and whose "image" Bitmap is shown as the icon. getView reuses recycled cells through the AppItem
 * tag and hides cells for null entries.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

import java.util.List;
import java.util.Map;

public class HomeGridDialogAdapter extends BaseAdapter
{
    private Context mcontext;
    
    private List<Map<String, Object>> mlist;
    
    public HomeGridDialogAdapter(Context context, List<Map<String, Object>> list)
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
        // A null list counts as empty, but getItem and getView still need a non-null list.
        return mlist != null ? mlist.size() : 0;
    }
    
    public Map<String, Object> getItem(int position)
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
                LayoutInflater.from(mcontext).inflate(R.layout.item_gridview_homeone_dialog, null);
            appItem.mAppName = (TextView) v.findViewById(R.id.homeOne_itemTitle);
            appItem.mAppIcon = (ImageView) v.findViewById(R.id.homeOne_itemImg);
            v.setTag(appItem);
            convertView = v;
        }
        else
        {
            appItem = (AppItem) convertView.getTag();
        }
        // Visibility is set here: GONE for a null entry, VISIBLE otherwise.
        if (mlist.get(position) == null)
        {
            convertView.setVisibility(View.GONE);
        }
        else
        {
            convertView.setVisibility(View.VISIBLE);
            // The name value is turned into text with toString, so it must be present. The image
            // value is cast to Bitmap, so it must be a Bitmap or null.
            appItem.mAppName.setText(mlist.get(position).get("name").toString());
            appItem.mAppIcon.setImageBitmap((Bitmap) mlist.get(position).get("image"));
            
        }
        
        return convertView;
    }
    
    public static class AppItem
    {
        TextView mAppName;
        
        ImageView mAppIcon;
    }
    
}
