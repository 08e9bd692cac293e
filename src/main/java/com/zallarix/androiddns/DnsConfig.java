/*
 * Holds DNS resolver settings with fixed defaults and only getters: one default server, a cache
 * ttl of 30, persistent caching on, three retries, a 1500 ms timeout and local port -1.
 */
package com.zallarix.androiddns;

import java.util.ArrayList;
import java.util.List;

public class DnsConfig {
	private List<String> servers = null;
	private int ttl = 30; //cache ttl

	private boolean persistent = true;

	private boolean verbose = false;
	private int retries = 3;
	private int timeoutMs = 1500;
	private int localPort = -1;

	public List<String> getServers() {
		return servers;
	}

	public DnsConfig() {
		servers = new ArrayList<String>();
		servers.add("114.114.114.114");
	}

	public boolean isVerbose() {
		return verbose;
	}

	public int getRetries() {
		return retries;
	}

	public int getTimeoutMs() {
		return timeoutMs;
	}


	public int getLocalPort() {
		return localPort;
	}

	public int getTtl() {
		return ttl;
	}

	public boolean isPersistent() {
		return persistent;
	}
}
