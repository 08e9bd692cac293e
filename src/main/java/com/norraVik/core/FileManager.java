/*
 * Lays out the app's storage. The constructor picks a root: external storage when mounted,
 * otherwise the context's files directory or the data directory. It creates an "inccc" folder
 * there, plus one subfolder for each key/path pair in ServerUrls.DIR_PATHS, and records each in
 * pathMap. User subfolder names from ServerUrls.UPLOAD_DIR_PATHS are read first into cache;
 * initUserPath later creates them under USER/<email>/ and puts them in pathMap, replacing entries
 * with the same key. Static helpers check, create, delete, clear and copy files, and a
 * LogFileManager built from this instance handles log and crash output.
 */
package com.norraVik.core;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.norraVik.misc.HashList;
import com.norraVik.misc.LogFileManager;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Builds the app's directory tree under external storage, or under the app's files directory
 * when no card is mounted, and maps keys to paths.
 */
public class FileManager {

    private String rootPath;
    private String appPath;
    private String cachedHeadPath;
    /**
     * Key to absolute directory path, filled by the constructor and extended or overwritten by
     * initUserPath.
     */
    private HashMap<String, String> pathMap = new HashMap<>();
    /**
     * Key to user-relative subfolder name, read by getValue and walked by index in initUserPath.
     */
    private HashList<String, String> cache = new HashList<>();

    private LogFileManager storage;

    /**
     * Without a context, an unmounted card falls back to the system data directory instead of the
     * app's files directory.
     */
    public FileManager() {
        this(null);
    }

    public FileManager(Context context) {
        boolean isExternalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // Runs first so the user subfolder names are ready; it does not depend on the root chosen
        // below.
        this.initKeyMap();

        File root;
        if (isExternalStorageAvailable) {
            root = Environment.getExternalStorageDirectory();
        } else {
            root = context != null ? context.getFilesDir() : Environment.getDataDirectory();
        }

        this.rootPath = root.getPath();
        // appPath ends with a separator, so each DIR_PATHS entry is appended as is: an entry "x/"
        // becomes <root>/inccc/x/.
        this.appPath = root.getPath() + File.separator + "inccc" + File.separator;
        FileManager.ensureDir(this.appPath);

        String tagPath, key = null;

        int len = ServerUrls.DIR_PATHS.length;

        // 数组按 key, 路径 成对存放
        for (int i = 0; i < len; i++) {
            tagPath = ServerUrls.DIR_PATHS[i];
            // Odd indices hold paths, and even indices hold the key for the path that follows, so
            // [K, p] maps K to appPath + p; a trailing unpaired key is never stored.
            if (i % 2 != 0) {
                tagPath = this.appPath + tagPath;
                // ensureDir makes only the last level, so a nested entry is created only if its
                // parent was created earlier in the array.
                FileManager.ensureDir(tagPath);
                this.pathMap.put(key, tagPath);
            } else {
                key = tagPath;
            }
        }

        // Built last because it receives this fully initialised manager; the crash tag stays null
        // until initUserPath sets the user's email.
        this.storage = new LogFileManager(context, this);

        this.storage.setCrashTag((String) null);
    }

    /**
     * Besides reporting, deletes a zero-length file at the path, so later checks see it as absent;
     * directories and missing paths return false and nothing is removed.
     */
    public static boolean isFileNonEmpty(String path) {
        File file = new File(path);
        boolean exist = file.exists() && file.isFile();
        if (exist && file.length() == 0) {
            file.delete();
            return false;
        }
        return exist;
    }

    /**
     * return whether a non-empty file exists in path
     */
    public static boolean fileExists(String path) {
        // Same test as isFileNonEmpty but leaves a zero-length file in place.
        File file = new File(path);
        boolean flag = file.exists() && file.isFile();
        if (flag && file.length() == 0) {
            return false;
        }
        return flag;
    }

    public void release() {
        this.storage.logDeviceInfo();
    }

    /**
     * 根据KEY，获得目录路径
     *
     * @param key 关键字
     * @return 路径
     */
    public String getPath(String key) {
        // Returns null for an unknown key; user keys resolve only after initUserPath has run.
        return this.pathMap.get(key);
    }

    /**
     * 附件图片的本地缓存路径：预览下载后按文件ID存在U_DOWNLOAD下
     */
    public String getLocalPath(String fileId) {
        // No separator is inserted, so the stored path must end in one: id "42" gives
        // <U_DOWNLOAD>42.png.
        return getPath("U_DOWNLOAD") + fileId + ".png";
    }

    /**
     * 根据关键字，获得用户子目录的相对路径
     */
    public String getValue(String key) {
        return this.cache.get(key);
    }


    /**
     * 根路径，就是存储卡的路径
     */
    public String getRootPath() {
        return this.rootPath;
    }

    /**
     * 头像保存路径,没有"/",例: /mnt/sdcard/inccc/image/head
     */
    public String getHeadPath() {
        // Computed once and then reused; the path is cached even if ensureDir could not create it.
        if (TextUtils.isEmpty(cachedHeadPath)) {
            cachedHeadPath = appPath + "image/head";
            FileManager.ensureDir(cachedHeadPath);
        }
        return cachedHeadPath;
    }

    /**
     * 初始化以_email为名的用户目录
     * 如果用户目录文件夹_email为名的不存在，则新建，并设置其下各子目录路径
     * 成功返回0，creatFolder == fail 返回1，  _email == null 返回 2
     */
    public int initUserPath(String email) {
        // An empty email returns 2 before anything is created.
        if (0 == email.length()) {
            Logger2.error("FileMgr initUserPath _email == null!");
            return 2;
        }
        String userPath = this.getPath("USER") + email + File.separator;
        boolean creatStud = FileManager.ensureDir(userPath);
        // When the user folder cannot be made, no subfolders are registered and the crash tag is
        // left unchanged.
        if (false == creatStud) {
            Logger2.error("FileMgr initUserPath creatFolder == fail !");
            return 1;
        }
        //创建子目录
        int c = this.cache.size();

        // Each cache entry becomes <USER>/<email>/<name> and replaces that key in pathMap, so
        // later getPath calls resolve to this user's folders.
        for (int i = 0; i < c; i++) {
            String key = this.cache.keyAt(i);

            String path = userPath + this.cache.getAt(i);
            FileManager.ensureDir(path);

            this.pathMap.put(key, path);
        }

        File file;
        // Empty .nomedia markers, which the media scanner skips past, go into the head, image,
        // audio and call-record folders; an IOException skips the remaining markers but the method
        // still returns 0.
        try {
            file = new File(this.getPath("U_HEAD"), ".nomedia");
            file.createNewFile();

            file = new File(this.getPath("U_IMG"), ".nomedia");
            file.createNewFile();

            file = new File(this.getPath("U_AUD"), ".nomedia");
            file.createNewFile();

            file = new File(this.getPath("U_RECORD_CALL"), ".nomedia");
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Crash logs are tagged with the user only after the folders exist.
        this.storage.setCrashTag(email);

        // create success
        return 0;
    }

    public void initStorage(Context context, String email) {
        // A null or empty email leaves the storage's user name untouched.
        if (!TextUtils.isEmpty(email)) {
            this.storage.setUserName(context, email);
        }
    }

    /**
     * UPLOAD_DIR_PATHS alternates key and relative name; each odd entry is appended under the key
     * at the index before it, so [K, n] stores K to n.
     */
    private void initKeyMap() {

        String key = null;
        String tag;
        int len = ServerUrls.UPLOAD_DIR_PATHS.length;

        for (int i = 0; i < len; i++) {
            tag = ServerUrls.UPLOAD_DIR_PATHS[i];

            if (i % 2 != 0) {
                this.cache.append(key, tag);
            } else {
                key = tag;
            }
        }
    }

    /**
     * 确定路径, 若不存在则创建
     */
    public static boolean ensureDir(String srcStrPath) {

        File srcPath = new File(srcStrPath);//指定文件目录
        File cacheFolder = srcPath.getParentFile();
        boolean flag = false;

        // 如果已存在,则无需创建,直接成功返回
        if (srcPath.exists()) {
            // Any existing entry counts, including a plain file, so true does not prove a
            // directory.
            return true;
        }

        // 父目录中已有同名项时不创建, 返回失败
        if (cacheFolder != null) {
            // Reached only when exists() was false; if the parent listing still holds the name,
            // false is returned without trying to create it.
            String[] list = cacheFolder.list();
            if (null != list) {
                for (int i = 0; i < list.length; i++) {
                    String name = list[i];
                    if (name.equals(srcPath.getName())) {
                        flag = false;
                        return flag;
                    }
                }
            }
        }

        // mkdir fails when the parent is missing. Use mkdirs for nested paths.
        flag = srcPath.mkdir();

        return flag;
    }

    /**
     * 此函数与上面差异是: 可以连带着新建上级目录
     */
    public static void mkdirs(String srcStrPath) {
        // Null is ignored; mkdirs creates every missing parent, and its result is not reported.
        if (srcStrPath != null) {
            File srcPath = new File(srcStrPath);//指定文件目录

            if (!srcPath.exists()) {
                srcPath.mkdirs();
            }
        }
    }

    /**
     * 删除文件路径
     */
    public static void deleteFile(String deletePath) {
        // Paths containing history.bin are logged first; the deletion is the same for every path.
        if (deletePath.contains("history.bin")) {
            Logger2.verbose("FileMgr, delete history.bin file, and print the stack log");
        }
        deleteRecursive(new File(deletePath));
    }


    /**
     * An unlistable directory is left in place. A directory is removed after its contents.
     */
    private static void deleteRecursive(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] subfiles = f.listFiles();
                if (subfiles == null) {
                    return;
                }

                for (File subfile : subfiles) {
                    deleteRecursive(subfile);
                }

                // The emptied directory is renamed to "_" + name in the same parent and then the
                // renamed entry is deleted; if the rename does not happen, the original directory
                // is left.
                File tempFile = new File(f.getParent() + File.separator + "_" + f.getName());
                f.renameTo(tempFile);
                tempFile.delete();
            }
        }
    }

    /**
     * 清空某一个指定的文件夹的内容
     *
     * @param deletePath 文件夹路径
     */
    public static void clearDirectory(String deletePath) {
        if (deletePath != null) {
            File directory = new File(deletePath);
            if (directory.exists() && directory.isDirectory()) {
                // Only direct children go: File.delete removes files and empty subdirectories, so
                // a non-empty subdirectory stays with its contents.
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 复制文件:
     *
     * @param srcFile  源文件
     * @param destFile 目标复制到的文件
     * @param cleanUp  是否需要先删除已存在的目标文件
     */
    public static void copyFile(File srcFile, File destFile, boolean cleanUp) {
        // A missing, non-regular or unreadable source returns silently without touching the
        // destination.
        if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
            return;
        }
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        // Even without cleanUp an existing destination is overwritten, because FileOutputStream
        // truncates it on open.
        if (destFile.exists() && cleanUp) {
            destFile.delete();
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes writes of
            // 1024, 1024 and 452.
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Once the output is open, a failure deletes the partial destination; a failure before
            // that leaves the destination as it was.
            if (fos != null) {
                destFile.delete();
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public LogFileManager getStorage() {
        return this.storage;
    }

    public long getAvailableSize() {
        // Measures the volume that holds rootPath, so after the fallback it reports internal
        // storage.
        StatFs stat = new StatFs(this.rootPath);

        long blocks = stat.getAvailableBlocks();

        // Free bytes: 1000 available blocks of 4096 bytes give 4,096,000, and the long blocks
        // operand makes the product a long.
        long size = stat.getBlockSize() * blocks;

        return size;
    }

}
