package com.huawei.netopen.common.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Core plugins of the gateway: each row shows the map's "Name" over its "Version".
 */
public class CorePluginAdapter extends SimpleAdapter
{
    public CorePluginAdapter(Context context, List<Map<String, String>> list)
    {
        super(context, list, android.R.layout.simple_list_item_2, new String[] {"Name", "Version"},
            new int[] {android.R.id.text1, android.R.id.text2});
    }
}
