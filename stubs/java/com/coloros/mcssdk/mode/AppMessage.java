// Stand-in for the OPPO (ColorOS) push SDK, mcssdk (com.coloros.mcssdk), which no repository
// serves. Push is a host service: the registration request is recorded in PushManager.lastRequest
// and logged, nothing is sent; PushService turns the push intents it receives into callbacks.
package com.coloros.mcssdk.mode;

public class AppMessage {
    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
