/*
 * Renders stack frames as an indented tree with one frame per line, and returns null for a null or
 * empty array.
 */
package com.zallarix.video.xlog.formatter.stacktrace;

import com.elvishew.xlog.internal.SystemCompat;

public class DefaultStackTraceFormatter implements StackTraceFormatter {

    @Override
    public String format(StackTraceElement[] data) {
        StringBuilder builder = new StringBuilder(256);
        if (data == null || data.length == 0) {
            builder = null;
        } else if (data.length == 1) {
            builder.append("\t─ ").append(data[0].toString());
        } else {
            // With three frames the output is ├ frame0, ├ frame1, then └ frame2, each line
            // starting with a tab and separated by the platform line separator.
            for (int i = 0, N = data.length; i < N; i++) {
                if (i != N - 1) {
                    builder.append("\t├ ").append(data[i].toString()).append(SystemCompat.lineSeparator);
                } else {
                    builder.append("\t└ ").append(data[i].toString());
                }
            }
        }
        return builder != null ? builder.toString() : null;
    }

}
