/*
 * Runs one S3 upload as a Runnable. The constructor takes the result handler and callback name,
 * and init must then supply the key prefix, object, client and bucket before run. run reads the
 * object's stream into a 5 MiB buffer and sends each full buffer as a numbered part, then
 * completes the upload with the collected ETags. When the stream ends before any part is sent, it
 * uploads the buffered bytes with putObject instead. Each handled outcome ends in sendHandlerMsg,
 * which posts the result code with the callback name.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl.amazon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageResultPojo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a StorageObject's input stream to S3 under dstPath. The outcome goes to handler as
 * PUT_OBJECT_STORAGE_MSG, with result "0" on success and "-1" on failure. A multipart upload is always
 * started. Data under 5 MiB is instead sent in one putObject from a temp file.
 */
public class AmazonUploadFileThread implements Runnable {
    private static final String TAG = AmazonUploadFileThread.class.getName();

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes, used both as the buffer size and as the part size; S3
     * requires every part except the last to be at least 5 MiB.
     */
    private static final int MINSIZE_MULTIPART = 5 * 1024 * 1024;

    private Context context;

    private AmazonS3 s3Client;

    private StorageObject uploadObj;

    private String dstPath;

    private String s3Bucket;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    /**
     * Passed back unchanged in every result bundle under the key callBackFunc.
     */
    private String callBackFun;

    public AmazonUploadFileThread(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandle, String mCallBackFun) {
        handler = mHandle;
        callBackFun = mCallBackFun;
    }

    /**
     * The object's name is appended directly to mDstPath, so the prefix needs its own trailing
     * separator: "photos/" and "a.jpg" give the key "photos/a.jpg". Must be called before run,
     * which reads every field set here.
     */
    public void init(String mDstPath, StorageObject mUploadObj, AmazonS3 mS3Client, String mS3Bucket) {
        uploadObj = mUploadObj;
        dstPath = mDstPath + mUploadObj.getName();
        s3Client = mS3Client;
        s3Bucket = mS3Bucket;
    }

    @SuppressLint("TrulyRandom")
    @Override
    public void run() {

        InitiateMultipartUploadResult initResponse = null;

        List<PartETag> partETags = new ArrayList<PartETag>();

        try {

            // 1.初始化
            InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(s3Bucket, dstPath);
            // A failure here reports "-1" and returns before any data is read.
            initResponse = s3Client.initiateMultipartUpload(initRequest);
        }
        catch (AmazonClientException e) {
            Logger.error(TAG, "MultipartUpload error!", e);
            sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-1", "");
            return;
        }

        // 缓冲区中已读取的字节数
        int readBytes = 0;

        // Turns true once the first part is sent. After the loop it chooses between completing the
        // multipart upload and the single putObject.
        boolean needUpLoadPart = false;

        // Also holds the whole payload for the putObject path, so a stream shorter than this
        // buffer never needs a second buffer.
        byte[] buf = new byte[MINSIZE_MULTIPART];

        try {
            int i = 0;
            while (true) {

                // Each read fills only the space left after the bytes already buffered, so readLen
                // + readBytes can reach the buffer size but never pass it.
                int readLen = uploadObj.getInput().read(buf, readBytes, buf.length - readBytes);
                boolean lastPart = false;
                // At end of stream the input is closed. If no part has gone out yet, the whole
                // payload is still in buf, and if nothing is pending there is nothing left to
                // send; in both cases the loop ends. Otherwise the remainder goes out as the last
                // part. A 12 MiB stream gives parts of 5, 5 and 2 MiB; a 10 MiB stream gives two
                // parts and ends with readBytes at 0; a 3 MiB stream leaves 3 MiB in buf for
                // putObject.
                if (-1 == readLen) {
                    uploadObj.getInput().close();
                    if (!needUpLoadPart || readBytes == 0) {
                        break;
                    }
                    readLen = 0;
                    lastPart = true;
                }

                // 整块上传
                if (!lastPart && (readLen + readBytes < MINSIZE_MULTIPART)) {
                    // The buffer is not full yet, so the bytes stay buffered and reading
                    // continues.
                    readBytes += readLen;
                    continue;
                }
                else {
                    needUpLoadPart = true;

                    i++;

                    Logger.debug(TAG, " part Upload start, i = " + i);

                    // Copies only the filled bytes. Resetting readBytes makes the next read start
                    // again at buf[0].
                    byte[] sendBuf = new byte[readLen + readBytes];
                    System.arraycopy(buf, 0, sendBuf, 0, sendBuf.length);
                    readBytes = 0;

                    // 创建一个流作为上传的内容
                    InputStream stream = new ByteArrayInputStream(sendBuf);

                    // 创建上传Part请求，其中InputStream是需要上传的流。
                    UploadPartRequest uploadRequest =
                        new UploadPartRequest().withBucketName(s3Bucket).withKey(dstPath)
                            .withUploadId(initResponse.getUploadId()).withPartNumber(i).withInputStream(stream)
                            .withPartSize(sendBuf.length);

                    boolean tryAgain = true;

                    // Makes at most 30 calls. A success records the part's ETag and stops the
                    // retries, while each failure is only logged.
                    for (int numberOfReplications = 0; tryAgain && numberOfReplications < 30; numberOfReplications++) {
                        try {
                            UploadPartResult uploadResult = s3Client.uploadPart(uploadRequest);

                            // ETags are added in part-number order, which is the list
                            // completeMultipartUpload receives.
                            partETags.add(uploadResult.getPartETag());

                            tryAgain = false;
                        }
                        catch (AmazonClientException e) {
                            Logger.error(TAG, "MultipartUpload error!", e);
                        }
                    }

                    stream.close();

                    // Still true only when all 30 attempts failed; the IOException leads to the
                    // "-1" report below.
                    if (tryAgain) {
                        throw new IOException("part upload failed, i = " + i);
                    }

                    Logger.debug(TAG, " part Upload finish, i = " + i);

                    if (lastPart) {
                        break;
                    }
                }

            }

        }
        catch (IOException e) {
            Logger.error(TAG, "", e);
            // Closes the input here as well, because the failure may come before the end-of-stream
            // branch closed it.
            FileUtil.closeIoStream(uploadObj.getInput());
            sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-1", "");
            return;
        }

        if (!needUpLoadPart) {
            // The data is sent with putObject, so the multipart upload is not needed.
            try {
                s3Client.abortMultipartUpload(new AbortMultipartUploadRequest(s3Bucket, dstPath, initResponse
                    .getUploadId()));
            }
            catch (AmazonClientException e) {
                Logger.error(TAG, "abort multipart upload failed!", e);
            }

            SecureRandom random = new SecureRandom();

            // 获取临时保存的文件名
            String saveFileName = null;

            File tempFile = null;

            // Draws random numbers until it finds a name whose file does not exist yet.
            do {
                saveFileName = FileUtil.createDownloadFileName(context, String.valueOf(random.nextInt()), "");
                tempFile = new File(saveFileName);

            } while (tempFile.exists());

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(tempFile.getPath());
                // Writes exactly the readBytes bytes held in buf. An empty stream gives an empty
                // file and so an empty object.
                out.write(buf, 0, readBytes);
                out.flush();
                out.close();

                PutObjectResult result = s3Client.putObject(s3Bucket, dstPath, tempFile);

                // A null result counts as failure.
                if (result == null) {
                    Logger.error(TAG, "createDirectory failed!");
                    sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-1", "");
                    return;
                }

                sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "0", "");
                return;

            }
            catch (FileNotFoundException e) {
                Logger.error(TAG, "create temp file failed!", e);
                sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-1", "");
                return;
            }
            catch (IOException e) {
                Logger.error(TAG, "create temp file failed!", e);
                sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-1", "");
                return;
            }
            catch (AmazonClientException e) {
                Logger.error(TAG, "putObject failed!", e);
                sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-1", "");
                return;
            }
            finally {
                // Runs after each return above, so the stream is closed and the temp file removed
                // whether the upload succeeded or not.
                FileUtil.closeIoStream(out);

                if (tempFile.exists()) {
                    if (!tempFile.delete()) {
                        Logger.debug(TAG, "delete file fail");
                    }
                }
            }

        }

        // 2.结束part
        try {
            // Completes the upload with the ETags of all the parts sent in the loop.
            CompleteMultipartUploadRequest compRequest =
                new CompleteMultipartUploadRequest(s3Bucket, dstPath, initResponse.getUploadId(), partETags);

            s3Client.completeMultipartUpload(compRequest);

            sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "0", "");

        }
        catch (AmazonClientException e) {
            Logger.error(TAG, "multi part complete failed!", e);

            // Aborting asks S3 to discard the parts already uploaded. A failure of the abort
            // itself is only logged, and "-1" is reported either way.
            try {
                s3Client.abortMultipartUpload(new AbortMultipartUploadRequest(s3Bucket, dstPath, initResponse
                    .getUploadId()));
            }
            catch (AmazonClientException abortError) {
                Logger.error(TAG, "abort multipart upload failed!", abortError);
            }

            sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-1", "");

            return;

        }

    }

    /**
     * 发送处理结果消息
     * 
     * @param msgFlg
     *            :消息标志
     * @param errcode
     *            :错误码
     * @param resultData
     *            :结果数据
     */
    private void sendHandlerMsg(int msgFlg, String errcode, String resultData) {
        StorageResultPojo resultPojo = new StorageResultPojo();
        resultPojo.setResult(errcode);
        resultPojo.setData(resultData);

        // Queued to the handler's looper, not run on this worker thread.
        Message msg = handler.obtainMessage(msgFlg);
        Bundle bundle = new Bundle();
        bundle.putString("callBackFunc", callBackFun);
        // The result object goes into the bundle as a JSON string under "result", next to the
        // callback name.
        bundle.putString("result", Util.toJsonStr(resultPojo));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

}
