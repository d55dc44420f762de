/*
 * Request to remove a bucket's static website configuration. Only the bucket name is passed, to
 * GenericBucketRequest.
 */
package com.obs.services.s3.model;

/**
 * 删除桶静态网站配置请求参数
 */
public class DeleteBucketWebsiteConfigurationRequest extends GenericBucketRequest {
    /**
     * 构造函数
     *
     * @param bucketName
     *            桶名，必填参数
     */
    public DeleteBucketWebsiteConfigurationRequest(String bucketName) {
        super(bucketName);
    }
}
