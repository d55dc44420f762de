/*
 * Downloads an app package from the URL passed in the start intent and shows progress in a custom
 * notification. onStartCommand reads the "url" extra, posts the progress notification through
 * createNotification, then calls createThread, which runs downloadUpdateFile on a ThreadUtils
 * worker. The worker sends its outcome as a Message through a BaseHandler to callBack, which
 * replaces the progress notification with a success or failure one under the same notificationId.
 * On success it also opens the package installer for the saved file. contentView, notification and
 * notificationManager are shared between the worker's progress updates and callBack.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.http.CustomSslSocketFactory;
import com.huawei.netopen.common.http.HTTPSTrustManager;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;

public class UpdateService extends Service implements BaseHandler.BaseHandlerCallBack {
    private static final String TAG = UpdateService.class.getName();

    /**
     * Message.what codes sent from the download worker to callBack; any other value reaches its
     * default branch, which only stops the service.
     */
    private static final int DOWN_OK = 1;

    private static final int DOWN_ERROR = 0;

    /**
     * Thirty seconds, used for both the connect timeout and the read timeout in
     * downloadUpdateFile.
     */
    private static final int TIMEOUT = 30 * 1000;

    private String appName;

    private String appDownLoadUrl;

    private Notification notification;

    /**
     * Custom layout of the progress notification; downloadUpdateFile rewrites its percent text and
     * bar and re-posts notification after each progress step.
     */
    RemoteViews contentView;

    private NotificationManager notificationManager;

    private PendingIntent pendingIntent;

    private Intent updateIntent;

    /**
     * Every notify in this class uses this one id, so the progress, success and failure
     * notifications replace one another rather than stacking.
     */
    private int notificationId = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the download can only be started through startService with
        // a "url" extra.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a null intent; then no download starts and super receives an
        // empty Intent instead of null.
        if (null != intent) {
            appDownLoadUrl = intent.getStringExtra("url");
            appName = getString(R.string.app_name);
            FileUtil.createFile(appName + ".apk");
            // The progress notification must exist before the worker starts, because
            // downloadUpdateFile writes into contentView and notificationManager.
            createNotification();
            createThread();
        }
        return null != intent ? super.onStartCommand(intent, flags, startId) : super.onStartCommand(new Intent(), flags,
                startId);
    }

    @SuppressLint("HandlerLeak")
    public void createThread() {
        // The handler is created on the calling thread, so callBack runs there rather than on the
        // worker; the one Message is filled by whichever branch finishes.
        final BaseHandler<BaseHandler.BaseHandlerCallBack> handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        final Message message = new Message();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The target is <external storage>/smartHome/<app name>.apk, and the same File
                    // object travels in message.obj so callBack can build the install URI.
                    String path = Environment.getExternalStorageDirectory() + File.separator + "smartHome"
                                    + File.separator + appName + ".apk";
                    File file = new File(path);
                    boolean download = downloadUpdateFile(appDownLoadUrl, file.toString());

                    if (download) {
                        message.what = DOWN_OK;
                        message.obj = file;
                        handler.sendMessage(message);
                    }
                    else {
                        message.what = DOWN_ERROR;
                        handler.sendMessage(message);
                    }
                }
                catch (JSONException e) {
                    // Every failure path, including a 404 that downloadUpdateFile raises as
                    // TimeoutException, ends as DOWN_ERROR so callBack shows the failure
                    // notification.
                    Logger.error(TAG, "", e);
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }
                catch (IOException e) {
                    Logger.error(TAG, "", e);
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }
                catch (TimeoutException e) {
                    Logger.error(TAG, "", e);
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void createNotification() {
        // 创建下载进度通知
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification fields are set directly: contentView carries the downloading title, a 0%
        // label and a 0-of-100 determinate bar that later updates advance.
        notification = new Notification();
        contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, getString(R.string.downloading));
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;

        notification.icon = R.drawable.ic_launcher;// icon资源图片
        // 点击新的消息后启动另一个Activity
        updateIntent = new Intent(this, MainActivity.class);
        // Tapping the progress notification opens MainActivity; the failure notification in
        // callBack reuses this same pendingIntent.
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;

        notificationManager.notify(notificationId, notification);
    }

    @SuppressLint("TrulyRandom")
    private boolean downloadUpdateFile(String downloadUrl, String file) throws JSONException, IOException,
                    TimeoutException {
        int downStep = 1;// 提示step更新
        long totalSize;// 远程文件大小
        long downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已通知的进度百分比
        // An empty or null URL fails at once without opening a connection.
        if (StringUtils.isEmpty(downloadUrl)) {
            Logger.error(TAG, "App url is null.");
            return false;
        }
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection http = null;
        try {
            URL url = new URL(downloadUrl);

            // HTTPS URLs get a TLSv1.2 context initialised with HTTPSTrustManager and wrapped in
            // CustomSslSocketFactory; any other scheme uses the plain connection from
            // openConnection.
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                HttpsURLConnection ssl = (HttpsURLConnection) url.openConnection();
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                TrustManager[] tm = {new HTTPSTrustManager(true)};
                sc.init(null, tm, new SecureRandom());
                CustomSslSocketFactory factory = new CustomSslSocketFactory(sc.getSocketFactory());
                ssl.setSSLSocketFactory(factory);
                http = ssl;
            }
            else {
                http = (HttpURLConnection) url.openConnection();
            }

            if (http == null) {
                Logger.error(TAG, "HttpURLConnection is null.");
                return false;
            }
            http.setConnectTimeout(TIMEOUT);
            http.setReadTimeout(TIMEOUT);
            http.setRequestProperty("Connection", "Keep-Alive");
            http.connect();

            int responseCode = http.getResponseCode();
            // getContentLength yields -1 when the server sends no length, and that case is
            // accepted as success after the loop.
            totalSize = http.getContentLength();// 根据响应获取文件大小
            // A 404 is thrown as TimeoutException so it reaches the catch in createThread, while
            // other non-200 codes are logged and return false.
            if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
                throw new TimeoutException("fail!");
            }
            else if (HttpURLConnection.HTTP_OK == responseCode) {
                byte[] buffer = new byte[1024];
                inputStream = http.getInputStream();
                outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
                int readsize = 0;
                while ((readsize = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readsize);
                    downloadCount += readsize;// 时时获取下载到的大小
                    /**
                     * 第一次走完循环之后updateCount的值为step<br/>
                     * 进度大于等于updateCount加step时才通知，更新时应该加上移动的step
                     */
                    if (updateCount == 0 || 100L * downloadCount / totalSize - downStep >= updateCount) {
                        // Reached on the first chunk, then whenever the whole percent exceeds the
                        // shown value by at least downStep; each pass raises the display by one
                        // step only. Example with totalSize 200000: the first 1024 bytes show 1%;
                        // at 4096 bytes 100*4096/200000 is 2, and 2-1 >= 1 raises it to 2%; a read
                        // that jumps several percent still moves the display by one.
                        updateCount += downStep;
                        contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
                        contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                        notificationManager.notify(notificationId, notification);
                    }
                }
                // Success needs an unknown length (-1) or an exact byte-count match; any other
                // count falls through to the final return false.
                if (totalSize < 0 || totalSize == downloadCount) {
                    return true;
                }
            }
            else {
                Logger.debug(TAG, "Response code is " + responseCode);
                return false;
            }
        }
        catch (KeyManagementException e) {
            // Failures while building the TLS context are logged and end in the final return
            // false.
            Logger.error(TAG, "KeyManagementException", e);
        }
        catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "NoSuchAlgorithmException", e);
        }
        finally {
            // 关闭资源
            FileUtil.closeIoStream(outputStream);
            FileUtil.closeIoStream(inputStream);

            // The finally block runs on every exit, including early returns and thrown exceptions,
            // so both streams are closed and the connection is released.
            if (http != null) {
                http.disconnect();
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void callBack(Message msg) {
        File file;

        // DOWN_OK calls stopSelf first, but the notification post and installer launch in this
        // branch still run within this call.
        switch (msg.what) {
            case DOWN_OK:
                stopSelf();
                file = null;
                if (null != msg.obj) {
                    file = (File) msg.obj;
                }

                if (null == file) {
                    Logger.error(TAG, "file is null.");
                    return;
                }
                // A file URI with the package-archive MIME type asks the system to show the
                // installer for the downloaded file; the same intent backs the success
                // notification.
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                notification = new Notification.Builder(this).setAutoCancel(true).setContentTitle(appName)
                                .setContentText(getString(R.string.download_successed)).setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).build();

                notificationManager.notify(notificationId, notification);
                // NEW_TASK is needed because startActivity is called from a Service context, which
                // has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case DOWN_ERROR:
                // The failure notification reuses the pendingIntent from createNotification, so
                // tapping it opens MainActivity; this branch does not call stopSelf.
                notification = new Notification.Builder(this).setAutoCancel(true).setContentTitle(appName)
                                .setContentText(getString(R.string.download_failed)).setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).build();

                notificationManager.notify(notificationId, notification);
                break;
            default:
                stopSelf();
                break;
        }
    }
}
