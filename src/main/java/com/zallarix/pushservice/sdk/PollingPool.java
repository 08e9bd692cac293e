/*
 * Hands out server URLs round-robin: setUrls loads the list, getUrl reads the entry at the current
 * index, and moveIndexToNext advances that index, wrapping at the list length.
 */
package com.zallarix.pushservice.sdk;

import java.util.List;

/**
 * 轮询器
 */

public class PollingPool {
    private String[] urls;
    private int urlsLen;
    private int pollIndex;

    public PollingPool(int defaultIndex) {
        this.pollIndex = defaultIndex;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
        this.urlsLen = urls.length;
    }

    public void setUrls(List<String> ip) {
        this.urlsLen = ip.size();
        this.urls = new String[urlsLen];
        for (int i = 0; i < urlsLen; i++)
            this.urls[i] = ip.get(i);
    }


    public String getUrl() {
        // An empty list gives an empty string; the modulo keeps a larger start index in range,
        // e.g. index 5 over 3 URLs picks urls[2].
        return urlsLen <= 0 ? "" : urls[pollIndex % urlsLen];
    }

    public void moveIndexToNext() {
        if (urlsLen <= 0) {
            pollIndex = 0;
        } else {
            pollIndex++;
            pollIndex %= urlsLen;
        }
    }

    /**
     * Returns the current poll index, which moveIndexToNext and reset change after construction.
     */
    public int getDefaultIndex() {
        return pollIndex;
    }

    public int getSize() {
        return urls != null ? urls.length : 0;
    }

    public void reset() {
        this.pollIndex = 0;
    }

}
