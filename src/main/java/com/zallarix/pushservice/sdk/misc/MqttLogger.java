/*
 * Adapter for the Paho MQTT client's `Logger` interface that writes the client's trace messages
 * into xlog under the tag "MQTT". A single static switch, `sMqttLoggable`, turns output on or off
 * for every instance and every level, because `isLoggable` ignores the level passed in. Every
 * level writes with `Log.i`, so the level survives only as the numeric prefix of the text. Each
 * line is built as: level constant, "-", source class, the method in parentheses, the message,
 * and, for overloads with arguments, "-" plus `Arrays.toString` of those arguments. `initialise`,
 * `setResourceName`, `log`, `trace` and `dumpTrace` do nothing, and `formatMessage` returns an
 * empty string.
 */
package com.zallarix.pushservice.sdk.misc;

import org.eclipse.paho.client.mqttv3.logging.Logger;
import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.ResourceBundle;

public class MqttLogger implements Logger {

    private static final String TAG = "MQTT";
    /**
     * These pieces build a line such as SEVERE's int value followed by
     * "-ClientComms(connect)lost"; no separator is placed between ")" and the message.
     */
    private static final String SPLIT = "-";
    private static final String BRACKET_L = "(";
    private static final String BRACKET_R = ")";
    /**
     * Static and off by default, so the MQTT client stays silent until `setMQttLoggable(true)` is
     * called.
     */
    private static boolean sMqttLoggable = false;

    /**
     * Changes the switch for every `MqttLogger` instance at once, since the field is static.
     */
    public static void setMQttLoggable(boolean loggable){
        sMqttLoggable = loggable;
    }

    @Override
    public void initialise(ResourceBundle resourceBundle, String s, String s1) {

    }

    /**
     * Returns the same answer for every level, so all levels are on or all are off together.
     */
    @Override
    public boolean isLoggable(int level) {
        return sMqttLoggable;
    }

    @Override
    public void setResourceName(String s) {

    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        if(isLoggable(SEVERE)){
            Log.i(TAG,SEVERE+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+msg);
        }
    }

    /**
     * The format string is not expanded. It is written raw, followed by the argument list; a null
     * array prints as "null" through `Arrays.toString`.
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String format, Object[] params) {
        if(isLoggable(SEVERE)){
            Log.i(TAG,SEVERE+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    /**
     * The throwable is dropped here; only the format and inserts are written.
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String format, Object[] inserts, Throwable thrown) {
        if(isLoggable(SEVERE)){
            Log.i(TAG,SEVERE+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(inserts));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        if(isLoggable(WARNING)){
            Log.i(TAG,WARNING+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+msg);
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String format, Object[] params) {
        if(isLoggable(WARNING)){
            Log.i(TAG,WARNING+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String format, Object[] inserts, Throwable thrown) {
        if(isLoggable(WARNING)){
            Log.i(TAG,WARNING+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(inserts));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        if(isLoggable(INFO)){
            Log.i(TAG,INFO+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+msg);
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String format, Object[] params) {
        if(isLoggable(INFO)){
            Log.i(TAG,INFO+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String format, Object[] inserts, Throwable thrown) {
        if(isLoggable(INFO)){
            Log.i(TAG,INFO+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(inserts));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        if(isLoggable(CONFIG)){
            Log.i(TAG,CONFIG+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+msg);
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String format, Object[] params) {
        if(isLoggable(CONFIG)){
            Log.i(TAG,CONFIG+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String format, Object[] inserts, Throwable thrown) {
        if(isLoggable(CONFIG)){
            Log.i(TAG,CONFIG+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(inserts));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        if(isLoggable(FINE)){
            Log.i(TAG,FINE+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+msg);
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String format, Object[] params) {
        if(isLoggable(FINE)){
            Log.i(TAG,FINE+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String format, Object[] inserts, Throwable thrown) {
        // This is the only overload that appends the throwable's message, and it calls
        // `getMessage()` directly, so `thrown` must be non-null here.
        if(isLoggable(FINE)){
            Log.i(TAG,FINE+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(inserts)+SPLIT+thrown.getMessage());
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        if(isLoggable(FINER)){
            Log.i(TAG,FINER+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+msg);
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String format, Object[] params) {
        if(isLoggable(FINER)){
            Log.i(TAG,FINER+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    /**
     * As with the other throwable overloads apart from `fine`, `thrown` is ignored.
     */
    @Override
    public void finer(String sourceClass, String sourceMethod, String format, Object[] params, Throwable thrown) {
        if(isLoggable(FINER)){
            Log.i(TAG,FINER+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        if(isLoggable(FINEST)){
            Log.i(TAG,FINEST+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+msg);
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String format, Object[] params) {
        if(isLoggable(FINEST)){
            Log.i(TAG,FINEST+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String format, Object[] params, Throwable thrown) {
        if(isLoggable(FINEST)){
            Log.i(TAG,FINEST+SPLIT +sourceClass+BRACKET_L+sourceMethod+BRACKET_R+format+SPLIT+ Arrays.toString(params));
        }
    }

    /**
     * Calls routed through the generic level-based entry point produce no output, even when
     * `sMqttLoggable` is on.
     */
    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {

    }

    /**
     * Trace output is discarded whatever the switch says.
     */
    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {

    }

    @Override
    public void dumpTrace() {

    }

    /**
     * Any caller that relies on this for message text gets an empty string, with the inserts
     * ignored.
     */
    @Override
    public String formatMessage(String bundleMessage, Object[] inserts) {
        return "";
    }
}
