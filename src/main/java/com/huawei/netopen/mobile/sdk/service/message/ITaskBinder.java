/*
 * Defines the Binder contract through which a client process gives a service its connection
 * settings and adds or removes ITaskCallback listeners. Stub is the service-side base class. Its
 * onTransact reads each call's arguments from the Parcel in the same order the proxy wrote them,
 * then calls the matching abstract method. TaskBinderProxy is the client side: it writes the
 * arguments and blocks on transact until the reply returns. Both sides must agree on DESCRIPTOR,
 * the TRANSACTION_ codes and the argument order, or every call breaks.
 */
package com.huawei.netopen.mobile.sdk.service.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskBinder extends IInterface
{
	public abstract static class Stub extends Binder implements ITaskBinder
	{
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the Stub itself when the binder lives in this process, so calls skip
		 * marshalling, and otherwise wraps the binder in a proxy; a null binder yields null.
		 */
		public static ITaskBinder asInterface(IBinder binder)
		{

			if (binder == null)
				return null;
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof ITaskBinder))
				return ((ITaskBinder) iin);
			return new TaskBinderProxy(binder);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// Answers the framework's interface query with the descriptor, so peers can check that
			// they share the same contract.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_initAuth:
				// Throws SecurityException if the caller wrote a different interface token, which
				// rejects Parcels meant for another interface.
				data.enforceInterface(DESCRIPTOR);
				// The four strings must be read in the order the proxy writes them: url, account,
				// token, client id.
				String serverUrl = data.readString();
				String account = data.readString();
				String token = data.readString();
				String clientId = data.readString();
				initAuth(serverUrl, account, token, clientId);
				reply.writeNoException();
				return true;

			case TRANSACTION_registerCallback:
				data.enforceInterface(DESCRIPTOR);
				// Turns the received binder into a callback object, which is a proxy when it comes
				// from another process; a null binder gives null, which WebsocketService then
				// ignores.
				ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
				registerCallback(callback);
				reply.writeNoException();
				return true;

			case TRANSACTION_unRegisterCallback:
				data.enforceInterface(DESCRIPTOR);
				ITaskCallback callbackToRemove = ITaskCallback.Stub.asInterface(data.readStrongBinder());
				unRegisterCallback(callbackToRemove);
				reply.writeNoException();
				return true;

			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static final class TaskBinderProxy implements ITaskBinder
		{
			private IBinder remote;

			TaskBinderProxy(IBinder remote)
			{
				this.remote = remote;
			}

			public final IBinder asBinder()
			{
				return remote;
			}

			public final void initAuth(String serverUrl, String account, String token, String clientId) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(serverUrl);
					_data.writeString(account);
					_data.writeString(token);
					_data.writeString(clientId);
					// Flags 0 make this a synchronous call that blocks until the service's
					// onTransact returns.
					remote.transact(TRANSACTION_initAuth, _data, _reply, 0);
					// Rethrows here any exception the service side wrote into the reply, so remote
					// failures reach the caller.
					_reply.readException();
				}
				finally
				{
					// Both Parcels go back to the pool even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public final void registerCallback(ITaskCallback callback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Passes the callback as a binder so the service can call back into this
					// process; a null callback is sent as a null binder.
					_data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public final void unRegisterCallback(ITaskCallback callback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					remote.transact(TRANSACTION_unRegisterCallback, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, the first code free for user calls. The
		 * proxy and onTransact both rely on these constants, so each value must stay unique.
		 */
		static final int TRANSACTION_initAuth = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_unRegisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

	}

	public abstract void registerCallback(ITaskCallback callback) throws RemoteException;

	public abstract void unRegisterCallback(ITaskCallback callback) throws RemoteException;

	public abstract void initAuth(String serverUrl, String account, String token, String clientId) throws RemoteException;

	static final String DESCRIPTOR = "com.huawei.netopen.mobile.sdk.service.message.ITaskBinder";

}
