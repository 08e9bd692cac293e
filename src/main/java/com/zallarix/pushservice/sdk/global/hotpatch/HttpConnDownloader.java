package com.zallarix.pushservice.sdk.global.hotpatch;

import android.text.TextUtils;

import com.zallarix.pushservice.sdk.shared.Misc;
import com.zallarix.pushservice.sdk.shared.data.HotPatchInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpConnDownloader implements DownloadInterface {

    HttpConnDownloader(HotPatchService service) {
        this.service = service;
    }

    final HotPatchService service;

    @Override
    public boolean download(String url, String filePath, TmpDataInterface tmpData, HotPatchInfo hotPatchInfo) {

        long doneSize = tmpData.getTmpHotPatchDonesize();
        File file = new File(filePath);
        if (doneSize == 0 && file.exists()) {
            file.delete();
        } else if (doneSize > 0 && (!file.exists() || doneSize > file.length())) {
            doneSize = 0;
            tmpData.setTmpHotPatchDonesize(0);
        }

        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "rws");
            rf.seek(doneSize);
        } catch (Exception ex) {
            HotPatchService.mLogger.error("DownHotPatchThread, download, file create error, " + filePath + ", "
                    + ex.getMessage());
            return false;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } catch (Exception ex) {
            HotPatchService.mLogger.error("DownHotPatchThread, download, connection create error, " + url + ", "
                    + ex.getMessage());
            try {
                rf.close();
            } catch (Exception eex) {
            }
            return false;
        }
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("Range", "bytes=" + doneSize + "-");

        // request
        try {
            InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int offset = 0;
            long lastTime = System.currentTimeMillis();
            int bufferLength = 1024;
            while (true) {
                long startTime = System.currentTimeMillis();
                offset = inputStream.read(buffer);
                if (offset == -1) {
                    break;
                }
                long endTime = System.currentTimeMillis();
                rf.write(buffer, 0, offset);

                doneSize += offset;
                if (endTime - lastTime > 5 * 1000) {
                    HotPatchService.mLogger.info("DownHotPatchThread, download, progress, " + doneSize);
                    lastTime = endTime;
                }

                tmpData.setTmpHotPatchDonesize(doneSize);

                // grow the buffer while reads stay fast
                if (bufferLength < 2 * 1024 * 1024 && endTime - startTime < 5 * 1000) {
                    bufferLength *= 2;
                    buffer = new byte[bufferLength];
                }
            }
        } catch (Exception ex) {
            HotPatchService.mLogger.error("DownHotPatchThread, download, download error, " + ex.getMessage());
            return false;
        } finally {
            try {
                if (rf != null) {
                    rf.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ex) {
            }
        }

        String fileMd5 = Misc.getFileMD532(filePath);
        if (!TextUtils.isEmpty(hotPatchInfo.getMD5())
                && !hotPatchInfo.getMD5().equals(fileMd5)) {
            file.delete();
            tmpData.setTmpHotPatchDonesize(0);
            HotPatchService.mLogger.error("DownHotPatchThread, download, md5 error, " + hotPatchInfo.getMD5() + ", " + fileMd5);
            return false;
        }

        tmpData.setTmpHotPatchDonesize(0);
        return true;
    }
}
