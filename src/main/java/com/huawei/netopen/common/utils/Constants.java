/*
 * Shared constant values: string keys for storage data, ONT timing and transfer section sizes,
 * retry counts, and grouped numeric codes for ONT commands, device types, name length bounds, ONT
 * error texts, result codes, storage kinds and storage connection states. Each numeric group keeps
 * to its own range, such as 5000s for devices, 6000s for commands and 101xxx to 103xxx for the
 * later groups, so codes from different groups never coincide.
 */
package com.huawei.netopen.common.utils;

public final class Constants {
    
    public static final String UNFOLDER_IN_ONT = "0";
    
    public static final String STORAGE_BEAN = "storage_bean";
    
    /*
     * storage的根目录路径
     * */
    public static final String STORAGE_ROOT_PATH = "storage_root_path";
    
    public static final String STORAGE_NAME = "storage_name";
    
    /*
     * storage的类型
     * */
    public static final String STORAGE_TYPE = "storage_type";
    
    public static final int ONT_LOCKED_TIME = 300;

    /**
     * 32768 is 32 × 1024; the cloud section size below is ten times this, 327680.
     */
    public static final int ONT_FILE_SECTION_SIZE = 32768;

    public static final int CLOUD_FILE_SECTION_SIZE = 327680;

    /**
     * Retry counts of one, three and five, named by their values.
     */
    public static final int TRY_TIMES_1 = 1;

    public static final int TRY_TIMES_3 = 3;

    public static final int TRY_TIMES_5 = 5;
    
    /**
     * Not final, so it can be reassigned at run time; it starts as DEVICE.WOY, 5003.
     */
    public static int DAOTYPE = Constants.DEVICE.WOY;
    
    /**
     * ONT command codes; the list and search commands sit in pairs, 6041/6042 and 6051/6052.
     */
    public static final class ONT_COMMAND {
        public static final int BIND_SEARCH = 6001;
        
        public static final int CREATE_FOLDER = 6002;
        
        public static final int COPY = 6003;
        
        public static final int GET_DISC_INF = 6004;
        
        public static final int UPLOAD_FILE = 6010;
        
        public static final int DOWNLOAD_FILE = 6020;
        
        public static final int RENAME_DISC = 6030;
        
        public static final int GET_FILE_NUM = 6041;
        
        public static final int LIST = 6042;
        
        public static final int SEARCH_FILE_NUM = 6051;
        
        public static final int LIST_SEARCH = 6052;

        public static final int DOWNLOAD_THUMBNAIL = 6060;
    }

    public static final class DEVICE {
        public static final int UNKNOWN = 5000;
        
        public static final int ONT = 5001;
        
        public static final int WOY = 5003;
        
        public static final int HWY = 5004;
    }

    /**
     * Length limits; user names are bounded between 6 and 20.
     */
    public static final class LENGTH {
        public static final int TCP_HEAD_TAG = 4;
        
        public static final int USER_NAME_MAX_LEN = 20;
        
        public static final int USER_NAME_MIN_LEN = 6; 
    }

    /**
     * Literal text values, distinct from the numeric codes in the other groups.
     */
    public static final class ONT_ERROR {
        public static final String FILEPATH_NOT_EXIST = "Query path does not exist";
        
        public static final String LOCKED = "Locked";
        
        public static final String LOCAL_AUTH_FAIL = "LOCAL_AUTH_FAIL";        
    }
    
    public static final class INTCODE {
        /** 
         * 接口调用返回值变化时的resultCode.
         * */
        public static final int RESPONSE_AMOUNT_CHANGED = 101001;
    }
    
    /**
     * Storage kind codes in the 102xxx range, one for each kind of storage bean.
     */
    public static final class STORAGE_BEAN_TYPE{
        public static final int REAL_STORAGE = 102001;
        public static final int CLOUND_STORAGE = 102002;
        public static final int ONT_STORAGE = 102003;
    }
    
    /**
     * Connection state codes in the 103xxx range, each distinct from the others.
     */
    public static final class  STORAGE_CONNECT_STATE {
        /**
         * 不需要进行连接
         * **/
        public final static int NO_NEED_CONNECT = 103001;
        
        //需要输入用户名密码
        public final static int NOPASSWORD = 103002;
        
        //正在连接
        public final static int CONNECTING = 103003;
        
        //已经连接
        public final static int CONNECTED = 103004;
        
        //链接失败
        public final static int UNCONNECTED = 103005;
        
        //未能登录
        public final static int NO_LOGIN = 103006;
        
        //登录失败，没有家庭信息
        public final static int LOGIN_NO_FAMILY = 103007;
        
        //登录失败，家庭未登记
        public final static int LOGIN_FAMILY_NO_REGIST = 103008;
        
        //未安装沃瓴云
        public final static int UN_INSTALL = 103010;
        
    }
    
    
   
}
