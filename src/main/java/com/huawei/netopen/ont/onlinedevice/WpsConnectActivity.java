/*
 * Drives WPS pairing of a device through a presenter that calls back via the WpsConnectUI methods.
 * showStartOrSearch swaps between a start panel and a search panel. showSence switches among the
 * waiting, connecting, success and failure states, starting or stopping the radar animation and a
 * two-minute countdown. While connecting, each timer tick shows the remaining mm:ss and, when the
 * seconds end in 0, asks the presenter for a connected device; if the timer runs out, the failure
 * state is shown. setSuccessAction fills the success card and makes it open the device detail
 * screen. isWpsSearche, set in showStartOrSearch, decides what the bottom button and back
 * navigation do.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.ont.presenter.WpsConnectPresenter;
import com.huawei.netopen.ont.presenter.impl.WpsConnectPresenterImpl;
import com.huawei.netopen.ont.presenter.ui.WpsConnectUI;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.RadarEffectView;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * WPS配对界面
 */
public class WpsConnectActivity extends UIActivity implements View.OnClickListener, WpsConnectUI {

  /**
   * WPS配置状态
   *
   * 等待配置
   */
  public static final int SENCEDEFAULT = 0;

  /**
   * WPS配置状态
   *
   * 正在配置
   */
  public static final int SENCECONNECTING = 1;

  /**
   * WPS配置状态
   *
   * 配置成功
   */
  public static final int SENCECONNECTSUCCCESS = 2;

  /**
   * WPS配置状态
   *
   * 配置失败
   */
  public static final int SENCECONNECTFAIL = 3;

  private WpsConnectPresenter wpsConnectPresenter;

  private TextView topCenter;

  private View wpsStart;

  private View wpsSearch;

  private RadarEffectView radarEffectView;

  private Button wpsBack;

  private TextView wpsShow;

  private MyCountDownTimer myCountDownTimer;

  /**
   * In seconds; onCreate multiplies it by countDownInterval in milliseconds, giving 120 * 1000 =
   * 120000 ms, or two minutes.
   */
  private int countDownDuration = 120;

  private int countDownInterval = 1000;

  /**
   * Holds the last value given to showStartOrSearch: true while the search panel is shown.
   */
  private boolean isWpsSearche;

  private View senceConnecting;

  private View senceConnectFail;

  private View senceConnectSucess;

  private ImageView ivWpsDev;

  private TextView tvDevName;

  private TextView tvDevAccess;

  private Dialog mDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wps_connect);
    wpsConnectPresenter = new WpsConnectPresenterImpl(this);
    wpsConnectPresenter.onCreate();
    myCountDownTimer =
        new MyCountDownTimer(countDownDuration * countDownInterval, countDownInterval);
    initView();
  }

  /**
   * 初始化方法
   */
  private void initView() {
    View topDefault = findViewById(R.id.top_wps);
    topCenter = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
    topCenter.setText(R.string.wps_connect);
    wpsStart = findViewById(R.id.sl_wps_start);
    wpsSearch = findViewById(R.id.ll_wps_search);
    ImageView topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
    wpsBack = (Button) findViewById(R.id.bt_wps_back);
    radarEffectView = (RadarEffectView) findViewById(R.id.ref_wps);
    radarEffectView.setHaveInnerCircleLine(false);
    radarEffectView.setInnerCircleColor(R.color.wps_inner_circle);
    radarEffectView.setMiddleCircleColor(R.color.wps_middle_circle);
    radarEffectView.setCylindricalColor(R.color.wps_cylindrical);
    wpsShow = (TextView) findViewById(R.id.tv_wps_show);
    topLeftBtn.setOnClickListener(this);
    wpsBack.setOnClickListener(this);
    radarEffectView.setOnClickListener(this);

    senceConnecting = findViewById(R.id.ll_wps_sence1);
    senceConnectSucess = findViewById(R.id.ll_wps_sence2);
    senceConnectFail = findViewById(R.id.ll_wps_sence3);

    ivWpsDev = (ImageView) findViewById(R.id.iv_wps_device);
    tvDevName = (TextView) findViewById(R.id.tv_wps_device_name);
    tvDevAccess = (TextView) findViewById(R.id.tv_wps_access);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.topdefault_leftbutton:
        doBack();
        break;
      case R.id.bt_wps_back:
        // 退出到我的设备、或则取消WPS配置，重新按钮取消
        // isWpsSearche为true, 表示wps配置界面，反之即时WPS配置
        if (isWpsSearche) {
          // 取消按钮显示表示正处于wps搜索中
          String backShow = wpsBack.getText().toString().trim();
          // The button label tells whether a search is running, because showSence sets it to
          // cancel only in the connecting state.
          if (this.getResources().getString(R.string.cancel).equals(backShow)) {
            wpsConnectPresenter.cancel();
            showSence(SENCEDEFAULT);
          } else {
            finish();
          }
        } else {
          // 即使WPS开启开关
          wpsConnectPresenter.setWpsStatus(isWpsSearche);
        }

        break;
      case R.id.ref_wps:
        // Taps are ignored while the radar is animating, so the countdown is not restarted
        // mid-search.
        if (!radarEffectView.isStart()) {
          if (isWpsSearche) {
            wpsConnectPresenter.setWpsStatus(isWpsSearche);
          }
          showSence(SENCECONNECTING);
        }
        break;
      default:
        break;
    }

  }

  @Override
  public void showStartOrSearch(boolean isWpsSearche) {
    if (isWpsSearche) {
      topCenter.setText(R.string.start_wps_connect);
      wpsStart.setVisibility(View.GONE);
      wpsSearch.setVisibility(View.VISIBLE);
      //开始搜索
      radarEffectView.performClick();
    } else {
      topCenter.setText(R.string.wps_connect);
      wpsStart.setVisibility(View.VISIBLE);
      wpsSearch.setVisibility(View.GONE);
      showSence(SENCEDEFAULT);
      wpsBack.setText(R.string.start_wps_instant);
    }
    // Assigned after performClick above, so that simulated click still sees the old value. Coming
    // from the start panel that value is false, so onClick skips setWpsStatus and only enters the
    // connecting state.
    this.isWpsSearche = isWpsSearche;
  }

  @Override
  public void showSence(int senceType) {
    // Each call first hides all three state panels and resets the button and status text, so each
    // case sets only what differs.
    senceConnecting.setVisibility(View.GONE);
    senceConnectSucess.setVisibility(View.GONE);
    senceConnectFail.setVisibility(View.GONE);
    senceConnectSucess.setClickable(false);

    wpsBack.setText(R.string.back_mydevices);
    wpsShow.setText(R.string.be_start);
    switch (senceType) {
      case SENCEDEFAULT:
        radarEffectView.stopAnimator();
        myCountDownTimer.cancel();
        break;
      case SENCECONNECTING:
        senceConnecting.setVisibility(View.VISIBLE);
        wpsBack.setText(R.string.cancel);
        // start() on a CountDownTimer begins the full two minutes again, even after an earlier
        // cancel.
        myCountDownTimer.start();
        radarEffectView.startAnimator();
        break;
      case SENCECONNECTSUCCCESS:
        radarEffectView.stopAnimator();
        myCountDownTimer.cancel();
        senceConnectSucess.setVisibility(View.VISIBLE);
        senceConnectSucess.setClickable(true);
        break;
      case SENCECONNECTFAIL:
        radarEffectView.stopAnimator();
        myCountDownTimer.cancel();
        senceConnectFail.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  @Override
  public void setSuccessAction(final DeviceInfo info) {
    final SmartUtil su = new SmartUtil();
    tvDevName.setText(su.changeName(info));
    tvDevAccess.setText(su.getConectType(info));
    // The icon depends on both the hardware type and the online flag of the found device.
    ivWpsDev.setImageResource(new DeviceHardwareTypeUtil()
        .getHardTypeDrawableId(info.getPrimaryHardwareType(), info.isOnline()));

    final Intent intent = new Intent(this, DeviceDetailActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("DeviceInfo", info);
    // The detail screen is told the device is online whatever info.isOnline() returns.
    bundle.putBoolean("isOnline", true);
    intent.putExtras(bundle);
    senceConnectSucess.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(intent);
      }
    });
  }

  @Override
  public void showOrHideDialog(boolean isShow) {
    if (isShow) {
      // Created once on first use and reused for later shows; hiding only dismisses it.
      if (mDialog == null) {
        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
      }
      mDialog.show();
    } else if (mDialog != null) {
      mDialog.dismiss();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean rst;
    // The hardware back key takes the same path as the top-left button and is always consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      doBack();
      rst = true;
    } else {
      rst = super.onKeyDown(keyCode, event);
    }
    return rst;
  }

  private void doBack() {
    // On the search panel, back returns to the start panel, and the presenter is cancelled only
    // while the radar is running.
    if (isWpsSearche) {
      // 显示WPS界面，退出到wps切换界面
      if (radarEffectView.isStart()) {
        wpsConnectPresenter.cancel();
      }
      showStartOrSearch(false);
    } else {
      // 直接退出到我的设备
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelled so onTick and onFinish do not keep touching views after the activity is destroyed.
    myCountDownTimer.cancel();
    wpsConnectPresenter.onDestoroy();
  }

  /**
   * WPS配对定时器，设置 两分钟还搜索不到认为配置失败
   */
  private class MyCountDownTimer extends CountDownTimer {
    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // The remaining time is formatted in UTC so only minutes and seconds show; for example,
      // 95000 ms reads 01:35.
      Date date = new Date(millisUntilFinished);
      SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      String time = sdf.format(date);
      wpsShow.setText(time);
      // Polls when the seconds end in 0, for example at 01:50 but not at 01:49, which is about
      // every ten seconds.
      if (time.endsWith("0")) {
        wpsConnectPresenter.getWpsConnectDev();
      }
    }

    @Override
    public void onFinish() {
      // Reached only if no other state cancelled the timer within the two minutes.
      showSence(SENCECONNECTFAIL);
    }

  }
}
