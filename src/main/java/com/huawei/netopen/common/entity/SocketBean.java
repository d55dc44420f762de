/*
 * Holds socket settings as plain strings with getters and setters.
 */
package com.huawei.netopen.common.entity;

public class SocketBean {
    
    private String mode;
    
    private String ip;
    
    /**
     * Port and timeout are kept as text; nothing here parses them or checks their range.
     */
    private String port;
    
    private String type;
    
    private String timeout;
    
    /**
     * @return the mode
     */
    public String getMode() {
        return this.mode;
    }
    
    /**
     * @param pMode
     *            the mode to set
     */
    public void setMode(String pMode) {
        this.mode = pMode;
    }

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
    
}
