/*
 * Stores, classifies and reads push messages for the signed-in family and account, using the
 * TB_MESSAGE, TB_MESSAGECATEGORY and TB_MESSAGEACTION tables through one shared instance. Incoming
 * JSON becomes a MessageBean in messageBeanFromJson, which also assigns a category. saveMsg2DB
 * then inserts or overwrites the row; on insert it also creates the category and raises its unread
 * count. syncMessage pulls missed messages from rest/queryNewFamilyNews in batches, runs each
 * through those two steps and then broadcasts REFRESH_ACTION. Most queries scope rows by the
 * familyID and accountID preferences. Deleting only marks rows with msgState UPDATE_MSG, and the
 * list, detail and search reads skip such rows.
 */
package com.huawei.netopen.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.widget.ImageView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.db.DbUtils;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.entity.MessageModel;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.websocket.MessageBean;
import com.huawei.netopen.common.websocket.MessageContent;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageDao
{
    /**
     * Log tag, also passed to HttpProxy.syncGet as the request tag in syncMsgById.
     */
    private static final String TAG = MessageDao.class.getName();

    private static final boolean IS_NOT_CHECK_FIRST_LOGIN = true;

    /**
     * Built from the package name when the class loads, so BaseApplication.getInstance() must
     * already return the application at that point.
     */
    public static final String RECON_ACTION = BaseApplication.getInstance().getPackageName() + ".com.huawei.netopen.service.MSGSERVICE.RECON";

    /**
     * Sent by syncMessage when a sync ends and by syncMsgById after the eighth batch, so that
     * screens listening for it can reload from the database.
     */
    public static final String REFRESH_ACTION = BaseApplication.getInstance().getPackageName() + ".com.huawei.netopen.service.MSGSERVICE.REFRESH";

    // 上次同步时间
    public static final String SYNC_TIME = "SYNC_TIME";

    // 消息分类类型
    public static final String CATEGORY_FAMILYMESSAGE = "FAMILYMESSAGE";

    /**
     * Category values are stored in the categoryType column of both TB_MESSAGE and
     * TB_MESSAGECATEGORY. messageBeanFromJson assigns them, and searchMore filters on them.
     */
    public static final String CATEGORY_SYSTEM = "SYSTEM";

    public static final String CATEGORY_HOMENETWORK = "HOMENETWORK";

    public static final String CATEGORY_APP = "APP";

    public static final String CATEGORY_SMARTDEVICE = "SMARTDEVICE";

    public static final String CATEGORY_HOMESTORAGE = "HOMESTORAGE";

    /**
     * messageBeanFromJson matches incoming scene categories ignoring case, but always stores this
     * upper-case form.
     */
    public static final String CATEGORY_SMARTSCENE = "SMARTSCENE";

    // 记录本地数据库第一次登录标识
    public static final String NOT_FIRST_LOGIN = "IS_FIRST_LOGIN";

    /** 每页显示的消息条数 */
    public static final int PAGE_SIZE = 20;

    /** 每次同步从网关获取消息的条数 */
    private static final int MAXNUM = 50;

    /** 消息来源（APP） */
    public static final String MSG_SRC_APP = "APP";

    /** 消息来源（智能设备） */
    public static final String MSG_SRC_SMARTDEVICE = "SMARTDEVICE";

    /** 消息来源（家庭消息） */
    public static final String MSG_SRC_FAMILY = "FAMILY";

    /** 消息来源（智能场景） */
    public static final String MSG_SRC_SMARTSCENE = "SMARTSCENE";

    /** 消息来源（系统使用） */
    public static final String MSG_SRC_SYSTEM = "SYSTEM";

    public final static String MSG_SRC_PLUGIN = "PLUGIN";

    /** 消息来源（网关） */
    public final static String MSG_SRC_GATEWAY = "GATEWAY";

    /**
     * Lazily created single instance, built and returned by getInstance.
     */
    private static MessageDao msgDao;

    /**
     * These three values serve two roles. They are the results of checkMsgExist. As msgState
     * values, 0 marks an unread message, 1 a read one and 2 a deleted one, which the list, detail
     * and search queries skip.
     */
    public static final int HAVE_MSG = 1;

    public static final int NOT_HAVE_MSG = 0;

    public static final int UPDATE_MSG = 2;

    /**
     * Cached total of unread messages across categories. getNotReadCount reloads it from
     * TB_MESSAGECATEGORY whenever it is zero or below, and updateNotReadCount adds to it.
     */
    private int count;

    /** 当前在消息界面访问的分类 */
    public static final String CURRENT_CATEGORYTYPE = "CURRENT_CATEGORYTYPE";

    public static final String CURRENT_CATEGORYNAMEID = "CURRENT_CATEGORYNAMEID";

    /**
     * Held here only for other code to read back through getNoticeMsgIntent; nothing in this class
     * acts on it.
     */
    private Intent noticeMsgIntent;

    /**
     * Last account list given to setAccounts. It stays null until the first call, and while null,
     * isNeedFlush reports true.
     */
    private List<AccountInfo> accounts;

    /**
     * Selectors for getImgUrls. FILE_URL collects src= values and THUMB_URL collects thumb-url=
     * values; any other number yields an empty list.
     */
    public static final int FILE_URL = 200;

    public static final int THUMB_URL = 100;

    /**
     * Number of syncMsgById calls in the current sync. syncMessage resets it, and syncMsgById uses
     * it to send one refresh broadcast on the eighth batch.
     */
    private int syncMsgCount;

    /**
     * True for the duration of syncMessage; read through isSyncMsging.
     */
    private boolean isSyncMsging = false;

    /**
     * 是否在同步消息,此变量用于控制收到多个消息时，启动APP启动多次运行多次同步消息
     * 
     * @return
     */
    public boolean isSyncMsging()
    {
        return isSyncMsging;
    }

    /** 上下文 */
    private Context ctx;

    /**
     * 构造函数
     */
    private MessageDao(Context ctx)
    {
        // ctx is the application object. getNoticeString and getDeviceAlarmStrListBySn use it to
        // look up strings and resources.
        this.ctx = ctx;
    }

    /**
     * 获取本类实例
     * 
     * @return MessageDao
     */
    public static synchronized MessageDao getInstance()
    {
        // Synchronized so that concurrent first calls build only one instance. The instance lasts
        // for the whole process and keeps its state, such as the cached unread total, between
        // callers.
        if (msgDao == null)
        {
            msgDao = new MessageDao(BaseApplication.getInstance());
        }
        return msgDao;
    }

    /**
     * 收到的消息存储到数据库中
     * 
     * @param msgObject MessageBean
     * @throws JSONException
     */
    public void saveMsg2DB(MessageBean msgObject)
        throws JSONException
    {
        // A null bean, or one without msgContent, is ignored. The bean must carry a decimal msgId
        // that fits an int, because the NumberFormatException from Integer.parseInt is not caught
        // here. The checkMsgExist result decides the path: HAVE_MSG (same row, same aysncFlag) is
        // skipped as a duplicate, NOT_HAVE_MSG inserts, and UPDATE_MSG (same key, new aysncFlag)
        // overwrites the row.
        if (msgObject != null && msgObject.getMsgContent() != null)
        {
            String familyId = msgObject.getFamilyId();
            String familyMsgId = msgObject.getFamilyMsgId();
            String msgId = msgObject.getMsgId();
            String categoryType = msgObject.getCategoryType();
            String categoryNameID = msgObject.getCategoryNameID();
            String categoryName = msgObject.getCategoryName();
            String aysncFlag = msgObject.getAysncFlag();
            String msgSrcType = msgObject.getMsgSrcType();
            String msgSrc = msgObject.getMsgSrc();
            String msgSrcName = msgObject.getMsgSrcName();
            String msgTime = msgObject.getMsgTime();
            String msgEvent = msgObject.getMsgContent().getMsgEvent();
            String title = msgObject.getMsgContent().getTitle();
            String content = msgObject.getMsgContent().getContent();
            String symbolicName = msgObject.getMsgContent().getSymbolicName();
            String detailView = msgObject.getMsgContent().getDetailView();
            String appName = msgObject.getMsgContent().getAppName();
            String params = msgObject.getMsgContent().getParams();

            // Existence is checked on familyId, msgId and familyMsgId together. The overwrite
            // further down matches only familyId and familyMsgId.
            int flag = checkMsgExist(familyId, msgId, familyMsgId, aysncFlag);
            if (HAVE_MSG != flag)
            {
                boolean isInsert = (NOT_HAVE_MSG == flag);
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                ContentValues values = new ContentValues();
                values.put("familyId", familyId);
                values.put("familyMsgId", familyMsgId);
                values.put("msgId", Integer.parseInt(msgId));

                values.put("categoryType", categoryType);
                values.put("categoryNameID", categoryNameID);
                values.put("categoryName", categoryName);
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
                // 未读信息,默认可以发送到前台
                values.put("msgState", HAVE_MSG - 1);

                // sendState 1. The update path writes both states again, so an overwritten message
                // comes back as unread even if it had been read or deleted.
                values.put("sendState", HAVE_MSG);

                if (isInsert)
                {
                    // The category row must exist before updateNotReadCount runs, because that
                    // method only updates an existing row. insertCategory does nothing when the
                    // category is already present.
                    insertCategory(categoryType, categoryNameID, categoryName);
                    db.insert("TB_MESSAGE", null, values);
                    updateNotReadCount(categoryType, categoryNameID);
                }
                else
                {
                    String selectionTmp = "familyId = ? and familyMsgId = ?";
                    String[] selectArgsTmp = new String[] {familyId, familyMsgId};
                    // The update path leaves the category row and its unread count unchanged.
                    db.update("TB_MESSAGE", values, selectionTmp, selectArgsTmp);
                }

                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Parses one message JSON string into a MessageBean and normalises its category and source
     * fields. It returns null only when the string is not JSON at all. When msgContent is missing
     * or is not a JSON object, the bean keeps a null MessageContent, which makes saveMsg2DB ignore
     * it.
     */
    public MessageBean messageBeanFromJson(String jsonObj)
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject(jsonObj);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException");
            return null;
        }
        MessageBean bean = new MessageBean();
        MessageContent msgContent = new MessageContent();
        // The stored family key is the familyID from the message followed by the accountID
        // preference; for example, family F1 and account A9 give F1A9. The message queries below
        // build the same key from the familyID and accountID preferences.
        bean.setFamilyId(JsonUtil.getParameter(json, "familyID") + BaseSharedPreferences.getString("accountID"));
        bean.setAysncFlag(JsonUtil.getParameter(json, "aysncFlag"));
        bean.setFamilyMsgId(JsonUtil.getParameter(json, "familyMsgId"));
        bean.setMsgId(JsonUtil.getParameter(json, "msgId"));
        bean.setCategoryType(JsonUtil.getParameter(json, "categoryType"));
        bean.setCategoryNameID(JsonUtil.getParameter(json, "categoryNameID"));
        bean.setCategoryName(JsonUtil.getParameter(json, "categoryName"));
        bean.setMsgSrc(JsonUtil.getParameter(json, "msgSrc"));

        bean.setMsgSrcName(JsonUtil.getParameter(json, "msgSrcName"));
        bean.setMsgSrcType(JsonUtil.getParameter(json, "msgSrcType"));
        bean.setMsgTime(JsonUtil.getParameter(json, "msgTime"));
        bean.setKickOutClientId(JsonUtil.getParameter(json, "kickOutClientId"));

        // The top-level msgEvent is kept on the bean, but the category rules below read the
        // msgEvent inside msgContent instead.
        bean.setMsgEvent(JsonUtil.getParameter(json, "msgEvent"));

        try
        {
            // A missing or non-object msgContent lands in the catch, leaving the bean without
            // content.
            JSONObject jsonContent = new JSONObject(JsonUtil.getParameter(json, "msgContent"));
            msgContent.setContent(JsonUtil.getParameter(jsonContent, "content"));
            msgContent.setDetailView(JsonUtil.getParameter(jsonContent, "detailView"));
            msgContent.setMsgEvent(JsonUtil.getParameter(jsonContent, "msgEvent"));
            msgContent.setParams(JsonUtil.getParameter(jsonContent, "params"));
            msgContent.setAppName(JsonUtil.getParameter(jsonContent, "appName"));
            msgContent.setSymbolicName(JsonUtil.getParameter(jsonContent, "symbolicName"));
            msgContent.setTitle(JsonUtil.getParameter(jsonContent, "title"));
            bean.setMsgContent(msgContent);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException,msgContent does not matche json");
        }

        if (!StringUtils.isEmpty(bean.getCategoryType()))
        {
            // A smart-device message that arrives with a category name ID loses both the ID and
            // the name. Such messages therefore share the SMARTDEVICE category with an empty name
            // ID.
            if (CATEGORY_SMARTDEVICE.equals(bean.getCategoryType()) && !StringUtils.isEmpty(bean.getCategoryNameID()))
            {
                bean.setCategoryNameID("");
                bean.setCategoryName("");
            }
            // A scene message with no source name takes it from the name field in params. An
            // unnamed default leave-home or go-home scene gets the localized default scene name;
            // any other name from params is used as is.
            if (CATEGORY_SMARTSCENE.equalsIgnoreCase(bean.getCategoryType()) && StringUtils.isEmpty(bean.getMsgSrcName()))
            {
                try
                {
                    // With no msgContent this parses an empty string, which throws and is logged.
                    // The source name then stays empty, but the type and category below are still
                    // set.
                    JSONObject sceneJson = new JSONObject(bean.getMsgContent() == null ? "" : bean.getMsgContent().getParams());
                    String name = JsonUtil.getParameter(sceneJson, "name");
                    if (StringUtils.isEmpty(name))
                    {
                        String type = JsonUtil.getParameter(sceneJson, "type");
                        if ("DEFAULT_LEAVE_HOME".equals(type))
                        {
                            name = BaseApplication.getInstance().getResources().getString(R.string.default_away_scene);
                        }
                        else if ("DEFAULT_GO_HOME".equals(type))
                        {
                            name = BaseApplication.getInstance().getResources().getString(R.string.default_home_scene);
                        }
                    }
                    bean.setMsgSrcName(name);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                // Both the source type and the category become SMARTSCENE, even when the incoming
                // type was in lower case.
                bean.setMsgSrcType(CATEGORY_SMARTSCENE);
                bean.setCategoryType(CATEGORY_SMARTSCENE);
            }

        }
        else if (bean.getMsgContent() != null)
        {
            
            // With no categoryType, the category comes from msgContent. An empty detailView gives
            // FAMILYMESSAGE for family sources, SMARTDEVICE (per device) for a device-offline event
            // and SYSTEM for all others.
            if (StringUtils.isEmpty(bean.getMsgContent().getDetailView()))
            {
                if (MSG_SRC_FAMILY.equals(bean.getMsgSrcType()))
                {
                    bean.setCategoryType(CATEGORY_FAMILYMESSAGE);
                    bean.setCategoryName(bean.getMsgSrcName());
                }
                else if ("DEVICE_OFFLINE".equals(bean.getMsgContent().getMsgEvent()))
                {
                    bean.setMsgSrcType(MSG_SRC_SMARTDEVICE);
                    bean.setCategoryType(CATEGORY_SMARTDEVICE);
                    bean.setCategoryName(bean.getMsgSrcName());
                    bean.setCategoryNameID(bean.getMsgSrc());
                }
                else
                {
                    bean.setMsgSrcType(MSG_SRC_SYSTEM);
                    bean.setCategoryType(CATEGORY_SYSTEM);
                }
            }
            
            // DEVICE_LIST messages are split by event. A triggered scene goes to SMARTSCENE, named
            // from params. A new smart device joining goes to HOMENETWORK with a GATEWAY source.
            // Any other event goes to the SMARTDEVICE category, named after its source.
            if ("DEVICE_LIST".equals(bean.getMsgContent().getDetailView()))
            {
                if ("SCENE_TRIGGERRED".equalsIgnoreCase(bean.getMsgContent().getMsgEvent()))
                {
                    try
                    {
                        bean.setMsgSrcName(JsonUtil.getParameter(new JSONObject(bean.getMsgContent().getParams()), "name"));
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    bean.setMsgSrcType(MSG_SRC_SMARTSCENE);
                    bean.setCategoryType(CATEGORY_SMARTSCENE);
                }
                else if ("NEW_SMARTDEVICE_ACCESS".equalsIgnoreCase(bean.getMsgContent().getMsgEvent()))
                {
                    bean.setMsgSrcType(MSG_SRC_GATEWAY);
                    bean.setCategoryType(CATEGORY_HOMENETWORK);
                }
                else
                {
                    bean.setMsgSrcType(MSG_SRC_SMARTDEVICE);
                    bean.setCategoryType(CATEGORY_SMARTDEVICE);
                    bean.setCategoryName(bean.getMsgSrcName());
                }
            }
            else if (MSG_SRC_APP.equals(bean.getMsgContent().getDetailView()))
            {
                bean.setMsgSrcType(MSG_SRC_APP);
                bean.setCategoryType(CATEGORY_APP);
                bean.setCategoryName(bean.getMsgContent().getAppName());
                bean.setCategoryNameID(bean.getMsgContent().getSymbolicName());
                String appName = bean.getMsgContent().getAppName();
                if (StringUtils.isStringEmpty(appName))
                {
                    bean.setMsgSrc(bean.getMsgContent().getSymbolicName());
                }
                else
                {
                    bean.setMsgSrc(bean.getMsgContent().getAppName());
                }

            }
        }
        // When categoryType was empty, the bean keeps it empty if msgContent is missing or its
        // detailView is neither empty, DEVICE_LIST nor APP.
        return bean;
    }

    /**
     * 根据家庭ID和消息流水号检查这条消息是否已存到本地，用于避免重复收消息的情况
     * 
     * @param familyID String
     * @param msgId String
     * @param familyMsgId String
     * @param asyncFlag String
     * @return int
     */
    public int checkMsgExist(String familyID, String msgId, String familyMsgId, String asyncFlag)
    {
        // Reads only the aysncFlag of the first matching row. Example: a stored row with flag A
        // gives HAVE_MSG for flag A and UPDATE_MSG for flag B, and no row gives NOT_HAVE_MSG. Rows
        // marked deleted still count as existing, so a resent copy with the same flag is skipped
        // and stays hidden.
        String[] columnsTmp = new String[] {"aysncFlag"};
        String selectionTmp = "familyId = ? and msgId = ? and familyMsgId = ?";
        String[] selectArgsTmp = new String[] {familyID, msgId, familyMsgId};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursorTmp = db.query("TB_MESSAGE", columnsTmp, selectionTmp, selectArgsTmp, null, null, null, "1");
        int exitFlag = NOT_HAVE_MSG;
        if (cursorTmp != null)
        {
            if (cursorTmp.moveToFirst())
            {
                String flag = DbUtils.getColumnString(cursorTmp, "aysncFlag", "");
                // asyncFlag must be non-null, since equals is called on it.
                if (asyncFlag.equals(flag))
                {
                    exitFlag = HAVE_MSG;
                }
                else
                {
                    exitFlag = UPDATE_MSG;
                }
            }
            cursorTmp.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return exitFlag;
    }

    /**
     * 根据消息流水号获取消息详情
     * 
     * @param msgId String
     * @return MessageModel
     */
    public MessageModel findById(String msgId, String familyId)
    {
        // Returns an empty MessageModel rather than null when no live row matches, so callers must
        // check its fields. The familyId argument is the combined family-and-account key, and it
        // is copied into the model as given.
        MessageModel msgModel = new MessageModel();
        String selection = "msgId = ? and msgState != ? and familyId = ? ";
        String[] selectArgs = new String[] {msgId, String.valueOf(UPDATE_MSG), familyId};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("TB_MESSAGE", null, selection, selectArgs, null, null, null, "1");
        if (cursor != null && cursor.moveToFirst())
        {
            String familyMsgId = DbUtils.getColumnString(cursor, "familyMsgId", "");
            String categoryType = DbUtils.getColumnString(cursor, "categoryType", "");
            String categoryNameID = DbUtils.getColumnString(cursor, "categoryNameID", "");
            String categoryName = DbUtils.getColumnString(cursor, "categoryName", "");
            String aysncFlag = DbUtils.getColumnString(cursor, "aysncFlag", "");
            String msgSrcType = DbUtils.getColumnString(cursor, "msgSrcType", "");
            String msgSrc = DbUtils.getColumnString(cursor, "msgSrc", "");
            String msgSrcName = DbUtils.getColumnString(cursor, "msgSrcName", "");
            String msgTime = DbUtils.getColumnString(cursor, "msgTime", "");
            String msgEvent = DbUtils.getColumnString(cursor, "msgEvent", "");
            String title = DbUtils.getColumnString(cursor, "title", "");
            String content = DbUtils.getColumnString(cursor, "content", "");
            String symbolicName = DbUtils.getColumnString(cursor, "symbolicName", "");
            String detailView = DbUtils.getColumnString(cursor, "detailView", "");
            String appName = DbUtils.getColumnString(cursor, "appName", "");
            String params = DbUtils.getColumnString(cursor, "params", "");
            int msgState = DbUtils.getColumnInt(cursor, "msgState", 0);
            // Missing state columns default to unread (0) and sendState 1, the same values
            // saveMsg2DB writes.
            int sendState = DbUtils.getColumnInt(cursor, "sendState", 1);

            msgModel.setFamilyId(familyId);
            msgModel.setFamilyMsgId(familyMsgId);
            msgModel.setMsgId(msgId);
            msgModel.setCategoryType(categoryType);
            msgModel.setCategoryNameID(categoryNameID);
            msgModel.setCategoryName(categoryName);
            msgModel.setAysncFlag(aysncFlag);
            msgModel.setMsgSrcType(msgSrcType);
            msgModel.setMsgSrc(msgSrc);
            msgModel.setMsgSrcName(msgSrcName);
            msgModel.setMsgTime(msgTime);
            msgModel.setMsgEvent(msgEvent);
            msgModel.setTitle(title);
            msgModel.setContent(content);
            msgModel.setSymbolicName(symbolicName);
            msgModel.setDetailView(detailView);
            msgModel.setAppName(appName);
            msgModel.setParams(params);
            msgModel.setMsgState(msgState);
            msgModel.setSendState(sendState);
        }
        if (cursor != null)
        {
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
        return msgModel;
    }

    /**
     * 获取与解码消息队列
     * 
     * @param currentMsgID String
     * @return List
     */
    public List<MessageModel> findByCategory(String categoryType, String categoryNameID, String currentMsgID, boolean isFamilyMsg)
    {
        // Pages backwards through one category. It returns up to PAGE_SIZE live messages with
        // msgId below currentMsgID, newest first by numeric msgId. Passing the lowest msgId of the
        // page already shown gives the next older page: with ids 1 to 45, currentMsgID 46 returns
        // 45 down to 26, and 26 then returns 25 down to 6.
        List<MessageModel> data = new ArrayList<MessageModel>();
        String selection = "familyId = ? and msgState != ? and categoryType = ? and categoryNameID  = ? and msgId < ? ";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), String.valueOf(UPDATE_MSG), categoryType, categoryNameID,
                currentMsgID};
        // The CAST makes the sort numeric, so 10 sorts above 9 rather than between 1 and 2.
        String orderBy = " CAST ( msgId AS INTEGER ) desc ";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("TB_MESSAGE", null, selection, selectArgs, null, null, orderBy, String.valueOf(PAGE_SIZE));
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                String familyMsgId = DbUtils.getColumnString(cursor, "familyMsgId", "");
                int msgId = DbUtils.getColumnInt(cursor, "msgId", 0);
                String categoryName = DbUtils.getColumnString(cursor, "categoryName", "");
                String aysncFlag = DbUtils.getColumnString(cursor, "aysncFlag", "");
                String msgSrcType = DbUtils.getColumnString(cursor, "msgSrcType", "");
                String msgSrc = DbUtils.getColumnString(cursor, "msgSrc", "");
                String msgSrcName = DbUtils.getColumnString(cursor, "msgSrcName", "");
                String msgTime = DbUtils.getColumnString(cursor, "msgTime", "");
                String msgEvent = DbUtils.getColumnString(cursor, "msgEvent", "");
                String title = DbUtils.getColumnString(cursor, "title", "");
                String content = DbUtils.getColumnString(cursor, "content", "");
                String symbolicName = DbUtils.getColumnString(cursor, "symbolicName", "");
                String detailView = DbUtils.getColumnString(cursor, "detailView", "");
                String appName = DbUtils.getColumnString(cursor, "appName", "");
                String params = DbUtils.getColumnString(cursor, "params", "");
                int msgState = DbUtils.getColumnInt(cursor, "msgState", 0);
                int sendState = DbUtils.getColumnInt(cursor, "sendState", 1);

                MessageModel msgModel = new MessageModel();
                // The model gets the bare familyID preference, not the combined key stored in the
                // row.
                msgModel.setFamilyId(BaseSharedPreferences.getString("familyID"));
                msgModel.setFamilyMsgId(familyMsgId);
                msgModel.setMsgId(String.valueOf(msgId));
                msgModel.setCategoryType(categoryType);
                msgModel.setCategoryNameID(categoryNameID);
                msgModel.setCategoryName(categoryName);
                msgModel.setAysncFlag(aysncFlag);
                msgModel.setMsgSrcType(msgSrcType);
                msgModel.setMsgSrc(msgSrc);
                msgModel.setMsgSrcName(msgSrcName);
                msgModel.setMsgTime(msgTime);
                msgModel.setMsgEvent(msgEvent);
                msgModel.setTitle(title);
                msgModel.setContent(content);
                msgModel.setSymbolicName(symbolicName);
                msgModel.setDetailView(detailView);
                msgModel.setAppName(appName);
                msgModel.setParams(params);
                msgModel.setMsgState(msgState);
                msgModel.setSendState(sendState);

                // Family chat pages are turned into oldest-first order by inserting each row at
                // the front; other categories stay newest first.
                if (isFamilyMsg)
                {
                    data.add(0, msgModel);
                }
                else
                {
                    data.add(msgModel);
                }
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return data;
    }

    /**
     * 将分类信息插入分类数据库
     * 
     * @param categoryType String
     * @param categoryNameID String
     */
    public void insertCategory(String categoryType, String categoryNameID, String categoryName)
    {
        // Runs only when the category row is missing, so repeated calls for the same type and name
        // ID add nothing.
        if (!checkCategoryExit(categoryType, categoryNameID))
        {
            // 新增家庭消息分类时重置第一次登录标识
            if (CATEGORY_FAMILYMESSAGE.equals(categoryType))
            {
                BaseSharedPreferences.setString(NOT_FIRST_LOGIN, "");
            }

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String sound = "";
            // 获取当前帐户是否已经存在声音记录,若存在直接复用，不需要重新设置

            String[] columns = {"sound"};
            String selection = "familyId = ? and account = ?";
            // In TB_MESSAGECATEGORY, the familyId column holds the accountID preference and the
            // account column holds the familyID preference. Every category query in this class
            // binds them that way, so a new query must keep the same pairing.
            String[] selectArgs = new String[] {BaseSharedPreferences.getString("accountID"),
                    BaseSharedPreferences.getString("familyID")};
            // Any existing category of this account and family supplies the sound, so a new
            // category inherits the sound already set for the others. With no existing category,
            // the sound stays empty.
            Cursor cursor = db.query("TB_MESSAGECATEGORY", columns, selection, selectArgs, null, null, null, "1");
            if (cursor != null && cursor.getCount() > 0)
            {
                if (cursor.moveToNext())
                {
                    sound = DbUtils.getColumnString(cursor, "sound", "");
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
            // 消息提示是否关闭
            boolean isClose = BaseSharedPreferences.getBoolean("common",
                    BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID") + "isClose");

            ContentValues contentValues = new ContentValues();
            contentValues.put("familyId", BaseSharedPreferences.getString("accountID"));
            contentValues.put("account", BaseSharedPreferences.getString("familyID"));
            contentValues.put("categoryType", categoryType);
            contentValues.put("categoryNameID", categoryNameID);
            contentValues.put("categoryName", categoryName);
            // action is 0 when message notices are switched off for this family and account, and 1
            // otherwise.
            contentValues.put("action", isClose ? 0 : 1);
            contentValues.put("sound", sound);
            db.insert("TB_MESSAGECATEGORY", null, contentValues);
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 检查消息分类是否存在
     * 
     * @param categoryType String
     * @param categoryNameID String
     * @return boolean
     */
    public boolean checkCategoryExit(String categoryType, String categoryNameID)
    {
        // insertCategory calls this first so that it never adds a second row for the same type and
        // name ID.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection = "account = ? and familyId = ? and categoryType = ? and categoryNameID = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("familyID"), BaseSharedPreferences.getString("accountID"), categoryType, categoryNameID};
        Cursor cursor = db.query("TB_MESSAGECATEGORY", null, selection, selectArgs, null, null, null, "1");
        boolean isExist = false;
        if (cursor != null && cursor.getCount() > 0)
        {
            if (cursor.moveToNext())
            {
                isExist = true;
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return isExist;
    }

    /**
     * 根据分类类型和名字ID查找消息分类
     * 
     * @param categoryType String
     * @param categoryNameID String
     * @return MessageCategoryModel
     */
    public MessageCategoryModel findCategory(String categoryType, String categoryNameID)
    {
        // Returns an empty model, not null, when no row matches. If several rows match, only the
        // first is read.
        MessageCategoryModel model = new MessageCategoryModel();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"categoryType", "categoryNameID", "categoryName", "count", "sound", "action"};
        String selection = "categoryType = ? and categoryNameID = ? and familyId = ? and account = ?";
        String[] selectArgs = new String[] {categoryType, categoryNameID, BaseSharedPreferences.getString("accountID"),
                BaseSharedPreferences.getString("familyID")};
        Cursor cursor = db.query("TB_MESSAGECATEGORY", columns, selection, selectArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            if (cursor.moveToNext())
            {
                model.setCategoryType(DbUtils.getColumnString(cursor, "categoryType", ""));
                model.setCategoryNameID(DbUtils.getColumnString(cursor, "categoryNameID", ""));
                model.setCategoryName(DbUtils.getColumnString(cursor, "categoryName", ""));
                model.setCount(DbUtils.getColumnInt(cursor, "count", 0));
                model.setSound(DbUtils.getColumnString(cursor, "sound", ""));
                model.setAction(DbUtils.getColumnInt(cursor, "action", 0));
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
        return model;
    }

    /**
     * 查询消息分类队列
     * 
     * @return MessageCategoryModel
     */
    public List<MessageCategoryModel> findCategorys()
    {
        // Lists every category row of the current family and account in database order. The
        // latest-message fields are not filled here; fixCategoryInfo fills them one model at a
        // time.
        List<MessageCategoryModel> list = new ArrayList<MessageCategoryModel>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"categoryType", "categoryNameID", "categoryName", "count", "sound", "action"};
        String selection = "familyId = ? and account = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("accountID"), BaseSharedPreferences.getString("familyID")};
        Cursor cursor = db.query("TB_MESSAGECATEGORY", columns, selection, selectArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                MessageCategoryModel model = new MessageCategoryModel();
                model.setCategoryType(DbUtils.getColumnString(cursor, "categoryType", ""));
                model.setCategoryNameID(DbUtils.getColumnString(cursor, "categoryNameID", ""));
                model.setCategoryName(DbUtils.getColumnString(cursor, "categoryName", ""));
                model.setCount(DbUtils.getColumnInt(cursor, "count", 0));
                model.setSound(DbUtils.getColumnString(cursor, "sound", ""));
                model.setAction(DbUtils.getColumnInt(cursor, "action", 0));
                list.add(model);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    /**
     * 修复分类最新一条消息信息
     * 
     * @param model MessageCategoryModel
     */
    public void fixCategoryInfo(MessageCategoryModel model)
    {
        // Copies the newest live message of the model's category into the model: source fields,
        // last time and last content. The category name is replaced only when that message carries
        // a non-empty one. A category with no live messages leaves the model untouched.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"categoryName", "msgSrcType", "msgSrc", "msgSrcName", "msgTime", "content"};
        String selection = "familyId = ? and msgState != ? and categoryType = ? and categoryNameID = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), String.valueOf(UPDATE_MSG),
                model.getCategoryType(), model.getCategoryNameID()};
        String orderBy = " CAST ( msgId AS INTEGER ) desc ";
        // With a limit of 1, the loop below runs at most once.
        Cursor cursor = db.query("TB_MESSAGE", columns, selection, selectArgs, null, null, orderBy, "1");
        if (cursor != null && cursor.getCount() > 0)
        {

            while (cursor.moveToNext())
            {
                String categoryName = DbUtils.getColumnString(cursor, "categoryName", "");
                if (!StringUtils.isEmpty(categoryName))
                {
                    model.setCategoryName(categoryName);
                }
                model.setMsgSrc(DbUtils.getColumnString(cursor, "msgSrc", ""));
                model.setMsgSrcType(DbUtils.getColumnString(cursor, "msgSrcType", ""));
                model.setMsgSrcName(DbUtils.getColumnString(cursor, "msgSrcName", ""));
                model.setLastTime(DbUtils.getColumnString(cursor, "msgTime", ""));
                model.setLastContent(DbUtils.getColumnString(cursor, "content", ""));
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 显示消息详情
     * 
     * @param msgId String
     */
    public void viewDetailMsg(String msgId)
    {
        // Sets msgState to 1 on every row with this msgId under the current family key. It does
        // not change the category's unread count.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection = "familyId = ? and msgId = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), msgId};
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgState", "1");
        db.update("TB_MESSAGE", contentValues, selection, selectArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 该方法刷新分类未读消息数为默认的1
     * 
     * @param categoryType String
     * @param categoryNameID String
     */
    public void updateNotReadCount(String categoryType, String categoryNameID)
    {
        // 如果当前分类等于查看的分类,则不用对消息数进行更新操作
        if (!BaseSharedPreferences.getString(CURRENT_CATEGORYTYPE).equals(categoryType)
                || !BaseSharedPreferences.getString(CURRENT_CATEGORYNAMEID).equals(categoryNameID))
        {
            // Adds one to the stored count rather than setting it, so a category at 3 goes to 4,
            // and the cached total also rises by one.
            updateNotReadCount(categoryType, categoryNameID, 1);
        }
    }

    /**
     * 更新分类未读消息数
     * 
     * @param categoryType String
     * @param categoryNameID String
     * @param num int
     */
    public void updateNotReadCount(String categoryType, String categoryNameID, int num)
    {
        // Reads the category's count, adds num, writes it back and adds num to the cached total as
        // well. Example: a stored 2 with num 1 writes 3. If the category row is missing, the read
        // gives 0 and the write matches no row, yet the cached total still grows.
        int tempCount = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = {"count"};
        String selection = "familyId = ? and account = ? and categoryType = ? and categoryNameID = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("accountID"), BaseSharedPreferences.getString("familyID"), categoryType, categoryNameID};
        Cursor cursor = db.query("TB_MESSAGECATEGORY", columns, selection, selectArgs, null, null, null, "1");
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                tempCount = DbUtils.getColumnInt(cursor, "count", 0);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        // The database is closed before updateCategoryMsgCount reopens it for the write.
        DatabaseManager.getInstance().closeDatabase();
        tempCount += num;
        count += num;
        updateCategoryMsgCount(categoryType, categoryNameID, tempCount);
    }

    /**
     * 将该分类未读消息数清零
     * 
     * @param categoryType String
     * @param categoryNameID String
     */
    public void updateCategoryMsgCount(String categoryType, String categoryNameID)
    {
        updateCategoryMsgCount(categoryType, categoryNameID, 0);
    }

    /**
     * 更新该分类未读消息数
     * 
     * @param categoryType String
     * @param categoryNameID String
     * @param count int
     */
    public void updateCategoryMsgCount(String categoryType, String categoryNameID, int count)
    {
        // The count parameter shadows the field, so the value is written straight into the row and
        // the cached total is not touched.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection = "familyId = ? and account = ? and categoryType = ? and categoryNameID = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("accountID"), BaseSharedPreferences.getString("familyID"), categoryType, categoryNameID};
        ContentValues contentValues = new ContentValues();
        contentValues.put("count", count);
        db.update("TB_MESSAGECATEGORY", contentValues, selection, selectArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 更新该分类是否存在未读消息，是否播放声音或者抖动
     * 
     * @param categoryType String
     * @param categoryNameID String
     * @param action int
     * @param sound String
     */
    public void updateCategoryActionAndSound(String categoryType, String categoryNameID, int action, String sound)
    {
        // Overwrites both settings for one category. insertCategory later copies this sound into
        // new categories of the same family and account.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection = "familyId = ? and account = ? and categoryType = ? and categoryNameID = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("accountID"), BaseSharedPreferences.getString("familyID"), categoryType, categoryNameID};
        ContentValues contentValues = new ContentValues();
        contentValues.put("action", action);
        contentValues.put("sound", sound);
        db.update("TB_MESSAGECATEGORY", contentValues, selection, selectArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 删除该分类的消息
     * 
     * @param categoryType String
     * @param categoryNameID String
     */
    public void deleteCategoryMsg(String categoryType, String categoryNameID)
    {
        // Removes a category and hides its messages. The family-message category row is kept with
        // its count reset to 0, so it stays listed; any other category row is deleted. Messages
        // are only marked with msgState 2, so checkMsgExist still finds them.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection = "familyId = ? and account = ? and categoryType = ? and categoryNameID = ?";
        String[] selectArgs = new String[] {BaseSharedPreferences.getString("accountID"), BaseSharedPreferences.getString("familyID"), categoryType, categoryNameID};
        if (!CATEGORY_FAMILYMESSAGE.equals(categoryType))
        {
            db.delete("TB_MESSAGECATEGORY", selection, selectArgs);
        }
        else
        {
            ContentValues values = new ContentValues();
            values.put("count", "0");
            db.update("TB_MESSAGECATEGORY", values, selection, selectArgs);
        }

        String deleteSelection = "familyId = ? and categoryType = ? and categoryNameID = ?";
        String[] deleteSelectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), categoryType, categoryNameID};
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgState", String.valueOf(UPDATE_MSG));
        // Marks every message of the category as deleted, including read ones.
        db.update("TB_MESSAGE", contentValues, deleteSelection, deleteSelectArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 删除某条消息
     * 
     * @param msgId String
     */
    public void deleteMsgById(String msgId)
    {

        // Marks the message deleted (msgState 2) instead of removing the row. The category's
        // unread count is not changed.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String deleteSelection = "familyId = ? and msgId = ?";
        String[] deleteSelectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), msgId};
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgState", String.valueOf(UPDATE_MSG));
        db.update("TB_MESSAGE", contentValues, deleteSelection, deleteSelectArgs);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * 更新某条消息的内容
     * 
     * @param model MessageModel
     */
    public void updateMsgByModel(MessageModel model)
    {
        // Rewrites only the content column, matched by familyMsgId within the current family key.
        // The model's other fields are ignored.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String deleteSelection = "familyId = ? and familyMsgId = ?";
        String[] deleteSelectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), model.getFamilyMsgId()};
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", model.getContent());
        db.update("TB_MESSAGE", contentValues, deleteSelection, deleteSelectArgs);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * 查询搜索结果更多
     * 
     * @param like String
     * @param startTime String
     * @param endTime String
     * @param pageIndex int
     * @return List
     */
    public Pair<Integer, List<MessageModel>> messageSearchMore(String like, String startTime, String endTime, int pageIndex)
    {
        // A null category is how searchMore skips its category filter, so this form searches all
        // categories.
        return searchMore(like, null, startTime, endTime, pageIndex);
    }

    /**
     * The search's further results in the category that eventType names: CHAT the family messages, ALARM the
     * smart devices' alarms, any other the system messages.
     *
     * @param like String
     * @param eventType String
     * @param startTime String
     * @param endTime String
     * @param pageIndex int
     * @return List
     */
    public Pair<Integer, List<MessageModel>> messageSearchMore(String like, String eventType, String startTime, String endTime,
        int pageIndex)
    {
        // For example, eventType EVENT, or a null eventType, gives SYSTEM.
        String category = "CHAT".equals(eventType) ? CATEGORY_FAMILYMESSAGE
            : "ALARM".equals(eventType) ? CATEGORY_SMARTDEVICE : CATEGORY_SYSTEM;
        return searchMore(like, category, startTime, endTime, pageIndex);
    }

    /** The search of both forms; a null category takes every category. */
    private Pair<Integer, List<MessageModel>> searchMore(String like, String category, String startTime, String endTime,
        int pageIndex)
    {
        // Returns a pair of total and page. The total is counted only when pageIndex is 0 and is 0
        // for later pages, so callers must keep the first value they get.
        List<MessageModel> msgList = new ArrayList<MessageModel>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selection;
        String[] selectArgs;
        // An empty like drops the content test and matches every live message in the time range.
        if (StringUtils.isEmpty(like))
        {
            selection = "familyId = ? and msgState != ? and msgTime >= ? and msgTime <= ?";
            selectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), String.valueOf(UPDATE_MSG), startTime, endTime};
        }
        else
        {
            // The pattern wraps like in %, so the term can match anywhere in content, including
            // inside markup.
            selection = "familyId = ? and msgState != ? and msgTime >= ? and msgTime <= ? and content like ?";
            selectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID"), String.valueOf(UPDATE_MSG), startTime,
                    endTime, "%" + like + "%"};
        }
        if (category != null)
        {
            selection += " and categoryType = ?";
            // The array grows by one so that the category binds to the placeholder just appended.
            selectArgs = Arrays.copyOf(selectArgs, selectArgs.length + 1);
            selectArgs[selectArgs.length - 1] = category;
        }

        String orderBy = " CAST ( msgId AS INTEGER ) desc ";
        // SQLite's offset,count form of LIMIT: page 0 gives 0,20 and page 2 gives 40,20.
        String limit = (pageIndex * PAGE_SIZE) + "," + PAGE_SIZE;

        int count = 0;
        // The count query has no limit and reads every match, which is why it runs only for the
        // first page.
        if (pageIndex == 0)
        {
            Cursor cursorCount = db.query("TB_MESSAGE", null, SafeText.safeSql(selection), selectArgs, null, null, SafeText.safeSql(orderBy));
            if (cursorCount != null && cursorCount.getCount() > 0)
            {
                while (cursorCount.moveToNext())
                {
                    String content = DbUtils.getColumnString(cursorCount, "content", "");
                    // Messages with image or video markup are rechecked against the text before
                    // the first '<', so a term found only inside the markup is not counted. For
                    // content hello<image src=x/> and like src, the text is hello and the row is
                    // skipped.
                    if ((content.contains("<image")) || (content.contains("<video")))
                    {
                        String tem = getInstance().handleMsgContent(content);
                        if (!tem.contains(like))
                        {
                            continue;
                        }
                    }
                    count++;
                }
            }
            if (cursorCount != null)
            {
                cursorCount.close();
            }
        }

        Cursor cursorModle = db.query("TB_MESSAGE", null, SafeText.safeSql(selection), selectArgs, null, null, SafeText.safeSql(orderBy), limit);

        if (cursorModle != null && cursorModle.getCount() > 0)
        {
            while (cursorModle.moveToNext())
            {
                String content = DbUtils.getColumnString(cursorModle, "content", "");
                // Same filter as in the count, but applied after LIMIT, so a page can hold fewer
                // than PAGE_SIZE rows even when later matches exist.
                if ((content.contains("<image")) || (content.contains("<video")))
                {
                    String tem = getInstance().handleMsgContent(content);
                    if (!tem.contains(like))
                    {
                        continue;
                    }
                }
                String familyId = DbUtils.getColumnString(cursorModle, "familyId", "");
                String familyMsgId = DbUtils.getColumnString(cursorModle, "familyMsgId", "");
                int msgId = DbUtils.getColumnInt(cursorModle, "msgId", 0);
                String categoryType = DbUtils.getColumnString(cursorModle, "categoryType", "");
                String categoryNameID = DbUtils.getColumnString(cursorModle, "categoryNameID", "");
                String categoryName = DbUtils.getColumnString(cursorModle, "categoryName", "");
                String aysncFlag = DbUtils.getColumnString(cursorModle, "aysncFlag", "");
                String msgSrcType = DbUtils.getColumnString(cursorModle, "msgSrcType", "");
                String msgSrc = DbUtils.getColumnString(cursorModle, "msgSrc", "");
                String msgSrcName = DbUtils.getColumnString(cursorModle, "msgSrcName", "");
                String msgTime = DbUtils.getColumnString(cursorModle, "msgTime", "");
                String msgEvent = DbUtils.getColumnString(cursorModle, "msgEvent", "");
                String title = DbUtils.getColumnString(cursorModle, "title", "");
                String symbolicName = DbUtils.getColumnString(cursorModle, "symbolicName", "");
                String detailView = DbUtils.getColumnString(cursorModle, "detailView", "");
                String appName = DbUtils.getColumnString(cursorModle, "appName", "");
                String params = DbUtils.getColumnString(cursorModle, "params", "");
                int msgState = DbUtils.getColumnInt(cursorModle, "msgState", 0);
                int sendState = DbUtils.getColumnInt(cursorModle, "sendState", 1);
                MessageModel msgModel = new MessageModel();
                msgModel.setFamilyId(familyId);
                msgModel.setFamilyMsgId(familyMsgId);
                msgModel.setMsgId(String.valueOf(msgId));
                msgModel.setCategoryType(categoryType);
                msgModel.setCategoryNameID(categoryNameID);
                msgModel.setCategoryName(categoryName);
                msgModel.setAysncFlag(aysncFlag);
                msgModel.setMsgSrcType(msgSrcType);
                msgModel.setMsgSrc(msgSrc);
                msgModel.setMsgSrcName(msgSrcName);
                msgModel.setMsgTime(msgTime);
                msgModel.setMsgEvent(msgEvent);
                msgModel.setTitle(title);
                msgModel.setContent(content);
                msgModel.setSymbolicName(symbolicName);
                msgModel.setDetailView(detailView);
                msgModel.setAppName(appName);
                msgModel.setParams(params);
                msgModel.setMsgState(msgState);
                msgModel.setSendState(sendState);
                msgList.add(msgModel);
            }
        }
        if (cursorModle != null)
        {
            cursorModle.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        Pair<Integer, List<MessageModel>> pair = Pair.create(count, msgList);
        return pair;
    }

    /**
     * 获取消息时间（今天显示时间，昨天显示"昨天"和时间，更早显示日期和时间）
     * 
     * @param time String
     * @return String
     */

    public String getMsgTime(String time)
    {
        // Returns an empty string when time is not a decimal millisecond count.
        String date = "";
        long msgTime = 0;
        try
        {
            msgTime = Long.parseLong(time);
        }
        catch (NumberFormatException e)
        {
            return date;
        }

        // At 10:00, todayMillis is 36,000,000. A message from 09:00 shows "09:00". One from 23:00
        // yesterday is 39,600,000 ms old, which is more than the time since midnight, so it shows
        // yesterday plus "23:00". One from 23:00 the day before is 126,000,000 ms old, which is
        // above 86,400,000 + 36,000,000, so it shows the date. Future times show as today's time.
        long currentTime = new Date().getTime();
        Calendar cld = Calendar.getInstance();
        // Milliseconds since local midnight.
        long todayMillis = (cld.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cld.get(Calendar.MINUTE) * 60 + cld.get(Calendar.SECOND)) * 1000;
        // 大于一天以前的事件
        if (currentTime - msgTime > 24 * 60 * 60 * 1000 + todayMillis)
        {
            // 显示日期
            DateFormat format1 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            date = format1.format(new Date(msgTime));
        }
        else
        {
            DateFormat format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            date = format1.format(new Date(msgTime));

            if (currentTime - msgTime > todayMillis)
            {
                date = BaseApplication.getInstance().getResources().getString(R.string.yesterday) + " " + date;

            }
        }
        return date;
    }

    /**
     * 同步消息
     */
    public void syncMessage()
    {
        // Resets the batch counter and raises the busy flag read through isSyncMsging. The flag is
        // cleared again only at the end of this method.
        syncMsgCount = 0;
        isSyncMsging = true;
        Logger.error(TAG, "start syncMessage");
        // 已经同步到的消息的最新时间
        String msgTime = BaseSharedPreferences.getString(SYNC_TIME);
        // With no saved sync time, the newest local message of this family key sets the starting
        // point and is saved as SYNC_TIME. Deleted messages are included, because this query does
        // not filter on msgState. With no messages, an empty string is saved.
        if (StringUtils.isEmpty(msgTime))
        {
            // 获取本地最新的一条消息的时间
            String[] columns = {"msgTime"};
            String selection = "familyId = ?";
            String[] selectArgs = new String[] {BaseSharedPreferences.getString("familyID") + BaseSharedPreferences.getString("accountID")};
            String orderBy = " CAST ( msgId AS INTEGER ) desc ";
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.query("TB_MESSAGE", columns, selection, selectArgs, null, null, orderBy, "1");
            if (cursor != null && cursor.getCount() > 0)
            {
                if (cursor.moveToNext())
                {
                    msgTime = DbUtils.getColumnString(cursor, "msgTime", "");
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
            BaseSharedPreferences.setString(SYNC_TIME, msgTime);
        }

        // 最多只加载三天之内的消息
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.DATE, -3);
        long time = calendar.getTimeInMillis();

        // The lower bound is the later of three days ago and the saved time. A saved time one day
        // old is used as is; a week-old or unparsable one falls back to three days ago.
        long tempTime;
        try
        {
            tempTime = Long.parseLong(msgTime);
            if (tempTime > time)
            {
                time = tempTime;
            }
        }
        catch (NumberFormatException e)
        {
            Logger.error(TAG, "", e);
        }

        // A null familyMsgId starts with a query in mode 0. Later batches continue from the
        // smallest familyMsgId seen.
        syncMsgById(time, null);

        // 标记已非第一次登录
        BaseSharedPreferences.setString(NOT_FIRST_LOGIN, "YES");

        Logger.error(TAG, "end syncMessage");
        isSyncMsging = false;
        // The refresh broadcast goes out even when a batch returned an error code or no messages.
        Intent intent = new Intent();
        intent.setAction(REFRESH_ACTION);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Fetches one batch of up to MAXNUM messages, stores each one through messageBeanFromJson and
     * saveMsg2DB, then recurses for the next batch. Mode 0 is used when familyMsgId is null;
     * otherwise mode 1 is used, with familyMsgId sent as referenceSN. Recursion stops once a batch
     * is short or its last message is not newer than time.
     */
    private void syncMsgById(long time, String familyMsgId)
    {
        syncMsgCount++;
        boolean isNeed = true;
        String id = "";
        Logger.error(TAG, "syncMsgById : " + familyMsgId);
        String queryMode = (familyMsgId == null) ? "0" : "1";
        JSONObject js = getRequestMessageJson(queryMode, familyMsgId, "");
        try
        {
            JSONObject response = HttpProxy.getInstance().syncGet(TAG, "rest/queryNewFamilyNews?", js);
            String errorCode = RestUtil.getErrorCode(response);
            if ("0".equals(errorCode))
            {
                // An errorCode of 0 without a MsgList array throws JSONException, which ends this
                // batch through the catch below.
                JSONArray jsa = response.getJSONArray("MsgList");
                Logger.error(TAG, " MsgList Num: " + jsa.length());
                if (jsa != null && jsa.length() > 0)
                {
                    for (int i = 0; i < jsa.length(); i++)
                    {
                        String jsonObj = jsa.get(i).toString();
                        JSONObject parameterJson = new JSONObject(jsonObj);
                        // Each list entry carries the message JSON as a string in its parameter
                        // field.
                        String parameter = JsonUtil.getParameter(parameterJson, "parameter");
                        MessageBean msgObject = messageBeanFromJson(parameter);
                        saveMsg2DB(msgObject);
                        // Only the first and last entries are compared, and id keeps the smaller
                        // familyMsgId of the two. For example, 980 and 931 give 931, which becomes
                        // the reference for the next batch. If either value is not a number, the
                        // first one is kept; a batch of one sets id once.
                        if (i == 0 || i == jsa.length() - 1)
                        {
                            if (StringUtils.isEmpty(id))
                            {
                                id = msgObject.getFamilyMsgId();
                            }
                            else
                            {
                                String tempId = msgObject.getFamilyMsgId();
                                long firstId;
                                long lastId;
                                try
                                {
                                    firstId = Long.parseLong(id);
                                    lastId = Long.parseLong(tempId);
                                    if (firstId > lastId)
                                    {
                                        id = tempId;
                                    }
                                }
                                catch (NumberFormatException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                            // A batch continues only when it is full (50 entries) and its last
                            // message is newer than time. The result computed for the first entry
                            // is overwritten by the one for the last entry. msgTime must parse as
                            // a long here.
                            if ((Long.parseLong(msgObject.getMsgTime()) > time) && (MAXNUM == jsa.length()))
                            {
                                isNeed = true;
                            }
                            else
                                isNeed = false;

                            // Clearing SYNC_TIME makes the next syncMessage take its start from
                            // the newest stored message again.
                            if (!isNeed)
                            {
                                // 避免最新消息大于同步到的最新消息时间的情况
                                BaseSharedPreferences.setString(SYNC_TIME, "");
                            }
                        }
                    }
                    if (!StringUtils.isEmpty(id) && isNeed)
                    {
                        // On the eighth batch, after about 400 messages, the screens are told to
                        // refresh once while syncing goes on.
                        if (8 == syncMsgCount)
                        {
                            Intent intent = new Intent();
                            intent.setAction(REFRESH_ACTION);
                            BaseApplication.getInstance().sendBroadcast(intent);
                        }
                        syncMsgById(time, id);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "syncMessage has a JSONException err");
        }
    }

    /**
     * 同步消息所需要的网关请求信息
     * 
     * @param queryMode String
     * @param startSN String
     * @param endSN String
     * @return JSONObject
     */
    private JSONObject getRequestMessageJson(String queryMode, String startSN, String endSN)
    {
        // Builds the request body from the token, familyID and clientId preferences. A non-null
        // startSN goes into snList for mode 2, into startSN and endSN for mode 3, and into
        // referenceSN for any other mode. syncMsgById uses only modes 0 and 1, passing null for
        // mode 0.
        JSONObject js = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyId", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("queryMode", queryMode);// 全量/增量
            js.put("maxNum", MAXNUM);
            if (startSN != null)
            {
                if ("2".equals(queryMode))
                {
                    js.put("snList", startSN);
                }
                else if ("3".equals(queryMode))
                {
                    js.put("startSN", startSN);
                    js.put("endSN", endSN);
                }
                else
                // 增量消息时将开始点加入
                {
                    js.put("referenceSN", startSN);
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException", e);
        }
        return js;
    }

    /**
     * 设置家庭帐户
     * 
     * @param accounts List<AccountInfo>
     */
    public void setAccounts(List<AccountInfo> accounts)
    {
        // Copies the elements into a list owned by this instance, so later changes to the caller's
        // list do not show here. A null argument throws from addAll.
        if (this.accounts == null)
        {
            this.accounts = new ArrayList<AccountInfo>();
        }
        else
        {
            this.accounts.clear();
        }
        this.accounts.addAll(accounts);
    }

    public boolean isNeedFlush(List<AccountInfo> newAccounts)
    {
        // Compares the two lists by their string forms, so the result depends on how
        // AccountInfo.toString renders each account, and on the order of the entries.
        return accounts == null || !accounts.toString().equals(newAccounts.toString());
    }

    public AccountInfo getAccountInfo(String account)
    {
        // Linear search that returns the first entry whose account equals the argument. It returns
        // null when nothing matches or no list has been set.
        if (accounts != null)
        {
            for (int i = 0; i < accounts.size(); i++)
            {
                AccountInfo info = accounts.get(i);
                if (info.getAccount().equals(account))
                {
                    return info;
                }
            }
        }
        return null;
    }

    public void displaySmartDevImg(ImageView img, String sn)
    {
        // Shows the icon of the plugin product that matches the cached device with serial sn, and
        // otherwise the msg_unknow drawable. The device is located in the cached JSON array by
        // basic.sn, and its basic.productName is used as the product key in each plugin.
        Bitmap tempBitmap = null;
        String deviceCacheListStr = SmartHomeCacheManager.getUnclearSmartDeviceCatche();
        try
        {
            if (!StringUtils.isEmpty(sn) && !StringUtils.isEmpty(deviceCacheListStr))
            {
                JSONArray tempArray = new JSONArray(deviceCacheListStr);
                for (int i = 0; i < tempArray.length(); i++)
                {

                    JSONObject device = tempArray.getJSONObject(i);
                    JSONObject baisicInfo = device.getJSONObject("basic");

                    if (sn.equals(JsonUtil.getParameter(baisicInfo, "sn")))
                    {
                        String brand = JsonUtil.getParameter(baisicInfo, "brand");
                        String deviceType = JsonUtil.getParameter(baisicInfo, "productName");
                        List<Plugin> pluginList = PluginManager.getInstance().getPluginList();
                        int size = pluginList.size();
                        for (int j = 0; j < size; j++)
                        {
                            Products products = pluginList.get(j).getProducts();
                            if (products != null)
                            {
                                Product product = products.getProducts().get(deviceType);
                                if (product != null)
                                {
                                    String strBrand = products.getBrand();
                                    // A plugin that names a brand must match the device brand,
                                    // ignoring case. A plugin with no brand matches any device.
                                    if (strBrand != null && !brand.equalsIgnoreCase(strBrand))
                                    {
                                        continue;
                                    }

                                    EntryView entryView = product.getDefaultClass().getView();
                                    // A matching product without a view lets the search continue
                                    // with later plugins.
                                    if (entryView != null)
                                    {
                                        tempBitmap = BitmapFactory.decodeFile(entryView.getIcon());
                                        break;
                                    }
                                }
                            }
                        }
                        // Only the first cached device with this serial is examined, whether or
                        // not an icon was found.
                        break;
                    }

                }
            }
        }
        catch (JSONException e)
        {
            // A malformed cache, or a device entry without basic, ends the search and falls back
            // to the default icon.
            Logger.error(TAG, "", e);
        }

        if (tempBitmap != null)
        {
            img.setImageBitmap(tempBitmap);
        }
        else
        {
            img.setImageResource(R.drawable.msg_unknow);
        }
    }

    public void displayAppImg(ImageView img, String symbolicName, String appName)
    {
        // Finds the plugin whose symbolic name equals symbolicName. It shows the icon of that
        // plugin's app named appName, or the first app's icon when no name is given, no app
        // matches or that icon fails to decode. Every other case shows msg_unknow.
        Bitmap tempBitmap = null;
        if (!StringUtils.isEmpty(symbolicName))
        {
            Apps apps = null;
            List<Plugin> tmpPluginList = PluginManager.getInstance().getPluginList();
            for (Plugin tmpPlugin : tmpPluginList)
            {
                if (symbolicName.equals(tmpPlugin.getSymbolicName()))
                {
                    apps = tmpPlugin.getApps();
                    break;
                }
            }
            if (apps != null)
            {
                List<App> appList = apps.getAppList();
                if (appList != null && !appList.isEmpty())
                {
                    if (!StringUtils.isEmpty(appName))
                    {
                        for (App app : appList)
                        {
                            if (appName.equals(app.getName()))
                            {
                                tempBitmap = BitmapFactory.decodeFile(app.getIcon());
                                break;
                            }
                        }
                    }

                    if (tempBitmap == null)
                    {
                        tempBitmap = BitmapFactory.decodeFile(appList.get(0).getIcon());
                    }

                }

            }
        }

        if (tempBitmap != null)
        {
            img.setImageBitmap(tempBitmap);
        }
        else
        {
            img.setImageResource(R.drawable.msg_unknow);
        }
    }

    public String getNoticeString(String type, boolean isSupportEmail)
    {
        // The flags come from substrings of type. MESSAGE_EMAIL with isSupportEmail true turns on
        // the app and email notices but not SMS, and email is always off when isSupportEmail is
        // false.
        return getNoticeString(type.contains("MESSAGE"), type.contains("SMS"), isSupportEmail && type.contains("EMAIL"));
    }

    /**
     * 根据报警类型消息设置，获取消息说明
     * 
     * @param checkMessage boolean
     * @param checkSms boolean
     * @param checkEmail boolean
     * @return String
     */
    public String getNoticeString(boolean checkMessage, boolean checkSms, boolean checkEmail)
    {
        // Joins the chosen channel names with commas and drops the trailing comma. Selecting
        // message and email gives the two strings joined by one comma; selecting nothing gives an
        // empty string.
        String para = "";
        if (checkMessage)
        {
            para += ctx.getString(R.string.message_app) + ",";
        }
        if (checkSms)
        {
            para += ctx.getString(R.string.message_sms) + ",";
        }

        if (checkEmail)
        {
            para += ctx.getString(R.string.message_email) + ",";
        }
        if (!para.isEmpty())
        {
            para = para.substring(0, para.lastIndexOf(","));
        }
        return para;
    }

    public Map<String, String> getDeviceAlarmStrListBySn(String sn)
    {
        // Maps event names to display titles in insertion order: the online and offline notices
        // first, then the product's alarms. Each plugin whose product table has the device's type
        // name and whose brand matches adds the default class's alarms and then every device
        // class's. A repeated alarm name replaces the earlier title but keeps its position.
        Map<String, String> alarmInfoMap = new LinkedHashMap<String, String>();
        // 上下线消息
        Resources resources = ctx.getResources();
        alarmInfoMap.put("DEVICE_ONLINE", resources.getString(R.string.notice_online));
        alarmInfoMap.put("DEVICE_OFFLINE", resources.getString(R.string.notice_offline));

        // A device that is not in the cache gets only the two online and offline entries.
        FindDeviceInfo findedDevice = SmartHomeCacheManager.getDeviceFromCatche(sn);
        if (findedDevice != null)
        {
            List<Plugin> tmpPluginList = PluginManager.getInstance().getPluginList();
            for (Plugin tmpPlugin : tmpPluginList)
            {
                Products products = tmpPlugin.getProducts();
                if (products != null)
                {
                    Product product = products.getProducts().get(findedDevice.getTypeName());
                    if (product != null)
                    {
                        String strBrand = products.getBrand();
                        if (strBrand != null && !findedDevice.getBrand().equalsIgnoreCase(strBrand))
                        {
                            continue;
                        }

                        Map<String, Alarm> deviceAlarms = new LinkedHashMap<String, Alarm>();
                        DeviceClass defaultDeviceClass = product.getDefaultClass();
                        Map<String, Alarm> deviceAlarm = defaultDeviceClass.getAlarms();
                        if (deviceAlarm != null && !deviceAlarm.isEmpty())
                        {
                            deviceAlarms.putAll(deviceAlarm);
                        }

                        Map<String, DeviceClass> deivceClasses = product.getDeviceClasses();
                        for (DeviceClass tmpDevcieClass : deivceClasses.values())
                        {
                            Map<String, Alarm> deviceTmpAlarms = tmpDevcieClass.getAlarms();
                            if (deviceTmpAlarms != null && !deviceTmpAlarms.isEmpty())
                            {
                                deviceAlarms.putAll(deviceTmpAlarms);
                            }
                        }

                        if (!deviceAlarms.isEmpty())
                        {
                            for (Alarm alerm : deviceAlarms.values())
                            {
                                alarmInfoMap.put(alerm.getName(), alerm.getTitle());
                            }
                        }
                    }
                }
            }
        }

        return alarmInfoMap;
    }

    /**
     * 获取字符串的前面部分,如果有'<'的字符，则取从头到'<'的部分字符串
     * 
     * @param content String
     * @return String
     */
    public String handleMsgContent(String content)
    {
        // Empty or null content gives an empty string. A '<' at index 0 keeps the whole string, so
        // <image/> is returned unchanged, while hi<image/> gives hi.
        String params = "";
        if (!StringUtils.isEmpty(content))
        {
            int index = content.indexOf("<");
            if (index > 0)
            {
                params = content.substring(0, index);
            }
            else
            {
                params = content;
            }
        }
        return params;
    }

    /**
     * 获取图片的url
     * 
     * @param content String
     * @return List
     */
    public List<String> getImgUrls(String content, int urlType)
    {

        // Scans content left to right and collects one URL per match, in order. Values are read
        // between quotes after src= or thumb-url=.
        List<String> urls = new ArrayList<String>();

        int firstIndex = 0, secondIndex = 0;

        if (THUMB_URL == urlType)
        {
            while (firstIndex >= 0)
            {
                firstIndex = content.indexOf("thumb-url=", secondIndex);
                if (firstIndex >= 0)
                {
                    secondIndex = content.indexOf("/>", firstIndex);
                    // The value starts one character after thumb-url=, which skips the opening
                    // quote, and ends one character before />, which drops the closing quote. For
                    // thumb-url="a.jpg"/> at index 0, /> is at 17, giving substring(11, 16), which
                    // is a.jpg. Values shorter than two characters are skipped.
                    if (secondIndex > firstIndex + "thumb-url=".length() + 3)
                    {
                        urls.add(content.substring(firstIndex + "thumb-url=".length() + 1, secondIndex - 1));
                    }

                }
            }
        }
        else if (FILE_URL == urlType)
        {
            while (firstIndex >= 0)
            {
                firstIndex = content.indexOf("src=", secondIndex);
                if (firstIndex >= 0)
                {
                    secondIndex = content.indexOf("thumb-url=", firstIndex);
                    // The src value ends two characters before thumb-url=, dropping the closing
                    // quote and one separator. For src="b.mp4" thumb-url= the next tag is at 12,
                    // giving substring(5, 10), which is b.mp4. Values shorter than two characters
                    // are skipped.
                    if (secondIndex > firstIndex + "src=".length() + 4)
                    {
                        urls.add(content.substring(firstIndex + "src=".length() + 1, secondIndex - 2));

                    }
                }
            }
        }

        return urls;
    }

    /**
     * 设置未阅读数
     * 
     * @param count int
     */
    public void setNotReadCount(int count)
    {
        // A zero or negative value makes the next getNotReadCount reload the total from the
        // database.
        this.count = count;
    }

    /**
     * 获取未读数
     * 
     * @return int
     */
    public int getNotReadCount()
    {
        // Sums the count column over all categories of the current family and account, then caches
        // the sum. A positive cached value is returned without a query, so afterwards it changes
        // only through updateNotReadCount or setNotReadCount.
        if (count <= 0)
        {
            int num = 0;
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String[] columns = {"count"};
            String selection = "familyId = ? and account = ?";
            String[] selectArgs = new String[] {BaseSharedPreferences.getString("accountID"), BaseSharedPreferences.getString("familyID")};

            Cursor cursor = db.query("TB_MESSAGECATEGORY", columns, selection, selectArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {

                while (cursor.moveToNext())
                {
                    num += DbUtils.getColumnInt(cursor, "count", 0);
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
            count = num;
        }
        return count;
    }

    public void setNoticeMsgIntent(Intent intent)
    {
        this.noticeMsgIntent = intent;
    }

    public Intent getNoticeMsgIntent()
    {
        return this.noticeMsgIntent;
    }


    /**
     * 账号各类消息（CHAT、EVENT、ALARM）的推送与声音开关：没有记录的类型补一条，默认都打开
     *
     * @param account String
     */
    public void setDefaultMessageAction(String account)
    {
        // Inserts a row only when the account has none for that type, so a stored setting is never
        // overwritten. The database stays open across all three types and is closed once at the
        // end.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        for (String eventType : new String[] {"CHAT", "EVENT", "ALARM"})
        {
            Cursor cursor = db.query("TB_MESSAGEACTION", null, "account = ? and eventType = ?",
                new String[] {account, eventType}, null, null, null, "1");
            if (cursor == null || cursor.getCount() == 0)
            {
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("eventType", eventType);
                values.put("action", 1);
                values.put("sound", 1);
                db.insert("TB_MESSAGEACTION", null, values);
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 某类消息的开关状态：推送开关 * 2 + 声音开关，例如 3 为推送和声音都开，2 为只推送
     *
     * @param account String
     * @param eventType String
     * @return int
     */
    public int getMsgState(String account, String eventType)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("TB_MESSAGEACTION", null, "account = ? and eventType = ?",
            new String[] {account, eventType}, null, null, null, "1");
        // No row gives 0. With 0/1 switches, a value of 1 means sound on with notices off.
        int state = 0;
        if (cursor != null && cursor.moveToNext())
        {
            state = DbUtils.getColumnInt(cursor, "action", 0) * 2 + DbUtils.getColumnInt(cursor, "sound", 0);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return state;
    }
}
