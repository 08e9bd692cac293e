/*
 * Groups download server addresses into pools keyed by URL prefix, built from a JSON object in
 * which each key maps to an array of addresses. load replaces all pools, and findPool returns the
 * pool whose key is a prefix of a given URL. currentUrl comes from the first pool loaded while it
 * is empty, and later loads keep it. report copies every pool key with its addresses into an
 * EnterpriseUrlData and sends it through CoService.
 */
package com.norraVik.misc.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.EnterpriseUrlData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载服务器分池策略
 */
public class PollingPool2 {

    private Hashtable<String, UrlList> pools = new Hashtable<>();
    private String currentUrl;

    public void load(JSONObject json) {
        if (json == null) {
            return;
        }

        // clear old data
        pools.clear();

        // load new data
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            Logger2.wtf("debugTest", "DownloadPollingPool,setPoolingUrls, " + key);

            final JSONArray ary = json.optJSONArray(key);
            // Keys whose value is not an array are skipped and get no pool.
            if (ary == null) {
                continue;
            }
            final UrlList pool = new UrlList();
            pool.setUrls(ary);
            this.pools.put(key, pool);

            // Only the first pool seen with currentUrl empty sets it, so the JSON's key order
            // decides which pool supplies it.
            if (TextUtils.isEmpty(currentUrl)) {
                currentUrl = pool.current();
            }
        }
    }

    /**
     * 查找匹配的池
     *
     * @param url {@link NonNull} 下载链接
     * @return {@link Nullable} 下载链接池
     */
    @Nullable
    public UrlList findPool(@NonNull String url) {
        // When several keys are prefixes of the url, Hashtable iteration order decides which wins,
        // not prefix length.
        return findByPrefix(pools, url);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * 汇报域名信息
     */
    public void report() {
        final EnterpriseUrlData data = EnterpriseUrlData.create(2);
        final Iterator<Map.Entry<String, UrlList>> iterator = pools.entrySet().iterator();
        // i indexes pools in iteration order and ends equal to the pool count passed to
        // setUrlKeySize.
        int i = 0;
        while (iterator.hasNext()) {
            final Map.Entry<String, UrlList> entry = iterator.next();

            data.setUrlKey(i, entry.getKey());

            //这个链接列表
            final UrlList urls = entry.getValue();
            final int size = urls.size();
            data.setUrlKeySizePerKey(i, size);

            for (int j = 0; j < size; j++) {
                data.setUrlPerKey(i, j, urls.getUrl(j));
            }
            i++;
        }

        data.setUrlKeySize(i);
        CoService.sendMessage(data);
    }

    /**
     * 从URI字典表中按前缀查找匹配的数据
     *
     * @param table URI字典表
     * @param uri   待查找的URI
     * @param <T>   字典表值类型
     * @return 匹配的数据，没有则返回 null
     */
    public static <T> T findByPrefix(Hashtable<String, T> table, String uri) {
        Iterator<Map.Entry<String, T>> iterator = table.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<String, T> entry = iterator.next();
            // The first entry whose key starts the uri wins; e.g. key "dl/" matches "dl/file.zip".
            if (uri.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }

        return null;
    }
}
