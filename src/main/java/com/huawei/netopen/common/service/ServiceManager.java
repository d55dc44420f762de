/*
 * Static helpers that start, stop or restart a service by class, or by action within this app's
 * package. The class-based methods first look the class name up in ActivityManager's
 * running-service list. They skip the call when the service is already in the state asked for, and
 * log the outcome.
 */
package com.huawei.netopen.common.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.common.log.Logger;

import java.util.List;

/**
 * 服务管理工具类
 * 
 *
 */
public final class ServiceManager {

    /**
     * 最大服务列表
     */
    private static final int MAX_LIST_SRV = 50;
    
    /**
     * Private so the helper cannot be instantiated.
     */
    private ServiceManager() {
    }

    /**
     * 启动Service
     * 
     * @param context 应用上下文环境
     * @param cls 启动的Service名称
     */
    public static void startService(final Context context, final Class<?> cls) {
        // Starts only when the class is not found among the listed running services.
        if (!isServiceRunning(context, cls.getName())) {
            Intent intent = new Intent(context, cls);
            context.startService(intent);
            Logger.debug(context.getClass().getName(), "START service-[" + cls.getSimpleName() + "] successfully");
        } else {
            Logger.debug(context.getClass().getName(), "service-[" + cls.getSimpleName() + "] has been RUNNING");
        }
    }
    
    /**
     * 获取正运行的Service
     * 
     * @param context 应用上下文环境
     * @return 正在运行的Service列表
     */
    public static List<ActivityManager.RunningServiceInfo> runningServices(final Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(
            Context.ACTIVITY_SERVICE);

        // Returns at most MAX_LIST_SRV entries; on newer Android versions the system lists only
        // the caller's own services.
        return activityManager.getRunningServices(MAX_LIST_SRV);
    }

    /**
     * Compares the fully qualified class name with each entry's component class name. It returns
     * false when the list is null or no entry matches.
     */
    public static boolean isServiceRunning(final Context context, final String className) {
        boolean isRunning = false;
        List<ActivityManager.RunningServiceInfo> serviceList = runningServices(context);
        if (serviceList == null) {
            return isRunning;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // className must not be null, as equals is called on it.
            if (className.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }
    
    /**
     * 停止Service
     * 
     * @param context 应用上下文环境
     * @param cls 要停止的Service名
     */
    public static void stopService(final Context context, final Class<?> cls) {
        // Stops only when the class is listed as running; otherwise it just logs.
        if (isServiceRunning(context, cls.getName())) {
            Intent intent = new Intent(context, cls);
            context.stopService(intent);
            Logger.debug(context.getClass().getName(), "STOP service-[" + cls.getSimpleName() + "] successfully");
        } else {
            Logger.debug(context.getClass().getName(), "service-[" + cls.getSimpleName() + "] is NOT running");
        }
    }
    
    /**
     * 重启Service
     * 
     * @param context 应用上下文环境
     * @param cls 目标服务名
     */
    public static void restartService(final Context context, final Class<?> cls) {
        // Stop is issued before start, and each step does its own running check.
        stopService(context, cls);
        startService(context, cls);
    }

    /**
     * 根据Action停止Service
     * 
     * @param context 应用上下文环境
     * @param action service 的 action
     */
    public static void stopServiceByAction(final Context context, final String action) {
        // No running check here. The package restriction makes the intent resolve only within this
        // app.
        final Intent serviceIntent = new Intent();
        serviceIntent.setAction(action);
        serviceIntent.setPackage(context.getPackageName());
        context.stopService(serviceIntent);
    }

    /**
     * 根据Action启动Service
     * @param context 应用上下文环境
     * @param action service 的 action
     */
    public static void startServiceByAction(final Context context, final String action) {
        // The matching start by action, also limited to this app's package and with no running
        // check.
        final Intent serviceIntent = new Intent();
        serviceIntent.setAction(action);
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
    }
}
