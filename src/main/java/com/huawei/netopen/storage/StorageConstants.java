/*
 * Groups integer codes into nested classes by kind: cloud type, classify type, storage state,
 * folder-choice purpose, and the result codes of WO_CLOUD operations. WO_CLOUD also keeps session
 * values in static fields, so whatever its setters store is seen by every caller in the process
 * until replaced. The outer class is an eagerly built singleton with no state beyond that
 * instance.
 */
package com.huawei.netopen.storage;

public final class StorageConstants {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static StorageConstants storageConstantInstance = new StorageConstants();

    private StorageConstants() {
    }

    public static StorageConstants getInstance() {
        return storageConstantInstance;
    }

    /**
     * 云盘类型
     */
    public static class CLOUD_TYPE {
        public final static int UNKNOW = 0;

        /**
         * Values are not in declaration order; compare by constant, not by position or range.
         */
        public final static int OCEANCLOUD = 3;

        public final static int WOCLOUD = 2;
    }

    /**
     * 划分类型
     */
    public static class CLASSIFY_TYPE {
        public final static int UNKNOW = 0;

        public final static int PICTURE = 1;

        public final static int VEDIO = 2;

        public final static int AUDIO = 3;

        public final static int FILE = 4;

        /**
         * Runs from 0 to 5 with no gaps, each value distinct.
         */
        public final static int SEARCH = 5;
    }

    /**
     * 光猫云盘状态
     */
    public static class STORAGE_TYPE {
        /**
         * This group has no value 2.
         */
        public final static int UNKNOW = 0;

        public final static int ONT = 1;

        public final static int WOY = 3;

        public final static int HWY = 4;
    }

    /**
     * 选择文件夹类型
     */
    public static class CHOOSE_FOLDER_TYPE {
        public final static int UNKNOW = 0;

        public final static int COPY = 1;//复制

        public final static int MOVE = 2;//移动

        /** 选择文件上传路径  */
        public final static int CHOOSE_UPLOAD_POSITION = 3;
    }

    /**
     * 沃云操作结果消息码及登录会话信息
     */
    public static class WO_CLOUD {
        /**
         * Token and storage-space codes sit at 1001 to 1004 while the rest run from 5 to 21; all
         * are distinct, so one switch can tell any two apart.
         */
        public final static int GET_TOKEN_SUCCESS = 1001;

        public final static int GET_TOKEN_FAILED = 1002;

        public final static int GET_STORAGE_SPACE_SUCESS = 1003;

        public final static int GET_STORAGE_SPACE_FAILED = 1004;

        public final static int GET_CLASSIFY_SUCESS = 5;

        public final static int GET_CLASSIFY_FAILED = 6;

        public final static int GET_BAKE_FILE_LIST_SUCCESS = 7;

        public final static int GET_BAKE_FILE_LIST_FAILED = 8;

        public final static int DELETE_FILE_SUCCESS = 9;

        public final static int DELETE_FILE_FAILED = 10;

        public final static int RENAME_FILE_SUCCESS = 11;

        public final static int RENAME_FILE_FAILED = 12;

        public final static int CREATE_FOLDER_SUCCESS = 13;

        public final static int CREATE_FOLDER_FAILED = 14;

        public final static int MOVE_SUCCESS = 15;

        public final static int MOVE_FAILED = 16;

        public final static int COPY_SUCCESS = 17;

        public final static int COPY_FAILED = 18;

        public final static int LOAD_MORE_FILE_LIST_SUCCESS = 19;

        public final static int LOAD_MORE_FILE_LIST_FAILED = 20;

        public final static int FILE_EXIST = 21;

        /**
         * These stay null until their setters run, and each setter replaces the value for every
         * caller.
         */
        private static String userid;

        private static String accessToken;

        private static String jsessionid;

        private static String refreshToken;

        /**
         * Private, so the class is used only through its static members.
         */
        private WO_CLOUD() {
        }

        public static String getUserid() {
            return userid;
        }

        public static void setUserid(String userid) {
            WO_CLOUD.userid = userid;
        }

        public static String getAccessToken() {
            return accessToken;
        }

        public static void setAccessToken(String accessToken) {
            WO_CLOUD.accessToken = accessToken;
        }

        public static String getJsessionid() {
            return jsessionid;
        }

        public static void setJsessionid(String jsessionid) {
            WO_CLOUD.jsessionid = jsessionid;
        }

        public static String getRefreshToken() {
            return refreshToken;
        }

        public static void setRefreshToken(String refreshToken) {
            WO_CLOUD.refreshToken = refreshToken;
        }
    }
}
