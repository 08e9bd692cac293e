package com.zallarix.pushservice.sdk.shared;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loggers of the hot patch part.
 */
public class LogProxy {

    public static Logger getLogger(Class<?> cls) {
        return LoggerFactory.getLogger(cls);
    }
}
