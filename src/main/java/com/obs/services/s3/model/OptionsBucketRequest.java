package com.obs.services.s3.model;

import com.obs.ObsWebServiceRequest;

import java.util.Arrays;
import java.util.List;

/**
 * 预检查桶跨域资源共享配置请求参数
 */
public class OptionsBucketRequest extends ObsWebServiceRequest {
    /**
     * 桶名
     *
     */
    private String bucketName;

    /**
     * 请求的origin
     *
     */
    private String origin;

    /**
     * 请求的methods
     *
     */
    private List<CORSRule.AllowedMethods> requestMethods;

    /**
     * 请求的headers
     *
     */
    private List<String> requestHeaders;

    /**
     * 获取桶名
     *
     * @return 桶名
     */
    public String getBucketName() {
        return this.bucketName;
    }

    /**
     * 设置桶名
     *
     * @param bucketName
     *            桶名
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * 获取origin
     *
     * @return origin
     */
    public String getOrigin() {
        return origin;
    }

    /**
     * 设置origin
     *
     * @param origin
     *            origin
     */
    public void setOrigin(String origin){
        this.origin = origin;
    }

    /**
     * 设置请求的方法
     *
     * @param requestMethods 方法数组
     */
    public void setRequestMethods(CORSRule.AllowedMethods...requestMethods) {
        // Arrays.asList returns a fixed-size list backed by the passed array. Adding or removing
        // throws, and later writes to the array show through.
        this.requestMethods = Arrays.asList(requestMethods);
    }

    /**
     * 设置请求的方法
     *
     * @param requestMethods 方法列表
     */
    public void setRequestMethods(List<CORSRule.AllowedMethods> requestMethods) {
        // The list is stored as given, so the caller's later changes to it are visible here.
        this.requestMethods = requestMethods;
    }

    /**
     * 设置请求的头域
     *
     *
     * @param requestHeaders 头域数组
     */
    public void setRequestHeaders(String ...requestHeaders) {
        // This list is fixed-size and backed by the array, like the method list.
        this.requestHeaders = Arrays.asList(requestHeaders);
    }

    /**
     * 设置请求的头域
     *
     *
     * @param requestHeaders 头域列表
     */
    public void setRequestHeaders(List<String> requestHeaders) {
        // The list is stored as given, so the caller's later changes to it are visible here.
        this.requestHeaders = requestHeaders;
    }

    /**
     * 查询请求的方法
     *
     * @return 方法列表
     */
    public List<CORSRule.AllowedMethods> getRequestMethods() {
        // Returns null if no setter was called.
        return requestMethods;
    }

    /**
     * 查询请求的头域
     *
     * @return 头域列表
     */
    public List<String> getRequestHeaders() {
        return requestHeaders;
    }
}
