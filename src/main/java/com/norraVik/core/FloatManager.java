/*
 * Defines a Binder interface that takes a text, a listener and a visibility flag, together with
 * both ends of its transport. Callers obtain a FloatManager through Stub.asInterface, which
 * returns the local Stub or a Proxy2 around a remote binder. Each Proxy2 method writes the
 * interface token and one argument, then sends a transaction code. The Stub's onTransact maps that
 * code back to the same method and reads the argument in the same order. Both sides use the three
 * shared TRANSACTION constants, so the codes stay matched as long as they are numbered in one
 * place.
 */
package com.norraVik.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FloatManager extends IInterface {
	public void setText(String text) throws RemoteException;

	public void setListener(FloatListener l) throws RemoteException;

	public void setVisible(boolean b) throws RemoteException;

	public abstract class Stub extends Binder implements FloatManager {
		private static final String DESCRIPTOR = "com.norraVik.core.FloatManager";

		/**
		 * Codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2. Reordering them changes which method a
		 * given incoming code reaches.
		 */
		private static final int TRANSACTION_setText = (FIRST_CALL_TRANSACTION + 0);
		private static final int TRANSACTION_setListener = (FIRST_CALL_TRANSACTION + 1);
		private static final int TRANSACTION_setVisible = (FIRST_CALL_TRANSACTION + 2);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static FloatManager asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface finds the object registered by the constructor's attachInterface
			// only when obj is a Stub in this process.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof FloatManager))) {
				return ((FloatManager) iin);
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
			case TRANSACTION_setText: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.setText(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setListener: {
				data.enforceInterface(DESCRIPTOR);
				com.norraVik.core.FloatListener _arg0;
				// The listener arrives as a raw binder and is turned into a FloatListener, either
				// local or proxied, through its own Stub. A null binder yields a null listener.
				_arg0 = com.norraVik.core.FloatListener.Stub.asInterface(data.readStrongBinder());
				this.setListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setVisible: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// The boolean travels as an int: any nonzero value reads as true, and the proxy
				// writes 1 or 0.
				_arg0 = (0 != data.readInt());
				this.setVisible(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy2 implements FloatManager {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void setText(String text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(text);
					// Flags 0 block until the other side replies. readException then rethrows any
					// exception it reported, and finally recycles both parcels even when transact
					// throws.
					remote.transact(Stub.TRANSACTION_setText, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setListener(FloatListener l) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder, which the receiving onTransact
					// turns back into null.
					data.writeStrongBinder((((l != null)) ? (l.asBinder()) : (null)));
					remote.transact(Stub.TRANSACTION_setListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setVisible(boolean b) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(((b) ? (1) : (0)));
					remote.transact(Stub.TRANSACTION_setVisible, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
