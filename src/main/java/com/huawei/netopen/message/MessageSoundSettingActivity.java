/*
 * Shows the notification ringtone titles passed in the list extra, plays a tapped ringtone, and
 * returns its URI and title to the caller on save. Row 0 is the no-sound entry and row n maps to
 * ringtone n-1 of the RingtoneManager cursor, the same order the caller used to build the list.
 * selectSoundPosition tracks the chosen ringtone index so the previous sound can be stopped before
 * another plays and again in onDestroy.
 */
package com.huawei.netopen.message;

import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SoundSettingAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * 消息提示音设置
 */
public class MessageSoundSettingActivity extends UIActivity implements View.OnClickListener {
    private String uri;
    
    private String soundName;
    
    /**
     * Ringtone index of the current pick: -1 for no sound, and -2 before any pick so that a first
     * tap on any row is handled.
     */
    private int selectSoundPosition;
    
    private RingtoneManager manager;
    
    private Cursor cursor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_setting);
        manager = new RingtoneManager(BaseApplication.getInstance());
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // Loaded here so the ringtone indices match the list; closed in onDestroy.
        cursor = manager.getCursor();
        selectSoundPosition = -2;
        
        initView();
        
    }
    
    private void initView() {
        View topDefault = findViewById(R.id.top_msg_sound_setting);
        TextView title = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        title.setText(R.string.sound_check);
        View back = topDefault.findViewById(R.id.topdefault_leftbutton);
        back.setOnClickListener(this);
        View save = findViewById(R.id.btn_sound_save);
        save.setOnClickListener(this);
        ListView soundList = (ListView)findViewById(R.id.lv_msg_sound_setting);
        final SoundSettingAdapter mAdapter = new SoundSettingAdapter();
        Intent intent = getIntent();
        if (intent != null) {
            List<String> data = intent.getStringArrayListExtra("list");
            soundName = intent.getStringExtra("name");
            mAdapter.setData(data);
            // The adapter is given the current title, and later the tapped row's title, so it
            // matches the selection by name.
            mAdapter.setSoundUri(soundName);
            soundList.setAdapter(mAdapter);
            
            soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                    // Tapping the row already chosen is ignored: after row 2 is picked
                    // selectSoundPosition is 1, and a second tap on row 2 gives 2 == 1 + 1.
                    if (position != selectSoundPosition + 1) {
                        closePreSound();
                        
                        mAdapter.setSoundUri((String)mAdapter.getItem(position));
                        selectSoundPosition = position - 1;
                        if (position == 0) {
                            // Empty strings mark the no-sound choice for the caller.
                            uri = "";
                            soundName = "";
                        }
                        else {
                            Ringtone ringtone = manager.getRingtone(position - 1);
                            uri = manager.getRingtoneUri(position - 1).toString();
                            
                            if (ringtone != null) {
                                soundName = ringtone.getTitle(BaseApplication.getInstance());
                                ringtone.play();
                            }
                        }
                        
                    }
                    
                }
            });
        }
    }
    
    private void closePreSound() {
        // A negative index means no ringtone is chosen, so there is nothing to stop.
        if (selectSoundPosition >= 0) {
            Ringtone ringtone = manager.getRingtone(selectSoundPosition);
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topdefault_leftbutton:
            // 退出不保留
            finish();
            break;
        
        case R.id.btn_sound_save:
            // 返回选择项
            Intent intent = new Intent();
            // A null uri, meaning no row was tapped, is sent as an empty string; soundName is then
            // still the name passed in.
            intent.putExtra("uri", uri == null ? "" : uri.toString());
            intent.putExtra("soundName", soundName);
            setResult(RESULT_OK, intent);
            finish();
            break;
        
        default:
            break;
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a ringtone still playing before the cursor is closed.
        this.closePreSound();
        if (cursor != null) {
            cursor.close();
        }
    }
}
