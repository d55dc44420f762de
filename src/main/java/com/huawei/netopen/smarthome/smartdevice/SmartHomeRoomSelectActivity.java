/*
 * Lists the family's rooms as a single-choice list with radio images, lets the user add a room
 * through an input dialog, and returns the chosen room name to the caller. init wires the title
 * bar, reads an optional "roomName" extra naming the room to pre-highlight, binds a SimpleAdapter
 * to roomList and starts getRooms. roomList is the shared state: getRooms fills it from the server
 * reply, saveRooms appends a room only after the server accepts it, and selectedRadioImg rewrites
 * its radio images. The confirm button reads selectedItem and sends that row's name back through
 * setResult.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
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

public class SmartHomeRoomSelectActivity extends UIActivity implements
        AdapterView.OnItemClickListener {
    private static final String TAG = SmartHomeRoomSelectActivity.class.getName();
    /**
     * Largest accepted length for a new room name, counted with String.length: a 33-character name
     * gets the length toast, while a 32-character one is sent.
     */
    private static final int ROOM_MAX_LENGTH = 32;
    /**
     * Passed as the action argument of saveRooms, which only logs it.
     */
    private static final String ACTION_ADD = "0";

    private ListView roomListView;
    private SimpleAdapter roomListAdapter;
    private List<Map<String, Object>> roomList;
    /**
     * Row index the user last tapped, or -1 until a tap; only selectedRadioImg sets it, so the row
     * pre-highlighted from pRoomName leaves it at -1.
     */
    private int selectedItem = -1;
    private View topDefault;
    private TextView topCenterTitle;
    private ImageView topLeftBtn;
    private ImageView topRightBtn;
    private ProgressBar proBar;
    /**
     * Room name taken from the "roomName" extra; a loaded row with an equal name starts with the
     * pressed image, and confirming without a tap just finishes when this is non-empty.
     */
    private String pRoomName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_home_room_select);
        init();
    }

    /**
     * Must run after setContentView because every view is looked up in the inflated layout; the
     * adapter is attached before getRooms so rows added by the reply appear after
     * notifyDataSetChanged.
     */
    private void init() {
        topDefault = findViewById(R.id.selectroom_topdefault_include);
        topCenterTitle = (TextView) topDefault
                .findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.smart_home_device_select);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);

        topLeftBtn = (ImageView) topDefault
                .findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topRightBtn = (ImageView) topDefault
                .findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setBackgroundResource(R.drawable.top_rightbutton_add);
        topRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked in this order: blank after trim, then a true result from
                // VerificationUtil.checkName, then longer than ROOM_MAX_LENGTH, each with its own
                // toast.
                AppBasicDialog.Builder builder = new AppBasicDialog.Builder(
                        SmartHomeRoomSelectActivity.this, true);
                builder.setHint(getResources().getString(
                        R.string.smart_home_input_room_name));
                builder.setTitle(R.string.input_room_name_title);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String addRoomNameStr = builder.getEditValue();
                                if (addRoomNameStr.trim().isEmpty()) {
                                    ToastUtil
                                            .show(SmartHomeRoomSelectActivity.this,
                                                    R.string.room_name_not_null);
                                } else if (VerificationUtil
                                        .checkName(addRoomNameStr)) {
                                    ToastUtil
                                            .show(SmartHomeRoomSelectActivity.this,
                                                    R.string.contains_illegal_characters_tip);
                                } else if (addRoomNameStr.length() > ROOM_MAX_LENGTH) {
                                    ToastUtil
                                            .show(SmartHomeRoomSelectActivity.this,
                                                    R.string.roomName_check_length);
                                } else {
                                    // Only a name passing all three checks dismisses the dialog
                                    // and is sent; the room reaches the list later, inside the
                                    // success branch of saveRooms' callback.
                                    dialog.dismiss();
                                    if (VerificationUtil
                                            .checkName(addRoomNameStr)
                                            || addRoomNameStr.isEmpty()) {
                                        return;
                                    }
                                    saveRooms(
                                            SmartHomeRoomSelectActivity.ACTION_ADD,
                                            createRoom(builder.getEditValue()));
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }

        });

        Button confirmRoom = (Button) findViewById(R.id.confirmRoom);
        confirmRoom.setOnClickListener(new ViewOnClickFun());

        // The extras are optional; without a "roomName" key pRoomName stays null and no row is
        // pre-highlighted.
        Intent intent = getIntent();
        if ((intent != null) && (intent.getExtras() != null)) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("roomName")) {
                pRoomName = bundle.getString("roomName");
            }
        }

        RestUtil.dataLoading(topCenterTitle,
                R.string.smart_home_device_select, proBar, 1);
        roomListView = (ListView) findViewById(R.id.room_list_view);
        // Single choice mode is set, but the visible selection comes from the roomRadioImg
        // drawables that selectedRadioImg swaps.
        roomListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        roomListView.setOnItemClickListener(this);
        // Each row is a map: "familyRoomName" is shown in roomNameClass and the drawable id under
        // "roomRadioImg" in the roomRadioImg image; the adapter keeps this same list, so later
        // adds and puts need only notifyDataSetChanged.
        roomList = new ArrayList<Map<String, Object>>();
        // 生成适配器的Item和动态数组对应的元素
        roomListAdapter = new SimpleAdapter(this, roomList,
                R.layout.smart_home_room_select_content, new String[] {
                "familyRoomName", "roomRadioImg" }, new int[] {
                R.id.roomNameClass, R.id.roomRadioImg });
        roomListView.setAdapter(roomListAdapter);
        // The request is asynchronous; the list stays empty until its reply arrives.
        getRooms();
    }

    /**
     * 改变单选按钮显示图标
     *
     * @param position 房间列表的位置
     */
    private void selectedRadioImg(int position) {

        // Resets every row to unpressed before marking the tapped one, so exactly one row is
        // pressed; e.g. tapping row 2 after row 0, or after a pre-highlighted row, leaves only row
        // 2 pressed.
        for (Map<String, Object> room : roomList) {
            room.put("roomRadioImg", R.drawable.net_mode_unpressed);
        }

        // getItem returns the map held in roomList itself, so the put changes that row in place.
        Map<String, Object> map = (HashMap<String, Object>) roomListAdapter
                .getItem(position);
        map.put("roomRadioImg", R.drawable.net_mode_pressed);
        selectedItem = position;
        roomListAdapter.notifyDataSetChanged();

    }

    /**
     * Builds an unpressed row map with the given name, in the same shape getRooms produces.
     */
    public Map<String, Object> createRoom(String roomName) {
        Logger.debug(TAG, "206---nameName:" + roomName);
        Map<String, Object> roomInfo = new HashMap<String, Object>();
        roomInfo.put("familyRoomName", roomName);
        roomInfo.put("roomRadioImg", R.drawable.net_mode_unpressed);
        return roomInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        selectedRadioImg(position);
    }

    /**
     * 获取房间列表
     */
    private void getRooms() {
        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 1);
        // The listener receives the reply; serviceAdapter.getRoom at the end sends the request.
        ServicManager<List<FamilyRoom>> servicMananger = new ServicManager<List<FamilyRoom>>();
        ServiceAdapter<List<FamilyRoom>> serviceAdapter = servicMananger
                .getService(this, new ResponseLocal.Listener<List<FamilyRoom>>() {
                    @Override
                    public void onResponse(RequestResult<List<FamilyRoom>> response) {
                        // This counterpart of the call made with 1 before the request runs before
                        // the result is checked, so it happens on success and failure alike.
                        RestUtil.dataLoading(topCenterTitle,
                                R.string.room_manage, proBar, 3);
                        String errorCode = response.getResult();
                        Logger.debug(TAG, "response errorCode= " + errorCode);
                        // "0" means success; any other code is shown as the message
                        // ErrorCode.getErrorMsg maps it to.
                        if ("0".equals(errorCode)) {
                            List<FamilyRoom> roomLst = response.getData();
                            // A null or empty room list adds no rows. Rows are appended, not
                            // replaced; getRooms runs only once, from init.
                            if (null != roomLst && !roomLst.isEmpty()) {
                                for (FamilyRoom room : roomLst) {
                                    Map<String, Object> roomInfo = new HashMap<String, Object>();
                                    roomInfo.put("familyRoomName", room.getName());
                                    roomInfo.put("roomRadioImg",
                                            R.drawable.net_mode_unpressed);

                                    // Pre-highlights the row whose name equals pRoomName, e.g. an
                                    // extra of "Kitchen" marks the Kitchen row pressed;
                                    // selectedItem stays -1, so confirming returns no result
                                    // unless a row is tapped.
                                    if ((pRoomName != null)
                                            && pRoomName.equals(room.getName())) {
                                        roomInfo.put("roomRadioImg",
                                                R.drawable.net_mode_pressed);
                                    }

                                    roomList.add(roomInfo);
                                }
                                roomListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.show(SmartHomeRoomSelectActivity.this,
                                    ErrorCode.getErrorMsg(errorCode));
                        }
                    }
                });
        serviceAdapter.getRoom();
    }

    /**
     * 提交新增房间
     *
     * @param action 操作类型
     * @param room   房间信息
     */
    private void saveRooms(String action, Map<String, Object> room) {
        Logger.debug(TAG, "action = " + action);
        RestUtil.dataLoading(topCenterTitle, R.string.room_manage, proBar, 1);
        ServicManager<List<FamilyRoom>> servicMananger = new ServicManager<List<FamilyRoom>>();
        ServiceAdapter<List<FamilyRoom>> serviceAdapter = servicMananger
                .getService(this, new ResponseLocal.Listener<List<FamilyRoom>>() {
                    @Override
                    public void onResponse(RequestResult<List<FamilyRoom>> response) {
                        RestUtil.dataLoading(topCenterTitle,
                                R.string.room_manage, proBar, 3);
                        String errorCode = response.getResult();

                        // On success the room is appended locally without reloading the list,
                        // unpressed, so it must be tapped to be chosen.
                        if ("0".equals(errorCode)) {
                            ToastUtil.show(SmartHomeRoomSelectActivity.this,
                                    R.string.error_ok);

                            roomList.add(room);
                            roomListAdapter.notifyDataSetChanged();
                        } else if("80013001".equals(errorCode)) {
                            ToastUtil.show(SmartHomeRoomSelectActivity.this,getString(R.string.error_80013001));
                        } else {
                            ToastUtil.show(SmartHomeRoomSelectActivity.this,
                                    ErrorCode.getErrorMsg(errorCode));
                        }
                    }
                });
        // Only the name goes to the server; the map's image key is local display state.
        serviceAdapter.addRoom((String) room.get("familyRoomName"));
    }

    /**
     * Handles the confirm button: with no rows it simply finishes; with no tapped row it finishes
     * if a room was passed in, otherwise asks the user to choose; with a tapped row it returns
     * that row's data.
     */
    private class ViewOnClickFun implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.confirmRoom) {

                if (roomList.isEmpty()) {
                    finish();
                    return;
                }

                // The launching intent is reused as the result intent, so its original extras
                // travel back together with the new ones.
                Intent mIntent = getIntent();
                if (selectedItem == -1) {
                    if (!StringUtils.isEmpty(pRoomName)) {
                        finish();
                    } else {
                        ToastUtil.show(getApplicationContext(),
                                R.string.please_select_room);
                    }
                } else {
                    // selectedItem indexes roomList directly; rows are only ever appended, so a
                    // tapped index still points at the same room.
                    Map<String, Object> map = (HashMap<String, Object>) roomListAdapter
                            .getItem(selectedItem);

                    Bundle bundle = new Bundle();
                    bundle.putString("familyRoomName",
                            (String) map.get("familyRoomName"));
                    bundle.putString("familyRoomID",
                            (String) map.get("familyRoomID"));
                    mIntent.putExtras(bundle);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        }
    }
}
