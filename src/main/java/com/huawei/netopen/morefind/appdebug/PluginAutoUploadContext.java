/*
 * Holds what the file upload server reads: the allowed client addresses, the listening port (-1
 * until set) and whether the server starts with the app. isRunningState asks the manager's server
 * directly rather than storing a state.
 */
package com.huawei.netopen.morefind.appdebug;

import java.util.ArrayList;
import java.util.List;

public class PluginAutoUploadContext
{
    /**
     * Matched by exact string. Duplicates are allowed, and removeClientIP removes only the first
     * match.
     */
    private List<String> clientIPs = new ArrayList<String>();
    
    private int appPort = -1;
    
    private boolean autoStart = false;
    
    public boolean isRunningState()
    {
        return PluginAutoUploadManager.getInstance().getFileServer().isRunning();
    }

	public boolean isAutoStart()
	{
		return autoStart;
	}

	public void setAutoStart(boolean autoStart)
	{
		this.autoStart = autoStart;
	}

	public List<String> getClientIPs()
    {
        return clientIPs;
    }
    
    public void addClientIP(String pcIp)
    {
        this.clientIPs.add(pcIp);
    }
    
    public void removeClientIP(String pcIp)
    {
        this.clientIPs.remove(pcIp);
    }
    
    public int getAppPort()
    {
        return this.appPort;
    }
    
    public void setAppPort(int appPort)
    {
        this.appPort = appPort;
    }
    
}
