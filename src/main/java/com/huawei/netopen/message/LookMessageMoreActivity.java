/*
 * Shows a paged list of stored messages matching the keyword, event type and time range passed in
 * the intent. The first page is fetched on a worker thread and added to the adapter, and its total
 * count is posted to the handler. callBack then dismisses the loading dialog, shows a summary and
 * attaches the adapter. Later pulls query MessageDao on the UI thread, with pageIndex and
 * loadState tracking which page was fetched last and in which direction.
 */
package com.huawei.netopen.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.MessageChatAdapter;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.XListView;
import com.huawei.netopen.sc.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LookMessageMoreActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack,
        XListView.IXListViewListener {
    private static final String TAG = LookMessageMoreActivity.class.getName();

    private static final String FAMILY_MSG = "CHAT";

    private static final String ALARM_MSG = "ALARM";

    /**
     * Message what code for the first search result; arg1 carries the total count.
     */
    private static final int SEARCHHISTORYMSG = 666;

    private static final int DEFAULTSTATE = 0;

    private static final int REFRESH = 1;

    private static final int LOADMORE = 2;

    private Dialog mDialog;

    private String startTime;

    private String endTime;

    private String like;

    private String eventType;

    private XListView messageMore;

    private MessageChatAdapter mAdapter;

    private int pageIndex = 0;

    /**
     * Direction of the last successful fetch: DEFAULTSTATE, REFRESH or LOADMORE. For REFRESH and
     * LOADMORE, the numeric value is also the smallest pageIndex that onRefresh will step back
     * from.
     */
    private int loadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_search_more);
        initDate();
    }

    private void initDate() {
        loadState = DEFAULTSTATE;
        Intent intent = getIntent();
        eventType = intent.getStringExtra("eventType");
        like = intent.getStringExtra("like");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        // The client id and token are handed to the adapter; a JSON error is only logged, and the
        // adapter gets the object as built so far.
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonReq.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        View defaultTop = findViewById(R.id.look_search_more_top);
        TextView titleCenter = (TextView) defaultTop.findViewById(R.id.topdefault_centertitle);

        // One handler, with this activity as its callback, is shared by the adapter and the worker
        // below.
        final BaseHandler<BaseHandler.BaseHandlerCallBack> mHandle = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
                this);
        mAdapter = new MessageChatAdapter(this, jsonReq, mHandle);
        List<AccountInfo> accounts = getIntent().getParcelableArrayListExtra("accounts");
        if (accounts != null && !accounts.isEmpty()) {
            mAdapter.setAccounts(accounts);
        }
        if (FAMILY_MSG.equals(eventType)) {
            titleCenter.setText(R.string.family_msg);
        } else if (ALARM_MSG.equals(eventType)) {
            titleCenter.setText(R.string.warn_msg);
        } else {
            titleCenter.setText(R.string.system_msg);
        }

        ImageView ivBack = (ImageView) defaultTop.findViewById(R.id.topdefault_leftbutton);

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageMore = (XListView) findViewById(R.id.lv_message_more);
        messageMore.setXListViewListener(this);
        messageMore.setPullRefreshEnable(false);

        mDialog = RestUtil.createLoadingDialog(this, getResources().getString(R.string.loading));

        mDialog.show();

        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {

                Pair<Integer, List<MessageModel>> pair = MessageDao.getInstance().messageSearchMore(like, eventType,
                        startTime, endTime, pageIndex);

                List<MessageModel> messageList = pair.second;

                // These adds run on the worker thread, before the adapter is attached to the list
                // in callBack.
                for (MessageModel msgModel : messageList) {
                    mAdapter.addModel(msgModel);
                }

                mHandle.obtainMessage(SEARCHHISTORYMSG, pair.first, 0).sendToTarget();
            }
        });
    }

    @Override
    public void callBack(Message msg) {

        // Any message reaching callBack dismisses the dialog, not only SEARCHHISTORYMSG.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (SEARCHHISTORYMSG == msg.what) {
            String description = StringUtils.getI18nString(getResources().getString(R.string.look_more_tip),
                    new String[]{like, msg.arg1 + ""});

            // Load-more is offered only when the total count exceeds 10.
            messageMore.setPullLoadEnable(msg.arg1 > 10 ? true : false);
            TextView searchDes = (TextView) findViewById(R.id.tv_more_des);
            searchDes.setText(description);

            messageMore.setAdapter(mAdapter);

        }
    }

    @Override
    public void onRefresh() {

        // 没有数据
        if ((DEFAULTSTATE == loadState) || (pageIndex < loadState)) {
            messageMore.stopRefresh();

            ToastUtil.show(this, R.string.no_message_load);
            messageMore.setPullRefreshEnable(false);
            return;
        }

        if (null != mAdapter) {
            // Example: two load-mores leave pageIndex 2 with LOADMORE, so this computes 2 - 1 - 1
            // = 0 and fetches page 0; after a refresh it steps back only one page.
            pageIndex--;
            if (LOADMORE == loadState) {
                pageIndex--;
            }
            // Unlike the first load, this query runs on the UI thread.
            Pair<Integer, List<MessageModel>> pair = MessageDao.getInstance().messageSearchMore(like, eventType,
                    startTime, endTime, pageIndex);
            List<MessageModel> messageList = pair.second;
            if (messageList.isEmpty()) {
                // An empty page resets to the initial state, so the next pull-down is refused.
                pageIndex = 0;
                loadState = DEFAULTSTATE;
            } else {
                mAdapter.addModelLimit(messageList, true);
                mAdapter.notifyDataSetChanged();
                messageMore.setSelection(10);
                loadState = REFRESH;
                messageMore.setPullLoadEnable(true);
            }
            messageMore.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (null != mAdapter) {
            // Saved so that an empty fetch can restore the page number.
            int beforePage = pageIndex;
            pageIndex++;
            // After a refresh the page number jumps by two; for example, a refresh that left
            // pageIndex 0 makes this fetch page 2.
            if (REFRESH == loadState) {
                pageIndex++;
            }
            Pair<Integer, List<MessageModel>> pair = MessageDao.getInstance().messageSearchMore(like, eventType,
                    startTime, endTime, pageIndex);

            List<MessageModel> messageList = pair.second;
            // An empty page keeps the old page number and turns off pull-up loading.
            if (messageList.isEmpty()) {
                pageIndex = beforePage;
                messageMore.setPullLoadEnable(false);
                ToastUtil.show(this, R.string.no_message_load);
            } else {
                mAdapter.addModelLimit(messageList, false);
                mAdapter.notifyDataSetChanged();
                messageMore.setSelection(10);
                loadState = LOADMORE;
                // Pull-down is enabled only once pageIndex exceeds 1, which matches onRefresh's
                // LOADMORE guard of pageIndex 2 or more.
                messageMore.setPullRefreshEnable(pageIndex > 1 ? true : false);
            }
            messageMore.stopLoadMore();
        }
    }
}
