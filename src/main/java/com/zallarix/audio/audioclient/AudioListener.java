/*
 * Declares the callbacks an audio listener implements, covering error, volume, mode, gain,
 * session, message, audio buffer, packet, spectrum, buffer-info, log, raw-data, event and result
 * notifications.
 */
package com.zallarix.audio.audioclient;

/**
 * 声频回调类
 */
public interface AudioListener {
    /**
     * Errors are keyed by an index type, not by the handleId that the volume, mode, gain, session
     * and message callbacks carry.
     */
    void onError(int indexType);

    void onVolumeChanged(int handleId, int value);

    void onModeChanged(int handleId, int mode, int reason);

    void onGainChanged(int handleId, int channel, int command, float value);

    void onSessionInfo(int handleId, int processId, int streamId, int sessionType, String bundleId, String bundlePath);

    void onMessage(int handleId, int process, int code, String text);

    void onAudioData(int indexType, int channel, byte[] buffer, int nSize);

    void onPacketData(int nIndexType, byte[] header, int headerLen, int status);

    void onSpectrumData(int nIndexType, int[] frequencies, float[] magnitudes, int nCount);

    void onBufferData(int nIndexType, int[] SampleTypes, int[] BufferInfos, int nLength);

    void onLog(String _value);

    void onRawData(byte[] _rawData, int _nLength);

    void onEvent(int _nEvent, int _Param);

    void onResult(int _nResult, int _Param);
}
