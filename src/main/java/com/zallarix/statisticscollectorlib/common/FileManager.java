/*
 * Derives the storage paths for statistics data. It uses the service's external files directory,
 * or the internal files directory when that is null, and builds a Data and a Misc folder path
 * under it. Each path ends in a separator, so callers append file names directly. The constructor
 * needs a live service context.
 */
package com.zallarix.statisticscollectorlib.common;

import com.zallarix.statisticscollectorlib.core.StatisticsService;
import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.io.File;

/**
 * 数据文件管理
 */
public class FileManager {
    private String baseDir;
    private String dataDir;
    private String miscDir;

    public FileManager(StatisticsService service) {
        File directory = service.getExternalFilesDir(null);
        if (directory == null) {
            directory = service.getFilesDir();
        }
        this.baseDir = directory.getPath();
        dataDir = this.baseDir + File.separator + "StatisticsCollector" + File.separator + "Data" + File.separator;
        miscDir = this.baseDir + File.separator + "StatisticsCollector" + File.separator + "Misc" + File.separator;
        // Only the Data folder is created here, and the result is ignored.
        FileManager.createDirIfNotExists(dataDir);
        LogUtil.logInfo("FileMgr, init, dir=" + baseDir);
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getMiscDir() {
        return miscDir;
    }

    /**
     * Returns true when something already exists at the path, even a plain file, or when mkdirs
     * created it along with any missing parents; otherwise it returns false.
     */
    public static boolean createDirIfNotExists(final String path) {
        File dir = new File(path);
        if (dir.exists())
            return true;
        if (dir.mkdirs())
            return true;
        return false;
    }
}
