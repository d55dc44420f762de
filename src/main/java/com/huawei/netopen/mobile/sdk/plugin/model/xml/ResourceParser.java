/*
 * Finds a language-specific .properties file beside a base path, loads it into a String map and
 * looks up display strings in such a map. getResourceMap opens the file via openResourceStream,
 * reads it with parser and closes the stream in a finally block. getResString is the static lookup
 * used with the resulting map.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.xml;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ResourceParser {
    private static final String TAG = ResourceParser.class.getName();

    private String path;

    public ResourceParser(String path) {
        super();
        this.path = path;
    }

    /**
     * Does not close the stream; on a read error the failure is logged and whatever was loaded
     * before it, possibly nothing, is returned.
     */
    public Properties parser(FileInputStream fis) {
        Properties kv = new Properties();
        try {
            kv.load(fis);
        } catch (IOException e) {
            Logger.error(TAG, "IOException", e);
        }
        return kv;
    }

    /**
     * Returns null when the path lacks .properties or when neither the localized file nor the base
     * file exists. For /res/text.properties and en the candidate is /res/text_en_US.properties;
     * languages other than zh, en and ru use the system default locale's language and country
     * instead.
     */
    private FileInputStream openResourceStream(String language) {
        FileInputStream inputStream = null;
        int suffixPos = path.indexOf(".properties");
        if (suffixPos >= 0) {
            String strFileName = "";
            if ("zh".equals(language)) {
                strFileName = path.substring(0, suffixPos) + "_zh_CN.properties";
            } else if ("en".equals(language)) {
                strFileName = path.substring(0, suffixPos) + "_en_US.properties";
            } else if ("ru".equals(language)) {
                strFileName = path.substring(0, suffixPos) + "_ru_RU.properties";
            } else {
                Locale localeSys = Locale.getDefault();
                String localLanguage = localeSys.getLanguage();
                String localCounty = localeSys.getCountry();
                strFileName = path.substring(0, suffixPos) + "_" + localLanguage + "_" + localCounty + ".properties";
            }
            File file = new File(strFileName);
            if (!file.exists()) {
                file = new File(path);
                if (!file.exists()) {
                    Logger.debug("ResourceParser", "file properties not exist");
                    return null;
                }
            }
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "FileNotFoundException", e);
            }
        }
        return inputStream;
    }

    public Map<String, String> getResourceMap(String language) {
        Map<String, String> map = new HashMap<String, String>();
        FileInputStream fis = openResourceStream(language);
        if (fis != null) {
            try {
                Properties kv = this.parser(fis);
                for (Map.Entry<Object, Object> entry : kv.entrySet()) {
                    map.put((String) entry.getKey(), (String) entry.getValue());
                }
            } finally {
                Util.closeIoStream(fis);
            }
        }
        return map;
    }

    /**
     * A null key gives an empty string, a key present in the map gives its value, and any other
     * key comes back unchanged; with {t1=Lamp}, t1 yields Lamp and Door yields Door.
     */
    public static String getResString(Map<String, String> resMap, String key) {
        if (key == null) {
            key = "";
        } else if (resMap != null && resMap.containsKey(key)) {
            key = resMap.get(key);
        }
        return key;
    }
}
