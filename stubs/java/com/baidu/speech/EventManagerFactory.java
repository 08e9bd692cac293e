// Stand-in for the Baidu speech SDK (com.baidu.speech), which no repository serves. Speech
// recognition and its microphone are host services: the stand-in records each command in
// EventManagerFactory.lastCommand and logs it. "asr.start" records from the microphone into the
// "outfile" it names (16 kHz 16-bit mono PCM of silence, written when the recording stops) and
// recognizes what the host's speaker says (EventManagerFactory.spoken): the words come as a partial
// result, then as the final result. "asr.stop" ends the recording; the engine then reports the end
// of speech, finishes (with the SDK's "no speech" error when nothing was said) and exits, as the SDK
// does. "asr.cancel" exits without a result.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManagerFactory {
    /** The last command sent ("name params"), for a test to read. */
    public static volatile String lastCommand = null;
    /** What the speaker says into the microphone while recognition runs; null for silence. */
    public static volatile String spoken = null;

    public static EventManager create(Context context, final String type) {
        return new EventManager() {
            private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
            private final Handler handler = new Handler(Looper.getMainLooper());
            private String outFile = null;
            private long startedAt = 0;
            private String heard = null;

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
                    try {
                        outFile = new JSONObject(params).optString("outfile", null);
                    } catch (JSONException e) {
                        outFile = null;
                    }
                    startedAt = SystemClock.uptimeMillis();
                    heard = spoken;
                    post("asr.ready", "{}");
                    if (heard != null) {
                        post("asr.begin", "{}");
                        post("asr.partial", result("partial_result", heard));
                        post("asr.partial", result("final_result", heard));
                    }
                } else if ("asr.stop".equals(name)) {
                    writeRecording();
                    post("asr.end", "{}");
                    post("asr.finish", heard != null ? "{\"error\":0}"
                            : "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}");
                    post("asr.exit", "{}");
                } else if ("asr.cancel".equals(name)) {
                    outFile = null;
                    post("asr.exit", "{}");
                }
            }

            /** The microphone's recording since asr.start, into outfile. */
            private void writeRecording() {
                if (outFile == null) {
                    return;
                }
                long millis = SystemClock.uptimeMillis() - startedAt;
                try (FileOutputStream out = new FileOutputStream(outFile)) {
                    out.write(new byte[(int) (millis * 32)]);
                } catch (IOException e) {
                    Log.e("EventManager", "recording not written: " + outFile, e);
                }
                outFile = null;
            }

            private String result(String resultType, String text) {
                try {
                    return new JSONObject().put("result_type", resultType)
                            .put("results_recognition", new JSONArray().put(text)).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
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
