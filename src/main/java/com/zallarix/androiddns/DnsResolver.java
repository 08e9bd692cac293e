/*
 * Resolves a hostname to an IP record, keeping separate caches for Wi-Fi and cellular chosen by
 * the active connection type. resolveRecord takes an IPv4 literal as is; otherwise it reads the
 * cache and runs a DnsQueryThread on a miss, on expiry or when forced. resolveUrl then swaps the
 * host in a URL for the record's first IP. As a DnsCacheSink, store lets a background lookup write
 * its result into the matching cache later. A record's ttl is read as an absolute expiry time in
 * epoch seconds.
 */
package com.zallarix.androiddns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DnsResolver implements DnsCacheSink {

    /**
     * Matches four dot-separated groups of one to three digits; it is used with find(), so it
     * matches anywhere in the host and does not check each group's range.
     */
    private static final Pattern ipv4Pattern = Pattern.compile("((?:\\d{1,3}\\.){3}(?:\\d{1,3}))");

    private DNSCache wifiCache;
    private DNSCache cellularCache;
    private DnsConfig config;
    private Context context;

    public DnsResolver(DnsConfig config, Context context) {
        this.config = config;

        this.context = context;

        // Persistent caches are backed by named SharedPreferences, one per network kind; otherwise
        // null is passed as the storage.
        if (config.isPersistent()) {
            wifiCache = new DNSCache(config.getTtl(), context.getSharedPreferences("STORAGE_DNS_CACHE_WIFI", Context.MODE_MULTI_PROCESS));
            cellularCache = new DNSCache(config.getTtl(), context.getSharedPreferences("STORAGE_DNS_CACHE_CELLULAR", Context.MODE_MULTI_PROCESS));
        } else {
            wifiCache = new DNSCache(config.getTtl(), null);
            cellularCache = new DNSCache(config.getTtl(), null);
        }
    }

    public ZallarixDNSRecord resolveRecord(String hostname, boolean sync, boolean force) throws IOException {
        ZallarixDNSRecord rcd;

        Matcher matcher = ipv4Pattern.matcher(hostname);
        // Literal IPv4 hosts skip both the network and the cache; ttl is set to now, so the record
        // already counts as due to expire.
        if (matcher.find()) {
            rcd = new ZallarixDNSRecord();
            rcd.ips.add(matcher.group(1));
            rcd.ttl = System.currentTimeMillis() / 1000;
        } else {

            NetworkInfo networkInfo = null;

            // A failure while reading connectivity is only logged; networkInfo stays null and the
            // offline branch below is taken.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                Log.e("ZallarixDNSClient", "Cannot get network status.", e);
            }

            if (networkInfo != null && networkInfo.isConnected()) {
                DNSCache cache;
                boolean wifi;
                // Any connected type other than mobile uses the Wi-Fi cache.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    cache = cellularCache;
                    wifi = false;
                } else {
                    cache = wifiCache;
                    wifi = true;
                }

                rcd = cache.get(hostname);
                // A record is expired when missing or when its expiry second is before now; e.g.
                // ttl 1000 at now 1001 is expired, so a lookup runs.
                boolean expired = rcd == null ? true : (rcd.ttl < System.currentTimeMillis() / 1000);

                if (force || expired) {
                    DnsQueryThread lookup = new DnsQueryThread(hostname, config);

                    // Non-sync mode avoids blocking only when a stale record exists; with no
                    // record at all it still waits for the lookup, just as sync mode does.
                    if (!sync) {
                        if (rcd == null) {
                            try {
                                lookup.start();
                                lookup.join();

                                if (lookup.getResult() == null) {
                                    if (lookup.getException() != null) {
                                        // The lookup's own exception is rethrown first; a null
                                        // result without one gets a generic IOException.
                                        throw lookup.getException();
                                    }
                                    throw new IOException("Can't obtain IP for specified hostname, probably you are querying non 'A' record.");
                                }

                                cache.put(hostname, lookup.getResult());
                                rcd = lookup.getResult();
                            } catch (InterruptedException e) {
                                Log.w("Thread Join error", e);
                                // An interruption while joining is reported as an IOException, the
                                // only checked type this method declares.
                                throw new IOException("Thread interrupted when waiting for dns result.");
                            }
                        } else {
                            // refresh the stale record in background, return the cached one now
                            lookup.setCallback(this, wifi);
                            // setCallback just above hands over this resolver as the DnsCacheSink
                            // plus the network flag, matching the parameters of store; the stale
                            // rcd is returned at once.
                            lookup.start();
                        }
                    } else {
                        try {
                            lookup.start();
                            lookup.join();

                            if (lookup.getResult() == null) {
                                if (lookup.getException() != null) {
                                    throw lookup.getException();
                                }
                                throw new IOException("Can't obtain IP for specified hostname, probably you are querying non 'A' record.");
                            }

                            cache.put(hostname, lookup.getResult());
                            rcd = lookup.getResult();
                        } catch (InterruptedException e) {
                            Log.w("Thread Join error", e);
                            throw new IOException("Thread interrupted when waiting for dns result.");
                        }
                    }
                }
            } else {
                // not connected or network status unknown
                if (wifiCache.containsKey(hostname)) {
                    // Offline, cached records are returned whatever their expiry, with the Wi-Fi
                    // cache checked before the cellular one.
                    rcd = wifiCache.get(hostname);
                } else if (cellularCache.containsKey(hostname)) {
                    rcd = cellularCache.get(hostname);
                } else {
                    // no any record yet, try system dns
                    Log.d("ZallarixDNSClient", "Cannot connect to network, nor any cache is found. Will fallback to system DNS implementation.");
                    // Throws UnknownHostException, an IOException, when the system resolver fails;
                    // on success the record gets ttl now, like a literal IP.
                    InetAddress inetAddress = InetAddress.getByName(hostname);
                    rcd = new ZallarixDNSRecord();
                    rcd.ips.add(inetAddress.getHostAddress());
                    rcd.ttl = System.currentTimeMillis() / 1000;

                }
            }
        }

        return rcd;
    }

    /**
     * Resolves with neither sync nor force, so a stale cached record is returned while a
     * background lookup refreshes it.
     */
    public String resolve(String url) throws IOException {
        return resolveUrl(url, false, false);
    }

    public String resolveUrl(String url, boolean sync, boolean force) throws IOException {
        Uri originalUri = Uri.parse(url);
        String hostname = originalUri.getHost();

        ZallarixDNSRecord rcd = resolveRecord(hostname, sync, force);

        // Only the first IP of the record is used.
        String ip = rcd.ips.get(0);

        StringBuilder sb = new StringBuilder(url);
        // Replaces the first occurrence of the host text in the original string, keeping the
        // scheme, port, path and query as they were.
        int start = sb.indexOf(hostname);
        sb.replace(start, start + hostname.length(), ip);
        return sb.toString();
    }

    @Override
    public void store(boolean isWifi, String hostname, ZallarixDNSRecord rcd) {
        // Background refresh results land here; the flag picks the cache that was active when the
        // lookup began.
        if (isWifi) {
            wifiCache.put(hostname, rcd);
        } else {
            cellularCache.put(hostname, rcd);
        }
    }
}
