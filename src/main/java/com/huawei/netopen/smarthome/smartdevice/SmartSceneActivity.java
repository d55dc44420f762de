/*
 * Runs one screen for a smart-home scene made of start conditions, executed actions and
 * notification channels. It creates a new scene when the launching intent carries no
 * "newScenceInfo" parcel; otherwise it shows the given scene and can switch it to editing, delete
 * it, run it, or enable and disable it. Conditions and actions live in two lists of
 * SmartScenceEvent that back list adapters, and when a list would be empty it holds one blank
 * event so a row still shows. Picker screens started for result either replace the conditions or
 * append actions in onActivityResult. saveScene validates the name and lists, then addScence or
 * editScence sends the request, and on success the response hands the scene back through setResult
 * and finishes the screen. A static device-list string filled by queryDeviceList is shared with
 * other screens through getSmartDeviceListStr.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.NoticeConditionSimpleAdapter;
import com.huawei.netopen.common.adapter.OperateActionSimpleAdapter;
import com.huawei.netopen.common.adapter.OperateConditionSimpleAdapter;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.IftttInfo;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.utils.DialogsUtil;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.securitymonitoring.WebcamReplayActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;
import com.huawei.netopen.smarthome.smartscence.SmartScenceNotice;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartSceneActivity extends UIActivity implements View.OnClickListener {

    /**
     * Passed to the condition and action adapters. Each implementation here removes the row at the
     * given index from the matching list, so the adapters report positions in that list.
     */
    public interface OnSceneEventDelete {
        public void update(int position);
    }

    private static final String TAG = SmartSceneActivity.class.getName();

    /**
     * Request code for the condition picker. onActivityResult replaces the whole condition list
     * with the picker's "obj" result.
     */
    private static final int REQUESTSELECT = 1600;

    /**
     * Request code for the action picker. Its "list" result is appended to the action list.
     */
    private static final int REQUESTADD = 1601;

    private Context context;

    /**
     * 执行条件数据
     */
    private List<SmartScenceEvent> scenceEventConditionList = new ArrayList<SmartScenceEvent>();

    private OperateConditionSimpleAdapter conditionAdapter = null;

    /**
     * 执行动作数据
     */
    private List<SmartScenceEvent> scenceEventActionList = new ArrayList<SmartScenceEvent>();

    private OperateActionSimpleAdapter actionAdapter = null;

    /**
     * Scene being shown or edited. Null means the screen adds a new scene, and that decides
     * ifEdit, isAdd, the notice defaults and which request saveScene sends.
     */
    private NewScenceList newScencelist = null;

    /**
     * True while the lists may be changed: from the start when adding, or after Edit is chosen in
     * the menu. It gates the condition picker and notice toggling, and it is handed to the
     * adapters.
     */
    private boolean ifEdit = false;

    /**
     * Set once the scene has been changed on the server without leaving this screen, through the
     * enable switch or a delete. confirmSave then returns the scene as an editResult instead of
     * asking to save.
     */
    private boolean ifRefresh = false;

    /**
     * 页面显示的条件类型
     */
    private int screnTypeIndex = RestUtil.Params.DEVICE_SCREN_TYPE;

    /**
     * Actions of the stored scene as last read by initExcuteInfo.
     */
    private List<SmartScenceEvent> newScenceInfoList;

    private PopupWindow menuPopWindow;

    private View menuView;

    private ProgressBar proBar;

    private TextView topDefaultRightText;

    private TextView topDefaultCenterTxt;

    private ImageView topDefaultRightButton;

    private SharedPreferences sceneSharedPreferences;

    private String sceneIconPath;

    private ImageView clickBut;

    private ImageView tvOnOff;

    private RelativeLayout rlSceneName;

    private EditText editSceneName;

    private TextView noticeTitle;

    private ListView noticeActionListView;

    private ImageView conditionAddBut;

    private ImageView actionAddBut;

    private Drawable searchClearIcon;

    /**
     * True only for a new scene; confirmSave offers the save-or-discard dialog only in this mode.
     */
    private boolean isAdd = true;

    /**
     * One more than the "sceneNum" extra, so an extra of 3 gives 4. It stays 1 when the extra is
     * absent.
     */
    private int sceneNum = 1;

    /**
     * 查询到的智能设备列表,查询失败时为error
     */
    private static String smartDeviceList = null;

    /**
     * Blank condition row kept in the list while no real condition is chosen. saveScene refuses to
     * save while the list still contains it.
     */
    private SmartScenceEvent tmpSceneCondition = null;

    /**
     * Blank action row. It is removed before sending, and its presence counts as "no action"
     * during validation.
     */
    private SmartScenceEvent tmpSceneAction = null;

    /**
     * Read from the "isFromMessage" flag in the bundle. In this mode the page only displays the
     * scene: it hides the switch, the run button, the notices and the menu, and action rows open
     * their results.
     */
    private boolean isFromMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.add_and_edit_smart_scene);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("param");
            if (bundle != null) {
                newScencelist = bundle.getParcelable("newScenceInfo");
                isFromMessage = bundle.getBoolean("isFromMessage",false);
            }
            if (intent.hasExtra("sceneNum")) {
                sceneNum = intent.getIntExtra("sceneNum", 1) + 1;
            }
        }
        // The field is static and shared by every instance, so it is reset here; null marks the
        // device query as not yet answered.
        smartDeviceList = null;
        // A null scene means adding, so the device list is queried at once. showViewWithParentPage
        // later sets these same two flags again for the same mode.
        if (newScencelist == null) {
            ifEdit = true;
            isAdd = true;
            queryDeviceList();
        } else {
            ifEdit = false;
            isAdd = false;
        }
        initMenu();
        // The file maps scene names to icon paths.
        sceneSharedPreferences = getSharedPreferences("scene_icon", MODE_PRIVATE);
        View topDefault = findViewById(R.id.create_smart_include);
        proBar = topDefault.findViewById(R.id.top_progressBar);
        ImageView topDefaultLeftBtn = topDefault.findViewById(R.id.topdefault_leftbutton);
        topDefaultCenterTxt = topDefault.findViewById(R.id.topdefault_centertitle);
        noticeTitle = findViewById(R.id.notice_title);
        topDefaultCenterTxt.setText(R.string.addNewScene);
        topDefaultRightText = topDefault.findViewById(R.id.topdefault_righttext);
        topDefaultRightText.setText(R.string.save);
        topDefaultRightText.setVisibility(View.INVISIBLE);
        topDefaultRightButton = topDefault.findViewById(R.id.topdefault_rightbutton);
        topDefaultRightButton.setImageResource(R.drawable.more);
        topDefaultRightButton.setVisibility(View.VISIBLE);
        topDefaultRightButton.setOnClickListener(this);
        topDefaultLeftBtn.setOnClickListener(this);
        topDefaultRightText.setOnClickListener(this);
        clickBut = findViewById(R.id.click_but);
        tvOnOff = findViewById(R.id.tv_on_off);
        rlSceneName = findViewById(R.id.rl_scene_name);
        searchClearIcon = getResources().getDrawable(R.drawable.searchclear_edit_right);
        editSceneName = findViewById(R.id.edit_scene_name);
        // The layout's default name has each "1" replaced by sceneNum. For example, "Scene 1" with
        // sceneNum 4 becomes "Scene 4".
        String defaultSceneName = editSceneName.getText().toString();
        if (!StringUtils.isEmpty(defaultSceneName) && defaultSceneName.contains("1")) {
            defaultSceneName = defaultSceneName.replace("1", sceneNum + "");
        }
        editSceneName.setText(defaultSceneName);
        editSceneName.addTextChangedListener(sEditTextchanged);
        editSceneName.setCompoundDrawablesWithIntrinsicBounds(null, null, searchClearIcon, null);
        editSceneName.setOnTouchListener(sEditOntouched);
        // A new scene starts with one blank condition and one blank action so that both lists show
        // a row.
        if (isAdd) {
            tmpSceneAction = new SmartScenceEvent();
            tmpSceneCondition = new SmartScenceEvent();
            scenceEventActionList.add(tmpSceneAction);
            scenceEventConditionList.add(tmpSceneCondition);
        }
        conditionAdapter = new OperateConditionSimpleAdapter(SmartSceneActivity.this, scenceEventConditionList, new OnSceneEventDelete() {

            @Override
            public void update(int position) {
                // Positions outside the list are ignored. When the last condition is removed, the
                // blank row returns and the condition add button is shown again.
                if (scenceEventConditionList.size() > position) {
                    scenceEventConditionList.remove(position);
                    if (scenceEventConditionList.isEmpty()) {
                        if (tmpSceneCondition == null) {
                            tmpSceneCondition = new SmartScenceEvent();
                        }
                        scenceEventConditionList.add(tmpSceneCondition);
                        conditionAddBut.setVisibility(View.VISIBLE);
                    }
                    conditionAdapter.notifyDataSetChanged();
                }
            }
        });
        conditionAdapter.setEditFlag(ifEdit);
        ListView operateConditionListView = findViewById(R.id.operate_condition_list);
        operateConditionListView.setAdapter(conditionAdapter);
        actionAdapter = new OperateActionSimpleAdapter(SmartSceneActivity.this, scenceEventActionList, new OnSceneEventDelete() {

            @Override
            public void update(int position) {
                // Same rule for actions, except that the add button is not touched.
                if (scenceEventActionList.size() > position) {
                    scenceEventActionList.remove(position);
                    if (scenceEventActionList.isEmpty()) {
                        if (tmpSceneAction == null) {
                            tmpSceneAction = new SmartScenceEvent();
                        }
                        scenceEventActionList.add(tmpSceneAction);
                    }
                    actionAdapter.notifyDataSetChanged();
                }
            }
        });
        actionAdapter.setFromMessage(isFromMessage);
        ListView operateActionListView = findViewById(R.id.operate_action_list);
        operateActionListView.setAdapter(actionAdapter);
        // Row clicks act only when the screen was opened from a message; they then open the
        // recorded result of that action.
        operateActionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isFromMessage) {
                    lookActionResult(position);
                }
            }
        });
        noticeActionListView = findViewById(R.id.notice_action_list);
        int size = initNotice();
        if (size == 0) {
            noticeTitle.setVisibility(View.GONE);
        } else {
            noticeTitle.setVisibility(View.VISIBLE);
        }
        conditionAddBut = findViewById(R.id.condition_add_img);
        actionAddBut = findViewById(R.id.action_add_img);
        conditionAddBut.setOnClickListener(this);
        actionAddBut.setOnClickListener(this);
        // Must run after the views above are found, because it fills the lists, the switch, the
        // run button and the title from the scene.
        showViewWithParentPage();
        // Opened from a message, the page is read-only. Controls that change or run the scene are
        // hidden here, after showViewWithParentPage may already have shown them.
        if (isFromMessage) {
            tvOnOff.setVisibility(View.GONE);
            clickBut.setVisibility(View.GONE);
            noticeActionListView.setVisibility(View.GONE);
            noticeTitle.setVisibility(View.GONE);
            topDefaultRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens whatever an executed action produced. Media actions (record, 360record, snapshot) with
     * error code "0" and a non-empty path open that path. A record path containing ".mp4" or
     * ".flv" is played after backslashes are stripped, so "a\/b.mp4" becomes "a/b.mp4". Any other
     * record path is looked up as a cached device and opens its control page. A snapshot opens the
     * picture viewer. Any other action, or a media action with another code, opens device info by
     * SN when an SN is set.
     */
    protected void lookActionResult(int position) {
        if(!scenceEventActionList.isEmpty()){
            SmartScenceEvent senceEvent = scenceEventActionList.get(position);
            String erroCode = senceEvent.getErroCode();
            String action = senceEvent.getAction();
            String path = senceEvent.getPath();
            if(("record".equals(action) || "snapshot".equals(action) || "360record".equals(action)) && "0".equals(erroCode)){
                if ("0".equals(erroCode) && !StringUtils.isEmpty(path)) {
                    if ("record".equals(action) || "360record".equals(action)) {
                        if (path.indexOf(".mp4") > -1 || path.indexOf(".flv") > -1) {
                            Intent videoIntent = new Intent(SmartSceneActivity.this, WebcamReplayActivity.class);
                            path = path.replaceAll("\\\\", "");
                            Bundle videoBundle = new Bundle();
                            videoBundle.putString("replayUri", path);
                            videoIntent.putExtras(videoBundle);
                            startActivity(videoIntent);
                        } else {
                            FindDeviceInfo warningDevice = SmartHomeCacheManager.getDeviceFromCatche(path);
                            if(warningDevice == null){
                                Logger.debug(TAG,"device info is null");
                            }else{
                                Intent alartIntent = new Intent(SmartSceneActivity.this, SmartHomeDeviceControlEntry.class);
                                Bundle tempBundle = new Bundle();
                                String controlEntry = warningDevice.getControlEntry();
                                tempBundle.putString("deviceControlEntry", "file://" + controlEntry);
                                tempBundle.putString("status", warningDevice.getStatus());
                                tempBundle.putString("sn", warningDevice.getSn());
                                tempBundle.putString("name", warningDevice.getName());
                                tempBundle.putString("roomId", warningDevice.getRoomName());
                                tempBundle.putString("typeName", warningDevice.getTypeName());
                                tempBundle.putString("brand", warningDevice.getBrand());
                                alartIntent.putExtras(tempBundle);
                                startActivity(alartIntent);
                            }
                        }
                    } else if ("snapshot".equals(action)) {
                        Intent videoIntent = new Intent(SmartSceneActivity.this, PictureDisplayActivity.class);
                        videoIntent.putExtra("filePath", path);
                        startActivity(videoIntent);
                    }
                }
            }
            else{
                if(!StringUtils.isEmpty(senceEvent.getDeviceSN())){
                    SmartUtil smartUtil = new SmartUtil(false);
                    smartUtil.openSmartDeviceInfoBySn(context,senceEvent.getDeviceSN());
                }
            }
        }
    }

    /**
     * Builds the notification channel rows and returns their count. A new scene preselects the
     * in-app MESSAGE channel. A stored scene selects channels from its message types, and
     * "DEFAULT" also selects MESSAGE. Outside editing only the selected channels are listed; while
     * editing every channel is listed so it can be toggled. EMAIL is offered only when
     * Util.isVersionRight accepts R.string.belarus_version. Each call installs a new adapter,
     * which is how the edit menu refreshes the rows.
     */
    private int initNotice() {
        final List<SmartScenceNotice> noticeActionList = new ArrayList<>();
        boolean isMessageSelect = false;
        boolean isSmsSelect = false;
        boolean isEmailSelect = false;
        if(newScencelist == null){
            isMessageSelect = true;
        }else{
            List<String> msgTypeList = newScencelist.getMessageType();
            if(msgTypeList != null){
                if(msgTypeList.contains("MESSAGE")||msgTypeList.contains("DEFAULT")){
                    isMessageSelect = true;
                }
                isSmsSelect = msgTypeList.contains("SMS");
                isEmailSelect = msgTypeList.contains("EMAIL");
            }
        }
        if (ifEdit || isMessageSelect) {
            noticeActionList.add(setNoticeType(R.string.message_app, R.drawable.home_msg, "MESSAGE", isMessageSelect));
        }
        if (ifEdit || isSmsSelect) {
            noticeActionList.add(setNoticeType(R.string.message_sms, R.drawable.short_msg, "SMS", isSmsSelect));
        }
        if (Util.isVersionRight(this, R.string.belarus_version) && (ifEdit || isEmailSelect)) {
            noticeActionList.add(setNoticeType(R.string.message_email, R.drawable.email, "EMAIL", isEmailSelect));
        }
        final NoticeConditionSimpleAdapter ncsAdapter = new NoticeConditionSimpleAdapter(this, noticeActionList);
        noticeActionListView.setAdapter(ncsAdapter);
        noticeActionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling is ignored outside edit mode. getNoticeInfo reads the selection back
                // from this same adapter.
                if(ifEdit){
                    SmartScenceNotice ssn = noticeActionList.get(position);
                    ssn.setSelected(!ssn.isSelected());
                    ncsAdapter.notifyDataSetChanged();
                }
            }
        });
        return noticeActionList.size();
    }

    /**
     * 设置SmartScenceNotice数据
     * @param rId 资源文件type
     * @param img img资源
     * @param value 上传到服务器的值
     * @param isSelect 是否选中
     * @return 返回SmartScenceNotice
     */
    private SmartScenceNotice setNoticeType(int rId,int img,String value,boolean isSelect){
        SmartScenceNotice ssNotice = new SmartScenceNotice();
        ssNotice.setDescription(getString(rId));
        ssNotice.setImageResId(img);
        ssNotice.setValue(value);
        ssNotice.setSelected(isSelect);
        return ssNotice;
    }

    /**
     * Builds the bottom menu popup once; popMenu shows and hides it. Scenes with a non-empty
     * sceneType get neither the delete button nor its divider line. Tapping the area above the
     * buttons closes the menu.
     */
    public void initMenu() {
        menuView = LayoutInflater.from(this).inflate(R.layout.popupwindow_smartscene, null);
        Button btnEditScene = menuView.findViewById(R.id.btn_edit_scence);
        btnEditScene.setOnClickListener(menuOnclickListener);
        Button btnDelScene = menuView.findViewById(R.id.btn_delete_scence);
        btnDelScene.setOnClickListener(menuOnclickListener);
        if (newScencelist != null && !StringUtils.isEmpty(newScencelist.getSceneType())) {
            btnDelScene.setVisibility(View.GONE);
            menuView.findViewById(R.id.cut_line).setVisibility(View.GONE);
        }
        Button btnClear = menuView.findViewById(R.id.btn_cancel);
        btnClear.setOnClickListener(menuOnclickListener);
        menuView.findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu();
            }
        });
        // The popup is full width, as tall as its content, focusable and closes on outside
        // touches. Its background drawable is transparent.
        menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.update();
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_edit_scence:
                    // Edit switches the stored scene into edit mode. The device list is queried
                    // again, the save text replaces the menu button, the name row appears, and the
                    // run button and switch disappear.
                    queryDeviceList();
                    ifEdit = true;
                    topDefaultRightButton.setVisibility(View.GONE);
                    topDefaultRightText.setVisibility(View.VISIBLE);
                    rlSceneName.setVisibility(View.VISIBLE);
                    clickBut.setVisibility(View.GONE);
                    tvOnOff.setVisibility(View.GONE);
                    topDefaultCenterTxt.setText(R.string.editSmartScene);
                    actionAddBut.setVisibility(View.VISIBLE);
                    // The condition add button shows when there are several conditions, or one
                    // condition whose event flag is 2. A single condition with any other flag
                    // keeps the button hidden, which matches what onActivityResult does after a
                    // pick.
                    if (scenceEventConditionList.size() == 1) {
                        SmartScenceEvent sceneEventCondition = scenceEventConditionList.get(0);
                        if (sceneEventCondition.getEventFlag() == 2) {
                            conditionAddBut.setVisibility(View.VISIBLE);
                        }
                    } else {
                        conditionAddBut.setVisibility(View.VISIBLE);
                    }
                    // newScencelist is non-null here because the menu button is visible only for a
                    // stored scene. A scene with a sceneType keeps its conditions and name fixed:
                    // the add button, condition editing, name focus and clear icon are all turned
                    // off.
                    if (!StringUtils.isEmpty(newScencelist.getSceneType())) {
                        conditionAddBut.setVisibility(View.GONE);
                        conditionAdapter.setEditFlag(false);
                        editSceneName.setOnTouchListener(null);
                        editSceneName.setFocusableInTouchMode(false);
                        editSceneName.setFocusable(false);
                        editSceneName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        conditionAdapter.setEditFlag(ifEdit);
                    }
                    conditionAdapter.notifyDataSetChanged();
                    noticeTitle.setVisibility(View.VISIBLE);
                    noticeTitle.setText(R.string.select_notice_title);
                    // Rebuilt with ifEdit now true, so every channel is listed along with its
                    // current selection.
                    initNotice();
                    popMenu();
                    // An empty action list gets a blank row at index 0 so the list still shows a
                    // row and saveScene recognizes it as "no action".
                    if (scenceEventActionList.isEmpty()) {
                        tmpSceneAction = new SmartScenceEvent();
                        scenceEventActionList.add(0, tmpSceneAction);
                    }
                    actionAdapter.setEditFlag(ifEdit);
                    actionAdapter.notifyDataSetChanged();
                    findViewById(R.id.execute_oper_title).setVisibility(View.VISIBLE);
                    break;
                // The menu closes before the confirmation dialog opens.
                case R.id.btn_delete_scence:
                    popMenu();
                    confirmDeletScence();
                    break;
                case R.id.btn_cancel:
                    popMenu();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks before deleting. Only the positive button sends the delete, and if there is no scene it
     * only shows the generic failure toast.
     */
    private void confirmDeletScence() {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(R.string.con_del_secence);
        builder.setTitle(R.string.notice);
        builder.setNegativeButton(R.string.cloud_no, new DismissDialog());
        builder.setPositiveButton(R.string.cloud_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (newScencelist != null) {
                    deleteScence(newScencelist);
                } else {
                    ToastUtil.show(SmartSceneActivity.this , getString(R.string.error_failed));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Back finishes the page unless confirmSave showed its dialog; other keys reach the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!confirmSave()) {
                this.finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    /**
     * Sets the page up for its mode. When adding, the save text, both add buttons and the notice
     * title are shown, and the section titles ask the user to choose. When viewing a stored scene,
     * the name row is hidden, the scene name becomes the title, and the stored conditions fill the
     * list; the rest of the setup depends on that list.
     */
    public void showViewWithParentPage() {
        if (newScencelist == null) {
            topDefaultRightButton.setVisibility(View.GONE);
            topDefaultRightText.setVisibility(View.VISIBLE);
            ifEdit = true;
            isAdd = true;
            ((TextView) findViewById(R.id.text1step)).setText(R.string.scene_add_condition_title);
            ((TextView) findViewById(R.id.execute_oper_title)).setText(R.string.scene_add_action_title);
            conditionAddBut.setVisibility(View.VISIBLE);
            actionAddBut.setVisibility(View.VISIBLE);
            noticeTitle.setVisibility(View.VISIBLE);
            noticeTitle.setText(R.string.select_notice_title);
        } else {
            ifEdit = false;
            isAdd = false;
            topDefaultRightButton.setVisibility(View.VISIBLE);
            topDefaultRightText.setVisibility(View.GONE);
            rlSceneName.setVisibility(View.GONE);
            editSceneName.setText(StringUtils.getValue(newScencelist.getScenceName()));
            topDefaultCenterTxt.setText(StringUtils.getValue(newScencelist.getScenceName()));
            // The stored start conditions replace whatever the list held.
            scenceEventConditionList.clear();
            scenceEventConditionList.addAll(newScencelist.getStartCondition());
            // With no start conditions the method stops here. The run button and switch then get
            // no listeners, and the actions are not loaded.
            if (scenceEventConditionList.isEmpty()) {
                return;
            }
            final List<RoomInfo> roomlist = SmartScenceDataOperate.getRoomList();
            final SmartScenceEvent smartSceneCondition = scenceEventConditionList.get(0);
            final String devSn = smartSceneCondition.getDeviceSN();
            // screnTypeIndex is CLICK_SCREN_TYPE for a single condition without device SN (manual
            // start), TIMER_SCREN_TYPE for TIMER and DEVICE_SCREN_TYPE for a device trigger. It
            // selects the toggle check below and is passed to the condition picker.
            if (scenceEventConditionList.size() == 1 && StringUtils.isEmpty(devSn)) {
                screnTypeIndex = RestUtil.Params.CLICK_SCREN_TYPE;
                clickBut.setVisibility(View.VISIBLE);
                tvOnOff.setVisibility(View.GONE);
                // A scene whose empty-default flag is set shows the click_start_select background,
                // and its click listener below does nothing.
                if(newScencelist.isEmptyDefaultFlag()){
                    clickBut.setBackgroundResource(R.drawable.click_start_select);
                }
            } else if ("TIMER".equals(devSn)) {
                screnTypeIndex = RestUtil.Params.TIMER_SCREN_TYPE;
                clickBut.setVisibility(View.GONE);
                tvOnOff.setVisibility(View.VISIBLE);
                showSceneStatus(newScencelist);
            } else {
                screnTypeIndex = RestUtil.Params.DEVICE_SCREN_TYPE;
                clickBut.setVisibility(View.GONE);
                tvOnOff.setVisibility(View.VISIBLE);
                showSceneStatus(newScencelist);
                // Only device triggers are filled in with device names, icons and descriptions
                // from the room list.
                freshStartDisc(roomlist);
            }
            clickBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!newScencelist.isEmptyDefaultFlag()){
                        clickStart(newScencelist.getScenceId());
                    }
                }
            });

            tvOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A timer scene may be switched only when its event JSON parses and has a
                    // non-empty "weekDays". Otherwise the time-setting tip is shown and the state
                    // is left unchanged.
                    if (screnTypeIndex == RestUtil.Params.TIMER_SCREN_TYPE) {
                        String evntStr = smartSceneCondition.getEventJson();
                        if (Util.isEmpty(evntStr)) {
                            ToastUtil.show(context,R.string.scren_time_set_tip);
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(evntStr);
                            String days = JsonUtil.getParameter(object, "weekDays");
                            if (Util.isEmpty(days)) {
                                ToastUtil.show(context,R.string.scren_time_set_tip);
                                return;
                            }
                        } catch (JSONException e) {
                            ToastUtil.show(context,R.string.scren_time_set_tip);
                            return;
                        }
                    }
                    // Setting ifRefresh makes confirmSave return the scene as an editResult when
                    // the page is left.
                    boolean enable = !newScencelist.isEnable();
                    switchSceneStatus(newScencelist, enable);
                    ifRefresh = true;
                }
            });

            conditionAdapter.notifyDataSetChanged();
            // Actions are loaded after the conditions, using the same room list.
            initExcuteInfo(roomlist);
        }

    }

    /**
     * Replaces the action rows with the stored scene's actions. Each action whose device SN is set
     * and is not "TIMER" first gets its name, icon and description from the room list. After that,
     * only actions with a non-null description are kept, and an action equal to one already added
     * is skipped. A stored scene without actions hides the action title while not editing.
     */
    private void initExcuteInfo(final List<RoomInfo> roomlist) {
        newScenceInfoList = newScencelist.getExcuteAction();
        if (newScenceInfoList == null || newScenceInfoList.isEmpty()) {
            if (!ifEdit) {
                findViewById(R.id.execute_oper_title).setVisibility(View.GONE);
                return;
            }
        } else {
            scenceEventActionList.clear();
            Logger.debug(TAG, "newScenceInfoList size:" + newScenceInfoList.size());
            for (SmartScenceEvent info : newScenceInfoList) {
                String sn = info.getDeviceSN();
                if (sn != null && !"TIMER".equals(sn) && roomlist != null && !roomlist.isEmpty()) {
                    initExcuteDevInfo(roomlist, info);
                }
                if (!scenceEventActionList.contains(info)) {
                    if (info.getDescription() != null) {
                        scenceEventActionList.add(info);
                    }
                }
            }
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the device whose SN matches the action's SN, ignoring case. It copies the device's
     * name and icon, then sets the description to the title of the action named by the event name.
     * The default class is searched first, then the device class named by getDeviceClass. After a
     * default-class match the search continues over the remaining devices. Otherwise it returns
     * after the first matching device, even when no title was found. The caller ensures the SN is
     * non-null.
     */
    private void initExcuteDevInfo(final List<RoomInfo> roomlist, SmartScenceEvent info) {
        for (RoomInfo room : roomlist) {
            List<FindDeviceInfo> templist = room.getDevices();
            if (templist != null && !templist.isEmpty()) {
                for (FindDeviceInfo device : templist) {
                    if (info.getDeviceSN().equalsIgnoreCase(device.getSn())) {
                        info.setDeviceName(StringUtils.getValue(device.getName()));
                        if (!Util.isEmpty(device.getIcon())) {
                            info.setIconPath(device.getIcon());
                        } else {
                            Logger.debug(TAG, "device icon is null");
                        }

                        Product devProduct = device.getProduct();
                        if (devProduct == null) {
                            return;
                        }

                        DeviceClass defaultClass = devProduct.getDefaultClass();
                        if (defaultClass != null && defaultClass.getActions() != null && defaultClass.getActions().get(StringUtils.getValue(info.getName())) != null) {
                            Action action = defaultClass.getActions().get(StringUtils.getValue(info.getName()));
                            if (action != null) {
                                info.setDescription(action.getTitle());
                            }
                            continue;
                        } else {
                            Map<String, DeviceClass> devClassMap = devProduct.getDeviceClasses();
                            if (devClassMap != null) {
                                DeviceClass devClass = devClassMap.get(info.getDeviceClass());
                                if (devClass != null) {
                                    Action action = devClass.getActions().get(StringUtils.getValue(info.getName()));
                                    if (action != null) {
                                        info.setDescription(action.getTitle());
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Fills device details into each start condition from the room list. Devices are indexed by
     * SN, so when two devices share an SN the one seen later wins. A condition whose device is
     * found gets its name, type and icon. If that device has no product, processing of the
     * condition stops there.
     */
    private void freshStartDisc(final List<RoomInfo> roomlist) {
        if (roomlist == null || roomlist.isEmpty()) {
            return;
        }
        Logger.debug(TAG, "roomlist size:" + roomlist.size());
        final Map<String, FindDeviceInfo> deviceMap = new HashMap<>();
        for (RoomInfo room : roomlist) {
            List<FindDeviceInfo> templist = room.getDevices();
            if (templist != null && !templist.isEmpty()) {
                for (FindDeviceInfo device : templist) {
                    deviceMap.put(device.getSn(), device);
                }
            }
        }

        for (SmartScenceEvent startCondition : scenceEventConditionList) {
            FindDeviceInfo device = deviceMap.get(startCondition.getDeviceSN());
            if (device != null) {
                startCondition.setDeviceName(StringUtils.getValue(device.getName()));
                startCondition.setDeviceType(device.getTypeName());
                if (!Util.isEmpty(device.getIcon())) {
                    startCondition.setIconPath(device.getIcon());
                } else {
                    Logger.debug(TAG, "startCondition device.getPlugin() is null");
                }

                Product devProduct = device.getProduct();
                if (devProduct == null) {
                    continue;
                }

                // A condition without a property type is treated as an alarm. The product alarm
                // named by the condition supplies the description. A condition with no such alarm
                // keeps the description it already had.
                String type = startCondition.getPropertyType();
                String description = "";
                Alarm alrm = null;

                if (Util.isEmpty(type)) {
                    alrm = devProduct.getAlarm(StringUtils.getValue(startCondition.getName()));
                    if (alrm == null) {
                        continue;
                    }
                    description = StringUtils.getValue(alrm.getTitle());

                } else { // 设备个性化,从IFTTT中查找
                    // With a property type, the trigger property named by the condition is looked
                    // up in the default class's IFTTT triggers. The other device classes are
                    // scanned only when the default class has no trigger info. A found property
                    // sets the description and the property, and it also sets the unit if the
                    // condition has none.
                    DeviceClass defaultClass = devProduct.getDefaultClass();
                    IftttInfo defaultIftttInfo = defaultClass.getIftttInfo();
                    if ((defaultIftttInfo == null) || (defaultIftttInfo.getTriggers() == null)) {
                        Map<String, DeviceClass> deviceClassMap = devProduct.getDeviceClasses();
                        for (Map.Entry<String, DeviceClass> devEntry : deviceClassMap.entrySet()) {
                            DeviceClass devClas = devEntry.getValue();
                            IftttInfo iftttInfo = devClas.getIftttInfo();
                            if (iftttInfo == null || iftttInfo.getTriggers() == null) {
                                continue;
                            }
                            if (iftttInfo.getTriggers().getProperty() == null || iftttInfo.getTriggers().getProperty().isEmpty()) {
                                continue;
                            }
                            Map<String, Property> propertyMap = iftttInfo.getTriggers().getProperty();
                            Property property = propertyMap.get(StringUtils.getValue(startCondition.getName()));
                            if (property != null) {
                                startCondition.setDescription(StringUtils.getValue(property.getTitle()));
                                startCondition.setProperty(property);
                                if (!Util.isEmpty(property.getUnit()) && Util.isEmpty(startCondition.getUnit())) {
                                    startCondition.setUnit(property.getUnit());
                                    // The scan stops at the first match that also fills the unit.
                                    // A match whose unit is not copied lets later classes
                                    // overwrite the description and property.
                                    break;
                                }
                            }
                        }
                    } else if (defaultIftttInfo.getTriggers().getProperty() != null && !defaultIftttInfo.getTriggers().getProperty().isEmpty()) {
                        Map<String, Property> propertyMap = defaultIftttInfo.getTriggers().getProperty();
                        Property property = propertyMap.get(StringUtils.getValue(startCondition.getName()));
                        if (property != null) {
                            startCondition.setDescription(StringUtils.getValue(property.getTitle()));
                            startCondition.setProperty(property);
                            if (!Util.isEmpty(property.getUnit()) && Util.isEmpty(startCondition.getUnit())) {
                                startCondition.setUnit(property.getUnit());
                            }
                        }
                    }
                }

                // Every non-alarm condition reaches this point. Its text comes from
                // getStartDiscription, which receives the condition with the property and unit set
                // above, and that text replaces any title set earlier.
                if (alrm == null) {
                    description = getStartDiscription(startCondition);
                }
                startCondition.setDescription(description);

            }

        }

    }

    /**
     * Returns the new scene with RESULT_OK under "result". sendDelData and sendEditData use
     * "deleteResult" and "editResult", so the caller can tell the outcomes apart.
     */
    public void sendAddData(NewScenceList list) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("scenceList", list);
        intent.putExtra("result", bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    public void sendDelData(NewScenceList list) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("scenceList", list);
        intent.putExtra("deleteResult", bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * newName is the name passed to editScence. saveScene passes an empty name for scenes with a
     * sceneType.
     */
    public void sendEditData(NewScenceList list, String name) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("scenceList", list);
        bundle.putString("newName", name);
        intent.putExtra("editResult", bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but RESULT_OK, such as a cancelled picker, leaves the lists unchanged.
        if (RESULT_OK != resultCode) {
            Logger.debug(TAG, "onActivityResult resultCode= " + resultCode);
            return;
        }

        if (data == null) {
            Logger.debug(TAG, "onActivityResult data is null");
            return;
        }

        Bundle bundle = data.getBundleExtra("result");
        if (bundle == null) {
            Logger.debug(TAG, "onActivityResult bundle is null");
            return;
        }

        // Condition picker: a non-empty result replaces every condition, including any blank row.
        // The add button is hidden unless the first new condition's event flag is 2. An empty
        // result keeps the current conditions.
        if (SmartSceneActivity.REQUESTSELECT == requestCode) {
            List<SmartScenceEvent> tmpEventConditionList = (List<SmartScenceEvent>) bundle.getSerializable("obj");
            if (tmpEventConditionList != null && !tmpEventConditionList.isEmpty()) {
                scenceEventConditionList.clear();
                scenceEventConditionList.addAll(tmpEventConditionList);
                conditionAdapter.notifyDataSetChanged();
                SmartScenceEvent firstSmartSceneEvent = scenceEventConditionList.get(0);
                if (firstSmartSceneEvent.getEventFlag() != 2) {
                    conditionAddBut.setVisibility(View.GONE);
                }
            } else {
                Logger.debug("onActivityResult--246", "startCondition is  null.");
            }
        } else if (SmartSceneActivity.REQUESTADD == requestCode) {
            // Action picker: the results are appended and the adapter is switched to editing.
            List<SmartScenceEvent> newScenceInfoList = (List<SmartScenceEvent>) bundle.getSerializable("list");
            if (newScenceInfoList != null && !newScenceInfoList.isEmpty()) {
                scenceEventActionList.addAll(newScenceInfoList);
                actionAdapter.setEditFlag(true);
                actionAdapter.notifyDataSetChanged();
            }
            // After appending, a first row without a device SN is dropped once. For example, [row
            // without SN, lamp] becomes [lamp], while a list holding only that row keeps it.
            if(scenceEventActionList.size()>1 && StringUtils.isEmpty(scenceEventActionList.get(0).getDeviceSN())){
                scenceEventActionList.remove(0);
            }
        }
    }

    /**
     * Builds the condition text through SmartUtil, passing true and whether the page was opened
     * from a message.
     */
    private String getStartDiscription(SmartScenceEvent startCondition) {
        SmartUtil su = new SmartUtil();
        return su.getSmartDiscBySmart(this, startCondition, true, isFromMessage);
    }

    /**
     * 删除场景
     */
    public void deleteScence(final NewScenceList scenceInfo) {
        // Sends the delete and reports back through sendDelData. The response counts as success
        // only when the result is "0", data is present and its "Status" is "0". A different Status
        // shows that code's error message. A missing data object, a JSON error or a non-zero
        // result all end in the generic failure toast.
        Logger.debug(TAG, "start deleteScence");
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // Called at the start of every response, pairing with the dataLoading call made
                // just before the request is sent.
                RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 4);
                if (response.getResult() != null && "0".equals(response.getResult())) {
                    try {
                        if (response.getData() != null) {
                            String status = response.getData().getString("Status");
                            if ("0".equals(status)) {
                                Logger.debug(TAG, "deleteScene success");
                                sendDelData(scenceInfo);
                                ifRefresh = true;
                                return;
                            } else {
                                Logger.debug(TAG, "deleteScene status:" + status);
                                ToastUtil.show(context,ErrorCode.getErrorMsg(status));
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "deleteScence json err", e);
                    }
                }
                ToastUtil.show(SmartSceneActivity.this, getString(R.string.error_failed));
            }
        });
        RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 2);
        serviceAdapter.deleteScene(scenceInfo);
    }

    /**
     * 添加场景
     */
    public void addScence(final NewScenceList scenceInfo) {
        // Creates the scene on the server. On Status "0", the returned "id" is stored in the scene
        // before the scene is handed back. A FailReason of "NameAlreadyExists" gets its own toast,
        // any other failure status shows its error message, and a failed or empty response shows
        // the generic toast.
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 4);
                if (response.getResult() != null && "0".equals(response.getResult()) && response.getData() != null) {
                    JSONObject returnObj = response.getData();
                    String status = JsonUtil.getParameter(returnObj, "Status");
                    String id = JsonUtil.getParameter(returnObj, "id");
                    String failReaston = JsonUtil.getParameter(returnObj, "FailReason");
                    if ("0".equals(status)) {
                        scenceInfo.setScenceId(id);
                        sendAddData(scenceInfo);
                    } else {
                        if ("NameAlreadyExists".equals(failReaston)) {
                            ToastUtil.show(SmartSceneActivity.this, R.string.scene_name_alread_exists);
                        } else {
                            Logger.debug(TAG, "add scense status:" + status);
                            ToastUtil.show(SmartSceneActivity.this, ErrorCode.getErrorMsg(status));
                        }
                    }
                } else {
                    Logger.debug(TAG, "response.getResult():" + response.getResult());
                    ToastUtil.show(SmartSceneActivity.this, getString(R.string.error_failed));
                }
            }

        });
        RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 2);
        serviceAdapter.createScene(scenceInfo);
    }

    /**
     * 修改场景
     */
    public void editScence(final NewScenceList scenceInfo, final String newName, final boolean ifReturn) {
        // Sends the scene with newName. On Status "0" it returns the scene only when ifReturn is
        // true, which every call in this file passes. Failures are reported the same way as in
        // addScence, and the screen stays open.
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 4);
                if (response.getResult() != null && "0".equals(response.getResult()) && response.getData() != null) {
                    JSONObject returnObj = response.getData();
                    String status = JsonUtil.getParameter(returnObj, "Status");
                    String failReaston = JsonUtil.getParameter(returnObj, "FailReason");
                    if ("0".equals(status)) {
                        if (ifReturn) {
                            sendEditData(scenceInfo, newName);
                        }
                    } else {
                        if ("NameAlreadyExists".equals(failReaston)) {
                            ToastUtil.show(SmartSceneActivity.this, R.string.scene_name_alread_exists);
                        } else {
                            ToastUtil.show(SmartSceneActivity.this, ErrorCode.getErrorMsg(status));
                        }
                    }
                } else {
                    ToastUtil.show(SmartSceneActivity.this, getString(R.string.error_failed));
                }
            }

        });
        RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 2);
        serviceAdapter.modifyScene(scenceInfo, newName);
    }

    /**
     * 执行场景
     */
    public void clickStart(final String sceneId) {
        // Runs the scene by id. Only result "0" with Status "0" shows the success toast; every
        // other outcome shows the generic failure toast.
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 4);
                if (response.getResult() != null && "0".equals(response.getResult()) && response.getData() != null) {
                    String status = JsonUtil.getParameter(response.getData(), "Status");
                    if ("0".equals(status)) {
                        Toast.makeText(SmartSceneActivity.this, getString(R.string.operate_sucess), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                ToastUtil.show(SmartSceneActivity.this, getString(R.string.error_failed));
            }

        });
        RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 2);
        serviceAdapter.executeScene(sceneId);
    }

    /**
     * 禁用或启用
     */
    public void switchSceneStatus(final NewScenceList scenceInfo, final boolean enable) {
        // The local scene takes the new state before the request, while the switch image changes
        // only after the server confirms. A failed or rejected change restores the old state.
        final boolean previous = scenceInfo.isEnable();
        scenceInfo.setEnable(enable);
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 4);
                if (response.getResult() != null && "0".equals(response.getResult()) && response.getData() != null) {
                    String status = JsonUtil.getParameter(response.getData(), "Status");
                    if ("0".equals(status)) {
                        newScencelist.setEnable(enable);
                        showSceneStatus(scenceInfo);
                        return;
                    }
                }
                scenceInfo.setEnable(previous);
                ToastUtil.show(SmartSceneActivity.this, getString(R.string.error_failed));
            }
        });
        RestUtil.dataLoading(topDefaultCenterTxt, R.string.smart_home, proBar, 2);
        // The scene's current name is passed as the new name.
        serviceAdapter.modifyScene(scenceInfo, scenceInfo.getScenceName());
    }

    /**
     * Shows the on or off switch image according to the scene's enable flag.
     */
    public void showSceneStatus(NewScenceList scenceInfo) {
        if (scenceInfo.isEnable()) {
            tvOnOff.setImageResource(R.drawable.sence_switch_on);
        } else {
            tvOnOff.setImageResource(R.drawable.sence_switch_off);
        }
    }

    /**
     * Toggles the menu. It shows the menu at the bottom of the window when hidden and dismisses it
     * otherwise, so the view_top area and the Cancel button both close it by toggling.
     */
    public void popMenu() {
        if (menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
        } else {
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.condition_add_img:
            // The condition picker opens only in edit mode. It receives the action list under
            // "obj", the condition list under "startCondition" and the current condition type, and
            // it returns conditions under "obj".
            if (ifEdit) {
                Intent blueCircleback = new Intent(SmartSceneActivity.this, SelectExecuteConditionActivity.class);
                Bundle blueCirclebackBundle = new Bundle();
                if (scenceEventActionList != null) {
                    blueCirclebackBundle.putSerializable("obj", (Serializable) scenceEventActionList);
                }
                if (scenceEventConditionList != null) {
                    blueCirclebackBundle.putSerializable("startCondition", (Serializable) scenceEventConditionList);
                }
                blueCirclebackBundle.putInt(RestUtil.Params.SCREN_TYPE_INDEX, screnTypeIndex);
                blueCircleback.putExtra("result", blueCirclebackBundle);
                startActivityForResult(blueCircleback, REQUESTSELECT);
            }
            break;
        case R.id.action_add_img:
            // The action picker gets the same two lists and returns new actions under "list".
            Intent greenCircleback = new Intent(SmartSceneActivity.this, SelectSceneActionActivity.class);
            Bundle tmpBundle = new Bundle();
            if (scenceEventActionList != null) {
                tmpBundle.putSerializable("obj", (Serializable) scenceEventActionList);
            }
            if (scenceEventConditionList != null) {
                tmpBundle.putSerializable("startCondition", (Serializable) scenceEventConditionList);
            }
            greenCircleback.putExtra("result", tmpBundle);
            startActivityForResult(greenCircleback, REQUESTADD);
            break;
        // The title-bar back button behaves like the back key: the screen finishes unless the save
        // dialog was shown.
        case R.id.topdefault_leftbutton:
            if (!confirmSave()) {
                finish();
            }
            break;
        case R.id.topdefault_rightbutton:
            popMenu();
            break;
        case R.id.topdefault_righttext:
            saveScene();
        default:
            break;
        }
    }

    /**
     * 保存
     */
    private void saveScene() {
        // Validates and sends the scene. The checks run in this order: a non-empty name,
        // VerificationUtil.checkName returning false, at least one real condition, then the
        // actions. Manual and TIMER scenes need a real action unless they carry a sceneType.
        // Device-triggered scenes need either an action or at least one selected notice channel.
        // The two default scene names are refused for scenes without a sceneType.
        String sceneName = editSceneName.getText().toString();
        Logger.error(TAG, "sceneName:" + sceneName);
        if(StringUtils.isEmpty(sceneName)){
            ToastUtil.show(context, R.string.input_scene_name);
            return;
        }else if(VerificationUtil.checkName(sceneName)){
            ToastUtil.show(this, R.string.contains_illegal_characters_tip);
            return;
        }

        // contains(tmpSceneCondition) catches the blank row left over from adding, or from
        // deleting every condition.
        if (scenceEventConditionList == null || scenceEventConditionList.isEmpty() || scenceEventConditionList.contains(tmpSceneCondition)) {
            ToastUtil.show(context, R.string.select_touch_condition);
            return;
        }
        Logger.error(TAG, "check action");
        String deviceSN = scenceEventConditionList.get(0).getDeviceSN();
        // The first condition decides the scene kind: no SN means a manual start, "TIMER" in any
        // letter case means a timer, and anything else is a device trigger.
        if (StringUtils.isEmpty(deviceSN) || "TIMER".equalsIgnoreCase(deviceSN)) {
            if (newScencelist == null || StringUtils.isEmpty(newScencelist.getSceneType())) {
                if (scenceEventActionList == null || scenceEventActionList.isEmpty() || scenceEventActionList.contains(tmpSceneAction)) {
                    ToastUtil.show(context, R.string.select_carry_action);
                    return;
                }
            }
        } else if ((scenceEventActionList == null || scenceEventActionList.isEmpty() || scenceEventActionList.contains(tmpSceneAction)) && getNoticeInfo().isEmpty()) {
            ToastUtil.show(context, R.string.select_carry_act);
            return;
        }

        if ((newScencelist == null || StringUtils.isEmpty(newScencelist.getSceneType())) && (getString(R.string.default_home_scene).equals(sceneName) || getString(R.string.default_away_scene).equals(sceneName))) {
            ToastUtil.show(context, R.string.scene_name_alread_exists);
            return;
        }

        // Adding: the blank action is removed from a copy of the list, so the live rows stay
        // untouched. The selected channels become the scene's message types.
        if (newScencelist == null) {
            Logger.debug(TAG, "AddScene newScencelist is null");
            List<SmartScenceEvent> excuteActionList = new ArrayList<SmartScenceEvent>(scenceEventActionList);
            excuteActionList.remove(tmpSceneAction);
            NewScenceList scenceList = new NewScenceList(sceneName, scenceEventConditionList, excuteActionList);
            scenceList.setMessageType(getNoticeInfo());
            boolean needPrompt = false;
            // If any action has the device type "WebCamera", a notice dialog is shown first, and
            // the create request is sent only after its OK button is pressed.
            for(SmartScenceEvent event :scenceList.getExcuteAction()){
                if("WebCamera".equals(event.getDeviceType())){
                    needPrompt = true;
                }
            }
            if(needPrompt){
                final NewScenceList finalScenceList = scenceList;
                DialogsUtil.oneOperationShowDialog(context, R.string.notice, R.string.record_notice, R.string.dialog_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        addScence(finalScenceList);
                    }
                  });
            }else{
                addScence(scenceList);
            }
        } else {
            // Editing writes the live lists into the stored scene. Before that, a first action
            // without an SN is removed from the live list itself.
            newScencelist.setStartCondition(scenceEventConditionList);
            if(scenceEventActionList != null && !scenceEventActionList.isEmpty() && StringUtils.isEmpty(scenceEventActionList.get(0).getDeviceSN())){
                scenceEventActionList.remove(0);
            }
            newScencelist.setExcuteAction(scenceEventActionList);
            newScencelist.setMessageType(getNoticeInfo());
            boolean needPrompt = false;
            for(SmartScenceEvent event :newScencelist.getExcuteAction()){
                if("WebCamera".equals(event.getDeviceType())){
                    needPrompt = true;
                }
            }
            if(needPrompt){
                DialogsUtil.oneOperationShowDialog(context, R.string.notice, R.string.record_notice, R.string.dialog_OK, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      String tmpName = sceneName;
                      // Scenes with a sceneType are sent with an empty name. Their empty-default
                      // flag records whether they now have no actions.
                      if(!StringUtils.isEmpty(newScencelist.getSceneType())){
                          tmpName = "";
                          if(newScencelist.getExcuteAction() == null || newScencelist.getExcuteAction().isEmpty()){
                              newScencelist.setEmptyDefaultFlag(true);
                          }else{
                              newScencelist.setEmptyDefaultFlag(false);
                          }
                      }
                      editScence(newScencelist, tmpName, true);
                  }
                });
            }else{
                // Same steps as the dialog's OK button, run at once when no camera action needs
                // the notice.
                String tmpName = sceneName;
                if(!StringUtils.isEmpty(newScencelist.getSceneType())){
                    tmpName = "";
                    if(newScencelist.getExcuteAction() == null || newScencelist.getExcuteAction().isEmpty()){
                        newScencelist.setEmptyDefaultFlag(true);
                    }else{
                        newScencelist.setEmptyDefaultFlag(false);
                    }
                }
                editScence(newScencelist, tmpName, true);
            }
        }
        if (sceneIconPath != null) {
            sceneSharedPreferences.edit().putString(sceneName, sceneIconPath).commit();
        }
    }

    /**
     * 获取选中的通知方式
     * @return 返回通知方式集合
     */
    private List<String> getNoticeInfo(){
        // Collects the values of the selected channel rows in list order. For example, it returns
        // ["MESSAGE", "SMS"] when those two are ticked, and an empty list when none is selected.
        List<String> msgList = new ArrayList<>();
        NoticeConditionSimpleAdapter ncsa = (NoticeConditionSimpleAdapter) noticeActionListView.getAdapter();
        int noticeSize = ncsa.getCount();
        for(int i = 0; i < noticeSize; i++){
            SmartScenceNotice ssn = ncsa.getItem(i);
            if (ssn.isSelected()){
                msgList.add(ssn.getValue());
            }
        }
        return msgList;
    }

    /**
     * 询问是否保存
     * @return 是否弹出了保存提示框
     */
    private boolean confirmSave() {
        // There are three cases. After a server-side change (ifRefresh), the result is set to
        // RESULT_OK, with the scene and its name under "editResult" when a scene exists, and
        // returning false lets the caller finish. A new scene gets the save-or-discard dialog and
        // the method returns true. An unchanged stored scene sets nothing and returns false.
        boolean shown = false;
        if (ifRefresh) {
            Intent intent = new Intent();
            if (newScencelist != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("scenceList", newScencelist);
                bundle.putString("newName", newScencelist.getScenceName());
                intent.putExtra("editResult", bundle);
            }
            setResult(RESULT_OK, intent);
        } else if (isAdd) {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
            builder.setMessage(R.string.save_scren_tip);
            builder.setTitle(R.string.logo_alert);
            builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Save runs the normal validation. The screen closes only when the create or
                    // edit response succeeds, so a failed check leaves it open.
                    saveScene();
                    dialog.dismiss();
                }
            });
            builder.create().show();
            shown = true;
        }
        return shown;
    }

    /**
     * Lets other screens read the static device list. It is null while the query is unanswered or
     * after this screen is destroyed, "error" after a failed query, and otherwise the JSON text of
     * the "deviceList" array.
     */
    public static String getSmartDeviceListStr() {
        return smartDeviceList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smartDeviceList = null;
    }

    /**
     * Requests the smart device list. A result of "0" stores the "deviceList" array text in
     * smartDeviceList, and any other result stores "error".
     */
    private void queryDeviceList() {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                loadErrorRetry(null, R.string.no_condition_devide_tip);
                String errCode = response.getResult();
                if ("0".equals(errCode)) {
                    smartDeviceList = JsonUtil.getArrayParameter(response.getData(), "deviceList").toString();
                } else {
                    smartDeviceList = "error";
                }
            }
        }).getSmartDeviceList(null);
    }

    /**
     * isnull remembers whether the clear icon was last removed. The drawables are set again only
     * when the text changes between empty and non-empty relative to that state, not on every
     * keystroke.
     */
    public TextWatcher sEditTextchanged = new TextWatcher() {
        private boolean isnull = true;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    editSceneName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    isnull = true;
                }
            } else if (isnull) {
                editSceneName.setCompoundDrawablesWithIntrinsicBounds(null, null, searchClearIcon, null);
                isnull = false;
            }
        }
    };

    /**
     * Lifting a finger within 50 pixels of the right edge of a non-empty field counts as tapping
     * the clear icon; for a field 600 pixels wide, that means x above 550. The text and the icon
     * are cleared and the event is consumed.
     */
    public View.OnTouchListener sEditOntouched = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                int curX = (int) event.getX();
                if (curX > v.getWidth() - 50 && !TextUtils.isEmpty(editSceneName.getText())) {
                    editSceneName.setText("");
                    editSceneName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // The touch is passed on to the EditText while its input type is TYPE_NULL,
                    // and the saved input type is then restored.
                    int cacheInputType = editSceneName.getInputType();
                    editSceneName.setInputType(InputType.TYPE_NULL);
                    editSceneName.onTouchEvent(event);
                    editSceneName.setInputType(cacheInputType);
                    return true;
                }
            }
            return false;
        }
    };

}
