/*
 * An activity that shows a fixed layout whose top bar carries the title text from the
 * please_expect string. The bar's left icon closes the activity.
 */
package com.huawei.netopen.common.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

public class StayTunedActivity extends UIActivity {

    private TextView tvTopTitle;

    private ImageView leftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staytuned_activity);
        // The title and back icon are looked up inside the included top bar, since they live in
        // its view tree.
        View topinclude = findViewById(R.id.staytuned_topdefault_includ);
        leftButton = (ImageView) topinclude.findViewById(R.id.topdefault_leftbutton);
        tvTopTitle =  (TextView) topinclude.findViewById(R.id.topdefault_centertitle);
        tvTopTitle.setText(R.string.please_expect);
        leftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Finishing returns the user to the previous screen in the task.
                finish();
            }
        });
    }
    
}
