/*
 * Bundles public references to the views of one file row: four image slots, selection controls, a
 * name, a count and a path, with no behavior of its own.
 */
package com.huawei.netopen.common.entity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FileViewHolder
{
    public TextView name;
    
    public ImageView firstImage;
    
    public ImageView secondImage;
    
    public ImageView thirdImage;
    
    public ImageView forthImage;
    
    public CheckBox checkBox;
    
    public ImageView checkImage;
    
    public TextView fileNum;
    
    public TextView path;
}
