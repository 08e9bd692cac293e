package com.norraVik.misc;

import Decoder.BASE64Decoder;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 消息密钥解密：服务器用 RsaKeyUtil 生成的公钥加密，客户端用对应的私钥解密
 */
public class CryptoUtil {

    /**
     * 把 RsaKeyUtil.encodePrivateKey 得到的 base64 文本还原为私钥
     */
    public static PrivateKey decodeKey(String base64Key) throws Exception {
        byte[] keyBytes = new BASE64Decoder().decodeBuffer(base64Key);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }

    /**
     * 解密 base64 编码的 RSA 密文
     */
    public static byte[] decrypt(String base64Data, Key key) throws Exception {
        byte[] data = new BASE64Decoder().decodeBuffer(base64Data);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
