package com.norraVik.misc;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File types by file-name extension: the MIME type handed to a viewer app, installable packages,
 * and the image types the file server previews through its image preview page.
 */
public class FileTypeUtil {

    private static final String[] PREVIEW_IMAGE_TYPES = {"jpg", "jpeg", "png", "bmp", "gif"};

    /**
     * Lower-case extension without the dot; "" when the name has none.
     */
    private static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        if (dot <= slash || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isApk(String path) {
        return "apk".equals(getExtension(path));
    }

    /**
     * Unknown extensions give "*&#47;*", so the system offers every app.
     */
    public static String getMimeType(String path) {
        String ext = getExtension(path);
        String type = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null && "apk".equals(ext)) {
            type = "application/vnd.android.package-archive";
        }
        return type == null ? "*/*" : type;
    }

    public static boolean isPreviewable(String fileName) {
        String ext = getExtension(fileName);
        for (String type : PREVIEW_IMAGE_TYPES) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
