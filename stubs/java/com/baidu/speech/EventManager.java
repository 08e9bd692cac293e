// Stand-in for the Baidu speech SDK (com.baidu.speech), which no repository serves. Speech
// recognition is a host engine: the stand-in records each command in EventManagerFactory.lastCommand
// and logs it. It has no recognizer, so a started recognition reports "ready", then finishes with
// an engine error and exits, the way the SDK reports a failed recognition.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
