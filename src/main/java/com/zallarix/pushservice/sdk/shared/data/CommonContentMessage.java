package com.zallarix.pushservice.sdk.shared.data;

import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

import java.io.Serializable;

/**
 * Payload of a common (notification) push message. A tap opens intent (an activity class name),
 * else url, else the app; intentExtras is a JSON object put into the intent.
 */
@Message
public class CommonContentMessage implements Serializable {
    private static final long serialVersionUID = 7630945128402117386L;

    @Optional
    public String notificationTitle;
    @Optional
    public String notificationText;
    @Optional
    public boolean silent;
    @Optional
    public String intent;
    @Optional
    public String url;
    @Optional
    public String intentExtras;
}
