/*
 * Wraps a native audio engine library, loaded when the class is initialized, that handles calls,
 * voice recording and playback, and control parameters. Either init overload first picks and
 * applies an audio mode through MediaAudioDeviceManager and remembers the previous mode. It then
 * prepares a crash directory for the native side, runs native init, and writes device properties
 * through setCtrlParam. startCall checks the request before starting native streaming, and release
 * restores the remembered mode before native release. The native side calls the private fromJni
 * methods, which copy buffers to their reported length and forward them to whichever of the two
 * listeners is set.
 */
package com.zallarix.audio.audioclient;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.audio.audioclient.MediaAudioDeviceManager.ModeType;
import com.zallarix.audio.callback.VoiceEngineExCallback;
import com.zallarix.audio.manager.AudioRequest;
import com.zallarix.audio.manager.AudioSession;
import com.zallarix.audio.manager.InitExParams;
import com.zallarix.audio.manager.RouteConfig;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.buildinfo.BuildInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;

public class AudioClient {
    /**
     * setCtrlParam id used to hand free text lines to the native side: the header written by
     * writeInfos, the mode report from detectModetype, context warnings and printLog messages.
     */
    public int API_PARAM_WRITE_PROPERTY = 10002;
    /**
     * setCtrlParam id for the tab-separated device summary records that writeInfos sends with the
     * prefixes "111|" and "116|".
     */
    public int API_PARAM_BIGDATA_LOG_CELL_INFO = 10003;
    private static String TAG = "ALLTAG";
    /**
     * Static, so each constructor overwrites it and all instances read the context of the most
     * recently constructed one.
     */
    private static Context mContext = null;
    private int mRecvPackCnt;
    private int mSendPackCnt;
    /**
     * Set by init before generateLogFile so that setCrashPath receives the session uid rather than
     * 0.
     */
    private int myUid = 0;
    /**
     * Must be non-null before generateLogFile runs, because that method calls equals on it to
     * choose the crash directory.
     */
    private String product_name = null;
    private int m_productId = 0;

    static {
        try {
            // Runs once per class load, before any native method below can be bound; an Exception
            // thrown here is only logged under TAG.
            System.loadLibrary("dymediaengine");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Stores the context in the shared static field that detectModetype, writeInfos and startCall
     * read.
     */
    public AudioClient(Context context) {
        mContext = context;
    }

    // use this client to receive audio callback
    private AudioListener voiceEngineListener = null;

    /**
     * Only the first non-null listener sticks; later calls are ignored while one is set, and a
     * null argument leaves the slot open for a later call.
     */
    public void setVoiceEngineListener(AudioListener listener) {
        if (voiceEngineListener == null) {
            voiceEngineListener = listener;
        }
    }

    /**
     * Receives only conversion results, from fromJniConvertDyaCallback; it is set once, like the
     * main listener.
     */
    private VoiceEngineExCallback voiceEngineExListener = null;

    public void setVoiceEngineExListener(VoiceEngineExCallback listener) {
        if (voiceEngineExListener == null) {
            voiceEngineExListener = listener;
        }
    }

    /**
     * Called from native code; like every fromJni method, it silently drops the event when no
     * listener is set. The flag arrives as onEvent's second argument, with event id 0.
     */
    private void fromJniReleaseEngine(int flag) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onEvent(0, flag);
        }
    }

    /**
     * Forwards the uid and result to onVolumeChanged.
     */
    private void fromJniOnAuthRes(int uid, int result) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onVolumeChanged(uid, result);
        }
    }

    private void fromJniOnHeartbeatRes(int result, int hbinterval, int index) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onModeChanged(result, hbinterval, index);
        }
    }

    /**
     * The two length arguments are ignored: each whole array is decoded with the platform default
     * charset, so bytes past the meaningful length end up in the string.
     */
    private void fromJniOnPackStatistics(int uid, int total_pk_send, int realtype_pk_send,
                                         int total_pk_recv, byte[] jetter, int jetter_len, byte[] mini_jetter, int mini_jetter_len) {
        if (voiceEngineListener != null) {
            String strJetter = new String(jetter);
            String strMiniJetter = new String(mini_jetter);
            voiceEngineListener.onSessionInfo(uid, total_pk_send, realtype_pk_send, total_pk_recv, strJetter, strMiniJetter);
        }
    }

    private void fromJniOnWavePlayEnd(String msg) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onLog(msg);
        }
    }

    /**
     * Copies the first size bytes into a new exact-size array, so the listener never sees the
     * native buffer's spare capacity; for example, size 320 from a 4096-byte array yields a
     * 320-byte array. size must not exceed data.length, and size 0 gives an empty array.
     */
    private void fromJniOnRecordData(byte[] data, int size) {
        if (voiceEngineListener != null) {
            byte[] disdata = new byte[size];
            for (int i = 0; i < size; i++) {
                disdata[i] = data[i];
            }
            voiceEngineListener.onRawData(disdata, size);
        }
    }

    /**
     * Trims path to path_len bytes by the same copy before forwarding it to onPacketData.
     */
    private void fromJniRecordCall(int result, byte[] path, int path_len, int userdata) {
        if (voiceEngineListener != null) {
            byte[] vdata = new byte[path_len];
            for (int i = 0; i < path_len; i++) {
                vdata[i] = path[i];
            }
            voiceEngineListener.onPacketData(result, vdata, path_len, userdata);
        }
    }

    /**
     * The two arrays are passed through without copying.
     */
    private void fromJniOnNetworkTrafic(int num, int[] rx_bytes, int[] tx_bytes, int num_of_receive) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onBufferData(num, rx_bytes, tx_bytes, num_of_receive);
        }
    }

    private void fromJniOppNetMonitor(int dl_value, int up_value, int audio_effect_lvl,
                                      float time_dely) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onGainChanged(dl_value, up_value, audio_effect_lvl, time_dely);
        }
    }

    private void fromJniSpeakingLevelStatus(int num, int[] pos, float[] level, int speakingLen) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onSpectrumData(num, pos, level, speakingLen);
        }
    }

    private void fromJniOnAudioPacketRxStatus(int status, int errorcode) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onResult(status, errorcode);
        }
    }

    /**
     * Copies len bytes of data into a new array before calling onAudioData, so len must be at most
     * data.length.
     */
    private void fromJniUserData(int profileid, int index, byte[] data, int len) {
        if (voiceEngineListener != null) {
            byte[] PlayData = new byte[len];
            for (int i = 0; i < len; i++) {
                PlayData[i] = data[i];
            }
            voiceEngineListener.onAudioData(profileid, index, PlayData, len);
        }
    }

    private void fromJniVoiceRecordStatus(int profileid) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onError(profileid);
        }
    }

    private void fromJniRequestStatus(int profileid, int value, int error, String result) {
        if (voiceEngineListener != null) {
            voiceEngineListener.onMessage(profileid, value, error, result);
        }
    }

    /**
     * Goes only to the extended listener, and it is skipped when path is null; otherwise path_len
     * bytes are copied exactly as in the other copying callbacks.
     */
    private void fromJniConvertDyaCallback(int voiceid, int errorcode, byte[] path,
                                           int path_len) {
        if (voiceEngineExListener != null && path != null) {
            byte[] vdata = new byte[path_len];
            for (int i = 0; i < path_len; i++) {
                vdata[i] = path[i];
            }
            voiceEngineExListener.onConvertDyaResult(voiceid, errorcode, vdata, path_len);
        }
    }

    /**
     * Order matters: detectModetype records former_mt for release; uid and product name must be
     * set before generateLogFile reads them; writeInfos then runs after onInit whatever onInit
     * returns. The return value is the native result.
     */
    public int init(AudioSession mSession) {
        detectModetype();
        myUid = mSession.getUid();
        product_name = mSession.getProductName();
        generateLogFile(mSession.getRootPath());
        Log.d(TAG, "vad " + mSession.getVad());

        // product_name goes in the position of the native parameter named company_id.
        int iRet = onInit(myUid, product_name, mSession.getVad(), mSession.getMyTunnelPortEx(), mSession.getPeerTunnelPortEx(),
                mSession.getPeerUdpPortStart(), mSession.getRootPath(), mSession.getHwEc(), mSession.getHwNsl(), mSession.getHwAoc(),
                mSession.getSwEc());

        writeInfos();
        return iRet;
    }

    /**
     * This overload sets myUid from the session before generateLogFile, so setCrashPath gets the
     * session's uid.
     */
    public int init(InitExParams mSession) {
        detectModetype();
        myUid = mSession.getUid();
        product_name = mSession.getProductName();
        generateLogFile(mSession.getRootPath());

        // Passes the session uid directly; it equals myUid, which was set just above.
        int iRet = onInit2(mSession.getUid(), product_name, mSession.getRootPath(), mSession.getSnRateLimit(), mSession.getDefaultMute(),
                mSession.getTmmbrFlag(), mSession.getUseMixerFlag());

        writeInfos();
        return iRet;
    }

    /**
     * Sends one "KEY:value" line per device property through setCtrlParam, then two tab-separated
     * summary records. refreshDeviceInfo runs first, so the fields read here are current rather
     * than whatever detectModetype saw.
     */
    private void writeInfos() {
        // 写入日志文件头
        String javaVer = "JAVA_VERSION:" + BuildInfo.buildDate;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, javaVer);
        mMADM = MediaAudioDeviceManager.getInstance(mContext);
        mMADM.refreshDeviceInfo(); // 更新设备信息
        String tmpBuf = "MANUFACTURER:" + mMADM.manufacturer;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "MODEL:" + mMADM.model;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "VERSION:" + mMADM.osVersion;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "CPUNAME:" + mMADM.cpuName;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        // The unit letter is appended directly after the value, so a value of 4 is written as
        // "MEMORY:4G".
        tmpBuf = "MEMORY:" + mMADM.totalMemory + "G";
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "MAC:" + mMADM.macAddress;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "IP:" + mMADM.ipAddress;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "BOARD:" + mMADM.board;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "DEVICE:" + mMADM.device;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "DISPLAY:" + mMADM.display;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "HARDWARE:" + mMADM.hardware;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "ID:" + mMADM.buildId;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "PRODUCT:" + mMADM.product;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "RADIO:" + mMADM.radio;
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "MAXCPUFREQ:" + mMADM.maxCpuFreq + "KHZ";
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        tmpBuf = "MINCPUFREQ:" + mMADM.minCpuFreq + "KHZ";
        setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        // SUPPORT_CPU_ABI
        for (int i = 0; i < mMADM.supportedAbis.size(); i++) {
            // Numbering starts at 1, so a device with two ABIs produces "CPUABIS1:<first>" and
            // "CPUABIS2:<second>".
            tmpBuf = "CPUABIS" + (i + 1) + ":" + mMADM.supportedAbis.get(i);
            setCtrlParam(API_PARAM_WRITE_PROPERTY, tmpBuf);
        }
        // The first record carries a literal "IMEI:null" field, and each field after it is
        // preceded by a tab.
        String bigdata = "IMEI:null" + "\tMAN:" + mMADM.manufacturer
                + "\tMODEL:" + mMADM.model + "\tVER:" + mMADM.osVersion + "\tCPU:"
                + mMADM.cpuName + "\tMEM:" + mMADM.totalMemory + "G";
        setCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "111|" + bigdata);
        bigdata = "MAC:" + mMADM.macAddress + "\tIP:" + mMADM.ipAddress;
        setCtrlParam(API_PARAM_BIGDATA_LOG_CELL_INFO, "116|" + bigdata);
    }

    /**
     * A null context is only logged and reported, and the call still proceeds. The request is
     * accepted when the control group address is non-empty or the control TTL is non-zero;
     * otherwise native start is skipped and -3 is returned. getCtrlGroupAddr must not return null.
     */
    public int startCall(AudioRequest mSender) {
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            setCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
        }

        int iRet = 0;
        if ((mSender.getCtrlGroupAddr().length() > 0) || (mSender.getTimeToLiveCtrl() != 0)) {
            // The int-to-char casts narrow the IP types to 16 bits, so only values 0 to 65535 pass
            // through unchanged.
            iRet = onStart(mSender.getUid(), (char) mSender.getIpType(),
                    (char) mSender.getPeerIpType(), mSender.getProfileId(),
                    mSender.getPeerIpEx(), mSender.getPeerIpv6Ex(),
                    mSender.getPeerPortEx(), mSender.getVoicePriority(),
                    mSender.getInitVol(), mSender.getCtrlGroupAddr(),
                    mSender.getTimeToLiveCtrl(), mSender.getTpBrAddr(),
                    mSender.getTimeToLive());

        } else {
            Log.e(TAG, "set ips error");
            iRet = -3;
        }
        return iRet;
    }

    /**
     * Accepted when the session id is non-empty or the send rate limit is non-zero, otherwise -3.
     * Unlike the AudioRequest overload, the null-context report here comes after native start, and
     * only on the accepted path.
     */
    public int startCall(RouteConfig mSender) {
        int iRet = 0;
        if ((mSender.getSessionId().length() > 0) || (mSender.getSendSnRateLimit() != 0)) {
            iRet = onStart2(mSender.getUid(), (char) mSender.getIpType(),
                    (char) mSender.getPeerIpType(), mSender.getProfileId(),
                    mSender.getVoicePriority(), mSender.getVolumeMode(),
                    mSender.getIvrMediaMode(), mSender.getVoiceDuration(),
                    mSender.getPeerIp(), mSender.getPeerIpv6(),
                    mSender.getPeerPort(), mSender.getNeedShortSnFlag(), mSender.getRecordVoiceFlag(),
                    mSender.getSessionId(), mSender.getSendSnRateLimit(),
                    mSender.getIvrToken(), mSender.getUseEncodeFlag());
            if (mContext == null) {
                Log.e(TAG, "mContext is null");
                setCtrlParam(API_PARAM_WRITE_PROPERTY, "Context is NULL");
            }

        } else {
            Log.e(TAG, "set ips error");
            iRet = -3;
        }
        return iRet;
    }

    public int pauseCall() {
        return onPause();
    }

    public int resumeCall() {
        return onResume();
    }

    /**
     * The uid is passed through unchanged; the result is the native return code.
     */
    public int stopCall(int uid) {
        return onStop(uid);
    }

    /**
     * Restores the mode detectModetype saved. If init never ran, mMADM is null and only the native
     * release happens.
     */
    public int release() {
        if (mMADM != null) {
            mMADM.setModeType(former_mt);
        }
        return onRelease();
    }

    /**
     * Always returns 0; the setCtrlParam result is ignored.
     */
    public int printLog(String msg) {
        setCtrlParam(API_PARAM_WRITE_PROPERTY, msg);
        return 0;
    }

    /**
     * Returns API_RES_LOG_DIR_INVALID for a null root and then does nothing else, so setCrashPath
     * is never called. Otherwise it creates <root>, <root>/audiolib and the crash directory before
     * registering the crash directory natively. Results of mkdirs are not checked.
     */
    private int generateLogFile(String rootpath) {
        int error = VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
        if (null == rootpath) {
            error = VoiceTypesDef.VOICE_API_RES.API_RES_LOG_DIR_INVALID.getValue();
        }
        if (error == VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue()) {
            File root_dir = new File(rootpath);

            if (!root_dir.exists()) {
                try {
                    root_dir.mkdirs();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
                Log.e(TAG, "root_dir not exist");
            }

            File audiolib_dir = new File(root_dir, "audiolib");
            if (!audiolib_dir.exists()) {
                try {
                    audiolib_dir.mkdirs();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
                Log.e(TAG, "audiolib_dir not exist");
            }

            File crash_dir = null;

            // For product "m2sw", crash reports go to <external storage>/crash when storage is
            // mounted, otherwise to <data dir>/crash. Every other product uses
            // <root>/audiolib/crash; for example, root "/x/logs" gives "/x/logs/audiolib/crash".
            if (product_name.equals("m2sw")) {
                File sdcard_dir;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    sdcard_dir = Environment.getExternalStorageDirectory();
                else
                    sdcard_dir = Environment.getDataDirectory();
                crash_dir = new File(sdcard_dir, "crash");
            } else
                crash_dir = new File(audiolib_dir, "crash");

            if (!crash_dir.exists()) {
                try {
                    crash_dir.mkdirs();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
            setCrashPath(crash_dir.getPath(), product_name, myUid);
        }
        return error;
    }

    /**
     * JNI binds each native method by class, name and parameter types, so changing any of these
     * signatures without matching the library causes UnsatisfiedLinkError at call time.
     */
    private native int onInit(int uid, String company_id, int vad,
                              int my_tunnel_port_ex, int peer_tunnel_port_ex,
                              int peer_udp_port_start, String root_path, int hw_ec,
                              int hw_nsl, int hw_aoc, int sw_ec);

    private native int onStart(int uid, char ip_type, char peer_ip_type,
                               int profile_id, String peer_ip_ex, String peer_ipv6_ex,
                               int peer_port_ex, int voice_priority, int init_vol,
                               String ctrl_group_addr, int time_to_live_ctrl, String tp_br_addr,
                               int time_to_live);

    private native int onInit2(int uid, String company_id, String root_path,
                               int sn_rate_limit, int default_mute, int tmmbr_flag,
                               int use_mixer_flag);

    private native int onStart2(int uid, char ip_type, char peer_ip_type,
                                int profile_id, int voice_priority, int volume_mode,
                                int ivr_media_mode, int voice_duration, String peer_ip,
                                String peer_ipv6, int peer_port, int need_short_sn_flag,
                                int record_voice_flag, String session_id, int send_sn_rate_limit,
                                String ivr_token, int use_encode_flag);

    private native int onPause();

    private native int onResume();

    private native int onStop(int uid);

    private native int onRelease();

    private native void setCrashPath(String crashpath, String product_name, int ya_uid);

    /**
     * The public native methods are direct entry points with no Java-side argument checks or state
     * tracking.
     */
    public native int MixVoice(int vid, int uid, String voice_path);

    public native int StartRecordVoice(String temp_path, int timeout_ms);

    public native int StopRecordVoice();

    public native int PauseRecordVoice(int flag);

    public native int PlayVoice(String path, int flag);

    public native int StopPlayVoice();

    public native int PausePlayVoice(int flag);

    public native int AdjustRecordVoicePos(int pos);

    public native int AdjustPlayVoicePos(int pos);

    public native int GetRecordVoicePos();

    public native int GetPlayVoicePos();

    public native String querySpeakers(int url_id);

    public native int startRecordCall(int uid, String path, int rate);

    public native int stopRecordCall(int record_type);

    public native int startRecordData(float interval);

    public native int stopRecordData();

    public native String getCtrlParam(int id, String param);

    /**
     * Returns the native code, which every caller in this class ignores.
     */
    public native int setCtrlParam(int id, String value);

    public native int adjustMicVol(float vol, int percent);

    public native float getMicVolLevel(int percent);

    public native int enableMic(boolean enable, int percent);

    public native int enablePlay(boolean enable, int mask, int percent);

    public native int adjustPlayerVol(float unity_gain, int unity_gain_mask, int percent);

    public native int InitEx(int uid, String path, String temp_path,String appKey,String secretKey, int default_start, int rate);

    public native int ReleaseEx();

    public native int IsAudioRecordAndPlaying();

    public native int IsAudioRecording();

    public native int RecordAudio(int record_time, int id);

    public native int UploadAudio(int id, String audio_path, int record_length, String param,String token);

    public native int PlayAudio(String url, int id, String extra);

    public native int IsAudioPlaying(String uid);

    public native int PausePlayAudio(String uid, boolean pause);

    public native int GetAudioPlayPos(String uid);

    public native int SetAudioPlayPos(String uid, int milisec);

    public native int AudioDuration(String path);

    public native int StopPlayAudio(String uid);

    public native float RecordAudioVolume(int id);

    public native int AdjustAudioPlayVol(float volume);

    public native int AdjustAudioRecordVol(float volume);

    public native int AdjustPlayVolume(float leftVolume, float rightVolume);

    public native String StopRecordAudio();

    public native int GetAudioMixState(int menu);

    public native int RecordAndPlay();

    public native int StopRecordPlay();

    public native int AdjustRecordVoiceMode(int mode, int flag);

    public native int AdjustSoundEffect(int mode);

    public native int DownloadAudio(int id, int file_type, String file_name);

    public native int PlayAudioFromFile(String path, int flag);

    public native int SetAudioMix(int dress, int hair, int eye, String path);

    public native float PlayAudioVolume(String path, int id);

    public native int playWav(AssetManager mgr, String path, float volume, int prop);

    public native int pauseWav(boolean pause);

    public native int stopWav();

    public native int DownloadVoice(int vid, int type, String url);

    public native int UploadVoice(int record_time, String path, int timeout, String download_url, String token);

    public native int ConvertDyaFormat(String input_xml_path, int input_type, String output_xml_path, int output_type, int voiceif);

    /**
     * Null until init runs detectModetype; writeInfos assigns it again from getInstance.
     */
    private MediaAudioDeviceManager mMADM;
    /**
     * Mode read before init changes it; release writes it back.
     */
    private ModeType former_mt;
    /**
     * Mode chosen by detectModetype; setSpeakerPhoneOnForce also uses its value as the first
     * setForceUse argument.
     */
    private ModeType target_mt;

    /**
     * The first match wins, in this order: the codes list gives MODE_IN_CALL, modelWhitelist gives
     * MODE_IN_COMMUNICATION, compatModels gives MODE_NORMAL, and manufacturer rules apply only
     * when infoCollected is set. With no match, the default is MODE_IN_COMMUNICATION. Lists are
     * matched against the exact Build.MODEL string, so a model in both codes and compatModels gets
     * MODE_IN_CALL.
     */
    private void detectModetype() {
        // 刷新，并拿到设备信息
        mMADM = MediaAudioDeviceManager.getInstance(mContext);
        String codeName = Build.MODEL;
        former_mt = mMADM.getModeType();
        target_mt = ModeType.MODE_IN_COMMUNICATION;

        Log.d(TAG, "Device name: " + codeName + ", first mode: "
                + former_mt.toString() + "!");

        if (Arrays.asList(MediaAudioDeviceManager.codes).contains(codeName)) {
            target_mt = ModeType.MODE_IN_CALL;
        } else if (Arrays.asList(MediaAudioDeviceManager.modelWhitelist).contains(codeName)) {
            target_mt = ModeType.MODE_IN_COMMUNICATION;
        } else if (Arrays.asList(MediaAudioDeviceManager.compatModels).contains(codeName)) {
            target_mt = ModeType.MODE_NORMAL;
        } else if (mMADM.infoCollected) {
            // compareTo == 0 is an exact, case-sensitive match, and a manufacturer outside these
            // pairs keeps the default mode.
            if ((mMADM.manufacturer.compareTo("Xiaomi") == 0)
                    || (mMADM.manufacturer.compareTo("Meizu") == 0)) {
                target_mt = ModeType.MODE_IN_COMMUNICATION;
            } else if ((mMADM.manufacturer.compareTo("5656") == 0)
                    || (mMADM.manufacturer.compareTo("454545") == 0)) {
                target_mt = ModeType.MODE_NORMAL;
            } else if ((mMADM.manufacturer.compareTo("456000") == 0)
                    || (mMADM.manufacturer.compareTo("123000") == 0)) {
                target_mt = ModeType.MODE_IN_CALL;
            }
        }
        // The chosen mode is always applied, and this happens before native init.
        mMADM.setModeType(target_mt);
        // 打印检测到的设备信息
        if (mMADM.infoCollected) {
            Log.d(TAG,
                    "Manufacturer:" + mMADM.manufacturer + ", Device name:"
                            + codeName + ", former_mt:"
                            + former_mt.toString() + ", target_mt:"
                            + target_mt.toString() + "!");
            setCtrlParam(API_PARAM_WRITE_PROPERTY, "Informations:"
                    + "Manufacturer:" + mMADM.manufacturer + ", Device name:"
                    + codeName + ", former_mt:" + former_mt.toString()
                    + ", target_mt:" + target_mt.toString() + "!");
        }
    }



    /**
     * Calls the hidden static AudioSystem.setForceUse(int, int) through reflection, passing null
     * as the receiver. The first argument is target_mt's value; the second is 1 when forcing and 3
     * otherwise. Every reflection failure is printed and swallowed.
     */
    private void setSpeakerPhoneOnForce(boolean forceSpeakerOn) {
        try {
            Class<?> audioSystem = Class
                    .forName("android.media.AudioSystem");
            Method setForceUse = audioSystem.getMethod("setForceUse",
                    int.class, int.class);
            if (forceSpeakerOn)
                setForceUse.invoke(null, target_mt.getValue(), 1);
            else
                setForceUse.invoke(null, target_mt.getValue(), 3);
            Log.d(TAG, "setSpeakerPhoneOnForce " + (forceSpeakerOn ? "Yes" : "No") );
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the main looper's thread when the name is empty or matches no thread. The dump
     * is appended to calCrashPath, so repeated dumps accumulate in one file. Frames are numbered
     * with two-digit padding; for example, frame 3 becomes "    #03 pkg.Cls(method:12)", while
     * frame 100 prints as "100".
     */
    public static void dumpJavaStack(String threadName, String calCrashPath) {
        Log.d(TAG, "dumpJavaStack threadName: "+ threadName+", "
                + "dumpFilePath: " + calCrashPath);
        Thread javaThread = null;
        if (!TextUtils.isEmpty(threadName)) {
            javaThread = getJavaThread(threadName);
        }

        if(javaThread == null) {
            javaThread = Looper.getMainLooper().getThread();
        }

        StackTraceElement[] stackTraceElements = javaThread.getStackTrace();
        if(stackTraceElements!= null){
            DecimalFormat format = new DecimalFormat("00");
            StringBuilder strBuilder = new StringBuilder();
            // An empty stack array still writes this header line.
            strBuilder.append("backtrace: (java)\n");
            for(int i = 0; i < stackTraceElements.length; i++) {
                strBuilder.append("    #").append(format.format(i)).append(" ");
                strBuilder.append(stackTraceElements[i].getClassName()).append("(");
                strBuilder.append(stackTraceElements[i].getMethodName()).append(":").append(stackTraceElements[i].getLineNumber()).append(")").append("\n");
            }
            FileWriter fileWriter = null;
            try {
                // Opens in append mode and creates the file if absent; a missing parent directory
                // raises IOException, which is printed and swallowed.
                fileWriter =new FileWriter(calCrashPath,true);
                fileWriter.write(strBuilder.toString());
                fileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file handle even when the write fails.
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Matches either the exact name or a name prefix, so "worker" also finds "worker-2". When
     * several threads share the prefix, the returned one depends on the map's unspecified
     * iteration order. Returns null for an empty name.
     */
    private static Thread getJavaThread(String threadName) {
        if (!TextUtils.isEmpty(threadName)) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (TextUtils.equals(thread.getName(), threadName) || (!TextUtils.isEmpty(thread.getName()) && thread.getName().startsWith(threadName))) {
                    return thread;
                }
            }
        }
        return null;
    }

}
