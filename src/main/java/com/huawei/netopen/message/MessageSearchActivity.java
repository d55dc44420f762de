/*
 * Searches messages by keyword and an optional date range, leaving the query and paging to a
 * MessageSearchPresenter that reports back through showResult. The date pickers set startTime and
 * endTime, which default to 0 and Long.MAX_VALUE so an unset bound leaves that side open, and the
 * search button passes both as decimal strings with the trimmed keyword. Results replace the date
 * area with an XListView whose load-more gesture asks the presenter for the next page. When a
 * started activity returns a model with a list position, the adapter entry at that position is
 * replaced.
 */
package com.huawei.netopen.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.MessageSmartAdapter;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.XListView;
import com.huawei.netopen.message.wheelview.SelectDateDialog;
import com.huawei.netopen.ont.presenter.MessageSearchPresenter;
import com.huawei.netopen.ont.presenter.impl.MessageSearchPresenterImpl;
import com.huawei.netopen.ont.presenter.ui.MessageSearchUI;
import com.huawei.netopen.sc.R;

import java.util.List;

/**
 * 消息搜索
 */
public class MessageSearchActivity extends UIActivity implements MessageSearchUI,
        View.OnClickListener, XListView.IXListViewListener {
    
    /**
     * Label made visible with the chosen start date.
     */
    private TextView startTimeSelecte;
    
    /**
     * Label made visible with the chosen end date.
     */
    private TextView endTimeSelecte;
    
    /**
     * Start date text, showing a dash placeholder until a date is picked; clicking it also opens
     * the picker.
     */
    private TextView startTimeShow;
    
    /**
     * End date text, showing a dash placeholder until a date is picked; clicking it also opens the
     * picker.
     */
    private TextView endTimeShow;
    
    /**
     * Date selection area, hidden once results are shown.
     */
    private View selecteBlock;
    
    private View resultBlock;
    
    private XListView lvResult;
    
    private MessageSearchPresenter presenter;
    
    private MessageSmartAdapter mAdapter;
    
    /**
     * Lower search bound in milliseconds, the value the date dialog returns for the chosen start
     * day.
     */
    private long startTime;
    
    /**
     * Upper search bound in milliseconds, set to the last second of the chosen end day.
     */
    private long endTime;
    
    private EditText etKey;
    
    private TextView searchProcessTip;
    
    /**
     * Divider between the two dates, made visible once a date is picked while the selection area
     * is shown.
     */
    private View line;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_search);
        startTime = 0;
        endTime = Long.MAX_VALUE;
        
        // activity创建初始化
        presenter = new MessageSearchPresenterImpl(this);
        // The presenter is created before initView, so it exists before any click can reach it.
        presenter.onCreate();
        
        initView();
    }
    
    private void initView() {
        View topDefault = findViewById(R.id.msg_search_top);
        TextView title = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        title.setText(R.string.SearchText);
        View back = topDefault.findViewById(R.id.topdefault_leftbutton);
        back.setOnClickListener(this);
        // 搜索按钮
        View search = findViewById(R.id.fl_search_click);
        search.setOnClickListener(this);
        // 关键字输入
        etKey = (EditText)findViewById(R.id.et_search_key);
        etKey.setHint(R.string.pleaseInputVeryKey);
        
        line = findViewById(R.id.line_vertical_data_selecte);
        // 起始日期选择
        startTimeSelecte = (TextView)findViewById(R.id.tv_start_date_selecte);
        endTimeSelecte = (TextView)findViewById(R.id.tv_end_data_selecte);
        startTimeShow = (TextView)findViewById(R.id.tv_start_date_show);
        endTimeShow = (TextView)findViewById(R.id.tv_end_date_show);
        // 搜索处理中提示
        searchProcessTip = (TextView)findViewById(R.id.tv_msg_search_process_tip);
        
        startTimeShow.setText(" - - ");
        endTimeShow.setText(" - - ");
        
        View selecteBlockStart = findViewById(R.id.ll_start_date_selecte_block);
        selecteBlockStart.setOnClickListener(this);
        View selecteBlockEnd = findViewById(R.id.ll_end_date_selecte_block);
        selecteBlockEnd.setOnClickListener(this);
        
        startTimeShow.setOnClickListener(this);
        endTimeShow.setOnClickListener(this);
        
        // 选择区
        selecteBlock = findViewById(R.id.ll_date_selecte_block);
        // 显示区
        resultBlock = findViewById(R.id.ll_search_result_block);
        resultBlock.setVisibility(View.GONE);
        // 列表
        lvResult = (XListView)findViewById(R.id.lv_msg_search_result);
        lvResult.setXListViewListener(this);
        // Pull-to-refresh stays off; load-more is switched on or off per result in showResult.
        lvResult.setPullRefreshEnable(false);
        lvResult.setPullLoadEnable(false);
        mAdapter = new MessageSmartAdapter(this);
        lvResult.setAdapter(mAdapter);
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topdefault_leftbutton:
            finish();
            break;
        
        case R.id.fl_search_click:
            // 搜索
            String key = etKey.getText().toString().trim();
            // Unset bounds are sent as "0" and the decimal form of Long.MAX_VALUE.
            presenter.search(key, startTime + "", endTime + "");
            // 隐藏着输入法
            InputMethodManager manager = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
            // Closes the keyboard after the search is started.
            manager.hideSoftInputFromWindow(etKey.getWindowToken(), 0);
            break;
        
        case R.id.ll_start_date_selecte_block:
        case R.id.tv_start_date_show:
            // 起始日期选择
            showSelectDateDialog(true);
            break;
        
        case R.id.ll_end_date_selecte_block:
        case R.id.tv_end_date_show:
            // 结束日期选择
            showSelectDateDialog(false);
            break;
        
        default:
            break;
        }
        
    }
    
    /**
     * Builds a new dialog on each click; isStart picks which bound the confirmed date replaces.
     */
    private void showSelectDateDialog(final boolean isStart) {
        SelectDateDialog mSelectDateDialog = new SelectDateDialog(this);
        mSelectDateDialog.setOnClickListener(new SelectDateDialog.OnClickListener() {
            
            @Override
            public boolean onSure(int mYear, int mMonth, int mDay, long time) {
                String selecteTime = Util.getTimeStr(time);
                
                // 起始时间要小于等于结束时间,结束时间T23:59:59
                if (isStart) {
                    // A start later than the current end is rejected with a toast and returns
                    // true, leaving startTime unchanged.
                    if (time > endTime) {
                        ToastUtil.show(MessageSearchActivity.this, R.string.set_date_tip1);
                        return true;
                    }
                    
                    startTime = time;
                    startTimeSelecte.setVisibility(View.VISIBLE);
                    startTimeSelecte.setText(selecteTime);
                    startTimeShow.setText(selecteTime);
                    if (selecteBlock.getVisibility() == View.VISIBLE
                            && View.GONE == line.getVisibility()) {
                        line.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Moves to the last second of the chosen day: a day is 86,400,000 ms, and
                    // subtracting 1,000 puts dayEnd 86,399,000 ms after time, which is 23:59:59
                    // when time is that day's midnight.
                    long dayEnd = time + 24 * 60 * 60 * 1000 - 1000;
                    
                    // An end before the current start is rejected the same way, leaving endTime
                    // unchanged.
                    if (dayEnd < startTime) {
                        ToastUtil.show(MessageSearchActivity.this, R.string.set_date_tip2);
                        return true;
                    }
                    
                    endTime = dayEnd;
                    endTimeSelecte.setVisibility(View.VISIBLE);
                    endTimeSelecte.setText(selecteTime);
                    endTimeShow.setText(selecteTime);
                    if (selecteBlock.getVisibility() == View.VISIBLE
                            && View.GONE == line.getVisibility()) {
                        line.setVisibility(View.VISIBLE);
                    }
                }
                // Returns false once a date has been accepted and shown.
                return false;
            }
            
            @Override
            public boolean onCancel() {
                return false;
            }
        });
        mSelectDateDialog.show();
    }
    
    @Override
    public void showResult(String tip, List<MessageModel> data, boolean ifLoadMore, boolean isFirst) {
        // The presenter decides whether another page can be loaded.
        lvResult.setPullLoadEnable(ifLoadMore);
        
        selecteBlock.setVisibility(View.GONE);
        resultBlock.setVisibility(View.VISIBLE);
        
        lvResult.stopLoadMore();
        searchProcessTip.setText(tip);
        
        // Keeps the reader's place after load-more: with 20 items and row 19 as the first visible,
        // the index is clamped to 18 before the adapter is reset.
        int currentPosition = lvResult.getFirstVisiblePosition();
        if (currentPosition >= data.size() - 1) {
            currentPosition = data.size() - 2;
        }
        mAdapter.setData(data);
        // Setting the adapter again resets the scroll, which is why the position is restored
        // below.
        lvResult.setAdapter(mAdapter);
        // Goes to the top for a first search, a list already at the top, or fewer than 20 items;
        // otherwise it selects the row after the saved one, moved up by the footer height.
        if (isFirst || currentPosition == 0 || data.size() < 20) {
            lvResult.setSelection(0);
        }
        else {
            lvResult.setSelectionFromTop(currentPosition + 1, -lvResult.getFooterHeight());
        }
        
    }
    
    @Override
    public void onRefresh() {
    }
    
    @Override
    public void onLoadMore() {
        // Asks the presenter for the next page, which comes back through showResult.
        presenter.loadData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && data != null) {
            // Defaults to -1 when the extra is absent, which skips the update below.
            int msgPosition = data.getIntExtra("msgPosition", -1);
            MessageModel model = data.getParcelableExtra("model");
            if (mAdapter != null && msgPosition >= 0) {
                mAdapter.setModel(msgPosition, model);
                // Redraws the list with the replaced entry, then scrolls to that entry.
                mAdapter.notifyDataSetInvalidated();
                lvResult.setSelection(msgPosition);
            }
        }
    }

}
