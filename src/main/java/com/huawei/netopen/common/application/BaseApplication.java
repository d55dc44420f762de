/*
 * Acts as the process-wide application object. onCreate first registers this instance with
 * BaseApplicationManger and creates a main-thread BaseHandler whose messages come back to
 * callBack. It then sets up crash handling and the database manager, stores the device id and MAC
 * address in shared preferences, hands the application context to MobileSDKInitalCache, registers
 * a connectivity receiver and obtains the plugin upload manager. Activities and services are kept
 * in two lists so that exit, finishAll and finishInsteadLoginActivity can close them in one sweep.
 * The other fields are in-memory states behind plain accessors, so a new process starts again from
 * their initial values.
 */
package com.huawei.netopen.common.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.db.DbHelper;
import com.huawei.netopen.common.exception.CrashHandler;
import com.huawei.netopen.common.receiver.NetworkDetectReceiver;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.main.DialogActivity;
import com.huawei.netopen.morefind.appdebug.PluginAutoUploadManager;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application implements BaseHandler.BaseHandlerCallBack
{
    /**
     * 重建本地token失败
     */
    public static final int REBUILD_LOCAL_TOKEN = 666;

    /**
     * Reset to false in onCreate and otherwise changed only through setDownThreadAlive.
     */
    private boolean isDownThreadAlive;

    /**
     * Filled by addActivity and emptied by removeActivity; the finish methods walk it, so an
     * activity that never calls removeActivity stays in the list.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Public and filled by callers directly; each finish path calls stopSelf on every entry.
     */
    public List<Service> serviceList = new LinkedList<Service>();

    /**
     * Plain int states with no range checks: userState and bindState start at 0, ontState at 1,
     * and only their setters change them.
     */
    private int userState = 0;

    private int bindState = 0;

    private int ontState = 1;

    /**
     * Starts true and changes only through setBackground; it does not follow isRuningBackground,
     * which asks the system instead.
     */
    private boolean isInBackground = true;

    private boolean softInputState = false;

    private boolean isLanOn = false;

    private boolean isShowNewLoginDidlog = false;

    /**
     * 主线程消息处理Handler，消息由callBack处理
     */
    public BaseHandler<BaseHandler.BaseHandlerCallBack> mainHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Stored before anything else so that code run by the later steps and calling
        // BaseApplication.getInstance receives this object instead of a newly constructed one.
        BaseApplicationManger.setInstance(this);
        mainHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        isDownThreadAlive = false;

        DbHelper dbHelper = new DbHelper(this);
        DatabaseManager.initialize(dbHelper);

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String telIMEI = null;
        try
        {
            telIMEI = tm.getDeviceId();
        }
        catch (SecurityException e)
        {
            // The platform no longer exposes the device id to this app; keep it unset.
            telIMEI = null;
        }
        // The key is written even when no id was obtained, so a null id is passed on as the stored
        // value.
        BaseSharedPreferences.setString("telIMEI", telIMEI);

        String phoneMac = NetworkUtils.getMacAddress(getApplicationContext());
        BaseSharedPreferences.setString("phoneMac", phoneMac);

        // 初始化mobile sdk的全局缓存类
        MobileSDKInitalCache.getInstance().setCtx(getApplicationContext());

        // 网络变化监听：清单中声明的网络变化广播自API 24起不再送达，在此注册
        registerReceiver(new NetworkDetectReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // 插件一键上传：设置了随app启动时，在此启动上传服务
        PluginAutoUploadManager.getInstance();
    }

    /**
     * 单例持有类
     */
    private static class BaseApplicationInstance
    {
        /**
         * Loaded on the first getInstance call and kept for the life of the process, so
         * getInstance should only be called after onCreate has stored this object.
         */
        private static final BaseApplication INSTANCE = BaseApplicationManger.getInstance();
    }

    /**
     * @return application实例
     */
    public static BaseApplication getInstance()
    {
        return BaseApplicationInstance.INSTANCE;
    }

    /**
     * add Activity
     */
    public void addActivity(Activity activity)
    {
        activityList.add(activity);
    }

    /**
     * remove Activity
     */
    public void removeActivity(Activity activity)
    {
        activityList.remove(activity);
    }

    /**
     * 结束所有的activity和service并退出进程
     */
    public void exit()
    {
        // Finishes every tracked activity, asks every tracked service to stop, then System.exit(0)
        // ends the process, so nothing after this call runs.
        for (Activity activity : activityList)
        {
            activity.finish();
        }
        for (Service serivce : serviceList)
        {
            serivce.stopSelf();
        }
        System.exit(0);
    }

    /**
     * 结束所有的activity和service
     */
    public void finishAll()
    {
        // Same sweep as exit, but the process keeps running.
        for (Activity activity : activityList)
        {
            activity.finish();
        }
        for (Service serivce : serviceList)
        {
            serivce.stopSelf();
        }
    }

    /**
     * 结束除LoginActivity外的所有activity以及所有service
     */
    public void finishInsteadLoginActivity()
    {
        for (Activity activity : activityList)
        {
            // Instances of LoginActivity and its subclasses stay open; services are stopped
            // regardless.
            if (!(activity instanceof LoginActivity))
            {
                activity.finish();
            }
        }
        for (Service serivce : serviceList)
        {
            serivce.stopSelf();
        }
    }

    public int getUserState()
    {
        return userState;
    }

    public void setUserState(int userState)
    {
        this.userState = userState;
    }

    public int getBindState()
    {
        return bindState;
    }

    public void setBindState(int bindState)
    {
        this.bindState = bindState;
    }

    public int getOntState()
    {
        return ontState;
    }

    public void setOntState(int ontState)
    {
        this.ontState = ontState;
    }

    public boolean isBackground()
    {
        return isInBackground;
    }

    public void setBackground(boolean isBackground)
    {
        this.isInBackground = isBackground;
    }

    public boolean isDownThreadAlive()
    {
        return isDownThreadAlive;
    }

    public void setDownThreadAlive(boolean isDownThreadAlive)
    {
        this.isDownThreadAlive = isDownThreadAlive;
    }

    @Override
    public void callBack(Message msg)
    {
        // REBUILD_LOCAL_TOKEN opens DialogActivity with LOCAL_MANAGER. FLAG_ACTIVITY_NEW_TASK
        // is required because the start comes from an application context, not an activity.
        if (REBUILD_LOCAL_TOKEN == msg.what)
        {
            Intent intent = new Intent(BaseApplication.this, DialogActivity.class);
            intent.putExtra(DialogActivity.SHOW_TYPE, DialogActivity.LOCAL_MANAGER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            // Every other what value is shown as a short toast of msg.obj, so senders must set obj
            // to a non-null object.
            Toast.makeText(BaseApplicationManger.getInstance(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isSoftInputState()
    {
        return softInputState;
    }

    public void setSoftInputState(boolean softInputState)
    {
        this.softInputState = softInputState;
    }

    /**
     * 判断app是否位于后台
     * 
     * @return boolean
     */
    public boolean isRuningBackground()
    {
        // Finds the entry whose process name equals the package name and reports background when
        // its importance is anything but IMPORTANCE_FOREGROUND; for example IMPORTANCE_VISIBLE
        // gives true.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : list)
        {
            if (appInfo.processName.equals(getPackageName()))
            {
                if (appInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        // No matching process entry counts as foreground.
        return false;
    }

    public boolean isLanOn()
    {
        return isLanOn;
    }

    public void setLanOn(boolean isLanOn)
    {
        this.isLanOn = isLanOn;
    }

    public boolean isShowNewLoginDidlog()
    {
        return isShowNewLoginDidlog;
    }

    public void setShowNewLoginDidlog(boolean isShowNewLoginDidlog)
    {
        this.isShowNewLoginDidlog = isShowNewLoginDidlog;
    }
}
