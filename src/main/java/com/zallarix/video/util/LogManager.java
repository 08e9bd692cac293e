/*
 * Static front for logging: each call forwards to one shared Logger2, which setLogger can replace
 * at any time and which defaults to an android.util.Log-backed DefaultLogger on first use.
 */
package com.zallarix.video.util;

public class LogManager {
    private static volatile Logger2 logger = null;

    public static void setLogger(Logger2 _logger) {
        logger = _logger;
    }

    public static void info(String tag,String msg){
        getLogger().info(tag,msg);
    }

    public static void debug(String tag,String msg){
        getLogger().debug(tag, msg);
    }

    public static void warn(String tag,String msg){
        getLogger().warn(tag,msg);
    }

    public static void error(String tag,String msg){
        getLogger().error(tag,msg);
    }

    public static void logException(String tag,final Throwable throwable) {
        getLogger().logThrowable(tag,throwable);
    }

    private static Logger2 getLogger() {
        // Double-checked creation on the volatile field builds one default even when threads race
        // on first use; setting null makes the next call build a fresh one.
        if (logger == null) {
            synchronized (DefaultLogger.class) {
                if (logger == null) {
                    logger = new DefaultLogger();
                }
            }
        }
        return logger;
    }


}
