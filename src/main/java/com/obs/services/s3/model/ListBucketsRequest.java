package com.obs.services.s3.model;

import com.obs.ObsWebServiceRequest;

/**
 * 查询桶列表请求参数
 */
public class ListBucketsRequest extends ObsWebServiceRequest {
}
