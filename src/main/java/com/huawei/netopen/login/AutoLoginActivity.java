/*
 * Shows a short countdown, then opens the login screen. A Timer thread posts one handler message
 * per second whose what is the countdown value: 4, 3, 2, 1, 0. callBack updates the seconds label
 * for nonzero values. On 0 it cancels the timer and starts LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.huawei.netopen.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginActivity extends UIActivity implements BaseHandlerCallBack
{
    
    private TextView topTitle;

    private ImageView btnLeft;
    
    private TextView tvTime;
    private Timer timer;
    
    /**
     * Written by the timer thread and read by callBack. It is decremented right after each message
     * is posted, so it reaches -1 after the fifth tick.
     */
    private int count = 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autologin_activity);
        
        tvTime = (TextView) findViewById(R.id.tv_tips_time);
        View topinclude = findViewById(R.id.staytuned_topdefault_includ);
        topTitle = (TextView) topinclude.findViewById(R.id.topdefault_centertitle);

        btnLeft = (ImageView) topinclude.findViewById(R.id.topdefault_leftbutton);
        btnLeft.setVisibility(View.GONE);
        topTitle.setText(R.string.rest_forgetPassword);
        
        BaseHandler<BaseHandlerCallBack> handler= new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            
            @Override
            public void run()
            {
                // Post-decrement sends the current value and then lowers it, so the message
                // carrying 0 is the fifth one, about four seconds after the first.
                handler.sendEmptyMessage(count--);
            }
        }, 0, 1000);
    }

    @Override
    public void callBack(Message msg)
    {
        if(msg.what==0) {
            if(timer!=null) {
                timer.cancel();
            }
            Intent loginIntent = new Intent(AutoLoginActivity.this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
        }else {
            if(tvTime!=null) {
                // The label shows the field, not msg.what. Since count-- already ran when the
                // message was posted, the label is normally one below the message value, for
                // example "3s" while handling 4.
                tvTime.setText(count+"s");
            }
        }
    }
    
}
