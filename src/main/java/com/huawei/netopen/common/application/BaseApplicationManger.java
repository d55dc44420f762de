/*
 * Holds the single BaseApplication reference: setInstance stores the object passed in by
 * BaseApplication.onCreate, and getInstance returns it, building a new BaseApplication under
 * double-checked locking only if nothing has been stored.
 */
package com.huawei.netopen.common.application;

/**
 * 持有BaseApplication实例
 */
final class BaseApplicationManger
{
    private static final Object LOCKOBJ = new Object();
    
    /**
     * Volatile so the unlocked first check in getInstance sees a fully published reference.
     */
    private static volatile BaseApplication instance;
    
    /**
     * constructor
     */
    private BaseApplicationManger() {
    }
    
    /**
     * @return BaseApplication
     */
    public static BaseApplication getInstance()
    {
        if(instance == null){
            synchronized(LOCKOBJ){
                if(instance == null){
                    instance = new BaseApplication();
                }
            }
        }
        return instance;
    }
    
    /**
     * @param application BaseApplication
     */
    public static synchronized void setInstance(BaseApplication application)
    {
        instance = application;
    }
}
