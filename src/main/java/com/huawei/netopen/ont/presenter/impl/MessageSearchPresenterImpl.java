/*
 * Runs each page query on a worker thread through ThreadUtils and posts the result back through a
 * BaseHandler to callBack, which holds the gathered list and the hit count. search starts again at
 * page 0 and raises searchId, while loadData asks for the next page of the same search. onCreate
 * must run before any query, because the worker posts to mHandle. Results tagged with an older
 * searchId are dropped, so a late page from a replaced search never mixes into the new list.
 */
package com.huawei.netopen.ont.presenter.impl;

import android.os.Message;
import android.util.Pair;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.ont.presenter.MessageSearchPresenter;
import com.huawei.netopen.ont.presenter.ui.MessageSearchUI;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored messages (MessageDao.messageSearchMore) a page at a time. The first page
 * brings the hit count; more pages are offered while fewer messages than that are shown.
 */
public class MessageSearchPresenterImpl extends BasePresenterImpl implements MessageSearchPresenter,
        BaseHandler.BaseHandlerCallBack {

    private static final int SEARCH_RESULT = 1;

    private MessageSearchUI messageSearchUI;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandle;

    private List<MessageModel> data = new ArrayList<MessageModel>();

    private String key;

    private String startTime;

    private String endTime;

    private int pageIndex;

    private int count;

    /**
     * Counter attached to every query, so that only results of the newest search are shown.
     */
    private int searchId;

    public MessageSearchPresenterImpl(MessageSearchUI messageSearchUI) {
        this.messageSearchUI = messageSearchUI;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandle = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
    }

    @Override
    public void search(String key, String startTime, String endTime) {
        this.key = key;
        this.startTime = startTime;
        this.endTime = endTime;
        pageIndex = 0;
        // Raising the id makes callBack ignore any page of an earlier search that is still in
        // flight.
        searchId++;
        query();
    }

    @Override
    public void loadData() {
        pageIndex++;
        query();
    }

    private void query() {
        // Copies the fields into finals so that a later search or loadData cannot change a query
        // that is already queued.
        final String like = key;
        final int page = pageIndex;
        final String start = startTime;
        final String end = endTime;
        final int id = searchId;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, List<MessageModel>> pair = MessageDao.getInstance().messageSearchMore(like, start,
                        end, page);
                // arg1 carries the page, arg2 the hit count from the DAO, and obj pairs the search
                // id with that page's messages.
                mHandle.obtainMessage(SEARCH_RESULT, page, pair.first,
                        new Pair<Integer, List<MessageModel>>(id, pair.second)).sendToTarget();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void callBack(Message msg) {
        if (SEARCH_RESULT != msg.what) {
            return;
        }
        Pair<Integer, List<MessageModel>> result = (Pair<Integer, List<MessageModel>>) msg.obj;
        if (result.first != searchId) {
            return;
        }
        // Page 0 replaces the list and takes the hit count, and later pages append to it. With a
        // count of 25, 20 shown messages still offer more, while 25 shown do not.
        boolean isFirst = msg.arg1 == 0;
        if (isFirst) {
            data.clear();
            count = msg.arg2;
        }
        data.addAll(result.second);
        String tip = StringUtils.getI18nString(BaseApplication.getInstance().getString(R.string.look_more_tip),
                new String[] {key, String.valueOf(count)});
        // Hands over a copy, so the UI keeps a snapshot that later pages do not change.
        messageSearchUI.showResult(tip, new ArrayList<MessageModel>(data), data.size() < count, isFirst);
    }
}
