/*
 * Named group of ImageItem entries; count is not tied to the size of imageList.
 */
package com.huawei.netopen.common.entity;

import java.util.List;

public class ImageBucket
{
    public int count = 0;
    
    public String bucketName;
    
    public List<ImageItem> imageList;
}
