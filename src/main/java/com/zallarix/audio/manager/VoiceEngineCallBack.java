package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Engine events MyService sends to the clients registered with registerListener.
 * The service is declared without its own process, so the binder handed to a client is always
 * the local Stub and asInterface returns it directly.
 */
public interface VoiceEngineCallBack extends IInterface {

    void onSpectrumData(int streamId, int[] data1, float[] data2, int size) throws RemoteException;

    void onBufferData(int streamId, byte[] data, int size, int dataType) throws RemoteException;

    void onRawData(byte[] data, int size) throws RemoteException;

    void onVolumeChanged(int streamId, int functionId, int value, float extra) throws RemoteException;

    void onPitchData(int streamId, int[] data1, int[] data2, int size) throws RemoteException;

    void onProgress(int streamId, int functionId, int value) throws RemoteException;

    void onLevelChanged(int streamId, int status) throws RemoteException;

    void onFileEvent(int streamId, int result, int status, int progress, String fileName, String errInfo) throws RemoteException;

    void onStateChanged(int streamId, int result) throws RemoteException;

    void onModeChanged(int streamId, int result) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    void onAudioData(int instanceId, int sourceId, byte[] audioData, int size) throws RemoteException;

    void onStatus(int streamId) throws RemoteException;

    void onErrorMessage(int streamId, int msgType, int msgValue, String msgText) throws RemoteException;

    abstract class Stub extends Binder implements VoiceEngineCallBack {
        private static final String DESCRIPTOR = "com.zallarix.audio.manager.VoiceEngineCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The VoiceEngineCallBack behind a binder of this process, or null.
         */
        public static VoiceEngineCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof VoiceEngineCallBack) ? (VoiceEngineCallBack) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
