/*
 * Serializable record of an image's id, thumbnail path and full path, with a selection flag that
 * starts false.
 */
package com.huawei.netopen.common.entity;

import java.io.Serializable;

public class ImageItem implements Serializable
{
    private static final long serialVersionUID = -7469599467670778442L;
    
    public String imageId;
    
    public String thumbnailPath;
    
    public String imagePath;
    
    public boolean isSelected = false;
}
