/*
 * Defines a one-method Binder interface that asks a service whether a session exists. Stub is the
 * service side: a subclass implements hasSession, and onTransact checks the caller's token, runs
 * it and writes the boolean back as an int. On the client side asInterface returns the object
 * itself when the binder is local and otherwise wraps it in Proxy, which marshals the call and
 * reads the reply. Both sides must agree on DESCRIPTOR and the transaction code.
 */
package com.samsung.groupcast.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGroupPlayState extends IInterface
{
	public static abstract class Stub extends Binder implements IGroupPlayState
	{
		private static final String DESCRIPTOR = "com.samsung.groupcast.service.IGroupPlayState";
		
		static final int TRANSACTION_hasSession = IBinder.FIRST_CALL_TRANSACTION;

		public Stub()
		{
			// Lets queryLocalInterface find this object, so a caller in the same process gets it
			// directly and skips marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IGroupPlayState asInterface(IBinder obj)
		{
			if((null == obj)) {
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((null != iin) && (iin instanceof IGroupPlayState)) {
				return (IGroupPlayState) iin;
			}
			
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code) {
				case INTERFACE_TRANSACTION:
				{
					// Answers the standard descriptor query so a client can check which interface
					// the binder implements.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_hasSession:
				{
					// Throws a SecurityException if the caller's interface token differs from
					// DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					boolean result = this.hasSession();
					reply.writeNoException();
					// The boolean travels as 1 or 0, matching the int the proxy reads.
					reply.writeInt((result ? 1 : 0));
					return true;
				}
			}

			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGroupPlayState
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public boolean hasSession() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make this a synchronous call that blocks until the service replies.
					this.mRemote.transact(TRANSACTION_hasSession, data, reply, 0);
			        // Rethrows any exception the service side wrote before the result is read.
			        reply.readException();
			        int ret = reply.readInt();
			        // Any nonzero value is taken as true.
			        return (0 == ret ? false : true);
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	boolean hasSession() throws RemoteException;
}
