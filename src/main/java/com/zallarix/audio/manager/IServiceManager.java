package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MyService: each call drives the service's AudioClient (see
 * MyService.onBind).
 * The service is declared without its own process, so the binder handed to a client is always
 * the local Stub and asInterface returns it directly.
 */
public interface IServiceManager extends IInterface {

    void registerObserver(VoiceEngineExCallBack cb) throws RemoteException;
    void unregisterObserver(VoiceEngineExCallBack cb) throws RemoteException;
    int applyProfile(AudioSession param) throws RemoteException;
    int applyPreset(InitExParams param) throws RemoteException;
    int applyEffect(AudioRequest param) throws RemoteException;
    int applyTriple(int mode, int module, int field, String payload) throws RemoteException;
    int applyRoute(RouteConfig param) throws RemoteException;
    int getStatus() throws RemoteException;
    int getCount() throws RemoteException;
    int selectIndex(int mode) throws RemoteException;
    int getMode() throws RemoteException;
    int getChannel() throws RemoteException;
    void registerListener(VoiceEngineCallBack cb) throws RemoteException;
    void unregisterListener(VoiceEngineCallBack cb) throws RemoteException;
    int getLevel() throws RemoteException;
    int scaleRatio(float ratio) throws RemoteException;
    int adjustRatio(float ratio) throws RemoteException;
    int addKeyedEntry(int mode, int fmt, String path) throws RemoteException;
    int removeKeyedEntry(int mode, int fmt, String key) throws RemoteException;
    int startRecordData(float ratio) throws RemoteException;
    int getFlags() throws RemoteException;
    int getDevice() throws RemoteException;
    int setEnabled(boolean playPause) throws RemoteException;
    int addEntry(int key, String xml) throws RemoteException;
    String findEntryValue(int key, String value) throws RemoteException;
    int getSession() throws RemoteException;
    int addFullEntry(int playMode, String xml, String opt, String optval, String file, int mode, int cnt) throws RemoteException;
    int checkRange(int mono, int samprate) throws RemoteException;
    int getIndex() throws RemoteException;
    int deleteIndex(int pos) throws RemoteException;
    float readLevel(int index) throws RemoteException;
    int setRange(int min, int max) throws RemoteException;
    int setBounds(float min, float max) throws RemoteException;
    String readLabel(int index) throws RemoteException;
    int pickIndex(int pos) throws RemoteException;
    int getState() throws RemoteException;
    int findNamedValue(String path, int loop) throws RemoteException;
    int clampIndex(int mode) throws RemoteException;
    int hasIndex(int pos) throws RemoteException;
    int setNamedEnabled(String key, boolean bEnable) throws RemoteException;
    float readNamedRatio(String key, int mode) throws RemoteException;
    float readRatio(int mode) throws RemoteException;
    int addComplexEntry(int method, String srccodec, int srcmode, String ip, String key) throws RemoteException;
    int removeComplexEntry(int method, String outcodec, int outmode, String ip, String key) throws RemoteException;
    int countNamed(String key, int start) throws RemoteException;
    int countKeyed(int mode, int total, String addr) throws RemoteException;
    int addEntryWithCount(int capacity, String err, int count) throws RemoteException;
    int stopRecordCall(int mode) throws RemoteException;
    int getDuration() throws RemoteException;
    int getPosition() throws RemoteException;
    int setEnabledFlag(boolean enable, int count) throws RemoteException;
    int enablePlay(boolean enable, int first, int second) throws RemoteException;
    int adjustPlayerVol(float volume, int first, int second) throws RemoteException;
    int setNamedRatio(String file, float ratio, int loop) throws RemoteException;
    int getVolume() throws RemoteException;
    int lookupFlags(int module) throws RemoteException;
    int setRatio(float ratio, int index) throws RemoteException;
    int removeNamedEntry(String file, int loop) throws RemoteException;
    String getName() throws RemoteException;
    int selectName(String err) throws RemoteException;
    int getVersion() throws RemoteException;
    int addWideEntry(String key, int fmt, String outfile, int opt, int loop) throws RemoteException;
    int addTaggedEntry(String key, int capacity, String err) throws RemoteException;
    int resetIndex(int mode) throws RemoteException;
    int addName(String key) throws RemoteException;
    int verifyName(String key) throws RemoteException;
    int checkName(String key) throws RemoteException;
    int removeName(String key) throws RemoteException;
    int addNamedEntry(String file, int loop) throws RemoteException;

    abstract class Stub extends Binder implements IServiceManager {
        private static final String DESCRIPTOR = "com.zallarix.audio.manager.IServiceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The IServiceManager behind a binder of this process, or null.
         */
        public static IServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IServiceManager) ? (IServiceManager) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
