/*
 * Turns the screen off while something is close to the proximity sensor and back on when it moves
 * away. Once registered, each sensor event schedules an acquire or release of a proximity wake
 * lock on a four-thread scheduler, 500 ms later. A far reading also wakes the screen, disables the
 * keyguard and resets window brightness. In speaker mode, each real acquire or release sends
 * message 1 to a Handler, which calls the registered callback and sets the pending flag.
 * unregisterSensor drops the listener, releases both wake locks and marks the screen as on.
 */
package com.norraVik.misc;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.WindowManager;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;

import java.util.Arrays;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ProximitySensorUtil implements SensorEventListener {
    /**
     * Makes register and unregister run their work once per state change, and makes
     * onSensorChanged ignore events that arrive after unregistering.
     */
    private boolean m_isRegister = false;
    private MainApp m_context = null;
    private SensorManager m_sensorManager;
    private Sensor m_proximitySensor;
    private PowerManager m_powerManager;
    private PowerManager.WakeLock m_wakeLock;
    private boolean m_isScreenOn = true; // false表示运行状态，锁定屏幕
    private boolean m_isSpeaker = false; // 扬声器模式，true表示开启
    /**
     * Set to true by the handler each time it forwards a proximity event in speaker mode; only
     * setSpeakerPending sets it back.
     */
    private boolean m_isSpeakerPending = false;
    // 通过handler来获取传感
    private Handler m_handler;

    // 定时任务线程池
    private ScheduledExecutorService m_scheduler = Executors.newScheduledThreadPool(4);

    public boolean isScreenOn() {
        return m_isScreenOn;
    }

    public interface ProximityCallback {
        void onProximityEvent();
    }

    private ProximityCallback m_callback;
    /**
     * Separate from m_wakeLock, so waking the screen does not change whether the proximity lock is
     * held.
     */
    private PowerManager.WakeLock m_screenOffWakeLock;

    /**
     * new Handler() with no Looper binds to the constructing thread's Looper, so this must run on
     * a thread that has one, and the callback then runs on that thread. If the sensor or power
     * service is absent, the sensor or the wake locks stay null.
     */
    @SuppressLint("HandlerLeak")
    public ProximitySensorUtil(MainApp context) {
        m_context = context;
        m_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (m_sensorManager != null) {
            m_proximitySensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        m_powerManager = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);
        if (m_powerManager != null) {
            // While this lock is held, the system switches the screen off when the proximity
            // sensor reports near and back on when it reports far.
            m_wakeLock = m_powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "zallarix_inc");
            m_screenOffWakeLock = m_powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "zallarix_inc");
        }
        // 通过handler来获取传感
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger2.wtf("debug", "YGD CCSensorUtil(handleMessage) : m_isSpeaker = " + m_isSpeaker);
                // The flag is read again when the message is handled, so a message sent before
                // speaker mode was turned off is dropped. Message 1 is the only code acted on.
                if (m_isSpeaker) {
                    switch (msg.what) {
                        case 1:
                            Logger2.wtf("debug", "YGD CCSensorUtil(handleMessage) : ");
                            // setCallback must have been called before speaker mode produces
                            // events, because m_callback is used directly here.
                            m_callback.onProximityEvent();
                            setSpeakerPending(true);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    public void registerSensor() {
        Logger2.info("CCSensorUtil register=" + m_isRegister);
        // Calling this again while already registered does nothing.
        if (!m_isRegister) {
            m_sensorManager.registerListener(this, m_proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            m_isRegister = true;
        }
    }

    public void unregisterSensor() {
        Logger2.info("CCSensorUtil unregister=" + m_isRegister);
        if (m_isRegister) {
            // Reports the screen as on right away, because releasing m_wakeLock below lets the
            // screen come back even if the last reading was near.
            m_isScreenOn = true;
            m_sensorManager.unregisterListener(this);
            if (m_screenOffWakeLock != null && m_screenOffWakeLock.isHeld()) {
                m_screenOffWakeLock.release();
            }
            //如果屏幕在熄灭的时候需要再次点亮
            if (m_wakeLock != null && m_wakeLock.isHeld()) {
                Logger2.wtf("realTimeVoice ", "CCSensorUtil(unregister) : m_wakeLock release");
                m_wakeLock.release();
            }
            m_isRegister = false;
        }
    }

    /**
     * 任务，延迟500毫秒执行，释放唤醒锁
     */
    private Runnable m_releaseTask = new Runnable() {
        @SuppressLint("WakelockTimeout")
        @Override
        public void run() {
            Logger2.wtf("realTimeVoice ", "CCSensorUtil(release) : held=" + m_wakeLock.isHeld());
            // Only a real release notifies the handler. If the lock was not held, for example
            // after two far readings in a row, nothing is sent, so the callback fires once per
            // transition.
            if (m_wakeLock.isHeld()) {
                m_wakeLock.release();
                if (m_isSpeaker) {
                    m_handler.sendEmptyMessage(1);
                }
            }
        }
    };

    private Runnable m_acquireTask = new Runnable() {
        @SuppressLint("WakelockTimeout")
        @Override
        public void run() {
            Logger2.wtf("debugTest", "YGD CCSensorUtil(run) : acquire() m_wakeLock.isHeld() =" + m_wakeLock.isHeld());
            // Mirrors the release task: the lock is acquired with no timeout, and repeated near
            // readings send at most one message.
            if (!m_wakeLock.isHeld()) {
                m_wakeLock.acquire();
                if (m_isSpeaker) {
                    m_handler.sendEmptyMessage(1);
                }
                Logger2.debug("rtv wakelock acquire done");
            }
        }
    };

    /**
     * 点亮屏幕时调用的延时任务
     */
    private void scheduleRelease() {
        // The flag changes at once while the lock change waits 500 ms, so isScreenOn() can report
        // the new state before the screen actually changes.
        m_isScreenOn = true;
        m_scheduler.schedule(m_releaseTask, 500, TimeUnit.MILLISECONDS);
        Logger2.debug("rtv wakelock release done");
    }

    /**
     * 屏幕熄灭时调用的延时任务
     */
    private void scheduleAcquire() {
        // Same split as scheduleRelease: the flag becomes false now, and the acquire runs later on
        // a scheduler thread.
        m_isScreenOn = false;
        m_scheduler.schedule(m_acquireTask, 500, TimeUnit.MILLISECONDS);
        Logger2.debug("rtv wakelock acquire done");
    }

    /**
     * 点亮屏幕
     */
    @SuppressWarnings("deprecation")
    private void wakeScreenAndUnlock() {
        // Returning early also skips the keyguard and brightness steps, so those run only when the
        // screen was off at the moment of the far reading.
        if (m_powerManager.isScreenOn()) { // 屏幕已经点亮，不需要后面的操作
            return;
        }

        // 点亮屏幕
        m_scheduler.schedule(new TimerTask() {
            @Override
            @SuppressLint("WakelockTimeout")
            public void run() {
                // Runs on an m_scheduler thread 500 ms after the call, matching the delay of the
                // scheduled release.
                m_screenOffWakeLock.acquire();
                // Releasing at once is enough: ACQUIRE_CAUSES_WAKEUP lights the screen when the
                // lock is acquired, and ON_AFTER_RELEASE resets the user-activity timer so the
                // screen stays on for a while afterwards.
                m_screenOffWakeLock.release();
            }
        }, 500, TimeUnit.MILLISECONDS);

        // 解锁
        KeyguardManager mKeyguardManager = (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);
        // A new KeyguardLock is made on every call. Without permission, the error is only logged
        // and the device stays locked.
        KeyguardManager.KeyguardLock mKeyguardLock = null;
        if (mKeyguardManager != null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
        }
        if (mKeyguardLock != null) {
            try {
                mKeyguardLock.disableKeyguard();
            } catch (SecurityException e) {
                Logger2.error("SecurityException : Requires DISABLE_KEYGUARD permission");
            }
        }

        // 自动调节屏幕亮度
        BaseActivity activity = m_context.getActivityTracker().getTopActivity();
        // BRIGHTNESS_OVERRIDE_NONE clears any per-window brightness, so the top activity follows
        // the system setting. With no tracked top activity this step is skipped.
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            activity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!m_isRegister) {
            return;
        }
        float[] its = event.values;
        Logger2.wtf("realTimeVoice ", "CCSensorUtil(onSensorChanged) : its=" + Arrays.toString(its) + ",type =" + event.sensor.getType());
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Example with a maximum range of 5.0: a reading of 5.0 or more counts as far (release
            // and wake), while 0.0 or 3.0 counts as near (acquire).
            float _median = event.sensor.getMaximumRange();
            Logger2.wtf("realTimeVoice ", "CCSensorUtil(onSensorChanged) : _median=" + _median);
            // 距离非0且不小于最大量程时视为远离：释放唤醒锁并点亮屏幕，否则获取唤醒锁
            if (its[0] != 0.0 && !(its[0] < _median)) {
                Logger2.wtf("debugTest", "YGD CCSensorUtil(onSensorChanged) : release");
                scheduleRelease();
                wakeScreenAndUnlock();
            } else {
                Logger2.wtf("debugTest", "YGD CCSensorUtil(onSensorChanged) : acquire");
                scheduleAcquire();
            }
        }
    }

    /**
     * 设置扬声器模式
     */
    public void setSpeakerMode(boolean speakerMode) {
        // The new mode also applies to acquire or release tasks already scheduled but not yet run,
        // because they read m_isSpeaker when they run.
        Logger2.wtf("debug", "YGD CCSensorUtil(setSpeakerMode) :m_isRegister = " + m_isRegister + ",m_isSpeaker = " + m_isSpeaker);
        m_isSpeaker = speakerMode;
    }

    public boolean isSpeakerPending() {
        return m_isSpeakerPending;
    }

    public void setSpeakerPending(boolean m_isSpeakerPending) {
        this.m_isSpeakerPending = m_isSpeakerPending;
    }

    public void setCallback(ProximityCallback callback) {
        m_callback = callback;
    }

    /**
     * KITKAT_WATCH is API 20, where isInteractive replaces isScreenOn. A lit screen still counts
     * as not interactive while the keyguard restricts input.
     */
    public boolean isInteractive() {
        boolean interactive = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            interactive = m_powerManager.isInteractive();
        } else {
            interactive = m_powerManager.isScreenOn();
        }
        if (interactive) {
            KeyguardManager kgm = (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);
            if (kgm != null && kgm.inKeyguardRestrictedInputMode()) {
                interactive = false;
            }
        }
        return interactive;
    }
}
