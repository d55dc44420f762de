package com.huawei.netopen.morefind.appdebug;

/**
 * 插件管理
 * 
 */
// CHECKSTYLE:OFF
public final class PluginAutoUploadManager
{
	// CHECKSTYLE:ON
	private static PluginAutoUploadManager pluginManager = new PluginAutoUploadManager();

	private FileUploadServer fileServer;

	private PluginAutoUploadContext pluginContext;

	public static PluginAutoUploadManager getInstance()
	{
		return pluginManager;
	}

	private PluginAutoUploadManager()
	{
		this.init();
	}

	private void init()
	{
		this.fileServer = new FileUploadServer();
		this.pluginContext = new PluginAutoUploadContext();
		// 如果设置了自动启动服务，则app启动时启动自动上传服务
		if (!this.pluginContext.getClientIPs().isEmpty() && this.pluginContext.isAutoStart())
		{
			this.fileServer.start();
		}
	}

	public boolean save(int appPort, String clientIp, boolean isAutoStart)
	{

		if (this.isEmpty(clientIp))
		{
			return false;
		}
		else
		{
			this.pluginContext.getClientIPs().clear();
			this.pluginContext.addClientIP(clientIp);
			this.pluginContext.setAppPort(appPort);
			this.pluginContext.setAutoStart(isAutoStart);
			this.fileServer.start();
			return true;
		}
	}

	public PluginAutoUploadContext getPluginContext()
	{
		return this.pluginContext;
	}

	public FileUploadServer getFileServer()
	{
		return fileServer;
	}

	private boolean isEmpty(String tem)
	{
		return (tem == null || tem.trim().isEmpty());
	}
}
