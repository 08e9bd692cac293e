// Stand-in for the Baidu speech SDK (com.baidu.speech), which no repository serves. Speech
// recognition and its microphone are host services; EventManagerFactory says what the stand-in does.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
