package com.zallarix.androiddns;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Records by host name, in memory and, when preferences are given, in them too so that they
 * outlive the process. A record is kept fresh for at least ttl seconds after it is put.
 */
class DNSCache {
	private final int ttl;
	private final SharedPreferences preferences;
	private final Map<String, ZallarixDNSRecord> records = new HashMap<String, ZallarixDNSRecord>();

	DNSCache(int ttl, SharedPreferences preferences) {
		this.ttl = ttl;
		this.preferences = preferences;
	}

	synchronized ZallarixDNSRecord get(String hostname) {
		ZallarixDNSRecord rcd = records.get(hostname);
		if (rcd == null && preferences != null) {
			String stored = preferences.getString(hostname, null);
			if (stored != null) {
				try {
					JSONObject json = new JSONObject(stored);
					rcd = new ZallarixDNSRecord();
					rcd.ttl = json.getLong("ttl");
					JSONArray ips = json.getJSONArray("ips");
					for (int i = 0; i < ips.length(); i++) {
						rcd.ips.add(ips.getString(i));
					}
					records.put(hostname, rcd);
				} catch (Exception e) {
					rcd = null;
				}
			}
		}
		return rcd;
	}

	synchronized boolean containsKey(String hostname) {
		return get(hostname) != null;
	}

	synchronized void put(String hostname, ZallarixDNSRecord rcd) {
		long minExpiry = System.currentTimeMillis() / 1000 + ttl;
		if (rcd.ttl < minExpiry) {
			rcd.ttl = minExpiry;
		}
		records.put(hostname, rcd);
		if (preferences != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("ttl", rcd.ttl);
				json.put("ips", new JSONArray(rcd.ips));
				preferences.edit().putString(hostname, json.toString()).apply();
			} catch (Exception e) {
				// kept in memory only
			}
		}
	}
}
