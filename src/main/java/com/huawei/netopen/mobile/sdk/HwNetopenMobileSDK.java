/*
 * Static facade that forwards its public calls by reflection to an implementation class, loaded by
 * name when this class initializes. Each forwarder looks up a public method with the same name and
 * parameter types and invokes it with a Class object as the receiver, which Java ignores when the
 * target method is static. Lookup and invocation failures are only logged, except that login also
 * reports "-5" to its callback and getService then returns null. initSsl does not go through the
 * implementation class and loads the certificate directly.
 */
package com.huawei.netopen.mobile.sdk;

import com.huawei.netopen.common.entity.InitSslResult;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.network.SSLCertificateManager;
import com.huawei.netopen.mobile.sdk.service.user.pojo.AppAuthParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.AppAuthResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.HwAuthInitParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.HwAuthResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.IsLoginedResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LogoutResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * <p>
 * The SDK Facade class. Calls are forwarded by reflection to
 * com.huawei.netopen.mobile.sdk.impl.HwNetopenMobileSDKImpl.
 * </p>
 * 
 */
public final class HwNetopenMobileSDK
{
	private static final String TAG = HwNetopenMobileSDK.class.getName();
	
	/**
	 * Stays null when the class cannot be found; that error is only logged.
	 */
	private static Class<?> implClass = null;
	
	static
	{
		try
		{
			implClass = Class.forName("com.huawei.netopen.mobile.sdk.impl.HwNetopenMobileSDKImpl");
		}
		catch(ClassNotFoundException e)
		{
			Logger.error(TAG, "", e);
		}
	}
	
	/**
	 * Private so that no instances exist; every entry point is static.
	 */
	private HwNetopenMobileSDK()
	{
		super();
	}
	
	/**
	 * <p>
	 * Init the HwNetopenSDK with app authorization mode.
	 * </p>
	 * 
	 * @param param
	 * @param handle
	 * @param callback
	 */
	public static void initWithAppAuth(AppAuthParam param, GetTokenHandle handle, Callback<AppAuthResult> callback)
	{
		// getMethod matches these declared parameter types exactly, and because generics are
		// erased, Callback.class stands for every Callback<...>.
		Class<?>[] clazzes = new Class<?>[] {AppAuthParam.class, GetTokenHandle.class, Callback.class};
		
		try
		{
			Method method = implClass.getMethod("initWithAppAuth", clazzes);
			// An exception thrown inside the target arrives wrapped in InvocationTargetException
			// and is only logged, so the callback may never be called.
			method.invoke(implClass, param, handle, callback);
		}
		catch(NoSuchMethodException e)
		{
			Logger.error(TAG, "", e);
		}
		catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			Logger.error(TAG, "", e);
		}
	}
	
	/**
	 * <p>
	 * Init the HwNetopenSDK with HW authorization mode.
	 * </p>
	 * 
	 * @param param
	 * @param callback
	 */
	public static void initWithHwAuth(HwAuthInitParam param, Callback<HwAuthResult> callback)
	{
		Class<?>[] clazzes = new Class<?>[] {HwAuthInitParam.class, Callback.class};
		
		try
		{
			Method method = implClass.getMethod("initWithHwAuth", clazzes);
			method.invoke(implClass, param, callback);
		}
		catch(NoSuchMethodException e)
		{
			Logger.error(TAG, "", e);
		}
		catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			Logger.error(TAG, "", e);
		}
	}
	
	/**
	 * Login.
	 * 
	 * @param param
	 * @param callback
	 */
	public static void login(LoginParam param, Callback<LoginInfo> callback)
	{
		Class<?>[] clazzes = new Class<?>[] {LoginParam.class, Callback.class};
		
		try
		{
			Method method = implClass.getMethod("login", clazzes);
			method.invoke(implClass, param, callback);
		}
		catch(NoSuchMethodException e)
		{
			Logger.error(TAG, "", e);
		}
		catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			Logger.error(TAG, "", e);
			// Unlike the other forwarders, login also reports a failed invocation to the caller
			// with code "-5"; a missing method is still only logged.
			callback.exception(new ActionException("-5", " login failed "));
		}
	}
	
	/**
	 * Logout.
	 * 
	 * @param callback
	 */
	public static void logout(Callback<LogoutResult> callback)
	{
		Class<?>[] clazzes = new Class<?>[] {Callback.class};
		
		try
		{
			Method method = implClass.getMethod("logout", clazzes);
			method.invoke(implClass, callback);
		}
		catch(NoSuchMethodException e)
		{
			Logger.error(TAG, "", e);
		}
		catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			Logger.error(TAG, "", e);
		}
	}
	
	/**
	 * Check whether logged in.
	 * 
	 * @param callback
	 */
	public static void isLogined(Callback<IsLoginedResult> callback)
	{
		Class<?>[] clazzes = new Class<?>[] {Callback.class};
		
		try
		{
			Method method = implClass.getMethod("isLogined", clazzes);
			method.invoke(implClass, callback);
		}
		catch(NoSuchMethodException e)
		{
			Logger.error(TAG, "", e);
		}
		catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			Logger.error(TAG, "", e);
		}
	}
	
	/**
	 * Get the service proxy class instance according to the service class.
	 * 
	 * @param service
	 * @return the service instance, or null on failure
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> service)
	{
		T serviceInstance = null;
		
		Class<?>[] clazzes = new Class<?>[] {Class.class};
		
		try
		{
			Method method = implClass.getMethod("getService", clazzes);
			// The cast is unchecked because of erasure, so a returned object of the wrong type
			// only fails where the caller uses it as T.
			serviceInstance = (T)method.invoke(implClass, service);
		}
		catch(NoSuchMethodException e)
		{
			Logger.error(TAG, "", e);
		}
		catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			Logger.error(TAG, "", e);
		}
		
		// Null when the method is missing or the call fails.
		return serviceInstance;
	}

	/**
	 *
	 * @param is must not be null
	 * @param callback
	 */
	@Deprecated
	public static void initSsl(InputStream is, Callback<InitSslResult> callback)
	{
		// A null stream is reported as "-5" at once, without reaching SSLCertificateManager.
		if(is == null){
			callback.exception(new ActionException("-5"," invalid certifacation"));
		}else{
			try
			{
				// Builds the SSL context from the certificate stream; each checked failure caught
				// below, from key management through I/O, is reported with the same code "-5".
				SSLCertificateManager.initSSLContext(is);
				is.close();

				InitSslResult initSslResult = new InitSslResult();
				initSslResult.setSuccess(true);
				// Only reached when initSSLContext and close both return normally.
				callback.handle(initSslResult);
			}
			catch(KeyManagementException e)
			{
				callback.exception(new ActionException("-5"," invalid certifacation "));
			}
			catch(NoSuchAlgorithmException e)
			{
				callback.exception(new ActionException("-5"," invalid certifacation "));
			}
			catch(KeyStoreException e)
			{
				callback.exception(new ActionException("-5"," invalid certifacation "));
			}
			catch(CertificateException e)
			{
				callback.exception(new ActionException("-5"," invalid certifacation "));
			}
			catch(IOException e)
			{
				callback.exception(new ActionException("-5"," invalid certifacation "));
			}
			finally
			{
				try
				{
					is.close();
				}
				catch(IOException e)
				{
					Logger.error(TAG, "Error to close file.");
				}
			}
		}
	}
}
