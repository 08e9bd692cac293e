package com.zallarix.video.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Events VideoEngineService sends to the clients registered with registerCallback (see the
 * ClientListener mapping in VideoEngineService).
 * The service is declared without its own process, so the binder handed to a client is always
 * the local Stub and asInterface returns it directly.
 */
public interface VideoEngineCallBack extends IInterface {

    void onStarted() throws RemoteException;

    void onPaused() throws RemoteException;

    void onStopped() throws RemoteException;

    void onStatus(String host, int target, int port) throws RemoteException;

    void onProgress(int errno) throws RemoteException;

    void onBufferUpdate(String host, int mode, int port) throws RemoteException;

    void onCompleted() throws RemoteException;

    void onFrame(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements VideoEngineCallBack {
        private static final String DESCRIPTOR = "com.zallarix.video.aidl.VideoEngineCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The VideoEngineCallBack behind a binder of this process, or null.
         */
        public static VideoEngineCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof VideoEngineCallBack) ? (VideoEngineCallBack) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
