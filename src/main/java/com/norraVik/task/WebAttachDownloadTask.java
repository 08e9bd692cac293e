/*
 * Downloads a web attachment into a temporary file, resuming from the attachment's recorded done
 * size, and renames the temporary file to its final name once a download succeeds. The constructor
 * marks the attachment with state 2 and publishes it. reset calls tryDownload repeatedly, and each
 * call tries every host in the WebDataHolder in turn. The outcome is stored in result as 0
 * (success), 3 (failure) or 5 (aborted for low disk space). onFinish turns result into a final
 * attachment state and notifies the manager. A shared progress listener updates the attachment at
 * most once per second and stops the download if free space runs low.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.background.WebAttachmentManager;
import com.norraVik.task.taskMgr.StatefulTask;

import java.io.File;

public class WebAttachDownloadTask extends StatefulTask
{
    private CoService service = null;
    
    private String fileId = null;
    private String extraPath = null;
    private int result = -1;

    private WebAttachmentManager attachMgr = null;
    private WebAttachment attachment = null;
    private WebDataHolder dataHolder = null;
    private DownloadCallback progressListener = null;

    private boolean aborted = false;
    
    public WebAttachDownloadTask(CoService service, WebAttachment attachment, WebDataHolder holder)
    {
        super(attachment.getFileID());
        this.fileId = attachment.getFileID();

        this.service = service;
        this.attachMgr = service.getWebAttachmentManager();
        
        // disable HTTP keep-alive
        System.setProperty("http.keepAlive", "false");

        this.attachment = attachment;
        this.dataHolder = holder;
        this.attachment.setState(2);

        this.attachMgr.notifyAttachmentState(this.attachment);
        this.attachMgr.postAttachmentUpdate(attachment);
    }

    @Override
    public void reset()
    {
        boolean isSuccess = false;

        // i runs over -1, 0, 1 and 2, so this makes at most four attempts. It stops early on
        // success, on a non-zero state or on an abort.
        for (int i = -1; !isSuccess && state == 0 && i < 3 && !aborted; i++)
            isSuccess = tryDownload();

        result = isSuccess ? 0 : 3;
        // An abort is only set when hasEnoughSpace fails, and it overrides both the success and
        // the failure codes.
        result = aborted ? 5 : result;
    }

    private boolean tryDownload()
    {
        boolean isSuccess = false;

        // The listener is built once and reused across attempts, so its one-second throttle
        // carries over between retries.
        initListener();

        if (state == 0)
        {
            if (hasEnoughSpace())
            {
                // The progress is seeded with the stored total and done sizes so resumableDownload
                // continues from the earlier offset.
                CcHttp.DownloadProgress progress = new CcHttp.DownloadProgress();
                progress.setTotal(attachment.getFileSize());
                progress.setOffset(attachment.getDoneSize());
                
                String filePath = resolveFilePath(true, true);

                for (int i = 0; (state == 0) && (i < dataHolder.m_hosts.size()); i++)
                {
                    // Each candidate URL is a host from the list followed by the common m_urlFix
                    // suffix.
                    String url = dataHolder.m_hosts.get(i) + dataHolder.m_urlFix;
                    Logger2.info("webAttach, download, i=" + i + ", " + url);

                    try
                    {
                        isSuccess = CcHttp.resumableDownload(url, filePath, progress, progressListener, cancelFlag);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Logger2.error("errorPoint", "CCDownloadWebAttachTask, processDownload, error=" + e.getMessage());
                        isSuccess = false;
                    }

                    if (isSuccess)
                    {
                        renameTmpFile();
                        attachMgr.postAttachmentUpdate(attachment);
                        break;
                    }
                    else
                    {
                        // Saving the reached offset lets the next host or the next attempt resume
                        // from there instead of from zero.
                        attachment.setDoneSize(progress.getOffset());
                        attachMgr.postAttachmentUpdate(attachment);
                    }
                }
            }
            else
                aborted = true;
        }

        return isSuccess;
    }

    private void initListener()
    {
        if (progressListener == null)
        {
            progressListener = new DownloadCallback()
            {
                private long lastReportTime = System.currentTimeMillis();

                @Override
                public boolean shouldContinue(long done, long total)
                {
                    // Done size, state notification and the space check happen only once per
                    // interval. Between reports the listener just returns whether state is still
                    // 0.
                    if (shouldReport())
                    {
                        attachment.setDoneSize(done);
                        attachMgr.notifyAttachmentState(attachment);

                        Logger2.trace("debugTest", "CCDownloadWebAttachTask, onProcess, " + done + " / " + total);
                        
                        if (!hasEnoughSpace())
                            return false;
                    }
                    
                    // Returns false as soon as state leaves 0, or at a report when free space is
                    // too low.
                    return state == 0;
                }

                boolean shouldReport()
                {
                    final long MIN_UPDATE_INTERVAL = 1000;

                    long now = System.currentTimeMillis();
                    // With the last report at 5000 ms, a call at 5800 does not report. A call at
                    // 6000 does, and the last report time becomes 6000.
                    boolean shouldReport = now - lastReportTime >= MIN_UPDATE_INTERVAL;

                    if (shouldReport)
                        lastReportTime = now;

                    return shouldReport;
                }
            };
        }
    }

    private String resolveFilePath(boolean isTemp, boolean doNotify)
    {
        String filePath = isTemp ? attachment.getTmpFilePath() : attachment.getFilePath();
        boolean shouldUpdateDB = TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(filePath);

        // With no stored path, a unique name is made in U_DOWNLOAD from the attachment's base
        // name, with ".ccTMP" appended for the temporary file. The new path is then stored on the
        // attachment and posted.
        if (TextUtils.isEmpty(filePath))
        {
            String downloadDir = service.getFileManager().getPath("U_DOWNLOAD");
            String uniqueFileName = FileUtils.uniqueFileName(downloadDir, new File(attachment.getFileName()).getName() + (isTemp ? ".ccTMP" : ""));

            File file = new File(downloadDir, uniqueFileName);
            filePath = file.getAbsolutePath();
            shouldUpdateDB = true;
        }
        
        if (shouldUpdateDB)
        {
            if (isTemp)
                attachment.setTmpFilePath(filePath);
            else
                attachment.setFilePath(filePath);

            attachMgr.postAttachmentUpdate(attachment);
        }

        File file = new File(filePath);
        // For a zero-size attachment an empty file is created so the path exists. Creation errors
        // are ignored.
        if (doNotify && !file.exists() && (attachment.getFileSize() == 0))
            try
            {
                file.createNewFile();
            }
            catch (Exception e)
            {}

        return filePath;
    }

    private void renameTmpFile()
    {
        // Clearing the final path makes the next resolveFilePath(false, …) build a new unique
        // final name. The done size is reset because the transfer is complete.
        attachment.setDoneSize(0);
        attachment.setFilePath(null);
        
        String tmpFilePath = resolveFilePath(true, false);
        String newFilePath = resolveFilePath(false, false);

        File tmpFile = new File(tmpFilePath);
        File newFile = new File(newFilePath);

        // If the rename fails, the attachment keeps pointing at the temporary file, which still
        // holds the data.
        if (!tmpFile.renameTo(newFile))
            attachment.setFilePath(tmpFilePath);

        attachment.setTmpFilePath(null);
    }

    @Override
    public void onFinish(Context context)
    {
        // Success maps to state 1. Otherwise a non-zero inherited state gives 3 and a zero state
        // gives 4.
        if (result == 0)
            attachment.setState(1);
        else if (state != 0)
            attachment.setState(3);
        else
            attachment.setState(4);

        attachMgr.postAttachmentUpdate(attachment);
        attachMgr.notifyAttachmentState(attachment);
        
        Logger2.debug("debugTest", "CCDownloadWebAttachTask, onTaskFinishNotify, ret=" + result + ", fileID=" + fileId);
        service.getWebAttachmentManager().notifyDownloadResult(result, fileId);
    }

    private long getRemainingSize()
    {
        // Clamped at zero, so a done size larger than the total counts as nothing left to fetch.
        long remain = attachment.getFileSize() - attachment.getDoneSize();
        return (remain >= 0) ? remain : 0;
    }

    private boolean hasEnoughSpace()
    {
        // 20 × 1024 × 1024 = 20971520 bytes are kept free. For example, with 100 MB available, 80
        // MB is usable, and the remaining download must be strictly smaller than that.
        long reserved = 20L * 1024 * 1024; //至少预留20MB
        long usable = service.getFileManager().getAvailableSize() - reserved;
        return ((usable >= 0) && (usable > getRemainingSize()));
    }
}
