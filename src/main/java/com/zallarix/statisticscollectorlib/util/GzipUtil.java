/*
 * GZIP-compresses a string into a byte array, returning null for null or empty input or when
 * writing fails.
 */
package com.zallarix.statisticscollectorlib.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GzipUtil {
	public static byte[] gzip(final String payload) {
		byte[] gzippedBytes = null;

		if (!TextUtils.isEmpty(payload)) {
			try {
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				final java.util.zip.GZIPOutputStream gZipOutputStream = new java.util.zip.GZIPOutputStream(byteArrayOutputStream);
				// getBytes() with no argument encodes with the platform default charset.
				gZipOutputStream.write(payload.getBytes());
				// Closing the GZIP stream finishes compression and writes the trailer, so it must
				// come before toByteArray.
				gZipOutputStream.close();
				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();
				final byte[] data = byteArrayOutputStream.toByteArray();
				gzippedBytes = data;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return gzippedBytes;
	}
}
