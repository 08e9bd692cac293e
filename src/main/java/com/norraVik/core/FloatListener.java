/*
 * Defines a one-method Binder callback and the code that carries it between processes. A holder of
 * an IBinder calls Stub.asInterface. It gets the Stub object itself when the binder lives in this
 * process, and otherwise gets a Proxy2 wrapper. Proxy2.onFloatChanged writes the interface token
 * and sends the call. On the receiving side, Stub.onTransact checks that token, runs the
 * subclass's onFloatChanged and writes an empty no-exception reply.
 */
package com.norraVik.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FloatListener extends IInterface {
	public void onFloatChanged() throws RemoteException;

	public abstract class Stub extends Binder implements FloatListener {
		private static final String DESCRIPTOR = "com.norraVik.core.FloatListener";

		private static final int TRANSACTION_OnFloatChanged = (FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static FloatListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result comes from the attachInterface call in the Stub constructor, so
			// only a same-process Stub skips the proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof FloatListener))) {
				return ((FloatListener) iin);
			}
			return new Proxy2(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_OnFloatChanged: {
				// enforceInterface rejects a parcel whose token is not this descriptor, so both
				// ends must agree on the string.
				data.enforceInterface(DESCRIPTOR);
				this.onFloatChanged();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy2 implements FloatListener {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onFloatChanged() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make this a blocking call that waits for the reply, and
					// readException rethrows an exception reported by the other side.
					remote.transact(Stub.TRANSACTION_OnFloatChanged, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
