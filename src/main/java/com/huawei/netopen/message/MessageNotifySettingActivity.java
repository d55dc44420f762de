/*
 * Lets the user edit message notification settings: a do-not-disturb switch, per-category actions
 * shown through the adapter, and one shared notification sound. onCreate builds the views, then
 * initData loads the categories and the system notification ringtone titles on a worker thread and
 * posts GET_DATA to the handler, whose callBack fills the screen. The sound row opens
 * MessageSoundSettingActivity with the current title and the title list, and its result updates
 * uri and soundName. Saving writes every adapter category with the shared uri on a worker thread,
 * then SAVE_DATA stores the switch state in preferences and closes the screen.
 */
package com.huawei.netopen.message;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.MsgNotifySettingAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知设置界面
 */
public class MessageNotifySettingActivity extends UIActivity implements View.OnClickListener,
        BaseHandler.BaseHandlerCallBack {
    /**
     * Message codes posted by the worker threads to mHandle and dispatched in callBack: GET_DATA
     * follows loading and SAVE_DATA follows saving.
     */
    private static final int GET_DATA = 0;
    
    private static final int SAVE_DATA = 1;
    
    private MsgNotifySettingAdapter mAdapter;
    
    private TextView sound;
    
    private View block;
    
    private SlipSwitchView ssv;
    
    /**
     * Carries worker-thread results back to callBack through this activity, which implements the
     * callback interface.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandle;
    
    private Dialog mDialog;
    
    /**
     * Built on the application context and used from the worker thread; the cursor it hands out is
     * kept so onDestroy can close it.
     */
    private RingtoneManager manager;
    
    private Cursor cursor;
    
    /**
     * Categories read on the worker thread in initData and handed to the adapter only when
     * GET_DATA is handled.
     */
    private List<MessageCategoryModel> data;
    
    /**
     * Title of the chosen sound, taken from the ringtone that matches the first category's stored
     * sound or from the picker's result.
     */
    private String soundName;
    
    /**
     * URI string of the chosen sound, written to every category on save.
     */
    private String uri;

    /**
     * Titles offered in the picker: index 0 holds the no-sound label and index i+1 holds ringtone
     * i, the layout MessageSoundSettingActivity relies on.
     */
    private List<String> ringtoneList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_notify_setting);
        
        mHandle = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        manager = new RingtoneManager(BaseApplication.getInstance());
        
        // initView runs before initData so mAdapter exists when the worker thread checks it and
        // the views exist when callBack updates them.
        initView();
        
        initData();
        
    }
    
    /**
     * 初始化各区数据
     */
    private void initData() {
        showLoading();
        ringtoneList = new ArrayList<String>();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 查询出对应模型的类型
                data = MessageDao.getInstance().findCategorys();
                // Each category is completed by fixCategoryInfo before the list reaches the
                // adapter.
                for (MessageCategoryModel messageCategoryModel : data) {
                    MessageDao.getInstance().fixCategoryInfo(messageCategoryModel);
                }
                manager.setType(RingtoneManager.TYPE_NOTIFICATION);
                cursor = manager.getCursor();
                int num = cursor.getCount();
                // Starting at -1 puts the no-sound label first; with 3 notification ringtones the
                // list becomes no-sound, r0, r1, r2.
                for (int i = -1; i < num; i++) {
                    if (i == -1) {
                        ringtoneList.add(getResources().getString(R.string.msg_no_sound));
                    } else {
                        Ringtone ringtone = manager.getRingtone(i);
                        String title = ringtone.getTitle(BaseApplication.getInstance());
                        ringtoneList.add(title);
                        // Only the first category's stored sound is compared, so it decides which
                        // title shows as current; with no match soundName stays null and the row
                        // shows the no-sound label.
                        if (mAdapter != null && data != null && ! data.isEmpty()) {
                            if (manager.getRingtoneUri(i).toString().equals(data.get(0).getSound())) {
                                soundName = title;
                                uri = manager.getRingtoneUri(i).toString();
                            }
                        }
                    }
                }
                
                // Posting instead of touching views here keeps all UI updates on the handler's
                // thread.
                mHandle.sendEmptyMessage(GET_DATA);
                
            }
        });
        
    }
    
    private void initView() {
        View topDefault = findViewById(R.id.top_msg_notify_setting);
        TextView title = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        title.setText(R.string.msg_notify_setting);
        
        View back = topDefault.findViewById(R.id.topdefault_leftbutton);
        back.setOnClickListener(this);
        
        TextView save = (TextView)topDefault.findViewById(R.id.topdefault_righttext);
        save.setText(R.string.save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        
        View soundLL = findViewById(R.id.ll_msg_notify_sound_setting);
        soundLL.setOnClickListener(this);
        
        sound = (TextView)findViewById(R.id.tv_msg_notify_sound);
        sound.setText(R.string.msg_no_sound);
        
        block = findViewById(R.id.ll_msg_notify_block);
        
        ssv = (SlipSwitchView)findViewById(R.id.ssv_msg_notify_setting);
        // This starting state is replaced by the saved preference once GET_DATA is handled.
        ssv.setChecked(true);
        ssv.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                // block is shown while the switch is checked and hidden while it is unchecked.
                block.setVisibility(checkState ? View.VISIBLE : View.GONE);
            }
        });
        
        ListView notifyList = (ListView)findViewById(R.id.lv_msg_notify_setting);
        mAdapter = new MsgNotifySettingAdapter();
        notifyList.setAdapter(mAdapter);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topdefault_leftbutton:
            finish();
            break;
        
        case R.id.topdefault_righttext:
            save();
            break;
        
        case R.id.ll_msg_notify_sound_setting:
            Intent intent = new Intent(this, MessageSoundSettingActivity.class);
            intent.putExtra("name", soundName);
            // The cast holds because initData creates ringtoneList as an ArrayList.
            intent.putStringArrayListExtra("list", (ArrayList<String>)ringtoneList);
            // The picked sound comes back through onActivityResult, which does not check the
            // request code.
            startActivityForResult(intent, 0);
            break;
        
        default:
            break;
        }
    }
    
    private void save() {
        showLoading();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 保存所有分类过滤设置
                for (MessageCategoryModel model : mAdapter.getData()) {
                    // Each category keeps its own action but receives the same uri.
                    MessageDao.getInstance().updateCategoryActionAndSound(model.getCategoryType(),
                            model.getCategoryNameID(),
                            model.getAction(),
                            uri);
                }
                
                mHandle.sendEmptyMessage(SAVE_DATA);
            }
        });
        
    }
    
    @Override
    public void callBack(Message msg) {
        // The loading dialog is dismissed for both message codes.
        diamissLoading();
        
        switch (msg.what) {
        case GET_DATA:
            // 勿扰模式设置
            boolean isClose = BaseSharedPreferences.getBoolean("common",
                    BaseSharedPreferences.getString("familyID")
                    + BaseSharedPreferences.getString("accountID")
                    + "isClose");
            // A stored isClose of true shows the switch off and hides block; the key is scoped per
            // family and account by prefixing familyID and accountID.
            ssv.setChecked(isClose ? false : true);
            block.setVisibility(isClose ? View.GONE : View.VISIBLE);
            
            // The categories loaded by the worker thread reach the adapter only here, on the
            // handler's thread.
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
            
            // 显示消息声音设置
            if (StringUtils.isEmpty(soundName)) {
                sound.setText(R.string.msg_no_sound);
            }
            else {
                sound.setText(soundName);
                
            }
            break;
        
        // Stores the inverse of the switch under the same per-family, per-account key read in
        // GET_DATA, so a checked switch saves false; this runs only after every category was
        // written.
        case SAVE_DATA:
            // 保存设置到本地
            BaseSharedPreferences.setBoolean("common", BaseSharedPreferences.getString("familyID")
                    + BaseSharedPreferences.getString("accountID")
                    + "isClose", ssv.isNowStatus() ? false : true);
            finish();
            
            break;
        
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picker's back button finishes without a result, so only its save button changes uri
        // and soundName here.
        if (RESULT_OK == resultCode && intent != null) {
            // 接收下级界面返回的信息提示音
            uri = intent.getStringExtra("uri");
            soundName = intent.getStringExtra("soundName");
            if (StringUtils.isEmpty(soundName)) {
                sound.setText(R.string.msg_no_sound);
            }
            else {
                
                sound.setText(soundName);
                
            }
        }
    }
    
    private void showLoading() {
        // Created once and reused by later loads and saves.
        if (mDialog == null) {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }
    
    private void diamissLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor opened on the worker thread in initData.
        if (cursor != null) {
            cursor.close();
        }
    }
    
}
