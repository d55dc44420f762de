/*
 * Stores a bucket's versioning status as the VersioningEnum constant's name and turns it back into
 * the enum on read. getStatus returns null only while no status has been set.
 */
package com.obs.services.s3.model;

/**
 * 桶多版本控制配置
 */
public class BucketVersioningConfiguration {
    private String status;

    public BucketVersioningConfiguration() {
    }

    /**
     *
     * 构造函数
     *
     * @param status
     *     多版本状态
     */
    public BucketVersioningConfiguration(VersioningEnum status) {
        this.setStatus(status);
    }

    /**
     * 查询多版本状态
     *
     * @return 多版本状态
     */
    public VersioningEnum getStatus() {
        return this.status == null ? null : VersioningEnum.valueOf(this.status);
    }

    /**
     * 设置多版本状态
     *
     * @param status
     *     多版本状态
     */
    public void setStatus(VersioningEnum status) {
        // Calling toString on a null status throws NullPointerException. The one-argument
        // constructor and withStatus have the same behaviour.
        this.status = status.toString();
    }

    public BucketVersioningConfiguration withStatus(VersioningEnum status) {
        this.status = status.toString();
        return this;
    }
}
