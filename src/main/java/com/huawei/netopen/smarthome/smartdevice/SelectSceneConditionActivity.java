/*
 * Lets the user pick one device event as a scene condition from the list passed in the launching
 * intent's "result" bundle, and returns the whole list with the pick marked. Tapping an item
 * clears every other selection. Events with no property type are selected at once, numeric ones
 * ("float" or "int") open a dialog for an operator and threshold, and "enum" ones are handed to
 * EnumSceneConditionActivity, whose reply onActivityResult merges back. One list object is shared
 * by the adapter, the click handler, the result handler and the save button. Conditions that
 * duplicate ones already in the caller's scene, found by isSceneSelect in the "fBundle" extra, are
 * refused both on tap and on save.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SelectScrenConditionSimpleAdapter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.SingleChoiceDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择的event列表
 *
 */
public class SelectSceneConditionActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = SelectSceneConditionActivity.class.getName();
    /**
     * Request code for EnumSceneConditionActivity; onActivityResult handles only replies carrying
     * this code.
     */
    private static final int ENUM_CONDITION_RESULT = 16000;
    private TextView topDefaultCenterTitle;
    private ImageView topDefaultLeftButton;
    private TextView topdefaultRighttext;
    private ListView choiceIntelligentEquipmentLv;

    private SelectScrenConditionSimpleAdapter adapter = null;
    /**
     * Backing list for the adapter; initView replaces it with the event list from the intent, and
     * items are then edited in place, so each change needs notifyDataSetChanged to show on screen.
     */
    private List<SmartScenceEvent> list = new ArrayList<SmartScenceEvent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_scene_action_condition);
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        topDefaultCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        topdefaultRighttext = (TextView) findViewById(R.id.topdefault_righttext);
        topdefaultRighttext.setText(R.string.save);
        topdefaultRighttext.setVisibility(View.VISIBLE);
        topdefaultRighttext.setOnClickListener(this);
        topDefaultLeftButton = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topDefaultLeftButton.setOnClickListener(this);
        choiceIntelligentEquipmentLv = (ListView) findViewById(R.id.select_item_listview);
        // initListData also sets the title from the first event's device name, so
        // topDefaultCenterTitle must already be bound when this runs.
        list = initListData();
        adapter = new SelectScrenConditionSimpleAdapter(this, list, false, true);
        choiceIntelligentEquipmentLv.setAdapter(adapter);
        choiceIntelligentEquipmentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps past the end of the list, or on items that carry a room name, do nothing.
                if (position < list.size() && list.get(position).getRoomName() == null) {
                    final SmartScenceEvent sse = list.get(position);
                    // Tapping the selected item only deselects it, which leaves nothing selected.
                    if (sse.isSelected()) {
                        list.get(position).setSelected(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        // For numeric and enum events this check uses the operator and threshold
                        // the event holds before the user picks new ones; the save button checks
                        // again with the final values.
                        if (isSceneSelect(sse)) {
                            ToastUtil.show(SelectSceneConditionActivity.this, R.string.repeat_condition);
                            Logger.debug(TAG, "this scene is selected");
                            return;
                        }
                        // Only one event may stay selected, so all others are cleared before the
                        // new choice is made; if the dialog below is closed without OK, or the
                        // enum screen is cancelled, nothing remains selected.
                        for (SmartScenceEvent info : list) {
                            if (info.isSelected()) {
                                info.setSelected(false);
                            }
                        }
                        String type = sse.getPropertyType();
                        if (Util.isEmpty(type)) {
                            sse.setSelected(true);
                            adapter.notifyDataSetChanged();
                        } else if ("float".equals(type) || "int".equals(type)) {
                            // The options are copies made by getConnetSse that differ only in
                            // operator and in the label appended to the description.
                            final List<SmartScenceEvent> choseList = new ArrayList<>();
                            String disc = sse.getDescription();
                            choseList.add(getConnetSse(disc, R.string.abvoe_or_equle, ">=", sse));
                            choseList.add(getConnetSse(disc, R.string.less_or_equle, "<=", sse));
                            choseList.add(getConnetSse(disc, R.string.be_equal, "=", sse));
                            mSingleChoiceDialog = new SingleChoiceDialog(SelectSceneConditionActivity.this, choseList);
                            mSingleChoiceDialog.setTitle(getString(R.string.temple_title_tip));
                            mSingleChoiceDialog.setUnit(sse.getUnit());
                            mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // getSelectItem indexes choseList, whose order is >=, <=, =.
                                    // The chosen option supplies only the operator, the threshold
                                    // is the text from the dialog, and propertyValue is emptied.
                                    if (mSingleChoiceDialog != null) {
                                        int selItem = mSingleChoiceDialog.getSelectItem();
                                        sse.setOperator(choseList.get(selItem).getOperator());
                                        sse.setThreshold(mSingleChoiceDialog.getSelectText());
                                        sse.setPropertyValue("");
                                        sse.setSelected(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            mSingleChoiceDialog.show();

                        } else if ("enum".equals(type)) {
                            // Enum events are edited on another screen. It gets the two options (=
                            // and !=) under "result", this screen's own incoming "result" bundle
                            // under "fBundle", and the tapped position; its reply arrives in
                            // onActivityResult.
                            Intent greenCircleback = new Intent(SelectSceneConditionActivity.this, EnumSceneConditionActivity.class);
                            Bundle bundle = new Bundle();
                            List<SmartScenceEvent> choseList = new ArrayList<>();
                            String disc = sse.getDescription();
                            choseList.add(getConnetSse(disc, R.string.be_equal, "=", sse));
                            choseList.add(getConnetSse(disc, R.string.no_equal, "!=", sse));
                            bundle.putSerializable("obj", (Serializable) choseList);
                            Bundle fBundle = null;
                            if (getIntent() != null) {
                                fBundle = getIntent().getBundleExtra("result");
                                if (fBundle != null) {
                                    greenCircleback.putExtra("fBundle", fBundle);
                                }
                            }
                            greenCircleback.putExtra("result", bundle);
                            greenCircleback.putExtra("position", position);
                            startActivityForResult(greenCircleback, ENUM_CONDITION_RESULT);
                        }

                    }

                }
            }

        });

    }

    /**
     * Kept in a field so the OK listener can read the choice from the dialog that was shown; each
     * numeric tap replaces it.
     */
    private SingleChoiceDialog mSingleChoiceDialog;

    /**
     * Builds one operator option from the tapped event. It copies name, property, type and the min
     * and max passed through StringUtils.getValue, sets the given operator, and joins the
     * description and label with a space, so description D and label L give "D L". Device SN,
     * threshold and selection are not copied.
     */
    private SmartScenceEvent getConnetSse(String disc, int labelId, String operator, SmartScenceEvent selSse) {
        SmartScenceEvent sse = new SmartScenceEvent();
        sse.setName(selSse.getName());
        sse.setDescription(disc + " " + getString(labelId));
        sse.setOperator(operator);
        sse.setPropertyType(selSse.getPropertyType());
        sse.setMax(StringUtils.getValue(selSse.getMax()));
        sse.setMin(StringUtils.getValue(selSse.getMin()));
        sse.setProperty(selSse.getProperty());
        return sse;
    }

    /**
     * Reads the events from the "obj" entry of the intent's "result" bundle, or returns an empty
     * list when the intent or bundle is missing. When the first event has a property type (a
     * condition list), the first preselected event found is deselected. Otherwise that event stays
     * selected, and if none is preselected the first event is selected.
     */
    private List<SmartScenceEvent> initListData() {
        Intent bindIntent = SelectSceneConditionActivity.this.getIntent();
        List<SmartScenceEvent> events = new ArrayList<SmartScenceEvent>();
        if (null == bindIntent) {
            return events;
        }
        Bundle bundle = bindIntent.getBundleExtra("result");
        if (null == bundle) {
            return events;
        }
        if (null != bundle.getSerializable("obj")) {
            events = (List<SmartScenceEvent>) bundle.getSerializable("obj");
            topDefaultCenterTitle.setText(events.get(0).getDeviceName());
        }
        boolean isContionScene = false;
        if (!Util.isEmpty(events.get(0).getPropertyType())) {
            isContionScene = true;
        }
        boolean isDefaultSelect = false;
        for (SmartScenceEvent sse : events) {
            if (sse.isSelected()) {
                sse.setSelected(!isContionScene);
                isDefaultSelect = true;
                break;
            }
        }
        if (!isContionScene) {
            if (!isDefaultSelect) {
                events.get(0).setSelected(true);
            }
        }
        return events;
    }

    /**
     * Tells whether the event already exists in the caller's scene, read from the "fBundle" extra.
     * Any "obj" entry with the same name and device SN counts. A "startCondition" entry with no
     * property type needs the same SN and name, while a "float", "int" or "enum" entry must also
     * match type, threshold and operator; entries of other types are skipped. Example: an existing
     * "int" condition ">=" with threshold "25" blocks a new ">=" "25" on the same device and name,
     * but not "<=" "25".
     */
    private boolean isSceneSelect(SmartScenceEvent sse) {
        String actionStr = sse.getName();
        String devSn = sse.getDeviceSN();

        Intent bindIntent = SelectSceneConditionActivity.this.getIntent();
        if (null == bindIntent) {
            return false;
        }

        Bundle bundle = bindIntent.getBundleExtra("fBundle");
        if (null == bundle) {
            return false;
        }

        if (null != bundle.getSerializable("obj")) {
            List<SmartScenceEvent> scenceList = (List<SmartScenceEvent>) bundle.getSerializable("obj");
            for (SmartScenceEvent smartScenceEvent : scenceList) {
                if (StringUtils.getValue(smartScenceEvent.getName()).equals(actionStr) && StringUtils.getValue(smartScenceEvent.getDeviceSN()).equals(devSn)) {
                    Logger.debug(TAG, "this action is selectd actionStr = " + actionStr + " , devSn= " + devSn);
                    return true;
                }

            }
        }
        if (null != bundle.getSerializable("startCondition")) {
            List<SmartScenceEvent> startConditionList = (List<SmartScenceEvent>) bundle.getSerializable("startCondition");
            for (SmartScenceEvent startCondition : startConditionList) {
                String type = startCondition.getPropertyType();
                if (Util.isEmpty(startCondition.getPropertyType())) {
                    if (StringUtils.getValue(startCondition.getDeviceSN()).equals(devSn) && StringUtils.getValue(startCondition.getName()).equals(actionStr)) {
                        return true;
                    }
                    continue;
                } else if ("float".equals(type) || "int".equals(type)) {
                    if (StringUtils.getValue(startCondition.getDeviceSN()).equals(devSn) &&
                            StringUtils.getValue(startCondition.getName()).equals(actionStr)
                            && StringUtils.getValue(startCondition.getPropertyType()).equals(sse.getPropertyType()) &&
                            StringUtils.getValue(startCondition.getThreshold()).equals(sse.getThreshold()) &&
                            StringUtils.getValue(startCondition.getOperator()).equals(sse.getOperator())) {
                        return true;
                    }
                    continue;

                } else if ("enum".equals(type)) {
                    if (StringUtils.getValue(startCondition.getDeviceSN()).equals(devSn) &&
                            StringUtils.getValue(startCondition.getName()).equals(actionStr)
                            && StringUtils.getValue(startCondition.getThreshold()).equals(sse.getThreshold()) &&
                            StringUtils.getValue(startCondition.getPropertyType()).equals(sse.getPropertyType()) &&
                            StringUtils.getValue(startCondition.getOperator()).equals(sse.getOperator())) {
                        return true;
                    }
                    continue;
                }


            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.topdefault_leftbutton:
                this.finish();
                break;

            // 保存
            case R.id.topdefault_righttext:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Save finds the index of the first selected item; with none, a toast asks for an
                // event and the screen stays open.
                int selectId = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected()) {
                        selectId = i;
                        break;
                    }
                }
                if (selectId < 0) {
                    ToastUtil.show(SelectSceneConditionActivity.this, R.string.select_device_event);
                    return;
                } else {
                    // Checked again because numeric and enum events get their operator and
                    // threshold only after the tap-time check.
                    if (isSceneSelect(list.get(selectId))) {
                        ToastUtil.show(SelectSceneConditionActivity.this, R.string.repeat_condition);
                        Logger.debug(TAG, "this scene is selected");
                        return;
                    }
                }
                // The whole list, with the pick marked selected, is returned rather than the
                // single event. The incoming "position" is echoed back, or -1 when it was absent.
                bundle.putSerializable("list", (Serializable) list);
                intent.putExtra("result",
                        bundle);
                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, leaves the list unchanged.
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
        switch (requestCode) {
            case ENUM_CONDITION_RESULT:
                if (null != bundle.getSerializable("obj")) {
                    // The enum screen replies with a single event under "obj". Every list item
                    // with that name takes its operator, type, limits and threshold and is
                    // selected, and all other items are deselected.
                    SmartScenceEvent selSse = (SmartScenceEvent) bundle.getSerializable("obj");
                    for (SmartScenceEvent sse : list) {
                        if (selSse.getName().equals(sse.getName())) {
                            sse.setOperator(selSse.getOperator());
                            sse.setPropertyType(selSse.getPropertyType());
                            sse.setMax(StringUtils.getValue(selSse.getMax()));
                            sse.setMin(StringUtils.getValue(selSse.getMin()));
                            sse.setThreshold(StringUtils.getValue(selSse.getThreshold()));
                            sse.setPropertyValue("");
                            sse.setSelected(true);
                        } else {
                            sse.setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

}
