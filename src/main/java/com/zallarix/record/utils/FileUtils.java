/*
 * Readies a path for writing by deleting any existing file and creating missing parent
 * directories; it returns false only when those directories cannot be created.
 */
package com.zallarix.record.utils;

import java.io.File;

public class FileUtils {

    public static boolean prepareFile(File saveFile) {

        if (saveFile.exists()) {
            saveFile.delete();
        }

        if (!saveFile.getParentFile().exists()) {
            if (!saveFile.getParentFile().mkdirs()) {
                return false;
            }
        }

        return true;
    }

    public static boolean prepareFile(String saveFile) {

        return prepareFile(new File(saveFile));
    }
}
