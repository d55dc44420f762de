/*
 * Shows one picture full screen: onCreate loads the image whose address arrives in the "filePath"
 * intent extra into the layout's SmartImageView, and any touch that reaches the activity closes
 * it.
 */
package com.huawei.netopen.message;

import android.os.Bundle;
import android.view.MotionEvent;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.view.SmartImageView;
import com.huawei.netopen.sc.R;

/**
 * 图片放大显示
 */
public class PictureDisplayActivity extends UIActivity
{
    
    private static final String TAG = PictureDisplayActivity.class.getName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picturedisplay);
        String picUrl = getIntent().getStringExtra("filePath");
        SmartImageView imgPic = (SmartImageView)findViewById(R.id.img_picture);
        // With no "filePath" extra, or an empty one, no image is requested and the view stays as
        // the layout defines it.
        if (!StringUtils.isEmpty(picUrl))
        {
            Logger.debug(TAG, picUrl);
            imgPic.setUrl(picUrl, false);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent only sees events that no view consumed, so the first such event
        // closes the screen; returning true marks it handled.
        finish();
        return true;
    }
}
