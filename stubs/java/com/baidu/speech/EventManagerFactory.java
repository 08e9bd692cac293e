// Stand-in for the Baidu speech SDK (com.baidu.speech), which no repository serves. Speech
// recognition is a host engine: the stand-in records each command in EventManagerFactory.lastCommand
// and logs it. It has no recognizer, so a started recognition reports "ready", then finishes with
// an engine error and exits, the way the SDK reports a failed recognition.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    /** The last command sent ("name params"), for a test to read. */
    public static volatile String lastCommand = null;

    public static EventManager create(Context context, final String type) {
        return new EventManager() {
            private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void registerListener(EventListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void send(String name, String params, byte[] data, int offset, int length) {
                lastCommand = name + " " + params;
                Log.i("EventManager", type + ": " + lastCommand);
                if ("asr.start".equals(name)) {
                    post("asr.ready", "{}");
                    post("asr.finish", "{\"error\":2,\"sub_error\":2100,\"desc\":\"no recognition engine\"}");
                    post("asr.exit", "{}");
                } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
                    post("asr.exit", "{}");
                }
            }

            private void post(final String name, final String params) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) {
                            listener.onEvent(name, params, null, 0, 0);
                        }
                    }
                });
            }
        };
    }
}
