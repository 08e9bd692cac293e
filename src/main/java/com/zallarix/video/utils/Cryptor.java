/*
 * Wraps two native routines from the "cryptor" library, which is loaded once when the class
 * initializes. Strings are converted with getBytes and new String in the platform default charset,
 * and the full array length is passed.
 */
package com.zallarix.video.utils;

public class Cryptor {
    static {
        System.loadLibrary("cryptor");
    }

    public static byte[] Encrypt(String key, String content){
        byte[] src = content.getBytes();
        return encrypt(key.getBytes(), src, src.length);
    }

    public static String Decrypt(String key, byte[] ciphertext){
        byte[] src = decrypt(key.getBytes(), ciphertext, ciphertext.length);
        return new String(src);
    }

    private static native byte[] encrypt(byte[] key, byte[] src, int srclen);

    private static native byte[] decrypt(byte[] key, byte[] ciphertext, int ciphertextLen);
}
