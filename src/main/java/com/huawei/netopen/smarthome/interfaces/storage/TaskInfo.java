/*
 * Tracks the progress of one StorageObject transfer. The constructor records the object's size and
 * the start time, and each setCompleteSize call recomputes the percent and average rate strings
 * that the getters return.
 */
package com.huawei.netopen.smarthome.interfaces.storage;

import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;

import java.text.NumberFormat;

/**
 * 
 * TaskInfo bean
 *
 */
public class TaskInfo
{
    private long size = 0;
    
    private String percent = "0%";
    
    private String rate = "0B/s";
    
    private long startTime = 0;
    
    private StorageObject object;
    
    public TaskInfo(StorageObject object)
    {
        this.size = object.getSize();
        this.object = object;
        startTime = System.currentTimeMillis();
    }
    
    public void setCompleteSize(long completeSize)
    {
        long thisTime = System.currentTimeMillis();
        // A zero or negative count keeps the previous strings, which start as 0% and 0B/s.
        if (completeSize > 0)
        {
            NumberFormat format = NumberFormat.getPercentInstance();
            format.setMinimumFractionDigits(0);
            percent = format.format(((double)completeSize / size));
            
            // Elapsed time is counted in whole seconds, with at least 1 so the division below is
            // safe.
            long range = (thisTime - startTime) / 1000;
            if (range == 0)
            {
                range = 1;
            }
            // For example, 5,242,880 bytes after 2 s gives rt 2560 KB/s, shown as 2M/s. 500 bytes
            // within the first second gives rt 0, shown as 500B/s.
            long rt = completeSize / range / 1024;
            if (rt == 0)
            {
                rate = String.valueOf(completeSize / range) + "B/s";
            }
            else if (rt < 1024)
            {
                rate = String.valueOf(rt) + "KB/s";
            }
            else
            {
                rate = String.valueOf(rt / 1024) + "M/s";
            }
        }
    }
    
    public String getPercent()
    {
        return percent;
    }
    
    public String getRate()
    {
        return rate;
    }
    
    public long getSize()
    {
        return size;
    }
    
    @Override
    public String toString()
    {
        return "TaskInfo [size=" + size + ", percent=" + percent + ", rate=" + rate + "]";
    }
    
    public StorageObject getTarget()
    {
        return this.object;
    }
}
