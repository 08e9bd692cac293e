// Stand-in for XLogManager, the project's helper on top of Tencent mars xlog (not served; the
// real appender is native). initXLog opens <logDir><namePrefix>_yyyyMMdd.xlog for appending;
// Log writes one timestamped line per call into it.
package com.tencent.mars.xlog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XLogManager {
    private static BufferedWriter writer = null;

    /**
     * pubKey is the key mars would encrypt the file with; the stand-in writes plain text, so it is
     * not used. Console output always goes through android.util.Log, so consoleLogOpen is not used
     * either.
     */
    public static synchronized void initXLog(boolean consoleLogOpen, String logDir, String namePrefix, String pubKey) {
        close();
        File dir = new File(logDir);
        dir.mkdirs();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            writer = new BufferedWriter(new FileWriter(new File(dir, namePrefix + "_" + day + ".xlog"), true));
        } catch (IOException e) {
            android.util.Log.w("XLogManager", "cannot open log file in " + logDir + ": " + e.getMessage());
            writer = null;
        }
    }

    static synchronized void write(String level, String tag, String msg) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + "/" + tag + ": " + msg);
            writer.newLine();
        } catch (IOException e) {
            close();
        }
    }

    static synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    private static void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
