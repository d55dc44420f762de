/*
 * Shows the family's rooms as a single-choice list and lets the user add, rename or delete them
 * through server requests. Each room is a map in roomList keyed by "familyRoomName" and
 * ROOM_RADIO_IMG, which a SimpleAdapter binds to the row's name text and radio image. Tapping a
 * row marks it selected and shows the bottom action layout, and tapping it again clears both. The
 * add button, the rename button and a confirmed delete all end in saveRooms, which sends the
 * request and changes roomList only after the server answers with result "0". getRooms fills the
 * list when the screen is created.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.FamilyRoom;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartHomeRoomManageActivity extends UIActivity {
    
    /**
     * 房间名称最大字符数
     */
    private static final int ROOM_MAX_LENGTH = 32;
    
    /**
     * Log tag for the debug and info messages below.
     */
    private static final String TAG = SmartHomeRoomManageActivity.class.getName();
    
    /**
     * Map key for a row's radio drawable, bound to R.id.roomRadioImg.
     */
    private static final String ROOM_RADIO_IMG = "roomRadioImg";
    
    /**
     * Map key set only in rename request maps; it holds the name before the rename so the success
     * handler can find the row to update.
     */
    private static final String OLD_ROOM_NAME = "oldRoomName";
    
    /**
     * 添加房间请求的操作类型
     */
    private static final String ACTION_ADD = "0";
    
    /**
     * 删除房间请求的操作类型
     */
    private static final String ACTION_DELETE = "1";
    
    /**
     * 修改房间请求的操作类型
     */
    private static final String ACTION_MODIFY = "2";
    
    /**
     * 默认顶部部分
     */
    private View topDefault;
    
    private TextView topCenterTitle;
    
    private ProgressBar proBar;
    
    private ImageView topLeftBtn;
    
    private ImageView topRightBtn;
    
    /**
     * Bound to roomList, so it must be notified after every change to those maps.
     */
    private SimpleAdapter roomListAdapter;
    
    /**
     * 房间列表
     */
    private List<Map<String, Object>> roomList;
    
    private ListView roomListView;
    
    /**
     * 选定位置
     */
    private int selectedItem = 0;
    
    /**
     * 是否被选中
     */
    private boolean isSelected = false;
    
    /**
     * 被选中的位置
     */
    private int selectedPosition = -1;
    
    /**
     * Root layout; a tap on it hides the action layout.
     */
    private LinearLayout wholePage;
    
    /**
     * An in-layout bottom bar, not a separate window; showPopupWindow and dismissPopupWindow only
     * toggle its visibility.
     */
    private View mPopwindow;
    
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_home_room_manage);
        wholePage = (LinearLayout) findViewById(R.id.root);
        wholePage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        // The action-layout buttons are wired first; init then sets up the title bar and the list,
        // and starts loading rooms.
        setImageOnclick();
        init();
    }

    private void setImageOnclick() {

        mPopwindow = findViewById(R.id.room_bottom_layout);
        Button btnModifyRoomName = (Button) mPopwindow
                .findViewById(R.id.btn_modify_room_name);
        Button btnDeleteRoom = (Button) mPopwindow
                .findViewById(R.id.btn_delete_room);
        // 监听事件的实现
        MyClickListener itemsOnClick = new MyClickListener();
        // 为弹出窗口实现监听类
        btnModifyRoomName.setOnClickListener(itemsOnClick);
        // One shared listener serves both buttons and tells them apart by view id.
        btnDeleteRoom.setOnClickListener(itemsOnClick);
    }

    /**
     * 描述: 初始化数据和控件.
     */
    private void init() {
        topDefault = findViewById(R.id.selectroom_topdefault_include);
        topCenterTitle = topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.room_manage);
        proBar = topDefault.findViewById(R.id.top_progressBar);
        // 返回按钮
        topLeftBtn = topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK whether or not any room changed.
                setResult(RESULT_OK);
                finish();
            }
        });
        // 添加按钮
        topRightBtn = topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setBackgroundResource(R.drawable.top_rightbutton_add);
        
        // Puts the title bar into the same loading call form that getRooms and saveRooms use;
        // getRooms soon replaces the text with the room-manage title.
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home_device_select, proBar, 1);
        
        // 房间列表
        roomListView = (ListView) findViewById(R.id.room_list_view);
        roomListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A second tap on the selected row toggles it off: selection cleared, action bar
                // hidden, all radios reset. For example, tap row 2 and then row 2 again, and
                // selectedPosition goes 2 then -1. Tap row 2 and then row 1, and the else branch
                // moves the selection to 1.
                if (isSelected && selectedPosition == position) {
                    selectedPosition = -1;
                    isSelected = false;
                    // 隐藏编辑弹窗
                    dismissPopupWindow();
                    resetRadioImg();
                }
                else {
                    // 选定位置
                    selectedPosition = position;
                    isSelected = true;
                    // 显示编辑弹窗
                    showPopupWindow();
                    // selectedRadioImg also stores the position in selectedItem, which the rename
                    // and delete buttons read.
                    selectedRadioImg(position);
                }
            }
        });
        topRightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The add dialog opens only while the action bar is hidden, so tapping add with a
                // room selected does nothing.
                if (mPopwindow == null || mPopwindow.getVisibility() != View.VISIBLE) {
                    // 弹出框
                    final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(SmartHomeRoomManageActivity.this,
                            true);
                    builder.setHint(getResources().getString(R.string.smart_home_input_room_name));
                    builder.setTitle(R.string.input_room_name_title);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String addRoomNameStr = builder.getEditValue();
                            // The checks run as empty, illegal characters, then length. Each
                            // failure shows a toast and returns before dialog.dismiss() is
                            // reached.
                            if (StringUtils.isEmpty(addRoomNameStr)) {
                                ToastUtil.show(SmartHomeRoomManageActivity.this, R.string.room_name_not_null);
                                return;
                            }
                            // A true result from checkName means the name is rejected.
                            if (VerificationUtil.checkName(addRoomNameStr)) {
                                ToastUtil.show(SmartHomeRoomManageActivity.this, R.string.contains_illegal_characters_tip);
                                return;
                            }
                            // Up to 32 chars are allowed, so 33 is rejected; length() counts
                            // UTF-16 units.
                            if (addRoomNameStr.length() > ROOM_MAX_LENGTH) {
                                ToastUtil.show(SmartHomeRoomManageActivity.this, R.string.roomName_check_length);
                                return;
                            }
                            dialog.dismiss();
                            // The new map starts unpressed and enters roomList only when the
                            // server reports success.
                            saveRooms(ACTION_ADD, createRoom(addRoomNameStr));
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        // The list must exist before the adapter binds it; the key array maps to the view-id array
        // in order.
        roomList = new ArrayList<Map<String, Object>>();
        roomListAdapter = new SimpleAdapter(this, roomList, R.layout.smart_home_room_select_content,
                new String[] {"familyRoomName", ROOM_RADIO_IMG}, new int[] {R.id.roomNameClass, R.id.roomRadioImg});
        roomListView.setAdapter(roomListAdapter);
        getRooms();
    }
    
    /**
     * 从服务器获取房间列表并处理返回的房间数据
     */
    private void getRooms() {
        // Loading state is shown before the request; the response handler clears it whatever the
        // result.
        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 1);
        ServicManager<List<FamilyRoom>> servicMananger = new ServicManager<>();
        ServiceAdapter<List<FamilyRoom>> serviceAdapter = servicMananger.getService(SmartHomeRoomManageActivity.this,
                new ResponseLocal.Listener<List<FamilyRoom>>() {
                    
                    @Override
                    public void onResponse(RequestResult<List<FamilyRoom>> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 3);
                        String errorCode = response.getResult();
                        Logger.debug(TAG, "response errorCode= " + errorCode);
                        // A "0" result with a null or empty list leaves roomList untouched and
                        // skips the refresh. Rooms are appended, not replaced, and this method
                        // runs only from init, when the list is still empty.
                        if ("0".equals(errorCode)) {
                            List<FamilyRoom> roomLst = response.getData();
                            if (null != roomLst && !roomLst.isEmpty()) {
                                for (FamilyRoom room : roomLst) {
                                    Map<String, Object> roomInfo = new HashMap<String, Object>();
                                    roomInfo.put("familyRoomName", room.getName());
                                    // Every loaded room starts unselected.
                                    roomInfo.put(ROOM_RADIO_IMG, R.drawable.net_mode_unpressed);
                                    roomList.add(roomInfo);
                                }
                                roomListAdapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            // Any other result code is turned into a message by ErrorCode.
                            ToastUtil.show(SmartHomeRoomManageActivity.this, ErrorCode.getErrorMsg(errorCode));
                        }
                    }
                });
        // The listener is set up first; the result comes back through onResponse above.
        serviceAdapter.getRoom();
    }
    
    /**
     * 
     * 描述: 被选中动作处理.
     */
    private void selectedRadioImg(int selectedItem) {
        
        // 重置选择logo
        resetRadioImg();
        
        // SimpleAdapter.getItem returns the map stored in roomList, so this put changes the list
        // data itself. The cast holds because every map here is built as a HashMap.
        Map<String, Object> theMap = (HashMap<String, Object>) roomListAdapter.getItem(selectedItem);
        theMap.put(ROOM_RADIO_IMG, R.drawable.net_mode_pressed);
        this.selectedItem = selectedItem;
        roomListAdapter.notifyDataSetChanged();
    }
    
    /**
     * 描述: 重置选择logo.
     */
    private void resetRadioImg() {
        // Sets every row to the unpressed image, then refreshes once.
        for (Map<String, Object> map : roomList) {
            map.put(ROOM_RADIO_IMG, R.drawable.net_mode_unpressed);
        }
        roomListAdapter.notifyDataSetChanged();
    }
    
    /**
     * 
     * 描述: 创建房间map
     * 
     */
    public Map<String, Object> createRoom(String roomName) {
        // Builds the same two-key shape that getRooms builds, so added rooms bind to rows like
        // loaded ones.
        Map<String, Object> room = new HashMap<String, Object>();
        room.put("familyRoomName", roomName);
        room.put(ROOM_RADIO_IMG, R.drawable.net_mode_unpressed);
        
        return room;
    }
    
    /**
     * 保存房间变更（添加、删除、修改）
     */
    private void saveRooms(final String action, final Map<String, Object> room) {
        
        // The action and room are final so the response listener can read them after the request
        // returns.
        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 1);
        ServicManager<List<FamilyRoom>> servicMananger = new ServicManager<>();
        ServiceAdapter<List<FamilyRoom>> serviceAdapter = servicMananger.getService(SmartHomeRoomManageActivity.this,
                new ResponseLocal.Listener<List<FamilyRoom>>() {
                    
                    @Override
                    public void onResponse(RequestResult<List<FamilyRoom>> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 3);
                        String errorCode = response.getResult();
                        
                        if ("0".equals(errorCode)) {
                            ToastUtil.show(SmartHomeRoomManageActivity.this, R.string.error_ok);
                            switch (action) {
                                case ACTION_ADD:
                                    // An added room is appended to the end of the list.
                                    roomList.add(room);
                                    break;
                                case ACTION_DELETE:
                                    // For a delete, room is the very map taken from roomList, so
                                    // remove finds and drops that row.
                                    roomList.remove(room);
                                    break;
                                case ACTION_MODIFY:
                                    // A rename updates the first row whose name equals the old
                                    // name. If names repeat, only that first row changes, and its
                                    // radio image is left as it was.
                                    for (Map<String, Object> map : roomList) {
                                        if (room.get(OLD_ROOM_NAME).toString().equals(map.get("familyRoomName"))) {
                                            map.put("familyRoomName", room.get("familyRoomName"));
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            roomListAdapter.notifyDataSetChanged();
                        }
                        else if ("80013001".equals(errorCode)) {
                            ToastUtil.show(SmartHomeRoomManageActivity.this, getString(R.string.error_80013001));
                        }
                        else {
                            ToastUtil.show(SmartHomeRoomManageActivity.this, ErrorCode.getErrorMsg(errorCode));
                            
                        }
                    }
                });
        // The request goes out after the listener is registered. A rename sends the old and new
        // names, while add and delete send only the name.
        switch (action) {
            case ACTION_ADD:
                serviceAdapter.addRoom((String) room.get(("familyRoomName")));
                break;
            case ACTION_MODIFY:
                serviceAdapter.modifyRoom((room.get(OLD_ROOM_NAME).toString()), (String) room.get(("familyRoomName")));
                break;
            case ACTION_DELETE:
                serviceAdapter.deleteRoom((String) room.get(("familyRoomName")));
                break;
            default:
                break;
        }
    }

    private void showPopupWindow() {
        // Only a GONE bar is made visible; a visible one is left alone.
        if (mPopwindow != null && View.GONE == mPopwindow.getVisibility()) {
            mPopwindow.setVisibility(View.VISIBLE);
        }
    }

    private void dismissPopupWindow() {
        if (mPopwindow != null && mPopwindow.getVisibility() == View.VISIBLE) {
            mPopwindow.setVisibility(View.GONE);
        }
    }
    /**
     * Handles the rename and delete buttons of the action bar, always acting on the room at
     * selectedItem.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_modify_room_name) {
                dismissPopupWindow();
                // 修改选中房间的名称
                final Map<String, Object> roomInfo = roomList.get(selectedItem);
                final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(
                        SmartHomeRoomManageActivity.this, true);
                builder.setTitle(R.string.smart_home_device_rename);
                builder.setHint(getString(R.string.smart_home_input_room_name));
                // The dialog is pre-filled with the current name so the user edits it instead of
                // retyping.
                builder.setEditValue((String) roomInfo.get("familyRoomName"));
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newRoomNameStr = builder.getEditValue();
                        // These are the same three checks as for adding, with length checked
                        // before illegal characters; any failure blocks the request.
                        if (StringUtils.isEmpty(newRoomNameStr)) {
                            ToastUtil.show(SmartHomeRoomManageActivity.this, R.string.room_name_not_null);
                            return;
                        }
                        if (newRoomNameStr.length() > ROOM_MAX_LENGTH) {
                            ToastUtil.show(SmartHomeRoomManageActivity.this, R.string.roomName_check_length);
                            return;
                        }
                        if (VerificationUtil.checkName(newRoomNameStr)) {
                            ToastUtil.show(SmartHomeRoomManageActivity.this, R.string.contains_illegal_characters_tip);
                            return;
                        }
                        dialog.dismiss();
                        Map<String, Object> modifyRoom = new HashMap<String, Object>();
                        // Falls back to an empty string when the row map has no familyRoomID
                        // entry.
                        String roomId = roomInfo.get("familyRoomID") == null ? ""
                                : roomInfo.get("familyRoomID").toString();
                        modifyRoom.put("familyRoomName", newRoomNameStr);
                        modifyRoom.put("familyRoomID", roomId);
                        // Carries the current name so the success handler can locate the row to
                        // rename.
                        modifyRoom.put(OLD_ROOM_NAME, (String) roomInfo.get("familyRoomName"));
                        modifyRoom.put(ROOM_RADIO_IMG, R.drawable.net_mode_pressed);
                        saveRooms(ACTION_MODIFY, modifyRoom);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DismissDialog());
                builder.create().show();

            } else if (v.getId() == R.id.btn_delete_room) {
                final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(
                        SmartHomeRoomManageActivity.this, false);
                builder.setTitle(R.string.notice);
                builder.setMessage(R.string.cloud_delete_confirm);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Selection state and the action bar are cleared before the request,
                        // whatever its result.
                        dismissPopupWindow();
                        selectedPosition = -1;
                        isSelected = false;
                        dialog.dismiss();
                        // Guards against a selectedItem at or past the end of the list; for
                        // example, selectedItem 3 with 3 rooms sends nothing.
                        if (roomList.size() > selectedItem) {
                            Logger.info(TAG, "delete room");
                            // The row's own map is passed, so remove(room) on success removes that
                            // exact entry.
                            saveRooms(ACTION_DELETE, roomList.get(selectedItem));
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DismissDialog());
                builder.create().show();
            }
        }
    }
}
