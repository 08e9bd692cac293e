/*
 * Drives the speech SDK's asr EventManager. init registers this object as listener and loads
 * offline resources, start4 records to a given path, stop ends recording and converts the file to
 * amr on a worker thread, and destroy cancels and unloads. SDK events arrive in onEvent, which
 * forwards them to the RecordCallback and keeps a smoothed volume. The initialized and kwsLoaded
 * flags are static, so they are shared by every instance: only one engine may be initialized until
 * destroy runs.
 */
package com.norraVik.widget.RecordTranslate.engine.baidu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.RecordTranslate.base.RecordCallback;
import com.norraVik.widget.RecordTranslate.base.RecordEngine;
import com.norraVik.widget.RecordTranslate.config.RecognizerConfig;
import com.norraVik.widget.RecordTranslate.convert.AudioConvertThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度语音识别引擎
 */

public class BaiduRecordEngine implements EventListener, RecordEngine {
    private EventManager eventManager;
    private RecordCallback callback;
    private String audioPath;
    /**
     * Smoothed level updated by asr.volume events; it starts at 1.0 and is scaled on read by
     * getVolume.
     */
    private float volume = 1.0f;
    private boolean recording = false;
    /**
     * Static and volatile: a second init on any instance throws until destroy resets it, and stop
     * and cancel throw while it is false.
     */
    private static volatile boolean initialized = false;// 防止init两次
    private static boolean kwsLoaded = false;// 唤醒功能是否已加载，如果已加载，需要手动卸载


    @Override
    public void init(Context context, RecordCallback callback) {
        if (initialized) {
            Logger2.verbose("dev_user", "BaiduRecordEngine:initParams:58:");
            throw new RuntimeException("还未调用release()，请勿重复初始化");
        }
        initialized = true;
        this.callback = callback;
        eventManager = EventManagerFactory.create(context, "asr");
        // Removing before adding means events reach this object once even if it was already
        // registered.
        eventManager.unregisterListener(this);
        eventManager.registerListener(this);

        loadOfflineEngine();
    }

    /**
     * 加载离线资源
     */
    private void loadOfflineEngine() {
        String json;
        json = new JSONObject(RecognizerConfig.createParams()).toString();
        Logger2.verbose("dev_user", "MyRecognizer:loadOfflineEngine:74:（反馈请带上此行日志）:" + json);
        // Sends the offline-load event with the RecognizerConfig parameters as JSON; kwsLoaded
        // records that destroy must send the matching unload.
        eventManager.send("asr.kws.load", json, null, 0, 0);
        kwsLoaded = true;
    }


    /**
     * 启动识别。
     */
    @Override
    public void start4(String file) {
        // The path should end in .pcm, because stop hands it to AudioConvertThread, which
        // otherwise reports onFailure and so onError(0).
        this.audioPath = file;
        Map<String, Object> params = buildParams(file);
        // Runs before asr.start. launchRecognizer creates a Handler on the calling thread, so
        // start4 must be called from a thread with a Looper, such as the main thread.
        launchRecognizer(params);
        String json = new JSONObject(params).toString();
        Logger2.verbose("dev_user", "MyRecognizer:start:85:（反馈请带上此行日志）" + json + ",mAudioPath=" + audioPath);
        eventManager.send("asr.start", json, null, 0, 0);
        recording = true;
    }

    /**
     * 停止录音，并把录音文件转换格式。
     */
    @Override
    public void stop() {
        // recording is cleared before the initialized check, so it reads false even when this call
        // throws.
        recording = false;
        Logger2.verbose("dev_user", "MyRecognizer:stop:94:");
        if (!initialized) {
            throw new RuntimeException("release() was called");
        }
        eventManager.send("asr.stop", "{}", null, 0, 0);
        // Conversion starts right after asr.stop is sent, on a new thread; its results reach
        // RecordCallback from that thread.
        convertAudio();// 转音频格式为amr
    }

    /**
     * 取消本次识别。
     */
    public void cancel() {
        recording = false;
        Logger2.verbose("dev_user", "MyRecognizer:cancel:107:");
        if (!initialized) {
            throw new RuntimeException("release() was called");
        }
        // Sends asr.cancel without converting; the recorded file is not touched here.
        eventManager.send("asr.cancel", "{}", null, 0, 0);
    }

    /**
     * 处理临时结果，最终结果，错误和结束语义
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        RecogResult result;
        int g_err, g_sub_err;
        switch (name) {
            case "asr.loaded":
                Logger2.verbose("dev_user", "BaiduCallBackAdapter:onEvent:42:CALLBACK_EVENT_ASR_LOADED");
                break;
            case "asr.unloaded":
                Logger2.verbose("dev_user", "BaiduCallBackAdapter:onEvent:45:CALLBACK_EVENT_ASR_UNLOADED");
                break;
            case "asr.ready":
                callback.onReady();
                break;
            case "asr.begin":
                callback.onSpeechBegin();
                Logger2.verbose("dev_user", "MessageStatusRecogListener:onAsrBegin:37:检测到用户说话");
                break;
            case "asr.end":
                Logger2.verbose("dev_user", "MessageStatusRecogListener:onAsrEnd:38:检测到用户的已经停止说话");
                break;
            case "asr.partial":// 识别结果时。
                result = RecogResult.parse(params);
                String[] results = result.getResults();
                // The first result string goes to onPartialResult or onFinalResult depending on
                // the flags RecogResult reports, and to neither otherwise.
                if (result.isPartialResult()) {
                    callback.onPartialResult(results[0]);
                } else if (result.isFinalResult()) {
                    callback.onFinalResult(results[0]);
                }
                break;
            case "asr.finish":
                result = RecogResult.parse(params);
                // Only code 3 with sub code 3001 is reported to the callback; other errors are
                // only logged.
                if (result.hasError()) {
                    g_err = result.getError();
                    g_sub_err = result.getSubError();
                    Logger2.error("dev_user", "MessageStatusRecogListener:onAsrFinishError:65:message=识别错误, 错误码：" + g_err + " ," + g_sub_err);
                    if (g_err == 3 && g_sub_err == 3001) {
                        callback.onError(1);// 无识别权限
                    }
                }
                break;
            case "asr.exit":
                callback.onEngineIdle();
                Logger2.verbose("dev_user", "MessageStatusRecogListener:onAsrExit:114:识别引擎结束并空闲中");
                break;
            case "asr.volume":
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // Exponential smoothing with weight one half: volume-percent 60 and a previous
                    // 1.0 give (6.0 + 1.0) / 2 = 3.5.
                    int jVolume = jsonObject.getInt("volume-percent");
                    Logger2.warn("debugTest", "BaiduRecordEngine,onEvent, " + volume + " , " + (volume + jVolume / 10.0f) / 2f);
                    volume = (jVolume / 10.0f + volume) / 2f;
                } catch (JSONException e) {
                    // A payload without an integer volume-percent leaves volume unchanged.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        Logger2.info("dev_user", "BaiduRecordEngine:onDestroy:133:");
        recording = false;
        // Only clears recording when init never ran or destroy already ran. Otherwise it cancels
        // the session, unloads offline resources once, and resets initialized so init may run
        // again.
        if (eventManager != null) {
            cancel();
            if (kwsLoaded) {
                eventManager.send("asr.kws.unload", null, null, 0, 0);
                kwsLoaded = false;
            }
            eventManager = null;
            initialized = false;
        }
    }

    @Override
    public float getVolume() {
        // Scales the smoothed value by 5/3: a stored 3.5 returns about 5.83.
        return volume * 5.0f / 3.0f;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    private void convertAudio() {
        // On failure the source file is deleted after onError(0); on success AudioConvertThread
        // deletes it itself.
        new AudioConvertThread(audioPath, new AudioConvertThread.ConvertCallback() {
            @Override
            public void onSuccess(String amrPath) {
                callback.onFileResult(amrPath);
            }

            @Override
            public void onFailure() {
                callback.onError(0);
                FileUtil3.deleteFile(audioPath);
            }
        }).start();
    }

    /**
     * 识别参数，录音保存到 outFile
     */
    private Map<String, Object> buildParams(String outFile) {
        Map<String, Object> params = new HashMap<>();
        // outfile is the same path that stop later hands to AudioConvertThread.
        params.put("accept-audio-data", true);
        params.put("outfile", outFile);
        params.put("accept-audio-volume", true);
        params.put("vad.endpoint-timeout", 0);
        params.put("pid", 15362);
        return params;
    }

    @SuppressLint("HandlerLeak")
    private void launchRecognizer(Map<String, Object> params) {
        new RecognizerHelper(MainApp.getInstance(), new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only message 100 is handled: its obj is the RecognizerHelper, whose message is
                // read under that helper's lock.
                if (message.what == 100) {
                    RecognizerHelper helper = (RecognizerHelper) message.obj;
                    synchronized (helper) {
                        Logger2.error("dev_user", "RecordingLayout:handleMessage:111:message" + helper.getMessage());
                    }
                }
            }
        }, true).start(params);
    }
}
