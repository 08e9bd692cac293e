package com.zallarix.audio.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zallarix.audio.audioclient.AudioClient;
import com.zallarix.audio.audioclient.AudioListener;
import com.zallarix.audio.callback.VoiceEngineExCallback;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bound service that owns one lazily created AudioClient and fans its engine events out to remote
 * listeners. Every binder call from every bound client acts on that same AudioClient instance.
 */
public class MyService extends Service {

    private final String logTag = "ALLTAG";
    /**
     * Listeners for the main engine events. RemoteCallbackList keeps one entry per binder, so
     * registering the same callback twice has no extra effect, and it drops entries whose client
     * process has died.
     */
    private RemoteCallbackList<VoiceEngineCallBack> callbacks = new RemoteCallbackList<VoiceEngineCallBack>();
    /**
     * Serializes broadcasts on callbacks, because a RemoteCallbackList allows only one
     * beginBroadcast/finishBroadcast pass at a time. It is created in createAudioClient and then
     * kept, so it is null only until the first client has been created.
     */
    private Lock callbackLock = null;

    /**
     * Listeners for the extended engine callback. This list is separate from callbacks and has its
     * own lock.
     */
    private RemoteCallbackList<VoiceEngineExCallBack> exCallbacks = new RemoteCallbackList<VoiceEngineExCallBack>();
    /**
     * Created together with callbackLock in createAudioClient. Like callbackLock, it is never
     * set back to null.
     */
    private Lock exCallbackLock = null;

    /**
     * Null until the first binder call that goes through ensureAudioClient. It becomes null again
     * only in getMode and onDestroy.
     */
    private AudioClient audioClient = null;

    public MyService() {
    }

    @Override
    public void onCreate() {
        Log.e(logTag, "MyService onCreate");
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "MyService onStartCommand");

        // If the system kills the process, it does not restart the service just to redeliver this
        // start. The engine only comes back once a client binds and calls in again.
        return START_NOT_STICKY;


    }

    /**
     * Stops any call in progress with mode 0, releases the engine and drops the client reference.
     * Both callback lists are killed as well.
     */
    @Override
    public void onDestroy() {
        Log.e(logTag, "MyService onDestroy");
        super.onDestroy();

        if (audioClient != null) {
            audioClient.stopCall(0);
            audioClient.release();
            audioClient = null;
        }
        callbacks.kill();
        exCallbacks.kill();
    }


    /**
     * Creates the client on first use. Almost every binder method calls this first, so those
     * methods never see a null audioClient. It is synchronized, so concurrent binder threads
     * create only one client.
     */
    private synchronized void ensureAudioClient() {
        if (audioClient == null) {
            createAudioClient();
        }
    }

    /**
     * Each bind returns a new Stub, but every Stub reads and writes the same service fields. A
     * release through one connection therefore affects all of them.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Each method forwards to the AudioClient method it wraps and returns that method's result
        // unchanged. The binder method names do not follow the wrapped calls, so check the
        // forwarded call before changing either side.
        return new IServiceManager.Stub() {

            @Override
            public void registerObserver(VoiceEngineExCallBack cb) throws RemoteException {
                // A null callback is ignored instead of being registered.
                if (cb != null && exCallbacks != null) {
                    exCallbacks.register(cb);
                }

            }

            @Override
            public void unregisterObserver(VoiceEngineExCallBack cb) throws RemoteException {
                // Unregistering a callback that was never registered leaves the list unchanged.
                if (cb != null && exCallbacks != null) {
                    exCallbacks.unregister(cb);
                }
            }

            // applyProfile and applyPreset both call an init overload that is chosen by the
            // parameter type.
            @Override
            public int applyProfile(AudioSession param) throws RemoteException {
                ensureAudioClient();
                return audioClient.init(param);
            }

            @Override
            public int applyPreset(InitExParams param) throws RemoteException {
                ensureAudioClient();
                return audioClient.init(param);
            }

            // applyEffect and applyRoute both call a startCall overload that is chosen by the
            // parameter type.
            @Override
            public int applyEffect(AudioRequest param) throws RemoteException {
                ensureAudioClient();
                return audioClient.startCall(param);
            }

            @Override
            public int applyTriple(int mode, int module, int field, String payload) throws RemoteException {
                ensureAudioClient();
                return audioClient.SetAudioMix(mode, module, field, payload);
            }

            @Override
            public int applyRoute(RouteConfig param) throws RemoteException {
                ensureAudioClient();
                return audioClient.startCall(param);
            }

            @Override
            public int getStatus() throws RemoteException {
                ensureAudioClient();
                return audioClient.pauseCall();
            }

            @Override
            public int getCount() throws RemoteException {
                ensureAudioClient();
                return audioClient.resumeCall();
            }

            // Unlike the other methods, this one does not create the client. With no client it
            // returns -1 and nothing is stopped.
            @Override
            public int selectIndex(int mode) throws RemoteException {
                int ret = -1;
                if (audioClient != null) {
                    ret = audioClient.stopCall(mode);
                    Log.d(logTag, "Service stopCall");
                }
                return ret;
            }

            // Releases the engine and drops the client. It also returns -1 without creating a
            // client when none exists.
            @Override
            public int getMode() throws RemoteException {
                int ret = -1;
                if (audioClient != null) {
                    ret = audioClient.release();
                    // Both locks are kept, so a broadcast that is still running unlocks the
                    // same lock it took.
                    audioClient = null;
                    Log.d(logTag, "Service release");
                }
                return ret;
            }


            @Override
            public int getChannel() throws RemoteException {
                ensureAudioClient();
                return audioClient.StopPlayVoice();
            }


            @Override
            public void registerListener(VoiceEngineCallBack cb) throws RemoteException {
                // Events from createAudioClient's listener reach every callback registered here.
                if (cb != null && callbacks != null) {
                    callbacks.register(cb);
                }
            }

            @Override
            public void unregisterListener(VoiceEngineCallBack cb) throws RemoteException {
                if (cb != null && callbacks != null) {
                    callbacks.unregister(cb);
                }
            }

            @Override
            public int getLevel() throws RemoteException {
                ensureAudioClient();
                return audioClient.stopWav();
            }

            @Override
            public int scaleRatio(float ratio) throws RemoteException {
                ensureAudioClient();
                return audioClient.AdjustAudioRecordVol(ratio);

            }

            @Override
            public int adjustRatio(float ratio) throws RemoteException {
                ensureAudioClient();
                return audioClient.AdjustAudioPlayVol(ratio);
            }

            @Override
            public int addKeyedEntry(int mode, int fmt, String path) throws RemoteException {
                ensureAudioClient();
                return audioClient.MixVoice(mode, fmt, path);
            }

            @Override
            public int removeKeyedEntry(int mode, int fmt, String key) throws RemoteException {
                ensureAudioClient();
                return audioClient.DownloadVoice(mode, fmt, key);
            }

            @Override
            public int startRecordData(float ratio) throws RemoteException {
                ensureAudioClient();
                return audioClient.startRecordData(ratio);
            }

            @Override
            public int getFlags() throws RemoteException {
                ensureAudioClient();
                return audioClient.stopRecordData();
            }

            @Override
            public int getDevice() throws RemoteException {
                ensureAudioClient();
                return audioClient.ReleaseEx();
            }

            @Override
            public int setEnabled(boolean playPause) throws RemoteException {
                ensureAudioClient();
                return audioClient.pauseWav(playPause);
            }

            @Override
            public int addEntry(int key, String xml) throws RemoteException {
                ensureAudioClient();
                return audioClient.setCtrlParam(key, xml);
            }

            @Override
            public String findEntryValue(int key, String value) throws RemoteException {
                ensureAudioClient();
                return audioClient.getCtrlParam(key, value);
            }

            @Override
            public int getSession() throws RemoteException {
                ensureAudioClient();
                return audioClient.IsAudioRecordAndPlaying();
            }

            @Override
            public int addFullEntry(int playMode, String xml, String opt, String optval, String file, int mode, int cnt) throws RemoteException {
                ensureAudioClient();
                return audioClient.InitEx(playMode, xml, opt, optval, file, mode, cnt);
            }

            @Override
            public int checkRange(int mono, int samprate) throws RemoteException {
                ensureAudioClient();
                return audioClient.RecordAudio(mono, samprate);
            }

            @Override
            public int getIndex() throws RemoteException {
                ensureAudioClient();
                return audioClient.GetRecordVoicePos();
            }

            @Override
            public int deleteIndex(int pos) throws RemoteException {
                ensureAudioClient();
                return audioClient.AdjustRecordVoicePos(pos);
            }

            @Override
            public float readLevel(int index) throws RemoteException {
                ensureAudioClient();
                return audioClient.getMicVolLevel(index);
            }


            @Override
            public int setRange(int min, int max) throws RemoteException {
                ensureAudioClient();
                return audioClient.AdjustRecordVoiceMode(min, max);
            }

            @Override
            public int setBounds(float min, float max) throws RemoteException {
                ensureAudioClient();
                return audioClient.AdjustPlayVolume(min, max);
            }

            @Override
            public String readLabel(int index) throws RemoteException {
                ensureAudioClient();
                return audioClient.querySpeakers(index);
            }

            @Override
            public int pickIndex(int pos) throws RemoteException {
                ensureAudioClient();
                return audioClient.PauseRecordVoice(pos);
            }

            @Override
            public int getState() throws RemoteException {
                ensureAudioClient();
                return audioClient.StopRecordVoice();
            }

            @Override
            public int findNamedValue(String path, int loop) throws RemoteException {
                ensureAudioClient();
                return audioClient.PlayVoice(path, loop);
            }

            @Override
            public int clampIndex(int mode) throws RemoteException {
                ensureAudioClient();
                return audioClient.PausePlayVoice(mode);
            }

            @Override
            public int hasIndex(int pos) throws RemoteException {
                ensureAudioClient();
                return audioClient.AdjustPlayVoicePos(pos);
            }

            @Override
            public int setNamedEnabled(String key, boolean bEnable) throws RemoteException {
                ensureAudioClient();
                return audioClient.PausePlayAudio(key, bEnable);
            }

            @Override
            public float readNamedRatio(String key, int mode) throws RemoteException {
                ensureAudioClient();
                return audioClient.PlayAudioVolume(key, mode);
            }

            @Override
            public float readRatio(int mode) throws RemoteException {
                ensureAudioClient();
                return audioClient.RecordAudioVolume(mode);
            }

            @Override
            public int addComplexEntry(int method, String srccodec, int srcmode, String ip, String key) throws RemoteException {
                ensureAudioClient();
                return audioClient.UploadVoice(method, srccodec, srcmode, ip, key);
            }

            @Override
            public int removeComplexEntry(int method, String outcodec, int outmode, String ip, String key) throws RemoteException {
                ensureAudioClient();
                return audioClient.UploadAudio(method, outcodec, outmode, ip, key);
            }

            @Override
            public int countNamed(String key, int start) throws RemoteException {
                ensureAudioClient();
                return audioClient.SetAudioPlayPos(key, start);
            }

            @Override
            public int countKeyed(int mode, int total, String addr) throws RemoteException {
                ensureAudioClient();
                return audioClient.DownloadAudio(mode, total, addr);
            }

            @Override
            public int addEntryWithCount(int capacity, String err, int count) throws RemoteException {
                ensureAudioClient();
                return audioClient.startRecordCall(capacity, err, count);
            }

            @Override
            public int stopRecordCall(int mode) throws RemoteException {
                ensureAudioClient();
                return audioClient.stopRecordCall(mode);
            }

            @Override
            public int getDuration() throws RemoteException {
                ensureAudioClient();
                return audioClient.StopRecordPlay();
            }

            @Override
            public int getPosition() throws RemoteException {
                ensureAudioClient();
                return audioClient.RecordAndPlay();
            }

            @Override
            public int setEnabledFlag(boolean enable, int count) throws RemoteException {
                ensureAudioClient();
                return audioClient.enableMic(enable, count);
            }

            @Override
            public int enablePlay(boolean enable, int first, int second) throws RemoteException {
                ensureAudioClient();
                return audioClient.enablePlay(enable, first, second);
            }

            @Override
            public int adjustPlayerVol(float volume, int first, int second) throws RemoteException {
                ensureAudioClient();
                return audioClient.adjustPlayerVol(volume, first, second);
            }

            // Chooses the source by what is on disk. Plain file paths are played directly;
            // anything else is looked up in the assets.
            @Override
            public int setNamedRatio(String file, float ratio, int loop) throws RemoteException {
                ensureAudioClient();
                int ret = -1;
                // Plain file paths are played directly, anything else is looked up in the assets
                if (new File(file).exists()) {
                    // Passes null instead of the asset manager when the path exists on the device,
                    // so playWav reads the file directly.
                    ret = audioClient.playWav(null, file, ratio, loop);
                    Log.d(logTag, "play wav in normal directory");
                } else {
                    // A missing path is handed to playWav together with the asset manager, so the
                    // same name is resolved inside the APK assets.
                    ret = audioClient.playWav(getAssets(), file, ratio, loop);
                    Log.d(logTag, "play wav in assets directory");
                }
                return ret;
            }

            @Override
            public int getVolume() throws RemoteException {
                ensureAudioClient();
                return audioClient.IsAudioRecording();
            }

            @Override
            public int lookupFlags(int module) throws RemoteException {
                ensureAudioClient();
                return audioClient.GetAudioMixState(module);
            }

            @Override
            public int setRatio(float ratio, int index) throws RemoteException {
                ensureAudioClient();
                return audioClient.adjustMicVol(ratio, index);
            }

            @Override
            public int removeNamedEntry(String file, int loop) throws RemoteException {
                ensureAudioClient();
                return audioClient.PlayAudioFromFile(file, loop);
            }

            @Override
            public String getName() throws RemoteException {
                ensureAudioClient();
                return audioClient.StopRecordAudio();
            }

            @Override
            public int selectName(String err) throws RemoteException {
                ensureAudioClient();
                return audioClient.printLog(err);
            }

            @Override
            public int getVersion() throws RemoteException {
                ensureAudioClient();
                return audioClient.GetPlayVoicePos();
            }

            @Override
            public int addWideEntry(String key, int fmt, String outfile, int opt, int loop) throws RemoteException {
                ensureAudioClient();
                return audioClient.ConvertDyaFormat(key, fmt, outfile, opt, loop);
            }

            @Override
            public int addTaggedEntry(String key, int capacity, String err) throws RemoteException {
                ensureAudioClient();
                return audioClient.PlayAudio(key, capacity, err);
            }

            @Override
            public int resetIndex(int mode) throws RemoteException {
                ensureAudioClient();
                return audioClient.AdjustSoundEffect(mode);
            }

            @Override
            public int addName(String key) throws RemoteException {
                ensureAudioClient();
                return audioClient.StopPlayAudio(key);
            }

            @Override
            public int verifyName(String key) throws RemoteException {
                ensureAudioClient();
                return audioClient.IsAudioPlaying(key);
            }

            @Override
            public int checkName(String key) throws RemoteException {
                ensureAudioClient();
                return audioClient.AudioDuration(key);
            }

            @Override
            public int removeName(String key) throws RemoteException {
                ensureAudioClient();
                return audioClient.GetAudioPlayPos(key);
            }

            @Override
            public int addNamedEntry(String file, int loop) throws RemoteException {
                ensureAudioClient();
                return audioClient.StartRecordVoice(file, loop);
            }

        };
    }

    /**
     * Builds the AudioClient and attaches both listeners. It is a no-op when a client already
     * exists, so repeated calls keep the first instance.
     */
    private void createAudioClient() {
        if (audioClient == null) {

            // The locks are created before the listeners are attached, so events that arrive as
            // soon as a listener is set are already serialized.
            if (callbackLock == null) {
                callbackLock = new ReentrantLock(false);
            }
            if (exCallbackLock == null) {
                exCallbackLock = new ReentrantLock(false);
            }

            // The service is passed as the context.
            audioClient = new AudioClient(this);
            // Forwards every engine event to all registered remote callbacks
            audioClient.setVoiceEngineListener(new AudioListener() {
                // Every handler below follows the same pattern: take the lock if it exists,
                // broadcast to all callbacks, then release the lock in finally. Each engine event
                // is mapped to a callback method with a different name.
                @Override
                public void onMessage(int level, int mode, int delaysec, String label) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            // N is the number of live callbacks captured for this pass. Callbacks
                            // registered during the loop are only reached by the next broadcast.
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onErrorMessage(level, mode, delaysec, label);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            // finishBroadcast must pair with beginBroadcast. Another
                            // beginBroadcast on this list throws IllegalStateException until it
                            // has run.
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            // The unlock sits in finally so the lock is released even when the
                            // broadcast throws.
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onModeChanged(int flag, int channel, int rate) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onProgress(flag, channel, rate);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onStatus(code);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onLog(String message) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onMessage(message);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onBufferData(int channel, int[] freq, int[] dbfs, int count) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onPitchData(channel, freq, dbfs, count);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onAudioData(int channel, int len, byte[] data, int rate) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onAudioData(channel, len, data, rate);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onEvent(int size, int mode) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onLevelChanged(size, mode);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onSessionInfo(int channel, int level, int length, int size, String device, String label) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onFileEvent(channel, level, length, size, device, label);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onVolumeChanged(int event, int mode) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onStateChanged(event, mode);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onGainChanged(int channel, int level, int sample, float volume) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onVolumeChanged(channel, level, sample, volume);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onResult(int state, int errid) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onModeChanged(state, errid);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onSpectrumData(int flag, int[] freq, float[] dbfs, int count) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onSpectrumData(flag, freq, dbfs, count);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                @Override
                public void onRawData(byte[] buffer, int size) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onRawData(buffer, size);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }

                // The engine's packet event is delivered through the listener's onBufferData
                // overload with the (int, byte[], int, int) signature. It does not go to
                // onPacketData or to the int[]-based onBufferData.
                @Override
                public void onPacketData(int err, byte[] array, int offset, int length) {
                    if (callbacks != null) {
                        if (callbackLock != null) {
                            callbackLock.lock();
                        }
                        try {
                            final int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onBufferData(err, array, offset, length);
                                } catch (Exception e) {
                                    Log.d(logTag, e.toString());
                                }
                            }
                            callbacks.finishBroadcast();
                        } catch (Exception e) {
                            Log.d(logTag, e.toString());
                        } finally {
                            if (callbackLock != null) {
                                callbackLock.unlock();
                            }
                        }
                    }
                }
            });
            // Extended events go only to exCallbacks, which are registered through
            // registerObserver and not through registerListener.
            audioClient.setVoiceEngineExListener(new VoiceEngineExCallback() {

                @Override
                public void onConvertDyaResult(int channel, int level, byte[] data, int rate) {
                    if (exCallbacks != null) {
                        if (exCallbackLock != null) {
                            exCallbackLock.lock();
                        }
                        try {
                            final int N = exCallbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                exCallbacks.getBroadcastItem(i).onAudioDataEx(channel, level, data, rate);
                            }
                            exCallbacks.finishBroadcast();
                        } catch (RemoteException e) {
                            exCallbacks.finishBroadcast();
                            e.printStackTrace();
                        } finally {
                            if (exCallbackLock != null) {
                                exCallbackLock.unlock();
                            }
                        }
                    }

                }
            });

            // Logged only when a new client was actually created.
            Log.d(logTag, "Service init audioclient");
        }
    }

}
