/*
 * Shows rows of two texts in its own row layout, taken from each map's "user" and "untie" keys,
 * and reuses recycled rows through a holder stored as the tag. It keeps its own reference to the
 * data list, and getCount and getItem read that list directly, so changes to it show after the
 * next refresh.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

import java.util.List;
import java.util.Map;

public class CatAdapter extends SimpleAdapter {
    private static final String TAG = CatAdapter.class.getName();

    private List<Map<String, String>> list;

    private Context context;

    public CatAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.list = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // This is the same list handed to the superclass; getView is overridden and does not use
        // the superclass key and view-id mapping.
        return list.size();
    }

    @Override
    public Map<String, String> getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View view = v;
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_morefindaccountmanager, null);
            holder.user = (TextView)view.findViewById(R.id.use);
            holder.untie = (TextView)view.findViewById(R.id.untie);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.user.setText(list.get(position).get("user"));
        holder.untie.setText(list.get(position).get("untie"));

        // A new listener is attached on every bind. It only writes a debug log.
        holder.untie.setOnClickListener(new GetViewClickListener());
        return view;
    }

    private static class GetViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "click hoder");
        }
    }

    public static final class ViewHolder {
        public TextView user;
        public TextView untie;
    }
}
