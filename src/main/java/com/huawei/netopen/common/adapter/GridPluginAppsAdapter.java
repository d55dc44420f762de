package com.huawei.netopen.common.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.sc.R;
    
/**
 * Grid of the installed plugins' apps: the icon file of each app over its title. setData keeps
 * the list by reference, so reordering it and notifying shows the new order.
 */
public class GridPluginAppsAdapter extends BaseListAdapter<App>
{
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_plugin_app, parent, false);
        }
        App app = data.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_plugin_app_icon);
        Bitmap bitmap = app.getIcon() == null ? null : BitmapFactory.decodeFile(app.getIcon());
        if (bitmap != null)
        {
            icon.setImageBitmap(bitmap);
        }
        else
        {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) convertView.findViewById(R.id.tv_plugin_app_name)).setText(app.getTitle());
        return convertView;
    }
}
