/*
 * Requests and releases transient audio focus on the music stream through the system AudioManager,
 * with the helper itself registered as the focus listener. The focusRequested flag makes requests
 * and releases alternate. A second request before a release returns false without calling the
 * system, and so does a release with no request before it. Focus changes are only logged.
 */
package com.norraVik.misc;

import android.content.Context;
import android.media.AudioManager;

/**
 * 获取或者放弃音乐流的音频焦点.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    /**
     * Set before the system call, so a denied request still counts as requested until abandonFocus
     * clears it.
     */
    private boolean focusRequested = false;

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestFocus() {
        Logger2.info("CCAudioFocusHelper requestFocus=" + focusRequested);
        if (!focusRequested) {
            focusRequested = true;

            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
        }

        return false;
    }

    public boolean abandonFocus() {
        Logger2.info("CCAudioFocusHelper abandonFocus=" + focusRequested);
        if (focusRequested) {
            focusRequested = false;
            int result = audioManager.abandonAudioFocus(this);
            return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
        }

        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger2.debug("已经获取了音乐流的音频焦点");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Logger2.debug("已经放弃了音乐流的音频焦点");
                break;

            default:
        }
    }
}
