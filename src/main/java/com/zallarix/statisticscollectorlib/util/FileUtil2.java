/*
 * Reads and writes whole text files and creates a file together with its missing parent folders.
 * Each method catches its own IOException, logs it through LogUtil and reports failure as null or
 * false, so callers test the return value. createFileReturnFile returns a File that writeFile can
 * overwrite, and writeFile also accepts null.
 */
package com.zallarix.statisticscollectorlib.util;

import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil2 {

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static String readFileUtf8(String path) {
        File file = new File(path);
        // A missing path or a directory returns null without opening anything.
        if (file.exists() && !file.isDirectory()) {
            BufferedInputStream bis = null;

            String content;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                // The buffer is sized to the file's current length, and the bytes are read in one
                // call and decoded as UTF-8.
                byte[] buffer = new byte[(int)file.length()];
                bis.read(buffer);
                String result = new String(buffer, "utf-8");
                content = result;
                return content;
            } catch (FileNotFoundException e) {
                LogUtil.logError("FileUtil readFileToStringUTF8 FileNotFoundException");
                content = null;
                return content;
            } catch (IOException e) {
                LogUtil.logError("FileUtil  readFileToStringUTF8");
                // Falls through to the return after the finally block, so an IOException also
                // gives null.
                content = null;
            } finally {
                // Runs on every path, including the returns inside try and catch, so the stream is
                // closed whenever it was opened.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        LogUtil.logError("FileUtil readFileToStringUTF8 IOException");
                    }
                }

            }

            return content;
        } else {
            return null;
        }
    }

    public static File createFileReturnFile(String logdir) {
        File file = null;

        try {
            file = new File(logdir);
            if (file.exists()) {
                // An existing directory at this path gives null. An existing regular file is
                // returned as it is, without truncating it.
                if (!file.isFile()) {
                    file = null;
                }
            } else {
                file = ensureFile(file);
            }
        } catch (IOException e) {
            LogUtil.logError("FileUtil createFileReturnFile IOException");
            file = null;
        }

        return file;
    }

    @Nullable
    private static File ensureFile(File file) throws IOException {
        File result = null;
        File parentDir = file.getParentFile();
        // A parent that already exists, or a bare name with no parent, goes straight to
        // createNewFile.
        if (parentDir != null && !parentDir.exists()) {
            boolean b = parentDir.mkdirs();
            if (b) {
                b = file.createNewFile();
                // createNewFile returns false if the file already exists by now, and that case
                // also gives null.
                result = b?file:null;
            } else {
                result = null;
            }
        } else {
            result = file.createNewFile()?file:null;
        }

        return result;
    }

    public static boolean writeFile(File file, String jsonContent) {
        boolean result = false;

        if (file == null) {
            // A null file, such as a failed createFileReturnFile result, returns false without
            // writing.
            result = false;
        } else {
            BufferedWriter bufferedWriter = null;
            try {
                // The false flag truncates the file, so the new content replaces the old.
                bufferedWriter = new BufferedWriter(new FileWriter(file, false));
                bufferedWriter.write(jsonContent);
                bufferedWriter.flush();
                result = true;
            } catch (IOException e) {
                LogUtil.logError("FileUtil writeStringToFileByFile IOException");
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e2) {
                        LogUtil.logError("FileUtil writeStringToFileByFile IOException");
                    }
                }
            }
        }
        return result;
    }
}
