package com.huawei.netopen.common.entity;

/**
 * Holds a scan's content and its format name. Both stay null until set, and nothing here checks
 * them.
 */
public class ScannerResult {
    private String content;
    
    private String format;
    
    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }
    
    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }
    
    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }
    
    /**
     * @param format
     *            the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }
}
