/*
 * Request to remove a bucket's tags, identified only by the bucket name held in
 * GenericBucketRequest.
 */
package com.obs.services.s3.model;

/**
 * 删除桶标签请求参数
 */
public class DeleteBucketTaggingConfigurationRequest extends GenericBucketRequest {
    /**
     * 构造函数
     *
     * @param bucketName 桶名
     */
    public DeleteBucketTaggingConfigurationRequest(String bucketName) {
        super(bucketName);
    }
}
