/*
 * Routes app logging either to logback files or to Android Logcat. configure builds a logback XML
 * configuration for a given directory and loads it. The static configured flag records whether
 * that worked, and each log method checks it to pick logback or Log with the tag app_log. Calls
 * made before a successful configure go to Logcat.
 */
package com.norraVik.misc;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.ByteArrayInputStream;

import org.slf4j.LoggerFactory;

class LogConfigurator {
    /**
     * Shared by all log methods; only loadConfiguration sets it, and any failed load puts it back
     * to false.
     */
    private static boolean configured = false;

    public static void configure(String logDir) {
        // logDir is placed directly before log_ in the file pattern, so it must end with a
        // separator: /x/logs/ gives files such as /x/logs/log_<date>.log. It is also inserted into
        // an XML attribute as is, so a double quote in it makes parsing fail. Files roll daily
        // with at most 10 kept, and the root logger at trace level writes only to FILES.
        String xmlConfig =
                "<configuration>\n" + "<property name=\"DIR_PATH\" value=\"" + logDir + "\"/>\n" +
                        "<appender name=\"STDOUT\" class=\"ch.qos.logback.core.ConsoleAppender\">" +
                        "<encoder>\n" +
                        "<pattern>%d{MM-dd HH:mm:ss.SSS} [%thread] %-1level %logger{36} : %msg%n" +
                        "</pattern>\n" + "</encoder>\n" + "</appender>\n" +
                        "<appender name=\"FILES\" class=\"ch.qos.logback.core.rolling" +
                        ".RollingFileAppender\">" +
                        "<rollingPolicy class=\"ch.qos.logback.core.rolling.TimeBasedRollingPolicy\">\n" +
                        "<fileNamePattern>${DIR_PATH}log_%d{yyyy-MM-dd}.log</fileNamePattern>\n" +
                        "<maxHistory>10</maxHistory>\n" + "</rollingPolicy>\n" + "<encoder>\n" +
                        "<pattern>%d{MM-dd HH:mm:ss.SSS} %X{processID} %.-1level %msg%n" +
                        "</pattern>\n" +
                        "</encoder>\n" + "</appender>\n" +
                        "<root level=\"trace\"> <appender-ref ref=\"FILES\" /> " +
                        "</root>\n" + "</configuration>";
        loadConfiguration(xmlConfig);
    }

    private static void loadConfiguration(String xmlConfig) {
        try {// 加载配置文件前，先重置，这个方法是 org.slf4j.LoggerFactory 中的
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            // The reset drops appenders and settings from any earlier configuration, so a second
            // configure call does not stack appenders.
            lc.reset();// 读取配置文件
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(lc);
            configurator.doConfigure(new ByteArrayInputStream(xmlConfig.getBytes()));
            configured = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves logging on the Logcat fallback.
            configured = false;
        }
    }

    private static String formatMessage(String TAG, String log){
        // With TAG "Net" and log "up" the result is "Net : up"; an empty TAG yields the log text
        // alone, and a null TAG throws.
        return TAG.length() != 0 ? TAG + " : " + log : log;
    }

    public static void logInfo(String TAG, String log) {
        if (configured) {
            // The logger named by an empty string has no settings of its own, so it takes the
            // root's trace level and FILES appender.
            LoggerFactory.getLogger("").info(formatMessage(TAG, log));
        } else {
            Log.i("app_log", formatMessage(TAG, log));
        }

    }

    public static void logDebug(String TAG, String log) {
        if (configured) {
            LoggerFactory.getLogger("").debug(formatMessage(TAG, log));
        } else {
            Log.d("app_log", formatMessage(TAG, log));
        }

    }

    public static void logWarn(String TAG, String log) {
        if (configured) {
            LoggerFactory.getLogger("").warn(formatMessage(TAG, log));
        } else {
            Log.w("app_log", formatMessage(TAG, log));
        }

    }

    public static void logError(String TAG, String log) {
        if (configured) {
            LoggerFactory.getLogger("").error(formatMessage(TAG, log));
        } else {
            Log.e("app_log", formatMessage(TAG, log));
        }

    }

}
