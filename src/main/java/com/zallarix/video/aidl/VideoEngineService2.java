package com.zallarix.video.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of VideoEngineService: configures and drives its VideoEngineClient.
 * The service is declared without its own process, so the binder handed to a client is always
 * the local Stub and asInterface returns it directly.
 */
public interface VideoEngineService2 extends IInterface {

    void registerCallback(VideoEngineCallBack cb) throws RemoteException;

    void unregisterCallback(VideoEngineCallBack cb) throws RemoteException;

    void setConfig(EngineConfig config) throws RemoteException;

    void start() throws RemoteException;

    void setMode(int mode) throws RemoteException;

    abstract class Stub extends Binder implements VideoEngineService2 {
        private static final String DESCRIPTOR = "com.zallarix.video.aidl.VideoEngineService2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The VideoEngineService2 behind a binder of this process, or null.
         */
        public static VideoEngineService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof VideoEngineService2) ? (VideoEngineService2) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
