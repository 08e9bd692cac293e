/*
 * Generic contract that turns a value of type T into a string.
 */
package com.zallarix.video.xlog.formatter;

public interface Formatter<T> {

    String format(T data);

}
