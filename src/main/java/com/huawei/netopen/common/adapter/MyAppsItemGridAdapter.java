/*
 * Shows one folder's child apps as small square icons, three per row of the folder cell. The icon
 * side length is fixed once from the cell width given to the constructor. Each getView reuses or
 * creates a bare ImageView sized to that side and draws the child's "image" Bitmap in it.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The small icons inside one folder cell of the home grid: each child app's "image" Bitmap, three
 * to a row of the cell's width.
 */
public class MyAppsItemGridAdapter extends BaseAdapter
{
    /**
     * Divides the cell width to get each icon's side.
     */
    private static final int ICONS_PER_ROW = 3;
    
    private Context context;
    
    private List<Map<String, Object>> childItems;
    
    private int iconSize;
    
    public MyAppsItemGridAdapter(Context context, List<Map<String, Object>> childItems, int cellWidth)
    {
        this.context = context;
        this.childItems = childItems;
        // Integer division drops the remainder: a 200 px cell gives 66 px icons, so 2 px stay
        // unused.
        this.iconSize = cellWidth / ICONS_PER_ROW;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the grid never asks getItem or getView for a row.
        return childItems == null ? 0 : childItems.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return childItems.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only an ImageView is reused; anything else is replaced by a fresh one.
        ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        icon.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Ten percent of the side on each edge: 66 px gives 6 px of padding.
        int pad = iconSize / 10;
        icon.setPadding(pad, pad, pad, pad);
        // A child with no "image" entry gives null, which clears the view; any other value type
        // throws ClassCastException.
        icon.setImageBitmap((Bitmap) childItems.get(position).get("image"));
        return icon;
    }
}
