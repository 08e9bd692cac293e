/*
 * Defines a Binder interface, in the shape AIDL produces, for reporting a floating video window's
 * position, text and state and for registering a FloatListener callback. Stub is the receiving
 * side: onTransact checks the interface token, reads the arguments in the order they were written
 * and calls the matching abstract method. Proxy2 is the sending side: each method packs the token
 * and arguments into a Parcel and makes a blocking transact call with the matching code.
 * asInterface chooses between the two, so callers in the same process get the local object
 * directly.
 */
package com.norraVik.objmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.norraVik.core.FloatListener;

public interface VideoFloatListener extends IInterface {

    void registerCallback(FloatListener floatListener) throws RemoteException;

    void onFloatUpdated(int x, int y, String text, int state) throws RemoteException;

    void onDismissed() throws RemoteException;

    public abstract static class Stub extends Binder implements VideoFloatListener {
        /**
         * Written by Proxy2 and enforced by Stub; both sides must use the same string or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.norraVik.objmgr.VideoFloatListener";
        /**
         * Codes shared by Proxy2 and onTransact; changing one side without the other dispatches to
         * the wrong method.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_onFloatUpdated = 2;
        static final int TRANSACTION_onDismissed = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface returns it to
            // in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static VideoFloatListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls skip marshalling;
            // otherwise a Proxy2 forwards them across processes.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof VideoFloatListener) {
                return (VideoFloatListener) iInterface;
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
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    FloatListener _listener;
                    // Turns the received binder back into a FloatListener before handing it to the
                    // implementation.
                    _listener = FloatListener.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_listener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFloatUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    // The read order x, y, text, state must mirror the writes in
                    // Proxy2.onFloatUpdated.
                    int _arg0 = data.readInt();
                    final int _arg1 = data.readInt();
                    final String _arg2 = data.readString();
                    final int _arg3 = data.readInt();
                    onFloatUpdated(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDismissed:
                    data.enforceInterface(DESCRIPTOR);
                    onDismissed();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements VideoFloatListener {
            private IBinder mRemote;

            Proxy2(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(FloatListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder so the receiver can call back into it; null is
                    // sent when no listener is given.
                    _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    // Flag 0 makes this a two-way call that waits for the reply; readException
                    // then rethrows any exception the remote side wrote.
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFloatUpdated(int x, int y, String tag, int visible) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(x);
                    _data.writeInt(y);
                    _data.writeString(tag);
                    _data.writeInt(visible);
                    mRemote.transact(TRANSACTION_onFloatUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDismissed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onDismissed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
