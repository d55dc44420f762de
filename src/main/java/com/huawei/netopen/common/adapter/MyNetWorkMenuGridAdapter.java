/*
 * Shows one page of network menu entries in a grid, each cell an icon with a title. The
 * constructor copies only the requested page's entries out of the full list, so a pager can build
 * one adapter per page. getView then fills each cell from that slice and sets the cell height to a
 * quarter of the grid's width. Entries flagged as third-party plugins load their icon from a file
 * path, and the rest use a drawable resource ID.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.entity.MyNetMenuItem;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyNetWorkMenuGridAdapter extends BaseAdapter {

    /**
     * Number of menu items shown per page
     */
    public static final int APP_PAGE_SIZE = 8;
    private List<MyNetMenuItem> mlist;
    private Context mcontext;

    public static class AppItem {
        TextView mAppName;
        ImageView mAppIcon;
    }

    public MyNetWorkMenuGridAdapter(Context context, List<MyNetMenuItem> appList, int page) {
        mcontext = context;
        mlist = new ArrayList<MyNetMenuItem>();

        // Copies indices from page*8 up to but not including page*8+8, stopping early at the end
        // of the list; with 19 entries, page 2 gets indices 16 to 18, and a page past the end gets
        // an empty list.
        for (int i = page * APP_PAGE_SIZE, iEnd = i + APP_PAGE_SIZE; i < appList.size() && i < iEnd; i++) {
            mlist.add(appList.get(i));
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return null != mlist ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call but replaced by the stored tag when a view is
        // reused, so only a newly inflated view keeps it.
        AppItem appItem = new AppItem();
        if (null == convertView) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.gridview_item_family_network, null);
            appItem.mAppName = (TextView) convertView.findViewById(R.id.family_network_tv);
            appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.family_network_iv);
            convertView.setTag(appItem);
        } else {
            appItem = (AppItem) convertView.getTag();
        }
        // Despite its name this holds the parent's width; a grid 1080 pixels wide gives each cell
        // 270 pixels of height.
        int parenth = parent.getWidth();
        int childh = parenth * 1 / 4;
        // A null entry hides the cell instead of binding text and an icon to it.
        if (null == mlist.get(position)) {
            convertView.setVisibility(View.GONE);
        } else {
            if (mlist.get(position).isThirdPlugin()) {
                appItem.mAppName.setText(mlist.get(position).getTitle());
                String pluginImgSrc = mlist.get(position).getThirdPluginImageSrc();
                // Falls back to the default plugin icon when the path is empty or names no
                // existing file.
                if (!StringUtils.isEmpty(pluginImgSrc) && new File(pluginImgSrc).exists()) {
                    appItem.mAppIcon.setImageBitmap(BitmapUtil.getBitmap(pluginImgSrc));
                } else {
                    appItem.mAppIcon.setImageResource(R.drawable.default_plugincion);
                }
            } else {
                appItem.mAppName.setText(mlist.get(position).getTitle());
                appItem.mAppIcon.setImageResource(mlist.get(position).getImageSrc());
            }
        }
        // Applied on every bind, hidden cells included, with the width filling the column.
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, childh);
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

}
