/*
 * Holds one notification choice for a scene: its value, its description, an image resource id and
 * whether it is selected. It is Serializable with no declared serialVersionUID, so changing its
 * fields changes the derived id and breaks instances serialized earlier.
 */
package com.huawei.netopen.smarthome.smartscence;

import java.io.Serializable;

/**
 * 场景的通知方式。
 */
public class SmartScenceNotice implements Serializable
{
    private String value;
    
    private String description;
    
    /**
     * Stays 0, which no Android resource uses, until an image is set.
     */
    private int imageResId;
    
    /**
     * Starts false, so a new choice shows unselected.
     */
    private boolean selected;
    
    public String getValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public int getImageResId()
    {
        return imageResId;
    }
    
    public void setImageResId(int imageResId)
    {
        this.imageResId = imageResId;
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
