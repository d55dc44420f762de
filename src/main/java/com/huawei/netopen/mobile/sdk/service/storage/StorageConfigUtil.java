/*
 * Picks the storage driver for the current cloud type and returns its singleton through
 * reflection. The no-argument lookup reads the cloud type from the cloud info for "CLOUD_APP",
 * maps known type names to implementation classes and calls the chosen class's getInstance method.
 * The overload reads the type from shared preferences only to decide whether to go on, and then
 * uses the class the caller passes. Both return null when the type is empty, and reflection
 * failures propagate as the declared checked exceptions.
 */
package com.huawei.netopen.mobile.sdk.service.storage;

import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StorageUtil;
import com.huawei.netopen.common.util.StringUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * 获取当前存储类型的配置信息
 *
 */
public final class StorageConfigUtil {
    
    private static final String TAG = StorageConfigUtil.class.getName();
    
    /**
     * Private, so the class offers only static helpers.
     */
    private StorageConfigUtil() {
        
    }
    
    /**
     * 获取相应存储实现的单例对象
     * 
     * @return IStorageDriverService
     */
    public static IStorageDriverService getStorageService()
        throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, InstantiationException {
        String cloudType = StorageUtil.getInstance().initCloudInfo("CLOUD_APP").getCloudtype();
        // An empty type returns null before the switch is reached.
        if (StringUtils.isEmpty(cloudType)) {
            Logger.error(TAG, "cloud type is empty");
            return null;
        }    
        
        Class<?> cls = null;
        // Example: "netopen" resolves to DFSService, while "amazon_s3" and any name not listed
        // leave cls null, so the method returns null instead of throwing. A listed name whose
        // class cannot be loaded makes Class.forName throw ClassNotFoundException.
        switch (cloudType) {
            case "wo": // 沃云
                cls = Class.forName("com.huawei.netopen.mobile.sdk.storage.service.impl.WoCloudDriverService");
                break;
            case "oceanstor_s3":
                cls = Class.forName("com.huawei.netopen.mobile.sdk.storage.service.impl.OceanStorService");
                break;
            case "amazon_s3":
                cls = null;
                break;
            case "netopen":
                cls = Class.forName("com.huawei.netopen.mobile.sdk.storage.service.impl.DFSService");
                break;
            default:
                cls = null;
                break;
        }
        
        if (cls != null) {
            // getInstance is looked up as a public method with no parameters; when that method is
            // static, the cls argument given to invoke is ignored.
            return (IStorageDriverService) cls.getMethod("getInstance").invoke(cls);
        }
        return null;
    }
    
    /**
     * 获取相应存储实现的单例对象
     * 
     * @return IStorageDriverService
     */
    public static IStorageDriverService getStorageService(Class<?> cls) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException {
        // The stored type is only checked for emptiness and does not pick the class, which comes
        // from the caller.
        String cloudType = BaseSharedPreferences.getString("cloudType");
        if (StringUtils.isEmpty(cloudType)) {
            Logger.error(TAG, "cloud type is empty");
            return null;
        }
        // The same reflective getInstance call as the no-argument version, applied to the caller's
        // class.
        return (IStorageDriverService) cls.getMethod("getInstance").invoke(cls);
    }

}
