/*
 * Record of one saved recording: its local path, file name and record time, all fixed by the
 * constructor with no setters, and Serializable.
 */
package com.norraVik.viewData;

import java.io.Serializable;

public class RTVRecordItemData implements Serializable{

    private String mLocalPath;
    private String mFileName;
    private long mRecordTime;

    public RTVRecordItemData(String locatePath, String fileName, long recordTime) {
        mLocalPath = locatePath;
        mFileName = fileName;
        mRecordTime = recordTime;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getRecordTime() {
        return mRecordTime;
    }

    /**
     * Lists all three fields, with the path and file name in single quotes, for logging.
     */
    @Override
    public String toString() {
        return "RTVRecordItemData{" +
                "mLocalPath='" + mLocalPath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mRecordTime=" + mRecordTime +
                '}';
    }
}
