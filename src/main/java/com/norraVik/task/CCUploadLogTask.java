/*
 * Uploads a list of local log files to an FTP server and confirms the task to the server only when
 * the run counts as a success. onHandle connects, uploads each existing regular file and deletes
 * it locally once the upload succeeds. It stops at the first failed upload or when m_taskState
 * becomes nonzero. onTaskFinishNotify reads the resulting m_result.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.BugReporterFtp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCLogToFile;
import com.norraVik.protocol.NsCCUploadLog;

import java.io.File;
import java.util.LinkedList;

public class CCUploadLogTask extends CCStopableTask {

    private int m_taskID = -1;
    private LinkedList<String> m_logs = null;
    BugReporterFtp m_ftp = null;
    private boolean m_result = false;

    public CCUploadLogTask(CoService service, int taskID, LinkedList<String> logs) {
        super(service, taskID + "");
        m_taskID = taskID;
        m_logs = logs;
    }

    @Override
    public void onHandle() {
        super.onHandle();
        m_result = false;

        if (m_logs == null) {
            m_result = false;
            return;
        }

        m_ftp = new BugReporterFtp();
        boolean flag = CCLogToFile.connectFtpToNormalLog(m_service, m_ftp);
        if (flag) {
            // Success is assumed before the loop, so an empty list, or one whose entries are all
            // skipped, still ends with a confirmation.
            m_result = true;
            for (int i = 0; i < m_logs.size(); ++i) {
                String filePath = m_logs.get(i);
                if (filePath == null) {
                    continue;
                }
                File file = new File(filePath);
                if (!file.exists() || file.isDirectory()) {
                    continue;
                }

                // Deletes any remote file with the same name before uploading, so the upload
                // replaces it.
                m_ftp.deleteFile(file.getName());
                boolean result = m_ftp.uploadFile(filePath, file.getName());
                CCLog.d("CCUploadLogTask, onHandle, name=" + file.getName() + " path=" + filePath + " flag=" + result);
                if (result) {
                    file.delete();// 上传成功后，删除文件
                }
                // A nonzero m_taskState between files ends the run and marks it failed, even if
                // the current file uploaded.
                if (result == false || m_taskState != 0) {
                    m_result = false;
                    break;
                }
            }
            // The FTP connection is closed only on the path where connecting succeeded.
            m_ftp.closeConnect();
        } else {
            CCLog.d("CCUploadLogTask, onHandle, connect ftp fail");
            m_result = false;
        }
    }

    @Override
    public void onTaskFinishNotify(Context service) {
        if (m_result) {
            // The confirmation carries the task id given to the constructor.
            NsCCUploadLog.sendNsConfirmSendTask(m_service, m_taskID);
        } else {
            CCLog.d("hmh, uploadLog, taskID=" + m_taskID + " fail.");
        }
    }

}
