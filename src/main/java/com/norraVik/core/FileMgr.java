/*
 * Builds and looks up the app's folder tree, on external storage when it is mounted and otherwise
 * under the data directory. The constructor creates the main folder and each global folder from
 * CCMacro's key/value array, recording them in m_table. initUserPath later adds a folder for each
 * user and maps every per-user key to a path inside it, after which getPath returns those paths.
 * Static helpers check, create, delete, clear and copy files, and the instance also owns the
 * log-to-file recorder and reports free space.
 */
package com.norraVik.core;

import android.os.Environment;
import android.os.StatFs;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCLogToFile;
import com.norraVik.misc.CCMacro;
import com.norraVik.misc.HashList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class FileMgr {

    private static final String MAIN_FOLDER = "inccc";

    private static final String HIDE_FOLDER_NAME = ".nomedia";

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes (20 MiB); the product fits in int before it is widened
     * to long.
     */
    public static final long RESERVED_SPACE = 20 * 1024 * 1024;

    /**
     * Key to full folder path; global entries come from the constructor and per-user ones from
     * initUserPath, which overwrite a global entry with the same key.
     */
    private HashMap<String, String> m_table = null;

    /**
     * Per-user key to a folder name relative to the user's folder, kept in array order.
     */
    private HashList<String, String> m_IDdir = null;

    private String m_rootPath = null;

    private String m_path = null;

    /**
     * log 输出到文本
     */
    private CCLogToFile m_log2file;


    public FileMgr() {

        boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        m_table = new HashMap<String, String>();
        m_IDdir = new HashList<String, String>();
        initIDMap();
        File _dir;

        if (sdCardExit) {
            _dir = Environment.getExternalStorageDirectory();
        } else {
            _dir = Environment.getDataDirectory();
        }

        m_rootPath = _dir.getPath();
        m_path = _dir.getPath() + File.separator + MAIN_FOLDER + File.separator;
        // creatFolder uses mkdir, so only this last level is made; its parent is the storage root
        // and already exists.
        creatFolder(m_path);

        String _key = null;
        // Even indexes hold keys and odd indexes hold folder names, e.g. {"K","d"} creates
        // m_path+"d" and maps K to it.
        for (int i = 0; i < CCMacro.FILE_PATHS_EVEN_KEY_ODD_VALUE.length; i++) {
            String _path = CCMacro.FILE_PATHS_EVEN_KEY_ODD_VALUE[i];
            if (i % 2 == 0) {
                _key = _path;
            } else {
                _path = m_path + _path;
                creatFolder(_path);
                m_table.put(_key, _path);
            }
        }

        // log to file 记录
        m_log2file = new CCLogToFile(this);
        // No user is known yet, so null is passed; initUserPath passes the email once it is known.
        m_log2file.setExceptionHandler(null);
    }

    public static boolean isFileExist(String _pathFile) {
        File file = new File(_pathFile);
        boolean _ret = file.exists() && file.isFile();
        if (_ret) {
            // An empty file is deleted and reported as absent, so a zero-byte leftover never
            // counts as present.
            if (file.length() == 0) {
                _ret = false;
                file.delete();
            }
        }

        return _ret;
    }

    public static boolean isDirExist(String _path) {
        File file = new File(_path);
        return file.exists() && file.isDirectory();
    }

    public void onCCQuite() {
        m_log2file.onFinish();
    }

    public String getPath(String _id) {
        return m_table.get(_id);
    }

    public String getIDdir(String _id) {
        return m_IDdir.get(_id);
    }

    public String getRootPath() {
        return m_rootPath;
    }

    public void initUserPath(String _email) {
        // An empty email leaves the per-user keys unmapped; a null one would throw.
        if (_email.length() == 0) {
            return;
        }

        CCLog.d("initUserPath " + _email);

        String _userpath = getPath("USER") + _email + File.separator;
        creatFolder(_userpath);

        String _key;
        String _path;

        int _size = m_IDdir.size();

        // For each per-user key, path = user folder + its relative name; the folder is made on
        // disk and the path is written to m_table.
        for (int i = 0; i < _size; i++) {
            _key = m_IDdir.keyAt(i);
            _path = _userpath + m_IDdir.getAt(i);
            creatFolder(_path);
            m_table.put(_key, _path);
        }

        // 推头和聊天图片，语音不要入MediaStore
        String _headPath = getPath("U_HEAD");
        // creatFolder makes .nomedia as a directory inside each of these folders.
        creatFolder(_headPath + HIDE_FOLDER_NAME);

        String _imgPath = getPath("U_IMG");
        creatFolder(_imgPath + HIDE_FOLDER_NAME);

        String _audPath = getPath("U_AUD");
        creatFolder(_audPath + HIDE_FOLDER_NAME);

        m_log2file.setExceptionHandler(_email);
    }

    public void setExceptionHandlerDigitID(String _digitID) {
        if (_digitID == null || _digitID.equals("")) {
            return;
        }
        String s;
        // One leading $ is dropped, e.g. "$12345" becomes "12345".
        if (_digitID.startsWith("$"))
            s = _digitID.substring(1);
        else s = _digitID;
        // 记录崩溃日志信息
        m_log2file.setExceptionHandlerDigitID(s);

    }

    private void initIDMap() {
        String _key = null;
        for (int i = 0; i < CCMacro.USER_FILE_PATHS_EVEN_KEY_ODD_VALUE.length; i++) {
            String _path = CCMacro.USER_FILE_PATHS_EVEN_KEY_ODD_VALUE[i];
            if (i % 2 == 0) {
                _key = _path;
            } else {
                m_IDdir.append(_key, _path);
            }
        }
    }

    public static void creatFolder(String folder) {
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    public static void deleteFileOrDir(String _fn) {
        File file = new File(_fn);
        deleteFileInner(file);
    }

    /**
     * Depth-first: children are deleted first because File.delete fails on a non-empty directory.
     */
    private static void deleteFileInner(File _file) {
        if (_file.exists() == false) {
            return;
        }

        if (_file.isFile()) {
            _file.delete();
        } else if (_file.isDirectory()) {
            File[] fa = _file.listFiles();
            if (fa != null) {
                for (int i = 0; i < fa.length; i++) {
                    deleteFileInner(fa[i]);
                }
            }
            _file.delete();
        }
    }

    /**
     * Only direct children are deleted; a subdirectory that still has content stays, since delete
     * fails on it.
     */
    public static void cleanFolder(String _path) {
        File _file = new File(_path);
        if (!_file.exists() || !_file.isDirectory()) {
            return;
        }

        File[] _list = _file.listFiles();
        if (_list != null) {
            for (File _f : _list) {
                _f.delete();
            }
        }
    }

    public static void copyFile(File _fromFile, File _toFile, boolean _rewrite) {
        if (!_fromFile.exists() || !_fromFile.isFile() || !_fromFile.canRead()) {
            return;
        }

        if (!_toFile.getParentFile().exists()) {
            _toFile.getParentFile().mkdirs();
        }

        // An existing target is replaced only when _rewrite is true; otherwise the copy is
        // skipped.
        if (_toFile.exists() && _rewrite) {
            _toFile.delete();
        } else if (_toFile.exists()) {
            return;
        }

        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {

            fosfrom = new FileInputStream(_fromFile);
            fosto = new FileOutputStream(_toFile);
            byte[] bt = new byte[1024];
            int c;
            // read returns -1 at end of file, which ends the loop.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); // 将内容写到新文件当中
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy removes the partial target; each stream is closed in its own try so
            // that one failing close doesn't skip the other.
            _toFile.delete();
        } finally {
            try {
                if (fosfrom != null) fosfrom.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fosto != null) fosto.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CCLogToFile getLogToFileMgr() {
        return m_log2file;
    }

    /**
     * 剩余磁盘空间
     */
    public long getFreeSpaceSize() {
        StatFs _st = new StatFs(m_rootPath);
        // Both counts are held in long before multiplying: e.g. 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, which is past int's maximum.
        long _blockCount = _st.getAvailableBlocks();
        long _blockSize = _st.getBlockSize();
        return (_blockCount * _blockSize);
    }
}
