/*
 * Formatter specialised to Thread objects, adding no methods of its own.
 */
package com.zallarix.video.xlog.formatter.thread;

import com.zallarix.video.xlog.formatter.Formatter;

public interface ThreadFormatter extends Formatter<Thread> {
}
