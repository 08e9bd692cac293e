package com.zallarix.video.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zallarix.video.aidl.EngineConfig;
import com.zallarix.video.aidl.VideoEngineCallBack;
import com.zallarix.video.aidl.VideoEngineService2;
import com.zallarix.video.util.DefaultLogger;
import com.zallarix.video.util.LogManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * VideolibService
 */
public class VideoEngineService extends Service {
    private final static String TAG = "VideoEngineService";
    private RemoteCallbackList<VideoEngineCallBack> callbacks = new EventBroadcaster();
    private VideoEngineClient client = null;
    private Lock lock = null;

    private final VideoEngineService2.Stub binder = new VideoEngineService2.Stub() {
        @Override
        public void unregisterCallback(VideoEngineCallBack cb) throws RemoteException {
            if (cb == null || callbacks == null) {
                return;
            }
            callbacks.unregister(cb);

        }

        @Override
        public void registerCallback(VideoEngineCallBack cb) throws RemoteException {
            if (cb == null || callbacks == null) {
                return;
            }
            callbacks.register(cb);

        }

        @Override
        public void setConfig(EngineConfig config) throws RemoteException {
            ensureClient();
            client.configure(config);
        }

        @Override
        public void start() throws RemoteException {
            if (client != null) {
                client.stop();
                client = null;
            }

        }

        @Override
        public void setMode(int mode) throws RemoteException {
            ensureClient();
            client.play(mode);
        }
    };

    @Override
    public void onCreate() {
        LogManager.setLogger(new DefaultLogger("VideoService"));
        LogManager.debug(TAG, "VideolibService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.debug(TAG, "VideolibService onStartCommand");
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        LogManager.debug(TAG, "VideolibService onDestroy");
        if (client != null) {
            client.stop();
            client = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    // -----------------------PRIVATE SECTION--------------------------//
    private synchronized void ensureClient() {
        if (client == null) {
            createClient();
        }
    }

    private void createClient() {
        if (client == null) {
            LogManager.error(TAG, "create video client!");
            if (lock == null) {
                lock = new ReentrantLock(false); // non-fair lock
            }

            client = new VideoEngineClient();
            client.setListener(new VideoEngineClient.ClientListener() {
                @Override
                public void onTargetExited() {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onCompleted();
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }

                @Override
                public void onPlaySuccess(String ip, int id, int port) {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onBufferUpdate(ip, id, port);
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }

                @Override
                public void onPlayFailed(int errno) {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onProgress(errno);
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }

                @Override
                public void onLoginSuccess(String ip, int id, int port) {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onStatus(ip, id, port);
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }

                @Override
                public void onLoginFailed() {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onStopped();
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }

                @Override
                public void onPlayStarted() {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onPaused();
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }

                @Override
                public void onServerUnavailable() {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onStarted();
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }

                @Override
                public void onHeaderBytes(byte[] data) {
                    if (lock != null){
                        lock.lock();
                    }

                    try {
                        ((EventBroadcaster) callbacks).onFrame(data);
                    } catch (Exception e) {
                        LogManager.logException(TAG, e);
                    }
                    if (lock != null){
                        lock.unlock();
                    }
                }
            });
        }
    }

}
