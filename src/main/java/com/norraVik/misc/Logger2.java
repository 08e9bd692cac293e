/*
 * Routes log messages to one backend, chosen by two private flags: the xlog Log class, LegacyLog,
 * or, when neither flag is set, android.util.Log plus LogConfigurator while enabled is true. Every
 * backend gets the fixed tag "zallarix_inc". Overloads that take a tag fold it into the text as
 * "tag : message". The stack helpers read the current thread's stack, skip the innermost frames
 * and format a few of the rest. errorWithStack and logCallerStack pass that text to error.
 */
package com.norraVik.misc;

import android.annotation.SuppressLint;

import com.helper.logging.LegacyLog;
import com.tencent.mars.xlog.Log;

public class Logger2 {
    /**
     * Gates only LogConfigurator. In the default branch android.util.Log is written even when this
     * is false.
     */
    public static boolean enabled = true;

    private static boolean useLegacyLog = false;
    /**
     * If both flags were set, xlog would win, because each method tests useXlog first.
     */
    private static boolean useXlog = false;

    public static void verbose(String tag, String message) {}

    public static void debug(String tag, String message) {
        if (useXlog) {
            Log.d("zallarix_inc", tag + " : " + message);
        } else if (useLegacyLog) {
            LegacyLog.debug("zallarix_inc", tag + " : " + message);
        } else {
            if (enabled) {
                LogConfigurator.logDebug(tag, message);
            }
            android.util.Log.d("zallarix_inc", tag + " : " + message);
        }
    }

    public static void info(String tag, String message) {
        if (useXlog) {
            Log.i("zallarix_inc", tag + " : " + message);
        } else if (useLegacyLog) {
            LegacyLog.info("zallarix_inc", tag + " : " + message);
        } else {
            if (enabled) {
                LogConfigurator.logInfo(tag, message);
            }
            android.util.Log.i("zallarix_inc", tag + " : " + message);
        }
    }

    public static void warn(String tag, String message) {
        if (useXlog) {
            Log.w("zallarix_inc", tag + " : " + message);
        } else if (useLegacyLog) {
            LegacyLog.warn("zallarix_inc", tag + " : " + message);
        } else {
            if (enabled) {
                LogConfigurator.logWarn(tag, message);
            }
            android.util.Log.w("zallarix_inc", tag + " : " + message);
        }
    }

    public static void error(String tag, String message) {
        if (useXlog) {
            Log.e("zallarix_inc", tag + " : " + message);
        } else if (useLegacyLog) {
            LegacyLog.error("zallarix_inc", tag + " : " + message);
        } else {
            if (enabled) {
                LogConfigurator.logError(tag, message);
            }
            android.util.Log.e("zallarix_inc", tag + " : " + message);
        }
    }

    public static void wtf(String tag, String message) {}

    public static void trace(String tag, String message) {}

    public static void verbose(String message) {}

    public static void debug(String message) {
        if (useXlog) {
            Log.d("zallarix_inc", message);
        } else if (useLegacyLog) {
            LegacyLog.debug("zallarix_inc", message);
        } else {
            if (enabled) {
                // The single-argument overloads pass an empty tag to LogConfigurator and send the
                // bare message to the other backends.
                LogConfigurator.logDebug("", message);
            }
            android.util.Log.d("zallarix_inc", message);
        }
    }

    public static void info(String message) {
        if (useXlog) {
            Log.i("zallarix_inc", message);
        } else if (useLegacyLog) {
            LegacyLog.info("zallarix_inc", message);
        } else {
            if (enabled) {
                LogConfigurator.logInfo("", message);
            }
            android.util.Log.i("zallarix_inc", message);
        }
    }

    public static void warn(String message) {
        if (useXlog) {
            Log.w("zallarix_inc", message);
        } else if (useLegacyLog) {
            LegacyLog.warn("zallarix_inc", message);
        } else {
            if (enabled) {
                LogConfigurator.logWarn("", message);
            }
            android.util.Log.w("zallarix_inc", message);
        }
    }

    public static void error(String message) {
        if (useXlog) {
            Log.e("zallarix_inc", message);
        } else if (useLegacyLog) {
            LegacyLog.error("zallarix_inc", message);
        } else {
            if (enabled) {
                LogConfigurator.logError("", message);
            }
            android.util.Log.e("zallarix_inc", message);
        }
    }

    /**
     * msg becomes the tag and the stack text becomes the message, giving "msg : " followed by the
     * frame lines.
     */
    public static void errorWithStack(String msg) {
        Logger2.error(msg, Logger2.callerStackTrace());
    }

    public static void logCallerStack() {
        error(callerStackTrace());
    }

    public static String callerStackTrace() {
        String stackInfo = "";

        // Frames 0 to 2 are skipped and frames 3 to 7 reported, so at most five lines, each
        // starting with a newline, such as "stack[3]：clsName=..., method=..., line=...". A stack
        // of three or fewer entries yields "".
        final int onlyFirstN = 8;
        final int skipFirst = 3;

        final StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null || stacks.length == 0) {
            return stackInfo;
        }

        StringBuilder sb = new StringBuilder();
        int upperOffset = stacks.length > onlyFirstN ? onlyFirstN : stacks.length;

        for (int i = skipFirst; i < upperOffset; ++i) {
            StackTraceElement ste = stacks[i];
            sb.append("\n").append("stack[").append(String.valueOf(i)).append("]：").append("clsName=")
                    .append(ste.getClassName())
                    .append(", method=")
                    .append(ste.getMethodName())
                    .append(", line=")
                    .append(ste.getLineNumber());
        }
        stackInfo = sb.toString();
        return stackInfo;
    }


    /**
     * String.format is called without an explicit Locale, so %d follows the default locale.
     */
    @SuppressLint("DefaultLocale")
    public static String appendCallerStack(String original) {
        String result = original;

        // Skips one frame more than callerStackTrace and appends frames 4 to 8 to original as
        // lines "Class(method, line)". With four or fewer stack entries, original comes back
        // unchanged.
        final int onlyFirstN = 9;
        final int skipFirst = 4;

        final StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null || stacks.length == 0) {
            return result;
        }

        StringBuilder sb = new StringBuilder(original);
        int upperOffset = onlyFirstN > stacks.length ? stacks.length : onlyFirstN;

        for (int i = skipFirst; i < upperOffset; ++i) {
            sb.append(String.format("\n%s(%s, %d)", stacks[i].getClassName(), stacks[i].getMethodName(), stacks[i].getLineNumber()));
        }

        result = sb.toString();
        return result;
    }

    public static void error(String tag, Throwable t) {
        // The throwable is rendered by StringUtils.stackTraceToString and passed through
        // StringUtils.firstLines with a limit of 10, then routed like error(tag, message).
        String msg = StringUtils.firstLines(StringUtils.stackTraceToString(t), 10);

        if (useXlog) {
            Log.e("zallarix_inc", tag + " : " + msg);
        } else if (useLegacyLog) {
            LegacyLog.error("zallarix_inc", tag + " : " + msg);
        } else {
            if (enabled) {
                LogConfigurator.logError(tag, msg);
            }
            android.util.Log.e("zallarix_inc", tag + " : " + msg);
        }
    }

    public static void warn(String tag, Throwable t) {
    }
}
