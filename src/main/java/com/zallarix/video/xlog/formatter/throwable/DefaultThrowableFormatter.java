/*
 * Formats a throwable by delegating wholly to StackTraceUtil.getStackTraceString, with no handling
 * of its own.
 */
package com.zallarix.video.xlog.formatter.throwable;

import com.elvishew.xlog.internal.util.StackTraceUtil;

public class DefaultThrowableFormatter implements ThrowableFormatter {

    @Override
    public String format(Throwable throwable) {
        return StackTraceUtil.getStackTraceString(throwable);
    }

}
