/*
 * Declares a single predicate that decides whether a log file is accepted.
 */
package com.zallarix.video.xlog.file.filter;

import java.io.File;

public interface LogFileFilter {
    boolean accept(File logFile);
}
