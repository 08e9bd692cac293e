package com.zallarix.pushservice.sdk.shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers and process-wide state of the push sdk.
 */
public class Misc {
    /** Package whose push service this app uses, as announced by SERVICE_START_SIGNAL. */
    public static String PACKAGE = null;
    /** Class names of this app's services, read once from the package info. */
    public static List<String> SERVICE_COMPONENTS = null;

    /**
     * Model of the device, sent in the MQTT user name.
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getLocalVersionString(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Absolute paths of all files (not directories) under dir.
     */
    public static List<String> listFileRecursive(File dir) {
        List<String> list = new ArrayList<String>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    list.addAll(listFileRecursive(child));
                } else {
                    list.add(child.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * MD5 of the file as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileMD532(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readStringFromFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("utf-8");
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file's content with the UTF-8 text. False when text is null or writing fails.
     */
    public static boolean writeStringToFile(File file, String text) {
        if (text == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(text.getBytes("utf-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
