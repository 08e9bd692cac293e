/*
 * AES-encrypts bytes to Base64 text, makes random hex strings and turns bytes into uppercase hex.
 * encryptAes gets its key and IV bytes from the given strings by UTF-8 and runs AES in CBC mode
 * with padding. randomHex formats 16 random bytes through toHex and appendHex.
 */
package com.zallarix.statisticscollectorlib.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * key和iv按utf-8编码转为字节，一个数字或字母占一个字节，一个汉字占3个字节
     */
    public static String encryptAes(String key, String iv, byte[] content) {
        // 空byte[]，表示加密未成功
        byte[] encryptedByte = new byte[]{};

        // Any exception below is caught and leaves encryptedByte empty, so a failure still returns
        // the Base64 form of zero bytes, not null.
        try {
            // 获取key byte[]
            byte[] rawKey = key.getBytes("UTF-8");
            // The UTF-8 byte length of the key picks the AES variant: 16, 24 or 32 bytes. Any
            // other length makes init throw InvalidKeyException, which is caught below.
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
            // 获取向量byte[]
            byte[] ivBytes = iv.getBytes("UTF-8");
            // 构造IvParameterSpec对象
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            // CBC needs a 16-byte IV, and any other length fails here with
            // InvalidAlgorithmParameterException.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            encryptedByte = cipher.doFinal(content);

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return Base64Util.encode(encryptedByte);
    }


    /**
     * 获取32位的随机字符串
     */
    public static String randomHex() {
        String result = null;
        try {
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // 16 bytes give 32 hex characters. result stays null if the SHA1PRNG generator can't
            // be obtained.
            byte[] b = new byte[16];
            secureRandom.nextBytes(b);
            result = toHex(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String toHex(byte[] bytes) {
        String r = "";
        // A null array gives an empty string, not null.
        if (bytes == null) {
            r = "";
        } else {
            StringBuffer buf = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                appendHex(buf, bytes[i]);
            }
            r = buf.toString();
        }
        return r;
    }

    private static final String HEXES = "0123456789ABCDEF";

    private static void appendHex(StringBuffer buf, byte b) {
        // Masking after the shift makes negative bytes work: for 0xA5 (-91), -91 >> 4 is -6 and -6
        // & 0xf is 10, giving 'A'; -91 & 0xf is 5, so the result is "A5".
        buf.append(HEXES.charAt(b >> 4 & 0xf)).append(HEXES.charAt(b & 0xf));
    }

}
