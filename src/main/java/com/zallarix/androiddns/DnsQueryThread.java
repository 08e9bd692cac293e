package com.zallarix.androiddns;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Looks up the A records of one host name over UDP (RFC 1035) at the configured servers, each
 * tried config.getRetries() times with config.getTimeoutMs(). The result (or the last error) is
 * read after join(); with a callback set the result is also handed to it.
 */
class DnsQueryThread extends Thread {
	private static final Random random = new Random();

	private final String hostname;
	private final DnsConfig config;
	private DnsCacheSink callback;
	private boolean wifi;
	private volatile ZallarixDNSRecord result;
	private volatile IOException exception;

	DnsQueryThread(String hostname, DnsConfig config) {
		this.hostname = hostname;
		this.config = config;
	}

	void setCallback(DnsCacheSink callback, boolean wifi) {
		this.callback = callback;
		this.wifi = wifi;
	}

	ZallarixDNSRecord getResult() {
		return result;
	}

	IOException getException() {
		return exception;
	}

	@Override
	public void run() {
		for (String server : config.getServers()) {
			for (int i = 0; i < config.getRetries(); i++) {
				try {
					ZallarixDNSRecord rcd = query(server);
					if (rcd.ips.size() > 0) {
						result = rcd;
						if (callback != null) {
							callback.store(wifi, hostname, rcd);
						}
						return;
					}
				} catch (IOException e) {
					exception = e;
					if (config.isVerbose()) {
						Log.w("ZallarixDNSClient", "query " + hostname + " at " + server + " failed: " + e.getMessage());
					}
				}
			}
		}
	}

	private ZallarixDNSRecord query(String server) throws IOException {
		int id = random.nextInt(0x10000);
		byte[] request = buildRequest(id);
		DatagramSocket socket = config.getLocalPort() > 0 ? new DatagramSocket(config.getLocalPort()) : new DatagramSocket();
		try {
			socket.setSoTimeout(config.getTimeoutMs());
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(server), 53));
			byte[] buffer = new byte[512];
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			return parseResponse(buffer, response.getLength(), id);
		} finally {
			socket.close();
		}
	}

	private byte[] buildRequest(int id) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(id >> 8);
		out.write(id);
		out.write(0x01); // recursion desired
		out.write(0x00);
		out.write(new byte[]{0, 1, 0, 0, 0, 0, 0, 0}); // one question
		for (String label : hostname.split("\\.")) {
			byte[] bytes = label.getBytes("US-ASCII");
			out.write(bytes.length);
			out.write(bytes);
		}
		out.write(0);
		out.write(new byte[]{0, 1, 0, 1}); // type A, class IN
		return out.toByteArray();
	}

	private ZallarixDNSRecord parseResponse(byte[] data, int length, int id) throws IOException {
		if (length < 12 || (((data[0] & 0xff) << 8) | (data[1] & 0xff)) != id) {
			throw new IOException("Bad dns response for " + hostname);
		}
		int rcode = data[3] & 0x0f;
		if (rcode != 0) {
			throw new IOException("Dns error " + rcode + " for " + hostname);
		}
		int questions = u16(data, 4);
		int answers = u16(data, 6);
		int pos = 12;
		for (int i = 0; i < questions; i++) {
			pos = skipName(data, pos) + 4;
		}
		ZallarixDNSRecord rcd = new ZallarixDNSRecord();
		long minTtl = Long.MAX_VALUE;
		for (int i = 0; i < answers && pos < length; i++) {
			pos = skipName(data, pos);
			int type = u16(data, pos);
			long ttl = ((long) u16(data, pos + 4) << 16) | u16(data, pos + 6);
			int rdLength = u16(data, pos + 8);
			pos += 10;
			if (type == 1 && rdLength == 4) {
				rcd.ips.add((data[pos] & 0xff) + "." + (data[pos + 1] & 0xff) + "."
						+ (data[pos + 2] & 0xff) + "." + (data[pos + 3] & 0xff));
				minTtl = Math.min(minTtl, ttl);
			}
			pos += rdLength;
		}
		rcd.ttl = System.currentTimeMillis() / 1000 + (minTtl == Long.MAX_VALUE ? 0 : minTtl);
		return rcd;
	}

	private static int u16(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
	}

	private static int skipName(byte[] data, int pos) {
		while (true) {
			int len = data[pos] & 0xff;
			if (len == 0) {
				return pos + 1;
			}
			if ((len & 0xc0) == 0xc0) {
				return pos + 2;
			}
			pos += len + 1;
		}
	}
}
