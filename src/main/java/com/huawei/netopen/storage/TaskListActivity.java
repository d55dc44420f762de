/*
 * Shows transfer tasks in three tabs (uploads, downloads and finished), backed by the lists held
 * in a shared TaskListManager. The tab index in currentPage picks which manager list is copied
 * into listItem, the list the TaskListAdapter draws. Tab clicks, swipe ends, the startup handler
 * message and matching broadcasts all rebuild listItem through setTabSelection. A swipe delete
 * removes the task's row from TB_UPLOAD_TASK or TB_DOWNLOAD_TASK by uuid, then drops it from
 * listItem and from the manager list at the same position. Header and footer popups serve a
 * multi-select mode that viewChanged ends, and currentPage is carried across recreation in the
 * saved state.
 */
package com.huawei.netopen.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.TaskListAdapter;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.task.DownloadTask;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.swipemenulistview.SwipeMenuItem;
import com.huawei.netopen.common.view.swipemenulistview.SwipeMenuList;
import com.huawei.netopen.common.view.swipemenulistview.SwipeMenuListView;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.speedup.SmartSpeedUpActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack {
    
    private TaskListAdapter adapter;
    private TextView uploadTab;
    private TextView downloadTab;
    private TextView finishTab;
    private TextView tvExpericeNow;
    private SwipeMenuListView mSwipMenuListView;
    private TextView headerCancle;
    private TextView headSelectNum;
    private TextView headerSelectAll;
    private PopupWindow headerPop;
    private PopupWindow footPop;
    private LinearLayout delete;
    private View footPopview;
    private View headerPopview;
    private View topdefault;
    private ImageView topleftButton;
    private TextView topcenterTitle;
    private UpDownLoadReceiver upDownLoadReceiver;
    /**
     * Tasks marked for the footer delete action; its click handler removes each of them from
     * listItem and then empties this list.
     */
    private List<SingleTask> selectDelItemList = new ArrayList<>();

    /**
     * Rows the adapter draws; the adapter gets this same list object. setTabSelection refills it
     * from one manager list, so changes made here reach the manager only where they are copied
     * over by hand, as the swipe delete does.
     */
    private List<SingleTask> listItem = new ArrayList<>();
    private TextView downloadAddressTip;

    private TextView speedupInfo;
    /**
     * Shared source of the three task lists (upTaskList, downTaskList, completeTaskList); listItem
     * is always rebuilt from one of them.
     */
    private TaskListManager taskListManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecloud_task_list);

        taskListManager = TaskListManager.getIntance(TaskListActivity.this);
        upDownLoadReceiver = new UpDownLoadReceiver();
        // 设置广播action过滤条件
        IntentFilter filter = new IntentFilter();
        // Upload and download each have two actions; the receiver refreshes only when the action's
        // direction matches the open tab. The registration here pairs with the unregister in
        // onDestroy.
        filter.addAction("action_down_data_complete");
        filter.addAction("action_down_task_complete");
        filter.addAction("action_up_data_complete");
        filter.addAction("action_up_task_complete");
        registerReceiver(upDownLoadReceiver, filter);
        // 初始化
        topdefault = findViewById(R.id.telecom_topdefault_includ);
        topleftButton = (ImageView) topdefault.findViewById(R.id.topdefault_leftbutton);
        topleftButton.setOnClickListener(this);
        topcenterTitle = (TextView) topdefault.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.trans_list);
        uploadTab = (TextView) findViewById(R.id.uploadList_tab);
        downloadTab = (TextView) findViewById(R.id.downloadList_tab);
        finishTab = (TextView) findViewById(R.id.finishList_tab);
        tvExpericeNow = (TextView) findViewById(R.id.immediately_experience);
        tvExpericeNow.setOnClickListener(this);
        tvExpericeNow.setVisibility(View.GONE);
        uploadTab.setOnClickListener(this);
        downloadTab.setOnClickListener(this);
        finishTab.setOnClickListener(this);
        // 长按已完成tab时清空已完成任务记录
        finishTab.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only acts on the finished tab (index 2). Each shown task is deleted from the
                // table for its type by uuid, and rows of any other type are skipped.
                if (currentPage == 2) {
                    // One open/close pair wraps the whole loop, not each delete.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    for (int i = 0; i < listItem.size(); i++) {
                        SingleTask singleTask = listItem.get(i);
                        if (singleTask instanceof DownloadTask) {
                            DownloadTask downloadTask = (DownloadTask) singleTask;
                            db.delete("TB_DOWNLOAD_TASK", "uuid=?", new String[] { downloadTask.id });
                        } else if (singleTask instanceof UploadTask) {
                            UploadTask uploadTask = (UploadTask) singleTask;
                            db.delete("TB_UPLOAD_TASK", "uuid=?", new String[] { uploadTask.id });
                        }
                    }
                    DatabaseManager.getInstance().closeDatabase();
                    // Both the manager list and the displayed list are emptied, so a later
                    // setTabSelection(2) cannot bring the cleared rows back.
                    taskListManager.completeTaskList.clear();
                    listItem.clear();
                    adapter.notifyDataSetChanged();
                    ToastUtil.show(TaskListActivity.this, " delete complete task record sqlite sucess");
                }
                // Returning false does not consume the long press.
                return false;
            }
        });
        downloadAddressTip = (TextView) findViewById(R.id.tv_download_address_tip);
        speedupInfo = (TextView) findViewById(R.id.upload_speedup_info);
        speedupInfo.setVisibility(View.GONE);
        mSwipMenuListView = (SwipeMenuListView) findViewById(R.id.task_list);
        // 默认选中上传列表
        uploadTab.setBackgroundResource(R.drawable.tab_tasklist_left_select);
        // The header popup must exist first, because initFooterPopwindow also calls a method on
        // headerPop.
        initHeaderPopwindow();
        initFooterPopwindow();

        // The adapter holds listItem by reference, so every setTabSelection refill shows up after
        // notifyDataSetChanged.
        adapter = new TaskListAdapter(TaskListActivity.this, listItem, new TaskListAdapterOnStateChangeListener());
        // Doing is used for the upload and download tabs and Complete for the finished tab; the
        // click handlers use this value to tell which tab is showing.
        adapter.adapterType = TaskListAdapter.AdapterType.Doing;
        mSwipMenuListView.setAdapter(adapter);

        mSwipMenuListView.setOnMenuItemClickListener(swipMenuItemClickListener);
        SwipeMenuListView.SwipeMenuCreator menuCreator = new SwipeMenuListView.SwipeMenuCreator() {

            @Override
            public void create(SwipeMenuList menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground( new ColorDrawable( Color.rgb( 0xF9, 0x3F, 0x25 )));
                // Converts 90 dp to pixels for the current screen; for example, at a density of
                // 2.0 the delete button is 180 px wide.
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
                deleteItem.setIcon(R.drawable.device_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        mSwipMenuListView.setMenuCreator(menuCreator);
        mSwipMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
                // After each swipe gesture the current tab's rows are rebuilt from the manager
                // list.
                setTabSelection(currentPage);
            }
        });

        BaseHandler<TaskListActivity> handler = new BaseHandler<>(this);
        // The message carries currentPage, but callBack reads the field, which may be restored by then.
        handler.sendEmptyMessage(currentPage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onRestoreInstanceState reads back.
        outState.putInt("currentPage", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, before the message queued there is handled, so
        // callBack opens the restored tab rather than the default 0.
        currentPage = savedInstanceState.getInt("currentPage");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Tab index: 0 upload, 1 download, 2 finished. It starts at 0 when no saved state exists.
     */
    private int currentPage = 0;
    private SwipeMenuListView.OnMenuItemClickListener swipMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenuList menu, int index) {
            // listItem is a copy of the current tab's manager list in the same order, so one
            // position addresses both. For example, swiping row 2 on the download tab deletes
            // listItem[2] and downTaskList[2].
            SingleTask td = listItem.get(position);
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            if (td instanceof UploadTask) {
                UploadTask ut = (UploadTask) td;
                int count = db.delete("TB_UPLOAD_TASK", "uuid=?", new String[] { ut.id });
                Logger.debug("", "count = " + count);
            } else if (td instanceof DownloadTask) {
                DownloadTask dt = (DownloadTask) td;
                int count = db.delete("TB_DOWNLOAD_TASK", "uuid=?", new String[] { dt.id });
                Logger.debug("", "count = " + count);
            }
            DatabaseManager.getInstance().closeDatabase();
            listItem.remove(position);
            // -1 marks that no row's swipe menu is open, since the row that had it is gone.
            mSwipMenuListView.currentOpenPosition = -1;
            adapter.notifyDataSetChanged();
            switch (currentPage) {
                case 0:
                    // On the upload and download tabs the manager's task object gets state 4
                    // before it is dropped; finished tasks are only removed.
                    taskListManager.upTaskList.get(position).setTaskState(4);
                    taskListManager.upTaskList.remove(position);
                    break;
                case 1:
                    taskListManager.downTaskList.get(position).setTaskState(4);
                    taskListManager.downTaskList.remove(position);
                    break;
                case 2:
                    taskListManager.completeTaskList.remove(position);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                goBack(v);
                break;
            case R.id.uploadList_tab:
                // Ignores the click when the upload tab is already showing: only the download tab
                // shows the address tip, and only the finished tab uses Complete mode.
                if (View.GONE == downloadAddressTip.getVisibility() && TaskListAdapter.AdapterType.Doing == adapter.adapterType) {
                    return;
                }
                adapter.adapterType = TaskListAdapter.AdapterType.Doing;
                // Closes any open swipe menu before the rows change, so it is not left on a
                // different task.
                mSwipMenuListView.clearSwipMenuState();
                mSwipMenuListView.currentOpenPosition = -1;
                setTabSelection(0);
                adapter.notifyDataSetChanged();
                Logger.debug("listItem is ", "upload " + listItem.size());
                break;
            case R.id.downloadList_tab:
                // The tip is visible only on the download tab, so clicking that tab again does
                // nothing.
                if (View.VISIBLE != downloadAddressTip.getVisibility()) {
                    adapter.adapterType = TaskListAdapter.AdapterType.Doing;
                    mSwipMenuListView.clearSwipMenuState();
                    mSwipMenuListView.currentOpenPosition = -1;
                    setTabSelection(1);
                    adapter.notifyDataSetChanged();
                    Logger.debug("listItem is ", "download " + listItem.size());
                }
                break;
            case R.id.finishList_tab:
                // Complete mode belongs only to the finished tab, so a repeat click is ignored.
                if (TaskListAdapter.AdapterType.Complete != adapter.adapterType) {
                    adapter.adapterType = TaskListAdapter.AdapterType.Complete;
                    mSwipMenuListView.clearSwipMenuState();
                    mSwipMenuListView.currentOpenPosition = -1;
                    setTabSelection(2);
                    adapter.notifyDataSetChanged();
                    Logger.debug("listItem is ", "finished " + listItem.size());
                }
                break;
            case R.id.immediately_experience:
                // Opens the speed-up screen; this button is hidden in onCreate and nothing in this
                // class shows it.
                startActivity(new Intent(TaskListActivity.this, SmartSpeedUpActivity.class));
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * 
     * @param index
     *            每个tab页对应的下标。0表示上传，1表示下载，2表示已完成。
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // The list is emptied first, so it holds exactly one manager list afterwards. An index
        // outside 0–2 leaves it empty with no tab highlighted and no adapter notify.
        listItem.clear();
        // Set before the switch, so the receiver and callBack see the new tab at once.
        currentPage = index;
        switch (index) {
            case 0:
                downloadAddressTip.setVisibility(View.GONE);
                // 设置上传tab各种状态
                uploadTab.setTextColor(getResources().getColor(R.color.white));
                uploadTab.setBackgroundResource(R.drawable.tab_tasklist_left_select);
                speedupInfo.setText(getString(R.string.upload_speedup_info));
                listItem.addAll(taskListManager.upTaskList);
                adapter.notifyDataSetChanged();

                break;
            case 1:
                // 设置下载tab各种状态
                downloadAddressTip.setVisibility(View.VISIBLE);
                downloadTab.setTextColor(getResources().getColor(R.color.white));
                downloadTab.setBackgroundResource(R.drawable.tab_tasklist_center_select);
                speedupInfo.setText(getString(R.string.download_speedup_info));
                listItem.addAll(taskListManager.downTaskList);
                adapter.notifyDataSetChanged();

                break;
            case 2:
                downloadAddressTip.setVisibility(View.GONE);
                finishTab.setTextColor(getResources().getColor(R.color.white));
                finishTab.setBackgroundResource(R.drawable.tab_tasklist_right_select);
                // Unlike the other two tabs, this one leaves the address tip hidden and keeps the
                // speed-up text from the previous tab.
                listItem.addAll(taskListManager.completeTaskList);
                adapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * 清除所有的选中状态。
     */
    @SuppressWarnings("deprecation")
    private void clearSelection() {
        // Resets all three tabs to the default colour and drawable; setTabSelection then
        // highlights only the chosen one.
        uploadTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
        uploadTab.setBackgroundResource(R.drawable.tab_tasklist_left_default);

        downloadTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
        downloadTab.setBackgroundResource(R.drawable.tab_tasklist_center_default);

        finishTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
        finishTab.setBackgroundResource(R.drawable.tab_tasklist_right_default);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(upDownLoadReceiver);
        super.onDestroy();
    }

    /**
     * Method description:get Header Popwindow View
     */
    public void initHeaderPopwindowView() {
        headerPopview = LayoutInflater.from(this).inflate(R.layout.popupwindow_selectheader_another, null);
        headSelectNum = (TextView) headerPopview.findViewById(R.id.selected_num);
        // The selected count is shown as text and starts at "0".
        this.headSelectNum.setText("0");
        headerCancle = (TextView) headerPopview.findViewById(R.id.select_cancle);
        headerCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel resets the count, leaves selection mode through viewChanged and makes the
                // three tabs clickable again.
                headSelectNum.setText("0");
                viewChanged();
                // 设置点击状态
                uploadTab.setClickable(true);
                downloadTab.setClickable(true);
                finishTab.setClickable(true);
            }

        });
        headerSelectAll = (TextView) headerPopview.findViewById(R.id.select_all);
        headerSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks every shown task as selected, so the count equals the row count; for
                // example, 5 rows give "5".
                for (SingleTask td : listItem) {
                    td.setSeleced(true);

                }
                adapter.notifyDataSetChanged();
                headSelectNum.setText(Integer.toString(listItem.size()));
            }
        });
    }

    private void initHeaderPopwindow() {
        this.initHeaderPopwindowView();
        headerPop = new PopupWindow(headerPopview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-focusable popup leaves key events with the activity, which is why onBackPressed
        // can close it.
        headerPop.setFocusable(false);
        headerPop.setOutsideTouchable(false);
        headerPop.update();
        headerPop.setTouchInterceptor(null);
        headerPop.setBackgroundDrawable(new PaintDrawable());

    }

    public void initFooterPopwindowView() {
        footPopview = LayoutInflater.from(this).inflate(R.layout.popupwindow_tasklist_operate, null);
        delete = (LinearLayout) footPopview.findViewById(R.id.foot_delete);
        delete.setClickable(true);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // List.remove(Object) removes the first element equal to each chosen task from the
                // displayed list only; the manager lists and the database are not touched here.
                if (!selectDelItemList.isEmpty()) {
                    for (SingleTask td : selectDelItemList) {
                        listItem.remove(td);

                    }
                    selectDelItemList.clear();

                }
                viewChanged();
                uploadTab.setClickable(true);
                downloadTab.setClickable(true);
                finishTab.setClickable(true);
            }

        });

    }

    private void initFooterPopwindow() {
        this.initFooterPopwindowView();
        footPop = new PopupWindow(footPopview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footPop.setFocusable(false);
        footPop.setOutsideTouchable(false);
        footPop.update();
        headerPop.setTouchInterceptor(null);
        footPop.setBackgroundDrawable(new PaintDrawable());
    }

    /**
     * 关闭选择弹窗并清除列表项的选择状态。
     */
    public void viewChanged() {
        // Both popups are closed together, and every shown task loses its checkbox and selection
        // before one redraw.
        headerPop.dismiss();
        footPop.dismiss();

        for (SingleTask td : listItem) {
            td.setShowSelectBox(false);
            td.setSeleced(false);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        // While the header popup is showing, back leaves selection mode and restores the tabs
        // instead of closing the screen.
        if (headerPop.isShowing()) {
            this.headSelectNum.setText("0");
            viewChanged();
            // 设置点击状态
            uploadTab.setClickable(true);
            downloadTab.setClickable(true);
            finishTab.setClickable(true);
        } else {
            finish();
        }
    }

    private class UpDownLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both checks must hold: the action matches the open tab, and the list view reports
            // that notify is enabled. No action here refreshes the finished tab.
            if (currentPage == 0 && (intent.getAction().equals("action_up_data_complete") || intent.getAction().equals("action_up_task_complete"))) {
                if (mSwipMenuListView.isNotifyEnable()) {
                    setTabSelection(currentPage);
                }
            }
            if (currentPage == 1 && (intent.getAction().equals("action_down_data_complete") || intent.getAction().equals("action_down_task_complete"))) {
                if (mSwipMenuListView.isNotifyEnable()) {
                    setTabSelection(currentPage);
                }
            }
        }
    }

    /**
     * 状态改变监听（空实现）。
     */
    private static class TaskListAdapterOnStateChangeListener implements TaskListAdapter.OnStateChangeListener {
        @Override
        public void onStateChange(final int position) {
        }
    }

    @Override
    public void callBack(Message msg) {
        // This opens the current tab, which may have been restored from saved state.
        if (currentPage == 2) {
            // setTabSelection never changes adapterType, so a restored finished tab needs Complete
            // mode set here. Tabs 0 and 1 keep the Doing mode set in onCreate.
            adapter.adapterType = TaskListAdapter.AdapterType.Complete;
        }
        setTabSelection(currentPage);
    }
}
