/*
 * Lets the user list, add, rename and delete rooms in a grid backed by roomList. getRooms fills
 * the list at startup. Grid taps and long presses become Message objects sent to mHandle and are
 * handled in callBack. callBack either opens a name dialog for add or edit, or deletes at once,
 * and every change goes through saveRooms. saveRooms calls the remote service and changes roomList
 * only after the result "0", except that a rename is applied to the RoomInfo before the request
 * and undone if it fails.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog.Builder;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.FamilyRoom;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Room settings screen. Grid positions below roomList.size() are rooms, and any position at or
 * past the end is treated as the "add room" cell. Taps are turned into handler messages: what
 * CLICK_DELETE deletes, CLICK_EDIT renames and CLICK_ADD adds. arg1 always carries the grid
 * position.
 */
public class SmartHomeEditRoomActivity extends UIActivity implements BaseHandlerCallBack
{
    /**
     * Log tag built from the class name, used for the debug output of clicks and responses.
     */
    private static final String   TAG          = SmartHomeEditRoomActivity.class.getName();
    
    /**
     * The same list object is handed to SmartHomeRoomListAdapter, so every add or remove here must
     * be followed by notifyDataSetChanged for the grid to match. Its size also marks where the
     * add-room cell starts.
     */
    List<RoomInfo>                roomList     = new ArrayList<RoomInfo>();
    
    private View                  topDefault;
    
    private TextView              topCenterTitle;
    
    private ProgressBar           proBar;
    
    private ImageView             topRightBtn;
    
    private ImageView             topLeftBtn;
    
    /**
     * Built in onCreate with a 5000 ms initial timeout, zero retries and a backoff multiplier of
     * 1.
     */
    RetryPolicy                   retryPolicy;
    
    /**
     * Created with this activity as its BaseHandlerCallBack, so the messages sent from the grid
     * listeners are handled by callBack.
     */
    private BaseHandler<BaseHandlerCallBack> mHandle;
    
    /**
     * Action codes passed to saveRooms; each one picks both the remote call that is made and how
     * roomList is updated when it succeeds.
     */
    private static final String   ACTION_ADD      = "0";
    
    private static final String   ACTION_DELETE   = "1";
    
    private static final String   ACTION_MODIFY   = "2";
    
    private SmartHomeRoomListAdapter roomListAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.smart_home_room_control);
        
        retryPolicy = new DefaultRetryPolicy(5000,
                0, 1f);
        
        mHandle = new BaseHandler<BaseHandlerCallBack>(this);
        
        // initView must run first, because it creates roomListAdapter, which the response handler
        // started by initData notifies.
        initView();

        initData();
    }
    
    /**
     * 作用：点击事件OnClickLisenter
     */
    private static DialogInterface.OnClickListener cancelList = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    };
    
    /**
     * Delete mode flag: while true, tapping a room deletes it instead of opening the rename
     * dialog. Long presses toggle it and pass it on to the adapter.
     */
    private boolean isShowDelete = false;
    
    /**
     * 作用：初始化界面方法
     */
    private void initView()
    {
        topDefault = findViewById(R.id.top_room_control);
        topCenterTitle = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.room_setting);
        proBar = (ProgressBar)topDefault.findViewById(R.id.top_progressBar);
        
        topLeftBtn = (ImageView)topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        topRightBtn = (ImageView)topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setVisibility(View.GONE);

        GridView roomListView = (GridView)findViewById(R.id.room_list_view);        
        roomListAdapter = new SmartHomeRoomListAdapter(this, roomList);
        roomListView.setAdapter(roomListAdapter);
        
        roomListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The add-room cell sits at index roomList.size(), so a long press there changes
                // nothing. A long press on any room cell flips the mode, so two long presses
                // return to normal taps.
                if (position != roomList.size()) {                    
                    if (isShowDelete) {
                        isShowDelete = false;
                    } else {
                        isShowDelete = true;
                    }    
                    roomListAdapter.setIsShowDelete(isShowDelete);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        
        roomListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {                
                Logger.debug(TAG, "position = " + position + " isShowDelete = " + isShowDelete + " roomList = " + roomList.size());
                // Index routing example: with 3 rooms, positions 0 to 2 are rooms and 3 is the add
                // cell, so position 3 sends CLICK_ADD. A room tap sends CLICK_DELETE in delete
                // mode, otherwise CLICK_EDIT.
                if (position >= roomList.size()) {
                    Message msg = new Message();
                    msg.what = SmartHomeRoomListAdapter.CLICK_ADD;
                    msg.arg1 = position;
                    mHandle.sendMessage(msg);
                } else {
                    if (isShowDelete) {
                        Message msg = new Message();
                        msg.what = SmartHomeRoomListAdapter.CLICK_DELETE;
                        msg.arg1 = position;
                        mHandle.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = SmartHomeRoomListAdapter.CLICK_EDIT;
                        msg.arg1 = position;
                        mHandle.sendMessage(msg);
                    }
                }
            }
            
        });
    }
    
    /**
     * 作用：初始化数据方法
     */
    private void initData()
    {
        getRooms();
    }
    
    /**
     * 作用：调用远程获得房间信息
     */
    private void getRooms()
    {
        //显示刷新动画
        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 1);
        ServicManager<List<FamilyRoom>> servicMananger = new ServicManager<List<FamilyRoom>>();
        ServiceAdapter<List<FamilyRoom>> serviceAdapter = servicMananger.getService(this,
                new ResponseLocal.Listener<List<FamilyRoom>>()
                {
                    @Override
                    public void onResponse(RequestResult<List<FamilyRoom>> response)
                    {
                        //停止刷新动画
                        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 3);
                        String errorCode = response.getResult();
                        Logger.debug(TAG, "response errorCode= " + errorCode);
                        // Only result "0" adds rooms, and their names are appended without
                        // clearing roomList first. A null or empty list leaves the grid unchanged.
                        // Any other code is turned into text by ErrorCode and shown as a toast.
                        if ("0".equals(errorCode))
                        {
                            List<FamilyRoom> roomLst = response.getData();
                            if (null != roomLst && !roomLst.isEmpty())
                            {
                                for(FamilyRoom room : roomLst){
                                    RoomInfo roomInfo = new RoomInfo(room.getName());
                                    roomList.add(roomInfo);
                                }
                                roomListAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            ToastUtil.show(SmartHomeEditRoomActivity.this, ErrorCode.getErrorMsg(errorCode));
                        }
                    }
                });
        
        serviceAdapter.getRoom();
    }
    
    /**
     * Sends one add, modify or delete request and applies its result. oldRoomName matters only for
     * modify, where it is sent together with the new name and restored on failure; the other
     * callers pass an empty string.
     */
    private void saveRooms(final String action, final RoomInfo room, final String oldRoomName)
    {
        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar,1);
        
        ServicManager<List<FamilyRoom>> servicMananger = new ServicManager<List<FamilyRoom>>();
        ServiceAdapter<List<FamilyRoom>> serviceAdapter =  servicMananger.getService(this,new ResponseLocal.Listener<List<FamilyRoom>>()
        {
            
            @Override
            public void onResponse(RequestResult<List<FamilyRoom>> response)
            {
                RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 3);
                
                String errorCode = response.getResult();
                
                if("0".equals(errorCode))
                {
                    ToastUtil.show(SmartHomeEditRoomActivity.this, R.string.error_ok);
                    // The local list changes only after the server accepts. Add appends the new
                    // RoomInfo, delete removes the same object callBack took from roomList, and
                    // modify needs nothing because callBack already renamed the object in place.
                    switch(action){
                        case ACTION_ADD:
                            roomList.add(room);
                            break;
                        case ACTION_DELETE:
                            roomList.remove(room);
                            break;
                        case ACTION_MODIFY:
                            break;
                    }
                    
                    roomListAdapter.notifyDataSetChanged();
                    
                    // Reports RESULT_OK to the starting activity after any successful change.
                    setResult(RESULT_OK);
                }
                else if("80013001".equals(errorCode))
                {
                    ToastUtil.show(SmartHomeEditRoomActivity.this, getString(R.string.error_80013001));
                }
                else
                {
                    ToastUtil.show(SmartHomeEditRoomActivity.this, ErrorCode.getErrorMsg(errorCode));
                }
                
                // Undoes the early rename: after a failed modify, the RoomInfo gets oldRoomName
                // back, so the grid shows the name it had before the dialog.
                if (!"0".equals(errorCode) && ACTION_MODIFY.equals(action))
                {
                    room.setRoomName(oldRoomName);
                    roomListAdapter.notifyDataSetChanged();
                }
            }
        });
        
       
        // Rooms are identified by name in every request; a rename sends the new name first and the
        // old one second.
        switch(action)
        {
            case ACTION_ADD:
                serviceAdapter.addRoom(room.getRoomName());
                break;
            case ACTION_MODIFY:
                serviceAdapter.modifyRoom(room.getRoomName(), oldRoomName);
                break;
            case ACTION_DELETE:
                serviceAdapter.deleteRoom(room.getRoomName());
                break;
        }
    }
    
    /**
     * The position is checked again against the current roomList size, so any position at or past
     * the end opens the add dialog whatever msg.what is. Otherwise the room at that position is
     * deleted at once or renamed through a dialog.
     */
    @Override
    public void callBack(Message msg) {        
        int position = msg.arg1;
        if (position >= roomList.size()) {
            final Builder builder = new Builder(this,true);
            builder.setMessage(R.string.smart_home_input_room_name_mes);
            builder.setTitle(R.string.notice);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Emptiness is tested on the trimmed text, but the untrimmed text is
                            // what gets checked and saved, so "  Study " passes and is sent with
                            // its spaces.
                            if (builder.getEditValue().trim().isEmpty()) {
                                ToastUtil.show(SmartHomeEditRoomActivity.this, R.string.room_name_not_null);
                                return;
                            }
                            // checkName returning true blocks the save and shows the
                            // illegal-characters toast; only a false result leads to saveRooms.
                            if(!VerificationUtil.checkName(builder.getEditValue()))
                            {
                                saveRooms(ACTION_ADD, 
                                        new RoomInfo(builder.getEditValue()),"");
                            }else {
                                ToastUtil.show(SmartHomeEditRoomActivity.this, R.string.contains_illegal_characters_tip);
                            }                            
                        }
                    });
            builder.setNegativeButton(R.string.cancel, cancelList);
            builder.create().show();
        }else {
            final RoomInfo room = roomList.get(position);
            if (msg.what == SmartHomeRoomListAdapter.CLICK_DELETE) {
                // No confirmation is asked here; a tap in delete mode goes straight to the server.
                saveRooms(ACTION_DELETE, 
                       room,"");
            } else if (SmartHomeRoomListAdapter.CLICK_EDIT == msg.what) {
                final Builder builder = new Builder(this,true);
                builder.setMessage(R.string.smart_home_input_room_name_mes);
                builder.setTitle(R.string.notice);
                builder.setHint(room.getRoomName());
                builder.setPositiveButton(R.string.confirm,
                        new android.content.DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                
                                String addRoomNameStr = builder.getEditValue();
                                
                                // A blank entry is rejected with a toast instead of keeping the
                                // old name.
                                if (addRoomNameStr.trim().isEmpty()) {
                                    ToastUtil.show(SmartHomeEditRoomActivity.this, R.string.room_name_not_null);
                                    return;
                                }
                                
                                if(!VerificationUtil.checkName(addRoomNameStr))
                                {
                                    // The old name is read before setRoomName overwrites it,
                                    // because saveRooms needs it both for the modify request and
                                    // to roll back if that request fails.
                                    String oldRoomName = room.getRoomName();
                                    room.setRoomName(addRoomNameStr);
                                    saveRooms(ACTION_MODIFY,
                                            room,oldRoomName);
                                }else {
                                    ToastUtil.show(SmartHomeEditRoomActivity.this, R.string.contains_illegal_characters_tip);
                                }                                
                            }
                        });
                builder.setNegativeButton(R.string.cancel, cancelList);
                builder.create().show();
            }
        }
    }
}
