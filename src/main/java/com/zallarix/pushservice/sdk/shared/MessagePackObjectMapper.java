package com.zallarix.pushservice.sdk.shared;

import com.zallarix.pushservice.sdk.misc.CCLog;

import org.msgpack.MessagePack;

/**
 * Reads MessagePack payloads of the push broker into @Message classes.
 */
public class MessagePackObjectMapper {
    private static final MessagePack sMessagePack = new MessagePack();

    /**
     * @return the object, or null when the data does not match the class
     */
    public static <T> T parse(byte[] data, Class<T> cls) {
        try {
            return sMessagePack.read(data, cls);
        } catch (Exception e) {
            CCLog.e("MessagePackObjectMapper, parse " + cls.getSimpleName() + " fail, " + e.getMessage());
            return null;
        }
    }
}
