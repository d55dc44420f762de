/*
 * Shows each CardWidgest as a row with its title and a slide switch, and writes switch changes
 * straight back into that card's enabled flag. Every getView call inflates a new row view. Rows
 * come from the list passed to the ArrayAdapter constructor; setList and getList only touch the
 * separate list field.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

import java.util.List;

public class DragListAdapter extends ArrayAdapter<CardWidgest>
{
    private List<CardWidgest> list;

    public DragListAdapter(Context context, List<CardWidgest> cards)
    {
        super(context, 0, cards);
        list = cards;
    }


    public void setList(List<CardWidgest> list)
    {
        this.list = list;
    }


    public List<CardWidgest> getList()
    {
        return list;
    }


    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.drag_list_item, null);

        TextView tv = (TextView) view.findViewById(R.id.drag_list_item_text);
        tv.setText(this.getItem(position).getTitle());

        SlipSwitchView sp = (SlipSwitchView) view.findViewById(R.id.drag_list_item_switch);
        sp.setChecked(this.getItem(position).isEnabled());
        sp.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {

            public void onChanged(SlipSwitchView CheckSwitchButton, boolean CheckState)
            {
                // The card is looked up again by position when the switch changes, so the update
                // goes to whichever card sits at that position at that moment.
                getItem(position).setEnabled(CheckState);
            }
        });
        return view;
    }
}
