/*
 * Shows the messages of one category in a list and lets the user page back through older messages,
 * select and delete messages, or, for the FAMILYMESSAGE category, send new ones. The activity
 * builds its views from the model carried in the launching intent and gives that model to a
 * presenter. The presenter then reports back through the UI callbacks notifyDataChanged,
 * loadMoreMessage, refreshAsyncMsg, reset and the loading methods. After initView exactly one
 * adapter is non-null: the family adapter for FAMILYMESSAGE and the smart adapter for every other
 * type, and most handlers branch on which one it is. The open category's type and name ID stay in
 * shared preferences until onDestroy blanks them.
 */
package com.huawei.netopen.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.FamilyMessageAdapter;
import com.huawei.netopen.common.adapter.MessageSmartAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.XListViewHeader;
import com.huawei.netopen.ont.presenter.MsgSingleCategotyPresenter;
import com.huawei.netopen.ont.presenter.impl.MsgSingleCategotyPresenterImpl;
import com.huawei.netopen.ont.presenter.ui.MsgSingleCategoryUI;
import com.huawei.netopen.sc.R;

import java.util.List;

public class MessageCategoryActivity extends UIActivity implements MsgSingleCategoryUI, View.OnClickListener, TextWatcher, MsgOperateListener {
    private View back;

    private TextView delete;

    private TextView edit;

    private TextView leftText;

    private ListView messageLv;

    private Dialog mDialog;

    // 全家沟通消息列表适配器
    private FamilyMessageAdapter familyAdapter;

    // 其他类型消息列表适配器
    private MessageSmartAdapter smartAdapter;

    private EditText etSendmessage;

    private Button btnSend;

    private View decorView;

    private MessageCategoryModel model;

    private MsgSingleCategotyPresenter presenter;

    /**
     * Threshold for paging: a first load of 20 or more messages enables loading older ones, while
     * 12 messages leaves it off.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Header placed above the list while older messages may still be loaded.
     */
    private XListViewHeader mHeaderView;

    /**
     * Header height in pixels, converted from 60 dp in initView. It is also the top offset used to
     * restore the scroll position after a page loads.
     */
    private int mHeadViewHeight;

    /**
     * Keyboard state last reported by the layout listener, so the application is told only when
     * the state flips.
     */
    private boolean lastVisiable = false;

    /**
     * True while another page may exist. The scroll listener clears it before posting a load, so
     * repeated onScroll calls at the top queue only one request; the data callbacks set it again.
     */
    private boolean ifLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category);
        // The presenter must exist before onNewIntent, because initData calls setModel and
        // loadData on it.
        presenter = new MsgSingleCategotyPresenterImpl(this);
        presenter.onCreate();
        // The launch intent goes through the same path as any later intent delivered to this
        // activity.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    private void initData(Intent intent) {
        if (null != intent) {
            model = intent.getParcelableExtra("model");
            // Without a model extra the method returns before initView, so the views, adapters and
            // presenter are left unchanged.
            if (null == model) {
                return;
            }
            
            // Marks this category as the one currently open; onDestroy writes empty strings back.
            BaseSharedPreferences.setString("CURRENT_CATEGORYTYPE", model.getCategoryType());
            BaseSharedPreferences.setString("CURRENT_CATEGORYNAMEID", model.getCategoryNameID());
            
            // The views must be set up before loadData, because the data callbacks use messageLv
            // and the adapter that initView creates.
            initView();
            presenter.setModel(model);
            presenter.loadData();
        }
    }

    private void initView() {
        View titles = findViewById(R.id.msg_category_top);


        back = titles.findViewById(R.id.topdefault_leftbutton);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        
        leftText = (TextView) titles.findViewById(R.id.topdefault_lefttext);
        leftText.setText(R.string.all_choose);
        leftText.setVisibility(View.GONE);
        leftText.setOnClickListener(this);
        
        delete = ((TextView) findViewById(R.id.tv_msg_category_delete));
        delete.setText(getResources().getString(R.string.delete_button_text) + "(0)");
        delete.setOnClickListener(this);

        TextView title = ((TextView) titles.findViewById(R.id.topdefault_centertitle));

        // Kept final because the touch listener below reads it.
        final String categoryType = model.getCategoryType();
        
        // APP takes its title from the model's own name, and any type not listed falls back to the
        // system title.
        switch (categoryType) {
            case "SYSTEM":
                title.setText(R.string.app_catname);// 系统信息
                break;
            case "SMARTSCENE":
                title.setText(R.string.app_scence);// 智能场景信息
                break;
            case "SMARTDEVICE":
                title.setText(R.string.app_device);// 智能设备信息
                break;
            case "FAMILYMESSAGE":
                title.setText(R.string.app_family_message);// 全家沟通
                break;
            case "HOMENETWORK":
                title.setText(R.string.my_family_network);// 家庭网络信息
                break;
            case "HOMESTORAGE":
                title.setText(R.string.app_familysave);// 家庭储存信息
                break;
            case "APP":
                title.setText(model.getCategoryName());
                break;
            default:
                title.setText(R.string.app_catname);// 系统信息
                break;
        }
        
        mHeaderView = new XListViewHeader(this);
        mHeadViewHeight = Util.dip2px(MessageCategoryActivity.this, 60);
        
        messageLv = (ListView) findViewById(R.id.lv_msg_category);
        messageLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging fires only when more may exist and row 0, the header, is visible, which
                // means the user has scrolled to the very top.
                if (ifLoadMore) {
                    if (firstVisibleItem == 0) {
                        ifLoadMore = false;
                        // The load waits 1000 ms. It checks presenter for null because onDestroy
                        // clears it and the delayed task can run afterwards.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (presenter != null) {
                                    presenter.loadData();
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });
        messageLv.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the family screen has an input box, so only there does touching the list
                // hide a keyboard the application reports as shown. Returning false lets the list
                // still scroll normally.
                if ("FAMILYMESSAGE".equals(categoryType) && BaseApplication.getInstance().isSoftInputState()) {
                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(messageLv.getWindowToken(), 0);
                }
                return false;
            }
            
        });
        edit = ((TextView) titles.findViewById(R.id.topdefault_righttext));
        edit.setText(R.string.control_etidor);
        
        // The family branch shows the bottom send bar, caps input at 500 characters, and watches
        // layout changes on the decor view to track the keyboard.
        if ("FAMILYMESSAGE".equals(categoryType)) { // 为全家沟通消息类型时，不需要编辑操作,底部有发消息的功能
            findViewById(R.id.rl_category_bottom).setVisibility(View.VISIBLE);
            smartAdapter = null;
            edit.setVisibility(View.GONE);

            btnSend = (Button) findViewById(R.id.btn_category_send);
            btnSend.setOnClickListener(this);
            etSendmessage = (EditText) findViewById(R.id.et_category_sendmessage);
            etSendmessage.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(500)
            });
            etSendmessage.addTextChangedListener(this);

            familyAdapter = new FamilyMessageAdapter();
            familyAdapter.setMsgOperateListener(this);

            // decorView is set only in this branch, which is why onDestroy checks it for null
            // before removing the listener.
            decorView = getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        } else {
            findViewById(R.id.rl_category_bottom).setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            familyAdapter = null;
            
            smartAdapter = new MessageSmartAdapter(this);
            smartAdapter.setMsgOperateListener(this);
            edit.setOnClickListener(this);
        }
    }

    @Override
    public void notifyDataChanged(List<MessageModel> models) {
        // For example, 20 models turn paging on and add the header; the header-count check keeps
        // it from being added twice. With 12 models paging stays off.
        ifLoadMore = models.size() >= PAGE_SIZE;
        if (ifLoadMore && messageLv.getHeaderViewsCount() == 0) {
            messageLv.addHeaderView(mHeaderView);
            mHeaderView.setVisiableHeight(mHeadViewHeight);
        }
        if (null != smartAdapter) {
            smartAdapter.setData(models);
            messageLv.setAdapter(smartAdapter);
            // Setting the adapter again scrolls back to the top, so selecting index size - 1 moves
            // the list toward the end.
            messageLv.setSelection(models.size() - 1);
        } else if (null != familyAdapter) {
            familyAdapter.setData(models);
            messageLv.setAdapter(familyAdapter);
            messageLv.setSelection(models.size() - 1);
        }
    }

    @Override
    public void loadMoreMessage(List<MessageModel> models, int position) {
        // position decides whether paging stays on and is also the row to return to. With 20,
        // paging stays on; with 7, paging turns off and the header collapses to zero height. With
        // 0, the list is left untouched.
        ifLoadMore = position >= PAGE_SIZE;
        if (!ifLoadMore) {
            mHeaderView.setVisiableHeight(0);
        }
        if (position > 0) {
            if (null != smartAdapter) {
                smartAdapter.setData(models);
                messageLv.setAdapter(smartAdapter);
                // Placing that row mHeadViewHeight pixels below the top keeps the user where they
                // were once the older rows are inserted above.
                messageLv.setSelectionFromTop(position, mHeadViewHeight);
            } else if (null != familyAdapter) {
                familyAdapter.setData(models);
                messageLv.setAdapter(familyAdapter);
                messageLv.setSelectionFromTop(position, mHeadViewHeight);

            }
        }
    }

    @Override
    public void refreshAsyncMsg(MessageModel model) {
        if (null != smartAdapter) {
            // The first visible row, minus header and footer counts and clamped at 0, is
            // remembered because setAdapter scrolls back to the top. Only the smart list is
            // refreshed here.
            int position = messageLv.getFirstVisiblePosition() - messageLv.getHeaderViewsCount() - messageLv.getFooterViewsCount();
            if (position < 0) {
                position = 0;
            }
            smartAdapter.replaceModel(model);
            messageLv.setAdapter(smartAdapter);
            messageLv.setSelection(position);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the application the app is in the foreground; onStop sets it back to background.
        BaseApplication.getInstance().setBackground(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApplication.getInstance().setBackground(true);
    }

    /**
     * Activity销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseSharedPreferences.setString("CURRENT_CATEGORYTYPE", "");
        BaseSharedPreferences.setString("CURRENT_CATEGORYNAMEID", "");
        if (decorView != null) {
            // Removes the keyboard listener added in the family branch of initView.
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
        presenter.onDestoroy();
        // Nulled after onDestoroy so that a delayed paging task that is still pending does
        // nothing.
        presenter = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastClick reports as too quick are ignored.
        if (!Util.isFastClick()) {
            switch (v.getId()) {
                case R.id.topdefault_leftbutton:
                    this.finish();
                    break;
                case R.id.topdefault_righttext:// 点击编辑按钮
                    if (smartAdapter != null) {
                        // Toggling edit mode rebinds the adapter, so the visible row is remembered
                        // and restored. The title bar then swaps the back button for the
                        // select-all text, and the delete counter resets to 0 and shows only in
                        // edit mode.
                        int position = messageLv.getFirstVisiblePosition() - messageLv.getHeaderViewsCount() - messageLv.getFooterViewsCount();
                        if (position < 0) {
                            position = 0;
                        }
                        smartAdapter.setEdit(!smartAdapter.isEdit());
                        messageLv.setAdapter(smartAdapter);

                        messageLv.setSelection(position);
                        edit.setText(smartAdapter.isEdit() ? R.string.cancel : R.string.control_etidor);
                        delete.setText(getResources().getString(R.string.delete_button_text) + "(0)");
                        delete.setVisibility(smartAdapter.isEdit() ? View.VISIBLE : View.GONE);
                        back.setVisibility(smartAdapter.isEdit() ? View.GONE : View.VISIBLE);
                        leftText.setVisibility(smartAdapter.isEdit() ? View.VISIBLE : View.GONE);
                        if(smartAdapter.isEdit()){
                            leftText.setText(R.string.all_choose);
                        }
                    }
                    break;
                case R.id.topdefault_lefttext:
                    if(smartAdapter != null){
                        // The label comes from the state before the toggle: if every item is
                        // checked now, the label returns to select-all, because the next line
                        // unchecks them all.
                        leftText.setText(smartAdapter.isCheckAll() ? R.string.all_choose : R.string.all_not_choose);
                        int position = messageLv.getFirstVisiblePosition() - messageLv.getHeaderViewsCount() - messageLv.getFooterViewsCount();
                        if (position < 0) {
                            position = 0;
                        }
                        smartAdapter.setCheckAll(!smartAdapter.isCheckAll());
                        messageLv.setAdapter(smartAdapter);
                        messageLv.setSelection(position);
                    }
                    break;
                case R.id.tv_msg_category_delete:// 点击删除按钮
                    if (smartAdapter != null) {
                        // If compute reports nothing to delete, a toast asks the user to check
                        // messages; otherwise the dialog opens with -1, meaning all checked
                        // messages.
                        if (smartAdapter.compute() <= 0) {
                            ToastUtil.show(BaseApplication.getInstance(), R.string.please_check_need_delete_msg);
                        } else {
                            showDeleteDialog(-1);
                        }
                    }
                    break;
                case R.id.btn_category_send:// 点击发送消息按钮
                    // The text is trimmed before sending, and the box is cleared at once
                    // regardless of the send result.
                    presenter.sendMessage(etSendmessage.getText().toString().trim());
                    etSendmessage.setText("");
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 根据输入框是否有内容切换发送按钮样式
        if (s.length() > 0) {
            btnSend.setBackgroundResource(R.drawable.bg_loginbtn);
            btnSend.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnSend.setBackgroundResource(R.drawable.message_btn_bg);
            btnSend.setTextColor(getResources().getColor(R.color.black50));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onLongClick(int position) {
        // A 50 ms vibration confirms the long press before asking to delete the single message at
        // that position.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        showDeleteDialog(position);
    }

    @Override
    public void onCheckedNum(int num) {
        // The count comes from the adapter, for example "(3)" when three messages are checked.
        delete.setText(getResources().getString(R.string.delete_button_text) + "(" + num + ")");
    }

    /**
     * 删除消息对话框
     * 
     * @param position 消息位置，小于0时删除所有选中的消息
     * 
     */
    private void showDeleteDialog(final int position) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setTitle(R.string.speedup_dialog_title);
        builder.setMessage(R.string.confirm_delete_message);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog is shown before the presenter call; dismissLoading is the
                // callback that hides it.
                showLoading();
                dialog.dismiss();
                // A negative position means delete the checked messages in the smart adapter's
                // data, which only the delete button requests. A long press passes the message's
                // own index.
                if(position < 0){
                    presenter.deleteCheckedMsg(smartAdapter.getData());
                }else{
                    presenter.deleteMsgByPostion(position);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AppBasicDialog deleteDialog = builder.create();
        // Not cancelable, so only the two buttons close it.
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }

    /**
     * 监听软键盘的显示状态
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visibleFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            // Compares the visible window height with the decor height. For example, 600 of 1000
            // gives 0.6, which is below 0.8 and counts as keyboard shown, while 950 gives 0.95 and
            // counts as hidden.
            int screenHeight = visibleFrame.bottom - visibleFrame.top;
            int decorHeight = decorView.getHeight();
            boolean softInputState = ((double)screenHeight / decorHeight) < 0.8;
            // The XOR is true only when the state changed, so unchanged layouts do not call into
            // the application.
            if (lastVisiable ^ softInputState) {
                lastVisiable = softInputState;
                BaseApplication.getInstance().setSoftInputState(lastVisiable);
            }
        }
    };

    @Override
    public void showLoading() {
        // The dialog is created once and reused on later calls.
        if (null == mDialog) {
            mDialog = RestUtil.createLoadingDialog(MessageCategoryActivity.this, getString(R.string.loading));
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (null != mDialog)
            mDialog.dismiss();
    }

    @Override
    public void reset() {
        if(null != smartAdapter){
            // After a deletion, an empty list closes the screen. Otherwise edit mode ends and the
            // title bar returns to its normal state.
            if(smartAdapter.getData().isEmpty()){ //数据被删掉了，返回上一页
                finish();
            }else{
                smartAdapter.setEdit(false);
                messageLv.setAdapter(smartAdapter);
                edit.setText(R.string.control_etidor);
                delete.setText(getResources().getString(R.string.delete_button_text) + "(0)");
                delete.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                leftText.setVisibility(View.GONE);
            }
            
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode && data != null){
            // A result from another screen carries the changed row's index and model; when
            // msgPosition is missing it defaults to -1, so the update is skipped.
            int position = data.getIntExtra("msgPosition", -1);
            MessageModel msgModel = data.getParcelableExtra("model");
            if(smartAdapter != null && position >= 0){
                smartAdapter.setModel(position,msgModel);
                // Invalidating the data set redraws the replaced row before the list scrolls to
                // it.
                smartAdapter.notifyDataSetInvalidated();
                messageLv.setSelection(position);
            }
        }
       
    }
}
