/*
 * Fills a list of commodity entries in which each row is either a section divider or a product
 * item, chosen per entry from its fields. getView reuses a recycled row by reading its tagged
 * ViewHolder, then shows either the divider text or the item's icon and name. Tapping the address
 * text opens CommodityActivity with the entry's url and name as extras. getCount, getItem and
 * getView read the list from the constructor or setCommodityData directly, so it must not be null
 * and should be swapped only before the list view is told to refresh.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.entity.CommodityInfo;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.CommodityActivity;

import java.util.List;

public class CommodityAdapter extends BaseAdapter {
    private Context mContext;

    private List<CommodityInfo> commodityData;

    public static class ViewHolder {
        public TextView dividerTitle;// 分割条位置

        public RelativeLayout itemList;// 列表项

        public ImageView commodityIcon;// 产品图标

        public TextView commodityName;// 产品名称

        public TextView commodityAddress;// 产品内容地址
    }

    public CommodityAdapter(Context context, List<CommodityInfo> commodityData) {
        mContext = context;
        this.commodityData = commodityData;
    }

    public void setCommodityData(List<CommodityInfo> commodityData) {
        this.commodityData = commodityData;
    }

    @Override
    public int getCount() {
        return commodityData.size();
    }

    @Override
    public Object getItem(int position) {
        return commodityData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is filled only for a newly inflated row; for a recycled row it is
        // replaced by the one stored in the row's tag.
        ViewHolder holder = new ViewHolder();
        View newView = convertView;
        if (null == newView) {
            newView = LayoutInflater.from(mContext).inflate(R.layout.commodity_list_item, null);

            holder.dividerTitle = (TextView) newView.findViewById(R.id.divideTitle);
            holder.itemList = (RelativeLayout) newView.findViewById(R.id.listItem);
            holder.commodityIcon = (ImageView) newView.findViewById(R.id.commodity_icon);
            holder.commodityName = (TextView) newView.findViewById(R.id.commodity_name);
            holder.commodityAddress = (TextView) newView.findViewById(R.id.commodity_address);

            newView.setTag(holder);
        } else {
            holder = (ViewHolder) newView.getTag();
        }

        final CommodityInfo oneInfo = commodityData.get(position);

        // An entry with no identity name but with a commodity type is a section heading: only the
        // divider text shows and the item body is hidden. Any other entry, including one where
        // both are null, is drawn as a product row.
        if (null == oneInfo.getIdentityName() && null != oneInfo.getCommodityType()) {
            holder.dividerTitle.setText(commodityData.get(position).getCommodityType());
            holder.dividerTitle.setVisibility(View.VISIBLE);
            holder.itemList.setVisibility(View.GONE);
        } else {
            holder.dividerTitle.setVisibility(View.GONE);
            holder.itemList.setVisibility(View.VISIBLE);

            // A missing icon falls back to the default drawable, so a recycled row never keeps the
            // previous entry's bitmap.
            Bitmap bmp = oneInfo.getIcon();
            if (null != bmp) {
                holder.commodityIcon.setImageBitmap(bmp);
            } else {
                holder.commodityIcon.setImageResource(R.drawable.default_plugincion);
            }

            holder.commodityName.setText(oneInfo.getCommodityName());
            // A new listener is attached on every bind, so a click always uses this position's
            // entry rather than one captured for the row's earlier content.
            holder.commodityAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CommodityActivity.class);
                    intent.putExtra("url", oneInfo.getUrl());
                    intent.putExtra("name", oneInfo.getCommodityName());
                    mContext.startActivity(intent);
                }
            });
        }

        return newView;
    }

}
