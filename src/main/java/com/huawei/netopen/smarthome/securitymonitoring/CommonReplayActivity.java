/*
 * Shows a PlaybackVideoView built from the "replayUri" intent extra inside replay_video_layout,
 * under a title bar whose left button closes the screen. The view reports to playHandler: PLAYING
 * messages carry the current and total times in their Bundle and are shown as "mm:ss / mm:ss", and
 * PLAY_OVER finishes the activity. onDestroy stops playback before the base class tears down.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

import java.util.Locale;

/**
 * 录像回看播放：用 PlaybackVideoView 播放 "replayUri"（本地路径或云端地址），显示播放进度，播放结束后关闭。
 */
public class CommonReplayActivity extends UIActivity
{
    private PlaybackVideoView videoView;
    
    private TextView timeText;
    
    /**
     * A Handler made with no Looper binds to the thread that builds the activity, the main thread,
     * so timeText can be updated directly inside handleMessage.
     */
    private final Handler playHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == PlaybackVideoView.PLAYING)
            {
                Bundle data = msg.getData();
                timeText.setText(formatTime(data.getLong(PlaybackVideoView.CURRENT_PLAY_TIME)) + " / "
                    + formatTime(data.getLong(PlaybackVideoView.TOTAL_PLAY_TIME)));
            }
            else if (msg.what == PlaybackVideoView.PLAY_OVER)
            {
                finish();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_replay);
        View top = findViewById(R.id.top_common_replay);
        ((TextView) top.findViewById(R.id.topdefault_centertitle)).setText(R.string.webcam_replay);
        top.findViewById(R.id.topdefault_leftbutton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // timeText is found before the video view exists, so a PLAYING message never reaches a
        // null field.
        timeText = (TextView) findViewById(R.id.replay_time);
        videoView = new PlaybackVideoView(this, playHandler, getIntent().getStringExtra("replayUri"));
        ((ViewGroup) findViewById(R.id.replay_video_layout)).addView(videoView);
    }
    
    @Override
    protected void onDestroy()
    {
        // Stops playback first so the view stops working before the activity goes away.
        videoView.stopPlay();
        super.onDestroy();
    }
    
    // 毫秒转为 分:秒
    private static String formatTime(long millis)
    {
        // Integer division drops the extra milliseconds: 125500 ms gives 125 s, shown as "02:05".
        // The minutes do not wrap at an hour, so 3725000 ms shows "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
