/*
 * Receives a resolved record for a hostname, tagged with its network kind.
 */
package com.zallarix.androiddns;

interface DnsCacheSink {
	void store(boolean isWifi, String hostname, ZallarixDNSRecord rcd);
}
