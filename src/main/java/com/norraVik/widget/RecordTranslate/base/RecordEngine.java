package com.norraVik.widget.RecordTranslate.base;

import android.content.Context;

/**
 * 录音引擎的接口
 */

public interface RecordEngine {

    /**
     * 初始化并加载离线资源
     */
    void init(Context context, RecordCallback callback);

    /**
     * 启动识别
     * @param audioPath 用于保存的音频文件的路径
     */
    void start4(String audioPath);

    /**
     * 停止录音。
     */
    void stop();

    /**
     * 释放资源
     * 释放后需要重新进行初始化
     */
    void destroy();

    /**
     * 获取当前音量值
     */
    float getVolume();

    /**
     * The Baidu engine sets this after start4 and clears it in stop, cancel and destroy.
     */
    boolean isRecording();
}
