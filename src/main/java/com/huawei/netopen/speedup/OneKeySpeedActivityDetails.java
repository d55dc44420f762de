/*
 * Shows the bandwidth details screen: it inflates its layout, titles the shared header with
 * bandwidth_detail, and lets the header's back button close the activity.
 */
package com.huawei.netopen.speedup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

/**
 * 一键提速工具项详情页
 */
public class OneKeySpeedActivityDetails extends UIActivity {

    private ImageView leftButton;
    
    private TextView topdefaultCentertitle;

    private View details;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onekey_speedup_details);
        
        // The back button and title are looked up inside the header view rather than the whole
        // layout, so they resolve to this header's own views with those ids.
        details = findViewById(R.id.top_oneSpeedUp);
        leftButton = (ImageView) details.findViewById(R.id.topdefault_leftbutton);
        topdefaultCentertitle = (TextView) details.findViewById(R.id.topdefault_centertitle);
        topdefaultCentertitle.setText(R.string.bandwidth_detail);
        
        leftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                OneKeySpeedActivityDetails.this.finish();
            }
        });
    }
}
