/*
 * Loads a native library at class initialization; ConvertFile, given source and destination paths,
 * runs in native code.
 */
package com.zallarix.dyconvertfilesdk;

public class ConvertMediaFileApi {

    public native int ConvertFile(String sourcePath, String destPath);

    static {
        try {
            System.loadLibrary("dyconvertmediafilesdk");
        } catch (Exception e) {
            e.toString();
        }
    }
}
