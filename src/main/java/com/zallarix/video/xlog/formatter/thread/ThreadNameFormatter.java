/*
 * Formats a thread as the text "Thread: " followed by its name.
 */
package com.zallarix.video.xlog.formatter.thread;

public class ThreadNameFormatter implements ThreadFormatter {

    @Override
    public String format(Thread data) {
        return "Thread: " + data.getName();
    }

}
