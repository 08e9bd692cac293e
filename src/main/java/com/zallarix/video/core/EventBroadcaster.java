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
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onStarted();
            }
        } finally {
            finishBroadcast();
        }
    }

    @Override
    public void onPaused() throws RemoteException {
        final int count = beginBroadcast();
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onPaused();
            }
        } finally {
            finishBroadcast();
        }
    }

    @Override
    public void onStopped() throws RemoteException {
        final int count = beginBroadcast();
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onStopped();
            }
        } finally {
            finishBroadcast();
        }
    }

    @Override
    public void onStatus(String host, int target, int port) throws RemoteException {
        final int count = beginBroadcast();
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onStatus(host, target, port);
            }
        } finally {
            finishBroadcast();
        }
    }

    @Override
    public void onProgress(int errno) throws RemoteException {
        final int count = beginBroadcast();
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onProgress(errno);
            }
        } finally {
            finishBroadcast();
        }
    }

    @Override
    public void onBufferUpdate(String host, int mode, int port) throws RemoteException {
        final int count = beginBroadcast();
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onBufferUpdate(host, mode, port);
            }
        } finally {
            finishBroadcast();
        }
    }

    @Override
    public void onCompleted() throws RemoteException {
        final int count = beginBroadcast();
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onCompleted();
            }
        } finally {
            finishBroadcast();
        }
    }

    @Override
    public void onFrame(byte[] data) throws RemoteException {
        final int count = beginBroadcast();
        try {
            for (int i = 0; i < count; ++i) {
                getBroadcastItem(i).onFrame(data);
            }
        } finally {
            finishBroadcast();
        }
    }
}
