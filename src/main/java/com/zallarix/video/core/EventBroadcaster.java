package com.zallarix.video.core;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zallarix.video.aidl.VideoEngineCallBack;

public class EventBroadcaster extends RemoteCallbackList<VideoEngineCallBack> implements VideoEngineCallBack {
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onStarted() throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onStarted();
        }

        finishBroadcast();
    }

    @Override
    public void onPaused() throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onPaused();
        }

        finishBroadcast();
    }

    @Override
    public void onStopped() throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onStopped();
        }

        finishBroadcast();
    }

    @Override
    public void onStatus(String host, int target, int port) throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onStatus(host, target, port);
        }

        finishBroadcast();
    }

    @Override
    public void onProgress(int errno) throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onProgress(errno);
        }

        finishBroadcast();
    }

    @Override
    public void onBufferUpdate(String host, int mode, int port) throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onBufferUpdate(host, mode, port);
        }

        finishBroadcast();
    }

    @Override
    public void onCompleted() throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onCompleted();
        }

        finishBroadcast();
    }

    @Override
    public void onFrame(byte[] data) throws RemoteException {
        final int count = beginBroadcast();
        for (int i = 0; i < count; ++i) {
            getBroadcastItem(i).onFrame(data);
        }

        finishBroadcast();
    }
}
