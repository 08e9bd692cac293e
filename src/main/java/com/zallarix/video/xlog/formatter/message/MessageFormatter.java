/*
 * Formatter specialised to plain string messages, adding no methods of its own.
 */
package com.zallarix.video.xlog.formatter.message;

import com.zallarix.video.xlog.formatter.Formatter;

public interface MessageFormatter extends Formatter<String> {

}
