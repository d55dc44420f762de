/*
 * Shows the channel information screen. onCreate binds the views before initData runs, because
 * initData writes into them. The band label comes from the "currentType" extra, the current
 * channel name and rating come from "currentChannelMap", and the channel list comes from
 * "channelBeanList". That list is sorted by grade before it is handed to ChannelInfoAdapter. The
 * top-left button closes the screen.
 */
package com.huawei.netopen.ont.wifichannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelInfoActivity extends UIActivity implements View.OnClickListener
{
    private ImageView imgBack;
    
    private TextView tvTopCenterTitle;
    
    private ListView lvChannelInfo;
    
    private TextView tvCurrentType;
    
    private TextView tvCurrentChannelSetting;
    
    private RatingBar rbChannelGrade;
    
    private ChannelInfoAdapter channelInfoAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_info);
        initView();
        initData();
    }
    
    /**
     * The extras are cast unchecked, so the sender must put a Map<String, Integer> and an
     * ArrayList<ChannelBean> under these keys.
     */
    @SuppressWarnings("unchecked")
    private void initData()
    {
        Intent intent = getIntent();
        if (null != intent)
        {
            if (intent.hasExtra("currentType"))
            {
                // Only the two band constants from ChannelBean set a label; any other string
                // leaves the text view as the layout defined it.
                String currentType = intent.getStringExtra("currentType");
                if (currentType.equals(ChannelBean.CHANNEL_24G))
                {
                    tvCurrentType.setText(R.string.wifi_channel_24g);
                }
                else if (currentType.equals(ChannelBean.CHANNEL_50G))
                {
                    tvCurrentType.setText(R.string.wifi_channel_50g);
                }
            }
            
            if (intent.hasExtra("currentChannelMap"))
            {
                Map<String, Integer> currentChannelMap =
                    (Map<String, Integer>)intent.getSerializableExtra("currentChannelMap");
                Set<Map.Entry<String, Integer>> entrySet = currentChannelMap.entrySet();
                // Each entry overwrites both views, so with several entries the last one iterated
                // stays shown. The Integer value becomes the float rating.
                for (Map.Entry<String, Integer> entry : entrySet)
                {
                    tvCurrentChannelSetting.setText(entry.getKey());
                    rbChannelGrade.setRating(entry.getValue());
                }
            }
            
            if (intent.hasExtra("channelBeanList"))
            {
                List<ChannelBean> channelBeanList = (ArrayList<ChannelBean>)intent.getSerializableExtra("channelBeanList");
                // The list is sorted in place before the adapter is built, so the adapter receives
                // it already in grade order.
                sortChannel(channelBeanList);
                channelInfoAdapter = new ChannelInfoAdapter(this, channelBeanList);
                lvChannelInfo.setAdapter(channelInfoAdapter);
            }
        }
        
    }
    
    private void sortChannel(List<ChannelBean> channelBeanList)
    {
        Comparator<ChannelBean> comp = new Comparator<ChannelBean>()
        {
            @Override
            public int compare(ChannelBean lhs, ChannelBean rhs)
            {
                // This orders channels by descending grade: compare(lhs grade 7, rhs grade 3)
                // returns 3-7 = -4, so grade 7 comes first. Grades stay within 0..10, so the
                // subtraction cannot overflow.
                return (rhs.getChannelGrade() - lhs.getChannelGrade());
            }
        };
        // Collections.sort is stable, so channels with equal grades keep the order they arrived
        // in.
        Collections.sort(channelBeanList, comp);
    }
    
    private void initView()
    {
        imgBack = (ImageView)findViewById(R.id.topdefault_leftbutton);
        imgBack.setOnClickListener(this);
        
        tvTopCenterTitle = (TextView)findViewById(R.id.topdefault_centertitle);
        tvTopCenterTitle.setText(R.string.channel_info);
        
        lvChannelInfo = (ListView)findViewById(R.id.lv_channel_info);
        
        tvCurrentType = (TextView)findViewById(R.id.tv_current_type);
        tvCurrentChannelSetting = (TextView)findViewById(R.id.tv_current_channel_setting);
        rbChannelGrade = (RatingBar)findViewById(R.id.rb_channel_grade);
        
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the back button registers this listener; any other id reaches default and does
        // nothing.
        switch (v.getId())
        {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            default:
                break;
        }
    }
    
}
