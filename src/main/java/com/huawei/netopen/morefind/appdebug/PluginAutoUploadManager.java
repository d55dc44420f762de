/*
 * Singleton that owns the file upload server and its context. Creating the instance loads the
 * saved remote address, port and auto-start flag, but only when isDeveloper is "0" and a remote
 * address is saved. It then starts the server if auto-start is set. save() replaces the client
 * list with one address, keeps the port and flag in memory and starts the server, without writing
 * preferences.
 */
package com.huawei.netopen.morefind.appdebug;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;

/**
 * 插件管理
 * 
 */
// CHECKSTYLE:OFF
public final class PluginAutoUploadManager
{
	// CHECKSTYLE:ON
	private static final String TAG = PluginAutoUploadManager.class.getName();

	private static PluginAutoUploadManager pluginManager = new PluginAutoUploadManager();

	private FileUploadServer fileServer;

	private PluginAutoUploadContext pluginContext;

	public static PluginAutoUploadManager getInstance()
	{
		return pluginManager;
	}

	private PluginAutoUploadManager()
	{
		// init()启动服务时FileUploadServer.start()经getInstance()读取端口，故先置实例
		pluginManager = this;
		this.init();
	}

	private void init()
	{
		this.fileServer = new FileUploadServer();
		this.pluginContext = new PluginAutoUploadContext();
		// 读取插件一键上传页面保存的设置；与登录时的自动启动相同，只取开发者的设置
		String clientIp = BaseSharedPreferences.getString("appdebug_remote_ip");
		if ("0".equals(BaseSharedPreferences.getString("isDeveloper")) && !this.isEmpty(clientIp))
		{
			try
			{
				// A missing or non-numeric port throws before the address is added, so the client
				// list stays empty and the server is not started below.
				this.pluginContext.setAppPort(Integer.parseInt(BaseSharedPreferences.getString("appdebug_local_port")));
				this.pluginContext.addClientIP(clientIp);
				this.pluginContext.setAutoStart("true".equals(BaseSharedPreferences.getString("appdebug_start_with_app")));
			}
			catch (NumberFormatException nfe)
			{
				Logger.error(TAG, "appdebug_local_port", nfe);
			}
		}
		// 如果设置了自动启动服务，则app启动时启动自动上传服务
		if (!this.pluginContext.getClientIPs().isEmpty() && this.pluginContext.isAutoStart())
		{
			// Both conditions are needed: an empty client list means loading failed or was
			// skipped.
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
			// Clearing first leaves exactly one allowed address.
			this.pluginContext.getClientIPs().clear();
			this.pluginContext.addClientIP(clientIp);
			this.pluginContext.setAppPort(appPort);
			this.pluginContext.setAutoStart(isAutoStart);
			// start() reads the port from the context, so the new values must be stored before
			// this call.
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

	/**
	 * Treats null and whitespace-only text as empty.
	 */
	private boolean isEmpty(String tem)
	{
		return (tem == null || tem.trim().isEmpty());
	}
}
