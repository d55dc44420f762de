/*
 * Binder contract the service uses to push a text message back to a client process. Stub, which
 * the client implements, reads the single string in onTransact and passes it to notifyMessage.
 * TaskCallbackProxy, which the service uses, writes that string and makes a blocking transact. The
 * descriptor and TRANSACTION_notifyMessage must match on both ends.
 */
package com.huawei.netopen.mobile.sdk.service.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskCallback extends IInterface
{
	public abstract static class Stub extends Binder implements ITaskCallback
	{
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from the same process returns the local Stub directly, any other binder is
		 * wrapped in a proxy, and null gives null.
		 */
		public static ITaskCallback asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof ITaskCallback))
				return ((ITaskCallback) iin);
			return new TaskCallbackProxy(binder);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{

			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_notifyMessage:
				data.enforceInterface(DESCRIPTOR);
				String msg = data.readString();
				notifyMessage(msg);
				reply.writeNoException();
				return true;

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static final class TaskCallbackProxy implements ITaskCallback
		{
			private IBinder remote;

			TaskCallbackProxy(IBinder remote)
			{
				this.remote = remote;
			}

			public final IBinder asBinder()
			{
				return remote;

			}

			public final void notifyMessage(String msg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg);
					// Flags 0 make the service thread wait until the client's notifyMessage
					// returns, so a slow client holds up the broadcast loop in WebsocketService.
					remote.transact(TRANSACTION_notifyMessage, _data, _reply, 0);
					// Rethrows any exception the client side wrote into the reply.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

		}

		static final int TRANSACTION_notifyMessage = (FIRST_CALL_TRANSACTION + 0);

	}

	public abstract void notifyMessage(String msg) throws RemoteException;

	static final String DESCRIPTOR = "com.huawei.netopen.mobile.sdk.service.message.ITaskCallback";

}
