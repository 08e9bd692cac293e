package com.zallarix.video.xlog.formatter.throwable;

import com.zallarix.video.xlog.internal.util.ThrowableDumper;

public class DefaultThrowableFormatter implements ThrowableFormatter {

    @Override
    public String format(Throwable throwable) {
        // Output and null handling come entirely from ThrowableDumper.
        return ThrowableDumper.getStackTraceString(throwable);
    }

}
