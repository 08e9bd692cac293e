/*
 * Builds file names that don't collide with files already in a directory, splits names at their
 * last dot, and tells images and videos apart by a case-insensitive suffix check.
 */
package com.norraVik.misc;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Returns a name, not a path. The original is tried first, then a counter goes before the
     * extension: "a.txt" becomes "a (1).txt", then "a (2).txt", until no such file exists. "notes"
     * becomes "notes (1)", and ".bashrc", whose base is empty, becomes ".bashrc(1)". An empty
     * directory or name returns fileName unchanged.
     */
    public static String uniqueFileName(String directory, String fileName) {
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        String[] parts = splitExtension(fileName);

        String candidate = (parts[0] + parts[1]);
        File f = new File(directory, candidate);
        int i = 1;

        while (f.exists()) {
            if (TextUtils.isEmpty(parts[0])) {
                candidate = parts[1] + "(" + i + ")";
            } else {
                candidate = parts[0] + " (" + i + ")" + parts[1];
            }
            f = new File(directory, candidate);
            ++i;
        }

        return candidate;
    }

    public static String getFileName(String path) {
        String fileName = "";
        // Without a separator the result is empty, not the whole path, and a trailing separator
        // also yields "".
        int idx = path.lastIndexOf(File.separator);
        if (idx < 0) {
            return fileName;
        }
        fileName = path.substring(idx + 1, path.length());
        return fileName;
    }

    public static String[] splitExtension(String fileName) {
        // The extension keeps its dot, and only the last dot counts: "a.tar.gz" splits into
        // "a.tar" and ".gz".
        int index = fileName.lastIndexOf(".");

        if (index < 0) {
            return new String[]{fileName, ""};
        } else {
            return new String[]{fileName.substring(0, index), fileName.substring(index)};
        }
    }

    private static boolean endsWithAny(String fileName, String... endings) {
        if (TextUtils.isEmpty(fileName) || endings == null) {
            return false;
        }

        // Only the file name is lowercased, so each ending passed in must already be lowercase.
        String processedFileName = fileName.toLowerCase();

        for (String ending : endings) {
            if (processedFileName.endsWith(ending)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isImageFile(String fileName, boolean includeGif) {
        if (includeGif) {
            return endsWithAny(fileName, ".jpg", ".png", ".bmp", ".gif", ".jpeg");
        } else {
            return endsWithAny(fileName, ".jpg", ".png", ".bmp", ".jpeg");
        }
    }

    public static boolean isImageFileIncludingGif(String fileName) {
        return isImageFile(fileName, true);
    }

    public static boolean isVideoFile(String fileName) {
        return endsWithAny(fileName, ".3gp", ".asf", ".avi", ".m4u", ".m4v", ".mov", ".mp4", ".mpeg", ".mpg", ".mpg4", ".wmv");
    }
}
