/*
 * Finds app storage directories and offers small file helpers. Directory lookups prefer the app's
 * external storage when it is mounted and fall back to internal storage, creating the folder if it
 * is missing. The card folders also get a .nomedia marker so media scanners skip their images. The
 * URI checks sort a string by its prefix into a local path, an http(s) URL or something else.
 * Every context lookup goes through xUtils' x.app().
 */
package com.zallarix.sdk.contact.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.x;

public class FileUtils {

    protected static final String basePath = null;

    /**
     * 功能：获取名片目录
     *
     * @return 名片文件夹路径
     */
    public static File getCardDir() {
        // BitmapUtils saves its compressed pictures here, as a card folder under the pictures root
        // chosen by getFilesRootDir.
        File dir = getFilesSubDir("card");
        ensureNoMediaFile(dir);
        return dir;
    }

    public static File getCardCacheDir() {
        File dir = getOrCreateDir(getCacheRootDir().toString(), "card_cache");
        ensureNoMediaFile(dir);
        return dir;
    }

    /**
     * 在目录中创建.nomedia文件，使其中的图片不显示在相册中
     */
    public static void ensureNoMediaFile(File dir) {
        File noMediaFile = new File(dir, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                // createNewFile makes the empty marker, and the stream opened afterwards writes
                // nothing. An IOException is dropped, which leaves the directory without a marker.
                noMediaFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(noMediaFile);
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public static File getFilesSubDir(String folder) {
        return getOrCreateDir(getFilesRootDir().toString(), folder);
    }

    /**
     * 功能：获取或者创建目录
     *
     * @param parent 父路径
     * @param subDir 子路径
     * @return File 目录文件
     */
    private static File getOrCreateDir(String parent, String subDir) {
        File dir = new File(parent, subDir);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned File may name a directory that
            // was not created.
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isOtherUri(String uri) {
        return !TextUtils.isEmpty(uri) && !isLocalPath(uri) && !isHttpUrl(uri);
    }

    public static boolean isLocalPath(String uri) {
        // A relative path such as "img/a.jpg" counts as non-local.
        return uri != null && (uri.startsWith(File.separator) || uri.startsWith("file://"));
    }

    public static boolean isHttpUrl(String uri) {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    protected static File getCacheRootDir() {
        // Tries the app's external cache dir first, then a path built under external storage. The
        // internal cache is used when that cannot be created or external storage is not mounted.
        if (isExternalStorageMounted()) {
            File cache = x.app().getExternalCacheDir();
            if (cache == null) {
                cache = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                        + x.app().getPackageName() + "/cache");
                if (!cache.exists() && !cache.mkdirs())
                    cache = x.app().getCacheDir();
            }
            return cache;
        } else {
            return x.app().getCacheDir();
        }
    }

    /**
     * 功能：获取文件根目录
     *
     * @return 文件根路径
     */
    protected static File getFilesRootDir() {
        // Same order as getCacheRootDir but based on the external Pictures dir. When the built
        // path cannot be created, it falls back to the internal files dir.
        if (isExternalStorageMounted()) {
            File files = x.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (files == null) {
                files = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                        + x.app().getPackageName() + "/files");
                if (!files.exists()) {
                    if (!files.mkdirs()) {
                        files = x.app().getFilesDir();
                    }
                }
            }
            return files;
        } else {
            return x.app().getFilesDir();
        }
    }

    /**
     * 功能：SD卡是否已挂载
     *
     * @return 已挂载返回真，否则返回假
     */
    public static Boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so read-only media is treated as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 功能：判断文件是否存在
     *
     * @param filePath 文件路径
     * @return 存在则返回真，否则返回假
     */
    public static boolean fileExists(String filePath) {
        // filePath must not be null, because new File(null) throws NullPointerException.
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 功能：删除文件
     *
     * @param strFile 文件路径
     * @return 成功与否
     */
    public static boolean deleteFile(String strFile) {
        File file = new File(strFile);
        // Directories and missing paths return false without deleting anything.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除文件，可以是目录文件
     *
     * @param file 要删除的文件或目录
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists())
            return;
        if (file.isDirectory()) {
            // Children are deleted first because File.delete only removes an empty directory.
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * 复制文件
     *
     * @param destDir    目标目录
     * @param sourceFile 源文件
     */
    public static void copyFileInto(File destDir, File sourceFile) {
        if (null == sourceFile || !sourceFile.exists()) {
            return;
        }

        // The copy keeps the source name inside destDir and replaces any file of that name.
        // destDir is not created here, so it must already exist.
        File newFile = new File(destDir.getAbsolutePath(), sourceFile.getName());
        if (newFile.exists()) {
            newFile.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];
            int len;
            // Writes only len bytes from each read, so a short final chunk is not padded.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A failed copy is only printed, so a partially written file can remain in destDir.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
