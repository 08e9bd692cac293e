package com.zallarix.pushservice.sdk.shared.data;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

import java.io.Serializable;

/**
 * A message from the push broker (MessagePack, fields in this order). type 1 carries an
 * AES/CBC payload for packageName (key of the device, or of group targetId when isGroup, iv in
 * Base64); style 1 payloads are a CommonContentMessage, style 2 custom data. type 2 is an action
 * for the service (3 = resync).
 */
@Message
public class PushMessage implements Serializable {
    private static final long serialVersionUID = -6412563027839011624L;

    public int type;
    @Optional
    public boolean isGroup;
    @Optional
    public String targetId;
    @Optional
    public String iv;
    @Optional
    public byte[] payload;
    @Optional
    public int style;
    @Optional
    public String packageName;
    @Optional
    public int action;

    /** The decoded payload of a style 1 message. */
    @Ignore
    public CommonContentMessage commonContentMessage;
}
