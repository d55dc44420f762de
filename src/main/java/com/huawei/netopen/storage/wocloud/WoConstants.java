/*
 * Holds cloud storage constants: the root folder id and the type strings that the classify screen
 * pairs with file ids in download, copy, move, rename and delete requests.
 */
package com.huawei.netopen.storage.wocloud;

public class WoConstants {

    public static String WO_ROOT_FOLDER_ID = "-1";

    // cloud file type
    public static final class WO_FILE_TYPE {

        public final static String PICTURE = "bpicture";

        public final static String MUSIC = "bmusic";

        public final static String VIDEO = "bvideo";

        public final static String FILE = "bfile";

        public final static String FOLDER = "bfolder";

        public final static String UNKNOW = null;
    }
}
