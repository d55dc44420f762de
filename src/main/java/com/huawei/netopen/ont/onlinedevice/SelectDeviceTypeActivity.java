/*
 * Lets the user pick a hardware type for an attached device from a fixed list of sixteen types.
 * The row whose type matches the one passed in the launching intent is preselected, and OTHER is
 * the fallback. The list adapter and the item click listener share currentPosition and
 * checkedRadioButton, so the clicked row's button is checked and the previous one is cleared. On
 * save, the chosen type is returned to the caller as the activity result. It is also sent to the
 * server with the vendor, model and attached MAC from the intent and values from shared
 * preferences. The screen closes without waiting for the reply, and toasts report the outcome.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil.HardwareType;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeviceTypeActivity extends UIActivity implements View.OnClickListener {
  private static final String TAG = SelectDeviceTypeActivity.class.getName();

  private View topSelectDeviceType;

  private TextView topCenterTitle;

  private ImageView topLeftBtn;

  private ListView lvDeviceType;

  private List<DeviceHardwareTypeUtil.HardwareType> deviceTypeList;

  private Button saveDeviceTypeBtn;

  private String strDeviceType;

  private String strVendor;

  private String strModel;

  private String strAttachMac;

  private DeviceHardwareTypeUtil deviceHardwareTypeUtil;

  private MyAdapter adapter;

  /**
   * -1 means no row chosen yet; as rows are drawn, getView replaces it with the row whose type
   * matches strDeviceType, or with the OTHER row.
   */
  private int currentPosition = -1;

  /**
   * Button of the selected row, set by getView or the click listener; null until some row claims
   * the selection.
   */
  private RadioButton checkedRadioButton = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_device_type);
    deviceHardwareTypeUtil = new DeviceHardwareTypeUtil();
    Intent data = getIntent();
    // Compared in getView against each HardwareType.getType() to preselect a row; if it is null or
    // matches nothing, OTHER ends up selected.
    strDeviceType = data.getStringExtra("primaryHardwareType");
    strVendor = data.getStringExtra("vendor");
    strModel = data.getStringExtra("model");
    strAttachMac = data.getStringExtra("attachMAC");
    initView();

  }

  /**
   * 数据初始化，绑定控件
   */
  private void initView() {
    topSelectDeviceType = this.findViewById(R.id.top_select_device_type);
    topCenterTitle = (TextView) topSelectDeviceType.findViewById(R.id.topdefault_centertitle);
    topCenterTitle.setText(R.string.select_device_type);
    topLeftBtn = (ImageView) topSelectDeviceType.findViewById(R.id.topdefault_leftbutton);
    topLeftBtn.setOnClickListener(this);

    saveDeviceTypeBtn = (Button) this.findViewById(R.id.save_device_type);
    saveDeviceTypeBtn.setOnClickListener(this);

    lvDeviceType = (ListView) this.findViewById(R.id.lv_device_type);
    // The order of these adds fixes the row positions, and currentPosition maps back to a type
    // through adapter.getItem on this same list.
    deviceTypeList = new ArrayList<DeviceHardwareTypeUtil.HardwareType>();
    deviceTypeList.add(HardwareType.DESKTOP);
    deviceTypeList.add(HardwareType.MOBILE_PHONE);
    deviceTypeList.add(HardwareType.TABLET);
    deviceTypeList.add(HardwareType.SET_TOP_BOX);
    deviceTypeList.add(HardwareType.TV);
    deviceTypeList.add(HardwareType.AP);
    deviceTypeList.add(HardwareType.CAMERA);
    deviceTypeList.add(HardwareType.EREADER);
    deviceTypeList.add(HardwareType.MEDIA_PLAYER);
    deviceTypeList.add(HardwareType.PLUG_IN_MODEM);
    deviceTypeList.add(HardwareType.WRIST_WATCH);
    deviceTypeList.add(HardwareType.GAMES_CONSOLE);
    deviceTypeList.add(HardwareType.GLASSES);
    deviceTypeList.add(HardwareType.WIRELESS_HOTSPOT);
    deviceTypeList.add(HardwareType.EMBEDDED_NETWORK_MODULE);
    deviceTypeList.add(HardwareType.OTHER);
    adapter = new MyAdapter(deviceTypeList);
    lvDeviceType.setAdapter(adapter);

    lvDeviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clear the old button first, so two rows are not shown checked at once.
        if (null != checkedRadioButton) {
          checkedRadioButton.setChecked(false);
        }
        checkedRadioButton = (RadioButton) view.findViewById(R.id.rb_checked);
        checkedRadioButton.setChecked(true);
        // Read by saveDeviceType and by later getView calls, which from now on check rows by
        // position instead of by the incoming type.
        currentPosition = position;
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.topdefault_leftbutton:
        finish();
        break;
      case R.id.save_device_type:
        // saveDeviceType only starts the request, and finish follows at once. The caller receives
        // the result set inside it, and any toast appears after the screen closes.
        saveDeviceType();
        finish();
        break;
      default:
        break;
    }

  }

  /**
   * 保存设备类型并返回修改后的信息到上级界面
   */
  private void saveDeviceType() {
    // 没有修改权限拦截
    if (!Util.isLocalLogin(this)) {
      // Reached only when not a local login; in that case nothing is sent and no result is set, so
      // the caller sees RESULT_CANCELED after finish.
      HardwareType type;
      // -1 only if no row was ever drawn or clicked; the fallback matches the OTHER default used
      // in getView.
      if (currentPosition == -1) {
        type = DeviceHardwareTypeUtil.HardwareType.OTHER;
      } else {
        type = adapter.getItem(currentPosition);
      }
      Intent data = new Intent();
      // Same key that onCreate reads, so the caller can pass the value back in on a later launch.
      data.putExtra("primaryHardwareType", type.getType());
      setResult(RESULT_OK, data);
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        jsonObject.put("token", BaseSharedPreferences.getString("token"));
        jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
        jsonObject.put("vendor", strVendor);
        jsonObject.put("model", strModel);
        jsonObject.put("primaryHardwareType", type.getType());
        jsonObject.put("attachMAC", strAttachMac);
      } catch (JSONException e) {
        // A JSON error is only logged; the request is still sent with whichever fields were put
        // before it.
        Logger.error(TAG, "", e);
      }

      // Credentials and the gateway MAC come from shared preferences, while attachMAC, vendor and
      // model come from the launching intent.
      HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/setAttachDeviceInfo?",
          jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              // An empty response object counts as a failed fetch, not as success.
              if (response.length() == 0) {
                ToastUtil.show(getApplicationContext(), R.string.getdatafailed);
              } else {
                String errCode = JsonUtil.getParameter(response, "errCode");
                // Code "0" means success; any other code is shown through the message ErrorCode
                // maps it to.
                if ("0".equals(errCode)) {
                  ToastUtil.show(getApplicationContext(), R.string.modify_succeed);
                } else {
                  ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errCode));
                }
              }
            }

            @Override
            public void onErrorResponse(Exception error) {
              ToastUtil.show(getApplicationContext(), R.string.network_err);
            }
          });
    }
  }

  private class MyAdapter extends BaseAdapter {
    private List<DeviceHardwareTypeUtil.HardwareType> deviceTypeList;

    public MyAdapter(List<DeviceHardwareTypeUtil.HardwareType> deviceTypeList) {
      this.deviceTypeList = deviceTypeList;
    }

    @Override
    public int getCount() {
      // A null list yields zero rows instead of throwing.
      return null == deviceTypeList ? 0 : deviceTypeList.size();
    }

    @Override
    public HardwareType getItem(int position) {
      // No range check; callers pass a position drawn by the ListView or a currentPosition already
      // tested against -1.
      return deviceTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;

      // View holder pattern: a recycled row reuses the child views cached in its tag instead of
      // calling findViewById again.
      if (null == convertView) {
        convertView = View.inflate(SelectDeviceTypeActivity.this, R.layout.item_device_type, null);
        viewHolder = new ViewHolder();
        viewHolder.deviceTypeImageView = (ImageView) convertView.findViewById(R.id.iv_device_type);
        viewHolder.deviceTypeTextView = (TextView) convertView.findViewById(R.id.tv_device_type);
        viewHolder.checkedRadioButton = (RadioButton) convertView.findViewById(R.id.rb_checked);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      HardwareType type = this.getItem(position);
      viewHolder.deviceTypeImageView.setBackgroundResource(deviceHardwareTypeUtil
          .getOnlineDeviceDrawId(type.getIndex()));

      String strType =
          deviceHardwareTypeUtil
              .getHardTypeName(getApplicationContext(), type.getType());
      viewHolder.deviceTypeTextView.setText(strType);
      // 如果设备类型一样，则选中
      boolean checked = currentPosition == -1
          ? type.getType().equals(strDeviceType) : position == currentPosition;
      // Before any selection, a row is checked when its type equals strDeviceType; after that,
      // only the row at currentPosition is checked. Example: an incoming TV type with no click
      // checks row 4 and sets currentPosition to 4, so later redraws go by position.
      if (checked) {
        checkedRadioButton = viewHolder.checkedRadioButton;
        currentPosition = position;
      }
      viewHolder.checkedRadioButton.setChecked(checked);

      // 没有选中项时，默认选择其它
      if (type == DeviceHardwareTypeUtil.HardwareType.OTHER && checkedRadioButton == null) {
        // Applies only while no row has claimed the selection; OTHER is last in the list, so a
        // matching row drawn earlier keeps the check.
        viewHolder.checkedRadioButton.setChecked(true);
        checkedRadioButton = viewHolder.checkedRadioButton;
        currentPosition = position;
      }
      return convertView;
    }
  }

  /**
   * Caches one row's child views and is stored as that row view's tag.
   */
  private static class ViewHolder {
    ImageView deviceTypeImageView;

    TextView deviceTypeTextView;

    RadioButton checkedRadioButton;
  }
}
