/*
 * Formatter specialised to Throwable values, adding no methods of its own.
 */
package com.zallarix.video.xlog.formatter.throwable;

import com.zallarix.video.xlog.formatter.Formatter;

public interface ThrowableFormatter extends Formatter<Throwable> {

}
