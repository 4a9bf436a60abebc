// Stand-in for the binder interface of Samsung's IAP app's service (not served): the three calls
// SamsungInApp makes, each answering a Bundle.
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declares a binder interface whose three calls each return a Bundle. asInterface hands back the
 * local Stub itself when the binder lives in this process, and otherwise wraps the binder in a
 * Proxy. The Proxy writes the interface token and then the arguments in a fixed order. onTransact
 * must read them back in exactly that order, so both sides change together. Replies carry an
 * exception header and a presence flag ahead of the Bundle.
 */
public interface IAPConnector extends IInterface
{
	public static abstract class Stub extends Binder implements IAPConnector
	{
		private static final String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

		static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getItemList = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getItemsInbox = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IAPConnector asInterface(IBinder obj)
		{
			if((null == obj)) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((null != iin) && (iin instanceof IAPConnector)) {
				return (IAPConnector) iin;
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
			Bundle result;
			switch (code) {
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_init:
				{
					data.enforceInterface(DESCRIPTOR);
					result = this.init(data.readInt());
					break;
				}
				case TRANSACTION_getItemList:
				{
					data.enforceInterface(DESCRIPTOR);
					result = this.getItemList(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readString());
					break;
				}
				case TRANSACTION_getItemsInbox:
				{
					data.enforceInterface(DESCRIPTOR);
					result = this.getItemsInbox(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readString(), data.readString());
					break;
				}
				default:
					return super.onTransact(code, data, reply, flags);
			}
			reply.writeNoException();
			// A null Bundle travels as 0, any other as 1 followed by the Bundle.
			reply.writeInt((null == result) ? 0 : 1);
			if(null != result) {
				result.writeToParcel(reply, 0);
			}
			return true;
		}

		private static class Proxy implements IAPConnector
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
			public Bundle init(int mode) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(mode);
				return call(TRANSACTION_init, data);
			}

			@Override
			public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(mode);
				data.writeString(packageName);
				data.writeString(itemGroupId);
				data.writeInt(startNum);
				data.writeInt(endNum);
				data.writeString(itemType);
				return call(TRANSACTION_getItemList, data);
			}

			@Override
			public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(packageName);
				data.writeString(itemGroupId);
				data.writeInt(startNum);
				data.writeInt(endNum);
				data.writeString(startDate);
				data.writeString(endDate);
				return call(TRANSACTION_getItemsInbox, data);
			}

			private Bundle call(int code, Parcel data) throws RemoteException
			{
				Parcel reply = Parcel.obtain();
				try {
					this.mRemote.transact(code, data, reply, 0);
					reply.readException();
					return (0 == reply.readInt()) ? null : Bundle.CREATOR.createFromParcel(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	Bundle init(int mode) throws RemoteException;

	Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException;

	Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException;
}
