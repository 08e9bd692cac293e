package com.norraVik.misc;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Column codec of the database tables. Text columns hold Base64 of the UTF-8 bytes, so names and
 * messages with any characters survive as plain ASCII. Large blobs are zlib-compressed, and chat
 * data may be AES-encrypted with the login's message key.
 */
public class StringCodec {
	private static final String CHARSET = "UTF-8";

	/**
	 * "张三" gives "5byg5LiJ". Null is stored as "".
	 */
	public static String encode(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		return new String(encodeBytes(toBytes(text)));
	}

	/**
	 * Reverses encode. Null, "" and text that is not Base64 give "".
	 */
	public static String decode(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			return fromBytes(Base64.decode(text, Base64.NO_WRAP));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * A blob written with encode, read back as bytes.
	 */
	public static String decodeBlob(byte[] data) {
		if (data == null) {
			return "";
		}
		return decode(fromBytes(data));
	}

	public static byte[] encodeBytes(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/**
	 * Reverses encodeBytes; null or bytes that are not Base64 give an empty array.
	 */
	public static byte[] decodeBytes(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		try {
			return Base64.decode(data, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	public static byte[] toBytes(String text) {
		if (text == null) {
			return new byte[0];
		}
		try {
			return text.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	public static String fromBytes(byte[] data) {
		if (data == null) {
			return "";
		}
		try {
			return new String(data, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	/**
	 * zlib (deflate) of the bytes; null stays null.
	 */
	public static byte[] compress(byte[] data) {
		if (data == null) {
			return null;
		}
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * Reverses compress; null or data that is not zlib gives null.
	 */
	public static byte[] decompress(byte[] data) {
		if (data == null) {
			return null;
		}
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			return null;
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * AES of the bytes under a key made from the SHA-256 of the given text. Gives null when it
	 * cannot be done.
	 */
	public static byte[] encrypt(byte[] data, String key) {
		return runCipher(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * Reverses encrypt with the same key; null when the key does not fit the data.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		return runCipher(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] runCipher(int mode, byte[] data, String key) {
		if (data == null || key == null || key.length() == 0) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(toBytes(key));
			SecretKeySpec spec = new SecretKeySpec(digest, 0, 16, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, spec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
