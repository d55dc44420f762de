/*
 * Shows a full-screen dialog on a transparent window with a title and a grid of items built from a
 * list of maps through HomeGridDialogAdapter. The constructor builds the view at once, so the
 * title and listeners are set afterwards through the setters. The negative button runs the OK
 * path, which dismisses and then notifies the OK listener, while a tap on the outer container only
 * dismisses.
 */
package com.huawei.netopen.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.adapter.HomeGridDialogAdapter;
import com.huawei.netopen.sc.R;

import java.util.List;
import java.util.Map;

public class AppChoiceDialog extends Dialog implements View.OnClickListener {
  
  // 数据列表
  protected GridView mGridView;

  private RelativeLayout container;

  // 标题用
  protected TextView mTVTitle;
  // 取消、保存btn
  protected Button mButtonCancel;

  // 主要封装在gridView用
  private HomeGridDialogAdapter mGridAdapter;

  /**
   * Rows passed straight to the grid adapter; getDialogListItem reads them back by position.
   */
  private List<Map<String, Object>> mList = null;
  
  private Context context = null;
  
  public AppChoiceDialog(Context context, List<Map<String, Object>> list) {
    super(context);
    this.context = context;
    this.mList = list;
    initView(this.context);
  }
  
  @Override
  public void onClick(View v) {
    // Both checks run on every click, and the negative button leads to the OK path, not to cancel.
    if (R.id.negative_btn == v.getId()) {
      onButtonOK();
    }
    if (R.id.dialog_container == v.getId()) {
      dismiss();
    }
  }
  
  public void setTitle(String sTitle) {
    if (null != mTVTitle) {
      mTVTitle.setText(sTitle);
    }
  }
  
  private DialogInterface.OnClickListener mOkClickListener = null;

  /**
   * 设置确定按钮的监听
   */
  public void setOnOKButtonListener(DialogInterface.OnClickListener cl) {
    mOkClickListener = cl;
  }

  /**
   * 初始化View
   */
  protected void initView(Context context) {
    // Must come before setContentView, since window features cannot be requested after content is
    // added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.app_choice_dialog_layout);
    mTVTitle = (TextView) findViewById(R.id.dialog_title);
    mButtonCancel = (Button) findViewById(R.id.negative_btn);
    mButtonCancel.setOnClickListener(this);
    mGridView = (GridView) findViewById(R.id.appGridView);
    mGridAdapter = new HomeGridDialogAdapter(context, mList);
    mGridView.setAdapter(mGridAdapter);
    
    Window dialogWindow = getWindow();
    // The alpha byte of this ARGB value is zero, so the window background is fully transparent.
    ColorDrawable dw = new ColorDrawable(0x00FF00);
    
    dialogWindow.setBackgroundDrawable(dw);
    
    container= (RelativeLayout)findViewById(R.id.dialog_container);
    container.setOnClickListener(this);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)container.getLayoutParams();
    // Stretches the container to the size computed in setParams, from the display metrics.
    setParams(lp);
    container.setLayoutParams(lp);
    
  }
  
  /**
   * 设置GridView的监听
   *
   */
  public void setGridviewOnItemClickListener(AdapterView.OnItemClickListener itemClick) {
    this.mGridView.setOnItemClickListener(itemClick);
  }
  
  /**
   * 确定按钮和下面的响应
   */
  protected void onButtonOK() {
    // Dismisses first, then calls the listener with this dialog and a which value of 0.
    this.dismiss();
    
    if (null != mOkClickListener) {
      mOkClickListener.onClick(this, 0);
    }
  }
  
  /**
   * 取消按钮和下面的响应
   */
  protected void onButtonCancel() {
    this.dismiss();
  }
  
  /**
   * 得到对话框数据列表项
   *
   * @param position
   *            位置
   * @return Map<String, Object>
   */
  public Map<String, Object> getDialogListItem(int position){
    return mGridAdapter.getItem(position);
  }
  
  private void setParams(FrameLayout.LayoutParams lay)
  {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dm);
    
    Rect statusBarRect = new Rect();
    View decorView = getWindow().getDecorView();
    decorView.getWindowVisibleDisplayFrame(statusBarRect);
    
    // Height is the display height minus the top of the decor view's visible frame; for example, a
    // top of 72 on a 1920 pixel display gives 1848.
    lay.height = dm.heightPixels - statusBarRect.top;
    lay.width = dm.widthPixels;
  }
}
