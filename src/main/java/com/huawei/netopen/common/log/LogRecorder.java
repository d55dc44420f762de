/*
 * Sets up one shared log4j logger, named "linkhome", that writes to a log file, and turns
 * exceptions into text for it. The static block runs once at class load: it joins getBaseDIR and
 * getLogPath into a file path and hands it to recorderConfigurator. If that throws a
 * RuntimeException, the error goes to the Android log instead. getInstance returns the one logger,
 * and both exception methods write to it at error level.
 */
package com.huawei.netopen.common.log;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

/**
 * 
 * 系统运行日志管理实例
 * 
 */

public final class LogRecorder {
    /**
     * Used for the file size cap: 1024 * 1024 * 5 = 5,242,880 bytes, which is 5 MB.
     */
    private static final int INT_1024 = 1024;
    
    public static final String RECORDER_PREFIX = "linkhome";

    private static final org.apache.log4j.Logger INSTANCE = org.apache.log4j.Logger.getLogger(RECORDER_PREFIX);

    static {

        // Runs once at class load, so the file appender is configured before any caller can reach
        // the logger through getInstance. If the log file cannot be opened, the logger stays
        // usable without it.
        try
        {
            recorderConfigurator(getBaseDIR() + getLogPath());
        }
        catch (RuntimeException e)
        {
            android.util.Log.e(RECORDER_PREFIX, "log file configuration failed", e);
        }

    }

    private LogRecorder() {
    }

    public static String getBaseDIR() {

        // The system root directory is the fallback, used only when external storage is not
        // mounted.
        String baseDir = Environment.getRootDirectory().getAbsolutePath();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return baseDir;
    }

    public static String getLogPath() {

        // With "/" as the separator this returns "/linkhome/log/linkhome.log", which is joined to
        // the base directory.
        return File.separator + LogRecorder.RECORDER_PREFIX + File.separator + "log" + File.separator
                + LogRecorder.RECORDER_PREFIX + ".log";

    }

    /**
     * 
     * 系统运行日志管理实例获取
     * 
     */
    public static org.apache.log4j.Logger getInstance() {
        return INSTANCE;
    }

    /**
     * 
     * 系统运行异常堆栈信息转换为字符串并记录
     * 
     * @param e
     *            错误异常
     */
    public static void exception(Throwable e) {

        // A null throwable writes nothing.
        if (null == e)
        {
            return;
        }

        StackTraceElement[] st = e.getStackTrace();

        StringBuffer stringBuffer = new StringBuffer(e.getClass().getName());

        stringBuffer.append("   error info：" + e.getMessage());

        for (StackTraceElement stackTraceElement : st)
        {
            String exclass = stackTraceElement.getClassName();
            String method = stackTraceElement.getMethodName();

            // Each frame is written as "at method(Class:line)", with the method name before the
            // class.
            stringBuffer.append("\r\n\tat ").append(method).append("(").append(exclass + ":"
                    + stackTraceElement.getLineNumber()).append(")");
        }

        INSTANCE.error(stringBuffer.toString());

    }

    /**
     * 
     * 系统运行异常日志记录
     * 
     * @param obj
     *            携带错误信息
     * @param e
     *            异常对象
     */
    public static void exception(Object obj, Throwable e) {
        // A Throwable passed as obj gets its own stack trace entry first, and then e is written as
        // a second entry.
        if (obj instanceof Throwable)
        {
            exception((Throwable) obj);
        }
        else
        {
            INSTANCE.error(obj);
        }

        exception(e);
    }

    /**
     * 
     * 系统运行日志记录配置
     * 
     * @param recorderPath
     *            日志文件路径
     */
    public static void recorderConfigurator(String recorderPath) {

        final LogConfigurator recorderConfigurator = new LogConfigurator();

        // 日志文件路径
        recorderConfigurator.setFileName(recorderPath);
        // 设置日志级别
        recorderConfigurator.setLevel("org.apache", recorderConfigurator.getRootLevel());
        // 设置日志的输出格式
        recorderConfigurator.setFilePattern("[%p][%d{yy/MM/dd HH:mm:ss:SSS}][%t] --> %m%n");
        // 设置日志文件大小
        recorderConfigurator.setMaxFileSize(INT_1024 * INT_1024 * 5);
        // 是否所有信息都立刻刷新到文件中
        recorderConfigurator.setImmediateFlush(true);
        // 配置系统运行日志
        recorderConfigurator.configure();
    }
}
