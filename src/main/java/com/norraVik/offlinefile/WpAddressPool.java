/*
 * Keeps an ordered list of file-server URLs with no duplicates and a cursor on the one in use. The
 * list is rebuilt from the backup, primary and fallback arrays whenever one of them changes, which
 * moves the cursor back to the first entry. recycleUrl moves the cursor on, wrapping around, after
 * a request to the current URL fails, but only while the network type equals the one recorded by
 * the first getCurrentUrl call. findReachableUrl searches from the cursor for a URL whose host
 * passes PathUtil.checkHost, without moving the cursor.
 */
package com.norraVik.offlinefile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.NetworkUtils;
import com.norraVik.misc.debug.DebugFlags;
import com.norraVik.misc.PathUtil;
import com.norraVik.misc.Logger2;

import java.util.LinkedList;
import java.util.List;

public class WpAddressPool {
    private String[] primaryUrls = null;
    private String[] backupUrls = null;
    private String[] fallbackUrls = null;

    private List<String> urlList = null;
    private int currentIndex = 0;
    private int lastNetworkType = -1;
    private List<String> savedList = null;


    public void setPrimaryUrls(@Nullable String[] urls) {
        // Passing an equal array skips the rebuild, so the cursor keeps its place.
        if (!CollectionUtil.arraysEqual(primaryUrls, urls)) {
            primaryUrls = urls;

            rebuildUrlList();
        }
    }

    void setBackupUrls(@Nullable String[] urls) {
        if (!CollectionUtil.arraysEqual(backupUrls, urls)) {
            backupUrls = urls;

            rebuildUrlList();
        }
    }

    private void setFallbackUrls(@Nullable String[] urls) {
        if (!CollectionUtil.arraysEqual(fallbackUrls, urls)) {
            fallbackUrls = urls;

            rebuildUrlList();
        }
    }

    /**
     * Fallbacks load once: a debug build stores an empty array, which is not null, so it counts as
     * loaded too.
     */
    void loadFallbackIfNeeded() {
        if (fallbackUrls == null) {
            loadFallbackUrls();
        }
    }

    private void loadFallbackUrls() {
        if (DebugFlags.isOfficialServer()) {
            setFallbackUrls(PathUtil.FALLBACK_WP_URLS);
        } else {
            // 调试包，不提供后备地址
            setFallbackUrls(new String[0]);
        }
    }

    private synchronized void rebuildUrlList() {
        if (urlList == null) {
            urlList = new LinkedList<>();
        } else {
            urlList.clear();
        }

        // 备机优先于主机
        addUrls(backupUrls);
        addUrls(primaryUrls);

        addUrls(fallbackUrls);

        // Every rebuild makes the first URL current again.
        currentIndex = 0;
    }

    private void addUrls(String[] urls) {
        if (!CollectionUtil.isEmpty(urls)) {
            for (String url : urls) {
                // A URL listed in more than one array keeps its first position; for example, a
                // backup that is also a primary appears once, ahead of the other primaries.
                if (!urlList.contains(url)) {
                    urlList.add(url);
                }
            }
        }
    }

    public synchronized void recycleUrl(@NonNull WpRequestException requestException) {
        int currentNetworkType = NetworkUtils.getNetworkType();

        // 网络类型未知或者已切换网络，不回收已经使用过的文件服务器地址
        if (currentNetworkType == -1 || currentNetworkType != lastNetworkType) {
            return;
        }

        String currentUrl = getCurrentUrl();

        // 没有可用的地址或者当前没有地址，不作纠正
        if (CollectionUtil.isEmpty(urlList) || TextUtils.isEmpty(currentUrl)) {
            return;
        }

        String requestUrl = requestException.getRequestUrl();

        // 请求的地址不是当前地址，不作处理
        if (!requestUrl.contains(currentUrl)) {
            return;
        }

        currentIndex++;
        // Example: with three URLs and the cursor at 2, a failure moves it back to 0.
        currentIndex = currentIndex >= urlList.size() ? 0 : currentIndex;

        Logger2.error("WpAddress", "recycle wp url, index=" + currentIndex + ": " + getCurrentUrl());
    }

    synchronized List<String> getUrlList() {
        return CollectionUtil.toArrayList(urlList);
    }

    @Nullable
    public synchronized String getCurrentUrl() {
        // Records the network type that recycleUrl later compares against.
        if (lastNetworkType == -1) {
            lastNetworkType = NetworkUtils.getNetworkType();
            Logger2.info("WpAddress", "keep last network type: " + lastNetworkType);
        }

        return CollectionUtil.isEmpty(urlList) ? null : urlList.get(currentIndex);
    }

    @Nullable
    public synchronized String findReachableUrl() {
        if (CollectionUtil.isEmpty(urlList)) {
            return null;
        }

        int index = currentIndex;

        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(index);

            String host = PathUtil.getHost(url);
            // 能解析出主机且主机检查无结果时使用该地址
            if (host != null && PathUtil.checkHost(host) == null) {
                return url;
            }

            index++;
            if (index == urlList.size()) {
                index = 0;
            }
        }

        return null;
    }

    @Deprecated
    public void resetNetworkType() {
        lastNetworkType = -1;
    }

    public synchronized void clearUrls() {
        primaryUrls = null;
        backupUrls = null;
        fallbackUrls = null;

        // With urlList null, getCurrentUrl returns null until a setter rebuilds it. Because the
        // arrays are null too, setting the same URLs again does trigger that rebuild.
        urlList = null;
        currentIndex = 0;
    }
}
