/*
 * Declares an audio control contract of routing changes through voice-engine listeners,
 * command-keyed status, property, volume and enable calls, request handling and context
 * attachment, nearly all returning int codes.
 */
package com.zallarix.audio.manager;

import android.content.Context;

public interface AudioController {
    int applyRoute(VoiceEngineManager.ServiceStateListener listener);

    int getStatus(int cmd);

    int getProperty(int cmd, String key);

    int setProperty(int cmd, String key, int value);

    int getVolume(int cmd);

    int getMode();

    int applyRequest(AudioRequest request);

    int applyRouteChange(VoiceEngineManager.VoiceEventListener listener, AudioSession session);

    int setEnabled(boolean enabled, int cmd);

    void attachContext(Context context);
}
