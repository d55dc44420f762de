/*
 * Adds a discovered third-party camera to the home; the camera arrives as a FindDeviceInfo in the
 * "newDevice" extra. The user edits its name and picks a room in SmartHomeRoomSelectActivity. The
 * add button validates the input. It then either saves the camera password first or goes straight
 * to the add request; the choice depends on isPasswordValid, which parseCapabilities derives from
 * the device's capabilities JSON. A successful password save chains into addFamilyDevice. A
 * successful add caches the device under its room, broadcasts a plugin change, and returns the
 * device to the caller with RESULT_OK. roomSelect, isPasswordValid, uuid and dev are the shared
 * state that connects these steps.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.ImageTools;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className：SmartHomeAddCameraActivity
 * @description：智能-设备管理-第三方摄像机添加界面
 */
public class SmartHomeAddCameraActivity extends UIActivity {

    /**
     * Request code for the room picker; onActivityResult matches it to read the chosen room.
     */
    private static final int REQUESTCODEROOM = 1500;

    private static final String TAG = SmartHomeAddCameraActivity.class.getName();

    private EditTextWithClear inputText;

    private EditTextWithClear passwordText;

    private LinearLayout selectType, selectRoom;

    private Button btnAddDevice;

    private TextView tvRoom, tvBrand, tvDeviceVendor, tvDeviceName;

    /**
     * Becomes true only once the room picker returns a non-null room name; the add button refuses
     * to proceed until then.
     */
    private boolean roomSelect = false;

    private ImageView addNewDeviceCamera;

    private View topDefault;

    /**
     * Set by parseCapabilities. When it is false, the password field is shown and savePassword
     * must succeed before addFamilyDevice is called.
     */
    private boolean isPasswordValid;

    private ImageView topLeftBtn, topRightBtn;

    private TextView topCenterTitle;

    private ProgressBar proBar;

    RetryPolicy retryPolicy;

    /**
     * Camera identifier read from the capabilities JSON and sent with the password in
     * savePassword; it stays null when the capabilities are "{}" or null.
     */
    private String uuid;

    /**
     * The discovered device. Its sn, brand and name can be overwritten before it is cached and
     * returned.
     */
    FindDeviceInfo dev;

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.topdefault_leftbutton:
                    finish();
                    break;
                case R.id.ll_smarthome_deviceroom:
                    intent = new Intent(SmartHomeAddCameraActivity.this, SmartHomeRoomSelectActivity.class);
                    startActivityForResult(intent, REQUESTCODEROOM);
                    break;
                case R.id.smarthome_adddevice:
                    // Checks run in order and stop at the first failure: room chosen, non-blank
                    // trimmed name, checkName on the trimmed name, then length over 32. A
                    // 33-character name therefore fails only at the last check.
                    if (!roomSelect) {
                        ToastUtil.show(SmartHomeAddCameraActivity.this, R.string.please_select_room);
                    }
                    else if ("".equals(inputText.getText().trim())) {
                        ToastUtil.show(SmartHomeAddCameraActivity.this, R.string.smart_home_input_devicename);
                    }
                    else if (VerificationUtil.checkName(inputText.getText().trim())) {
                        ToastUtil.show(SmartHomeAddCameraActivity.this, R.string.contains_illegal_characters_tip);
                    }
                    else if (inputText.getText().length() > 32) {
                        // 设备名称长度校验
                        ToastUtil.show(SmartHomeAddCameraActivity.this, R.string.device_name_check_length);
                    }
                    else {
                        // The loading state is shown before either branch, so it is visible while
                        // the password save runs as well as during the add request.
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home_add_device, proBar, 1);
                        // When the password is not yet valid it is saved first; addFamilyDevice
                        // runs only from that request's success path.
                        if (!isPasswordValid) {
                            savePassword();
                        }
                        else {
                            addFamilyDevice();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_home_add_camera);
        // Volley's DefaultRetryPolicy with a 5000 ms timeout, 0 retries and a backoff multiplier
        // of 1.0.
        retryPolicy = new DefaultRetryPolicy(5000, 0, 1.0f);
        topDefault = findViewById(R.id.top_addnewdevice);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.smart_home_add_device);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(listener);
        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setVisibility(View.GONE);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        addNewDeviceCamera = (ImageView) findViewById(R.id.addNewDeviceCamera);
        inputText = (EditTextWithClear) findViewById(R.id.smarthome_devicename);

        selectRoom = (LinearLayout) findViewById(R.id.ll_smarthome_deviceroom);
        selectRoom.setOnClickListener(listener);
        tvRoom = (TextView) findViewById(R.id.smarthome_deviceroom);

        selectType = (LinearLayout) findViewById(R.id.ll_smarthome_devicetype);
        selectType.setOnClickListener(listener);
        tvBrand = (TextView) findViewById(R.id.tv_brand);
        tvDeviceName = (TextView) findViewById(R.id.tv_devicename);
        tvDeviceVendor = (TextView) findViewById(R.id.smarthome_devicevendor);
        btnAddDevice = (Button) findViewById(R.id.smarthome_adddevice);
        btnAddDevice.setOnClickListener(listener);
        // The "newDevice" extra is read without a null check, and its fields fill the brand,
        // vendor, name and editable name right away.
        dev = (FindDeviceInfo) getIntent().getParcelableExtra("newDevice");
        tvBrand.setText(dev.getDisplayBrand());
        tvDeviceName.setText(dev.getName());
        tvDeviceVendor.setText(dev.getDisplayBrand());
        inputText.setText(dev.getDisplayName());
        // Limits the name input to 32 characters, the same limit the add button checks.
        inputText.setLength(32);
        // The camera image is replaced only when the icon is set and ImageTools.fileToBitmap
        // returns a bitmap; otherwise the layout's image stays.
        if (dev.getIcon() != null) {
            Bitmap bit = ImageTools.fileToBitmap(dev.getIcon());
            if (bit != null) {
                addNewDeviceCamera.setImageBitmap(bit);
            }
        }
        // Must run before the check below, because it sets isPasswordValid and uuid.
        parseCapabilities();
        // The password row is made visible only here, so passwordText is bound only when
        // isPasswordValid is false; savePassword reads it on exactly that path.
        if (!isPasswordValid) {
            ToastUtil.show(this, R.string.password_not_right);
            findViewById(R.id.smarthome_device_password).setVisibility(View.VISIBLE);
            findViewById(R.id.smarthome_device_password_line).setVisibility(View.VISIBLE);
            passwordText = (EditTextWithClear) findViewById(R.id.smarthome_device_password_text);
            // Combines the text class with the password variation so the input is masked;
            // ViewHelper.applySecurityEditText is then applied to the inner edit field.
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ViewHelper.applySecurityEditText(passwordText.getEdtInput());

        }
    }

    /**
     * Exactly "{}" or null means nothing needs checking, so the password counts as valid and uuid
     * stays unset. Otherwise passwordValid goes through Boolean.parseBoolean, which is true only
     * for a case-insensitive "true". For example, {"passwordValid":"false","uuid":"u1"} gives
     * false and uuid "u1".
     */
    private void parseCapabilities() {
        String capabilities = dev.getCapabilities();
        if ("{}".equals(capabilities)) {
            isPasswordValid = true;
            return;
        }
        if (capabilities == null) {
            isPasswordValid = true;
            return;
        }
        JSONObject capabilitiesObj;
        try {
            capabilitiesObj = new JSONObject(capabilities);
            String passwordValid = JsonUtil.getParameter(capabilitiesObj, "passwordValid");
            isPasswordValid = Boolean.parseBoolean(passwordValid);
            uuid = JsonUtil.getParameter(capabilitiesObj, "uuid");
        }
        catch (JSONException e) {
            // If the JSON cannot be parsed, isPasswordValid keeps its default false, so the
            // password field is shown and the save step will be required.
            Logger.error(TAG, "JSONException", e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read; cancelling the picker leaves the previous room and
        // roomSelect untouched.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUESTCODEROOM:
                    Bundle bundle = data.getExtras();
                    String roomName = bundle.getString("familyRoomName");
                    String roomId = bundle.getString("familyRoomID");
                    if (roomName != null) {
                        tvRoom.setText(roomName);
                        // The room id is kept as the TextView's tag, but the add request and the
                        // cache entry use only the displayed room name.
                        tvRoom.setTag(roomId);
                        roomSelect = true;
                    }
                default:
                    break;
            }
        }
    }

    private void addFamilyDevice() {
        // An empty or null sn is built from brand and type name, for example brand "Acme" and type
        // "Cam" give "THIRDPARTY-Acme-Cam". It is stored back on dev, so the returned device
        // carries it too.
        String sn = dev.getSn();
        if (sn == null || "".equals(sn)) {
            sn = "THIRDPARTY-"+dev.getBrand()+"-"+dev.getTypeName();
            dev.setSn(sn);
        }
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter =
                serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home_add_device, proBar, 3);
                        // Two levels of result are checked: the outer result must be "0", and then
                        // the data's "Status" must also be "0". Any other outer code is turned
                        // into a message by ErrorCode.
                        if (!"0".equals(response.getResult())) {
                            ToastUtil.show(SmartHomeAddCameraActivity.this, ErrorCode.getErrorMsg(response.getResult()));
                            return;
                        }
                        if (response.getData() == null) {
                            ToastUtil.show(SmartHomeAddCameraActivity.this,
                                    R.string.operate_falied);
                        }
                        else {
                            String status = JsonUtil.getParameter(response.getData(), "Status");
                            if ("0".equals(status)) {
                                // The room is identified by its displayed name, so the cache
                                // groups the device under a RoomInfo built from that text.
                                String roomName = (String) tvRoom.getText();
                                RoomInfo room = new RoomInfo(roomName);
                                // The edited name replaces the discovered one before the device is
                                // cached and returned.
                                dev.setName(inputText.getText());
                                SmartHomeCacheManager.addSmartDeviceToCatche(room, dev);
                                Intent mIntent = new Intent();
                                // The PLUGIN_CHANGE broadcast goes out before the result is set,
                                // so receivers can refresh their device lists.
                                mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
                                sendBroadcast(mIntent);
                                Toast.makeText(SmartHomeAddCameraActivity.this, R.string.error_ok, Toast.LENGTH_SHORT)
                                        .show();
                                Intent intent = new Intent();
                                // The device is returned under the same "newDevice" key it arrived
                                // with, including any sn, brand and name changes made above.
                                setResult(Activity.RESULT_OK, intent.putExtra("newDevice", dev));
                                finish();
                            }
                            else {
                                Logger.error(TAG, "addFamilyDevice is failed");
                                // A non-"0" Status is passed to ErrorCode.getErrorMsg, which
                                // supplies the message the user sees.
                                ToastUtil.show(SmartHomeAddCameraActivity.this, ErrorCode.getErrorMsg(status));
                            }
                        }
                    }
                });
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home_add_device, proBar, 1);
        // Sends the sn, the current name text and the displayed room name; the response is handled
        // by the listener above.
        serviceAdapter.addSmartDevice(sn, inputText.getText(), (String) tvRoom.getText());
    }

    /**
     * Runs only when isPasswordValid is false, so passwordText has been bound in onCreate. On
     * success the camera's brand and sn from the response replace those on dev, and the add
     * request is made with them.
     */
    private void savePassword() {
        String password = passwordText.getText();
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter =
                serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // Ends the loading state started by the click handler; addFamilyDevice
                        // switches it back on before its own request.
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home_add_device, proBar, 3);
                        if (response.getResult() != null && "0".equals(response.getResult())) {
                            try {
                                JSONObject jso = response.getData();
                                String result = JsonUtil.getParameter(jso, "result");
                                if ("0".equals(result)) {
                                    // getString throws JSONException when "brand" or "sn" is
                                    // missing; the catch below then shows the save-failure message
                                    // and no add request is made.
                                    dev.setBrand(jso.getString("brand"));
                                    dev.setSn(jso.getString("sn"));
                                    addFamilyDevice();
                                }
                                else {
                                    ToastUtil.show(SmartHomeAddCameraActivity.this, R.string.save_password_failed);
                                }
                            }
                            catch (JSONException e) {
                                ToastUtil.show(SmartHomeAddCameraActivity.this, R.string.save_password_failed);
                                Logger.error(TAG, "", e);
                            }
                        }
                        else {
                            if (!"0".equals(response.getResult())) {
                                ToastUtil.show(SmartHomeAddCameraActivity.this,
                                        ErrorCode.getErrorMsg(response.getResult()));
                            }
                            else {
                                ToastUtil.show(SmartHomeAddCameraActivity.this, R.string.save_password_failed);
                            }
                        }
                    }
                });

        // Sends the uuid taken from the capabilities together with the password typed by the user.
        serviceAdapter.saveCameraPassword(uuid, password);
    }

}
