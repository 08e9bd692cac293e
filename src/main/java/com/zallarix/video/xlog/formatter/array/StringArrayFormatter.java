/*
 * Formatter specialised to string arrays, adding no methods beyond format.
 */
package com.zallarix.video.xlog.formatter.array;

import com.zallarix.video.xlog.formatter.Formatter;

public interface StringArrayFormatter extends Formatter<String[]> {

}
