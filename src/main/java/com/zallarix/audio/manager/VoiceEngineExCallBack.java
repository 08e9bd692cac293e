package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Extended engine events (format conversion results) MyService sends to the clients registered
 * with registerObserver.
 * The service is declared without its own process, so the binder handed to a client is always
 * the local Stub and asInterface returns it directly.
 */
public interface VoiceEngineExCallBack extends IInterface {

    void onAudioDataEx(int userData, int result, byte[] data, int length) throws RemoteException;

    abstract class Stub extends Binder implements VoiceEngineExCallBack {
        private static final String DESCRIPTOR = "com.zallarix.audio.manager.VoiceEngineExCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The VoiceEngineExCallBack behind a binder of this process, or null.
         */
        public static VoiceEngineExCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof VoiceEngineExCallBack) ? (VoiceEngineExCallBack) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
