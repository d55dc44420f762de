/*
 * Holds the string names of the app's database tables and, in nested classes, the column names for
 * some of them, so code can refer to one constant instead of repeating a literal. Every value is a
 * compile-time constant, and nothing here is created or changed at run time.
 */
package com.huawei.netopen.common.db;

public class Tables {
    /**
     * APP_TABLE
     */
    public static final String TB_LOGIN_ACCOUNT_INFO = "TB_LOGIN_ACCOUNT_INFO";

    public static final String TB_UPLOAD_TASK = "TB_UPLOAD_TASK";

    public static final String TB_DOWNLOAD_TASK = "TB_DOWNLOAD_TASK";

    public static final String TB_ONT_FILE_INFO = "TB_ONT_FILE_INFO";

    public static final String TB_MESSAGE = "TB_MESSAGE";

    public static final String TB_MESSAGECATEGORY = "TB_MESSAGECATEGORY";

    public static final String TB_MESSAGEACTION = "TB_MESSAGEACTION";

    public static final String TB_NOTREADMESSAGE = "TB_NOTREADMESSAGE";



    /**
     * Column names for the message category table. "account", "action" and "sound" are the same
     * strings declared again in MessageAction, so renaming one copy does not change the other.
     */
    public static final class MessageCategoryInfo
    {
        public static final String ID = "id";

        public static final String FAMILYID = "familyId";
        public static final String ACCOUNT = "account";

        public static final String CATEGORYNAME = "categoryName";

        public static final String CATEGORYNAMEID = "categoryNameID";

        public static final String CATEGORYTYPE = "categoryType";

        public static final String COUNT = "count";

        public static final String ACTION = "action";

        public static final String SOUND = "sound";

    }
    /**
     * Column names for the message action table. EVENTTYPE is the only column here with no
     * counterpart in MessageCategoryInfo.
     */
    public static final class MessageAction
    {
        public static final String ID = "id";

        public static final String ACCOUNT = "account";

        public static final String ACTION = "action";

        public static final String SOUND = "sound";

        public static final String EVENTTYPE = "eventType";

    }

    /**
     * Column names for the message table. FAMILYID, CATEGORYTYPE, CATEGORYNAME and CATEGORYNAMEID
     * carry the same strings as in MessageCategoryInfo, so the same column name appears in both
     * tables.
     */
    public static final class Message
    {

        public static final String FAMILYMSGID = "familyMsgId";

        public static final String SENDSTATE = "sendState";

        public static final String FAMILYID = "familyId";

        public static final String MSGID = "msgId";

        public static final String CATEGORYTYPE = "categoryType";
        
        public static final String APPNAME = "appName";

        public static final String CATEGORYNAME = "categoryName";

        public static final String CATEGORYNAMEID = "categoryNameID";

        public static final String MSGSRC = "msgSrc";

        public static final String MSGSRCNAME = "msgSrcName";
        
        public static final String DETAILVIEW = "detailView";
        
        public static final String PARAMS = "params";

        /**
         * The value is the literal column name, so changing its spelling changes which column is
         * addressed.
         */
        public static final String AYSNCFLAG = "aysncFlag";

        public static final String MSGTIME = "msgTime";

        public static final String MSGSRCTYPE = "msgSrcType";

        public static final String MSGEVENT = "msgEvent";

        public static final String MSGSTATE = "msgState";

        public static final String TITLE = "title";
        
        public static final String SYMBOLICNAME = "symbolicName";

        public static final String CONTENT = "content";

    }

    /**
     * 登录账号信息表
     */
    public static final class LoginAcountInfoTable {

        /**
         * Uses the same column string, "account", as the message tables above.
         */
        public static final String LOGIN_ACCOUNT = "account";

        public static final String LOGIN_TIME = "loginTime";
    }

    /**
     * Only the id column is named here for the upload task table.
     */
    public static final class UploadTaskTable
    {

        public static final String ID = "id";
    }
}
