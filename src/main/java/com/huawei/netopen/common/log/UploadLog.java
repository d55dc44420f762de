/*
 * Packs the app's log and crash directories, or its screenshot directory, into a timestamped zip
 * under the app save path and posts it as a multipart HTTPS request tied to a feedback id.
 * doUpload and doUploadImags build the zip and check its size, and return a localized message
 * string when a step fails. upLoad then builds the request URL from the feedback id and the stored
 * token and client id. The static uploadFile streams the zip and reads the reply: a non-empty 200
 * reply becomes "0", a missing file or other status gives "-1", and a caught exception gives null.
 */
package com.huawei.netopen.common.log;

import android.annotation.SuppressLint;
import android.content.Context;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.CustomSslSocketFactory;
import com.huawei.netopen.common.http.HTTPSTrustManager;
import com.huawei.netopen.common.utils.FeedbackImageCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ZipUtil;
import com.huawei.netopen.sc.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The Context is used only to look up the localized result messages.
 */
@SuppressLint("SimpleDateFormat")
public class UploadLog
{
    private static final String TAG = UploadLog.class.getName();

    private static final String CHARSET = "utf-8";

    /**
     * Used as both the connect and the read timeout, in milliseconds, so 30 seconds each.
     */
    private static final int TIME_OUT = 30000;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, and isFileSmallEnough accepts a zip of exactly that
     * length.
     */
    private static final int FILE_MAX_SIZE = 5 * 1024 * 1024;

    /**
     * Entries under FileUtil.getAppSavePath(): log and crash are zipped by doUpload, screenshot by
     * doUploadImags.
     */
    private static final String LOG_FILE = "log";

    private static final String CRASH = "crash";

    private static final String SCREENSHOT = "screenshot";

    private Context context;

    public UploadLog(Context context)
    {
        this.context = context;
    }

    public String doUpload(String feedbackId)
    {
        String logZipPath = FileUtil.getAppSavePath() + "feedbacklog_" + getFileTime() + ".zip";
        List<String> logPaths = new ArrayList<String>();
        logPaths.add(FileUtil.getAppSavePath() + LOG_FILE);
        logPaths.add(FileUtil.getAppSavePath() + CRASH);
        String result;
        // A zip failure in the next branch returns the same log_not_exist message, so callers
        // cannot tell the two cases apart.
        if (FileUtil.isNoneFileExsit(logPaths))
        {
            Logger.debug(TAG, "all file is not eixst");
            result = context.getString(R.string.log_not_exist);
        }
        else if (!ZipUtil.zipDirectorys(logPaths, logZipPath))
        {
            Logger.debug(TAG, "zip failure");
            result = context.getString(R.string.log_not_exist);
        }
        else if (!isFileSmallEnough(logZipPath))
        {
            Logger.debug(TAG, "log too big");
            result = context.getString(R.string.log_too_big);
        }
        else
        {
            // Only the bare zip name goes into the query, and the full path is used to read the
            // bytes.
            result = upLoad(new File(logZipPath).getName(), logZipPath, feedbackId, "feedbackLogUpload?");
        }
        return result;
    }

    public String doUploadImags(String feedbackId)
    {
        String imageZipPath = FileUtil.getAppSavePath() + "feedbackpic_" + getFileTime() + ".zip";
        String screenShotPath = FileUtil.getAppSavePath() + SCREENSHOT;
        File screenShotFile = new File(screenShotPath);
        String result;
        if (!screenShotFile.exists())
        {
            Logger.debug(TAG, "all file is not eixst");
            result = context.getString(R.string.screenshot_not_exist);
        }
        else
        {
            File imageZipFile = new File(imageZipPath);
            // The zip result is not checked here, but if no zip was written, File.length reports 0
            // and the size check passes. upLoad then returns "-1" because the file does not exist.
            ZipUtil.zip(screenShotPath, imageZipFile.getParent(), imageZipFile.getName());
            if (!isFileSmallEnough(imageZipPath))
            {
                Logger.debug(TAG, "log too big");
                result = context.getString(R.string.log_too_big);
            }
            else
            {
                // The picture path is a longer REST path than the log path, and both are appended
                // after RestUtil.getPath().
                result = upLoad(imageZipFile.getName(), imageZipPath, feedbackId,
                        "rest/app/1.0/feedback/feedbackPictureUpload?");
            }
        }
        return result;
    }

    private boolean isFileSmallEnough(String path)
    {
        File file = new File(path);
        return file.length() <= FILE_MAX_SIZE;
    }

    private String upLoad(String fileName, String filePath, String feedbackId, String methodUrl)
    {
        Logger.debug(TAG, "start upload");
        File file = new File(filePath);
        String result;
        if (!file.exists())
        {
            Logger.debug(TAG, "upload file not exist");
            result = "-1";
        }
        else
        {
            StringBuffer sb = new StringBuffer(1024);
            sb.append(RestUtil.getPath());
            sb.append(methodUrl);
            // An exact string match picks the query key: the log method sends fileName=, and any
            // other method sends pictureName=.
            if ("feedbackLogUpload?".equals(methodUrl))
            {
                sb.append("fileName=" + fileName + ".zip");
            }
            else
            {
                sb.append("pictureName=" + fileName + ".zip");
                // In the picture branch the directory deletion and the FeedbackImageCache clean
                // run before the request is sent, whether or not the upload then succeeds.
                FileUtil.deleteDir();
                FeedbackImageCache.getInstance().cleanBimp();
            }
            sb.append("&feedbackId=" + feedbackId);
            // The token and clientId are read from BaseSharedPreferences on every call rather than
            // held in a field.
            sb.append("&token=" + BaseSharedPreferences.getString("token"));
            sb.append("&clientId=" + BaseSharedPreferences.getString("clientId"));
            result = uploadFile(file, sb.toString());
        }
        return result;
    }

    private String getFileTime()
    {
        Date date = new Date();
        // A new formatter per call yields a 14-digit yyyyMMddHHmmss stamp in local time, so two
        // calls in the same second produce the same zip name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(date);
    }

    @SuppressWarnings("PMD.ExcessiveMethodLength")
    public static String uploadFile(File file, String requestURL)
    {
        String result = null;
        // A random UUID boundary keeps the delimiter from matching bytes inside the zip.
        String boundary = UUID.randomUUID().toString();

        String prefix = "--";
        String lineEnd = "\r\n";

        String contentType = "multipart/form-data";

        DataOutputStream outputStream = null;
        InputStream inputStream = null;

        try
        {
            URL url = new URL(requestURL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // The SSL context is built on HTTPSTrustManager(true), wrapped in
            // CustomSslSocketFactory and set on this connection only, not as the default factory.
            sslContext.init(null,new TrustManager[] { new HTTPSTrustManager(true) },new SecureRandom());

            CustomSslSocketFactory customSslSocketFactory = new CustomSslSocketFactory(sslContext.getSocketFactory());
            conn.setSSLSocketFactory(customSslSocketFactory);

            /* 允许Input、Output，不使用Cache */
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);

            conn.setDoOutput(true);

            conn.setUseCaches(false);

            /* 设置传送的method=POST */
            conn.setRequestMethod("POST");

            /* setRequestProperty */
            conn.setRequestProperty("Charset", CHARSET);

            conn.setRequestProperty("connection", "keep-alive");

            // The boundary declared here must match the delimiters written into the body below.
            conn.setRequestProperty("Content-Type", contentType + ";boundary=" + boundary);
            /* 设置DataOutputStream */
            if (file != null)
            {
                outputStream = new DataOutputStream(conn.getOutputStream());
            }
            else
            {
                // A null file returns null after the connection is configured but before any
                // output stream is opened.
                return result;
            }
            // Part header: the opening delimiter, disposition with field name file, content type,
            // then the blank line that separates headers from the file bytes.
            StringBuffer sb = new StringBuffer();
            sb.append(prefix);
            sb.append(boundary);
            sb.append(lineEnd);

            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + lineEnd);

            sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + lineEnd);

            sb.append(lineEnd);

            outputStream.write(sb.toString().getBytes(CHARSET));
            /* 取得文件的FileInputStream */
            inputStream = new FileInputStream(file);
            /* 每次写入1024bytes */
            byte[] bytes = new byte[1024];
            int len;
            /* 将资料写入DataOutputStream中 */
            while ((len = inputStream.read(bytes)) != -1)
            {
                // len may be under 1024 on the last read, so only the bytes actually read are
                // written.
                outputStream.write(bytes, 0, len);
            }

            outputStream.write(lineEnd.getBytes(CHARSET));
            // The closing delimiter is the boundary wrapped in "--" on both sides, which ends the
            // multipart body.
            byte[] end_data = (prefix + boundary + prefix + lineEnd).getBytes(CHARSET);
            /* 写上结尾标识 */
            outputStream.write(end_data);
            outputStream.flush();
            /* 得到响应码 */
            int res = conn.getResponseCode();
            // Only status 200 counts as success; any other code, 201 included, gives "-1" and its
            // response body is not read.
            if (res == 200)
            {
                Logger.info(TAG, "request success");
                InputStream input = conn.getInputStream();
                @SuppressWarnings("PMD.UselessStringWriter")
                StringBuffer responseText = new StringBuffer();
                int readChar;
                try
                {
                    while ((readChar = input.read()) != -1)
                    {
                        // Each byte is cast to a char, but the text only matters as empty or not,
                        // because non-empty text is replaced by "0".
                        responseText.append((char) readChar);
                    }
                }
                finally
                {
                    FileUtil.closeIoStream(input);
                    conn.disconnect();
                }
                result = responseText.toString();
                // An empty 200 reply is returned as an empty string rather than "0" or "-1".
                if(!StringUtils.isEmpty(result))
                {
                    result = "0";
                }
            }
            else
            {
                Logger.error(TAG, "request error");
                result = "-1";
            }
            // The zip is deleted after any received status, but a thrown exception skips this
            // step, so the file then stays on disk.
            boolean isSuccess = file.delete();
            if (!isSuccess)
            {
                Logger.warn(TAG, "delete pic file failed");
            }
        }
        catch (MalformedURLException e)
        {
            Logger.error(TAG, "MalformedURLException error", e);
        }
        catch (IOException e)
        {
            Logger.error(TAG, "IOException error", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error(TAG, "NoSuchAlgorithmException error", e);
        }
        catch (KeyManagementException e)
        {
            Logger.error(TAG, "KeyManagementException error", e);
        }
        finally
        {
            // Both streams are closed on every path, while conn.disconnect runs only in the 200
            // branch.
            FileUtil.closeIoStream(inputStream);
            FileUtil.closeIoStream(outputStream);
        }

        // Still null after any caught exception, which callers receive alongside "0" and "-1".
        return result;
    }
}
