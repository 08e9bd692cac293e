/*
 * Accepts a log file only when its current length in bytes is strictly greater than the configured
 * maximum.
 */
package com.zallarix.video.xlog.file.filter;

import java.io.File;

public class FileSizeFilter implements LogFileFilter {
    private long maxSize;

    public FileSizeFilter(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean accept(File logFile) {
        return logFile.length() > maxSize;
    }

}
