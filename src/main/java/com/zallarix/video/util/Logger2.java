/*
 * Level-based logging contract taking a tag and a message, plus a throwable variant.
 */
package com.zallarix.video.util;

public interface Logger2 {
     void info(String tag ,String msg);
     void debug(String tag ,String msg);
     void warn(String tag ,String msg);
     void error(String tag ,String msg);

     void logThrowable(String tag ,final Throwable throwable);

}
