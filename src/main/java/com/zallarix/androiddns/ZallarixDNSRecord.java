package com.zallarix.androiddns;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPv4 addresses of one host name, and until when they hold (ttl, in epoch seconds).
 */
public class ZallarixDNSRecord {
	public List<String> ips = new ArrayList<String>();
	public long ttl;
}
