/*
 * Binds a list of string Pairs to add_device_option_item rows, showing each Pair's second value
 * and a check mark on the selected row only. A null list gives a count of 0. setSelPosition only
 * stores the index, so the caller must refresh the list before the mark moves.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * 添加设备时的单选列表（厂商或设备类型）：每行显示 Pair 的第二项（显示名称），选中行带选中标记。
 */
public class AddDeviceOptionsListAdapter extends BaseAdapter {
    private Context context;
    private List<Pair<String, String>> options;
    /**
     * Starts at 0, so the first row is marked until another position is set.
     */
    private int selPosition = 0;

    public AddDeviceOptionsListAdapter(Context context, List<Pair<String, String>> options) {
        this.context = context;
        this.options = options;
    }

    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_device_option_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.option_item_text)).setText(options.get(position).second);
        // INVISIBLE keeps the mark's space, so the text lines up on every row.
        view.findViewById(R.id.option_item_check).setVisibility(position == selPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
