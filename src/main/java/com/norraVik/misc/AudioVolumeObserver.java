/*
 * On each content change, recomputes the music-stream volume as a fraction of its maximum. When
 * the wired-headset state has flipped, it also switches speakerphone routing, unless the real-time
 * voice call state is 2. The constructor captures the initial headset state and volume, so later
 * changes are compared against them. isVolumeOn reports whether the last computed fraction is
 * above zero.
 */
package com.norraVik.misc;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.norraVik.core.CoService;

public class AudioVolumeObserver extends ContentObserver {
    private float volume;
    private boolean enabled = true;
    /**
     * Fetched from the CoService singleton at field initialization, so CoService.getInstance()
     * must already return an instance when this observer is constructed.
     */
    private AudioManager audioManager = (AudioManager) CoService.getInstance().getSystemService(Context.AUDIO_SERVICE);

    private boolean m_headet_state;  // true 有耳机，false没有耳机

    public AudioVolumeObserver() {
        super(new Handler());

        if (audioManager != null) {
            m_headet_state = audioManager.isWiredHeadsetOn();   // 获取手机是否插入耳机
        }

        updateVolume();

    }

    /**
     * Stores getStreamVolume divided by getStreamMaxVolume for STREAM_MUSIC, e.g. 7 of 15 gives
     * about 0.47. If the audio calls throw (including when audioManager is null), the value stays
     * 0 and the error is logged.
     */
    private void updateVolume() {
        float cur = 0;
        try {
            double d = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (d > 1000) d = 1000;
            int m = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            cur = (float) (d / m);
        } catch (Exception e) {
            Logger2.error("setIsMediaOn:" + e.getMessage());
        }
        // A result outside 0..1, such as the infinity produced when the maximum is 0 and the
        // volume is positive, falls back to 0.5.
        if (cur > 1 || cur < 0) {
            cur = 0.5f;
        }
        volume = cur;
        Log.d("android_im", "cc 媒体声音: " + volume);

    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    /**
     * Volume is refreshed first, then routing is re-checked on the same notification.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        updateVolume();

        updateSpeakerRouting();
    }

    /**
     * 更新音频输出方式
     */
    private void updateSpeakerRouting() {
        // 实时语音状态为2时不切换输出方式
        if ((CoService.getInstance().getRealTimeVoiceMgr().getCallState() != 2)) {

            if (m_headet_state != audioManager.isWiredHeadsetOn()) {  // 耳机状态不一致时才执行
                m_headet_state = !m_headet_state;    // 取反

                try {
                    audioManager.setSpeakerphoneOn(m_headet_state ? false : true);   // 重新设置语音输出方式：插入耳机false，拔掉true
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.info("mirror_zh", "SettingsContentObserver:isWiredHeadsetOn:69: error");
                }

                Logger2.wtf("realTimeVoice ", "测试 SettingsContentObserver(isWiredHeadsetOn) : isWiredHeadsetOn=" + m_headet_state);

            }
        }
    }

    public boolean isVolumeOn() {
        return volume > 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
