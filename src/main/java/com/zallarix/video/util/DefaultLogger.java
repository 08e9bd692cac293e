/*
 * Implements Logger2 over one of two back ends picked by the constructor: android.util.Log, or
 * XLog set up to print both to logcat and to a timestamped file under LOG_DIR. Each level method
 * prefixes the message with the subtag unless it is the same string object as the shared tag, then
 * sends it to the chosen back end. The tag is static, so the String constructor changes it for
 * every instance.
 */
package com.zallarix.video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultLogger implements Logger2 {
    private static String tag = "VideoLibrary";
    /**
     * Resolved once, when the class loads, from the external storage directory.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            +"/dymediasdk/videolib";
    private boolean useAndroidLog = false;

    public DefaultLogger(){
        useAndroidLog = true;
    }

    /**
     * Logs through XLog to a file under LOG_DIR, named VC_<yyyyMMdd_HHmmss>.log from the current
     * time.
     */
    public DefaultLogger(Context context) {
        useAndroidLog = false;
        // The full path is split at its last slash into the folder and the file name that the file
        // printer needs.
        String logpathfile = LOG_DIR + "/" + createLogFileName();
        String baseFolder = null;
        String name = null;
        int index = logpathfile.lastIndexOf("/");
        if (index > 0) {
            baseFolder = logpathfile.substring(0, index);
            name = logpathfile.substring(index+1, logpathfile.length());
        }
        if (baseFolder != null && name != null) {
            // Logs every level from verbose upward to both logcat and the file.
            XLog.init(new LogConfiguration.Builder()
                    .logLevel(Log.VERBOSE)
                    .tag(tag)
                    .build(),
                    new AndroidPrinter(),
                    new FilePrinter.Builder(new File(baseFolder).getPath())
                    .fileNameGenerator(new ChangelessFileNameGenerator(name))
                    .build());

        } else{
            Log.e(tag,"Log path error! path:"+ logpathfile);
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // These banner lines go through info() with the shared tag, so they carry no subtag prefix
        // and, with useAndroidLog false, reach the XLog printers.
        info(tag, "============================VideoSession Launch============================");
        if(packInfo != null) {
            info(tag, "App Version:" + packInfo.versionName + "_" + packInfo.versionCode);
        }
        info(tag, "OS version:" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT);
        info(tag, "Vendor:" + android.os.Build.MANUFACTURER);
        info(tag, "Model:" + android.os.Build.MODEL);
        info(tag, "CPU ABI:" + android.os.Build.CPU_ABI);
        info(tag, "===========================================================================");

    }

    public DefaultLogger(String libTag){
        useAndroidLog = false;
        tag = libTag;
        // The flag ends true, so this constructor logs through android.util.Log under the new tag.
        useAndroidLog = true;
    }

    public String createLogFileName() {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dateStr = format.format(date);
        return "VC_" + dateStr + ".log";
    }

    @Override
    public void logThrowable(String subtag,final Throwable throwable) {
        if(useAndroidLog){
            // The Android path logs the throwable at warn level with the subtag in brackets, while
            // the XLog path logs it at error level without the subtag.
            Log.w(tag, "["+subtag+"]", throwable);
        } else {
            XLog.e(tag, throwable);
        }
    }

    @Override
    public void warn(String subtag ,String msg){
        // The comparison is by reference, so an equal but separate string still gets the
        // "[subtag]>>" prefix.
        if(subtag != tag)   {
            msg = "["+subtag+"]>>"+ msg;
        }
        if(useAndroidLog){
            Log.w(tag, msg);
        } else {
            XLog.w(msg);
        }

    }

    @Override
    public void error(String subtag ,String msg){
        if(subtag != tag){
            msg = "["+subtag+"]>>"+ msg;
        }
        if(useAndroidLog){
            Log.e(tag, msg);
        } else {
            XLog.e(msg);
        }

    }

    @Override
    public void debug(String subtag ,String msg){
        if(subtag != tag){
            msg = "["+subtag+"]>>"+ msg;
        }

        if(useAndroidLog){
            Log.d(tag, msg);
        } else {
            XLog.d(msg);
        }

    }

    @Override
    public void info(String subtag , String msg){
        if(subtag != tag){
            msg = "["+subtag+"]>>"+ msg;
        }
        if(useAndroidLog){
            Log.i(tag, msg);
        } else {
            XLog.i(msg);
        }

    }

}
