/*
 * Keeps cached audio state in step with the device. Built with a service, it reads ring volume,
 * media volume and wired-headset state through AudioManager, and each onChange call re-reads all
 * three. A headset being plugged in or unplugged switches the speakerphone. The screen flag is
 * never read from the device; it holds whatever setIsScreenOn last stored, starting true.
 */
package com.norraVik.misc;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.norraVik.core.CoService;

/**
 * 设置相关的监听类，监听铃声、媒体音量与耳机状态的变化
 *
 */
public class SettingsContentObserver extends ContentObserver {

    /**
     * Starts false, so the first nonzero ring volume read flips it to true and logs.
     */
    boolean mIsRingOn;
    boolean mIsScreenOn;
    /**
     * Set to 0.5 when the computed ratio is above 1 or below 0.
     */
    float mMediaVolumePercent; // 媒体音量
    CoService mActivity;
    AudioManager audio;

    double maxMediaVolume;  //媒体音量最大值
    /**
     * Last headset state seen; isWiredHeadsetOn() compares it with the live value to detect a plug
     * or unplug.
     */
    boolean isWiredHeadsetOn;  //是否是耳机

    public SettingsContentObserver(Handler handler) {
        super(handler);
    }

    /**
     * 设置监听
     */
    public SettingsContentObserver(CoService activity, Handler handler) {
        super(handler);
        mActivity = activity;
        audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        init();
    }

    /**
     * 初始化,获取数据
     */
    private void init() {
        // 获取铃声音量开关
        setIsRingOn();
        //获取媒体音量开关及状态
        setIsMediaOn();
        //获取媒体音量的最大值
        maxMediaVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //设置默认耳机/扬声器 模式
        isWiredHeadsetOn = audio.isWiredHeadsetOn();

        //其他的一些默认值
        mIsScreenOn = true; // 初始化屏幕为打开状态
    }

    /**
     * 关闭/打开铃音 的判断设置
     */
    private void setIsRingOn() {
        // Only a change of state is logged; repeated reads at the same zero or nonzero volume
        // leave the flag and the log untouched.
        int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
        if (ringVolume == 0) {
            if (mIsRingOn) {
                mIsRingOn = false;
                Log.d("android_im", "关闭铃声 cc");
            }
        } else {
            if (!mIsRingOn) {
                mIsRingOn = true;
                Log.d("android_im", "开启铃声 cc");
            }
        }
    }

    /**
     * 判断媒体音是否关闭 ，并获取媒体音的音量大小
     */
    private void setIsMediaOn() {
        //获取媒体当前音量大小
        double mediaVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        //限制音量上限为1000
        if (mediaVolume > 1000) {
            mediaVolume = 1000;
        }

        // Example: volume 5 of a maximum 15 gives 0.333, so isMediaOn() reports true because the
        // value is above 0.
        float mediaVolumePec = (float) (mediaVolume / maxMediaVolume);
        if (mediaVolumePec > 1.0f || mediaVolumePec < 0.0f) {
            mediaVolumePec = 0.5f;  //若最大值最小值出现错误则显示 50%音量
        }

        mMediaVolumePercent = mediaVolumePec;
        Log.d("android_im", "cc 媒体声音: " + mediaVolumePec);
    }


    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        // Every change of the observed settings re-reads ring, media and headset state, whatever
        // selfChange says.
        super.onChange(selfChange);

        //铃声开关的判断设置，若被设置
        setIsRingOn();

        //当关闭/开启 媒体音，改变音量时更新判断
        setIsMediaOn();

        //当插入耳机/扬声器时 ，改变音量地放模式
        isWiredHeadsetOn();

    }


    /**
     * 插入耳机/扬声器时，改变音量播放模式
     */
    private void isWiredHeadsetOn() {
        // XOR is true only when the cached and live headset states differ. The cache is then
        // flipped, and the speakerphone is turned on when the headset is gone and off when it is
        // plugged in.
        if (isWiredHeadsetOn ^ audio.isWiredHeadsetOn()) {
            isWiredHeadsetOn = !isWiredHeadsetOn;
            audio.setSpeakerphoneOn(!isWiredHeadsetOn);
        }
    }


    /**
     * 方便其他地方调用此方法来获取铃声开关的信息
     */
    public boolean isRingOn() {
        return mIsRingOn;
    }

    /**
     * 媒体音量是否大于0
     */
    public boolean isMediaOn() {
        return mMediaVolumePercent > 0;
    }


    /**
     * 设置屏幕状态 显示/隐藏
     */
    public void setIsScreenOn(boolean isScreenOn) {
        mIsScreenOn = isScreenOn;
    }


    /**
     * 获取屏幕状态
     */
    public boolean IsScreenOn() {
        return mIsScreenOn;
    }

}
