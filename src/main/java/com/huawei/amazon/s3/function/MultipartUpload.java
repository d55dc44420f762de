/*
 * Uploads a byte array as a multipart upload. It gets an upload id from
 * BigFileUpload.initMultiPartUpload and sends numbered parts of at most MAX_SIZE bytes through
 * BigFileUpload.multiPartUpload, collecting their ETags. It then passes the collected list to
 * BigFileUpload.finishMultiPartUpload. Parts go out one after another on the calling thread, and
 * the caller receives progress results with success false along the way.
 */
package com.huawei.amazon.s3.function;

import com.huawei.amazon.s3.util.FileUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.PartEtag;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MultipartUpload {

    /**
     * 最大5M
     */
    public static final int MAX_SIZE = 5 * 1024 * 1024;

    private static final String TAG = MultipartUpload.class.getName();

    private MultipartUpload() {
    }

    public static void putS3Object(final CloudConfig cloudConfig, final byte[] data, final String objectName,
            final Callback<UploadResult> callback) {
        String fileName = File.separator + cloudConfig.getBucketId() + File.separator + objectName;
        // 初始化uploadId
        String uploadId = BigFileUpload.initMultiPartUpload(cloudConfig, fileName, new Callback<String>() {
            @Override
            public void handle(String data) {
                Logger.info(TAG, "get uploadId:" + data);
            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        });
        if (uploadId == null || uploadId.isEmpty()) {
            return;
        }
        final List<PartEtag> partEtags = new ArrayList<PartEtag>();
        boolean success = true;
        // cut - 1 is the number of full parts. For 12582912 bytes, 12582912 / 5242880 = 2, so cut
        // is 3: the loop sends parts 1 and 2, and the remaining 2097152 bytes go out below as part
        // 3. Part numbers start at 1.
        int cut = data.length / MAX_SIZE + 1;
        final int totalLength = data.length;
        for (int i = 1; i < cut; i++) {
            final byte[] smallData = FileUtil.subarray(data, (i - 1) * MAX_SIZE, i * MAX_SIZE);
            final int num = i;
            final int localDataNum = (num - 1) * MAX_SIZE;
            success = BigFileUpload.multiPartUpload(cloudConfig, smallData, fileName, "" + num, uploadId,
                    new Callback<PartEtag>() {
                        @Override
                        public void handle(PartEtag partEtag) {
                            if (partEtag.geteTag() != null) {
                                partEtags.add(partEtag);
                            }
                            UploadResult result = new UploadResult();
                            result.setSuccess(false);
                            // Progress counts all bytes of earlier parts plus what this part
                            // reports as finished. For example, part 2 of 12582912 bytes reporting
                            // 1048576 gives (1048576 + 5242880) / 12582912 = 0.5.
                            float percentDone = (float) (Integer.valueOf(partEtag.getFinishedData()) + localDataNum)
                                    / totalLength;
                            result.setPercent(percentDone);
                            callback.handle(result);

                        }

                        @Override
                        public void exception(ActionException e) {
                            // A failed full part is only logged here. The loop learns of the
                            // failure from the boolean return value, reports "-2" and skips the
                            // finish call.
                            Logger.info(TAG, "data packa upload fail, part:" + num);
                        }
                    });
            if (!success) {
                // 分包上传失败
                callback.exception(new ActionException("-2", "data packa upload fail"));
                return;
            }
        }

        // 收尾工作
        if (data.length == (cut - 1) * MAX_SIZE) {
            BigFileUpload.finishMultiPartUpload(cloudConfig, fileName + "?uploadId=" + uploadId, partEtags, callback);
        } else {
            byte[] smallData = FileUtil.subarray(data, (cut - 1) * MAX_SIZE, data.length);
            final int num = cut;
            final int localDataNum = (cut - 1) * MAX_SIZE;
            success = BigFileUpload.multiPartUpload(cloudConfig, smallData, fileName, "" + num, uploadId,
                    new Callback<PartEtag>() {

                        @Override
                        public void handle(PartEtag partEtag) {
                            if (partEtag.geteTag() != null) {
                                partEtags.add(partEtag);
                            }
                            UploadResult result = new UploadResult();
                            result.setSuccess(false);
                            float percentDone = (float) (Integer.valueOf(partEtag.getFinishedData()) + localDataNum)
                                    / totalLength;
                            result.setPercent(percentDone);
                            callback.handle(result);
                        }

                        @Override
                        public void exception(ActionException e) {
                            // Unlike the full parts, a failure of the last part is forwarded to
                            // the caller, and the upload is then left unfinished.
                            callback.exception(e);
                        }
                    });
            if (success) {
                BigFileUpload.finishMultiPartUpload(cloudConfig, fileName + "?uploadId=" + uploadId, partEtags,
                        callback);
            }
        }

    }

}
