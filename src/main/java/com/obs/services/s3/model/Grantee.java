package com.obs.services.s3.model;

/**
 * 被授权人
 */
public interface Grantee {
    /**
     * 获取被授权人类型标识
     * @return 被授权人类型标识
     */
    String getTypeIdentifier();

    /**
     * 设置被授权人
     * @param identifier 被授权人标识
     */
    void setIdentifier(String identifier);

    /**
     * 获取被授权人标识
     * @return 被授权人标识
     */
    String getIdentifier();
}
