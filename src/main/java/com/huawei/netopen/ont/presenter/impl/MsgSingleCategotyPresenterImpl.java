/*
 * Drives one message-category screen: it holds the rows the adapter shows, pages older rows out of
 * MessageDao on worker threads, deletes rows, sends chat text over HTTP and merges messages pushed
 * through the socket observer. All changes to data and all calls into MsgSingleCategoryUI go
 * through mHandle, and callBack turns the four message codes into screen refreshes. onCreate must
 * run first, since it creates data and mHandle, and setModel must run before loadData, the deletes
 * or socket updates, because they all read model. When isFamilyMsg is true, older rows are
 * prepended and the newest row is the tail; otherwise the order is reversed. onDestoroy detaches
 * everything and broadcasts the category's new summary.
 */
package com.huawei.netopen.ont.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.websocket.SocketIOClientCallBack;
import com.huawei.netopen.common.websocket.SocketIoContext;
import com.huawei.netopen.ont.presenter.MsgSingleCategotyPresenter;
import com.huawei.netopen.ont.presenter.ui.MsgSingleCategoryUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the BaseHandler callback for mHandle and as the Observer of the socket callback.
 */
public class MsgSingleCategotyPresenterImpl extends BasePresenterImpl implements MsgSingleCategotyPresenter,BaseHandler.BaseHandlerCallBack, Observer {

    private static final String TAG = MsgSingleCategotyPresenterImpl.class.getName();
    
    private MsgSingleCategoryUI msgSingleCategoryUI;
    
    /**
     * Every list change and screen call is routed through this handler, so they all run on its
     * thread.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandle;
    
    /**
     * Handler codes dispatched in callBack; DELETEFINISH also calls reset() on the screen, while
     * UPDATAMSG only refreshes and hides loading.
     */
    private static final int DELETEFINISH = 400;
    
    /**
     * Sent with arg1 holding the position that is passed to loadMoreMessage.
     */
    private static final int LOADMOREMSG = 600;

    /**
     * Sent with obj holding the changed MessageModel.
     */
    private static final int REPLACEMSG = 800;
    
    private static final int UPDATAMSG = 1000;
    
    private MessageCategoryModel model;

    /**
     * Filled by loadData, aftertDelete, sendMessage and update, and shrunk by the deletes; it is
     * null until onCreate runs.
     */
    private List<MessageModel> data;
    
    private SocketIOClientCallBack ioCallBack;
    
    private MsgReceiver serviceReceiver;
    
    /**
     * True from the first polling attempt until a socket callback is found; MsgReceiver skips a
     * restart while it is set, so two polling chains don't run at once.
     */
    private boolean isConnectting;
    
    /**
     * Only setModel assigns it, and always to true.
     */
    private boolean isFamilyMsg;

    /**
     * Paging anchor: the msgId of the oldest loaded row, or Integer.MAX_VALUE as text when the
     * list is empty, which is the same first-page anchor aftertDelete uses.
     */
    private String startMsgID;
    
    public MsgSingleCategotyPresenterImpl(MsgSingleCategoryUI msgSingleCategoryUI) {
        this.msgSingleCategoryUI = msgSingleCategoryUI;
    }
    
    @Override
        public void onCreate() {
            super.onCreate();
            data = new ArrayList<MessageModel>();
            mHandle = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
            // Polling for the socket callback begins half a second later and repeats until one
            // exists.
            mHandle.postDelayed(connectIoCallBack, 500);
            serviceReceiver = new MsgReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MessageDao.RECON_ACTION);
            // Registered on the application context, so onDestoroy has to unregister it.
            BaseApplication.getInstance().registerReceiver(serviceReceiver, filter);
        }

    
    
    @Override
       public void setModel(final MessageCategoryModel model) {
           //清空数据源
           data.clear();
           this.model = model;
           // Family order is forced for every category passed in.
           isFamilyMsg = true;
           // Worker step: the category's unread count is taken off the global unread total and
           // clamped at zero, so total 7 with category 3 gives 4, and total 2 with category 5
           // gives 0.
           ThreadUtils.execute(new Runnable(){
                @Override
                public void run() {
                    int count = MessageDao.getInstance().getNotReadCount() - model.getCount();
                    count = count <= 0 ? 0 :count;
                    MessageDao.getInstance().updateCategoryMsgCount(model.getCategoryType(), model.getCategoryNameID());
                    MessageDao.getInstance().setNotReadCount(count);
                }
            });
        }
    
    
    /**
     * data is the adapter's own list, so it changes only on the UI thread: the workers below read
     * and delete in the database and post their list changes to mHandle.
     */
    @Override
    public void loadData() {
        // In family order index 0 holds the oldest row, because older pages are prepended; in the
        // other order the oldest row is the tail.
        if (!data.isEmpty()) {
            startMsgID = data.get(isFamilyMsg ? 0 : data.size() - 1).getMsgId();
        } else {
            startMsgID = String.valueOf(Integer.MAX_VALUE);
        }
        // Copied into a final local so the worker queries with this call's anchor.
        final String anchor = startMsgID;
        ThreadUtils.execute(new Runnable() {
            public void run() {

                final List<MessageModel> moreData = MessageDao.getInstance().findByCategory(
                        model.getCategoryType(), model.getCategoryNameID(), anchor, isFamilyMsg);

                mHandle.post(new Runnable() {
                    public void run() {
                        // A null or empty result falls through to the LOADMOREMSG with position 0
                        // below.
                        if (null != moreData && !moreData.isEmpty()) {
                            if (isFamilyMsg) {
                                data.addAll(0, moreData);
                            } else {
                                data.addAll(moreData);
                            }

                            // The list is only larger than the page when rows were already shown,
                            // so this was an older page and the screen gets a position to keep. In
                            // family order 10 shown rows plus 5 loaded give 15 rows and index 6;
                            // in the other order the index is 15 - 5 - 1 = 9.
                            if (data.size() > moreData.size()) {
                                int index = isFamilyMsg ? moreData.size() + 1 :  data.size()- moreData.size() - 1;
                                mHandle.obtainMessage(LOADMOREMSG, index, 0).sendToTarget();
                            } else {
                                // On the first page a plain refresh is sent, which also hides
                                // loading.
                                mHandle.sendEmptyMessage(UPDATAMSG);
                            }
                        } else {
                            // When nothing older exists, loadMoreMessage is still called, with
                            // position 0.
                            mHandle.obtainMessage(LOADMOREMSG, 0, 0).sendToTarget();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void deleteMsgByPostion(final int position) {
        // The message is taken while position still points at it.
        final MessageModel deleted = data.get(position);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The time spent in the database is measured so that the refresh lands about one
                // second after the delete started.
                long st  = System.currentTimeMillis();
                // The database row is deleted first, then the list entry.
                MessageDao.getInstance().deleteMsgById(deleted.getMsgId());
                long et = System.currentTimeMillis();
                final long time = et - st;
                mHandle.post(new Runnable() {
                    public void run() {
                        // remove(Object) drops the first entry equal to the captured model, so any
                        // shift in positions since the tap does not matter.
                        data.remove(deleted);
                        aftertDelete();
                        // When the delete took longer than a second the delay is negative, and
                        // Handler treats that as zero.
                        mHandle.sendEmptyMessageDelayed(UPDATAMSG, 1000 - time);
                    }
                });
            }
        });
    }

    
    @Override
    public void deleteCheckedMsg(final List<MessageModel> messageModels) {
        // The screen hands in the adapter's list, which is this data list itself.
        final List<MessageModel> all = new ArrayList<MessageModel>(messageModels);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                long st  = System.currentTimeMillis();
                // Only models that were checked and deleted in the database are collected, so the
                // removal on the UI thread matches the database.
                final List<MessageModel> deleted = new ArrayList<MessageModel>();
                for (MessageModel messageModel:all) {
                    if (messageModel.isChecked()) {
                        MessageDao.getInstance().deleteMsgById(messageModel.getMsgId());
                        deleted.add(messageModel);
                    }
                }
                long et = System.currentTimeMillis();
                final long time = et - st;
                mHandle.post(new Runnable() {
                    public void run() {
                        data.removeAll(deleted);
                        aftertDelete();
                        // DELETEFINISH, unlike UPDATAMSG, also resets the screen after a batch
                        // delete.
                        mHandle.sendEmptyMessageDelayed(DELETEFINISH, 1000 - time);
                    }
                });
            }
        });

    }
    
    
    /**
     * Runs on the UI thread inside the posted removal steps. When the last shown row was deleted,
     * it reloads the first page synchronously with the same anchor and placement as loadData on an
     * empty list, so the screen refills while rows remain in the category.
     */
    private void aftertDelete() {
        if (data.isEmpty()) {
            List<MessageModel> moreData = MessageDao.getInstance().findByCategory(
                    model.getCategoryType(), model.getCategoryNameID(), String.valueOf(Integer.MAX_VALUE), isFamilyMsg);
            if (null != moreData && !moreData.isEmpty()) {
                if (isFamilyMsg) {
                    data.addAll(0, moreData);
                } else
                    data.addAll(moreData);
            }
        }
    }

    @Override
    public void sendMessage(String content) {
        // Empty content returns before anything is added or sent.
        if (StringUtils.isEmpty(content)) {
            return;
        }
       
        // Local echo of the outgoing text; msgState 1 and the local time are set now, while msgId
        // and familyMsgId arrive only with the server reply.
        final MessageModel chatModel = new MessageModel();
        chatModel.setMsgEvent("CHAT_RIGHT_TEXT");
        chatModel.setContent(content);
        chatModel.setMsgTime(String.valueOf(System.currentTimeMillis()));
        // The family id stored on the row is the family ID with the account ID appended.
        chatModel.setFamilyId(BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"));
        chatModel.setCategoryType("FAMILYMESSAGE");
        chatModel.setMsgSrcType("FAMILY");
        chatModel.setMsgSrc(BaseSharedPreferences.getString("accountID"));
        String msgSrcName = BaseSharedPreferences.getString("nickName");
        // Falls back to the account name when no nickname is stored.
        if (StringUtils.isEmpty(msgSrcName)) {
            msgSrcName = BaseSharedPreferences.getString("account");
        }
        chatModel.setMsgSrcName(msgSrcName);
        chatModel.setMsgState(1); 

        // 向数据源添加一条
        // The response handler updates this entry in place; the list may have shifted by then.
        data.add(chatModel);
        msgSingleCategoryUI.notifyDataChanged(data);
        // 发送消息
        JSONObject js = new JSONObject();
        JSONObject jso = new JSONObject();
        // The chat command goes Base64-encoded in "parameter"; a JSONException is only logged and
        // the request is still sent with whatever fields were put.
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("IMEI", BaseSharedPreferences.getString("telIMEI"));
            jso.put("CmdType", "NOTIFY_CHAT_INFO");
            jso.put("chatInfo", chatModel.getContent());
            jso.put("chatType", "0");
            js.put("parameter", SecurityUtils.encodeBase64(jso.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        HttpProxy.getInstance().get(null, TAG, "rest/notifyMsgToFamily?", js, null,
                new IHWHttp.HttpResponse<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Any errorCode other than "0" leaves the echo in the list without ids and
                        // saves nothing.
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String msgId = JsonUtil.getParameter(response, "msgID");
                            String familyMsgId = JsonUtil.getParameter(response, "familyMsgID");
                            // 更新chatModel的msgId,familyMsgId,状态为发送成功，保存数据库
                                chatModel.setMsgId(msgId);
                                // chatModel is the same object held in data, so these setters
                                // update the shown row in place.
                                chatModel.setFamilyMsgId(familyMsgId);
                                chatModel.setSendState(1);
                                // 保存数据库
                                    ContentValues values = new ContentValues();
                                    values.put("familyId", chatModel.getFamilyId());
                                    values.put("familyMsgId", familyMsgId);
                                    // The column takes an int, so msgID has to be a decimal string
                                    // in int range for Integer.parseInt to succeed and the insert
                                    // to happen.
                                    values.put("msgId", Integer.parseInt(msgId));
                                    values.put("categoryType", chatModel.getCategoryType());
                                    values.put("categoryNameID", "");
                                    values.put("categoryName", "");
                                    values.put("aysncFlag", "");
                                    values.put("msgSrcType", chatModel.getMsgSrcType());
                                    values.put("msgSrc", chatModel.getMsgSrc());
                                    values.put("msgSrcName", chatModel.getMsgSrcName());
                                    values.put("msgTime", chatModel.getMsgTime());
                                    values.put("msgEvent", chatModel.getMsgEvent());
                                    values.put("title", chatModel.getTitle());
                                    values.put("content", chatModel.getContent());
                                    values.put("symbolicName", "");
                                    values.put("detailView", "");
                                    values.put("params", "");
                                    // The saved row gets msgState 0, while the in-memory echo
                                    // keeps 1.
                                    values.put("msgState", 0);
                                    values.put("sendState", 1);

                                    // Each openDatabase is paired with the closeDatabase below.
                                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

                                    db.insert("TB_MESSAGE", null, values);

                                    DatabaseManager.getInstance().closeDatabase();

                                    msgSingleCategoryUI.notifyDataChanged(data);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception e) {
                        // On a network failure the echo stays in the list unsent; only a log entry
                        // is written.
                        Logger.error(TAG, "sendMsg http timeout", e);
                    }
                });

    }




    @Override
    public void callBack(Message msg) {
        // Runs on mHandle's thread; every case reads data, which is why all list changes are
        // posted there first.
        switch (msg.what) {
        
            case DELETEFINISH:
                msgSingleCategoryUI.notifyDataChanged(data);
                msgSingleCategoryUI.dismissLoading();
                msgSingleCategoryUI.reset();
                break;
                
            case LOADMOREMSG:
                msgSingleCategoryUI.loadMoreMessage(data, msg.arg1);
                break;

            case REPLACEMSG:
                // REPLACEMSG only hands the row to the screen; data itself is not changed here.
                if (null != msg.obj && msg.obj instanceof MessageModel) { 
                    MessageModel model = (MessageModel) msg.obj;
                    msgSingleCategoryUI.refreshAsyncMsg(model);
                }
                break;

            case UPDATAMSG:
                msgSingleCategoryUI.notifyDataChanged(data);
                msgSingleCategoryUI.dismissLoading();
                break;
                
            default:
                break;
        }

    }

    /**
     * Polls every 500 ms until SocketIoContext returns a callback, then subscribes this presenter
     * to it; onDestoroy removes any pending run.
     */
    private Runnable connectIoCallBack = new Runnable() {

        @Override
        public void run() {
            isConnectting = true;
            ioCallBack = (SocketIOClientCallBack) SocketIoContext.getInstance().getIoCallback();
            if (ioCallBack == null) {
                mHandle.postDelayed(this, 500);
            } else {
                isConnectting = false;
                ioCallBack.addObserver(MsgSingleCategotyPresenterImpl.this);
            }
        }
    };

    /**
     * Handles MessageDao.RECON_ACTION broadcasts.
     */
    private class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNeedSetConn = intent.getBooleanExtra("setConn", false);
            // Only a broadcast with setConn true that arrives while no poll is running removes the
            // old observer registration and starts a new poll.
            if (!isConnectting && isNeedSetConn) {
                if (ioCallBack != null) {
                    ioCallBack.deleteObserver(MsgSingleCategotyPresenterImpl.this);
                }
                mHandle.postDelayed(connectIoCallBack, 500);
            }
        }

    } 
    
    
    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {
        // Socket updates arrive as a Map with operateType, msgId and familyId, and any other
        // payload is ignored. The parameter named data hides the field, hence the qualified
        // this.data below.
        if (data instanceof Map) {
            Map<String, String> msgInfo = (Map<String, String>) data;
            boolean isAdd = "add".equals(msgInfo.get("operateType"));

            String msgId = msgInfo.get("msgId");

            String familyId = msgInfo.get("familyId");

            if (StringUtils.isEmpty(msgId)) {
                return;
            }
            final MessageModel msgModel = MessageDao.getInstance().findById(msgId, familyId);

            // Only rows of the open category, matched by both type and name id, reach the screen.
            if (msgModel.getCategoryType().equals(model.getCategoryType())
                    && msgModel.getCategoryNameID().equals(model.getCategoryNameID())) {
                // Any operateType other than "add" is treated as a change to a row already shown.
                if (!isAdd) {
                    mHandle.obtainMessage(REPLACEMSG, msgModel).sendToTarget();
                } else {

                    // New messages go to the newest end: the tail in family order, the head
                    // otherwise. The socket's thread hands the change to the UI thread.
                    mHandle.post(new Runnable() {
                        public void run() {
                            if (isFamilyMsg) {
                                MsgSingleCategotyPresenterImpl.this.data.add(msgModel);
                            } else
                                MsgSingleCategotyPresenterImpl.this.data.add(0, msgModel);

                            mHandle.sendEmptyMessage(UPDATAMSG);
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onDestoroy() {
        super.onDestoroy();
        // Drops a pending poll so it cannot subscribe again after teardown.
        mHandle.removeCallbacks(connectIoCallBack);
        if (null != serviceReceiver) {
            BaseApplication.getInstance().unregisterReceiver(serviceReceiver);
        }
        if (null != ioCallBack) {
            ioCallBack.deleteObserver(this);
        }
        
        // The REFRESH_ACTION broadcast carries the updated model, so a listener can redraw this
        // category's summary.
        Intent intent = new Intent();
        intent.setAction(MessageDao.REFRESH_ACTION);
        // The category is counted as read when the screen closes.
        model.setCount(0); 
        if (null != data && !data.isEmpty()) {
            // The newest row supplies the summary: the tail in family order, the head otherwise.
            MessageModel msgModel = data.get(isFamilyMsg ? data.size() - 1 : 0);
            model.setMsgSrcType(msgModel.getMsgSrcType());
            model.setMsgSrc(msgModel.getMsgSrc());
            model.setMsgSrcName(msgModel.getMsgSrcName());
            model.setLastTime(msgModel.getMsgTime());
            model.setLastContent(msgModel.getContent());
        } else {
            // With no rows left, FAMILYMESSAGE keeps its category with a blank summary, while any
            // other category is deleted from the database and flagged isEmpty in the broadcast.
            if ("FAMILYMESSAGE".equals(model.getCategoryType())) {
                model.setMsgSrcType("");
                model.setMsgSrc("");
                model.setMsgSrcName("");
                model.setLastTime("");
                model.setLastContent("");
            } else {
                intent.putExtra("isEmpty", true); 
                MessageDao.getInstance().deleteCategoryMsg(model.getCategoryType(), model.getCategoryNameID());
            }
            
        }
        intent.putExtra("model", model);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    

}
