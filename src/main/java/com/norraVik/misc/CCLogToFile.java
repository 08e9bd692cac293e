/*
 * Captures this app's logcat output into a tmp file and rotates it into one log file per day,
 * keeping the newest 30. It also installs a default uncaught-exception handler that moves tmp into
 * a crash file, whose name carries the user's mail and id, and writes a report keyed by the MD5 of
 * the stack trace. Later calls upload crash files to an FTP folder per user, deleting each one
 * once uploaded. Each MD5 not yet on the server is posted as a chat message to a feedback group.
 * getCrashInfoFromCC must run at login so the crash report can read back the user name, digit id
 * and version.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.os.Build;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgMgrBG;
import com.norraVik.core.CoService;
import com.norraVik.core.FileMgr;
import com.norraVik.objects.CCobject;
import com.norraVik.protocol.NsSendChat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 将Log保存到文件, 并且追踪崩溃
 */
public class CCLogToFile {
    public static final int TEST_COGROUP_ID = 12298; // 内部反馈助手12298
    public static final int OFFICAL_COGROUP_ID = 12298;

    /**
     * Unlike the two constants above it, this is mutable, and it is the group id that
     * handleCrashStackTraceIfExistNewMD5 sends reports to.
     */
    public static int FEEDBACK_GROUP_ID = 12298;

    /**
     * The limit is checked against content.length(), so it counts UTF-16 chars, and longer reports
     * are cut to this many chars plus "\n...".
     */
    public static final int MSG_CONTENT_MAX_BYTES = 2000;

    /**
     * Day string in yyyy-MM-dd form. It is null until the constructor's checkRecordLogTime(true)
     * and becomes part of the daily archive name log_<day>.log.
     */
    private String m_timeRecordedForLog = null; // 用于记录日志的时间

    /**
     * The tmp file that the logcat child process writes into. It is recreated by every
     * createTmpFileForLogcat call and renamed into the crash folder by the exception handler.
     */
    File m_file = null;
    String m_path = null;
    String m_pathlog = null;
    String m_pathCrash = null;

    /**
     * Folder holding one report file per distinct stack trace, each named by the MD5 of that
     * trace.
     */
    String m_pathMD5 = null;
    /**
     * Status codes returned by ftpContainsMD5; only the value 1 makes
     * handleCrashStackTraceIfExistNewMD5 send a message.
     */
    private static final int UPLOADMD5_CONNECT_FTP_FAIL =0;//连接FTP失败
    private static final int UPLOADMD5_NOT_CONTAIN_UPLOAD_FAIL =2;//上传md5失败
    private static final int UPLOADMD5_NOT_CONTAIN_UPLOAD_SUCCESS =1;//上传md5成功
    private static final int UPLOADMD5_CONTAIN_MD5 =2;//已经包含md5了

    /**
     * Device description built in the constructor and logged both on finish and on crash.
     */
    String m_info = null;
    String m_rn = null;
    String m_fileName = null;
    /**
     * Created by the first setExceptionHandler call and reused afterwards.
     */
    MyExceptionHandler m_hander = null;
    /**
     * Handle of the running logcat child, kept so that it can be destroyed before a new one
     * starts; this way only one process writes tmp at a time.
     */
    private Process m_logcatProcess = null;

    /**
     * Connection settings passed to BugReporterFtp.SetFtp by every FTP routine in this class.
     */
    static final String FTP_HOST ="203.0.113.10";
    static final String FTP_USER ="FTP_USER";
    static final String FTP_PWD ="FTP_PASSWORD";

    /**
     * Remote root folder; crash logs go into per-user subfolders and MD5 markers go into the
     * EXCEPTION_MD5 subfolder.
     */
    static final String ANDROID_CC2 ="ccinc_an";
    static final String EXCEPTION_MD5 = "exceptionMD5";

    static final int MAX_LOG_FILE_NUM = 30;
    static final String NORMAL_LOG = "normalLog";
    /**
     * Timestamp pattern used in crash file names; clearOldLog relies on its length of 19 chars to
     * cut the timestamp out of a name.
     */
    static final String FORMAT ="yyyy_MM_dd_HH_mm_ss";
    static final int MAX_CRASH_FILE_NUM = 24;

    /**
     * File under m_path holding three lines: user name, digit id and version.
     */
    static final String CRASH_INFO_FILE_NAME = "info";
    static final String NOT_LOGIN = "not_login";


    public CCLogToFile(FileMgr _fmgr) {
        try {
            this.m_path = _fmgr.getPath("LOG");
            this.m_pathlog = _fmgr.getPath("LOG_NOR");
            this.m_pathCrash = _fmgr.getPath("LOG_CRASH");
            this.m_pathMD5 = _fmgr.getPath("MD5");

            final String fn ="tmp";
            this.m_file = new File(this.m_path + fn);

            // The day must be set before the logcat file is created. Passing false means a tmp
            // left over from an earlier run is deleted rather than archived.
            checkRecordLogTime(true);
            createTmpFileForLogcat(false, this.m_timeRecordedForLog);
            CCLog.d("CCLogToFile, 初始化logFile, 时间="+this.m_timeRecordedForLog);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Pruning runs on its own thread, so the constructor does not wait for the log folder to
        // be listed.
        new Thread(){
            @Override
            public void run(){
                cleanOldNormalLog(MAX_LOG_FILE_NUM);
            }
        }.start();

        // log硬件参数
        this.m_info
                ="Product:"+ Build.PRODUCT
                +"\nCPU_ABI:"+ Build.CPU_ABI
                +"\nTAGS:"+ Build.TAGS
                +"\nVERSION_CODES.BASE:1"
                +"\nMODEL:"+ Build.MODEL
                +"\nSDK:"+ Build.VERSION.SDK
                +"\nVERSION.RELEASE:"+ Build.VERSION.RELEASE
                +"\nDEVICE:"+ Build.DEVICE
                +"\nDISPLAY:"+ Build.DISPLAY
                +"\nBRAND:"+ Build.BRAND
                +"\nBOARD:"+ Build.BOARD
                +"\nFINGERPRINT:"+ Build.FINGERPRINT
                +"\nID:"+ Build.ID
                +"\nMANUFACTURER:"+ Build.MANUFACTURER
                +"\nUSER:"+ Build.USER;
    }

    /**
     * 检测是否更改过写log文件的时间
     * @param _needChange 检测到更改后是否同步记录的时间
     * @return boolean : true表示经过一个时间變更
     */
    public boolean checkRecordLogTime(boolean _needChange) {
        // Comparing day strings means a change is seen at most once per calendar day; a null
        // recorded day, as on the first call, also counts as a change.
        String _curTime = CCClock.getTime(CCClock.getCurrentTime(), "yyyy-MM-dd");
        boolean _isDif = false;
        if (this.m_timeRecordedForLog == null || (!this.m_timeRecordedForLog.equals(_curTime))) {
            _isDif = true;
            if(_needChange) {
                this.m_timeRecordedForLog = _curTime;
            }
        }
        return _isDif;
    }

    /**
     * 日期变更时保存旧的日志, 并重新开始记录
     */
    public void checkLogcatTmpFile() {
        // The old day is captured before checkRecordLogTime(true) overwrites it, so the tmp
        // content is archived under the day its lines were written.
        String _oldTime = m_timeRecordedForLog;
        if(checkRecordLogTime(true)) {
            CCLog.d("CCLogToFile, 检测到写log时间变更, 旧时间="+_oldTime+", 新时间="+m_timeRecordedForLog);
            createTmpFileForLogcat(true, _oldTime);
        }
    }

    /**
     * 生成正常log存档
     * @param _needSave (是否需要保存掉以前的日志)
     * @param _saveTmpTime (需要保存的文件名字)
     */
    public void createTmpFileForLogcat(boolean _needSave, String _saveTmpTime) {
        // The old logcat child is stopped first so it no longer writes into tmp while tmp is moved
        // or deleted.
        if (this.m_logcatProcess != null) {
            this.m_logcatProcess.destroy();
            this.m_logcatProcess = null;
        }
        // An archive is made only when requested and when a day name is available; otherwise the
        // old tmp content is discarded below.
        if (_needSave && _saveTmpTime != null && !_saveTmpTime.equals("")) {
            saveTmpFileForLogcat(_saveTmpTime);
        }

        // Whatever tmp holds at this point is deleted, so logcat always starts on an empty file.
        this.m_file = new File(this.m_path + "tmp");
        if (this.m_file.exists()) {
            this.m_file.delete();
        }
        try {
            this.m_file.createNewFile();

            String _cmd = "logcat -f "+this.m_file.getAbsolutePath() +
                    " -v time -s zallarix_inc";
            // Clearing the logcat buffer first keeps lines already written to an older file from
            // being written again. -s restricts the output to the zallarix_inc tag, and -f writes it
            // into tmp.
            Runtime.getRuntime().exec("logcat -c");
            this.m_logcatProcess = Runtime.getRuntime().exec(_cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 将临时文件保存到正常log中去 */
    private void saveTmpFileForLogcat(String _logTime) {
        // Without a day there is no archive name to use, so tmp is left untouched.
        if(_logTime == null || _logTime.equals("")) {
            return;
        }
        if(this.m_file == null || this.m_file.exists() == false) {
            return;
        }

        // A directory occupying the tmp name is removed instead of archived.
        if(this.m_file.isDirectory()) {
            FileMgr.deleteFileOrDir(this.m_file.getAbsolutePath());
            return;
        }

        // The name log_<yyyy-MM-dd>.log is the form parseLogFileName reads back when pruning.
        String _fileName = this.m_pathlog+ "log_" +_logTime+ ".log";
        File _newFile = new File(_fileName);
        CCLog.d("CCLogToFile, 保存tmp文件, 文件名="+_fileName+", 是否存在同名?"+_newFile.exists());
        // If there is no archive for that day yet, tmp is moved by renaming; the delete then
        // removes tmp if it is still there. Both results are only logged.
        if(_newFile.exists() == false) {
            boolean _result1 = this.m_file.renameTo(_newFile);
            boolean _result2 = this.m_file.delete();
            CCLog.d("CCLogToFile, 直接保存文件, r1="+_result1+", r2="+_result2);
            return;
        } else { // 拷贝文件内容
            if(_newFile.isFile()) {
                try {
                    // Copy buffer of 2 MiB (2 × 1024 × 1024 bytes).
                    final int _length = 2097152;
                    FileInputStream _in = new FileInputStream(this.m_file);
                    FileOutputStream _out = new FileOutputStream(_newFile, true); // true 表示追加
                    byte[] _buffer = new byte[_length];
                    int _ins;
                    while(true) {
                        _ins = _in.read(_buffer);
                        if(_ins == -1) {
                            break;
                        } else {
                            _out.write(_buffer, 0, _ins);
                        }
                    }
                    _in.close();

                    _out.flush();
                    _out.close();

                    // tmp is deleted only after a complete copy; if an exception occurs it stays
                    // in place until the next createTmpFileForLogcat deletes it.
                    this.m_file.delete();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 清除过期的log */
    private void cleanOldNormalLog(int _maxNum) {
        // 读取文件信息
        File _logDir = new File(this.m_pathlog);
        if(_logDir.exists() == false || _logDir.isFile()) {
            return;
        }
        // listFiles returns null on an I/O error, in which case nothing is pruned.
        File[] _logFiles = _logDir.listFiles();
        if(_logFiles == null) {
            return;
        }

        ArrayList<SortData> _sortData = new ArrayList<SortData>();
        long _time;
        SortData _tmp;
        String _fileName;
        for(int _i = 0; _i < _logFiles.length; ++_i) {
            File _oneFile = _logFiles[_i];
            if(_oneFile.isDirectory()) {
                continue;
            }
            _fileName = _oneFile.getName();
            // Names that do not parse give 0, are left out of the list and are therefore never
            // deleted here.
            _time = this.parseLogFileName(_fileName);
            if(_time != 0) {
                _tmp = new SortData();
                _tmp.file = _oneFile;
                _tmp.time = _time;
                _sortData.add(_tmp);
            }
        }

        // 排序
        MyCompar comp = new MyCompar();
        Collections.sort(_sortData, comp);

        // 删除旧文件
        int _numNeedDel = _sortData.size() - _maxNum;
        for(int _i = 0; _i < _numNeedDel; ++_i) {
            _sortData.get(_i).file.delete();
        }
    }

    /**
     * 解析清理log的文件名, 格式为 log_yyyy-MM-dd.log
     * @param _fileName
     * @return 无效文件, 返回0; 否则返回日期转换为 yyyyMMdd
     */
    private long parseLogFileName(String _fileName) {
        long time = 0;
        if(_fileName != null) {
            // The key is taken from between the first '_' and the first '.'. For
            // log_yyyy-MM-dd.log that is yyyy-MM-dd, and removing the hyphens gives the number
            // yyyyMMdd, which sorts in date order.
            int _stIndex = _fileName.indexOf('_');
            int _edIndex = _fileName.indexOf('.');
            if(_stIndex >= 0 && _edIndex >= 0 && _stIndex < _edIndex) {
                try {
                    time = Long.parseLong(_fileName.substring(_stIndex+1, _edIndex).replace("-", ""));
                } catch(Exception e) {
                    CCLog.e("CCLogToFile, 解析log文件名出错, fileName="+_fileName+", ["+(_stIndex+1)+", "+_edIndex+"]");
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

    /**
     * Pairs a file with its numeric sort key for the two pruning methods.
     */
    class SortData {
        public long time = 0;
        public File file = null;
    }

    /**
     * Sorts in ascending key order, oldest first. Comparing explicitly avoids the overflow that
     * subtracting two longs and casting the result to int could cause.
     */
    class MyCompar implements Comparator<SortData> {
        @Override
        public int compare(SortData lhs, SortData rhs) {
            int ret = 0;
            if(lhs.time < rhs.time) {
                ret = -1;
            } else if(lhs.time > rhs.time) {
                ret = 1;
            }

            return ret;
        }
    }

    /**
     * 记录崩溃信息
     */
    class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Set later through setExceptionHandlerDigitID; while it is null, the crash file name uses
         * not_login in its place.
         */
        String m_digitID = null;
        String m_usermail; // 创建异常处理器时传入的, 可能是null
        /**
         * The handler that was installed before this one, captured at construction so the crash is
         * still passed on to it.
         */
        private Thread.UncaughtExceptionHandler defaultUEH;

        public MyExceptionHandler(String _usermail) {
            this.m_usermail = _usermail;
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // write log to file;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // The same text is logged, hashed to give the report key, and written into the report.
            String stackTrace = sw.toString();
            CCLog.e(stackTrace);
            CCLog.e(m_info);
            CCLog.e("异常退出！！！！！！");

            Date _date = new Date();
            long time = System.currentTimeMillis();
            _date.setTime(time);
            CCLog.d("CCLogToFile, crash, mail="+((this.m_usermail == null)? "null" : (this.m_usermail))
                    +", id="+((this.m_digitID == null)? "null" : (this.m_digitID)));
            // 将tmp.log 拷贝到新的crash文件中


            m_fileName = encodeCrashLogFileName(m_usermail, m_digitID);
            // The name follows crash_<timestamp>-mail-id-.log, which decodeCrashLogFileName splits
            // apart again.
            m_rn = m_pathCrash + m_fileName;
            // Renaming tmp into the crash folder turns the log lines leading up to the crash into
            // the crash log.
            File rf = new File(m_rn);
            // log 重定向到新命名的文件
            m_file.renameTo(rf);
            // 删除旧的文件
            m_file.delete();

            saveStackTraceAndMD5InLocalFile(stackTrace);

            // 结束当前进程
            if (CoService.ACTIVITY_PRICESS_ID != -1) {
                CCLog.i("CC结束Activity进程");
                android.os.Process.killProcess(CoService.ACTIVITY_PRICESS_ID);
            }
            if (BaseActivity.SERVICE_PRICESS_ID != -1) {
                CCLog.i("CC结束Service进程");
                android.os.Process.killProcess(BaseActivity.SERVICE_PRICESS_ID);
            }
            // The previous handler runs after the kills; System.exit ends the process if that
            // handler returns.
            this.defaultUEH.uncaughtException(t, e);
            System.exit(0);
        }
        public void saveStackTraceAndMD5InLocalFile(String stackTrace){
            // Identical stack traces give the same file name, so a repeated crash whose report is
            // still waiting locally does not create a second report.
            String md5 = CCMD5.md5(stackTrace);
            File md5File = new File(m_pathMD5,md5);
            if (!md5File.exists()){
                try {
                    md5File.createNewFile();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(md5File)));
                    // If the info file is missing or short, the missing entries are null and
                    // appear as "null" in the report text.
                    String[] info = getCrashInfoFromFile();
                    // This text is what handleCrashStackTraceIfExistNewMD5 later reads back and
                    // posts to the feedback group.
                    String report = "用户昵称："+ info[0]
                            +"\n火星帐号："+info[1]
                            +"\n设备厂商："+Build.BRAND
                            +"\n手机型号："+Build.MODEL
                            +"\n系统版本："+Build.VERSION.RELEASE
                            +"\n软件版本："+info[2]
                            +"\n崩溃时间："+CCClock.getTime(CCClock.getCurrentTime(), "yyyy_MM_dd_HH_mm_ss")
                            +"\n崩溃原因：\n"
                            +"\n"+stackTrace+"\n";
                    bw.write(report);
                    bw.flush();
                    bw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /** 程序结束时执行 */
    public void onFinish() {
        CCLog.i(m_info);

        // 强制将log结束
        saveTmpFileForLogcat(m_timeRecordedForLog);
    }

    /** 设置崩溃处理器, 已设置过则只更新邮箱 */
    public void setExceptionHandler(String _usermail) {
        // Only the first call installs the handler; later calls just replace the mail, so the
        // crash file name uses the latest value.
        if (this.m_hander == null) {
            CCLog.d("CCLogToFile, 初始化handler");
            this.m_hander = new MyExceptionHandler(_usermail);
            Thread.setDefaultUncaughtExceptionHandler(this.m_hander);
        } else {
            this.m_hander.m_usermail = _usermail;
        }
    }

    /**
     * Has no effect until setExceptionHandler has created the handler.
     */
    public void setExceptionHandlerDigitID(String _id) {
        if(this.m_hander != null) {
            this.m_hander.m_digitID = _id;
        }
    }

    void clearOldLog(int num, File path) {
        // 读取文件信息
        final File[] files = path.listFiles();
        if (files == null) {
            return;
        }
        final ArrayList<SortData> sortList = new ArrayList<SortData>();
        String fn;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                continue;
            }
            fn = files[i].getName();
            final SortData tmp = new SortData();
            // The timestamp starts right after the first '_', as in crash_<timestamp>.
            final int _index = fn.indexOf('_') + 1;
            // Takes 19 chars, the length of FORMAT, and removes the underscores, which leaves a
            // 14-digit yyyyMMddHHmmss number that fits in a long and sorts in time order.
            tmp.time = Long.valueOf(fn.substring(_index, _index + FORMAT.length()).replace("_", ""));
            tmp.file = files[i];
            sortList.add(tmp);
        }

        // 排序
        final MyCompar comp = new MyCompar();
        Collections.sort(sortList, comp);

        // 删除旧文件
        int numNeedDel = sortList.size() - num;
        for (int i = 0; i < numNeedDel; i++) {
            sortList.get(i).file.delete();
        }
    }


    /** 将这个文件上传到FTP服务器的 /ccinc_an/_userName/ 文件夹, 成功后删除本地文件 */
    public void uploadCrashLogToFTPAndDeleteLocal(String _filePath, String _fileName, String _userName) {
        CCLog.e("上传ftp ： upload crashlog parameter : [filePath]:"
                +_filePath+" [fileName]:"+_fileName+" [userName]:"+_userName);
        BugReporterFtp ftp;
        ArrayList<String> list;
        boolean success;
        ftp = new BugReporterFtp();
        ftp.SetFtp(FTP_HOST, FTP_USER, FTP_PWD);
        // If the connection fails, nothing happens and the local file stays for the next
        // handleCrashLog pass.
        if (ftp.connectServer()) {

            list = ftp.ListDirectory();
            // A folder is created when the listing fails or does not contain it; the working
            // directory is then moved into it.
            if (list == null || (list.contains(ANDROID_CC2) == false)) {
                ftp.CreateDirectory(ANDROID_CC2);
            }
            ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/");

            list = ftp.ListDirectory();
            if (list == null || list.contains(_userName) == false) {
                ftp.CreateDirectory(_userName);
            }
            ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/" + _userName+ "/");

            // The file is uploaded under _fileName into /ccinc_an/<userName>/.
            success = ftp.uploadFile(_filePath, _fileName);
            if(success) {
                // 将crash文件删除
                File file = new File(_filePath);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                CCLog.e("上传ftp ： 上传crash log失败");
            }
            ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/");
            ftp.closeConnect();
        }
    }

    /**
     * 检测本地保存的崩溃MD5, 新的崩溃发送到反馈群
     */
    public void handleCrashStackTraceIfExistNewMD5(CoService service) {
        File md5Dir = new File(this.m_pathMD5);
        String[] fileNames = md5Dir.list();
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                String name = fileNames[i];
                File file = new File(m_pathMD5,name);
                String md5 = file.getName();
                // The content is read before ftpContainsMD5, because that call may delete the
                // local file.
                String content = getFileContent(file);
                // Only a report newly uploaded to the server is sent. A report already on the
                // server is deleted locally without sending, and one that could not be checked
                // because the connection failed stays for a later retry.
                if (ftpContainsMD5(md5) == UPLOADMD5_NOT_CONTAIN_UPLOAD_SUCCESS){
                    sendCrashMsgViaFeedbackAssistant(service,content,FEEDBACK_GROUP_ID);
                }
            }
        }
    }

    /**
     * 上传本地的crash文件
     */
    public void handleCrashLog(CoService service) {
        File _crashlogDir = new File(this.m_pathCrash);
        String[] _fileNames = _crashlogDir.list();
        if (_fileNames == null) {
            return;
        }

        for (int _i = 0; _i < _fileNames.length; ++_i) {
            String _name = _fileNames[_i];
            File _file = new File(this.m_pathCrash, _name);
            if (_file.exists() == false || _file.isDirectory()) {
                continue;
            }
            // Names that do not split into the expected four parts give null and are skipped,
            // remaining on disk.
            String[] _returnName = decodeCrashLogFileName(_name);
            if (_returnName != null) {
                // The remote folder is the mail followed by "(id)" unless the id is not_login; for
                // example mail a@b and id 7 give a@b(7).
                String _userName =
                        _returnName[0] + ((_returnName[2].equals(NOT_LOGIN))?
                                "" : ("(" + _returnName[2] + ")"));
                // The remote name joins the first and last parts, so crash_<timestamp>-a@b-7-.log
                // is uploaded as crash_<timestamp>.log.
                uploadCrashLogToFTPAndDeleteLocal(this.m_pathCrash + _name, _returnName[1], _userName);
            }

        }
    }

    /**
     * 解析crash文件名(格式: crash_yyyy_MM_dd_HH_mm_ss-mail-id-.log)
     * @param _fileName
     * @return String[]{mail, fileName, id}
     */
    public String[] decodeCrashLogFileName(String _fileName) {
        String[] parts = null;
        if (_fileName != null) {
            // Example: crash_T-a@b-7-.log splits into crash_T, a@b, 7 and .log. A mail or id
            // containing '-' gives more parts, so null is returned.
            String[] _sep1 = _fileName.split("-");
            if (_sep1.length == 4 && !_sep1[1].equals("") && !_sep1[2].equals("")) {

                parts = new String[3];
                parts[0] = _sep1[1]; // mail
                parts[1] = _sep1[0] + _sep1[3]; // fileName
                parts[2] = _sep1[2]; // id
            }
        }
        return parts;
    }

    /**
     * 生产crash log文件名
     * @param _userName
     * @param _digitID
     * @return "crash_yyyy_MM_dd_HH_mm_ss-mail-id-.log"
     */
    public String encodeCrashLogFileName(String _userName, String _digitID) {
        // Replacing null with not_login keeps every name in four '-' parts, so
        // decodeCrashLogFileName can parse it.
        if (_userName == null) {
            _userName = NOT_LOGIN;
        }
        if (_digitID == null) {
            _digitID = NOT_LOGIN;
        }
        return "crash_"+CCClock.getTime(CCClock.getCurrentTime(), FORMAT)+ "-" +_userName+ "-" +_digitID+ "-.log";
    }


    private int ftpContainsMD5(String md5){
        int result = UPLOADMD5_CONTAIN_MD5;
        boolean containsMD5 = false;
        boolean uploadSuccess = false;

        BugReporterFtp ftp;
        ArrayList<String> list;

        ftp = new BugReporterFtp();
        ftp.SetFtp(FTP_HOST, FTP_USER, FTP_PWD);
        // On a failed connection the method returns before touching the local report file.
        if (!ftp.connectServer()) {
            return UPLOADMD5_CONNECT_FTP_FAIL;
        }
        list = ftp.ListDirectory();
        // The folders are created when the listing fails or lacks them, leaving the working
        // directory at /ccinc_an/exceptionMD5/.
        if (list == null || (list.contains(ANDROID_CC2) == false)) {
            ftp.CreateDirectory(ANDROID_CC2);
        }
        ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/");
        list = ftp.ListDirectory();
        if (list == null || list.contains(EXCEPTION_MD5) == false) {
            ftp.CreateDirectory(EXCEPTION_MD5);
        }
        ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/" + EXCEPTION_MD5+ "/");

        list = ftp.ListFile();
        // The remote file list acts as the set of crashes already reported. A missing MD5 is
        // uploaded, and the local report is deleted only if that upload succeeds.
        if (list == null || !list.contains(md5)) {
            uploadSuccess = uploadMd5(md5,ftp);
            if (uploadSuccess) {
                removeMd5(md5);
            }
        }else{
            containsMD5 = true;
            removeMd5(md5);
        }

        ftp.closeConnect();

        // Both flags false gives the status for a failed upload; containsMD5 true keeps the
        // initial CONTAIN status.
        if (!containsMD5 && uploadSuccess){
            result = UPLOADMD5_NOT_CONTAIN_UPLOAD_SUCCESS;
        }else if (!containsMD5 && !uploadSuccess){
            result = UPLOADMD5_NOT_CONTAIN_UPLOAD_FAIL;
        }
        return result;
    }

    private boolean uploadMd5(String md5,BugReporterFtp ftp){
        // The local report is uploaded under its own MD5 name, adding it to the server's set.
        boolean uploadSuccess = ftp.uploadFile(m_pathMD5+md5, md5);
        return uploadSuccess;
    }
    /**
     * Returns true when the file is gone afterwards, either because it was absent or because the
     * delete worked, and false if the delete failed.
     */
    private boolean removeMd5(String md5) {
        boolean notExists = true;
        File md5File = new File(m_pathMD5,md5);
        if (!md5File.exists()){
            notExists = true;
        }else{
            notExists = false;
        }

        if(!notExists) {
            notExists = md5File.delete();
        }
        return notExists;
    }

    private String getFileContent(File file){
        String content = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String row;
            // Each line is trimmed, which drops the indentation of stack frames, and the lines are
            // joined with "\n"; on a read error the text read so far is returned.
            while ((row = br.readLine()) != null ){
                row = row.trim();
                content = content + row + "\n";
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }


    /**
     * Builds a chat message from a fixed sender id to group gid and sends it. Receiver type 3
     * matches the 3 passed to makeHashKey, so the receiver and the hash key both refer to the same
     * group.
     */
    private void sendCrashMsgViaFeedbackAssistant(CoService service, String content,int gid){
        ChatMsg msg = new ChatMsg(service);
        msg.setSendID(694038984);
        msg.setRecType(3);
        msg.setRecID(gid);
        // Client and server time are both set from local time, and the message id is 0.
        int time = ChatMsgMgrBG.getLocalChatMsgTime();
        msg.setClientTime(time);
        msg.setServerTime(time);
        msg.setMsgID(0);

        // Example: a 2500-char report keeps its first 2000 chars followed by "\n...".
        if(content.length() > MSG_CONTENT_MAX_BYTES) {
            content = content.substring(0, MSG_CONTENT_MAX_BYTES) + "\n...";
        }
        // The data is computed from the text first, then parsed into the message.
        msg.computeDataFromOriginalString(content);
        msg.parseData();

        String coGroupHashKey = CCobject.makeHashKey(3, gid);
        NsSendChat.sendNsSendChat(service, coGroupHashKey, msg);
    }

    /**
     * 登录时从CC那获取信息
     */
    public void getCrashInfoFromCC(CoService service) {
        // Name and digit id both come from the user record for the current login id.
        String userDigitID = service.getObjectManager().getUser(service.getLSParser().m_userID).getDigid();
        String ccVersion = Misc.getLocalVersionString(service);
        String userName = service.getObjectManager().getUser(service.getLSParser().m_userID).getName();
        if (userName == null || userName.equals("")){
            userName = "null";
        }

        CCLog.d("登录时获取crash info, userName: " + userName + " | userDigitId: " + userDigitID + " | ccVersion: "+ccVersion);

        // The file is rewritten on each login with three lines: name, digit id and version. This
        // order matches info[0], info[1] and info[2] in getCrashInfoFromFile.
        File file = new File(m_path,CRASH_INFO_FILE_NAME);
        if (file.exists()){
            file.delete();
        }
        try {
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(userName + "\n"+userDigitID + "\n"+ccVersion);
            bw.flush();
            bw.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    private String[] getCrashInfoFromFile() {
        // Line n of the file goes into info[n]; entries with no matching line stay null.
        String[] info = new String[3];
        File file = new File(m_path, CRASH_INFO_FILE_NAME);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String row;
                int index = 0;
                while ((row = br.readLine()) != null) {
                    info[index] = row;
                    ++index;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return info;
    }

    /**
     * 连接FTP, 并定位到 /ccinc_an/用户邮箱/normalLog/ 文件夹, 邮箱为空时用"not_login"
     * @param _ftp 用于连接的ftp对象
     * @return 是否连接成功
     */
    public static boolean connectFtpToNormalLog(CoService _service, BugReporterFtp _ftp) {
        boolean result = false;
        // Null arguments return false without connecting. The caller owns _ftp and closes it after
        // use.
        if(_service != null && _ftp != null) {
            _ftp.SetFtp(FTP_HOST, FTP_USER, FTP_PWD);
            if (!_ftp.connectServer()) {
                CCLog.d("CCLogToFile, FtpNormalLog, connectServer, fail");
            } else {
                ArrayList<String> _ftpList = _ftp.ListDirectory();
                if (_ftpList == null || (_ftpList.contains(ANDROID_CC2) == false)) {
                    _ftp.CreateDirectory(ANDROID_CC2);
                }
                // The working directory must be the root folder before the user folder is listed
                // or created inside it.
                _ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/"); // 要有

                // Unlike the crash upload, this folder is named by the email alone, with no id
                // suffix.
                String _username = _service.getObjectManager().getUser(_service.getLSParser().m_userID).getEmail();
                if(_username == null || _username.equals("")) {
                    _username = NOT_LOGIN;
                }

                _ftpList = _ftp.ListDirectory();
                if (_ftpList == null || (_ftpList.contains(_username) == false)) {
                    _ftp.CreateDirectory(_username);
                }
                _ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/" + _username+ "/"); // 要有

                _ftpList = _ftp.ListDirectory();
                if (_ftpList == null || (_ftpList.contains(NORMAL_LOG) == false)) {
                    _ftp.CreateDirectory(NORMAL_LOG);
                }
                // On success the working directory is /ccinc_an/<email or not_login>/normalLog/
                // for the caller's uploads.
                _ftp.SetCurrentDirectory("/"+ANDROID_CC2+"/" + _username+ "/" +NORMAL_LOG+ "/");

                CCLog.d("CCLogToFile, FtpNormalLog, curFtpPath=" +_ftp.getCurrentWorkingDirectory());
                result = true;
            }
        }
        return result;
    }
}
