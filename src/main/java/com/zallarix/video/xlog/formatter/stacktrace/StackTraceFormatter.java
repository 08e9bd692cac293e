/*
 * Formatter specialised to arrays of stack trace elements.
 */
package com.zallarix.video.xlog.formatter.stacktrace;

import com.zallarix.video.xlog.formatter.Formatter;

public interface StackTraceFormatter extends Formatter<StackTraceElement[]> {

}
