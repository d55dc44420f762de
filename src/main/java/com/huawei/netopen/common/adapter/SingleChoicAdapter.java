/*
 * Single-choice list whose selected index is kept here rather than in the ListView. setSelectItem
 * and setUnit both redraw at once. getView ticks the radio button and enables the value field only
 * on the selected row. The adapter must be registered as the list's OnItemClickListener for taps
 * to move the selection.
 */
package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.List;

/**
 * Single choice list: a tap selects a row (the first one until then). Each row has a value field
 * (R.id.edit_threshold_value) followed by the unit; only the selected row's field can be edited.
 */
public class SingleChoicAdapter<T> extends BaseListAdapter<T> implements AdapterView.OnItemClickListener
{
    private Context context;
    
    /**
     * Starts at 0, so the first row is selected until a tap; an index outside the list leaves
     * every row unselected.
     */
    private int selectItem = 0;
    
    private String unit = "";
    
    public SingleChoicAdapter(Context context, List<T> list)
    {
        this.context = context;
        setData(list);
    }
    
    public void setSelectItem(int selectItem)
    {
        this.selectItem = selectItem;
        // Redraws every row so the old row's radio and field turn off and the new one's turn on.
        notifyDataSetChanged();
    }
    
    public int getSelectItem()
    {
        return selectItem;
    }
    
    public void setUnit(String unit)
    {
        // null becomes "", so the unit text is blanked rather than showing "null".
        this.unit = unit == null ? "" : unit;
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_single_choice, parent, false);
        }
        T item = data.get(position);
        // Scene events show their description; any other item shows String.valueOf, so a null item
        // shows "null".
        String name = item instanceof SmartScenceEvent ? ((SmartScenceEvent) item).getDescription() : String.valueOf(item);
        ((TextView) convertView.findViewById(R.id.tv_single_choice_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_single_choice_unit)).setText(unit);
        ((RadioButton) convertView.findViewById(R.id.rb_single_choice)).setChecked(position == selectItem);
        EditText value = (EditText) convertView.findViewById(R.id.edit_threshold_value);
        // Only the field is enabled or disabled here; its text is not set, so a recycled row keeps
        // whatever it held before.
        value.setEnabled(position == selectItem);
        return convertView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Moves the selection to the tapped row and redraws, through the same path as a direct
        // setSelectItem call.
        setSelectItem(position);
    }
}
