/*
 * Receives socket.io events on the app's single callback instance and turns each "refreshMsg"
 * payload into a MessageBean, acknowledging it to the server at once. Account events (a new login
 * elsewhere, a deactivated family, removal from or deletion from a family) open DialogActivity
 * directly, or post a notification carrying that intent when the app runs in the background. Other
 * messages for the current family and account are inserted into or updated in TB_MESSAGE. They
 * also adjust the smart-device cache and the unread count, and are announced to Observable
 * observers as a map. The unread total kept in count is written on each insert and read by
 * showNotification for the launcher badge.
 */
package com.huawei.netopen.common.websocket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.main.DialogActivity;
import com.huawei.netopen.message.BadgeUtil;
import com.huawei.netopen.message.MessageCategoryActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.RoomInfo;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles socket.io events, stores pushed messages and shows notifications
 */
public class SocketIOClientCallBack extends Observable implements IOCallback {
    /**
     * Created lazily by getInstance on its first call. SocketIoContext.setConn registers this
     * object as the callback of every new connection, so all connections share its count and its
     * observers.
     */
    private static SocketIOClientCallBack socketIOClientCallBack;
    private static final String TAG = SocketIOClientCallBack.class.getName();
    /**
     * Unread total from MessageDao, refreshed after each inserted message and used by
     * showNotification as the badge number. It stays 0 until the first insert.
     */
    private int count;
    private Context context;

    private SocketIOClientCallBack() {
        // Uses the application object as context, so starting activities and posting notifications
        // do not depend on an activity being alive; started intents therefore carry
        // FLAG_ACTIVITY_NEW_TASK.
        context = BaseApplication.getInstance();
    }

    public static SocketIOClientCallBack getInstance() {
        if (socketIOClientCallBack == null) {
            socketIOClientCallBack = new SocketIOClientCallBack();
        }
        return socketIOClientCallBack;
    }

    /**
     * Plain messages are ignored; only named events reach on.
     */
    @Override
    public void onMessage(JSONObject json, IOAcknowledge ack) {
    }

    @Override
    public void onMessage(String data, IOAcknowledge ack) {
    }

    @Override
    public void onError(SocketIOException socketIOException) {
        Logger.error(TAG, "onError()", socketIOException);
    }

    @Override
    public void onDisconnect() {
        Logger.error(TAG, "onDisconnect()");
    }

    @Override
    public void onConnect() {
        Logger.error(TAG, "onConnect()");
    }

    /**
     * Only "refreshMsg" events with at least one argument are handled, and the first argument's
     * string form is the JSON payload. A JSON parse failure is logged and the message is dropped.
     */
    @Override
    public void on(String event, IOAcknowledge ack, Object... args) {
        if ("refreshMsg".equals(event) && args != null && args.length != 0) {
            String account = BaseSharedPreferences.getString("accountID");

            try {
                processMessage(account, args[0].toString());
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }

    }

    /**
     * The message is parsed and acknowledged first, then it either goes to the account-alert
     * branch, which returns early, or is stored. result is the whole event JSON: its "parameter"
     * member holds the message, and its "id" is echoed back in the alert branch. accountId is not
     * read here.
     */
    private void processMessage(String accountId, String result) throws JSONException {
        // Parse the message parameter
        String parameter = JsonUtil.getParameter(new JSONObject(result), "parameter");
        MessageBean msgObject = MessageDao.getInstance().messageBeanFromJson(parameter);
        if (msgObject == null) {
            Logger.error(TAG, "msgObject is null");
            return;
        }
        else {
            // Payloads whose source type is FAMILY are left out of the debug log.
            if (!"FAMILY".equals(msgObject.getMsgSrcType())) {
                Logger.debug(TAG, "Receive msg:" + parameter);
            }
        }

        // If you receive a message to answer
        SocketIO socketIO = SocketIoContext.getInstance().getSocketIO();
        // The acknowledgment is sent before any filtering, so messages for other accounts and
        // messages already stored are still acknowledged.
        if (socketIO != null) {
            socketIO.emit("refreshMsgBack", msgObject.getMsgId());
            Logger.debug(TAG, "send msg callback to server");
        }
        // New app terminal login prompt
        if (msgObject.getMsgEvent().equals("NEW_APP_TERMINAL_LOGIN") || msgObject.getMsgEvent().equals("FAMILY_DEACTIVED")
                || "REMOVE_FAMILY_NOTICE".equals(msgObject.getMsgEvent()) || isKicked(msgObject)) {

            // Default text for the dialog or the notification; the last two cases below replace
            // it.
            String securityMsgTitle = JsonUtil.getParameter(new JSONObject(parameter), "title");

            String kickOutClientId = msgObject.getKickOutClientId();
            String curClientId = BaseSharedPreferences.getString("clientId");
            if (socketIO != null) {
                // Second acknowledgment, carrying the outer payload's "id" rather than the msgId
                // already sent.
                socketIO.emit("refreshMsgBack", JsonUtil.getParameter(new JSONObject(result), "id"));
            }
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(context.getPackageName(), DialogActivity.class.getName());
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Dialog types: KICK_TIP_AND_JUMP_LOGIN kicked by a new login, KICK_TIP other new login,
            // DEACTIVED_TIP family deactivated, REMOVE_USER removed from family, DELETE_USER deleted
            // from family.
            if (msgObject.getMsgEvent().equals("NEW_APP_TERMINAL_LOGIN")) {
                // An empty kickOutClientId always gives the plain tip. Other clients of the same
                // account also get the plain tip and stay logged in.
                if (!StringUtils.isEmpty(kickOutClientId) && curClientId.equals(kickOutClientId)) {
                    Logger.error(TAG, "kicked out");
                    intent.putExtra(DialogActivity.SHOW_TYPE, DialogActivity.KICK_TIP_AND_JUMP_LOGIN);
                }
                else {
                    intent.putExtra(DialogActivity.SHOW_TYPE, DialogActivity.KICK_TIP);
                }
            }
            else if (msgObject.getMsgEvent().equals("FAMILY_DEACTIVED")) {
                intent.putExtra(DialogActivity.SHOW_TYPE, DialogActivity.DEACTIVED_TIP);
            }
            else if ("REMOVE_FAMILY_NOTICE".equals(msgObject.getMsgEvent())) {
                securityMsgTitle = context.getResources().getString(R.string.you_have_been_users);
                intent.putExtra(DialogActivity.SHOW_TYPE, DialogActivity.REMOVE_USER);
            }
            else {
                // Reached only when isKicked matched, which already requires msgContent; the
                // content text then becomes the message shown.
                if (msgObject.getMsgContent() != null) {
                    securityMsgTitle = msgObject.getMsgContent().getContent();
                }
                intent.putExtra(DialogActivity.SHOW_TYPE, DialogActivity.DELETE_USER);
            }

            // In the background, the dialog intent is wrapped in a notification and also kept
            // through MessageDao.setNoticeMsgIntent. In the foreground, the dialog starts at once
            // unless isShowNewLoginDidlog reports true.
            if (BaseApplication.getInstance().isRuningBackground()) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of
                // this kind, so a tap opens the latest dialog type and extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // The vibration pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates
                // 300 ms. The default notification sound is used here, unlike showNotification,
                // which uses the category's own sound.
                builder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).setTicker(context.getResources().getText(R.string.app_name)).setContentTitle(context.getResources().getText(R.string.app_name))
                .setContentText(securityMsgTitle).setWhen(System.currentTimeMillis()).setVibrate(new long[] { 0, 100, 200, 300 })
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(Color.GREEN, 0, 1).setAutoCancel(true);
                Notification notification = builder.build();
                // Uses the same notification id as showNotification, so this notice replaces any
                // message notification still shown, and the reverse.
                nm.notify(R.string.app_name, notification);
                MessageDao.getInstance().setNoticeMsgIntent(intent);
            }
            else {
                if(!BaseApplication.getInstance().isShowNewLoginDidlog()){
                    context.startActivity(intent);
                }
            }
            return;
        }
        // After acknowledgment, a message without content is ignored.
        if (msgObject.getMsgContent() != null) {
            String familyId = msgObject.getFamilyId();
            // The stored event comes from the content, not from the top-level msgEvent that chose
            // the alert branch.
            String msgEvent = msgObject.getMsgContent().getMsgEvent();

            // Not the current account messages reject to receive
            String currentAccount = BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID");
            if (currentAccount.equals(familyId)) {
                // A newly written row gets msgState 0 and sendState 1.
                int msgState = 0;
                int sendState = 1;
                String msgId = msgObject.getMsgId();
                String familyMsgId = msgObject.getFamilyMsgId();
                String title = msgObject.getMsgContent().getTitle();
                boolean isInsert = false;
                String aysncFlag =  msgObject.getAysncFlag();
                // HAVE_MSG means already stored and skips the message, NOT_HAVE_MSG inserts, any
                // other value updates the existing row.
                int flag = MessageDao.getInstance().checkMsgExist(familyId, msgId, familyMsgId, aysncFlag);
                if (MessageDao.HAVE_MSG == flag) {
                    return;
                }
                // A flag that is neither HAVE_MSG nor NOT_HAVE_MSG leaves isInsert false and takes
                // the update path.
                if (MessageDao.NOT_HAVE_MSG == flag){
                    isInsert = true;
                }
                String categoryType = msgObject.getCategoryType();
                String categoryName = msgObject.getCategoryName();
                String categoryNameID = msgObject.getCategoryNameID();
                String msgSrcType = msgObject.getMsgSrcType();
                String msgSrc = msgObject.getMsgSrc();
                String msgSrcName = msgObject.getMsgSrcName();
                String msgTime = msgObject.getMsgTime();
                String content = msgObject.getMsgContent().getContent();
                String symbolicName = msgObject.getMsgContent().getSymbolicName();
                String detailView = msgObject.getMsgContent().getDetailView();
                String appName = msgObject.getMsgContent().getAppName();
                String params = msgObject.getMsgContent().getParams();
                
                ContentValues values = new ContentValues();
                values.put("familyId", familyId);
                values.put("familyMsgId", familyMsgId);
                // Stored as an int, so msgId must parse as a decimal integer; the other ids stay
                // strings.
                values.put("msgId", Integer.parseInt(msgId));
                values.put("categoryName", categoryName);
                values.put("categoryNameID", categoryNameID);
                values.put("categoryType", categoryType);
                values.put("aysncFlag", aysncFlag);
                values.put("msgSrcType", msgSrcType);
                values.put("msgSrc", msgSrc);
                values.put("msgSrcName", msgSrcName);
                values.put("msgTime", msgTime);
                values.put("msgEvent", msgEvent);
                values.put("title", title);
                values.put("content", content);
                values.put("symbolicName", symbolicName);
                values.put("detailView", detailView);
                values.put("appName", appName);
                values.put("params", params);
                values.put("msgState", msgState);
                values.put("sendState", sendState);
                // Each branch closes the database right after its single write, before any cache,
                // badge or observer work.
                SQLiteDatabase dba = DatabaseManager.getInstance().openDatabase();
                if(isInsert)
                {
                    dba.insert("TB_MESSAGE", null, values);
                    DatabaseManager.getInstance().closeDatabase();
                    // The category row and its unread counter are touched only on insert; updates
                    // leave the counts unchanged.
                    MessageDao.getInstance().insertCategory(categoryType, categoryNameID, categoryName);

                    if ("DEVICE_ONLINE".equals(msgEvent)) {
                        // Device events parse params as JSON. DEVICE_ONLINE renames the cached
                        // device found by DEVICE_SN to the source name and re-adds it under
                        // ROOM_NAME, while DEVICE_DELETED removes it. A parse error here ends
                        // processing after the row is already stored.
                        FindDeviceInfo dev = SmartHomeCacheManager.getDeviceFromCatche(JsonUtil.getParameter(new JSONObject(params), "DEVICE_SN"), true);
                        if (dev != null) {
                            dev.setName(msgSrcName);
                            SmartHomeCacheManager.addSmartDeviceToCatche(new RoomInfo(JsonUtil.getParameter(new JSONObject(params), "ROOM_NAME")), dev);
                        }
                    }
                    else if ("DEVICE_DELETED".equals(msgEvent)) {
                        SmartHomeCacheManager.deleteSmartDeviceCatche(JsonUtil.getParameter(new JSONObject(params), "DEVICE_SN"));
                    }
                    
                    // Update the database count
                    MessageDao.getInstance().updateNotReadCount(categoryType, categoryNameID);
                    upDataMsg(familyId, msgId, "add");

                    // Read after updateNotReadCount, so the badge includes this message.
                    count = MessageDao.getInstance().getNotReadCount();

                    // Notify when in background or when this category is not being viewed
                    if (BaseApplication.getInstance().isBackground()
                        || !BaseSharedPreferences.getString("CURRENT_CATEGORYTYPE").equals(categoryType)
                        || !BaseSharedPreferences.getString("CURRENT_CATEGORYNAMEID").equals(categoryNameID)) {
                    	if(StringUtils.isEmpty(title)) {
                    		title = content;
                    	}
                        showNotification(categoryType, categoryNameID, categoryName, title, true);
                    }
                }
                else
                {
                    // Matches on familyId and familyMsgId rather than msgId, so the existing row
                    // is found even though values overwrites its msgId.
                    final String selectionTmp = "familyId = ? and familyMsgId = ?";
                    String[] selectArgsTmp = new String[]{familyId,familyMsgId};
                    dba.update("TB_MESSAGE", values, selectionTmp, selectArgsTmp);
                    DatabaseManager.getInstance().closeDatabase();
                    // Notifier
                    upDataMsg(familyId, msgId, "update");
                }
            }
        }
    }

    /**
     *  Message changes notice
     */
    private void upDataMsg(String familyId, String msgId, String type) {
        // Observers receive msgId, familyId and operateType, which is "add" or "update".
        Map<String, String> data = new HashMap<String, String>();
        data.put("msgId", msgId);
        data.put("familyId", familyId);
        data.put("operateType", type);
        // Observable skips notifyObservers unless setChanged comes first. Observers run
        // synchronously on the thread that delivered the socket event.
        setChanged();
        notifyObservers(data);

    }

    /**
     * Notification on the top of the screen notification with ring
     */
    protected void showNotification(String categoryType, String categoryNameID, String categoryName, String title, boolean isNeedBadge) {
        // Master switch stored in the "common" preferences under familyID, then accountID, then
        // "isClose". When it is true, no message notification or badge is posted.
        boolean isClose = BaseSharedPreferences.getBoolean("common", BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID") + "isClose");
        // Notifications are turned off
        if (isClose) {
            return;
        }
        // You receive the notification set
        MessageCategoryModel model = MessageDao.getInstance().findCategory(categoryType, categoryNameID);

        // Closed it
        int action = model.getAction();
        if (0 == action) {
            return; // There is not push on the top screen
        }
        // Advanced notification settings for sound and vibration
        String sound = model.getSound();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context.getPackageName(), MessageCategoryActivity.class.getName());
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The category model travels as an extra, so the tap opens MessageCategoryActivity on this
        // category.
        intent.putExtra("model", model);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).setTicker(context.getResources().getText(R.string.app_name)).setContentTitle(context.getResources().getText(R.string.app_name)).setContentText(title)
                .setWhen(System.currentTimeMillis()).setVibrate(new long[] { 0, 100, 200, 300 }).setAutoCancel(true);
        if (!StringUtils.isEmpty(sound)) {
            builder.setSound(Uri.parse(sound));
        }
        builder.setLights(Color.GREEN, 0, 1);
        Notification notification = builder.build();

        // On MIUI the count is set through reflection on the notification's extraNotification
        // field. Each reflection failure is only logged, and the notification is still posted
        // below.
        if (isNeedBadge) {
            // Set the red point corner mark
            // MIUI
            if (BadgeUtil.isMiUi()) {
                try {
                    Field field = notification.getClass().getDeclaredField("extraNotification");
                    Object extraNotification = field.get(notification);
                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    // Clamped to 0..99, so a count of 150 shows 99 and -1 shows 0.
                    method.invoke(extraNotification, Math.max(0, Math.min(count, 99)));
                }
                catch (NoSuchFieldException e) {
                    Logger.error(TAG, "", e);
                }
                catch (IllegalAccessException | IllegalArgumentException e1) {
                    Logger.error(TAG, "", e1);
                }
                catch (NoSuchMethodException e2) {
                    Logger.error(TAG, "", e2);
                }
                catch (InvocationTargetException e3) {
                    Logger.error(TAG, "", e3);
                }

            }

            else {
                // Universal
                BadgeUtil.setBadgeCount(context, count);
            }

        }
        nm.notify(R.string.app_name, notification);

    }

    /**
     * True only for a DELETE_FROM_FAMILY content event, compared case-insensitively, whose params
     * JSON names this account in delAccountId. Empty params, "null" params or unparsable params
     * give false.
     */
    private boolean isKicked(MessageBean msgObject) {
        if (msgObject != null && msgObject.getMsgContent() != null && "DELETE_FROM_FAMILY".equalsIgnoreCase(msgObject.getMsgContent().getMsgEvent())) {
            String params = msgObject.getMsgContent().getParams();
            if (!StringUtils.isEmpty(params) && !"null".equalsIgnoreCase(params)) {
                try {
                    String kickAccount = JsonUtil.getParameter(new JSONObject(params), "delAccountId");
                    if (BaseSharedPreferences.getString("accountID").equals(kickAccount)) {
                        return true;
                    }
                }
                catch (JSONException e) {
                }
            }
        }
        return false;
    }
}
