/*
 * Keeps a list of available audio outputs (built-in earpiece and speaker, a wired headset, and
 * Bluetooth hands-free devices under their reported names), reports each plug-in and plug-out to a
 * DeviceListener, and steers AudioManager routing among them. start() seeds the built-in entries,
 * gets the Bluetooth adapter, registers a broadcast receiver and requests the headset profile
 * proxy, whose callback starts SCO for connected headsets. stop() undoes these steps and restores
 * the audio mode saved at construction. The receiver, the proxy callbacks and switchDevice all
 * share deviceNames, headset, headsetDevice and scoStarted. Every audio mode change is gated by
 * needsSetMode.
 */
package com.zallarix.audio.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音设备管理
 * 维护已连接headset/bluetooth设备
 */

public class VoiceDevManager {
    private final String TAG = "ALLTAG";
    private Context context = null;
    private AudioManager audioManager = null;
    private DeviceListener listener = null;
    /**
     * Null before the first add and again after stop(); addDeviceName never checks for duplicates,
     * so calling start() twice lists each built-in label twice.
     */
    private ArrayList<String> deviceNames = null; // 当前已连接设备列表
    private BluetoothAdapter bluetoothAdapter = null; // bt适配器
    private BluetoothHeadset headset = null; // 使用的bt耳机
    private BluetoothDevice headsetDevice = null; // 使用的bt设备
    /**
     * Set only by tryConnectBluetoothHeadset and cleared by stop() and
     * tryDisconnectBluetoothHeadset; it guards against a second startBluetoothSco and decides
     * whether a disconnect does anything.
     */
    private volatile boolean scoStarted = false; // 是否已startbluetoothsco,开启bt音频通道
    /**
     * Captured once here, or MODE_NORMAL when no context is given; later code writes it back when
     * leaving a communication route.
     */
    private int savedAudioMode; // 保存audiomanager系统参数

    /**
     * With a null context, audioManager stays null, and every audio step elsewhere checks for that
     * before acting.
     */
    public VoiceDevManager(Context context) {
        savedAudioMode = AudioManager.MODE_NORMAL;
        this.context = context;
        if (this.context != null) {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            savedAudioMode = audioManager.getMode();
        }
    }

    public interface DeviceListener {
        void onDeviceStatusChanged(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE type, String deviceName);
    }

    /**
     * start() calls the listener synchronously for the built-in devices, so set it before start()
     * to receive those first events.
     */
    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public void start() {

        // 添加内置外放/听筒
        addDeviceName(VoiceTypesDef.earpieceLabel);
        if (listener != null) {
            listener.onDeviceStatusChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_RECEIVER, VoiceTypesDef.earpieceLabel);
        }

        addDeviceName(VoiceTypesDef.speakerLabel);
        if (listener != null) {
            listener.onDeviceStatusChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_BUILTIN_SPEAKER, VoiceTypesDef.speakerLabel);
        }

        // Starting with Android 6.0 (API level 23), runtime permission is required for BL device scan.
        if (Build.VERSION.SDK_INT >= 23) {

            // Check bl permission at runtime.
            if(context instanceof Activity) {
                // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so
                // >= 0 means granted; only an Activity context is checked, and any other context
                // gets the adapter without a check.
                if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH") >= 0) {
                    initAdapter(context);
                    Log.i(TAG, "VoiceDevManager init bluetooth");
                } else {
                    Log.e(TAG, "ERROR VoiceDevManager init bluetooth");
                }
            } else {
                initAdapter(context);
            }

        } else {
            initAdapter(context);
        }
        // The receiver is registered even when no adapter was obtained, so wired-headset plug
        // events are still tracked.
        registerReceiver();

        // The proxy arrives later through profileListener.onServiceConnected, which stores headset
        // and tries to start SCO; with no adapter this step is skipped and Bluetooth devices are
        // only handled once a proxy exists, which then never happens.
        if (null != bluetoothAdapter && Build.VERSION.SDK_INT >= 11) {
            // 查询headset连接状态,通过profilelistener通知连接结果
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        }
        Log.i(TAG, "VoiceDevManager bluetooth start");
    }

    /**
     * The receiver goes first so no broadcast can change state during teardown; deviceNames is
     * nulled last, which tells a late proxy callback to close its proxy; the listener gets no
     * plug-out events for the cleared entries.
     */
    public void stop() {
        unregisterReceiver();

        if (audioManager != null) {
            if (needsSetMode()) {
                audioManager.setMode(savedAudioMode);
            }
            if (scoStarted) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                scoStarted = false;
            }
        }

        if (bluetoothAdapter != null && headset != null && Build.VERSION.SDK_INT >= 11) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            headset = null;
        }
        if (deviceNames != null) {
            deviceNames.clear();
            deviceNames = null;
        }
        Log.i(TAG, "VoiceDevManager stop");
    }

    /**
     * The earpiece, speaker and wired-headset labels are matched first and any other name is taken
     * as a Bluetooth device name; the result is always 0.
     */
    public int switchDevice(String deviceName) {
        int ret = 0;
        boolean speakerON = false;
        // Earpiece route: communication mode (MODE_IN_CALL before API 11), any running SCO link
        // dropped, speakerphone off.
        if(deviceName.compareTo(VoiceTypesDef.earpieceLabel) == 0) {
            speakerON = false;
            if (audioManager != null) {
                if (needsSetMode()) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    } else {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                }

                // Voice recognition is stopped on headsetDevice before SCO is torn down, the
                // reverse of the start order in tryConnectBluetoothHeadset.
                if (audioManager.isBluetoothScoOn()) {
                    if (null != headset && null != headsetDevice) {
                        headset.stopVoiceRecognition(headsetDevice);
                    }
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
                audioManager.setSpeakerphoneOn(speakerON); // change audio route
            }
            Log.i(TAG, "VoiceDevManager switchDevice:"+VoiceTypesDef.earpieceLabel);
        }else if(deviceName.compareTo(VoiceTypesDef.speakerLabel) == 0) {
            speakerON = true;
            if (audioManager != null) {
                if (needsSetMode()) {
                    audioManager.setMode(savedAudioMode);
                }

                if (audioManager.isBluetoothScoOn()) {
                    if (null != headset && null != headsetDevice) {
                        headset.stopVoiceRecognition(headsetDevice);
                    }
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
                audioManager.setSpeakerphoneOn(speakerON);
            }
            Log.i(TAG, "VoiceDevManager switchDevice:"+VoiceTypesDef.speakerLabel);
        }else if(deviceName.compareTo(VoiceTypesDef.headsetLabel) == 0) {
            speakerON = false;
            if (audioManager != null) {
                if (needsSetMode()) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                if (audioManager.isBluetoothScoOn()) {
                    if (null != headset && null != headsetDevice) {
                        headset.stopVoiceRecognition(headsetDevice);
                    }
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
                audioManager.setSpeakerphoneOn(speakerON);
            }
            Log.i(TAG, "VoiceDevManager switchDevice:"+VoiceTypesDef.headsetLabel);
        }else{
            speakerON = false;
            if (null != audioManager && !audioManager.isBluetoothScoOn()) {

                if(needsSetMode()) {
                    audioManager.setMode(savedAudioMode);
                    audioManager.setSpeakerphoneOn(speakerON);
                }
                // SCO is switched on before it is started, the same order
                // tryConnectBluetoothHeadset uses.
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                if (headset != null) {
                    List devices = headset.getConnectedDevices();
                    if (null != devices) {
                        for (int i = 0; i < devices.size(); i++) {
                            // Names must match exactly; if no connected device matches, SCO still
                            // starts but voice recognition is not started on any device.
                            if(deviceName.compareTo(((BluetoothDevice)devices.get(i)).getName()) == 0) {
                                headset.startVoiceRecognition((BluetoothDevice) devices.get(i)); //通知耳机和移动设备启动语音识别
                                Log.i(TAG, "VoiceDevManager startVoiceRecognition:"+deviceName);
                                break;
                            }
                        }
                    }
                }
            }
        }
        Log.i(TAG, "VoiceDevManager switchDevice:"+deviceName+" successfully");
        return ret;
    }

    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if(action == null || intent == null) {
                return;
            }
            if(action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if(intent.hasExtra("state")){
                    // Only state 1 and state 0 are handled and any other value is ignored; the
                    // microphone extra is only logged, so headsets with and without a mic share
                    // the headset label.
                    if(intent.getIntExtra("state",-1) == 1){  //state -> 0:拔出;1:插入
                        if(intent.getIntExtra("microphone",-1) == 1) {
                            Log.i(TAG, "VoiceDevManager headset with mic connected");
                        } else {
                            Log.i(TAG, "VoiceDevManager headset without mic connected");
                        }

                        // A repeated plug-in broadcast adds another entry, and each unplug removes
                        // only one of them.
                        addDeviceName(VoiceTypesDef.headsetLabel);
                        if (listener != null) { // 可能多次连接
                            listener.onDeviceStatusChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET, VoiceTypesDef.headsetLabel);
                        }
                    } else if(intent.getIntExtra("state",-1) == 0){  //state -> 0:拔出;1:插入
                        Log.i(TAG, "VoiceDevManager headset with mic disconnected");
                        // The mode is restored on unplug even if the route was not the wired
                        // headset.
                        if (needsSetMode() && audioManager != null) {
                            audioManager.setMode(savedAudioMode);
                        }

                        removeDeviceName(VoiceTypesDef.headsetLabel);
                        if (listener != null) {
                            listener.onDeviceStatusChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT, VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET, VoiceTypesDef.headsetLabel);
                        }
                    }
                }

            } else if(action.equals(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // The intent's device extra is not read: any disconnect runs the teardown for
                // headsetDevice, and any connect rescans all connected devices through the proxy.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                switch (state) {
                    case android.bluetooth.BluetoothHeadset.STATE_DISCONNECTED:
                        tryDisconnectBluetoothHeadset();
                        Log.i(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTED disconnected");
                        break;
                    case android.bluetooth.BluetoothHeadset.STATE_CONNECTED:
                        // Does nothing when the proxy has not arrived yet or SCO is already
                        // started.
                        tryConnectBluetoothHeadset();
                        Log.i(TAG, "VoiceDevManager bluetooth STATE_CONNECTED connected");
                        break;
                    case android.bluetooth.BluetoothHeadset.STATE_CONNECTING:
                        Log.i(TAG, "VoiceDevManager bluetooth STATE_CONNECTING");
                        break;
                    case android.bluetooth.BluetoothHeadset.STATE_DISCONNECTING:
                        Log.i(TAG, "VoiceDevManager bluetooth STATE_DISCONNECTING disconnecting");
                        break;
                    default:
                        Log.i(TAG, "VoiceDevManager bluetooth default state:"+state);
                        break;
                }
            } else if(action.equals(android.media.AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // SCO audio states are only logged; scoStarted is not updated from them.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Log.i(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_DISCONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        Log.i(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        Log.i(TAG, "VoiceDevManager bluetooth SCO_AUDIO_STATE_CONNECTING");
                        break;
                    default:
                        Log.i(TAG, "VoiceDevManager bluetooth sco default state:"+state);
                        break;
                }
            } else {
                Log.i(TAG, "ERROR VoiceDevManager bluetooth receive unknown state");
            }
        }
    }

    /**
     * Created lazily and nulled by unregisterReceiver, so each start after a stop registers a
     * fresh instance.
     */
    private DeviceStateReceiver receiver = null;

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new DeviceStateReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

        // The Bluetooth and SCO actions are filtered only from API 11, the same level at which
        // start() requests the headset proxy.
        if (Build.VERSION.SDK_INT >= 11) {
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        }

        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
        Log.i(TAG, "VoiceDevManager register receiver");
    }

    private void unregisterReceiver() {
        if (receiver != null && context != null) {
            // An unregister failure, such as a receiver that was never registered, is only logged;
            // finally still clears receiver so a repeated stop() skips this.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            finally {
                receiver = null;
            }
        }
    }

    /**
     * Before API 18 the default adapter is used; otherwise it comes from the Bluetooth system
     * service, and a missing service leaves bluetoothAdapter null.
     */
    private void initAdapter(Context context) {
        if (Build.VERSION.SDK_INT < 18) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Log.i(TAG, "VoiceDevManager getDefaultAdapter");
        } else {
            BluetoothManager bManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (null != bManager) {
                bluetoothAdapter = bManager.getAdapter();
                Log.i(TAG, "VoiceDevManager getAdapter");
            }
        }
    }

    /**
     * Recreates the list that stop() nulled, so entries added after a restart go into a new list.
     */
    private void addDeviceName(String name) {
        if (deviceNames == null) {
            deviceNames = new ArrayList<String>();
        }
        deviceNames.add(name);
    }

    /**
     * Removes only the first matching entry; a null list is a no-op.
     */
    private void removeDeviceName(String name) {
        if (deviceNames != null) {
            for (int i = 0; i < deviceNames.size(); i++) {
                if (deviceNames.get(i).compareTo(name) == 0) {
                    deviceNames.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Only tryConnectBluetoothHeadset calls this, to avoid listing a Bluetooth name twice.
     */
    private boolean containsDeviceName(String name) {
        boolean ret = false;
        for (int i = 0; i < deviceNames.size(); i++) {
            if (deviceNames.get(i).compareTo(name) == 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                // start() fills deviceNames before it requests the proxy, so within this callback
                // a null list can only come from stop().
                if (deviceNames == null) { // stop() already ran, release the late proxy
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    }
                    return;
                }
                // The profile check above guarantees that this proxy is a BluetoothHeadset.
                headset = (BluetoothHeadset) proxy;
                tryConnectBluetoothHeadset();
                Log.i(TAG, "VoiceDevManager ServiceListener headset connected");
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // The teardown runs before headset is cleared because it needs the proxy to stop
                // voice recognition.
                tryDisconnectBluetoothHeadset();
                headset = null; // proxy is no longer valid
                Log.i(TAG, "VoiceDevManager ServiceListener disconnected");
            }
        }
    };

    /**
     * Example: with devices A and B connected and neither listed, both are added and announced,
     * then SCO starts and voice recognition runs on A, the first in the list.
     */
    private void tryConnectBluetoothHeadset() {

        if(headset == null) {
            Log.e(TAG, "ERROR VoiceDevManager BluetoothHeadset is NULL");
            return;
        }

        // Stops a second startBluetoothSco when both the proxy callback and a STATE_CONNECTED
        // broadcast arrive; it also means a device that connects while SCO is running is neither
        // listed nor announced.
        if (scoStarted) {
            Log.e(TAG, "ERROR VoiceDevManager BluetoothHeadset sco already start");
            return;
        }

        List devices = headset.getConnectedDevices();
        if(null != devices && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                String name = ((BluetoothDevice)devices.get(i)).getName();
                if (!containsDeviceName(name)) {
                    addDeviceName(name);
                    if (listener != null) {
                        listener.onDeviceStatusChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN, VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, name);
                    }
                }
            }

            if (null != audioManager) {
                if (needsSetMode()) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }

                audioManager.setSpeakerphoneOn(false);
                // Note that calling BluetoothHeadset #===startVoiceRecognition===() alone does not initiate the SCO connection,
                // and such a connection should always be initiated using #=====startBluetoothSco()====.
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                scoStarted = true;
                // headsetDevice is set only here and stays set after
                // tryDisconnectBluetoothHeadset, so switchDevice may still stop voice recognition
                // on it.
                headsetDevice = (BluetoothDevice) devices.get(0);
                headset.startVoiceRecognition(headsetDevice); //通知耳机和移动设备启动语音识别
                Log.i(TAG, "VoiceDevManager tryConnectBluetoothHeadset " + headsetDevice.getName());
            }
            Log.i(TAG, "VoiceDevManager tryConnectBluetoothHeadset successfully");
        } else {
            Log.i(TAG, "VoiceDevManager tryConnectBluetoothHeadset none device connected");
        }
    }

    /**
     * Acts only when tryConnectBluetoothHeadset started SCO. The headset proxy is kept so later
     * connect attempts can use it. Only headsetDevice is announced as unplugged.
     */
    private void tryDisconnectBluetoothHeadset() {
        if (scoStarted) {
            if (null != headset) {
                if (null != headsetDevice) {
                    headset.stopVoiceRecognition(headsetDevice);
                    removeDeviceName(headsetDevice.getName());
                    if (listener != null) {
                        listener.onDeviceStatusChanged(VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_OUT, VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP, headsetDevice.getName());
                    }
                }
            }

            // SCO is stopped and the mode restored even when the proxy is already gone, as in
            // onServiceDisconnected.
            if (null != audioManager) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);

                if (needsSetMode()) {
                    audioManager.setMode(savedAudioMode);
                }
            }
            scoStarted = false;
            Log.i(TAG, "VoiceDevManager tryDisconnectBluetoothHeadset successfully");
        } else {
            Log.e(TAG, "ERROR VoiceDevManager tryDisconnectBluetoothHeadset not start");
        }
    }

    /**
     * True when Build.MODEL contains the substring MI or HM (case-sensitive), so a model string
     * like XMIX also matches. On other models the system audio mode is never changed by this
     * class. Each call also writes a log line.
     */
    private boolean needsSetMode() {
        boolean ret = false;
        String model = Build.MODEL;
        if(model.contains("MI") || model.contains("HM")) {
            ret = true;
            Log.i(TAG, "VoiceDevManager "+ model+" setMode");
        }else{
            Log.i(TAG, "VoiceDevManager "+ model+" don't setMode");
        }
        return ret;
    }
}
