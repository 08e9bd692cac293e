/*
 * Runs one hot-patch update cycle off the main thread. It asks the patch servers for the newest
 * patch for this package and app version, downloads the archive to files/dycache/hotPatch.file,
 * and unpacks it there with CopyUnZiper. TmpDataSp keeps the progress: the applied version, the
 * version being downloaded and a done size, so a later run can reuse or discard a partial
 * download. Every exit from the network check onward tells HotPatchService which retry period to
 * use. Even when the query fails, updateLocalData still unpacks a nonempty archive whose stored
 * done size is 0.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.global.ZallarixHttpClient;
import com.zallarix.pushservice.sdk.shared.HotPatchData;
import com.zallarix.pushservice.sdk.shared.Misc;
import com.zallarix.pushservice.sdk.shared.data.HotPatchConfigInfo;
import com.zallarix.pushservice.sdk.shared.data.HotPatchInfo;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Response;

class DownHotPatchThread extends Thread {

    /**
     * Snapshots the package name, version string and version code from the Context, so run works
     * only with these copies.
     */
    public DownHotPatchThread(HotPatchService service, Context con) {
        this.service = service;
        
        m_pkgName = con.getPackageName();
        m_version = Misc.getLocalVersionString(con);
        m_versionCode = Misc.getVersionCode(con);
        m_dirPath = new File(con.getFilesDir(), "dycache").getAbsolutePath();
        m_tmpData = new TmpDataSp(service, con);
    }

    final HotPatchService service;

    private String m_pkgName = null;
    private String m_version = null;
    private String m_dirPath = null;
    private int m_versionCode = 0;
    private TmpDataInterface m_tmpData = null;

    @Override
    public void run() {
        if (TextUtils.isEmpty(m_pkgName) || TextUtils.isEmpty(m_version)) {
            HotPatchService.mLogger.error("DownHotPatchThread, invalid param, pkg=" + m_pkgName + ", " + m_version);
            return;
        }

        File dir = new File(m_dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.exists()) {
                HotPatchService.mLogger.error("DownHotPatchThread, fail to create dir. path="
                        + dir.getAbsolutePath());
                return;
            }
        }

        // Each return below closes these statistics again, either through updateLocalData or on
        // the download-failure branch.
        if (service.m_metaData.isStatSwitchOn()) {
            TrafficStatsUtil.start(service, "hotPatch");
        }

        File localConfigFile = new File(dir, "config.dy");
        HotPatchConfigInfo configInfo = new HotPatchConfigInfo(localConfigFile);
        int verCode = configInfo.getVersionCode(0);
        // The query floor is the larger of the installed app's version code and the one in the
        // local config, e.g. app 120 and config 125 give 125. It also serves as the minimum for
        // every version read from TmpDataSp.
        m_versionCode = (verCode > m_versionCode) ? verCode : m_versionCode;

        File zipFile = new File(dir, "hotPatch.file");
        if (service.m_metaData.isNetCheckOK(service) == false) {
            // 2: PERIOD_NORMAL
            service.updateCheckTimeOffset(2);
            // Passing null info still lets a finished archive left on disk by an earlier run be
            // unpacked.
            updateLocalData(m_dirPath, zipFile, m_tmpData, null);
            HotPatchService.mLogger.error("DownHotPatchThread, net work check fail.");
            return;
        }

        HotPatchInfo hotPatchInfo = null;
        // Servers are tried in order. An empty body, code 4 (busy), an unsuccessful reply or an
        // exception moves on to the next server, and any other parsed reply ends the search. If
        // every server fails, hotPatchInfo stays null.
        for (int i = 0; i < HotPatchData.PLATFORM_URLS.length; i++) {
            String mainUrl = HotPatchData.PLATFORM_URLS[i];

            try {
                OkHttpClient client = ZallarixHttpClient.getClient();
                HotPatchService.mLogger.debug("DownHotPatchThread, query info, pkgName=" + m_pkgName + ", ver="
                        + m_version + ", hotPatchVer=" + m_tmpData.getCurHotPatchVersion(m_versionCode) + ", url=" + mainUrl);
                Response response = client.newCall(HotPatchData.getRequestForHotPatchInfo(mainUrl, m_pkgName, m_version,
                        m_versionCode, m_tmpData.getCurHotPatchVersion(m_versionCode))).execute();
                if (response != null && response.isSuccessful()) {
                    String result = response.body().string();

                    HotPatchService.mLogger.debug("DownHotPatchThread, query hotpatchInfo, msg=" + result);
                    if (TextUtils.isEmpty(result)) {
                        HotPatchService.mLogger.info("DownHotPatchThread, query hotpatchInfo, server["
                                + i + "] return emtry string.");
                        continue;
                    } else {
                        hotPatchInfo = new HotPatchInfo(result);
                        if (hotPatchInfo.getCode() == 4) {
                            hotPatchInfo = null;
                            HotPatchService.mLogger.info("DownHotPatchThread, query hotPatchInfo, server[" + i + "] is busy.");
                            continue;
                        } else
                            break;
                    }
                } else if (response != null) {
                    response.close();
                }
            } catch (Exception ex) {
                HotPatchService.mLogger.error("DownHotPatchThread, query hotPatchInfo fail. index=" + i + ", msg="
                        + ex.getMessage());
            }
        }

        // 1: PERIOD_SHORT when the query failed, 3: PERIOD_LONG otherwise
        service.updateCheckTimeOffset((hotPatchInfo == null) ? 1 : 3);

        if (hotPatchInfo == null) {
            updateLocalData(m_dirPath, zipFile, m_tmpData, hotPatchInfo);
            HotPatchService.mLogger.error("DownHotPatchThread, query hotPatchInfo fail. empty response.");
            return;
        }

        // 1016 means the server has nothing newer. The local state is still refreshed so a pending
        // archive can be applied.
        if (hotPatchInfo.getCode() == 1016) {
            updateLocalData(m_dirPath, zipFile, m_tmpData, hotPatchInfo);
            HotPatchService.mLogger.info("DownHotPatchThread, query hotPatchInfo, already newest version, ver="
                    + m_tmpData.getCurHotPatchVersion(m_versionCode));
            return;
        }
        if (hotPatchInfo.getCode() != 0) {
            updateLocalData(m_dirPath, zipFile, m_tmpData, hotPatchInfo);
            HotPatchService.mLogger.error("DownHotPatchThread, query hotPatchInfo, visit fail, " + hotPatchInfo.getReadableResult());
            return;
        }
        
        // hotpatch query success
        int tmpVer = m_tmpData.getTmpHotPatchVersion(m_versionCode);
        if (tmpVer != 0) {
            // If the stored archive matches the offered version and the server MD5, it is applied
            // without downloading again. A matching version with a different MD5 falls through to
            // a new download with the stored done size unchanged.
            if (tmpVer == hotPatchInfo.getHotPatchVersion() && zipFile.exists()) {
                // local file already downloaded and md5 matches
                String fileMd5 = Misc.getFileMD532(zipFile.getAbsolutePath());
                if (!TextUtils.isEmpty(hotPatchInfo.getMD5()) && hotPatchInfo.getMD5().equals(fileMd5)) {
                    HotPatchService.mLogger.info("DownHotPatchThread, check local tmpFile, exist");
                    updateLocalData(m_dirPath, zipFile, m_tmpData, hotPatchInfo);
                    return;
                }
            } else {
                // A different version makes the partial archive useless, so it is deleted and the
                // done size reset to 0.
                if (zipFile.exists())
                    zipFile.delete();
                HotPatchService.mLogger.info("DownHotPatchThread, imcompatible version, " + tmpVer + "/"
                        + hotPatchInfo.getHotPatchVersion() + ", doneSize=" + m_tmpData.getTmpHotPatchDonesize() + ", delete zip file.");
                m_tmpData.setTmpHotPatchDonesize(0);
            }
        }

        if (tmpVer != hotPatchInfo.getHotPatchVersion()) {
            m_tmpData.setTmpHotPatchVersion(hotPatchInfo.getHotPatchVersion());
        }

        String[] urls = hotPatchInfo.getUrls();
        DownloadInterface downloader = new HttpConnDownloader(service);
        
        boolean ret = false;
        // Each URL gets up to two attempts, cycling through the list, e.g. two URLs are tried in
        // the order 0, 1, 0, 1 until one succeeds. An empty list means no attempt and a failed
        // download.
        for (int i = 0; ((ret == false) && (i < urls.length * 2)); i++) {
            ret = downloader.download(urls[i % urls.length], zipFile.getAbsolutePath(), m_tmpData, hotPatchInfo);
        }

        if (ret) {
            HotPatchService.mLogger.info("DownHotPatchThread, download success, "
                    + m_tmpData.getCurHotPatchVersion(m_versionCode) + " -> " + hotPatchInfo.getHotPatchVersion());
            
            // should unzip and update
            updateLocalData(m_dirPath, zipFile, m_tmpData, hotPatchInfo);
        } else {
            HotPatchService.mLogger.error("DownHotPatchThread, download fail");
            // updateLocalData is skipped on failure, so the statistics are closed directly here.
            if (service.m_metaData.isStatSwitchOn()) {
                TrafficStatsUtil.end(service, "hotPatch");
            }
        }
    }

    /**
     * Closes traffic statistics and applies whatever the archive on disk allows. With no archive,
     * the download bookkeeping is reset. A nonempty archive with a stored done size of 0 is
     * unpacked into the cache dir. On success its version becomes current, the pending version is
     * cleared and the archive deleted. A failed unzip leaves the archive and versions unchanged,
     * so a later call can try again.
     */
    private void updateLocalData(String dirPath, File zipFile, TmpDataInterface tmpData, HotPatchInfo hotPatchInfo) {
        if (service.m_metaData.isStatSwitchOn()) {
            TrafficStatsUtil.end(service, "hotPatch");
        }

        if (!zipFile.exists()) {
            tmpData.setTmpHotPatchVersion(0);
            tmpData.setTmpHotPatchDonesize(0);
        } else if (zipFile.length() != 0 && m_tmpData.getTmpHotPatchDonesize() == 0) {
            boolean ret = new CopyUnZiper(service).unzip(zipFile, m_dirPath);

            if (ret) {
                // getTmpHotPatchVersion is floored at m_versionCode, so the promoted version is
                // never below it.
                m_tmpData.setCurHotPatchVersion(m_tmpData.getTmpHotPatchVersion(m_versionCode));
                m_tmpData.setTmpHotPatchVersion(0);
                Misc.deleteRecursive(zipFile);
            }
            HotPatchService.mLogger.info("DownHotPatchThread, updateLocalData, unzip file result=" + ret);
        }
    }
}
