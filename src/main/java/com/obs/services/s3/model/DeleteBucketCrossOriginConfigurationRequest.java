/*
 * Request to remove a bucket's CORS configuration. Its only data is the bucket name, stored by
 * GenericBucketRequest.
 */
package com.obs.services.s3.model;

/**
 * 删除桶跨域资源共享请求参数
 */
public class DeleteBucketCrossOriginConfigurationRequest extends GenericBucketRequest {
    /**
     * 构造函数
     *
     * @param bucketName 桶名
     */
    public DeleteBucketCrossOriginConfigurationRequest(String bucketName) {
        super(bucketName);
    }
}
