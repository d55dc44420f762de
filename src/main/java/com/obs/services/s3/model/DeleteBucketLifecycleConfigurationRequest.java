/*
 * Request to remove a bucket's lifecycle rules. It carries nothing beyond the bucket name passed
 * to GenericBucketRequest.
 */
package com.obs.services.s3.model;

/**
 * 删除桶生命周期规则请求参数
 */
public class DeleteBucketLifecycleConfigurationRequest extends GenericBucketRequest {
    /**
     * 构造参数
     *
     * @param bucketName
     *            桶名
     */
    public DeleteBucketLifecycleConfigurationRequest(String bucketName) {
        super(bucketName);
    }
}
