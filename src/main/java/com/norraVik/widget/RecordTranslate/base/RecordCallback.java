/*
 * Callbacks an engine raises as recognition proceeds: readiness, speech start, partial and final
 * text, the converted audio path, and errors passed as integer codes.
 */
package com.norraVik.widget.RecordTranslate.base;

public interface RecordCallback {
    /**
     * 语音引擎空闲中
     */
    void onEngineIdle();

    /**
     * 准备完毕，可以开始讲话
     */
    void onReady();

    /**
     * 检测到用户说话
     */
    void onSpeechBegin();

    /**
     * 录音中的临时识别结果。
     */
    void onPartialResult(String partialResult);

    /**
     * 本次识别的最终结果。
     */
    void onFinalResult(String finalResult);

    /**
     * 录音转换后的音频文件
     */
    void onFileResult(String audioPath);


    void onError(int errorType);
}
