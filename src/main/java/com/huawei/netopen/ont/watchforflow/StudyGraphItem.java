/*
 * Graph data point: a date label and a value. Other code treats a value of -1 as a slot without
 * data.
 */
package com.huawei.netopen.ont.watchforflow;

public class StudyGraphItem {
    public String date;
    
    public float value;
    
    public StudyGraphItem() {
        
    }
    
    public StudyGraphItem(String date, float value) {
        this.date = date;
        this.value = value;
    }
}
