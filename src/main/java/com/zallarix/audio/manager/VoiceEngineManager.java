package com.zallarix.audio.manager;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zallarix.audio.callback.PackageMarker;
import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_STATUS;
import com.zallarix.audio.manager.VoiceTypesDef.DEVICE_TYPE;
import com.zallarix.audio.manager.VoiceTypesDef.VOICE_API_RES;
import com.zallarix.buildinfo.BuildInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.zallarix.audio.manager.VoiceTypesDef.earpieceLabel;
import static com.zallarix.audio.manager.VoiceTypesDef.microphoneLabel;
import static com.zallarix.audio.manager.VoiceTypesDef.typeCode24;

/**
 * Process-wide singleton that binds to MyService and forwards calls to its IServiceManager. The
 * context and service interface are static, so every caller shares them. Most calls return
 * FUN_INVALID while unbound or when the remote call throws, and API_RES_ENGINE_UNINIT before
 * applyRouteChange has succeeded.
 */
public class VoiceEngineManager implements AudioController {
    private static volatile VoiceEngineManager instance = null;
    private final String logTag = "ALLTAG";
    private static Context appContext = null;
    private static IServiceManager remoteService = null;


    private boolean bound = false;
    private boolean engineInitialized = false;
    private boolean engineReady = false;

    private PackageMarker audioConfig = null;

    private int callId = -1;
    private String callPeer = null;
    private int callFlags = 0;
    private int callMode = -1;
    private String callName = "";
    private int callChannels = -1;
    private int callBitrate = -1;
    private int callFrameSize = -1;
    private String callToken = "";

    private int volume = 99;
    private float micGain = 10;
    private float speakerGain = 10;

    private VoiceEngineCallBack callback = null;
    private VoiceEngineExCallBack listener = null;

    private VoiceEngineApi apiHandle = null;
    private ServiceStateListener serviceListener = null;

    VoiceDevManager deviceMonitor = null;

    private String lastValue = null;

    public interface VoiceEngineApi {
    }

    public interface VoiceEventListener {
        void onStopped(int status);

        void onEvent(int streamId, int eventCode);

        void onAudio(int streamId, byte[] data, int size, int dataType);

        void onFrame(int streamId, int[] data1, float[] data2, int size);

        void onIntData(int streamId, int[] data1, int[] data2, int size);

        void onNotify(int streamId, int functionId, int eventCode);

        void onMessage(int streamId, int msgType, int msgValue, String msgText);

        void onLevel(int streamId, int levelType, int levelValue, float extraData);

        void onResult(int streamId, int code, int result, int details, String resultName, String resultData);

        void onDeviceStatus(int streamId, int status);

        void onError(int streamId, int functionId, int errorCode, String errorMsg);

        void onText(String textData);

        void onBytes(byte[] byteData, int length);

        void onData(int streamId, int dataType, byte[] byteData, int length);
    }

    public interface ServiceStateListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * The volatile field and second check ensure concurrent first calls still create a single
     * instance.
     */
    public static VoiceEngineManager getInstance() {
        if (instance == null) {
            synchronized (VoiceEngineManager.class) {
                if (instance == null) {
                    instance = new VoiceEngineManager();
                    Log.i("ALLTAG", "instance == null");
                }
            }
        }
        return instance;
    }

    private VoiceEngineManager() {
    }

    /**
     * Binds only while no service interface is held, so the other methods call this to rebind
     * after a disconnect. A null context is logged and ignored, leaving appContext unchanged.
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    @Override
    public void attachContext(Context context) {
        if (remoteService == null) {
            if (context == null) {
                Log.e("ALLTAG", "context is null");
            } else {
                appContext = context;
                Log.i("ALLTAG", "try bind service");

                Intent serviceIntent = new Intent(appContext, MyService.class);
                boolean bindResult = appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                if (!bindResult) {
                    Log.e("ALLTAG", "bind service failed!");
                }
            }
        }
    }

    private ServiceConnection connection = new ServiceConnection() {


        // With remoteService cleared, every call returns FUN_INVALID and retries the bind through
        // attachContext. engineInitialized is left as it is.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("ALLTAG", "onServiceDisconnected");
            bound = false;
            remoteService = null;
            if (serviceListener != null) {
                serviceListener.onDisconnected();
            }
        }

        // Delivered on the main thread some time after bindService returns.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("ALLTAG", "onServiceConnected");
            remoteService = IServiceManager.Stub.asInterface(service);
            bound = true;
            if (serviceListener != null) {
                serviceListener.onConnected();
            }
        }
    };


    /**
     * A null listener is rejected with -1 and the previous one is kept.
     */
    @Override
    public int applyRoute(VoiceEngineManager.ServiceStateListener listener) {
        int result = -1;
        if (listener != null) {
            serviceListener = listener;
            result = 0;
        }
        return result;
    }

    /**
     * Returns 0 on success, -1 when the callback or service is missing, and -2 when registration
     * throws. The callback is stored even when registration fails.
     */
    private int registerCallback(final VoiceEngineCallBack cb) {

        int ret = -1;
        callback = cb;

        try {
            if (callback != null && remoteService != null) {
                remoteService.registerListener(callback);
                ret = 0;
                Log.d(logTag, "registerCallback");
            } else {
                ret = -1;
                Log.e(logTag, "registerCallback but null");
            }
        } catch (Exception e) {
            Log.d(logTag, e.toString());
            ret = -2;
        }
        return ret;
    }

    /**
     * The stored callback is cleared only after a successful unregister.
     */
    private int unregisterCallback() {
        int result = -1;
        try {
            if (callback != null && remoteService != null) {
                remoteService.unregisterListener(callback);
                result = 0;
                callback = null;
                Log.d(logTag, "unregisterCallback");
            } else {
                result = -1;
                Log.e(logTag, "unregisterCallback but null");
            }
        } catch (Exception e) {
            Log.d(logTag, e.toString());
            result = -2;
        }
        return result;
    }

    /**
     * Function typeCode24 switches the audio device locally and remembers the name in lastValue.
     * It returns FUN_INVALID when no device monitor exists, which is the case before
     * applyRouteChange or after getMode. All other ids go to the service.
     */
    @Override
    public int getProperty(int functionId, String value) {

        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (!engineInitialized && !engineReady) {
            result = VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
        } else {
            // this function id is handled locally by the device manager
            if (functionId == typeCode24) {
                if (deviceMonitor != null) {
                    deviceMonitor.switchDevice(value);
                    lastValue = value;
                    result = VOICE_API_RES.API_RES_OK.getValue();
                }
            } else {
                attachContext(appContext);
                if (remoteService != null) {
                    try {
                        result = remoteService.addEntry(functionId, value);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Works only after onServiceConnected has delivered the interface. bindService completes
     * asynchronously, so a call made right after the first bind returns FUN_INVALID and has to be
     * repeated. A second call while initialised returns API_RES_ENGINE_INIT_ALREADY and leaves the
     * listener unchanged.
     */
    @Override
    public int applyRouteChange(final VoiceEventListener eventListener, AudioSession instancesSession) {
        Log.d(logTag, "JAVA_BUILD_TIME:" + BuildInfo.buildDate);

        checkPermissions(appContext);

        attachContext(appContext);
        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();

        VoiceEngineCallBack internalCallback = createCallbackStub(eventListener);

        if (remoteService != null) {
            try {
                if (!engineInitialized) {
                    // The callback is registered before applyProfile, so events the service sends
                    // during applyProfile already have a receiver.
                    if (callback != null) {
                        unregisterCallback();
                    }
                    registerCallback(internalCallback);
                    // getMode nulls the monitor, so each init after a teardown builds a fresh one
                    // whose listener points at the current eventListener.
                    if (deviceMonitor == null) {
                        deviceMonitor = new VoiceDevManager(appContext);
                    }
                    if (deviceMonitor != null) {
                        deviceMonitor.setListener(new VoiceDevManager.DeviceListener() {

                            @Override
                            public void onDeviceStatusChanged(DEVICE_STATUS status, DEVICE_TYPE type, String deviceName) {
                                if (eventListener != null) {
                                    eventListener.onMessage(0, status.getValue(), type.getValue(), deviceName);
                                }
                                try {
                                    // Every device change is also sent to the service as a text
                                    // line through deleteName.
                                    if (remoteService != null) {
                                        remoteService.selectName("VoiceEngineImpl DeviceResult status:" + status.getValue() + " type:" + type.getValue() + " name:" + deviceName);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        deviceMonitor.start();
                    }
                    result = remoteService.applyProfile(instancesSession);
                    // Set only when applyProfile returns without a RemoteException. After a throw
                    // the flag stays false, and a retry replaces the registered callback.
                    engineInitialized = true;
                } else {
                    //注意不能重复初始化
                    result = VOICE_API_RES.API_RES_ENGINE_INIT_ALREADY.getValue();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Adapts binder callbacks to the VoiceEventListener. With a null listener every event is
     * dropped, except state 6 in onStateChanged.
     */
    private VoiceEngineCallBack createCallbackStub(final VoiceEventListener listener) {

        VoiceEngineCallBack internalCallback = new VoiceEngineCallBack.Stub() {


            @Override
            public void onSpectrumData(int streamId, int[] data1, float[] data2, int size)
                    throws RemoteException {

                if (listener != null) {
                    listener.onFrame(streamId, data1, data2, size);
                }
            }

            @Override
            public void onBufferData(int streamId, byte[] data, int size, int dataType)
                    throws RemoteException {

                if (listener != null) {
                    listener.onAudio(streamId, data, size, dataType);
                }
            }

            @Override
            public void onRawData(byte[] data, int size) throws RemoteException {

                if (listener != null) {
                    listener.onBytes(data, size);
                }
            }

            @Override
            public void onVolumeChanged(int streamId, int functionId, int value, float extra)
                    throws RemoteException {

                if (listener != null) {
                    listener.onLevel(streamId, functionId, value, extra);
                }
            }

            @Override
            public void onPitchData(int streamId, int[] data1, int[] data2, int size)
                    throws RemoteException {

                if (listener != null) {
                    listener.onIntData(streamId, data1, data2, size);
                }
            }

            @Override
            public void onProgress(int streamId, int functionId, int value)
                    throws RemoteException {

                if (listener != null) {
                    listener.onNotify(streamId, functionId, value);
                }
            }

            @Override
            public void onLevelChanged(int streamId, int status) throws RemoteException {

                if (listener != null) {
                    // DEVICE_PLAY and DEVICE_NO_PLAYER are reported against the earpiece, and
                    // every other listed status against the built-in microphone. Statuses outside
                    // these cases are dropped.
                    VoiceTypesDef.DEVICE_STATUS enumValue = VoiceTypesDef.DEVICE_STATUS.compareValue(status);
                    switch (enumValue) {
                        case DEVICE_OK:
                            listener.onMessage(streamId, status, DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), microphoneLabel);
                            break;
                        case DEVICE_PLAY:
                            listener.onMessage(streamId, status, DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER.getValue(), earpieceLabel);
                            break;
                        case DEVICE_CAPTURE:
                            listener.onMessage(streamId, status, DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), microphoneLabel);
                            break;
                        case DEVICE_PLAY_AND_CAPTURE:
                            listener.onMessage(streamId, status, DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), microphoneLabel);
                            break;
                        case DEVICE_NO_PLAYER:
                            listener.onMessage(streamId, status, DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER.getValue(), earpieceLabel);
                            break;
                        case DEVICE_NO_MIC:
                            listener.onMessage(streamId, status, DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), microphoneLabel);
                            break;
                        case DEVICE_UNPERMISSION:
                            listener.onMessage(streamId, status, DEVICE_TYPE.DEVICE_BUILTIN_MICROPHONE.getValue(), microphoneLabel);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFileEvent(int streamId, int result, int status, int progress,
                                    String fileName, String errInfo) throws RemoteException {

                if (listener != null) {
                    listener.onResult(streamId, result, status, progress, fileName, errInfo);
                }
            }

            @Override
            public void onStateChanged(final int streamId, final int result)
                    throws RemoteException {

                // state 6: the service stopped itself, release the stream and the engine
                if (result == 6) {
                    int cores = Runtime.getRuntime().availableProcessors();
                    TimeUnit unit = TimeUnit.SECONDS;
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores * 2,
                            1, unit, workQueue);
                    // State 6 is handled here and never reaches listener.onEvent. The stream release
                    // runs on a separate pool thread, not on the thread delivering this callback, and
                    // the engine teardown runs on the main thread.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(logTag, "StopSelf");
                            // getVolume must run before getMode: getMode clears engineInitialized,
                            // and after that getVolume would only return API_RES_ENGINE_UNINIT
                            // without reaching the service.
                            VoiceEngineManager.this.getVolume(streamId);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    VoiceEngineManager.this.getMode();
                                }
                            });
                        }
                    });
                    executor.shutdown();
                } else {
                    if (listener != null) {
                        listener.onEvent(streamId, result);
                    }
                }
            }

            @Override
            public void onModeChanged(int streamId, int result) throws RemoteException {

                if (listener != null) {
                    listener.onDeviceStatus(streamId, result);
                }
            }

            @Override
            public void onMessage(String message) throws RemoteException {

                if (listener != null) {
                    listener.onText(message);
                }
            }

            @Override
            public void onAudioData(int instanceId, int sourceId, byte[] audioData, int size) throws RemoteException {

                if (listener != null) {
                    listener.onData(instanceId, sourceId, audioData, size);
                }
            }

            @Override
            public void onStatus(int streamId) throws RemoteException {

                if (listener != null) {
                    listener.onStopped(streamId);
                }
            }

            @Override
            public void onErrorMessage(int streamId, int msgType, int msgValue, String msgText)
                    throws RemoteException {

                if (listener != null) {
                    listener.onError(streamId, msgType, msgValue, msgText);
                }
            }
        };
        return internalCallback;
    }

    /**
     * The request's call settings are copied into the manager fields even when the engine is
     * uninitialised. They are skipped only when the service is unbound or applyEffect throws.
     */
    @Override
    public int applyRequest(AudioRequest request) {

        attachContext(appContext);
        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (remoteService != null) {
            // A call id of -1 means unset and is replaced by the network class from
            // getNetworkType, 1 to 4; on LTE the request goes out with id 4. appContext is set
            // here, because a bound service implies attachContext stored one.
            if (request.getCallId() == -1) {
                request.setCallId(getNetworkType());
            }
            try {
                if (!engineInitialized) {
                    result = VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    result = remoteService.applyEffect(request);
                }
                callId = request.getCallId();
                callName = request.getName();
                callToken = request.getToken();
                callChannels = request.getChannels();
                callBitrate = request.getBitRate();
                callFrameSize = request.getFrameSize();
                callMode = request.getMode();
                callPeer = request.getPeer();
                callFlags = request.getFlags();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "startCall service not bound yet");
        }
        return result;
    }


    /**
     * Shared guard pattern: FUN_INVALID while unbound or when the call throws, ENGINE_UNINIT
     * before init, otherwise the service's own result.
     */
    @Override
    public int getVolume(int index) {
        attachContext(appContext);
        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (remoteService != null) {
            try {
                if (!engineInitialized) {
                    result = VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    result = remoteService.selectIndex(index);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Tears the engine down. It unregisters the callback, stops and drops the device monitor,
     * forgets the service listener and clears engineInitialized, so a later applyRouteChange
     * initialises again. The service binding itself is kept. Returns FUN_INVALID while unbound and
     * ENGINE_UNINIT when nothing is initialised.
     */
    @Override
    public int getMode() {
        attachContext(appContext);
        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        final int[] res = {0};
        if (remoteService != null) {
            if (!engineInitialized) {
                result = VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
            } else {
                int cores = Runtime.getRuntime().availableProcessors();

                TimeUnit unit = TimeUnit.SECONDS;
                BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
                ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores * 2,
                        1, unit, workQueue);
                Future<?> future = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (remoteService != null) {
                                res[0] = remoteService.getMode();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                executor.shutdown();
                try {
                    future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = res[0];
                unregisterCallback();
                if (deviceMonitor != null) {
                    deviceMonitor.stop();
                    deviceMonitor = null;
                }
                serviceListener = null;
                // Cleared last. Until here, applyRouteChange still answers
                // API_RES_ENGINE_INIT_ALREADY.
                engineInitialized = false;
            }
        }
        return result;
    }

    /**
     * Guarded like getVolume.
     */
    @Override
    public int setEnabled(boolean swatch, int index) {
        attachContext(appContext);
        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (remoteService != null) {
            try {
                if (!engineInitialized) {
                    result = VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    result = remoteService.setEnabledFlag(swatch, index);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Guarded like getVolume.
     */
    @Override
    public int setProperty(int instanceCookie, String targetName, int streamType) {
        attachContext(appContext);
        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (remoteService != null) {
            try {
                if (!engineInitialized) {
                    result = VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    result = remoteService.addEntryWithCount(instanceCookie, targetName, streamType);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Guarded like getVolume.
     */
    @Override
    public int getStatus(int index) {
        attachContext(appContext);
        int result = VOICE_API_RES.API_RES_FUN_INVALID.getValue();
        if (remoteService != null) {
            try {
                if (!engineInitialized) {
                    result = VOICE_API_RES.API_RES_ENGINE_UNINIT.getValue();
                } else {
                    result = remoteService.stopRecordCall(index);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns 1 when no request is needed or possible, and -1 after asking. Runtime permissions
     * exist only from API 23, and requestPermissions needs an Activity, so other contexts are not
     * checked.
     */
    private int checkPermissions(Context context) {
        int ret = 1;
        if (null != context && Build.VERSION.SDK_INT >= 23 && context instanceof Activity) {
            // a denied permission yields a negative sum
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) +
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    + ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) +
                    ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS)) < 0) {
                // checkSelfPermission gives 0 for granted and -1 for denied, so two denied
                // permissions sum to -2. Only these three are requested, with request code 0, and
                // the answer arrives in the Activity's onRequestPermissionsResult.
                String[] permissions = {
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };
                ActivityCompat.requestPermissions((Activity) context, permissions, 0);
                Log.d(logTag, "request unget permission");
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Classifies the active network as 1 for Wi-Fi, no connection or an unrecognised type, 2 for
     * 2G, 3 for 3G and 4 for LTE. Needs appContext from attachContext, otherwise getSystemService
     * is called on null and throws.
     */
    public static char getNetworkType() {
        ConnectivityManager despCon = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        char type = 1;
        NetworkInfo network = despCon.getActiveNetworkInfo();
        if ((network != null) && (network.isConnected())) {
            // ConnectivityManager.TYPE_WIFI is 1 and TYPE_MOBILE is 0.
            if (network.getType() == 1) {
                type = 1;
            } else if (network.getType() == 0) {
                String eType = network.getSubtypeName();
                int nNetType = network.getSubtype();
                switch (nNetType) {
                    // TelephonyManager subtypes GPRS, EDGE, CDMA, 1xRTT and IDEN.
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        type = 2;
                        return type;
                    // UMTS, EVDO 0, A and B, HSDPA, HSUPA, HSPA, eHRPD and HSPA+.
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        type = 3;
                        return type;
                    // NETWORK_TYPE_LTE.
                    case 13:
                        type = 4;
                        return type;
                }
                // Reached only for mobile subtypes not listed above. These subtype names still
                // count as 3G; anything else stays 1.
                if (eType.equalsIgnoreCase("TD-SCDMA")
                        || eType.equalsIgnoreCase("WCDMA")
                        || eType.equalsIgnoreCase("CDMA2000"))
                    type = 3;
            }
        }
        return type;
    }
}
