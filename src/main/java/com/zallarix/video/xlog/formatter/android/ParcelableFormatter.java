/*
 * Sub-interface of Formatter that adds no methods; the Bundle and Intent formatters implement it.
 */
package com.zallarix.video.xlog.formatter.android;

import com.zallarix.video.xlog.formatter.Formatter;

public interface ParcelableFormatter<T> extends Formatter<T> {
}
