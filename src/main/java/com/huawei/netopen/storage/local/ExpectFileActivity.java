/*
 * Shows the except_file layout and hides the left button of its included top bar.
 */
package com.huawei.netopen.storage.local;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

public class ExpectFileActivity extends UIActivity
{
    private View topDefault;
    
    private ImageView topleftButton;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.except_file);
        
        topDefault = findViewById(R.id.except_file_topdefault_includ);
        // The button is looked up inside the included top bar view, not the whole layout, and
        // INVISIBLE keeps its space in the bar.
        topleftButton = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topleftButton.setVisibility(View.INVISIBLE);

    }
}
