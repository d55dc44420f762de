/*
 * Loads a localized properties file into a string map and resolves keys against it. getResourceMap
 * picks a language, either the stored LanguageType setting or one passed in, and builds a
 * localized file name from the base fileName. It falls back to the base file when the localized
 * one is absent and reads it through parser. getResString then turns a key into its text,
 * returning the key itself when no translation exists.
 */
package com.huawei.netopen.common.plugin.model.xml;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * <p>
 * 国际化资源属性转换
 * </p>
 * 
 */
public class ResourceParser
{
    private static final String TAG = ResourceParser.class.getName();
    
    /**
     * Base path of the properties file. It must contain .properties for any file to be opened, and
     * the localized name is built from the part before its first occurrence.
     */
    private String fileName;
    
    public ResourceParser(String fileName)
    {
        super();
        this.fileName = fileName;
    }
    
    public Properties parser(FileInputStream inputStream)
    {
        Properties props = new Properties();
        try
        {
            
            props.load(inputStream);
            
        }
        catch (IOException e)
        {
            Logger.error(TAG, "IOException", e);
        }
        
        return props;
    }
    
    /**
     * Chooses the file for the stored language setting and opens it, and the caller must close the
     * returned stream. Returns null when fileName has no .properties part, when neither the
     * localized nor the base file exists, or when opening fails.
     */
    private FileInputStream getResourceFile()
    {
        FileInputStream inputStream = null;
        String languageType = BaseSharedPreferences.getString("LanguageType");
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        
        int index = fileName.indexOf(".properties");
        if (index > -1)
        {
            // 如果未获取到设置的语言值，就用系统的语言值
            if (StringUtils.isEmpty(languageType) || "system".equals(languageType))
            {
                languageType = language;
            }
            String resourcePath = fileName;
            // Example: fileName "res/strings.properties" with setting "en" gives
            // "res/strings_en_US.properties".
            if ("zh".equals(languageType))
            {
                resourcePath = fileName.substring(0, index) + "_zh_CN.properties";
            }
            else if ("en".equals(languageType))
            {
                resourcePath = fileName.substring(0, index) + "_en_US.properties";
            }
            else if ("ru".equals(languageType))
            {
                resourcePath = fileName.substring(0, index) + "_ru_RU.properties";
            }
            else
            {
                // Any other setting is ignored and the system locale's language and country are
                // used. A locale without a country gives a name such as strings_fr_.properties.
                String country = locale.getCountry();
                resourcePath = fileName.substring(0, index) + "_" + language + "_" + country
                    + ".properties";
            }
            
            File file = new File(SafeText.safePath(resourcePath));
            
            // A missing localized file falls back to the unsuffixed base file.
            if (!file.exists())
            {
                file = new File(fileName);
                if (!file.exists())
                {
                    Logger.debug("ResourceParser", "file properties not exist");
                    return null;
                }
            }
            
            try
            {
                inputStream = new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
                Logger.error(TAG, "FileNotFoundException", e);
            }
        }
        return inputStream;
    }
    
    /**
     * Uses the same selection as the no-argument version, but the language comes from the caller
     * instead of the stored setting. Empty or system still means the system language.
     */
    private FileInputStream getResourceFile(String languageType)
    {
        FileInputStream inputStream = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        
        int index = fileName.indexOf(".properties");
        if (index > -1)
        {
            // 如果未获取到设置的语言值，就用系统的语言值
            if (StringUtils.isEmpty(languageType) || "system".equals(languageType))
            {
                languageType = language;
            }
            String resourcePath = fileName;
            if ("zh".equals(languageType))
            {
                resourcePath = fileName.substring(0, index) + "_zh_CN.properties";
            }
            else if ("en".equals(languageType))
            {
                resourcePath = fileName.substring(0, index) + "_en_US.properties";
            }
            else if ("ru".equals(languageType))
            {
                resourcePath = fileName.substring(0, index) + "_ru_RU.properties";
            }
            else
            {
                String country = locale.getCountry();
                resourcePath = fileName.substring(0, index) + "_" + language + "_" + country
                    + ".properties";
            }
            
            File file = new File(SafeText.safePath(resourcePath));
            
            if (!file.exists())
            {
                file = new File(fileName);
                if (!file.exists())
                {
                    Logger.debug("ResourceParser", "file properties not exist");
                    return null;
                }
            }
            
            try
            {
                inputStream = new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
                Logger.error(TAG, "FileNotFoundException", e);
            }
        }
        return inputStream;
    }
    
    /**
     * <p>
     * 获取国际化资源文件的Map
     * </p>
     */
    public Map<String, String> getResourceMap()
    {
        Map<String, String> map = new HashMap<String, String>();
        FileInputStream inputStream = getResourceFile();
        if (inputStream != null)
        {
            try
            {
                Properties props = parser(inputStream);
                Iterator<?> it = props.entrySet().iterator();
                while (it.hasNext())
                {
                    @SuppressWarnings("unchecked")
                    Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) it.next();
                    String propKey = (String) entry.getKey();
                    String propValue = (String) entry.getValue();
                    map.put(propKey, propValue);
                }
            }
            finally
            {
                FileUtil.closeIoStream(inputStream);
            }
            
        }
        return map;
    }
    
    /**
     * <p>
     * 获取国际化资源文件的Map
     * </p>
     */
    public Map<String, String> getResourceMap(String languageType)
    {
        Map<String, String> map = new HashMap<String, String>();
        FileInputStream inputStream = getResourceFile(languageType);
        if (inputStream != null)
        {
            try
            {
                Properties props = parser(inputStream);
                Iterator<?> it = props.entrySet().iterator();
                while (it.hasNext())
                {
                    @SuppressWarnings("unchecked")
                    Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) it.next();
                    String propKey = (String) entry.getKey();
                    String propValue = (String) entry.getValue();
                    map.put(propKey, propValue);
                }
            }
            finally
            {
                FileUtil.closeIoStream(inputStream);
            }
            
        }
        return map;
    }
    
    /**
     * A null key yields the empty string, and a key present in the map yields its value. Anything
     * else, including any key when map is null, yields the key unchanged. Example: with
     * {"t1":"Lamp"}, "t1" gives "Lamp" and "Lamp" also gives "Lamp".
     */
    public static String getResString(Map<String, String> map, String key)
    {
        String value;
        if (key == null)
        {
            value = "";
        }
        else if ((map != null) && map.containsKey(key))
        {
            value = map.get(key);
        }
        else
        {
            value = key;
        }
        return value;
    }
}
