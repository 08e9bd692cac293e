package com.zallarix.pushservice.sdk.shared;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5) of the hot patch config file, as Base64 text.
 */
public class DesUtil2 {
    private static final String KEY = "DES_KEY_PLACEHOLDER";

    private static Cipher cipher(int mode) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }

    /**
     * @return the Base64 cipher text, or null when encryption fails
     */
    public static String enCrypto(String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("utf-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String deCrypto(String text) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(data, "utf-8");
    }
}
