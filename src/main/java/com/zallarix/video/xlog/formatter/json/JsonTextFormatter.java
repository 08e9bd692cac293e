/*
 * Formatter specialised to JSON text held in a string.
 */
package com.zallarix.video.xlog.formatter.json;

import com.zallarix.video.xlog.formatter.Formatter;

public interface JsonTextFormatter extends Formatter<String> {

}
