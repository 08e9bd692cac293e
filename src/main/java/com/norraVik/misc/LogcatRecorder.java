/*
 * Runs at most one logcat process that writes the main buffer, filtered to one tag and
 * timestamped, into a per-day file under the given directory. The state is static, so there is one
 * recorder per process.
 */
package com.norraVik.misc;

import java.io.File;
import java.util.Date;

class LogcatRecorder {
    private static boolean logging = false;
    private static Process logProcess = null;

    public static void stop() {
        if (logProcess != null) {
            logProcess.destroy();
            logProcess = null;
        }
        logging = false;
    }

    public static void start(String logDir) {
        // A second start while logging is ignored, even with a different directory; call stop
        // first to switch.
        if (logging) {
            return;
        }
        logging = true;
        if (logProcess != null) {
            logProcess.destroy();
        }
        Date currentDate = new Date(System.currentTimeMillis());
        // %tC plus %ty yields a four-digit year, followed by month and day, so the file name
        // changes once per day.
        String logFileName = String.format("log_%1$tC%1$ty-%1$tm-%1$td.log", currentDate);
        File file = new File(logDir, logFileName);
        // -s silences every tag except zallarix_inc.
        String logCmd = "logcat -b main -f " + file.getAbsolutePath() + " -v time -s zallarix_inc";
        try {
            logProcess = Runtime.getRuntime().exec(logCmd);
        } catch (Exception e) {
            // Resetting the flag lets a later start retry after exec fails.
            logging = false;
        }
    }
}
