/*
 * Builds log4j loggers for a class. When the system property obs_log equals "enable", it also
 * attaches one file appender whose path comes from the log_path and log_name properties, with
 * defaults for each. The single instance keeps that appender, so every logger requested after the
 * first enabled call writes to the same file, even if the properties later change.
 */
package com.obs.util.log;

import android.util.Log;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogFacroty
{
    private static final String TAG = LogFacroty.class.getSimpleName();

    private static LogFacroty instance = new LogFacroty();

    private Logger logger;

    private FileAppender appender;


    private LogFacroty(){};



    public static LogFacroty getInstance()
    {
        return instance;
    }

    /**
     * Synchronized because each call reassigns the shared logger field and may create the shared
     * appender.
     */
    public synchronized Logger getLogger(Class<?> clazz)
    {

        try
        {

            logger = LogManager.getLogger(clazz);

            PatternLayout pattern = new PatternLayout();


            //配置输出格式
            pattern.setConversionPattern("%d{yyyy-MM-dd HH:mm:ss SSS} | %p | %F | %M | %m %n");

            String log_enable = System.getProperty("obs_log");

            Log.d("SDL",log_enable+"");
            // Only the exact string enable turns file output on; null or any other value returns
            // the logger without this appender.
            boolean flag = log_enable != null && "enable".equals(log_enable) ? true: false;
            if(flag)
            {

                //日志级别
                String log_level = System.getProperty("log_level");

                //日志保存路径
                String log_path = System.getProperty("log_path");

                //日志文件名
                String log_name = System.getProperty("log_name");


                if (log_level != null && "".equals(log_level))
                {
                }

                if (log_path == null || "".equals(log_path))
                {
                    log_path = "mnt" + File.separator + "sdcard" + File.separator + "com.huawei.obs";
                }


                if (log_name == null || "".equals(log_name))
                {
                    log_name = "obs.log";
                }

                // Adds a trailing separator so that a path such as /data/logs and the name obs.log
                // join into /data/logs/obs.log.
                if (!log_path.endsWith(File.separator))
                {
                    log_path = log_path + File.separator;
                }

                log_path = log_path + log_name;


                Log.d("SDL",log_path);

                if (appender == null)
                {
                    appender = new FileAppender(pattern, log_path);
                }
                // Stops the same appender from being attached twice when a class asks for its
                // logger more than once, which would write each line twice.
                if (!logger.isAttached(appender))
                {
                    logger.addAppender(appender);
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return logger;
    }
}
