/*
 * Lets the user pick one value of an enumerated device property as a scene condition and returns
 * it to the caller. The caller passes the candidate conditions as a serialized list under "obj" in
 * the "result" bundle, and the conditions already in use under "fBundle". A tap on a row with no
 * room name either clears its selection or, after checking that the condition is not already used,
 * opens a single-choice dialog built from the property's enum values. Confirming copies the chosen
 * operator and threshold onto the tapped condition and returns it with RESULT_OK under the same
 * "result" and "obj" keys.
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
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.SingleChoiceDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 场景条件中枚举型选择界面
 */
public class EnumSceneConditionActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = EnumSceneConditionActivity.class.getName();

    private TextView topDefaultCenterTitle;
    private ImageView topDefaultLeftButton;
    private ListView choiceIntelligentEquipmentLv;
    private SelectScrenConditionSimpleAdapter adapter = null;
    /**
     * Replaced in initView by the list from the intent; it is the same object the adapter holds,
     * so notifyDataSetChanged shows flag changes made through it.
     */
    private List<SmartScenceEvent> list = new ArrayList<SmartScenceEvent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_scene_action_condition);
        initView();
    }

    private void initView() {
        topDefaultCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        topDefaultLeftButton = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topDefaultLeftButton.setOnClickListener(this);
        choiceIntelligentEquipmentLv = (ListView) findViewById(R.id.select_item_listview);
        // initListData sets the title text, so topDefaultCenterTitle has to be found before it
        // runs.
        list = initListData();
        adapter = new SelectScrenConditionSimpleAdapter(this, list, false, false);
        choiceIntelligentEquipmentLv.setAdapter(adapter);
        choiceIntelligentEquipmentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            SingleChoiceDialog mSingleChoiceDialog;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows whose room name is set do nothing on tap, and the size check ignores
                // positions outside the list.
                if (position < list.size() && list.get(position).getRoomName() == null) {
                    final SmartScenceEvent sse = list.get(position);
                    // Tapping a selected row only clears its flag and stays on the screen.
                    if (sse.isSelected()) {
                        list.get(position).setSelected(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        // All flags are cleared before the duplicate check, so even a rejected tap
                        // leaves no row marked.
                        for (SmartScenceEvent info : list) {
                            info.setSelected(false);
                        }
                        if (isSceneSelect(sse)) {
                            ToastUtil.show(EnumSceneConditionActivity.this, R.string.repeat_condition);
                            return;
                        }
                        final List<SmartScenceEvent> choseList = new ArrayList<SmartScenceEvent>();
                        Property property = sse.getProperty();
                        // 枚举型
                        for (PropertyEnum pe : property.getEnumList()) {
                            choseList.add(getConnetSse(pe.getTitle(), pe.getValue(), sse));
                        }
                        mSingleChoiceDialog = new SingleChoiceDialog(EnumSceneConditionActivity.this, choseList);
                        String title = sse.getDescription();
                        // An empty description falls back to a generic select prompt as the dialog
                        // title.
                        mSingleChoiceDialog.setTitle(Util.isEmpty(title) ? getString(R.string.normal_select_tip) : title);
                        mSingleChoiceDialog.setUnit(sse.getUnit());
                        mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mSingleChoiceDialog != null) {
                                    int selItem = mSingleChoiceDialog.getSelectItem();
                                    // selItem indexes choseList, which keeps the same order as the
                                    // property's enum list.
                                    sse.setOperator(choseList.get(selItem).getOperator());
                                    sse.setThreshold(choseList.get(selItem).getThreshold());
                                    // The property value is cleared, so the returned condition
                                    // carries its choice only through operator and threshold.
                                    sse.setPropertyValue("");
                                    sse.setSelected(true);
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("obj", sse);
                                    intent.putExtra("result", bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                        mSingleChoiceDialog.show();
                    }
                }

            }
        });
    }

    /**
     * 条件对象，只为了不影响原有的对象
     * 
     * @param description 描述
     * @param threshold 阈值
     * @param selSse 选中的条件
     * @return 新的条件对象
     */
    private SmartScenceEvent getConnetSse(String description, String threshold, SmartScenceEvent selSse) {
        SmartScenceEvent sse = new SmartScenceEvent();
        sse.setDescription(description);
        sse.setThreshold(threshold);
        // Operator, property type and property come from the tapped condition so each choice can
        // be applied to it, while the tapped condition itself stays unchanged until the dialog is
        // confirmed.
        sse.setOperator(selSse.getOperator());
        sse.setPropertyType(selSse.getPropertyType());
        sse.setProperty(selSse.getProperty());
        return sse;
    }

    private List<SmartScenceEvent> initListData() {
        Intent bindIntent = getIntent();
        List<SmartScenceEvent> list = new ArrayList<SmartScenceEvent>();
        if (bindIntent != null) {
            Bundle bundle = bindIntent.getBundleExtra("result");
            if (bundle != null) {
                // Without an "obj" entry the list stays empty and the title is left unset.
                if (bundle.getSerializable("obj") != null) {
                    list = (List<SmartScenceEvent>) bundle.getSerializable("obj");
                    topDefaultCenterTitle.setText(list.isEmpty() ? "" : list.get(0).getDescription());
                }
                // Only the first selected condition is cleared, since the loop stops there.
                for (SmartScenceEvent sse : list) {
                    if (sse.isSelected()) {
                        sse.setSelected(false);
                        break;
                    }
                }
            }
        }

        return list;
    }

    private boolean isSceneSelect(SmartScenceEvent sse) {
        String actionStr = sse.getDescription();
        String devSn = sse.getDeviceSN();
        Intent bindIntent = getIntent();
        if (bindIntent != null) {
            // fBundle holds the conditions already chosen for the scene: a list under "obj" and,
            // for an instant scene, a single startCondition.
            Bundle bundle = bindIntent.getBundleExtra("fBundle");
            if (bundle != null) {
                SmartScenceEvent smartScenceEvent = null;
                if (bundle.getSerializable("obj") != null) {
                    List<SmartScenceEvent> scenceList = (List<SmartScenceEvent>) bundle.getSerializable("obj");
                    for (Iterator<SmartScenceEvent> iterator = scenceList.iterator(); iterator.hasNext();) {
                        smartScenceEvent = iterator.next();
                        // A condition is a duplicate when both its description and device serial
                        // number match an existing one.
                        if (StringUtils.getValue(smartScenceEvent.getDescription()).equals(actionStr)
                                && StringUtils.getValue(smartScenceEvent.getDeviceSN()).equals(devSn)) {
                            Logger.debug(TAG, "this action is selectd actionStr = " + actionStr + " , devSn= " + devSn);
                            return true;
                        }
                    }
                }
                // 即时场景
                if (bundle.getSerializable("startCondition") != null) {
                    SmartScenceEvent startCondition = (SmartScenceEvent) bundle.getSerializable("startCondition");
                    // When a start condition is present, its comparison decides the result
                    // directly; with no start condition and no list match the method returns
                    // false.
                    return StringUtils.getValue(startCondition.getDescription()).equals(actionStr)
                            && StringUtils.getValue(startCondition.getDeviceSN()).equals(devSn);

                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the top-left button is registered to this listener; it closes the screen without
        // setting a result.
        if (R.id.topdefault_leftbutton == v.getId()) {
            finish();
        }
    }

}
