package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.misc.CCLog;

/**
 * Handles the ping wake broadcast by sending a heartbeat through checkForActivity. Success and
 * failure each call releaseLock once.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /** The wake lock tag name */
    private static final String WAKE_LOCK_TAG = "com.zallarix.pushservice.sdk.global.WAKE_LOCK";
    
    private ZallarixPushService mPushService;

    private ClientComms mClientComms;

    private PowerManager.WakeLock mWakeLock;
    
    private int mWakeLockCount = 0;
    
    public AlarmReceiver(ZallarixPushService pushService, ClientComms com) {
        mPushService = pushService;
        mClientComms = com;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mWakeLock == null) {
            // Create a new wake lock if we haven't made one yet.
            PowerManager pm = (PowerManager)mPushService.getSystemService(Context.POWER_SERVICE);
            // The lock is created lazily on the first broadcast and then reused for every later
            // ping.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
            
            // A single release frees the lock, however many pings are pending.
            mWakeLock.setReferenceCounted(false);
        }
        
        // Incremented once per broadcast and decremented once per callback, so it reflects
        // outstanding heartbeats. It is only logged.
        mWakeLock.acquire();
        mWakeLockCount ++;
        CCLog.i("Sending HeartBeat.");
        IMqttToken token = mClientComms.checkForActivity(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                releaseLock();
                CCLog.i("Heartbeat sent and received.");
            }
            
            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                releaseLock();
                CCLog.i("Heartbeat sent but failed.");
            }

            // Not a callback of Paho's IMqttActionListener: Paho calls no listener when no ping is due.
            public void onNotExecuted(IMqttToken asyncActionToken) {
                releaseLock();
                CCLog.i("Heartbeat intended to be sent but scheduled send time hasn't come.");
            }
        });
        // No ping due: checkForActivity returns null and calls no listener.
        if (token == null) {
            releaseLock();
        }
    }
    
    private void releaseLock(){
        mWakeLockCount --;
        CCLog.i("Net wakelock count:" + mWakeLockCount);
        // The lock is not reference-counted, so one release frees it whatever the count is. The
        // isHeld check keeps release from running on a lock that is not held.
        if(mWakeLock != null && mWakeLock.isHeld()){
            mWakeLock.release();
        }
    }
    
    public void onDestroy(){
        // Decrements the count just as a callback would, even if no heartbeat is outstanding.
        releaseLock();
    }
}
